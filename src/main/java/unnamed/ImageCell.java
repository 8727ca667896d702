/*
 * Draws one image centred in a cell, or a running loading animation in its place while the overlay
 * is on, plus a background fill, pressed shading and a border that changes colour with
 * highlighting. setShowOverlay builds and starts the animation, and layoutContent, called from it
 * and from onAction, computes the centred offsets that paintFill uses. paintFill saves the clip
 * and translation, then restores both.
 */
package unnamed;

import com.vk.main.ImageCache;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageCell extends Widget {
	private boolean hasOverlay = false;
	public Image image;
	public String title;
	public String subtitle;
	public String key;
	private AnimationItem overlay = null;
	private int imageY;
	private int imageX;

	public ImageCell(int x, int y, int width, int height, Image image) {
		this.image = image;
		this.setSize(width, height);
		this.setPosition(x, y);
	}

	/**
	 * Sizes the cell to the image plus a 2-pixel margin on each side, so 40x30 becomes 44x34; with
	 * no image both stay 0 and setSize turns them into 64.
	 */
	public final void updateVisibility() {
		int cellHeight = 0;
		int cellWidth = 0;
		if (this.image != null) {
			cellHeight = this.image.getHeight() + 4;
			cellWidth = this.image.getWidth() + 4;
		}
		this.setSize(cellWidth, cellHeight);
	}

	// a zero dimension falls back to 64
	public final void setSize(int newWidth, int newHeight) {
		if (newHeight == 0)
			newHeight = 64;
		if (newWidth == 0)
			newWidth = 64;
		super.setSize(newWidth, newHeight);
	}

	/**
	 * Recentres the image and overlay for the current size before the inherited action runs.
	 */
	public final void onAction() {
		this.layoutContent();
		super.onAction();
	}

	public final boolean canFocus() {
		return this.hasOverlay && this.overlay.canFocus();
	}

	public final void paintFill(Graphics graphics) {
		if (this.isVisible()) {
			int clipX = graphics.getClipX();
			int clipY = graphics.getClipY();
			int clipWidth = graphics.getClipWidth();
			int clipHeight = graphics.getClipHeight();
			int translateX = graphics.getTranslateX();
			int translateY = graphics.getTranslateY();
			// Narrowing the clip keeps all drawing inside the cell until the saved clip is put
			// back at the end.
			graphics.clipRect(this.x, this.y, this.width, this.height);
			if (this.color != -1) {
				graphics.setColor(this.color);
				graphics.fillRect(this.x, this.y, this.width, this.height);
			}
			if (this.hasOverlay) {
				graphics.translate(this.x, this.y);
				this.overlay.paintFill(graphics);
				// Translating by the difference returns to the saved origin, whatever translation
				// the overlay's painting left.
				graphics.translate(translateX - graphics.getTranslateX(),
						translateY - graphics.getTranslateY());
			} else if (this.image != null) {
				graphics.translate(this.x, this.y);
				graphics.drawImage(
						this.image,
						this.imageX,
						this.imageY,
						Graphics.TOP
								| Graphics.LEFT);
				graphics.translate(translateX - graphics.getTranslateX(),
						translateY - graphics.getTranslateY());
			}
			if (this.isPressed())
				ColorUtil.drawPressed(graphics, this.x, this.y, this.width,
						this.height);
			if (this.isHighlighted()) {
				graphics.setColor(1394034);
				// Width and height minus one keep the outline's right and bottom edges inside the
				// clip.
				graphics.drawRect(this.x, this.y, this.width - 1, this.height - 1);
			} else {
				graphics.setColor(14344680);
				graphics.drawRect(this.x, this.y, this.width - 1, this.height - 1);
			}
			graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		}
	}

	public final void setShowOverlay(boolean showOverlay) {
		this.hasOverlay = showOverlay;
		if (this.hasOverlay) {
			this.overlay = new AnimationItem(new StringSorter(
					Image.createImage(ImageCache.getImage(
									ImageCache.ICON_LOADING_ANIM, false)),
					16, 11));
			this.overlay.start();
			this.layoutContent();
		} else
			this.overlay = null;
	}

	private void layoutContent() {
		if (this.image != null) {
			// Integer centring: a 64-wide cell and a 40-wide image give imageX = 32 - 20 = 12.
			this.imageY = this.height / 2 - this.image.getHeight() / 2;
			this.imageX = this.width / 2 - this.image.getWidth() / 2;
		}
		if (this.hasOverlay && this.overlay != null)
			this.overlay.setPosition(this.width / 2 - this.overlay.getWidth()
							/ 2, this.height / 2 - this.overlay.getHeight()
							/ 2);
	}

	public final void clearListener() {
		this.image = null;
		this.overlay = null;
		// The cached loading icon is released along with the references before the inherited
		// cleanup.
		ImageCache.clearImage(ImageCache.ICON_LOADING_ANIM, false);
		super.clearListener();
	}
}
