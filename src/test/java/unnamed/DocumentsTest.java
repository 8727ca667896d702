package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.sound.sampled.spi.AudioFileReader;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.vk.main.Phone;

/**
 * Jobs 28 to 31: documents (list, pages, upload from the phone's files, save to a folder, delete), the file
 * browser over the phone's JSR-75 roots, a wiki page opened from the news, the sound on new messages.
 */
public class DocumentsTest {

	private static File files;

	@BeforeClass
	public static void signIn() throws Exception {
		Phone.startInEnglish();
		// MicroEmulator's file system keeps its roots under this folder, so c and e become the two
		// roots the browser lists at "/".
		files = new File(System.getProperty("user.home"), ".microemulator/filesystem");
		new File(files, "c").mkdirs();
		new File(files, "e/docs").mkdirs();
		write(new File(files, "e/docs/report.txt"), "quarterly numbers");
		write(new File(files, "e/docs/notes.txt"), "n");
		Phone.signIn();
	}

	/** Each test starts from the main menu. */
	@Before
	public void toTheMainMenu() throws Exception {
		// At most 10 backs: the upload screen goes back with the right soft key (-7) and other
		// screens with the left (-6); waitIdle makes each press wait until no dialog shows.
		for (int i = 0; i < 10 && !(Navigator.peek() instanceof MainMenu); i++) {
			Phone.press(Navigator.peek() instanceof UploadScreen ? -7 : -6);
			waitIdle();
		}
		Phone.waitScreen(MainMenu.class);
	}

	@Test
	public void documentsListAndSaveOneToAFolder() throws Exception {
		openDocuments();
		assertTrue(Phone.rows(), Phone.rows().startsWith("Add Document\nreadme.txt\ndata.csv\n"));
		pick("readme.txt");
		Phone.choose("Save");
		Phone.waitScreen(FileBrowser.class);
		assertEquals("Select Folder", Phone.title());
		waitFolder("/");
		// The root view lists the path "/" as its first row, then the two roots made in signIn.
		assertEquals("/\nc/\ne/\n", Phone.rows());
		pick("c/");
		waitFolder("c/");
		// the right soft key takes the folder shown
		Phone.press(-7);
		waitDialog();
		assertEquals("File was saved", Phone.dialog().getTitle());
		Phone.press(-5);
		assertEquals("Hello from the stand-in document store.\n", read(new File(files, "c/readme.txt")));
		// the next save starts in the folder chosen last
		pick("data.csv");
		Phone.choose("Save");
		Phone.waitScreen(FileBrowser.class);
		// Only a folder view shows "[..]", and the root view does not, so this row proves the
		// browser reopened in c/ rather than at "/".
		waitRow("[..]");
		Phone.press(-7);
		waitDialog();
		Phone.press(-5);
		assertEquals("a,b\n1,2\n", read(new File(files, "c/data.csv")));
	}

	@Test
	public void aDocumentIsUploadedFromThePhonesFilesAndNoFileIsRefused() throws Exception {
		openDocuments();
		pick("Add Document");
		Phone.waitScreen(UploadScreen.class);
		assertEquals("Document Upload", Phone.title());
		// the left soft key uploads: no file chosen yet
		Phone.press(-6);
		assertEquals("Please select a file", Phone.dialog().getTitle());
		Phone.press(-5);
		// Selecting the file field and pressing fire opens the file browser.
		focus(TextInputItem.class);
		Phone.waitScreen(FileBrowser.class);
		assertEquals("Select File", Phone.title());
		waitRow("e/");
		pick("e/");
		waitFolder("e/");
		pick("docs/");
		waitFolder("e/docs/");
		// the files in the order the file system lists them
		assertTrue(Phone.rows(), Phone.rows().startsWith("e/docs/\n[..]\n"));
		assertTrue(Phone.rows(), Phone.rows().indexOf("\nnotes.txt\n") > 0 && Phone.rows().indexOf("\nreport.txt\n") > 0);
		// split drops the trailing empty string, so four rows (e/docs/, [..], notes.txt,
		// report.txt) give a length of 4, plus 1 is 5.
		assertEquals(5, Phone.rows().split("\n").length + 1);
		// up a folder; a folder is not a file: the right soft key does nothing on it
		pick("[..]");
		waitFolder("e/");
		pick("docs/");
		// On a folder row the right soft key must leave the browser on screen rather than take the
		// folder as a file.
		Phone.press(-7);
		assertTrue(Navigator.peek() instanceof FileBrowser);
		waitFolder("e/docs/");
		pick("report.txt");
		Phone.press(-7);
		Phone.waitScreen(UploadScreen.class);
		// The text from "report" to the end is only "report.txt\n", so the chosen file name is the
		// screen's last row.
		assertEquals("report.txt\n", Phone.rows().substring(Phone.rows().indexOf("report")));
		Phone.press(-6);
		waitDialog();
		assertEquals("File(s) uploaded successfully", Phone.dialog().getTitle());
		Phone.press(-5);
		// The upload is read as the last entry of the server's document list.
		Map doc = last(Phone.server.state().docs);
		assertEquals("report.txt", doc.get("title"));
		assertEquals(1L, ((Number) doc.get("owner_id")).longValue());
		// Back to the document list and out to the main menu, so reopening Documents reloads the
		// list from the server.
		Phone.press(-7);
		Phone.waitScreen(DocumentListScreen.class);
		Phone.press(-6);
		Phone.waitScreen(MainMenu.class);
		openDocuments();
		assertTrue(Phone.rows(), Phone.rows().indexOf("report.txt") >= 0);
	}

	@Test
	public void aDocumentOpensInTheBrowser() throws Exception {
		final StringBuffer log = new StringBuffer();
		// Log's private sinks are swapped for one that appends each line to log, and both the
		// sinks and the enabled flag are put back in the finally block.
		java.lang.reflect.Field sinks = Log.class.getDeclaredField("sinks");
		sinks.setAccessible(true);
		NetworkListener[] old = (NetworkListener[]) sinks.get(null);
		boolean enabled = Log.enabled;
		// the program hands a URL to the phone's browser with a log line; the emulator opens no browser
		Log.enabled = true;
		sinks.set(null, new NetworkListener[] { new NetworkListener() {
			public void accept(String value) {
				// Appends and the reads in waitFor lock the same buffer, so a reader never sees a
				// half-written line.
				synchronized (log) {
					log.append(value).append('\n');
				}
			}
		} });
		try {
			openDocuments();
			pick("data.csv");
			Phone.choose("Open in Browser");
			Phone.waitFor("the browser", new Phone.Condition() {
				public boolean holds() {
					synchronized (log) {
						return log.toString().indexOf("platformRequest") >= 0;
					}
				}
			});
			assertTrue(log.toString(), log.toString().indexOf("platformRequest: http://media.stub/docfile/1_2/data.csv") >= 0);
		} finally {
			sinks.set(null, old);
			Log.enabled = enabled;
		}
	}

	@Test
	public void deletingADocumentAsksFirstAndNoKeepsIt() throws Exception {
		// A document of its own, so deleting it leaves the seed documents the other tests expect.
		Phone.server.state().docs.add(doc("old.txt"));
		openDocuments();
		pick("old.txt");
		Phone.choose("Delete");
		assertEquals("Are you sure you want to remove this document?", Phone.dialog().getTitle());
		// No is the right button; the document must stay undeleted on the server.
		answer(false);
		Map doc = last(Phone.server.state().docs);
		assertFalse(Boolean.TRUE.equals(doc.get("deleted")));
		pick("old.txt");
		Phone.choose("Delete");
		answer(true);
		// A deleted document stays in the list, marked with DELETED, instead of vanishing.
		waitRow("DELETED");
		assertEquals(Boolean.TRUE, doc.get("deleted"));
	}

	@Test
	public void documentsPageByTwenty() throws Exception {
		List docs = Phone.server.state().docs;
		// Counts the live documents so that exactly 22 remain after topping up; with 3 live,
		// page3.txt to page21.txt are added, 19 in all.
		int before = 0;
		for (int i = 0; i < docs.size(); i++) {
			if (!Boolean.TRUE.equals(((Map) docs.get(i)).get("deleted"))) {
				before++;
			}
		}
		for (int i = before; i < 22; i++) {
			docs.add(doc("page" + i + ".txt"));
		}
		try {
			openDocuments();
			// 22 documents at 20 a page give the title "1-20 of 22", and the list then ends with
			// Next Page.
			assertTrue(Phone.title(), Phone.title().indexOf("1-20 of 22") >= 0);
			assertTrue(Phone.rows(), Phone.rows().endsWith("Next Page\n"));
			pick("Next Page");
			waitRow("Previous Page");
			// The second page holds the last two documents, 21 and 22, and offers only Previous
			// Page.
			assertEquals("Previous Page\npage20.txt\npage21.txt\n", Phone.rows());
		} finally {
			// the other tests see the seed's documents
			for (int i = 0; i < docs.size(); i++) {
				// Marked deleted rather than removed: doc derives each id from the list's size,
				// and removing entries would hand out ids already used.
				if (String.valueOf(((Map) docs.get(i)).get("title")).startsWith("page")) {
					((Map) docs.get(i)).put("deleted", Boolean.TRUE);
				}
			}
		}
	}

	@Test
	public void aWikiPageAttachedToAPostOpens() throws Exception {
		Map post = new java.util.HashMap();
		post.put("id", new Long(900));
		post.put("owner_id", new Long(1));
		post.put("from_id", new Long(1));
		post.put("date", new Long(1400000000L));
		post.put("text", "Read the rules");
		post.put("attachment", "page-1_1");
		Phone.server.state().posts.add(post);
		pick("Wall");
		Phone.waitScreen(WallScreen2.class);
		pick("My Posts");
		Phone.waitScreen(WallScreen.class);
		waitRow("Group rules");
		pick("Group rules");
		Phone.choose("Open");
		Phone.waitScreen(WikiPageForm.class);
		assertEquals("Wiki Page", Phone.title());
		assertEquals("Group rules\n", Phone.rows());
		// The row's second line ends with the page's body text.
		assertTrue(subtitles(), subtitles().endsWith("\nBe nice. Write tests.\n"));
		Phone.press(-6);
		Phone.waitScreen(WallScreen.class);
	}

	@Test
	public void aNewMessageSoundsOnlyWithSoundEffectsOn() throws Exception {
		pick("Settings");
		Phone.waitScreen(SettingsScreen.class);
		// The "Sound effects" row toggles showImages, so one press when it is on starts the test
		// with sound off.
		if (com.vk.main.Settings.getInstance().showImages) {
			pick("Sound effects");
		}
		assertFalse(com.vk.main.Settings.getInstance().showImages);
		Phone.press(-6);
		Phone.waitScreen(MainMenu.class);
		final String before = Phone.rows();
		int sounds = Speaker.mp3Opened;
		// User 2 sends a message to user 1 through the server directly, outside the phone, so only
		// the reload shows it.
		Phone.server.state().call(2, "messages.send", args("uid", "1", "message", "quiet"), false);
		// the left soft key reloads the main menu and its counters
		Phone.press(-6);
		// The main menu's counter text changes once the reload has brought the new message in.
		Phone.waitFor("the new counter", new Phone.Condition() {
			public boolean holds() throws Exception {
				return !Phone.rows().equals(before);
			}
		});
		// With sound off no MP3 was decoded.
		assertEquals(sounds, Speaker.mp3Opened);
		pick("Settings");
		Phone.waitScreen(SettingsScreen.class);
		pick("Sound effects");
		assertTrue(com.vk.main.Settings.getInstance().showImages);
		Phone.press(-6);
		Phone.waitScreen(MainMenu.class);
		final String quiet = Phone.rows();
		// as when the program closes: the next sound is loaded afresh
		com.vk.main.MusicPlayer.stop();
		// The count is read again after stop, so the check below counts only the sound for the
		// second message.
		sounds = Speaker.mp3Opened;
		Phone.server.state().call(2, "messages.send", args("uid", "1", "message", "loud"), false);
		Phone.press(-6);
		Phone.waitFor("the new counter", new Phone.Condition() {
			public boolean holds() throws Exception {
				return !Phone.rows().equals(quiet);
			}
		});
		// the sound was loaded and handed to the phone's player
		assertEquals(sounds + 1, Speaker.mp3Opened);
	}

	/**
	 * Takes key and value pairs in turn; an odd count throws ArrayIndexOutOfBoundsException on the
	 * last key.
	 */
	private static Map args(String... pairs) {
		Map map = new java.util.HashMap();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return map;
	}

	/** The second lines of the screen's rows. */
	private static String subtitles() throws Exception {
		StringBuffer text = new StringBuffer();
		ListItem[] rows = Phone.list().getItems();
		for (int i = 0; i < rows.length; i++) {
			if (rows[i] instanceof CommentItem) {
				text.append(((CommentItem) rows[i]).subtitleText.text).append('\n');
			}
		}
		return text.toString();
	}

	private static void openDocuments() throws Exception {
		pick("Documents");
		Phone.waitScreen(DocumentListScreen.class);
	}

	private static Map doc(String title) {
		Map doc = new java.util.HashMap();
		// Ids start at 1000 plus the list's size, so each added document gets a new id as long as
		// none is removed.
		doc.put("did", new Long(1000 + Phone.server.state().docs.size()));
		doc.put("owner_id", new Long(1));
		doc.put("title", title);
		doc.put("content", "x");
		return doc;
	}

	private static void write(File file, String text) throws Exception {
		java.io.FileOutputStream out = new java.io.FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	private static String read(File file) throws Exception {
		return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
	}

	private static Map last(List list) {
		// Throws IndexOutOfBoundsException on an empty list.
		return (Map) list.get(list.size() - 1);
	}

	/** Answers the question on screen: Yes is the left button, No the right. */
	private static void answer(boolean yes) throws Exception {
		// -3 and -4 move to the left or right button, -5 presses it, and waitIdle waits for the
		// dialog to close.
		Phone.press(yes ? -3 : -4);
		Phone.press(-5);
		waitIdle();
	}

	private static void waitDialog() throws Exception {
		Phone.waitFor("a dialog", new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.dialog() != null;
			}
		});
	}

	private static void waitIdle() throws Exception {
		Phone.waitFor("no dialog", new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.dialog() == null;
			}
		});
	}

	/** Waits for the file browser to list this folder. */
	private static void waitFolder(final String path) throws Exception {
		Phone.waitFor(path, new Phone.Condition() {
			public boolean holds() throws Exception {
				// The rows must begin with the path line and hold more than it; for "c/" the text
				// must be longer than 3 characters, so the folder's entries have arrived, not only
				// its heading.
				return Phone.rows().startsWith(path + "\n") && Phone.rows().length() > path.length() + 1;
			}
		});
	}

	private static void waitRow(final String text) throws Exception {
		Phone.waitFor(text, new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.rows().indexOf(text) >= 0;
			}
		});
	}

	/** Moves up to the row with this text if it is above, else down as Phone.select does, and selects it. */
	private static void pick(String row) throws Exception {
		// Presses up at most 21 times, and not at all while the row's text is not on screen;
		// Phone.select then searches downwards.
		for (int i = 0; i < 40 && !String.valueOf(commandLabel(Phone.list().getSelected())).startsWith(row); i++) {
			if (Phone.rows().indexOf(row) < 0 || i > 20) {
				break;
			}
			Phone.press(-1);
		}
		// Rows that are not CommentItems give a null label, which String.valueOf above turns into
		// "null", so they never stop the upward search.
		Phone.select(row);
	}

	/** Selects the first row of this type on the screen and presses fire on it. */
	private static void focus(Class type) throws Exception {
		ListItem[] rows = Phone.list().getItems();
		// Runs from the end, so the last select call lands on the first matching row.
		for (int i = rows.length - 1; i >= 0; i--) {
			if (type.isInstance(rows[i])) {
				Phone.list().select(rows[i]);
			}
		}
		Phone.press(-5);
	}

	private static String commandLabel(ListItem item) {
		// Only CommentItem rows have a label here; every other row gives null.
		return item instanceof CommentItem ? ((CommentItem) item).titleText.text : null;
	}

	/**
	 * Test stand-in for the phone's MP3 decoder: the desktop JVM under MicroEmulator's JSR-135 reads only sampled
	 * formats such as WAV, so an MP3 the program plays is counted here and read as a short silence.
	 */
	public static class Speaker extends AudioFileReader {

		/** How many MP3 sounds were opened. */
		public static int mp3Opened;

		/**
		 * 8 kHz, 16-bit, mono, signed, little-endian: 800 frames of 2 bytes fill the 1600 bytes
		 * below, a tenth of a second.
		 */
		private static final AudioFormat SILENCE = new AudioFormat(8000f, 16, 1, true, false);

		private static boolean isMp3(InputStream in) throws IOException {
			// Marks and resets after three bytes, so the next reader gets the whole stream; this
			// needs a stream that supports mark.
			in.mark(4);
			int a = in.read(), b = in.read(), c = in.read();
			in.reset();
			// An ID3 tag header, or an MPEG frame sync: a 0xFF byte followed by one whose top
			// three bits are set.
			return (a == 'I' && b == 'D' && c == '3') || (a == 0xFF && (b & 0xE0) == 0xE0);
		}

		public AudioFileFormat getAudioFileFormat(InputStream in) throws UnsupportedAudioFileException, IOException {
			if (!isMp3(in)) {
				// Throwing lets the audio system try its other readers, so WAV and other sampled
				// formats still play.
				throw new UnsupportedAudioFileException("not MP3");
			}
			return new AudioFileFormat(AudioFileFormat.Type.WAVE, SILENCE, 800);
		}

		public AudioFileFormat getAudioFileFormat(URL url) throws UnsupportedAudioFileException {
			// Only streams are read; URL and File sources are refused.
			throw new UnsupportedAudioFileException("streams only");
		}

		public AudioFileFormat getAudioFileFormat(File file) throws UnsupportedAudioFileException {
			throw new UnsupportedAudioFileException("streams only");
		}

		public AudioInputStream getAudioInputStream(InputStream in) throws UnsupportedAudioFileException, IOException {
			if (!isMp3(in)) {
				throw new UnsupportedAudioFileException("not MP3");
			}
			// Counted only here, when a stream is opened, not when the format is merely probed.
			mp3Opened++;
			return new AudioInputStream(new java.io.ByteArrayInputStream(new byte[1600]), SILENCE, 800);
		}

		public AudioInputStream getAudioInputStream(URL url) throws UnsupportedAudioFileException {
			throw new UnsupportedAudioFileException("streams only");
		}

		public AudioInputStream getAudioInputStream(File file) throws UnsupportedAudioFileException {
			throw new UnsupportedAudioFileException("streams only");
		}
	}
}
