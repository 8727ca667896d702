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

	public final void buildMenu() {
		super.buildMenu();
		M2CScreen screen = M2CScreen.getInstance();

		int[] coords = screen.getContentBounds();

		Vector items = new Vector();
		ActionItem item;

		String title = Strings.localize("Albums");

		if (currentUser != null) {
			if (currentUser.userId.equals(VkApi.getInstance().getUserId()) == false && currentUser.fullName != null) {
				title = Strings.localize("Albums") + " " + currentUser.fullName;
			}
			else {
				title = Strings.localize("Albums");
			}

			title += " " + ((currentUser.albumCount > 0) ? ("(" + currentUser.albumCount + ")") : "");
		}

		item = new ActionItem(title, Icons.getIcon(Icons.ICON_ALBUM), ACTION_ALBUMS, this);

		title = Strings.localize("Photos Of Me");

		if (currentUser != null) {
			if (currentUser.userId.equals(VkApi.getInstance().getUserId()) == false && currentUser.displayName != null) {
				title = Strings.localize("Photos Of") + " " + currentUser.displayName;
			}

			title += " " + ((currentUser.photoCount > 0) ? ("(" + currentUser.photoCount + ")") : "");
		}

		ActionItem item2 = new ActionItem(title, Icons.getIcon(Icons.ICON_PERSON), ACTION_USER_PHOTOS, this);

		ActionItem item3 = new ActionItem(Strings.localize("View All Photos"), Icons.getIcon(Icons.ICON_PHOTO), ACTION_ALL_PHOTOS, this);

		if (currentUser != null) {
			items.addElement(item);
			items.addElement(item2);
			items.addElement(item3);
		}
		else if (album != null) {
			items.addElement(item);
			items.addElement(item3);
		}

		ListItem[] itemArray = new ListItem[items.size()];
		items.copyInto(itemArray);

		setItemList(new ItemList(coords[0], coords[1], coords[2], coords[3], 0, itemArray));
	}

	public final boolean handleItemAction(ListItem item) {
		switch (item.actionId) {
			case ACTION_ALBUMS: {
				if (currentUser != null) {
					M2CScreen.getInstance().setSpriteVisible(true);
					VkApi.getInstance().getAlbumIds(currentUser.userId, (String) null, this);
				}
				else if (album != null) {
					M2CScreen.getInstance().setSpriteVisible(true);
					VkApi.getInstance().getAlbumIds(null, album.id, this);
				}
			}
				break;
			case ACTION_USER_PHOTOS: {
				if (currentUser != null) {
					M2CScreen.getInstance().setSpriteVisible(true);
					VkApi.getInstance().getUserPhotos(currentUser.userId, 20, 0, this);
				}
			}
				break;
			case ACTION_ALL_PHOTOS: {
				if (currentUser != null) {
					M2CScreen.getInstance().setSpriteVisible(true);
					VkApi.getInstance().getAllPhotos(currentUser.userId, 20, 0, this);
				}
				else if (album != null) {
					M2CScreen.getInstance().setSpriteVisible(true);
					VkApi.getInstance().getAllPhotos("-" + album.id, 20, 0, this);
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
			blankItemForm.state = state;
			blankItemForm.owner = currentUser;
			blankItemForm.group = album;
			if (allPhotos != null) {
				blankItemForm.items2 = (FileAttachment[]) allPhotos.get("data");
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

			if (this.labels == null) {
				final PhotoListScreen blankItemForm = new PhotoListScreen();
				blankItemForm.type = 4;
				blankItemForm.owner = currentUser;
				Navigator.navigateTo(blankItemForm, true);
			}
			else {
				String ids = PhotoListScreen.joinPage(this.labels, 1, 20);
				VkApi.getInstance().getPhotosById(ids, this);
			}
		}
		else if (code == "36") {
			FileAttachment[] allPhotos = ResponseParser.getPhotosArray(new String(data));
			final PhotoListScreen blankItemForm = new PhotoListScreen();
			blankItemForm.type = 4;
			blankItemForm.owner = currentUser;
			blankItemForm.group = album;
			blankItemForm.items2 = allPhotos;
			blankItemForm.ids = this.labels;
			blankItemForm.state = state;
			blankItemForm.totalCount = this.labels.length;
			Navigator.navigateTo(blankItemForm, true);
		}
		else if (code == "GET_ALBUMS_IDS") {
			M2CScreen.getInstance().setSpriteVisible(false);
			String response = new String(data);
			this.labels = ResponseParser.getStringsInArray(response);
			if (labels == null) {
				final AlbumsScreen blankItemForm = new AlbumsScreen();
				blankItemForm.items2 = null;
				blankItemForm.owner = currentUser;
				blankItemForm.group = album;
				blankItemForm.state = state;
				blankItemForm.type = maxItems;
				blankItemForm.ids = this.labels;
				Navigator.navigateTo(blankItemForm, true);
			}
			else {
				if (currentUser != null) {
					M2CScreen.getInstance().setSpriteVisible(true);
					VkApi.getInstance().getPhotoAlbums(currentUser.userId, null, AlbumsScreen.joinPage(labels, 1, 20), this);
				}
				else if (album != null) {
					M2CScreen.getInstance().setSpriteVisible(true);
					VkApi.getInstance().getPhotoAlbums(null, album.id, AlbumsScreen.joinPage(labels, 1, 20), this);
				}
			}
		}
		else if (code == "34") {
			Album[] photoAlbums = ResponseParser.getAlbumsArray(new String(data));
			final AlbumsScreen blankItemForm = new AlbumsScreen();
			blankItemForm.items2 = photoAlbums;
			blankItemForm.owner = currentUser;
			blankItemForm.group = album;
			blankItemForm.state = state;
			blankItemForm.type = maxItems;
			blankItemForm.ids = this.labels;
			blankItemForm.totalCount = this.labels.length;
			Navigator.navigateTo(blankItemForm, true);
		}
		else {
			M2CScreen.getInstance().setSpriteVisible(false);
		}
	}

	public final void loadTitle() {
		M2CScreen screen = M2CScreen.getInstance();
		screen.setSpriteVisible(false);
		screen.setTitle(Strings.localize("Photos"));
		screen.setCommandIcon(Command2.DEFAULT_COMMANDS, 0);

		super.loadTitle();
	}

	public final void handleKeyCode(int keyCode) {
		switch (keyCode) {
			case -6: {
				Navigator.goBack(true);
			}
				break;
			default:
				super.handleKeyCode(keyCode);
				break;
		}
	}
}
