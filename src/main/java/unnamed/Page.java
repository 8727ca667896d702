/*
 * Holds a wiki page (ResponseParser.getPage) and formats its creation time and title.
 * The parser fills several names alike: pid = pageId = id, groupId = ownerId, html = source.
 */
package unnamed;

public final class Page 
{
	public String title;
	public String pid;
	public String pageId;
	public String id;
	public String groupId;
	public String ownerId;
	public String created;
	public String edited;
	public String html;
	public String source;
	
    public String getText() 
    {
		// The empty-string prefix turns whatever formatDateTime returns into a String.
		return "" + DateFormat.formatDateTime( created );
    }

	public String getTitle()
	{
		return "" + TextMeasurer.stripHtml( this.title );
	}

	public String getId()
	{
		return this.pageId;
	}

}
