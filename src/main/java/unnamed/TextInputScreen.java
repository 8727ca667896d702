package unnamed;

import com.vk.main.DeviceConfig;
import com.vk.main.FBMidlet;
import com.vk.main.M2CScreen;
import com.vk.main.Settings;
import com.vk.main.Strings;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

/**
 * A text input widget that opens a TextBox editor when activated.
 *
 */
public final class TextInputScreen extends ListItem implements CommandListener {
	private Display display;
	private TextBox textBox;
	private static Command okCommand = new Command(Strings.localize("Ok"), Command.OK, 1);
	private int maxLength = 0;
	private TextMeasurer font;
	private int lineCount = 0;
	private int scrollOffset = 0;
	private boolean editable = true;
	private String[] lines;
	private int lineX[];
	private int lineY[];

	/**
	 * Listener for text input events.
	 */
	public TextInputListener listener;

	/**
	 * The current field label.
	 */
	public String text = "";

	/**
	 * The current field value.
	 */
	public String value = "";

	/**
	 * Creates a text input field with the specified width.
	 * @param x unused
	 * @param y unused
	 * @param width the field width
	 * @param height unused
	 */
	public TextInputScreen(int x, int y, int width, int height) {
		super();
		this.font = DeviceConfig.getInstance().getRegularFont();
		this.display = FBMidlet.getDisplay();
		setSize(width, 0);
		setPosition(0, 0);
	}

	/**
	 * Updates the widget height based on the current text value.
	 */
	public final void updateVisibility() {
		int ph = 0;
		if (value != null) {
			String[] lines = ImageFrame.wrapText(value, font, this.width - 8);
			ph = lines.length * font.getHeight2() + (lines.length + 1) * 4;
		}
		this.height = Settings.getInstance().themeIndex == 1 ?
				Math.max(ph, 40) : Math.max(ph, 20);
	}

	/**
	 * Overridden to enforce a minimum height depending on the theme.
	 * @param width the new width
	 * @param height the new height
	 */
	public final void setSize(int width, int height) {
		super.setSize(width, Settings.getInstance().themeIndex == 1 ?
				Math.max(height, 40) : Math.max(height, 20));
	}

	/**
	 * Overridden to wrap text value, truncate if needed, and compute line positions.
	 */
	public final void refresh() {
		if (value == null) {
			this.lines = null;
			this.lineX = null;
			this.lineY = null;
		} else {
			// wrap text and truncate if needed
			String[] lines = ImageFrame.wrapText(value, font, width - 8);
			int ph = lines.length * font.getHeight2() + (lines.length + 1) * 4;
			int maxLines = Math.max(1, this.height / (font.getHeight2() + 4));

			if (ph <= height) {
				this.lines = lines;
			} else {
				this.lines = new String[maxLines];
				System.arraycopy(lines, 0, this.lines, 0, maxLines);
				this.lines[this.lines.length - 1] = ImageFrame.ellipsize(this.lines[this.lines.length - 1] + "...", font, width - 8, true);
			}

			computeLineOffsets();
		}

		super.refresh();
	}

	/**
	 * Computes X/Y positions for each text line within the widget.
	 */
	private void computeLineOffsets() {
		if (lines != null) {
			int offset = 4;
			this.lineX = new int[lines.length];
			this.lineY = new int[lines.length];
			for (int i = 0; i < lines.length; i++) {
				this.font.stringWidth(lines[i]);
				this.lineX[i] = 4;
				this.lineY[i] = offset;
				offset += this.font.getHeight2() + 4;
			}
		}
	}

	/**
	 * Shows the TextBox editor for this text input field.
	 */
	public final void notifyListener() {
		if (!isEnabled()) {
			return;
		}

		editable = false;
		M2CScreen.getInstance().pause();
		this.textBox = new TextBox(text, value, 1000, 0);

		this.textBox.addCommand(okCommand);
		this.textBox.setCommandListener(this);

		if (this.display != null) {
			this.display.setCurrent(this.textBox);
		}
	}

	/**
	 * Paints the text input field with its background, border, and text.
	 * @param g the graphics context
	 */
	public final void paint(Graphics g) {
		if (!isVisible()) return;

		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		int tx = g.getTranslateX();
		int ty = g.getTranslateY();

		g.clipRect(x, y, width, height);

		if (bgColor != -1) { // background
			g.setColor(bgColor);
			g.fillRect(x, y, width, height);
		}

		// border
		int borderColor = 0xa0a0a0;
		int background = 0xf5f5f5;
		if (isEnabled()) {
			if (this.isSelected()) {
				borderColor = 0x154572;
				background = 0xe1f0ff;
			} else {
				borderColor = 0xc0cad5;
				background = 0xffffff;
			}
		}

		g.setColor(background);
		g.fillRect(x, y, width, height);
		g.setColor(borderColor);
		g.drawRect(x, y, width - 1, height - 1);

		if (lines != null) { // paint text
			g.setColor(0x000000);
			g.translate(x, y);
			int minPos = g.getClipY();
			int maxPos = minPos + g.getClipHeight();
			for (int i = 0; i < lines.length; i++) {
				if (lineY[i] >= minPos && lineY[i] < maxPos) {
					font.drawString(g, lines[i], lineX[i], lineY[i], 20);
				}
			}
			g.translate(tx - g.getTranslateX(), ty - g.getTranslateY());
		}

		// draw scrollbar
		if (isPressed()) {
			Draw.fillDark(g, x, y, width, height);
		}

		g.setClip(cx, cy, cw, ch);
	}

	/**
	 * Handles the OK button press in the text editor.
	 * @param c the command action
	 * @param d the displayable
	 */
	public final void commandAction(Command c, Displayable d) {
		this.value = this.textBox.getString();
		if (listener != null) {
			listener.handle(this);
		}

		refresh();
		if (this.display != null) {
			this.display.setCurrent(M2CScreen.getInstance());
		}

		try {
			M2CScreen.getInstance().setFullScreenMode(true);
		} catch (Exception e) {
		}
		M2CScreen.getInstance().resume();

		if (listener != null) {
			listener.onEvent(this);
		}
		editable = true;
	}

	/**
	 * Releases resources held by this text input widget.
	 */
	public final void clearListener() {
		if (editable) {
			this.display = null;
			this.textBox = null;

			this.listener = null;
			this.value = null;
			this.font = null;
			this.lines = null;
			this.lineX = null;
			this.lineY = null;
			super.clearListener();
		}
	}
}
