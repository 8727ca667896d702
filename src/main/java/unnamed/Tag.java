package unnamed;

/**
 * A person tagged on a photo or video (ResponseParser.getTag).
 */
public final class Tag
{
	/**
	 * Id of the tagged user ("uid")
	 */
	public String userId;
	
	/**
	 * Name to show to the user ("tagged_name")
	 */
	public String name;
	
	/**
	 * "1" when the tag has been viewed ("viewed")
	 */
	public String highlighted;
}
