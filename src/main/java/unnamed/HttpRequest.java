package unnamed;

import java.util.Hashtable;

public final class HttpRequest
{
    /**
     * Request URL
     */
	private String name = null;

	/**
	 * Request method ("GET" or "POST")
	 */
	private String type = null;

	/**
	 * Request headers
	 */
	private Hashtable properties = null;

	/**
	 * Request body (POST)
	 */
	private byte[] data  = null;

	/**
	 * Local file a GET reply is saved to (DownloadQueue writes to file://localhost/ + content.path)
	 */
	public PickerResult content;

	/**
	 * Get the URL
	 */
	public final String getName()
    {
	    return name;
    }
	
	
	/**
	 * Set the URL
	 */
	public final void setName(final String value)
	{
		this.name = value;
	}
	
	/**
	 * Get the method
	 */
	public final  String getType()
	{
		return type;
	}

	/**
	 *  Set the method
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
	 * Set a header, unless it is already present
	 */
	public final void putProperty(final String key, final String value)
    {
	    if (properties == null) properties = new Hashtable();
	    if (!properties.containsKey(key)) properties.put(key, value);
    }
	
	/**
	 * Get the headers
	 */
	public final Hashtable getProperties()
    {
	    return properties;
    }
}
