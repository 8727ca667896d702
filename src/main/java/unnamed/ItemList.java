package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Scrolling container of ListItems. The items are stacked top to bottom, or, in the grid form,
 * placed left to right and wrapped into rows, with the given gaps between them. Item positions
 * are relative to the list and shifted by the scroll offset, so each item's visible flag (checked
 * against the list size through setMaxSize) culls what lies outside. The list scrolls by keys,
 * drags and flings; a thin bar on the right shows the position while it moves.
 *
 * Keys: -1/-2 move the selection to the previous/next enabled item and scroll it into view (an
 * item taller than the list is scrolled through first, and while rows that take no focus lie
 * between and that item is wholly outside the visible area, a key scrolls a step toward it, so
 * the rows between come into view); -5 presses the selected item, and its release calls the
 * item's notifyListener. A pointer release over the pressed item selects it and calls its
 * notifyListener; a drag scrolls instead.
 */
public class ItemList extends Component {

	/** Pixels scrolled by one key press inside an item taller than the list. */
	private static final int STEP = 40;

	private int hGap;
	private int vGap;
	private boolean grid;
	/** The last int of the 7- and 9-argument constructors; kept as passed. */
	private int mode;

	/** Item positions in content coordinates, filled by refresh. */
	private int[] itemX;
	private int[] itemY;
	private int contentHeight = 0;
	private int scrollOffset = 0;

	private ListItem pressedItem = null;
	private int pressY = -1;
	private int lastY = 0;
	private long pressTime = 0;
	private boolean dragged = false;

	private boolean flinging = false;
	private double velocity = 0.0;
	private double deceleration = 0.0;
	private double flingDuration = 0.0;
	private long flingStartTime = 0;

	private boolean indicatorVisible = false;
	private long lastMoveTime = 0;
	private long indicatorTimeout = 3000;

	public ItemList(int x, int y, int width, int height, int gap, ListItem[] items) {
		this(x, y, width, height, gap, gap, false, 0, items);
	}

	public ItemList(int x, int y, int width, int height, int gap, int mode, ListItem[] items) {
		this(x, y, width, height, gap, gap, false, mode, items);
	}

	public ItemList(int x, int y, int width, int height, int hGap, int vGap, boolean grid, int mode, ListItem[] items) {
		super(x, y, width, height);
		this.hGap = hGap;
		this.vGap = vGap;
		this.grid = grid;
		this.mode = mode;
		setItems(items);
	}

	public final ListItem[] getItems() {
		return children;
	}

	/**
	 * Replaces the items without clearing the old ones' listeners, so callers may reuse them.
	 */
	public final void setItems(ListItem[] items) {
		children = null;
		pressedItem = null;
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				addChild(items[i]);
			}
		}
		refresh();
	}

	/** Returns the first item whose kind equals the argument, or null. */
	public final ListItem getItem(int kind) {
		return findChildByType(kind);
	}

	/** Returns the selected item, or null. */
	public final ListItem getSelected() {
		return getFocusedChild();
	}

	public final ListItem getSelectedItem() {
		return getSelected();
	}

	public final ListItem getFocusedItem() {
		return getSelected();
	}

	/** Selects the item (null clears the selection) and scrolls it into view. */
	public final void select(ListItem item) {
		if (children == null) {
			return;
		}
		for (int i = 0; i < children.length; i++) {
			if (children[i] != item) {
				children[i].setSelected(false);
			}
		}
		if (item != null) {
			item.setSelected(true);
			scrollIntoView(indexOf(item));
		}
	}

	/** Lays the items out again, e.g. after their sizes or the item set changed. */
	public final void refresh() {
		int n = children == null ? 0 : children.length;
		itemX = new int[n];
		itemY = new int[n];
		int cx = 0;
		int cy = 0;
		int rowHeight = 0;
		for (int i = 0; i < n; i++) {
			ListItem item = children[i];
			if (grid) {
				if (cx > 0 && cx + item.getWidth() > width) {
					cx = 0;
					cy += rowHeight + vGap;
					rowHeight = 0;
				}
				itemX[i] = cx;
				itemY[i] = cy;
				cx += item.getWidth() + hGap;
				rowHeight = Math.max(rowHeight, item.getHeight());
			} else {
				itemX[i] = 0;
				itemY[i] = cy;
				cy += item.getHeight() + vGap;
			}
		}
		contentHeight = grid ? cy + rowHeight : Math.max(0, cy - vGap);
		scrollTo(scrollOffset);
	}

	/** Clears every item's listener and drops the items. */
	public void dispose() {
		flinging = false;
		pressedItem = null;
		super.disposeChildren();
	}

	public void disposeChildren() {
		dispose();
	}

	/** Per-frame tick: steps the items' animations, a running fling and the bar timeout. */
	public void updateChildren() {
		super.updateChildren();
		if (indicatorVisible && System.currentTimeMillis() - lastMoveTime > indicatorTimeout) {
			indicatorVisible = false;
		}
		if (flinging) {
			// x = v*t - a*t^2/2 over the remaining fling time, as in ScrollPane.tick
			long t = System.currentTimeMillis() - flingStartTime;
			int remaining;
			if (t < flingDuration
					&& Math.abs(remaining = (int) (velocity * (flingDuration - t)
						- deceleration * (flingDuration - t) * (flingDuration - t) / 2)) / 25 > 0) {
				scrollTo(scrollOffset + remaining / 25);
				return;
			}
			flinging = false;
		}
	}

	public void paint(Graphics g) {
		super.paint(g);
		if (indicatorVisible && contentHeight > height && height > 0) {
			int barLength = Math.max(5, height * height / contentHeight);
			int barPos = (height - barLength) * scrollOffset / (contentHeight - height);
			Draw.fillDark(g, x + width - 5, y + barPos, 4, barLength);
		}
	}

	public void onKey(int keyCode) {
		if (children == null) {
			return;
		}
		ListItem selected = getSelected();
		int index = indexOf(selected);
		switch (keyCode) {
		case -1:
			if (index != -1 && itemY[index] < scrollOffset) {
				// the selected item's top is still hidden: scroll through it first
				scrollTo(Math.max(itemY[index], scrollOffset - STEP));
			} else {
				int prev = index == -1 ? nextSelectable(-1, 1) : nextSelectable(index, -1);
				if (prev != -1 && (prev == index - 1 || itemY[prev] + children[prev].getHeight() > scrollOffset || scrollOffset <= 0)) {
					select(children[prev]);
				} else {
					scrollTo(scrollOffset - STEP);
				}
			}
			break;
		case -2:
			if (index != -1 && itemY[index] + selected.getHeight() > scrollOffset + height) {
				scrollTo(Math.min(itemY[index] + selected.getHeight() - height, scrollOffset + STEP));
			} else {
				int next = nextSelectable(index, 1);
				if (next != -1 && (next == index + 1 || itemY[next] < scrollOffset + height || scrollOffset >= contentHeight - height)) {
					select(children[next]);
				} else {
					scrollTo(scrollOffset + STEP);
				}
			}
			break;
		case -5:
			if (selected != null) {
				selected.setPressed(true);
			}
			break;
		}
	}

	public void onKeyReleased(int keyCode) {
		if (keyCode == -5) {
			ListItem selected = getSelected();
			if (selected != null) {
				selected.setPressed(false);
				selected.notifyListener();
			}
		}
	}

	public boolean handlePress(int pointX, int pointY) {
		if (!contains(pointX, pointY)) {
			return false;
		}
		flinging = false;
		dragged = false;
		pressY = pointY;
		lastY = pointY;
		pressTime = System.currentTimeMillis();
		pressedItem = null;
		if (children != null) {
			for (int i = children.length - 1; i >= 0; i--) {
				if (children[i].isVisible() && children[i].handlePress(pointX - x, pointY - y)) {
					pressedItem = children[i];
					break;
				}
			}
		}
		return true;
	}

	public boolean handleDrag(int pointX, int pointY) {
		if (pressY == -1) {
			return false;
		}
		if (!dragged && Math.abs(pointY - pressY) > 5) {
			// the press becomes a scroll: the item is released outside itself
			dragged = true;
			if (pressedItem != null) {
				pressedItem.handleRelease(-1, -1);
				pressedItem = null;
			}
		}
		if (dragged) {
			scrollTo(scrollOffset + lastY - pointY);
			lastY = pointY;
		}
		return contains(pointX, pointY);
	}

	public boolean handleRelease(int pointX, int pointY) {
		if (pressY == -1) {
			return false;
		}
		if (pressedItem != null) {
			ListItem item = pressedItem;
			pressedItem = null;
			if (item.handleRelease(pointX - x, pointY - y)) {
				select(item);
				item.notifyListener();
			}
		} else if (dragged) {
			long grossTime = System.currentTimeMillis() - pressTime;
			int grossDelta = pressY - pointY;
			// a short, fast drag starts a fling
			if (Math.abs(grossDelta) > 30 && grossTime <= 250 && grossTime > 0) {
				flingStartTime = System.currentTimeMillis();
				flingDuration = 1500d;
				velocity = (double) grossDelta / grossTime;
				deceleration = -velocity / flingDuration;
				flinging = true;
			}
		}
		pressY = -1;
		return contains(pointX, pointY);
	}

	private int indexOf(ListItem item) {
		if (children != null && item != null) {
			for (int i = 0; i < children.length; i++) {
				if (children[i] == item) {
					return i;
				}
			}
		}
		return -1;
	}

	/** Index of the next enabled, focusable item from `from` in direction dir (+1/-1), or -1. */
	private int nextSelectable(int from, int dir) {
		for (int i = from + dir; i >= 0 && i < children.length; i += dir) {
			if (children[i].isEnabled() && children[i].focusable) {
				return i;
			}
		}
		return -1;
	}

	private void scrollIntoView(int index) {
		if (index == -1 || itemY == null || index >= itemY.length) {
			return;
		}
		int top = itemY[index];
		int bottom = top + children[index].getHeight();
		if (bottom - top > height) {
			// taller than the list: show the edge the selection came from, keys scroll on from there
			scrollTo(top >= scrollOffset ? top : bottom - height);
		} else if (top < scrollOffset) {
			scrollTo(top);
		} else if (bottom > scrollOffset + height) {
			scrollTo(bottom - height);
		}
	}

	/** Clamps the offset to the content and moves the items to it. */
	private void scrollTo(int offset) {
		int max = Math.max(0, contentHeight - height);
		if (offset > max) {
			offset = max;
		}
		if (offset < 0) {
			offset = 0;
		}
		if (offset != scrollOffset) {
			lastMoveTime = System.currentTimeMillis();
			indicatorVisible = true;
		}
		scrollOffset = offset;
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				children[i].setPosition(itemX[i], itemY[i] - scrollOffset);
			}
		}
	}
}
