/*
 * Shows one conversation's message history as a paged list and handles the user's actions on its
 * messages, attachments and forwarded messages. destroyItems builds the visible ItemList from
 * items2 and stores each row's role in its kind value: -2 is the new-message row, i is message i,
 * 100*(j+1)+i is attachment j and 1000*(j+1)+i is forward j. getCommands and handleItemAction
 * decode those values back. Requests go out through VkApi or DownloadQueue with this screen as
 * listener, and onResponse, onData, onEvent and onConnect dispatch on the returned key.
 * selectedItem and pendingAction carry the target and the chosen command from a menu action to the
 * response that completes it, and awaitingReload makes the next history response merge into this
 * screen instead of opening a new page screen.
 */
package unnamed;

import com.vk.main.DeviceConfig;
import com.vk.main.FBMidlet;
import com.vk.main.Icons;
import com.vk.main.M2CScreen;
import com.vk.main.Strings;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

/**
 * HistoryScreen class represents list of message screen entries.
 */
public final class HistoryScreen extends PagedListScreen implements ActionHandler, ResponseListener, IntChangeListener {
    /**
     * Chat information object.
     */
    public TopicInfo owner2;
    /**
     * Longpoll information object.
     */
    private LongPollServer pendingInfo;
    /**
     * Indicates that request has been sent to server and response is expected.
     */
    private boolean awaitingReload = false;
    /**
     * Flag is set when new items had been added and screen should be refreshed.
     */
    private boolean hasNewItems = false;
    /**
     * Amount of items recently added.
     */
    private int newItemCount = 0;
    /**
     * Command whose request is awaiting a response.
     */
    private int pendingAction = -1;
    
    /**
     * Set by onResult after a download starts, so the next onShow leaves the wait indicator
     * showing; onShow then clears it again, so it affects only one call.
     */
    private boolean skipNextRefresh = false;
    
    /**
     * Folder last chosen in the file browser. openSaveDialog reopens the browser there, and
     * onResult overwrites it on every pick, so repeated saves start in the same place.
     */
    private String savePath;

    /**
     * Starts as type 1, which gets the New Message row on page 1 and the mark-as-read check on the
     * -6 key. Code that creates the screen may assign another type afterwards; the single-message
     * screens opened below use 3, and only type 2 can request pages from the server.
     */
    public HistoryScreen() {
        type = 1;
    }

    /**
     * Returns the title of item at specified index.
     *
     * @param index Index of item in array.
     * @return The string that should be used as a title.
     */
    private String getItemTitle(int index) {
        // The cast relies on items2 holding Message objects; every code path in this screen that
        // fills items2 does so with messages.
        Message message = (Message) items2[index];
        // the author: uid is the other side of the conversation
        return getUserName(message.fromId != null ? message.fromId : message.userId);
    }

    /**
     * Only bit 2 of the mask is handled. values becomes the message count with direction 1, so the
     * offset is (pageNumber - 1) * values; on page 1 with values 3 that fetches the newest 3
     * messages at offset 0. Setting awaitingReload first makes onResponse merge them here, and the
     * wait indicator shows only when this screen is on top of the Navigator.
     */
    public final void onValuesChanged(int mask, int values) {
        if ((mask & 2) == 2) {
            awaitingReload = true;
            requestPage(1, values, Navigator.peek() == this);
        }
    }

    /**
     * Removes element at specified index.
     *
     * @param arr   The array of items to remove from.
     * @param index The index of item that should be removed.
     * @return A new array without the removed item.
     */
    private static ListItem[] removeAt(ListItem[] arr, int index) {
        // Copies the elements before index, then the ones after it, into an array one shorter; for
        // length 4 and index 1 the result holds elements 0, 2 and 3. The input is left unchanged,
        // and index must lie in 0..length-1.
        ListItem[] result = new ListItem[arr.length - 1];
        System.arraycopy(arr, 0, result, 0, index);
        System.arraycopy(arr, index + 1, result, index, arr.length - index - 1);
        return result;
    }

    /**
     * Without pending new items the old rows go through super.destroyItems. When hasNewItems is
     * set, the current menu's rows are first saved in oldItems and super.clearItems is used
     * instead, so rows for messages already on screen can be reused with shifted kinds rather than
     * built again.
     */
    public final void destroyItems() {
        ListItem[] oldItems = null;
        if (!hasNewItems) {
            super.destroyItems();
        } else {
            if (menu != null) {
                oldItems = menu.getItems();
            }
            super.clearItems();
        }
        M2CScreen screen = M2CScreen.getInstance();
        // The four content-bound values are passed unchanged to the ItemList constructor below as
        // its position and size.
        int[] size = screen.getContentBounds();

        Vector v = new Vector();
        if (items2 != null) {
            // The first row is a previous-page link after page 1. On page 1 of types 1 or 2 it is
            // instead a New Message row whose kind -2 handleItemAction turns into the compose
            // page.
            if (pageNumber > 1) {
                v.addElement(ItemFactory.createPreviousPageItem(this));
            } else if (type == 1 || type == 2) {
                v.addElement(new MenuItem(Strings.translate("New Message"), Icons.getImage(Icons.ICON_NEW_MESSAGE), -2, this));
            }
            for (int i = 0; i < items2.length; ++i) {
                ListItem base = null;
                // This lookup assumes the newItemCount new messages take the lowest indexes, so an
                // old row of kind k now belongs at k + newItemCount. With 2 new messages, the old
                // row of kind 0 is taken for i = 2. A matched row is removed from oldItems so it
                // can't match twice, and its selection is cleared.
                if (hasNewItems && oldItems != null) {
                    for (int j = 0; j < oldItems.length; ++j) {
                        ListItem oldItem = oldItems[j];
                        if (oldItem.kind == i - newItemCount) {
                            base = oldItem;
                            base.kind = i;
                            base.setSelected(false);
                            oldItems = removeAt(oldItems, j);
                            break;
                        }
                    }
                }
                // A fresh row has the author's name as its title. Its body is the formatted time,
                // then the stripped text and the stripped subtext, each on its own line only when
                // not null. The cast to CommentItem relies on createLabeledValue returning that
                // class, and marking the row non-focusable leaves focus to the other rows.
                if (base == null) {
                    String text = getItemTitle(i);
                    String cont = TextMeasurer.stripHtml(((Message) items2[i]).text);
                    String cont2 = TextMeasurer.stripHtml(((Message) items2[i]).subtext);
                    String time = DateFormat.formatDateTime(((Message) items2[i]).timestamp);
                    base = ItemFactory.createLabeledValue(
                        text, 
                        time + (cont != null ? ("\n" + cont) : "") 
                            + (cont2 != null ? ("\n" + cont2) : ""), 
                        null, i, this);
                    ((CommentItem) base).focusable = false;
                }
                v.addElement(base);

                Message message = (Message) items2[i];
                if (message.attachments != null) {
                    for (int j = 0; j < message.attachments.length; ++j) {
                        Attachment attachment = message.attachments[j];
                        String type = attachment.type;
                        Object owner = attachment.payload;
                        // This kind encodes both indexes. The second attachment (j = 1) of message
                        // 3 gets 200 + 3 = 203, and getCommands recovers i = 203 % 100 = 3 and j =
                        // 203 / 100 - 1 = 1. Decoding works only while i stays below 100.
                        int id = 100 * (j + 1) + (i);
                        ListItem item = null;
                        // Attachments whose type or payload is null get no row at all, so the
                        // number of rows per message can be smaller than its attachment count.
                        if (type != null && owner != null) {
                            // Applies the same shift as for messages, because a change of i by
                            // newItemCount changes the id by the same amount: with 2 new messages
                            // the old attachment row 201 is reused as 203.
                            if (hasNewItems && oldItems != null) {
                                for (int k = 0; k < oldItems.length; ++k) {
                                    ListItem oldItem = oldItems[k];
                                    if (oldItem.kind == id - newItemCount) {
                                        item = oldItem;
                                        item.kind = id;
                                        item.setSelected(false);
                                        oldItems = removeAt(oldItems, k);
                                        break;
                                    }
                                }
                            }
                            if (item == null) {
                                if (type.equals(Attachment.TYPE_AUDIO)) {
                                    Audio file = (Audio) owner;
                                    item = ItemFactory.createLabeledItem(file.getArtist(), file.getTitle(),
                                        Icons.getIcon(Icons.ICON_AUDIO, false), id, this);
                                } else if (type.equals(Attachment.TYPE_VIDEO)) {
                                    Video file = (Video) owner;
                                    item = ItemFactory.createLabeledItem(file.getTitle(), file.getDuration(),
                                        Icons.getIcon(Icons.ICON_VIDEO, false), id, this);
                                } else if (type.equals(Attachment.TYPE_DOCUMENT)) {
                                    MediaFile file = (MediaFile) owner;
                                    item = ItemFactory.createLabeledItem(file.getPath(), file.getDateLabel(),
                                        Icons.getIcon(Icons.ICON_DOCUMENT, false), id, this);
                                } else if (type.equals(Attachment.TYPE_PHOTO) || type.equals(Attachment.TYPE_PHOTO_ALT)) {
                                    FileAttachment file = (FileAttachment) owner;
                                    // Photo rows are built directly with a fixed 154x104 size.
                                    // tooltip holds the photo id, which is also the imageCache key
                                    // used here and by the photo comments response, and link holds
                                    // the thumbnail URL.
                                    PhotoItem photoItem = new PhotoItem(0, 0, 0, 0, null);
                                    photoItem.tooltip = file.id;
                                    photoItem.caption = file.title;
                                    photoItem.link = file.thumbUrl;
                                    photoItem.kind = id;
                                    photoItem.listener = this;
                                    photoItem.setSize(154, 104);
                                    // Use the cached thumbnail if present, otherwise show it as loading
                                    Image image = (Image) imageCache.get(photoItem.tooltip);
                                    if (image != null) {
                                        photoItem.image = image;
                                        photoItem.updateVisibility();
                                    } else {
                                        photoItem.setLoading(true);
                                    }
                                    photoItem.refresh();
                                    item = photoItem;
                                }
                            }
                            v.addElement(item);
                        }
                    }
                }
                if (message.forwards != null) {
                    for (int j = 0; j < message.forwards.length; ++j) {
                        // Forward rows use 1000*(j+1)+i, so forward 0 of message 4 is 1004.
                        // handleItemAction checks 1000 and above before 100 and above, and
                        // getCommands treats only 100..999 as attachments, which keeps forward
                        // rows from being read as attachments.
                        int id = 1000 * (j + 1) + (i);
                        ListItem item = null;
                        if (hasNewItems && oldItems != null) {
                            for (int k = 0; k < oldItems.length; ++k) {
                                ListItem oldItem = oldItems[k];
                                if (oldItem.kind == id - newItemCount) {
                                    item = oldItem;
                                    item.kind = id;
                                    item.setSelected(false);
                                    oldItems = removeAt(oldItems, k);
                                    break;
                                }
                            }
                        }
                        if (item == null) {
                            // Every forward row has the same label and an arrow. The forwarded
                            // message's content opens only when the row is chosen.
                            MenuItem aItem = new MenuItem(Strings.translate("Forward Message"), Icons.getImage(Icons.ICON_FORWARD), id, this);
                            aItem.showArrow = true;
                            item = aItem;
                        }
                        v.addElement(item);
                    }
                }
            }
            // When the total is known, the next-page link appears if more messages exist than the
            // pages so far cover. With a total of 45, page 2 gives 45 > 40, so the link is shown;
            // page 3 gives 45 > 60, so it is not. With an unknown total (-1), a full page of 20 or
            // more is taken as a sign that more may exist.
            if (totalCount != -1) {
                if (totalCount > pageNumber * 20) {
                    v.addElement(ItemFactory.createNextPageItem(this));
                }
            } else if (items2.length >= 20) {
                v.addElement(ItemFactory.createNextPageItem(this));
            }
        } else {
            // An empty history still gets a previous-page link after page 1, followed by a No
            // Messages caption that carries no kind to act on.
            if (pageNumber > 1) {
                v.addElement(ItemFactory.createPreviousPageItem(this));
            }
            v.addElement(ItemFactory.createCaption(Strings.translate("No Messages")));
        }
        // The menu is replaced by a new ItemList holding the collected rows and is added to the
        // screen, so later calls to menu.getItems see this list.
        if (v.size() > 0) {
            ListItem[] arr = new ListItem[v.size()];
            v.copyInto(arr);
            menu = new ItemList(size[0], size[1], size[2], size[3], 0, 0, true, 1, arr);
            addItem(menu);
        }
        // newItemCount is reset so the kind shift is applied only once. After a merge, hasNewItems
        // is cleared and loadImages runs again for the rebuilt list.
        newItemCount = 0;
        if (hasNewItems) {
            hasNewItems = false;
            loadImages();
        }
    }
    
    /**
     * Queues a plain GET of the video's url, tagged REQUEST_GET_VIDEO_PAGE and given state 5. The
     * video is stored in selectedItem first so that onData can attach it to the save page.
     * onConnect lets this request proceed, and onData or onEvent handle its outcome.
     */
    private void requestVideoPage(Video video) {
        M2CScreen.getInstance().setSpriteVisible(true);
        HttpRequest request = new HttpRequest();
        request.setType(HttpConnection.GET);
        request.setName(video.url);
        selectedItem = video;
        ServerRequest req = new ServerRequest(request, this, "REQUEST_GET_VIDEO_PAGE");
        req.setState(5);
        DownloadQueue q = DownloadQueue.getInstance();
        q.addJob(req);
    }

    /**
     * Profile acts only when getCommands has stored a Message in selectedItem. For attachments,
     * selectedItem is replaced by the attachment's payload before dispatch, so the later response
     * handlers, openSaveDialog and onResult work with the Audio, Video, MediaFile or
     * FileAttachment itself.
     */
    public final void commandSelected(Command2 command) {
        if (command.id == Command2.CMD_PROFILE) {
            if (selectedItem != null && selectedItem instanceof Message) {
                Message message = (Message) selectedItem;
                M2CScreen.getInstance().setSpriteVisible(true);
                VkApi.getInstance().getFullProfile(message.userId, this);
            }
            return;
        } else if (selectedItem != null && selectedItem instanceof Attachment) {
            Attachment attachment = (Attachment) selectedItem;
            String type = attachment.type;
            Object owner = attachment.payload;
            selectedItem = owner;
            if (type != null && owner != null) {
                if (type.equals(Attachment.TYPE_AUDIO)) {
                    Audio file = (Audio) owner;
                    // Save and Open in Browser first fetch a fresh audio record by "ownerId_id".
                    // The command is kept in pendingAction, and the "14" response then opens the
                    // url or the save dialog.
                    if (command.id == Command2.CMD_SAVE || command.id == Command2.CMD_OPEN_BROWSER) {
                        pendingAction = command.id;
                        String aid = file.ownerId + "_" + file.id;
                        M2CScreen.getInstance().setSpriteVisible(true);
                        VkApi.getInstance().getAudioById(aid, this);
                    } else if (command.id == Command2.CMD_ADD) {
                        M2CScreen.getInstance().setSpriteVisible(true);
                        VkApi.getInstance().addAudio(file.id, file.ownerId, null, this);
                    }
                } else if (type.equals(Attachment.TYPE_VIDEO)) {
                    Video file = (Video) owner;
                    // With a url already known, the video is opened or its page requested at once.
                    // Otherwise the video record is fetched and the REQUEST_GET_VIDEO response
                    // completes the command recorded in pendingAction.
                    if (command.id == Command2.CMD_SAVE || command.id == Command2.CMD_OPEN_BROWSER) {
                        if (file.url == null) {
                            M2CScreen.getInstance().setSpriteVisible(true);
                            String aid = file.ownerId + "_" + file.id;
                            VkApi.getInstance().getVideos(aid, null, null, "130", 1, 0, this);
                            pendingAction = command.id;
                        } else {
                            if (command.id == Command2.CMD_OPEN_BROWSER) {
                                FBMidlet.processUrl(file.url);
                            } else if (command.id == Command2.CMD_SAVE) {
                                requestVideoPage(file);
                            }
                        }
                    } else if (command.id == Command2.CMD_COMMENTS) {
                        // When pageUrl is known, comments are requested directly. Otherwise the
                        // video is fetched first with pendingAction set to CMD_COMMENTS, and the
                        // REQUEST_GET_VIDEO response then requests the comments.
                        if (file.pageUrl != null) {
                            M2CScreen.getInstance().setSpriteVisible(true);
                            VkApi.getInstance().getVideoComments(file.id, file.ownerId, 20, 0, this);
                        } else {
                            M2CScreen.getInstance().setSpriteVisible(true);
                            String aid = file.ownerId + "_" + file.id;
                            VkApi.getInstance().getVideos(aid, null, null, "130", 1, 0, this);
                            pendingAction = command.id;
                        }
                    } else if (command.id == Command2.CMD_ADD) {
                        M2CScreen.getInstance().setSpriteVisible(true);
                        VkApi.getInstance().addVideo(file.id, file.ownerId, this);
                    }
                } else if (type.equals(Attachment.TYPE_DOCUMENT)) {
                    MediaFile file = (MediaFile) owner;
                    // Save goes through the file browser, whose result onResult downloads from the
                    // document's description. Open in Browser GETs that same description as a URL,
                    // and onConnect reads its Location header.
                    if (command.id == Command2.CMD_SAVE) {
                        openSaveDialog();
                    } else if (command.id == Command2.CMD_OPEN_BROWSER) {
                        M2CScreen.getInstance().setSpriteVisible(true);
                        HttpRequest request = new HttpRequest();
                        request.setType(HttpConnection.GET);
                        request.setName(file.description);
                        ServerRequest req = new ServerRequest(request, this, "REQUEST_PROCESS_DOCUMENT_LINK");
                        DownloadQueue.getInstance().addJob(req);
                    }
                } else if (type.equals(Attachment.TYPE_PHOTO) || type.equals(Attachment.TYPE_PHOTO_ALT)) {
                    FileAttachment file = (FileAttachment) owner;
                    // Saving a photo leaves the FileAttachment in selectedItem for onResult.
                    // Comments go to the "37" response, which expects that same object in
                    // selectedItem.
                    if (command.id == Command2.CMD_SAVE) {
                        openSaveDialog();
                    } else if (command.id == Command2.CMD_OPEN_BROWSER) {
                        FBMidlet.processUrl(PhotoListScreen.getPhotoUrl(file));
                    } else if (command.id == Command2.CMD_COMMENTS) {
                        M2CScreen.getInstance().setSpriteVisible(true);
                        VkApi.getInstance().getPhotoComments(file.id, file.ownerId, 20, 0, this);
                    }
                }
            }
        }
    }

    /**
     * The command set is rebuilt on each call from the selected row's kind. Kinds
     * 0..items2.length-1 are messages, which get Profile when userId is set and not "0". Kinds
     * 100..999 are attachments, which get type-specific commands when their id (name for
     * documents) is set and not "0". The Message or Attachment found here is stored in
     * selectedItem for commandSelected.
     */
    public final Command2[] getCommands() {
        clearCommands();
        Command2 addAudio = new Command2(Strings.get("Add to My Music"), Command2.CMD_ADD);
        Command2 addVideo = new Command2(Strings.get("Add to My Videos"), Command2.CMD_ADD);
        Command2 likedby = new Command2(Strings.get("People Who Liked This"), Command2.CMD_LIKED_BY);
        Command2 openCommand = new Command2(Strings.get("Open"), Command2.CMD_OPEN);
        Command2 saveCommand = new Command2(Strings.get("Save"), Command2.CMD_SAVE);
        Command2 deleteCommand = new Command2(Strings.get("Delete"), Command2.CMD_DELETE);
        Command2 restoreCommand = new Command2(Strings.get("Undo"), Command2.CMD_UNDO);

        Command2 profile = new Command2(Strings.get("Profile"), Command2.CMD_PROFILE);
        Command2 like = new Command2(Strings.get("I like"), Command2.CMD_LIKE);
        Command2 dislike = new Command2(Strings.get("I don`t like"), Command2.CMD_DISLIKE);

        Command2 open = new Command2(Strings.get("Open in Browser"), Command2.CMD_OPEN_BROWSER);
        Command2 comments = new Command2(Strings.get("Comments"), Command2.CMD_COMMENTS);
        if (menu != null && menu.getSelectedItem() != null) {
            int id = menu.getSelected().kind;
            if (id >= 0 && id < items2.length) {
                Message message = (Message) items2[id];
                selectedItem = message;
                Command2 profileCommand = new Command2(Strings.get("Profile"), Command2.CMD_PROFILE);
                if (message.userId != null && !message.userId.equals("0")) {
                    addCommand(profileCommand);
                }
            } else if (id >= 100 && id < 1000) {
                // Decodes the attachment kind: 203 gives message 3 and attachment index 1.
                Message message = (Message) items2[id % 100];
                int index = (id / 100) - 1;
                if (message.attachments != null) {
                    Attachment attachment = message.attachments[index];
                    selectedItem = attachment;
                    String type = attachment.type;
                    Object owner = attachment.payload;
                    if (type != null && owner != null) {
                        if (type.equals(Attachment.TYPE_AUDIO)) {
                            Audio file = (Audio) owner;
                            if (file != null && file.id != null && !file.id.equals("0")) {
                                addCommand(addAudio);
                                addCommand(saveCommand);
                                addCommand(open);
                            }
                        } else if (type.equals(Attachment.TYPE_VIDEO)) {
                            Video file = (Video) owner;
                            if (file != null && file.id != null && !file.id.equals("0")) {
                                addCommand(addVideo);
                                addCommand(comments);
                                addCommand(saveCommand);
                                addCommand(open);
                            }
                        } else if (type.equals(Attachment.TYPE_DOCUMENT)) {
                            MediaFile file = (MediaFile) owner;
                            if (file != null && file.name != null && !file.name.equals("0")) {
                                addCommand(saveCommand);
                                addCommand(open);
                            }
                        } else if (type.equals(Attachment.TYPE_PHOTO)
                            || type.equals(Attachment.TYPE_PHOTO_ALT)) {
                            FileAttachment file = (FileAttachment) owner;
                            if (file != null && file.id != null && !file.id.equals("0")) {
                                addCommand(comments);
                                addCommand(saveCommand);
                                addCommand(open);
                            }
                        }
                    }
                }
            }
        }
        return super.getCommands();
    }

    /**
     * The title falls back in steps: "Messages History" by default, then the stripped owner2 value
     * for a chat, or else the owner's display name when it is not empty. Type 2 adds the Options
     * key and, on page 1 only, registers this screen with MainMenu; releaseAll removes that
     * registration.
     */
    public final void onShow() {
        M2CScreen screen = M2CScreen.getInstance();
        if (!skipNextRefresh) {
            screen.setSpriteVisible(false);
        } else {
            skipNextRefresh = false;
        }
        title = Strings.get("Messages History");
        if (owner2 != null) {
            String oldTitle;
            if ((oldTitle = TextMeasurer.stripHtml(owner2.value)) != null) {
                title = oldTitle;
            }
        } else {
            String oldTitle;
            if (owner != null && (oldTitle = owner.getDisplayName()) != null 
                && oldTitle.length() > 0) {
                title = oldTitle;
            }
        }
        screen.setTitle(formatPageInfo(title, 20));
        if (type == 2) {
            screen.setKeyIcons(Command2.CMD_BACK, Command2.CMD_OPTIONS);
            if (pageNumber == 1) {
                MainMenu.getInstance().addListener(this);
            }
        } else {
            screen.setKeyIcons(Command2.CMD_BACK, 0);
        }
        loadImages();
        super.onShow();
    }

    /**
     * With 20 per page the offset is (pageNumber - direction) * 20. On page 2, direction 0 asks
     * for offset 40 (the next page), direction 2 asks for offset 0 (page 1) and direction 1
     * reloads offset 20.
     */
    protected final void onPageChanged(int direction) {
        requestPage(direction, 20, true);
    }

    /**
     * Requests a page of the message history for the current conversation.
     *
     * @param direction     0 for the next page, 1 for this one, 2 for the previous one.
     * @param number        Amount of items to load.
     * @param loading       Whether it is needed to show wait indicator or not.
     */
    private void requestPage(int direction, int number, boolean loading) {
        // Only type 2 sends a request. A chat id in owner2.name takes precedence over the user id
        // in owner.id. When both are null or "0", nothing is sent and no wait indicator appears.
        if (type == 2) {
            if (owner2 != null && owner2.name != null && !owner2.name.equals("0")) {
                if (loading) {
                    M2CScreen screen = 
                        M2CScreen.getInstance();
                    screen.setSpriteVisible(true);
                }
                VkApi.getInstance().getMessageHistory(null, 
                    owner2.name, number, (pageNumber - direction) * number, this);
            } else if (owner != null && owner.id != null && !owner.id.equals("0")) {
                if (loading) {
                    M2CScreen screen = 
                        M2CScreen.getInstance();
                    screen.setSpriteVisible(true);
                }
                VkApi.getInstance().getMessageHistory(owner.id, 
                    null, number, (pageNumber - direction) * number, this);
            }
        }
    }

    /**
     * For type 1 with messages, the -6 key checks the first message. If both its friendStatus and
     * its requestStatus are "0", it is marked as read and the "5" response or error navigates
     * back; otherwise the screen goes back at once.
     */
    public final void onKeyEvent(int keyCode) {
        switch (keyCode) {
            case -6:
                Message message = null;
                if (type == 1
                        && items2 != null && items2.length > 0) {
                    message = (Message) items2[0];
                }
                if (message != null && message.friendStatus != null
                        && message.friendStatus.equals("0") && message.requestStatus != null
                        && message.requestStatus.equals("0")) {
                    M2CScreen.getInstance().setSpriteVisible(true);
                    VkApi.getInstance().markAsRead(message.messageId, this);
                    selectedItem = message;
                } else {
                    Navigator.goBack(true);
                }
                break;
            default:
                super.onKeyEvent(keyCode);
                break;
        }
    }

    /**
     * Drops owner and the image cache and unregisters from MainMenu before the base class releases
     * the rest.
     */
    public final void releaseAll() {
        owner = null;
        imageCache = null;
        MainMenu.getInstance().removeListener(this);
        super.releaseAll();
    }

    /**
     * A failed mark-as-read (key "5") still leaves the screen, matching the success path. Any
     * other error shows its translated text in a dialog.
     */
    public final void onError(String key, ErrorInfo errorInfo) {
        if (key.equals("5")) {
            M2CScreen.getInstance().setSpriteVisible(false);
            Navigator.goBack(true);
        } else {
            M2CScreen.getInstance().showDialog(
                Strings.translate(errorInfo.getText()), 1, null);
        }
    }

    public final void onResponse(String codeString, byte[] data) {
        // History data: while awaitingReload is set, the data is merged into this screen.
        // Otherwise a new HistoryScreen is built for nextPageNumber, sharing owner and owner2, and
        // shown with nextPageNumber - pageNumber as its direction.
        if (codeString.equals("3.4")) {
            if (awaitingReload) {
                if (M2CScreen.getInstance().isSpriteVisible()) {
                    M2CScreen.getInstance().setSpriteVisible(false);
                }
                // The flags are reset before parsing so that destroyItems accounts only for this
                // batch. Messages are added from the last array element to the first, and
                // newItemCount records how many were added so existing rows' kinds shift by that
                // amount.
                newItemCount = 0;
                hasNewItems = false;
                awaitingReload = false;
                Hashtable hashtable = ResponseParser.getMessagesData(new String(data));
                if (hashtable != null) {
                    User[] newUsers = (User[]) hashtable.get("users");
                    Message[] newMessages = (Message[]) hashtable.get("data");
                    // A missing or unparseable count is ignored, which keeps the previous
                    // totalCount.
                    try {
                        totalCount = Long.parseLong((String) hashtable.get("count"));
                    } catch (Exception e) {
                    }
                    if (newUsers != null) {
                        for (int i = 0; i < newUsers.length; ++i) {
                            addUser(newUsers[i]);
                        }
                    }
                    if (newMessages != null) {
                        hasNewItems = true;
                        newItemCount += newMessages.length;
                        for (int i = newMessages.length - 1; i >= 0; --i) {
                            addItem(newMessages[i]);
                        }
                    }
                    if (hasNewItems) {
                        destroyItems();
                    }
                    // The title's page info is recomputed from the merged item count. It is
                    // skipped when parsing returned nothing.
                    M2CScreen.getInstance().setTitle(formatPageInfo(title, items2.length));
                }
            } else {
                Hashtable hashtable = ResponseParser.getMessagesData(new String(data));
                HistoryScreen screen = new HistoryScreen();
                screen.type = lastType;
                screen.pageNumber = nextPageNumber;
                screen.owner2 = owner2;
                screen.owner = owner;
                if (hashtable != null) {
                    screen.items2 = (Message[]) hashtable.get("data");
                    screen.users = (User[]) hashtable.get("users");
                    try {
                        screen.totalCount = Long.parseLong((String) hashtable.get("count"));
                    } catch (Exception e) {
                    }
                }
                Navigator.show(screen, nextPageNumber - pageNumber, true);
            }
        } else if (codeString.equals("5")) {
            if (ResponseParser.isResponseSuccess(new String(data))) {
                ((Message) selectedItem).friendStatus = "1";
            }
            M2CScreen.getInstance().setSpriteVisible(false);
            Navigator.goBack(true);
        } else if (codeString.equals("8")) {
            M2CScreen.getInstance().showDialog(
                Strings.get("Your message has been sent"), 0, null);
            // After a message is sent from page 1 of a type 2 screen, only the newest message is
            // fetched (count 1, offset 0) and merged without a wait indicator.
            if (type == 2 && pageNumber == 1) {
                awaitingReload = true;
                requestPage(1, 1, false);
            }
        } else if (codeString.equals("REQUEST_GET_PROFILES_SHORT")) {
            // The fetched author is cached before showing the forwarded message saved by
            // handleItemAction in a type 3 screen that shares this screen's users, so the new
            // screen can show the name.
            User user = ResponseParser.getUserFullInfo(
                new String(data));
            addUser(user);
            HistoryScreen screen = new HistoryScreen();
            screen.items2 = new Object[]{(Message) selectedItem};
            screen.users = users;
            screen.type = 3;
            Navigator.show(screen, true);
        } else if (codeString.equals("18")) {
            M2CScreen.getInstance().showDialog(
                Strings.get("Audio file has been added"), 0, null);
        } else if (codeString.equals("14")) {
            M2CScreen.getInstance().setSpriteVisible(false);
            Audio[] audios = ResponseParser.getAudioArray(new String(data));
            if (audios != null && audios.length > 0) {
                Audio file = audios[0];
                // Acts on the first returned audio record according to the command remembered in
                // commandSelected. Save replaces selectedItem with the fresh record so onResult
                // can read its url.
                if (pendingAction == Command2.CMD_OPEN_BROWSER) {
                    FBMidlet.processUrl(file.url);
                } else if (pendingAction == Command2.CMD_SAVE) {
                    selectedItem = file;
                    openSaveDialog();
                }
            }
        } else if (codeString.equals("REQUEST_ADD_VIDEO")) {
            M2CScreen.getInstance().showDialog(
                Strings.get("Video file has been added"), 0, null);
        } else if (codeString.equals("REQUEST_GET_VIDEO_COMMENTS")) {
            Hashtable h = ResponseParser.getCommentsData(new String(data));
            VideoCommentsPage commentsPage = new VideoCommentsPage();
            commentsPage.video = (Video) selectedItem;
            if (h != null) {
                commentsPage.items2 = (Comment[]) h.get("data");
                commentsPage.users = (User[]) h.get("users");
                try {
                    commentsPage.totalCount = Long.parseLong((String) h.get("count"));
                } catch (Exception e) { }
            }
            Navigator.show(commentsPage, true);
        } else if (codeString.equals("REQUEST_GET_VIDEO")) {
            M2CScreen.getInstance().setSpriteVisible(false);
            // Uses the first video returned. For comments, if the list is empty, selectedItem
            // still holds the Video payload set in commandSelected, so comments are requested for
            // that one.
            if (pendingAction == Command2.CMD_OPEN_BROWSER || pendingAction == Command2.CMD_SAVE) {
                Video[] videos = ResponseParser.getVideoArray(new String(data));
                if (videos != null && videos.length > 0) {
                    Video video = videos[0];
                    if (pendingAction == Command2.CMD_OPEN_BROWSER) {
                        FBMidlet.processUrl(video.url);
                    } else if (pendingAction == Command2.CMD_SAVE) {
                        requestVideoPage(video);
                    }
                }
            } else if (pendingAction == Command2.CMD_COMMENTS) {
                Video[] videos = ResponseParser.getVideoArray(new String(data));
                if (videos != null && videos.length > 0) {
                    Video video = videos[0];
                    selectedItem = video;
                }
                Video video = (Video) selectedItem;
                M2CScreen.getInstance().setSpriteVisible(true);
                VkApi.getInstance().getVideoComments(video.id, video.ownerId, 20, 0, this);
            }
        } else if (codeString == "37") {
            // The photo's cached image, keyed by its id, is copied into the comments screen so
            // that screen starts with the image.
            Hashtable h = ResponseParser.getCommentsData(
                new String(data));
            PhotoCommentsScreen screen = new PhotoCommentsScreen();
            screen.photo = (FileAttachment) selectedItem;
            if (imageCache.get(screen.photo.id) != null) {
                screen.imageCache.put(screen.photo.id, imageCache.get(screen.photo.id));
            }
            if (h != null) {
                screen.items2 = (Comment[]) h.get("data");
                screen.users = (User[]) h.get("users");
                try {
                    screen.totalCount = Long.parseLong((String) h.get("count"));
                } catch (Exception e) { }
            }
            Navigator.show(screen, true);
        } else if (codeString.equals("REQUEST_SAVE_FILE")) {
            M2CScreen.getInstance().showDialog(
                Strings.get("File was saved"), 0, null);
        } else if (codeString.equals("23")) {
            // The parsed note and its author go into a MembersScreen, which is shown even when
            // parsing returned nothing.
            Hashtable hashtable = ResponseParser.getNoteAndUser(new String(data));
            MembersScreen screen = new MembersScreen();
            if (hashtable != null) {
                screen.owner = (Note) hashtable.get("data");
                screen.author = (User) hashtable.get("users");
            }
            Navigator.show(screen, true);
        } else if (codeString.equals("28")) {
            // The note in selectedItem is handed to the comments screen together with the parsed
            // comments, users and count.
            NoteComments nComments = new NoteComments();
            nComments.noteRef = (Note) selectedItem;
            Hashtable hashtable;
            if ((hashtable = ResponseParser.getNoteCommentsData(new String(data))) != null) {
                nComments.items2 = (CommentData[]) hashtable.get("data");
                nComments.users = (User[]) hashtable.get("users");
                try {
                    nComments.totalCount = Long.parseLong((String) hashtable.get("count"));
                } catch (Exception e) { }
            }
            Navigator.show(nComments, true);
        } else if (codeString.equals("REQUEST_GET_PROFILES_FULL")) {
            User user = ResponseParser.getUserFullInfo(new String(data));
            M2CScreen.getInstance().setSpriteVisible(false);
            if (user != null) {
                Navigator.show(new ProfileScreen(user), true);
            }
        } else if (codeString.equals("19")) {
            // Stores the parsed long-poll server details in pendingInfo.
            pendingInfo = ResponseParser.getLongPoolServer(new String(data));
        } else if (codeString.equals("20")) {
            // Only update events of type "4" whose peerId equals owner.id become messages, so
            // nothing is added for a chat screen without an owner. The new messages carry peerId,
            // messageId, text and subtext but no attachments. newItemCount counts them so that
            // destroyItems shifts existing rows, for example total 45 plus 2 new gives 47.
            Updates updates = ResponseParser.getUpdates(new String(data));
            newItemCount = 0;
            hasNewItems = false;
            if (updates != null && updates.updates != null) {
                for (int i = 0; i < updates.updates.length; ++i) {
                    UpdateEvent event = updates.updates[i];
                    if (event.type.equals("4") && event.peerId != null
                        && owner != null && owner.id != null
                        && event.peerId.equals(owner.id)) {
                        hasNewItems = true;
                        newItemCount++;
                        UpdateEvent e = event;
                        Message message = new Message();
                        message.attachments = null;
                        message.peerId = e.peerId;
                        message.messageId = e.messageId;
                        message.text = e.text;
                        message.subtext = e.subtext;
                        addItem(message);
                    }
                }
            }
            if (items2 != null) {
                totalCount += newItemCount;
                M2CScreen.getInstance().setTitle(formatPageInfo(title, items2.length));
            }
            if (hasNewItems) {
                destroyItems();
            }
        } else {
            // Responses with any other key only hide the wait indicator.
            M2CScreen.getInstance().setSpriteVisible(false);
        }
    }

    /**
     * For the video page request this opens an empty save page without parsed sources; other
     * requests go to the base handler.
     */
    public final void onEvent(ServerRequest request, HttpResponse response) {
        M2CScreen.getInstance().setSpriteVisible(false);
        if (request.getEntryId() == "REQUEST_GET_VIDEO_PAGE") {
            Navigator.show(new VideoSaveFilePage(), true);
        } else {
            super.onEvent(request, response);
        }
    }

    public final void onData(ServerRequest request, byte[] data) {
        M2CScreen.getInstance().setSpriteVisible(false);
        if (request.getEntryId() == "REQUEST_GET_VIDEO_PAGE") {
            String pageContents = new String(data);
            // Pages that mention "youtube" open the save page without sources. Other pages are
            // parsed for video sources, which become the save page's items, together with the
            // video saved by requestVideoPage.
            int idx = pageContents.indexOf("youtube");
            if (idx == -1) {
                VideoSaveFilePage screen = new VideoSaveFilePage();
                VideoSourceParser pp = new VideoSourceParser(pageContents);
                screen.video = (Video) selectedItem;
                screen.items2 = pp.getVideoSources();
                Navigator.show(screen, true);
            } else {
                VideoSaveFilePage screen = new VideoSaveFilePage();
                Navigator.show(screen, true);
            }
        } else {
            super.onData(request, data);
        }
    }

    public final boolean onConnect(ServerRequest request, HttpConnection connection) {
        // For a document link, the first 100 header keys are scanned until a null key. The first
        // Location header (matched in any letter case) is opened as a URL, and returning false
        // stops the request there. Any exception shows an error dialog.
        if (request.getEntryId().equals("REQUEST_PROCESS_DOCUMENT_LINK")) {
            M2CScreen.getInstance().setSpriteVisible(false);
            // Follow the redirect target given in the Location header
            for (int i = 0; i < 100; ++i) {
                try {
                    String key = connection.getHeaderFieldKey(i);
                    if (key == null) {
                        break;
                    }
                    if (key.toLowerCase().equals("location")) {
                        String link = connection.getHeaderField(i);
                        FBMidlet.processUrl(link);
                        break;
                    }
                } catch (Exception ex) {
                    M2CScreen.getInstance().showDialog(Strings.translate("Error"), 1, null);
                    break;
                }
            }
            return false;
        } else if (request.getEntryId().equals("REQUEST_GET_VIDEO_PAGE")) {
            // Lets the video page download proceed so its body reaches onData.
            return true;
        } else {
            return super.onConnect(request, connection);
        }
    }
    
    /**
     * Opens the file browser in select mode 0 with this screen as listener. It starts in savePath
     * when one is known, and its result arrives in onResult with code 32.
     */
    private void openSaveDialog() {
        FileBrowser f = new FileBrowser();
        f.selectMode = 0;
        f.listener = this;
        if (savePath != null) {
            f.currentPath = savePath;
            f.reload();
        }
        Navigator.show(f, true);
    }

    /**
     * Code 32 is the file browser result. The folder itself, or altPath when a file was picked, is
     * remembered for the next dialog. The target is pr.path plus a name that depends on the item:
     * audio uses its file name, a document uses base name and location, and a photo uses
     * ownerId_id plus an extension. For example ownerId 5, id 7 gives dir/5_7 and the extension.
     */
    public final void onResult(Object obj, int type) {
        if (type == 32) {
            PickerResult pr = (PickerResult) obj;
            if (pr.isSelectedFolder) {
                savePath = pr.path;
            } else {
                savePath = pr.altPath;
            }
            if (selectedItem != null) {
                String url = null;
                String path = null;
                if (selectedItem instanceof Audio) {
                    Audio file = (Audio) selectedItem;
                    path = pr.path + file.getFileName();
                    url = file.url;
                } else if (selectedItem instanceof MediaFile) {
                    MediaFile file = (MediaFile) selectedItem;
                    path = pr.path + file.getBaseName() + "." +
                        file.location;
                    url = file.description;
                } else if (selectedItem instanceof FileAttachment) {
                    FileAttachment file = (FileAttachment) selectedItem;
                    path = pr.path + file.ownerId + "_" +
                           file.id + "." + DeviceConfig.getFileExtension(PhotoListScreen.getPhotoUrl(file));
                    url = PhotoListScreen.getPhotoUrl(file);
                }
                // Items other than Audio, MediaFile or FileAttachment, or ones without a url, end
                // here without any download.
                if (url == null || path == null) {
                    return;
                }
                // pr.path is overwritten with the full target path before pr is passed to
                // downloadFile. The REQUEST_SAVE_FILE response then reports the saved file.
                pr.path = path;
                M2CScreen.getInstance().setSpriteVisible(true);
                VkApi.getInstance().downloadFile(url, pr, this);
                skipNextRefresh = true;
            }
        }
    }

    /**
     * Accepts only result code 32, the one onResult handles.
     */
    public final boolean accepts(int code) {
        if (code == 32) {
            return true;
        }
        return false;
    }

    /**
     * After the base class hides the screen, queued download jobs registered for this screen are
     * cancelled.
     */
    public final void onHide() {
        super.onHide();
        DownloadQueue q = DownloadQueue.getInstance();
        q.cancelJobsFor(this);
    }

    /**
     * Runs only when the base class did not handle the row, and always returns true. Kind -2 opens
     * the compose page in mode 1 for the chat if owner2 is set, otherwise for the user. Forward
     * rows are handled before attachment rows, which open an item list at the row's position.
     * Message rows do nothing here.
     */
    public final boolean handleItemAction(ListItem item) {
        if (!super.handleItemAction(item)) {
            if (item.kind == -2) {
                AddCommentPage commentPage = new AddCommentPage();
                commentPage.mode = 1;
                if (owner2 != null) {
                    commentPage.topic = owner2;
                } else {
                    commentPage.user = owner;
                }
                commentPage.listener = this;
                Navigator.show(commentPage, true);
            } else if (item.kind >= 1000) {
                // Decodes forward kinds: 2004 gives message 4 and forward 1. A known author shows
                // the forward at once in a type 3 screen; otherwise the short profile is fetched
                // first and its response shows the forward.
                Message message = (Message) items2[item.kind % 1000];
                int index = (item.kind / 1000) - 1;
                if (message.forwards != null) {
                    Message message1 = message.forwards[index];
                    selectedItem = message1;
                    if (findUser(message1.userId) != null) {
                        HistoryScreen screen = new HistoryScreen();
                        screen.items2 = new Object[]{(Message) selectedItem};
                        screen.users = users;
                        screen.type = 3;
                        Navigator.show(screen, true);
                    } else {
                        M2CScreen.getInstance().setSpriteVisible(true);
                        VkApi.getInstance().getShortProfile(message1.userId, this);
                    }
                }
            } else if (item.kind >= 100) {
                M2CScreen.getInstance().openItemList(item.getX(), item.getY());
            }
        }
        return true;
    }
}
