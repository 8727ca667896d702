package unnamed;

public final class Updates {

	/**
	 * User ID.
	 */
	public String userId;

	/**
	 * Events.
	 */
	public UpdateEvent[] items;
}
