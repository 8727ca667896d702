package unnamed;

import java.util.Hashtable;

public final class Request extends Request2
{
    private ResponseListener handler = null;
    public String kind;
    public Hashtable params;

    public Request(Document document, NetworkCallback callback, String requestType, ResponseListener handler)
    {
        super(document, callback, requestType);
        this.handler = handler;
        this.params = new Hashtable();
    }

    public final ResponseListener getHandler() {
        return this.handler;
    }
}
