package unnamed;

import java.util.Hashtable;

public final class Document
{
    /**
     * File name
     */
	private String name = null;

	/**
	 * Content type
	 */
	private String type = null;

	/**
	 * Document properties
	 */
	private Hashtable properties = null;

	/**
	 * Document data
	 */
	private byte[] data  = null;

	/**
	 * Person who has this document
	 */
	public UserBrief content;

	/**
	 * Get file name
	 */
	public final String getName()
    {
	    return name;
    }
	
	
	/**
	 * Set file name
	 */
	public final void setName(final String value)
	{
		this.name = value;
	}
	
	/**
	 * Get content type
	 */
	public final  String getType()
	{
		return type;
	}

	/**
	 *  Set content type
	 */
	public final void setType(final String value)
	{
		type = value;
	}

	/**
	 * Get data
	 */
	public final byte[] getData()
    {
	    return data;
    }

	/**
	 * Set data
	 */
	public final void setData(final byte[] value)
    {
	    data = value;
    }

	/**
	 * Set property, unless it is already present
	 */
	public final void putProperty(final String key, final String value)
    {
	    if (properties == null) properties = new Hashtable();
	    if (!properties.containsKey(key)) properties.put(key, value);
    }
	
	/**
	 * Get properties
	 */
	public final Hashtable getProperties()
    {
	    return properties;
    }
}
