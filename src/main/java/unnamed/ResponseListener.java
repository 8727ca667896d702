/*
 * Callbacks for a ServerRequest: when its HttpConnection opens, on HttpResponse events, and with
 * received data bytes.
 */
package unnamed;

import javax.microedition.io.HttpConnection;

public interface ResponseListener {

  boolean onConnect( ServerRequest request, HttpConnection connection );

  void onEvent( ServerRequest request, HttpResponse response );

  void onData( ServerRequest request, byte[] data );

}
