/*
 * Maps small integer icon ids to PNG images loaded on first use from the application's resources,
 * and builds cached vertical gradient images. Each counted ICON_ constant takes the next value of
 * a shared counter during static initialization, so declaration order fixes each id, and
 * iconFileNames must list file names in that same order. All icon images live in one array with a
 * 16x16 half and a 32x32 half. getImage fills a slot on its first request, and the clear methods
 * empty slots so the next request reloads them. Gradients sit in a separate Hashtable keyed by
 * color and size, which is emptied once it grows past ten entries.
 */
package com.vk.main;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ColorUtil;
import unnamed.Log;

public final class Icons {

    /**
     * Used only during static initialization: each counted ICON_ field reads it and then
     * increments it, so ICON_ADD gets 0, ICON_ATTACH 1, and so on in declaration order.
     */
    private static int iconCounter = 0;

    /**
     * These ids are static final but are set from a non-constant expression, so they are not
     * compile-time constants and cannot appear as switch case labels.
     */
    public static final int ICON_ADD = iconCounter++;
    public static final int ICON_ATTACH = iconCounter++;
    public static final int ICON_CHECK_BOX = iconCounter++;
    public static final int ICON_COMMENTS = iconCounter++;
    public static final int ICON_DELETE = iconCounter++;
    public static final int ICON_EMAIL = iconCounter++;
    public static final int ICON_EMAIL_GO = iconCounter++;
    public static final int ICON_EMAIL_OPEN = iconCounter++;
    public static final int ICON_FEED = iconCounter++;
    public static final int ICON_FILM = iconCounter++;
    public static final int ICON_FOLDER = iconCounter++;
    public static final int ICON_FOLDER_USER = iconCounter++;
    public static final int ICON_GROUP = iconCounter++;
    public static final int ICON_HEART = iconCounter++;
    public static final int ICON_HELP = iconCounter++;
    public static final int ICON_LIGHTBULB = iconCounter++;
    public static final int ICON_LIGHTBULB_OFF = iconCounter++;
    public static final int ICON_LOADING_ANIM = iconCounter++;
    public static final int ICON_MAGNIFIER = iconCounter++;
    public static final int ICON_MUSIC = iconCounter++;
    public static final int ICON_NEWSPAPER = iconCounter++;
    public static final int ICON_NOTE = iconCounter++;
    public static final int ICON_PAGE_WHITE_TEXT = iconCounter++;
    public static final int ICON_PICTURE = iconCounter++;
    public static final int ICON_PICTURE_ERROR = iconCounter++;
    public static final int ICON_TAG_BLUE = iconCounter++;
    public static final int ICON_TWITTER = iconCounter++;
    public static final int ICON_USER = iconCounter++;
    public static final int ICON_VCARD = iconCounter++;
    public static final int ICON_WRENCH = iconCounter++;
    public static final int ICON_NEW = iconCounter++;
    public static final int ICON_APPLICATION = iconCounter++;
    public static final int ICON_LINK = iconCounter++;
    public static final int ICON_CHART_BAR = iconCounter++;
    public static final int ICON_BULLET_HEART = iconCounter++;
    public static final int ICON_BULLET_COMMENTS = iconCounter++;
    /**
     * ICON_EMAIL_ATTACH is the 37th icon, with id 36; the soft-key ids below continue from 37.
     */
    public static final int ICON_EMAIL_ATTACH = iconCounter++;

    // soft-key icons of M2CScreen.setKeyIcons
    public static final int ICON_MENU = iconCounter++;
    public static final int ICON_BACK = iconCounter++;
    public static final int ICON_SELECT = iconCounter++;
    public static final int ICON_EXIT = iconCounter++;
    public static final int ICON_CANCEL = iconCounter++;
    public static final int ICON_SEND = iconCounter++;
    /**
     * ICON_CLOSE takes id 43, the last counted icon; nothing after it increments the counter until
     * iconCount.
     */
    public static final int ICON_CLOSE = iconCounter++;

    // names the screens use for the icons above
    public static final int LOADING_SPRITE = ICON_LOADING_ANIM, SPINNER = ICON_LOADING_ANIM, spinnerIcon = ICON_LOADING_ANIM;
    public static final int checkboxIcon = ICON_CHECK_BOX;
    /**
     * Aliases copy an existing id and never touch the counter, so several names share one image
     * slot and one file; a new picture needs a new counted constant above, not an alias.
     */
    public static final int ADD = ICON_ADD, ADD_ICON = ICON_ADD, ADD_FRIEND = ICON_ADD, NEW_NOTE = ICON_ADD, NEW_MESSAGE = ICON_ADD, ICON_NEW_MESSAGE = ICON_ADD;
    public static final int REMOVE_FRIEND = ICON_DELETE;
    public static final int AUDIO = ICON_MUSIC, MUSIC = ICON_MUSIC, ICON_AUDIO = ICON_MUSIC;
    public static final int VIDEO = ICON_FILM, VIDEOS = ICON_FILM, ICON_VIDEO = ICON_FILM, ICON_VIDEO_FILE = ICON_FILM;
    public static final int PHOTO = ICON_PICTURE, PHOTOS = ICON_PICTURE, IMAGE = ICON_PICTURE, ICON_PHOTO = ICON_PICTURE, photosIcon = ICON_PICTURE;
    public static final int PLACEHOLDER = ICON_PICTURE_ERROR, ICON_PLACEHOLDER = ICON_PICTURE_ERROR;
    public static final int DOCUMENT = ICON_PAGE_WHITE_TEXT, DOCUMENTS = ICON_PAGE_WHITE_TEXT, FILE = ICON_PAGE_WHITE_TEXT, ICON_DOCUMENT = ICON_PAGE_WHITE_TEXT, ICON_DOC = ICON_PAGE_WHITE_TEXT;
    public static final int ICON_FRIEND_LIST = ICON_PAGE_WHITE_TEXT, ICON_FRIEND_LISTS = ICON_PAGE_WHITE_TEXT;
    public static final int FOLDER = ICON_FOLDER, ALBUM = ICON_FOLDER, ALBUMS = ICON_FOLDER, ALBUM_ICON = ICON_FOLDER, ICON_ALBUM = ICON_FOLDER;
    public static final int GROUP = ICON_GROUP, FRIENDS = ICON_GROUP, MEMBERS = ICON_GROUP, FRIENDS_NOTES = ICON_GROUP, ICON_FRIENDS = ICON_GROUP;
    public static final int GROUPS = ICON_FOLDER_USER, ICON_MUTUAL = ICON_FOLDER_USER;
    public static final int USER = ICON_USER, PROFILE = ICON_USER, MY_POSTS = ICON_USER, friendsIcon = ICON_USER;
    public static final int WALL = ICON_VCARD, ALL_POSTS = ICON_VCARD, wallIcon = ICON_VCARD;
    public static final int NEWS = ICON_NEWSPAPER, newsIcon = ICON_NEWSPAPER;
    public static final int NOTE = ICON_NOTE, NOTES = ICON_NOTE, PAGE = ICON_NOTE, WIKI = ICON_NOTE, notesIcon = ICON_NOTE;
    public static final int NOTE_ATTACHMENT = ICON_CHART_BAR;
    public static final int APP = ICON_APPLICATION;
    public static final int LINK = ICON_LINK;
    public static final int LIKE = ICON_HEART, ICON_LIKES = ICON_HEART;
    public static final int COMMENT = ICON_COMMENTS, DIALOGS = ICON_COMMENTS, ICON_COMMENT = ICON_COMMENTS;
    public static final int TAG = ICON_TAG_BLUE, ICON_TAGS = ICON_TAG_BLUE, ICON_PERSON = ICON_TAG_BLUE, photoTagsIcon = ICON_TAG_BLUE;
    public static final int SEARCH = ICON_MAGNIFIER, ICON_SEARCH = ICON_MAGNIFIER;
    public static final int MESSAGES = ICON_EMAIL, UNREAD = ICON_EMAIL, ICON_UNREAD = ICON_EMAIL;
    public static final int INBOX = ICON_EMAIL_OPEN, ICON_IN = ICON_EMAIL_OPEN;
    public static final int OUTBOX = ICON_EMAIL_GO, MESSAGE = ICON_EMAIL_GO, ICON_OUT = ICON_EMAIL_GO, ICON_FORWARD = ICON_EMAIL_GO;
    public static final int ONLINE = ICON_LIGHTBULB, ICON_ONLINE = ICON_LIGHTBULB;
    public static final int OFFLINE = ICON_LIGHTBULB_OFF;
    public static final int ICON_REQUESTS = ICON_NEW;
    public static final int ICON_SUBSCRIPTIONS = ICON_FEED;
    public static final int ICON_FOLLOWERS = ICON_TWITTER;
    public static final int SETTINGS = ICON_WRENCH;
    public static final int HELP = ICON_HELP;


    /**
     * Post-increment yields the counter's value before it advances, so iconCount is the number of
     * counted icons, 44. It must stay after every counted constant or later ids would fall outside
     * the array.
     */
    private static int iconCount = iconCounter++;
    /**
     * Slots 0 to iconCount-1 hold 16x16 images and slots iconCount to 2*iconCount-1 hold 32x32
     * ones; for example ICON_MUSIC, id 19, uses slot 19 when small and slot 63 when large.
     */
    private static Image[] iconImages = new Image[iconCount * 2];
    
    /**
     * Indexed by icon id, so entry n must be the file for the constant with value n; for example
     * ICON_TWITTER, id 26, loads twitter_2.png.
     */
    private static final String[] iconFileNames = {
        "add.png",
        "attach.png",
        "check_box.png",
        "comments.png",
        "delete.png",
        "email.png",
        "email_go.png",
        "email_open.png",
        "feed.png",
        "film.png",
        "folder.png",
        "folder_user.png",
        "group.png",
        "heart.png",
        "help.png",
        "lightbulb.png",
        "lightbulb_off.png",
        "loading_anim.png",
        "magnifier.png",
        "music.png",
        "newspaper.png",
        "note.png",
        "page_white_text.png",
        "picture.png",
        "picture_error.png",
        "tag_blue.png",
        "twitter_2.png",
        "user.png",
        "vcard.png",
        "wrench.png",
        "new.png",
        "application.png",
        "link.png",
        "chart_bar.png",
        "bullet_heart.png",
        "bullet_comments.png",
        "email_attach.png",
        "menu.png",
        "back.png",
        "select.png",
        "exit.png",
        "cancel.png",
        "send.png",
        "close.png",
    };

    /**
     * Gradient images keyed by the string from cacheKey; this table is separate from iconImages
     * and is not touched by clearImages.
     */
    private static Hashtable imageCache = new Hashtable();

    /**
     * Builds the resource path from the size folder and the file name, then stores the decoded
     * image in the matching half of iconImages.
     */
    private static void loadImage(int icon, boolean large) {
        try {
            // Ids outside 0..iconCount-1 are ignored, which keeps both the iconFileNames index and
            // the array slot in range.
            if(icon<0 || icon>=iconCount) return;
            StringBuffer sb;
            if (large) {
                sb = new StringBuffer();
                sb.append("/32x32/");
                sb.append(iconFileNames[icon]);
                iconImages[icon + iconCount] =  Image.createImage(sb.toString());
            } else {
                sb = new StringBuffer();
                sb.append("/16x16/");
                sb.append(iconFileNames[icon]);
                iconImages[icon] =  Image.createImage(sb.toString());
            }
        } catch (Exception e) {
            // A missing or undecodable resource is only logged. The slot stays null, so getImage
            // returns null and tries the load again on the next call.
            Log.error("loadImage", e);
        }
    }

    /**
     * Drops every cached icon of both sizes; images are reloaded one at a time as getImage asks
     * for them.
     */
    public static void clearImages() {
        for(int i=0; i<iconCount*2; i++) {
            iconImages[i] = null;
        }
    }

    /**
     * Returns the cached image for the given id and size, loading it on first use. It returns null
     * for an id out of range or when loading fails.
     */
    public static Image getImage(int icon, boolean large) {
        try {
            if(icon<0 || icon>=iconCount) return null;
            if (large) {
                if (iconImages[icon + iconCount] == null) {
                    loadImage(icon, large);
                }
                return iconImages[icon + iconCount];
            } else {
                if (iconImages[icon] == null) {
                    loadImage(icon, large);
                }
                return iconImages[icon];
            }
        } catch (Exception e) {
            Log.error("getImage", e);
            return null;
        }
    }

    public static Image getImage(int icon) {
        // Picks the size from the current theme: themeIndex 1 selects 32x32 images, and any other
        // value selects 16x16.
        return getImage(icon, Settings.getInstance().themeIndex == 1);
    }

    /**
     * getIcon, get and load are plain aliases of getImage, with the same size and null rules.
     */
    public static Image getIcon(int icon) {
        return getImage(icon);
    }

    public static Image getIcon(int icon, boolean large) {
        return getImage(icon, large);
    }

    public static Image get(int icon) {
        return getImage(icon);
    }

    public static Image load(int icon) {
        return getImage(icon);
    }

    public static Image load(int icon, boolean large) {
        return getImage(icon, large);
    }

    /**
     * Empties one slot so that image is reloaded on its next use; ids out of range do nothing.
     */
    public static void clearImage(int icon, boolean large) {
        if(icon<0 || icon>=iconCount) return;
        if (large) {
            iconImages[icon + iconCount] = null;
        } else {
            iconImages[icon] = null;
        }
    }

    public static void clearIcon(int icon) {
        // Uses the same theme rule as getImage(int), so it clears the size that getImage(int)
        // would return.
        clearImage(icon, Settings.getInstance().themeIndex == 1);
    }

    /**
     * Joins color, width and height with 'x', writing the color as a decimal int; for example
     * color 0x00cbcbcb at 240 by 20 gives 13355979x240x20.
     */
    public static final String cacheKey(int color, int width, int height) {
        StringBuffer buf = new StringBuffer();
        buf.append(color);
        buf.append("x").append(width).append("x").append(height);
        return buf.toString();
    }

    /**
     * Returns a width-by-height image shaded row by row from a lighter to a darker color. A cached
     * image is reused for the same colorId and size.
     */
    public static final Image getGradientImage(int colorId, int width, int height) {
        String key = cacheKey(colorId, width, height);
        Image gradient = (Image)imageCache.get(key);
        if (gradient == null) {
            // Any colorId other than the two listed falls back to the blue pair, but it is still
            // cached under its own key.
            int color1 = 0x00058cf5, color2 = 0x00015fe6;
            if (colorId == 0x00058cf5) {
                color1 = 0x00058cf5;
                color2 = 0x00015fe6;
            } else if (colorId == 0x00cbcbcb) {
                color1 = 0x00cbcbcb;
                color2 = 0x008c8c8c;
            }
            // createImage(width, height) gives a mutable image, which getGraphics requires; a
            // width or height of zero or less makes createImage throw IllegalArgumentException.
            gradient = Image.createImage(width, height);
            Graphics g = gradient.getGraphics();
            // one color per row, from color1 to color2
            int[] colors = ColorUtil.makeGradient(color1, color2, height);
            // Each row y is drawn as one horizontal line in colors[y], so the array must have at
            // least height entries.
            for (int y = 0; y < height; y++) {
                g.setColor(colors[y]);
                g.drawLine(0, y, width, y);
            }
            // Once the cache holds more than ten images, it is emptied before the new one is
            // stored, so it never holds more than eleven. A cleared gradient is rebuilt on its
            // next request.
            if (imageCache.size() > 10) {
                imageCache.clear();
            }
            imageCache.put(key, gradient);
        }
        return gradient;
    }

    /**
     * Takes a key in cacheKey form; a null or unknown key is ignored.
     */
    public static final void removeCachedImage(String name) {
        if (name != null) {
            if (imageCache.containsKey(name)) {
                imageCache.remove(name);
            }
        }
    }

    /**
     * Drops all gradient images; the icon images in iconImages are kept.
     */
    public static final void clearCache() {
        imageCache.clear();
    }


}
