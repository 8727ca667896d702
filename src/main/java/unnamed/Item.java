package unnamed;

public final class Item
{
    /**
     * Item name
     */
	public String name;
	
	/**
	 * Item value
	 */
	public String value;
	
	/**
	 * Item kind
	 */
	public String kind;
	
	/**
	 * Source from where given object has appeared
	 */
	public String source;
	
	/**
	 * Whether given item should be selected
	 */
	public boolean selected = false;
}
