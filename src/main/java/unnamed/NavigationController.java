/*
 * Keeps a static stack of UiContainer screens and switches MainScreen between them. push,
 * replaceTop, pop, popTo and popAll change the stack. The top that is being left gets onStart, the
 * screen about to be shown gets clearChildren or onStop before it is made current, and removed
 * screens get destroy. Overlays appear only when the Settings verbose flag is on, with 513 on push
 * or a positive navigate and 514 otherwise. After each stack change the field current is reset to
 * the bottom entry.
 */
package unnamed;

import com.vk.main.MainScreen;
import com.vk.main.Settings;

import java.util.Vector;

public final class NavigationController {
    public static UiContainer current;
    private static Vector stack;

    /**
     * A positive direction passes 513 to the overlay and a negative one passes 514, while zero
     * suppresses the overlay whatever showOverlay says.
     */
    public static void navigate(final UiContainer component, final int direction, final boolean showOverlay) {


        if (direction > 0) {
            replaceTop(component, showOverlay, 513);
        } else if (direction < 0) {
            replaceTop(component, showOverlay, 514);
        } else {
            replaceTop(component, false, 514);
        }

    }

    private static void replaceTop(final UiContainer component, final boolean showOverlay, final int direction) {
        // With an empty or missing stack nothing is replaced, and component is not shown.
        if ((stack == null) || (stack.isEmpty())) return;

        final UiContainer old = (UiContainer) stack.elementAt(stack.size() - 1);
        // The leaving screen gets onStart before the swap and is destroyed only after component
        // has become current.
        old.onStart();

        stack.setElementAt(component, stack.size() - 1);
        component.clearChildren();
        component.onStop();

        if (showOverlay && Settings.getInstance().verbose) {
            final Overlay overlay = new Overlay(component, direction);
            MainScreen.getInstance().showOverlay(overlay);
        }
        MainScreen.getInstance().setCurrentComponent(component);

        old.destroy();

        updateCurrent();
    }

    public static void push(final UiContainer component, final boolean showOverlay) {
        if (stack == null) {
            stack = new Vector();
        }

        if (!stack.isEmpty()) {
            final UiContainer old = (UiContainer) stack.elementAt(stack.size() - 1);
            old.onStart();
        }

        // Above 12 entries, popTo(current) unwinds to the bottom screen, so a 13-entry stack drops
        // to 1 and then holds 2 once the new screen is added.
        if (stack.size() > 12) {
            popTo(current, false);
        }

        stack.addElement(component);
        // clearChildren builds the screen's children (NewsFeedMenu rebuilds its list there) before
        // the screen is shown.
        component.clearChildren();
        component.onStop();

        if (showOverlay && Settings.getInstance().verbose) {
            final Overlay overlay = new Overlay(component, 513);
            MainScreen.getInstance().showOverlay(overlay);
        }

        MainScreen.getInstance().setCurrentComponent(component);

        updateCurrent();
    }

    /**
     * current names the root screen, which push uses as the target when it trims the stack.
     */
    private static void updateCurrent() {
        if ((stack != null) && (stack.size() > 0)) {
            current = (UiContainer) stack.elementAt(0); // bottom of the stack
        } else {
            current = null;
        }
    }

    public static void pop(final boolean showOverlay) {
        if ((stack != null) && (!stack.isEmpty())) {
            final int top = stack.size() - 1;

            final UiContainer component = (UiContainer) stack.elementAt(top);
            stack.removeElementAt(top);

            // The removed screen gets onStart, the one beneath gets onStop and becomes current,
            // and only then is the removed one destroyed; if nothing remains, no screen is made
            // current.
            component.onStart();

            UiContainer nextTopComponent;
            if ((nextTopComponent = peek()) != null) {

                nextTopComponent.onStop();

                if (Settings.getInstance().verbose) {
                    final Overlay overlay = new Overlay(nextTopComponent, 514);
                    MainScreen.getInstance().showOverlay(overlay);
                }
                MainScreen.getInstance().setCurrentComponent(nextTopComponent);

            }

            component.destroy();

            updateCurrent();
        }
    }

    public static void popAll() {
        if ((stack == null) || (stack.size() == 0)) return;

        // The displayed component is cleared first, so MainScreen does not hold a screen while the
        // screens are destroyed from top to bottom.
        MainScreen.getInstance().setCurrentComponent(null);

        for (int i = stack.size() - 1; i >= 0; i--) {
            UiContainer component = (UiContainer) stack.elementAt(i);
            component.onStart();
            component.destroy();
            stack.removeElementAt(i);
        }



        updateCurrent();
    }

    public static void popTo(final UiContainer baseComponent, final boolean animate) {
        if ((stack == null) || (stack.isEmpty()) || (baseComponent == null)) {
            return;
        }

        // Pops and destroys screens from the top until baseComponent is on top, then reactivates
        // and shows it; if baseComponent is not in the stack, every entry is removed and nothing
        // is shown.
        while (stack.size() > 0) {

            if (peek() == baseComponent) {
                final UiContainer stopMe = peek();
                stopMe.onStop();



                if (animate && Settings.getInstance().verbose) {
                    final Overlay overlay = new Overlay(stopMe, 514);
                    MainScreen.getInstance().showOverlay(overlay);
                }

                MainScreen.getInstance().setCurrentComponent(stopMe);

                break;
            }

            final int top = stack.size() - 1;
            final UiContainer destroyMe = (UiContainer) stack.elementAt(top);
            stack.removeElementAt(top);


            destroyMe.onStart();
            destroyMe.destroy();

        }

        updateCurrent();
    }

    public static void refreshAll() {
        Log.info("UINavigationController.updateViewControllers");
        if (stack == null) return;


        // Runs clearChildren on every entry, bottom first, so each screen rebuilds its content.
        for (int i = 0; i < stack.size(); i++) {
            UiContainer component = (UiContainer) stack.elementAt(i);
            component.clearChildren();
        }

    }

    private static UiContainer peek() {
        // Returns null for a missing or empty stack and swallows any exception from the lookup.
        try {
            if ((stack == null) || (stack.isEmpty())) return null;
            final int top = stack.size() - 1;
            return (UiContainer) stack.elementAt(top);
        } catch (final Exception e) {

        }
        return null;
    }

    public static void refresh() {
        refreshAll();

    }

}
