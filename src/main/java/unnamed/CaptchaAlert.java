package unnamed;

import com.vk.main.Localization;
import com.vk.main.MainScreen;
import com.vk.main.Platform;
import com.vk.main.Settings;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Alert dialog that shows a captcha image, downloading it when none is given,
 * and asks the user to type its code. It has a "Send" and a "Cancel" button.
 */
public final class CaptchaAlert extends AlertDialog implements ListListener, NetworkCallback {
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
    public ImageCell captchaImage;

    /**
     * Text field for code.
     */
    private InputDialog codeField;

    /**
     * The code entered.
     */
    private String code;

    /**
     * Widget that is currently focused.
     */
    private Widget focusedItem;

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
    public CaptchaAlert(String callbackId, String captchaUrl, Image captcha, AlertListener listener) {
        final int p = 10;

        this.setup();

        padding = Settings.getInstance().selectedItem == 1 ? 6 : 2;

        this.title = Localization.translate("Enter captcha code") + ":";
        this.style = 2;
        this.listener = listener;
        this.callbackId = callbackId;

        this.captchaUrl = captchaUrl;

        int w = 5 * MainScreen.getInstance().getScreenWidth() / 6;
        w = Math.max(w, 154);

        this.contentWidth = (w - 2 * p);
        this.buttonAreaHeight = 0;

        this.yesLabel = Localization.translate("Send");
        this.noLabel = Localization.translate("Cancel");

        this.yesButton = new ActionButton(0, 0, (contentWidth - 12) / 2, 0, 1);
        this.yesButton.tag = 1;
        this.yesButton.label.text = this.yesLabel;
        this.yesButton.listener = this;
        this.yesButton.updateVisibility();
        this.yesButton.onAction();

        this.noButton = new ActionButton(0, 0, (contentWidth - 12) / 2, 0, 1);
        this.noButton.tag = 2;
        this.noButton.label.text = this.noLabel;
        this.noButton.listener = this;
        this.noButton.updateVisibility();
        this.noButton.onAction();

        this.buttonAreaHeight = this.yesButton.getHeight() + 6;

        int y = p;
        this.textLabel = new WrappedTextField(p, y, contentWidth, 0);
        this.textLabel.text = this.title;
        this.textLabel.font = Platform.getInstance().getBoldFont();
        this.textLabel.align = 1;
        this.textLabel.maxLines = 1;
        this.textLabel.updateVisibility();
        this.textLabel.onAction();

        y += this.textLabel.getHeight() + padding;

        // The captcha image is 134 x 54 pixels, centred.
        this.captchaImage = new ImageCell(p + contentWidth / 2 - 67, y, 134, 54, captcha);
        this.captchaImage.listener = this;
        this.captchaImage.tag = 32;
        this.captchaImage.onAction();

        y += this.captchaImage.getHeight() + padding;

        this.codeField = new InputDialog(p + 4, y, contentWidth - 8, 0);
        this.codeField.updateVisibility();
        this.codeField.listener3 = this;
        this.codeField.tag = 16;
        this.codeField.title = Localization.translate("Captcha code") + ":";
        this.codeField.onAction();

        this.setDialogSize(
                w, // width
                p // top margin
                + this.textLabel.getHeight()
                + padding
                + this.captchaImage.getHeight()
                + padding
                + this.codeField.getHeight()
                + padding
                + this.buttonAreaHeight
                + p // bottom margin
        );
        this.setDialogPosition(MainScreen.getInstance().getScreenWidth() / 2 - this.dialogWidth / 2,
                MainScreen.getInstance().getScreenHeight() / 2 - this.dialogHeight / 2);

        if (this.textLabel != null) {
            this.addCommand(this.textLabel);
        }
        if (this.captchaImage != null) {
            this.addCommand(this.captchaImage);
        }
        if (this.codeField != null) {
            this.addCommand(this.codeField);

            this.focusedItem = this.codeField;
            this.updateFocus();
        }

        if (this.yesButton != null && this.noButton != null) {
            this.yesButton.setPosition(p + 4, this.dialogHeight - p - this.buttonAreaHeight + 3);
            this.addCommand(this.yesButton);

            this.noButton.setPosition(this.dialogWidth - p - 4 - this.noButton.width, this.dialogHeight
                    - p - this.buttonAreaHeight + 3);
            this.addCommand(this.noButton);

        }

        if (captcha == null) {
            this.loadCaptcha();
        }

        this.show();
    }

    /**
     * Gets the code entered.
     * 
     * @return String
     */
    public final String getCode() {
        return this.code;
    }

    /**
     * Sets the code entered and shows it in the code field.
     * 
     * @param code
     *            The code to display and use.
     */
    public final void setCode(String code) {
        this.code = code;
        if (this.codeField != null) {
            this.codeField.text = this.code;
            this.codeField.onAction();
        }
    }

    /**
     * Retrieves the captcha.
     */
    private void loadCaptcha() {
        this.captchaImage.setShowOverlay(true);

        Document document = new Document();
        document.setType("GET");
        document.setName(this.captchaUrl);

        NetworkRequest request = new NetworkRequest(document, this, this.callbackId);
        NetworkThread.getInstance().addJob(request);
    }

    /**
     * Callback for when a command has been invoked. Activating the captcha
     * image reloads it.
     * 
     * @param command
     *            The command invoked.
     * @return Always true.
     */
    public final boolean onCommand(Widget command) {
        if (command instanceof ActionButton) {
            super.onCommand(command);
        } else if (command == this.captchaImage) {
            this.loadCaptcha();
        }
        return true;
    }

    /**
     * Paints the dialog frame and its commands.
     */
    public final void paintDialog(Graphics graphics) {
        int cx, cy, cw, ch;
        int tx, ty;

        // Push.
        cx = graphics.getClipX();
        cy = graphics.getClipY();
        cw = graphics.getClipWidth();
        ch = graphics.getClipHeight();

        tx = graphics.getTranslateX();
        ty = graphics.getTranslateY();

        graphics.clipRect(this.dialogX, this.dialogY, this.dialogWidth, this.dialogHeight);

        ColorUtil.drawBackdrop(graphics, this.dialogX, this.dialogY, this.dialogWidth, this.dialogHeight);

        graphics.setColor(0xFFFFFF);
        graphics.fillRect(this.dialogX + 10, this.dialogY + 10, this.dialogWidth - 20, this.dialogHeight - 20);

        graphics.setColor(0xF2F2F2);
        graphics.fillRect(this.dialogX + 10, this.dialogY + this.dialogHeight - 10 - this.buttonAreaHeight,
                this.dialogWidth - 20, this.buttonAreaHeight);
        graphics.setColor(0xCCCCCC);
        graphics.drawLine(this.dialogX + 10, this.dialogY + this.dialogHeight - 10 - this.buttonAreaHeight, this.dialogX
                + this.dialogWidth - 10, this.dialogY + this.dialogHeight - 10 - this.buttonAreaHeight);

        graphics.setColor(0x4C96D4);
        graphics.drawRect(this.dialogX + 10, this.dialogY + 10, this.dialogWidth - 20, this.dialogHeight - 20);

        // paint the commands
        if (this.commands != null) {
            graphics.translate(this.dialogX, this.dialogY);
            for (int i = 0; i < this.commands.length; i++) {
                this.commands[i].paintFill(graphics);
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
        for (int i = 0; i < this.commands.length; i++) {
            if (this.commands[i] == this.focusedItem) {
                this.commands[i].setHighlighted(true);

                if (this.commands[i] == this.yesButton) {
                    this.yesButton.theme = 0;
                    this.yesButton.onAction();
                    this.noButton.theme = 1;
                    this.noButton.onAction();
                } else if (this.commands[i] == this.noButton) {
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
                this.commands[i].setHighlighted(false);
            }
        }
    }

    /**
     * Callback for when a key is pressed.
     * 
     * @param key
     *            The key that was pressed.
     */
    public final void onKeyPressed(int key) {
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
    public final void onKeyReleased(int key) {
        switch (key) {
            case -2:
                // Move focus down.
                if (this.focusedItem != null) {
                    // Go from image to code.
                    if (this.focusedItem.tag == 32) {
                        this.focusedItem = this.codeField;
                    // Go from code to buttons.
                    } else if (this.focusedItem.tag == 16) {
                        this.focusedItem = this.yesButton;
                    }
                }
                this.updateFocus();
                break;
            case -1:
                // Move focus up.
                if (this.focusedItem != null) {
                    if (this.focusedItem.tag == 16) {
                        this.focusedItem = this.captchaImage;
                    // Go from buttons to code.
                    } else if (this.focusedItem.tag == 1 || this.focusedItem.tag == 2) {
                        this.focusedItem = this.codeField;
                    }
                }
                this.updateFocus();
                break;
            case -3:
                // Move focus left, from the cancel button to the send button.
                if (this.focusedItem != null) {
                    if (this.focusedItem.tag == 2) {
                        this.focusedItem = this.yesButton;
                    }
                }
                this.updateFocus();
                break;
            case -4:
                // Move focus right, from the send button to the cancel button.
                if (this.focusedItem != null) {
                    if (this.focusedItem.tag == 1) {
                        this.focusedItem = this.noButton;
                    }
                }
                this.updateFocus();
                break;
            case -5:
                // Click the focused item.
                if (this.focusedItem != null) {
                    this.focusedItem.setPressed(false);
                    this.focusedItem.fireChanged();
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
    public final void onObject(NetworkRequest request, NetworkError error) {
        try {
            this.captchaImage.image = null;
            this.captchaImage.setShowOverlay(false);
            this.captchaImage.onAction();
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
    public final void onResponse(NetworkRequest request, byte[] data) {
        try {
            Image image = null;
            try {
                image = Image.createImage(data, 0, data.length);
            } catch (Exception e) {
                // Empty.
            }

            this.captchaImage.image = image;

            // Notify the UI that image has loaded.
            this.captchaImage.setShowOverlay(false);
            this.captchaImage.onAction();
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
    public final boolean acceptConnection(NetworkRequest request,
            HttpConnection connection) {
        return true;
    }

    /**
     * Listener callback for onDismiss events. Cancels pending requests of this
     * dialog.
     */
    public final void onDismiss() {
        NetworkThread.getInstance().cancelJobsFor(this);
        super.onDismiss();
    }

    /**
     * Callback for a change on an InputDialog control. Puts the stored code
     * back into the code field.
     * 
     * @param item
     *            The item that was changed.
     */
    public final void onItemChanged(InputDialog item) {
        if (item.tag == 16) {
            this.codeField.text = this.code;
            this.codeField.onAction();
        }
    }

    /**
     * Determines if a particular text item should be handled.
     * 
     * @param item
     *            The item to check.
     * @return Always true.
     */
    public final boolean handleItem(InputDialog item) {
        return true;
    }

    /**
     * Stores the text of the code field as the entered code.
     * 
     * @param item
     *            The item to check.
     * @return Always true.
     */
    public final boolean isSelectable(InputDialog item) {
        if (item.tag == 16) {
            this.code = item.text;
        }
        return true;
    }
}
