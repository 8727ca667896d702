package unnamed;

import com.vk.main.ImageCache;
import com.vk.main.Platform;
import com.vk.main.Settings;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextField2 extends Widget {
  public boolean contentVisible = true;
  private int firstPanelX;
  private int firstPanelY;
  private int secondPanelX;
  private int secondPanelY;
  public WrappedTextField primaryPanel = new WrappedTextField(0,0,0,0);
  public WrappedTextField secondaryPanel;
  private int normalPrimaryColor;
  private int selectedPrimaryColor;
  private int initialScrollX;
  private int initialScrollY;
  private int normalBorderColor;
  private int selectedBorderColor;
  public String leftText;
  public String rightText;
  private TextMeasurer textRenderer;
  private int normalSecondaryColor;
  private int selectedSecondaryColor;
  private int contentColor;
  private Image leftIcon;
  private Image rightIcon;
  private int contentHeight;
  private int rightContentWidth;
  private int leftIconX;
  private int leftIconY;
  private int rightIconX;
  private int rightIconY;
  private int rightTextX;
  private int rightTextY;
  private int leftTextX;
  private int leftTextY;

  public TextField2(int x1, int y1, int width1, int height1) {
    this.primaryPanel.setMaxSize(width1, 0);
    this.primaryPanel.maxLines = 0;
    this.primaryPanel.font = Platform.getInstance().getBoldFont();
    this.primaryPanel.align = 0;

    this.secondaryPanel = new WrappedTextField(0,0,0,0);
    this.secondaryPanel.setMaxSize(width1, 0);
    this.secondaryPanel.maxLines = 0;
    this.secondaryPanel.font = Platform.getInstance().getNormalFont();
    this.secondaryPanel.align = 0;

    this.textRenderer = Platform.getInstance().getNormalFont();
    this.normalBorderColor = 14344680;
    this.selectedBorderColor = 1394034;
    this.normalPrimaryColor = 2840698;
    this.selectedPrimaryColor = 2840698;
    this.initialScrollX = 0;
    this.initialScrollY = 0;
    this.normalSecondaryColor = 9021638;
    this.selectedSecondaryColor = 9021638;
    this.leftIcon = ImageCache.getImage(ImageCache.ICON_BULLET_COMMENTS);
    this.rightIcon = ImageCache.getImage(ImageCache.ICON_BULLET_HEART);
    this.setSize(width1, 0);
    this.setPosition(0, 0);
  }

  // Height of the bottom row holding the icons and counters, including padding.
  private int computeContentHeight() {
    int newHeight = 0;
    if (this.contentVisible) {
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

  public final void updateVisibility() {
    this.layoutContents();
    this.primaryPanel.updateVisibility();
    int newHeight = 0 + this.primaryPanel.height;
    this.secondaryPanel.updateVisibility();
    newHeight += this.secondaryPanel.height;
    newHeight += this.computeContentHeight();
    if (Settings.getInstance().selectedItem == 1) {
      this.height = Math.max(newHeight, 38);
    } else {
      this.height = Math.max(newHeight, 20);
    }
    this.primaryPanel.setMaxSize(this.width, this.height);
    this.secondaryPanel.setMaxSize(this.width, this.height);
  }

  public final void setSize(int width1, int height1) {
    if (Settings.getInstance().selectedItem == 1) {
      height1 = Math.max(height1, 38);
    } else {
      height1 = Math.max(height1, 20);
    }

    super.setSize(width1, height1);
    this.primaryPanel.setMaxSize(this.width, this.height);
    this.secondaryPanel.setMaxSize(this.width, this.height);
    TextField2 self = this;
    int contentHeight = this.computeContentHeight();
    int restHeight = self.height - contentHeight;
    self.primaryPanel.setSize(self.width - 4, restHeight / 2);
    self.firstPanelX = 4;
    self.firstPanelY = 0;
    self.secondaryPanel.setSize(self.width - 4, restHeight / 2);
    self.secondPanelX = 4;
    self.secondPanelY = restHeight / 2;
  }

  public final void onAction() {
    if (this.rightText == null) {
      this.rightText = "0";
    }

    if (this.leftText == null) {
      this.leftText = "0";
    }

    this.layoutContents();
    this.primaryPanel.onAction();
    this.secondaryPanel.onAction();
    super.onAction();
  }

  private void layoutContents() {
    this.primaryPanel.setSize(this.width - 4, this.primaryPanel.height);
    this.firstPanelX = 4;
    this.firstPanelY = 0;
    this.secondaryPanel.setSize(this.width - 4, this.secondaryPanel.height);
    this.secondPanelX = 4;
    this.secondPanelY = this.primaryPanel.height;
    if (this.contentVisible) {
      this.contentHeight = this.computeContentHeight();
      TextField2 self = this;
      int contentWidth = 0;
      if (self.contentVisible) {
        if (self.leftIcon != null) {
          contentWidth += self.leftIcon.getWidth() + 4;
        }

        if (self.leftText != null) {
          contentWidth += self.textRenderer.stringWidth(self.leftText) + 4;
        }

        if (self.rightIcon != null) {
          contentWidth += self.rightIcon.getWidth() + 4;
        }

        if (self.rightText != null) {
          contentWidth += self.textRenderer.stringWidth(self.rightText) + 4;
        }
      }

      this.rightContentWidth = contentWidth;
      // Lay out the row items left to right, each centred vertically.
      int x1 = 0;
      if (this.leftIcon != null) {
        this.leftIconX = 0;
        this.leftIconY = (this.contentHeight - this.leftIcon.getHeight()) / 2;
        x1 = x1 + 4 + this.leftIcon.getWidth();
      }

      if (this.leftText != null) {
        this.leftTextX = x1;
        this.leftTextY = (this.contentHeight - this.textRenderer.getHeight2()) / 2;
        x1 = x1 + 4 + this.textRenderer.stringWidth(this.leftText);
      }

      if (this.rightIcon != null) {
        this.rightIconX = x1;
        this.rightIconY = (this.contentHeight - this.rightIcon.getHeight()) / 2;
        x1 = x1 + 4 + this.rightIcon.getWidth();
      }

      if (this.rightText != null) {
        this.rightTextX = x1;
        this.rightTextY = (this.contentHeight - this.textRenderer.getHeight2()) / 2;
        x1 = x1 + 4 + this.textRenderer.stringWidth(this.rightText);
      }
    }

  }

  public final void setHighlighted(boolean highlighted) {
    super.setHighlighted(highlighted);
    if (this.isHighlighted()) {
      this.primaryPanel.textColor = this.selectedPrimaryColor;
      this.secondaryPanel.textColor = 0;
      this.contentColor = this.selectedSecondaryColor;
    } else {
      this.primaryPanel.textColor = this.normalPrimaryColor;
      this.secondaryPanel.textColor = 0;
      this.contentColor = this.normalSecondaryColor;
    }

  }

  public final void paintFill(Graphics g) {
    if (this.isVisible()) {
      int previousClipX = g.getClipX();
      int previousClipY = g.getClipY();
      int previousClipWidth = g.getClipWidth();
      int previousClipHeight = g.getClipHeight();
      int xTranslate1 = g.getTranslateX();
      int yTranslate1 = g.getTranslateY();
      g.clipRect(this.x, this.y, this.width, this.height);
      if (this.color != -1) {
        g.setColor(this.color);
        g.fillRect(this.x, this.y, this.width, this.height);
      }

      if (this.primaryPanel != null) {
        g.translate(this.x + this.firstPanelX, this.y);
        this.primaryPanel.paintFill(g);
        g.translate(xTranslate1 - g.getTranslateX(), yTranslate1 - g.getTranslateY());
      }

      if (this.secondaryPanel != null) {
        g.translate(this.x + this.secondPanelX, this.y + this.secondPanelY);
        this.secondaryPanel.paintFill(g);
        g.translate(xTranslate1 - g.getTranslateX(), yTranslate1 - g.getTranslateY());
      }

      if (this.contentVisible) {
        g.setColor(this.contentColor);
        // The icon row is anchored to the bottom-right corner.
        g.translate(this.x + this.width - this.rightContentWidth, this.y + this.height - this.contentHeight);
        if (this.leftIcon != null) {
          g.drawImage(this.leftIcon, 0, this.leftIconY, 20);
        }

        if (this.rightIcon != null) {
          g.drawImage(this.rightIcon, this.rightIconX, this.rightIconY, 20);
        }

        if (this.rightText != null) {
          this.textRenderer.drawString(g, this.rightText, this.rightTextX, this.rightTextY, 20);
        }

        if (this.leftText != null) {
          this.textRenderer.drawString(g, this.leftText, this.leftTextX, this.leftTextY, 20);
        }

        g.translate(xTranslate1 - g.getTranslateX(), yTranslate1 - g.getTranslateY());
      }

      if (this.isHighlighted()) {
        g.setColor(this.selectedBorderColor);
      } else {
        g.setColor(this.normalBorderColor);
      }

      g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
      if (this.isPressed()) {
        ColorUtil.drawPressedOverlay(g, this.x, this.y, this.width, this.height);
      }

      g.setClip(previousClipX, previousClipY, previousClipWidth, previousClipHeight);
    }

  }

  public final void clearListener() {
    ImageCache.clearIcon(ImageCache.ICON_BULLET_HEART);
    ImageCache.clearIcon(ImageCache.ICON_BULLET_COMMENTS);
    this.primaryPanel = null;
    this.secondaryPanel = null;
    super.clearListener();
  }
}
