/*
 * Callback contract: a list item is handed in and a boolean comes back.
 */
package unnamed;

public interface ActionListener {
  boolean handleItemAction(ListItem widget);
}
