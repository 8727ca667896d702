package unnamed;

/**
 * Long-poll server reply (ResponseParser.getLongPoolServer): its server, key and ts.
 */
public final class LongPollServer {
	public String server;
	public String key;
	public String ts;
}
