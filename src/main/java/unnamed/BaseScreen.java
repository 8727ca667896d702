/*
 * Base screen that holds a growable list of child components and of soft-key commands, and
 * forwards painting, refresh, key and pointer events to each component in the order it was added.
 * A null array stands for "none", so every loop first checks for null. Subclasses such as the list
 * pages override destroyItems: they call this version to drop the old components, then add freshly
 * built ones with addItem. releaseAll is the full teardown. It disposes the components, detaches
 * every command's listener, forgets both arrays and asks for a garbage collection.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class BaseScreen
{
    /**
     * Null while empty; grows by one slot per addItem, so adding n items copies O(n²) elements
     * overall.
     */
    private Component[] items;
    private Command2[] commands;
    
    public BaseScreen() {
        this.items = null;
        this.commands = null;
    }
    
    public void onHide() {
    }
    
    public void onShow() {
    }
    
    /**
     * Components paint in insertion order, so a component added later draws over earlier ones
     * where they overlap.
     */
    public final void paintItems(final Graphics graphics) {
        if (this.items != null) {
            for (int i = 0; i < this.items.length; ++i) {
                this.items[i].paint(graphics);
            }
        }
    }
    
    public final void refreshItems() {
        if (this.items != null) {
            for (int i = 0; i < this.items.length; ++i) {
                this.items[i].updateChildren();
            }
        }
    }
    
    /**
     * After this, items is null. A later addItem starts a new one-element array rather than
     * appending to the disposed components.
     */
    public void destroyItems() {
        if (this.items != null) {
            for (int i = 0; i < this.items.length; ++i) {
                this.items[i].disposeChildren();
            }
            this.items = null;
            return;
        }
    }
    
    public void onResume() {
    }
    
    /**
     * Null commands are ignored. Duplicates are kept, so adding the same command twice shows it
     * twice.
     */
    public final void addCommand(final Command2 command2) {
        if (command2 == null) {
            return;
        }
        if (this.commands != null) {
            final Command2[] commands = new Command2[this.commands.length + 1];
            System.arraycopy(this.commands, 0, commands, 0, this.commands.length);
            commands[this.commands.length] = command2;
            this.commands = commands;
        }
        else {
            this.commands = new Command2[] { command2 };
        }
    }
    
    public final void clearCommands() {
        this.commands = null;
    }
    
    /**
     * Returns the live field, not a copy, and null when no command was added. Callers must handle
     * the null.
     */
    public Command2[] getCommands() {
        return this.commands;
    }
    
    /**
     * Same growth rule as addCommand. For example, with 2 items, a third call allocates a 3-slot
     * array, copies the 2 old items and puts the new one last.
     */
    public final void addItem(final Component component) {
        if (component == null) {
            return;
        }
        if (this.items != null) {
            final Component[] items = new Component[this.items.length + 1];
            System.arraycopy(this.items, 0, items, 0, this.items.length);
            items[this.items.length] = component;
            this.items = items;
        }
        else {
            this.items = new Component[] { component };
        }
    }
    
    public final void clearItems() {
        this.items = null;
    }
    
    /**
     * Every component receives the key, not only a focused one. Each component decides for itself
     * whether to react.
     */
    public final void dispatchKey(final int n) {
        if (this.items != null) {
            for (int i = 0; i < this.items.length; ++i) {
                this.items[i].onKey(n);
            }
        }
    }
    
    /**
     * Sends the key to each component's onKeyReleased, so overriding this without calling super
     * stops key releases from reaching the components.
     */
    public void onKeyEvent(final int n) {
        if (this.items != null) {
            for (int i = 0; i < this.items.length; ++i) {
                this.items[i].onKeyReleased(n);
            }
        }
    }
    
    /**
     * Passes the raw press coordinates to every component. Hit-testing against each component's
     * bounds happens inside handlePress.
     */
    public final void dispatchPress(final int n, final int n2) {
        if (this.items != null) {
            for (int i = 0; i < this.items.length; ++i) {
                this.items[i].handlePress(n, n2);
            }
        }
    }
    
    public final void dispatchRelease(final int n, final int n2) {
        if (this.items != null) {
            for (int i = 0; i < this.items.length; ++i) {
                this.items[i].handleRelease(n, n2);
            }
        }
    }
    
    public final void dispatchDrag(final int n, final int n2) {
        if (this.items != null) {
            for (int i = 0; i < this.items.length; ++i) {
                this.items[i].handleDrag(n, n2);
            }
        }
    }
    
    /**
     * Clears each command's listener before dropping the array, so a command object still held
     * elsewhere no longer calls back into this screen.
     */
    public void releaseAll() {
        if (this.items != null) {
            for (int i = 0; i < this.items.length; ++i) {
                this.items[i].disposeChildren();
            }
            this.items = null;
        }
        if (this.commands != null) {
            for (int j = 0; j < this.commands.length; ++j) {
                this.commands[j].clearListener();
            }
            this.commands = null;
        }
        // Runs only after both arrays are dropped, so the released components and commands can be
        // collected in this pass.
        System.gc();
    }
}
