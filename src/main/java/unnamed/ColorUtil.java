/*
 * Builds translucent 32×32 solid-colour tiles once, in the static initialiser, and draws them
 * repeated over a rectangle to shade screen areas. It also computes ARGB colour gradients. All
 * members are static and the tile images are shared by every caller.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ColorUtil {

    private static Image fadeTopImage = null;
    private static Image fadeMidImage = null;
    private static Image fadeBottomImage = null;
    static {
        int[] data = new int[1024];
        for (int i = 0; i < data.length; i++) {
            data[i] = 0x66FFFFFF;
        }
        Image.createRGBImage(data, 32, 32, true);
        for (int i = 0; i < data.length; i++) {
            data[i] = 0x66000000;
        }
        // The alpha byte 0x66 makes this tile partly see-through black. The mid and bottom tiles
        // below use other alphas and colours.
        fadeTopImage = Image.createRGBImage(data, 32, 32, true);
        for (int i = 0; i < data.length; i++) {
            data[i] = 0xCC000000;
        }
        Image.createRGBImage(data, 32, 32, true);
        for (int i = 0; i < data.length; i++) {
            data[i] = 0x55000000;
        }
        fadeMidImage = Image.createRGBImage(data, 32, 32, true);
        for (int i = 0; i < data.length; i++) {
            data[i] = 0x66D3D9DF;
        }
        fadeBottomImage = Image.createRGBImage(data, 32, 32, true);
    }

    /**
     * Interpolates each ARGB channel linearly in 8.8 fixed point. Each step adds (end − start) ×
     * 256 / (len − 1), and the top byte is taken back out. Example, len 3, blue 0 to 100: the step
     * is 25600 / 2 = 12800, giving blue 0, 50, 100. Because the step is truncated, the last entry
     * can fall short of `to`.
     */
    public static int[] makeGradient(final int from, final int to, final int len) {
        // At least three entries are required, so len − 1 is never zero and there is at least one
        // interpolated step.
        if (len <= 2) {
            throw new IllegalArgumentException("Length of the gradient must be greater than two.");
        }
        int[] gradient = new int[len];
        int clrA = from >>> 24;
        int clrR = (from >>> 16) & 0xFF;
        int clrG = (from >>> 8) & 0xFF;
        int clrB = from & 0xFF;
        int endA = to >>> 24;
        int endR = (to >>> 16) & 0xFF;
        int endG = (to >>> 8) & 0xFF;
        int endB = to & 0xFF;
        gradient[0] = from;
        int chnlA = (endA - clrA) << 8;
        chnlA /= len - 1;
        int chnlR = (endR - clrR) << 8;
        chnlR /= len - 1;
        int chnlG = (endG - clrG) << 8;
        chnlG /= len - 1;
        int chnlB = (endB - clrB) << 8;
        chnlB /= len - 1;
        clrA = clrA << 8;
        clrR = clrR << 8;
        clrG = clrG << 8;
        clrB = clrB << 8;
        for (int i = 0; i < len - 1; i++) {
            clrA += chnlA;
            clrR += chnlR;
            clrG += chnlG;
            clrB += chnlB;
            // Each channel is shifted from its fixed-point position back into its byte. Alpha and
            // red are masked because the sign or overflow bits would spill into their neighbours.
            gradient[i + 1] = ((clrA << 16) & 0xFF000000) | ((clrR << 8) & 0x00FF0000) | (clrG & 0x0000FF00) | (clrB >>> 8);
        }
        return gradient;
    }
    /**
     * Clips to the target rectangle so the last partial tiles in each row and column are cut off.
     * The caller's clip is restored afterwards. The rectangle is intersected with the existing
     * clip, never widened past it.
     */
    private static void tileImage(Graphics graphics, final int x, final int y, final int width, final int height, Image image) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipW = graphics.getClipWidth();
        int clipH = graphics.getClipHeight();
        graphics.clipRect(x, y, width, height);
        for (int i = x; i < x + width; i += 32) {
            for (int j = y; j < y + height; j += 32) {
                // Anchor 0 is treated as TOP|LEFT, so each tile's corner sits on the 32-pixel grid
                // starting at x, y.
                graphics.drawImage(image, i, j, 0);
            }
        }
        graphics.setClip(clipX, clipY, clipW, clipH);
    }
    public static void drawFadeTop(Graphics graphics, final int x, final int y, final int width, final int height) {
        tileImage(graphics, x, y, width, height, fadeTopImage);
    }
    public static void drawFadeMid(Graphics graphics, final int x, final int y, final int width, final int height) {
        tileImage(graphics, x, y, width, height, fadeMidImage);
    }
    public static void drawFadeBottom(Graphics graphics, final int x, final int y, final int width, final int height) {
        tileImage(graphics, x, y, width, height, fadeBottomImage);
    }
}
