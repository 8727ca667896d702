/*
 * Holds one public mutable string.
 */
package unnamed;

public final class TextHolder2 {
    public String text;
}
