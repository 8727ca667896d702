/*
 * Shows the six-entry messages menu and turns a pick into either a request or a new screen.
 * onCommand starts the list and dialog requests with this screen as listener and stores listMode.
 * onBytesReceived later reads listMode and copies it into the MessageListScreen it builds from the
 * reply. New Message and Search push their own screens at once, without any request.
 */
package unnamed;

import com.vk.main.ImageCache;
import com.vk.main.Localization;
import com.vk.main.MainScreen;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Messages menu: unread, inbox, outbox, dialogs, new message and search
 *
 */
public final class MessagesScreen2 extends BaseMenuScreen
{
	/**
	 * Rebuilds the menu from scratch. The display order (Unread, Inbox, Outbox, Dialogs, New
	 * Message, Search) differs from the tag numbers, and onCommand switches on the tag, so a tag
	 * must stay matched to its case there when entries are moved.
	 */
	public final void clearChildren()
	{
		super.clearChildren();
		
		MainScreen mainScreen = MainScreen.getInstance();
		int[] drawBounds = mainScreen.getContentBounds();
		
		Vector v2 = new Vector();
		v2.addElement(new MenuItem(Localization.translate("Unread"),
				ImageCache.getImage(ImageCache.ICON_EMAIL), 3, this));
		v2.addElement(new MenuItem(Localization.translate("Inbox"),
				ImageCache.getImage(ImageCache.ICON_EMAIL_OPEN), 1, this));
		v2.addElement(new MenuItem(Localization.translate("Outbox"),
				ImageCache.getImage(ImageCache.ICON_EMAIL_GO), 2, this));
		v2.addElement(new MenuItem(Localization.translate("Dialogs"),
				ImageCache.getImage(ImageCache.ICON_COMMENTS), 6, this));
		v2.addElement(new MenuItem(Localization.translate("New Message"),
				ImageCache.getImage(ImageCache.ICON_ADD), 4, this));
		v2.addElement(new MenuItem(Localization.translate("Search"),
				ImageCache.getImage(ImageCache.ICON_MAGNIFIER), 5, this));
		ListItem[] items = new ListItem[v2.size()];
		v2.copyInto(items);
		setItemList(new ItemList(drawBounds[0], drawBounds[1],
			drawBounds[2], drawBounds[3], 0, items));
	}

	/**
	 * Every tag reports the command as handled, including a tag with no case, which does nothing.
	 */
	public final boolean onCommand(ListItem source)
	{
		switch (source.tag)
		{
		case 1: // Inbox
			MainScreen.getInstance().setSpinnerVisible(true);
			// Inbox and Unread send the same request except for the second argument, -1 against 1,
			// while Outbox differs from Inbox only in the leading flag.
			ApiClient.getInstance().getMessages(true, -1, 50, 15, 0, this);
			listMode = 1;
			break;
		case 2: // Outbox
			MainScreen.getInstance().setSpinnerVisible(true);
			ApiClient.getInstance().getMessages(false, -1, 50, 15, 0, this);
			listMode = 0;
			break;
		case 3: // Unread
			MainScreen.getInstance().setSpinnerVisible(true);
			ApiClient.getInstance().getMessages(true, 1, 50, 15, 0, this);
			listMode = 2;
			break;
		case 4: // New message
			// The new screen is given this screen as its listener, so its later replies, such as
			// the one handled under request name "8", come back here.
			NavigationScreen createMessageScreen = new NavigationScreen();
            createMessageScreen.mode = 1;
            createMessageScreen.listener = this;
			Navigator.push(createMessageScreen, true);
			break;
		case 5: // Search
			MessageListScreen messageSearchScreen = new MessageListScreen();
			messageSearchScreen.mode = 3;
			messageSearchScreen.source = this.header;
			Navigator.push(messageSearchScreen, true);
			// The change is fired only after the push, once the search screen is on the navigation
			// stack.
			messageSearchScreen.searchField.fireChanged();
			break;
		case 6: // Dialogs
			MainScreen.getInstance().setSpinnerVisible(true);
			ApiClient.getInstance().getDialogs(50, 15, 0, this);
			listMode = 4;
			break;
		}
		return true;
	}
	
	public final void onBytesReceived(String requestName, byte[] data)
	{
		// Each of these four replies is treated as a message or dialog list and shown with the
		// listMode saved by the last onCommand.
		if (requestName.equals("3.2")
			||requestName.equals("3.1")
			||requestName.equals("REQUEST_GET_DIALOGS")
			|| requestName.equals("3.3"))
		{
			Hashtable hash = JsonParser.parseMessagesData(new String(data));
			MessageListScreen listScreen = new MessageListScreen();
			listScreen.page = 1;
			listScreen.mode = this.listMode;
			// A reply that does not parse still pushes an empty list screen on page 1.
			if (hash!=null)
			{
				listScreen.items = (Message[])hash.get("data");
				listScreen.users = (User[])hash.get("users");
				try
				{
					// A missing or non-numeric count is ignored, and totalItems keeps whatever
					// value the list screen starts with.
					listScreen.totalItems = Long.parseLong((String)hash.get("count"));
				} catch(Exception ex)
				{
				}
			}
			Navigator.push(listScreen, true);
		} else if (requestName.equals("8"))
		{
			MainScreen.getInstance().openScreen(Localization.translate("Your message has been sent"), 0, null);
		} else
		{
			// Any other reply only hides the spinner started by onCommand.
			MainScreen.getInstance().setSpinnerVisible(false);
		}
	}
	
	public final void onStop()
	{
		MainScreen mainScreen = MainScreen.getInstance();
		mainScreen.setSpinnerVisible(false);
		mainScreen.setTitle(Localization.translate("Messages"));
		// The left soft key gets no label, and only the right key, handled in onKeyEvent, is
		// active.
		mainScreen.setSoftKeyLabels(null,Localization.translate("Back"));
		super.onStop();
	}
	
	public final void onKeyEvent(int keyCode)
	{
		switch (keyCode)
		{
		case -7: // right soft key: back
			Navigator.pop(true);
			break;
		default:
			super.onKeyEvent(keyCode);
		}
	}
}
