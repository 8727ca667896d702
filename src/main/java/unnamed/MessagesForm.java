/*
 * Builds a six-entry menu of message categories and turns each choice into either a VkApi list
 * request or a new screen. For the four list choices, handleItemAction sends the request with this
 * form as listener and then records a mode. onResponse reads that mode when the reply arrives and
 * uses it as the type of the MessagesScreen it builds and shows. The mode therefore has to be set
 * by the matching menu choice before its reply is handled. The other replies only show a
 * sent-message dialog or hide the sprite.
 */
package unnamed;

import com.vk.main.Icons;
import com.vk.main.M2CScreen;
import com.vk.main.Strings;

import java.util.Hashtable;
import java.util.Vector;

public final class MessagesForm extends BaseScreen2  {

  public MessagesForm() {
  }

  public final void destroyItems() {
    super.destroyItems();

    M2CScreen instance = M2CScreen.getInstance();
    int[] bountRect = instance.getContentBounds();
    Vector items = new Vector();
    // The third argument is the kind that handleItemAction switches on. The display order (Unread,
    // Inbox, Outbox, Dialogs, New Message, Search) does not follow the kind numbers, so a new
    // entry needs a kind that is not already used.
    items.addElement(new MenuItem(Strings.translate("Unread"), Icons.getImage(Icons.UNREAD), 3, this));
    items.addElement(new MenuItem(Strings.translate("Inbox"), Icons.getImage(Icons.INBOX), 1, this));
    items.addElement(new MenuItem(Strings.translate("Outbox"), Icons.getImage(Icons.OUTBOX), 2, this));
    items.addElement(new MenuItem(Strings.translate("Dialogs"), Icons.getImage(Icons.DIALOGS), 6, this));
    items.addElement(new MenuItem(Strings.translate("New Message"), Icons.getImage(Icons.NEW_MESSAGE), 4, this));
    items.addElement(new MenuItem(Strings.translate("Search"), Icons.getImage(Icons.SEARCH), 5, this));
    ListItem listitem[] = new ListItem[items.size()];
    items.copyInto(listitem);
    addItem(new ItemList(bountRect[0], bountRect[1], bountRect[2], bountRect[3], 0, listitem));
  }

  public final boolean handleItemAction(ListItem action) {
    // Kinds map to modes as 1→1, 2→0, 3→2 and 6→4. Kinds 4 and 5 open a screen and leave mode
    // unchanged. Any other kind does nothing, but true is still returned.
    switch (action.kind) {
      case 1:
        M2CScreen.getInstance().setSpriteVisible(true);
        VkApi.getInstance().getMessages(true, -1, 50, 20, 0, this);
        mode = 1;
        break;

      case 2:
        M2CScreen.getInstance().setSpriteVisible(true);
        VkApi.getInstance().getMessages(false, -1, 50, 20, 0, this);
        mode = 0;
        break;

      case 3:
        M2CScreen.getInstance().setSpriteVisible(true);
        // This call differs from case 1 only in the second argument, 1 instead of -1.
        VkApi.getInstance().getMessages(true, 1, 50, 20, 0, this);
        mode = 2;
        break;

      case 5:
        MessagesScreen messagesscreen = new MessagesScreen();
        messagesscreen.type = 3;
        messagesscreen.owner = user;
        Navigator.show(messagesscreen, true);
        // The listener is notified right after the screen is shown, so the search screen starts
        // its own handling at once.
        messagesscreen.searchBox.notifyListener();
        break;

      case 4:
        AddCommentPage addcommentpage = new AddCommentPage();
        addcommentpage.mode = 1;
        addcommentpage.listener = this;
        Navigator.show(addcommentpage, true);
        break;

      case 6:
        M2CScreen.getInstance().setSpriteVisible(true);
        VkApi.getInstance().getDialogs(50, 20, 0, this);
        mode = 4;
        break;
    }
    return true;
  }

  public final void onResponse(String s, byte data[]) {
    // All four list request ids share one path, and mode decides which kind of list the new screen
    // is.
    if (s.equals("3.2") || s.equals("3.1") || s.equals("REQUEST_GET_DIALOGS") || s.equals("3.3")) {
      Hashtable hashtable = ResponseParser.getMessagesData(new String(data));
      MessagesScreen messagesscreen = new MessagesScreen();
      messagesscreen.pageNumber = 1;
      messagesscreen.type = mode;
      // A null parse result still shows an empty screen. A missing or non-numeric count makes the
      // cast or parseLong throw, and the catch leaves totalCount at its default.
      if (hashtable != null) {
        messagesscreen.items2 = (Message[]) hashtable.get("data");
        messagesscreen.users = (User[]) hashtable.get("users");
        try {
          messagesscreen.totalCount = Long.parseLong((String) hashtable.get("count"));
        }
        catch (Exception e) {
        }
      }
      Navigator.show(messagesscreen, true);
    } else
      if (s.equals("8"))
        M2CScreen.getInstance().showDialog(Strings.get("Your message has been sent"), 0, null);
      else
        M2CScreen.getInstance().setSpriteVisible(false);
  }

  public final void onShow() {
    M2CScreen m2cscreen = M2CScreen.getInstance();
    m2cscreen.setSpriteVisible(false);
    m2cscreen.setTitle(Strings.get("Messages"));
    m2cscreen.setKeyIcons(Command2.BACK, 0);
    super.onShow();
  }

  public final void onKeyEvent(int i) {
    switch (i) {
      // Key code -6 leaves the screen. Every other key is passed to the base class.
      case -6:
        Navigator.back(true);
        return;

      default:
        super.onKeyEvent(i);
        break;
    }
  }

}
