/*
 * Shows one photo's comments, 20 per page, with the photo and links to its tags, likes and a new
 * comment leading page 1. Each row's kind routes it: negative kinds mark the photo and the three
 * links, while comment rows carry their index into items2. Server results return through
 * onResponse keyed by request: a comments result opens a screen for another page or, after a
 * comment was added, appends it here; delete and restore flip the comment's deleted flag and
 * redraw its row. Saving goes through a FileBrowser whose choice returns in onResult.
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

public final class PhotoCommentsScreen extends PagedListScreen implements ActionHandler {

    /**
     * Set once a download starts, so the next onShow leaves the sprite as it is and only resets
     * the flag.
     */
    private boolean skipReload = false;
    /**
     * Folder chosen at the last save; the file browser reopens it next time.
     */
    private String savePath;
    public FileAttachment photo;
    /**
     * Set after a comment is added on page 1, so the next comments response is merged into this
     * screen rather than opening a new page.
     */
    private boolean savePending;

    private String formatUserName(int index){
         return this.getUserName(((Comment)this.items2[index]).fromId);
     }

     /**
      * The subtitle is the formatted date, a newline, then the comment text with HTML stripped.
      */
     private String buildItemSubtitle(int index){
         return new StringBuffer().append(DateFormat.formatDate(((Comment)this.items2[index]).date)).append("\n").append(TextMeasurer.stripHtml(((Comment)this.items2[index]).text)).toString();
     }


 /**
  * Order of rows: on page 1 the photo and three links, then a previous-page link after page 1, the
  * comment rows, and a next-page link when more comments are expected.
  */
 public final void destroyItems() {
        super.destroyItems();
        M2CScreen screen = M2CScreen.getInstance();
        int[] contentBounds = screen.getContentBounds();
        Vector listItems = new Vector();

        if (pageNumber == 1) {
            // The tooltip holds the photo id, which is also the image cache key; the smaller size
            // is used when autoLoad is off.
            PhotoItem photoItem = new PhotoItem(0, 0, 0, 0, null);
            photoItem.tooltip = photo.id;
            photoItem.link = photo.src;
            photoItem.caption = photo.text;
            photoItem.kind = -2;
            photoItem.listener = this;
            if (Settings.getInstance().autoLoad) {
                photoItem.setSize(134, 104);
            } else {
                photoItem.setSize(79, 54);
            }
            // A cached image is shown at once; otherwise the item is put in its loading state.
            Image photo2 = (Image) imageCache.get(photoItem.tooltip);
            if (photo2 != null) {
                photoItem.image = photo2;
                photoItem.updateVisibility();
            } else {
                photoItem.setLoading(true);
            }
            photoItem.refresh();
            listItems.addElement(photoItem);
            listItems.addElement(new MenuItem(Strings.translate("Tagged on Photo"), Icons.getImage(Icons.TAG), -3, this));
            listItems.addElement(new MenuItem(Strings.translate("People Who Liked This"), Icons.getImage(Icons.LIKE), -4, this));
            listItems.addElement(new MenuItem(Strings.translate("Add Comment"), Icons.getImage(Icons.COMMENT), -5, this));
        }
        if (items2 != null) {
            if (pageNumber > 1) {
                listItems.addElement(ItemFactory.createPrevPageItem(this));
            }
            for (int i = 0; i < items2.length; i++) {
                CommentItem item = ItemFactory.createLabeledValue(formatUserName(i), buildItemSubtitle(i), null, i, this);
                // Deleted comments keep their row but show the translated DELETED text with
                // subtitle kind 1 instead of date and text.
                if (((Comment) items2[i]).deleted) {
                    item.subtitleText.text = Strings.translate("DELETED");
                    item.subtitleText.kind = 1;
                    item.updateVisibility();
                    item.refresh();
                }
                listItems.addElement(item);
            }
            // When totalCount is known, a next link appears only if comments remain past this
            // page, e.g. 45 on page 2 since 45 > 40; when it is -1, a full page of 20 is taken as
            // a sign of more.
            if (totalCount != -1) {
                if (totalCount > pageNumber * 20) {
                    listItems.addElement(ItemFactory.createNextPageItem(this));
                }
            } else if (items2.length >= 20) {
                listItems.addElement(ItemFactory.createNextPageItem(this));
            }
        } else {
            if (pageNumber > 1) {
                listItems.addElement(ItemFactory.createPrevPageItem(this));
            }
            listItems.addElement(ItemFactory.createCaption(Strings.translate("No Comments")));
        }
        if (listItems.size() > 0) {
            ListItem[] items = new ListItem[listItems.size()];
            listItems.copyInto(items);
            // menu is kept so later calls can read the selection and refresh single rows.
            menu = new ItemList(contentBounds[0], contentBounds[1], contentBounds[2], contentBounds[3], 0, 1, items);
            addItem(menu);
        }
    }

    public final void onHide() {
        super.onHide();
        // Cancels DownloadQueue jobs registered for this screen when it is hidden.
        DownloadQueue.getInstance().cancelJobsFor(this);
    }

    public final void onShow() {
        M2CScreen screen = M2CScreen.getInstance();
        // After a save started in onResult, the first onShow leaves the sprite visible and only
        // clears the flag.
        if (skipReload) {
            skipReload = false;
        } else {
            screen.setSpriteVisible(false);
        }
        title = Strings.get("Photo Comments");
        screen.setTitle(formatPageInfo(title, 20));
        screen.setKeyIcons(Command2.KEY_BACK, Command2.KEY_MENU);
        loadImages();
        super.onShow();
    }

    /**
     * Redraws only the row of the comment in selectedItem: the comment is found by identity in
     * items2, the menu row at the same index is updated if it is a CommentItem, showing DELETED or
     * rebuilding the subtitle, and the list is repainted.
     */
    private void refreshItem() {
        if (items2 != null && selectedItem != null && menu != null) {
            for (int i = 0; i < items2.length; i++) {
                if (items2[i] == selectedItem) {
                    ListItem item = menu.getItem(i);
                    if (item != null && (item instanceof CommentItem)) {
                        CommentItem commentItem = (CommentItem) item;
                        if (((Comment) selectedItem).deleted) {
                            commentItem.subtitleText.text = Strings.translate("DELETED");
                            commentItem.subtitleText.kind = 1;
                        } else {
                            commentItem.subtitleText.text = buildItemSubtitle(i);
                            commentItem.subtitleText.kind = 0;
                        }
                        commentItem.updateVisibility();
                        commentItem.refresh();
                        menu.refresh();
                        return;
                    }
                    return;
                }
            }
        }
    }

    public final void onResponse(String url, byte[] data) {
        // Follows a new comment: page 1 asks for one comment from offset 0 and sets savePending so
        // the coming comments response is merged here; other pages show a confirmation dialog.
        if (url.equals("38")) {
             if (pageNumber == 1) {
                 VkApi.getInstance().getPhotoComments(this.photo.id, this.photo.ownerId, 1, 0, this);
                 this.savePending = true;
                 return;
             }
             M2CScreen.getInstance().showDialog(Strings.get("Your comment has been added"), 0, this);
             return;
         } else if (url.equals("REQUEST_GET_PROFILES_FULL")) {
             User result = ResponseParser.getUserFullInfo(new String(data));
             M2CScreen.getInstance().setSpriteVisible(false);
             if (result != null) {
                 ProfileScreen screen2 = new ProfileScreen(result);
                 Navigator.open(screen2, true);
                 return;
             }
             return;
         } else if (url.equals("37")) {
            Hashtable comments = ResponseParser.getCommentsData(new String(data));
            // With savePending, the fetched comment and its author are added to this screen,
            // totalCount is updated when the count parses (a parse failure keeps the old total),
            // and the list and title are redrawn.
            if (savePending) {
                savePending = false;
                if (comments != null) {
                    Comment[] comm = (Comment[]) comments.get("data");
                    User[] users2 = (User[]) comments.get("users");
                    Comment comm2 = comm[0];
                    User user2 = users2[0];
                    try {
                        totalCount = Long.parseLong((String) comments.get("count"));
                    } catch (Exception e) {
                    }
                    addItem(comm2);
                    addUser(user2);
                    destroyItems();
                    M2CScreen.getInstance().setTitle(formatPageInfo(title, 20));
                    return;
                }
                return;
            }
            // Otherwise the response is another page: a new screen gets nextPageNumber, the same
            // photo, owner, group and image cache, and the parsed comments, and Navigator.navigate
            // receives the page difference. With no parsed data the new screen has no items and
            // shows No Comments.
            PhotoCommentsScreen screen4 = new PhotoCommentsScreen();
            screen4.pageNumber = nextPageNumber;
            screen4.owner = owner;
            screen4.group = group;
            screen4.photo = photo;
            screen4.imageCache = imageCache;
            if (comments != null) {
                screen4.items2 = (Comment[]) comments.get("data");
                screen4.users = (User[]) comments.get("users");
                try {
                    screen4.totalCount = Long.parseLong((String) comments.get("count"));
                } catch (Exception e2) {
                }
            }
            Navigator.navigate(screen4, nextPageNumber - pageNumber, true);
            return;
        } else if (url.equals("39") && ResponseParser.isResponseSuccess(new String(data))) {
            if (selectedItem != null) {
                ((Comment) selectedItem).deleted = true;
                refreshItem();
                selectedItem = null;
            }
            M2CScreen.getInstance().setSpriteVisible(false);
            return;
        } else if (url.equals("40") && ResponseParser.isResponseSuccess(new String(data))) {
            if (selectedItem != null) {
                ((Comment) selectedItem).deleted = false;
                refreshItem();
                selectedItem = null;
            }
            M2CScreen.getInstance().setSpriteVisible(false);
            return;
        } else if (url.equals("REQUEST_SAVE_FILE")) {
            M2CScreen.getInstance().showDialog(Strings.get("File was saved"), 0, null);
            return;
        } else if (url.equals("43")) {
            // Tag results open a UsersList of type 1 with the tags as its items; the total count
            // is the array length and stays unset when parsing returns null.
            Tag[] result2 = ResponseParser.getTags(new String(data));
            UsersList screen5 = new UsersList();
            screen5.items2 = result2;
            screen5.type = 1;
            if (result2 != null) {
                screen5.totalCount = result2.length;
            }
            Navigator.open(screen5, true);
            return;
        } else if (url == "REQUEST_GET_LIKES") {
            // Likes open a LikesScreen bound to this photo by type "photo", owner and id, filled
            // with the liking users and their count when parsing succeeds.
            LikesScreen screen6 = new LikesScreen();
            screen6.owner4 = new ObjectRef();
            screen6.owner4.type = "photo";
            screen6.owner4.ownerId = photo.ownerId;
            screen6.owner4.itemId = photo.id;
            Hashtable likes2 = ResponseParser.getLikesData(new String(data));
            if (likes2 != null) {
                screen6.users = (User[]) likes2.get("users");
                try {
                    screen6.totalCount = Long.parseLong((String) likes2.get("count"));
                } catch (Exception e3) {
                }
            }
            Navigator.open(screen6, true);
            return;
        } else {
            // Any other response, including a failed delete or restore, only hides the sprite.
            M2CScreen.getInstance().setSpriteVisible(false);
            return;
        }
    }

    protected final void onPageChanged(int dir) {
        M2CScreen.getInstance().setSpriteVisible(true);
        // Requests 20 comments starting at (pageNumber - dir) * 20; with pageNumber 3 and dir 1
        // that is offset 40.
        VkApi.getInstance().getPhotoComments(photo.id, photo.ownerId, 20, (pageNumber - dir) * 20, this);
    }

    public final boolean handleItemAction(ListItem item) {
        // The superclass gets the first chance; otherwise every item counts as handled and true is
        // returned.
        if (super.handleItemAction(item)) {
            return true;
        }
        int type = item.kind;
        // Add Comment opens an AddCommentPage in mode 5 for this photo with this screen as
        // listener.
        if (type == -5) {
            AddCommentPage commentPage = new AddCommentPage();
            commentPage.mode = 5;
            commentPage.target = photo;
            commentPage.listener = this;
            Navigator.open(commentPage, true);
        } else if (type == -2) {
            // The photo row and, below, each comment row open the item list at the item's
            // position.
            M2CScreen.getInstance().openItemList(item.getX(), item.getY());
        } else if (type == -3) {
            M2CScreen.getInstance().setSpriteVisible(true);
            VkApi.getInstance().getPhotoTags(photo.id, photo.ownerId, this);
        } else if (type == -4) {
            M2CScreen.getInstance().setSpriteVisible(true);
            VkApi.getInstance().getLikes(photo.ownerId, "photo", photo.id, null, 0, 20, this);
        } else if (items2 != null && type >= 0 && type < items2.length) {
            M2CScreen.getInstance().openItemList(item.getX(), item.getY());
        }
        return true;
    }

    /**
     * Rebuilds the commands for the current selection and records the chosen object in
     * selectedItem, which is cleared first so no earlier choice survives.
     */
    public final Command2[] getCommands() {
        clearCommands();
        Command2 delete = new Command2(Strings.get("Delete"), Command2.DELETE);
        Command2 restore = new Command2(Strings.get("Undo"), Command2.UNDO);
        Command2 profile = new Command2(Strings.get("Profile"), Command2.PROFILE);
        Comment comment2 = null;
        selectedItem = null;
        if (!(menu == null || !(menu.getSelectedItem() instanceof CommentItem))) {
            int index = menu.getSelected().kind;
            if (items2 != null && index >= 0 && index < items2.length) {
                comment2 = (Comment) items2[index];
                selectedItem = comment2;
            }
        }
        if (comment2 != null) {
            // Delete or Undo is offered only when the current user owns the photo or wrote the
            // comment, Undo for a comment already flagged deleted; Profile is offered for every
            // comment.
            if (photo.ownerId.equals(VkApi.getInstance().getUserId()) || comment2.fromId.equals(VkApi.getInstance().getUserId())) {
                if (comment2.deleted) {
                    addCommand(restore);
                } else {
                    addCommand(delete);
                }
            }
            addCommand(profile);
        }
        // Selecting the photo offers Save and Open in Browser and makes the photo the selected
        // item.
        if (!(menu == null || !(menu.getSelectedItem() instanceof PhotoItem))) {
            addCommand(new Command2(Strings.get("Save"), Command2.SAVE));
            addCommand(new Command2(Strings.get("Open in Browser"), Command2.OPEN_IN_BROWSER));
            selectedItem = photo;
        }
        return super.getCommands();
    }

    public final void commandSelected(Command2 command) {
        int index;
        if (command.id == Command2.DELETE) {
            // Each comment command re-reads the selected row's kind and checks it against items2
            // before sending its request, so the comment is taken from the selection at command
            // time.
            if (menu != null && (menu.getSelected() instanceof CommentItem) && (index = menu.getSelected().kind) >= 0 && index < items2.length) {
                selectedItem = items2[index];
                M2CScreen.getInstance().setSpriteVisible(true);
                VkApi.getInstance().deletePhotoComment(photo.id, photo.ownerId, ((Comment) selectedItem).id, this);
            }
        } else if (command.id == Command2.UNDO) {
            if (menu != null && (menu.getSelected() instanceof CommentItem) && (index = menu.getSelected().kind) >= 0 && index < items2.length) {
                selectedItem = items2[index];
                M2CScreen.getInstance().setSpriteVisible(true);
                VkApi.getInstance().restorePhotoComment(photo.id, photo.ownerId, ((Comment) selectedItem).id, this);
            }
        } else if (command.id == Command2.PROFILE) {
            if (menu != null && (menu.getSelected() instanceof CommentItem) && (index = menu.getSelected().kind) >= 0 && index < items2.length) {
                selectedItem = items2[index];
                M2CScreen.getInstance().setSpriteVisible(true);
                VkApi.getInstance().getFullProfile(((Comment) selectedItem).fromId, this);
            }
        } else if (command.id == Command2.SAVE) {
            // A FileBrowser in select mode 0 picks the save target and reopens the last chosen
            // folder when there is one.
            FileBrowser browser = new FileBrowser();
            browser.selectMode = 0;
            browser.listener = this;
            if (savePath != null) {
                browser.currentPath = savePath;
                browser.reload();
            }
            Navigator.open(browser, true);
        } else if (command.id == Command2.OPEN_IN_BROWSER) {
            FBMidlet.processUrl(PhotoListScreen.getPhotoUrl(photo));
        }
    }

    public final void onResult(Object data, int source) {
        // Source 32 is the picker's result: the folder is remembered, then the target path gets
        // ownerId_id plus the extension derived from the photo URL, e.g. the path followed by
        // "5_7.ext" for owner 5 and photo 7. The download starts with the sprite shown and
        // skipReload set for the next onShow.
        if (source == 32) {
            PickerResult result = (PickerResult) data;
            if (result.isSelectedFolder) {
                this.savePath = result.path;
            } else {
                this.savePath = result.altPath;
            }
            FileAttachment photo2 = this.photo;
            String fileName = new StringBuffer().append(photo2.ownerId).append("_").append(photo2.id).toString();
            result.path = new StringBuffer().append(result.path).append(fileName).append(".").append(DeviceConfig.getFileExtension(PhotoListScreen.getPhotoUrl(photo2))).toString();
            M2CScreen.getInstance().setSpriteVisible(true);
            VkApi.getInstance().downloadFile(PhotoListScreen.getPhotoUrl(photo2), result, this);
            this.skipReload = true;
        }
    }

    public final boolean accepts(int source) {
        // Only results from source 32 are accepted, matching the one branch onResult handles.
        if (source == 32) {
            return true;
        }
        return false;
    }

    public final void releaseAll() {
        this.photo = null;
        super.releaseAll();
    }
}
