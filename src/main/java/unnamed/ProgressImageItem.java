package unnamed;

import com.vk.main.ImageCache;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProgressImageItem extends Widget {

	/**
	 * Cache key of the generated gradient image
	 */
	private String imageKey = null;

	/**
	 * Display mode, 1 draws the gradient image
	 */
	private int mode;
	
	/**
	 * Reference to gradient image generated
	 */
	private Image image;

	/**
	 * Border color
	 */
	private int lineColor;

	/**
	 * Progress ratio
	 */
	public double fillRatio = 0.0;

	/**
	 * Creates a new progress image item.
	 */
	public ProgressImageItem(final int x, final int y, final int totalWidth,
			final int totalHeight, final int totalPlusOne) {

		// Disable this widget
		setEnabled(false);

		// Set widget properties
		mode = 1;
		lineColor = 0x154572;
		color = 0xffffff;

		// Set widget properties
		setSize(totalWidth, 14);
		setPosition(16, y);
	}

	public final void onAction() {
		// Drop old image
		if (imageKey != null) {
			imageKey = null;
		}
		image = null;

		// Check display mode
		if (mode == 1) {
			// Generate gradient image
			image = ImageCache.getGradientImage(0x58cf5, width - 2,
					height - 2);
			imageKey = ImageCache.cacheKey(0x58cf5, width - 2,
					height - 2);
		}

		super.onAction();
	}

	public final void paintFill(final Graphics g) {
		if (isVisible()) {

			// Save clip region
			int tmpClipX = g.getClipX();
			int tmpClipY = g.getClipY();
			int tmpClipWidth = g.getClipWidth();
			int tmpClipHeight = g.getClipHeight();

			// Set clip rectangle
			g.clipRect(x, y, width, height);

			// Draw background if widget has any
			if (color != -1) {
				g.setColor(color);
				g.fillRect(x, y, width, height);
			}

			// Draw border
			g.setColor(lineColor);
			g.drawRect(x, y, width - 1, height - 1);

			// Set second clip rectangle
			g.clipRect(x, y, (int) (width * fillRatio), height);
			
			// Check display mode
			if (mode == 1 && image != null) {

				// Draw image or fill rectangle
				g.drawImage(image, x + 1, y + 1, Graphics.LEFT | Graphics.TOP);
			} else {
				g.setColor(0x58cf5);
				g.fillRect(x + 1, y + 1, width - 2, height - 2);
			}

			// Restore previous clip rectangle
			g.setClip(tmpClipX, tmpClipY, tmpClipWidth, tmpClipHeight);
		}
	}

	public final void clearListener() {
		// Clear old image
		if (imageKey != null) {
			// Remove image from cache
			ImageCache.removeCachedImage(imageKey);
			imageKey = null;
		}
		image = null;

		// Clear the rest
		super.clearListener();
	}
}
