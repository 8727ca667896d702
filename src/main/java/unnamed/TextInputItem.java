/*
 * A list row that shows one line of entered text and edits it in a separate LCDUI form.
 * notifyListener pauses the main canvas and shows a Form holding a TextField. The OK command's
 * commandAction copies the text back, lays out the row again, restores the full-screen canvas and
 * notifies the listener. active is false while the form is open, so clearListener does not release
 * the row's fields until editing ends.
 */
package unnamed;

import com.vk.main.DeviceConfig;
import com.vk.main.FBMidlet;
import com.vk.main.Icons;
import com.vk.main.M2CScreen;
import com.vk.main.Settings;
import com.vk.main.Strings;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class TextInputItem extends ListItem implements CommandListener {

    private Form form;
	public String title = "";
    private Display display;
	private TextField textField;
	/**
	 * Shared by all instances; its label is localized once, when the class is initialized.
	 */
	private static Command okCommand = new Command(Strings.localize("Ok"), Command.OK, 1);
	
	// 0: plain, 1: numeric, 2: shown as asterisks, 3: with search icon
	public int inputType = 0;

    public ItemHandler listener;
   	public String text;
    private TextMeasurer font = DeviceConfig.getInstance().getRegularFont();
    private int paddingX = 0;
    private int paddingY = 0;

	private String[] lines;
	private int[] lineX;
	private int[] lineY;

    private static int iconGap = 2;
    private static int padding = 2;
    
	private Image icon = null;
	private int iconX;
	private int iconY;

	private boolean active = true;

	/**
	 * setSize gets height 0, so the row starts at the theme's minimum height.
	 */
	public TextInputItem(int x, int y, int width, int height) {
		super();
        display = FBMidlet.getDisplay();
        setSize(width, 0);
        setPosition(x, y);
	}
	
	/**
	 * Height is the larger of icon height plus padding and one text line plus 8, raised to at
	 * least 40 on theme 1 or 20 otherwise. With a 14-pixel font that gives 22, which stays 22 on
	 * other themes but becomes 40 on theme 1.
	 */
	public void updateVisibility() {
		int contentHeight = 0;
		if (text != null) {
			contentHeight = 1 * font.getHeight2() + 8;
		}
		
		int iconHeight = 0;
		if (icon != null) {
			iconHeight = icon.getHeight() + 2*padding;
		}
		int height = Math.max(iconHeight, contentHeight);
		if ( Settings.getInstance().themeIndex == 1 ) {
			height = Math.max(height, 40);
		} else {
			height = Math.max(height, 20);
		}
        this.height = height; 
	}

    public void setSize(int width, int height) {
	    if ( Settings.getInstance().themeIndex == 1 ) {
		    height = Math.max(height, 40);
	    } else {
		    height = Math.max(height, 20);
	    }
        super.setSize(width, height);
    }
	
	/**
	 * Only inputType 3 shows the magnifier icon. Text is cut to the row width minus 8, minus the
	 * icon and gap; width 100 with a 16-pixel icon leaves 74. Password input (type 2) is shown as
	 * one asterisk per character.
	 */
	public void refresh() {
        if ( inputType == 3 ) {
            icon = Icons.getImage(Icons.ICON_MAGNIFIER);
        } else {
            icon = null;
        }
		if (text == null) {
			lines = null;
			lineX = null;
			lineY = null;
		} else {
			lines = new String[1];
			int contentWidth = width-8;
			if (icon != null) {
				contentWidth -= iconGap + icon.getWidth();
			}

            String t = text;
            if ( inputType == 2 ) {
                t = "";
                for(int i = 0; i < text.length(); i++) {
                    t += "*";
                }
            }

			lines[0] = ImageFrame.ellipsize(t, font, contentWidth, true);
		}
		layoutLines();
        super.refresh();
	}
	
	private void layoutLines() {
		int iconSpan = 0;
		if (icon != null) {
			iconX = iconGap;
			iconY = (height - icon.getHeight()) / 2;
			iconSpan = icon.getWidth() + iconGap;
		}
		if (lines != null) {
			// Shift binds looser than addition, so the gap term is (lines+1)*4. One 14-pixel line
			// gives a 22-pixel block, and in a 40-pixel row cY = 9 + 4 = 13.
			int blockHeight = lines.length * font.getHeight2() + (lines.length + 1 << 2);
			int cY = (height - blockHeight) / 2 + 4;
			lineX = new int[lines.length];
			lineY = new int[lines.length];
			for (int i = 0; i < lines.length; i++) {
                font.stringWidth(lines[i]);
                lineX[i] = iconSpan + 4;
				lineY[i] = cY;
                cY += font.getHeight2() + 4;
			}
		}
	}

	/**
	 * Does nothing when the row is disabled or the listener refuses selection. Input is capped at
	 * 1000 characters, with numeric or password constraints for types 1 and 2 and plain text for
	 * the rest.
	 */
	public void notifyListener() {
        if ( ! isEnabled() ) {
            return;
        }
        if ( listener != null && 
            !listener.isSelectable(this) ) {
            return;
        }
		active = false;
        M2CScreen.getInstance().pause();
        form = new Form(title);
		switch (inputType) {
			case 0:
				textField = new TextField(null, text, 1000, TextField.ANY);
				break;
			case 1:
				textField = new TextField(null, text, 1000, TextField.NUMERIC);
				break;
            case 2:
				textField = new TextField(null, text, 1000, TextField.ANY | TextField.PASSWORD);
				break;
			case 3:
				textField = new TextField(null, text, 1000, TextField.ANY);
				break;
            default:
				textField = new TextField(null, text, 1000, TextField.ANY);
				break;
		}

        form.append(textField);
        
        form.addCommand(okCommand);
        form.setCommandListener(this);
        if ( display != null ) {
            display.setCurrent(form);
        }
	}

	public void paint(Graphics g) {
        if ( ! isVisible() ) {
            return;
        }
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		int translateX = g.getTranslateX();
		int translateY = g.getTranslateY();

		// clipRect intersects with the caller's clip, which is saved above and restored at the
		// end.
		g.clipRect(x, y, width, height);
		
        if ( this.bgColor != -1 ) {
            g.setColor(this.bgColor);
            g.fillRect(x, y, width, height);
        }

        int borderColor = 0xa0a0a0;
        int bgColor = 0xf5f5f5;
        if ( isEnabled() ) {
            if ( isSelected() ) {
                borderColor = 0x154572;
                bgColor = 0xe1f0ff;
            } else {
                borderColor = 0xc0cad5;
                bgColor = 0xffffff;
            }
        }
        g.setColor(bgColor);
		g.fillRect(x, y, width, height);
        g.setColor(borderColor);
		g.drawRect(x, y, width - 1, height - 1);
		
		if (icon != null) {
			g.translate(x, y);
			g.drawImage(icon, iconX, iconY, Graphics.LEFT | Graphics.TOP);
			// Undoes only the translation added here, by moving back the difference from the saved
			// values.
			g.translate(translateX - g.getTranslateX(), translateY - g.getTranslateY());
		}
		if (lines != null) {
			g.setColor(0);
			g.translate(x, y);
            int textClipY = g.getClipY();
            int textClipBottom = textClipY + g.getClipHeight();
			for (int i = 0; i < lines.length; i++) {
				// Skips lines outside the vertical clip, using coordinates already translated into
				// the row.
				if (lineY[i] >= textClipY && lineY[i] < textClipBottom) {
					int style = Graphics.LEFT;
                    style |= Graphics.TOP;
					font.drawString(g, lines[i], lineX[i], lineY[i], style);
				}
			}
			g.translate(translateX - g.getTranslateX(), translateY - g.getTranslateY());
		}
		if (isPressed()) {
			Draw.fillDark(g, x, y, width, height);
		}

		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
	
    /**
     * Runs on the form's OK command. The main canvas is made current again before full-screen mode
     * is restored and it resumes. The listener gets onSelect only after the row has been refreshed
     * with the new text.
     */
    public void commandAction(Command c, Displayable d) {
        text = textField.getString();
        if ( listener != null ) {
            listener.isActivatable(this);
        }
        refresh();
        if ( display != null ) {
            display.setCurrent(M2CScreen.getInstance());
        }
        try {
            M2CScreen.getInstance().setFullScreenMode(true);
        } catch (Exception ex) {}
        M2CScreen.getInstance().resume();
        if ( listener != null ) {
            listener.onSelect(this);
        }
        active = true;
    }

    /**
     * Releases references and the shared magnifier icon only while no edit form is open.
     */
    public void clearListener() {
		if (active) {
			form = null;
			title = null;
			display = null;
			textField = null;
            listener = null;
			text = null;
			font = null;
			lines = null;
			lineX = null;
			lineY = null;
			icon = null;
			Icons.clearIcon(Icons.ICON_MAGNIFIER);
			super.clearListener();
        }
    }
}
