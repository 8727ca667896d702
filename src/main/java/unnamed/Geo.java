package unnamed;

/**
 * Place of a news entry (ResponseParser.getGeo); the parser keeps none of its fields.
 */
public final class Geo {
}
