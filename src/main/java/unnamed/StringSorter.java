/*
 * Plays a frame animation from one horizontal image strip and also offers static text helpers. The
 * helpers turn a byte count into a KB or MB string, wrap text into lines, cut text to a width with
 * "...", and sort strings without regard to case. For the animation, build the object from the
 * strip and frame size, place it with setOrigin, call paint on each repaint and call nextFrame to
 * step through the frames. Only frameIndex and the origin change after construction.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StringSorter {
    
    /**
     * Strip holding every frame side by side; frame n starts at x = n * frameWidth.
     */
    private Image image;
    private int frameWidth;
    private int frameHeight;
    private int originX;
    private int originY;
    /**
     * Index of the frame paint shows; nextFrame wraps it from maxFrame back to 0.
     */
    public int frameIndex;
    private int maxFrame;
    private int imageWidth;
    
    public final void paint(Graphics g) {
        int oldClipX = 0;
        int oldClipY = 0;
        int oldClipW = 0;
        int oldClipH = 0;
        oldClipX = g.getClipX();
        oldClipY = g.getClipY();
        oldClipW = g.getClipWidth();
        oldClipH = g.getClipHeight();
        	        
        // Clipping to one frame's rectangle and shifting the strip left by frameIndex * frameWidth
        // leaves only that frame visible. The saved clip is restored afterwards so that later
        // drawing is not confined to the frame.
        g.clipRect(originX, originY, frameWidth, frameHeight);
        
        g.drawImage(image, originX - (frameIndex*frameWidth), originY, Graphics.TOP | Graphics.LEFT);
        
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }

    public final void setOrigin(int originX, int originY) {
    	this.originX = originX;
    	this.originY = originY;
    }

    public final void nextFrame() {
    	// Compares the value from before the increment: with maxFrame 2, the index runs 0, 1, 2,
    	// and the step from 2 goes to 3 and is then reset to 0.
    	if((frameIndex++) == maxFrame)
    		frameIndex = 0;
    }

    public final int getFrameWidth() {
        return frameWidth;
    }

    public final int getFrameHeight() {
        return frameHeight;
    }

    public StringSorter(Image image, int frameWidth, int frameHeight) {
    	originX = 0;
    	originY = 0;
    	frameIndex = 0;
    	this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        imageWidth = this.image.getWidth();
        this.image.getHeight();
        // Whole frames in the strip, minus one: a 96-pixel strip of 32-pixel frames gives maxFrame
        // 2. A frameWidth of zero throws ArithmeticException.
        maxFrame = (imageWidth / frameWidth) - 1;
        
    }

    /**
     * Leaves image null and every number at zero.
     */
    public StringSorter() {
    }


    
    /**
     * Gives num/divisor with two truncated decimals. 1536/1024 gives whole 1 and 153600/1024 =
     * 150, 150 % 100 = 50, so "1.50". 1100/1024 gives a fraction of 7, padded to "1.07".
     */
    private static String formatDecimal(long num, long divisor) {
        long whole = num / divisor;
        long fraction = (100L*num) / divisor;
        fraction %= 100L;
        StringBuffer result = new StringBuffer().append("").append(whole).append('.');
        long rem = fraction;
        StringBuffer digitBuf = new StringBuffer();
        if (rem < 10L) {
            digitBuf.append('0');
        }
        return result.append(digitBuf.append(rem).toString()).toString();
    }

    /**
     * Byte counts of 1048576 or more are shown in MB and smaller ones in KB, so "2621440" gives
     * "2.50 MB". Text that Long.parseLong rejects is returned unchanged.
     */
    public static String formatSize(String sizeStr) {
        try {
            long bytes = Long.parseLong(sizeStr);
            if (bytes >= 0x100000L) { // 1 MB
                return formatDecimal(bytes, 0x100000L) + " MB";
            } else {
                return formatDecimal(bytes, 1024L) + " KB";
            }
        } catch (Exception e) {
            return sizeStr;
        }
    }
    
    /**
     * Splits text into lines no wider than maxWidth as the measurer reports. It breaks after the
     * last space when there is one, at the overflowing character otherwise, and at every CR or LF.
     * It returns null for null text or a width of zero or less.
     */
    public static String[] wrapText(String text, TextMeasurer measurer, int maxWidth) {
    	if (text == null)
    		return null;
    	if (maxWidth <= 0) {
    		return null;
        }
        Vector lines = new Vector();
        // Text that fits and has no LF is returned as one line without scanning.
        if (measurer.stringWidth(text) > maxWidth || text.indexOf("\n") != -1) {
            char ch;
            int start = 0;
            int count = 0;
            int total = text.length();
            int lastSpace = -1;
            try {
                StringBuffer lineBuffer = new StringBuffer();
                while (start + count < total) {
                    try {
                        count++;
                        ch = text.charAt(start + count - 1);
                        lineBuffer.append(ch);
                        
                    	// A CR or LF ends the line at once; the break character goes into the
                    	// substring and trim removes it.
                    	if(ch == (char)('\n') || ch == (char)('\r'))
                    	{
                	        lines.addElement(text.substring(start, start+count).trim());
                	        start += count;
                	        count = 0; 
                	        lastSpace = -1;
                	        lineBuffer.delete(0, lineBuffer.length());
                    	}
                    	
                        if (ch == (char)(' ')) {
                            // lastSpace is the index just after the space, so the space stays on
                            // the finished line and trim drops it.
                            lastSpace = start + count;
                        }
                        
                        char[] wordBuf = new char[count];
                        lineBuffer.getChars(0, count, wordBuf, 0);
                        // On reaching maxWidth the last character is given back (count--) so it is
                        // read again on the next line. Example: for "ab cd", if "ab c" is too
                        // wide, "ab" is emitted, start moves to 3 and reading resumes at 'c',
                        // giving ["ab", "cd"].
                        if (measurer.charsWidth2(wordBuf, 0, count) >= maxWidth) {
                            count--;
                            if (lastSpace >= 0) {
                                lines.addElement(text.substring(start, lastSpace).trim());
                                count = (start + count) - lastSpace;
                                start = lastSpace;
                                lastSpace = -1;
                                lineBuffer.delete(0, lineBuffer.length());
                                // Characters read after the last space are put back into the
                                // buffer so that its length again matches count.
                                if (start > 0 && count > 0) {
                                    lineBuffer.append(text.substring(start, start + count));
                                }
                            } else {
                    	        lines.addElement(text.substring(start, start+count).trim());
                    	        start += count;
                    	        count = 0; 
                    	        lastSpace = -1;
                    	        lineBuffer.delete(0, lineBuffer.length());
                            }
                        }
                    } 
                    catch (Exception e) 
                    {
                    }
                }
                // Adds the characters left over; text that ends in a line break gives a final
                // empty line.
                if (start + count <= total) {
                    lines.addElement(text.substring(start, start + count).trim());
                }
            } catch (Exception e) {
            }
            
            String[] result = new String[lines.size()];
            lines.copyInto(result);
            return result;
            
        } else {
            lines.addElement(text);
            
            String[] result = new String[lines.size()];
            lines.copyInto(result);
            return result;
        }
        
    }
    
    /**
     * Returns the text unchanged if it fits. Otherwise it keeps the start of the text followed by
     * "..." when front is true, or "..." followed by the end of the text when it is false.
     */
    public static String truncateText(String text, TextMeasurer measurer, int maxWidth, boolean front) {
        String result = null;
        if (text == null) {
    		return null;
    	}
        if (maxWidth <= 0) {
            return null;
        }
        try {
            if (measurer.stringWidth(text) <= maxWidth) {
                return text;
            } else {
                String ellipsis = "...";
                String candidate = "";
                if (front) {
                    int i = 0;
                    // Grows the prefix one character at a time and keeps the last candidate that
                    // fit: if "ab..." fits but "abc..." does not, "ab..." is returned.
                    while (measurer.stringWidth(candidate) <= maxWidth) {
                        result = candidate;
                        candidate = text.substring(0, i);
                        candidate = new StringBuffer().append(candidate).append(ellipsis).toString();
                        i++;
                    }
                } else {
                    int i = text.length() - 1;
                    // Mirrors the front case with a suffix that grows after "..."; the loop stops
                    // while i is still above 0, so the first character is never kept.
                    while (i > 0 && measurer.stringWidth(candidate) <= maxWidth) {
                        result = candidate;
                        candidate = text.substring(i);
                        candidate = new StringBuffer().append(ellipsis).append(candidate).toString();
                        i--;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception thrown while measuring or taking substrings makes the result null.
            result = null;
        }
        return result;
    }

    /**
     * In-place quicksort comparing toUpperCase forms, with the middle element as pivot. The left
     * part is sorted by recursion while the loop goes on with the right part.
     */
    private static void sortRange(String[] arr, int left, int right) {
        while (true) {
            int savedLeft = left;
            int savedRight = right;
            if (right <= left) break;
            String pivot = arr[(left + right) / 2].toUpperCase();
            while (savedLeft <= savedRight) {
                while (savedLeft < right && arr[savedLeft].toUpperCase().compareTo(pivot) < 0) {
                    savedLeft++;
                }
                while (savedRight > left && arr[savedRight].toUpperCase().compareTo(pivot) > 0) {
                    savedRight--;
                }
                if (savedLeft <= savedRight) {
                    String temp = arr[savedLeft];
                    arr[savedLeft] = arr[savedRight];
                    arr[savedRight] = temp;
                    savedLeft++;
                    savedRight--;
                }
            }
            if (left < savedRight) {
                sortRange(arr, left, savedRight);
            }
            if (savedLeft >= right) break;
            left = savedLeft;
        }
    }
    
    /**
     * Sorts arr in place in ascending case-insensitive order. Strings that are equal ignoring case
     * may end up in either order, and an empty array is left as it is.
     */
    public static void sortStrings(String[] arr) {
        sortRange(arr, 0, arr.length - 1);
    }
    

}
