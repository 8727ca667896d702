package unnamed;

/**
 * A city (ResponseParser.getCity).
 */
public final class City {
    public String name;
}
