/*
 * Lets a chooser screen say which result codes it accepts and receive each result with its code.
 */
package unnamed;

public interface ResultHandler {
    public boolean wantsKey(int key);
    public void onResult(Object value, int key);
}
