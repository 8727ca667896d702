package com.vk.main;

import java.io.File;

import stub.StubServer;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import unnamed.Alert;
import unnamed.BaseScreen;
import unnamed.CheckableItem;
import unnamed.CommentItem;
import unnamed.Component;
import unnamed.DownloadQueue;
import unnamed.ItemList;
import unnamed.ListItem;
import unnamed.MessageItem;
import unnamed.Navigator;
import unnamed.ServerRequest;
import unnamed.SoftKey;
import unnamed.TextInputItem;

/**
 * Test helper: starts the stand-in server and the MIDlet in MicroEmulator's headless mode, in this JVM
 * (one phone a JVM: surefire forks a JVM for each test class), and works its keys.
 */
public final class Phone {

	public static StubServer server;

	private Phone() {
	}

	/** Starts the phone; returns once the MIDlet shows its first screen or dialog. */
	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		server = StubServer.start(0);
		unnamed.Log.enabled = true;
		File home = File.createTempFile("phone", "");
		home.delete();
		home.mkdirs();
		System.setProperty("user.home", home.getPath());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getPort());
		launch();
	}

	private static void launch() throws Exception {
		org.microemu.app.Headless.main(new String[] { "--rms", "file", "--appclassloader", "system",
				"--impl", "org.microemu.cldc.file.FileSystem", "com.vk.main.FBMidlet" });
		waitFor("the first screen", new Condition() {
			public boolean holds() {
				return M2CScreen.getInstance().hasDialog() || Navigator.peek() != null;
			}
		});
	}

	/**
	 * Starts the program again, as after the phone was switched off and on: the record store stays, what the
	 * program held in memory (its settings, its device set-up with the fonts, its screens) goes.
	 */
	public static void restart() throws Exception {
		java.lang.reflect.Field settings = Settings.class.getDeclaredField("instance");
		java.lang.reflect.Field device = DeviceConfig.class.getDeclaredField("instance");
		settings.setAccessible(true);
		device.setAccessible(true);
		settings.set(null, null);
		device.set(null, null);
		Navigator.clear();
		if (M2CScreen.getInstance().hasDialog()) {
			M2CScreen.getInstance().dismissDialog();
		}
		launch();
	}

	/** Starts the phone and answers the first start's language question with [EN]. */
	public static void startInEnglish() throws Exception {
		start();
		if (Settings.getInstance().languageIndex == -1) {
			press(-4);
			press(-5);
		}
		waitFor("the first screen's rows", new Condition() {
			public boolean holds() throws Exception {
				return !M2CScreen.getInstance().hasDialog() && Navigator.peek() != null && rows().length() > 0;
			}
		});
	}

	/** Types the login and password into the login screen and presses Login. */
	public static void signIn(String login, String password) throws Exception {
		select("Phone or email");
		type(login);
		select("Password");
		type(password);
		select("Login");
	}

	/** Signs in with the seed account and waits for the main menu. */
	public static void signIn() throws Exception {
		signIn("user@example.com", "secret");
		waitFor("the main menu", new Condition() {
			public boolean holds() throws Exception {
				return Navigator.peek() instanceof unnamed.MainMenu && rows().indexOf("Messages (") >= 0;
			}
		});
	}

	/**
	 * Presses and releases a key on the program's canvas. The canvas drops keys while it is busy (its loading
	 * sprite shows), so each of the two waits until the canvas takes keys, and goes again if it was dropped.
	 */
	public static void press(int keyCode) throws Exception {
		M2CScreen screen = M2CScreen.getInstance();
		do {
			waitFor("the canvas to take keys", TAKES_KEYS);
			screen.keyPressed(keyCode);
		} while (!flag("keyHeld"));
		do {
			waitFor("the canvas to take keys", TAKES_KEYS);
			screen.keyReleased(keyCode);
		} while (flag("keyHeld"));
	}

	private static final Condition TAKES_KEYS = new Condition() {
		public boolean holds() throws Exception {
			return !flag("inputLocked");
		}
	};

	private static boolean flag(String name) throws Exception {
		java.lang.reflect.Field field = M2CScreen.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.getBoolean(M2CScreen.getInstance());
	}

	/** Waits until a screen of this type is on top and shown (see {@link #shown()}). */
	public static void waitScreen(Class type) throws Exception {
		waitScreen(type, null);
	}

	/** Waits until a screen of this type, other than the one given, is on top and shown. */
	public static void waitScreen(final Class type, final BaseScreen not) throws Exception {
		waitFor(type.getName(), new Condition() {
			public boolean holds() throws Exception {
				return type.isInstance(Navigator.peek()) && Navigator.peek() != not && shown();
			}
		});
	}

	/** The program has settled (see {@link #settle()}), shows no dialog, and the screen on top has its rows. */
	public static boolean shown() throws Exception {
		return settled() && !M2CScreen.getInstance().hasDialog() && rows().length() > 0;
	}

	/**
	 * Waits until the program has settled: the screen on top of the stack is the one the canvas shows (the stack
	 * takes a screen before the screen sets its title and the canvas its layer), nothing shows it loading, and no
	 * request that the user waits for (the queue's jobs above the background priority 0 of images and keep-alive)
	 * is queued or on its way, as its reply may still change the screen.
	 */
	public static void settle() throws Exception {
		waitFor("the program to settle", new Condition() {
			public boolean holds() throws Exception {
				return settled();
			}
		});
	}

	private static boolean settled() throws Exception {
		M2CScreen screen = M2CScreen.getInstance();
		if (Navigator.peek() == null || screen.getLayer() != Navigator.peek() || screen.isSpriteVisible()) {
			return false;
		}
		DownloadQueue queue = DownloadQueue.getInstance();
		java.lang.reflect.Field queued = DownloadQueue.class.getDeclaredField("jobQueue");
		java.lang.reflect.Field current = DownloadQueue.class.getDeclaredField("currentJob");
		queued.setAccessible(true);
		current.setAccessible(true);
		// the queue first: a job leaves it only after it became the current one
		java.util.Vector jobs = new java.util.Vector((java.util.Vector) queued.get(queue));
		jobs.addElement(current.get(queue));
		for (int i = 0; i < jobs.size(); i++) {
			if (jobs.elementAt(i) != null && ((ServerRequest) jobs.elementAt(i)).getState() > 0) {
				return false;
			}
		}
		return true;
	}

	/** The dialog the program's canvas shows, or null. */
	public static Alert dialog() throws Exception {
		java.lang.reflect.Field field = M2CScreen.class.getDeclaredField("dialog");
		field.setAccessible(true);
		return (Alert) field.get(M2CScreen.getInstance());
	}

	/** The title the program's canvas shows. */
	public static String title() throws Exception {
		java.lang.reflect.Field field = M2CScreen.class.getDeclaredField("title");
		field.setAccessible(true);
		return (String) field.get(M2CScreen.getInstance());
	}

	/** The texts of the rows of the screen on top, a line each. */
	public static String rows() throws Exception {
		java.lang.reflect.Field field = BaseScreen.class.getDeclaredField("items");
		field.setAccessible(true);
		Component[] items = (Component[]) field.get(Navigator.peek());
		StringBuffer text = new StringBuffer();
		for (int i = 0; items != null && i < items.length; i++) {
			ListItem[] rows = items[i] instanceof ItemList ? ((ItemList) items[i]).getItems() : new ListItem[0];
			for (int j = 0; j < rows.length; j++) {
				if (rows[j] instanceof CommentItem) {
					text.append(((CommentItem) rows[j]).titleText.text);
				} else if (rows[j] instanceof SoftKey) {
					text.append(((SoftKey) rows[j]).label.text);
				} else if (rows[j] instanceof MessageItem) {
					text.append(((MessageItem) rows[j]).text);
				} else if (rows[j] instanceof TextInputItem) {
					text.append(((TextInputItem) rows[j]).text);
				}
				text.append('\n');
			}
		}
		return text.toString();
	}

	/** Types the text into the input form or text box the program shows, and confirms it. */
	public static void type(String text) throws Exception {
		waitFor("the input form", new Condition() {
			public boolean holds() {
				Displayable current = Display.getDisplay(FBMidlet.getMidlet()).getCurrent();
				return current instanceof Form || current instanceof TextBox;
			}
		});
		final Displayable form = Display.getDisplay(FBMidlet.getMidlet()).getCurrent();
		if (form instanceof TextBox) {
			((TextBox) form).setString(text);
		} else {
			((TextField) ((Form) form).get(0)).setString(text);
		}
		java.lang.reflect.Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		java.lang.reflect.Method commands = Displayable.class.getDeclaredMethod("getCommands");
		listener.setAccessible(true);
		commands.setAccessible(true);
		((CommandListener) listener.invoke(form)).commandAction(
				(Command) ((java.util.Vector) commands.invoke(form)).elementAt(0), form);
		waitFor("the canvas back", new Condition() {
			public boolean holds() {
				return Display.getDisplay(FBMidlet.getMidlet()).getCurrent() != form;
			}
		});
	}

	/** Presses the keys that move down to the row with this text and selects it. */
	public static void select(String row) throws Exception {
		waitFor("a list on the settled screen", new Condition() {
			public boolean holds() throws Exception {
				return settled() && list() != null;
			}
		});
		ItemList list = list();
		for (int i = 0; i < 40 && !rowText(list.getSelected()).startsWith(row); i++) {
			press(-2);
		}
		if (!rowText(list.getSelected()).startsWith(row)) {
			throw new AssertionError("no row " + row + " in\n" + rows());
		}
		press(-5);
	}

	/** Opens the screen's menu (right soft key) and chooses the command with this label. */
	public static void command(String label) throws Exception {
		press(-7);
		choose(label);
	}

	/** Chooses the command with this label from the menu the program shows. */
	public static void choose(String label) throws Exception {
		final java.lang.reflect.Field field = M2CScreen.class.getDeclaredField("itemList");
		field.setAccessible(true);
		waitFor("the menu", new Condition() {
			public boolean holds() throws Exception {
				return field.get(M2CScreen.getInstance()) != null;
			}
		});
		ItemList menu = (ItemList) field.get(M2CScreen.getInstance());
		StringBuffer seen = new StringBuffer();
		for (int i = 0; i < 30 && !rowText(menu.getSelected()).equals(label); i++) {
			seen.append(rowText(menu.getSelected())).append(", ");
			press(-2);
		}
		if (!rowText(menu.getSelected()).equals(label)) {
			throw new AssertionError("no command " + label + " in " + seen);
		}
		press(-5);
	}

	/** The list of the screen on top, or null while it has none. */
	public static ItemList list() throws Exception {
		java.lang.reflect.Field field = BaseScreen.class.getDeclaredField("items");
		field.setAccessible(true);
		Component[] items = Navigator.peek() == null ? null : (Component[]) field.get(Navigator.peek());
		for (int i = 0; items != null && i < items.length; i++) {
			if (items[i] instanceof ItemList) {
				return (ItemList) items[i];
			}
		}
		return null;
	}

	private static String rowText(ListItem item) {
		if (item instanceof CommentItem) {
			return "" + ((CommentItem) item).titleText.text;
		} else if (item instanceof SoftKey) {
			return "" + ((SoftKey) item).label.text;
		} else if (item instanceof TextInputItem) {
			return "" + ((TextInputItem) item).title;
		} else if (item instanceof CheckableItem) {
			return "" + ((CheckableItem) item).label.text;
		}
		return "";
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	/** Waits up to 15 seconds for the condition; fails with the text when it does not come. */
	public static void waitFor(String what, Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				Alert dialog = dialog();
				throw new AssertionError("timed out waiting for " + what + "; on screen: " + Navigator.peek()
						+ (dialog != null ? ", dialog: " + dialog.getTitle() : "") + ", rows:\n" + rows());
			}
			Thread.sleep(50);
		}
	}
}
