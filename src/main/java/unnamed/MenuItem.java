package unnamed;

import com.vk.main.DeviceConfig;
import com.vk.main.M2CScreen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A one-line menu row: an icon and a bold title over the full content width, reporting to its
 * listener with the given id as kind. Built like ItemFactory.createImageButton.
 */
public class MenuItem extends CommentItem {

    /**
     * When true, a small arrow pointing right is drawn at the right edge of the row.
     */
    public boolean showArrow = false;

    public MenuItem(String text, Image image, int tag, ActionListener listener) {
        super(0, 0, M2CScreen.getInstance().getContentBounds()[2], 0, 1);
        state = 0;
        bgColor = 0xFFFFFF;
        kind = tag;
        this.listener = listener;
        icon = image;
        titleText.text = text;
        normalTextColor = 2840698;
        selectedTextColor = 2840698;
        titleText.maxLines = 0;
        titleText.font = DeviceConfig.getInstance().getBoldFont();
        updateVisibility();
        refresh();
    }

    public void paint(Graphics g) {
        super.paint(g);
        if (showArrow && isVisible()) {
            int cx = x + width - 10;
            int cy = y + height / 2;
            g.setColor(normalTextColor);
            g.fillTriangle(cx, cy - 4, cx, cy + 4, cx + 4, cy);
        }
    }
}
