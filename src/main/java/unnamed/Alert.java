/*
 * A modal dialog drawn over the screen, at most five sixths of the screen width and three quarters
 * of its height, and centred. It shows either one Ok button or, for type 2, a yes and a no button;
 * their kinds 0, 1 and 2 reach the AlertListener as the command. The title text is a MessageItem,
 * or a ScrollPane when it would not fit, and pointer events and scroll keys go to that ScrollPane
 * first. handleItemAction tells the listener before and after asking M2CScreen to dismiss the dialog.
 */
package unnamed;

import com.vk.main.DeviceConfig;
import com.vk.main.M2CScreen;
import com.vk.main.Strings;
import javax.microedition.lcdui.Graphics;

public class Alert extends Component implements ActionListener {

    protected String title;
    /**
     * type picks the buttons, where 2 means yes and no, and the panel colours used in paint.
     */
    protected int type;
    protected AlertListener listener;

    /**
     * Width inside the 10-pixel margin on each side.
     */
    protected int innerWidth;
    /**
     * Height of the button band at the bottom: the button height plus 6.
     */
    protected int footerHeight;

    private SoftKey okButton;
    protected MessageItem messageLabel;
    protected SoftKey yesButton;
    protected SoftKey noButton;
    private ScrollPane scrollText;

    protected String yesLabel = Strings.localize("Yes");
    protected String noLabel = Strings.localize("No");
    private String okLabel = Strings.localize("Ok");

    /**
     * Builds an Ok-only dialog with no title at the full default size.
     */
    public Alert() {
        title = null;
        type = 0;
        listener = null;
        
        // For example, a 240x320 screen gives a dialog 200 wide and 240 high.
        final int height = 3 * M2CScreen.getInstance().getScreenHeight() / 4;
        final int width = 5 * M2CScreen.getInstance().getScreenWidth() / 6;
        
        setSize(width, height);
        // Uses this.width and this.height, set by setSize just above, to centre the dialog.
        setPosition(M2CScreen.getInstance().getScreenWidth() / 2 - this.width / 2, M2CScreen.getInstance().getScreenHeight() / 2 - this.height / 2);
        
        innerWidth = width - 2 * 10;
        
        footerHeight = 0;

        okButton = new SoftKey(10 + 4, this.height - 10 - footerHeight + 3, innerWidth - 8, 0, 1);
        okButton.kind = 0;
        okButton.label.text = okLabel;
        okButton.listener = this;
        okButton.updateVisibility();
        okButton.refresh();
        addChild(okButton);

        // footerHeight can only be set once the button exists and its height is known.
        footerHeight = okButton.height + 6;
        okButton.setPosition(10 + 4, this.height - 10 - footerHeight + 3);

        onLayout();
    }
  
    /**
     * @param type Represents the nature of this notification to the user
     */
    public Alert(String title, int type, String bottomCenterLabel,
                 String bottomLeftLabel, String bottomRightLabel, AlertListener listener) {
        this.title = title;
        this.type = type;
        this.listener = listener;

        final int height = 3 * M2CScreen.getInstance().getScreenHeight() / 4;
        final int width = 5 * M2CScreen.getInstance().getScreenWidth() / 6;

        this.innerWidth = width - 2 * 10;
        this.footerHeight = 0;

        // Null labels keep the localized Yes and No.
        if (bottomLeftLabel != null) yesLabel = bottomLeftLabel;
        if (bottomRightLabel != null) noLabel = bottomRightLabel;
        
        if (this.type == 2) {
            // Each of the two buttons gets half the inner width after 12 pixels of gaps; for
            // example, innerWidth 180 gives 84.
            yesButton = new SoftKey(0, 0, (innerWidth - 3 * 4) / 2, 0, 1);
            // These kinds are what handleItemAction passes on as the command: 0 for Ok, 1 for yes, 2
            // for no.
            yesButton.kind = 1;
            yesButton.label.text = yesLabel;
            yesButton.listener = this;
            yesButton.updateVisibility();
            yesButton.refresh();

            noButton = new SoftKey(0, 0, (innerWidth - 3 * 4) / 2, 0, 0);
            noButton.kind = 2;
            noButton.label.text = noLabel;
            noButton.listener = this;
            noButton.updateVisibility();
            noButton.refresh();

            footerHeight = yesButton.getHeight() + 6;
        } else {
            okButton = new SoftKey(0, 0, innerWidth - 8, 0, 1);
            okButton.kind = 0;
            okButton.label.text = okLabel;
            okButton.listener = this;
            okButton.updateVisibility();
            okButton.refresh();

            footerHeight = okButton.getHeight() + 6;
        }

        // Without a title, the dialog keeps the full default height.
        int screenHeight = height;
        int labelWidth = width - 2 * 10;

        if (title != null) {
            messageLabel = new MessageItem(10, 10, labelWidth, 0);
            messageLabel.text = title;
            messageLabel.font = DeviceConfig.getInstance().getBoldFont();
            messageLabel.align = 1;
            messageLabel.maxLines = 0;
            messageLabel.updateVisibility();
            messageLabel.refresh();

            // Fits the dialog to the label: top margin, label, footer and bottom margin, for
            // example 10 + 40 + 30 + 10 = 90.
            screenHeight = 10 + messageLabel.height + footerHeight + 10;
            // text too tall for the dialog: show it in a scrollable area instead
            if (screenHeight > height) {
                screenHeight = height;
                // The height is clamped to the maximum, and the ScrollPane gets the space left
                // between the margins and the footer. The MessageItem is dropped, so only the
                // scroll area shows the title.
                scrollText = new ScrollPane(10, 10, labelWidth, screenHeight - 2 * 10 - footerHeight, this.title, null, DeviceConfig.getInstance().getBoldFont(), 1, 1);
                messageLabel = null;
            }
        }

        // Size is set before position so the centring uses the final width and height.
        super.setSize(width, screenHeight);
        super.setPosition(M2CScreen.getInstance().getScreenWidth() / 2 - this.width / 2,
                        M2CScreen.getInstance().getScreenHeight() / 2 - this.height / 2);

        if (okButton != null) {
            // Buttons sit 3 pixels into the footer band and 4 pixels in from the left margin.
            okButton.setPosition(10 + 4, this.height - 10 - footerHeight + 3);
            addChild(okButton);
        } else if ((yesButton != null) && (noButton != null)) {
            yesButton.setPosition(10 + 4, this.height - 10 - footerHeight + 3);
            addChild(yesButton);

            // The no button is aligned to the right margin.
            noButton.setPosition(this.width - 10 - 4 - noButton.width, this.height - 10 - footerHeight + 3);
            addChild(noButton);
        }

        if (messageLabel != null) {
            addChild(messageLabel);
        }

        onLayout();
    }

    /**
     * @param type Represents the nature of this notification to the user
     */
    public Alert(String title, int type, AlertListener listener) {
        this(title, type, null, null, null, listener);
    }
    
    /**
     * Saves the clip and translation so the children and the caller's later drawing see them
     * unchanged.
     */
    public void paint(Graphics g) {
        int prevClipX = g.getClipX();
        int prevClipY = g.getClipY();
        int prevClipW = g.getClipWidth();
        int prevClipH = g.getClipHeight();
        int prevTranslateX = g.getTranslateX();
        int prevTranslateY = g.getTranslateY();

        g.clipRect(x, y, width, height);

        // A backgroundColor of -1 skips the backdrop fill.
        if (backgroundColor != -1) {
            g.setColor(backgroundColor);
            g.fillRect(x, y, width, height);
        }

        Draw.fillLight(g, x, y, width, height);

        int bg = 0xffffff;
        int border = 0xffffff;
        // Colours depend on type; any other type keeps a white panel and border.
        switch (type) {
            case 0:
                bg = 15200761;
                border = 5019348;
                break;
            case 1:
                bg = 16773096;
                border = 15244168;
                break;
            case 2:
                bg = 16381671;
                border = 12496225;
                break;
        }

        // panel area
        g.setColor(bg);
        g.fillRect(x + 10, y + 10, width - 2 * 10, height - 2 * 10);

        // footer area
        g.setColor(0xf2f2f2);
        g.fillRect(x + 10, y + height - 10 - footerHeight, width - 2 * 10, footerHeight);
        g.setColor(0xcccccc);
        g.drawLine(x + 10, y + height - 10 - footerHeight, x + width - 10, y + height - 10 - footerHeight);

        g.setColor(border);
        g.drawRect(x + 10, y + 10, width - 2 * 10, height - 2 * 10);

        // paint title
        if (scrollText != null) {
            // ScrollPane positions are relative to the dialog, so the origin moves to the dialog
            // corner while it paints.
            g.translate(x, y);
            scrollText.paint(g);
            // Translating by the difference puts the origin back where it was before.
            g.translate(prevTranslateX - g.getTranslateX(), prevTranslateY - g.getTranslateY());
        }

        // The clip is restored before the children paint, so buttons and label draw with the
        // caller's clip.
        g.setClip(prevClipX, prevClipY, prevClipW, prevClipH);

        super.paint(g);
    }

    /**
     * command.kind, which is 0, 1 or 2 for the buttons built here, goes to both listener calls,
     * one before and one after the dismissal. The command always counts as handled.
     */
    public boolean handleItemAction(ListItem command) {
        if (listener != null) {
            listener.alertWillDismissWithCommand(this, command.kind);
        }

        M2CScreen.getInstance().dismissDialog();

        if (listener != null) {
            listener.alertDidDismissWithCommand(this, command.kind);
        }

        return true;
    }

    public final String getTitle() {
        return title;
    }

    public final int getType() {
        return type;
    }

    public final AlertListener getListener() {
        return listener;
    }

    /**
     * Pointer coordinates are made relative to the dialog for the ScrollPane; anything it does not
     * consume goes on to the child components.
     */
    public final boolean pointerPressed(int pointerX, int pointerY) {
        if (scrollText != null)
            if (scrollText.onPress(pointerX - x, pointerY - y)) return true;
        
        return super.handlePress(pointerX, pointerY);
    }

    public final boolean pointerDragged(int pointerX, int pointerY) {
        if (scrollText != null)
            if (scrollText.onDrag(pointerX - x, pointerY - y)) return true;

        return super.handleDrag(pointerX, pointerY);
    }

    public final boolean pointerReleased(int pointerX, int pointerY) {
        if (scrollText != null)
                    if (scrollText.onRelease(pointerX - x, pointerY - y)) return true;

        return super.handleRelease(pointerX, pointerY);
    }

    /**
     * Key code -5 only shows the target button as pressed; the action happens on release.
     */
    public void keyPressed(int keyCode) {
        switch (keyCode) {
            case -5:
                if (type == 2) {
                    // On a yes/no dialog, yes is the target while its state is 0; otherwise no is.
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

    public void keyReleased(int keyCode) {
        switch (keyCode) {
            case -5:
                if (type == 2) {
                    // Releasing notifies the same button that was shown as pressed.
                    if (yesButton.theme == 0) {
                        yesButton.setPressed(false);
                        yesButton.notifyListener();
                    } else {
                        noButton.setPressed(false);
                        noButton.notifyListener();                        
                    }
                } else {
                    okButton.setPressed(false);
                    okButton.notifyListener();
                }
                break;            
            // Key -4 moves the target from yes to no by setting yes to state 1 and no to state 0,
            // and -3 below does the reverse. Nothing changes if the target is already there.
            case -4:
                if (type == 2) {
                    if (yesButton.theme == 0) {
                        yesButton.theme = 1;
                        yesButton.refresh();
                        noButton.theme = 0;
                        noButton.refresh();
                    }
                }
                break;
            case -3:
                if (type == 2) {
                    if (yesButton.theme == 1) {
                        yesButton.theme = 0;
                        yesButton.refresh();
                        noButton.theme = 1;
                        noButton.refresh();
                    }
                }
                break;
            // These keys only scroll the title when it is shown in a ScrollPane.
            case -2: case -1:
                if (scrollText != null) scrollText.pageScroll(keyCode);
                break;
        }
    }
}
