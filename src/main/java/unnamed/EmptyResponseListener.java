/*
 * A NetworkCallback that ignores every result and error and refuses any connection. The request
 * passed to the constructor is not kept.
 */
package unnamed;

import javax.microedition.io.HttpConnection;

final class EmptyResponseListener implements NetworkCallback {
    EmptyResponseListener(Request2 request) {
    }
    /** Called with an error object */
    public final void onObject(Request2 request, HttpError response) {
    }
    /** Called when a connection receives the response body for a reqeust */
    public final void onResponse(Request2 request, byte[] body) {
    }
    /** Called when we try to open a connection for this request handle */
    public final boolean acceptConnection(Request2 request, HttpConnection conn) {
        // Returning false declines every connection offered for the request.
        return false;
    }
}
