package unnamed;

import com.vk.main.Strings;
import com.vk.main.M2CScreen;
import com.vk.main.DeviceConfig;
import com.vk.main.Settings;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Alert dialog that shows a captcha image, downloading it when none is given,
 * and asks the user to type its code. It has a "Send" and a "Cancel" button.
 */
public final class MessageDialog extends Alert implements ItemHandler, ResponseListener {
    /**
     * Callback key for the captcha.
     */
    public String callbackId;

    /**
     * URL the captcha image is loaded from.
     */
    public String captchaUrl;

    /**
     * Vertical gap between the rows of the dialog.
     */
    private int padding = 2;

    /**
     * Cell showing the captcha image.
     */
    public PhotoItem captchaImage;

    /**
     * Text field for code.
     */
    private TextInputItem codeField;

    /**
     * The code entered.
     */
    private String code;

    /**
     * Item that is currently focused.
     */
    private ListItem focusedItem;

    /**
     * Constructor.
     * 
     * @param callbackId
     *            The ID to identify the requests to the listener.
     * @param captchaUrl
     *            The URL that the captcha is retrieved from.
     * @param captcha
     *            The captcha image. If it is null, the dialog retrieves the
     *            image.
     * @param listener
     *            The listener of the dialog.
     */
    public MessageDialog(String callbackId, String captchaUrl, Image captcha, AlertListener listener) {
        final int p = 10;

        super.disposeChildren();

        padding = Settings.getInstance().themeIndex == 1 ? 6 : 2;

        this.title = Strings.translate("Enter captcha code") + ":";
        this.type = 2;
        this.listener = listener;
        this.callbackId = callbackId;

        this.captchaUrl = captchaUrl;

        int w = 5 * M2CScreen.getInstance().getScreenWidth() / 6;
        w = Math.max(w, 154);

        this.innerWidth = (w - 2 * p);
        this.footerHeight = 0;

        this.yesLabel = Strings.translate("Send");
        this.noLabel = Strings.translate("Cancel");

        this.yesButton = new SoftKey(0, 0, (innerWidth - 12) / 2, 0, 1);
        this.yesButton.kind = 1;
        this.yesButton.label.text = this.yesLabel;
        this.yesButton.listener = this;
        this.yesButton.updateVisibility();
        this.yesButton.onAction();

        this.noButton = new SoftKey(0, 0, (innerWidth - 12) / 2, 0, 1);
        this.noButton.kind = 2;
        this.noButton.label.text = this.noLabel;
        this.noButton.listener = this;
        this.noButton.updateVisibility();
        this.noButton.onAction();

        this.footerHeight = this.yesButton.getHeight() + 6;

        int y = p;
        this.messageLabel = new MessageItem(p, y, innerWidth, 0);
        this.messageLabel.text = this.title;
        this.messageLabel.font = DeviceConfig.getInstance().getBoldFont();
        this.messageLabel.align = 1;
        this.messageLabel.maxLines = 1;
        this.messageLabel.updateVisibility();
        this.messageLabel.onAction();

        y += this.messageLabel.getHeight() + padding;

        // The captcha image is 134 x 54 pixels, centred.
        this.captchaImage = new PhotoItem(p + innerWidth / 2 - 67, y, 134, 54, captcha);
        this.captchaImage.listener = this;
        this.captchaImage.kind = 32;
        this.captchaImage.refresh();

        y += this.captchaImage.getHeight() + padding;

        this.codeField = new TextInputItem(p + 4, y, innerWidth - 8, 0);
        this.codeField.updateVisibility();
        this.codeField.listener = this;
        this.codeField.kind = 16;
        this.codeField.title = Strings.translate("Captcha code") + ":";
        this.codeField.refresh();

        this.setSize(
                w, // width
                p // top margin
                + this.messageLabel.getHeight()
                + padding
                + this.captchaImage.getHeight()
                + padding
                + this.codeField.getHeight()
                + padding
                + this.footerHeight
                + p // bottom margin
        );
        this.setPosition(M2CScreen.getInstance().getScreenWidth() / 2 - this.width / 2,
                M2CScreen.getInstance().getScreenHeight() / 2 - this.height / 2);

        if (this.messageLabel != null) {
            this.addChild(this.messageLabel);
        }
        if (this.captchaImage != null) {
            this.addChild(this.captchaImage);
        }
        if (this.codeField != null) {
            this.addChild(this.codeField);

            this.focusedItem = this.codeField;
            this.updateFocus();
        }

        if (this.yesButton != null && this.noButton != null) {
            this.yesButton.setPosition(p + 4, this.height - p - this.footerHeight + 3);
            this.addChild(this.yesButton);

            this.noButton.setPosition(this.width - p - 4 - this.noButton.width, this.height
                    - p - this.footerHeight + 3);
            this.addChild(this.noButton);

        }

        if (captcha == null) {
            this.loadCaptcha();
        }

        this.onLayout();
    }

    /**
     * Gets the code entered.
     * 
     * @return String
     */
    public final String getValue() {
        return this.code;
    }

    /**
     * Sets the code entered and shows it in the code field.
     * 
     * @param code
     *            The code to display and use.
     */
    public final void setValue(String code) {
        this.code = code;
        if (this.codeField != null) {
            this.codeField.text = this.code;
            this.codeField.refresh();
        }
    }

    /**
     * Retrieves the captcha.
     */
    private void loadCaptcha() {
        this.captchaImage.setLoading(true);

        HttpRequest document = new HttpRequest();
        document.setType("GET");
        document.setName(this.captchaUrl);

        ServerRequest request = new ServerRequest(document, this, this.callbackId);
        DownloadQueue.getInstance().addJob(request);
    }

    /**
     * Callback for when a command has been invoked. Activating the captcha
     * image reloads it.
     * 
     * @param command
     *            The command invoked.
     * @return Always true.
     */
    public final boolean handleItemAction(ListItem command) {
        if (command instanceof SoftKey) {
            super.handleItemAction(command);
        } else if (command == this.captchaImage) {
            this.loadCaptcha();
        }
        return true;
    }

    /**
     * Paints the dialog frame and its commands.
     */
    public final void paint(Graphics graphics) {
        int cx, cy, cw, ch;
        int tx, ty;

        // Push.
        cx = graphics.getClipX();
        cy = graphics.getClipY();
        cw = graphics.getClipWidth();
        ch = graphics.getClipHeight();

        tx = graphics.getTranslateX();
        ty = graphics.getTranslateY();

        graphics.clipRect(this.x, this.y, this.width, this.height);

        Draw.fillLight(graphics, this.x, this.y, this.width, this.height);

        graphics.setColor(0xFFFFFF);
        graphics.fillRect(this.x + 10, this.y + 10, this.width - 20, this.height - 20);

        graphics.setColor(0xF2F2F2);
        graphics.fillRect(this.x + 10, this.y + this.height - 10 - this.footerHeight,
                this.width - 20, this.footerHeight);
        graphics.setColor(0xCCCCCC);
        graphics.drawLine(this.x + 10, this.y + this.height - 10 - this.footerHeight, this.x
                + this.width - 10, this.y + this.height - 10 - this.footerHeight);

        graphics.setColor(0x4C96D4);
        graphics.drawRect(this.x + 10, this.y + 10, this.width - 20, this.height - 20);

        // paint the commands
        if (this.children != null) {
            graphics.translate(this.x, this.y);
            for (int i = 0; i < this.children.length; i++) {
                this.children[i].paint(graphics);
            }
            graphics.translate(tx - graphics.getTranslateX(), ty - graphics.getTranslateY());
        }

        // Pop.
        graphics.setClip(cx, cy, cw, ch);
    }

    /**
     * Highlights the widget specified by focusedItem and sets the button
     * themes to match.
     */
    private void updateFocus() {
        for (int i = 0; i < this.children.length; i++) {
            if (this.children[i] == this.focusedItem) {
                this.children[i].setSelected(true);

                if (this.children[i] == this.yesButton) {
                    this.yesButton.theme = 0;
                    this.yesButton.onAction();
                    this.noButton.theme = 1;
                    this.noButton.onAction();
                } else if (this.children[i] == this.noButton) {
                    this.yesButton.theme = 1;
                    this.yesButton.onAction();
                    this.noButton.theme = 0;
                    this.noButton.onAction();
                } else {
                    this.yesButton.theme = 1;
                    this.yesButton.onAction();
                    this.noButton.theme = 1;
                    this.noButton.onAction();
                }
            } else {
                this.children[i].setSelected(false);
            }
        }
    }

    /**
     * Callback for when a key is pressed.
     * 
     * @param key
     *            The key that was pressed.
     */
    public final void keyPressed(int key) {
        switch (key) {
            case -5:
                // Press the focused item.
                if (this.focusedItem != null) {
                    this.focusedItem.setPressed(true);
                }
                break;
        }
    }

    /**
     * Callback for when a key is released.
     * 
     * @param key
     *            The key that was released.
     */
    public final void keyReleased(int key) {
        switch (key) {
            case -2:
                // Move focus down.
                if (this.focusedItem != null) {
                    // Go from image to code.
                    if (this.focusedItem.kind == 32) {
                        this.focusedItem = this.codeField;
                    // Go from code to buttons.
                    } else if (this.focusedItem.kind == 16) {
                        this.focusedItem = this.yesButton;
                    }
                }
                this.updateFocus();
                break;
            case -1:
                // Move focus up.
                if (this.focusedItem != null) {
                    if (this.focusedItem.kind == 16) {
                        this.focusedItem = this.captchaImage;
                    // Go from buttons to code.
                    } else if (this.focusedItem.kind == 1 || this.focusedItem.kind == 2) {
                        this.focusedItem = this.codeField;
                    }
                }
                this.updateFocus();
                break;
            case -3:
                // Move focus left, from the cancel button to the send button.
                if (this.focusedItem != null) {
                    if (this.focusedItem.kind == 2) {
                        this.focusedItem = this.yesButton;
                    }
                }
                this.updateFocus();
                break;
            case -4:
                // Move focus right, from the send button to the cancel button.
                if (this.focusedItem != null) {
                    if (this.focusedItem.kind == 1) {
                        this.focusedItem = this.noButton;
                    }
                }
                this.updateFocus();
                break;
            case -5:
                // Click the focused item.
                if (this.focusedItem != null) {
                    this.focusedItem.setPressed(false);
                    this.focusedItem.notifyListener();
                }
                break;
        }
    }

    /**
     * Called when loading the captcha image failed; clears the image.
     * 
     * @param request
     *            The request that failed.
     * @param error
     *            The error.
     */
    public final void onEvent(ServerRequest request, HttpResponse error) {
        try {
            this.captchaImage.image = null;
            this.captchaImage.setLoading(false);
            this.captchaImage.refresh();
        } catch (Exception e) {
            Log.error("Exception in UICaptchaAlert.notifyFailure", e);
        }
    }

    /**
     * Called when the captcha image was loaded; shows it, or no image if the
     * data cannot be decoded.
     * 
     * @param request
     *            The request that finished.
     * @param data
     *            The raw image data.
     */
    public final void onData(ServerRequest request, byte[] data) {
        try {
            Image image = null;
            try {
                image = Image.createImage(data, 0, data.length);
            } catch (Exception e) {
                // Empty.
            }

            this.captchaImage.image = image;

            // Notify the UI that image has loaded.
            this.captchaImage.setLoading(false);
            this.captchaImage.refresh();
        } catch (Exception e) {
            Log.error("Exception in UICaptchaAlert.notifySuccess", e);
        }
    }

    /**
     * Determines if the given connection should be accepted.
     * 
     * @param request
     *            The request the connection belongs to.
     * @param connection
     *            The current connection.
     * @return Always true.
     */
    public final boolean onConnect(ServerRequest request,
            HttpConnection connection) {
        return true;
    }

    /**
     * Listener callback for onDismiss events. Cancels pending requests of this
     * dialog.
     */
    public final void disposeChildren() {
        DownloadQueue.getInstance().cancelJobsFor(this);
        super.disposeChildren();
    }

    /**
     * Callback for a change on a TextInputItem control. Puts the stored code
     * back into the code field.
     * 
     * @param item
     *            The item that was changed.
     */
    public final void onSelect(TextInputItem item) {
        if (item.kind == 16) {
            this.codeField.text = this.code;
            this.codeField.refresh();
        }
    }

    /**
     * Determines if a particular text item should be handled.
     * 
     * @param item
     *            The item to check.
     * @return Always true.
     */
    public final boolean isSelectable(TextInputItem item) {
        return true;
    }

    /**
     * Stores the text of the code field as the entered code.
     * 
     * @param item
     *            The item to check.
     * @return Always true.
     */
    public final boolean isActivatable(TextInputItem item) {
        if (item.kind == 16) {
            this.code = item.text;
        }
        return true;
    }
}
