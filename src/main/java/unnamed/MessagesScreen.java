/*
 * Shows one page of messages, dialogs or search results as a list of rows, and drives the requests
 * behind them. destroyItems builds the rows from items2 and stores each message's array index in
 * its row's kind. getCommands, handleItemAction and commandSelected read that index back to pick
 * selectedItem. Commands and paging start VkApi requests with this screen as the callback, and
 * onResponse dispatches on the request id: it either pushes a new screen built from the reply or
 * updates selectedItem and its row. The type field picks the screen kind: 0 outbox, 1 inbox, 2
 * unread, 3 search, 4 dialogs.
 */
package unnamed;

import com.vk.main.DeviceConfig;
import com.vk.main.Icons;
import com.vk.main.M2CScreen;
import com.vk.main.Strings;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class MessagesScreen extends PagedListScreen {

    /**
     * Chat rows are those whose chatId is non-null and non-empty. They show the chat title with
     * HTML stripped, or the localized "Chat" when stripping yields null. Every other row shows the
     * sender's name looked up from uid.
     */
    private String getDialogTitle(int index) {
        String uid = ((Message)items2[index]).uid;
        if ( ((Message)items2[index]).chatId != null && 
            !((Message)items2[index]).chatId.equals("") ) {
            String chatTitle = TextMeasurer.stripHtml(((Message)items2[index]).chatTitle);
            String s = Strings.localize("Chat");
            if ( chatTitle != null ) {
                s = chatTitle;
            }
            return s;
        }
        return getUserName(uid);
    }

    /**
     * Builds a two-line subtitle: the formatted date, a newline, then the HTML-stripped body. A
     * message with no body but with forwarded messages gets the localized "Forward Messages" label
     * instead, and one with neither gets an empty second line.
     */
    private String getMessagePreview(int index) {
        String body = TextMeasurer.stripHtml(((Message)items2[index]).body);
        Message[] fwds = ((Message)items2[index]).forwarded;
        if ( body == null && fwds != null) {
            body = Strings.localize("Forward Messages");
        }

        String s = DateFormat.formatDateTime(((Message)items2[index]).date);
        s += "\n";
        s += body ==  null ? "" : body;
        return s;
    }

	/**
	 * Rebuilds the visible list from items2 after the base cleanup. Rows always come in this
	 * order: the search box (search screens only), a previous-page row when past page 1, one row
	 * per message, then a next-page row when more results may exist.
	 */
	public void destroyItems() {
		super.destroyItems();

		M2CScreen midlet = M2CScreen.getInstance();
		int[] bounds = midlet.getContentBounds();

        Vector v = new Vector();
        if ( items2 != null) {
            // 3: search
            if ( type == 3 ) {
                v.addElement(searchBox);
            }
            if ( pageNumber > 1 ) {
                v.addElement(ItemFactory.createPrevPageItem(this));
            }

            final int color1 = 0xffffff;
            final int color3 = 0xe7f1f9;

            CommentItem ci = null;

            Image icon = null;
            // Each row's icon is chosen in three passes, and each pass can override the one
            // before: direction by screen type, unread state on inbox and unread screens, then the
            // first attachment's kind. For example, an inbox message with readState "0" and a
            // photo attachment ends with the tinted 0xe7f1f9 background and the photo icon.
            for(int k = 0; k < items2.length; k++) {
                icon = null;
                int bgColor = color1;
                // 0: outbox, 3: search, 4: dialogs
                if ( type == 0 ) {
                    icon = Icons.getImage(Icons.ICON_OUT);
                } else if ( type == 4 || 
                    type == 3) {
                    // A message counts as outgoing only when out is the string "1"; null or any
                    // other value counts as incoming.
                    if ( ((Message)items2[k]).out != null && 
                        ((Message)items2[k]).out.equals("1") ) {
                        icon = Icons.getImage(Icons.ICON_OUT);
                    } else {
                        icon = Icons.getImage(Icons.ICON_IN);
                    }
                } else {
                    icon = Icons.getImage(Icons.ICON_IN);
                }

                // 1: inbox, 2: unread
                if ( type == 1 ||
                    type == 2 ) {
                    // Only readState "0" marks a message unread; null and other values keep the
                    // plain incoming icon and the white background.
                    if ( ((Message)items2[k]).readState == null ) {
                        icon = Icons.getImage(Icons.ICON_IN);
                    } else if ( ((Message)items2[k]).readState.equals("0") ) {
                        bgColor = color3;
                        icon = Icons.getImage(Icons.ICON_UNREAD);
                    } else {
                        icon = Icons.getImage(Icons.ICON_IN);
                    }
                }

                // Only the first attachment decides the icon. An attachment of any other type
                // leaves the icon chosen by the passes above.
                if ( ((Message)items2[k]).attachments != null) {
                    Attachment attachment = ((Message)items2[k]).attachments[0];
                    if ( attachment.type.equals(Attachment.TYPE_PHOTO) ) {
                        icon = Icons.getImage(Icons.ICON_PHOTO);
                    } else if ( attachment.type.equals(Attachment.TYPE_VIDEO) ) {
                        icon = Icons.getImage(Icons.ICON_VIDEO);
                    } else if ( attachment.type.equals(Attachment.TYPE_AUDIO ) ) {
                        icon = Icons.getImage(Icons.ICON_AUDIO);
                    } else if ( attachment.type.equals(Attachment.TYPE_DOC ) ) {
                        icon = Icons.getImage(Icons.ICON_DOC);
                    }
                }

		        ci = new CommentItem(
                        0, 0, 
                        M2CScreen.getInstance().getContentBounds()[2], 0, 0);
		        ci.state = 2;
		        ci.bgColor = bgColor;

                // kind holds the message's index in items2. getCommands, handleItemAction and
                // commandSelected read it back to find the message behind the selected row.
                ci.kind = k;
		        ci.listener = this;

		        ci.icon = icon;

		        ci.titleText.text = getDialogTitle(k);
		        ci.normalTextColor = 0x2b587a;
		        ci.titleText.font = DeviceConfig.getInstance().getBoldFont();

		        ci.subtitleText.text = getMessagePreview(k);

		        ci.subtitleText.style = 2;
		        ci.normalSubtitleColor = 0x89a8c6;
		        ci.subtitleText.font = DeviceConfig.getInstance().getRegularFont();

		        ci.updateVisibility();
		        ci.refresh();
                v.addElement(ci);
            }

            // A known totalCount decides paging exactly at 20 messages per page. With totalCount
            // 45, page 2 shows a next-page row (45 > 40) but page 3 does not (45 > 60 fails). When
            // totalCount is -1 the count is unknown, and a page of 20 or more is taken to mean
            // more may follow.
            if ( totalCount != -1L ) {
                if ( totalCount > pageNumber*20 ) {
                    v.addElement(ItemFactory.createNextPageItem(this));
                }
            } else {
                if ( items2.length >= 20 ) {
                    v.addElement(ItemFactory.createNextPageItem(this));
                }
            }
        } else {
            // A null items2 still keeps the search box and the previous-page row, followed by a
            // "No Messages" caption.
            if ( type == 3 ) {
                v.addElement(searchBox);
            }
            if ( pageNumber > 1 ) {
                v.addElement(ItemFactory.createPrevPageItem(this));
            }
            ListItem i = ItemFactory.createCaption(Strings.translate("No Messages"));
            v.addElement(i);
        }

        // v is empty only when items2 is an empty array on a first-page, non-search screen with no
        // next page; no menu is created then.
        if ( v.size() > 0 ) {
	        ListItem[] items = new ListItem[v.size()];
	        v.copyInto(items);
	        menu = new ItemList(bounds[0], bounds[1], bounds[2], bounds[3], 
			    0, items);
            addItem(menu);
        }
    }

    /**
     * Sets the title from the screen type, with page info formatted for 20 items per page. It then
     * hides the loading sprite and sets the soft-key icons before the base class shows the screen.
     */
    public void onShow() {
        M2CScreen midlet = M2CScreen.getInstance();
        
        title = "";
        switch(type) {
            case 0:
                title = Strings.localize("Outbox");
                break;
            case 1:
                title = Strings.localize("Inbox");
                break;
            case 2:
                title = Strings.localize("Unread");
                break;
            case 3:
                title = Strings.localize("Search");
                break;
            case 4:
                title = Strings.localize("Dialogs");
                break;
            default:
                title = Strings.localize("Messages");
                break;
        }
        midlet.setTitle(formatPageInfo(title, 20));

        midlet.setSpriteVisible(false);
        midlet.setKeyIcons(Command2.ICON_LEFT, Command2.ICON_RIGHT);
        super.onShow();
    }

    /**
     * Rebuilds the command set on each call from the currently selected row. Commands appear only
     * when the selection is a message row whose kind is a valid index into items2; caption, search
     * and paging rows get none.
     */
    public Command2[] getCommands() {
	    clearCommands();
        Command2 openCmd = new Command2(Strings.localize("Open"), Command2.CMD_OPEN);
        Command2 deleteCmd = new Command2(Strings.localize("Delete"), Command2.CMD_DELETE);
        Command2 undoCmd = new Command2(Strings.localize("Undo"), Command2.CMD_UNDO);
        Command2 profileCmd = new Command2(Strings.localize("Profile"), Command2.CMD_PROFILE);

        Message msg = null;

        int index = 0;
        if ( menu != null ) {
            if ( menu.getSelected() instanceof CommentItem &&
                items2 != null ) {
                index = menu.getSelected().kind;
                if (index >= 0 && index < items2.length) {
                    msg = (Message)items2[index];
                }
            }
        }
        
        // Outbox, inbox, unread and search screens offer Undo for a message marked deleted, while
        // dialogs only offer Delete for rows not yet deleted. Profile is offered only for a
        // one-to-one message whose uid is set and is not "0".
        switch(type) {
            case 0:
            case 1: 
            case 2: 
            case 3: 
                if ( msg != null ) {
                    addCommand(openCmd);
                    if ( msg.uid != null &&
                        !msg.uid.equals("0") &&
                        msg.chatId == null ) {
                        addCommand(profileCmd);
                    }
                    if ( ! msg.deleted ) {
                        addCommand(deleteCmd);
                    } else {
                        addCommand(undoCmd);
                    }
                }
                break;
            case 4:
                if ( msg != null ) {
                    addCommand(openCmd);
                    if ( msg.uid != null &&
                        !msg.uid.equals("0") &&
                        msg.chatId == null ) {
                        addCommand(profileCmd);
                    }
                    if ( ! msg.deleted ) {
                        addCommand(deleteCmd);
                    }
                }
                break;
            default:
                break;
        }
    
        return super.getCommands();
    }

    /**
     * When the base class does not consume the action, the row's kind selects the message into
     * selectedItem and a context menu opens at the row's position. It always reports the action as
     * handled, even for an out-of-range index.
     */
    public boolean handleItemAction(ListItem item) {
        if (!super.handleItemAction(item)) {
	        int index = item.kind;
            if ( items2 != null &&
                 index >= 0 && index < items2.length ) {
                selectedItem = items2[index];
                M2CScreen.getInstance().openItemList(item.getX(), item.getY());
            }
        }
	    return true;
    }
    
    /**
     * Finds selectedItem in items2 by reference and redraws the menu row at that index in place
     * instead of rebuilding the list. A deleted message shows the "DELETED" subtitle in style 1; a
     * restored one gets its date and body preview back in style 2. Nothing changes when items2,
     * selectedItem or menu is null, when the message is not found, or when that row is not a
     * CommentItem.
     */
    private void refreshSelectedItem() {
        if ( items2 != null &&
             selectedItem != null &&
             menu != null ) {
            for(int k = 0; k < items2.length; k++) {
                if ( items2[k] == selectedItem ) {
                    ListItem item = menu.getItem(k);
                    if ( item == null ||
                         ! (item instanceof CommentItem) ) {
                        return;
                    }
                    CommentItem ci = (CommentItem)item;
                    if ( ((Message)selectedItem).deleted ) {
		        ci.subtitleText.text = Strings.translate("DELETED");
		        ci.subtitleText.style = 1;
                    } else {
		        ci.subtitleText.text = getMessagePreview(k);
		        ci.subtitleText.style = 2;
                    }
		    ci.updateVisibility();
		    ci.refresh();
                    menu.refresh();
                    return;
                }
            }
        } else {
            return;
        }
    }

    /**
     * Dispatches on the id of the request the reply belongs to. Each reply body is turned into a
     * string with the platform default character encoding before parsing.
     */
    public void onResponse(String req, byte[] data) {
        if ( req.equals("REQUEST_GET_MESSAGE_BY_ID")) {
            String response = new String(data);
            Message[] msgs = ResponseParser.getMessagesArray(response);
            M2CScreen.getInstance().setSpriteVisible(false);
            // An empty or unparseable reply leaves the message unloaded and keeps this screen
            // showing. On success the fetched body is cached on the message and loaded is set, so
            // a later Open shows it without another request.
            if ( msgs != null && msgs.length > 0 ) {
                ((Message)selectedItem).loaded = true;
                ((Message)selectedItem).text = ((Message)selectedItem).body = msgs[0].body;
                HistoryScreen sc = new HistoryScreen();
                sc.items2 = new Object[] { (Message)selectedItem };

                sc.users = users;
                sc.owner = findUser(((Message)selectedItem).uid);

                // Chat messages also pass the chat id and title to the history screen as owner2.
                if ( ((Message)selectedItem).chatId != null) {
                    TopicInfo owner = new TopicInfo();
                    owner.name = ((Message)selectedItem).chatId;
                    owner.value = ((Message)selectedItem).chatTitle;
                    sc.owner2 = owner;
                }

	            Navigator.push(sc, true);
            }
        } else if ( req.equals("3.1") ||
                    req.equals("3.2") ||
                    req.equals("3.3") ||
                    req.equals("REQUEST_GET_DIALOGS") ) {
            String response = new String(data);
            Hashtable h = ResponseParser.getMessagesData(response);
            // List and paging replies build a fresh screen for the requested page and type.
            // Navigator.push gets the page difference, for example 1 when going from page 2 to
            // page 3.
            MessagesScreen sc = new MessagesScreen();
            sc.pageNumber = nextPageNumber;
            sc.type = lastType;
            if ( h != null ) {
                sc.items2 = (Message[])h.get("data");
                sc.users = (User[])h.get("users");
                String count = (String)h.get("count");
                // A missing or non-numeric count is ignored, leaving totalCount at the new
                // screen's initial value.
                try {
                    sc.totalCount = Long.parseLong(count);
                } catch (Exception ex) { }
            }

            Navigator.push(sc, nextPageNumber - pageNumber, true);
        } else if ( req.equals("3.4") ) {
            String response = new String(data);
            Hashtable h = ResponseParser.getMessagesData(response);
            HistoryScreen sc = new HistoryScreen();
            sc.type = 2;
            Message msgItem = (Message)selectedItem;
            if ( msgItem.chatId != null) {
                TopicInfo owner = new TopicInfo();
                owner.name = msgItem.chatId;
                owner.value = msgItem.chatTitle;
                sc.owner2 = owner;
            }
            // When the peer is not among the loaded users, a placeholder User holding only the uid
            // is made, so the history screen always gets an owner.
            User peer = findUser(msgItem.uid);
            if ( peer == null ) {
                peer = new User();
                peer.uid = msgItem.uid;
            }
            sc.owner = peer;
            if ( h != null ) {
                sc.items2 = (Message[])h.get("data");
                sc.users = (User[])h.get("users");
                String count = (String)h.get("count");
                try {
                    sc.totalCount = Long.parseLong(count);
                } catch (Exception ex) { }
            }
            Navigator.push(sc, true);
        } else if ( req.equals("8") ) {
            M2CScreen.getInstance().showDialog(Strings.localize("Your message has been sent"), 0, null);
        } else if ( req.equals("11") ) {
            String response = new String(data);
            Hashtable h = ResponseParser.getMessagesData(response);
            MessagesScreen sc = new MessagesScreen();
            sc.pageNumber = nextPageNumber;
            sc.type = lastType;
            // The search text goes into the new screen because onPageChanged repeats it when a
            // search screen changes page.
            sc.searchText = searchText;
            if ( h != null ) {
                sc.items2 = (Message[])h.get("data");
                sc.users = (User[])h.get("users");
                String count = (String)h.get("count");
                try {
                    sc.totalCount = Long.parseLong(count);
                } catch (Exception ex) { }
            }
            Navigator.push(sc, nextPageNumber - pageNumber, true);
        } else if ( req.equals("9") ) {
            String response = new String(data);
            boolean success = ResponseParser.isResponseSuccess(response);
            // Only a successful reply marks the message deleted. selectedItem is cleared after its
            // row is redrawn, so the next reply does not act on the same message.
            if ( success ) {
                if ( selectedItem != null ) {
                    ((Message)selectedItem).deleted = true;
                    refreshSelectedItem();
                    selectedItem = null;
                }
            }
            M2CScreen.getInstance().setSpriteVisible(false);
        } else if ( req.equals("10") ) {
            String response = new String(data);
            boolean success = ResponseParser.isResponseSuccess(response);
            if ( success ) {
                if ( selectedItem != null ) {
                    ((Message)selectedItem).deleted = false;
                    refreshSelectedItem();
                    selectedItem = null;
                }
            }
            M2CScreen.getInstance().setSpriteVisible(false);
        } else if ( req.equals("REQUEST_DELETE_DIALOG") ) {
            String response = new String(data);
            boolean success = ResponseParser.isResponseSuccess(response);
            if ( success ) {
                if ( selectedItem != null ) {
                    // Removing a whole dialog changes the set of rows, so the list is rebuilt
                    // through destroyItems rather than redrawing a single row.
                    removeItem(selectedItem);
                    destroyItems();
                    selectedItem = null;
                }
            }
            M2CScreen.getInstance().setSpriteVisible(false);
            if ( success ) {
                M2CScreen.getInstance().showDialog(Strings.localize("Message history cleared"), 0, null);
            }
        } else if ( req.equals("REQUEST_GET_PROFILES_FULL") ) {
            String response = new String(data);
            User user = ResponseParser.getUserFullInfo(response);
            M2CScreen.getInstance().setSpriteVisible(false);
            if ( user != null ) {
                ProfileScreen ps = new ProfileScreen(user);
                Navigator.push(ps, true);
            }
        } else {
            M2CScreen.getInstance().setSpriteVisible(false);
        }
    }

    /**
     * Requests the page at offset 20*(pageNumber-dir), 20 messages per page; pageNumber 3 with dir
     * 1 gives offset 40. Dialogs and search branch on type, while the other screens pass flags
     * taken from lastType. The second argument is true for inbox and unread; the third is 1 only
     * for unread and -1 otherwise.
     */
    protected void onPageChanged(int dir) {
        if ( type == 4 ) {
            M2CScreen.getInstance().setSpriteVisible(true);
            VkApi.getInstance().getDialogs(
                50, 20, 20*(pageNumber-dir), this);
        } else if ( type != 3 ) {
            M2CScreen.getInstance().setSpriteVisible(true);
            VkApi.getInstance().getMessages(
                (lastType == 1 ||
                 lastType == 2),
                (lastType == 2) ? 1 : -1,
                50, 20, 20*(pageNumber-dir), this);
        } else {
            M2CScreen.getInstance().setSpriteVisible(true);
            VkApi.getInstance().searchMessages(
                searchText, 20, 20*(pageNumber-dir), 50, this);
        }
    }

    /**
     * Delete, Undo and Open re-read the selected row's kind and store that message in
     * selectedItem. Each then shows the loading sprite and starts a request whose reply onResponse
     * handles.
     */
    public void commandSelected(Command2 cmd) {
        if ( cmd.id == Command2.CMD_PROFILE ) {
            if ( selectedItem != null && selectedItem instanceof Message ) {
                Message msg = (Message)selectedItem;
                M2CScreen.getInstance().setSpriteVisible(true);
                VkApi.getInstance().
                    getFullProfile(msg.uid, this);
            }
        } else if ( cmd.id == Command2.CMD_DELETE ) {
            ListItem item = menu.getSelected();
            if ( item instanceof CommentItem ) {
                int index = item.kind;
                if ( index >= 0 && index < items2.length ) {
                    selectedItem = items2[index];
                    // Deleting a dialog asks for confirmation first, with different text for a
                    // chat and for a one-to-one history; alertDidDismissWithCommand sends the
                    // request itself. On other screens a single message is deleted at once, and
                    // only if it is not already marked deleted.
                    if ( type == 4 ) {
                        if ( ((Message)selectedItem).chatId != null ) {
                            M2CScreen.getInstance().showDialog(
                                Strings.localize("Are you sure you want to delete this chat?\nThis action is irreversible."),
                                2, 1, this);
                        } else {
                            M2CScreen.getInstance().showDialog(
                                Strings.localize("Are you sure you want to clear the whole message history between this user and you?\nThis action is irreversible."),
                                2, 1, this);
                        }
                    } else {
                        if ( ! ((Message)selectedItem).deleted ) {
                            M2CScreen.getInstance().setSpriteVisible(true);
                            VkApi.getInstance().deleteMessage(((Message)selectedItem).messageId, this);
                        }
                    }
                }
            }
        } else if ( cmd.id == Command2.CMD_UNDO ) {
            ListItem item = menu.getSelected();
            if ( item instanceof CommentItem ) {
                int index = item.kind;
                if ( index >= 0 && index < items2.length ) {
                    selectedItem = items2[index];
                    if ( ((Message)selectedItem).deleted ) {
                        M2CScreen.getInstance().setSpriteVisible(true);
                        VkApi.getInstance().restoreMessage(((Message)selectedItem).messageId, this);
                    }
                }
            }
        } else if ( cmd.id == Command2.CMD_ADD_COMMENT ) {
            // Opens a composer in mode 1 addressed to owner, with this screen as its listener.
            AddCommentPage p = new AddCommentPage();
            p.mode = 1;
            p.user = owner;
            p.listener = this;
            Navigator.push(p, true);
        } else if ( cmd.id == Command2.CMD_OPEN ) {
            ListItem item = menu.getSelected();
            if ( item instanceof CommentItem ) {
                int index = item.kind;
                if ( index >= 0 && index < items2.length ) {
                    selectedItem = items2[index];
                    // Rows marked deleted cannot be opened.
                    if ( ! ((Message)selectedItem).deleted ) {
                        if ( type == 4 ) {
                            M2CScreen.getInstance().setSpriteVisible(true);
                            Message msg = (Message)selectedItem;
                            // A chatId of null or "0" means a one-to-one dialog, fetched by uid;
                            // otherwise the chat history is fetched by chatId.
                            if ( msg.chatId == null || msg.chatId.equals("0") ) {
                                VkApi.getInstance().getMessageHistory(
                                    msg.uid, null, 20, 0, this);
                            } else {
                                VkApi.getInstance().getMessageHistory(
                                    null, msg.chatId, 20, 0, this);
                            }
                        } else {
                            if ( ((Message)selectedItem).loaded ) {
                                // full text already fetched, open it directly
                                HistoryScreen sc = new HistoryScreen();
                                sc.items2 = new Object[] { (Message)selectedItem };
                                sc.users = new User[] {findUser(((Message)selectedItem).uid)};
                                sc.owner = findUser(((Message)selectedItem).uid);
                                if ( ((Message)selectedItem).chatId != null) {
                                    TopicInfo owner = new TopicInfo();
                                    owner.name = ((Message)selectedItem).chatId;
                                    owner.value = ((Message)selectedItem).chatTitle;
                                    sc.owner2 = owner;
                                }
	                            Navigator.push(sc, true);
                            } else {
                                M2CScreen.getInstance().setSpriteVisible(true);
                                // Not loaded yet, so fetch the full message. The
                                // REQUEST_GET_MESSAGE_BY_ID branch of onResponse is the one that
                                // sets loaded and opens the history screen.
                                VkApi.getInstance().getMessageById(
                                    ((Message)selectedItem).messageId, null, 0, this);
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Null or empty text is ignored. lastType is set to 3 and nextPageNumber to 1 before the
     * request, so a reply branch that builds a new MessagesScreen from those fields yields a
     * first-page search screen.
     */
    protected void onSearch(String searchText) {
        if (searchText != null && !searchText.equals("")) {
            M2CScreen.getInstance().setSpriteVisible(true);
            lastType = 3;
            nextPageNumber = 1;
            VkApi.getInstance().searchMessages(
                searchText, 20, 0, 50, this);
        }
        
    }

    /**
     * Acts only on alerts whose flags equal 1 and on command 1, using the message stored by
     * commandSelected's Delete branch. Chats are deleted by chatId; one-to-one dialogs by uid, and
     * only when uid is set and is not "0".
     */
    public void alertDidDismissWithCommand(Alert alert, int cmd) {
        if ( alert.flags == 1 ) {
            if ( cmd == 1 ) {
                if ( ((Message)selectedItem).chatId != null ) {
                    M2CScreen.getInstance().setSpriteVisible(true);
                    VkApi.getInstance().deleteDialog(
                        null, ((Message)selectedItem).chatId, -1, -1, this);
                } else if ( ((Message)selectedItem).uid != null &&
                            ! ((Message)selectedItem).uid.equals("0") ) {
                    M2CScreen.getInstance().setSpriteVisible(true);
                    VkApi.getInstance().deleteDialog(
                        ((Message)selectedItem).uid, null, -1, -1, this);
                }

            }
        }
    }
}
