/*
 * Wraps an ImageFrame as a form item that steps through frames at most once every 30 ms while
 * running; start and updateVisibility switch stepping on and off.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteView extends FormItem {
	private ImageFrame animation = null;

	private boolean running = false;
	private long frameDelay = 30;
	private long lastFrameTime;

	public SpriteView(ImageFrame frame) {
		animation = frame;
		// The item size is taken from a single frame, not from the whole image.
		this.width = frame.getFrameWidth();
		this.height = frame.getFrameHeight();
	}

    public final void setPosition(int x, int y) {
    	super.setPosition(x, y);
        
		// Keeps the frame's draw offset the same as the item position.
		animation.setOffset(x, y);
    }

	public final void paint(Graphics g) {
		animation.draw(g);
	}

	// advances the animation once the frame delay has passed; true if a new frame is due
	public boolean isFocusable() {
    	long time;
		// lastFrameTime starts at 0, so the first call after start advances at once.
		if(running && (time = System.currentTimeMillis()) - lastFrameTime >= frameDelay)
		{
			lastFrameTime = time;
			animation.nextFrame();
			return true;
		}
		return false;
	}

	public void updateVisibility() {
		running = false;
	}

	public void start() {
		running = true;
	}

}
