/*
 * Server request that also carries an item action listener, a kind string and a parameter table.
 */
package unnamed;

import java.util.Hashtable;

public final class Request extends ServerRequest
{
    private ItemActionListener handler = null;
    public String kind;
    public Hashtable params;

    public Request(HttpRequest document, ResponseListener callback, String requestType, ItemActionListener handler)
    {
        super(document, callback, requestType);
        this.handler = handler;
        // Each request starts with its own empty table, so entries can be added without a null
        // check.
        this.params = new Hashtable();
    }

    public final ItemActionListener getHandler() {
        return this.handler;
    }
}
