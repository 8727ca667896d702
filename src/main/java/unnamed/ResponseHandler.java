/*
 * Declares two callbacks that each receive a TextInputScreen.
 */
package unnamed;

public interface ResponseHandler {
    
    public boolean handleItem(TextInputScreen item);
    public void handleItemUpdate(TextInputScreen item);
}
