/*
 * A list row widget that draws an optional icon, a title and, in layout 0, a subtitle below it,
 * inside a one-pixel border. updateVisibility measures the labels and sets the height. setSize and
 * layoutChildren place the icon and labels. onAction also rebuilds the cached gradient used for
 * highlight states 2 and 4 and frees the previous one. paintFill saves the clip and translation,
 * draws the background, highlight, icon, labels, border and pressed frame, and then restores them.
 * clearListener frees the icon, gradient and labels.
 */
package unnamed;

import com.vk.main.ImageCache;
import com.vk.main.Settings;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MediaRow extends Widget {
    /**
     * While Settings selectedItem is 1, this raises the minimum height from 20 to 38.
     */
    public boolean twoLine = true;
    public boolean showBorder = true;
    public Image icon;
    /**
     * The icon and label offsets are relative to the row's own x and y and are applied by
     * translating in paintFill.
     */
    private int iconX;
    private int iconY;
    private int textX;
    private int textY;
    private int subX;
    private int subY;
    public WrappedTextField titleLabel;
    public WrappedTextField subLabel;
    /**
     * setHighlighted copies either the normal or the selected colours into the labels.
     */
    public int textColor;
    public int selectedTextColor;
    public int subtextColor;
    public int selectedSubtextColor;
    // 0: title above subtitle, 1: title only
    private int layout;
    private int borderColor;
    private int selectedBorderColor;
    // Highlight fill: 1 and 2 blue, 3 and 4 grey; 2 and 4 use a cached gradient image
    public int state;
    private Image stateImage;
    /**
     * Key of the gradient image held in ImageCache, so that image can be removed when it is
     * rebuilt or the row is cleared.
     */
    private String cacheKey = null;

    public MediaRow(int x, int y, int w, int h, int layout) {
        this.layout = layout;
        this.state = 0;

        titleLabel = new WrappedTextField(0, 0, 0, 0);
        titleLabel.setMaxSize(w, h);
        titleLabel.align = 0;
        subLabel = new WrappedTextField(0, 0, 0, 0);
        subLabel.setMaxSize(w, h);
        subLabel.align = 0;
        borderColor = 0xDAE1E8;
        selectedBorderColor = 0x154572;
        textColor = 0x000000;
        selectedTextColor = 0xFFFFFF;
        subtextColor = 0xAAAAAA;
        selectedSubtextColor = 0xFFFFFF;

        // Called only after both labels exist because setSize resizes them; it may also raise h to
        // the minimum height.
        setSize(w, h);
        setPosition(x, y);
    }

    public final void updateVisibility() {
        // The labels get their widths first so their measured heights reflect wrapping at that
        // width.
        layoutChildren();

        titleLabel.updateVisibility();
        int minH = 0;
        minH += titleLabel.height;
        if (layout == 0) {
            subLabel.updateVisibility();
            minH += subLabel.height;
        }
        // The icon needs 2 pixels of margin above and below. For example, a title of 15 and a
        // subtitle of 12 give 27, and a 32-pixel icon raises that to 36.
        if (icon != null) {
            minH = Math.max(minH, icon.getHeight() + 4);
        }
        if ((Settings.getInstance().selectedItem == 1) && (twoLine)) {
            minH = Math.max(minH, 38);
        } else {
            minH = Math.max(minH, 20);
        }
        // The height is replaced outright, so it can shrink below a larger size set earlier.
        height = minH;

        // The label limits follow the new height so later layout stays inside the row.
        titleLabel.setMaxSize(width, height);
        subLabel.setMaxSize(width, height);
    }

    public final void setSize(int w, int h) {
        if ((Settings.getInstance().selectedItem == 1) && (twoLine)) {
            h = Math.max(h, 38);
        } else {
            h = Math.max(h, 20);
        }
        super.setSize(w, h);

        titleLabel.setMaxSize(width, height);
        subLabel.setMaxSize(width, height);

        int offset;

        // The icon sits 2 pixels in and is centred vertically: height 40 with a 16-pixel icon
        // gives iconY 12 and a text offset of 2+16+2 = 20. Without an icon, the text starts 4
        // pixels in.
        if (icon != null) {
            iconX = 2;
            iconY = (height - icon.getHeight()) / 2;
            offset = 2 + icon.getWidth() + 2;
        } else {
            offset = 4;
        }

        // Layout 0 splits the row evenly, so height 40 puts the title in rows 0 to 19 and the
        // subtitle from 20. Any layout other than 0 or 1 leaves the positions unchanged.
        if (layout == 0) {
            titleLabel.setSize(width - offset, height / 2);
            textX = offset;
            textY = 0;
            subLabel.setSize(width - offset, height / 2);
            subX = offset;
            subY = height / 2;
        } else if (layout == 1) {
            titleLabel.setSize(width - offset, height);
            textX = offset;
            textY = 0;
            subLabel.setSize(0, 0);
            subX = 0;
            subY = 0;
        }
    }

    public final void onAction() {
        layoutChildren();

        titleLabel.onAction();
        subLabel.onAction();

        // The old gradient is removed before a new one is built, because the row size may have
        // changed since.
        if (cacheKey != null) {
            ImageCache.removeCachedImage(cacheKey);
            cacheKey = null;
        }

        stateImage = null;
        if (state == 2) {
            // The gradient is 2 pixels smaller each way and is drawn at x+1, y+1, so it never
            // covers the border.
            stateImage = ImageCache.getGradientImage(0x058CF5, width - 2, height - 2);
            cacheKey = ImageCache.cacheKey(0x058CF5, width - 2, height - 2);
        } else if (state == 4) {
            stateImage = ImageCache.getGradientImage(0xCBCBCB, width - 2, height - 2);
            cacheKey = ImageCache.cacheKey(0xCBCBCB, width - 2, height - 2);
        }

        super.onAction();
    }

    private void layoutChildren() {
        int offset;

        if (icon != null) {
            iconX = 2;
            iconY = (height - icon.getHeight()) / 2;
            offset = 2 + icon.getWidth() + 2;
        } else {
            offset = 4;
        }

        // Unlike setSize, each label keeps its own measured height and the subtitle starts right
        // below the title.
        if (layout == 0) {
            titleLabel.setSize(width - offset, titleLabel.height);
            textX = offset;
            textY = 0;
            subLabel.setSize(width - offset, subLabel.height);
            subX = offset;
            subY = titleLabel.height;
        } else if (layout == 1) {
            titleLabel.setSize(width - offset, height);
            textX = offset;
            textY = 0;
            subLabel.setSize(0, 0);
            subX = 0;
            subY = 0;
        }
    }

    public final void setHighlighted(boolean highlighted) {
        super.setHighlighted(highlighted);

        if (isHighlighted()) {
            titleLabel.textColor = selectedTextColor;
            subLabel.textColor = selectedSubtextColor;
        } else {
            titleLabel.textColor = textColor;
            subLabel.textColor = subtextColor;
        }
    }

    // Drawing
    public final void paintFill(Graphics g) {
        // A hidden row draws nothing and leaves the Graphics untouched.
        if (!isVisible()) return;

        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipWidth = g.getClipWidth();
        int oldClipHeight = g.getClipHeight();
        int oldTransX = g.getTranslateX();
        int oldTransY = g.getTranslateY();

        // clipRect intersects with the caller's clip, so the row never paints outside the clip it
        // was given.
        g.clipRect(x, y, width, height);

        // A colour of -1 skips the background fill.
        if (color != -1) {
            g.setColor(color);
            g.fillRect(x, y, width, height);
        }

        // The highlight fills only while highlighted. States 2 and 4 fall back to a flat fill of
        // the same colour when no gradient image exists.
        if (isHighlighted()) {
            if (state == 2) {
                if (stateImage != null) {
                    g.drawImage(stateImage, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.setColor(0x058CF5);
                    g.fillRect(x + 1, y + 1, width - 2, height - 2);
                }
            } else if (state == 4) {
                if (stateImage != null) {
                    g.drawImage(stateImage, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.setColor(0xCBCBCB);
                    g.fillRect(x + 1, y + 1, width - 2, height - 2);
                }
            } else if (state == 1) {
                g.setColor(0x058CF5);
                g.fillRect(x + 1, y + 1, width - 2, height - 2);
            } else if (state == 3) {
                g.setColor(0xCBCBCB);
                g.fillRect(x + 1, y + 1, width - 2, height - 2);
            }
        }

        if (icon != null) {
            g.translate(x, y);
            g.drawImage(icon, iconX, iconY, Graphics.TOP | Graphics.LEFT);
            // Translating by the difference brings the origin back to the saved translation before
            // the next element.
            g.translate(oldTransX - g.getTranslateX(), oldTransY - g.getTranslateY());
        }
        if (layout == 0) {
            if (titleLabel != null) {
                g.translate(x + textX, y);
                titleLabel.paintFill(g);
                g.translate(oldTransX - g.getTranslateX(), oldTransY - g.getTranslateY());
            }
            if (subLabel != null) {
                g.translate(x + subX, y + subY);
                subLabel.paintFill(g);
                g.translate(oldTransX - g.getTranslateX(), oldTransY - g.getTranslateY());
            }
        } else if (layout == 1) {
            if (titleLabel != null) {
                g.translate(x + textX, y);
                titleLabel.paintFill(g);
                g.translate(oldTransX - g.getTranslateX(), oldTransY - g.getTranslateY());
            }
        }

        if (isHighlighted()) {
            g.setColor(selectedBorderColor);
        } else {
            g.setColor(borderColor);
        }
        // Width and height minus 1 keep the outline inside the clipped area.
        g.drawRect(x, y, width - 1, height - 1);

        // The pressed frame is drawn only when showBorder is set.
        if (this.isPressed() && showBorder) ColorUtil.drawPressedFrame(g, x, y, width, height);

        // Only the clip is restored here; the translation was already restored after each
        // translated draw.
        g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
    }

    /**
     * paintFill checks the labels for null, but the layout methods do not, so once this runs the
     * row should not be resized or laid out again.
     */
    public final void clearListener() {
        icon = null;
        if (cacheKey != null) {
            ImageCache.removeCachedImage(cacheKey);
            cacheKey = null;
        }
        stateImage = null;
        titleLabel = null;
        subLabel = null;

        super.clearListener();

    }
}
