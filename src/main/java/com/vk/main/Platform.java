/*
 * Holds device-wide settings for a MIDlet: key codes, pointer support, fonts and file-type
 * lookups. The first getInstance call builds the one instance. The constructor finds pointer
 * support, fills in a default Settings.selectedItem, picks the alternate soft-key codes by
 * matching the microedition.platform property against a table, then calls loadKeyCodes and
 * loadFonts. The public static key fields are shared by the whole program and stay changed after
 * this runs. The file-name helpers are static and do not depend on the instance.
 */
package com.vk.main;

import javax.microedition.lcdui.Font;

import unnamed.Log;
import unnamed.SpriteFont;
import unnamed.TextMeasurer;

public final class Platform {
    private TextMeasurer normalFont;
    private TextMeasurer boldFont;
        
    /**
     * Default key codes. The platform table can replace the two Alt codes, and loadKeyCodes
     * replaces any code whose Settings slot is nonzero.
     */
    public static int keyLeftSoft = -1;
    public static int keyRightSoft = -2;
    public static int keyCall = -3;
    public static int keyEndCall = -4;
    public static int keyClear = -5;
    public static int keyLeftSoftAlt = -6;
    public static int keyRightSoftAlt = -7;
    public static int keyStar = '*';
    public static int keyHash = '#';

    /**
     * Each row is a substring to look for in the platform name, then the left and right alternate
     * soft-key codes. The first row whose substring appears in the name wins, so the order of the
     * rows matters.
     */
    private static final Object[][] platformKeyTable = {
        { "Nokia", new Integer(-6), new Integer(-7)  },
        { "ricsson", new Integer(-6), new Integer(-7) },
        { "iemens", new Integer(-1), new Integer(-4) },
        { "otorola", new Integer(-21), new Integer(-22) },
        { "harp",    new Integer(-21), new Integer(-22) },   // sharp
        { "j2me",    new Integer(-6),  new Integer(-7) },
	{ "intent JTE", new Integer(0xe001), new Integer(0xe002) },
	{ "RIM",     new Integer(-21), new Integer(27) },   // blackberry
    };

    /**
     * Created lazily by getInstance and kept for the life of the program.
     */
    private static Platform instance = null;

    /**
     * After construction this holds the microedition.platform property, or null if the device does
     * not report it.
     */
    public String platformName = null;
    /**
     * Set from a canvas query in the constructor, and used there to choose the default
     * selectedItem.
     */
    public boolean hasPointerEvents = true;

    // returns MIME type for each file extensions
    public static String getMimeType(String filename) {
        // With no dot, lastIndexOf gives -1, so index is 0 and the whole name becomes the
        // extension. For "Photo.JPG", index is 6, ext is "jpg" and the result is "image/jpeg". A
        // null filename throws NullPointerException.
        int index = Math.max(0, (filename.lastIndexOf('.') + 1));
        String ext = filename.substring(index).toLowerCase();

        if ("mp4".equals(ext)) return "video/mpeg4-generic";
        if ("3gp".equals(ext)) return "video/3gpp";

        if ("mp3".equals(ext)) return "audio/mpeg";
        if ("mid".equals(ext) || "midi".equals(ext)) return "audio/midi";
        if ("au".equals(ext))  return "audio/basic";
        if ("amr".equals(ext)) return "audio/amr";
        if ("mmf".equals(ext)) return "audio/mmf";
        if ("aac".equals(ext)) return "audio/aac";
        if ("wav".equals(ext)) return "audio/X-wav";

        if ("doc".equals(ext)) return "application/msword";
        if ("docx".equals(ext)) return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        if ("xls".equals(ext)) return "application/vnd.ms-excel";
        if ("xlsx".equals(ext)) return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
        if ("ppt".equals(ext)) return "application/vnd.ms-powerpoint";
        if ("pptx".equals(ext)) return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
        if ("rtf".equals(ext)) return "application/rtf";

        if ("pdf".equals(ext)) return "application/pdf";

        if ("png".equals(ext)) return "image/png";
        if ("jpg".equals(ext)) return "image/jpeg";
        if ("jpeg".equals(ext)) return "image/jpeg";
        if ("gif".equals(ext)) return "image/gif";
        if ("bmp".equals(ext)) return "image/bmp";
        if ("psd".equals(ext)) return "application/photoshop";
        if ("djvu".equals(ext)) return "image/vnd.djvu";
        if ("djv".equals(ext))  return "image/x-djvu";

        if ("fb2".equals(ext)) return "text/xml";
        if ("ps".equals(ext)) return "application/postscript";
        // Returned for any extension not listed above, including an empty one from a name ending
        // in a dot.
        return "???";
    }

    public static boolean isImageFile(String filename) {
        int index = Math.max(0, (filename.lastIndexOf('.') + 1));
        String ext = filename.substring(index).toLowerCase();
        if(ext.equals("gif") || ext.equals("jpg") || ext.equals("jpeg") || ext.equals("bmp") || ext.equals("png")) {
            return true;
        }
        return false;
    }

    public static boolean isAudioFile(String filename) {
        int index = Math.max(0, (filename.lastIndexOf('.') + 1));
        String ext = filename.substring(index).toLowerCase();
        if(ext.equals("mp3") || ext.equals("wav") || ext.equals("mid") || ext.equals("au") || ext.equals("amr") || ext.equals("mmf") || ext.equals("aac")) {
            return true;
        }
        return false;
    }

    public static boolean isVideoFile(String filename) {
        int index = Math.max(0, (filename.lastIndexOf('.') + 1));
        String ext = filename.substring(index).toLowerCase();
        // This also accepts mpg, flv and mpeg, for which getMimeType returns "???".
        if(ext.equals("mp4") || ext.equals("3gp") || ext.equals("mpg") || ext.equals("flv") || ext.equals("mpeg") ) {
            return true;
        }
        return false;
    }

    public static String getFileExtension(String filename) {
        int index = Math.max(0, (filename.lastIndexOf('.') + 1));
        String ext = filename.substring(index).toLowerCase();
        return ext;
    }

    /**
     * The first call runs the whole constructor, which can write Settings to storage.
     */
    public static Platform getInstance() {
        if (instance == null) {
            instance = new Platform();
        }
        return instance;
    }

    private Platform() {
        // create a temp canvas to query pointer support
        FullScreenCanvas cv = new FullScreenCanvas(this);
        hasPointerEvents = cv.hasPointerEvents();

        int item = Settings.getInstance().selectedItem;
        // -1 marks an unset value. The default becomes 1 on pointer devices and 0 otherwise, and
        // it is saved at once so this runs only until a value is stored.
        if(item == -1) {
            if (hasPointerEvents) {
                Settings.getInstance().selectedItem = 1;
            } else {
                Settings.getInstance().selectedItem = 0;
            }
            Settings.getInstance().saveSettings();
        }

        if(platformName==null) {
            platformName = System.getProperty("microedition.platform");
        }

        // A null platform name skips the loop, leaving keyLeftSoftAlt and keyRightSoftAlt at -6
        // and -7.
        for (int i = 0; platformName != null && i < platformKeyTable.length; i++) {
            String pn = (String) platformKeyTable[i][0];

            if (platformName.indexOf(pn) != -1) {
                // Row 1 swaps its two codes for names containing P900 or P908. For example, a name
                // containing "ricsson" and "P900" gives keyLeftSoftAlt -7 and keyRightSoftAlt -6
                // instead of -6 and -7.
                if(i == 1) {
                    if(platformName.indexOf("P900") != -1 || platformName.indexOf("P908") != -1) {
                        keyLeftSoftAlt = ((Integer)platformKeyTable[i][2]).intValue();
                        keyRightSoftAlt = ((Integer)platformKeyTable[i][1]).intValue();
                    } else {
                        keyLeftSoftAlt = ((Integer)platformKeyTable[i][1]).intValue();
                        keyRightSoftAlt = ((Integer)platformKeyTable[i][2]).intValue();
                    }
                } else {
                    keyLeftSoftAlt = ((Integer)platformKeyTable[i][1]).intValue();
                    keyRightSoftAlt = ((Integer)platformKeyTable[i][2]).intValue();
                }
                break;
            }
        }

        platformName = System.getProperty("microedition.platform");
        Log.debug("Running on platform: " + platformName);

        // This must run after the table match so that nonzero stored slots override the codes from
        // the table.
        loadKeyCodes();
        loadFonts();
    }

    public final void loadFonts() {
        // Settings.difficulty selects the text fonts. Values 4 and 5 load bitmap font resources
        // and use the same font for both the normal and the bold measurer. Value 2 gives medium
        // system fonts, 3 gives large ones, and any other value gives small ones. Calling this
        // again replaces both measurers.
        if (Settings.getInstance().difficulty == 4) {
            SpriteFont font = new SpriteFont("/tahoma_11.fnt");
            normalFont = new TextMeasurer(font);
            boldFont = new TextMeasurer(font);
        } else if (Settings.getInstance().difficulty == 5) {
            SpriteFont font = new SpriteFont("/system_16.fnt");
            normalFont = new TextMeasurer(font);
            boldFont = new TextMeasurer(font);
        } else if(Settings.getInstance().difficulty == 2) {
            Font font1 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            Font font2 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            normalFont = new TextMeasurer(font1);
            boldFont = new TextMeasurer(font2);
        } else if(Settings.getInstance().difficulty == 3) {
            Font font1 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
            Font font2 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
            normalFont = new TextMeasurer(font1);
            boldFont = new TextMeasurer(font2);
        } else {
            Font font1 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            Font font2 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            normalFont = new TextMeasurer(font1);
            boldFont = new TextMeasurer(font2);
        }
    }

    public static void loadKeyCodes() {
        // The slots array needs at least nine entries, or this throws
        // ArrayIndexOutOfBoundsException. Indexes 0 to 8 map to the fields in the order declared.
        // A zero keeps the current code, so calling this again only applies the stored overrides.
        int[] keys = Settings.getInstance().getSlots();
        if(keys[0] != 0) {
            keyLeftSoft = keys[0];
        }
        if(keys[1] != 0) {
            keyRightSoft = keys[1];
        }
        if(keys[2] != 0) {
            keyCall = keys[2];
        }
        if(keys[3] != 0) {
            keyEndCall = keys[3];
        }
        if(keys[4] != 0) {
            keyClear = keys[4];
        }
        if(keys[5] != 0) {
            keyLeftSoftAlt = keys[5];
        }
        if(keys[6] != 0) {
            keyRightSoftAlt = keys[6];
        }
        if(keys[7] != 0) {
            keyStar = keys[7];
        }
        if(keys[8] != 0) {
            keyHash = keys[8];
        }
    }

    public final TextMeasurer getNormalFont() {
        return normalFont;
    }

    public final TextMeasurer getBoldFont() {
        return boldFont;
    }
}
