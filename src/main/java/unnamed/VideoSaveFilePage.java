/*
 * List of downloadable sources for one video, where picking one saves that file to a folder chosen
 * in a file browser. Each item shows a source's key and uses its index as kind. With no sources it
 * shows a notice about external hosts. handleItemAction remembers the chosen source and opens
 * FileBrowser with this page as listener. onResult with code 32 then builds the target path and
 * filename and starts the download. The savePending flag keeps the busy sprite on while the
 * browser closes and this page shows again. The REQUEST_SAVE_FILE reply then shows a confirmation.
 */
package unnamed;

import com.vk.main.DeviceConfig;
import com.vk.main.Icons;
import com.vk.main.M2CScreen;
import com.vk.main.Strings;

import java.util.Vector;

public final class VideoSaveFilePage extends PagedListScreen implements ActionHandler
{
    /**
     * True between starting a download and the next onShow, so the sprite stays visible when the
     * file browser returns.
     */
    private boolean savePending;
    public Video video;
    /**
     * The last folder chosen, reused as the browser's starting path on the next save.
     */
    private String savePath;
    
    public VideoSaveFilePage()
    {
        this.savePending = false;
    }
    
    public final void destroyItems() {
        super.destroyItems();
        final M2CScreen instance = M2CScreen.getInstance();
        final int[] contentBounds = instance.getContentBounds();
        final Vector vector = new Vector();
        if (this.items2 != null) {
            for (int i = 0; i < this.items2.length; ++i) {
                // The key is the visible label. The value, logged alongside it, is the URL that
                // gets downloaded.
                final MenuItem actionItem = new MenuItem(((VideoSource)this.items2[i]).key, Icons.getImage(Icons.ICON_VIDEO_FILE), i, this);
                Log.info("videopath: " + ((VideoSource)this.items2[i]).key + " path: " + ((VideoSource)this.items2[i]).value);
                actionItem.updateVisibility();
                actionItem.refresh();
                vector.addElement(actionItem);
            }
        }
        else {
            // A null items2 (no parser result) shows a notice saying externally hosted files
            // cannot be saved.
            final MessageItem message = ItemFactory.createCaption(String.valueOf(Strings.translate("Files Not Available.")) + "\n" + Strings.translate("Files uploaded from external servers (e.g. YouTube, Vimeo etc.) are not supported."));
            message.updateVisibility();
            message.refresh();
            vector.addElement(message);
        }
        if (vector.size() > 0) {
            final ListItem[] array = new ListItem[vector.size()];
            vector.copyInto(array);
            this.menu = new ItemList(contentBounds[0], contentBounds[1], contentBounds[2], contentBounds[3], 0, array);
            this.addItem(this.menu);
        }
    }
    
    public final void onShow() {
        final M2CScreen instance = M2CScreen.getInstance();
        // Returning here right after a download starts keeps the sprite on. Any other show hides
        // it.
        if (this.savePending) {
            this.savePending = false;
        }
        else {
            instance.setSpriteVisible(false);
        }
        this.title = Strings.getString("Select File");
        instance.setTitle(this.title);
        instance.setKeyIcons(Command2.ICON_BACK, 0);
        super.onShow();
    }
    
    public final boolean handleItemAction(final ListItem listItem) {
        final int id = listItem.kind;
        // Only indices into items2 open the browser, and the chosen source is kept in selectedItem
        // for onResult.
        if (this.items2 != null && id >= 0 && id < this.items2.length) {
            this.selectedItem = this.items2[id];
            final FileBrowser fileBrowser = new FileBrowser();
            fileBrowser.selectMode = 0;
            fileBrowser.listener = this;
            // The browser reopens in the last folder used, so repeated saves need not navigate
            // again.
            if (this.savePath != null) {
                fileBrowser.currentPath = this.savePath;
                fileBrowser.reload();
            }
            Navigator.show(fileBrowser, true);
        }
        return true;
    }
    
    public final void onResult(final Object o, final int n) {
        // Code 32 is the file browser's result. accepts also allows only this code.
        if (n == 32) {
            final PickerResult pickerResult = (PickerResult)o;
            // The folder comes from path when a folder was picked, otherwise from altPath.
            if (pickerResult.isSelectedFolder) {
                this.savePath = pickerResult.path;
            }
            else {
                this.savePath = pickerResult.altPath;
            }
            final VideoSource responseParser = (VideoSource)this.selectedItem;
            // Takes the text after the last '/' (char 47). For example, ".../clip.mp4" gives
            // "clip.mp4", and a value without '/' is used whole.
            final String substring = responseParser.value.substring(1 + responseParser.value.lastIndexOf(47));
            String string;
            if (this.video != null) {
                // Name the file after the video title, or the current time when there is none
                final String title = FileNames.sanitize(this.video.getTitle());
                // The extension is derived from the URL's last segment by DeviceConfig.
                string = (title != null ? title : "" + System.currentTimeMillis()) + "." + DeviceConfig.getFileExtension(substring);
            }
            else {
                string = substring;
            }
            // The filename is appended to pickerResult.path, which the download then receives as
            // its target.
            pickerResult.path = String.valueOf(pickerResult.path) + string;
            M2CScreen.getInstance().setSpriteVisible(true);
            VkApi.getInstance().downloadFile(responseParser.value, pickerResult, this);
            // Set after the download request so the next onShow keeps the sprite on.
            this.savePending = true;
        }
    }
    
    public final boolean accepts(final int n) {
        return n == 32;
    }
    
    /**
     * Any other reply, including a failed save, only hides the sprite.
     */
    public final void onResponse(final String s, final byte[] array) {
        if (s.equals("REQUEST_SAVE_FILE")) {
            M2CScreen.getInstance().showDialog(Strings.getString("File was saved"), 0, null);
        }
        else {
            M2CScreen.getInstance().setSpriteVisible(false);
        }
    }
}
