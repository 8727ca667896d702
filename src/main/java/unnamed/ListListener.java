/*
 * Callback contract a list uses to report an InputDialog item's changes, handling and
 * selectability.
 */
package unnamed;

abstract public interface ListListener {

	public void onItemChanged(InputDialog changeItem);

	public boolean handleItem(InputDialog changeItem);

	public boolean isSelectable(InputDialog selectItem);
}
