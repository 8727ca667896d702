package unnamed;

import com.vk.main.DeviceConfig;
import com.vk.main.Settings;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A themed push button with a centred text label drawn over a gradient
 * background image.
 */
public final class SoftKey extends ListItem {
    public int theme;

    /**
     * Text that appears in the button.
     */
    public MessageItem label;

    /**
     * Background image used when not pressed. Built by createImages, initially
     * null.
     */
    private Image normalImage = null;

    /**
     * Background image used when pressed. Built by createImages, initially
     * null.
     */
    private Image pressedImage = null;

    /**
     * 16x16 icon drawn centred over the label, or null for none.
     */
    private Image icon = null;

    /**
     * Constructor. The height argument is not used; the height follows the
     * label.
     */
    public SoftKey(int x, int y, int width, int height, int theme) {
        this.theme = theme;
        this.label = new MessageItem(0, 0, width, 0);
        this.label.setMaxSize(width, 0);
        this.label.font = DeviceConfig.getInstance().getBoldFont();
        this.label.align = 1;
        this.label.onAction();
        this.setSize(width, 0);
        super.setPosition(x, y);
    }

    /**
     * Updates and auto-sizes the widget based on label.
     */
    public final void updateVisibility() {
        this.label.updateVisibility();

        int h = this.label.height;
        // The action button is at least 20 pixels tall, or 38 when that setting is 1.
        h = (Settings.getInstance().themeIndex == 1) ? Math.max(h, 38) : Math.max(h, 20);
        this.label.height = h;
        this.height = h;
        this.label.setMaxSize(this.width, this.height);
    }

    public final void setSize(int width, int height) {
        // The action button is at least 20 pixels tall, or 38 when that setting is 1.
        height = (Settings.getInstance().themeIndex == 1) ? Math.max(height, 38) : Math.max(height, 20);
        this.label.setSize(width, height);
        this.label.setMaxSize(width, height);
        super.setSize(width, height);
    }

    /**
     * Applies the theme's text colour and rebuilds the background images.
     */
    public final void onAction() {
        switch (theme) {
            case 0:
                label.textColor = 0xFFFFFF;
                break;
            case 1:
                label.textColor = 0x000000;
                break;
            case 2:
                label.textColor = 0xFFFFFF;
                break;
            case 3:
            default:
                label.textColor = 0x000000;
                break;
        }
        label.onAction();

        createImages();
        super.refresh();
    }

    /**
     * Sets the icon drawn centred on the button; null clears it.
     */
    public final void setIcon(Image icon) {
        this.icon = icon;
    }

    /**
     * Sets the label for the button.
     */
    public final void setLabel(String text) {
        if (this.label != null) {
            this.label.setText(text);
        }
    }

    /**
     * Overrides the setPosition() method.
     */
    public final void setPosition(int x, int y) {
        super.setPosition(x, y);
    }

    /**
     * Regenerates normalImage and pressedImage.
     */
    private void createImages() {
        switch (theme) {
            case 0:
                normalImage = isInsideRect(0x7C98BA, 0x335D8B, 0x13355A, 0x7E9CBC, 0x12416F, 0x6D8FB3);
                pressedImage = isInsideRect(0x6188B5, 0x3E6591, 0x13355A, 0x51779F, 0x7495B6, 0x3B6798);
                break;
            case 1:
                normalImage = isInsideRect(0xF5F6F6, 0xE4E4E3, 0x999999, 0xFFFFFF, 0xD4D6DB, 0x888888);
                pressedImage = isInsideRect(0xDDDDDD, 0xDDDDDD, 0x999999, 0xDDDDDD, 0xD4D6DB, 0xDDDDDD);
                break;
            case 2:
                normalImage = isInsideRect(0x75AE5C, 0x67A54B, 0x3B6E22, 0x98C286, 0xB4BCCB, 0x2C5115);
                pressedImage = isInsideRect(0x609946, 0x609946, 0x3B6E22, 0x609946, 0x2C5115, 0x609946);
                break;
            case 3:
            default:
                normalImage = isInsideRect(0xF5F6F6, 0xE4E4E3, 0x999999, 0xFFFFFF, 0xD4D6DB, 0x888888);
                pressedImage = isInsideRect(0xDDDDDD, 0xDDDDDD, 0x999999, 0xDDDDDD, 0xD4D6DB, 0xDDDDDD);
                break;
        }
    }

    public final void refresh() {
        onAction();
    }

    public final void paint(Graphics graphics) {
        paintFill(graphics);
    }

    /**
     * Paints the button.
     */
    public final void paintFill(Graphics graphics) {
        if (this.isVisible()) {
            int cx, cy, cw, ch;
            int tx, ty;

            // Push.
            cx = graphics.getClipX();
            cy = graphics.getClipY();
            cw = graphics.getClipWidth();
            ch = graphics.getClipHeight();

            tx = graphics.getTranslateX();
            ty = graphics.getTranslateY();

            graphics.clipRect(this.x, this.y, this.width, this.height);

            if (this.bgColor != -1) {
                graphics.setColor(this.bgColor);
                graphics.fillRect(this.x, this.y, this.width, this.height);
            }

            // The label is shifted by one pixel while pressed.
            int dy;
            int dx;
            dy = dx = 0;

            // Paint background image.
            if (isPressed()) {
                if (pressedImage == null) {
                    createImages();
                } else {
                    graphics.drawImage(pressedImage, this.x, this.y, Graphics.LEFT | Graphics.TOP);
                }
                dy = dx = 1;
            } else {
                if (normalImage == null) {
                    createImages();
                } else {
                    graphics.drawImage(normalImage, this.x, this.y, Graphics.LEFT | Graphics.TOP);
                }
            }

            if (isSelected()) {
                switch (theme) {
                    case 0:
                        graphics.setColor(0x9C8452);
                        break;
                    case 1:
                        graphics.setColor(0x333333);
                        break;
                    case 2:
                        graphics.setColor(0x985AB4);
                        break;
                    case 3:
                    default:
                        graphics.setColor(0x333333);
                        break;
                }

                graphics.drawLine(x + 3, y + height - 4, x + width - 4, y + height - 4);
            }

            switch (theme) {
                case 0:
                    graphics.setColor(0xFFFFFF);
                    break;
                case 1:
                    graphics.setColor(0x333333);
                    break;
                case 2:
                    graphics.setColor(0xFFFFCC);
                    break;
                case 3:
                default:
                    graphics.setColor(0x333333);
                    break;
            }

            graphics.translate(this.x + dx, this.y + dy);
            this.label.paintFill(graphics);
            if (icon != null) {
                graphics.drawImage(icon, (this.width - 16) / 2, (this.height - 16) / 2, Graphics.LEFT | Graphics.TOP);
            }
            graphics.translate(tx - graphics.getTranslateX(), ty - graphics.getTranslateY());

            // Pop.
            graphics.setClip(cx, cy, cw, ch);
        }
    }

    /**
     * Builds a background image of the button's size: a vertical gradient with
     * highlight lines and a border. Returns null while the button has no size.
     */
    private Image isInsideRect(int tlc1, int brc1, int boc1, int tlc2, int brc2, int boc2) {
        Image result = null;
        Graphics graphics;

        if (this.width <= 0 || this.height <= 0) {
            return result;
        }

        result = Image.createImage(this.width, this.height);
        graphics = result.getGraphics();

        // Background gradient.
        int[] nc = ColorUtil.makeGradient(tlc1, brc1, this.height);
        int i = 0;
        while (i < this.height) {
            graphics.setColor(nc[i]);
            graphics.drawLine(0, i, this.width, i);
            i++;
        }

        graphics.setColor(tlc2);
        graphics.drawLine(0, 1, this.width, 1);
        graphics.setColor(brc2);
        graphics.drawLine(0, this.height - 1, this.width, this.height - 1);

        graphics.setColor(boc1);
        graphics.drawRect(0, 0, this.width - 1, this.height - 2);
        graphics.setColor(boc2);
        graphics.drawLine(1, this.height - 2, this.width - 2, this.height - 2);

        return result;
    }
}
