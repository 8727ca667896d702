package unnamed;

/**
 * Source of a wall post (ResponseParser.getWallPostFull); the parser keeps none of its fields.
 */
public final class WallPostSource {
}
