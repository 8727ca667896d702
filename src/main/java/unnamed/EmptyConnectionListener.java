/*
 * Implements ResponseListener with callbacks that do nothing: onConnect always returns false, and
 * the constructor ignores its argument.
 */
package unnamed;

import javax.microedition.io.HttpConnection;

final class EmptyConnectionListener implements ResponseListener
{
	EmptyConnectionListener( ServerRequest command )
	{
	}

	public final void onData( ServerRequest command, byte[] data )
	{
		
	}

	public final void onEvent( ServerRequest command, HttpResponse response )
	{
	}

	public final boolean onConnect( ServerRequest command, HttpConnection connection )
	{
		return false;
	}

}
