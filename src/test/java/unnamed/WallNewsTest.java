/*
 * Drives the app's wall, post comments, likes and news screens through key presses from Phone, and
 * checks both the rows on screen and the server state from Phone.server.state(). Tests put posts,
 * comments, likes, photos and friendships straight into that state's lists of maps, then move
 * through menus and read the rows of the top screen by reflection. The focus, choose, waitRow and
 * await helpers wrap the key presses and the polling. The server state and the sign-in are shared
 * by all tests, so each test first goes back to the main menu, and added posts use ids that no
 * other test uses. Expected totals are computed from the state instead of being fixed numbers.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.vk.main.FBMidlet;
import com.vk.main.Icons;
import com.vk.main.M2CScreen;
import com.vk.main.Phone;

/**
 * Jobs 16-18: the wall (all or own posts, paged; delete and restore; like and unlike), the comments of a post
 * (view, add, delete and undo) and the news (the feed and its kinds; like, comments, the items attached to posts).
 */
public class WallNewsTest {

	/**
	 * Runs once for the whole class, so whatever one test adds to the server stays there for the
	 * tests that follow.
	 */
	@BeforeClass
	public static void start() throws Exception {
		Phone.startInEnglish();
		Phone.signIn();
	}

	@Test
	public void theWallShowsAllPostsOrOwnPostsTwentyAPage() throws Exception {
		// Adds posts 501 to 522 on user 1's wall, written by user 1 and dated 1000 seconds apart.
		// Together with the posts already on the wall, this means more than one page of twenty.
		for (int i = 1; i <= 22; i++) {
			addPost(500 + i, 1, 1, 1200000000L + i * 1000, "Old post " + i, null);
		}
		openFromMainMenu("Wall");
		Phone.select("All Posts");
		Phone.waitScreen(WallScreen.class);
		// The total counts every live post on user 1's wall, including posts that other tests
		// added. For example, 25 live posts give the title suffix "1-20 of 25" and then "21-25 of
		// 25".
		List all = wallTexts(false);
		assertTrue(Phone.title(), Phone.title().endsWith("1-20 of " + all.size()));
		String first = rows();
		focus("Next Page");
		// await compares the top screen with this object, so it only finishes once a different
		// screen object is on top, not when the same screen is redrawn.
		Object before = Navigator.peek();
		Phone.press(-5);
		await(before);
		assertTrue(Phone.title(), Phone.title().endsWith("21-" + all.size() + " of " + all.size()));
		String both = first + rows();
		for (Iterator i = all.iterator(); i.hasNext();) {
			String text = (String) i.next();
			// Searching for the text followed by " |" keeps "Old post 2" from being found inside
			// "Old post 22 |". The text() helper puts " | " right after each post's text.
			assertTrue(text + " on no page", both.indexOf(text + " |") >= 0);
		}
		assertTrue(rows(), rows().indexOf("Previous Page") >= 0);
		// the own posts leave out what others wrote on the wall
		backTo(WallScreen2.class);
		Phone.select("My Posts");
		Phone.waitScreen(WallScreen.class);
		// "My Posts" counts only live posts on user 1's wall whose from_id is also 1.
		assertTrue(Phone.title(), Phone.title().endsWith(" of " + wallTexts(true).size()));
		assertTrue(rows(), rows().indexOf("Hello from the stand-in wall") >= 0);
		assertTrue(rows(), rows().indexOf("Boris was here") < 0);
	}

	@Test
	public void aNewPostIsRefusedEmptyAndGoesThroughTheCaptchaOnce() throws Exception {
		openFromMainMenu("Wall");
		Phone.select("New Post");
		Phone.waitScreen(AddCommentPage.class);
		assertEquals("New Post", Phone.title());
		// With nothing typed, the page refuses to send and shows a dialog; the -5 press that
		// follows closes that dialog.
		Phone.press(-6);
		assertEquals("Please enter message text", dialog());
		Phone.press(-5);
		focus("Message: ");
		write("Past the captcha");
		Phone.press(-6);
		// the seed puts wall.post behind a captcha: the code is typed into its field, then Send
		Phone.waitFor("the captcha", new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.dialog() instanceof MessageDialog;
			}
		});
		Phone.press(-5);
		// The captcha code is read from the server by the dialog's callbackId, so the answer fits
		// the challenge that is actually shown.
		Phone.type(Phone.server.state().captchaCode(((MessageDialog) Phone.dialog()).callbackId));
		Phone.press(-2);
		Phone.press(-5);
		assertEquals("Your post has been sent", dialog());
		Phone.press(-5);
		Phone.press(-1);
		Phone.select("My Posts");
		waitRow(WallScreen.class, "Past the captcha |");
		backTo(WallScreen2.class);
		Phone.select("New Post");
		Phone.waitScreen(AddCommentPage.class);
		focus("Message: ");
		write("No captcha now");
		// No captcha wait follows this second send: dialog() returns the first dialog that
		// appears, so a second captcha would fail the assertEquals below.
		Phone.press(-6);
		assertEquals("Your post has been sent", dialog());
		assertTrue(wallTexts(true).contains("Past the captcha") && wallTexts(true).contains("No captcha now"));
	}

	@Test
	public void aPostOnTheWallIsLikedUnlikedDeletedAndRestored() throws Exception {
		openFromMainMenu("Wall");
		Phone.select("All Posts");
		Phone.waitScreen(WallScreen.class);
		focus("Hello from the stand-in wall");
		// The like count is read before liking, so the expected row depends on the state left by
		// earlier tests and not on fixed numbers.
		int likes = likes(1).size();
		String counted = "Hello from the stand-in wall | " + live(comments(1)) + " | ";
		choose("I like");
		waitRow(WallScreen.class, counted + (likes + 1));
		assertTrue(likes(1).contains(Long.valueOf(1)));
		Object before = Navigator.peek();
		choose("People Who Liked This");
		await(before);
		assertTrue(Navigator.peek() instanceof LikesScreen);
		// The likers' screen has to list the signed-in user next to the earlier liker.
		assertTrue(Phone.rows(), Phone.rows().indexOf("Boris Archer") >= 0 && Phone.rows().indexOf("Alice Stub") >= 0);
		Phone.press(-6);
		Phone.waitScreen(WallScreen.class);
		focus("Hello from the stand-in wall");
		choose("I don`t like");
		waitRow(WallScreen.class, counted + likes);
		assertTrue(!likes(1).contains(Long.valueOf(1)));
		// another's post on the own wall may be deleted and restored
		focus("Boris was here");
		choose("Delete");
		// A deleted row shows the author's name with DELETED in place of the text. The server map
		// for post 2 has its "deleted" flag set to TRUE.
		waitRow(WallScreen.class, "Boris Archer | DELETED");
		assertEquals(Boolean.TRUE, post(2).get("deleted"));
		choose("Undo");
		waitRow(WallScreen.class, "Boris was here |");
		assertEquals(Boolean.FALSE, post(2).get("deleted"));
	}

	@Test
	public void thePeopleWhoLikedAPostComeTwentyAPage() throws Exception {
		addPost(530, 1, 1, 1350000000L, "Liked by many", null);
		// Users 2 to 22 are 21 likers, one more than a page holds. That gives "1-20 of 21" and
		// then "21-21 of 21".
		for (long uid = 2; uid <= 22; uid++) {
			likes(530).add(Long.valueOf(uid));
		}
		openFromMainMenu("Wall");
		Phone.select("All Posts");
		Phone.waitScreen(WallScreen.class);
		// The post has no comments and 21 likes, so its row ends in "| 0 | 21".
		focus("Liked by many | 0 | 21");
		Object before = Navigator.peek();
		choose("People Who Liked This");
		await(before);
		assertTrue(Phone.title(), Phone.title().endsWith("1-20 of 21"));
		String first = Phone.rows();
		focus("Next Page");
		before = Navigator.peek();
		Phone.press(-5);
		await(before);
		assertTrue(Phone.title(), Phone.title().endsWith("21-21 of 21"));
		String both = first + Phone.rows();
		for (long uid = 2; uid <= 22; uid++) {
			// Each liker's full name comes from the server's users list, so each uid has to appear
			// on one of the two pages.
			assertTrue(name(uid) + " on no page", both.indexOf(name(uid)) >= 0);
		}
	}

	@Test
	public void theCommentsOfAPostComeTwentyAPage() throws Exception {
		addPost(540, 1, 1, 1340000000L, "Much discussed", null);
		for (int i = 1; i <= 23; i++) {
			Map comment = new LinkedHashMap();
			comment.put("cid", Long.valueOf(5400 + i));
			// The authors alternate: odd i gives uid 3 and even i gives uid 2. Dates rise by 60
			// seconds, so Remark 23 is the newest comment.
			comment.put("uid", Long.valueOf(2 + i % 2));
			comment.put("date", Long.valueOf(1340000000L + i * 60));
			comment.put("text", "Remark " + i);
			comments(540).add(comment);
		}
		openFromMainMenu("Wall");
		Phone.select("All Posts");
		Phone.waitScreen(WallScreen.class);
		focus("Much discussed | 23 | 0");
		Object before = Navigator.peek();
		choose("Comments");
		await(before);
		assertEquals("Post Comments\n1-20 of 23", Phone.title());
		// newest first
		assertTrue(rows(), rows().indexOf("Remark 23") < rows().indexOf("Remark 22"));
		String first = rows();
		focus("Next Page");
		before = Navigator.peek();
		Phone.press(-5);
		await(before);
		assertEquals("Post Comments\n21-23 of 23", Phone.title());
		String both = first + rows();
		for (int i = 1; i <= 23; i++) {
			// The newline makes sure each remark ends its row, so "Remark 2" is not found inside
			// "Remark 23".
			assertTrue("Remark " + i + " on no page", both.indexOf("Remark " + i + "\n") >= 0);
		}
		// The second page of comments is expected to have no Add Comment row.
		assertTrue(rows(), rows().indexOf("Add Comment") < 0);
	}

	@Test
	public void aCommentIsAddedDeletedAndRestoredAndAnEmptyOrShortOneRefused() throws Exception {
		openFromMainMenu("Wall");
		Phone.select("All Posts");
		Phone.waitScreen(WallScreen.class);
		focus("Hello from the stand-in wall");
		Object before = Navigator.peek();
		choose("Comments");
		await(before);
		// The seeded post 1 has two comments before this test adds any.
		assertEquals("Post Comments\n1-2 of 2", Phone.title());
		assertTrue(rows(), rows().indexOf("Boris Archer | ") >= 0 && rows().indexOf("Clara Baker | ") >= 0);
		Phone.select("Add Comment");
		Phone.waitScreen(AddCommentPage.class);
		assertEquals("New Comment", Phone.title());
		// nothing typed, then one letter: the page refuses both and stays
		Phone.press(-6);
		assertEquals("Please enter comment text", Phone.dialog().getTitle());
		Phone.press(-5);
		focus("Your Comment: ");
		write("a");
		Phone.press(-6);
		assertEquals("Your comment is too short", Phone.dialog().getTitle());
		Phone.press(-5);
		// Neither refused attempt reached the server; its comment list still holds 2 entries.
		assertEquals(2, comments(1).size());
		write("Well said");
		Phone.press(-6);
		waitRow(CommentsScreen.class, "Well said");
		assertEquals("Post Comments\n1-3 of 3", Phone.title());
		// Finds the new comment by its text from any owner. Its uid is 1, the signed-in user. The
		// map is the object the server itself holds, so later flag changes can be seen through it.
		Map comment = find(comments(1), "text", "Well said", -1);
		assertEquals(Long.valueOf(1), comment.get("uid"));
		// The new comment's row is headed by the signed-in user's name, and that row is the one
		// deleted.
		focus("Alice Stub | ");
		choose("Delete");
		waitRow(CommentsScreen.class, "Alice Stub | DELETED");
		assertEquals(Boolean.TRUE, comment.get("deleted"));
		choose("Undo");
		// After Undo, the test waits for the DELETED row to disappear rather than for a particular
		// text, because the restored row shows the comment's own text again.
		Phone.waitFor("the comment back", new Phone.Condition() {
			public boolean holds() throws Exception {
				return rows().indexOf("Alice Stub | DELETED") < 0;
			}
		});
		assertEquals(Boolean.FALSE, comment.get("deleted"));
		// on the own wall the others' comments may be deleted too
		focus("Boris Archer | ");
		// commands() opens the focused row's menu, reads its labels and closes it again, so this
		// checks for the Delete entry without deleting anything.
		assertTrue(commands().indexOf("Delete") >= 0);
	}

	@Test
	public void theNewsFeedShowsFriendsPostsTakesLikesAndCommentsAndLoadsNewerOnes() throws Exception {
		// Seconds since the epoch, the unit the server's dates use. Posts one and two hours old
		// are recent enough for the feed.
		long now = System.currentTimeMillis() / 1000;
		addPost(700, 2, 2, now - 3600, "Boris: fresh news", null);
		addPost(701, 3, 3, now - 7200, "Clara: fresh news", null);
		openFromMainMenu("News");
		Phone.select("News Feed");
		Phone.waitScreen(NewsFeedActivity.class);
		assertEquals("News Feed\nTop 20", Phone.title());
		assertTrue(rows(), rows().indexOf("Boris Archer | ") >= 0 && rows().indexOf("Clara Baker | ") >= 0);
		// The post from one hour ago must be listed above the one from two hours ago. Both still
		// show no comments and no likes.
		assertTrue(rows(), rows().indexOf("Boris: fresh news | 0 | 0") < rows().indexOf("Clara: fresh news | 0 | 0"));
		focus("Boris: fresh news");
		choose("I like");
		waitRow(NewsFeedActivity.class, "Boris: fresh news | 0 | 1");
		assertTrue(likes(700).contains(Long.valueOf(1)));
		// The focus is still on the liked post, so Add Comment applies to post 700.
		choose("Add Comment");
		Phone.waitScreen(AddCommentPage.class);
		focus("Your Comment: ");
		write("Welcome back");
		Phone.press(-6);
		Phone.waitFor("the comment added", new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.dialog() != null;
			}
		});
		assertEquals("Your comment has been added", Phone.dialog().getTitle());
		Phone.press(-5);
		// Post 700 had no comments before this test, so its first comment is the one just written.
		assertEquals("Welcome back", ((Map) comments(700).get(0)).get("text"));
		// The row now shows 1 comment and 1 like.
		waitRow(NewsFeedActivity.class, "Boris: fresh news | 1 | 1");
		Object before = Navigator.peek();
		choose("Comments");
		await(before);
		assertTrue(Navigator.peek() instanceof CommentsScreen);
		assertTrue(rows(), rows().indexOf("Alice Stub | ") >= 0 && rows().indexOf("Welcome back") >= 0);
		Phone.press(-6);
		Phone.waitScreen(NewsFeedActivity.class);
		// a newer post comes on top with Last News
		addPost(702, 3, 3, now - 60, "Clara: newest news", "photo1_4");
		focus("Last News");
		Phone.press(-5);
		waitRow(NewsFeedActivity.class, "Clara: newest news");
		// Last News reloads the feed, and the newest post is listed above the older one.
		assertTrue(rows(), rows().indexOf("Clara: newest news") < rows().indexOf("Boris: fresh news"));
		// its photo, new to the list, loads
		focusPhotoAfter("Clara: newest news");
		thumbnail((PhotoItem) list().getSelected());
	}

	@Test
	public void itemsAttachedToPostsInTheNewsOpen() throws Exception {
		// Each attachment is a type followed by owner_id and id, as in photo3_5: owner 3, id 5.
		// These show up again below as file 3_5.png and photo id 5. Likewise video2_3 becomes
		// video id 3.
		addPost(710, 2, 2, System.currentTimeMillis() / 1000 - 600, "Boris shares things", "photo3_5,audio2_4,video2_3,note2_3,link2_7");
		openFromMainMenu("News");
		Phone.select("New Wall Posts");
		Phone.waitScreen(NewsFeedActivity.class);
		assertEquals("New Wall Posts\nTop 20", Phone.title());
		focus("Station Blues");
		choose("Add to My Music");
		// The test waits first for the track in user 1's audios on the server, then for the
		// confirmation dialog, because the dialog may show after the server call.
		Phone.waitFor("the track in my music", new Phone.Condition() {
			public boolean holds() {
				return find(Phone.server.state().audios, "title", "Station Blues", 1) != null;
			}
		});
		Phone.waitFor("the dialog", new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.dialog() != null;
			}
		});
		assertEquals("Audio file has been added", Phone.dialog().getTitle());
		Phone.press(-5);
		Phone.waitScreen(NewsFeedActivity.class);
		// The browser request is checked through its line on System.out, so the output goes to a
		// buffer for now. The finally block restores it even if a wait fails.
		java.io.PrintStream out = System.out;
		final java.io.ByteArrayOutputStream seen = new java.io.ByteArrayOutputStream();
		System.setOut(new java.io.PrintStream(seen, true));
		try {
			focus("Station Blues");
			choose("Open in Browser");
			Phone.waitFor("the track's address handed to the phone", new Phone.Condition() {
				public boolean holds() {
					return seen.toString().indexOf("the following URL: http://media.stub/audio/2_4.mp3") >= 0;
				}
			});
			// a link opens at its address, not its title
			focus("A page to open in the browser");
			choose("Open in Browser");
			Phone.waitFor("the link's address handed to the phone", new Phone.Condition() {
				public boolean holds() {
					return seen.toString().indexOf("the following URL: http://example.com/page7") >= 0;
				}
			});
		} finally {
			System.setOut(out);
		}
		openAttachment("Boris on stage", "Comments", VideoCommentsPage.class);
		// The comments screen belongs to the video whose id comes from video2_3.
		assertEquals("3", ((VideoCommentsPage) Navigator.peek()).video.id);
		backTo(NewsFeedActivity.class);
		openAttachment("Boris' diary", "Open", MembersScreen.class);
		assertEquals("Boris' diary", ((MembersScreen) Navigator.peek()).owner.title);
		backTo(NewsFeedActivity.class);
		openAttachment("Boris' diary", "Comments", NoteComments.class);
		backTo(NewsFeedActivity.class);
		focusPhotoAfter("Boris shares things");
		thumbnail((PhotoItem) list().getSelected());
		// saved under its owner and id, with the photo's bytes
		java.io.File saved = new java.io.File(System.getProperty("user.home"), ".microemulator/filesystem/c/3_5.png");
		// Creates the folder that the file browser lists as "c/". The saved file goes there under
		// the photo's owner and id.
		saved.getParentFile().mkdirs();
		choose("Save");
		waitRow(FileBrowser.class, "c/");
		Phone.select("c/");
		waitRow(FileBrowser.class, "[..]");
		// This key press is taken while the file browser shows the "c/" folder's contents, and the
		// save is confirmed with "File was saved".
		Phone.press(-7);
		assertEquals("File was saved", dialog());
		Phone.press(-5);
		byte[] head = new byte[4];
		java.io.FileInputStream in = new java.io.FileInputStream(saved);
		in.read(head);
		in.close();
		// The bytes at offsets 1 to 3 of a PNG file are the letters "PNG", so these three bytes
		// show that the image bytes were written.
		assertEquals("PNG", new String(head, 1, 3));
		Phone.waitScreen(NewsFeedActivity.class);
		focusPhotoAfter("Boris shares things");
		Object before = Navigator.peek();
		choose("Comments");
		// await returns the class name of the new top screen followed by its title.
		assertEquals("unnamed.PhotoCommentsScreen Photo Comments", await(before));
		assertEquals("5", ((PhotoCommentsScreen) Navigator.peek()).photo.id);
	}

	@Test
	public void itemsAttachedToPostsOnTheWallOpen() throws Exception {
		// Post 720 is on user 1's wall but comes from user 2. Post 721 carries two of user 1's own
		// photos.
		addPost(720, 1, 2, 1400000000L, "Boris brings things", "photo3_5,note2_3");
		addPost(721, 1, 1, 1400000001L, "Two of my photos", "photo1_2,photo1_3");
		openFromMainMenu("Wall");
		Phone.select("All Posts");
		Phone.waitScreen(WallScreen.class);
		// each photo is its own download
		focusPhotoAfter("Two of my photos");
		PhotoItem first = (PhotoItem) list().getSelected();
		// A tall photo row may take several presses to pass. Up to 5 presses are allowed until a
		// different cell is selected.
		for (int i = 0; i < 5 && list().getSelected() == first; i++) {
			Phone.press(-2);
		}
		// The two cells must end up with different Image objects, meaning each photo was loaded by
		// itself.
		assertTrue(thumbnail(first) != thumbnail((PhotoItem) list().getSelected()));
		focusPhotoAfter("Boris brings things");
		Object before = Navigator.peek();
		choose("Comments");
		assertEquals("unnamed.PhotoCommentsScreen Photo Comments", await(before));
		assertEquals("5", ((PhotoCommentsScreen) Navigator.peek()).photo.id);
		backTo(WallScreen.class);
		openAttachment("Boris' diary", "Open", MembersScreen.class);
		assertEquals("Dear diary...", ((MembersScreen) Navigator.peek()).owner.text);
		before = Navigator.peek();
		// The note view has its own Comments command, and it opens the same NoteComments screen
		// that the wall's row menu opens.
		Phone.command("Comments");
		assertEquals("unnamed.NoteComments Note Comments", await(before));
		backTo(WallScreen.class);
		openAttachment("Boris' diary", "Comments", NoteComments.class);
	}

	@Test
	public void theNewsShowsNewPhotosNewPhotoTagsAndNewFriends() throws Exception {
		// the seed's tags are older than the year the news reaches back
		openFromMainMenu("News");
		Phone.select("New Photo Tags");
		Phone.waitScreen(NewsFeedActivity.class);
		// With no news, the list holds just these two rows, each followed by the newline that
		// rows() adds.
		assertEquals("Last News\nNo News\n", rows());
		long now = System.currentTimeMillis() / 1000;
		// A photo of user 3's made five minutes ago and tagged with user 2. It should show as a
		// new photo of user 3 and as a new tag of user 2.
		Map photo = new LinkedHashMap();
		photo.put("pid", Long.valueOf(900));
		photo.put("aid", Long.valueOf(3));
		photo.put("owner_id", Long.valueOf(3));
		photo.put("created", Long.valueOf(now - 300));
		photo.put("text", "Lake");
		photo.put("comments", new ArrayList());
		List tags = new ArrayList();
		Map tag = new LinkedHashMap();
		tag.put("uid", Long.valueOf(2));
		tags.add(tag);
		photo.put("tags", tags);
		Phone.server.state().photos.add(photo);
		// Makes users 2 and 22 friends 100 seconds ago, under the key "2_22", so the friendship
		// falls inside the news window.
		Phone.server.state().makeFriends(2, 22);
		Phone.server.state().friendsSince.put("2_22", Long.valueOf(now - 100));
		openFromMainMenu("News");
		Phone.select("New Photos");
		Phone.waitScreen(NewsFeedActivity.class);
		assertTrue(rows(), rows().indexOf("Clara Baker | ") >= 0 && rows().indexOf("New photos count: 1") >= 0);
		// User 2 added no photo, so the new-photos news has no row for user 2.
		assertTrue(rows(), rows().indexOf("Boris Archer | ") < 0);
		focusPhotoAfter("New photos count: 1");
		thumbnail((PhotoItem) list().getSelected());
		Object before = Navigator.peek();
		choose("Comments");
		assertEquals("unnamed.PhotoCommentsScreen Photo Comments", await(before));
		assertEquals("900", ((PhotoCommentsScreen) Navigator.peek()).photo.id);
		backTo(NewsScreen.class);
		Phone.select("New Photo Tags");
		Phone.waitScreen(NewsFeedActivity.class);
		assertTrue(rows(), rows().indexOf("Boris Archer | ") >= 0 && rows().indexOf("New photo tags count: 1") >= 0);
		assertTrue(rows(), rows().indexOf("New photos count") < 0);
		backTo(NewsScreen.class);
		Phone.select("New Friends");
		Phone.waitScreen(NewsFeedActivity.class);
		assertTrue(rows(), rows().indexOf("Boris Archer | ") >= 0 && rows().indexOf("New friends count: 1") >= 0);
		focus("New friends count: 1");
		before = Navigator.peek();
		choose("New Friends");
		await(before);
		// Opening the new-friends item lists the users behind it, and user 22's name must be among
		// them.
		assertTrue(Navigator.peek() instanceof UserListScreen);
		assertTrue(Phone.rows(), Phone.rows().indexOf(name(22)) >= 0);
	}

	// ------------------------------------------------------------------ helpers

	/** Goes back to the main menu and selects the row. */
	private static void openFromMainMenu(String row) throws Exception {
		// Presses Back up to 10 times, closing any dialog first each time, so a test can start
		// from whatever screen the previous test left on top.
		for (int i = 0; i < 10 && !(Navigator.peek() instanceof MainMenu); i++) {
			if (Phone.dialog() != null) {
				Phone.press(-5);
			}
			Phone.press(-6);
		}
		Phone.waitScreen(MainMenu.class);
		// Moves the focus up 20 times so that selecting the row starts from the top of the menu.
		for (int i = 0; i < 20; i++) {
			Phone.press(-1);
		}
		Phone.select(row);
	}

	/** Presses Back until the screen on top is one of this class. */
	private static void backTo(Class screen) throws Exception {
		// Presses Back at most 5 times; if the screen is still not on top, waitScreen fails.
		for (int i = 0; i < 5 && !screen.isInstance(Navigator.peek()); i++) {
			Phone.press(-6);
		}
		Phone.waitScreen(screen);
	}

	/** Selects an attachment row, picks the command and waits for the screen it opens. */
	private static void openAttachment(String row, String command, Class screen) throws Exception {
		focus(row);
		Object before = Navigator.peek();
		choose(command);
		// The first word of await's result is the class name of the top screen. A dialog gives
		// "dialog" instead, which fails the check.
		assertEquals(screen.getName(), await(before).split(" ")[0]);
	}

	/**
	 * Builds a post in the same map form as the server's posts. The attachment key is added only
	 * when one is given, and the likes and comments lists start empty so that likes() and
	 * comments() can add to them.
	 */
	private static void addPost(long id, long owner, long from, long date, String text, String attachment) {
		Map post = new LinkedHashMap();
		post.put("id", Long.valueOf(id));
		post.put("owner_id", Long.valueOf(owner));
		post.put("from_id", Long.valueOf(from));
		post.put("date", Long.valueOf(date));
		post.put("text", text);
		if (attachment != null) {
			post.put("attachment", attachment);
		}
		post.put("likes", new ArrayList());
		post.put("comments", new ArrayList());
		Phone.server.state().posts.add(post);
	}

	/** The first item with this value under the key, of this owner (-1: of any). */
	private static Map find(List items, String key, Object value, long owner) {
		for (Iterator i = items.iterator(); i.hasNext();) {
			Map item = (Map) i.next();
			// Compares values as strings, so the value 1 matches a stored Long 1. An owner of -1
			// skips the owner_id check.
			if (String.valueOf(item.get(key)).equals(String.valueOf(value))
					&& (owner == -1 || String.valueOf(item.get("owner_id")).equals("" + owner))) {
				return item;
			}
		}
		return null;
	}

	private static Map post(long id) {
		for (Iterator i = Phone.server.state().posts.iterator(); i.hasNext();) {
			Map post = (Map) i.next();
			if (String.valueOf(post.get("id")).equals("" + id)) {
				return post;
			}
		}
		return null;
	}

	private static List likes(long post) {
		return (List) post(post).get("likes");
	}

	private static List comments(long post) {
		return (List) post(post).get("comments");
	}

	/**
	 * Counts the entries whose "deleted" flag is not TRUE. An entry without the flag counts as
	 * live.
	 */
	private static int live(List items) {
		int count = 0;
		for (Iterator i = items.iterator(); i.hasNext();) {
			if (!Boolean.TRUE.equals(((Map) i.next()).get("deleted"))) {
				count++;
			}
		}
		return count;
	}

	/** The texts of the live posts on the wall of user 1, only his own or all. */
	private static List wallTexts(boolean own) {
		List texts = new ArrayList();
		for (Iterator i = Phone.server.state().posts.iterator(); i.hasNext();) {
			Map post = (Map) i.next();
			// Keeps only posts on user 1's wall that are not flagged deleted. With own set, the
			// post also needs from_id 1.
			if (String.valueOf(post.get("owner_id")).equals("1") && !Boolean.TRUE.equals(post.get("deleted"))
					&& (!own || String.valueOf(post.get("from_id")).equals("1"))) {
				texts.add(post.get("text"));
			}
		}
		return texts;
	}

	private static String name(long uid) {
		for (Iterator i = Phone.server.state().users.iterator(); i.hasNext();) {
			Map user = (Map) i.next();
			if (String.valueOf(user.get("uid")).equals("" + uid)) {
				// Gives "first last" from the server's users, or null when the uid is unknown.
				return user.get("first_name") + " " + user.get("last_name");
			}
		}
		return null;
	}

	private static void waitRow(final Class type, final String part) throws Exception {
		Phone.waitFor(part, new Phone.Condition() {
			public boolean holds() throws Exception {
				// All three checks must hold together, so a screen of another type, or one not yet
				// shown, does not count even if its rows contain the text.
				return type.isInstance(Navigator.peek()) && Phone.shown() && rows().indexOf(part) >= 0;
			}
		});
	}

	/** Waits until another screen is on top, or a dialog shows; tells which. */
	private static String await(final Object before) throws Exception {
		Phone.waitFor("another screen or a dialog", new Phone.Condition() {
			public boolean holds() throws Exception {
				// && binds tighter than ||, so this means: a dialog, or a new top screen that is
				// shown.
				return Phone.dialog() != null || Navigator.peek() != before && Phone.shown();
			}
		});
		return Phone.dialog() != null ? "dialog " + Phone.dialog().getTitle()
				: Navigator.peek().getClass().getName() + " " + Phone.title();
	}

	/** Waits until the photo cell shows an image that came, not the placeholder, and gives it. */
	private static Image thumbnail(final PhotoItem cell) throws Exception {
		Phone.waitFor("the photo's image", new Phone.Condition() {
			public boolean holds() {
				// Compared by identity with the placeholder icon, so only an image that was loaded
				// passes.
				return cell.image != null && cell.image != Icons.getIcon(Icons.PLACEHOLDER, true);
			}
		});
		return cell.image;
	}

	/** Waits for a dialog and tells its text. */
	private static String dialog() throws Exception {
		Phone.waitFor("a dialog", new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.dialog() != null;
			}
		});
		return Phone.dialog().getTitle();
	}

	private static ItemList list() throws Exception {
		// Reads BaseScreen's private items field from the top screen. If there are several lists,
		// the last one wins; if there is none, the result is null.
		java.lang.reflect.Field field = BaseScreen.class.getDeclaredField("items");
		field.setAccessible(true);
		Component[] items = (Component[]) field.get(Navigator.peek());
		ItemList list = null;
		for (int i = 0; items != null && i < items.length; i++) {
			if (items[i] instanceof ItemList) {
				list = (ItemList) items[i];
			}
		}
		return list;
	}

	private static String text(ListItem row) {
		if (row instanceof PostItem) {
			PostItem post = (PostItem) row;
			// A post row is four parts joined by " | ". The other tests search for this exact
			// shape.
			return post.primaryPanel.text + " | " + post.details.text + " | " + post.countText + " | " + post.likeText;
		} else if (row instanceof CommentItem) {
			CommentItem item = (CommentItem) row;
			// A comment row is its title, followed by " | " and the subtitle only when the
			// subtitle has text.
			return item.titleText.text + (item.subtitleText != null && item.subtitleText.text != null
					? " | " + item.subtitleText.text : "");
		} else if (row instanceof TextInputScreen) {
			return ((TextInputScreen) row).text + " " + ((TextInputScreen) row).value;
		} else if (row instanceof MessageItem) {
			return ((MessageItem) row).text;
		}
		return String.valueOf(row);
	}

	/** The rows of the screen on top, posts with their details and their comment and like counts. */
	private static String rows() throws Exception {
		ListItem[] rows = list().getItems();
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < rows.length; i++) {
			// Every row is followed by a newline, including the last one, so a screen with no rows
			// gives an empty string.
			text.append(text(rows[i])).append('\n');
		}
		return text.toString();
	}

	/** Moves up to the first row, then down to the first row that shows this text. */
	private static void focus(String part) throws Exception {
		// Goes up at most 80 times to reach the first row, then down at most 80 times until the
		// selected row's text contains the part. On failure, the assertion prints all the rows.
		for (int i = 0; i < 80 && list().getSelected() != list().getItems()[0]; i++) {
			Phone.press(-1);
		}
		for (int i = 0; i < 80 && text(list().getSelected()).indexOf(part) < 0; i++) {
			Phone.press(-2);
		}
		assertTrue(part + " not in\n" + rows(), text(list().getSelected()).indexOf(part) >= 0);
	}

	/** Moves to the row with this text, then down to the photo after it (a tall row may take more than a key). */
	private static void focusPhotoAfter(String part) throws Exception {
		focus(part);
		// A photo that follows a tall row may need up to 5 extra presses down.
		for (int i = 0; i < 5 && !(list().getSelected() instanceof PhotoItem); i++) {
			Phone.press(-2);
		}
		assertTrue(rows(), list().getSelected() instanceof PhotoItem);
	}

	/** The labels of the menu the focused row opens; the menu is closed again. */
	private static String commands() throws Exception {
		Phone.press(-5);
		ItemList menu = menu();
		StringBuffer labels = new StringBuffer();
		ListItem[] items = menu.getItems();
		for (int i = 0; i < items.length; i++) {
			labels.append(text(items[i])).append('\n');
		}
		Phone.press(-7);
		return labels.toString();
	}

	private static ItemList menu() throws Exception {
		java.lang.reflect.Field field = M2CScreen.class.getDeclaredField("itemList");
		field.setAccessible(true);
		// Reads M2CScreen's private itemList, which holds the menu opened by the -5 press. If it
		// is null, "no menu" is reported.
		ItemList menu = (ItemList) field.get(M2CScreen.getInstance());
		assertTrue("no menu", menu != null);
		return menu;
	}

	/** Selects the focused row, which opens its menu, and picks the command with this label. */
	private static void choose(String label) throws Exception {
		Phone.press(-5);
		Phone.choose(label);
	}

	/** Selects the focused text field, types the text into the text box it opens and confirms it. */
	private static void write(String text) throws Exception {
		final Display display = Display.getDisplay(FBMidlet.getMidlet());
		// Waits until the canvas is the current display and no dialog is open, so the -5 press
		// opens the text field instead of going to a dialog.
		Phone.waitFor("the canvas", new Phone.Condition() {
			public boolean holds() {
				return display.getCurrent() == M2CScreen.getInstance() && !M2CScreen.getInstance().hasDialog();
			}
		});
		Phone.press(-5);
		Phone.type(text);
	}
}
