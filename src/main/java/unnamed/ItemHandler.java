/*
 * Lets a screen gate and react to selection of text input items.
 */
package unnamed;

public interface ItemHandler
{
    boolean isSelectable(final TextInputItem p0);
    
    boolean isActivatable(final TextInputItem p0);
    
    void onSelect(final TextInputItem p0);
}
