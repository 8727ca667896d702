/*
 * Shows one image inside a bordered box, or a spinning SpriteView while loading. A zero size
 * becomes 64 by 64, and the image or spinner is centered within the box. When not loading,
 * isFocusable reports false; while loading, it reports whether the spinner moved to a new frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import com.vk.main.Icons;

public final class PhotoItem extends ListItem {
	public Image image;
	private boolean loading = false;
	private SpriteView spinner = null;
	
	public String caption;
	public String link;
	public String tooltip;
	// the photo list picks one of these as the link when it loads the picture
	public String mediumUrl, smallUrl;
	public PagedListScreen listScreen;

	private int imageX, imageY;

	public PhotoItem(int x, int y, int width, int height, Image image) {
		super();
		this.image = image;

		this.setSize(width, height);
		this.setPosition(x, y);
	}

	public void updateVisibility() {
		int h = 0;
		int w = 0;
		if(this.image != null)
		{
			// Adds 4 pixels of padding; e.g. a 100x80 image gives a 104x84 item, and no image
			// gives 64x64 through setSize.
			h = this.image.getHeight() + 4;
			w = this.image.getWidth() + 4;
		}

		this.setSize(w, h);
	}

	public void setSize(int width, int height) {
        if(height == 0)
            height = 64;
        if(width == 0)
            width = 64;

		super.setSize(width, height);
	}

	public void refresh() {
		centerImage();
		super.refresh();
	}

	public boolean isFocusable() {
		if(loading && this.spinner.isFocusable())
			return true;
		return false;
	}

	public void paint(Graphics g) {
		if(this.isVisible())
		{
	        int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipW = g.getClipWidth();
			int clipH = g.getClipHeight();
			int transX = g.getTranslateX();
			int transY = g.getTranslateY();

			g.clipRect(this.x, this.y, this.width, this.height);
			if(bgColor != -1)
			{
				g.setColor(bgColor);
				g.fillRect(this.x, this.y, this.width, this.height);
			}

			if(loading)
			{
	            // The spinner's position is relative to the item, so the item origin is translated
	            // first.
	            g.translate(this.x, this.y);

				this.spinner.paint(g);

	            g.translate(transX - g.getTranslateX(), transY - g.getTranslateY());
			}
			else if(image != null)
			{
	            g.translate(this.x, this.y);

				g.drawImage(this.image, imageX, imageY, Graphics.TOP | Graphics.LEFT );

	            g.translate(transX - g.getTranslateX(), transY - g.getTranslateY());
			}
			
			if(isPressed())
			{
				// Pressed darkens the whole box; selected or not only changes the 1-pixel border
				// color.
				Draw.fillDark(g, this.x, this.y, this.width, this.height);
			}
			
			if(isSelected())
			{
				g.setColor(0x154572);
				g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
			}
			else
			{
				g.setColor(0xdae1e8);
				g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
			}

			g.setClip(clipX, clipY, clipW, clipH);
		}
	}

	public void setLoading(boolean state) {
		this.loading = state;
		if(this.loading)
		{
			Image img = Icons.load(Icons.spinnerIcon, false);
			// The spinner draws from a fresh Image made from the loaded icon.
			Image tmp = Image.createImage(img);
			this.spinner = new SpriteView(new ImageFrame(tmp, 16, 11));
			spinner.start();
			centerImage();
		}
		else
		{
			this.spinner = null;
		}
	}

	private void centerImage() {
		if(this.image != null)
		{
			// Offsets center the image; e.g. a 100x80 image in 104x84 sits at (2,2).
			imageY = height / 2 - image.getHeight() / 2;
			imageX = width / 2 - image.getWidth() / 2;
		}

		if(loading && this.spinner != null)
			this.spinner.setPosition(width / 2 - spinner.getWidth() / 2, height / 2 - spinner.getHeight() / 2);
	}

	public void clearListener() {
		this.image = null;
		this.spinner = null;
		
		// Releases the shared spinner icon, whether or not loading was ever turned on.
		Icons.clearImage(Icons.spinnerIcon, false);
		
		super.clearListener();
	}

}
