/*
 * Wraps a sprite as a screen item whose size is copied from the sprite at construction and whose
 * position is forwarded to it. Each canFocus call is an animation tick: between start and
 * updateVisibility, it advances the sprite once at least frameInterval milliseconds have passed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AnimationItem extends AbstractScreenItem {



    private StringSorter sprite = null;
    private boolean running = false;

    private long frameInterval = 30;
    private long lastFrameTime;

    public AnimationItem(StringSorter sprite) {
        this.sprite = sprite;
        this.width = sprite.getWidth();
        this.height = sprite.getHeight();
    }

    public final void setPosition(int x, int y) {
        super.setPosition(x, y);
        this.sprite.setPosition(x, y);
    }

    public final void paint(Graphics g) {
        this.sprite.paint(g);
    }

    public boolean canFocus() {

        if (!this.running) return false;

        long currentTime = System.currentTimeMillis();
        // lastFrameTime starts at 0, so the first tick after start advances at once; true reports
        // that a new frame was produced.
        if (currentTime - lastFrameTime >= frameInterval) {
            lastFrameTime = currentTime;
            sprite.advance();
            return true;
        }

        return false;
    }



    public void updateVisibility() {

        this.running = false;

    }

    public void start() {
        this.running = true;
    }

}
