package unnamed;

/**
 * An application attached to a post (ResponseParser.getApp).
 */
public final class App {
    public String name;
}
