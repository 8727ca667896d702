package unnamed;

import javax.microedition.lcdui.Graphics;

public class UiContainer {

	private Widget2[] children = null;

	private ItemIds[] commands = null;

	public void onStart() {
	}

	public void onStop() {
	}

	/**
	 * Paints this layer area to screen.
	 * 
	 * @param g
	 *            Graphics object to draw with
	 */
	public final void paint(final Graphics g) {

		// Call method on workers
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				children[i].paint(g);
			}
		}
	}

	public final void updateAll() {

		// Call method on workers
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				children[i].update();
			}
		}
	}

	public void clearChildren() {

		// Destroy all widgets
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				children[i].destroy();
			}
		}

		// Reset array
		children = null;
	}

	public void onHide() {
	}

	public final void addCommand(final ItemIds command) {

		// Check input
		if (command == null) {
			return;
		}

		// Check if command array already exists
		if (commands != null) {

			// Create new array
			ItemIds[] addCommands = new ItemIds[commands.length + 1];
			System.arraycopy(commands, 0, addCommands, 0, commands.length);
			addCommands[commands.length] = command;
			commands = addCommands;
		} else {

			// Create new array
			commands = new ItemIds[1];
			commands[0] = command;
		}
	}

	public final void clearCommands() {

		// Reset array to null
		commands = null;
	}

	public ItemIds[] getCommands() {

		// Return command array
		return commands;
	}

	/**
	 * Adds a new widget.
	 * 
	 * @param newChild
	 *            Widget to add
	 */
	public final void addChild(final Widget2 newChild) {

		// Check for wrong input
		if (newChild == null) {
			return;
		}

		// Check if array was initialized
		if (children != null) {

			// Add new item to array
			Widget2[] addChildren = new Widget2[children.length + 1];
			System.arraycopy(children, 0, addChildren, 0, children.length);
			addChildren[children.length] = newChild;
			children = addChildren;
		} else {

			// Create new array
			children = new Widget2[1];
			children[0] = newChild;
		}
	}

	public final void notifyKey(final int keyValue) {

		// Call method on workers
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				children[i].notifyKey(keyValue);
			}
		}
	}

	public void onKeyEvent(final int item) {

		// Call method on children
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				children[i].onKeyEvent(item);
			}
		}
	}

	public final void onPointerPressed(final int pointX, final int pointY) {

		// Call method on workers
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				children[i].onPointerPressed(pointX, pointY);
			}
		}
	}

	public final void onPointerDragged(final int pointX, final int pointY) {

		// Call method on workers
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				children[i].onPointerDragged(pointX, pointY);
			}
		}
	}

	public final void onPointerReleased(final int pointX, final int pointY) {

		// Call method on workers
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				children[i].onPointerReleased(pointX, pointY);
			}
		}
	}

	public void destroy() {
		// Remove all sub-children
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				children[i].destroy();
			}
			children = null;
		}

		// Remove all commands
		if (commands != null) {
			for (int i = 0; i < commands.length; i++) {
				commands[i].clearListener();
			}
			commands = null;
		}
		System.gc();
	}
}
