/*
 * Holds CheckableItem entries in insertion order. select unchecks every entry before it checks
 * one, and the lookups return the first match in that order.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class RadioGroup {

    private Vector items = new Vector();

    public RadioGroup() {
    }

    public final void add(CheckableItem item) {
        this.items.addElement(item);
    }

    public final boolean select(CheckableItem item) {
        // An item that was never added is refused and nothing changes; for a member, all entries
        // are unchecked before it is checked.
        if (items.contains(item)) {
            for (Enumeration en = this.items.elements(); en.hasMoreElements(); ) {
                ((CheckableItem) en.nextElement()).setChecked(false);
            }
            item.setChecked(true);
            return true;
        } else {
            return false;
        }
    }

    public final boolean contains(CheckableItem item) {
        return this.items.contains(item);
    }

    /**
     * Returns the first item with that tag, or null; an item added twice is found at its first
     * position.
     */
    public final CheckableItem findById(int tag) {
        for (Enumeration en = this.items.elements(); en.hasMoreElements(); ) {
            CheckableItem item = (CheckableItem) en.nextElement();
            if (item.tag == tag) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the first checked item in insertion order, or null when none is checked.
     */
    public final CheckableItem findSelected() {
        for (Enumeration en = this.items.elements(); en.hasMoreElements(); ) {
            CheckableItem item = (CheckableItem) en.nextElement();
            if (item.isChecked()) {
                return item;
            }
        }
        return null;
    }
}
