/*
 * Animates a screen change by sliding a rendering of the new screen over, or together with, a
 * screenshot of the old one. The low byte of the flags picks the direction and the next byte the
 * style. advanceFrame moves offsetX by a third of the width at most once per 30 ms, and isRunning
 * ends the animation after three frames. A failed capture or memory failure sets frameCount to 3
 * so the transition ends at once.
 */
package unnamed;

import com.vk.main.M2CScreen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SlideTransition extends FormItem {

    private Image currentImage;
    private Image backgroundImage;
    private int stepSize;
    private int offsetX;
    private int offsetY;
    private long lastFrameTime;

    private BaseScreen screen;
    private int flags;
    private int frameCount = 0;

    public SlideTransition(BaseScreen screen, int dir) {
        this.currentImage = null;
        this.screen = screen;
        this.flags = dir;
        int[] contentBounds = M2CScreen.getInstance().getContentBounds();
        setSize(contentBounds[2], contentBounds[3]);
        setPosition(contentBounds[0], contentBounds[1]);
        try {
            this.backgroundImage = M2CScreen.getInstance().captureScreenshot(false);
        } catch (Exception e) {
            frameCount = 3;
            return;
        } catch (OutOfMemoryError e2) {
            M2CScreen.getInstance().setOverlayEnabled(false);
            frameCount = 3;
            return;
        }
        // For width 240 and direction 1, offsetX goes 240, 160, 80, 0 over the three frames; for
        // width 241 the step is 80 and it stops at 1. Direction values other than 1 and 2 leave
        // offsetX at 0, so nothing moves.
        stepSize = this.width / 3;
        int w = dir & 255;
        if (w == 1) {
            offsetX = this.width;
        } else if (w == 2) {
            offsetX = -this.width;
        }
        this.offsetY = 0;
        lastFrameTime = System.currentTimeMillis();
    }

    public final void paint(Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        int transX = g.getTranslateX();
        int transY = g.getTranslateY();
        g.translate(x, y);
        // The caller's translation and clip, saved above, are restored at the end and on the
        // memory-failure return; since translate is relative, the restore translates by the
        // difference.
        g.clipRect(0, 0, this.width, height);
        g.setColor(16777215);
        g.fillRect(0, 0, this.width, height);
        if (backgroundImage == null) {
            frameCount = 3;
        } else {
            if (currentImage == null) {
                try {
                    // The new screen is rendered on the first paint and reused for later frames.
                    currentImage = M2CScreen.getInstance().renderLayer(screen);
                } catch (OutOfMemoryError e) {
                    M2CScreen.getInstance().setOverlayEnabled(false);
                    frameCount = 3;
                    g.translate(transX - g.getTranslateX(), transY - g.getTranslateY());
                    g.setClip(clipX, clipY, clipW, clipH);
                    return;
                }
            }
            // Style 256 keeps the old screen still under the moving new one; style 512 draws the
            // old screen beside the new one so both move, e.g. width 240, offsetX 160, direction 1
            // draws the old screen at -80. Anchor 20 is TOP | LEFT.
            int w = flags & 65280;
            int fw = flags & 255;
            if (!(currentImage == null || backgroundImage == null)) {
                if (w != 256) {
                    if (w == 512) {
                        if (fw == 2) {
                            g.drawImage(backgroundImage, this.width + offsetX, 0, 20);
                            g.drawImage(currentImage, offsetX, 0, 20);
                        } else {
                            g.drawImage(backgroundImage, 0 - (this.width - offsetX), 0, 20);
                            g.drawImage(currentImage, offsetX, 0, 20);
                        }
                    }
                } else {
                    g.drawImage(backgroundImage, 0, 0, 20);
                    g.drawImage(currentImage, offsetX, 0, 20);
                }
            }
        }
        g.translate(transX - g.getTranslateX(), transY - g.getTranslateY());
        g.setClip(clipX, clipY, clipW, clipH);
    }

    public final boolean isRunning() {
        if (frameCount < 3) {
            return true;
        }
        return false;
    }

    public final boolean advanceFrame() {
        long now = System.currentTimeMillis();
        if (now - lastFrameTime < 30L) {
            return false;
        }
        lastFrameTime = now;
        frameCount++;
        switch (flags & 255) {
            case 1:
                offsetX -= stepSize;
                break;
            case 2:
                offsetX += stepSize;
                break;
        }
        return true;
    }

    public final void clearImages() {
        this.currentImage = null;
        this.backgroundImage = null;
        super.clearListener();
    }
}
