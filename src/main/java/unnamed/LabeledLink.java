/*
 * Holds three public strings, value, label and url, all null until assigned.
 */
package unnamed;

public final class LabeledLink
{
    public String value;
    public String label;
    public String url;
    
    public LabeledLink() {
        this.value = null;
        this.label = null;
        this.url = null;
    }
}
