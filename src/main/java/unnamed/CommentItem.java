/*
 * A list row that draws an optional icon, a title and, in layout mode 0, a subtitle under it, plus
 * a state-dependent highlight when selected, a border and a darkening overlay when pressed.
 * setSize and updateVisibility derive the row height from the children and a minimum, then place
 * the children at offsets that paint reads back. refresh rebuilds the cached highlight image for
 * states 2 and 4. setChecked swaps in an animated spinner centred on the icon. clearListener nulls
 * the children, so the layout methods, which dereference them, must not run after it.
 */
package unnamed;

import com.vk.main.Icons;
import com.vk.main.Settings;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CommentItem extends ListItem
{

    /**
     * When true a spinner exists and is painted over the row; isFocusable and paint both rely on
     * this pairing.
     */
    private boolean checked;
    /**
     * Set true in the constructor and never changed in the shown code; with theme index 1 it
     * raises the minimum row height from 20 to 40.
     */
    private boolean largeRowsEnabled;
    /**
     * Gates the Draw.fillDark overlay drawn while the row is pressed.
     */
    public boolean showFocus;

    /**
     * Non-null exactly while checked is true, because setChecked creates or drops it together with
     * the flag.
     */
    private SpriteView spinner;
    /**
     * Holds the key returned by Icons.cacheKey in refresh; clearListener hands it to
     * Icons.removeCachedImage before clearing it.
     */
    private String hintText;
    public Image icon;
    /**
     * Icon offsets relative to the row's top-left corner, recomputed by setSize and layoutChildren
     * whenever an icon is set.
     */
    private int iconX;
    private int iconY;
    public MessageItem titleText;
    private int titleX;
    private int titleY;
    public MessageItem subtitleText;
    private int subtitleX;
    private int subtitleY;
    /**
     * Swapped into the title and subtitle by setSelected; the defaults give dark title text
     * normally and the same colour for both lines when selected.
     */
    public int normalTextColor;
    public int selectedTextColor;
    public int normalSubtitleColor;
    public int selectedSubtitleColor;
    /**
     * 0 stacks title and subtitle, 1 shows only the title at full row height; any other value
     * leaves child sizes and offsets untouched.
     */
    private int layoutMode;
    private int borderColor;
    private int selectedBorderColor;
    /**
     * Picks the selected-row fill in paint: 1 and 2 share one colour, 3 and 4 share another, and 2
     * and 4 prefer the image cached by refresh; 0 or other values draw no highlight.
     */
    public int state;
    private Image backgroundImage;   //background of the selected item

    public CommentItem(int x, int y, int w, int h, int dispStyle)
    {
        largeRowsEnabled = true;
        showFocus = true;
        checked = false;
        spinner = null;
        hintText = null;
        layoutMode = dispStyle;
        state = 0;
        // Children start empty and capped at the requested row size; they are positioned only
        // after setSize runs below.
        titleText = new MessageItem(0, 0, 0, 0);
        titleText.setMaxSize(w, h);
        titleText.align = 0;
        subtitleText = new MessageItem(0, 0, 0, 0);
        subtitleText.setMaxSize(w, h);
        subtitleText.align = 0;
        borderColor = 0xdae1e8;
        selectedBorderColor = 0x154572;
        normalTextColor = 0;
        selectedTextColor = 0xffffff;
        normalSubtitleColor = 0xaaaaaa;
        selectedSubtitleColor = 0xffffff;
        // setSize runs before setPosition and lays out the children with icon still null, so a
        // later icon needs another setSize or layout pass.
        setSize(w, h);
        setPosition(x, y);
    }

    public final boolean isFocusable()
    {
        // The && short-circuits, so spinner is only dereferenced while checked, when it is always
        // non-null.
        return checked && spinner.isFocusable();
    }

    public final void updateVisibility()
    {
        // Lays out with the children's current heights before they recompute, so the offsets used
        // here reflect the previous measurement.
        layoutChildren();
        titleText.updateVisibility();
        // Example: title 14 and subtitle 12 give 26; a 32-pixel icon raises it to 36; with theme 1
        // and large rows the result becomes 40, otherwise it stays 36.
        int h = 0 + titleText.height;
        if(layoutMode == 0)
        {
            subtitleText.updateVisibility();
            h += subtitleText.height;
        }
        if(icon != null)
            h = Math.max(h, icon.getHeight() + 4);
        if(Settings.getInstance().themeIndex == 1 && largeRowsEnabled)
            h = Math.max(h, 40);
        else
            h = Math.max(h, 20);
        height = h;
        // The children's maximum size follows the new height so later wrapping is bounded by the
        // row.
        titleText.setMaxSize(width, height);
        subtitleText.setMaxSize(width, height);
    }

    public final void setSize(int w, int h)
    {
        int ah = 0;
        // The requested height is clamped up to the minimum, e.g. h = 30 with theme 1 becomes 40;
        // below the minimum is never allowed.
        if(Settings.getInstance().themeIndex == 1 && this.largeRowsEnabled)
            ah = Math.max(h, 40);
        else
            ah = Math.max(h, 20);
        super.setSize(w, ah);
        // Uses the clamped height that super.setSize just stored, not the raw argument.
        titleText.setMaxSize(width, this.height);
        subtitleText.setMaxSize(width, this.height);
        int mleft = 4;
        if(this.icon != null)
        {
            this.iconX = 2;
            // The icon is centred vertically; a 16-pixel icon in a 40-pixel row gives iconY 12,
            // and text then starts at 2 + 16 + 2 = 20.
            this.iconY = (this.height - this.icon.getHeight()) / 2;
            mleft = 2 + this.icon.getWidth() + 2;
        }
        if(this.layoutMode == 0)
        {
            // Mode 0 splits the row into equal halves; with an odd height such as 41 each half is
            // 20 and the last pixel row stays empty.
            this.titleText.setSize(this.width - mleft, this.height / 2);
            this.titleX = mleft;
            this.titleY = 0;
            this.subtitleText.setSize(this.width - mleft, this.height / 2);
            this.subtitleX = mleft;
            this.subtitleY = this.height / 2;
        } else
        if(this.layoutMode == 1)
        {
            this.titleText.setSize(this.width - mleft, this.height);
            this.titleX = mleft;
            this.titleY = 0;
            this.subtitleText.setSize(0, 0);
            this.subtitleX = 0;
            this.subtitleY = 0;
        }
    }

    public final void refresh()
    {
        this.layoutChildren();
        this.titleText.refresh();
        this.subtitleText.refresh();

        if(hintText != null)
        {
            Icons.removeCachedImage(hintText);
            hintText = null;
        }
        // Cleared first so states other than 2 and 4 fall back to the flat fills in paint.
        this.backgroundImage = null;
        if(this.state == 2)
        {
            // Sized width-2 by height-2 to match the inset area inside the one-pixel border, where
            // paint draws it at x+1, y+1.
            this.backgroundImage = Icons.getGradientImage(0x058cf5, this.width - 2, this.height - 2);
            this.hintText = Icons.cacheKey(0x058cf5, this.width - 2, this.height - 2);
        } else
        if(this.state == 4)
        {
            this.backgroundImage = Icons.getGradientImage(0xcbcbcb, this.width - 2, this.height - 2);
            this.hintText = Icons.cacheKey(0xcbcbcb, this.width - 2, this.height - 2);
        }
        // The parent refresh runs last, after the highlight cache for the new state is ready.
        super.refresh();
    }

    /**
     * Unlike setSize, this keeps each child's own height and places the subtitle directly under
     * the title instead of at the row's midpoint.
     */
    private void layoutChildren()
    {
        int mleft = 4;
        if(icon != null)
        {
            iconX = 2;
            iconY = (height - icon.getHeight()) / 2;
            mleft = 2 + icon.getWidth() + 2;
        }
        if(layoutMode == 0)
        {
            titleText.setSize(width - mleft, titleText.height);
            titleX = mleft;
            titleY = 0;
            subtitleText.setSize(width - mleft, subtitleText.height);
            subtitleX = mleft;
            subtitleY = titleText.height;
        } else if(layoutMode == 1)
        {
            titleText.setSize(width - mleft, height);
            titleX = mleft;
            titleY = 0;
            subtitleText.setSize(0, 0);
            subtitleX = 0;
            subtitleY = 0;
        }
    }

    public final void setSelected(boolean flag)
    {
        // The colours are chosen after the parent call so isSelected already reports the new flag.
        super.setSelected(flag);
        if(isSelected())
        {
            titleText.textColor = selectedTextColor;
            subtitleText.textColor = selectedSubtitleColor;
        } else
        {
            titleText.textColor = normalTextColor;
            subtitleText.textColor = normalSubtitleColor;
        }
    }

    public void paint(Graphics g)
    {
        if(!isVisible())
            return;
        // The clip and translation are saved so each child paint below can be undone and the
        // caller's graphics state returned intact.
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        int tx = g.getTranslateX();
        int ty = g.getTranslateY();
        // Intersects with the caller's clip, so nothing the row or its children draw can spill
        // outside its bounds.
        g.clipRect(x, y, width, height);
        if(bgColor != -1)
        {
            g.setColor(bgColor);
            g.fillRect(x, y, width, height);
        }

        // The highlight only appears when selected; an unselected row shows only bgColor (if not
        // -1) under the border.
        if(isSelected())
            if(state == 2)
            {
                if(backgroundImage != null)
                    g.drawImage(backgroundImage, x + 1, y + 1, Graphics.TOP|Graphics.LEFT);
                else
                {
                    g.setColor(0x058cf5);
                    g.fillRect(x + 1, y + 1, width - 2, height - 2);
                }
            }
            else if(state == 4)
            {
                if(backgroundImage != null)
                    g.drawImage(backgroundImage, x + 1, y + 1, Graphics.TOP|Graphics.LEFT);
                else
                {
                    g.setColor(0xcbcbcb);
                    g.fillRect(x + 1, y + 1, width - 2, height - 2);
                }
            }
            else
            if(state == 1)
            {
                g.setColor(0x058cf5);
                g.fillRect(x + 1, y + 1, width - 2, height - 2);
            }
            else
            if(state == 3)
            {
                g.setColor(0xcbcbcb);
                g.fillRect(x + 1, y + 1, width - 2, height - 2);
            }
        if(icon != null)
        {
            g.translate(x, y);
            g.drawImage(icon, iconX, iconY, Graphics.TOP|Graphics.LEFT);
            // Translating by the difference restores the saved translation exactly, whatever the
            // child painted or translated.
            g.translate(tx - g.getTranslateX(), ty - g.getTranslateY());
        }
        if(checked)
        {
            g.translate(x, y);
            spinner.paint(g);
            g.translate(tx - g.getTranslateX(), ty - g.getTranslateY());
        }
        if(layoutMode == 0)
        {
            // These null checks keep paint working after clearListener has nulled the children.
            if(titleText != null)
            {
                g.translate(x + titleX, y);
                titleText.paint(g);
                g.translate(tx - g.getTranslateX(), ty - g.getTranslateY());
            }
            if(subtitleText != null)
            {
                g.translate(x + subtitleX, y + subtitleY);
                subtitleText.paint(g);
                g.translate(tx - g.getTranslateX(), ty - g.getTranslateY());
            }
        } else if(layoutMode == 1)
        {
            if(titleText != null)
            {
                g.translate(x + titleX, y);
                titleText.paint(g);
                g.translate(tx - g.getTranslateX(), ty - g.getTranslateY());
            }
        }
        if(isSelected())
            g.setColor(selectedBorderColor);
        else
            g.setColor(borderColor);
        // Width-1 and height-1 keep the outline inside the clip rectangle set above.
        g.drawRect(x, y, width - 1, height - 1);
        if(isPressed() && showFocus)
            Draw.fillDark(g, x, y, width, height);
        // Restores the caller's clip, which clipRect had narrowed.
        g.setClip(cx, cy, cw, ch);
    }

    public final void setChecked(boolean selected)
    {
        checked = selected;
        if(checked)
        {
            // A new spinner is built on every call with true, so repeated calls replace the
            // running one.
            spinner = new SpriteView(new ImageFrame(Icons.getImage(Icons.SPINNER, false), 16, 11));
            // Centred on the icon using the current icon offsets; without an icon the spinner
            // keeps its initial position.
            if(icon != null)
                spinner.setPosition(iconX + icon.getWidth() / 2 - spinner.getWidth() / 2, iconY + icon.getHeight() / 2 - spinner.getHeight() / 2);
            spinner.start();
        } else
        {
            spinner = null;
        }
    }

    public final boolean isChecked()
    {
        return checked;
    }

    public final void clearListener()
    {
        icon = null;
        if(hintText != null)
        {
            Icons.removeCachedImage(hintText);
            hintText = null;
        }
        backgroundImage = null;
        titleText = null;
        subtitleText = null;
        checked = false;
        spinner = null;
        // Dropping the row also turns off the shared spinner icon through Icons, not just this
        // row's copy.
        Icons.clearImage(Icons.SPINNER, false);
        super.clearListener();
    }


}
