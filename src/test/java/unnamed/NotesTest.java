/*
 * Drives the notes screens end to end through Phone: listing your own and friends' notes with
 * paging, writing a note, deleting a note after a question, and adding, deleting and restoring a
 * note comment, plus its likes. The class signs in once, and before each test it walks back to the
 * notes menu. Tests change the server state reached through Phone.server.state() to set up data,
 * then read the same maps back to check what the screens sent. The helpers pick, focus and
 * enterText move the selection with key presses, and waitIdle and waitRow poll through
 * Phone.waitFor until the screen settles.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;


import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.vk.main.Phone;

/** Jobs 26 and 27: notes (list, open, new, delete) and note comments (add, delete, undo, likes). */
public class NotesTest {

	/**
	 * Runs once for the whole class, so every test shares one signed-in session; the English start
	 * comes first because the assertions compare English labels.
	 */
	@BeforeClass
	public static void signIn() throws Exception {
		Phone.startInEnglish();
		Phone.signIn();
	}

	/** Each test starts from the notes menu. */
	@Before
	public void toTheNotesMenu() throws Exception {
		// At most 10 steps, each followed by waitIdle, so a screen that never leads back cannot
		// loop forever; if the menu is still not reached, the waitScreen below fails the test.
		for (int i = 0; i < 10 && !(Navigator.peek() instanceof NotesScreen); i++) {
			if (Navigator.peek() instanceof MainMenu) {
				pick("Notes");
			} else if (Navigator.peek() instanceof AddCommentPage) {
				// its left soft key sends, the right one goes back
				Phone.press(-7);
			} else {
				// Any other screen is left with -6, which goes back here, while on the compose
				// page it would send.
				Phone.press(-6);
			}
			waitIdle();
		}
		Phone.waitScreen(NotesScreen.class);
	}

	@Test
	public void myNotesOpenANoteAndFriendsNotes() throws Exception {
		// The trailing space after the first label is part of the expected row text.
		assertEquals("My Notes \nMy Friends' Notes\nNew Note\n", Phone.rows());
		pick("My Notes");
		Phone.waitScreen(NotesScreen2.class);
		// Only the first 8 characters, the length of "My Notes", are compared, so anything the
		// title carries after them is ignored.
		assertEquals("My Notes", Phone.title().substring(0, 8));
		assertTrue(Phone.rows(), Phone.rows().indexOf("Shopping list\nFirst note\n") >= 0);
		pick("First note");
		Phone.choose("Open");
		Phone.waitScreen(MembersScreen.class);
		assertEquals("Note", Phone.title());
		assertEquals("First note\n", Phone.rows());
		// Two backs: the note view returns to the notes list, then the list returns to the notes
		// menu.
		Phone.press(-6);
		Phone.press(-6);
		Phone.waitScreen(NotesScreen.class);
		// a friend writes 21 more, older notes: 22 in all, a page of 20 and a second page
		for (int i = 1; i <= 21; i++) {
			Phone.server.state().call(2, "notes.add", args("title", "Old " + i, "text", "t"), false);
			// Dates go down by one per note (Old 1 at 1300000000 - 1, Old 21 at 1300000000 - 21),
			// so newest-first order shows Old 1 right after the existing friend note and Old 21
			// last. That gives 1 + 19 rows on page one and Old 20 and Old 21 on page two.
			last(Phone.server.state().notes).put("date", new Long(1300000000L - i));
		}
		pick("My Friends' Notes");
		Phone.waitScreen(NotesScreen2.class);
		assertTrue(Phone.title(), Phone.title().startsWith("Friends Notes"));
		assertTrue(Phone.rows(), Phone.rows().startsWith("Boris' diary\nOld 1\n"));
		assertTrue(Phone.rows(), Phone.rows().endsWith("Old 19\nNext Page\n"));
		assertTrue(Phone.rows(), Phone.rows().indexOf("First note") < 0);
		pick("Next Page");
		// The second page loads after the key press, so the test polls for its first row before
		// comparing all rows.
		waitRow("Old 20");
		assertEquals("Previous Page\nOld 20\nOld 21\n", Phone.rows());
	}

	@Test
	public void aNewNoteIsPublishedAndAnEmptyOneRefused() throws Exception {
		pick("New Note");
		Phone.waitScreen(AddCommentPage.class);
		assertEquals("New Note", Phone.title());
		// the left soft key sends: nothing typed yet
		Phone.press(-6);
		// The text is checked before the title: with both empty, only the text message appears.
		assertEquals("Please enter note text", Phone.dialog().getTitle());
		Phone.press(-5);
		enterText("Bought a phone");
		Phone.press(-6);
		assertEquals("Please enter note title", Phone.dialog().getTitle());
		Phone.press(-5);
		focus(TextInputItem.class);
		Phone.type("Today");
		Phone.press(-6);
		// Publishing answers later, so the test waits for any dialog before reading its title.
		Phone.waitFor("the published dialog", new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.dialog() != null;
			}
		});
		assertEquals("Your note has been published", Phone.dialog().getTitle());
		Phone.press(-5);
		// The new note is expected at the end of the server's notes list; owner_id 1 is the
		// signed-in account.
		Map note = last(Phone.server.state().notes);
		assertEquals("Today", note.get("title"));
		assertEquals("Bought a phone", note.get("text"));
		assertEquals(1L, ((Number) note.get("owner_id")).longValue());
	}

	@Test
	public void deletingANoteAsksFirstAndNoKeepsIt() throws Exception {
		// The note is added straight into the server state as account 1, and the map is kept so
		// the deleted flag can be read after the UI acts.
		Phone.server.state().call(1, "notes.add", args("title", "To delete", "text", "x"), false);
		Map note = last(Phone.server.state().notes);
		pick("My Notes");
		Phone.waitScreen(NotesScreen2.class);
		pick("To delete");
		Phone.choose("Delete");
		assertEquals("Are you sure you want to delete this note?", Phone.dialog().getTitle());
		answer(false);
		// After No, the flag must not be TRUE; it may be absent or false.
		assertFalse(Boolean.TRUE.equals(note.get("deleted")));
		pick("To delete");
		Phone.choose("Delete");
		answer(true);
		Phone.waitFor("the note deleted", new Phone.Condition() {
			public boolean holds() throws Exception {
				// Either outcome ends the wait, but the asserts below require the row to stay and
				// be marked DELETED.
				return Phone.rows().indexOf("To delete") < 0 || subtitles().indexOf("DELETED") >= 0;
			}
		});
		assertEquals(Boolean.TRUE, note.get("deleted"));
		assertTrue(subtitles(), subtitles().indexOf("DELETED") >= 0);
		// a deleted note offers neither Open nor Delete
		pick("To delete");
		Command2[] commands = Navigator.peek().getCommands();
		// A null command array and an empty one both count as no commands.
		assertEquals(0, commands == null ? 0 : commands.length);
	}

	@Test
	public void noteCommentsAddDeleteUndoAndLikes() throws Exception {
		pick("My Notes");
		Phone.waitScreen(NotesScreen2.class);
		pick("First note");
		Phone.choose("Open");
		Phone.waitScreen(MembersScreen.class);
		Phone.command("Comments");
		Phone.waitScreen(NoteComments.class);
		assertTrue(Phone.title(), Phone.title().startsWith("Note Comments"));
		// Two menu rows come first, then the existing comments.
		assertEquals("People Who Liked This\nAdd Comment\nBoris Archer\n", Phone.rows());
		pick("Add Comment");
		Phone.waitScreen(AddCommentPage.class);
		enterText("A");
		Phone.press(-6);
		// A one-character comment is refused before anything is sent.
		assertEquals("Your comment is too short", Phone.dialog().getTitle());
		Phone.press(-5);
		enterText("Agreed");
		Phone.press(-6);
		Phone.waitScreen(NoteComments.class);
		waitRow("Alice Stub");
		// The comment is read from the first note in the server state, and the newest one is taken
		// from the end of its comments list.
		List comments = (List) first(Phone.server.state().notes).get("comments");
		Map added = (Map) comments.get(comments.size() - 1);
		assertEquals("Agreed", added.get("message"));
		// the new comment is the second row after the two menu rows
		pick("Alice Stub");
		Phone.choose("Delete");
		Phone.waitFor("the comment deleted", new Phone.Condition() {
			public boolean holds() throws Exception {
				return subtitles().indexOf("DELETED") >= 0;
			}
		});
		assertEquals(Boolean.TRUE, added.get("deleted"));
		pick("Alice Stub");
		Phone.choose("Undo");
		Phone.waitFor("the comment back", new Phone.Condition() {
			public boolean holds() throws Exception {
				return subtitles().indexOf("DELETED") < 0;
			}
		});
		// Undo sets the flag back to FALSE rather than removing the key, so the same map is
		// checked.
		assertEquals(Boolean.FALSE, added.get("deleted"));
		// two people like the note
		first(Phone.server.state().notes).put("likes", new java.util.ArrayList(java.util.Arrays.asList(new Long[] { 2L, 3L })));
		pick("People Who Liked This");
		Phone.waitScreen(LikesScreen.class);
		waitRow("Boris Archer");
		assertEquals("Boris Archer\nClara Baker\n", Phone.rows());
	}

	@Test
	public void aNoteAttachedToAPostOpensAndShowsItsComments() throws Exception {
		Map post = new java.util.HashMap();
		post.put("id", new Long(901));
		post.put("owner_id", new Long(1));
		post.put("from_id", new Long(1));
		post.put("date", new Long(1400000000L));
		post.put("text", "Boris' note");
		// The attachment string is stored as-is; the wall row then shows the attached note's
		// title, not the post text.
		post.put("attachment", "note2_3");
		Phone.server.state().posts.add(post);
		// Backs out one screen at a time, waiting for dialogs to clear, until the main menu is on
		// top.
		while (!(Navigator.peek() instanceof MainMenu)) {
			Phone.press(-6);
			waitIdle();
		}
		pick("Wall");
		Phone.waitScreen(WallScreen2.class);
		pick("My Posts");
		Phone.waitScreen(WallScreen.class);
		waitRow("Boris' diary");
		pick("Boris' diary");
		Phone.choose("Open");
		Phone.waitScreen(MembersScreen.class);
		assertEquals("Boris' diary\n", Phone.rows());
		Phone.press(-6);
		Phone.waitScreen(WallScreen.class);
		pick("Boris' diary");
		Phone.choose("Comments");
		Phone.waitScreen(NoteComments.class);
		// An attached note with no comments still shows both menu rows, then a single "No
		// Comments" row.
		assertEquals("People Who Liked This\nAdd Comment\nNo Comments\n", Phone.rows());
	}

	/**
	 * Reads the arguments as key, value, key, value, so the count must be even; for example
	 * ("title", "x", "text", "t") gives {title=x, text=t}.
	 */
	private static Map args(String... pairs) {
		Map map = new java.util.HashMap();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return map;
	}

	private static Map first(List list) {
		return (Map) list.get(0);
	}

	private static Map last(List list) {
		return (Map) list.get(list.size() - 1);
	}

	/** Answers the question on screen: Yes is the left button, No the right. */
	private static void answer(boolean yes) throws Exception {
		// -3 or -4 moves onto Yes or No, -5 presses it, and waitIdle waits until the question is
		// gone.
		Phone.press(yes ? -3 : -4);
		Phone.press(-5);
		waitIdle();
	}

	private static void waitIdle() throws Exception {
		Phone.waitFor("no dialog", new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.dialog() == null;
			}
		});
	}

	private static void waitRow(final String text) throws Exception {
		Phone.waitFor(text, new Phone.Condition() {
			public boolean holds() throws Exception {
				// A substring match, so any row containing the text, even inside a longer row,
				// ends the wait.
				return Phone.rows().indexOf(text) >= 0;
			}
		});
	}

	/** The second lines of the screen's rows. */
	private static String subtitles() throws Exception {
		// Only CommentItem rows add a line, each ending in a newline; with no such rows the result
		// is an empty string.
		StringBuffer text = new StringBuffer();
		ListItem[] rows = Phone.list().getItems();
		for (int i = 0; i < rows.length; i++) {
			if (rows[i] instanceof CommentItem) {
				text.append(((CommentItem) rows[i]).subtitleText.text).append('\n');
			}
		}
		return text.toString();
	}

	/** Moves up to the row with this text if it is above, else down as Phone.select does, and selects it. */
	private static void pick(String row) throws Exception {
		// Presses up while the selected row's title does not start with the text. It stops at once
		// if the text is on no row, and after at most 21 presses, since i > 20 breaks before the
		// limit of 40. Rows that are not CommentItems give "null" and so never match.
		for (int i = 0; i < 40 && !String.valueOf(commandLabel(Phone.list().getSelected())).startsWith(row); i++) {
			if (Phone.rows().indexOf(row) < 0 || i > 20) {
				break;
			}
			Phone.press(-1);
		}
		// Phone.select then finds the row from wherever the selection stopped.
		Phone.select(row);
	}

	/** Selects the first row of this type on the screen and presses fire on it. */
	private static void focus(Class type) throws Exception {
		ListItem[] rows = Phone.list().getItems();
		// Walks from the last row to the first, selecting each match, so the selection left is the
		// first matching row; with no match the selection is unchanged and fire is still pressed.
		for (int i = rows.length - 1; i >= 0; i--) {
			if (type.isInstance(rows[i])) {
				Phone.list().select(rows[i]);
			}
		}
		Phone.press(-5);
	}

	/** Opens the multi-line text row of the compose screen and types the text into its box. */
	private static void enterText(String text) throws Exception {
		focus(TextInputScreen.class);
		Phone.type(text);
	}

	private static String commandLabel(ListItem item) {
		// Non-comment rows have no title here, so they give null.
		return item instanceof CommentItem ? ((CommentItem) item).titleText.text : null;
	}

}
