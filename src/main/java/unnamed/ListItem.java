/*
 * Base rectangle for entries in a touch list. It holds position, size, a background colour and an
 * action code, paints an optional background under a temporary clip, and tracks pressed, selected
 * and enabled flags. Every change to position, size or the maximum area recomputes the visible
 * flag, which paint checks first. Presses and releases are hit-tested with containsPoint, and
 * notifyListener hands the item to its ActionListener only while it is enabled.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public class ListItem
{   
    
    /**
     * Action code that listeners read to tell items apart; ProfileScreen switches on it in
     * handleItemAction.
     */
    public int kind = -1;
  
    public Hashtable attributes = null;
    
    
    protected int            x, y, width, height;
    /**
     * 0xFFFFFFFF means no background: paint fills the rectangle only when the colour differs from
     * it.
     */
    public int               bgColor = 0xFFFFFFFF;
    public ActionListener    listener = null;
    private boolean          selected = false;
    
    protected int maxHeight = Integer.MAX_VALUE;	///< Item can be further constrained to maxHeight pixels

    /**
     * Starts false, so an item built with the no-argument constructor is not painted until setSize
     * gives it a positive area.
     */
    private boolean visible = false;
    private boolean enabled = true;
    public  boolean focusable = true;
    
    private int offsetX = 0, maxWidth = Integer.MAX_VALUE;
    private int offsetY = 0;
    private boolean pressed = false;
    
    /**
     * Both setters recompute visibility, so only the state after setSize counts.
     */
    public ListItem(int x,int y,int width,int height)
    {
        setPosition(x,y);
        setSize(width,height);
    }
    
    public ListItem()
    {
    }
    
    public boolean isFocusable()
    {
        return focusable;
    }
    
    
    /**
     * Saves the caller's clip, narrows it to the item with clipRect and restores it at the end, so
     * later painting is not cut to this item's bounds.
     */
    public void paint(Graphics g)
    {
        if (!isVisible())    return;
        
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
            
        g.clipRect(x,y,width,height);
        
        if (bgColor != 0xFFFFFFFF)
        {
            g.setColor(bgColor);
            g.fillRect(x, y, width, height);
        }
        
        g.setClip(clipX,clipY,clipW,clipH);
    }
    
    
    public void refresh()
    {
    }
    
    
    final public int getX() { return x; }
    
    
    final public int getY() { return y; }
    
    
    final public int getWidth() { return width; }
    
    
    final public int getHeight() { return height; }
    
    
    final public int getCenterY() { return y + height/2; }
    
    
    final public int getCenterX() { return x + width/2; }
    
    
    public void setPosition(int x,int y)
    {
        this.x = x;
        this.y = y;
        updateVisibility();
    }
    
    
    public void setSize(int width,int height)
    {
        this.width = width;
        this.height = height;
        updateVisibility();
    }
    
    
    final protected void setMaxSize(int width,int height)
    {
        this.maxWidth = width;
        this.maxHeight = height;
        updateVisibility();
    }
    
    
    /**
     * Inclusive on every edge, so a point exactly at rectX + rectWidth still counts as inside,
     * unlike containsPoint.
     */
    private static boolean isPointInRect(int rectX,int rectY,int rectWidth,int rectHeight,int pointX,int pointY)
    {
        if (pointX < rectX || pointY < rectY)                return false;
        if (pointX > rectX + rectWidth || pointY > rectY+rectHeight)    return false;
        return true;
    }
    
    
    /**
     * With maxWidth 240, the horizontal tests reduce to 240 > x and x + width > 0. For x = -10 and
     * width 20 that gives 240 > -10 and 10 > 0, so the item is visible, while x = 240 fails 240 >
     * 240. A size or maximum that is not positive leaves visible false.
     */
    private void updateVisibility()
    {
        int maxWidth  = this.maxWidth;
        int maxHeight = this.maxHeight;
        
        this.visible = false;
        
        if (!(maxWidth > 0 && maxHeight > 0 && width > 0 && height > 0))    return;
        
        int ofx = 0, ofy = 0;
        int sx = x, sy = y;
        
        int t1x = ofx + maxWidth;
        int t1y = ofy + maxHeight;
        int t2x = sx + width;
        int t2y = sy + height;
        
        // the item is visible when it overlaps the area (0, 0, maxWidth, maxHeight)
        if ((t1x < ofx || t1x > sx) && (t1y < ofy || t1y > sy) && (t2x < sx || t2x > ofx) && (t2y < sy || t2y > ofy))
            this.visible = true;
    }
    
    
    /**
     * All four corners must lie in the inclusive area. With maxWidth 240, x 0 and width 240, the
     * right corners sit at 240 and still pass; a zero size fails at once.
     */
    final public boolean isWithinMaxBounds()
    {
        int maxWidth  = this.maxWidth;
        int maxHeight = this.maxHeight;
        
        int ofx = 0, ofy = 0;
        if (!(width > 0 && height > 0))    return false;
        
        if (!isPointInRect(ofx,ofy,maxWidth,maxHeight,x,y))    return false;
        if (!isPointInRect(ofx,ofy,maxWidth,maxHeight,x+width,y))    return false;
        if (!isPointInRect(ofx,ofy,maxWidth,maxHeight,x+width,y+height))    return false;
        if (!isPointInRect(ofx,ofy,maxWidth,maxHeight,x,y+height))    return false;
        
        return true;
    }
    
    
    /**
     * Half-open test: the right and bottom edges lie outside, so x equal to this.x + width misses.
     */
    final public boolean containsPoint(int x, int y)
    {
        return x >= this.x && y >= this.y && x < this.x + width && y < this.y + height;
    }
    
    
    /**
     * Does nothing while disabled or when no listener is set.
     */
    public void notifyListener()
    {
        if (!enabled)    return;
        
        if (listener != null)
            listener.handleItemAction(this);
    }
    
    
    /**
     * Disabled items never take presses. A hit sets pressed and returns true, so the caller knows
     * this item claimed the touch.
     */
    final public boolean handlePress(int x,int y)
    {
        if (!enabled)    return false;
        
        if (containsPoint(x,y))
        {
            pressed = true;
            return true;
        }
        
        return false;
    }
    
    
    /**
     * A release clears pressed whether or not it lands on the item; only the return value reports
     * the hit.
     */
    final public boolean handleRelease(int x,int y)
    {
        if (!enabled)    return false;
        
        if (containsPoint(x,y))
        {
            pressed = false;
            return true;
        }
        
        pressed = false;
        
        return false;
    }
    
    
    public void clearListener()
    {
        listener = null;
    }
    
    
    final public boolean isSelected()
    {
        return selected;
    }
    
    
    /**
     * Ignored while disabled, so a disabled item keeps its earlier selection.
     */
    public void setSelected(boolean selected)
    {
        if (!enabled)    return;
        
        this.selected = selected;
    }
    
    
    final public boolean isEnabled() { return enabled; }
    
    
    final public void setEnabled(boolean enabled) { this.enabled = enabled; }
    
    
    final public boolean isPressed() { return pressed; }
    
    
    /**
     * Like setSelected, this has no effect while the item is disabled.
     */
    final public void setPressed(boolean pressed)
    {
        if (!enabled)    return;
        
        this.pressed = pressed;
    }
    
    
    final public boolean isVisible()
    {
        return visible;
    }
}
