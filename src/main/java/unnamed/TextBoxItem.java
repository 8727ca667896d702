/*
 * Text field widget that shows its text wrapped over several lines and edits it in the phone's
 * native TextBox. fireChanged pauses MainScreen and hands the display to a TextBox. On its
 * command, commandAction copies the text back, notifies listener2, rewraps the text through
 * onAction and returns to MainScreen. updateVisibility sizes the height to the wrapped text,
 * onAction fits the lines into that height, and paintFill draws them.
 */
package unnamed;

import com.vk.main.FBMidlet;
import com.vk.main.Localization;
import com.vk.main.MainScreen;
import com.vk.main.Platform;
import com.vk.main.Settings;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

public final class TextBoxItem extends Widget implements CommandListener {



    public String title = "";

    private Display display;
    private TextBox textBox;
    /**
     * A single Ok command, labelled when the class loads, is shared by every instance.
     */
    private static Command okCommand = new Command(Localization.translate("Ok"),Command.OK, 1);

    private int lastIndex = 0;

    public ResultListener listener2;
    public String text;

    private TextMeasurer font;

    private int cursor = 0;
    private int selection = 0;

    public TextBoxItem(int x, int y, int width, int height) {
        lastIndex = 0;
        this.font = Platform.getInstance().getNormalFont();
        cursor = 0;
        selection = 0;
        this.display = FBMidlet.getDisplay();

        // Passing height 0 makes setSize apply the layout minimum of 38 or 20 pixels.
        this.setSize(width, 0);
        this.setPosition(x, y);


    }

    private String[] lines;
    private int[] lineX;
    private int[] lineY;



    public final void updateVisibility() {
        int height = 0;
        if (this.text != null) {
            final String[] lines = StringSorter.wrap(this.text, this.font, this.width - 8);
            // Each line takes the font height plus a 4-pixel gap, with one extra gap: 3 lines of
            // 14-pixel text give 3*14 + 4*4 = 58.
            height = (lines.length * this.font.getHeight2()) + ((lines.length + 1) << 2);
        }
        int newH = height;


        // 1 selects the large layout
        if(Settings.getInstance().selectedItem == 1) {
            newH = Math.max(newH, 38);
        } else {
            newH = Math.max(newH, 20);
        }

        this.height = newH;
    }

    public final void setSize(int w, int h) {

        int newH = h;

        if(Settings.getInstance().selectedItem == 1) {
            newH = Math.max(newH, 38);
        } else {
            newH = Math.max(newH, 20);
        }

        super.setSize(w, newH);
    }

    public final void onAction() {

        if (this.text == null) {
            this.lines = null;
            this.lineX = null;
            this.lineY = null;
        } else {


            // The text wraps to the width minus 4 pixels of padding on each side, matching the x
            // offset used in layoutLines.
            String[] lines = StringSorter.wrap(this.text, this.font, this.width - 8);

            int maxHeight = (lines.length * this.font.getHeight2()) + ((lines.length + 1) << 2);
            // maxLines is the number of rows with gaps that fit: height 38 with 14-pixel text
            // gives 38/18 = 2.
            int maxLines = this.height / (this.font.getHeight2() + 4);

            if (maxHeight <= this.height) {
                this.lines = lines;
            } else {

                // When the text is too tall, only the first maxLines lines are kept. The last of
                // them gets "..." appended and is passed through StringSorter.truncate at the text
                // width.
                this.lines = new String[maxLines];
                System.arraycopy(lines, 0, this.lines, 0, this.lines.length);
                this.lines[this.lines.length - 1] = StringSorter.truncate(this.lines[this.lines.length - 1] + "...", this.font, this.width - 8, true);
            }

            layoutLines();

        }

        super.onAction();
    }

    private void layoutLines() {
        if (this.lines != null) {
            final TextMeasurer font = this.font;
            // Lines start 4 pixels in from the left and top and step down by font height plus 4,
            // the same spacing the height formulas assume.
            int x = 4;
            int y = 4;

            this.lineX = new int[this.lines.length];
            this.lineY = new int[this.lines.length];

            for (int i = 0; i < this.lines.length; i++) {

                font.stringWidth(this.lines[i]);

                this.lineX[i] = x;
                this.lineY[i] = y;

                y += font.getHeight2() + 4;
            }
        }
    }

    private boolean editable = true;

    public final void fireChanged() {

        if (!this.isEnabled()) return;

        // editable stays false until commandAction finishes, so clearListener does nothing while
        // the native box is shown.
        this.editable = false;

        MainScreen.getInstance().pause();
        // The box starts with the current text, allows up to 1000 characters and uses constraint
        // 0, the MIDP ANY setting.
        this.textBox = new TextBox(this.title, this.text, 1000, 0);

        this.textBox.addCommand(this.okCommand);
        this.textBox.setCommandListener(this);

        if (this.display != null) this.display.setCurrent(this.textBox);
    }

    public final void paintFill(final Graphics g) {

        if (!this.isVisible()) return;

        // The caller's clip and translation are saved and then restored at the end, because
        // drawing narrows the clip to this widget and translates to its origin.
        final int clipX = g.getClipX();
        final int clipY = g.getClipY();
        final int clipW = g.getClipWidth();
        final int clipH = g.getClipHeight();
        final int tx = g.getTranslateX();
        final int ty = g.getTranslateY();

        g.clipRect(this.x, this.y, this.width, this.height);

        if (this.color != -1) {
            g.setColor(this.color);
            g.fillRect(this.x, this.y, this.width, this.height);
        }



        // draw background
        int fill = 0x00a0a0a0;
        int bg = 0x00f5f5f5;
        // Disabled, enabled and highlighted states each pick their own border and background
        // color.
        if (this.isEnabled()) {
            if (this.isHighlighted()) {
                fill = 0x00154572;
                bg = 0x00e1f0ff;
            } else {
                fill = 0x00c0cad5;
                bg = 0x00ffffff;
            }
        }

        g.setColor(bg);
        g.fillRect(this.x, this.y, this.width, this.height);

        g.setColor(fill);
        g.drawRect(this.x, this.y, this.width-1, this.height-1);


        if (this.lines != null) {
            // draw text
            g.setColor(0x00000000);

            g.translate(this.x, this.y);

            // After the translate, the clip coordinates are relative to the widget, so only lines
            // whose top edge lies inside the clip are drawn.
            final int top = g.getClipY();
            final int bottom = top + g.getClipHeight();

            for (int i = 0; i < this.lines.length; i++) {
                if ((this.lineY[i] >= top) && (this.lineY[i] < bottom)) {
                    this.font.drawString(g, this.lines[i], this.lineX[i], this.lineY[i], Graphics.LEFT | Graphics.TOP);
                }
            }




            g.translate(tx-g.getTranslateX(), ty-g.getTranslateY());
        }

        if (this.isPressed()) {
            ColorUtil.drawBorder(g, this.x, this.y, this.width, this.height);
        }

        g.setClip(clipX, clipY, clipW, clipH);
    }


    public final void commandAction(final Command command, final Displayable display) {
        this.text = textBox.getString();


        // handle sees the new text before it is laid out, while onEvent runs only after MainScreen
        // has resumed.
        if (this.listener2 != null) {
            this.listener2.handle(this);
        }

        this.onAction();

        if (this.display != null) this.display.setCurrent(MainScreen.getInstance());

        try {
            // A failure to switch to full screen is ignored, so the return to MainScreen
            // continues.
            MainScreen.getInstance().setFullScreenMode(true);
        } catch (Exception e) {
        }

        MainScreen.getInstance().resume();


        if (this.listener2 != null) {
            this.listener2.onEvent(this);
        }

        this.editable = true;
    }


    public final void clearListener() {

        // Nothing is released while the native editor is open, because commandAction still needs
        // textBox, display and listener2.
        if (this.editable) {
            this.display = null;
            this.textBox = null;
            this.listener2 = null;
            this.text = null;
            this.font = null;
            this.lines = null;
            this.lineX = null;
            this.lineY = null;

            super.clearListener();
        }

    }
}
