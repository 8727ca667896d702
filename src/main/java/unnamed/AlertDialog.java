/*
 * Builds a modal dialog that is three quarters of the screen height and five sixths of its width,
 * centered on screen. It has one OK button, or a yes/no pair when style is 2, and an optional
 * title. The title shrinks the dialog to fit, or becomes a scrolling pane when it is too tall. The
 * dialog listens to its own buttons: a tap or key press reaches onCommand, which notifies the
 * AlertListener before and after closing the screen and passes the button's tag. paint draws an
 * inset panel, a bottom button strip and the scroll pane, then lets the parent paint the children,
 * while key events move focus between the yes/no pair and page the pane.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class AlertDialog extends Widget2 implements AlertListener2 {
    /**
     * Set only when the title is too tall to fit. The pane is never added as a child, so this
     * class paints it and forwards pointer events to it in dialog-relative coordinates.
     */
    private ScrollPane scrollText;
    /**
     * Height of the bottom button strip: the button's height plus 6, or 0 before a button is
     * measured.
     */
    protected int buttonAreaHeight;
    private ActionButton okButton;
    protected ActionButton yesButton;
    protected ActionButton noButton;
    protected String title = null;
    protected int style = 0;
    protected AlertListener listener = null;
    protected WrappedTextField textLabel;
    private String okLabel = com.vk.main.Localization.translate("Ok");
    protected String yesLabel = com.vk.main.Localization.translate("Yes");
    protected String noLabel = com.vk.main.Localization.translate("No");
    /**
     * Dialog width minus the 10-pixel margin on each side; button widths are derived from it.
     */
    protected int contentWidth;

    /**
     * Builds a plain OK dialog with no title or listener; for a 240x320 screen the dialog is
     * 200x240 at (20, 40), with contentWidth 180 and an OK button 172 wide.
     */
    public AlertDialog() {
        int dialogHeight = 3 * com.vk.main.MainScreen.getInstance().getScreenHeight() / 4;
        int dialogWidth = 5 * com.vk.main.MainScreen.getInstance().getScreenWidth() / 6;
        setSize(dialogWidth, dialogHeight);
        // Reads the width and height set by setSize just above, so the two calls must stay in this
        // order.
        setPosition(com.vk.main.MainScreen.getInstance().getScreenWidth() / 2 - width / 2, com.vk.main.MainScreen.getInstance().getScreenHeight() / 2 - height / 2);

        contentWidth = dialogWidth - 2 * 10;
        buttonAreaHeight = 0;

        okButton = new ActionButton(14, height - 10 - buttonAreaHeight + 3, contentWidth - 8, 0, 1);
        okButton.tag = 0;
        okButton.label.text = okLabel;
        okButton.listener = this;
        okButton.updateVisibility();
        okButton.onAction();
        addChild(okButton);
        // The strip height is taken from the button once it has been laid out, and the button is
        // then moved into the strip: with a 30-pixel button, buttonAreaHeight is 36 and the
        // button's y is 240 - 10 - 36 + 3 = 197.
        buttonAreaHeight = okButton.height + 6;
        okButton.setPosition(14, height - 10 - buttonAreaHeight + 3);

        layoutContent();
    }

    public AlertDialog(String title, int style, AlertListener listener) {
        this(title, style, null, null, null, listener);
    }

    /**
     * A null yesLabel or noLabel keeps the translated default, and a null okText keeps the
     * translated OK label. Buttons are built and measured first and the height is then fitted to
     * the title. Size, position and button placement are fixed only after that, because placement
     * depends on the final height.
     */
    public AlertDialog(String title, int style, String okText, String yesLabel, String noLabel, AlertListener listener) {
        this.title = title;
        this.style = style;
        this.listener = listener;

        int screenHeight = com.vk.main.MainScreen.getInstance().getScreenHeight();
        int screenWidth = com.vk.main.MainScreen.getInstance().getScreenWidth();

        int maxHeight = 3 * screenHeight / 4;
        int maxWidth = 5 * screenWidth / 6;

        int dialogHeight = maxHeight;
        int dialogWidth = maxWidth;

        contentWidth = dialogWidth - 2 * 10;
        buttonAreaHeight = 0;

        if (yesLabel != null) {
            this.yesLabel = yesLabel;
        }
        if (noLabel != null) {
            this.noLabel = noLabel;
        }

        if (this.style == 2) {
            // The two buttons share the content width with a 12-pixel gap: contentWidth 180 gives
            // (180 - 12) / 2 = 84 each.
            int buttonWidth = (contentWidth - 12) / 2;

            yesButton = new ActionButton(0, 0, buttonWidth, 0, 1);
            yesButton.tag = 1;
            yesButton.label.text = this.yesLabel;
            yesButton.listener = this;
            yesButton.updateVisibility();
            yesButton.onAction();

            noButton = new ActionButton(0, 0, buttonWidth, 0, 0);
            noButton.tag = 2;
            noButton.label.text = this.noLabel;
            noButton.listener = this;
            noButton.updateVisibility();
            noButton.onAction();

            // Both buttons are built the same way, so the yes button's height stands for the
            // strip.
            buttonAreaHeight = yesButton.getHeight() + 6;
        } else {
            okButton = new ActionButton(0, 0, contentWidth - 8, 0, 1);
            okButton.tag = 0;
            okButton.label.text = okText != null ? okText : okLabel;
            okButton.listener = this;
            okButton.updateVisibility();
            okButton.onAction();

            buttonAreaHeight = okButton.getHeight() + 6;
        }

        int contentWidthAvailable = dialogWidth - 2 * 10;
        // Without a title the dialog keeps its maximum height.
        if (title != null) {
            textLabel = new WrappedTextField(10, 10, contentWidthAvailable, 0);
            textLabel.text = title;
            textLabel.font = com.vk.main.Platform.getInstance().getBoldFont();
            textLabel.align = 1;
            textLabel.maxLines = 0;
            textLabel.updateVisibility();
            textLabel.onAction();

            // Text too tall for the dialog: switch to a scrollable pane
            int totalHeight = textLabel.height + buttonAreaHeight + 2 * 10;
            // For example, with maxHeight 240, a 36-pixel strip and a 200-pixel title, the total
            // is 256, which exceeds 240. A pane 240 - 20 - 36 = 184 high then replaces the label
            // and the dialog stays at full height; otherwise the dialog shrinks to the total.
            if (totalHeight > maxHeight) {
                dialogHeight = maxHeight;
                scrollText = new ScrollPane(10, 10, contentWidthAvailable, maxHeight - 20 - buttonAreaHeight, title, null, com.vk.main.Platform.getInstance().getBoldFont(), 1, 1);
                // Clearing the label keeps it from being added as a child below, so the text is
                // drawn only by the pane.
                textLabel = null;
            } else {
                dialogHeight = totalHeight;
            }
        }

        super.setSize(dialogWidth, dialogHeight);
        // Centering reads width and height, so it must follow setSize.
        super.setPosition(com.vk.main.MainScreen.getInstance().getScreenWidth() / 2 - width / 2, com.vk.main.MainScreen.getInstance().getScreenHeight() / 2 - height / 2);

        if (okButton != null) {
            okButton.setPosition(14, height - 10 - buttonAreaHeight + 3);
            addChild(okButton);
        } else if (yesButton != null && noButton != null) {
            // Yes sits 14 pixels from the left edge and no 14 pixels from the right edge; both
            // share one y, 3 pixels below the strip's top line.
            yesButton.setPosition(14, height - 10 - buttonAreaHeight + 3);
            addChild(yesButton);
            noButton.setPosition(width - 10 - 4 - noButton.width, height - 10 - buttonAreaHeight + 3);
            addChild(noButton);
        }

        if (textLabel != null) {
            addChild(textLabel);
        }

        layoutContent();
    }

    /**
     * Clip and translation are saved first because both change while drawing and must be restored
     * for the caller and for the children painted by super.paint.
     */
    public void paint(Graphics graphics) {
        int previousClipX = graphics.getClipX();
        int previousClipY = graphics.getClipY();
        int previousClipWidth = graphics.getClipWidth();
        int previousClipHeight = graphics.getClipHeight();
        int previousTranslateX = graphics.getTranslateX();
        int previousTranslateY = graphics.getTranslateY();

        graphics.clipRect(x, y, width, height);
        if (backgroundColor != -1) {
            graphics.setColor(backgroundColor);
            graphics.fillRect(x, y, width, height);
        }
        ColorUtil.fillBackground(graphics, x, y, width, height);

        // White stays in use for any style other than 0, 1 or 2.
        int panelColor = 0xFFFFFF;
        int borderColor = 0xFFFFFF;
        switch (style) {
            case 0:
                panelColor = 0xE7F1F9;
                borderColor = 0x4C96D4;
                break;
            case 1:
                panelColor = 0xFFEFE8;
                borderColor = 0xE89B88;
                break;
            case 2:
                panelColor = 0xF9F6E7;
                borderColor = 0xBEAD61;
                break;
        }

        int innerMargin = 10;
        graphics.setColor(panelColor);
        // The panel is inset by the same 10-pixel margin used for contentWidth.
        graphics.fillRect(x + innerMargin, y + innerMargin, width - 2 * innerMargin, height - 2 * innerMargin);

        graphics.setColor(0xF2F2F2);
        // Gray button strip along the bottom of the panel, topped by a separator line, in the same
        // band where the constructors place the buttons.
        graphics.fillRect(x + innerMargin, y + height - innerMargin - buttonAreaHeight, width - 2 * innerMargin, buttonAreaHeight);
        graphics.setColor(0xCCCCCC);
        graphics.drawLine(x + innerMargin, y + height - innerMargin - buttonAreaHeight, x + width - innerMargin, y + height - innerMargin - buttonAreaHeight);

        graphics.setColor(borderColor);
        graphics.drawRect(x + innerMargin, y + innerMargin, width - 2 * innerMargin, height - 2 * innerMargin);

        if (scrollText != null) {
            // The pane's coordinates are relative to the dialog, so the origin moves to the
            // dialog's corner. Translate is cumulative, so translating by the difference from the
            // saved values returns to the original origin.
            graphics.translate(x, y);
            scrollText.paint(graphics);
            graphics.translate(previousTranslateX - graphics.getTranslateX(), previousTranslateY - graphics.getTranslateY());
        }

        // The clip is restored before super.paint, so children paint under the caller's clip
        // rather than the narrowed one.
        graphics.setClip(previousClipX, previousClipY, previousClipWidth, previousClipHeight);
        super.paint(graphics);
    }

    /**
     * Every button reports here, and its tag tells the listener which one was chosen: 0 for OK, 1
     * for yes, 2 for no. The will-dismiss call comes before closeScreen and the did-dismiss call
     * after, and the command is always reported as handled.
     */
    public boolean onCommand(Widget widget) {
        if (listener != null) {
            listener.alertWillDismissWithCommand(this, widget.tag);
        }

        com.vk.main.MainScreen.getInstance().closeScreen();

        if (listener != null) {
            listener.alertDidDismissWithCommand(this, widget.tag);
        }

        return true;
    }

    public final String getTitle() {
        return title;
    }

    public final int getStyle() {
        return style;
    }

    public final AlertListener getListener() {
        return listener;
    }

    public final boolean handlePointerPressed(int px, int py) {
        // The scroll pane gets each pointer event first, in dialog-relative coordinates; the
        // normal child handling runs only if the pane declines it.
        if (scrollText != null && scrollText.onPress(px - x, py - y)) {
            return true;
        }
        return super.handlePointerPressed(px, py);
    }

    public final boolean handlePointerReleased(int px, int py) {
        if (scrollText != null && scrollText.onRelease(px - x, py - y)) {
            return true;
        }
        return super.handlePointerReleased(px, py);
    }

    public final boolean handlePointerDragged(int px, int py) {
        if (scrollText != null && scrollText.onDrag(px - x, py - y)) {
            return true;
        }
        return super.handlePointerDragged(px, py);
    }

    /**
     * Key code -5 shows a button as pressed. In style 2 that is the yes button if its theme is 0
     * and the no button otherwise; in other styles it is the OK button.
     */
    public void onKeyPressed(int keyCode) {
        switch (keyCode) {
            case -5:
                if (style == 2) {
                    if (yesButton.theme == 0) {
                        yesButton.setPressed(true);
                    } else {
                        noButton.setPressed(true);
                    }
                } else {
                    okButton.setPressed(true);
                }
                break;
        }
    }

    /**
     * On key-up, -5 releases the same button chosen in onKeyPressed and then calls its
     * fireChanged.
     */
    public void onKeyReleased(int keyCode) {
        switch (keyCode) {
            case -5:
                if (style == 2) {
                    if (yesButton.theme == 0) {
                        yesButton.setPressed(false);
                        yesButton.fireChanged();
                    } else {
                        noButton.setPressed(false);
                        noButton.fireChanged();
                    }
                } else {
                    okButton.setPressed(false);
                    okButton.fireChanged();
                }
                break;
            // Keys -4 and -3 move theme 0 between the yes and no buttons and re-run onAction on
            // each; they do nothing outside style 2 or when theme 0 is already on the target
            // button.
            case -4:
                if (style == 2 && yesButton.theme == 0) {
                    yesButton.theme = 1;
                    yesButton.onAction();
                    noButton.theme = 0;
                    noButton.onAction();
                }
                break;
            case -3:
                if (style == 2 && yesButton.theme == 1) {
                    yesButton.theme = 0;
                    yesButton.onAction();
                    noButton.theme = 1;
                    noButton.onAction();
                }
                break;
            // Keys -1 and -2 are passed to pageScroll unchanged and are ignored when there is no
            // pane.
            case -2:
            case -1:
                if (scrollText != null) {
                    scrollText.pageScroll(keyCode);
                }
                break;
        }
    }
}
