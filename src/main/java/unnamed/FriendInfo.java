/*
 * Holds one key and value string pair with no behaviour of its own.
 */
package unnamed;

public final class FriendInfo 
{
	public String key;
	public String value;
}
