/*
 * Base rectangular UI element holding position, size, colour and press, highlight and enable
 * state. Each call to setPosition, setSize or setMaxSize recomputes the visible flag by testing
 * overlap with the area from (0, 0) to (maxWidth, maxHeight), and paintFill draws only while that
 * flag is set. Pressing, releasing, highlighting and listener notification are all ignored while
 * the widget is disabled.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Widget
{
	private boolean highlighted = false;

	private boolean enabled = true;

	private boolean pressed = false;

	private boolean visible = false;

	/**
	 * The value 0xFFFFFFFF means no background, and paintFill then skips the fill.
	 */
	public int color = 0xFFFFFFFF;

	public boolean active = true;
	
	protected int x = 0;
	
	protected int y = 0;

	protected int width = 0;

	protected int height = 0;

	private int marginX = 0;

	private int marginY = 0;

	/**
	 * Both limits default to Integer.MAX_VALUE, so until setMaxSize is called visibility
	 * effectively needs only a positive size and right and bottom edges beyond 0.
	 */
	private int maxWidth = Integer.MAX_VALUE;

	protected int maxHeight = Integer.MAX_VALUE;
	
	public AlertListener2 listener = null;
	
	/// <summary>
	/// Arbitrary associated tag. The class does not use it, but it can help in parsing press-release events
	/// </summary>
	public int tag = -1;
	
    
    public Widget(final int x, final int y, final int width, final int height)
    {
    	setPosition(x, y);
    	setSize(width, height);
    }

    /**
     * Size stays 0, so the widget is invisible until setSize gives it a positive width and height.
     */
    public Widget()
    {
    	
    }

    /**
     * Whether the widget may have focus
     */
    public boolean canFocus()
    {
    	return true;
    }
    
    /**
     * Paint fill rectangle, used as a background
     */
    public void paintFill(final Graphics graphics)
    {
    	if (!visible) return;
    	final int savedClipX = graphics.getClipX();
    	final int savedClipY = graphics.getClipY();
    	final int savedClipWidth = graphics.getClipWidth();
    	final int savedClipHeight = graphics.getClipHeight();

    	// clipRect intersects with the current clip, so the fill cannot spill past the widget; the
    	// saved clip is restored afterwards so later painting is unaffected.
    	graphics.clipRect(x, y, width, height);

    	if (color != 0xFFFFFFFF)
        {
            graphics.setColor(color);
		    graphics.fillRect(x, y, width, height);			    	
        }
    	
    	graphics.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
    }
    
    /// <summary>
    /// Override the method and handle event
    /// </summary>
    public void onAction() {	}
    
	public final int getWidth() { return this.width; }

	public final int getHeight() { return this.height; }

	public final int getCenterY() { return this.y + this.height / 2; }

	public final int getCenterX() { return this.x + this.width / 2; }

	public void setPosition(final int x, final int y)
	{
		this.x = x;
		this.y = y;
		updateVisibility();
	}

	public void setSize(final int width, final int height)
	{
		this.width = width;
		this.height = height;
		updateVisibility();
	}

	protected final void setMaxSize(final int maxWidth, final int maxHeight)
	{
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		updateVisibility();
	}

	private static boolean isInsideRect(final int rectX, final int rectY, final int rectWidth, final int rectHeight, final int x, final int y)
	{
		// Edges are inclusive here, unlike contains, so a point at rectX + rectWidth still counts
		// as inside.
		if ((x >= rectX) && (y >= rectY) && (x <= rectX + rectWidth) && (y <= rectY + rectHeight)) return true;
		return false;
	}

	private void updateVisibility()
	{
		boolean isValidSize = false;
		final int maxWidth = this.maxWidth;
		final int maxHeight = this.maxHeight;
		final int selfWidth = this.width;
		final int selfHeight = this.height;
		if ((maxWidth > 0) && (maxHeight > 0) && (selfWidth > 0) && (selfHeight > 0)) isValidSize = true;

		// With positive sizes the test reduces to maxWidth > x, maxHeight > y, x + width > 0 and y
		// + height > 0; e.g. with maxWidth 240 and width 20, x 230 is visible but x 240 is not,
		// because 240 > 240 fails.
		if (isValidSize)
		{
			final int x1 = 0;
			final int y1 = 0;
			int x2 = maxWidth + 0;
			int y2 = maxHeight + 0;
			final int x3 = this.x;
			final int y3 = this.y;
			int x4 = selfWidth + x3;
			int y4 = selfHeight + y3;
			// Intersection of the widget rectangle with the (0, 0, maxWidth, maxHeight) area
			boolean intersect = ((x2 < x1) || (x2 > x3)) && ((y2 < y1) || (y2 > y3))
					&& ((x4 < x3) || (x4 > x1)) && ((y4 < y3) || (y4 > y1));

			this.visible = intersect;
        }
	    else this.visible = false;
    }

	/// <summary>
	/// Returns true whether the widget if fully visible
	/// </summary>
	public final boolean isFullyVisible()
	{
		final int maxWidth = this.maxWidth;
		final int maxHeight = this.maxHeight;
		final int selfWidth = this.width;
		final int selfHeight = this.height;
		// All four corners must lie within the limits with inclusive edges; e.g. maxWidth 240, x
		// 220 and width 20 put the right corners at 240, which still passes.
		if ((selfWidth <= 0) || (selfHeight <= 0) || (!isInsideRect(0, 0, maxWidth, maxHeight, this.x, this.y)) || (!isInsideRect(0, 0, maxWidth, maxHeight, this.x + selfWidth, this.y)) 
		    || (!isInsideRect(0, 0, maxWidth, maxHeight, this.x + selfWidth, this.y + selfHeight)) || (!isInsideRect(0, 0, maxWidth, maxHeight, this.x, this.y + selfHeight)))
			return false;
		return true;
	}

	/// <summary>
	/// Returns true whether the point is inside the rectangle
	/// </summary>
	public final boolean contains(final int x, final int y)
	{
		// Right and bottom edges are exclusive: with x 10 and width 5, only points 10 to 14 hit.
		if ((x >= this.x) && (y >= this.y) && (x < this.x + this.width) && (y < this.y + this.height)) return true;
		return false;
	}

	/// <summary>
	/// Check listener and notify it if it exists
	/// </summary>
	public void fireChanged()
	{
		if (!enabled) return;
		// Read once into a local so the null check and the call use the same listener.
		final AlertListener2 listener = this.listener;
		if (listener != null) listener.onWidgetEvent(this);
	}

	public final boolean pressAt(final int x, final int y)
	{
		if (!enabled) return false;
		if (contains(x, y))
		{
			pressed = true;
			return true;
		}
		return false;
	}

	public final boolean releaseAt(final int x, final int y)
	{
		// When enabled, pressed is cleared whether or not the point is inside, but true is
		// returned only for a release inside; when disabled, pressed is left unchanged.
		if (!enabled) return false;
		if (contains(x, y))
		{
			pressed = false;
			return true;
		}
		pressed = false;
		return false;
	}

	/// <summary>
	/// Clears the presence of the listener
	/// </summary>
	public void clearListener()
	{
		this.listener = null;
	}

	public final boolean isHighlighted() { return this.highlighted; }

	/**
	 * Ignored while disabled; setEnabled(false) does not itself clear an existing highlight or
	 * press.
	 */
	public void setHighlighted(final boolean value) { if (enabled) this.highlighted = value; }

	public final boolean isEnabled() { return enabled; }

	public final void setEnabled(final boolean value) { enabled = value; }

	public final boolean isPressed() { return pressed; }

	public final void setPressed(final boolean value) { if (enabled) pressed = value; }

	public final boolean isVisible() { return this.visible; }
}
