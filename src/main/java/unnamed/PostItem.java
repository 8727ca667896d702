/*
 * A list row for a post: a bold title panel above a regular-text details panel, with a
 * bottom-right row holding a comments icon, a count, a heart icon and a like count. setSize splits
 * the height evenly between the panels, while rebuildLayout grows the height to the panels'
 * measured heights plus the counter row. Both keep a floor of 38 when themeIndex is 1 and 20
 * otherwise. layoutContents computes the panel offsets and each counter-row position that paint
 * reads, so it must run, through layout or rebuildLayout, before painting places the counters.
 * When deletable is false the counter row has zero height and is neither measured nor drawn.
 */
package unnamed;

import com.vk.main.DeviceConfig;
import com.vk.main.Icons;
import com.vk.main.Settings;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PostItem extends ListItem {
  /**
   * Gates the whole counter row: when false the row gets zero height and is neither laid out nor
   * painted.
   */
  public boolean deletable = true;
  private int firstPanelX;
  private int firstPanelY;
  private int secondPanelX;
  private int secondPanelY;
  public MessageItem primaryPanel = new MessageItem(0,0,0,0);
  public MessageItem details;
  private int normalPrimaryColor;
  private int selectedPrimaryColor;
  private int initialScrollX;
  private int initialScrollY;
  private int normalBorderColor;
  private int selectedBorderColor;
  /**
   * countText is drawn after the comments icon and likeText after the heart icon; layout turns a
   * null into "0".
   */
  public String countText;
  public String likeText;
  private TextMeasurer textRenderer;
  private int normalSecondaryColor;
  private int selectedSecondaryColor;
  private int contentColor;
  private Image leftIcon;
  private Image rightIcon;
  /**
   * Counter-row height cached by layoutContents so paint can anchor the row to the bottom edge.
   */
  private int contentHeight;
  /**
   * Total counter-row width including a trailing 4-pixel gap; paint subtracts it from the right
   * edge to right-align the row.
   */
  private int rightContentWidth;
  /**
   * Offsets of the row items relative to the row's top-left corner, filled by layoutContents.
   */
  private int leftIconX;
  private int leftIconY;
  private int rightIconX;
  private int rightIconY;
  private int rightTextX;
  private int rightTextY;
  private int leftTextX;
  private int leftTextY;

  /**
   * The position and height arguments are not used; the item sits at 0,0, and setSize raises the
   * zero height to the theme minimum.
   */
  public PostItem(int x1, int y1, int width1, int height1) {
    this.primaryPanel.setMaxSize(width1, 0);
    this.primaryPanel.maxLines = 0;
    this.primaryPanel.font = DeviceConfig.getInstance().getBoldFont();
    this.primaryPanel.align = 0;

    this.details = new MessageItem(0,0,0,0);
    this.details.setMaxSize(width1, 0);
    this.details.maxLines = 0;
    this.details.font = DeviceConfig.getInstance().getRegularFont();
    this.details.align = 0;

    this.textRenderer = DeviceConfig.getInstance().getRegularFont();
    this.normalBorderColor = 14344680;
    this.selectedBorderColor = 1394034;
    this.normalPrimaryColor = 2840698;
    // The normal and selected title and counter colours are pairwise equal, so selection visibly
    // changes only the border colour.
    this.selectedPrimaryColor = 2840698;
    this.initialScrollX = 0;
    this.initialScrollY = 0;
    this.normalSecondaryColor = 9021638;
    this.selectedSecondaryColor = 9021638;
    this.leftIcon = Icons.getImage(Icons.ICON_BULLET_COMMENTS);
    this.rightIcon = Icons.getImage(Icons.ICON_BULLET_HEART);
    this.setSize(width1, 0);
    this.setPosition(0, 0);
  }

  // Height of the bottom row holding the icons and counters, including padding.
  private int computeContentHeight() {
    // Each candidate adds 4 pixels of padding; a 12-pixel icon and a 14-pixel font give a row 18
    // high.
    int newHeight = 0;
    if (this.deletable) {
      if (this.rightIcon != null) {
        newHeight = Math.max(0, this.rightIcon.getHeight() + 4);
      }
      if (this.leftIcon != null) {
        newHeight = Math.max(newHeight, this.leftIcon.getHeight() + 4);
      }
      if (this.textRenderer != null) {
        newHeight = Math.max(newHeight, this.textRenderer.getHeight2() + 4);
      }
    }
    return newHeight;
  }

  /**
   * Stacks the measured panels and adds the counter row; panels of 16 and 30 plus an 18-pixel row
   * give height 64, while a smaller sum is raised to 20 or 38.
   */
  public final void rebuildLayout() {
    this.layoutContents();
    this.primaryPanel.updateVisibility();
    int newHeight = 0 + this.primaryPanel.height;
    this.details.updateVisibility();
    newHeight += this.details.height;
    newHeight += this.computeContentHeight();
    if (Settings.getInstance().themeIndex == 1) {
      this.height = Math.max(newHeight, 38);
    } else {
      this.height = Math.max(newHeight, 20);
    }
    // The panels' maximum size follows the new height, so their later measuring is bounded by it.
    this.primaryPanel.setMaxSize(this.width, this.height);
    this.details.setMaxSize(this.width, this.height);
  }

  /**
   * Splits the height evenly: height 60 with an 18-pixel row leaves 42, so each panel gets 21 and
   * details start at y 21.
   */
  public final void setSize(int width1, int height1) {
    if (Settings.getInstance().themeIndex == 1) {
      height1 = Math.max(height1, 38);
    } else {
      height1 = Math.max(height1, 20);
    }

    super.setSize(width1, height1);
    this.primaryPanel.setMaxSize(this.width, this.height);
    this.details.setMaxSize(this.width, this.height);
    int contentHeight = this.computeContentHeight();
    int restHeight = this.height - contentHeight;
    this.primaryPanel.setSize(this.width - 4, restHeight / 2);
    this.firstPanelX = 4;
    this.firstPanelY = 0;
    this.details.setSize(this.width - 4, restHeight / 2);
    this.secondPanelX = 4;
    this.secondPanelY = restHeight / 2;
  }

  public final void refresh() {
    layout();
  }

  public final void layout() {
    // Null counts become "0" before measuring, so the width sums in layoutContents always include
    // both texts.
    if (this.likeText == null) {
      this.likeText = "0";
    }

    if (this.countText == null) {
      this.countText = "0";
    }

    this.layoutContents();
    // The panels are refreshed after their sizes and offsets are set, and super.refresh runs last.
    this.primaryPanel.onAction();
    this.details.onAction();
    super.refresh();
  }

  private void layoutContents() {
    // Keeps each panel's current height; details are placed directly under the title, replacing
    // the half split from setSize.
    this.primaryPanel.setSize(this.width - 4, this.primaryPanel.height);
    this.firstPanelX = 4;
    this.firstPanelY = 0;
    this.details.setSize(this.width - 4, this.details.height);
    this.secondPanelX = 4;
    this.secondPanelY = this.primaryPanel.height;
    if (this.deletable) {
      this.contentHeight = this.computeContentHeight();
      // Each present item adds its width plus 4; icons 12 wide, "5" 6 wide and "10" 12 wide give
      // 16 + 10 + 16 + 16 = 58.
      int contentWidth = 0;
      if (this.deletable) {
        if (this.leftIcon != null) {
          contentWidth += this.leftIcon.getWidth() + 4;
        }

        if (this.countText != null) {
          contentWidth += this.textRenderer.stringWidth(this.countText) + 4;
        }

        if (this.rightIcon != null) {
          contentWidth += this.rightIcon.getWidth() + 4;
        }

        if (this.likeText != null) {
          contentWidth += this.textRenderer.stringWidth(this.likeText) + 4;
        }
      }

      this.rightContentWidth = contentWidth;
      // Lay out the row items left to right, each centred vertically.
      int x1 = 0;
      if (this.leftIcon != null) {
        this.leftIconX = 0;
        // With an 18-pixel row, a 12-pixel icon gets y 3 and 14-pixel text gets y 2.
        this.leftIconY = (this.contentHeight - this.leftIcon.getHeight()) / 2;
        x1 = x1 + 4 + this.leftIcon.getWidth();
      }

      if (this.countText != null) {
        this.leftTextX = x1;
        this.leftTextY = (this.contentHeight - this.textRenderer.getHeight2()) / 2;
        x1 = x1 + 4 + this.textRenderer.stringWidth(this.countText);
      }

      if (this.rightIcon != null) {
        this.rightIconX = x1;
        this.rightIconY = (this.contentHeight - this.rightIcon.getHeight()) / 2;
        x1 = x1 + 4 + this.rightIcon.getWidth();
      }

      if (this.likeText != null) {
        this.rightTextX = x1;
        this.rightTextY = (this.contentHeight - this.textRenderer.getHeight2()) / 2;
        x1 = x1 + 4 + this.textRenderer.stringWidth(this.likeText);
      }
    }

  }

  public final void setSelected(boolean highlighted) {
    // The details colour is 0 in both branches; only the title colour and contentColor, used for
    // the counters, depend on selection.
    super.setSelected(highlighted);
    if (this.isSelected()) {
      this.primaryPanel.textColor = this.selectedPrimaryColor;
      this.details.textColor = 0;
      this.contentColor = this.selectedSecondaryColor;
    } else {
      this.primaryPanel.textColor = this.normalPrimaryColor;
      this.details.textColor = 0;
      this.contentColor = this.normalSecondaryColor;
    }

  }

  public final void paint(Graphics g) {
    if (this.isVisible()) {
      // Clip and translation are saved first and restored at the end, so each part can translate
      // freely without affecting the caller's Graphics.
      int previousClipX = g.getClipX();
      int previousClipY = g.getClipY();
      int previousClipWidth = g.getClipWidth();
      int previousClipHeight = g.getClipHeight();
      int xTranslate1 = g.getTranslateX();
      int yTranslate1 = g.getTranslateY();
      g.clipRect(this.x, this.y, this.width, this.height);
      if (this.bgColor != -1) {
        g.setColor(this.bgColor);
        g.fillRect(this.x, this.y, this.width, this.height);
      }

      if (this.primaryPanel != null) {
        // Panels paint at their own origin, so the Graphics is moved to each panel's offset; the
        // title always sits at the item's top.
        g.translate(this.x + this.firstPanelX, this.y);
        this.primaryPanel.paintFill(g);
        // Translating by the difference returns to the saved translation, whatever the panel left
        // behind.
        g.translate(xTranslate1 - g.getTranslateX(), yTranslate1 - g.getTranslateY());
      }

      if (this.details != null) {
        g.translate(this.x + this.secondPanelX, this.y + this.secondPanelY);
        this.details.paintFill(g);
        g.translate(xTranslate1 - g.getTranslateX(), yTranslate1 - g.getTranslateY());
      }

      if (this.deletable) {
        g.setColor(this.contentColor);
        // The icon row is anchored to the bottom-right corner.
        g.translate(this.x + this.width - this.rightContentWidth, this.y + this.height - this.contentHeight);
        if (this.leftIcon != null) {
          // Anchor 20 is TOP | LEFT, so the stored offsets are each item's top-left corner inside
          // the row.
          g.drawImage(this.leftIcon, 0, this.leftIconY, 20);
        }

        if (this.rightIcon != null) {
          g.drawImage(this.rightIcon, this.rightIconX, this.rightIconY, 20);
        }

        if (this.likeText != null) {
          this.textRenderer.drawString(g, this.likeText, this.rightTextX, this.rightTextY, 20);
        }

        if (this.countText != null) {
          this.textRenderer.drawString(g, this.countText, this.leftTextX, this.leftTextY, 20);
        }

        g.translate(xTranslate1 - g.getTranslateX(), yTranslate1 - g.getTranslateY());
      }

      if (this.isSelected()) {
        g.setColor(this.selectedBorderColor);
      } else {
        g.setColor(this.normalBorderColor);
      }

      // The border is drawn after the content so nothing covers it; width - 1 and height - 1 keep
      // it inside the clip.
      g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
      // The pressed shade goes over everything, the border included.
      if (this.isPressed()) {
        Draw.fillDark(g, this.x, this.y, this.width, this.height);
      }

      g.setClip(previousClipX, previousClipY, previousClipWidth, previousClipHeight);
    }

  }

  /**
   * Calls Icons.clearIcon for both row icons and drops the panels; paint then skips the panels
   * through its null checks.
   */
  public final void clearListener() {
    Icons.clearIcon(Icons.ICON_BULLET_HEART);
    Icons.clearIcon(Icons.ICON_BULLET_COMMENTS);
    this.primaryPanel = null;
    this.details = null;
    super.clearListener();
  }
}
