package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A pane that shows an item list which can be scrolled by keys, drags and flings,
 * with a scroll bar indicator that is hidden again after a timeout.
 */
public final class ScrollPane extends Component {
	private TextLayout content;

    /** Vertical scroll position of the content in pixels. */
    private int scrollOffset;

	/** This amount to scroll by when someone taps up/down. */
	private int stepSize;
	
	/** This is the y-offset relative to the top of this widget that the entities start at. */
	private int startOffset = -1;
	private int viewLength = -1;
	
    /** The amount of padding to use both below the top of the list box and above the end. */
    private static int margin = 1;

	/** The following are for drawing the scroll bar. */
	private int barX = -1;
	private int rangeStart = -1;
	private int barWidth = -1;
	private int rangeLength = -1;
	private int barLength = -1;
	private int barPos = -1;
	
	private boolean scrollable = false;
	
    private static int defaultStep = 40;
	
	public ScrollPane(int x1, int y1, int width1, int height1, String textPrefix,
			Image delimiter, TextMeasurer preDelim, int preTotal, int postTotal) {
		super(x1, y1, width1, height1);
        content = new TextLayout(preDelim, textPrefix, null, preTotal, 1);
        content.layout(width1);
        stepSize = defaultStep;
		startOffset = margin;
		viewLength = height1 - margin;
		
		scrollOffset = -margin;
		scrollBy(0);
		
		if ((float)(content.getHeight() - (viewLength - margin)) / (stepSize) > 0) {
			scrollable = true;
			barWidth = 4;
			rangeLength = viewLength - startOffset;
			barX = width1 - barWidth - 1;
			rangeStart = startOffset;
			
			/* Number of steps needed to scroll through the content. */
			int velNum = (content.getHeight() - rangeLength) / (stepSize) + 1;
			barLength = rangeLength / velNum; // Length of indicator in pixels.
			barPos = rangeStart;
			
			if (barLength < 5) {
				barLength = 5;
			}
			if (barLength > rangeLength - 10) {
				barLength = rangeLength - 10;
			}
		}
	}

	public void onLayout() {
		super.onLayout();
		scrollable = false;
		if (content != null) {
	        content.layout(width);
	        stepSize = defaultStep;
			startOffset = margin;
			viewLength = height - margin;
			
			scrollOffset = -margin;
			scrollBy(0);
			
			if ((float)(content.getHeight() - (viewLength - margin)) / (stepSize) > 0) {
				scrollable = true;
				barWidth = 4;
				rangeLength = viewLength - startOffset;
				barX = width - barWidth - 1;
				rangeStart = startOffset;
				
				/* Number of steps needed to scroll through the content. */
				int velNum = (content.getHeight() - rangeLength) / (stepSize) + 1;
				barLength = rangeLength / velNum; // Length of indicator in pixels.
				barPos = rangeStart;
				
				if (barLength < 5) {
					barLength = 5;
				}
				if (barLength > rangeLength - 10) {
					barLength = rangeLength - 10;
				}
			}
		}
	}

	public void paint(Graphics g) {
		int savedClipX = g.getClipX();
		int savedClipY = g.getClipY();
		int savedClipWidth = g.getClipWidth();
		int savedClipHeight = g.getClipHeight();
		int savedTranslateX = g.getTranslateX();
		int savedTranslateY = g.getTranslateY();
		g.clipRect(x, y, width, height);
		if (backgroundColor != -1) {
			g.setColor(backgroundColor);
			g.fillRect(x, y, width, height);
		}
		g.translate(x, y);
		content.paint(g, 0, -scrollOffset);
		g.translate(savedTranslateX - g.getTranslateX(), savedTranslateY - g.getTranslateY());
		g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
		
		/* Scroll bar indicator, shown while scrolling. */
		if (indicatorVisible) {
			savedClipX = g.getClipX();
			savedClipY = g.getClipY();
			savedClipWidth = g.getClipWidth();
			savedClipHeight = g.getClipHeight();
			savedTranslateX = g.getTranslateX();
			savedTranslateY = g.getTranslateY();
			g.clipRect(this.x, this.y, width, height);
			g.translate(this.x, this.y);
			ColorUtil.drawFadeMid(g, barX, barPos, barWidth, barLength);
			g.translate(savedTranslateX - g.getTranslateX(), savedTranslateY - g.getTranslateY());
			g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
		}
	}

    /** This widget has nothing to step. */
	public void onStep(int step) {
	}

	public void tick() {
		// Hide the scroll bar indicator after a timeout.
		if (indicatorVisible && (System.currentTimeMillis() - lastMoveTime > indicatorTimeout)) {
			indicatorVisible = false;
		}
		if (flinging) {
			// This is done every tick.  The equation used is: x = v*t - 0.5*a*t^2
			// with t being the remaining fling time.
			long curTime;
			int newPos = 0;
			if ((curTime = System.currentTimeMillis() - flingStartTime) < flingDuration
					&& Math.abs((newPos =
						(int)(velocity * (flingDuration - curTime) -
							deceleration * (flingDuration - curTime) * (flingDuration - curTime) / 2)) /
								25) > 0) {
				scrollBy(newPos / 25);
				return;
			}
			flinging = false;
		}
	}

	/** Scroll the list box by a relative number of pixels, and update the
	 *  scroll bar indicator position. */
	private void scrollBy(int delta) {
		if (!scrollable) {
			return;
		}
		int curPos = scrollOffset;
		curPos += delta;
		int listDataLen = content.getHeight() - viewLength;
		if (curPos <= 0) {
			curPos = -startOffset;
			barPos = rangeStart;
		} else if (curPos >= listDataLen) {
			curPos = listDataLen;
			barPos = rangeStart + rangeLength - barLength;
		} else {
			// (scroll_range - length_of_indicator) * newOffset / scroll_range;
			barPos = rangeStart +
				Math.abs((rangeLength - barLength) * curPos /
						(content.getHeight() - rangeLength));
			lastMoveTime = System.currentTimeMillis();
			indicatorVisible = true;
		}

		if (curPos != scrollOffset) {
			scrollOffset = curPos;
		}
	}

	/** Scroll by one step: -1 scrolls up, -2 scrolls down. */
	public void pageScroll(int direction) {
		switch (direction) {
		case -2:
			scrollBy(stepSize);
			break;
		case -1:
			scrollBy(-stepSize);
			return;
		default:
			break;
		}
	}

	public void dispose() {
		content = null;
		System.gc();
	}

	private boolean indicatorVisible = false;
	private long indicatorTimeout = 3000;
	private long lastMoveTime = -1;
	
	/** Starts a drag when the press is inside this widget; returns whether it was taken. */
	public boolean onPress(int x1, int y1) {
		if (contains(x1, y1)) {
			pressY = y1;
			pressY = y1;
			lastY = pressY;
			pressTime = System.currentTimeMillis();
			flinging = false;
			return true;
		}
		return false;
	}

    private double deceleration = 0.0;
    private double velocity = 0.0;
    private double flingDuration = 0.0;
    private long pressTime = 0;
    private long flingStartTime = 0;

    /** Whether a fling is in progress. */
    private boolean flinging = false;

	public boolean onRelease(int x1, int y1) {
		if (pressY != -1 && contains(x1, y1)) {
			int grossDelta = 0;
			long grossTime = 0;
			
			if (scrollable) {
				flingStartTime = System.currentTimeMillis();
				flingDuration = 1500d;
				grossTime = flingStartTime - pressTime;
				grossDelta = pressY - y1;
				velocity = (double)grossDelta / grossTime;
				deceleration = -velocity / flingDuration;
			}
			
			// A short, fast drag starts a fling.
			if (Math.abs(grossDelta) > 30 && grossTime <= 250) {
				flinging = true;
			}
            pressY = -1;
		}
		return false;
	}

    /** Y coordinate of the press that started the current drag, or -1. */
    private int pressY = -1;
    private int lastY = 0;

	/** Scrolls while dragging; always returns false. */
	public boolean onDrag(int x1, int y1) {
		if (pressY != -1) {
			if (contains(x1, y1)) {
				if (lastY < y1 && Math.abs(lastY - y1) >= 2) {
					scrollBy(-stepSize);
                    lastY = y1;
				} else if (lastY > y1 && Math.abs(lastY - y1) >= 2) {
					scrollBy(stepSize);
                    lastY = y1;
				}
			} else {
				// Drag has been canceled by dragging off the target.
				pressY = -1;
			}
			return false;
		}
		return false;
	}
}
