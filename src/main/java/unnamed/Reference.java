/*
 * Plain holder that pairs a link with a title and a label.
 */
package unnamed;

public final class Reference {
    public String link;
    public String title;
    public String label;
}
