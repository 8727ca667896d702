/*
 * Bitmap font read from a resource. The resource holds a metrics header, a UTF character map, one
 * signed width per character and length-prefixed PNG glyph sheets. The constructor lays the glyphs
 * out left to right, row by row and sheet by sheet, to find where each one sits. Each glyph is
 * drawn by clipping to its cell and drawing the whole sheet shifted underneath. A non-black colour
 * makes applyColor reread a second image block, rewrite each PNG palette toward that colour,
 * recompute the chunk CRC, and cache the result in one of five slots, replacing the least recently
 * used.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteFont {
    
    /**
     * Kept so that recoloured sheets can be reread from the same resource.
     */
    private String path;
    /**
     * Sheets as loaded, used for black.
     */
    private Image[] image;
    /**
     * Sheets that drawing currently reads, either the originals or a recoloured set.
     */
    private Image[] image3;
    /**
     * Height of each glyph cell and the vertical step between rows on a sheet.
     */
    private int lineHeight;
    private int baseline;
    /**
     * Gap added after every character, including spaces and unknown characters.
     */
    private int space1;
    /**
     * Extra line spacing; half of it is added above each glyph when drawing.
     */
    private int space2;
    /**
     * Width of a space and of the box drawn for an unmapped character.
     */
    private int spaceSize;
    private int imageOffset1;
    /**
     * Last applied RGB colour; 0 means the original sheets are in use.
     */
    private int curColor;
    private int reserved = 0;
    /**
     * Ends as the resource size minus one minus every byte of the first image block. It is the
     * skip count loadPaletteImages uses to reach the second block.
     */
    private int imageOffset2 = 0;
    /**
     * A character's position in this string is its glyph index in the arrays below.
     */
    private String charsMap;
    private int[] chars;
    private int[] charsX;
    private int[] charsY;
    private int[] charsI;
    /**
     * Grows with every cache use, so smaller stamps in histUsageCounter mean older use.
     */
    private int usageCounter;
    private int[] histUsageCounter;
    private int[] histColor;
    private Image[][] histImages;
    
    private static SpriteFont instance;
    
    public SpriteFont(String path) {
        this(path, 5);
    }
    
    /**
     * A missing or unreadable resource ends construction in the catch, leaving the glyph arrays
     * null.
     */
    private SpriteFont(String path, int count) {
        imageOffset1 = 0;
        curColor = 0;
        try {
            InputStream is = (new Object()).getClass().getResourceAsStream(path);
            if (is == null) {
                throw new IOException();
            }
            DataInputStream dis = new DataInputStream(is);
            imageOffset2 = dis.available() - 1;
            this.path = path;
            // skip the first header byte
            dis.readByte();
            lineHeight = dis.readByte();
            baseline = dis.readByte();
            space1 = dis.readByte();
            space2 = dis.readByte();
            spaceSize = dis.readByte();
            charsMap = dis.readUTF();
            int charCount = charsMap.length();
            chars = new int[charCount];
            charsX = new int[charCount];
            charsY = new int[charCount];
            charsI = new int[charCount];
            for (int i = 0; i < charCount; i++) {
                // Widths are signed bytes; a negative value marks an alias of another glyph.
                chars[i] = dis.readByte();
            }
            int imageCount = (int) dis.readByte();
            image = new Image[imageCount];
            for (int i = 0; i < imageCount; i++) {
                int length = dis.readShort();
                byte[] imageData = new byte[length];
                dis.read(imageData, 0, length);
                image[i] = Image.createImage(imageData, 0, length);
                // Each image takes its data length plus a 2-byte length prefix.
                imageOffset2 -= length + 2;
            }
            image3 = image;
            int x = 0;
            int y = 0;
            int i = 0;
            int width = image3[0].getWidth();
            int height = image3[0].getHeight();

            // Example: on a sheet 100 wide, widths 40, 40 and 30 land at x 0 and 40, then 80 + 30
            // > 100 wraps the third glyph to x 0 one lineHeight lower. Going past the sheet height
            // moves on to the next sheet.
            for (int j = 0; j < charCount; j++) {
                if (chars[j] < 0) {
                    // negative width refers to another glyph whose metrics are copied
                    int index = -chars[j];
                    chars[j] = chars[index];
                    charsX[j] = charsX[index];
                    charsY[j] = charsY[index];
                    charsI[j] = charsI[index];
                    continue;
                }
                if (x + chars[j] > width) {
                    x = 0;
                    y += lineHeight;
                    if (y > height) {
                        y = 0;
                        i++;
                        width = image3[i].getWidth();
                        height = image3[i].getHeight();
                    }
                }
                charsX[j] = x;
                charsY[j] = y;
                charsI[j] = i;
                x += chars[j];
            }
            
            // Five cache slots, each holding a colour, its last-use stamp and its recoloured
            // sheets.
            histColor = new int[5];
            histUsageCounter = new int[5];
            histImages = new Image[5][];
            
            if (SpriteFont.instance == null) {
                SpriteFont.instance = this;
            }
            
        } catch (IOException ex) {
            return;
        }
    }
    
    private void applyColor(int color) {
        // Only RGB counts, so colours differing only in the top byte are treated as the same.
        color &= 0xffffff;
        if (curColor == color) {
            return;
        }
        curColor = color;
        // Black is drawn from the original sheets and never takes a cache slot, so a stored colour
        // of 0 marks an empty slot.
        if (curColor == 0) {
            image3 = image;
            return;
        }
        int index = 0;
        int minUsage = Integer.MAX_VALUE;
        // A matching colour is reused and its stamp refreshed. Otherwise the first empty slot
        // wins, or the slot with the oldest stamp: stamps 3, 7, 1, 9, 5 evict slot 2.
        for (int i = 0; i < histColor.length; i++) {
            if (histColor[i] == color) {
                image3 = histImages[i];
                histUsageCounter[i] = usageCounter++;
                return;
            }
            if (histColor[i] == 0) {
                index = i;
                break;
            }
            if (histUsageCounter[i] < minUsage) {
                minUsage = histUsageCounter[i];
                index = i;
            }
        }
        Image[] images = this.loadPaletteImages(path, imageOffset2, color);
        histColor[index] = color;
        histImages[index] = images;
        histUsageCounter[index] = usageCounter++;
        image3 = images;
    }

    /**
     * Full line advance: cell height plus extra spacing.
     */
    public final int getHeight3() {
        return lineHeight + space2;
    }
    
    private int charIndex(char c) {
        try {
            // indexOf gives -1 for a character not in the map.
            return charsMap.indexOf(c);
        } catch (IndexOutOfBoundsException e) {
            return -1;
        }
    }
    
    /**
     * Returns the x just past the last glyph. Example: a width of 50 anchored RIGHT at x 100
     * starts drawing at 50.
     */
    public final int drawString(Graphics g, String text, int offset, int length, int x, int y, int anchor) {
        int width = getStringWidth(text, offset, length);
        if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        } else if ((anchor & Graphics.HCENTER) != 0) {
            x -= width / 2;
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= this.lineHeight;
        } else if ((anchor & Graphics.VCENTER) != 0) {
            y -= this.lineHeight / 2;
        } else if ((anchor & Graphics.BASELINE) != 0) {
            y -= this.baseline;
        }
        // The font follows the current Graphics colour, so callers set the colour before drawing.
        applyColor(g.getColor());
        for (int i = offset; i < offset + length; i++) {
            x = drawGlyph(g, text.charAt(i), x, y);
        }
        return x;
    }
    
    public final int drawChar(Graphics g, char c, int x, int y) {
        applyColor(g.getColor());
        return drawGlyph(g, c, x, y);
    }

    private int drawGlyph(Graphics g, char c, int x, int y) {
        // Whitespace only advances; nothing is drawn.
        if (c == ' ' || c == '\t' || c == '\n') {
            return x + spaceSize + space1;
        }
        int index = charIndex(c);
        if (index < 0) {
            // draw an empty bounding box for unknown characters
            int width = spaceSize + space1;
            g.drawRect(x, y, width - 1, lineHeight - 1);
            return x + width;
        }
        int cx = charsX[index];
        int cy = charsY[index];
        int width = chars[index];
        int ci = charsI[index];
        // Puts half of the extra spacing above the glyph.
        y += space2 / 2;
        Image image = image3[ci];
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // Shifts the sheet so the glyph's cell lands at the requested x and y. Example: x 10 with
        // cx 40 draws the sheet at -30, while the clip starts at 10.
        x -= cx;
        y -= cy;
        g.clipRect(x + cx, y + cy, width, lineHeight);
        g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        // Restores the caller's clip, which clipRect had narrowed.
        g.setClip(clipX, clipY, clipW, clipH);
        return x + cx + width + space1;
    }
    
    /**
     * Width including the trailing gap, matching how drawGlyph advances for spaces and mapped
     * characters.
     */
    public final int getCharWidth(char c) {
        if (c == ' ') {
            return spaceSize + space1;
        }
        int index = charIndex(c);
        if (index < 0) {
            return spaceSize + space1;
        }
        return chars[index] + space1;
    }
    
    public final int getStringWidth(String text, int offset, int length) {
        int width = 0;
        for (int i = offset; i < offset + length; i++) {
            width += getCharWidth(text.charAt(i));
        }
        return width;
    }
    
    /**
     * Reopens the resource, skips to the second image block, and reads a count followed by
     * length-prefixed PNGs, recolouring each one.
     */
    private Image[] loadPaletteImages(String fileName, int offset, int color) {
        InputStream is = this.getClass().getResourceAsStream(fileName);
        DataInputStream dis = new DataInputStream(is);
        Image[] images = null;
        try {
            dis.skip(offset);
            int count = (int) dis.readByte();
            images = new Image[count];
            for (int i = 0; i < count; i++) {
                int length = dis.readShort();
                byte[] imageData = new byte[length];
                dis.read(imageData, 0, length);
                if (!matchesChunkType(imageData, 0, "")) {
                    images = null;
                    break;
                }
                // The search starts at 8, just past the PNG signature. An image without a palette
                // leaves its slot null.
                int pos = findChunk(imageData, 8, "PLTE");
                if (pos >= 0) {
                    recolorPng(imageData, pos, color);
                    images[i] = Image.createImage(imageData, 0, length);
                }
            }
        } catch (Exception e) {
        } finally {
            // The stream is closed whether reading succeeded or failed.
            try {
                is.close();
            } catch (IOException ignored) {}
        }
        return images;
    }
    
    /**
     * Returns the offset of the first chunk of the given type, or -1 once reading runs past the
     * data. Each chunk has a 4-byte length, a 4-byte type, its data and a 4-byte CRC; from 8, a
     * 13-byte IHDR puts the next chunk at 33.
     */
    private int findChunk(byte[] imageData, int offset, String type) {
        while (true) {
            int dataLength;
            try {
                dataLength = readInt(imageData, offset);
                if (matchesChunkType(imageData, offset + 4, type)) {
                    return offset;
                }
            } catch (Exception e) {
                return -1;
            }
            offset += 8 + dataLength + 4;
        }
    }

    /**
     * Compares the low byte of each type character against the data.
     */
    private static boolean matchesChunkType(byte[] data, int offset, String type) {
        for (int i = 0; i < type.length(); i++) {
            if ((byte) type.charAt(i) != data[i + offset]) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Big-endian 32-bit read. The first byte is shifted unmasked into the top bits, so it supplies
     * the sign.
     */
    private static int readInt(byte[] data, int offset) {
        int v = data[offset++] << 24;
        v |= data[offset++] << 16 & 0xff0000;
        v |= data[offset++] << 8 & 0xff00;
        v |= data[offset] & 0xff;
        return v;
    }
    
    /**
     * Each palette entry is reduced to its grey average and then blended from the target colour
     * toward white. With red, grey 0 gives (255, 0, 0), 255 gives white, and 128 gives (255, 128,
     * 128).
     */
    private void recolorPng(byte[] data, int offset, int color) {
        int dataLength = readInt(data, offset);
        int pos = offset + 8; // skip length & "PLTE" chunk type
        int r = color >>> 16 & 0xff;
        int g = color >>> 8  & 0xff;
        int b = color        & 0xff;
        for (int i = 0; i < dataLength / 3; i++) {
            int vr = (data[pos]     & 0xff) + (data[pos + 1] & 0xff) + (data[pos + 2] & 0xff);
            vr = vr / 3;
            data[pos++] = (byte)(r + (vr * (255 - r)) / 255);
            data[pos++] = (byte)(g + (vr * (255 - g)) / 255);
            data[pos++] = (byte)(b + (vr * (255 - b)) / 255);
        }
        // recompute the chunk CRC over chunk type and data
        int size = 4 + dataLength;
        pos = offset + 4;
        // Standard CRC-32 with the reflected polynomial, an all-ones start value and a final
        // complement, as PNG requires for the type and data.
        int crc = 0xffffffff;
        int crcPoly = 0xedb88320;
        while (size-- != 0) {
            int value = (crc ^ data[pos++]) & 0xff;
            int k = 8;
            while (k > 0) {
                if ((value & 1) == 1) {
                    value >>>= 1;
                    value ^= crcPoly;
                } else {
                    value >>>= 1;
                }
                k--;
            }
            crc = crc >>> 8 ^ value;
        }
        crc = ~crc;
        // Stored big-endian right after the palette data, replacing the old CRC.
        pos = offset + 8 + dataLength;
        data[pos++] = (byte)((crc & 0xff000000) >> 24);
        data[pos++] = (byte)(crc >>> 16 & 0xff);
        data[pos++] = (byte)(crc >>> 8  & 0xff);
        data[pos]   = (byte) crc;
    }

}
