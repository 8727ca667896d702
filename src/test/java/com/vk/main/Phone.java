package com.vk.main;

import java.io.File;

import stub.StubServer;
import unnamed.Alert;
import unnamed.Navigator;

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
		File home = File.createTempFile("phone", "");
		home.delete();
		home.mkdirs();
		System.setProperty("user.home", home.getPath());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getPort());
		org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
				"--impl", "org.microemu.cldc.file.FileSystem", "com.vk.main.FBMidlet" });
		waitFor("the first screen", new Condition() {
			public boolean holds() {
				return M2CScreen.getInstance().hasDialog() || Navigator.peek() != null;
			}
		});
	}

	/** Starts the phone and answers the first start's language question with [EN]. */
	public static void startInEnglish() throws Exception {
		start();
		if (Settings.getInstance().languageIndex == -1) {
			press(-4);
			press(-5);
		}
	}

	/** Presses and releases a key on the program's canvas. */
	public static void press(int keyCode) {
		M2CScreen screen = M2CScreen.getInstance();
		screen.keyPressed(keyCode);
		screen.keyReleased(keyCode);
	}

	/** The dialog the program's canvas shows, or null. */
	public static Alert dialog() throws Exception {
		java.lang.reflect.Field field = M2CScreen.class.getDeclaredField("dialog");
		field.setAccessible(true);
		return (Alert) field.get(M2CScreen.getInstance());
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	/** Waits up to 15 seconds for the condition; fails with the text when it does not come. */
	public static void waitFor(String what, Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}
}
