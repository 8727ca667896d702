/*
 * Holds two strings, first and second, with no behaviour of its own.
 */
package unnamed;

public final class Comments
{
	public String first;
	public String second;
}
