/*
 * Runs the application's single full-screen canvas: it paints a header, a soft-key footer, an
 * optional banner row and the current content component, then draws a popup menu, alert dialog,
 * spinner or progress bar on top. Key and pointer input goes to the topmost active layer first
 * (alert, soft keys, popup, banner hotkey) and only then to the current component. A thread
 * started by the constructor ticks about every 30 ms while not paused: it updates each layer,
 * times soft-key long presses, polls for a banner every two minutes and requests a repaint.
 * initScreen creates the header and footer widgets, so it must run before setTitle or
 * setSoftKeyLabels. Banner responses arrive through onResponse and change both the footer layout
 * and the content bounds.
 */
package com.vk.main;

import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ActionButton;
import unnamed.AlertDialog;
import unnamed.AlertListener;
import unnamed.AlertListener2;
import unnamed.AnimationItem;
import unnamed.CaptchaAlert;
import unnamed.ColorUtil;
import unnamed.HttpError;
import unnamed.ItemData;
import unnamed.ItemIds;
import unnamed.ItemList2;
import unnamed.Log;
import unnamed.LogSink;
import unnamed.MediaRow;
import unnamed.MenuScreen;
import unnamed.MoreInfoScreen;
import unnamed.NavigationController;
import unnamed.NetworkCallback;
import unnamed.NetworkThread;
import unnamed.Overlay;
import unnamed.ProgressImageItem;
import unnamed.Request2;
import unnamed.ResponseParser;
import unnamed.StringSorter;
import unnamed.UiContainer;
import unnamed.VkApi;
import unnamed.WrappedTextField;
import unnamed.Widget;
import unnamed.Widget2;

/**
 * Single shared screen obtained through getInstance; the private constructor only starts the
 * paused tick thread, and widgets are built later by initScreen.
 */
public final class MainScreen extends Canvas implements NetworkCallback, LogSink, Runnable, AlertListener2 {
	
	private Thread thread;	// animation thread
	private UiContainer currentComponent;	// current active component that owns the screen
	private Overlay overlay;	// overlay component
	
	/**
	 * Set only by setSpinnerVisible; while true every key and pointer handler returns before doing
	 * anything.
	 */
	private boolean inputBlocked;	// don't react to user input (while spinner is shown)
	private boolean stopped;
	private boolean paused;
	private boolean overlayShown;

	// background gradient vars
	private Image backgroundImage;
	private boolean gradientEnabled;
	
	// screen title (header) vars 
	private String title;	// screen title
	private int titleHeight; // title (header) height in pixels
	private Widget2 titleBar;
	private WrappedTextField titleLabel;
	
	// soft keys (footer) vars
	private int softKeyHeight;	// height in pixels of soft key bar
	private String leftLabel;	// left soft key label
	private String rightLabel;	// right soft key label
	private Widget2 softKeyBar;
	private ActionButton leftSoftKey;
	private ActionButton rightSoftKey;
	private ActionButton adSoftKey;
	
	// current screen size
	private int screenHeight;
	private int screenWidth;

	private String savedLeftLabel;	// saved left soft key
	private String savedRightLabel; // saved right soft key
	/**
	 * Derived by comparing height and width; a square screen counts as landscape (2).
	 */
	private int orientation;	// 0 - portrait, 2 - landscape

	private AlertDialog currentScreen;
	/**
	 * Kept in step with currentScreen by showScreen, openScreenWithFlag and closeScreen; most
	 * input and paint paths test this flag rather than the reference.
	 */
	private boolean hasScreen;
	
	// spinner 	
	private boolean spinnerVisible;
	private AnimationItem spinner;

	// progress indicator
	private boolean progressVisible;
	private ProgressImageItem progressBar;

	// popup menu variables
	private boolean popupVisible;
	/**
	 * Items of the popup menu being shown; null whenever the popup is closed.
	 */
	private ItemIds menuItems[];
	private ItemList2 popupMenu;

	// key handling
	private boolean keyMapping;
	/**
	 * Only one key is tracked at a time: a second press is ignored until a release clears this
	 * flag.
	 */
	private boolean keyDown;
	/**
	 * Press time and held flag per soft key; run compares the time with the current tick and sets
	 * the matching long-press flag once the key has been held for 2000 ms.
	 */
	private long leftKeyPressTime;
	private boolean leftKeyHeld;
	private long rightKeyPressTime;
	private boolean rightKeyHeld;
	private boolean leftLongPressFired;
	private boolean rightLongPressFired;

	// pointer
	private boolean pointerDown;
	/**
	 * Records that a pointer press landed outside the popup, so the matching release can close the
	 * menu.
	 */
	private boolean pointerOutsidePopup;

	// log for debugging ------------
	private static boolean enabled;
	/**
	 * Ring-buffer limit for logLines; appendLog drops the oldest lines beyond it.
	 */
	private int maxLogLines;
	private int unitStep;
	private Vector logLines;
	
	// first launch flag
	public boolean firstBannerLoad;
	
	private static MainScreen instance;
	
	/**
	 * Time of the last banner request; run repeats the request when 120000 ms have passed.
	 */
	private long lastAdCheckTime;
	/**
	 * True while banner polling is active: set by refreshBanner, cleared by disableBanner, and
	 * required before onResponse accepts a banner reply.
	 */
	private boolean adsRequested;
	/**
	 * Tells refreshBanner that the banner appeared, vanished or changed height, so every screen
	 * must be laid out again.
	 */
	private boolean bannerChanged;
	private boolean hasBanner;
	private MediaRow bannerAd;
	/**
	 * When false, sizeChanged only calls the superclass and the layout is never rebuilt.
	 */
	public boolean sizeChangeEnabled = false;
	
	/**
	 * Sets the defaults, reads the initial size and orientation, and starts the tick thread in the
	 * paused state, so paint draws nothing until resume is called.
	 */
	private MainScreen() {
		this.popupVisible = false;
		this.keyMapping = true;
		this.keyDown = false;
		this.leftKeyHeld = false;
		this.rightKeyHeld = false;
		this.leftLongPressFired = false;
		this.rightLongPressFired = false;
		this.pointerDown = false;
		this.pointerOutsidePopup = false;
		this.hasScreen = false;
		this.overlayShown = false;
		this.inputBlocked = false;
		
	    this.currentComponent = null;
		this.overlay = null;
		this.title = "";
		this.currentScreen = null;
		this.popupMenu = null;
		
		enabled = false;
		this.maxLogLines = 50;
		this.unitStep = 1;
		this.logLines = new Vector();
		
		this.firstBannerLoad = true;
		
		this.lastAdCheckTime = 0;
		this.hasBanner = false;
		this.adsRequested = false;
		this.gradientEnabled = true;
		this.orientation = 0;
		this.setFullScreenMode(true);
		
		// store current width and height
		int h = super.getHeight();
		int w = super.getWidth();
		if (h > w) {
			this.orientation = 0;
		} else {
			this.orientation = 2;
		}
		this.screenHeight = h;
		this.screenWidth = w;
		
		// stopped
		this.stopped = false;
		this.paused = true;
		
		// create and start animation thread
		this.thread = new Thread(this);
		this.thread.start();
	}
	
	/**
	 * Init screen layout after orientation or device change.
	 * init components sizes
	 */
	public final void initScreen() {
		// Rebuilds every size-dependent widget from the current canvas size and reapplies the
		// stored title, soft-key labels and banner position; any exception is logged and leaves
		// the screen partly built.
		try {
			
			Log.info("M2CScreen.init");
			
			// release cached images
			ImageCache.clearCache();
			ImageCache.clearImages();
			
			// store current width and height
			int h = super.getHeight();
			int w = super.getWidth();
			if (h > w) {
				this.orientation = 0;
			} else {
				this.orientation = 2;
			}
			this.screenHeight = h;
			this.screenWidth = w;
			
			// create header bar
			this.titleLabel = new WrappedTextField(0, 0, this.screenWidth, 0);
			// Placeholder text with up to two lines lets the label measure its height; that height
			// becomes titleHeight and sizes the header bar.
			this.titleLabel.text = "TITLE";
			this.titleLabel.font = Platform.getInstance().getBoldFont();
			this.titleLabel.textColor = 0x00ffffff;
			this.titleLabel.align = 1;
			this.titleLabel.maxLines = 2;
			this.titleLabel.updateVisibility();
			this.titleLabel.onAction();
			this.titleHeight = this.titleLabel.getHeight();
			
			this.titleBar = new Widget2(0, 0, this.screenWidth, this.titleHeight);
			this.titleBar.addChild(this.titleLabel);
			this.setTitle(this.title);

			// create soft key bar
			int pW = (this.screenWidth / 2) - 2;
			this.leftSoftKey = new ActionButton(0, 0, pW, 0, 0);
			this.leftSoftKey.label.text = "LSK";
			this.leftSoftKey.listener = this;
			// Tags 23 and 24 are how onComponentAction tells a tap on the left or right button
			// apart.
			this.leftSoftKey.tag = 23;
			this.leftSoftKey.updateVisibility();
			this.leftSoftKey.onAction();
			this.rightSoftKey = new ActionButton(0, 0, pW, 0, 0);
			this.rightSoftKey.label.text = "RSK";
			this.rightSoftKey.listener = this;
			this.rightSoftKey.tag = 24;
			this.rightSoftKey.updateVisibility();
			this.rightSoftKey.onAction();
			// Two extra pixels give the 1-pixel margin above and below the buttons, which are
			// placed at y=1.
			this.softKeyHeight = this.leftSoftKey.getHeight() + 2;
			this.softKeyBar = new Widget2(0, this.screenHeight - this.softKeyHeight, this.screenWidth,
					this.softKeyHeight);
			this.softKeyBar.backgroundColor = 0x00ffffff;	
			this.leftSoftKey.setPosition(1, 1);
			this.rightSoftKey.setPosition(this.softKeyBar.getWidth() - 1 - this.rightSoftKey.getWidth(), 1);
			this.softKeyBar.addChild(this.leftSoftKey);
			this.softKeyBar.addChild(this.rightSoftKey);
			this.softKeyBar.layoutChildren();
			// Reapplies labels stored before a rebuild; the buttons were just created with
			// placeholder text.
			setSoftKeyLabels(this.leftLabel, this.rightLabel);
			this.spinner = new AnimationItem(new StringSorter(Image.createImage(
					ImageCache.getImage(ImageCache.ICON_LOADING_ANIM, true)), 32, 32));
			// Centres the spinner on the whole screen; on a 240x320 screen a 32x32 spinner sits at
			// (104, 144).
			this.spinner.setPosition(this.screenWidth/2 - this.spinner.getWidth()/2,
					this.screenHeight/2 - this.spinner.getHeight()/2);
			
			if (this.bannerAd != null) {
				this.bannerAd.setSize(this.screenWidth, 0);
				this.bannerAd.label.font = Platform.getInstance().getNormalFont();
				this.bannerAd.updateVisibility();
				this.bannerAd.onAction();
				// The banner row sits directly above the soft-key bar.
				this.bannerAd.setPosition(0, (this.screenHeight - this.softKeyHeight) - this.bannerAd.getHeight());
			}
			
			this.layoutSoftKeys();
				
			// create background gradient
			this.updateBackground(this.gradientEnabled);
		} catch (Exception e) {
			Log.error("screen init error: ", e);
		}
	}
	
	/**
	 * Rebuilds the layout only when the orientation actually flips, then restores title, labels,
	 * dialog, spinner, progress bar and popup state on top of the fresh widgets.
	 */
	protected final void sizeChanged(int newWidth, int newHeight) {
		Log.info("sizeChanged");
		if (!this.sizeChangeEnabled) {
			super.sizeChanged(newWidth, newHeight);
			return;
		}
		try {
			super.sizeChanged(newWidth, newHeight);
			
			int newOrientation = this.orientation;
			int 
			oldOrientation = this.orientation;
			
			if (newHeight > newWidth) {
				newOrientation = 0;
			} else {
				newOrientation = 2;
			}
			
			Log.info("newOrientation: " + newOrientation + "\tlastOrientation: " 
					+ oldOrientation);
			
			if (newOrientation != oldOrientation) {
				// Captured before initScreen because the rebuild reads these fields and later
				// steps overwrite them.
				String t = this.title;
				String sl = this.leftLabel;
				String sr = this.rightLabel;
				// While the popup is open the live labels are the popup's Select/Cancel, so the
				// labels saved by openPopupMenu are the ones to restore.
				if (this.popupVisible) {
					sl = this.savedLeftLabel;
					sr = this.savedRightLabel;
				}
				this.initScreen();
				
				NavigationController.refresh();
				this.setTitle(t);
				this.setSoftKeyLabels(sl, sr);
				if (this.hasScreen && this.currentScreen != null) {
					// A captcha dialog is recreated with its image, listener and the code typed so
					// far; any other dialog is reopened with its title, style, flag and listener,
					// and the old one is dismissed inside openScreenWithFlag.
					if (this.currentScreen instanceof CaptchaAlert) {
						CaptchaAlert ca = (CaptchaAlert) this.currentScreen;
						CaptchaAlert ca2 = new CaptchaAlert(ca.callbackId, ca.captchaUrl, ca.captchaImage.normalImage,
								ca.getListener());
						ca2.setCode(ca.getCode());
						this.showScreen(ca2);
					} else {
						this.openScreenWithFlag(this.currentScreen.getTitle(), this.currentScreen.getStyle(),
								this.currentScreen.flag, this.currentScreen.getListener());
					}
				}
				
				if (this.spinnerVisible) {
					this.spinner.start();
				}
				
				if (this.progressVisible) {
					this.hideProgress();
					this.showProgress();
				}
				
				// The popup's size and position were computed for the old screen, so it is closed;
				// the saved labels were already applied above.
				if (this.popupVisible) {
					this.closePopupMenu();
				}
			}
					
		} catch (Exception e) {
			Log.error("size changed error: ", e);
		}
	}
	
	/**
	 * Enable/disable possibility to show component overlays
	 * 
	 * @param showOverlay
	 */
	public final void setCanShowOverlay(boolean showOverlay) {
		// When false, showOverlay ignores requests; run also forces this off after an
		// OutOfMemoryError.
		this.canShowOverlay = showOverlay;
	}
	
	private boolean canShowOverlay = false;
	
	/**
	 * Creates the screen lazily; after stop clears the field the next call builds a new screen
	 * with a new tick thread.
	 */
	public static MainScreen getInstance() {
		if (instance == null) {
			instance = new MainScreen();
		}
		return instance;
	}

	/**
	 * Shows alert screen
	 * @param dlg alert to show
	 */
	public final void showScreen(AlertDialog dlg) {
		// Only one dialog exists at a time: any open one is dismissed first, and the spinner is
		// hidden because paint would draw it over the dialog.
		if (this.hasScreen) {
			this.closeScreen();
		}
		
		// stop and hide spinner
		if (this.spinnerVisible) {
			this.setSpinnerVisible(false);
		}
		
		// show given alert
		this.currentScreen = dlg;
		this.hasScreen = true;
	}
	
	/**
	 * Opens alert message box with specified style and listener
	 * @return opened alert box
	 */
	public final AlertDialog openScreenWithFlag(String msg, int style, int flag, AlertListener listener) {
		// Same replacement rule as showScreen; the flag is stored on the dialog so sizeChanged can
		// recreate it with the same flag.
		if (this.hasScreen) {
			this.closeScreen();
		}
		
		// stop and hide spinner
		if (this.spinnerVisible) {
			this.setSpinnerVisible(false);
		}
		
		// create warning alert
		this.currentScreen = new AlertDialog(msg, style, listener);
        ((AlertDialog) this.currentScreen).flag = flag;
		this.hasScreen = true;
		
		return (AlertDialog) this.currentScreen;
	}
	
	/**
	 * Opens a dialog with flag -1.
	 */
	public final AlertDialog openScreen(String title, int style, AlertListener listener) {
		return this.openScreenWithFlag(title, style, -1, listener);
	}
	
	public final void closeScreen() {
		// Callers check isScreenOpen first, since this dereferences currentScreen.
		this.currentScreen.dismiss();
		this.currentScreen = null;
		System.gc();
		this.hasScreen = false;
	}
	
	public final boolean isScreenOpen() {
		return this.hasScreen;
	}
	
	/**
	 * Requires initScreen to have created the buttons; the strings are also stored so a rebuild
	 * can reapply them.
	 */
	public final void setSoftKeyLabels(String leftSoftKey, String rightSoftKey) {
		this.leftLabel = leftSoftKey;
		this.rightLabel = rightSoftKey;
		this.leftSoftKey.setLabel(leftSoftKey);
		this.rightSoftKey.setLabel(rightSoftKey);
	}
	
    public final void setTitle(String title) {
        // A null title is stored as an empty string so the rebuild in sizeChanged never passes
        // null to the label.
        if (title == null) {
            title = "";
        }
        this.title = title;
        this.titleLabel.setText(title);
    }	
	
	/**
	 * Returns screen height in pixels
	 */
	public final int getScreenHeight() { 
		return this.screenHeight;
	}
	
	/**
	 * Returns screen width in pixels
	 */
	public final int getScreenWidth() {
		return this.screenWidth;
	}
	
	/**
	 * Returns current screen bounds available for content
	 * 
	 * @return x, y, width, height
	 */
	public final int[] getContentBounds() {
		// Content sits inside a 1-pixel margin between header and footer, minus the banner row
		// when one is shown; at 240x320 with a 30-pixel header, a 30-pixel footer and no banner
		// the result is {1, 31, 238, 258}.
		int[] r = new int[4];
		r[0] = 1;
		r[1] = this.titleHeight + 1;
		r[2] = this.screenWidth - 2;
		r[3] = (this.screenHeight - this.titleHeight - this.softKeyHeight - 2)
		- ((this.hasBanner) ? this.bannerAd.getHeight() : 0);
		return r;
	}
	
	/**
	 * Enable predefined softkey and numpad constants mapping
	 */
	public final void setKeyMapping(boolean value) {
		this.keyMapping = value;
	}
	
    public final void hideNotify() {
    }
	
    public final void showNotify() {
    }
    
	/**
	 * Sets component that will handle user input and rendering
	 * 
	 * @param component
	 */
	public final void setCurrentComponent(UiContainer component) {
		// This component gets paint, the update tick and any input that no higher layer consumed.
		this.currentComponent = component;
	}
	
	/**
	 * Returns current component on the screen
	 */
	public final UiContainer getCurrentComponent() {
		return this.currentComponent;
	}
	
	/**
	 * Captures current screen to the off-screen image
	 */
	public final Image captureScreen(boolean copyOverlay) {
		// Renders the current content into an image the size of the content area; the translate
		// lets the component paint in screen coordinates while the content's top-left lands at
		// image (0,0).
		Image img = null;
		int[] bounds = this.getContentBounds();
		img = Image.createImage(bounds[2], bounds[3]);
		Graphics g = img.getGraphics();
	
		if (this.currentComponent != null) {
			g.translate(-bounds[0], -bounds[1]);
			this.clearContentArea(g);
			this.currentComponent.paint(g);
		}
		
		return img;
	}
	
	/**
	 * Captures screen for specified component to the off-screen image
	 * 
	 * @param component
	 */
	public final Image captureComponent(UiContainer component) {
		// Same as captureScreen but for any given component, such as one not yet current.
		Image img = null;
		int[] bounds = this.getContentBounds();
		img = Image.createImage(bounds[2], bounds[3]);
		Graphics g = img.getGraphics();
	
		if (component != null) {
			g.translate(-bounds[0], -bounds[1]);
			this.clearContentArea(g);
			component.paint(g);
		}
		
		return img;
	}	
	
	/**
	 * Shows specified overlay component
	 * 
	 * @param component
	 */
	public final void showOverlay(Overlay component) {
		// While an overlay is shown, paint draws it instead of the current component, and run
		// updates it until isFinished returns true.
		if (this.canShowOverlay) {
			this.overlay = component;
			this.overlayShown = true;
		}
	}
	
	// hide active overlay
	private void hideOverlay() {
		// Releases the overlay and asks for garbage collection; the overlay must be non-null when
		// this is called.
		this.overlay.release();
		this.overlay = null;
		System.gc();
		this.overlayShown = false;
	}
	
	/**
	 * Redraw screen contents
	 * @param g
	 */
	public final void paint(Graphics g) {
		// Nothing is drawn while paused. Layers are drawn back to front: content or overlay,
		// header, banner, popup, footer, then spinner or dialog, then progress bar.
		if (!this.paused) {
			try {
				// draw current component content
				this.clearContentArea(g);
				if (overlayShown) {
					this.overlay.paint(g);
				} else {
					if (this.currentComponent != null) {
						this.currentComponent.paint(g);	
					}
				}
				
				// draw title bar with its background
				int tx = g.getClipX();
				int ty = g.getClipY();
				int tw = g.getClipWidth();
				int th = g.getClipHeight();
				g.clipRect(0, 0, this.screenWidth, this.titleHeight);
				if (this.backgroundImage != null) {
					g.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				} else {
					g.setColor(0x005a7fa6);
					g.fillRect(0, 0, this.screenWidth, this.titleHeight);
				}
				this.titleBar.paint(g);
				g.setClip(tx, ty, tw, th);
				
				// draw banner
				if (this.hasBanner && this.bannerAd != null) {
					this.bannerAd.paintFill(g);
				}
				
				// draw popup menu
				if (this.popupVisible) {
                    int x = this.popupMenu.getX();
                    int y = this.popupMenu.getY();
                    int w = this.popupMenu.getWidth();
                    int h = this.popupMenu.getHeight();
                    // A ColorUtil gradient is drawn over everything above the footer before the
                    // popup, so the soft keys stay visible and active.
                    ColorUtil.drawGradient(g, 0, 0, this.screenWidth,
                            this.screenHeight - this.softKeyHeight);
					this.popupMenu.paint(g);
					int cx = g.getClipX();
					int cy = g.getClipY();
					int cw = g.getClipWidth();
					int ch = g.getClipHeight();
					// The clip is one pixel larger than the menu because drawRect(x, y, w, h)
					// covers w+1 by h+1 pixels; the second rectangle makes the border two pixels
					// thick.
					g.clipRect(x, y, w + 1, h + 1);
					g.setColor(0x001d4088);
					g.drawRect(x, y, w, h);
					g.drawRect(x + 1, y + 1, w - 2, h - 2);
					g.setClip(cx, cy, cw, ch);
				}
				
				// draw soft key bar
				this.softKeyBar.paint(g);
				
				// The spinner takes precedence over a dialog, and both are drawn after the footer
				// with a full-screen gradient beneath them.
				if (this.spinnerVisible) {
                    ColorUtil.drawGradient(g, 0, 0, this.screenWidth, this.screenHeight);
					this.spinner.paint(g);
				} else if (this.hasScreen) {
                    ColorUtil.drawGradient(g, 0, 0, this.screenWidth,
                            this.screenHeight);
					this.currentScreen.paintDialog(g);
				}
				
				// draw progress bar
				if (this.progressVisible) {	
					this.progressBar.paintFill(g);	
				}
				
			} catch (Throwable ex) {
				Log.error("M2CScreen.paint exception: ", ex);
			}
		}
	}
	
	/**
	 * Clears only the area between header and footer, which the current component is expected to
	 * fill.
	 */
	private void clearContentArea(Graphics g) {
		g.setColor(0x00ffffff);
		g.fillRect(0, this.titleHeight, this.screenWidth, 
				(this.screenHeight - this.titleHeight - this.softKeyHeight));		
	}
	
	/**
	 * When disabled, the image is dropped and paint falls back to a solid 0x5a7fa6 header;
	 * otherwise one horizontal line per pixel row draws a vertical gradient from 0x446f97 to
	 * 0x154572 over the header height.
	 */
	private void updateBackground(boolean enable) {
		this.gradientEnabled = enable;
		if (!this.gradientEnabled) {
			this.backgroundImage = null;
			System.gc();
			return;
		}
		
		int w = this.screenWidth;
		int h = this.titleHeight;
		
		// create canvas		
		Image img = Image.createImage(w, h);
		Graphics g = img.getGraphics();
		
		// build solid gradient colors
		int[] colors = ColorUtil.gradientColors(0x446f97, 0x154572, h);
		
		// pain solid color gradient
		for (int i = 0; i < h; i += 1) {
			g.setColor(colors[i]);
			g.drawLine(0, i, w, i);
		}
		
		this.backgroundImage = img;

	}
	
	/**
	 * Shows popup menu at specified coordinates 
	 * 
	 * @param x
	 * @param y
	 */
	public final void openPopupMenu(int x, int y) {
		// The popup opens only when no dialog is shown and the current component is a MenuScreen
		// that returns commands.
		if (this.hasScreen) {
			return;
		}
		
		if (this.currentComponent == null 
				|| !(this.currentComponent instanceof MenuScreen) 
				|| this.currentComponent.getCommands() == null) {
			return;
		}
		
		// get all items
		this.menuItems = this.currentComponent.getCommands();
		
		// calculate menu size
		int totalH = 0;
		int w = 0;
		int h = 0;
		ItemIds firstItem = null;
		// Sums item heights and finds the widest item; each item reports its action to this screen
		// so a tap reaches onComponentAction.
		for (int i = 0; i < this.menuItems.length; i++) {
			totalH += this.menuItems[i].getHeight();
			w = Math.max(w, this.menuItems[i].getWidth());
			this.menuItems[i].listener = this;
			if (i == 0) {
				// On devices without pointer events the first item is preselected so the keys have
				// a starting point.
				if (!Platform.getInstance().hasPointerEvents) {
					firstItem = this.menuItems[i];
				}
			}
		}
		// Width is capped at half the screen and height at two thirds of it minus the footer; on
		// 240x320 with a 30-pixel footer that is 120 and 213-30 = 183.
		w = Math.min(w, this.screenWidth/2);
		h = Math.min(totalH, 2*this.screenHeight/3 - this.softKeyHeight);
		
		// resize menu
		for (int i = 0; i < this.menuItems.length; i++) {
			this.menuItems[i].setSize(w, this.menuItems[i].getHeight());
			this.menuItems[i].onAction();
		}
		
		// default 
		int px = (this.screenWidth - w)/2;
		int py = (this.screenHeight - this.softKeyHeight)/2 - h/2;
		
		// calculate item position
		if (y >= 0 && y <= this.screenHeight - this.softKeyHeight) {
			// y is taken relative to the header, then clamped so the menu stays one pixel above
			// the footer and never above the header.
			py = y + this.titleHeight;
			if (py + h + 1 > this.screenHeight - this.softKeyHeight) {
				py = this.screenHeight - this.softKeyHeight - h - 1;
			}
			if (py < this.titleHeight) {
				py = this.titleHeight;
			}
		}
		int[] r = this.getContentBounds();
		if (x >= 0 && x <= r[2]) {
			// x is taken relative to the content bounds and pulled back inside them when the menu
			// would overflow on the right.
			px = r[0] + x;
			if (px + w > r[0] + r[2]) {
				px = r[0] + r[2] - w - 1;
			}
			if (px < r[0]) {
				px = r[0];
			}
		}

		// create menu
		this.popupMenu = new ItemList2(px, py, w, h, 0, this.menuItems);
		this.popupMenu.backgroundColor = 0x00ffffff;
		if (firstItem != null) {
			this.popupMenu.setSelectedItem(firstItem);
		}
		
		// change labels
		this.savedLeftLabel = this.leftLabel;
		this.savedRightLabel = this.rightLabel;
		this.setSoftKeyLabels(Localization.translate("Select"), Localization.translate("Cancel"));
		
		// show popup
		this.popupVisible = true;
		
	}

	// close popup menu
	private void closePopupMenu() {
		this.menuItems = null;
		if (this.popupMenu != null) {
			this.popupMenu.dispose();
			this.popupMenu = null;
		}
		this.popupVisible = false;		
	}
	
    /**
     * Tick loop: sleeps one second per pass while paused, otherwise does one frame of updates and
     * repaint, then sleeps out the rest of a 30 ms frame; errors are logged and the loop continues
     * until stopped.
     */
    public final void run() {		
		do {
			try {
				long t1 = System.currentTimeMillis();
				
				// just sleep in paused state
				if (this.paused) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
					continue;
				}
				
				// check unused banner ad and refresh it if needed.
				if (this.adsRequested && t1 - this.lastAdCheckTime >= 120000) {
					if (NetworkThread.getInstance().isIdle()) {
						this.lastAdCheckTime = t1;
						if (this.firstBannerLoad) {
							VkApi.getInstance().requestBaner(this);
						} else {
							VkApi.getInstance().requestPremiumBaner(this);
						}
					}
				}
				
				// update spinner
				if (this.spinnerVisible) {
					this.spinner.canFocus();
				}
				
				// update overlay if it's active
				if (this.overlayShown) {					
					this.overlay.update();
					if (this.overlay.isFinished()) {
						// throw away overlay instance
						this.hideOverlay();							
					}
				}
				
				// update current component
				if (this.currentComponent != null) {
					this.currentComponent.updateAll();
				}
								
				// update current screen
				if (this.hasScreen) {
					this.currentScreen.update();
				}
				
				// update popup menu list
				if (this.popupVisible) {
					this.popupMenu.update();
				}
				
				// handle hold timers for soft keys
				if (this.leftKeyHeld && !this.leftLongPressFired) {
					if (!this.popupVisible && !this.hasScreen) {
						if ((t1 - this.leftKeyPressTime) >= 2000) {
							this.leftLongPressFired = true;
						}						
					}
				}
				if (this.rightKeyHeld && !this.rightLongPressFired) {
					if (!this.popupVisible && !this.hasScreen) {
						if ((t1 - this.rightKeyPressTime) >= 2000) {
							this.rightLongPressFired = true;
						}						
					}
				}
							
				// redraw screen
				this.repaint();
				
				long t2 = System.currentTimeMillis();
				long delta = t2 - t1;
				// Frame pacing: if a frame took 12 ms the thread sleeps 18 ms; a frame of 30 ms or
				// more starts the next one at once.
				if (delta < 30) {
					// sleep for amount of time left
					try {
						Thread.sleep(30 - delta);
					} catch (InterruptedException e) {
						Log.error("Interrupted inside animation thread.", e);
					}
				}
				
			} catch (OutOfMemoryError e) {
				// cancel operation
				if (this.overlayShown)
					this.hideOverlay();

				// and turn off overlays immediately
				this.canShowOverlay = false;

				// turn off any image cache
				this.updateBackground(false);
				ImageCache.clearImages();
				ImageCache.clearCache();
				Runtime.getRuntime().gc();
				Log.error("M2cScreen.run out of memory",
						(OutOfMemoryError) e);

			} catch (Throwable t) {
				// clean up
				Runtime.getRuntime().gc();
				Log.error("M2cScreen.run exception", t);
			}
			
			// exit if stop requested
		} while (!this.stopped);
	}
	
    public final void pause() {
		this.paused = true;		
	}

    /**
     * Setting stopped makes run leave its loop after the current pass; clearing instance makes the
     * next getInstance build a new screen.
     */
    public final void stop() {
		// stop procedure
		this.paused = false;
		this.stopped = true;
		this.thread = null;
		instance = null;		
	}

    public final void resume() {
		this.paused = false;
			
	}
	
	private ItemIds getSelectedMenuItem() {
		ItemIds item = null;
		if (this.popupMenu != null)
			item = (ItemIds) this.popupMenu.getSelectedItem();
		return item;
	}
	
	// numpad and device keys act as navigation (-1 .. -5) and soft keys (-6, -7)
	private int mapKeyCode(int keyCode) {
		// Only when keyMapping is on; otherwise raw codes reach the handlers unchanged, and codes
		// that match no case pass through as they are.
		if (this.keyMapping) {
			if (keyCode == '2' || keyCode == Platform.keyLeftSoft) {
				keyCode = -1;
			} else if (keyCode == '8' || keyCode == Platform.keyRightSoft) {
				keyCode = -2;
			} else if (keyCode == '6' || keyCode == Platform.keyEndCall) {
				keyCode = -4;
			} else if (keyCode == '4' || keyCode == Platform.keyCall) {
				keyCode = -3;
			} else if (keyCode == '5' || keyCode == Platform.keyClear) {
				keyCode = -5;
			} else if (keyCode == '1' || keyCode == Platform.keyLeftSoftAlt) {
				keyCode = -6;
			} else if (keyCode == '3' || keyCode == Platform.keyRightSoftAlt) {
				keyCode = -7;
			} else if (keyCode == Platform.keyStar) {
				keyCode = '*';
			} else if (keyCode == Platform.keyHash) {
				keyCode = '#';
			}
		}
		return keyCode;
	}
	
    protected final void keyPressed(int keyCode) {
		try {
			// Blocked input, or a second key while one is already down, is ignored; keyDown pairs
			// each press with its release.
			if (this.inputBlocked) return;
			if (this.keyDown) return;
			this.keyDown = true;
			
			// map device keys if required
			keyCode = this.mapKeyCode(keyCode);
			
			// check alert screen first
			if (this.hasScreen) {
				this.currentScreen.onKeyPressed(keyCode);
				return;
			}
			
			// handle soft key press
			if (keyCode == -6) {
				this.leftSoftKey.setPressed(true);
				this.leftKeyHeld = true;
				this.leftKeyPressTime = System.currentTimeMillis();
				return;
			} else if (keyCode == -7) {
				this.rightSoftKey.setPressed(true);
				this.rightKeyHeld = true;
				this.rightKeyPressTime = System.currentTimeMillis();
				return;
			}
			
			// handle popup menu keys
			if (this.popupVisible) {
				// While the popup is open, select only highlights the chosen item and the two
				// navigation codes move through the list; other keys never reach the current
				// component.
				switch (keyCode) {
				case -5:
					ItemIds item = this.getSelectedMenuItem();
					if (item != null)
						item.setPressed(true);
					return;
				case -2:
				case -1:
					this.popupMenu.onKeyPressed(keyCode);
					return;					
				}
			}
			
			// handle banner hotkey
			if (keyCode == '0' && this.hasBanner && this.bannerAd != null) {
				this.bannerAd.setPressed(true);
				return;
			}
			
			// send all other keys to current component
			if (this.currentComponent != null && !this.popupVisible) {
				this.currentComponent.notifyKey(keyCode);
			}
			return;

		} catch (Throwable self) {
			Log.error("M2CScreen.keyPressed exception:", self);
		}
		
    }

    /**
     * Mirrors keyPressed, with the same layer order; most actions happen here on release.
     */
    protected final void keyReleased(int keyCode) {
		try {
			if (this.inputBlocked) return;
			if (!this.keyDown) return;
			this.keyDown = false;
			
			// map device keys if required
			keyCode = this.mapKeyCode(keyCode);
			
			// check alert screen first
			if (this.hasScreen) {
				this.currentScreen.onKeyReleased(keyCode);
				return;
			}

			// handle soft key press
			if (keyCode == -6) {
				this.leftSoftKey.setPressed(false);
				this.leftKeyHeld = false;
				// A release after a left long press is swallowed; after a right long press it pops
				// navigation back to the current entry instead of the normal right-key action.
				if (this.leftLongPressFired) {
					this.leftLongPressFired = false;
					return;
				}
			}
			if (keyCode == -7) {
				this.rightSoftKey.setPressed(false);
				this.rightKeyHeld = false;
				if (this.rightLongPressFired) {
					this.rightLongPressFired = false;
                    NavigationController.popTo(NavigationController.current, true);
					return;
				}
			}

			// handle popup menu keys
			if (this.popupVisible) {
				// With the popup open, left soft key or select confirms the selected item: labels
				// are restored before onItemSelected so the handler can set its own, then the menu
				// closes; the right soft key cancels.
				switch (keyCode) {
				case -6:
				case -5: {
					ItemIds item = this.getSelectedMenuItem();
					if (item != null) {
						MenuScreen component = (MenuScreen) this.currentComponent;	
						this.setSoftKeyLabels(this.savedLeftLabel, this.savedRightLabel);
						component.onItemSelected(item);						
						this.closePopupMenu();
					
					}
					return;
				}
				case -7:
					this.setSoftKeyLabels(this.savedLeftLabel, this.savedRightLabel);
					this.closePopupMenu();
					return;
				case -2:
				case -1:
					this.popupMenu.onKeyReleased(keyCode);
					return;
				}
			}
			
			if (keyCode == '0' && this.hasBanner && this.bannerAd != null) {
				this.bannerAd.setPressed(false);
				this.showBannerInfo();
				return;
			}
			
			// send all other keys to current component
			if (this.currentComponent != null) {
				this.currentComponent.onKeyEvent(keyCode);
			}
			return;

		} catch (Throwable self) {
			Log.error("M2CScreen.keyReleased exception:", self);
		}
    }

    /**
     * Dispatches a press to the topmost layer that wants it: dialog, soft-key bar, popup, then
     * current component.
     */
    public final void pointerPressed(int x, int y) {
		try {
			if (this.inputBlocked) return;
			if (this.pointerDown) return;
			this.pointerDown = true;
			
			// send pointer event to alert screen
			if (this.hasScreen) {
				this.currentScreen.handlePointerPressed(x, y);
				return;
			}
			
			// send to soft key bar
			if (this.softKeyBar.handlePointerPressed(x, y)) {
				// check for long press handling
				if (this.leftSoftKey.isPressed()) {
					this.leftKeyHeld = true;
					this.leftKeyPressTime = System.currentTimeMillis();					
				} else if (this.rightSoftKey.isPressed()) {
					this.rightKeyHeld = true;
					this.rightKeyPressTime = System.currentTimeMillis();
				}
				return;
			}
			
			// send pointer pressed action to popup
			if (this.popupVisible) {
				// A press that misses the popup is remembered rather than closing the menu at
				// once, so the release decides.
				if (!this.popupMenu.handlePointerPressed(x, y)) {
					this.pointerOutsidePopup = true;
				}
				return;
			}
			
			// send pointer pressed event to current component
			if (this.currentComponent != null) {
				this.currentComponent.onPointerPressed(x, y);
			}
			return;

		} catch (Throwable self) {
			Log.error("M2CScreen.pointerPressed exception:", self);
		}
    }

    public final void pointerReleased(int x, int y) {
		try {
			if (this.inputBlocked) return;
			if (!this.pointerDown) return;
			this.pointerDown = false;
			
			// send pointer event to alert screen
			if (this.hasScreen) {
				this.currentScreen.handlePointerReleased(x, y);
				return;
			}
			
			// send to soft key bar
			this.softKeyBar.handlePointerReleased(x, y);
			
			// reset long press state if it fired
			if (this.leftLongPressFired || this.rightLongPressFired) {
				this.rightLongPressFired = false;
				this.leftKeyHeld = false;
				this.leftLongPressFired = false;
				this.rightKeyHeld = false;
			}
			
			// handle popup menu events
			if (this.popupVisible) {
				// The menu closes only if the release is not handled by the popup and the matching
				// press started outside it.
				if (!this.popupMenu.handlePointerReleased(x, y)) {
					// close menu
					if (this.pointerOutsidePopup) {
						this.setSoftKeyLabels(this.savedLeftLabel, this.savedRightLabel);
						this.closePopupMenu();						
					}
					this.pointerOutsidePopup = false;
				}
				return;
			}

			// send pointer released event to current component
			if (this.currentComponent != null) {
				this.currentComponent.onPointerReleased(x, y);
			}
			return;

		} catch (Throwable self) {
			Log.error("M2CScreen.pointerReleased exception:", self);
		}
    }

    public final void pointerDragged(int x, int y) {
		try {
			if (this.inputBlocked) return;
			
			// send pointer event to alert screen
			if (this.hasScreen) {
				this.currentScreen.handlePointerDragged(x, y);
				return;
			}

			// send to soft key bar
			if (!this.softKeyBar.handlePointerDragged(x, y)) {
				if (this.leftKeyHeld || this.rightKeyHeld) {	// reset long press timer
					this.leftKeyHeld = false;
					this.rightKeyHeld = false;
				}
			}
			
			// handle popup menu events
			if (this.popupVisible) {
				this.popupMenu.handlePointerDragged(x, y);
				return;
			}

			// send pointer dragged event to current component
			if (this.currentComponent != null) {
				this.currentComponent.onPointerDragged(x, y);
			}
			return;

		} catch (Throwable self) {
			Log.error("M2CScreen.pointerDragged exception:", self);
		}
    }
	
	/**
	 * Soft-key button taps are replayed as a press and release of codes -6 or -7 so they follow
	 * the physical-key path; widgets tagged 1024 or more are treated as popup items and 256 is the
	 * ad button.
	 */
	public final boolean onComponentAction(Widget component) {
		Log.info("componentAction: " + component);
		
		if (component.tag == 23) {
			this.keyPressed(-6);
			this.keyReleased(-6);
		} else if (component.tag == 24) {
			this.keyPressed(-7);
			this.keyReleased(-7);
		} else if (component.tag >= 1024) {
			ItemIds item = (ItemIds) component;
			if (item != null) {
				MenuScreen screen = (MenuScreen) this.currentComponent;	
				this.setSoftKeyLabels(this.savedLeftLabel, this.savedRightLabel);
				screen.onItemSelected(item);						
				this.closePopupMenu();				
			}
		} else if (component.tag == 256) {
			this.showBannerInfo();
		}

		return true;
	}
	
	/**
	 * A new bar is always created; it spans the screen with 16-pixel margins, is 14 pixels high
	 * and sits 32 pixels below the centre.
	 */
	public final void showProgress() {
		if (this.progressVisible) {
			this.hideProgress();
		}
		
		this.progressVisible = true;
		int top = this.screenHeight/2 + 32;
		int pW = this.screenWidth - 32;
		this.progressBar = new ProgressImageItem(16, top, pW, 14, 1);
		this.progressBar.onAction();
	}
	
	public final void hideProgress() {
		if (this.progressVisible) {
			this.progressVisible = false;
			this.progressBar.clearListener();
			this.progressBar = null;
		}
	}
	
    /**
     * Ratios outside 0..1, or calls made while no bar is shown, are ignored.
     */
    public final void setProgress(double ratio) {
		if (this.progressVisible && ratio >= 0 && ratio <= 1) {
			this.progressBar.fillRatio = ratio;
		}
	}
	
    /**
     * Only a real change acts: showing closes any popup and blocks all input, hiding unblocks it.
     */
    public final void setSpinnerVisible(boolean visible) {
		if (this.spinnerVisible != visible) {
			this.spinnerVisible = visible;
			if (this.spinnerVisible) {	
				// start and display spinner
				this.closePopupMenu();
				this.inputBlocked = true;
				this.spinner.start();
			} else {
				// stop and hide spinner
				this.inputBlocked = false;
				this.spinner.updateVisibility();
			}
		}
    }

    /**
	 * Display specified message in client
	 * 
	 * @param message
	 */
    public final void appendLog(String message) {
		// Each message is wrapped to the screen width, and only the newest maxLogLines lines are
		// kept; with 48 stored and 5 new, the 3 oldest are dropped.
		if (message == null) return;
		// generate wrapped text from message
		String[] lines = StringSorter.wrapText(message, Platform.getInstance().getNormalFont(), this.screenWidth);
		if ( lines == null) return;
		// add all lines to internal buffer
		for (int i = 0; i < lines.length; i++) {
			this.logLines.addElement(lines[i]);
		}

		// remove old log
		while (this.logLines.size() > this.maxLogLines) {
			this.logLines.removeElementAt(0);
		}

	}

	/**
	 * Handles only banner replies, and only while polling is active; other requests and late
	 * replies after disableBanner are ignored.
	 */
	public final void onResponse(Request2 request, byte[] data) {
		String n = request.getName();
		
		if (n.equals("get.baner") && this.adsRequested) {
			Log.info("resp:" + new String(data));
			ItemData item = ResponseParser.parseBanner(new String(data));
			
			// Установка "глобального" объекта для использования его в дальнейших вызовах.
			VkApi.getInstance().storage = item;
			
			// A reply without text removes the banner row and marks a change if one was on screen.
			if (item == null || item != null && item.text == null) {
				this.bannerAd = null;
				if (this.hasBanner) {
					this.bannerChanged = true;
				}
			} else {

				// The old height is kept so a banner of a different height triggers a full layout
				// refresh.
				int h = 0;
				if (this.bannerAd != null) {
					h = this.bannerAd.getHeight();
				}

				String t = null;
				if (item != null) {
					t = item.text;
				}
				if (t != null) {
					// The text is prefixed with "0: ", the key that the key handlers use to open
					// the banner.
					t = Integer.toString(0) + ": " + t;
				}

				this.bannerAd = new MediaRow(0, 0, this.screenWidth, 0, 1);
				this.bannerAd.twoLine = false;
				this.bannerAd.label.text = t;
				this.bannerAd.label.align = 0;
				this.bannerAd.label.font = Platform.getInstance().getNormalFont();
				this.bannerAd.state = 0;
				this.bannerAd.textColor = 0;
				this.bannerAd.selectedTextColor = 0;
				this.bannerAd.updateVisibility();
				this.bannerAd.onAction();
				this.bannerAd.setHighlighted(true);
				// Placed directly above the soft-key bar, inside the space that getContentBounds
				// subtracts.
				this.bannerAd.setPosition(0, (this.screenHeight - this.softKeyHeight) - this.bannerAd.getHeight());

				if (h != this.bannerAd.getHeight()) {
					this.bannerChanged = true;
				}
			}
			
			// refresh banner
			this.refreshBanner();
			
			// After the first reply, run switches to requestPremiumBaner.
			if (this.firstBannerLoad) {
				this.firstBannerLoad = false;
			}
		}
	}

	public final void onObject(Request2 request, HttpError e) {
		
	}

	public final boolean acceptConnection(Request2 request,
			HttpConnection connection) {
		// Every connection is accepted.
		return true;
	}

	private void showBannerInfo() {
		// Opens banner details only when no popup, dialog or spinner is active; the banner is
		// hidden and polling stops before the details screen is pushed.
		if (this.popupVisible || this.hasScreen) {
			return;
		}
		if (this.spinnerVisible) {
			return;
		}
		
		ItemData item = VkApi.getInstance().storage;

		Log.info("TAG_BANER");
		this.disableBanner();
		MoreInfoScreen more = new MoreInfoScreen();
		more.item = item;	
		NavigationController.push(more, true);
	}	
	
	/**
	 * Marks the banner as shown when it has text; a banner that newly appears also counts as a
	 * change, which makes every screen refresh its layout because content bounds shrink. Calling
	 * this also turns polling on.
	 */
	public final void refreshBanner() {
		if (this.bannerAd != null && this.bannerAd.label.text != null) {
			if (!this.bannerChanged) {
				this.bannerChanged = !this.hasBanner;
			}
			this.hasBanner = true;
		} else {
			this.hasBanner = false;
		}
		if (this.bannerChanged) {
			this.bannerChanged = false;
			NavigationController.refreshAll();
		}
		this.layoutSoftKeys();
		this.adsRequested = true;
	}
	
	/**
	 * Hides the banner and stops polling; refreshBanner turns it back on.
	 */
	public final void disableBanner() {
		this.hasBanner = false;
		this.adsRequested = false;
		this.layoutSoftKeys();
	}

	/**
	 * On pointer devices with a banner shown, the footer is split into thirds with an "[AD]"
	 * button in the middle; at width 240 each is 78 wide, the right key at 161 and the ad button
	 * at 81. Any earlier ad button is removed first so repeated calls do not add duplicates.
	 */
	private void layoutSoftKeys() {
		if (this.hasBanner && this.bannerAd != null && Platform.getInstance().hasPointerEvents) {
			this.softKeyBar.removeChild(this.softKeyBar.findChildIndex(256));
			int aW = (this.screenWidth / 3) - 2;
			this.adSoftKey = new ActionButton(0, 0, aW, 0, 1);
			this.adSoftKey.label.text = "[AD]";
			this.adSoftKey.listener = this;
			this.adSoftKey.tag = 256;
			this.adSoftKey.updateVisibility();
			this.adSoftKey.onAction();
			this.leftSoftKey.setSize(aW, this.leftSoftKey.getHeight());
			this.leftSoftKey.onAction();
			this.rightSoftKey.setSize(aW, this.rightSoftKey.getHeight());
			this.rightSoftKey.onAction();
			this.leftSoftKey.setPosition(1, 1);
			this.rightSoftKey.setPosition(this.softKeyBar.getWidth() - 1 - this.rightSoftKey.getWidth(), 1);
			this.adSoftKey.setPosition(this.softKeyBar.getWidth()/2 - this.adSoftKey.getWidth()/2, 1);
			this.softKeyBar.addChild(this.adSoftKey);
			this.softKeyBar.layoutChildren();
		} else {
			// When the ad button exists but the banner is gone, it is removed and both soft keys
			// return to half width.
			if (this.adSoftKey != null) {
				this.softKeyBar.removeChild(this.softKeyBar.findChildIndex(256));
				int pW = (this.screenWidth / 2) - 2;
				this.leftSoftKey.setSize(pW, this.leftSoftKey.getHeight());
				this.leftSoftKey.onAction();
				this.rightSoftKey.setSize(pW, this.rightSoftKey.getHeight());
				this.rightSoftKey.onAction();
				this.leftSoftKey.setPosition(1, 1);
				this.rightSoftKey.setPosition(this.softKeyBar.getWidth() - 1 - this.rightSoftKey.getWidth(), 1);
				this.softKeyBar.layoutChildren();
				this.adSoftKey = null;
			}
		}
	}
}
