/*
 * Shows one page of photos, 20 per page, as PhotoItems and offers comments, saving and opening in
 * a browser for the selected photo. Thumbnails come from imageCache or are queued on DownloadQueue
 * by loadImages, which runs on every onShow. Page changes call onPageChanged, which requests the
 * page for the current type. onResponse then builds a fresh PhotoListScreen for that page and
 * navigates to it. selectedItem is set by getCommands or handleItemAction and read by
 * commandSelected, onResult and the comments reply. Saving runs through a FileBrowser whose pick
 * comes back in onResult.
 */
package unnamed;

import com.vk.main.DeviceConfig;
import com.vk.main.FBMidlet;
import com.vk.main.Icons;
import com.vk.main.M2CScreen;
import com.vk.main.Settings;
import com.vk.main.Strings;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class PhotoListScreen extends PagedListScreen implements ActionHandler, ResponseListener
{
    /**
     * The album shown for type 1: its title becomes the screen title and its id is used to page
     * through it.
     */
    public Album photoSource;
    /**
     * Folder remembered from the last save, so the next FileBrowser opens there.
     */
    private String savedFileName;
    /**
     * Despite its name, it only decides whether the next onShow leaves the sprite on. It is set
     * after a download starts, so the sprite stays visible when the browser is closed.
     */
    private boolean skipTitleUpdate = false;
    
    /**
     * Rebuilds the list as an optional previous-page item, one PhotoItem per attachment, then an
     * optional next-page item.
     */
    public final void destroyItems()
    {
        super.destroyItems();
        
        final M2CScreen mainScreen = M2CScreen.getInstance();
        final int[] rect = mainScreen.getContentBounds();
        
        final Vector vector = new Vector();
        
        if (items2 != null)
        {
            if (this.pageNumber > 1)
            {
                vector.addElement(ItemFactory.createPrevItem(this));
            }
            
            for (int n = 0; n < items2.length; ++n)
            {
                // kind stores the index into items2. getCommands and handleItemAction use it to
                // find the attachment again.
                final PhotoItem item = new PhotoItem(0, 0, 0, 0, null);
                
                item.tooltip = ((FileAttachment) items2[n]).photoId;
                item.mediumUrl = ((FileAttachment) items2[n]).mediumUrl;
                item.smallUrl = ((FileAttachment) items2[n]).smallUrl;
                item.kind = n;
                item.listScreen = this;
                item.listener = this;
                
                // With autoLoad the items are larger and loadImages fetches mediumUrl. Otherwise
                // they use 79x54 and smallUrl.
                if (Settings.getInstance().autoLoad)
                {
                    item.setSize(134, 104);
                }
                else
                {
                    item.setSize(79, 54);
                }
                
                // imageCache is keyed by photo id (held in tooltip). A hit shows at once, and a
                // miss stays in the loading state until loadImages fetches it.
                final Image image = (Image) imageCache.get(item.tooltip);
                
                if (image != null)
                {
                    item.image = image;
                    item.updateVisibility();
                }
                else
                {
                    item.setLoading(true);
                }
                
                item.refresh();
                
                vector.addElement(item);
            }
            
            // totalCount -1 means unknown. With a known total, next appears when total >
            // pageNumber*20: on page 2 with 45 photos, 45 > 40 adds it. With an unknown total, a
            // full page of 20 is taken to mean more may follow.
            if (this.totalCount != -1L)
            {
                if (this.totalCount > this.pageNumber * 20)
                {
                    vector.addElement(ItemFactory.createNextItem(this));
                }
            }
            else if (items2.length >= 20)
            {
                vector.addElement(ItemFactory.createNextItem(this));
            }
        }
        else
        {
            // A null photo array shows the "No Photos" caption but still offers the previous page.
            if (this.pageNumber > 1)
            {
                vector.addElement(ItemFactory.createPrevItem(this));
            }
            
            vector.addElement(ItemFactory.createCaption(Strings.translate("No Photos")));
        }
        
        // An empty photo array on page 1 with no next item leaves the vector empty, and no list is
        // added.
        if (vector.size() > 0)
        {
            final ListItem[] items = new ListItem[vector.size()];
            vector.copyInto(items);
            
            menu = new ItemList(rect[0], rect[1], rect[2], rect[3], 4, 4, true, 1, items);
            this.addItem(menu);
        }
    }
    
    /**
     * Recomputes selectedItem from the focused list item on every call. The three photo commands
     * appear only when a PhotoItem with a valid index is focused, and the base class's commands
     * follow.
     */
    public final Command2[] getCommands()
    {
        this.clearCommands();
        this.selectedItem = null;
        
        int index;
        
        // index is assigned inside the condition. Short-circuiting means kind is read only after
        // menu, items2 and the PhotoItem check pass.
        if (menu != null && items2 != null && menu.getSelectedItem() instanceof PhotoItem && 
                (index = menu.getSelected().kind) >= 0 && index < items2.length)
        {
            this.selectedItem = (FileAttachment) items2[index];
        }
        
        if (this.selectedItem != null)
        {
            this.addCommand(new Command2(Strings.getString("Comments"), Command2.COMMAND_COMMENTS));
            this.addCommand(new Command2(Strings.getString("Save"), Command2.COMMAND_SAVE));
            this.addCommand(new Command2(Strings.getString("Open in Browser"), Command2.COMMAND_OPEN_IN_BROWSER));
        }
        
        return super.getCommands();
    }
    
    /**
     * Acts on the photo chosen by the last getCommands or handleItemAction call. With none chosen,
     * every command is ignored.
     */
    public final void commandSelected(final Command2 command)
    {
        final int action = command.id;
        
        if (this.selectedItem != null)
        {
            final FileAttachment photo = (FileAttachment) this.selectedItem;
            
            if (action == Command2.COMMAND_COMMENTS)
            {
                M2CScreen.getInstance().setSpriteVisible(true);
                
                // Requests the first 20 comments. Their reply, type "37", opens
                // PhotoCommentsScreen in onResponse.
                VkApi.getInstance().getPhotoComments(photo.photoId, photo.ownerId, 20, 0, this);
            }
            else if (action == Command2.COMMAND_SAVE)
            {
                final FileBrowser browser = new FileBrowser();
                
                browser.selectMode = 0;
                browser.listener = this;
                
                // Reopens the folder used for the last save, and reload lists that path before the
                // browser is shown.
                if (savedFileName != null)
                {
                    browser.currentPath = savedFileName;
                    
                    browser.reload();
                }
                
                Navigator.navigateTo((BaseScreen) browser, true);
            }
            else if (action == Command2.COMMAND_OPEN_IN_BROWSER)
            {
                // Opens the largest URL that getPhotoUrl finds.
                FBMidlet.processUrl(getPhotoUrl(photo));
            }
        }
    }
    
    /**
     * State 32 is the only one accepts() admits, and it carries the FileBrowser pick. The
     * remembered folder is stored before path is extended, so it never includes the file name.
     */
    public final void onResult(final Object result, final int state)
    {
        if (state == 32)
        {
            final PickerResult pickResult = (PickerResult) result;
            
            if (pickResult.isSelectedFolder)
            {
                this.savedFileName = pickResult.path;
            }
            else
            {
                this.savedFileName = pickResult.altPath;
            }
            
            final FileAttachment photo = (FileAttachment) selectedItem;
            final String name = photo.ownerId + "_" + photo.photoId;
            
            // The file name is ownerId_photoId plus the extension of the download URL. For
            // example, owner 5 and photo 77 append "5_77." and that extension to the picked path.
            pickResult.path = pickResult.path + name + "." + 
                DeviceConfig.getFileExtension(getPhotoUrl(photo));
            
            final M2CScreen mainScreen = M2CScreen.getInstance();
            mainScreen.setSpriteVisible(true);
            
            VkApi.getInstance().downloadFile(getPhotoUrl((FileAttachment) selectedItem), 
                    pickResult, this);
            
            // The browser's return triggers onShow, and this flag keeps the sprite on there while
            // the download runs. A "REQUEST_SAVE_FILE" reply then shows a dialog.
            this.skipTitleUpdate = true;
        }
    }
    
    public final boolean accepts(final int state)
    {
        if (state == 32)
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Falls back from xxbigUrl through xbigUrl, bigUrl and mediumUrl to smallUrl. Returns null for
     * a null photo or when all five are null.
     */
    public static String getPhotoUrl(final FileAttachment photo)
    {
        String url = null;
        
        if (photo != null)
        {
            // take the largest size that is available
            url = photo.xxbigUrl;
            
            if (url == null)
            {
                url = photo.xbigUrl;
            }
            
            if (url == null)
            {
                url = photo.bigUrl;
            }
            
            if (url == null)
            {
                url = photo.mediumUrl;
            }
            
            if (url == null)
            {
                url = photo.smallUrl;
            }
        }
        
        return url;
    }
    
    /**
     * Queues a download only for items with no image or the placeholder icon, so cached images are
     * not fetched again. Each job is tagged with the photo id.
     */
    protected final void loadImages()
    {
        if (menu != null)
        {
            final ListItem[] items = menu.getItems();
            
            for (int n = 0; n < items.length; ++n)
            {
                if (items[n] instanceof PhotoItem)
                {
                    final PhotoItem item = (PhotoItem) items[n];
                    
                    if (item.image == null || item.image == Icons.getIcon(Icons.ICON_PLACEHOLDER, true))
                    {
                        final HttpRequest request = new HttpRequest();
                        
                        request.setType("GET");
                        
                        // The URL choice matches the item size chosen in destroyItems.
                        if (Settings.getInstance().autoLoad)
                        {
                            request.setName(item.mediumUrl);
                        }
                        else
                        {
                            request.setName(item.smallUrl);
                        }
                        
                        final ServerRequest sr = new ServerRequest(request, (ResponseListener) this,
                                item.tooltip);
                        sr.setState(0);
                        
                        // A download needs a non-empty id and a URL containing "http". Anything
                        // else gets the placeholder right away, and the list is redrawn.
                        if (item.tooltip != null && !item.tooltip.equals("") &&
                                request.getName() != null && request.getName().indexOf("http") != -1)
                        {
                            // Because onShow calls loadImages on every show, this check stops the
                            // same photo from being queued twice.
                            if (!DownloadQueue.getInstance().hasJob((String) item.tooltip))
                            {
                                DownloadQueue.getInstance().addJob(sr);
                            }
                        }
                        else
                        {
                            item.image = Icons.getIcon(Icons.ICON_PLACEHOLDER, true);
                            item.setLoading(false);
                            item.updateVisibility();
                            item.refresh();
                            
                            menu.refresh();
                        }
                    }
                }
            }
        }
    }
    
    public final void onHide()
    {
        super.onHide();
        // Drops this screen's queued downloads so no image replies arrive for it while it is
        // hidden.
        DownloadQueue.getInstance().cancelJobsFor((ResponseListener) this);
    }
    
    public final void onShow()
    {
        final M2CScreen mainScreen = M2CScreen.getInstance();
        
        // The flag is used once: it is cleared here, so the next show hides the sprite again.
        if (this.skipTitleUpdate)
        {
            this.skipTitleUpdate = false;
        }
        else
        {
            mainScreen.setSpriteVisible(false);
        }
        
        // The title follows type: 1 album, 2 photos of a user (with a wording for one's own), 3
        // all photos, 4 new photos. Type 1 needs photoSource to be set.
        if (this.type == 1)
        {
            this.title = this.photoSource.title;
        }
        else if (this.type == 2)
        {
            if (owner != null && owner.id.equals(VkApi.getInstance().getUserId()))
            {
                this.title = Strings.getString("Photos Of Me");
            }
            else if (owner != null && owner.getDisplayName() != null)
            {
                this.title = Strings.getString("Photos Of") + " " + owner.getDisplayName();
            }
        }
        else if (this.type == 3)
        {
            this.title = Strings.getString("View All Photos");
        }
        else if (this.type == 4)
        {
            this.title = Strings.getString("New Photos");
        }
        
        // A null or empty title, for example type 2 with no owner name, falls back to "Photos".
        if (this.title == null || this.title.equals(""))
        {
            this.title = Strings.getString("Photos");
        }
        
        // formatPageInfo gets the page size of 20 used throughout this class.
        mainScreen.setTitle(formatPageInfo(this.title, 20));
        mainScreen.setKeyIcons(Command2.KEY_ICON_MENU, Command2.KEY_ICON_BACK);
        
        this.loadImages();
        
        super.onShow();
    }
    
    public final void onKeyEvent(final int key)
    {
        switch (key)
        {
            case -6:
            {
                Navigator.goBack(true);
                break;
            }
            default:
            {
                super.onKeyEvent(key);
                break;
            }
        }
    }
    
    public final void onResponse(final String type, final byte[] data)
    {
        // Page replies. The new screen copies this screen's context and takes nextPageNumber. The
        // navigation step is the difference between the new and current page numbers.
        if (type == "35" || type == "42" || type == "36" || type == "41")
        {
            final PhotoListScreen screen = new PhotoListScreen();
            
            screen.type = this.lastType;
            screen.pageNumber = this.nextPageNumber;
            screen.owner = owner;
            screen.group = group;
            screen.ids = ids;
            screen.state = state;
            screen.photoSource = this.photoSource;
            
            // "41" and "42" carry their own count. The other types reuse this screen's total.
            if (type == "41" || type == "42")
            {
                final Hashtable table = ResponseParser.getPhotosData(new String(data));
                
                if (table != null)
                {
                    screen.items2 = (FileAttachment[]) table.get("data");
                    
                    try
                    {
                        screen.totalCount = Long.parseLong((String) table.get("count"));
                    }
                    catch (Exception ex) {}
                }
            }
            else
            {
                screen.items2 = ResponseParser.getPhotosArray(new String(data));
                screen.totalCount = this.totalCount;
            }
            
            Navigator.navigateTo((BaseScreen) screen, this.nextPageNumber - this.pageNumber, true);
        }
        else if (type == "USERAPI_REQUEST_PHOTOS_NEW")
        {
            final FileAttachment[] attachments;
            final Hashtable table = (Hashtable) ResponseParser.getPhotosUserApi(new String(data));
            
            if (table != null)
            {
                attachments = (FileAttachment[]) table.get("data");
            }
            else
            {
                attachments = null;
            }
            
            this.ids = null;
            
            if (attachments != null)
            {
                final Vector vector = new Vector();
                
                for (int n = 0; n < attachments.length; ++n)
                {
                    vector.addElement("" + attachments[n].ownerId + '_' + attachments[n].photoId);
                }
                
                if (vector.size() > 0)
                {
                    this.ids = new String[vector.size()];
                    vector.copyInto(this.ids);
                }
            }
            
            // With no ids found, an empty page opens so the user still sees "No Photos".
            if (this.ids == null)
            {
                final PhotoListScreen screen2 = new PhotoListScreen();
                
                screen2.type = this.lastType;
                screen2.pageNumber = this.nextPageNumber;
                screen2.state = state;
                screen2.owner = owner;
                screen2.group = group;
                
                Navigator.navigateTo((BaseScreen) screen2, this.nextPageNumber - this.pageNumber, true);
            }
            else
            {
                final String idList = PagedListScreen.joinPage(this.ids, 1, 20);
                
                VkApi.getInstance().getPhotosById(idList, this);
            }
        }
        else if (type == "37")
        {
            final Hashtable table = ResponseParser.getCommentsData(new String(data));
            
            final PhotoCommentsScreen screen = new PhotoCommentsScreen();
            
            screen.owner = owner;
            screen.group = group;
            screen.photo = (FileAttachment) selectedItem;
            
            // The cached image is copied only under autoLoad, when loadImages filled the cache
            // from mediumUrl.
            if (Settings.getInstance().autoLoad)
            {
                if (imageCache.get(screen.photo.photoId) != null)
                {
                    screen.imageCache.put(screen.photo.photoId, imageCache.get(screen.photo.photoId));
                }
            }
            
            if (table != null)
            {
                screen.items2 = (Comment[]) table.get("data");
                screen.users = (User[]) table.get("users");
                
                // A count that fails to parse is ignored, and the comment screen keeps its default
                // total.
                try
                {
                    screen.totalCount = Long.parseLong((String) table.get("count"));
                }
                catch (Exception ex2) {}
            }
            
            Navigator.navigateTo((BaseScreen) screen, true);
        }
        else if (type.equals("REQUEST_SAVE_FILE"))
        {
            final M2CScreen mainScreen = M2CScreen.getInstance();
            mainScreen.showDialog(Strings.getString("File was saved"), 0, null);
        }
        else
        {
            M2CScreen.getInstance().setSpriteVisible(false);
        }
    }
    
    /**
     * The offset is (pageNumber - direction) * 20. For example, pageNumber 3 with direction 1 asks
     * for 20 photos from offset 40.
     */
    protected final void onPageChanged(final int direction)
    {
        if (this.type == 1)
        {
            if (owner != null)
            {
                M2CScreen.getInstance().setSpriteVisible(true);
                VkApi.getInstance().getPhotos(owner.id, null, this.photoSource.id, null, false, 20, (
                        this.pageNumber - direction) * 20, this);
            }
            else if (group != null)
            {
                M2CScreen.getInstance().setSpriteVisible(true);
                VkApi.getInstance().getPhotos(null, group.title, photoSource.id, null, false, 20, (
                        this.pageNumber - direction) * 20, this);
            }
        }
        else if (this.type == 2)
        {
            M2CScreen.getInstance().setSpriteVisible(true);
            VkApi.getInstance().getUserPhotos(owner.id, 20, (this.pageNumber - direction) * 20,
                    this);
        }
        else if (this.type == 3)
        {
            if (owner != null)
            {
                M2CScreen.getInstance().setSpriteVisible(true);
                VkApi.getInstance().getAllPhotos(owner.id, 20, (this.pageNumber - direction) * 20,
                        this);
            }
            else if (group != null)
            {
                M2CScreen.getInstance().setSpriteVisible(true);
                // A group is passed as the owner id "-" plus group.title.
                VkApi.getInstance().getAllPhotos("-" + group.title, 20, (this.pageNumber - direction) * 20,
                        this);
            }
        }
        else if (this.type == 4)
        {
            M2CScreen.getInstance().setSpriteVisible(true);
            // New photos take a from/to range instead of count and offset. The same example gives
            // 40 to 60.
            VkApi.getInstance().getNewPhotos((this.pageNumber - direction) * 20, (this.pageNumber -
                    direction) * 20 + 20, this);
        }
    }
    
    /**
     * Prev/next items are left to the base class first. A photo tap either returns the photo to a
     * waiting caller or opens the item menu at the item's position. Returns true in every case.
     */
    public final boolean handleItemAction(final ListItem item)
    {
        if (!super.handleItemAction(item))
        {
            final int index = item.kind;
            
            if (item instanceof PhotoItem && this.items2 != null && index >= 0 && index < this.items2.length)
            {
                this.selectedItem = (FileAttachment) this.items2[index];
                
                // State 2 is the photo-pick request: the photo goes to the caller, and when that
                // caller is a screen, the navigator pops back to it.
                if (this.state != null && this.state.accepts(2))
                {
                    this.state.onResult(this.selectedItem, 2);
                    
                    if (this.state instanceof BaseScreen)
                    {
                        Navigator.popTo((BaseScreen) this.state, true);
                    }
                }
                else
                {
                    M2CScreen.getInstance().openItemList(item.getX(), item.getY());
                }
            }
        }
        
        return true;
    }
}
