/*
 * Drives the music, video and video comment screens through the Phone harness and checks them
 * against the server's audios, videos and users lists. Each test starts on the main menu with no
 * dialog open, backing out from wherever the previous test ended. Tests that add tracks, videos,
 * comments or likes to the server state take them out again, so later tests find the seed data.
 * Saved files are compared byte for byte with the server's seed bytes in the c folder under the
 * user's home. Opening in the browser is checked through log lines that recordLog captures.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;


import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.vk.main.FBMidlet;
import com.vk.main.M2CScreen;
import com.vk.main.Phone;

/** Music, videos and video comments (jobs 23-25), reached from the main menu. */
public class MusicVideoTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.startInEnglish();
		Phone.signIn();
	}

	@Before
	public void home() throws Exception {
		// as the program leaves it; recordLog turns it on
		Log.enabled = FBMidlet.DEBUG_MODE;
		// At most twelve steps. An open dialog is dismissed instead of backing out, and after each
		// back press the loop waits until the top screen changes, so one slow transition is not
		// counted as two.
		for (int i = 0; i < 12 && !(Navigator.peek() instanceof MainMenu && !M2CScreen.getInstance().hasDialog()); i++) {
			// before is final so the anonymous Condition can read it.
			final Object before = Navigator.peek();
			if (M2CScreen.getInstance().hasDialog()) {
				Phone.press(-5);
				continue;
			}
			Phone.press(-6);
			Phone.waitFor("the screen below", new Phone.Condition() {
				public boolean holds() {
					return Navigator.peek() != before;
				}
			});
		}
		assertTrue(Navigator.peek() instanceof MainMenu);
	}

	@Test
	public void myTracksPageByTwentyAndADeletedTrackComesBackWithUndo() throws Exception {
		for (int i = 0; i < 22; i++) {
			// 22 tracks owned by uid 1, with aids from 100 up, give All Audio Files more than one
			// page of twenty.
			Phone.server.state().audios.add(item("aid", 100 + i, "owner_id", 1, "artist", "Filler", "title", "Track " + i, "duration", 60));
		}
		pick("Music");
		pick("All Audio Files");
		Phone.waitScreen(MusicListScreen.class);
		String first = Phone.rows();
		assertTrue(first, first.startsWith("The Placeholders - Mock Song\n"));
		// Twenty track rows plus one more row give 21 lines.
		assertEquals(first, 20 + 1, first.split("\n").length);
		pick("Next Page");
		Phone.waitFor("page 2", new Phone.Condition() {
			public boolean holds() throws Exception {
				return Navigator.peek() instanceof MusicListScreen && Phone.rows().indexOf("Filler - Track 21") >= 0;
			}
		});
		assertTrue(Phone.rows(), Phone.rows().indexOf("Mock Song") < 0);
		// Page two has six lines, and none of them is the top track of page one.
		assertEquals(Phone.rows(), 1 + 5, Phone.rows().split("\n").length);
		pick("Previous Page");
		Phone.waitFor("page 1", new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.rows().startsWith("The Placeholders - Mock Song\n");
			}
		});
		pick("The Placeholders - Mock Song");
		Phone.choose("Delete");
		Phone.waitFor("the deleted row", new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.rows().startsWith("DELETED\n");
			}
		});
		// Delete marks the server track deleted and the row reads DELETED; Undo sets the flag to
		// false without removing the key.
		assertEquals(Boolean.TRUE, audio(1, 1).get("deleted"));
		pick("DELETED");
		Phone.choose("Undo");
		Phone.waitFor("the track back", new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.rows().startsWith("The Placeholders - Mock Song\n");
			}
		});
		assertEquals(Boolean.FALSE, audio(1, 1).get("deleted"));
		// Takes the 22 tracks off the end of the list, so they must still be the last 22 entries
		// there.
		for (int i = 0; i < 22; i++) {
			Phone.server.state().audios.remove(Phone.server.state().audios.size() - 1);
		}
	}

	@Test
	public void anAlbumShowsItsOwnTracks() throws Exception {
		pick("Music");
		pick("Albums");
		Phone.waitScreen(AlbumListScreen.class);
		pick("Favourites");
		Phone.waitScreen(MusicListScreen.class);
		assertEquals("Favourites", Phone.title());
		assertEquals("The Placeholders - Mock Song\nNull Pointer - Exceptional\n", Phone.rows());
	}

	@Test
	public void aFoundTrackIsAddedToMineSavedToAFileAndOpenedInTheBrowser() throws Exception {
		pick("Music");
		pick("Search");
		Phone.type("blues");
		Phone.waitScreen(MusicListScreen.class);
		Phone.waitFor("the found track", new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.rows().indexOf("Boris Band - Station Blues") >= 0;
			}
		});
		// Splitting with limit -1 counts the matches, so the search shows the track exactly once.
		assertEquals(1, Phone.rows().split("Station Blues", -1).length - 1);
		Phone.select("Boris Band - Station Blues");
		Phone.choose("Add to My Music");
		waitDialog("Audio file has been added");
		Phone.press(-5);
		// Adding makes exactly one copy owned by uid 1 that is not marked deleted.
		assertEquals(1, count(Phone.server.state().audios, "Station Blues", 1));

		File saved = new File(phoneRoot(), "Boris Band - Station Blues.mp3");
		// A file left by an earlier run is deleted first, so the byte comparison reads this save.
		saved.delete();
		Phone.select("Boris Band - Station Blues");
		Phone.choose("Save");
		saveIntoC();
		waitDialog("File was saved");
		Phone.press(-5);
		assertArrayEquals(Phone.server.state().seedBytes(null, "mp3_b64"), read(saved));

		// Capturing starts before the command, so the line for the platform request is caught.
		final List opened = recordLog();
		Phone.select("Boris Band - Station Blues");
		Phone.choose("Open in Browser");
		Phone.waitFor("the browser", new Phone.Condition() {
			public boolean holds() {
				return opened.toString().indexOf("platformRequest: http://media.stub/audio/2_4.mp3") >= 0;
			}
		});
	}

	@Test
	public void theTrackSearchPagesByItsTotal() throws Exception {
		for (int i = 0; i < 22; i++) {
			Phone.server.state().audios.add(item("aid", 200 + i, "owner_id", 3, "artist", "Delta", "title", "Blues " + i, "duration", 60));
		}
		// The finally block takes the 22 tracks out again even when a wait fails.
		try {
			pick("Music");
			pick("Search");
			Phone.type("blues");
			Phone.waitFor("the found tracks", new Phone.Condition() {
				public boolean holds() throws Exception {
					return Navigator.peek() instanceof MusicListScreen && Phone.title().endsWith("1-20 of 23");
				}
			});
			pick("Next Page");
			Phone.waitFor("page 2", new Phone.Condition() {
				public boolean holds() throws Exception {
					return Phone.title().endsWith("21-23 of 23");
				}
			});
			// The 23 results are the 22 added tracks plus one seed track, so page two holds 3,
			// counted across both title patterns.
			assertEquals(3, Phone.rows().split("Delta - Blues|Station Blues", -1).length - 1);
		} finally {
			for (int i = 0; i < 22; i++) {
				Phone.server.state().audios.remove(Phone.server.state().audios.size() - 1);
			}
		}
	}

	@Test
	public void anEmptySearchSendsNothing() throws Exception {
		pick("Music");
		pick("Search");
		Object search = Navigator.peek();
		Phone.type("");
		// A fixed wait gives any request time to start; the same screen must stay on top with the
		// sprite hidden.
		Thread.sleep(300);
		assertTrue(Navigator.peek() == search);
		assertTrue(!M2CScreen.getInstance().isSpriteVisible());
		assertTrue(Phone.rows(), Phone.rows().endsWith("No Music\n"));
	}

	@Test
	public void myVideosPageByTwentyAndOneIsDeleted() throws Exception {
		for (int i = 0; i < 21; i++) {
			// 21 videos owned by uid 1 push View All Videos onto a second page; the checks below
			// expect Cat jumps on page one and Clip 0 on page two.
			Phone.server.state().videos.add(item("vid", 100 + i, "owner_id", 1, "title", "Clip " + i, "duration", 10, "date", 1200000000 + i));
		}
		pick("Videos");
		pick("Videos Of Me");
		Phone.waitScreen(VideoListForm.class);
		// the videos the user is tagged on
		assertTrue(Phone.title(), Phone.title().startsWith("Videos Of Me"));
		assertTrue(Phone.rows(), Phone.rows().indexOf("Boris on stage\n") >= 0);
		assertTrue(Phone.rows(), Phone.rows().indexOf("Cat jumps") < 0);
		Phone.press(-6);
		Phone.waitScreen(VideosScreen.class);
		pick("View All Videos");
		Phone.waitScreen(VideoListForm.class);
		// The total counts every video owned by uid 1 that is not marked deleted.
		final int mine = count(Phone.server.state().videos, null, 1);
		assertTrue(Phone.title(), Phone.title().endsWith("1-20 of " + mine));
		assertTrue(Phone.rows(), Phone.rows().indexOf("Cat jumps\n") >= 0 && Phone.rows().indexOf("Clip 0\n") < 0);
		pick("Next Page");
		Phone.waitFor("page 2", new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.title().endsWith("21-" + mine + " of " + mine);
			}
		});
		assertTrue(Phone.rows(), Phone.rows().indexOf("Clip 0\n") >= 0 && Phone.rows().indexOf("Cat jumps") < 0);
		pick("Previous Page");
		Phone.waitFor("page 1", new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.title().endsWith("1-20 of " + mine);
			}
		});
		pick("Cat jumps");
		Phone.choose("Delete");
		Phone.waitFor("the deleted row", new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.rows().indexOf("DELETED\n") >= 0 && Phone.rows().indexOf("Cat jumps") < 0;
			}
		});
		assertEquals(Boolean.TRUE, video(1, 2).get("deleted"));
		// The flag and the added clips are removed so later tests find the video list as seeded.
		video(1, 2).remove("deleted");
		for (int i = 0; i < 21; i++) {
			Phone.server.state().videos.remove(Phone.server.state().videos.size() - 1);
		}
	}

	@Test
	public void aFoundVideoIsAddedToMineAndOpenedInTheBrowser() throws Exception {
		pick("Videos");
		pick("Search");
		Phone.type("boris");
		Phone.waitScreen(VideoListForm.class);
		Phone.waitFor("the found video", new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.rows().indexOf("Boris on stage") >= 0;
			}
		});
		Phone.select("Boris on stage");
		Phone.choose("Add to My Videos");
		waitDialog("Video file has been added");
		Phone.press(-5);
		int mine = 0;
		for (Object o : Phone.server.state().videos) {
			if ("Boris on stage".equals(((Map) o).get("title")) && ((Number) ((Map) o).get("owner_id")).longValue() == 1) {
				mine++;
			}
		}
		assertEquals(1, mine);
		final List opened = recordLog();
		Phone.select("Boris on stage");
		Phone.choose("Open in Browser");
		Phone.waitFor("the browser", new Phone.Condition() {
			public boolean holds() {
				return opened.toString().indexOf("platformRequest: http://media.stub/video_page/2_3") >= 0;
			}
		});
	}

	@Test
	public void theSearchSortsByDurationAndKeepsOnlyHighDefinitionWhenAsked() throws Exception {
		// both search options off: by date, every definition
		com.vk.main.Settings.getInstance().fullscreen = false;
		com.vk.main.Settings.getInstance().historyEnabled = false;
		pick("Videos");
		pick("Search");
		Phone.type("t");
		Phone.waitScreen(VideoListForm.class);
		Phone.waitFor("the found videos", new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.rows().indexOf("Test drive") >= 0;
			}
		});
		assertTrue(Phone.rows(), Phone.rows().matches("(?s).*Boris on stage.*Cat jumps.*Test drive.*"));
		pick("By duration");
		Phone.waitFor("the videos by duration", new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.rows().matches("(?s).*Boris on stage.*Test drive.*Cat jumps.*");
			}
		});
		pick("High-definition");
		Phone.waitFor("the HD videos", new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.rows().matches("(?s).*Boris on stage.*Test drive.*") && Phone.rows().indexOf("Cat jumps") < 0;
			}
		});
	}

	@Test
	public void deletingAVideoThatIsAlreadyGoneShowsTheError() throws Exception {
		pick("Videos");
		pick("View All Videos");
		Phone.waitScreen(VideoListForm.class);
		// the video goes from the server while the list shows it
		Map gone = video(1, 1);
		// The index is kept so the finally block puts the video back at the same place in the
		// list.
		int at = Phone.server.state().videos.indexOf(gone);
		Phone.server.state().videos.remove(at);
		try {
			pick("Test drive");
			Phone.choose("Delete");
			Phone.waitFor("the error", new Phone.Condition() {
				public boolean holds() throws Exception {
					return Phone.dialog() != null;
				}
			});
			// The error dialog's title carries the server's message, which names the vid.
			assertTrue(Phone.dialog().getTitle(), Phone.dialog().getTitle().indexOf("vid") >= 0);
			Phone.press(-5);
			assertTrue(Phone.rows(), Phone.rows().indexOf("Test drive") >= 0);
		} finally {
			Phone.server.state().videos.add(at, gone);
		}
	}

	@Test
	public void aVideosCommentsTagsAndLikesAreShown() throws Exception {
		// Likes from uid 2 and uid 3 go on the server video before its page opens and are cleared
		// at the end.
		List likes = (List) video(1, 1).get("likes");
		likes.add(Long.valueOf(2));
		likes.add(Long.valueOf(3));
		openComments("Test drive");
		// name joins the first and last name from the server users list.
		assertTrue(Phone.rows(), Phone.rows().indexOf(name(2) + "\n") >= 0);
		pick("Tagged on Video");
		Phone.waitScreen(UsersList.class);
		assertEquals(name(2) + "\n", Phone.rows());
		Phone.press(-6);
		Phone.waitScreen(VideoCommentsPage.class);
		pick("People Who Liked This");
		Phone.waitScreen(LikesScreen.class);
		assertTrue(Phone.rows(), Phone.rows().indexOf(name(2)) >= 0 && Phone.rows().indexOf(name(3)) >= 0);
		likes.clear();
	}

	@Test
	public void aCommentIsAddedAndDeletedAndATooShortOneIsRefused() throws Exception {
		openComments("Test drive");
		pick("Add Comment");
		Phone.waitScreen(AddCommentPage.class);
		Phone.press(-2);
		Phone.press(-5);
		// A one-letter comment is refused with a dialog, and the add page stays on top.
		Phone.type("x");
		Phone.press(-6);
		waitDialog("Your comment is too short");
		Phone.press(-5);
		assertTrue(Navigator.peek() instanceof AddCommentPage);
		Phone.press(-5);
		Phone.type("Nice one");
		Phone.press(-6);
		Phone.waitScreen(VideoCommentsPage.class);
		// the new comment comes on top of the one that was there
		Phone.waitFor("the new comment", new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.rows().indexOf(name(1) + "\n") >= 0;
			}
		});
		// The new comment by uid 1 is listed above the existing one by uid 2.
		assertTrue(Phone.rows(), Phone.rows().indexOf(name(1) + "\n") < Phone.rows().indexOf(name(2) + "\n"));
		List comments = (List) video(1, 1).get("comments");
		// The server appends comments, so the last in the video's list is the new one.
		final Map comment = (Map) comments.get(comments.size() - 1);
		assertEquals("Nice one", comment.get("message"));
		pick(name(1));
		Phone.choose("Delete");
		Phone.waitFor("the comment deleted", new Phone.Condition() {
			public boolean holds() {
				return Boolean.TRUE.equals(comment.get("deleted"));
			}
		});
		// The comment is removed after the delete so later tests find the original comments.
		comments.remove(comment);
	}

	@Test
	public void commentsPageByTwenty() throws Exception {
		List comments = (List) video(1, 2).get("comments");
		for (int i = 0; i < 22; i++) {
			// 22 comments from uid 2 on video 2 give its comments page more than one page.
			comments.add(item("cid", 500 + i, "from_id", 2, "date", 1300000900 + i, "message", "Comment " + i));
		}
		openComments("Cat jumps");
		assertTrue(Phone.rows(), Phone.rows().indexOf("Next Page") >= 0);
		pick("Next Page");
		Phone.waitFor("page 2", new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.rows().indexOf("Previous Page") >= 0;
			}
		});
		// Page two holds two comments by uid 2, the ones beyond twenty.
		assertEquals(Phone.rows(), 2, Phone.rows().split(name(2) + "\n", -1).length - 1);
		comments.clear();
	}

	@Test
	public void aVideoStreamIsSavedToAFile() throws Exception {
		pick("Videos");
		pick("View All Videos");
		Phone.waitScreen(VideoListForm.class);
		// a video with an flv stream only
		pick("Cat jumps");
		Phone.choose("Save");
		Phone.waitScreen(VideoSaveFilePage.class);
		// The save page lists one row for each stream; a video with only an flv stream shows
		// quality n/a.
		assertEquals("type: video/x-flv quality: n/a\n", Phone.rows());
		Phone.press(-6);
		Phone.waitScreen(VideoListForm.class);
		// an HD video without flv, from its comments page
		pick("Test drive");
		Phone.choose("Comments");
		Phone.waitScreen(VideoCommentsPage.class);
		// Acting on the first row of the comments page opens the same kind of menu, with Save.
		top();
		Phone.press(-5);
		Phone.choose("Save");
		Phone.waitScreen(VideoSaveFilePage.class);
		assertEquals("type: video/mp4 quality: 240\ntype: video/mp4 quality: 360\n", Phone.rows());
		pick("type: video/mp4 quality: 360");
		saveIntoC();
		waitDialog("File was saved");
		Phone.press(-5);
		File saved = new File(phoneRoot(), "Test drive.mp4");
		assertArrayEquals(Phone.server.state().seedBytes(null, "video_b64"), read(saved));
	}

	@Test
	public void aFriendsMusicAndVideosComeFromTheirProfile() throws Exception {
		pick("Friends");
		pick("All Friends");
		Phone.waitScreen(UserListScreen.class);
		pick(name(2));
		Phone.choose("Profile");
		Phone.waitScreen(ProfileScreen.class);
		pick("Music");
		pick("All Audio Files");
		Phone.waitScreen(MusicListScreen.class);
		assertEquals("Music " + name(2), Phone.title());
		assertEquals("Boris Band - Station Blues\n", Phone.rows());
		// not mine: no Delete, but Add to My Music
		pick("Boris Band - Station Blues");
		// The menu for another user's track has Save, Open in Browser and Add to My Music, but no
		// Delete.
		assertEquals("Save, Open in Browser, Add to My Music", commands());
		Phone.press(-7);
		Phone.press(-6);
		Phone.waitScreen(MusicScreen.class);
		Phone.press(-6);
		Phone.waitScreen(ProfileScreen.class);
		pick("Videos");
		Phone.waitScreen(VideosScreen.class);
		// counted as the list it opens, not as his friends
		assertTrue(Phone.rows(), Phone.rows().startsWith("Videos Of " + name(2) + " (1)\n"));
		pick("Videos Of " + name(2));
		Phone.waitScreen(VideoListForm.class);
		assertEquals("Videos Of " + name(2) + "\n1-1 of 1", Phone.title());
		assertTrue(Phone.rows(), Phone.rows().startsWith("Test drive\n"));
		Phone.press(-6);
		Phone.waitScreen(VideosScreen.class);
		pick("View All Videos");
		Phone.waitScreen(VideoListForm.class);
		// View All Videos of a friend is titled Videos plus the name, while Videos Of plus the
		// name lists the videos they are tagged on.
		assertEquals("Videos " + name(2) + "\n1-1 of 1", Phone.title());
		assertTrue(Phone.rows(), Phone.rows().startsWith("Boris on stage\n"));
	}

	private static void openComments(String video) throws Exception {
		pick("Videos");
		pick("View All Videos");
		Phone.waitScreen(VideoListForm.class);
		pick(video);
		Phone.choose("Comments");
		Phone.waitScreen(VideoCommentsPage.class);
	}

	private static String name(long uid) {
		for (Object o : Phone.server.state().users) {
			Map u = (Map) o;
			if (((Number) u.get("uid")).longValue() == uid) {
				return u.get("first_name") + " " + u.get("last_name");
			}
		}
		return null;
	}

	private static Map video(long owner, long vid) {
		for (Object o : Phone.server.state().videos) {
			Map v = (Map) o;
			if (((Number) v.get("vid")).longValue() == vid && ((Number) v.get("owner_id")).longValue() == owner) {
				return v;
			}
		}
		return null;
	}

	/**
	 * Builds a map from alternating keys and values; an Integer value is stored as Long, so
	 * item("aid", 100) puts Long 100. An odd number of arguments throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static Map item(Object... pairs) {
		Map m = new LinkedHashMap();
		for (int i = 0; i < pairs.length; i += 2) {
			m.put(pairs[i], pairs[i + 1] instanceof Integer ? Long.valueOf(((Integer) pairs[i + 1]).intValue()) : pairs[i + 1]);
		}
		return m;
	}

	private static Map audio(long owner, long aid) {
		for (Object o : Phone.server.state().audios) {
			Map a = (Map) o;
			if (((Number) a.get("aid")).longValue() == aid && ((Number) a.get("owner_id")).longValue() == owner) {
				return a;
			}
		}
		return null;
	}

	/**
	 * Counts items owned by owner that are not marked deleted and, unless title is null, have
	 * exactly this title.
	 */
	private static int count(List items, String title, long owner) {
		int n = 0;
		for (Object o : items) {
			Map a = (Map) o;
			if ((title == null || title.equals(a.get("title"))) && ((Number) a.get("owner_id")).longValue() == owner && !Boolean.TRUE.equals(a.get("deleted"))) {
				n++;
			}
		}
		return n;
	}

	private static File phoneRoot() {
		// The c folder under the user's home that the program's file browser shows as c/, where
		// saveIntoC saves.
		return new File(System.getProperty("user.home"), ".microemulator/filesystem/c");
	}

	private static byte[] read(File file) throws Exception {
		return java.nio.file.Files.readAllBytes(file.toPath());
	}

	/** In the folder browser the save opens: into c/, and the right soft key picks it. */
	private static void saveIntoC() throws Exception {
		Phone.waitScreen(FileBrowser.class);
		Phone.waitFor("the roots", new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.rows().indexOf("c/") >= 0;
			}
		});
		// The folder is created before it is opened, so the save has a place to go.
		phoneRoot().mkdirs();
		pick("c/");
		Phone.waitFor("the folder c/", new Phone.Condition() {
			public boolean holds() throws Exception {
				// The c/ folder is open once its listing starts with its own name and then the
				// parent row.
				return Phone.rows().startsWith("c/\n[..]");
			}
		});
		Phone.press(-7);
	}

	private static void waitDialog(final String title) throws Exception {
		// Waits for any dialog and then requires its title, so a different dialog fails the test
		// with both titles shown.
		Phone.waitFor(title, new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.dialog() != null;
			}
		});
		assertEquals(title, Phone.dialog().getTitle());
	}

	/** Adds a sink to the program's log that keeps its lines. */
	private static List recordLog() throws Exception {
		final List lines = new ArrayList();
		Log.enabled = true;
		java.lang.reflect.Field field = Log.class.getDeclaredField("sinks");
		field.setAccessible(true);
		// Copies the static sinks array with one more listener that keeps each line, and writes it
		// back; the listener stays for the rest of the run.
		NetworkListener[] sinks = (NetworkListener[]) field.get(null);
		NetworkListener[] more = new NetworkListener[sinks.length + 1];
		System.arraycopy(sinks, 0, more, 0, sinks.length);
		more[sinks.length] = new NetworkListener() {
			public void accept(String line) {
				lines.add(line);
			}
		};
		field.set(null, more);
		return lines;
	}

	/** Selects the row with this text, moving up to the first row first. */
	private static void pick(String row) throws Exception {
		top();
		Phone.select(row);
	}

	/** The labels of the item's menu that selecting a row opened. */
	private static String commands() throws Exception {
		// The open item menu is M2CScreen's private itemList, read by reflection; each item in it
		// is cast to CommentItem.
		java.lang.reflect.Field field = M2CScreen.class.getDeclaredField("itemList");
		field.setAccessible(true);
		ListItem[] items = ((ItemList) field.get(M2CScreen.getInstance())).getItems();
		StringBuffer labels = new StringBuffer();
		for (int i = 0; i < items.length; i++) {
			labels.append(i > 0 ? ", " : "").append(((CommentItem) items[i]).titleText.text);
		}
		return labels.toString();
	}

	private static void top() throws Exception {
		// Forty presses of -1 move the selection to the first row of any list up to that length.
		for (int i = 0; i < 40; i++) {
			Phone.press(-1);
		}
	}
}
