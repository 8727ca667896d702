/*
 * Loads a bitmap font resource made of metric bytes, a UTF string of glyph characters, one signed
 * advance per glyph and a run of length-prefixed PNG page images. It then packs the glyphs onto
 * those pages row by row to find each glyph's source cell. Drawing takes the tint from the
 * Graphics colour, then draws each glyph by clipping to its cell on the active page set. Non-zero
 * colours come from a small least-recently-used cache of page sets; each set is rebuilt by
 * re-reading the resource and rewriting every page's PLTE chunk. The first font to load fully is
 * kept in sharedInstance.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    private String resourcePath;
    private Image[] pageImages;
    /**
     * Page set glyphs are drawn from: pageImages while the colour is 0, otherwise a tinted set
     * from colorVariants.
     */
    private Image[] activePages;
    private int lineHeight;
    private int baseline;
    private int charSpacing;
    private int verticalPadding;
    private int spaceWidth;
    private int spare;
    /**
     * RGB last applied by setColor; 0 means the untinted pages are active.
     */
    private int currentColor;
    private int unusedCounter;
    /**
     * Starts as the stream length minus the leading byte and loses each page's bytes plus its
     * 2-byte prefix. When the pages run to the end of the resource, it ends as the offset of the
     * page-count byte, which is where loadPages skips to.
     */
    private int remainingBytes;
    private String glyphChars;
    /**
     * glyphAdvance, glyphX, glyphY and glyphPage are parallel arrays indexed by a character's
     * position in glyphChars.
     */
    private int[] glyphAdvance;
    private int[] glyphX;
    private int[] glyphY;
    private int[] glyphPage;
    private int useCounter;
    /**
     * Per cache slot, the useCounter stamp of its last use; the smallest stamp marks the slot to
     * evict.
     */
    private int[] lastUsed;
    /**
     * Per cache slot, the RGB its pages were tinted to; 0 marks an empty slot, which is safe
     * because colour 0 is never cached.
     */
    private int[] cachedColors;
    private Image[][] colorVariants;
    private static BitmapFont sharedInstance;

    public BitmapFont(final String resourcePath) {
        this(resourcePath, 5);
    }

    /**
     * variantCount sets how many tinted page sets can be cached at once; the public constructor
     * uses 5.
     */
    private BitmapFont(final String resourcePath, final int variantCount) {
        this.unusedCounter = 0;
        this.remainingBytes = 0;
        this.spare = 0;
        this.currentColor = 0;
        try {
            InputStream inputStream = BitmapFont.class.getResourceAsStream(resourcePath); // the program's loader; Object's finds nothing on a desktop JVM
            if (inputStream == null) {
                throw new IOException();
            }
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            this.remainingBytes = dataInputStream.available() - 1;
            this.resourcePath = resourcePath;
            dataInputStream.readByte();
            this.lineHeight = dataInputStream.readByte();
            this.baseline = dataInputStream.readByte();
            this.charSpacing = dataInputStream.readByte();
            this.verticalPadding = dataInputStream.readByte();
            this.spaceWidth = dataInputStream.readByte();
            this.glyphChars = dataInputStream.readUTF();
            final int glyphCount = this.glyphChars.length();
            this.glyphAdvance = new int[glyphCount];
            this.glyphX = new int[glyphCount];
            this.glyphY = new int[glyphCount];
            this.glyphPage = new int[glyphCount];
            for (int i = 0; i < glyphCount; ++i) {
                // Advances are signed bytes: a negative value -k marks glyph j as an alias of
                // glyph k and is resolved in the layout loop below.
                this.glyphAdvance[i] = dataInputStream.readByte();
            }
            this.pageImages = new Image[dataInputStream.readByte()];
            for (int i = 0; i < this.pageImages.length; ++i) {
                // Each page is framed as a 16-bit big-endian length followed by that many bytes of
                // PNG data.
                final int pageLength = dataInputStream.readShort();
                final byte[] pageData = new byte[pageLength];
                dataInputStream.read(pageData, 0, pageLength);
                this.pageImages[i] = Image.createImage(pageData, 0, pageData.length);
                this.remainingBytes -= pageLength + 2;
            }
            this.activePages = this.pageImages;
            int cursorX = 0;
            int cursorY = 0;
            int pageIndex = 0;
            int activePageWidth = this.activePages[0].getWidth();
            int activePageHeight = this.activePages[0].getHeight();
            // Packs non-alias glyphs left to right in rows lineHeight tall, wrapping when the next
            // advance would cross the page width. For example, with page width 64 and advances 30,
            // 30, 10, the glyphs land at x 0, 30, then 0 on the next row, because 60 + 10 > 64.
            for (int j = 0; j < glyphCount; ++j) {
                if (this.glyphAdvance[j] < 0) {
                    // The alias copies glyph k's cell, so k must come before j, or its entries are
                    // still zero.
                    int targetIndex = -this.glyphAdvance[j];
                    this.glyphAdvance[j] = this.glyphAdvance[targetIndex];
                    this.glyphX[j] = this.glyphX[targetIndex];
                    this.glyphY[j] = this.glyphY[targetIndex];
                    this.glyphPage[j] = this.glyphPage[targetIndex];
                } else {
                    if (cursorX + this.glyphAdvance[j] > activePageWidth) {
                        cursorX = 0;
                        // When the new row starts below the page height, layout moves on to the
                        // next page at its top-left corner.
                        if ((cursorY += this.lineHeight) > activePageHeight) {
                            cursorY = 0;
                            activePageWidth = this.activePages[++pageIndex].getWidth();
                            activePageHeight = this.activePages[pageIndex].getHeight();
                        }
                    }
                    this.glyphX[j] = cursorX;
                    this.glyphY[j] = cursorY;
                    this.glyphPage[j] = pageIndex;
                    cursorX += this.glyphAdvance[j];
                }
            }
            this.cachedColors = new int[variantCount];
            this.lastUsed = new int[variantCount];
            this.colorVariants = new Image[variantCount][];
            if (sharedInstance == null) {
                sharedInstance = this;
            }
        }
        catch (IOException ex) {}
    }

    /**
     * Works on the low 24 bits only, so alpha in the Graphics colour is ignored. A repeated colour
     * returns at once, before the cache is touched. The slot loop returns on a hit, stops at the
     * first empty slot, or else picks the smallest stamp. For example, with stamps 3, 7, 1, 9, 4,
     * slot 2 is replaced by freshly tinted pages.
     */
    private void setColor(final int n) {
        final int alphaColor = n & 0xFFFFFF;
        if (this.currentColor == alphaColor) {
            return;
        }
        this.currentColor = alphaColor;
        if (alphaColor == 0) {
            this.activePages = this.pageImages;
        } else {
            int bestSlot = 0;
            int oldestValue = Integer.MAX_VALUE;
            for (int i = 0; i < this.cachedColors.length; ++i) {
                if (this.cachedColors[i] == alphaColor) {
                    this.activePages = this.colorVariants[i];
                    this.lastUsed[i] = this.useCounter++;
                    return;
                }
                if (this.cachedColors[i] == 0) {
                    bestSlot = i;
                    break;
                }
                if (this.lastUsed[i] < oldestValue) {
                    oldestValue = this.lastUsed[i];
                    bestSlot = i;
                }
            }
            final Image[] tintedPages = this.loadPages(this.resourcePath, this.remainingBytes, alphaColor);
            this.cachedColors[bestSlot] = alphaColor;
            this.colorVariants[bestSlot] = tintedPages;
            this.lastUsed[bestSlot] = this.useCounter++;
            this.activePages = tintedPages;
        }
    }

    /**
     * Line pitch: glyph height plus the vertical padding that drawGlyph splits above and below
     * each line.
     */
    public final int getHeight2() {
        return this.lineHeight + this.verticalPadding;
    }

    private int findGlyph(final char c) {
        try {
            // Linear search; the result indexes the glyph arrays, or is -1 when the character is
            // absent.
            return this.glyphChars.indexOf(c);
        }
        catch (IndexOutOfBoundsException e1) {
            return -1;
        }
    }

    /**
     * n3 uses the MIDP Graphics anchor bits. RIGHT (8) shifts left by the full width, HCENTER (1)
     * by half of it, BOTTOM (0x20) raises y by lineHeight, VCENTER (2) by half of it, and BASELINE
     * (0x40) by baseline. It returns the pen x after the last glyph, including its trailing
     * charSpacing.
     */
    public final int drawString(final Graphics graphics, final String text, final int offset, final int length, int n, final int n2, final int n3) {
        final int width = getStringWidth(text, offset, length);
        int x2 = n;
        if ((n3 & 0x8) != 0x0) {
            x2 = n - width;
        } else if ((n3 & 0x1) != 0x0) {
            x2 = n - width / 2;
        }
        int x = x2;
        int y = n2;
        if ((n3 & 0x20) != 0x0) {
            y -= this.lineHeight;
        } else if ((n3 & 0x2) != 0x0) {
            y -= this.lineHeight / 2;
        } else if ((n3 & 0x40) != 0x0) {
            y -= this.baseline;
        }
        // Selects or builds the tinted page set before any glyph is drawn.
        this.setColor(graphics.getColor());
        for (int i = offset; i < offset + length; ++i) {
            x = this.drawGlyph(graphics, text.charAt(i), x, y);
        }
        return x;
    }

    public final int drawChar(final Graphics graphics, final char c, final int n, final int n2) {
        this.setColor(graphics.getColor());
        final int result;
        return result = this.drawGlyph(graphics, c, n, n2);
    }

    /**
     * Space, tab and newline only advance the pen. A character missing from the font draws an
     * outline box of the space advance and returns past it. Other glyphs are drawn by placing the
     * whole page so the glyph's cell lands at (x, n plus half the padding), with the clip limited
     * to that cell. For example, a cell at (30, 12) drawn at x 100, n 50 with padding 4 places the
     * page at (70, 40) and clips to (100, 52, advance, lineHeight).
     */
    private int drawGlyph(final Graphics graphics, final char c, final int x, final int n) {
        if (c == ' ' || c == '\t' || c == '\n') {
            return x + this.spaceWidth + this.charSpacing;
        }
        final int index;
        if ((index = this.findGlyph(c)) < 0) {
            final int boxWidth = this.spaceWidth + this.charSpacing;
            graphics.drawRect(x, n, boxWidth - 1, this.lineHeight - 1);
            return x + boxWidth;
        }
        final int n2 = this.glyphX[index];
        final int n3 = this.glyphY[index];
        final int n4 = this.glyphAdvance[index];
        final int n5 = this.glyphPage[index];
        final int n6 = n + this.verticalPadding / 2;
        final Image image = this.activePages[n5];
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        final int n7 = x - n2;
        final int n8 = n6 - n3;
        graphics.clipRect(x, n6, n4, this.lineHeight);
        // Anchor 20 is TOP|LEFT, so (n7, n8) is the page's top-left corner.
        graphics.drawImage(image, n7, n8, 20);
        // Restores the caller's clip, which clipRect narrowed.
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        return x + n4 + this.charSpacing;
    }

    /**
     * Only ' ' is special-cased here; characters without a glyph are measured like a space,
     * matching the box drawGlyph draws for them.
     */
    public final int getCharWidth(final char c) {
        if (c == ' ') {
            return this.spaceWidth + this.charSpacing;
        }
        final int index;
        if ((index = this.findGlyph(c)) < 0) {
            return this.spaceWidth + this.charSpacing;
        }
        return this.glyphAdvance[index] + this.charSpacing;
    }

    /**
     * Sums getCharWidth over the n2 characters starting at n; an empty range gives 0.
     */
    public final int getStringWidth(final String s, final int n, final int n2) {
        int n3 = 0;
        for (int i = n; i < n + n2; ++i) {
            n3 += this.getCharWidth(s.charAt(i));
        }
        return n3;
    }

    /**
     * Re-opens the resource and skips n bytes to the page-count byte, then reads the pages with
     * the same framing as the constructor. A page whose PLTE chunk is found gets it tinted to n2
     * and is decoded again; a page without one stays null. Any exception leaves the pages built so
     * far, and the stream is closed in finally.
     */
    private Image[] loadPages(final String s, final int n, final int n2) {
        final InputStream resourceAsStream = this.getClass().getResourceAsStream(s);
        final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
        Image[] array = null;
        try {
            dataInputStream.skip(n);
            array = new Image[dataInputStream.readByte()];
            for (int i = 0; i < array.length; ++i) {
                final int pageLength = dataInputStream.readShort();
                final byte[] pageData = new byte[pageLength];
                dataInputStream.read(pageData, 0, pageLength);
                if (!chunkTypeMatches(pageData, 0, "")) {
                    array = null;
                    break;
                }
                final int index;
                // Chunk search starts at offset 8, just past the PNG signature.
                if ((index = this.findChunk(pageData, 8, "PLTE")) >= 0) {
                    this.tintPngChunk(pageData, index, n2);
                    array[i] = Image.createImage(pageData, 0, pageData.length);
                }
            }
        }
        catch (Exception ex) {}
        finally {
            try {
                resourceAsStream.close();
            }
            catch (IOException ex2) {}
        }
        return array;
    }

    /**
     * Walks PNG chunks, each a 4-byte length, a 4-byte type, the data and a 4-byte CRC, so the
     * next chunk starts length + 12 bytes on. For example, a 13-byte IHDR at 8 is followed by a
     * chunk at 33. It returns the offset of the matching chunk's length field, or -1 once reading
     * runs past the array.
     */
    private int findChunk(final byte[] array, int i, final String s) {
        while (true) {
            try {
                final int int1 = readInt(array, i);
                if (chunkTypeMatches(array, i + 4, s)) {
                    break;
                }
                i += int1 + 8 + 4;
            }
            catch (Exception ex) {
                i = -1;
                break;
            }
        }
        return i;
    }

    private static boolean chunkTypeMatches(final byte[] array, final int n, final String s) {
        for (int i = 0; i < s.length(); ++i) {
            // Compares only the low byte of each character, which fits ASCII chunk type names.
            if ((byte)s.charAt(i) != array[i + n]) {
                return false;
            }
        }
        return true;
    }

    private static int readInt(final byte[] array, int n) {
        // Big-endian 32-bit read; the top byte keeps its sign, so lengths of 2^31 or more come out
        // negative.
        return (array[n++] << 24 | array[n++] << 16 & 0xFF0000 | array[n++] << 8 & 0xFF00 | (array[n] & 0xFF));
    }

    /**
     * n is the chunk's start, so its data begins at n + 8. Each palette entry's brightness, the
     * mean of its RGB, is mapped from the target colour at 0 to white at 255. For example, with
     * target (0, 0, 128), gray 102 becomes (102, 102, 178) and white stays white.
     */
    private void tintPngChunk(final byte[] array, final int n, final int n2) {
        final int int1 = readInt(array, n);
        final int n3 = n + 8;
        int n4 = n2 >>> 16 & 0xFF;
        int n5 = n2 >>> 8 & 0xFF;
        int n6 = n2 & 0xFF;
        int n7 = n3;
        for (int i = 0; i < int1 / 3; ++i) {
            final int n8 = ((array[n7] & 0xFF) + (array[n7 + 1] & 0xFF) + (array[n7 + 2] & 0xFF)) / 3;
            array[n7++] = (byte)(n4 + n8 * (255 - n4) / 255);
            array[n7++] = (byte)(n5 + n8 * (255 - n5) / 255);
            array[n7++] = (byte)(n6 + n8 * (255 - n6) / 255);
        }
        // Recompute the chunk's CRC-32 over its type and data
        int remaining = int1 + 4;
        int position = n + 4;
        int crc = -1;
        while (remaining-- != 0) {
            int value = (crc ^ array[position++]) & 0xFF;
            for (int bit = 8; bit > 0; --bit) {
                if ((value & 0x1) == 0x1) {
                    value = value >>> 1 ^ 0xEDB88320;
                }
                else {
                    value >>>= 1;
                }
            }
            crc = crc >>> 8 ^ value;
        }
        crc = ~crc;
        int crcOffset = n + 8 + int1;
        array[crcOffset++] = (byte)((crc & 0xFF000000) >> 24);
        array[crcOffset++] = (byte)(crc >>> 16 & 0xFF);
        array[crcOffset++] = (byte)(crc >>> 8 & 0xFF);
        array[crcOffset] = (byte)crc;
    }
}
