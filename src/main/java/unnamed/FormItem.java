/*
 * Abstract ListItem subtype that declares no members of its own.
 */
package unnamed;

public abstract class FormItem extends ListItem {
}
