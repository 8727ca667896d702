/*
 * Lists files as film rows and saves the one the user picks into a folder chosen in a file
 * browser. Selecting a row stores the file in extra and pushes a FileBrowserScreen with this
 * screen as chooser, opened at the last folder used. The browser's result with code 32 supplies
 * the target folder. onResult then builds a file name and starts the download. skipReload keeps
 * the spinner showing through the next onStop, and the "REQUEST_SAVE_FILE" reply reports success.
 */
package unnamed;

import com.vk.main.ImageCache;
import com.vk.main.Localization;
import com.vk.main.MainScreen;
import com.vk.main.Platform;

import java.util.Vector;

public final class FileSelectScreen extends PagedListScreen implements ResultHandler {
    public Comment titleSource;
    private boolean skipReload = false;
    private String saveFolder;

    public final void clearChildren() {
        super.clearChildren();

        MainScreen mainScreen = MainScreen.getInstance();
        int[] b = mainScreen.getContentBounds();

        Vector v = new Vector();
        if (pendingObjects != null) {
            for (int i = 0; i < pendingObjects.length; i++) {
                // The label comes from the item's accessToken field and the tag is the index read
                // back in handlePageStep.
                MediaRow row = new AlertScreen(((ResponseParser) pendingObjects[i]).accessToken, ImageCache.getImage(ImageCache.ICON_FILM), i, this);
                Log.info("videopath: " + ((ResponseParser) pendingObjects[i]).accessToken + " path: " + ((ResponseParser) pendingObjects[i]).userId);
                // The height is measured first, then onAction lays out the labels at that height
                // and builds any highlight image.
                row.updateVisibility();
                row.onAction();
                v.addElement(row);

            }
        } else {
            v.addElement(WidgetFactory.createHeader(Localization.translate("Files Not Available")));
        }

        if (v.size() > 0) {
            Widget[] b2 = new Widget[v.size()];
            v.copyInto(b2);
            itemList = new ItemList2(b[0], b[1], b[2], b[3], 0, b2);
            setItemList(itemList);
        }

    }

    public final void onStop() {
        MainScreen mainScreen = MainScreen.getInstance();
        if (skipReload) {
            skipReload = false;
        } else {
            mainScreen.setSpinnerVisible(false);
        }
        title = Localization.translate("Select File");
        mainScreen.setTitle(title);
        mainScreen.setSoftKeyLabels(null, Localization.translate("Back"));
        super.onStop();

    }

    public final boolean handlePageStep(Widget item) {
        int index = item.tag;
        if ((pendingObjects != null) && (index >= 0) && (index < pendingObjects.length)) {
            extra = pendingObjects[index];
            FileBrowserScreen screen = new FileBrowserScreen();
            screen.selectionMode = 0;
            screen.chooser = this;
            // Reopens the browser in the folder chosen last time.
            if (this.saveFolder != null) {
                screen.currentPath = this.saveFolder;
                screen.reloadDirectory();
            }
            NavigationController.push(screen, true);
        }
        return true;
    }

    public final void onResult(Object o, int resultCode) {
        // Only result code 32 carries a folder choice; any other code is ignored.
        if (resultCode == 32) {
            UserBrief result = (UserBrief)o;
            // Remember the chosen folder for the next save
            if (result.isOnline) this.saveFolder = result.userName;
            else this.saveFolder = result.avatarUrl;

            // extra still holds the file picked in handlePageStep when the browser returns.
            ResponseParser file = (ResponseParser) extra;
            String filePath = file.userId;
            // Keeps the text after the last '/': "a/b/c.mp4" becomes "c.mp4", and a path with no
            // slash stays whole because lastIndexOf gives -1.
            filePath = filePath.substring(filePath.lastIndexOf('/') + 1);
            String fileName = filePath;
            if (this.titleSource != null) {
                Comment comment = titleSource;
                String name = FileNameUtil.sanitize(comment.getCreatedText());
                // If the sanitized title is null, the current time in milliseconds becomes the
                // base name.
                if (name == null) name = String.valueOf(System.currentTimeMillis());
                // The extension still comes from the original file path, so only the base name
                // changes.
                fileName = name + "." + Platform.getFileExtension(filePath);
            }
            // The name is added straight onto the folder string with no separator added.
            result.userName = result.userName + fileName;
            MainScreen.getInstance().setSpinnerVisible(true);
            VkApi.getInstance().downloadFile(file.userId, result, this);
            // Set after the download starts so the onStop that follows leaves the spinner visible.
            this.skipReload = true;
        }
    }

    public final boolean wantsKey(int key) {
        // Matches onResult, which acts only on code 32.
        if (key == 32) return true;
        else return false;
    }

    public final void onBytesReceived(String statusId, byte[] data) {
        if (statusId.equals("REQUEST_SAVE_FILE")) {
            MainScreen.getInstance().openScreen(Localization.translate("File was saved"), 0, null);
        } else {
            MainScreen.getInstance().setSpinnerVisible(false);
        }
    }



}
