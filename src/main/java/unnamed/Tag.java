package unnamed;

public final class Attribute
{
	/**
	 * Key in the Hashtable used to store this value
	 */
	public String key;
	
	/**
	 * Name to show to the user
	 */
	public String label;
	
	/**
	 * Arbitrary data
	 */
	public String data;
}
