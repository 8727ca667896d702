/*
 * Holds a rectangle, an optional background colour and an array of child ListItems, and acts as a
 * base container for them. paint fills the background and draws each child in coordinates relative
 * to this container, clipped to its bounds. Pointer input goes to the child hit on press; that
 * child is kept in pressedChild until release or until a drag leaves the bounds. Size changes are
 * passed to every child through setMaxSize.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Component {
	/**
	 * -1 marks an unset position or size; for backgroundColor, -1 means paint does no fill.
	 */
	protected int x = -1;
	protected int y = -1;

	protected int width = -1;
	protected int height = -1;

	public int backgroundColor = -1;
	protected ListItem[] children = null;

	/**
	 * Set by handlePress, then cleared by handleRelease or by a drag that leaves this container.
	 */
	private ListItem pressedChild = null;

	public int flags = -1;

	public Component(int left, int top, int width, int height) {
		setPosition(left, top);
		this.setSize(width, height);
	}

	public Component() {
		this(-1, -1, -1, -1);
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	/**
	 * Every current child is given the new size as its maximum; addChild does the same for
	 * children added later.
	 */
	protected final void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				children[i].setMaxSize(width, height);
			}
		}
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Clears each child's listener before dropping the whole array.
	 */
	public void disposeChildren() {
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				children[i].clearListener();
			}
			children = null;
		}
	}

	public void onLayout() {
	}

	/**
	 * Null is ignored. Each add copies the array into one a slot longer, so adding n children
	 * costs O(n²) copies.
	 */
	public final void addChild(ListItem widget) {
		if (widget == null)
			return;
		if (children != null) {
			ListItem[] tmp = new ListItem[children.length + 1];
			System.arraycopy(children, 0, tmp, 0, children.length);
			tmp[children.length] = widget;
			children = tmp;
		} else {
			children = new ListItem[] { widget };
		}
		widget.setMaxSize(width, height);
	}

	/**
	 * Matches by identity and removes only the first match; the listener is cleared only when the
	 * child was found.
	 */
	public final void removeChild(ListItem child) {
		int target = -1;
		if (children != null && child != null) {
			for (int i = 0; i < children.length; i++) {
				if (children[i] == child) {
					target = i;
					break;
				}
			}
		}
		if (target != -1) {
			ListItem[] tmp = new ListItem[children.length - 1];
			System.arraycopy(children, 0, tmp, 0, target);
			System.arraycopy(children, target + 1, tmp, target, children.length - target - 1);
			children = tmp;
			child.clearListener();
		}
	}

	public final void releaseChildren() {
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				children[i].clearListener();
			}
			children = null;
		}
	}

	public final ListItem[] getChildren() {
		return children;
	}

	/**
	 * Returns the first child whose tag equals the argument, or null; ProfileScreen uses this to
	 * find its status and details rows.
	 */
	public final ListItem findChildByType(int tag) {
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				if (children[i].kind == tag) {
					return children[i];
				}
			}
		}
		return null;
	}

	public void paint(Graphics g) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		int originX = g.getTranslateX();
		int originY = g.getTranslateY();

		// clipRect intersects with the caller's clip, so children can never draw outside this
		// container.
		g.clipRect(x, y, width, height);
		try {
			if (backgroundColor != -1) {
				g.setColor(backgroundColor);
				g.fillRect(x, y, width, height);
			}
			if (children != null) {
				g.translate(x, y);
				for (int i = 0; i < children.length; i++) {
					children[i].paint(g);
				}
				 // translate is relative, so moving by the difference from the saved origin undoes
				 // whatever translation the children left behind.
				 g.translate(originX - g.getTranslateX(), originY - g.getTranslateY());
			}
		} catch (Exception ex) {
			// Exceptions are logged rather than thrown, so the clip below is still restored.
			Log.error("UIView.paint Exception:", ex);
		}
		// restore clip
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	public void updateChildren() {
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				children[i].isFocusable();
			}
		}
	}

	public final boolean contains(int checkX, int checkY) {
		// Bounds are half-open: x 10 with width 20 covers 10 to 29.
		if (checkX >= x && checkY >= y && checkX < x + width && checkY < y + height) {
			return true;
		}
		return false;
	}

	public void onKey(int keyCode) {
	}

	public void onKeyReleased(int keyCode) {
	}

	public boolean handlePress(int pointX, int pointY) {
		if (contains(pointX, pointY)) {
			if (children != null) {
				// Searching from last to first gives the press to the child painted on top.
				for (int i = children.length - 1; i >= 0; i--) {
					// The point is shifted into this container's coordinates before children test
					// it.
					if (children[i].handlePress(pointX - x, pointY - y)) {
						pressedChild = children[i];
						break;
					}
				}
			}
			return true;
		}
		return false;
	}

	public boolean handleRelease(int pointX, int pointY) {
		if (contains(pointX, pointY)) {
			pointX -= x;
			pointY -= y;
			if (pressedChild != null) {
				// notifyListener runs only when the release lands on the child that was pressed.
				if (pressedChild.handleRelease(pointX, pointY)) {
					pressedChild.notifyListener();
				}
				pressedChild = null;
			}
			return true;
		}
		return false;
	}

	public boolean handleDrag(int pointX, int pointY) {
		if (contains(pointX, pointY)) {
			return true;
		} else {
			if (pressedChild != null && !contains(pointX, pointY)) {
				// Dragging out of the container cancels the press by releasing the child at -1,
				// -1.
				pressedChild.handleRelease(-1, -1);
				pressedChild = null;
			}
		}
		return false;
	}

	/**
	 * Returns the first highlighted child, or null when none is highlighted.
	 */
	public ListItem getFocusedChild() {
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				if (children[i].isSelected()) {
					return children[i];
				}
			}
		}
		return null;
	}
}
