/*
 * Holds a growable array of widgets and answers two questions about it: are all of them shown
 * enough to count as ready, and is any of them enabled. The index fields are public state read and
 * written elsewhere.
 */
package unnamed;

public final class Settings {

    public int firstIndex = 0;
    public int lastIndex = 0;
    public Widget[] items = null;
    public Settings() {
    }
    /**
     * Null is ignored. Each add copies into a new array one longer, so n adds cost O(n²) copying.
     */
    public final void addItem(Widget item) {
        if (item == null) {
            return;
        }
        if (items != null) {
            Widget[] itemList = new Widget[items.length + 1];
            System.arraycopy(items, 0, itemList, 0, items.length);
            itemList[items.length] = item;
            items = itemList;
        } else {
            items = new Widget[1];
            items[0] = item;
        }
    }
    /**
     * A widget that is not fully visible still counts as ready only if it is visible and taller
     * than two thirds of its maxHeight. With maxHeight 90 it must be over 60. No items means
     * ready.
     */
    public final boolean isReady() {
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                if (!items[i].isFullyVisible()) {
                    if (items[i].height > 2 * items[i].maxHeight / 3) {
                        if (!items[i].isVisible()) {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            }
        }
        return true;
    }
    /**
     * True as soon as one widget is enabled. It is false for a null array or when none are
     * enabled.
     */
    public final boolean anyLoaded() {
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                if (items[i].isEnabled()) {
                    return true;
                }
            }
        }
        return false;
    }
}
