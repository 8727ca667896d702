package unnamed;

public final class Updates {

	/**
	 * Time stamp of the long-poll reply ("ts").
	 */
	public String ts;

	/**
	 * Events.
	 */
	public UpdateEvent[] updates;
}
