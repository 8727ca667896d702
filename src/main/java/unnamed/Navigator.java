/*
 * Keeps a static stack of screens and moves between them: push adds a screen on top, pop removes
 * the top, replaceTop swaps it, popTo unwinds to a given screen, and clear empties the stack. On
 * each change the leaving screen gets onHide and later releaseAll, and the arriving screen gets
 * destroyItems/onShow before M2CScreen shows it with setLayer. A slide overlay is shown only when
 * animation is requested and Settings has debugEnabled set. Every operation ends with
 * updateCurrent, so the current field tracks the stack.
 */
package unnamed;

import java.util.Vector;
import com.vk.main.M2CScreen;
import com.vk.main.Settings;

public final class Navigator {
	public static BaseScreen current;
	private static Vector stack;

	// 513 is the transition used when moving forward, 514 when going back
	public static void navigate(BaseScreen s, int direction, boolean animated) {
		// The sign of direction picks the transition; zero always replaces without animation.
		if(direction > 0)
			replaceTop(s, animated, 513);
		else if(direction < 0)
			replaceTop(s, animated, 514);
		else
			replaceTop(s, false, 514);
	}

	private static void replaceTop(BaseScreen s, boolean animated, int direction) {
        // Nothing happens before the first push, so navigate only swaps a screen that is already
        // stacked.
        if(stack == null || stack.isEmpty())
            return;
        int idx = stack.size() - 1;
        BaseScreen old = (BaseScreen)stack.elementAt(idx);
        old.onHide();
        // The new screen takes the old slot, so the stack depth stays the same.
        stack.setElementAt(s, idx);
        s.destroyItems();
        s.onShow();

        if(animated && Settings.getInstance().debugEnabled)
        {
			SlideTransition ot = new SlideTransition(s, direction);
			M2CScreen.getInstance().showOverlay(ot);
        }

        M2CScreen.getInstance().setLayer(s);
        // The old screen is released only after the new one is set as the layer.
        old.releaseAll();

        updateCurrent();
	}

	public static void push(BaseScreen s, boolean animated) {
		if(stack == null)
			stack = new Vector();

        if(!stack.isEmpty())
        {
	        int idx = stack.size() - 1;
            BaseScreen old = (BaseScreen)stack.elementAt(idx);
            old.onHide(); // hide
        }

		// Past 12 entries the stack unwinds to current, which is the bottom screen. For example,
		// with 13 screens, 12 are popped and released, and s then becomes the second entry.
		if(stack.size() > 12)
			popTo(Navigator.current, false);

		stack.addElement(s);
        s.destroyItems();
        s.onShow();

        if(animated && Settings.getInstance().debugEnabled)
        {
			SlideTransition ot = new SlideTransition(s, 513);
			M2CScreen.getInstance().showOverlay(ot);
        }

        M2CScreen.getInstance().setLayer(s);

        updateCurrent();
	}

	private static void updateCurrent() {
		// current is the bottom (root) element, index 0, not the visible top.
		if(stack != null && stack.size() > 0)
			current = (BaseScreen)stack.elementAt(0);
		else
			current = null;
	}

	public static void pop(boolean animated) {
		if(stack == null || stack.isEmpty())
			return;

        int idx = stack.size() - 1;
        BaseScreen old = (BaseScreen)stack.elementAt(idx);
        stack.removeElementAt(idx);
        old.onHide();

        BaseScreen s = peek();
        if(s != null)
        {
	        s.onShow();

    	    // Here the overlay depends only on debugEnabled.
    	    if(Settings.getInstance().debugEnabled)
    	    {
				SlideTransition ot = new SlideTransition(s, 514);
				M2CScreen.getInstance().showOverlay(ot);
			}

			M2CScreen.getInstance().setLayer(s);

        }
        // The popped screen is released after the one below it has been shown.
        old.releaseAll();

        updateCurrent();
	}

    public static void clear() {
        if(stack == null || stack.size() == 0)
            return;

        M2CScreen.getInstance().setLayer(null);
        // Walking from the top down keeps removeElementAt(i) from shifting entries that have not
        // been visited yet.
        for(int i = stack.size() - 1; i >= 0 ; i--)
        {
			BaseScreen s = (BaseScreen)stack.elementAt(i);
			s.onHide();
			s.releaseAll();
			stack.removeElementAt(i);
		}
        updateCurrent();
    }

	public static void popTo(BaseScreen s, boolean animated) {
        if(stack == null || stack.isEmpty() || s == null)
            return;
		// If s is not on the stack, every screen is popped and released and no layer is set.
		while(stack.size() > 0)
		{
			if(peek() != s)
			{
		        int idx = stack.size() - 1;
	            BaseScreen old = (BaseScreen)stack.elementAt(idx);
	            stack.removeElementAt(idx);
	            old.onHide();
    	        old.releaseAll();
			}
			else
			{
		        s = peek();
		        s.onShow();
            
				if(animated && Settings.getInstance().debugEnabled)
        		{
					SlideTransition ot = new SlideTransition(s, 514);
					M2CScreen.getInstance().showOverlay(ot);
        		}
	            M2CScreen.getInstance().setLayer(s);
				break;
			}
		}
		updateCurrent();
	}

	public static void refreshAll() {
		Log.info("UINavigationController.updateViewControllers");
        if(stack != null)
        {
			for(int i = 0; i < stack.size(); i++)
			{
				// Calls destroyItems on every stacked screen from bottom to top, without changing
				// the stack.
				BaseScreen s = (BaseScreen)stack.elementAt(i);
				s.destroyItems();
			}
		}
	}

	public static BaseScreen peek() {
		// Returns null both for an empty stack and when any exception is thrown.
		try {
	        if(stack == null || stack.isEmpty())
	            return null;
	            
	        int idx = stack.size() - 1;
	        return (BaseScreen)stack.elementAt(idx);
        } catch(Exception e) { }
        return null;
	}

	public static void refresh() {
		refreshAll();
	}

	// the names the program's screens call these by
	public static void show(BaseScreen s, boolean animated) {
		push(s, animated);
	}

	public static void show(BaseScreen s, int direction, boolean animated) {
		navigate(s, direction, animated);
	}

	public static void push(BaseScreen s, int direction, boolean animated) {
		navigate(s, direction, animated);
	}

	public static void navigateTo(BaseScreen s, int direction, boolean animated) {
		navigate(s, direction, animated);
	}

	public static void open(BaseScreen s, int direction, boolean animated) {
		navigate(s, direction, animated);
	}

	public static void open(BaseScreen s, boolean animated) {
		push(s, animated);
	}

	public static void navigateTo(BaseScreen s, boolean animated) {
		push(s, animated);
	}

	public static void navigate(BaseScreen s, boolean animated) {
		push(s, animated);
	}

	public static void goBack(boolean animated) {
		pop(animated);
	}

	public static void back(boolean animated) {
		pop(animated);
	}

}
