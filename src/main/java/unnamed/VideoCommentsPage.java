/*
 * One page of comments on a single video, with paging, plus the video's own actions. Page 1 begins
 * with the thumbnail and entries for tags, likes and, for some owners, adding a comment. Each
 * item's kind picks the action: -2 to -5 for these fixed entries, 0 and up as an index into
 * items2. Every action starts an asynchronous request. onResponse then branches on the request
 * key, either opening the next screen or updating this one. The commentPending, openUrlPending and
 * playPending flags remember which follow-up a reply should trigger. Saving a video takes two
 * stages. The player page is fetched through the DownloadQueue, and onData parses its sources for
 * VideoSaveFilePage.
 */
package unnamed;

import com.vk.main.FBMidlet;
import com.vk.main.Icons;
import com.vk.main.M2CScreen;
import com.vk.main.Strings;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class VideoCommentsPage extends PagedListScreen implements ResponseListener
{
    public Video video;
    /**
     * Set after a comment is posted on page 1, so that the next REQUEST_GET_VIDEO_COMMENTS reply
     * is merged into this page instead of opening a new page.
     */
    private boolean commentPending;
    /**
     * openUrlPending and playPending record whether a pending REQUEST_GET_VIDEO reply should open
     * the player URL or start the save flow.
     */
    private boolean openUrlPending;
    private boolean playPending;
    
    public VideoCommentsPage() {
        this.commentPending = false;
        this.openUrlPending = false;
        this.playPending = false;
    }
    
    /**
     * n indexes items2, which must hold Comment objects. The name is looked up among the users
     * loaded with the page.
     */
    private String commentAuthor(final int n) {
        return this.getUserName(((Comment)this.items2[n]).authorId);
    }
    
    /**
     * Builds the comment body: the formatted date, a newline, then the text with HTML stripped.
     */
    private String commentText(final int n) {
        return String.valueOf(DateFormat.formatDateTime(((Comment)this.items2[n]).date)) + "\n" + TextMeasurer.stripHtml(((Comment)this.items2[n]).text);
    }
    
    /**
     * Rebuilds the whole menu from items2 and the paging fields. It is called after the page loads
     * and again after a new comment is merged in.
     */
    public final void destroyItems() {
        super.destroyItems();
        final M2CScreen instance = M2CScreen.getInstance();
        final int[] contentBounds = instance.getContentBounds();
        final Vector vector = new Vector();
        // The thumbnail and the fixed action entries appear only on the first page.
        if (this.pageNumber == 1) {
            final PhotoItem photoItem = new PhotoItem(0, 0, 0, 0, null);
            photoItem.tooltip = this.video.id;
            photoItem.link = this.video.playerUrl;
            photoItem.link = this.video.thumbnail;
            // Negative kinds mark the fixed entries that handleItemAction dispatches on: -2
            // thumbnail, -3 tags, -4 likes, -5 add comment.
            photoItem.kind = -2;
            photoItem.listener = this;
            photoItem.setSize(134, 104);
            // The thumbnail cache is keyed by the video id, which the line above stores in
            // tooltip. On a miss the item shows its loading state until loadImages fills it.
            final Image image = (Image)this.imageCache.get(photoItem.tooltip);
            if (image != null) {
                photoItem.image = image;
                photoItem.updateVisibility();
            }
            else {
                photoItem.setLoading(true);
            }
            photoItem.refresh();
            vector.addElement(photoItem);
            vector.addElement(new MenuItem(Strings.translate("Tagged on Video"), Icons.getImage(Icons.ICON_TAGS), -3, this));
            vector.addElement(new MenuItem(Strings.translate("People Who Liked This"), Icons.getImage(Icons.ICON_LIKES), -4, this));
            // Add Comment is offered only when the owner id exists and does not start with "-".
            if (this.video != null && this.video.ownerId != null && !this.video.ownerId.startsWith("-")) {
                vector.addElement(new MenuItem(Strings.translate("Add Comment"), Icons.getImage(Icons.ICON_COMMENT), -5, this));
            }
        }
        if (this.items2 != null) {
            // A previous-page entry comes before the comments on any page after the first.
            if (this.pageNumber > 1) {
                vector.addElement(ItemFactory.createPrevItem(this));
            }
            for (int i = 0; i < this.items2.length; ++i) {
                final CommentItem commentItem = ItemFactory.createLabeledValue(this.commentAuthor(i), this.commentText(i), null, i, this);
                // Deleted comments show "DELETED" with subtitle kind 1 in place of the date and
                // text.
                if (((Comment)this.items2[i]).deleted) {
                    commentItem.subtitleText.text = Strings.translate("DELETED");
                    commentItem.subtitleText.kind = 1;
                    commentItem.updateVisibility();
                    commentItem.refresh();
                }
                vector.addElement(commentItem);
            }
            // With a known total, a next button appears while more comments remain. For example,
            // 45 comments give one on page 2 (45 > 40) but not on page 3 (45 > 60 is false).
            if (this.totalCount != -1L) {
                if (this.totalCount > this.pageNumber * 20) {
                    vector.addElement(ItemFactory.createNextButton(this));
                }
            }
            else if (this.items2.length >= 20) {
                vector.addElement(ItemFactory.createNextButton(this));
            }
        }
        else {
            if (this.pageNumber > 1) {
                vector.addElement(ItemFactory.createPrevItem(this));
            }
            vector.addElement(ItemFactory.createCaption(Strings.translate("No Comments")));
        }
        if (vector.size() > 0) {
            final ListItem[] array = new ListItem[vector.size()];
            vector.copyInto(array);
            // The extra argument 1 is the only difference from the ItemList call in the other list
            // pages.
            this.menu = new ItemList(contentBounds[0], contentBounds[1], contentBounds[2], contentBounds[3], 0, 1, array);
            this.addItem(this.menu);
        }
    }
    
    public final void onHide() {
        super.onHide();
        // Cancels this page's queued downloads, such as thumbnail or video-page jobs, so they do
        // not call back into a hidden page.
        DownloadQueue.getInstance().cancelJobsFor(this);
    }
    
    public final void onShow() {
        final M2CScreen instance = M2CScreen.getInstance();
        instance.setSpriteVisible(false);
        this.title = Strings.getString("Video Comments");
        // The title passes through formatPageInfo with the page size 20, the same size used for
        // paging requests.
        instance.setTitle(this.formatPageInfo(this.title, 20));
        instance.setKeyIcons(Command2.ICON_BACK, Command2.ICON_MENU);
        this.loadImages();
        super.onShow();
    }
    
    /**
     * Updates only the menu entry at the same index as selectedItem in items2. This changes the
     * subtitle to "DELETED" or back to the comment text, so the menu need not be rebuilt after a
     * delete.
     */
    private void refreshComment() {
        if (this.items2 != null && this.selectedItem != null && this.menu != null) {
            for (int i = 0; i < this.items2.length; ++i) {
                // Matches by reference, so selectedItem must be the very object stored in items2.
                if (this.items2[i] == this.selectedItem) {
                    final ListItem item = this.menu.getItem(i);
                    if (item != null && item instanceof CommentItem) {
                        final CommentItem commentItem = (CommentItem)item;
                        if (((Comment)this.selectedItem).deleted) {
                            commentItem.subtitleText.text = Strings.translate("DELETED");
                            commentItem.subtitleText.kind = 1;
                        }
                        else {
                            commentItem.subtitleText.text = this.commentText(i);
                            commentItem.subtitleText.kind = 0;
                        }
                        commentItem.updateVisibility();
                        commentItem.refresh();
                        this.menu.refresh();
                    }
                    return;
                }
            }
        }
    }
    
    public final void onResponse(final String s, final byte[] array) {
        // After a comment is posted, page 1 fetches a single comment (count 1, offset 0) to merge
        // in. Other pages only confirm with a dialog.
        if (s.equals("REQUEST_VIDEO_CREATE_COMMENT")) {
            M2CScreen.getInstance().setSpriteVisible(false);
            if (this.pageNumber == 1) {
                VkApi.getInstance().getVideoComments(this.video.id, this.video.ownerId, 1, 0, this);
                this.commentPending = true;
            }
            else {
                M2CScreen.getInstance().showDialog(Strings.getString("Your comment has been added"), 0, this);
            }
        }
        else if (s.equals("REQUEST_GET_PROFILES_FULL")) {
            // The full profile of a comment author, requested by the Profile command, opens in a
            // ProfileScreen. A failed parse just hides the sprite.
            final User userFullInfo = ResponseParser.getUserFullInfo(new String(array));
            M2CScreen.getInstance().setSpriteVisible(false);
            if (userFullInfo != null) {
                Navigator.show(new ProfileScreen(userFullInfo), true);
            }
        }
        else if (s.equals("REQUEST_GET_VIDEO_COMMENTS")) {
            // Comment replies either complete a posted comment (commentPending) or load another
            // page.
            final Hashtable commentsData = ResponseParser.getCommentsData(new String(array));
            if (this.commentPending) {
                this.commentPending = false;
                if (commentsData != null) {
                    // Assumes the reply holds at least one comment and one user. The new comment
                    // and its author are appended and the menu rebuilt.
                    final Comment comment = ((Comment[])commentsData.get("data"))[0];
                    final User user = ((User[])commentsData.get("users"))[0];
                    try {
                        // A missing or malformed count leaves the previous totalCount. The title
                        // is then refreshed to reflect it.
                        this.totalCount = Long.parseLong((String)commentsData.get("count"));
                    }
                    catch (Exception ex) {}
                    this.addItem(comment);
                    this.addUser(user);
                    this.destroyItems();
                    M2CScreen.getInstance().setTitle(this.formatPageInfo(this.title, 20));
                }
            }
            else {
                // Page navigation opens a new page rather than reloading this one. The new page
                // shares the owner, group, video and thumbnail cache.
                final VideoCommentsPage videoCommentsPage = new VideoCommentsPage();
                videoCommentsPage.pageNumber = this.nextPageNumber;
                videoCommentsPage.owner = this.owner;
                videoCommentsPage.group = this.group;
                videoCommentsPage.video = this.video;
                videoCommentsPage.imageCache = this.imageCache;
                if (commentsData != null) {
                    videoCommentsPage.items2 = (Comment[])commentsData.get("data");
                    videoCommentsPage.users = (User[])commentsData.get("users");
                    try {
                        videoCommentsPage.totalCount = Long.parseLong((String)commentsData.get("count"));
                    }
                    catch (Exception ex2) {}
                }
                // The second argument is the page difference, for example +1 going from page 2 to
                // page 3.
                Navigator.show(videoCommentsPage, this.nextPageNumber - this.pageNumber, true);
            }
        }
        else if (s.equals("REQUEST_DELETE_VIDEO_COMMENT") && ResponseParser.isResponseSuccess(new String(array))) {
            // Only a successful delete reaches here. The comment is marked deleted in place and
            // its row refreshed, and selectedItem is cleared.
            if (this.selectedItem != null) {
                ((Comment)this.selectedItem).deleted = true;
                this.refreshComment();
                this.selectedItem = null;
            }
            M2CScreen.getInstance().setSpriteVisible(false);
        }
        else if (s.equals("REQUEST_GET_VIDEO_TAGS")) {
            // Tags open a UsersList of type 2. totalCount is the number of tags returned, and
            // stays unset when parsing fails.
            final Tag[] tags = ResponseParser.getTags(new String(array));
            final UsersList usersList = new UsersList();
            usersList.items2 = tags;
            usersList.type = 2;
            if (tags != null) {
                usersList.totalCount = tags.length;
            }
            Navigator.show(usersList, true);
        }
        else if (s == "REQUEST_GET_LIKES") {
            // The likes screen gets a reference to this video (type "video", owner id, item id).
            final LikesScreen likesScreen = new LikesScreen();
            likesScreen.owner4 = new ObjectRef();
            likesScreen.owner4.type = "video";
            likesScreen.owner4.ownerId = this.video.ownerId;
            likesScreen.owner4.itemId = this.video.id;
            final Hashtable likesData = ResponseParser.getLikesData(new String(array));
            if (likesData != null) {
                likesScreen.users = (User[])likesData.get("users");
                try {
                    likesScreen.totalCount = Long.parseLong((String)likesData.get("count"));
                }
                catch (Exception ex3) {}
            }
            Navigator.show(likesScreen, true);
        }
        // Checked separately from the chain above, so the else below also hides the sprite for
        // every key handled there.
        if (s.equals("REQUEST_GET_VIDEO")) {
            M2CScreen.getInstance().setSpriteVisible(false);
            // Only the first video in the reply is used, and only when an open or save request is
            // pending.
            if (this.openUrlPending || this.playPending) {
                final Video[] videoArray = ResponseParser.getVideoArray(new String(array));
                if (videoArray != null && videoArray.length > 0) {
                    final Video video = videoArray[0];
                    // Open in Browser takes precedence if both flags are set, and only the flag
                    // that was handled is cleared.
                    if (this.openUrlPending) {
                        this.openUrlPending = false;
                        FBMidlet.processUrl(video.playerUrl);
                    }
                    else if (this.playPending) {
                        this.playPending = false;
                        this.loadVideoPage(video);
                    }
                }
            }
        }
        else {
            M2CScreen.getInstance().setSpriteVisible(false);
        }
    }
    
    /**
     * Fetches 20 comments starting at (pageNumber - direction) * 20. For example, page 2 with
     * direction 1 asks for offset 20.
     */
    protected final void onPageChanged(final int direction) {
        M2CScreen.getInstance().setSpriteVisible(true);
        VkApi.getInstance().getVideoComments(this.video.id, this.video.ownerId, 20, (this.pageNumber - direction) * 20, this);
    }
    
    public final boolean handleItemAction(final ListItem listItem) {
        // Entries the base class handles, such as the paging entries, stop here. All taps return
        // true either way.
        if (!super.handleItemAction(listItem)) {
            final int id = listItem.kind;
            if (id == -5) {
                final AddCommentPage addCommentPage = new AddCommentPage();
                addCommentPage.mode = 9;
                addCommentPage.video = this.video;
                addCommentPage.listener = this;
                Navigator.show(addCommentPage, true);
            }
            else if (id == -2) {
                // The thumbnail opens the item list menu at its own position, where the video
                // commands from getCommands appear.
                M2CScreen.getInstance().openItemList(listItem.getX(), listItem.getY());
            }
            else if (id == -3) {
                M2CScreen.getInstance().setSpriteVisible(true);
                VkApi.getInstance().getVideoTags(this.video.ownerId, this.video.id, this);
            }
            else if (id == -4) {
                M2CScreen.getInstance().setSpriteVisible(true);
                VkApi.getInstance().getLikes(this.video.ownerId, "video", this.video.id, null, 0, 20, this);
            }
            else if (this.items2 != null && id >= 0 && id < this.items2.length) {
                // A comment row also opens the menu, with Delete and Profile built by getCommands.
                M2CScreen.getInstance().openItemList(listItem.getX(), listItem.getY());
            }
        }
        return true;
    }
    
    /**
     * The command set is rebuilt on every call from whatever menu item is focused. selectedItem is
     * reset and then set to the focused Comment, or to the video when the thumbnail is focused.
     */
    public final Command2[] getCommands() {
        this.clearCommands();
        final Command2 command2 = new Command2(Strings.getString("Delete"), Command2.DELETE);
        final Command2 command3 = new Command2(Strings.getString("Profile"), Command2.PROFILE);
        Comment selectedItem = null;
        this.selectedItem = null;
        if (this.menu != null && this.menu.getSelectedItem() instanceof CommentItem) {
            // As in destroyItems, a comment item's kind is its index in items2.
            final int id = this.menu.getSelected().kind;
            if (this.items2 != null && id >= 0 && id < this.items2.length) {
                selectedItem = (Comment)this.items2[id];
            }
        }
        if (selectedItem != null) {
            // Delete is offered only when the current user owns the video or wrote the comment,
            // and the comment is not already deleted. Profile is offered for any comment.
            if ((this.video.ownerId.equals(VkApi.getInstance().getUserId()) || selectedItem.authorId.equals(VkApi.getInstance().getUserId())) && !selectedItem.deleted) {
                this.addCommand(command2);
            }
            this.addCommand(command3);
        }
        this.selectedItem = selectedItem;
        if (this.menu != null && this.menu.getSelectedItem() instanceof PhotoItem) {
            final Command2 command4 = new Command2(Strings.getString("Add to My Videos"), Command2.ADD_TO_MY_VIDEOS);
            final Command2 command5 = new Command2(Strings.getString("Save"), Command2.SAVE);
            final Command2 command6 = new Command2(Strings.getString("Open in Browser"), Command2.OPEN_IN_BROWSER);
            // Add to My Videos is hidden when the video already belongs to the current user.
            if (!this.video.ownerId.equals(VkApi.getInstance().currentUser.id)) {
                this.addCommand(command4);
            }
            this.addCommand(command5);
            this.addCommand(command6);
            this.selectedItem = this.video;
        }
        return super.getCommands();
    }
    
    /**
     * Delete and Profile look up the focused comment again rather than relying on selectedItem.
     */
    public final void commandSelected(final Command2 command2) {
        if (command2.id == Command2.DELETE) {
            if (this.menu != null && this.menu.getSelectedItem() instanceof CommentItem) {
                final int id = this.menu.getSelected().kind;
                if (id >= 0 && id < this.items2.length) {
                    this.selectedItem = this.items2[id];
                    M2CScreen.getInstance().setSpriteVisible(true);
                    VkApi.getInstance().deleteVideoComment(this.video.ownerId, ((Comment)this.selectedItem).id, this);
                }
            }
        }
        else if (command2.id == Command2.PROFILE) {
            if (this.menu != null && this.menu.getSelectedItem() instanceof CommentItem) {
                final int id2 = this.menu.getSelected().kind;
                if (id2 >= 0 && id2 < this.items2.length) {
                    this.selectedItem = this.items2[id2];
                    M2CScreen.getInstance().setSpriteVisible(true);
                    VkApi.getInstance().getFullProfile(((Comment)this.selectedItem).authorId, this);
                }
            }
        }
        else if (command2.id == Command2.ADD_TO_MY_VIDEOS) {
            M2CScreen.getInstance().setSpriteVisible(true);
            VkApi.getInstance().addVideo(this.video.id, this.video.ownerId, this);
        }
        else if (command2.id == Command2.OPEN_IN_BROWSER || command2.id == Command2.SAVE) {
            // Without a player URL, the video is fetched first ("ownerId_id", one result). The
            // pending flag tells onResponse whether to open the URL or start saving.
            if (this.video.playerUrl == null) {
                M2CScreen.getInstance().setSpriteVisible(true);
                VkApi.getInstance().getVideos(this.video.ownerId + "_" + this.video.id, null, null, "130", 1, 0, this);
                this.openUrlPending = (command2.id == Command2.OPEN_IN_BROWSER);
                this.playPending = (command2.id == Command2.SAVE);
            }
            else if (command2.id == Command2.OPEN_IN_BROWSER) {
                this.openUrlPending = false;
                FBMidlet.processUrl(this.video.playerUrl);
            }
            else if (command2.id == Command2.SAVE) {
                this.playPending = false;
                this.loadVideoPage(this.video);
            }
        }
    }
    
    /**
     * Saving begins by downloading the player page. The reply arrives in onData or onEvent under
     * the entry id "REQUEST_GET_VIDEO_PAGE".
     */
    private void loadVideoPage(final Video video) {
        this.selectedItem = video;
        M2CScreen.getInstance().setSpriteVisible(true);
        final HttpRequest httpRequest = new HttpRequest();
        httpRequest.setType("GET");
        httpRequest.setName(video.playerUrl);
        final ServerRequest serverRequest = new ServerRequest(httpRequest, this, "REQUEST_GET_VIDEO_PAGE");
        // State 5 is set on the request before it is queued.
        serverRequest.setState(5);
        DownloadQueue.getInstance().addJob(serverRequest);
    }
    
    public final void onEvent(final ServerRequest serverRequest, final HttpResponse httpResponse) {
        // Compares the entry id by reference against the same literal used in loadVideoPage. Here
        // an event, not data, opens an empty save page, which shows the "Files Not Available"
        // notice.
        if (serverRequest.getEntryId() == "REQUEST_GET_VIDEO_PAGE") {
            Navigator.show(new VideoSaveFilePage(), true);
        }
        else {
            super.onEvent(serverRequest, httpResponse);
        }
    }
    
    public final void onData(final ServerRequest serverRequest, final byte[] array) {
        if (serverRequest.getEntryId() == "REQUEST_GET_VIDEO_PAGE") {
            final String s = new String(array);
            // YouTube pages offer no files to save
            if (s.indexOf("youtube") == -1) {
                // The page is parsed for downloadable sources, and the save page gets the video so
                // it can name the file after its title.
                final VideoSaveFilePage videoSaveFilePage = new VideoSaveFilePage();
                final VideoSourceParser pageParser = new VideoSourceParser(s);
                videoSaveFilePage.video = this.video;
                videoSaveFilePage.items2 = pageParser.getVideoSources();
                Navigator.show(videoSaveFilePage, true);
            }
            else {
                Navigator.show(new VideoSaveFilePage(), true);
            }
        }
        else {
            super.onData(serverRequest, array);
        }
    }
    
    /**
     * The video is cleared before the base teardown releases the items and commands.
     */
    public final void releaseAll() {
        this.video = null;
        super.releaseAll();
    }
}
