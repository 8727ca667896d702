/*
 * Drives the signed-in app through its Photos features with the Phone helper, checking both what
 * the screens show (titles, rows, dialogs) and what the server state holds (albums, photos,
 * comments, messages, users). Setup runs once: it starts the app, signs in and writes a small PNG
 * into the emulator's file system. Each test then walks back to the main menu before it begins.
 * Tests add records to the server's lists before navigating so the screens fetch them, then read
 * the same lists to confirm what the app sent. The private helpers wrap navigation, polling on
 * conditions and reflective reads of M2CScreen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;


import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.vk.main.M2CScreen;
import com.vk.main.Phone;

/**
 * Photos from the main menu: albums (browse, open, create, delete), an album's, the user's and all photos with their
 * pages, saving a photo to the phone's files, a photo's comments, tags and likes, and uploads to an album and of the
 * profile photo.
 */
public class PhotosTest {

	/** A picture in the phone's files, for the uploads. */
	private static File picture;

	/**
	 * Runs once for the class, and nothing here resets the server lists between tests, so albums,
	 * photos and uploads added by one test stay visible to the next; the paging tests therefore
	 * count totals rather than fixing them.
	 */
	@BeforeClass
	public static void start() throws Exception {
		Phone.startInEnglish();
		Phone.signIn();
		// pickPicture reaches this folder by opening c/ and then pics/ in the file browser, so
		// this path and those rows must stay in step; mkdirs is harmless if the folder already
		// exists.
		File folder = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/pics");
		folder.mkdirs();
		picture = new File(folder, "me.png");
		// An 8x6 RGB image is enough because the upload tests only compare the uploaded byte count
		// with picture.length().
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 6, java.awt.image.BufferedImage.TYPE_INT_RGB);
		javax.imageio.ImageIO.write(image, "png", picture);
	}

	/** Each test starts from the main menu. */
	@Before
	public void home() throws Exception {
		// Gives up after 12 rounds and stops as soon as the main menu is on top; each round
		// handles only the topmost thing, whether an open dialog, one of the two screens whose
		// keys are swapped, or any other screen.
		for (int i = 0; i < 12 && !(Navigator.peek() instanceof MainMenu); i++) {
			if (M2CScreen.getInstance().hasDialog()) {
				Phone.press(-5);
			} else if (Navigator.peek() instanceof UploadScreen || Navigator.peek() instanceof AddCommentPage) {
				// their left key sends, the right one goes back
				Phone.press(-7);
			} else {
				Phone.press(-6);
			}
			// Lets the press take effect so the next Navigator.peek and hasDialog checks see the
			// new screen.
			Phone.settle();
		}
		// If 12 rounds were not enough, this wait is where the test fails.
		Phone.waitScreen(MainMenu.class);
		// Each test then starts with the first row selected.
		top();
	}

	@Test
	public void albumsAreListedOpenedAndCreatedAndAnEmptyTitleIsRefused() throws Exception {
		openAlbums();
		// The create row comes before any album.
		assertTrue(Phone.rows(), Phone.rows().startsWith("Create an Album\n"));
		// Both indexes must be above 0, so the albums sit after the create row.
		assertTrue(Phone.rows(), Phone.rows().indexOf("Holidays\n") > 0 && Phone.rows().indexOf("Cats\n") > 0);
		Phone.select("Holidays");
		Phone.choose("Open");
		Phone.waitScreen(PhotoListScreen.class);
		// The title carries the album name and then the range, here 1-2 of 2.
		assertTrue(Phone.title(), Phone.title().startsWith("Holidays\n1-2 of 2"));
		assertEquals(2, photoCount());
		// the thumbnails come from the stand-in's pictures
		Phone.waitFor("the thumbnails", new Phone.Condition() {
			public boolean holds() throws Exception {
				ListItem[] rows = Phone.list().getItems();
				for (int i = 0; i < rows.length; i++) {
					javax.microedition.lcdui.Image image = ((PhotoItem) rows[i]).image;
					// A row still showing no image or the placeholder icon means its thumbnail has
					// not loaded yet.
					if (image == null || image == com.vk.main.Icons.getIcon(com.vk.main.Icons.ICON_PLACEHOLDER, true)) {
						return false;
					}
				}
				return true;
			}
		});
		Phone.press(-6);
		Phone.waitScreen(AlbumListScreen2.class);
		// Back on the album list the selection is reset so the create row can be found from the
		// top.
		top();
		Phone.select("Create an Album");
		Phone.waitScreen(AddCommentPage.class);
		// Sending with the title still empty must bring up the refusal dialog instead of creating
		// an album.
		Phone.press(-6);
		waitDialog("Please enter album title");
		Phone.press(-5);
		// the title field has the focus
		Phone.press(-5);
		Phone.type("Trip");
		Phone.press(-6);
		Phone.waitScreen(AlbumListScreen2.class);
		// Waits for the list to reload, then checks the new album comes right after the create
		// row.
		waitRows("Trip\n");
		assertTrue(Phone.rows(), Phone.rows().startsWith("Create an Album\nTrip\n"));
		Map album = find(Phone.server.state().albums, "title", "Trip");
		// String.valueOf lets a stored Long 1 match the signed-in user's id "1".
		assertEquals("1", String.valueOf(album.get("owner_id")));
	}

	@Test
	public void anAlbumIsDeletedOnlyWhenTheDeletionIsConfirmed() throws Exception {
		Map album = new HashMap();
		album.put("aid", Long.valueOf(950));
		album.put("owner_id", Long.valueOf(1));
		album.put("title", "Old things");
		album.put("created", Long.valueOf(1300000400));
		// Inserted at index 0 with aid 950 so it is among the first albums listed.
		Phone.server.state().albums.add(0, album);
		openAlbums();
		Phone.select("Old things");
		Phone.choose("Delete");
		waitDialog("Are you sure you want to delete this album?");
		// No has the focus
		Phone.press(-5);
		// Choosing No closes the dialog.
		assertTrue(!M2CScreen.getInstance().hasDialog());
		// Gives any delete request time to reach the server before checking that none arrived.
		Thread.sleep(300);
		assertTrue(album.get("deleted") == null);
		Phone.press(-5);
		Phone.choose("Delete");
		waitDialog("Are you sure you want to delete this album?");
		// Yes
		Phone.press(-3);
		Phone.press(-5);
		// The row is relabelled DELETED rather than removed.
		waitRows("DELETED");
		assertEquals(Boolean.TRUE, album.get("deleted"));
	}

	@Test
	public void albumsComeInPagesOfTwenty() throws Exception {
		// Appends 20 albums, aids 960 to 979, so the user owns more than 20 and a second page must
		// exist.
		for (int i = 0; i < 20; i++) {
			Map album = new HashMap();
			album.put("aid", Long.valueOf(960 + i));
			album.put("owner_id", Long.valueOf(1));
			album.put("title", "Box " + i);
			album.put("created", Long.valueOf(1300000800 + i));
			Phone.server.state().albums.add(album);
		}
		// Earlier tests may have created or deleted albums, so the expected total counts the
		// user's undeleted albums; for example, 23 gives the title 1-20 of 23.
		int all = 0;
		for (Iterator i = Phone.server.state().albums.iterator(); i.hasNext();) {
			Map album = (Map) i.next();
			if (String.valueOf(album.get("owner_id")).equals("1") && album.get("deleted") == null) {
				all++;
			}
		}
		openAlbums();
		assertTrue(Phone.title(), Phone.title().startsWith("Albums\n1-20 of " + all));
		assertTrue(Phone.rows(), Phone.rows().endsWith("Next Page\n"));
		Phone.select("Next Page");
		Phone.waitFor("the second page", new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.title().startsWith("Albums\n21-");
			}
		});
		// Box 19 was appended last, so it ends the second page after the Previous Page row.
		assertTrue(Phone.rows(), Phone.rows().startsWith("Previous Page\n") && Phone.rows().endsWith("Box 19\n"));
	}

	@Test
	public void anotherPersonsAlbumsOpenFromTheirProfileWithoutTheOwnersCommands() throws Exception {
		openAlbum("Holidays");
		photo(1);
		Phone.choose("Comments");
		Phone.waitScreen(PhotoCommentsScreen.class);
		Phone.select("Tagged on Photo");
		Phone.waitScreen(UsersList.class);
		Phone.select("Clara Baker");
		Phone.choose("Profile");
		Phone.waitScreen(ProfileScreen.class);
		Phone.select("Photos");
		Phone.waitScreen(PhotosScreen.class);
		// her one album, and the one photo she is tagged on
		assertTrue(Phone.rows(), Phone.rows().startsWith("Albums Clara Baker (1)\nPhotos Of Clara Baker (1)\n"));
		Phone.select("Albums");
		Phone.waitScreen(AlbumListScreen2.class);
		assertTrue(Phone.title(), Phone.title().startsWith("Albums Clara Baker\n"));
		assertEquals("Clara's album\n", Phone.rows());
		Phone.select("Clara's album");
		// Only one command is offered on someone else's album, so none of the owner's commands
		// appear.
		assertEquals(1, commands());
		Phone.choose("Open");
		Phone.waitScreen(PhotoListScreen.class);
		assertTrue(Phone.title(), Phone.title().startsWith("Clara's album\n1-1 of 1"));
		Phone.press(-6);
		Phone.waitScreen(AlbumListScreen2.class);
		Phone.press(-6);
		Phone.waitScreen(PhotosScreen.class);
		Phone.select("Photos Of");
		Phone.waitScreen(PhotoListScreen.class);
		assertTrue(Phone.title(), Phone.title().startsWith("Photos Of Clara Baker\n1-1 of 1"));
	}

	@Test
	public void allPhotosComeInPagesOfTwentyAndThePhotosOfMeAreTheTaggedOnes() throws Exception {
		// Adds 21 photos, pids 3000 to 3020, to album 2, each with empty comments and tags lists
		// so the screens can read them.
		for (int i = 0; i < 21; i++) {
			Map photo = new HashMap();
			photo.put("pid", Long.valueOf(3000 + i));
			photo.put("aid", Long.valueOf(2));
			photo.put("owner_id", Long.valueOf(1));
			photo.put("created", Long.valueOf(1300002000 + i));
			photo.put("comments", new ArrayList());
			photo.put("tags", new ArrayList());
			Phone.server.state().photos.add(photo);
		}
		// Counted like the albums above, since earlier tests may have uploaded photos.
		int all = 0;
		for (Iterator i = Phone.server.state().photos.iterator(); i.hasNext();) {
			Map photo = (Map) i.next();
			if (String.valueOf(photo.get("owner_id")).equals("1") && photo.get("deleted") == null) {
				all++;
			}
		}
		Phone.select("Photos");
		Phone.waitScreen(PhotosScreen.class);
		Phone.select("View All Photos");
		Phone.waitScreen(PhotoListScreen.class);
		assertTrue(Phone.title(), Phone.title().startsWith("View All Photos\n1-20 of " + all));
		// photoCount skips the paging rows, so a full first page is exactly 20.
		assertEquals(20, photoCount());
		assertTrue(Phone.rows(), Phone.rows().endsWith("Next Page\n"));
		Phone.select("Next Page");
		Phone.waitFor("the second page", new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.title().startsWith("View All Photos\n21-");
			}
		});
		// The second page holds whatever is left; with 26 photos in all it shows 6.
		assertEquals(all - 20, photoCount());
		assertTrue(Phone.rows(), Phone.rows().startsWith("Previous Page\n"));
		Phone.press(-6);
		Phone.waitScreen(PhotosScreen.class);
		top();
		Phone.select("Photos Of Me");
		Phone.waitScreen(PhotoListScreen.class);
		// photos 4 and 5 of the seed have the user tagged
		assertTrue(Phone.title(), Phone.title().startsWith("Photos Of Me\n1-2 of 2"));
		assertEquals(2, photoCount());
	}

	@Test
	public void aPhotoIsSavedToTheChosenFolder() throws Exception {
		openAlbum("Holidays");
		// Beach, the older of the two
		photo(1);
		Phone.choose("Save");
		Phone.waitScreen(FileBrowser.class);
		waitRows("c/\n");
		Phone.select("c/");
		waitRows("[..]\n");
		// the folder shown is the one chosen
		Phone.press(-7);
		waitDialog("File was saved");
		// The saved file's name is checked exactly as the app writes it, in the folder that was
		// open.
		File saved = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/1_1.png");
		assertTrue(saved.exists());
		byte[] head = new byte[4];
		java.io.FileInputStream in = new java.io.FileInputStream(saved);
		in.read(head);
		in.close();
		// Bytes 1 to 3 of the PNG signature spell PNG; byte 0 is not ASCII and is skipped.
		assertEquals("PNG", new String(head, 1, 3));
	}

	@Test
	public void aPhotosCommentsComeInPagesOfTwentyNewestFirst() throws Exception {
		// Photo 2 is Sunset; 22 comments are added to it, and the title expecting 22 in all means
		// it had none before.
		Map sunset = find(Phone.server.state().photos, "pid", "2");
		List comments = (List) sunset.get("comments");
		for (int i = 0; i < 22; i++) {
			Map comment = new HashMap();
			comment.put("cid", Long.valueOf(4000 + i));
			// from_id alternates between 2 and 3 as i goes even and odd.
			comment.put("from_id", Long.valueOf(2 + i % 2));
			// Dates rise with i, so Remark 21 is the newest and must head the first page.
			comment.put("date", Long.valueOf(1300003000 + i));
			comment.put("message", "Remark " + i);
			comments.add(comment);
		}
		openAlbum("Holidays");
		// Sunset, the newer of the two
		photo(0);
		Phone.choose("Comments");
		Phone.waitScreen(PhotoCommentsScreen.class);
		assertTrue(Phone.title(), Phone.title().startsWith("Photo Comments\n1-20 of 22"));
		assertTrue(Phone.rows(), Phone.rows().endsWith("Next Page\n"));
		assertTrue(((CommentItem) Phone.list().getItem(0)).subtitleText.text.endsWith("Remark 21"));
		// The comment rows are tall, so the selection is scrolled down to Next Page before it is
		// selected.
		selectFar("Next Page");
		Phone.waitFor("the second page", new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.title().startsWith("Photo Comments\n21-22 of 22");
			}
		});
		// The last page holds Remarks 1 and 0, from users 3 and 2 in that order.
		assertEquals("Previous Page\nClara Baker\nBoris Archer\n", Phone.rows());
		assertTrue(((CommentItem) Phone.list().getItem(0)).subtitleText.text.endsWith("Remark 1"));
	}

	@Test
	public void aPhotoCommentIsAddedDeletedAndRestoredAndAnEmptyOneIsRefused() throws Exception {
		openAlbum("Holidays");
		photo(1);
		Phone.choose("Comments");
		Phone.waitScreen(PhotoCommentsScreen.class);
		assertTrue(Phone.rows(), Phone.rows().indexOf("Boris Archer\n") > 0);
		Phone.select("Add Comment");
		Phone.waitScreen(AddCommentPage.class);
		// Sending the empty comment must be refused with a dialog.
		Phone.press(-6);
		waitDialog("Please enter comment text");
		Phone.press(-5);
		// the comment field has the focus
		Phone.press(-5);
		Phone.type("Nice beach");
		Phone.press(-6);
		Phone.waitScreen(PhotoCommentsScreen.class);
		// The user's own comment, shown as Alice Stub, lands above the existing one.
		waitRows("Alice Stub\nBoris Archer\n");
		Map photo = find(Phone.server.state().photos, "pid", "1");
		Map comment = find((List) photo.get("comments"), "message", "Nice beach");
		assertEquals("1", String.valueOf(comment.get("from_id")));
		top();
		Phone.select("Alice Stub");
		Phone.choose("Delete");
		Phone.waitFor("the comment shown deleted", new Phone.Condition() {
			public boolean holds() throws Exception {
				return "DELETED".equals(((CommentItem) Phone.list().getSelected()).subtitleText.text);
			}
		});
		// comment() reads the server's list again, so this checks the flag the server holds.
		assertEquals(Boolean.TRUE, comment(1, "Nice beach").get("deleted"));
		Phone.press(-5);
		Phone.choose("Undo");
		Phone.waitFor("the comment shown again", new Phone.Condition() {
			public boolean holds() throws Exception {
				return ((CommentItem) Phone.list().getSelected()).subtitleText.text.endsWith("Nice beach");
			}
		});
		// Undo leaves the comment in place with deleted set to FALSE.
		assertEquals(Boolean.FALSE, comment(1, "Nice beach").get("deleted"));
	}

	@Test
	public void aPhotosTagsAndLikesAreListedAndATaggedPersonGetsAMessage() throws Exception {
		openAlbum("Holidays");
		photo(1);
		Phone.choose("Comments");
		Phone.waitScreen(PhotoCommentsScreen.class);
		Phone.select("Tagged on Photo");
		Phone.waitScreen(UsersList.class);
		assertEquals("Boris Archer\nClara Baker\n", Phone.rows());
		Phone.select("Boris Archer");
		Phone.choose("Send a Message");
		Phone.waitScreen(AddCommentPage.class);
		// the message field has the focus
		Phone.press(-5);
		Phone.type("You are on my photo");
		Phone.press(-6);
		Phone.waitScreen(UsersList.class);
		// The message may reach the server after the screen has returned, so this polls for it.
		Phone.waitFor("the message", new Phone.Condition() {
			public boolean holds() {
				return find(Phone.server.state().messages, "body", "You are on my photo") != null;
			}
		});
		// Boris Archer is user 2.
		assertEquals("2", String.valueOf(find(Phone.server.state().messages, "body", "You are on my photo").get("to")));
		Phone.press(-6);
		Phone.waitScreen(PhotoCommentsScreen.class);
		top();
		Phone.select("People Who Liked This");
		Phone.waitScreen(LikesScreen.class);
		assertEquals("Boris Archer\n", Phone.rows());
	}

	@Test
	public void theUsersOwnTagOffersNoMessageOrProfile() throws Exception {
		openAlbum("Cats");
		// Another cat, the newer one, has the user tagged
		photo(0);
		Phone.choose("Comments");
		Phone.waitScreen(PhotoCommentsScreen.class);
		Phone.select("Tagged on Photo");
		Phone.waitScreen(UsersList.class);
		assertEquals("Alice Stub\n", Phone.rows());
		// Pressing on the user's own tag must open no command list; the short sleep gives one time
		// to appear before listShown is read.
		Phone.press(-5);
		Thread.sleep(200);
		assertTrue(!listShown());
	}

	@Test
	public void photosAreUploadedToAnAlbumAndNoFileIsRefused() throws Exception {
		openAlbums();
		Phone.select("Cats");
		Phone.choose("Add Photos");
		Phone.waitScreen(UploadScreen.class);
		assertTrue(Phone.rows(), Phone.rows().startsWith("Album:\nCats\n"));
		// Sending with no file chosen must be refused.
		Phone.press(-6);
		waitDialog("Please select a file");
		Phone.press(-5);
		pickPicture();
		assertTrue(Phone.rows(), Phone.rows().startsWith("Album:\nCats\nFile:\nme.png\n"));
		Phone.press(-6);
		waitDialog("File(s) uploaded successfully");
		Map photo = null;
		// Keeps the last photo in list order that has upload bytes and belongs to album 2, the
		// Cats album.
		for (Iterator i = Phone.server.state().photos.iterator(); i.hasNext();) {
			Map item = (Map) i.next();
			if (item.get("upload") != null && String.valueOf(item.get("aid")).equals("2")) {
				photo = item;
			}
		}
		assertEquals(picture.length(), ((byte[]) photo.get("upload")).length);
	}

	@Test
	public void anUploadToAnAlbumThatIsGoneShowsTheServersError() throws Exception {
		Map album = new HashMap();
		album.put("aid", Long.valueOf(990));
		album.put("owner_id", Long.valueOf(1));
		album.put("title", "Soon gone");
		album.put("created", Long.valueOf(1300000300));
		Phone.server.state().albums.add(0, album);
		openAlbums();
		Phone.select("Soon gone");
		Phone.choose("Add Photos");
		Phone.waitScreen(UploadScreen.class);
		pickPicture();
		// The album is removed after the file is picked but before sending, so the server rejects
		// the aid.
		Phone.server.state().albums.remove(album);
		Phone.press(-6);
		waitDialog("One of the parameters specified was missing or invalid: aid not found");
		Phone.press(-5);
		// After the error is dismissed, the upload screen stays open.
		assertTrue(Navigator.peek() instanceof UploadScreen);
	}

	@Test
	public void theProfilePhotoIsChanged() throws Exception {
		Phone.select("Profile");
		Phone.waitScreen(ProfileScreen.class);
		top();
		// Acts on the profile screen's first row, whose commands include Edit.
		Phone.press(-5);
		Phone.choose("Edit");
		Phone.waitScreen(UploadScreen.class);
		assertEquals("Photo Upload", Phone.title());
		pickPicture();
		Phone.press(-6);
		waitDialog("File(s) uploaded successfully");
		// The user's photo_pid must point at the photo just uploaded.
		Object pid = ((Map) find(Phone.server.state().users, "uid", "1")).get("photo_pid");
		Map photo = find(Phone.server.state().photos, "pid", String.valueOf(pid));
		assertEquals(picture.length(), ((byte[]) photo.get("upload")).length);
	}

	// helpers

	private static void openAlbums() throws Exception {
		Phone.select("Photos");
		Phone.waitScreen(PhotosScreen.class);
		Phone.select("Albums");
		Phone.waitScreen(AlbumListScreen2.class);
	}

	private static void openAlbum(String title) throws Exception {
		openAlbums();
		Phone.select(title);
		Phone.choose("Open");
		Phone.waitScreen(PhotoListScreen.class);
	}

	/** Selects the upload screen's first file row and picks c/pics/me.png in the file browser. */
	private static void pickPicture() throws Exception {
		Phone.select("Select File");
		Phone.waitScreen(FileBrowser.class);
		waitRows("c/\n");
		Phone.select("c/");
		waitRows("pics/\n");
		Phone.select("pics/");
		waitRows("me.png\n");
		Phone.select("me.png");
		// Accepts the chosen file and returns to the upload screen.
		Phone.press(-7);
		Phone.waitScreen(UploadScreen.class);
	}

	private static Map comment(int pid, String message) {
		// Looks up the photo by pid in the server's list, then its comment by message text.
		return find((List) find(Phone.server.state().photos, "pid", "" + pid).get("comments"), "message", message);
	}

	/** The item of the stand-in's list whose field has this value. */
	private static Map find(List items, String field, String value) {
		for (Iterator i = items.iterator(); i.hasNext();) {
			Map item = (Map) i.next();
			if (String.valueOf(item.get(field)).equals(value)) {
				return item;
			}
		}
		return null;
	}

	private static void waitRows(final String text) throws Exception {
		Phone.waitFor("rows with " + text, new Phone.Condition() {
			public boolean holds() throws Exception {
				// Matches the text anywhere in the rows, so a trailing newline keeps it to a whole
				// row.
				return Phone.rows().indexOf(text) >= 0;
			}
		});
	}

	private static void waitDialog(final String title) throws Exception {
		Phone.waitFor("the dialog " + title, new Phone.Condition() {
			public boolean holds() throws Exception {
				// Waits for any dialog, so a different dialog fails the title check below rather
				// than the wait.
				return Phone.dialog() != null && M2CScreen.getInstance().hasDialog();
			}
		});
		assertEquals(title, Phone.dialog().getTitle());
	}

	/** Selects the row with this text further down a list of tall rows, which the keys scroll through first. */
	private static void selectFar(String text) throws Exception {
		ItemList rows = Phone.list();
		// At most 300 presses; stops once the selected row is a CommentItem whose title equals the
		// text, and selects it either way.
		for (int i = 0; i < 300 && !(rows.getSelected() instanceof CommentItem
				&& text.equals(((CommentItem) rows.getSelected()).titleText.text)); i++) {
			Phone.press(-2);
		}
		Phone.select(text);
	}

	/** Moves the selection to the screen's first row. */
	private static void top() throws Exception {
		// A fixed 30 presses with no check of where the selection ends.
		for (int i = 0; i < 30; i++) {
			Phone.press(-1);
		}
	}

	private static int photoCount() throws Exception {
		ListItem[] rows = Phone.list().getItems();
		int count = 0;
		for (int i = 0; i < rows.length; i++) {
			// Counts only photo rows, leaving out the Previous Page and Next Page rows.
			if (rows[i] instanceof PhotoItem) {
				count++;
			}
		}
		return count;
	}

	/** Moves to the photo with this index in the list and presses fire on it. */
	private static void photo(int index) throws Exception {
		ItemList rows = Phone.list();
		// Matches the index against the row's kind field, not its position, and stops after 40
		// presses.
		for (int i = 0; i < 40 && !(rows.getSelected() instanceof PhotoItem && rows.getSelected().kind == index); i++) {
			Phone.press(-2);
		}
		// Only checks that a photo row is selected, not that its kind matched.
		assertTrue(rows.getSelected() instanceof PhotoItem);
		Phone.press(-5);
	}

	private static boolean listShown() throws Exception {
		// listShown is private in M2CScreen, so it is read by reflection.
		java.lang.reflect.Field field = M2CScreen.class.getDeclaredField("listShown");
		field.setAccessible(true);
		return field.getBoolean(M2CScreen.getInstance());
	}

	/** The number of commands in the list that fire on a row opened. */
	private static int commands() throws Exception {
		Phone.waitFor("the commands", new Phone.Condition() {
			public boolean holds() throws Exception {
				return listShown();
			}
		});
		// itemList is read the same way, once the list is shown.
		java.lang.reflect.Field field = M2CScreen.class.getDeclaredField("itemList");
		field.setAccessible(true);
		return ((ItemList) field.get(M2CScreen.getInstance())).getItems().length;
	}

}
