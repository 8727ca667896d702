/*
 * Builds a video menu for an owner or group and requests video lists through VkApi with this
 * screen as the callback. Before each request, handleItemAction records lastType: 2 for the
 * owner's own videos and 1 for all videos. onResponse copies lastType into the VideoListForm it
 * opens, so the reply is labelled by whichever request was sent last. Search skips the network and
 * opens a type 0 form straight away.
 */
package unnamed;

import com.vk.main.Icons;
import com.vk.main.M2CScreen;
import com.vk.main.Strings;
import java.util.Vector;

public final class VideosScreen extends PagedListScreen {

// actions:
	private static final int ACTION_USER_VIDEOS = 1;
	private static final int ACTION_ALL_VIDEOS = 2;
	private static final int ACTION_SEARCH = 3;



	public final void destroyItems() {
		super.destroyItems();

		int[] coords = M2CScreen.getInstance().getContentBounds();

		Vector items = new Vector();
		MenuItem item;

		// The owner entry is shown only when owner is set. Its count suffix follows the same rule
		// as the albums title, so userVideos = 3 gives " (3)".
		if (owner != null) {
			String title = Strings.localize("Videos Of Me");

			if (owner.userId.equals(VkApi.getInstance().getUserId()) == false && owner.getDisplayName() != null) {
				title = Strings.localize("Videos Of") + " " + owner.getDisplayName();
			}

			title += " " + ((owner.userVideos > 0) ? ("(" + owner.userVideos + ")") : "");

			item = new MenuItem(title, Icons.getImage(Icons.ICON_PERSON), ACTION_USER_VIDEOS, this);
			items.addElement(item);
		}

		item = new MenuItem(Strings.translate("View All Videos"), Icons.getImage(Icons.ICON_VIDEO), ACTION_ALL_VIDEOS, this);
		items.addElement(item);

		item = new MenuItem(Strings.translate("Search"), Icons.getImage(Icons.ICON_SEARCH), ACTION_SEARCH, this);
		items.addElement(item);



		ListItem[] itemArray = new ListItem[items.size()];
		items.copyInto(itemArray);

		addItem(new ItemList(coords[0], coords[1], coords[2], coords[3], 0, itemArray));
	}

	public final void onKeyEvent(int keyCode) {
		switch (keyCode) {
			case -6: {
				Navigator.goBack(true);
			}
				break;
			default:
				super.onKeyEvent(keyCode);
				break;
		}
	}

	public final boolean handleItemAction(ListItem item) {
		switch (item.kind) {
			case ACTION_USER_VIDEOS: {
				if (owner != null) {
					M2CScreen.getInstance().setSpriteVisible(true);
					VkApi.getInstance().getUserVideos(owner.userId, 20, 0, this);
					lastType = 2;
				}
			}
				break;
			case ACTION_ALL_VIDEOS: {
				// With neither owner nor group set, no request is sent and lastType is unchanged.
				if (owner != null) {
					M2CScreen.getInstance().setSpriteVisible(true);
					// Owner and group go in different argument slots, while "130", 20 and offset 0
					// are passed unchanged in both calls.
					VkApi.getInstance().getVideos(null, owner.userId, null, "130", 20, 0, this);
					lastType = 1;
				}
				else if (group != null) {
					M2CScreen.getInstance().setSpriteVisible(true);
					VkApi.getInstance().getVideos(null, null, group.title, "130", 20, 0, this);
					lastType = 1;
				}
			}
				break;
			case ACTION_SEARCH: {
				final VideoListForm videoListForm = new VideoListForm();

				videoListForm.type = 0;
				videoListForm.owner = owner;
				videoListForm.group = group;
				videoListForm.state = state;

				Navigator.navigateTo(videoListForm, true);
				// notifyListener is called on the form's searchBox only after navigateTo.
				videoListForm.searchBox.notifyListener();
			}
				break;
		}
		return true;
	}

	public final void onResponse(String code, byte[] data) {
		if (code.equals("REQUEST_GET_USER_VIDEOS") ||
			code.equals("REQUEST_GET_VIDEO")) {
			final VideoListForm blankItemForm = new VideoListForm();

			blankItemForm.type = lastType;
			blankItemForm.owner = owner;
			blankItemForm.group = group;

			String response;
			try {
				// The reply is decoded as UTF-8, falling back to the platform default charset only
				// if UTF-8 is unsupported.
				response = new String(data, "UTF-8");
			} catch (java.io.UnsupportedEncodingException e) {
				response = new String(data);
			}

			blankItemForm.items2 = ResponseParser.getVideoArray(response);
			// totalCount is parsed from the same response as the items, so paging on the new form
			// starts from this count.
			blankItemForm.totalCount = ResponseParser.getTotalElementsCount(response);

			blankItemForm.state = state;

			Navigator.navigateTo(blankItemForm, true);
		}
		else {
			M2CScreen.getInstance().setSpriteVisible(false);
		}
	}

	public final void onShow() {
		M2CScreen screen = M2CScreen.getInstance();
		screen.setSpriteVisible(false);
		screen.setTitle(this.title = Strings.localize("Videos"));
		screen.setKeyIcons(Command2.DEFAULT_COMMANDS, 0);

		super.onShow();
	}
}
