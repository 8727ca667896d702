/*
 * Callback for a network request: it receives the response bytes or a NetworkError, and it decides
 * whether to accept an HttpConnection.
 */
package unnamed;

import javax.microedition.io.HttpConnection;

public interface NetworkCallback {
   void onResponse(NetworkRequest request, byte[] data);

   void onObject(NetworkRequest request, NetworkError error);

   boolean acceptConnection(NetworkRequest request, HttpConnection conn);
}
