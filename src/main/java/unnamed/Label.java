/*
 * Mutable holder for one text string, null until a caller assigns it.
 */
package unnamed;

public final class Label {
    public String text;
}
