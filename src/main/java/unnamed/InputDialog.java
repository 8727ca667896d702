/*
 * A single-line text input widget that shows its text in a bordered box and edits it in a native
 * MIDP Form. Activation goes through fireChanged, which lets the listener veto, pauses MainScreen
 * and shows a Form with a TextField. When the form's command fires, commandAction copies the
 * string back, rebuilds the display through onAction and layoutLines, returns to MainScreen and
 * notifies the listener. The inactive flag is false while the form is open, and clearListener
 * releases nothing until it turns true again. The rendered text is a single line, masked with
 * asterisks for password input.
 */
package unnamed;

import com.vk.main.FBMidlet;
import com.vk.main.ImageCache;
import com.vk.main.Localization;
import com.vk.main.MainScreen;
import com.vk.main.Platform;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * A text input field widget
 */
public final class InputDialog extends Widget implements CommandListener {

    /**
     * Horizontal gap in pixels: used as the icon's X offset and added after the icon before the
     * text starts.
     */
    private static int iconGap;
    /**
     * Vertical padding in pixels added above and below the icon when updateVisibility sizes the
     * widget.
     */
    private static int innerPadding;
    /**
     * The input form
     */
    private Form form;
    /**
     * The caption
     */
    public String title;
    /**
     * The display
     */
    private Display display;
    /**
     * A new TextField is built each time fireChanged opens the form, and commandAction reads it,
     * so commandAction relies on fireChanged having run first.
     */
    private TextField textField;
    /**
     * The ok command
     */
    private static Command okCommand;
    /**
     * The selection listener
     */
    public ListListener listener3;
    /**
     * The input type
     * 0 - text
     * 1 - number
     * 2 - password
     * 3 - search
     */
    public int inputType;
    /**
     * The entered text
     */
    public String text;
    /**
     * The text font
     */
    private TextMeasurer font;
    private int offsetX;
    private int offsetY;
    /**
     * The text representation lines
     */
    private String[] lines;
    /**
     * Position of the text rows on the X axis, in pixels
     */
    private int[] lineX;
    /**
     * Position of the text rows on the Y axis, in pixels
     */
    private int[] lineY;
    /**
     * The textbox icon
     */
    private Image icon = null;
    /**
     * The icon X position, in pixels
     */
    private int iconX;
    /**
     * The icon Y position, in pixels
     */
    private int iconY;
    /**
     * Whether the input form is not currently shown
     */
    private boolean inactive = true;

    static {
        // Command type 4 is Command.OK with priority 1; one instance is shared by every dialog,
        // and its label is translated once when the class loads.
        okCommand = new Command(Localization.translate("Ok"), 4, 1);
        iconGap = 2;
        innerPadding = 2;
    }

    /**
     * Creates a new input field widget
     */

    public InputDialog(int x, int y, int width, int height) {
        this.title = "";
        this.inputType = 0;
        this.font = Platform.getInstance().getNormalFont();
        this.offsetX = 0;
        this.offsetY = 0;
        this.display = FBMidlet.getDisplay();
        // The height argument is ignored; passing 0 lets setSize raise the height to the minimum
        // for the current setting.
        this.setSize(width, 0);
        this.setPosition(x, y);
    }

    /**
     * Sizes the widget from its content: one text line at font height plus 8, or the icon height
     * plus twice innerPadding, whichever is larger, clamped to the setting's minimum. Example: a
     * font height of 14 gives 22, which stays 22 against a minimum of 20 and becomes 38 when
     * selectedItem is 1. The height field is written directly, without going through setSize.
     */
    public final void updateVisibility() {
        int lineCount = 0;
        int textHeight = 0;
        int iconHeight = 0;
        if (this.text != null) {
            lineCount = 1;
            textHeight = lineCount * this.font.getHeight2() + 8;
        }

        if (this.icon != null) {
            iconHeight = 0 + this.icon.getHeight() + 2 * innerPadding;
        }

        // iconHeight is reused here to hold the larger of the icon and text heights.
        iconHeight = Math.max(iconHeight, textHeight);
        int newHeight;
        if (com.vk.main.Settings.getInstance().selectedItem == 1) {
            newHeight = Math.max(iconHeight, 38);
        } else {
            newHeight = Math.max(iconHeight, 20);
        }

        // The height of the widget, in pixels
        height = newHeight;
    }

    /**
     * Only the height is clamped, up to 38 when selectedItem is 1 and up to 20 otherwise; the
     * width passes through unchanged.
     */
    public final void setSize(int width, int height) {
        int newHeight;
        if (com.vk.main.Settings.getInstance().selectedItem == 1) {
            newHeight = Math.max(height, 38);
        } else {
            newHeight = Math.max(height, 20);
        }

        super.setSize(width, newHeight);
    }

    /**
     * Rebuilds the icon and the one display line from inputType and text, then positions them.
     * Layout reads the current height, so the height should be settled, for example through
     * updateVisibility, before this runs.
     */
    public final void onAction() {
        if (this.inputType == 3) {
            this.icon = ImageCache.getImage(ImageCache.ICON_MAGNIFIER);
        } else {
            this.icon = null;
        }

        if (this.text == null) {
            this.lines = null;
            this.lineX = null;
            this.lineY = null;
        } else {
            this.lines = new String[1];
            // Text gets the width minus 4 pixels of padding on each side, minus the icon and its
            // gap. Example: width 200 with a 16-pixel icon leaves 200 - 8 - 2 - 16 = 174.
            int maxWidth = this.width - 8;
            if (this.icon != null) {
                maxWidth -= iconGap + this.icon.getWidth();
            }

            String displayText = this.text;
            // Password input shows one asterisk per character, so the masked line has the same
            // length as the real text.
            if (this.inputType == 2) {
                displayText = "";

                for (int i = 0; i < this.text.length(); ++i) {
                    displayText = displayText + "*";
                }
            }

            String[] targetLines = this.lines;
            TextMeasurer textFont = this.font;
            int wrapWidth = maxWidth;
            TextMeasurer wrapFont = textFont;
            String wrapSource = displayText;
            // Whatever wrapText returns for the available width fills the single line slot.
            targetLines[0] = StringSorter.wrapText(displayText, wrapFont, wrapWidth, true);
        }

        this.layoutLines();
        super.onAction();
    }

    /**
     * Positions are relative to the widget origin, because paintFill translates by x and y before
     * drawing. The icon sits at iconGap, vertically centred. Text starts 4 pixels after the icon,
     * or at 4 when there is no icon.
     */
    private void layoutLines() {
        int textX = 0;
        if (this.icon != null) {
            this.iconX = iconGap;
            this.iconY = (this.height - this.icon.getHeight()) / 2;
            textX = this.icon.getWidth() + iconGap;
        }

        if (this.lines != null) {
            // Precedence makes the shift apply to (length + 1), giving n line heights plus (n + 1)
            // * 4 of spacing. Example: a font height of 14 and one line give 14 + 8 = 22.
            int textHeight = this.lines.length * this.font.getHeight2() + (this.lines.length + 1 << 2);
            // Centres the block and skips the top spacing. With height 22 and textHeight 22 the
            // first line lands at Y 4.
            int lineTop = (this.height - textHeight) / 2 + 4;
            this.lineX = new int[this.lines.length];
            this.lineY = new int[this.lines.length];

            for (int i = 0; i < this.lines.length; ++i) {
                this.font.stringWidth(this.lines[i]);
                this.lineX[i] = textX + 4;
                this.lineY[i] = lineTop;
                lineTop += this.font.getHeight2() + 4;
            }
        }

    }

    /**
     * Does nothing when the widget is disabled or when a listener exists and handleItem returns
     * false. inactive is cleared before the form opens, so clearListener will not release fields
     * the form still uses.
     */
    public final void fireChanged() {
        if (this.isEnabled()) {
            if (this.listener3 == null || this.listener3.handleItem(this)) {
                this.inactive = false;
                MainScreen.getInstance().pause();
                this.form = new Form(this.title);
                // Constraint 0 is ANY and 2 is NUMERIC. Search and unknown types fall back to
                // plain text. The current text is preloaded, with a 1000-character limit.
                switch (this.inputType) {
                    case 0:
                        this.textField = new TextField((String) null, this.text, 1000, 0);
                        break;
                    case 1:
                        this.textField = new TextField((String) null, this.text, 1000, 2);
                        break;
                    case 2:
                        this.textField = new TextField((String) null, this.text, 1000, TextField.PASSWORD);
                        break;
                    case 3:
                        this.textField = new TextField((String) null, this.text, 1000, 0);
                        break;
                    default:
                        this.textField = new TextField((String) null, this.text, 1000, 0);
                }

                this.form.append(this.textField);
                this.form.addCommand(okCommand);
                this.form.setCommandListener(this);
                // display is null after clearListener has run, so the form is only shown while the
                // widget still holds it.
                if (this.display != null) {
                    this.display.setCurrent(this.form);
                }

            }
        }
    }

    /**
     * Saves the clip and translation, clips to the widget bounds, and draws the background, the
     * box, the icon, the visible lines and a focus ring when the widget is pressed. It then
     * restores the saved clip.
     */
    public final void paintFill(Graphics graphics) {
        if (this.isVisible()) {
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipWidth = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();
            int translateX = graphics.getTranslateX();
            int translateY = graphics.getTranslateY();
            graphics.clipRect(this.x, this.y, this.width, this.height);
            if (this.color != -1) {
                graphics.setColor(this.color);
                graphics.fillRect(this.x, this.y, this.width, this.height);
            }

            // These are the disabled colours; an enabled widget swaps in one of two pairs
            // depending on whether it is highlighted.
            int borderColor = 10526880;
            int fillColor = 16119285;
            if (this.isEnabled()) {
                if (!this.isHighlighted()) {
                    borderColor = 12634837;
                    fillColor = 16777215;
                } else {
                    borderColor = 1394034;
                    fillColor = 14807295;
                }
            }

            graphics.setColor(fillColor);
            graphics.fillRect(this.x, this.y, this.width, this.height);
            graphics.setColor(borderColor);
            // drawRect covers width + 1 pixels, so subtracting 1 keeps the border inside the
            // widget.
            graphics.drawRect(this.x, this.y, this.width - 1, this.height - 1);
            if (this.icon != null) {
                graphics.translate(this.x, this.y);
                // Anchor 20 is Graphics.TOP | LEFT.
                graphics.drawImage(this.icon, this.iconX, this.iconY, 20);
                // Translating by the difference returns to the saved origin, whatever offset the
                // caller had.
                graphics.translate(translateX - graphics.getTranslateX(), translateY - graphics.getTranslateY());
            }

            if (this.lines != null) {
                graphics.setColor(0);
                graphics.translate(this.x, this.y);
                // After the translate, the clip is in widget-local coordinates, matching lineY.
                // Only lines whose top lies inside the clip are drawn.
                int visibleTop = graphics.getClipY();
                int visibleBottom = visibleTop + graphics.getClipHeight();

                for (int i = 0; i < this.lines.length; ++i) {
                    if (this.lineY[i] >= visibleTop && this.lineY[i] < visibleBottom) {
                        this.font.drawString(graphics, this.lines[i], this.lineX[i], this.lineY[i], 20);
                    }
                }

                graphics.translate(translateX - graphics.getTranslateX(), translateY - graphics.getTranslateY());
            }

            if (this.isPressed()) {
                ColorUtil.drawFocusRing(graphics, this.x, this.y, this.width, this.height);
            }

            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    /**
     * Fired when a command has been triggered by user
     *
     * @param command The new command
     */
    public final void commandAction(Command command, Displayable displayable) {
        // Any command lands here, and only OK is added. The listener sees isSelectable before the
        // layout is rebuilt and onItemChanged only after MainScreen is current and resumed again.
        this.text = this.textField.getString();
        if (this.listener3 != null) {
            this.listener3.isSelectable(this);
        }

        this.onAction();
        if (this.display != null) {
            this.display.setCurrent(MainScreen.getInstance());
        }

        try {
            // Failures from setFullScreenMode are swallowed so that resume, the listener and the
            // inactive reset still run.
            MainScreen.getInstance().setFullScreenMode(true);
        } catch (Exception e) {
        }

        MainScreen.getInstance().resume();
        if (this.listener3 != null) {
            this.listener3.onItemChanged(this);
        }

        // Set last, so clearListener only frees fields once the whole return path has finished.
        this.inactive = true;
    }

    /**
     * While the form is open (inactive false) this does nothing at all, including the super call.
     * Otherwise it drops every reference and evicts the magnifier image from ImageCache.
     */
    public final void clearListener() {
        if (this.inactive) {
            this.form = null;
            this.title = null;
            this.display = null;
            this.textField = null;
            this.listener3 = null;
            this.text = null;
            this.font = null;
            this.lines = null;
            this.lineX = null;
            this.lineY = null;
            this.icon = null;
            ImageCache.clearIcon(ImageCache.ICON_MAGNIFIER);
            super.clearListener();
        }

    }
}
