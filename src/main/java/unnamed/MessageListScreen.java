/*
 * A paged list screen of messages whose mode, held in pageCount, selects outbox (0), inbox (1),
 * unread (2), search (3), dialogs (4) or a generic list. clearChildren turns pendingObjects into
 * MediaRow rows tagged with their array index; getCommands, handlePageStep and onCommandChanged
 * map the selection back through that tag. Actions store the target message in the shared extra
 * field, start a VkApi request and show the spinner. onBytesReceived then dispatches on the
 * request key, either pushing a new screen or updating extra and its row. Pages hold 15 items, and
 * new pages are built as fresh MessageListScreen instances from targetPage and targetCount.
 */
package unnamed;

import com.vk.main.ImageCache;
import com.vk.main.Localization;
import com.vk.main.MainScreen;
import com.vk.main.Platform;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Message list screen
 */
public final class MessageListScreen extends PagedListScreen {

    /**
     * Gets item title text for a list item
     */
    private String getItemTitle(int index) {
        // Uses the chat title for chat messages (non-null, non-empty chatId) and otherwise the
        // getParamValue result for the sender's userId.
        String userId = ((Message) pendingObjects[index]).userId;

        String chatId;
        String chatTitle;
        if ((chatId = ((Message) pendingObjects[index]).chatId) != null && !chatId.equals("")) {
            chatTitle = TextMeasurer.stripHtml(((Message) pendingObjects[index]).chatTitle);
            // A null result from stripHtml falls back to the translated word "Chat".
            if (chatTitle == null) {
                chatTitle = Localization.translate("Chat");
            }
            return chatTitle;
        } else {
            return getParamValue(userId);
        }
    }

    /**
     * Gets item body text for a list item
     */
    private String getItemSubtitle(int index) {
        // Despite its name, userId holds the message body after TextMeasurer.stripHtml here.
        String userId = TextMeasurer.stripHtml(((Message) pendingObjects[index]).body);
        Message[] forwardedMessages = ((Message) pendingObjects[index]).forwarded;
        if (userId == null && forwardedMessages != null) {
            userId = Localization.translate("Forward Messages");
        }

        // Produces the formatted date and the body on two lines. When the body is null but
        // forwarded messages exist, a "Forward Messages" label replaces it; with neither, the
        // second line is empty.
        return TimeFormat.formatTime(((Message) pendingObjects[index]).date) + "\n" + (userId == null ? "" : userId);
    }


    /**
     * Rebuilds the whole item list in this order: the search field (search mode only), a previous
     * button after page 1, one row per message, then a next button when more pages can exist. With
     * no data, a "No Messages" header replaces the rows.
     */
    public final void clearChildren() {
        super.clearChildren();
        MainScreen mainScreen;
        int[] bounds = (mainScreen = MainScreen.getInstance()).getContentBounds();
        Vector widgets = new Vector();
        if (pendingObjects != null) {
            Image icon;
            // Icon choice runs in stages, each able to override the last: mode 0 always starts
            // with the email-go icon. Modes 3 and 4 use it only for an unreadFlag of "1". All
            // other modes start open.
            if (pageCount == 3) {
                widgets.addElement(searchField);
            }

            if (currentPage > 1) {
                widgets.addElement(WidgetFactory.createPreviousButton(this));
            }

            for (int i = 0; i < pendingObjects.length; ++i) {
                int color = 16777215;
                if (pageCount == 0) {
                    icon = ImageCache.getImage(ImageCache.ICON_EMAIL_GO);
                } else if (pageCount != 4 && pageCount != 3) {
                    icon = ImageCache.getImage(ImageCache.ICON_EMAIL_OPEN);
                } else if (((Message) pendingObjects[i]).unreadFlag != null && ((Message) pendingObjects[i]).unreadFlag.equals("1")) {
                    icon = ImageCache.getImage(ImageCache.ICON_EMAIL_GO);
                } else {
                    icon = ImageCache.getImage(ImageCache.ICON_EMAIL_OPEN);
                }

                // Inbox and unread modes decide by readFlag instead: "0" gets a tinted background
                // and the plain email icon.
                if (pageCount == 1 || pageCount == 2) {
                    if (((Message) pendingObjects[i]).readFlag != null && ((Message) pendingObjects[i]).readFlag.equals("0")) {
                        color = 15200761;
                        icon = ImageCache.getImage(ImageCache.ICON_EMAIL);
                    } else {
                        color = 16777215;
                        icon = ImageCache.getImage(ImageCache.ICON_EMAIL_OPEN);
                    }
                }

                // The type of the first attachment overrides every earlier icon choice; unknown
                // types keep the previous one.
                if (((Message) pendingObjects[i]).attachments != null) {
                    AttachmentType attachment;
                    if ((attachment = ((Message) pendingObjects[i]).attachments[0]).text.equals(AttachmentType.docType)) {
                        icon = ImageCache.getImage(ImageCache.ICON_PAGE_WHITE_TEXT);
                    } else if (attachment.text.equals(AttachmentType.audioType)) {
                        icon = ImageCache.getImage(ImageCache.ICON_MUSIC);
                    } else if (attachment.text.equals(AttachmentType.photoType)) {
                        icon = ImageCache.getImage(ImageCache.ICON_PICTURE);
                    } else if (attachment.text.equals(AttachmentType.videoType)) {
                        icon = ImageCache.getImage(ImageCache.ICON_FILM);
                    }
                }

                MediaRow row = new MediaRow(0, 0, MainScreen.getInstance().getContentBounds()[2], 0, 0);
                row.state = 2;
                row.color = color;
                // The tag is the index into pendingObjects, which is how selection handlers find
                // the message behind a row.
                row.tag = i;
                row.listener = this;
                row.icon = icon;
                row.titleLabel.name = this.getItemTitle(i);
                row.textColor = 2840698;
                row.titleLabel.font = Platform.getInstance().getBoldFont();
                row.subLabel.name = this.getItemSubtitle(i);
                row.subLabel.source = 2;
                row.subtextColor = 9021638;
                row.subLabel.font = Platform.getInstance().getNormalFont();
                // Height is computed before onAction so the row lays out against its final size.
                row.updateVisibility();
                row.onAction();
                widgets.addElement(row);
            }

            // With a known total, a next button appears only when items remain beyond this page.
            // Example: 40 items on page 2 gives 40 > 30, so it appears; on page 3, 40 > 45 fails.
            // With an unknown total (-1), a full page of 15 is taken as a sign that more exist.
            if (totalItems != -1L) {
                if (totalItems > currentPage * 15) {
                    widgets.addElement(WidgetFactory.createNextButton(this));
                }
            } else if (pendingObjects.length >= 15) {
                widgets.addElement(WidgetFactory.createNextButton(this));
            }
        } else {
            if (pageCount == 3) {
                widgets.addElement(searchField);
            }

            if (currentPage > 1) {
                widgets.addElement(WidgetFactory.createPreviousButton(this));
            }

            widgets.addElement(WidgetFactory.createHeader(Localization.translate("No Messages")));
        }

        // In the data branch the vector can stay empty, and the previous itemList is then kept.
        if (widgets.size() > 0) {
            Widget[] items = new Widget[widgets.size()];
            widgets.copyInto(items);
            this.itemList = new ItemList2(bounds[0], bounds[1], bounds[2], bounds[3], 0, items);
            this.setCurrentComponent(this.itemList);
        }
    }

    /**
     * Sets the title from the mode, adds paging info for 15-item pages, hides the spinner and
     * labels the soft keys before the super call.
     */
    public final void onStop() {
        MainScreen mainScreen = MainScreen.getInstance();
        this.title = "";
        switch (pageCount) {
            case 0:
                this.title = Localization.translate("Outbox");
                break;
            case 1:
                this.title = Localization.translate("Inbox");
                break;
            case 2:
                this.title = Localization.translate("Unread");
                break;
            case 3:
                this.title = Localization.translate("Search");
                break;
            case 4:
                this.title = Localization.translate("Dialogs");
                break;
            default:
                this.title = Localization.translate("Messages");
        }

        mainScreen.setTitle(this.appendPageInfo(this.title, 15));
        mainScreen.setSpinnerVisible(false);
        mainScreen.setSoftKeyLabels(Localization.translate("Reload"), Localization.translate("Back"));
        super.onStop();
    }

    /**
     * Rebuilds the menu for the selected row. A message is only resolved when the selection is a
     * MediaRow whose tag is a valid pendingObjects index.
     */
    public final ItemIds[] getCommands() {
        this.refreshCommands();
        Message message = null;
        ItemIds openCommand = new ItemIds(Localization.translate("Open"), ItemIds.idFourteen);
        ItemIds deleteCommand = new ItemIds(Localization.translate("Delete"), ItemIds.idSix);
        ItemIds undoCommand = new ItemIds(Localization.translate("Undo"), ItemIds.idSeven);
        ItemIds profileCommand = new ItemIds(Localization.translate("Profile"), ItemIds.idFive);
        int index;
        if (this.itemList != null && this.itemList.getSelectedItem() instanceof MediaRow && pendingObjects != null && (index = this.itemList.getSelectedItem().tag) >= 0 && index < pendingObjects.length) {
            message = (Message) pendingObjects[index];
        }

        switch (pageCount) {
            case 0:
            case 1:
            case 2:
            case 3:
                if (message != null) {
                    this.addCommand(openCommand);
                    // The Profile command is offered only for non-chat messages with a sender
                    // other than "0".
                    if (message.userId != null && !message.userId.equals("0") && message.chatId == null) {
                        this.addCommand(profileCommand);
                    }

                    // Modes 0 to 3 offer Delete or Undo depending on the deleted flag. Dialogs
                    // mode offers Delete only while the item is not deleted and never offers Undo,
                    // and other modes add no item commands.
                    if (!message.deleted) {
                        this.addCommand(deleteCommand);
                    } else {
                        this.addCommand(undoCommand);
                    }
                }
                break;
            case 4:
                if (message != null) {
                    this.addCommand(openCommand);
                    if (message.userId != null && !message.userId.equals("0") && message.chatId == null) {
                        this.addCommand(profileCommand);
                    }

                    if (!message.deleted) {
                        this.addCommand(deleteCommand);
                    }
                }
        }

        return super.getCommands();
    }

    /**
     * When the base class does not handle the widget, its tag selects the message into extra and a
     * popup opens at the widget centre. It returns true in every case.
     */
    public final boolean handlePageStep(Widget widget) {
        if (!super.handlePageStep(widget)) {
            int index = widget.tag;
            if (pendingObjects != null && index >= 0 && index < pendingObjects.length) {
                extra = pendingObjects[index];
                MainScreen.getInstance().openPopupMenu(widget.getCenterX(), widget.getCenterY());
            }
        }

        return true;
    }

    /**
     * Refreshes the view label of a selected item
     */

    private void refreshSelectedItem() {
        // Finds the row for extra by reference identity and shows either "DELETED" or the normal
        // subtitle. It then recomputes the row size and layout and refreshes the list.
        if (pendingObjects != null && extra != null && this.itemList != null) {
            for (int i = 0; i < pendingObjects.length; ++i) {
                if (pendingObjects[i] == extra) {
                    Widget widget = this.itemList.getItem(i);
                    if (widget != null && widget instanceof MediaRow) {
                        MediaRow row = (MediaRow) widget;
                        if (((Message) extra).deleted) {
                            row.subLabel.name = Localization.translate("DELETED");
                            row.subLabel.source = 1;
                        } else {
                            row.subLabel.name = this.getItemSubtitle(i);
                            row.subLabel.source = 2;
                        }

                        row.updateVisibility();
                        row.onAction();
                        this.itemList.refresh();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Dispatches a finished request by its key string. Most branches read or change extra, so
     * extra must still point at the message the request was made for.
     */
    public final void onBytesReceived(String request, byte[] data) {
        MessagesScreen messagesScreen;
        if (request.equals("REQUEST_GET_MESSAGE_BY_ID")) {
            Message[] messages = ResponseParser.parseMessagesArray(new String(data));
            MainScreen.getInstance().setSpinnerVisible(false);
            // Caches the fetched body and sets loaded on extra so a later Open can skip the
            // request, then shows the message alone.
            if (messages != null && messages.length > 0) {
                ((Message) extra).loaded = true;
                ((Message) extra).body = messages[0].body;
                (messagesScreen = new MessagesScreen()).items = new Object[]{(Message) extra};
                // The users array passed on is this screen's whole params list.
                messagesScreen.users = params;
                messagesScreen.user = this.findParam(((Message) extra).userId);
                if (((Message) extra).chatId != null) {
                    Attachment chat;
                    (chat = new Attachment()).chatId = ((Message) extra).chatId;
                    chat.chatTitle = ((Message) extra).chatTitle;
                    messagesScreen.chat = chat;
                }

                NavigationController.push(messagesScreen, true);
            }
        } else if (!request.equals("3.1") && !request.equals("3.2") && !request.equals("3.3") && !request.equals("REQUEST_GET_DIALOGS")) {
            // Opens a conversation view in mode 2. A chat descriptor is added for chat messages,
            // and a bare profile holding only the userId is used when the sender is not in params.
            if (request.equals("3.4")) {
                Hashtable result = ResponseParser.parseMessagesData(new String(data));
                (messagesScreen = new MessagesScreen()).mode = 2;
                Message message = (Message) extra;
                UserProfile user;
                if (message.chatId != null) {
                    Attachment chat;
                    (chat = new Attachment()).chatId = message.chatId;
                    chat.chatTitle = message.chatTitle;
                    messagesScreen.chat = chat;
                }

                if ((user = this.findParam(message.userId)) == null) {
                    (user = new UserProfile()).userId = message.userId;
                }

                messagesScreen.user = user;
                if (result != null) {
                    messagesScreen.items = (Message[]) result.get("data");
                    messagesScreen.users = (UserProfile[]) result.get("users");

                    try {
                        // A missing or unparsable count is ignored, and totalCount keeps its prior
                        // value.
                        messagesScreen.totalCount = Long.parseLong((String) result.get("count"));
                    } catch (Exception e) {
                    }
                }

                NavigationController.push(messagesScreen, true);
            } else if (request.equals("8")) {
                // A send confirmation only shows a notice; the list is left unchanged.
                MainScreen.getInstance().openScreen(Localization.translate("Your message has been sent"), 0, null);
            } else {
                MessageListScreen listScreen;
                // Search results build a new list screen that keeps the search text. Navigation
                // receives the page distance targetPage - currentPage.
                if (request.equals("11")) {
                    Hashtable result = ResponseParser.parseMessagesData(new String(data));
                    listScreen = new MessageListScreen();
                    listScreen.currentPage = targetPage;
                    listScreen.pageCount = targetCount;
                    listScreen.searchText = this.searchText;
                    if (result != null) {
                        listScreen.pendingObjects = (Message[]) result.get("data");
                        listScreen.params = (UserProfile[]) result.get("users");

                        try {
                            listScreen.totalItems = Long.parseLong((String) result.get("count"));
                        } catch (Exception e) {
                        }
                    }

                    NavigationController.navigate(listScreen, targetPage - currentPage, true);
                } else if (request.equals("9") && ResponseParser.isResponseSuccess(new String(data))) {
                    if (extra != null) {
                        ((Message) extra).deleted = true;
                        this.refreshSelectedItem();
                        extra = null;
                    }

                    MainScreen.getInstance().setSpinnerVisible(false);
                } else if (request.equals("10") && ResponseParser.isResponseSuccess(new String(data))) {
                    if (extra != null) {
                        ((Message) extra).deleted = false;
                        this.refreshSelectedItem();
                        extra = null;
                    }

                    MainScreen.getInstance().setSpinnerVisible(false);
                } else if (request.equals("REQUEST_DELETE_DIALOG") && ResponseParser.isResponseSuccess(new String(data))) {
                    if (extra != null) {
                        this.removePendingObject(extra);
                        this.clearChildren();
                        extra = null;
                    }

                    MainScreen.getInstance().setSpinnerVisible(false);
                    MainScreen.getInstance().openScreen(Localization.translate("Message history cleared"), 0, null);
                } else if (request.equals("REQUEST_GET_PROFILES_FULL")) {
                    UserProfile profile = ResponseParser.parseUserFullInfo(new String(data));
                    ProfileScreen profileScreen;
                    MainScreen.getInstance().setSpinnerVisible(false);
                    if (profile != null) {
                        profileScreen = new ProfileScreen(profile);
                        NavigationController.push(profileScreen, true);
                    }
                } else {
                    // Any other key, including a failed delete or restore, only hides the spinner.
                    MainScreen.getInstance().setSpinnerVisible(false);
                }
            }
        } else {
            // The keys "3.1" to "3.3" and REQUEST_GET_DIALOGS all load a page: a fresh list in
            // mode targetCount at targetPage replaces this one. A failed count parse leaves
            // totalItems unchanged.
            Hashtable result = ResponseParser.parseMessagesData(new String(data));
            MessageListScreen listScreen;
            (listScreen = new MessageListScreen()).currentPage = targetPage;
            listScreen.pageCount = targetCount;
            if (result != null) {
                listScreen.pendingObjects = (Message[]) result.get("data");
                listScreen.params = (UserProfile[]) result.get("users");

                try {
                    listScreen.totalItems = Long.parseLong((String) result.get("count"));
                } catch (Exception e) {
                }
            }

            NavigationController.navigate(listScreen, targetPage - currentPage, true);
        }
    }

    /**
     * Requests a page of 15 at offset (currentPage - page) * 15; for example, currentPage 3 and
     * page 1 give an offset of 30. The API is chosen by pageCount, but getMessages takes its two
     * flags from targetCount, so targetCount must already name the requested mode.
     */
    protected final void onStateChanged(int page) {
        if (pageCount == 4) {
            MainScreen.getInstance().setSpinnerVisible(true);
            VkApi.getInstance().getDialogs(50, 15, (currentPage - page) * 15, this);
        } else if (pageCount != 3) {
            MainScreen.getInstance().setSpinnerVisible(true);
            // The first argument is true only for targetCount 1 or 2; the second is 1 for
            // targetCount 2 and -1 otherwise.
            VkApi.getInstance().getMessages(targetCount == 1 || targetCount == 2, targetCount == 2 ? 1 : -1, 50, 15, (currentPage - page) * 15, this);
        } else {
            MainScreen.getInstance().setSpinnerVisible(true);
            VkApi.getInstance().searchMessages(searchText, 15, (currentPage - page) * 15, 50, this);
        }

    }

    /**
     * The Profile command acts on extra as it was last set, for example by handlePageStep. Delete,
     * Undo and Open instead re-read the selected row into extra first.
     */
    public final void onCommandChanged(ItemIds command) {
        if (command.id == ItemIds.idFive) {
            if (extra != null && extra instanceof Message) {
                Message message = (Message) extra;
                MainScreen.getInstance().setSpinnerVisible(true);
                VkApi.getInstance().getFullProfile(message.userId, this);
            }
        } else {
            int index;
            if (command.id == ItemIds.idSix) {
                Widget selected;
                if ((selected = this.itemList.getSelectedItem()) instanceof MediaRow && (index = selected.tag) >= 0 && index < pendingObjects.length) {
                    extra = pendingObjects[index];
                    // In dialogs mode Delete first asks for confirmation, and the request is sent
                    // from alertDidDismissWithCommand. Elsewhere a single message is deleted right
                    // away unless it is already marked deleted.
                    if (pageCount == 4) {
                        if (((Message) extra).chatId != null) {
                            MainScreen.getInstance().openScreenWithFlag(Localization.translate("Are you sure you want to delete this chat?\nThis action is irreversible."), 2, 1, this);
                        } else {
                            MainScreen.getInstance().openScreenWithFlag(Localization.translate("Are you sure you want to clear the whole message history between this user and you?\nThis action is irreversible."), 2, 1, this);
                        }
                    } else if (!((Message) extra).deleted) {
                        MainScreen.getInstance().setSpinnerVisible(true);
                        VkApi.getInstance().deleteMessage(((Message) extra).messageId, this);
                    }
                }
            } else if (command.id == ItemIds.idSeven) {
                Widget selected;
                if ((selected = this.itemList.getSelectedItem()) instanceof MediaRow && (index = selected.tag) >= 0 && index < pendingObjects.length) {
                    extra = pendingObjects[index];
                    // Restore is requested only for messages currently marked deleted.
                    if (((Message) extra).deleted) {
                        MainScreen.getInstance().setSpinnerVisible(true);
                        VkApi.getInstance().restoreMessage(((Message) extra).messageId, this);
                    }
                }
            } else if (command.id == ItemIds.idFour) {
                ComposeForm composeForm;
                (composeForm = new ComposeForm()).mode = 1;
                composeForm.recipient = this.currentParam;
                composeForm.listener = this;
                NavigationController.push(composeForm, true);
            } else if (command.id == ItemIds.idFourteen) {
                Widget selected;
                if ((selected = this.itemList.getSelectedItem()) instanceof MediaRow && (index = selected.tag) >= 0 && index < pendingObjects.length) {
                    extra = pendingObjects[index];
                    // Deleted messages cannot be opened. In dialogs mode the history is fetched by
                    // chat, where a chatId of "0" counts as no chat, or else by user. Loaded
                    // messages open at once, and others are fetched by id first.
                    if (!((Message) extra).deleted) {
                        if (pageCount == 4) {
                            MainScreen.getInstance().setSpinnerVisible(true);
                            Message message;
                            if ((message = (Message) extra).chatId != null && !message.chatId.equals("0")) {
                                VkApi.getInstance().getMessageHistory((String) null, message.chatId, 15, 0, this);
                            } else {
                                VkApi.getInstance().getMessageHistory(message.userId, (String) null, 15, 0, this);
                            }
                        } else if (((Message) extra).loaded) {
                            MessagesScreen messagesScreen;
                            (messagesScreen = new MessagesScreen()).items = new Object[]{(Message) extra};
                            messagesScreen.users = new UserProfile[]{this.findParam(((Message) extra).userId)};
                            messagesScreen.user = this.findParam(((Message) extra).userId);
                            if (((Message) extra).chatId != null) {
                                Attachment chat;
                                (chat = new Attachment()).chatId = ((Message) extra).chatId;
                                chat.chatTitle = ((Message) extra).chatTitle;
                                messagesScreen.chat = chat;
                            }

                            NavigationController.push(messagesScreen, true);
                        } else {
                            MainScreen.getInstance().setSpinnerVisible(true);
                            VkApi.getInstance().getMessageById(((Message) extra).messageId, (String) null, 0, this);
                        }
                    }
                }
            }
        }

    }

    protected final void onSearch(String query) {
        // Null or empty queries are ignored. Otherwise targetCount 3 and targetPage 1 make the
        // result build a search list starting at page 1, from offset 0.
        if (query != null && !query.equals("")) {
            MainScreen.getInstance().setSpinnerVisible(true);
            targetCount = 3;
            targetPage = 1;
            VkApi.getInstance().searchMessages(query, 15, 0, 50, this);
        }
    }

    /**
     * Only the confirmation dialog opened by Delete in dialogs mode (type 1), answered with choice
     * 1, proceeds. Chats are deleted by chatId; user dialogs are deleted by userId only when it is
     * not "0".
     */
    public final void alertDidDismissWithCommand(AlertDialog dialog, int which) {
        if (dialog.type == 1 && which == 1) {
            if (((Message) extra).chatId != null) {
                MainScreen.getInstance().setSpinnerVisible(true);
                VkApi.getInstance().deleteDialog((String) null, ((Message) extra).chatId, -1, -1, this);
            } else if (((Message) extra).userId != null && !((Message) extra).userId.equals("0")) {
                MainScreen.getInstance().setSpinnerVisible(true);
                VkApi.getInstance().deleteDialog(((Message) extra).userId, (String) null, -1, -1, this);
            }
        }

    }
}
