package unnamed;

import com.vk.main.ImageCache;
import com.vk.main.Localization;
import com.vk.main.MainScreen;

import java.util.Vector;

public final class FriendListScreen extends PagedListScreen {

	public final void clearChildren() {
		super.clearChildren();
		
		MainScreen mainScreen = MainScreen.getInstance();
		
		// Calculate content area
		int[] contentArea = mainScreen.getContentBounds();
		
		// Create widgets vector
		Vector widgets = new Vector();
		
		// Check if any objects were set previously
		if (pendingObjects != null) {

			// Add an item for each friend list
			for (int i = 0; i < pendingObjects.length; i++) {
				FriendEntry friendList = (FriendEntry) pendingObjects[i];

				// Create list item
				AlertScreen alert = new AlertScreen(friendList.value,
						ImageCache.getImage(ImageCache.ICON_PAGE_WHITE_TEXT),
						i, this);
				widgets.addElement(alert);
			}
		} else {
			widgets.addElement(WidgetFactory.createHeader(Localization
					.translate("No Friend Lists")));
		}

		// Check if there's at least 1 widget
		if (widgets.size() > 0) {
			
			// Copy widgets into array
			Widget[] widgetArray = new Widget[widgets.size()];
			widgets.copyInto(widgetArray);
			
			// Create item list
			itemList = new ItemList2(contentArea[0], contentArea[1],
					contentArea[2], contentArea[3], 0, widgetArray);
			addChild(itemList);
		}
	}


	public final void onStop() {
		
		// Get main screen controller
		MainScreen mainScreen = MainScreen.getInstance();
		
		// Hide spinner
		mainScreen.setSpinnerVisible(false);
		
		// Set title and command labels
		mainScreen.setTitle(Localization.translate("Friend Lists"));
		mainScreen.setSoftKeyLabels(null, Localization.translate("Back"));
		
		super.onStop();
	}


	public final void onBytesReceived(final String tag, final byte[] bytes) {

		// Check which object will be displayed next
		if (tag.equals("6")) {

			// Display all friends
			UserListScreen userListScreen = new UserListScreen();
			userListScreen.loader = loader;
			userListScreen.currentParam = currentParam;
			userListScreen.pageCount = 4;
			userListScreen.owner = (FriendEntry) extra;
			userListScreen.params = ResponseParser.parseUsers(new String(bytes));
			NavigationController.push(userListScreen, true);
		} else {

			// Hide Spinner
			MainScreen mainScreen = MainScreen.getInstance();
			mainScreen.setSpinnerVisible(false);
		}
	}


	public final boolean handlePageStep(final Widget caller) {

		// Get item index
		int index = caller.tag;

		// Check if non-navigator button was pressed
		if (pendingObjects != null && index >= 0 && index < pendingObjects.length
				&& currentParam != null) {

			// Set current object and show spinner
			extra = pendingObjects[index];
			MainScreen mainScreen = MainScreen.getInstance();
			mainScreen.setSpinnerVisible(true);

			// Get all friends
			VkApi.getInstance().getFriends(currentParam.id,
					"online,first_name,last_name,uid",
					((FriendEntry) extra).key, 15, 0, this);
		}
		return true;
	}
}
