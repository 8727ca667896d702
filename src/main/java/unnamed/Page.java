/*
 * Holds a page's text fields and formats its creation time and display name.
 */
package unnamed;

public final class Page 
{
	public String title;
	public String description;
	public String createdAt;
	public String fullName;
	public String shortName;
	public String avatarUrl;
	
    public String getFormattedCreated() 
    {
		// The empty-string prefix turns whatever formatTimestamp returns into a String.
		return "" + TextUtil.formatTimestamp( createdAt );
    }

	public String getDisplayName()
	{
		// Falls back to shortName when fullName is null; a null shortName then becomes the text
		// null.
		if( fullName == null )
		{
			return "" + this.shortName;
		}
		else
		{
			return "" + this.fullName;
		}
	}

}
