/*
 * Builds the photo menu for either a user or a group, sends a VkApi request when an entry is
 * picked, and turns each reply into a PhotoListScreen or AlbumListScreen2 before navigating to it.
 * Each request passes this screen as the callback, so every reply comes back through onResponse,
 * which branches on the reply code. Album and new-photo loading take two steps: the first reply
 * stores an id list in labels, and the second request asks for the first page of 20 of those ids.
 * The later branches read labels.length, so they need labels to have been filled by the earlier
 * step.
 */
package unnamed;

import com.vk.main.Icons;
import com.vk.main.M2CScreen;
import com.vk.main.Strings;
import java.util.Hashtable;
import java.util.Vector;

public final class PhotosScreen extends BaseScreen2 {

// actions:
	private static final int ACTION_ALBUMS = 1;
	private static final int ACTION_USER_PHOTOS = 2;
	private static final int ACTION_ALL_PHOTOS = 3;
	private static final int ACTION_NEW_PHOTOS = 4;



	public PhotosScreen() {
		super();
	}

	/**
	 * Builds the menu from the inherited user and tab fields. A user gets three entries, a tab
	 * without a user gets albums and all photos, and with neither set the list is empty.
	 */
	public final void destroyItems() {
		super.destroyItems();
		M2CScreen screen = M2CScreen.getInstance();

		int[] coords = screen.getContentBounds();

		Vector items = new Vector();
		MenuItem item;

		String title = Strings.localize("Albums");

		if (user != null) {
			// A foreign user's display name is appended to the title. The count is added only when
			// it is positive: with albums = 5 the title ends in " (5)", and with 0 it ends in a
			// single space.
			if (user.userId.equals(VkApi.getInstance().getUserId()) == false && user.getDisplayName() != null) {
				title = Strings.translate("Albums") + " " + user.getDisplayName();
			}
			else {
				title = Strings.localize("Albums");
			}

			title += " " + ((user.albums > 0) ? ("(" + user.albums + ")") : "");
		}

		item = new MenuItem(title, Icons.getImage(Icons.ICON_ALBUM), ACTION_ALBUMS, this);

		title = Strings.localize("Photos Of Me");

		if (user != null) {
			if (user.userId.equals(VkApi.getInstance().getUserId()) == false && user.getDisplayName() != null) {
				title = Strings.translate("Photos Of") + " " + user.getDisplayName();
			}

			title += " " + ((user.userPhotos > 0) ? ("(" + user.userPhotos + ")") : "");
		}

		MenuItem item2 = new MenuItem(title, Icons.getImage(Icons.ICON_PERSON), ACTION_USER_PHOTOS, this);

		MenuItem item3 = new MenuItem(Strings.translate("View All Photos"), Icons.getImage(Icons.ICON_PHOTO), ACTION_ALL_PHOTOS, this);

		if (user != null) {
			items.addElement(item);
			items.addElement(item2);
			items.addElement(item3);
		}
		else if (tab != null) {
			items.addElement(item);
			items.addElement(item3);
		}

		// The Vector is copied into an array because ItemList takes ListItem[] and fills the whole
		// content area returned by getContentBounds.
		ListItem[] itemArray = new ListItem[items.size()];
		items.copyInto(itemArray);

		addItem(new ItemList(coords[0], coords[1], coords[2], coords[3], 0, itemArray));
	}

	public final boolean handleItemAction(ListItem item) {
		switch (item.kind) {
			case ACTION_ALBUMS: {
				if (user != null) {
					M2CScreen.getInstance().setSpriteVisible(true);
					// For a user, the user id goes first and the group argument is null. The tab
					// branch swaps this, passing null and tab.title.
					VkApi.getInstance().getAlbumIds(user.userId, (String) null, this);
				}
				else if (tab != null) {
					M2CScreen.getInstance().setSpriteVisible(true);
					VkApi.getInstance().getAlbumIds(null, tab.title, this);
				}
			}
				break;
			case ACTION_USER_PHOTOS: {
				if (user != null) {
					M2CScreen.getInstance().setSpriteVisible(true);
					VkApi.getInstance().getUserPhotos(user.userId, 20, 0, this);
				}
			}
				break;
			case ACTION_ALL_PHOTOS: {
				if (user != null) {
					M2CScreen.getInstance().setSpriteVisible(true);
					VkApi.getInstance().getAllPhotos(user.userId, 20, 0, this);
				}
				else if (tab != null) {
					M2CScreen.getInstance().setSpriteVisible(true);
					// Groups are queried by prefixing tab.title with "-" in the owner slot, so a
					// title of 5 is sent as "-5". The request asks for 20 photos from offset 0.
					VkApi.getInstance().getAllPhotos("-" + tab.title, 20, 0, this);
				}
			}
				break;
			case ACTION_NEW_PHOTOS: {
				M2CScreen.getInstance().setSpriteVisible(true);
				VkApi.getInstance().getNewPhotos(0, 20, this);
			}
				break;
		}
		return true;
	}

	public final void onResponse(String code, byte[] data) {
		// Codes "41" and "42" build a photo list of type 3 or 2, copying handler, user and tab
		// into it.
		if (code == "41" ||
			code == "42") {
			String response = new String(data);
			Hashtable allPhotos = ResponseParser.getPhotosData(response);
			final PhotoListScreen blankItemForm = new PhotoListScreen();
			if (code == "41") {
				blankItemForm.type = 3;
			}
			else if (code == "42") {
				blankItemForm.type = 2;
			}
			blankItemForm.state = handler;
			blankItemForm.owner = user;
			blankItemForm.group = tab;
			if (allPhotos != null) {
				blankItemForm.items2 = (FileAttachment[]) allPhotos.get("data");
				// If "count" is missing or not numeric, the exception is swallowed and totalCount
				// keeps its initial value. The list still opens.
				try {
					blankItemForm.totalCount = Long.parseLong((String) allPhotos.get("count"));
				} catch (Exception e) {
				}
			}
			Navigator.navigateTo(blankItemForm, true);
		}
		else if (code == "USERAPI_REQUEST_PHOTOS_NEW") {
			Hashtable allPhotos = ResponseParser.getPhotosUserApi(new String(data));
			FileAttachment[] photoNews = null;
			if (allPhotos != null) {
				photoNews = (FileAttachment[]) allPhotos.get("data");
			}

			// labels is cleared first so that an empty or failed reply leaves it null. Each photo
			// becomes "ownerId_id", so owner 7 and photo 42 give "7_42".
			this.labels = null;
			if (photoNews != null) {
				Vector photos = new Vector();
				for (int i = 0; i < photoNews.length; ++i) {
					photos.addElement(new StringBuffer().append("").append(photoNews[i].ownerId).append("_").append(photoNews[i].id).toString());
				}
				if (photos.size() > 0) {
					this.labels = new String[photos.size()];
					photos.copyInto(this.labels);
				}
			}

			// With no ids, an empty type 4 list opens directly. Otherwise only the first page of
			// ids (page 1, 20 per page) is requested by id.
			if (this.labels == null) {
				final PhotoListScreen blankItemForm = new PhotoListScreen();
				blankItemForm.type = 4;
				blankItemForm.owner = user;
				Navigator.navigateTo(blankItemForm, true);
			}
			else {
				String ids = PhotoListScreen.joinPage(this.labels, 1, 20);
				VkApi.getInstance().getPhotosById(ids, this);
			}
		}
		else if (code == "36") {
			// Pairs the fetched photos with the full labels id list, so totalCount is the number
			// of ids rather than the number of photos returned.
			FileAttachment[] allPhotos = ResponseParser.getPhotosArray(new String(data));
			final PhotoListScreen blankItemForm = new PhotoListScreen();
			blankItemForm.type = 4;
			blankItemForm.owner = user;
			blankItemForm.group = tab;
			blankItemForm.items2 = allPhotos;
			blankItemForm.ids = this.labels;
			blankItemForm.state = handler;
			blankItemForm.totalCount = this.labels.length;
			Navigator.navigateTo(blankItemForm, true);
		}
		else if (code == "GET_ALBUMS_IDS") {
			M2CScreen.getInstance().setSpriteVisible(false);
			String response = new String(data);
			this.labels = ResponseParser.getStringsInArray(response);
			// A null id list opens an album list with no items and null ids. Otherwise the first
			// 20 album ids are requested, by user id or by tab.title.
			if (labels == null) {
				final AlbumListScreen2 blankItemForm = new AlbumListScreen2();
				blankItemForm.items2 = null;
				blankItemForm.owner = user;
				blankItemForm.group = tab;
				blankItemForm.state = handler;
				blankItemForm.type = mode;
				blankItemForm.ids = this.labels;
				Navigator.navigateTo(blankItemForm, true);
			}
			else {
				if (user != null) {
					M2CScreen.getInstance().setSpriteVisible(true);
					VkApi.getInstance().getAlbums(user.userId, null, AlbumListScreen2.joinPage(labels, 1, 20), this);
				}
				else if (tab != null) {
					M2CScreen.getInstance().setSpriteVisible(true);
					VkApi.getInstance().getAlbums(null, tab.title, AlbumListScreen2.joinPage(labels, 1, 20), this);
				}
			}
		}
		else if (code == "34") {
			// Like the photo case, totalCount comes from labels, which the "GET_ALBUMS_IDS" branch
			// must have set.
			Album[] photoAlbums = ResponseParser.getAlbumsArray(new String(data));
			final AlbumListScreen2 blankItemForm = new AlbumListScreen2();
			blankItemForm.items2 = photoAlbums;
			blankItemForm.owner = user;
			blankItemForm.group = tab;
			blankItemForm.state = handler;
			blankItemForm.type = mode;
			blankItemForm.ids = this.labels;
			blankItemForm.totalCount = this.labels.length;
			Navigator.navigateTo(blankItemForm, true);
		}
		else {
			// Any other code just turns the sprite off and leaves the screen unchanged.
			M2CScreen.getInstance().setSpriteVisible(false);
		}
	}

	/**
	 * The sprite is turned off and the title and key icons are set before the base class finishes
	 * showing the screen.
	 */
	public final void onShow() {
		M2CScreen screen = M2CScreen.getInstance();
		screen.setSpriteVisible(false);
		screen.setTitle(Strings.localize("Photos"));
		screen.setKeyIcons(Command2.DEFAULT_COMMANDS, 0);

		super.onShow();
	}

	public final void onKeyEvent(int keyCode) {
		switch (keyCode) {
			// Key code -6 goes back. Every other key falls through to the base handler.
			case -6: {
				Navigator.goBack(true);
			}
				break;
			default:
				super.onKeyEvent(keyCode);
				break;
		}
	}
}
