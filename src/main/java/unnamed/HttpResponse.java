/*
 * Pairs response text with a numeric code; the one-argument constructor sets the code to 0.
 */
package unnamed;

public class HttpResponse 
{
	protected String text = null;
	public int code = 0;

	public HttpResponse() 
	{
	} 

	public HttpResponse( String text )
	{
		this( text, 0 );
	}

	public HttpResponse( String text, int code ) 
	{
		this.text = text;
		this.code = code;
	} 

	public final String getText()
	{
		return this.text;
	}
}
