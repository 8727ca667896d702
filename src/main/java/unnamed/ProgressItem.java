/*
 * Horizontal progress bar drawn as a disabled list item 14 px tall, placed at x = 16. The bar
 * fills the item's width times fillRatio. paint fills the background and draws a one-pixel border.
 * It then clips to the filled fraction and draws either a cached gradient image or a solid fill
 * inside the border. loadBackground creates the gradient image and keeps its cache key, and
 * releaseImage removes that entry from the Icons cache again. So loadBackground should run after
 * the size is final, and releaseImage when the bar is discarded.
 */
package unnamed;

import com.vk.main.Icons;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProgressItem extends ListItem
{
    private String imageKey;
    private Image backgroundImage;
    private int imageMode;
    private int borderColor;
    /**
     * Fraction of the width to fill. Values above 1 cannot overflow the bar, because paint first
     * clips to the item's bounds.
     */
    public double fillRatio;
    
    /**
     * Only n2 (y) and n3 (width) shape the bar. The height is fixed at 14 and x at 16.
     */
    public ProgressItem(final int n, final int n2, final int n3, final int n4, final int n5) {
        this.imageKey = null;
        this.backgroundImage = null;
        this.fillRatio = 0.0;
        // Disabled, so the list treats the bar as display-only rather than a focusable entry.
        this.setEnabled(false);
        this.imageMode = 1;
        this.borderColor = 1394034;
        this.bgColor = 16777215;
        this.setSize(n3, 14);
        this.setPosition(16, n2);
    }
    
    /**
     * The image is width-2 by height-2 so it fits exactly inside the 1-pixel border drawn by
     * paint. Calling it again rebuilds the image for the current size.
     */
    public final void loadBackground() {
        if (this.imageKey != null) {
            this.imageKey = null;
        }
        this.backgroundImage = null;
        if (this.imageMode == 1) {
            // The cache key is computed from the same colour and size arguments, so releaseImage
            // can evict exactly this image.
            this.backgroundImage = Icons.getGradientImage(363765, this.width - 2, this.height - 2);
            this.imageKey = Icons.cacheKey(363765, this.width - 2, this.height - 2);
        }
        super.refresh();
    }
    
    /**
     * Invisible bars draw nothing and leave the clip untouched.
     */
    public final void paint(final Graphics graphics) {
        if (this.isVisible()) {
            // The caller's clip is saved here and restored at the end. Each clipRect below only
            // intersects with it, so without the restore later painting would stay confined to
            // this bar.
            final int clipX = graphics.getClipX();
            final int clipY = graphics.getClipY();
            final int clipWidth = graphics.getClipWidth();
            final int clipHeight = graphics.getClipHeight();
            // A bgColor of -1 means transparent: the fill is skipped and only the border and
            // progress are drawn.
            graphics.clipRect(this.x, this.y, this.width, this.height);
            if (this.bgColor != -1) {
                graphics.setColor(this.bgColor);
                graphics.fillRect(this.x, this.y, this.width, this.height);
            }
            graphics.setColor(this.borderColor);
            graphics.drawRect(this.x, this.y, this.width - 1, this.height - 1);
            // Narrows the clip to the filled part. For example, width 100 and fillRatio 0.35 give
            // a 35-px clip, so only that span of the gradient or solid fill shows.
            graphics.clipRect(this.x, this.y, (int)(this.width * this.fillRatio), this.height);
            if (this.imageMode == 1 && this.backgroundImage != null) {
                // Anchor 20 is Graphics.TOP | Graphics.LEFT, so (x+1, y+1) is the image's top-left
                // corner.
                graphics.drawImage(this.backgroundImage, this.x + 1, this.y + 1, 20);
            }
            else {
                graphics.setColor(363765);
                graphics.fillRect(this.x + 1, this.y + 1, this.width - 2, this.height - 2);
            }
            // Restores the clip saved at the start.
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }
    
    /**
     * Evicts the cached gradient and then clears the listener through the base class. The bar can
     * be repainted only after loadBackground runs again.
     */
    public final void releaseImage() {
        if (this.imageKey != null) {
            Icons.removeCachedImage(this.imageKey);
            this.imageKey = null;
        }
        this.backgroundImage = null;
        super.clearListener();
    }
}
