/*
 * Holds device-wide configuration: static key codes, font measurers and touch support, plus static
 * helpers that sort a file name by its extension. The lazy singleton's constructor asks whether
 * pointer events are reported and seeds a theme into Settings when none is saved. It then picks
 * soft-key codes from a platform table, overlays user-saved key codes and builds the fonts. Since
 * loadKeyCodes runs after the table lookup, nonzero saved codes override the platform values.
 */
package com.vk.main;

import javax.microedition.lcdui.Font;

import unnamed.BitmapFont;
import unnamed.Log;
import unnamed.TextMeasurer;

public final class DeviceConfig {

	/**
	 * Null until loadFonts runs; the constructor calls it, so both are set once getInstance
	 * returns.
	 */
	private TextMeasurer regularFont;
	private TextMeasurer boldFont;

	/**
	 * Static key codes read by the rest of the app; these defaults stay unless the platform table
	 * or a nonzero saved code replaces them.
	 */
	public static int keyPrevious = -1;
	public static int keyNext = -2;
	public static int keyBack = -3;
	public static int keyMenu = -4;
	public static int keyClear = -5;
	public static int leftSoftKey = -6;
	public static int rightSoftKey = -7;
	public static int keyStar = '*';
	public static int keyHash = '#';

	/**
	 * Each row is a substring searched for in the microedition.platform property, followed by the
	 * left and right soft-key codes. Rows are tried in order and the first match wins, so row
	 * order matters when a platform string could contain more than one entry.
	 */
	private static final Object[][] platformKeyTable = {
		{"Nokia", new Integer(-6), new Integer(-7)},
		{"ricsson", new Integer(-6), new Integer(-7)},
		{"iemens", new Integer(-1), new Integer(-4)},
		{"otorola", new Integer(-21), new Integer(-22)},
		{"harp", new Integer(-21), new Integer(-22)},
		{"j2me", new Integer(-6), new Integer(-7)},
		{"intent JTE", new Integer(57345), new Integer(57346)},
		{"RIM", new Integer(-21),
					/* 27 = ESC */
					new Integer(27)}
	};

	private static DeviceConfig instance = null;

	private String platformName = null;
	
	public boolean hasPointerEvents = true;

	public static String getMimeType(String filename) {

		// With no dot lastIndexOf gives -1, so substring(0) keeps the whole name: "photo.JPG"
		// yields "jpg" and image/jpeg, "README" yields "readme" and falls through to "???", and
		// "a." yields an empty extension. A null name throws NullPointerException.
		int dot = filename.lastIndexOf('.');
		filename = filename.substring(Math.max(0, dot + 1));
		final String ext = filename.toLowerCase();
		if ("mp4".equals(ext)) {
			return "video/mpeg4-generic";
		}
		if ("3gp".equals(ext)) {
			return "video/3gpp";
		}
		if ("mp3".equals(ext)) {
			return "audio/mpeg";
		}
		if ("mid".equals(ext) || "midi".equals(ext)) {
			return "audio/midi";
		}
		if ("au".equals(ext)) {
			return "audio/basic";
		}
		if ("amr".equals(ext)) {
			return "audio/amr";
		}
		if ("mmf".equals(ext)) {
			return "audio/mmf";
		}
		if ("aac".equals(ext)) {
			return "audio/aac";
		}
		if ("wav".equals(ext)) {
			return "audio/X-wav";
		}
		if ("doc".equals(ext)) {
			return "application/msword";
		}
		if ("docx".equals(ext)) {
			return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
		}
		if ("xls".equals(ext)) {
			return "application/vnd.ms-excel";
		}
		if ("xlsx".equals(ext)) {
			return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
		}
		if ("ppt".equals(ext)) {
			return "application/vnd.ms-powerpoint";
		}
		if ("pptx".equals(ext)) {
			return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
		}
		if ("rtf".equals(ext)) {
			return "application/rtf";
		}
		if ("pdf".equals(ext)) {
			return "application/pdf";
		}
		if ("png".equals(ext)) {
			return "image/png";
		}
		if ("jpg".equals(ext) || "jpeg".equals(ext)) {
			return "image/jpeg";
		}
		if ("gif".equals(ext)) {
			return "image/gif";
		}
		if ("bmp".equals(ext)) {
			return "image/bmp";
		}
		if ("psd".equals(ext)) {
			return "application/photoshop";
		}
		if ("djvu".equals(ext)) {
			return "image/vnd.djvu";
		}
		if ("djv".equals(ext)) {
			return "image/x-djvu";
		}
		if ("fb2".equals(ext)) {
			return "text/xml";
		}
		if ("ps".equals(ext)) {
			return "application/postscript";
		}
		return "???";
	}

	/**
	 * Uses the same case-insensitive extension rule as getMimeType; only gif, jpg, jpeg, bmp and
	 * png count.
	 */
	public static boolean isImageFile(String filename) {

		String ext;
		int dot = filename.lastIndexOf('.');
		filename = filename.substring(Math.max(0, dot + 1));
		ext = filename.toLowerCase();
		if (ext.equals("gif") || ext.equals("jpg") || ext.equals("jpeg")
			  || ext.equals("bmp") || ext.equals("png")) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isAudioFile(String filename) {

		String ext;
		int dot = filename.lastIndexOf('.');
		filename = filename.substring(Math.max(0, dot + 1));
		ext = filename.toLowerCase();
		if (ext.equals("mp3") || ext.equals("wav") || ext.equals("mid")
			  || ext.equals("au") || ext.equals("amr") || ext.equals("mmf")
			  || ext.equals("aac")) {
			return true;
		} else {
			return false;
		}
	}
	public static boolean isVideoFile(String filename) {

		String ext;
		int dot = filename.lastIndexOf('.');
		filename = filename.substring(Math.max(0, dot + 1));
		ext = filename.toLowerCase();
		if (ext.equals("mp4") || ext.equals("3gp") || ext.equals("mpg") || ext.equals("flv")
			  || ext.equals("mpeg")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the lower-cased text after the last dot, or the whole lower-cased name when there is
	 * no dot, e.g. "Song.MP3" gives "mp3".
	 */
	public static String getFileExtension(String filename) {

		String ext;
		final int dot = filename.lastIndexOf('.');
		filename = filename.substring(Math.max(0, dot + 1));
		ext = filename.toLowerCase();
		return ext;
	}

	/**
	 * Lazily creates the one instance; the first call probes the platform, may write Settings to
	 * storage and loads fonts, and FBMidlet.startApp makes it after obtaining the Display.
	 */
	public static DeviceConfig getInstance() {
		if (instance == null) {
			instance = new DeviceConfig();
		}
		return instance;
	}

	/**
	 * creates DeviceConfig object and initializes platform specific
	 * settings: touch support, soft key codes and fonts
	 */
	private DeviceConfig() {

		// detect touch support
		FullScreenCanvas pp = new FullScreenCanvas(this);
		// The canvas is created to ask the platform whether it reports pointer events.
		hasPointerEvents = pp.hasPointerEvents();
		
		int themeIndex = Settings.getInstance().themeIndex;
		// -1 means no theme was saved: touch devices get theme 1, others theme 0, and the choice
		// is saved at once.
		if (themeIndex == -1) {
			if (hasPointerEvents) {
				Settings.getInstance().themeIndex = 1;
			} else {
				Settings.getInstance().themeIndex = 0;
			}
			Settings.getInstance().saveSettings();
		}

		// find soft key codes for current platform
		if (platformName == null) {
			platformName = System.getProperty("microedition.platform");
		}

		// Stops at the first row whose string occurs in the platform name; with no match or a null
		// property the static defaults -6 and -7 remain.
		for (int i = 0; i < platformKeyTable.length; ++i) {
			final String platformStr = (String) platformKeyTable[i][0];
			if (platformName != null && platformName.indexOf(platformStr) != -1) {
				if (i == 1 /* Sony Ericsson */) {
					// On these two models the row's codes are used swapped, so its right-hand code
					// becomes the left soft key.
					if (platformName.indexOf("P900") != -1 || platformName.indexOf("P908") != -1) {
						leftSoftKey = ((Integer) platformKeyTable[i][2]).intValue();
						rightSoftKey = ((Integer) platformKeyTable[i][1]).intValue();
					} else {
						leftSoftKey = ((Integer) platformKeyTable[i][1]).intValue();
						rightSoftKey = ((Integer) platformKeyTable[i][2]).intValue();
					}
				} else {
					leftSoftKey = ((Integer) platformKeyTable[i][1]).intValue();
					rightSoftKey = ((Integer) platformKeyTable[i][2]).intValue();
				}
				break;
			}
		}
		platformName = System.getProperty("microedition.platform");

		Log.info("Running on platform: " + platformName);

		// Runs after the table lookup so user-saved nonzero codes override the platform values.
		loadKeyCodes();

		loadFonts();
	}

	/**
	 * Rebuilds both measurers from Settings.fontSize on each call. Values 4 and 5 use one bundled
	 * bitmap font for regular and bold alike, 2 and 3 use the system face at medium and large
	 * size, and any other value, including the default 1, uses small.
	 */
	public void loadFonts() {

		// load fonts
		if (Settings.getInstance().fontSize == 4) {
			BitmapFont bmpFont = new BitmapFont("/tahoma_11.fnt");
			regularFont = new TextMeasurer(bmpFont);
			boldFont = new TextMeasurer(bmpFont);
		} else if (Settings.getInstance().fontSize == 5) {
			BitmapFont bmpFont = new BitmapFont("/system_16.fnt");
			regularFont = new TextMeasurer(bmpFont);
			boldFont = new TextMeasurer(bmpFont);
		} else if (Settings.getInstance().fontSize == 2) {
			// Arguments are MIDP face, style and size: face 0 is FACE_SYSTEM, style 0 PLAIN and 1
			// BOLD, size 0 MEDIUM, 16 LARGE, 8 SMALL.
			final Font f1 = Font.getFont(0, 0, 0);
			final Font f2 = Font.getFont(0, 1, 0);
			regularFont = new TextMeasurer(f1);
			boldFont = new TextMeasurer(f2);
		} else if (Settings.getInstance().fontSize == 3) {
			final Font f1 = Font.getFont(0, 0, 16);
			final Font f2 = Font.getFont(0, 1, 16);
			regularFont = new TextMeasurer(f1);
			boldFont = new TextMeasurer(f2);
		} else {
			
			final Font f1 = Font.getFont(0, 0, 8);
			final Font f2 = Font.getFont(0, 1, 8);
			regularFont = new TextMeasurer(f1);
			boldFont = new TextMeasurer(f2);
		}
	}

	/**
	 * Copies the nine saved codes in Settings order (previous, next, back, menu, clear, left soft,
	 * right soft, star, hash); a stored 0 means not customised and keeps the current value. For
	 * example a saved tmp[5] of -21 makes leftSoftKey -21 whatever the platform table chose.
	 */
	public static void loadKeyCodes() {
		// load key codes
		final int[] tmp = Settings.getInstance().getIntSettings();

		if (tmp[0] != 0) {
			keyPrevious = tmp[0];
		}
		if (tmp[1] != 0) {
			keyNext = tmp[1];
		}
		if (tmp[2] != 0) {
			keyBack = tmp[2];
		}
		if (tmp[3] != 0) {
			keyMenu = tmp[3];
		}
		if (tmp[4] != 0) {
			keyClear = tmp[4];
		}
		if (tmp[5] != 0) {
			leftSoftKey = tmp[5];
		}
		if (tmp[6] != 0) {
			rightSoftKey = tmp[6];
		}
		if (tmp[7] != 0) {
			keyStar = tmp[7];
		}
		if (tmp[8] != 0) {
			keyHash = tmp[8];
		}
	}

	public TextMeasurer getRegularFont() {
		return regularFont;
	}

	public TextMeasurer getBoldFont() {
		return boldFont;
	}
}
