/*
 * Drives the messages screens through the Phone harness and checks them against the server's
 * message list, a list of maps with mid, from, to, date, body and read_state. Each test starts
 * from the messages menu, which it reaches by backing out to the main menu. Tests add messages
 * with add and compute expected titles and row counts from the same list with count and alive.
 * texts reads the rows of the top screen by reflection, and pick moves to the top of the list
 * before it selects a row.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.vk.main.Icons;
import com.vk.main.M2CScreen;
import com.vk.main.Phone;

/**
 * Messages: the lists of the messages menu, search, delete and undo, deleting a dialog (MessagesForm,
 * MessagesScreen); a conversation, paged, a reply and marking read (HistoryScreen); a new message with
 * attachments picked from photos, music, videos and documents (AddCommentPage mode 1, AttachmentsScreen).
 */
public class MessagesTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.startInEnglish();
		Phone.signIn();
	}

	@Before
	public void toTheMessagesMenu() throws Exception {
		// Backs out at most ten times. Any dialog is dismissed first so the key reaches the
		// screen, and the bound keeps the test from hanging if the main menu never comes.
		for (int i = 0; i < 10 && !(Navigator.peek() instanceof MainMenu); i++) {
			if (M2CScreen.getInstance().hasDialog()) {
				M2CScreen.getInstance().dismissDialog();
			}
			Phone.press(-6);
			Phone.settle();
		}
		pick("Messages");
		Phone.settle();
		assertTrue(Navigator.peek() instanceof MessagesForm);
	}

	@Test
	public void theInboxPagesByTwentyAndUnreadAndOutboxListTheirOwn() throws Exception {
		// 22 more messages to uid 1 make sure the inbox runs past one page of twenty.
		add(4, 1, 22, "Old note", 1);
		int inbox = count(-1, 1, false);
		pick("Inbox");
		Phone.settle();
		assertEquals("Inbox\n1-20 of " + inbox, Phone.title());
		// Twenty message rows plus one more row give 21 newlines.
		assertEquals(20 + 1, occurrences(texts(), "\n"));
		assertTrue(texts(), texts().endsWith("Next Page\n"));
		pick("Next Page");
		Phone.settle();
		assertEquals("Inbox\n21-" + inbox + " of " + inbox, Phone.title());
		// the oldest, and none of the first page again
		assertTrue(texts(), texts().indexOf("Old note 1\n") >= 0);
		// If the inbox held 27, page two would be titled 21-27 of 27 and would have 7 message rows
		// plus one more row, 8 lines in all.
		assertEquals(inbox - 20 + 1, occurrences(texts(), "\n"));
		Phone.press(-6);
		Phone.settle();
		pick("Unread");
		Phone.settle();
		// Both ends of the range equal the unread count, so all unread messages fit on one page.
		assertEquals("Unread\n1-" + count(-1, 1, true) + " of " + count(-1, 1, true), Phone.title());
		assertTrue(texts(), texts().indexOf("Clara Baker: I uploaded the holiday photos.") >= 0);
		assertTrue(texts(), texts().indexOf("Hi Alice") < 0);
		Phone.press(-6);
		Phone.settle();
		pick("Outbox");
		Phone.settle();
		// Outbox lists messages from uid 1 to anyone, one line for each message and no extra row,
		// so it holds no more than twenty here.
		assertEquals(count(1, -1, false), occurrences(texts(), "\n"));
		assertTrue(texts(), texts().indexOf("Boris Archer: Fine, thanks Boris!") >= 0);
	}

	@Test
	public void aMessageDeletedFromAListComesBackWithUndo() throws Exception {
		pick("Outbox");
		Phone.settle();
		pick("Boris");
		Phone.choose("Delete");
		Phone.settle();
		// Delete only marks the message: the row reads DELETED and the server map gets deleted
		// true, which Undo sets back to false without removing the key.
		assertTrue(texts(), texts().indexOf("Boris Archer: DELETED") >= 0);
		assertEquals(Boolean.TRUE, message(2).get("deleted"));
		pick("Boris");
		Phone.choose("Undo");
		Phone.settle();
		assertTrue(texts(), texts().indexOf("Boris Archer: Fine, thanks Boris!") >= 0);
		assertEquals(Boolean.FALSE, message(2).get("deleted"));
	}

	@Test
	public void aMessageGoneFromTheServerCannotBeDeletedAndTheErrorIsShown() throws Exception {
		add(6, 1, 1, "Short-lived", 1);
		pick("Inbox");
		Phone.settle();
		// The message is removed from the server after the list has loaded, so the row still shows
		// it, and the delete call fails with the server's error, which the dialog title carries.
		Phone.server.state().messages.remove(last());
		pick("Felix");
		Phone.choose("Delete");
		waitForDialog();
		assertTrue(Phone.dialog().getTitle(), Phone.dialog().getTitle().indexOf("mid not found") >= 0);
		Phone.press(-5);
		// After the error the row keeps its text and is not marked DELETED.
		assertTrue(texts(), texts().indexOf("Felix Evans: Short-lived 1") >= 0);
	}

	@Test
	public void searchFindsMessagesByTheirTextAndAnEmptySearchAsksNothing() throws Exception {
		pick("Search");
		// An empty query sends no request: the screen stays a MessagesScreen with no rows.
		Phone.type("");
		Phone.settle();
		assertEquals("", texts());
		assertTrue(Navigator.peek() instanceof MessagesScreen);
		pick("Search");
		Phone.type("thanks");
		Phone.settle();
		// Only one message contains thanks, so the title reads 1-1 of 1 and texts holds exactly
		// that row.
		assertEquals("Search\n1-1 of 1", Phone.title());
		assertEquals("Boris Archer: Fine, thanks Boris!\n", texts());
		pick("Search");
		Phone.type("you");
		Phone.settle();
		assertTrue(texts(), texts().indexOf("Boris Archer: See you tomorrow at the station.\n") >= 0);
		assertTrue(texts(), texts().indexOf("Clara Baker: Did you take the pictures?\n") >= 0);
		// a search screen stands in place of the one before
		Phone.press(-6);
		Phone.settle();
		assertTrue(Navigator.peek() instanceof MessagesForm);
	}

	@Test
	public void deletingADialogAsksFirstAndNoKeepsIt() throws Exception {
		// Two messages from uid 7 and one to uid 7 give three messages between the two users, as
		// alive(7) counts.
		add(7, 1, 2, "Greta says", 1);
		add(1, 7, 1, "Alice answers", 1);
		pick("Dialogs");
		Phone.settle();
		pick("Greta");
		Phone.choose("Delete");
		waitForDialog();
		assertEquals("Are you sure you want to clear the whole message history between this user and you?\n"
				+ "This action is irreversible.", Phone.dialog().getTitle());
		// No is the button selected first
		Phone.press(-5);
		Phone.settle();
		assertEquals(3, alive(7));
		assertTrue(texts(), texts().indexOf("Greta Fisher") >= 0);
		pick("Greta");
		Phone.choose("Delete");
		waitForDialog();
		// Moving off No, which is selected first, before pressing confirms the deletion; alive(7)
		// drops to 0 and a second dialog confirms it.
		Phone.press(-3);
		Phone.press(-5);
		waitForDialog();
		assertEquals("Message history cleared", Phone.dialog().getTitle());
		assertEquals(0, alive(7));
		assertTrue(texts(), texts().indexOf("Greta Fisher") < 0);
	}

	@Test
	public void aConversationPagesAndAReplyJoinsItAtTheTop() throws Exception {
		// 23 older messages from uid 2 push the conversation past twenty, so it has a second page.
		add(2, 1, 23, "Earlier", 1);
		int total = alive(2);
		pick("Dialogs");
		Phone.settle();
		pick("Boris");
		Phone.choose("Open");
		Phone.settle();
		assertEquals("Boris Archer\n1-20 of " + total, Phone.title());
		// the keys bring every message into view, down to Next Page and back up to New Message
		assertEquals("", unseenOnTheWay(-2, "Next Page"));
		assertEquals("", unseenOnTheWay(-1, "New Message"));
		// each message under its author's name
		assertTrue(texts(), texts().indexOf("Alice Stub: Fine, thanks Boris!") >= 0);
		assertTrue(texts(), texts().indexOf("Boris Archer: Hi Alice, how are you?") >= 0);
		pick("Next Page");
		Phone.settle();
		assertEquals("Boris Archer\n21-" + total + " of " + total, Phone.title());
		assertTrue(texts(), texts().indexOf("Boris Archer: Earlier 1\n") >= 0);
		pick("Previous Page");
		Phone.settle();
		pick("New Message");
		Phone.settle();
		assertEquals("New Message", Phone.title());
		assertTrue(Phone.rows(), Phone.rows().indexOf("Boris Archer") >= 0);
		// Send with no text
		Phone.press(-6);
		waitForDialog();
		assertEquals("Please enter message text", Phone.dialog().getTitle());
		Phone.press(-5);
		Phone.press(-5);
		Phone.type("On my way");
		Phone.press(-6);
		waitForDialog();
		assertEquals("Your message has been sent", Phone.dialog().getTitle());
		// The sent message is the last map in the server list; its to is Long 2, the peer of the
		// conversation.
		Map sent = last();
		assertEquals("On my way", sent.get("body"));
		assertEquals(Long.valueOf(2), sent.get("to"));
		Phone.press(-5);
		Phone.waitFor("the reply in the conversation", new Phone.Condition() {
			public boolean holds() throws Exception {
				// The reply comes first under New Message, above the newest earlier message, and
				// the total in the title grows by one.
				return texts().startsWith("New Message\nAlice Stub: On my way\nBoris Archer: See you tomorrow");
			}
		});
		assertEquals("Boris Archer\n1-21 of " + (total + 1), Phone.title());
	}

	@Test
	public void anUnreadMessageOpenedFromTheInboxIsMarkedReadOnTheWayBack() throws Exception {
		// Message 3 starts unread; opening it and going back must set read_state to 1 on the
		// server.
		assertEquals(Long.valueOf(0), message(3).get("read_state"));
		pick("Inbox");
		Phone.settle();
		pick("Boris Archer");
		Phone.choose("Open");
		Phone.waitFor("the message", new Phone.Condition() {
			public boolean holds() {
				return Navigator.peek() instanceof HistoryScreen;
			}
		});
		Phone.settle();
		// A message opened from the inbox shows alone under New Message, in full.
		assertEquals("New Message\nBoris Archer: See you tomorrow at the station.\n", texts());
		Phone.press(-6);
		Phone.settle();
		assertTrue(Navigator.peek() instanceof MessagesScreen);
		assertEquals(Long.valueOf(1), message(3).get("read_state"));
	}

	@Test
	public void aLongMessageOpenedFromTheInboxOrASearchShowsWholeUnderItsTime() throws Exception {
		String text = "The ferry to the harbour leaves at nine, so bring the tickets, the map of the old town, two warm "
				+ "coats and the camera, and do not forget that the museum closes early on the first Sunday of May";
		add(8, 1, 1, text, 1);
		pick("Inbox");
		Phone.settle();
		// the list holds the 50-character preview, the message screen the whole text
		assertTrue(texts(), texts().indexOf("Hugo Gordon: " + text.substring(0, 50) + "\n") >= 0);
		pick("Hugo");
		Phone.choose("Open");
		Phone.waitScreen(HistoryScreen.class);
		assertEquals("New Message\nHugo Gordon: " + text + " 1\n", texts());
		// under the minute it was sent
		String sent = new java.text.SimpleDateFormat("d.MM.yyyy H:mm").format(new java.util.Date(1200000000000L));
		// Row 1 is the message, since the New Message row is row 0.
		assertEquals(sent + "\n" + text + " 1", ((CommentItem) Phone.list().getItems()[1]).subtitleText.text);
		Phone.press(-6);
		Phone.waitScreen(MessagesScreen.class);
		Phone.press(-6);
		Phone.waitScreen(MessagesForm.class);
		pick("Search");
		Phone.type("harbour");
		Phone.settle();
		pick("Hugo");
		Phone.choose("Open");
		Phone.waitScreen(HistoryScreen.class);
		// Opened from a search, the message also shows in full, not as the list preview.
		assertEquals("New Message\nHugo Gordon: " + text + " 1\n", texts());
	}

	@Test
	public void aNewMessageWithAPhotoATrackAVideoAndADocumentReachesTheConversation() throws Exception {
		pick("New Message");
		Phone.settle();
		// Sending before a recipient is chosen is refused.
		Phone.press(-6);
		waitForDialog();
		assertEquals("Please select user", Phone.dialog().getTitle());
		Phone.press(-5);
		pick("To:");
		Phone.settle();
		pick("All Friends");
		Phone.settle();
		pick("Elena");
		Phone.settle();
		assertTrue(Navigator.peek() instanceof AddCommentPage);
		pick("Subject:");
		Phone.type("Things to see");
		pick("Attachment");
		Phone.settle();
		pick("Photo");
		Phone.settle();
		pick("Albums");
		Phone.settle();
		pick("Holidays");
		Phone.settle();
		// the first photo of the album, the newest
		Phone.press(-2);
		Phone.press(-5);
		Phone.settle();
		assertTrue(Navigator.peek() instanceof AttachmentsScreen);
		// The thumbnail loads later; the wait ends once the first PhotoItem holds an image other
		// than the placeholder icon.
		Phone.waitFor("the picked photo's thumbnail", new Phone.Condition() {
			public boolean holds() throws Exception {
				ListItem[] rows = Phone.list().getItems();
				for (int i = 0; i < rows.length; i++) {
					if (rows[i] instanceof PhotoItem) {
						Image image = ((PhotoItem) rows[i]).image;
						return image != null && image != Icons.getIcon(Icons.PLACEHOLDER, true);
					}
				}
				return false;
			}
		});
		pick("Audio");
		Phone.settle();
		pick("All Audio Files");
		Phone.settle();
		pick("Null Pointer");
		Phone.settle();
		pick("Video");
		Phone.settle();
		pick("Videos Of Me");
		Phone.settle();
		pick("Boris on stage");
		Phone.settle();
		pick("Document");
		Phone.settle();
		pick("readme.txt");
		Phone.settle();
		// Picked items are listed newest first under the four kind rows, and the photo row adds an
		// empty line to texts.
		assertEquals("Photo\nAudio\nVideo\nDocument\nreadme.txt: 0.03 KB, txt\nBoris on stage: 05:00\n"
				+ "Exceptional: 03:23\n\n", texts());
		// a picked item can be taken out again
		pick("Boris on stage");
		Phone.choose("Delete");
		Phone.settle();
		assertEquals("Photo\nAudio\nVideo\nDocument\nreadme.txt: 0.03 KB, txt\nExceptional: 03:23\n\n", texts());
		// the right soft key takes them to the message
		Phone.press(-7);
		Phone.settle();
		assertTrue(Phone.rows(), Phone.rows().indexOf("Attachment (3)") >= 0);
		Phone.press(-6);
		waitForDialog();
		assertEquals("Your message has been sent", Phone.dialog().getTitle());
		Map sent = last();
		assertEquals(Long.valueOf(5), sent.get("to"));
		assertEquals("Things to see", sent.get("title"));
		// The attachment field joins the three remaining items, newest first, without the video
		// taken out.
		assertEquals("doc1_1,audio1_2,photo1_2", sent.get("attachment"));
		Phone.press(-5);
		Phone.settle();
		pick("Dialogs");
		Phone.settle();
		pick("Elena");
		Phone.choose("Open");
		Phone.settle();
		// The attachments show in the conversation under the sent message, the document first and
		// then the track.
		assertTrue(texts(), texts().indexOf("readme.txt: 0.03 KB, txt\nNull Pointer: Exceptional\n") >= 0);
	}

	// ---- helpers

	private static int added;

	/** Adds n messages to the stand-in's state, the first the oldest; their mids are 5000 on. */
	private static void add(long from, long to, int n, String text, long read) {
		// Dates run up from 1200000000 seconds, one second apart, and bodies end in i+1, so "Old
		// note 1" is the oldest of its batch. added is never reset, so mids stay unique across the
		// tests of the class.
		for (int i = 0; i < n; i++) {
			Map m = new LinkedHashMap();
			m.put("mid", Long.valueOf(5000 + added++));
			m.put("from", Long.valueOf(from));
			m.put("to", Long.valueOf(to));
			m.put("date", Long.valueOf(1200000000L + i));
			m.put("title", " ... ");
			m.put("body", text + " " + (i + 1));
			m.put("read_state", Long.valueOf(read));
			Phone.server.state().messages.add(m);
		}
	}

	private static Map last() {
		// The last map in the server list, where add puts new messages and where the tests find
		// the one just sent.
		return (Map) Phone.server.state().messages.get(Phone.server.state().messages.size() - 1);
	}

	private static Map message(long mid) {
		// Matches mids as longs, since the maps hold Number values; returns null if no mid
		// matches.
		for (Iterator i = Phone.server.state().messages.iterator(); i.hasNext();) {
			Map m = (Map) i.next();
			if (((Number) m.get("mid")).longValue() == mid) {
				return m;
			}
		}
		return null;
	}

	/** Messages not deleted from (from, -1 for any) to (to, -1 for any), only unread ones if asked. */
	private static int count(long from, long to, boolean unread) {
		int n = 0;
		for (Iterator i = Phone.server.state().messages.iterator(); i.hasNext();) {
			Map m = (Map) i.next();
			// Deleted messages are skipped in every count, as the lists leave them out.
			if (!Boolean.TRUE.equals(m.get("deleted")) && (from == -1 || ((Number) m.get("from")).longValue() == from)
					&& (to == -1 || ((Number) m.get("to")).longValue() == to)
					&& (!unread || ((Number) m.get("read_state")).longValue() == 0)) {
				n++;
			}
		}
		return n;
	}

	/** Messages not deleted between the signed-in user and this one. */
	private static int alive(long peer) {
		return count(1, peer, false) + count(peer, 1, false);
	}

	private static int occurrences(String text, String part) {
		int n = 0;
		// Searches again from one past each match, so matches that overlap are counted; for a
		// single newline it makes no difference.
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
			n++;
		}
		return n;
	}

	/** The rows of the screen on top, a line each: title, and ": " and the text under it where there is one. */
	private static String texts() throws Exception {
		// The rows are in BaseScreen's private items field, read by reflection from the top
		// screen; components that are not an ItemList add nothing.
		java.lang.reflect.Field field = BaseScreen.class.getDeclaredField("items");
		field.setAccessible(true);
		Component[] items = (Component[]) field.get(Navigator.peek());
		StringBuffer text = new StringBuffer();
		for (int i = 0; items != null && i < items.length; i++) {
			ListItem[] rows = items[i] instanceof ItemList ? ((ItemList) items[i]).getItems() : new ListItem[0];
			for (int j = 0; j < rows.length; j++) {
				if (rows[j] instanceof CommentItem) {
					CommentItem row = (CommentItem) rows[j];
					text.append(row.titleText.text);
					if (row.subtitleText.text != null) {
						String under = row.subtitleText.text;
						// the date line of a message
						if (under.indexOf('\n') >= 0 && under.indexOf(':') < under.indexOf('\n')) {
							under = under.substring(under.indexOf('\n') + 1);
						}
						text.append(": ").append(under);
					}
				} else if (rows[j] instanceof PhotoItem) {
					// A photo row adds an empty line, so a photo shows as a blank line in the
					// output.
					text.append("");
				} else {
					// Other kinds of rows add nothing, not even a newline.
					continue;
				}
				text.append('\n');
			}
		}
		return text.toString();
	}

	/**
	 * From the selected row, presses the key until the row with this title is selected; tells the rows that never
	 * came into view on the way.
	 */
	private static String unseenOnTheWay(int key, String title) throws Exception {
		ItemList list = Phone.list();
		java.util.Set seen = new java.util.HashSet();
		// At most 200 presses, so a list whose row never gets selected still ends the loop; any
		// row visible at any step counts as seen.
		for (int i = 0; i < 200; i++) {
			ListItem[] rows = list.getItems();
			for (int j = 0; j < rows.length; j++) {
				if (rows[j].isVisible()) {
					seen.add(rows[j]);
				}
			}
			if (list.getSelected() instanceof CommentItem && title.equals(((CommentItem) list.getSelected()).titleText.text)) {
				break;
			}
			Phone.press(key);
		}
		StringBuffer unseen = new StringBuffer();
		ListItem[] rows = list.getItems();
		for (int j = 0; j < rows.length; j++) {
			// Only message rows are reported as unseen, each by its subtitle.
			if (!seen.contains(rows[j]) && rows[j] instanceof CommentItem) {
				unseen.append(((CommentItem) rows[j]).subtitleText.text).append('\n');
			}
		}
		return unseen.toString();
	}

	private static void waitForDialog() throws Exception {
		Phone.waitFor("a dialog", new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.dialog() != null;
			}
		});
	}

	/** Selects the row with this text, from the top of the list. */
	private static void pick(String row) throws Exception {
		// Thirty presses of -1 bring the selection to the first row of any list up to that length,
		// so Phone.select searches from the first row.
		for (int i = 0; i < 30; i++) {
			Phone.press(-1);
		}
		Phone.select(row);
	}

}
