/*
 * Mutable pair of public strings, a label and a value.
 */
package unnamed;

public final class StringPair3 {

    public String label;
    public String value;
}
