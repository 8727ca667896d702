/*
 * Lays out a string and an optional image into wrapped, positioned text rows for a given width,
 * then paints those rows and the image into a MIDP Graphics, skipping whatever falls outside the
 * clip. layout walks the text once, character by character, and measures each one with the
 * TextMeasurer. It closes a TextLine when a row overflows, at a line break or at the end of the
 * text, then aligns each finished row. The lines Vector, contentHeight and image position that
 * layout fills are what getHeight and paint read, so layout must run before either gives useful
 * results.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextLayout {
    // --- Line список ----------------------------------------------------------
    private Vector lines; // Vector of TextLine
    /**
     * Incremented once per row advance, including rows produced only by a line-break character.
     */
    private int lineCount; // Число размещённых строк текста
    private int lineHeight; // Высота строки (текущая)
    /**
     * Only ever grows through Math.max as rows finish; layout does not reset it.
     */
    private int maxLineWidth; // Ширина самой длинной строки (нетто)

    /**
     * Set from the line that starts at index 0, or to the final pen x when no such line is
     * flushed; 0 when there is nothing to lay out.
     */
    private int textX; // Горизонтальная позиция caret в тексте
    /**
     * -1 during layout until that line is found; then the index it takes in lines, or lines.size()
     * when no line starts at index 0.
     */
    private int firstLineIndex; // Индекс строки, в которой находится первый символ текста
    private Object fontRef;
    private String text;
    private Image image;
    /**
     * Width of the last layout; layout(w) returns at once when w equals it, so a first call with 0
     * lays out nothing.
     */
    private int width;
    /**
     * Bottom of the last row plus padBottom; stays 0 when there is neither text nor image.
     */
    private int contentHeight;
    /**
     * 0 breaks at the overflowing character, 1 at the last space run, and 2 first tries a
     * hyphenated cut inside the word and then falls back to the mode 1 rules.
     */
    private int wrapMode;
    /**
     * Reset to 0 by layout and copied into every new TextLine.
     */
    private int color;
    private TextMeasurer font;

    /**
     * Top-left corner of the image in item coordinates, computed by layout from imageAlign and the
     * padding.
     */
    private int imageX, imageY;

    /**
     * Holds the constructor's align argument and seeds lineAlign and defaultAlign on each layout.
     */
    private int indent;
    private int lineAlign;
    private int defaultAlign;

    /**
     * Margins between the item bounds and its content; with width 240 and no image the text runs
     * from x 6 up to the limit x 234.
     */
    private int padLeft = 6, padRight = 6;
    private int padTop = 4, padBottom = 4;
    /**
     * Rows keep the narrowed side margins beside the image until top reaches imageY + imageHeight
     * + minLineGap.
     */
    private int minLineGap = 5;
    private int imageAlign = Graphics.LEFT;
    /**
     * Extra vertical space added for every '\n' or '\r' character, so a CR LF pair adds it twice.
     */
    private int paragraphGap = 5;
    /**
     * Copy of wrapMode that the wrap switch reads during one layout pass.
     */
    private int currentWrapMode;
    private int imageGap = 10;

    /**
     * Only stores the inputs; no measuring happens until layout is called with a width different
     * from the stored one.
     */
    public TextLayout(TextMeasurer font, String text, Image image, int align, int wrapMode) {
        this.lines = new Vector();
        this.indent = 4;
        this.wrapMode = 2;
        this.font = font;
        this.text = text;
        this.image = image;
        // The align argument replaces the default of 4 set just above.
        this.indent = align;
        this.wrapMode = wrapMode;
    }

    public final void layout(int width) {
        // Text and image are only assigned in the constructor, so width is the only input that can
        // change; an equal width keeps the previous lines as they are.
        if (width == this.width) return;
        this.width = width;
        // Everything derived from a previous width is cleared before rebuilding.
        firstLineIndex = -1;
        contentHeight = 0;
        lines.removeAllElements();
        // With neither text nor image nothing is placed, and contentHeight remains 0.
        if ((text == null || text.length() == 0) && image == null)
            textX = 0;
        else {
            currentWrapMode = wrapMode;
            color = 0;
            lineAlign = indent;
            defaultAlign = lineAlign;
            fontRef = font;
            // Every line starts with this height; a row's height is the tallest line placed in it.
            lineHeight = font.getHeight2();
            lineCount = 0;
            int imageHeight = 0;
            int top = padTop;
            int left = padLeft;
            // right is the limit for the pen x: a character overflows when lineX plus its width
            // exceeds it.
            int right = TextLayout.this.width - padRight;
            if (image != null) {
                // Image - вычислить позицию для отображения иконки
                imageHeight = image.getHeight();
                int imageWidth = image.getWidth();
                imageX = padLeft;
                imageY = padTop;
                // With width 240 and an image 32 pixels wide: LEFT moves the text start to 6 + 32
                // + 10 = 48; RIGHT lowers the limit to 234 - 42 = 192 and puts the image at x 202;
                // HCENTER puts it at 6 + (234 - 6 - 32) / 2 = 104.
                switch (imageAlign) {
                case Graphics.LEFT:
                    left += imageWidth + imageGap;
                    right = TextLayout.this.width - padRight;
                    break;
                case Graphics.RIGHT:
                    right -= imageWidth + imageGap;
                    imageX = TextLayout.this.width - padRight - imageWidth;
                    break;
                case Graphics.HCENTER:
                    imageX += (right - left - imageWidth) / 2;
                    // Centred, the image sits above the text, so the text starts below it and no
                    // side margin is narrowed.
                    top += imageHeight;
                    break;
                }
            }
            if (text != null && text.length() != 0) {
                int lineX = left;
                int rowHeight = 0; // Высота текущей строки
                boolean requestNewLine = false;
                TextLine line = null;
                boolean inSpace = false;
                boolean flushLine = false;
                boolean isWord = false;
                // Index and pen x where the latest run of spaces in the current line begins; the
                // word-wrap fallback breaks there.
                int spaceIndex = -1;
                int spaceX = 0;
                // Index and pen x where the word being measured begins; hyphenation searches for
                // cut points from here.
                int wordIndex = -1;
                int wordX = 0;
                // Bracket the lines flushed into the current row and go back to -1 each time the
                // row advances.
                int firstIndex = -1;
                int lastIndex = -1;
                boolean foundText = false;
                // Local pen x of the character at index 0, or -1 when index 0 is a space or line
                // break and so opens no line.
                int textX = -1;

                // ----- Позиционирование текста -----
                int length = text.length();
                for (int i = 0; i < length; i++) {
                    // True only while scanning index 0 before any line has been flushed.
                    boolean firstChar = !foundText && i == 0;
                    char ch;
                    // Both '\n' and '\r' go to the line-break branch below.
                    if ((ch = text.charAt(i)) != '\n' && ch != '\r') {
                        boolean isSpace = ch == ' ';
                        // Spaces at the start of a row never open a line, so the space run at a
                        // wrap point is dropped and the next row begins at the following word.
                        if (line == null && (!isSpace || firstIndex != -1)) {
                            line = new TextLine(TextLayout.this);
                            line.start = i;
                            line.x = lineX;
                            line.y = top;
                            line.height = lineHeight;
                            line.color = color;
                            // Row height is the maximum over the lines opened in this row.
                            rowHeight = Math.max(rowHeight, line.height);
                            // The space and word trackers are per line, so breaks are never
                            // searched before this line's start.
                            spaceIndex = -1;
                            wordIndex = -1;
                            inSpace = false;
                            isWord = false;
                        }
                        if (line != null) {
                            // Only the first space of a run and the first letter of a word record
                            // an index and x; later characters of the same run leave them alone.
                            if (isSpace) {
                                if (!inSpace) {
                                    inSpace = true;
                                    isWord = false;
                                    spaceIndex = i;
                                    spaceX = lineX;
                                }
                            } else if (!isWord) {
                                inSpace = false;
                                isWord = true;
                                wordIndex = i;
                                wordX = lineX;
                            }
                            // len is added to lineX only after the overflow test, so lineX is
                            // always the left edge of the current character.
                            int len = font.charWidth2(ch);
                            if (firstChar)
                                textX = lineX;
                            if (lineX + len > right) {
                                requestNewLine = true;
                                int wrapIndex = -1;
                                switch(currentWrapMode) {
                                case 0: // '\0'
                                    // Hard break: the overflowing character starts the next row.
                                    wrapIndex = i;
                                    line.width = lineX - line.x;
                                    break;

                                case 1: // '\001'
                                    // The line ends before the space run, and the spaces
                                    // themselves are then skipped by the leading-space rule.
                                    if (spaceIndex != -1) {
                                        wrapIndex = spaceIndex;
                                        line.width = spaceX - line.x;
                                        break;
                                    }
                                    if (firstIndex != -1) {
                                        // Начать строку заново с её первого символа
                                        i = line.start - 1;
                                        line = null;
                                        break;
                                    }
                                    wrapIndex = i;
                                    line.width = lineX - line.x;
                                    break;

                                case 2: // '\002'
                                    // Overflow inside a word tries hyphenation; overflow while on
                                    // a space breaks at the space run directly.
                                    if (wordIndex != -1) {
                                        if (!inSpace) {
                                            // ----- Перенос по слогам с дефисом -----
                                            int rightX = right;
                                            // Scans from the word start to its end while tracking
                                            // x, and keeps the rightmost cut whose hyphenated
                                            // width still fits; a cut lies between two vowels,
                                            // before the last eligible consonant between them, or
                                            // between two adjacent vowels.
                                            int cutX = wordX;
                                            int wordIdx = wordIndex;
                                            TextLine wrapLine = line;
                                            TextLayout itemList = TextLayout.this;
                                            boolean lastIsVowel = false;
                                            boolean isDone = false;
                                            boolean hyphenLimit = false;
                                            boolean isVowel = false;
                                            int widthHyph = itemList.font.charWidth2('-');
                                            // Leaves room for the hyphen: a cut at x is allowed
                                            // only when x plus the width of '-' is at most right.
                                            int limit = rightX - widthHyph;
                                            // lastCut holds the best accepted cut; preCut holds
                                            // the newest consonant seen after a vowel, and
                                            // preCutCnt counts the characters since that vowel.
                                            int lastCutIdx = -1, lastCutX = 0;
                                            int preCutIdx = -1, preCutX = 0;
                                            int preCutCnt = 0;
                                            int idx = wordIdx;
                                            itemList.text.charAt(wordIdx);
                                            while (true) {
                                                char symbol;
                                                if (idx < itemList.text.length()) {
                                                    // A space or the end of the text finishes the word;
                                                    // otherwise isVowel is taken from the vowel set
                                                    // after lower-casing.
                                                    if ((symbol = itemList.text.charAt(idx)) == ' ')
                                                        isDone = true;
                                                    else
                                                        isVowel = "aeiouy\u0430\u0435\u0451\u0438\u043e\u0443\u044b\u044d\u044e\u044f".indexOf(toLowerCaseRu(symbol)) != -1;
                                                } else {
                                                    symbol = '\000';
                                                    isDone = true;
                                                }
                                                if (isVowel) {
                                                    // Tracing "paper": 'a' sets lastIsVowel, 'p' at
                                                    // index 2 becomes preCut, and 'e' turns it into a
                                                    // cut before index 2, giving "pa-" on this row and
                                                    // "per" on the next.
                                                    if (lastIsVowel) {
                                                        int cutIdx, cutPos;
                                                        // Both nonzero counts cut before the newest
                                                        // consonant; with no consonant between two adjacent
                                                        // vowels the cut falls before the second vowel.
                                                        if (preCutCnt > 1) {
                                                            cutIdx = preCutIdx;
                                                            cutPos = preCutX;
                                                        } else if (preCutCnt == 1) {
                                                            cutIdx = preCutIdx;
                                                            cutPos = preCutX;
                                                        } else {
                                                            cutIdx = idx;
                                                            cutPos = cutX;
                                                        }
                                                        // Cuts come in increasing x, so each accepted one
                                                        // replaces the previous one and the rightmost
                                                        // fitting cut wins.
                                                        if (cutPos <= limit) {
                                                            lastCutIdx = cutIdx;
                                                            lastCutX = cutPos;
                                                        } else
                                                            hyphenLimit = true;
                                                    }
                                                    lastIsVowel = true;
                                                    preCutIdx = -1;
                                                    preCutCnt = 0;
                                                } else if (lastIsVowel) {
                                                    symbol = toLowerCaseRu(symbol);
                                                    // Characters in this literal, including the
                                                    // apostrophe, are counted but never become a cut
                                                    // position.
                                                    if ("\u044a\u044c'".indexOf(toLowerCaseRu(symbol)) < 0) {
                                                        preCutIdx = idx;
                                                        preCutX = cutX;
                                                    }
                                                    ++preCutCnt;
                                                }
                                                if (isDone) {
                                                    // A cut right after the word's first letter is
                                                    // dropped, so at least two characters precede a
                                                    // hyphen.
                                                    if (lastCutIdx == wordIdx + 1)
                                                        lastCutIdx = -1;
                                                    else if (lastCutIdx != -1) {
                                                        wrapLine.hyphenated = true;
                                                        // The width includes the hyphen that paint draws
                                                        // after the text.
                                                        wrapLine.width = lastCutX - wrapLine.x + widthHyph;
                                                        wrapLine.end = lastCutIdx;
                                                    }
                                                    // -1 here means no cut fitted, and the word-wrap
                                                    // fallback below runs.
                                                    wrapIndex = lastCutIdx;
                                                    break;
                                                }
                                                if (!hyphenLimit)
                                                    cutX += itemList.font.charWidth2(symbol);
                                                // Once the running x passes limit it stops growing,
                                                // so every later cut is rejected and the scan only
                                                // looks for the word's end.
                                                hyphenLimit = cutX > limit;
                                                idx++;
                                            }
                                        } else {
                                            // Overflow on a space breaks at the start of the space
                                            // run.
                                            wrapIndex = spaceIndex;
                                            line.width = spaceX - line.x;
                                        }
                                    }

                                    // ----- Перенос по словам -----
                                    if (wrapIndex == -1) {
                                        // Same fallback as mode 1 when hyphenation found nothing.
                                        if (spaceIndex != -1) {
                                            wrapIndex = spaceIndex;
                                            line.width = spaceX - line.x;
                                            break;
                                        }
                                        if (firstIndex != -1) {
                                            i = line.start - 1;
                                            line = null;
                                            break;
                                        }
                                        wrapIndex = i;
                                        line.width = lineX - line.x;
                                    }
                                    break;
                                }
                                // Setting i to wrapIndex - 1 makes the loop resume at wrapIndex,
                                // so the characters after the break are measured again on the next
                                // row.
                                if (wrapIndex != -1) {
                                    line.end = wrapIndex;
                                    flushLine = true;
                                    i = wrapIndex - 1;
                                }
                            } else if (i == length - 1) {
                                requestNewLine = true;
                                line.end = length;
                                line.width = lineX - line.x + len;
                                flushLine = true;
                            }
                            if (line != null)
                                lineX += len;
                        }
                    } else {
                        // A line break closes any open line and forces a row advance; in "a\n\nb"
                        // the second break has no line, so its row adds rowHeight 0 and only
                        // paragraphGap.
                        if (line != null) {
                            line.end = i;
                            line.width = lineX - line.x;
                            flushLine = true;
                        }
                        requestNewLine = true;
                        top += paragraphGap;
                    }
                    if (flushLine) {
                        if (line != null) {
                            // Only a line starting at index 0 marks where the text begins;
                            // firstLineIndex gets the slot this line is about to fill.
                            if (!foundText && line.start <= 0 && line.end >= 0) {
                                this.textX = line.x;
                                if (textX < 0)
                                    this.textX += line.width;
                                else
                                    this.textX += textX;
                                TextLayout.this.firstLineIndex = lines.size();
                                foundText = true;
                            }
                            lines.addElement(line);
                            if (firstIndex == -1)
                                firstIndex = lines.size() - 1;
                            if (lastIndex == -1)
                                lastIndex = lines.size() - 1;
                            line = null;
                        }
                        flushLine = false;
                    }
                    if (requestNewLine) {
                        int realX = 0;
                        if (firstIndex >= 0 && lastIndex >= 0) {
                            TextLine firstL = getLine(firstIndex);
                            TextLine lastL = getLine(lastIndex);
                            // Row width runs from the first flushed line's x to the end of the
                            // last one; realX is the free space left between the margins.
                            int realWidth = lastL.x + lastL.width - firstL.x;
                            maxLineWidth = Math.max(maxLineWidth, realWidth);
                            realX = right - left - realWidth;
                        }

                        // ----- Выравнивание строки -----
                        if (firstIndex != -1 && TextLayout.this.lineAlign != Graphics.LEFT && realX > 0 &&
                            (TextLayout.this.lineAlign == Graphics.RIGHT || TextLayout.this.lineAlign == Graphics.HCENTER)) {
                            // With 228 pixels between the margins and a 100-pixel row, the offset
                            // is 128 for RIGHT and 64 for HCENTER; LEFT or an overfull row keeps x
                            // unchanged.
                            int offset;
                            if (TextLayout.this.lineAlign == Graphics.RIGHT) {
                                offset = realX;
                            } else {
                                offset = realX / 2;
                            }
                            for(int l = firstIndex; l <= lastIndex; l++) {
                                TextLine lineToOffset = TextLayout.this.getLine(l);
                                lineToOffset.x += offset;
                            }
                        }
                        lastIndex = -1;
                        firstIndex = lastIndex;
                        top += rowHeight;
                        lineCount++;
                        // Once top passes the image plus minLineGap the margins return to full
                        // width, so text wraps beside the image first and then spans under it;
                        // with padTop 4 and an image 40 high this happens once top reaches 49.
                        if (top >= imageY + imageHeight + minLineGap) {
                            left = padLeft;
                            right = TextLayout.this.width - padRight;
                        }
                        lineX = left;
                        requestNewLine = false;
                        rowHeight = 0;
                        // Alignment is restored for each row.
                        TextLayout.this.lineAlign = defaultAlign;
                    }
                }
                // No line started at index 0, for example because the text begins with a space or
                // a line break, so the final pen position is used instead.
                if (!foundText) {
                    this.textX = lineX;
                    TextLayout.this.firstLineIndex = lines.size();
                }
                // Bottom of the last row plus the bottom padding.
                contentHeight = top + padBottom;
            } else {
                contentHeight = top + padBottom;
            }
        }
    }

    public final int getHeight() {
        // Never less than the image height, so an image taller than the text decides the item
        // height.
        return image != null && contentHeight <= image.getHeight() ? image.getHeight() : contentHeight;
    }

    private TextLine getLine(int index) {
        // The index must lie within lines; Vector.elementAt throws otherwise.
        return (TextLine)lines.elementAt(index);
    }

    // ----- Отрисовка текста -----
    public final void paint(Graphics g, int x, int y) {
        // Number of lines to draw, capped at lines.size() below.
        int caretHeight = lines.size();
        int caretY = y;
        int caretX = x;
        try {
            // Clip bounds are used to skip the image and any row that lies fully outside them.
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int endX = clipX + g.getClipWidth();
            int endY = clipY + g.getClipHeight();

            // ----- Отрисовка картинки (если есть) -----
            if (image != null) {
                int imageX = caretX + this.imageX;
                int imageY = caretY + this.imageY;
                // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the stored position is the
                // top-left corner.
                if (imageX + image.getWidth() >= clipX && imageX < endX && imageY + image.getHeight() >= clipY && imageY < endY)
                    g.drawImage(image, imageX, imageY, 20);
            }

            int count = lines.size();
            if (count <= 0 || caretHeight <= 0) return;
            if (caretHeight > count)
                caretHeight = count;

            // ----- Рисуем каждую строку -----
            for(int i = 0; i < caretHeight; i++) {
                TextLine itemLine = getLine(i);
                int lineX1 = caretX + itemLine.x;
                int lineY1 = caretY + itemLine.y;
                // A row is drawn only when its box meets the clip rectangle.
                if (lineX1 + itemLine.width >= clipX && lineX1 < endX && lineY1 + itemLine.height >= clipY && lineY1 < endY) {
                    g.setColor(itemLine.color != 0 ? itemLine.color : 0);
                    font.drawSubstring(g, text, itemLine.start, itemLine.end - itemLine.start, lineX1, lineY1, 20);
                    // The hyphen goes right after the measured substring, which matches the width
                    // layout added for it.
                    int textWidth = font.substringWidth2(text, itemLine.start, itemLine.end - itemLine.start);
                    if (itemLine.hyphenated)
                        font.drawChar(g, '-', lineX1 + textWidth, lineY1, 20);
                }
            }
        } catch (Exception e) {
        }
    }

    // Приведение символа к нижнему регистру (для кириллицы)
    private static char toLowerCaseRu(char c) {
        // Lowercase Cyrillic letters return unchanged; the uppercase block maps by adding 32, and
        // U+0401 maps to U+0451; everything else goes to Character.toLowerCase.
        if ((c >= '\u0430' && c <= '\u044F') || c == '\u0451') return c;
        if (c >= '\u0410' && c <= '\u042F') return (char)(c + 32);
        if (c == '\u0401') return '\u0451';
        return Character.toLowerCase(c);
    }
}
