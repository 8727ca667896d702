package unnamed;

/**
 * Long-poll server reply (ResponseParser.getLongPoolServer); the parser keeps none of its fields.
 */
public final class LongPollServer {
}
