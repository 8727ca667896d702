package com.vk.main;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ColorUtil;
import unnamed.Log;

public final class ImageCache {

    private static int iconCounter = 0;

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
    public static final int ICON_EMAIL_ATTACH = iconCounter++;


    private static int iconCount = iconCounter++;
    private static Image[] iconImages = new Image[iconCount * 2];
    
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
    };

    private static Hashtable imageCache = new Hashtable();

    private static void loadImage(int icon, boolean large) {
        try {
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
            Log.error("loadImage", e);
        }
    }

    public static void clearImages() {
        for(int i=0; i<iconCount*2; i++) {
            iconImages[i] = null;
        }
    }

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
        return getImage(icon, Settings.getInstance().selectedItem == 1);
    }

    public static void clearImage(int icon, boolean large) {
        if(icon<0 || icon>=iconCount) return;
        if (large) {
            iconImages[icon + iconCount] = null;
        } else {
            iconImages[icon] = null;
        }
    }

    public static void clearIcon(int icon) {
        clearImage(icon, Settings.getInstance().selectedItem == 1);
    }

    public static final String cacheKey(int color, int width, int height) {
        StringBuffer buf = new StringBuffer();
        buf.append(color);
        buf.append("x").append(width).append("x").append(height);
        return buf.toString();
    }

    public static final Image getGradientImage(int colorId, int width, int height) {
        String key = cacheKey(colorId, width, height);
        Image gradient = (Image)imageCache.get(key);
        if (gradient == null) {
            int color1 = 0x00058cf5, color2 = 0x00015fe6;
            if (colorId == 0x00058cf5) {
                color1 = 0x00058cf5;
                color2 = 0x00015fe6;
            } else if (colorId == 0x00cbcbcb) {
                color1 = 0x00cbcbcb;
                color2 = 0x008c8c8c;
            }
            gradient = Image.createImage(width, height);
            Graphics g = gradient.getGraphics();
            // one color per row, from color1 to color2
            int[] colors = ColorUtil.gradientColors(color1, color2, height);
            for (int y = 0; y < height; y++) {
                g.setColor(colors[y]);
                g.drawLine(0, y, width, y);
            }
            if (imageCache.size() > 10) {
                imageCache.clear();
            }
            imageCache.put(key, gradient);
        }
        return gradient;
    }

    public static final void removeCachedImage(String name) {
        if (name != null) {
            if (imageCache.containsKey(name)) {
                imageCache.remove(name);
            }
        }
    }

    public static final void clearCache() {
        imageCache.clear();
    }


}
