/*
 * Hosts the application's screens on one full-screen MIDP canvas. The canvas paints the current
 * BaseScreen layer and, on top of it, a gradient title row with soft keys, a pop-up command list,
 * a dialog, a loading sprite and a progress bar. A background thread repeats roughly every 30 ms:
 * it advances the slide overlay, refreshes the layer, dialog and list, times soft-key long presses
 * and requests a repaint. Key and pointer input goes through a fixed precedence: input lock,
 * dialog, soft keys, list, then the layer. The single instance starts paused, so resume must be
 * called before anything is painted. initScreen must run before setTitle, setKeyIcons or paint,
 * because those use the panels it builds.
 */
package com.vk.main;

import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ListItem;
import unnamed.Component;
import unnamed.Alert;
import unnamed.SoftKey;
import unnamed.MessageDialog;
import unnamed.Command2;
import unnamed.ProgressItem;
import unnamed.BaseScreen;
import unnamed.ResponseListener;
import unnamed.Navigator;
import unnamed.SpriteView;
import unnamed.Log;
import unnamed.SlideTransition;
import unnamed.ImageFrame;
import unnamed.MessageItem;
import unnamed.ItemListener;
import unnamed.HttpResponse;
import unnamed.NetworkListener;
import unnamed.Draw;
import unnamed.ItemList;
import unnamed.AlertListener;
import unnamed.ServerRequest;
import unnamed.ActionListener;

public final class M2CScreen extends Canvas implements ResponseListener, NetworkListener, Runnable, ActionListener {
    /**
     * Gates sizeChanged: while false, size changes only reach Canvas and no layout is rebuilt.
     */
    public boolean initialized = false;

    /**
     * Created lazily by getInstance and cleared by stop, so the next getInstance builds a new
     * screen with its own thread.
     */
    private static M2CScreen instance = null;

    private Thread thread;

    /**
     * Receives painting, per-tick refreshes and any input that the dialog, soft keys or list do
     * not take.
     */
    private BaseScreen currentLayer     = null;
    /**
     * While overlayShown is set, the overlay is painted instead of the layer and advanced on each
     * tick until it stops running.
     */
    private SlideTransition overlay           = null;

    /**
     * Set while the loading sprite is visible. Every key and pointer handler returns at once while
     * it is set.
     */
    private boolean inputLocked;
    private boolean stopped;
    /**
     * While true, paint returns immediately and the loop sleeps one second per pass. The
     * constructor sets it.
     */
    private boolean paused;
    /**
     * showOverlay is ignored unless this is set. The loop clears it after an OutOfMemoryError.
     */
    private boolean overlayEnabled = false;
    private boolean overlayShown;
    private boolean useBackground = true;
    /**
     * Gradient image one title row high. When it is null the header is filled with a flat colour
     * instead.
     */
    private Image background;

    /**
     * Kept so the text can be reapplied after initScreen replaces titleBar.
     */
    private String title = "";
    private Component topPanel;
    private MessageItem titleBar;
    /**
     * initScreen sets this and bottomBarHeight to the same value: the larger of the two measured
     * heights.
     */
    private int titleBarHeight;
    private int bottomBarHeight;

    private SoftKey leftSoftKey;
    private SoftKey rightSoftKey;
    private Component bottomPanel;
    /**
     * The Command2 values last passed to setKeyIcons. They are saved and restored around the
     * command list.
     */
    private int leftKeyIcon;
    private int rightKeyIcon;

    /**
     * 0 when the screen is taller than wide, 2 otherwise. sizeChanged compares it to decide
     * whether to rebuild.
     */
    private int orientation = 0;
    private int screenWidth;
    private int screenHeight;

    /**
     * Painted over a dimmed screen. While dialogShown is set it receives all input.
     */
    private Alert dialog = null;
    private boolean dialogShown = false;

    /**
     * When visible, the sprite is painted instead of the dialog and input is locked.
     */
    private boolean spriteVisible;
    private SpriteView sprite;

    private boolean progressVisible;
    private ProgressItem progressBar;

    private boolean listShown = false;
    private ItemList itemList;
    private Command2[] listItems;
    /**
     * savedLeft and savedTop hold the left and right key icons from before openItemList switched
     * them to SELECT and CANCEL. They are reapplied when the list closes.
     */
    private int savedLeft;
    private int savedTop;

    private boolean useKeyMapping = true;
    /**
     * Only one key is tracked at a time. Further presses are ignored until a release clears this
     * flag.
     */
    private boolean keyHeld = false;
    /**
     * Press times for the soft keys. The run loop sets the matching Triggered flag once a key has
     * been held for 2000 ms.
     */
    private long leftKeyPressTime = 0;
    private boolean leftKeyLongPress = false;
    private long rightKeyPressTime = 0;
    private boolean rightKeyHeld = false;
    private boolean leftLongPressTriggered = false;
    private boolean rightLongPressTriggered = false;
    /**
     * Pointer counterpart of keyHeld: a second pointer-down is ignored until the next pointer-up.
     */
    private boolean pointerHeld = false;
    /**
     * Set when a pointer press misses the open list, so that the following release closes it.
     */
    private boolean pointerOutsideList = false;

    private static boolean debugEnabled = false;
    /**
     * accept keeps at most this many wrapped lines in logLines, dropping the oldest first.
     */
    private int maxLogLines = 50;
    private int logStep = 1;
    private Vector logLines = new Vector();

    /**
     * Private constructor, reached through getInstance. The thread starts here, but paused is
     * true, so the loop idles and paint returns until resume is called.
     */
    private M2CScreen() {
        // Full-screen mode is set before the size is read, so getHeight and getWidth report the
        // whole display.
        setFullScreenMode(true);

        int h = getHeight();
        int w = getWidth();
        if ( h > w ){
            orientation = 0;
        } else {
            orientation = 2;
        }
        screenHeight = h;
        screenWidth = w;

        stopped = false;
        paused = true;

        thread = new Thread(this);
        thread.start();
    }

    /**
     * Builds the title bar, both soft keys, the two panels, the loading sprite and the header
     * background for the current size. sizeChanged calls it again after an orientation flip. An
     * exception is logged and leaves whatever was built so far in place.
     */
    public final void initScreen(){
        try {
            Log.info("M2CScreen.init");

            // The icon caches are emptied at every build, including the rebuild after an
            // orientation change.
            Icons.clearCache();
            Icons.clearImages();

            int h = getHeight();
            int w = getWidth();
            if ( h > w ){
                orientation = 0;
            } else {
                orientation = 2;
            }
            screenHeight = h;
            screenWidth = w;

            // create the title bar.
            titleBar = new MessageItem(0, 0, screenWidth, 0);
            // Placeholder text, so the height read after onAction reflects the bold font. The real
            // title is applied later through setTitle.
            titleBar.text = "TITLE";
            titleBar.font = DeviceConfig.getInstance().getBoldFont();
            titleBar.textColor = 0x00FFFFFF;
            titleBar.align = 1;
            titleBar.maxLines = 2;
            titleBar.updateVisibility();
            titleBar.onAction();
            titleBarHeight = titleBar.getHeight();

            // create the bottom bar.
            int softKeyWidth = Settings.getInstance().themeIndex == 1 ? 48 : 20;
            leftSoftKey = new SoftKey(0, 0, softKeyWidth, 0, 0);
            // The LSK and RSK placeholders exist only for measuring and are cleared further down.
            // Kinds 23 and 24 let handleItemAction tell the two keys apart.
            leftSoftKey.label.text = "LSK";
            leftSoftKey.listener = this;
            leftSoftKey.kind = 23;
            leftSoftKey.updateVisibility();
            leftSoftKey.onAction();

            rightSoftKey = new SoftKey(0, 0, softKeyWidth, 0, 0);
            rightSoftKey.label.text = "RSK";
            rightSoftKey.listener = this;
            rightSoftKey.kind = 24;
            rightSoftKey.updateVisibility();
            rightSoftKey.onAction();

            int softKeyHeight = leftSoftKey.getHeight();

            // The bar is the soft key height plus a 4-pixel margin: a 30-pixel key gives a
            // 34-pixel bar.
            bottomBarHeight = softKeyHeight +
                (
                4 +  // top/bottom margin
                0  // top/bottom border
                );

            rightSoftKey.label.text = "";
            rightSoftKey.onAction();

            leftSoftKey.label.text = "";
            leftSoftKey.onAction();

            // Both rows get the larger height. For example, a title of 28 and a bar of 34 make
            // both 34, so layout code can use either field.
            bottomBarHeight = titleBarHeight = Math.max(titleBarHeight, bottomBarHeight);

            topPanel = new Component(0, 0, screenWidth, titleBarHeight);
            topPanel.addChild(titleBar);

            // Created at the same origin and height as topPanel, so the soft keys share the header
            // row with the title and are painted over it.
            bottomPanel = new Component(0, 0, screenWidth, bottomBarHeight);
            bottomPanel.backgroundColor = 0xffffffff;

            // Centers the keys vertically. With a bar of 34 and keys of 30, they sit at y = 2.
            leftSoftKey.setPosition(4, (bottomBarHeight - softKeyHeight) / 2);
            rightSoftKey.setPosition(bottomPanel.getWidth() - 4 - rightSoftKey.getWidth(), (bottomBarHeight - softKeyHeight) / 2);

            bottomPanel.addChild(leftSoftKey);
            bottomPanel.addChild(rightSoftKey);
            bottomPanel.onLayout();

            // The title starts 1 pixel right of the left key. On a 240-pixel screen with 20-pixel
            // keys, x is 4 + 20 + 1 = 25 and the width is 240 - 8 - 40 - 2 = 190, ending just
            // before the right key at x = 216.
            titleBar.setPosition(leftSoftKey.getX() + leftSoftKey.getWidth() + 1, 0);
            titleBar.setSize(bottomPanel.getWidth() - 8 - 2*rightSoftKey.getWidth() - 2, bottomBarHeight);
            titleBar.onAction();

            // Reapplies the stored title and icons to the newly built objects.
            setTitle(title);

            setKeyIcons(leftKeyIcon, rightKeyIcon);

            // The loading image is cut into 32x32 frames. With a 32-pixel sprite on a 240x320
            // screen it is centred at (104, 144).
            sprite = new SpriteView(new ImageFrame(Image.createImage(Icons.getImage(Icons.LOADING_SPRITE, true)), 32, 32));
            sprite.setPosition(
                (screenWidth / 2) - sprite.getWidth() / 2,
                (screenHeight / 2) - sprite.getHeight() / 2
            );

            // Rebuilds the gradient for the new width, or drops it if the background is turned
            // off.
            setBackgroundEnabled(useBackground);

        } catch (Exception ex) {
            Log.error("screen init error: ", ex);
        }
    }

    /**
     * Rebuilds the layout only when the orientation flips. A size change that keeps the
     * orientation only reaches Canvas and leaves screenWidth and screenHeight as they were.
     */
    protected final void sizeChanged(int w, int h){
        Log.info("sizeChanged");

        if(!initialized){
            super.sizeChanged(w, h);
            return;
        }

        try{
            super.sizeChanged(w, h);

            // initScreen overwrites orientation, so the previous value is captured first.
            final int lastOrientation = orientation;
            final int newOrientation = h > w ? 0 : 2;

            Log.info("newOrientation: " + newOrientation + "\tlastOrientation: " + lastOrientation);

            if(newOrientation != lastOrientation){
                // remember the title prior to reinitializing the layout
                final String savedTitle = title;

                // remember the key icons, or the ones saved before the list was shown.
                int savedLeftIcon = leftKeyIcon;
                int savedRightIcon = rightKeyIcon;
                // While the list is open the keys show SELECT and CANCEL, so the icons saved
                // before the list opened are restored instead. The list itself is closed below.
                if(listShown){
                    savedLeftIcon = savedLeft;
                    savedRightIcon = savedTop;
                }

                // rebuild the layout objects for the new screen size.
                initScreen();

                Navigator.refresh();

                setTitle(savedTitle);
                setKeyIcons(savedLeftIcon, savedRightIcon);

                // recreate the alert if it was originally created.
                if(dialogShown && dialog != null){
                    if(dialog instanceof MessageDialog){
                        final MessageDialog oldDialog = (MessageDialog)dialog;
                        MessageDialog newDialog = new MessageDialog(
                                oldDialog.callbackId,
                                oldDialog.captchaUrl,
                                oldDialog.captchaImage.image,
                                oldDialog.getListener());
                        newDialog.setValue(oldDialog.getValue());
                        setDialog(newDialog);
                    } else {
                        showDialog(dialog.getTitle(), dialog.getType(), ((Alert)dialog).flags, dialog.getListener());
                    }
                }

                if(spriteVisible){
                    sprite.start();
                }

                // Hiding and then showing builds a new bar positioned for the new screen size.
                if(progressVisible){
                    hideProgress();
                    showProgress();
                }

                // The list is closed rather than relaid out. Its saved icons were already applied
                // above.
                if(listShown){
                    closeItemList();
                }
            }
        } catch (Exception e) {
            Log.error("size changed error: ", e);
        }
    }

    public final void setOverlayEnabled(boolean val) {
        overlayEnabled = val;
    }

    public static M2CScreen getInstance(){
        if (null == instance){
            instance = new M2CScreen();
        }
        return instance;
    }

    /**
     * Replaces any shown dialog, disposing it, and hides the sprite, which would otherwise be
     * painted instead of the dialog and keep input locked.
     */
    public final void setDialog(Alert dialog) {
        if (dialogShown) dismissDialog();
        if(spriteVisible) setSpriteVisible(false);

        this.dialog = dialog;
        dialogShown = true;
    }

    /**
     * iconType is stored in the alert's flags. The three-argument overload passes -1. Returns the
     * new alert so callers can adjust it.
     */
    public final Alert showDialog(String txt, int mode, int iconType, AlertListener listener) {
        if (dialogShown) dismissDialog();
        if(spriteVisible) setSpriteVisible(false);

        this.dialog = new Alert(txt, mode, listener);
        ((Alert)this.dialog).flags = iconType;
        dialogShown = true;
        return this.dialog;
    }

    public final Alert showDialog(String txt, int mode, AlertListener listener) {
        return showDialog(txt, mode, -1, listener);
    }

    /**
     * Expects a dialog to be present. Callers in this class check dialogShown before calling it.
     */
    public final void dismissDialog() {
        dialog.disposeChildren();
        dialog = null;

        System.gc();

        dialogShown = false;
    }

    public final boolean hasDialog() {
        return dialogShown;
    }

    /**
     * Maps a Command2 constant to its icon. Any other value, including 0, sets a null icon.
     */
    private static void setKeyIcon(SoftKey key, int icon) {
        Image image = null;
        if (icon == Command2.MENU) {
            image = Icons.getImage(Icons.ICON_MENU, false);
        } else if (icon == Command2.BACK) {
            image = Icons.getImage(Icons.ICON_BACK, false);
        } else if (icon == Command2.SELECT) {
            image = Icons.getImage(Icons.ICON_SELECT, false);
        } else if (icon == Command2.EXIT) {
            image = Icons.getImage(Icons.ICON_EXIT, false);
        } else if (icon == Command2.CANCEL) {
            image = Icons.getImage(Icons.ICON_CANCEL, false);
        } else if (icon == Command2.SEND) {
            image = Icons.getImage(Icons.ICON_SEND, false);
        } else if (icon == Command2.CLOSE) {
            image = Icons.getImage(Icons.ICON_CLOSE, false);
        }
        key.setIcon(image);
    }

    /**
     * Stores the values as well as applying them, so they can be saved around the list and
     * reapplied after a rebuild.
     */
    public final void setKeyIcons(int left, int right) {
        leftKeyIcon = left;
        rightKeyIcon = right;

        setKeyIcon(leftSoftKey, leftKeyIcon);
        setKeyIcon(rightSoftKey, rightKeyIcon);
    }

    /**
     * A null title is stored as an empty string.
     */
    public final void setTitle(String newTitle) {
        if (null == newTitle) {
            newTitle = "";
        }
        title = newTitle;
        titleBar.setText(title);
    }

    public final int getScreenHeight(){
        return screenHeight;
    }

    public final int getScreenWidth(){
        return screenWidth;
    }

    /**
     * Returns {x, y, width, height}: a 1-pixel inset of the area below the title row. On 240x320
     * with a 34-pixel row this is {1, 35, 238, 284}.
     */
    public final int[] getContentBounds(){
        return new int[]{1, titleBarHeight + 1, screenWidth - 2, screenHeight - titleBarHeight - 2};
    }

    public final void setKeyMapping(boolean val) {
        useKeyMapping = val;
    }

    public final void hideNotify() {
    }

    public final void showNotify() {
    }

    public final void setLayer(BaseScreen layer){
        currentLayer = layer;
    }

    public final BaseScreen getLayer(){
        return currentLayer;
    }

    /**
     * Renders the contents of the current layer in a new image. The screen overlay is not rendered.
     * @return screenshot image.
     */
    public final Image captureScreenshot(boolean includeOptionsPanel){
        final int[] cb = getContentBounds();
        final Image img = Image.createImage(cb[2], cb[3]);
        final Graphics g = img.getGraphics();

        if (null == currentLayer){
            return img;
        }

        g.translate(-cb[0], -cb[1]);
        clearContentArea(g);
        currentLayer.paintItems(g);

        return img;
    }

    /**
     * Renders the contents of a layer into a new image.
     * @return screenshot image.
     */
    public final Image renderLayer(BaseScreen layer){
        final int[] cb = getContentBounds();

        final Image img = Image.createImage(cb[2], cb[3]);

        final Graphics g = img.getGraphics();

        if (null == layer){
            return img;
        }

        g.translate(-cb[0], -cb[1]);

        clearContentArea(g);
        layer.paintItems(g);

        return img;
    }

    /**
     * Ignored while overlays are disabled. Otherwise the transition replaces the layer on screen
     * until it reports that it is no longer running.
     */
    public final void showOverlay(SlideTransition transition){
        if(overlayEnabled){
            overlay = transition;
            overlayShown = true;
        }
    }

    /**
     * Releases the transition's images before dropping it and requesting garbage collection.
     */
    private void hideOverlay(){
        overlay.clearImages();
        overlay = null;
        System.gc();
        overlayShown = false;
    }

    /**
     * Paints back to front, so later items cover earlier ones: content, then overlay or layer,
     * header, dimmed list, soft-key row, then either the sprite or the dialog, and finally the
     * progress bar. Any Throwable is logged so a failing component does not break the paint call.
     */
    public final void paint(Graphics g) {
        if (paused) return;

        try{
            clearContentArea(g);

            if(overlayShown){
                overlay.paint(g);
            } else if(null != currentLayer){
                currentLayer.paintItems(g);
            }

            // Draw header.
            int headerClipX = g.getClipX();
            int headerClipY = g.getClipY();
            int headerClipWidth = g.getClipWidth();
            int headerClipHeight = g.getClipHeight();
            g.clipRect(0, 0, screenWidth, titleBarHeight);
            if(background != null){
                // Anchor 20 is Graphics.TOP | Graphics.LEFT.
                g.drawImage(background, 0, 0, 20);
            } else {
                g.setColor(0x005A7FA6);
                g.fillRect(0, 0, screenWidth, titleBarHeight);
            }
            topPanel.paint(g);
            g.setClip(headerClipX, headerClipY, headerClipWidth, headerClipHeight);

            // Draw right panel list
            if(listShown){
                int x = itemList.getX();
                int y = itemList.getY();
                int w = itemList.getWidth();
                int h = itemList.getHeight();
                // Dimming starts below the header row. The soft-key row is painted afterwards and
                // stays undimmed.
                Draw.fillDimmed(g, 0, bottomBarHeight, screenWidth, screenHeight - bottomBarHeight);
                itemList.paint(g);

                // frame around the list
                int listClipX = g.getClipX();
                int listClipY = g.getClipY();
                int listClipWidth = g.getClipWidth();
                int listClipHeight = g.getClipHeight();
                // drawRect covers w + 1 by h + 1 pixels, so the clip is widened by one. The second
                // rectangle, one pixel inside, makes a 2-pixel frame.
                g.clipRect(x, y, w + 1, h + 1);
                g.setColor(0x001D4088);
                g.drawRect(x, y, w, h);
                g.drawRect(x + 1, y + 1, w - 2, h - 2);
                g.setClip(listClipX, listClipY, listClipWidth, listClipHeight);
            }

            bottomPanel.paint(g);

            // Dialog prevails over others.
            if(spriteVisible){
                Draw.fillDimmed(g, 0, 0, screenWidth, screenHeight);
                sprite.paint(g);
            } else if(dialogShown){
                Draw.fillDimmed(g, 0, 0, screenWidth, screenHeight);
                dialog.paint(g);
            }

            // The progress bar is painted last, above even the dialog.
            if(progressVisible){
                progressBar.paint(g);
            }

        }catch(Throwable exception){
            Log.error("M2CScreen.paint exception: ", exception);
        }
    }

    /**
     * Whitens everything below the header, including the rows the soft keys are drawn over.
     */
    private void clearContentArea(Graphics g){
        g.setColor(0x00FFFFFF);
        g.fillRect(0, titleBarHeight, screenWidth, screenHeight - titleBarHeight);
    }

    /**
     * Draws one line per header row, using the colour from the array makeGradient returns. A
     * 34-pixel row gives 34 lines.
     */
    private void setBackgroundEnabled(boolean val) {
        useBackground = val;
        if (!useBackground) {
            background = null;
            System.gc();
        } else {
            Image im = null;
            int w = screenWidth;
            int h = titleBarHeight;
            Graphics g;

            im = Image.createImage(w, h);
            g = im.getGraphics();

            int col1 = 0x00446F97;
            int col2 = 0x00154572;

            int[] bg = Draw.makeGradient(col1, col2, h);

            for (int i = 0; i < h; i++) {
                g.setColor(bg[i]);
                g.drawLine(0, i, w, i);
            }

            background = im;
        }
    }

    /**
     * Opens only when no dialog is shown and the current layer implements ItemListener and has
     * commands. The width is the widest command, capped at half the screen. The height is the sum
     * of command heights, capped at two thirds of the screen minus the bar: on 320 with a bar of
     * 34, at most 179.
     */
    public final void openItemList(int anchorX, int anchorY) {
        // do not show menu when modal dialog is up.
        if(dialogShown){
            return;
        }

        if (null == currentLayer || !(currentLayer instanceof ItemListener) || null == currentLayer.getCommands()) {
            return;
        }

        listItems = currentLayer.getCommands();
        int maxWidth = 0;
        int maxHeight = 0;
        Command2 selectedCommand = null;
        for (int i = 0; i < listItems.length; i++) {
            maxHeight += listItems[i].getHeight();
            maxWidth = Math.max(maxWidth, listItems[i].getWidth());
            // Routes taps on a command to handleItemAction.
            listItems[i].listener = this;
            if(i == 0){
                // select first command, for devices without pointer events.
                if(!DeviceConfig.getInstance().hasPointerEvents){
                    selectedCommand = listItems[i];
                }
            }
        }
        maxWidth = Math.min(maxWidth, screenWidth / 2);
        maxHeight = Math.min(maxHeight, 2 * screenHeight / 3 - bottomBarHeight);
        for (int i = 0; i < listItems.length; i++) {
            listItems[i].setSize(maxWidth, listItems[i].getHeight());
            listItems[i].refresh();
        }

        // The list is centred by default. An anchor within range replaces either coordinate.
        int listTop = (screenHeight - bottomBarHeight) / 2 - maxHeight / 2;
        int listLeft = (screenWidth - maxWidth) / 2;

        // take anchor into account.
        if(anchorY >= 0 && anchorY <= (screenHeight - bottomBarHeight)){
            listTop = anchorY + titleBarHeight;
            if(listTop + maxHeight + 1 > screenHeight - bottomBarHeight){
                // move the list up.
                listTop = screenHeight - bottomBarHeight - maxHeight - 1;
            }
            if(listTop < titleBarHeight){
                 listTop = titleBarHeight;
            }
        }

        final int[] cb = getContentBounds();

        // anchorX is relative to the content bounds. With cb {1, 35, 238, ...}, a width of 120 and
        // anchorX 200, the left edge is 201; 321 exceeds 239, so it moves to 1 + 238 - 120 - 1 =
        // 118.
        if(anchorX >= 0 && anchorX <= cb[2]){
            listLeft = anchorX + cb[0];
            if(listLeft + maxWidth > cb[0] + cb[2]){
                listLeft = cb[0] + (cb[2]) - maxWidth - 1;
            }
            if(listLeft < cb[0]){
                listLeft = cb[0];
            }
        }

        itemList = new ItemList(listLeft, listTop, maxWidth, maxHeight, 0, listItems);
        itemList.backgroundColor = 0x00FFFFFF;

        if(null != selectedCommand){
            itemList.select(selectedCommand);
        }

        // remember the key icons of the choice list.
        savedLeft = leftKeyIcon;
        savedTop = rightKeyIcon;
        setKeyIcons(Command2.SELECT, Command2.CANCEL);
        listShown = true;
    }

    /**
     * Does not restore the key icons. Callers do that through setKeyIcons beforehand.
     */
    private void closeItemList() {
        listItems = null;
        if (null != itemList) {
            itemList.dispose();
            itemList = null;
        }
        listShown = false;
    }

    /**
     * Each pass takes at least about 30 ms. Errors are caught per pass, so the loop keeps going
     * until stopped is seen at the end of a pass. Because continue in a do-while still checks the
     * condition, a paused loop also exits once stopped is set.
     */
    public final void run() {
        do {
            try {
                final long startTime = System.currentTimeMillis();

                if (paused) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                    continue;
                }

                // app-state driver
                if(spriteVisible){
                    sprite.isFocusable();
                }

                if(overlayShown){
                    overlay.advanceFrame();

                    if(!overlay.isRunning()){
                        hideOverlay();
                    }
                }

                if (null != currentLayer) {
                    currentLayer.refreshItems();
                }

                if (dialogShown) {
                    dialog.updateChildren();
                }

                if (listShown) {
                    itemList.updateChildren();
                }

                // The flag is only set after 2000 ms of holding with no list or dialog shown. A
                // press at t is triggered by the first pass at or after t + 2000. The action runs
                // on release.
                if(leftKeyLongPress) {
                    if (
                            !leftLongPressTriggered && !listShown && !dialogShown &&
                            (startTime - leftKeyPressTime >= 2000)
                    ) {
                        leftLongPressTriggered = true;
                    }
                }

                if(rightKeyHeld) {
                    if (
                        !rightLongPressTriggered && !listShown && !dialogShown &&
                        (startTime - rightKeyPressTime >= 2000)
                        ) {
                            rightLongPressTriggered = true;
                     }
                }

                // With a 12 ms pass the thread sleeps 18 ms. A pass of 30 ms or more does not
                // sleep.
                repaint();
                long duration = (System.currentTimeMillis() - startTime);
                if(duration < 30){
                    try {
                        Thread.sleep(30 - duration);
                    } catch (InterruptedException e) {
                        Log.error("Interrupted inside animation thread.", e);
                    }
                }
            } catch(OutOfMemoryError ex){
                if(overlayShown){
                    hideOverlay();
                }
                overlayEnabled = false;
                setBackgroundEnabled(false);
                Icons.clearImages();
                Icons.clearCache();
                Runtime.getRuntime().gc();
                Log.error("M2cScreen.run out of memory", ex);
            } catch(Throwable ex){
                Runtime.getRuntime().gc();
                Log.error("M2cScreen.run exception", ex);
            }
        } while(!stopped);
    }

    public final void pause() {
        paused = true;
    }

    /**
     * Clearing paused lets an idle loop run one more pass and then exit on stopped. Clearing
     * instance makes getInstance build a fresh screen.
     */
    public final void stop() {
        paused = false;
        stopped = true;
        thread = null;
        instance = null;
    }

    public final void resume() {
        paused = false;
    }

    private Command2 getSelectedItem() {
        if (null != itemList) {
            return (Command2) itemList.getSelected();
        }
        return null;
    }

    /**
     * @param keyCode
     * @return mapped key code or original code if no mapping applied.
     */
    private int mapKeyCode(int keyCode){
        if (useKeyMapping) {
            if (keyCode == 50 || keyCode == DeviceConfig.keyPrevious) {
                keyCode = -1;
            } else if (keyCode == 56 || keyCode == DeviceConfig.keyNext) {
                keyCode = -2;
            } else if (keyCode == 54 || keyCode == DeviceConfig.keyMenu) {
                keyCode = -4;
            } else if (keyCode == 52 || keyCode == DeviceConfig.keyBack) {
                keyCode = -3;
            } else if (keyCode == 53 || keyCode == DeviceConfig.keyClear) {
                keyCode = -5;
            } else if (keyCode == 49 || keyCode == DeviceConfig.leftSoftKey) {
                keyCode = -6;
            } else if (keyCode == 51 || keyCode == DeviceConfig.rightSoftKey) {
                keyCode = -7;
            } else if(keyCode == DeviceConfig.keyStar){
                keyCode = 42;
            } else if(keyCode == DeviceConfig.keyHash){
                keyCode = 35;
            }
        }
        return keyCode;
    }

    protected final void keyPressed(int keyCode) {
        try{
            if(inputLocked){
                return;
            }

            // A second key pressed while one is held is ignored. The next release of any key ends
            // the hold.
            if(keyHeld){
                // just ignore subsequent keydown events.
                return;
            }

            keyHeld = true;

            keyCode = mapKeyCode(keyCode);

            // dialog prevails over other views.
            if(dialogShown){
                dialog.keyPressed(keyCode);
                return;
            }

            // A soft-key press only records its state and time. Its action happens on release,
            // which also lets the run loop detect a long press.
            if(keyCode == -6){
                leftSoftKey.setPressed(true);
                leftKeyLongPress = true;
                leftKeyPressTime = System.currentTimeMillis();
                return;
            } else if(keyCode == -7){
                rightSoftKey.setPressed(true);
                rightKeyHeld = true;
                rightKeyPressTime = System.currentTimeMillis();
                return;
            }

            // While the list is open, -5 marks the selected command pressed and -1 or -2 move the
            // selection. Other keys are not passed to the layer.
            if (listShown) {
                switch (keyCode) {
                    case -5:
                        Command2 cmd = getSelectedItem();
                        if (cmd != null) {
                            cmd.setPressed(true);
                        }
                      return;
                    case -2:
                    case -1:
                        itemList.onKey(keyCode);
                        return;
                }
            }

            if (null != currentLayer) {
                if (!listShown) {
                    currentLayer.dispatchKey(keyCode);
                }
            }
        } catch(Throwable exception){
            Log.error("M2CScreen.keyPressed exception:", exception);
        }
    }

    /**
     * A left soft-key release after a long press calls Navigator.popTo with the current entry and
     * skips normal handling. A right one is simply swallowed.
     */
    protected final void keyReleased(int keyCode) {
        try{
            if(inputLocked){
                return;
            }

            if(!keyHeld){
                // just ignore key release events.
                return;
            }

            keyHeld = false;

            keyCode = mapKeyCode(keyCode);

            // dialog prevails over other views.
            if(dialogShown){
                dialog.keyReleased(keyCode);
                return;
            }

            // left
            if(keyCode == -6){
                leftSoftKey.setPressed(false);
                leftKeyLongPress = false;
                if(leftLongPressTriggered){
                    leftLongPressTriggered = false;
                    Navigator.popTo(Navigator.current, true);
                    return;
                }
            }
            // right
            if(keyCode == -7){
                rightSoftKey.setPressed(false);
                rightKeyHeld = false;
                if(rightLongPressTriggered){
                    rightLongPressTriggered = false;
                    return;
                }
            }

            // test the list after the soft keys.
            if (listShown) {
                switch (keyCode) {
                case -6:
                case -5: {
                    Command2 cmd = getSelectedItem();
                    if (cmd != null) {
                        final ItemListener listener = (ItemListener)currentLayer;
                        setKeyIcons(savedLeft, savedTop);
                        listener.commandSelected(cmd);
                        closeItemList();
                    }
                    return;
                }
                case -7:
                    setKeyIcons(savedLeft, savedTop);
                    closeItemList();
                    return;
                case -2:
                case -1:
                    itemList.onKeyReleased(keyCode);
                    return;
                }
            }

            // Soft-key releases without a list also reach the layer here as -6 or -7.
            if (null != currentLayer) {
                currentLayer.onKeyEvent(keyCode);
            }
        } catch(Throwable exception){
            Log.error("M2CScreen.keyReleased exception:", exception);
        }
    }

    public final void pointerPressed(int x, int y) {
        try{
            if(inputLocked){
                return;
            }

            if(pointerHeld){
                // just ignore subsequent pointer-down events.
                return;
            }

            pointerHeld = true;

            if(dialogShown){
                dialog.pointerPressed(x, y);
                return;
            }

            // if any of the soft keys is pressed.
            if(bottomPanel.handlePress(x, y)){
                if(leftSoftKey.isPressed()){
                    leftKeyLongPress = true;
                    leftKeyPressTime = System.currentTimeMillis();
                } else if(rightSoftKey.isPressed()){
                    rightKeyHeld = true;
                    rightKeyPressTime = System.currentTimeMillis();
                }
                return;
            }

            // A press inside the list is handled by the list. A press outside it is remembered so
            // the release can close the list.
            if(listShown){
                if(!itemList.handlePress(x, y)){
                    // pressed outside the list; it is closed on release.
                    pointerOutsideList = true;
                }
                return;
            }

            if(null != currentLayer){
                currentLayer.dispatchPress(x, y);
            }
        }catch(Throwable exception){
            Log.error("M2CScreen.pointerPressed exception:", exception);
        }
    }

    public final void pointerReleased(int x, int y) {
        try{
            if(inputLocked){
                return;
            }

            if(!pointerHeld){
                // just ignore pointer-up events that corresponds to an ignored pointer-down event.
                return;
            }

            pointerHeld = false;

            // dialog alert prevails over all classes.
            if(dialogShown){
                dialog.pointerReleased(x, y);
                return;
            }

            // Every non-dialog release reaches the soft-key row before the list or the layer.
            bottomPanel.handleRelease(x, y);

            // Once a long press has fired, all long-press state is reset on pointer-up.
            if(leftLongPressTriggered || rightLongPressTriggered){
                rightLongPressTriggered = false;
                leftKeyLongPress = false;
                leftLongPressTriggered = false;
                rightKeyHeld = false;
            }

            // The list closes only when the press also started outside it. The flag is reset
            // either way.
            if(listShown){
                if(!itemList.handleRelease(x, y)){
                    if(pointerOutsideList){
                        setKeyIcons(savedLeft, savedTop);
                        closeItemList();
                    }
                    // reset the state.
                    pointerOutsideList = false;
                }
                return;
            }

            if(null != currentLayer){
                currentLayer.dispatchRelease(x, y);
            }
        }catch(Throwable exception){
            Log.error("M2CScreen.pointerReleased exception:", exception);
        }
    }

    /**
     * Unlike press and release, drags are not filtered by pointerHeld.
     */
    public final void pointerDragged(int x, int y) {
        try{
            if(inputLocked){
                return;
            }

            if(dialogShown){
                dialog.pointerDragged(x, y);
                return;
            }

            // the pointer left the bottom bar: release the held soft keys.
            if(!bottomPanel.handleDrag(x, y)){
                if(leftKeyLongPress || rightKeyHeld){
                    leftKeyLongPress = false;
                    rightKeyHeld = false;
                }
            }

            if(listShown){
                itemList.handleDrag(x, y);
                return;
            }

            if(null != currentLayer){
                currentLayer.dispatchDrag(x, y);
            }
        }catch(Throwable exception){
            Log.error("M2CScreen.pointerDragged exception:", exception);
        }
    }

    /**
     * Kinds 23 and 24 come from the soft keys built in initScreen. They replay a press and release
     * of -6 or -7, so a tap follows the hardware-key path. Kinds 1024 and above are treated as
     * list commands and chosen as on a key release. Always returns true.
     */
    public final boolean handleItemAction(ListItem sender) {
        Log.info("componentAction: " + sender);

        if (sender.kind == 23) {
            keyPressed(-6);
            keyReleased(-6);
        } else if (sender.kind == 24) {
            keyPressed(-7);
            keyReleased(-7);
        } else if (sender.kind >= 1024) {
            Command2 cmd = (Command2) sender;
            if (null != cmd) {
                final ItemListener listener = (ItemListener)currentLayer;
                setKeyIcons(savedLeft, savedTop);
                listener.commandSelected(cmd);
                closeItemList();
            }
        }
        return true;
    }

    /**
     * Replaces any existing bar with one 14 pixels high, with 16-pixel side margins, 32 pixels
     * below centre. On 240x320 that is (16, 192, 208, 14).
     */
    public final void showProgress() {
        if(progressVisible){
            hideProgress();
        }
        progressVisible = true;
        int y = screenHeight / 2 + 32;
        int w = screenWidth - 32;
        progressBar = new ProgressItem(16, y, w, 14, 1);
        progressBar.loadBackground();
    }

    public final void hideProgress() {
        if(progressVisible){
            progressVisible = false;
            progressBar.releaseImage();
            progressBar = null;
        }
    }

    /**
     * Does nothing while the bar is hidden, and ignores values outside 0 to 1.
     */
    public final void setProgress(double relative) {
        if(progressVisible){
            if(relative >= 0 && relative <= 1){
                progressBar.fillRatio = relative;
            }
        }
    }

    /**
     * @return true if sprite is visible.
     */
    public final boolean isSpriteVisible(){
        return spriteVisible;
    }

    /**
     * Acts only on a real change. Showing the sprite closes the list, locks input and starts the
     * animation. Hiding it unlocks input.
     */
    public final void setSpriteVisible(boolean val){
        if(spriteVisible != val){
            spriteVisible = val;
            if(spriteVisible){
                closeItemList();
                inputLocked = true;
                sprite.start();
            } else {
                inputLocked = false;
                sprite.updateVisibility();
            }
        }
    }

    /**
     * Wraps the text to the screen width and appends the lines, then trims from the front. For
     * example, 48 stored lines plus 5 new ones make 53, so the 3 oldest are removed.
     */
    public final void accept(String text) {
        if (text == null) {
            return;
        }
        String[] lines = ImageFrame.wrapText(text, DeviceConfig.getInstance().getRegularFont(), screenWidth);
        if (lines != null) {
            for (int i = 0; i < lines.length; i++) {
                logLines.addElement(lines[i]);
            }
            while (logLines.size() > maxLogLines) {
                logLines.removeElementAt(0);
            }
        }
    }

    public final void onData(ServerRequest request, byte[] bytes) {
    }

    public final void onEvent(ServerRequest request, HttpResponse response) {
    }

    /**
     * Returns true for every request without inspecting the connection.
     */
    public final boolean onConnect(ServerRequest request, HttpConnection connection) {
        return true;
    }
}
