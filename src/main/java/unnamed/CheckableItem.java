package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import com.vk.main.DeviceConfig;
import com.vk.main.Icons;
import com.vk.main.Settings;

/**
 * Draws a checkbox icon to the left of a bold text label and toggles its checked state when
 * activated. Theme 1 uses a 24-pixel icon slot and a 40-pixel minimum height; other themes use 13
 * and 21. paint stacks icon frames for pressed, selected and checked. ItemGroup uses setChecked to
 * enforce a single checked item.
 */
public final class CheckableItem extends ListItem {
	public MessageItem label;

	private boolean checked = false;
	/**
	 * Only ever true in this class, so setChecked and toggling always take effect.
	 */
	private boolean checkable = true;

	private ImageFrame icon = null;
	private int iconSize;
	
	public CheckableItem(int x, int y, int width, int height) {
		super();

		if(Settings.getInstance().themeIndex == 1)
		{
			iconSize = 24;
			Image iconImg = Icons.getImage(Icons.ICON_CHECK_BOX, true);
			icon = new ImageFrame(iconImg, 18, 18);
		}
		else
		{
			iconSize = 13;
			Image iconImg = Icons.getImage(Icons.ICON_CHECK_BOX, false);
			icon = new ImageFrame(iconImg, 13, 13);
		}
		
		
		// The label gets the width minus the icon slot and a 4-pixel gap; e.g. width 200 in theme
		// 1 gives 200-24-4 = 172.
		label = new MessageItem(0, 0, width - iconSize - 4, 0);
		label.setMaxSize(width, 0);
		label.align = 0; 
		label.font = DeviceConfig.getInstance().getBoldFont();
		label.refresh();

		// The label must exist before this call, because the overridden setSize resizes it.
		this.setSize(width, 0);
		this.setPosition(0, 0);
	}

	public void updateVisibility() {
		label.updateVisibility();

		// The label is measured first, then its height is raised to the theme minimum and copied
		// to this item.
		int h = label.height;
		if(Settings.getInstance().themeIndex == 1)
			h = Math.max(h, 40);
		else
			h = Math.max(h, 21);
		
		label.height = h;
		this.height = h;
		label.setMaxSize(this.width, this.height);
	}

	public void setSize(int width, int height) {
		if(Settings.getInstance().themeIndex == 1)
			height = Math.max(height, 40);
		else
			height = Math.max(height, 21);
		label.setSize(width - iconSize - 4, height);
		label.setMaxSize(width, height);
		super.setSize(width, height);
	}

	public void refresh() {
		label.refresh();

		// Centers the icon vertically; e.g. height 40 and iconSize 24 put it at y+8.
		this.icon.setOffset(this.x, this.y + this.height / 2 - iconSize / 2);
		super.refresh();
	}

	public void setPosition(int x, int y) {
		super.setPosition(x, y);
		this.icon.setOffset(x, y + this.height / 2 - iconSize / 2);
	}

	public void paint(Graphics g) {
		if(this.isVisible())
		{
			final int clipX = g.getClipX();
			final int clipY = g.getClipY();
			final int clipW = g.getClipWidth();
			final int clipH = g.getClipHeight();
			final int transX = g.getTranslateX();
			final int transY = g.getTranslateY();

			g.clipRect(this.x, this.y, this.width, this.height);
			if(bgColor != -1) 
			{
				g.setColor(bgColor);
				g.fillRect(this.x, this.y, this.width, this.height);
			}

			// Frame 0 or 2 is the base, and frames 3 and 1 are drawn over it when selected or
			// checked.
			if(isPressed())
			{
				icon.frameIndex = 2;
				icon.draw(g);
			} else {
				icon.frameIndex = 0;
				icon.draw(g);
			}

			if(isSelected())
			{
				icon.frameIndex = 3;
				icon.draw(g);
			}

			if(checked)
			{
				icon.frameIndex = 1;
				icon.draw(g);
			}

            // The label is drawn to the right of the icon slot; the translation and clip are then
            // restored to their values on entry.
            g.translate(this.x + this.iconSize + 4, this.y);

			label.paint(g);

            g.translate(transX - g.getTranslateX(), transY - g.getTranslateY());
			g.setClip(clipX, clipY, clipW, clipH);
		}
	}

	public boolean isChecked() {
		return this.checked;
	}

	public void setChecked(boolean state) {
		if(this.checkable)
			this.checked = state;
	}

	public void notifyListener() {
		if(this.checkable)
		{
			// Activation flips the state before the listener runs, so listeners see the new value.
			if(this.checked)
				this.checked = false;
			else
				this.checked = true;
		}

		super.notifyListener();
	}
	
	public void clearListener() {
		this.icon = null;
		this.label.clearListener();
		this.label = null;

		// Both theme variants of the checkbox icon are released, whichever one was loaded.
		Icons.clearImage(Icons.ICON_CHECK_BOX, true);
		Icons.clearImage(Icons.ICON_CHECK_BOX, false);
		super.clearListener();
	}
}
