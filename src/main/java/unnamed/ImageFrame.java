/*
 * Draws one frame of a horizontal sprite strip and also hosts stateless static text helpers for
 * size formatting, pixel-width wrapping and truncation, and case-insensitive sorting. A strip
 * instance keeps a current frame index and a screen offset. nextFrame cycles the index, and draw
 * clips to a single frame cell at the offset. The text helpers measure widths through a TextMeasurer
 * supplied by the caller.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Class for drawing the frames of a horizontal sprite strip
 */
public class ImageFrame {

    private Image image;
    private int frameWidth;
    private int frameHeight;
    private int maxFrame;
    
    private int offsetX = 0;
    private int offsetY = 0;

    public int frameIndex = 0;
    private int imageWidth;
    
	public ImageFrame(Image image, int frameWidth, int frameHeight) {
	    this.image = image;
	    this.frameWidth = frameWidth;
	    this.frameHeight = frameHeight;
	    
	    this.imageWidth = this.image.getWidth();
	    this.image.getHeight();

	    // This is the last valid frame index: a 96-pixel strip of 32-pixel frames has 3 frames, so
	    // maxFrame is 2. A zero frameWidth throws ArithmeticException.
	    this.maxFrame = this.imageWidth / frameWidth - 1;
	}

	public final void draw(Graphics g) {
	    int clipX = g.getClipX();
	    int clipY = g.getClipY();
	    int clipWidth = g.getClipWidth();
	    int clipHeight = g.getClipHeight();
	    
	    g.clipRect(offsetX, offsetY, frameWidth, frameHeight);
	    // The whole strip is shifted left so the chosen frame lands at the offset. With frameIndex
	    // 2 and 32-pixel frames the image starts at offsetX - 64, and only that cell shows through
	    // the clip. The caller's clip is restored afterwards so later drawing is not confined to
	    // the cell.
	    g.drawImage(image, offsetX - frameIndex * frameWidth, offsetY, Graphics.LEFT | Graphics.TOP);

	    g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

    public final void setOffset(int offsetX, int offsetY) {
    	this.offsetX = offsetX;
    	this.offsetY = offsetY;
    }
    
    public final void nextFrame() {
	    // The index is compared before it is incremented, so with maxFrame 2 the sequence runs 0,
	    // 1, 2, 0.
	    if (this.frameIndex++ == this.maxFrame) {
	    	this.frameIndex = 0;
	    }
	}

	public final int getFrameWidth() {
		return this.frameWidth;
	}

	public final int getFrameHeight() {
		return this.frameHeight;
	}

	
	
	/********************************************** Text Utils *************************************************/
	
	public ImageFrame() {}
	
	/**
     * Format decimal *
     */
    private static String formatDecimal(long s, long scale) {
    	// The value is truncated to two decimals without rounding. For s = 1536 and scale = 1024,
    	// int_p is 1 and dec_p is 150 % 100 = 50, giving "1.50". A single-digit dec_p gets a
    	// leading zero.
    	long int_p = s / scale;
    	long dec_p = ((s * 100) / scale) % 100;
    	
    	StringBuffer res = new StringBuffer();
    	res.append("").append(int_p).append('.');
    	if (dec_p < 10) res.append('0');
    	res.append(dec_p);
    	return res.toString();
    }

    /**
     * Calculates readable size in megabytes or kilobytes
     *
     * @param value Size in bytes
     */
    public static String formatSize(String value) {
    	try {
    		long size = Long.parseLong(value);
    		// Sizes from 1 MB up are shown in MB and anything smaller in KB, so "512" gives "0.50
    		// KB". Input that does not parse is returned unchanged.
    		if (size >= 1024 * 1024) {
    			return formatDecimal(size, 1024 * 1024) + " MB";
    		} else {
    			return formatDecimal(size, 1024) + " KB";
    		}
    	} catch (Exception e) {
    		return value;
    	}
    }
    
    /**
     * Chops the text and preps it for Wrapping
     */
    public static String[] wrapText(String str, TextMeasurer info, int width) {
    	if (str == null) {
    		return null;
    	}
    	
    	if (width <= 0) {
    		return null;
    	}
    	
    	Vector vect = new Vector();
    	
    	// Text that fits and has no line feed comes back as a one-element array without measuring
    	// each character.
    	if ((info.stringWidth(str) <= width) && (str.indexOf("\n") == -1)) {
    		vect.addElement(str);
    		
    		String[] arr = new String[vect.size()];
    		vect.copyInto(arr);
    		return arr;
    	}

    	int beginIndex = 0;
    	
    	int curIndex = 0;
    	
    	int strLen = str.length();
    	
    	// This holds the absolute index just after the most recent space on the current line, or
    	// -1 when the line has no space yet.
    	int lastWordBreakPos = -1;
    	
    	try {
	    	StringBuffer testPhrase = new StringBuffer();
	    	while ((beginIndex + curIndex) < strLen) {
	    		try {
	    			curIndex++;

	    			char ch = str.charAt(beginIndex + curIndex - 1);
	    			testPhrase.append(ch);
	    			
	    			// A CR or LF ends the current line, which is trimmed, and a fresh line starts
	    			// after it.
	    			if (ch == '\n' || ch == '\r') {
	    				vect.addElement(str.substring(beginIndex, beginIndex + curIndex).trim());
	    				beginIndex += curIndex;
	    				curIndex = 0;
	    				lastWordBreakPos = -1;
	    				testPhrase.delete(0, testPhrase.length());
	    			}
	    			
	    			if (ch == ' ') {
	    				lastWordBreakPos = beginIndex + curIndex;
	    			}
	    			
	    			char z[] = new char[curIndex];
	    			testPhrase.getChars(0, curIndex, z, 0);
	    			
	    			int testPhraseWidth = info.charsWidth2(z, 0, z.length);
	    			
	    			// Once the measured width reaches the limit, the last char is dropped unless it is the only
	    			// one. The line then breaks at the last space if there is one, otherwise mid-word at the
	    			// current position.
	    			if (testPhraseWidth >= width) {
	    				if (curIndex > 1) {
	    					curIndex--;
	    				}
    				
	    				if (lastWordBreakPos >= 0) {
								vect.addElement(
										str.substring(beginIndex,
												lastWordBreakPos).trim());
	    					int nexBeginIndex = lastWordBreakPos;
	    					// The chars already read past the space are carried into the new line,
	    					// so the measured phrase still matches str from beginIndex.
	    					curIndex = curIndex + beginIndex - nexBeginIndex;
	    					beginIndex = nexBeginIndex;
	    					lastWordBreakPos = -1;
	    					testPhrase.delete(0, testPhrase.length());
	    					if ((beginIndex > 0) && (curIndex > 0)) {
	    						testPhrase.append(str.substring(beginIndex, curIndex + beginIndex));
	    					}
    					} else {
	    					vect.addElement(str.substring(beginIndex, beginIndex + curIndex).trim());
	    					beginIndex += curIndex;
	    					curIndex = 0;
	    					lastWordBreakPos = -1;
	    					testPhrase.delete(0, testPhrase.length());
	    				}
	    			}
	    		} catch (Exception e) {
	    			
	    		}
	    	}
	    	
	    	if ((beginIndex + curIndex) <= strLen) {
	    		vect.addElement(str.substring(beginIndex, beginIndex + curIndex).trim());
						}
					} catch (Exception e) {
					}
    	
    	String[] arr = new String[vect.size()];
		vect.copyInto(arr);
		return arr;
    }
    
    /**
	 * Truncates a string to fit the given pixel width, adding an ellipsis
	 * after the start of the text or before its end.
	 */
    public static String ellipsize(String text, TextMeasurer info, 
			int pixelWidth, boolean start) {
		
		if (text == null)
			return null;

		if (pixelWidth <= 0)
			return null;
		
		String retVal = null;
		
		try {
			int stringWidth = info.stringWidth(text);
			// Text that already fits is returned as is. Otherwise a candidate grows one char at a
			// time and the last one that fit is kept; that is "" when even the ellipsis is too
			// wide.
			if (stringWidth <= pixelWidth) {
				return text;
			}
			
			String ellipsis = "...";
			String test = "";
			int i = 0;
			if (start) {
				while (info.stringWidth(test) <= pixelWidth) {
					retVal = test;
					test = text.substring(0, i++) + ellipsis;
				}
			} else {
				// This branch keeps the end of the text behind a leading ellipsis, growing the
				// kept tail backwards from the last char.
				i = text.length() - 1;
				while (i > 0 && info.stringWidth(test) <= pixelWidth) {
					retVal = test;
					test = ellipsis + text.substring(i--);
				}
			}
		} catch (Exception e) {
			retVal = null;
		}
		
		return retVal;
	}
	
    /**
     * Case-insensitive quick sort of strings[q..r]
     */
    private static void quickSort(String strings[], int q, int r) {
        // The left partition is handled by recursion and the right one by looping, so only the
        // left side adds stack depth. The middle element is the pivot, and strings are upper-cased
        // at every comparison.
        while (true) {
            int i = q;
            int j = r;
            if (r <= q) {
                return;
            }
            String o = strings[(q + r) / 2].toUpperCase();
            while (i <= j) {
                for (; i < r && strings[i].toUpperCase().compareTo(o) < 0; i++);
                for (; j > q && strings[j].toUpperCase().compareTo(o) > 0; j--);
                if (i <= j) {
                    String s = strings[i];
                    strings[i] = strings[j];
                    strings[j] = s;
                    i++;
                    j--;
                }
            }
            if (q < j) {
                quickSort(strings, q, j);
            }
            if (i >= r) {
                break;
            }
            q = i;
        }
    }

    public static void sortCaseInsensitive(String strings[]) {
        // An empty array gives r = -1, which returns at once.
        quickSort(strings, 0, strings.length - 1);
    }

}
