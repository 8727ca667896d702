/*
 * Base for entries that supply a display label and a visibility flag.
 */
package unnamed;

public abstract class Selectable {
  public abstract String getLabel();

  public abstract boolean isVisible();
}
