/*
 * Serves as the MIDlet entry point: it sets up the display, download queue, device configuration
 * and settings. It then shows either the login screen or, when no language is saved, a language
 * picker whose dismissal saves the choice and continues to login. Static accessors expose the
 * midlet, display and network thread; display and network thread stay null until startApp runs.
 * exit tears down the subsystems before notifyDestroyed.
 */
package com.vk.main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Alert;
import unnamed.AlertListener;
import unnamed.DownloadQueue;
import unnamed.LoginScreen;
import unnamed.Log;
import unnamed.Navigator;
import unnamed.VkApi;

public class FBMidlet
	extends MIDlet
	implements AlertListener {
    
	/* General constants */
    public static final String APP_NAME = "Vklient";
    public static final String APP_HOMEPAGE = "http://homepage.example";
    public static final String APP_VERSION = "3.0";
    public static final String E_MAIL = "support@homepage.example";

    private static M2CScreen mainScreen = null;
    private boolean started;

	private static FBMidlet instance = null;
	private static DownloadQueue networkThread;

	private static Display display;
    
	public static final boolean DEBUG_MODE = false;
    public static final boolean TEST_MODE =	false;
    public static final boolean SHOW_LOG_ON_SCREEN = false;
    public static final boolean SAVE_LOG_TO_FILE = false;
    
	/**
	 * Stores the instance for the static accessors; logging follows DEBUG_MODE.
	 */
	public FBMidlet() {
		instance = this;
		started = false;
		Log.enabled = DEBUG_MODE;
		VkApi.getSecret();
		VkApi.getAppId();
	}

	protected void startApp() {
		try {
			// startApp can be called again after a pause; the flag makes the setup below run once.
			if (started) {
				return;
			}
			started = true;

			display = Display.getDisplay(this);

			networkThread = DownloadQueue.getInstance();

			// DeviceConfig is created before Settings.getInstance is called here, but its
			// constructor already loads Settings itself.
			DeviceConfig.getInstance();
			Settings.getInstance();

			// apply current language settings
			if (Settings.getInstance().languageIndex != -1) {
				Strings.setLanguage(Settings.getInstance().languageIndex);
			}

			mainScreen = M2CScreen.getInstance();
			display.setCurrent(mainScreen);
			mainScreen.initScreen();
			mainScreen.resume();
			mainScreen.setSpriteVisible(true);
			mainScreen.initialized = true;
			mainScreen.setOverlayEnabled(Settings.getInstance().debugEnabled);

			if (Settings.getInstance().languageIndex != -1) {
				showStartScreen();
			} else {
				// languageIndex -1 means no language was ever saved; flag 128 marks this dialog so
				// alertDidDismissWithCommand can tell it apart.
				final Alert alert = new Alert(Strings.translate("Please select language"), 
						2, null, "[RU]", "[EN]", this);
				alert.flags = 128;
				M2CScreen.getInstance().setDialog(alert);
			}
		} catch (final Throwable ex) {
			Log.error("Application Failed to start", ex);
			notifyDestroyed();
		}

	}

	protected void destroyApp(boolean unconditional) {
	}

	protected void pauseApp() {
	}

	/**
	 * Shuts the network thread first, then the screen, icon caches, navigator and sound; the
	 * language is reset to index 1 before the midlet ends.
	 */
	public void exit() {
		networkThread.shutdown();
		mainScreen.stop();
		Icons.clearCache();
		Icons.clearImages();
		Strings.setLanguage(1);
		Navigator.clear();
		MusicPlayer.stop();
		notifyDestroyed();		
	}
	
		
	public static DownloadQueue getNetworkThread() {
		return networkThread;
	}

	public static FBMidlet getMidlet() {
		return instance;
	}
	
	public static Display getDisplay()
	{
		return display;
	}

	/**
	 * Failures from platformRequest, including a null instance, are logged and not rethrown, so
	 * callers get no signal.
	 */
	public static void processUrl(String url) {
		try {
			Log.info("platformRequest: " + url);
			instance.platformRequest(url);
		} catch (Exception ex) {
			Log.error("platformRequest error: ", ex);
		}
	}

	public String getMidletVersion() {
		return APP_VERSION;
	}

	/** duration in milliseconds */
	public void vibrate(int duration) {

		try {
			display.vibrate(duration);
		} catch (Exception ex) {
			Log.error("vibrate error: ", ex);
		}
	}

	public static void showAbout() {
		final StringBuffer tmp = new StringBuffer();
		tmp.append(Strings.translate("Vklient")).append('\n');
		tmp.append(Strings.translate("version")).append(' ').append(FBMidlet.getMidlet().getMidletVersion()).append('\n');
		tmp.append(Strings.translate("Homepage")).append(": ").append(FBMidlet.APP_HOMEPAGE).append('\n');
		tmp.append("(c) 2012 homepage.example");
		M2CScreen.getInstance().showDialog(tmp.toString(), 0, null);
	}

	// opens the login screen
	private static void showStartScreen() {
		final LoginScreen screen = new LoginScreen();
		Navigator.show(screen, false);
	}
	
	public void alertDidPresent(Alert alert) {
	}

	public void alertWillDismissWithCommand(Alert alert, int commandIndex) {
	}

	/**
	 * Only the language dialog is handled: command index 1 selects language 0, any other index
	 * selects 1, and the choice is saved before the login screen opens.
	 */
	public void alertDidDismissWithCommand(Alert alert, int commandIndex) {
		if (alert.flags == 128) {
			if (commandIndex == 1) {
				Strings.setLanguage(0);
				Settings.getInstance().languageIndex = 0;
			} else {
				Strings.setLanguage(1);
				Settings.getInstance().languageIndex = 1;
			}
			Settings.getInstance().saveSettings();
			
			showStartScreen();
		}
	}

	public void alertWillPresent(Alert alert) {
	}
}
