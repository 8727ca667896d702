package unnamed;

/**
 * Holds four strings for a selectable row, always reports itself visible, and uses title as its
 * label.
 */
public final class NamedItem extends Selectable {

    public String title;
    public String description;
    public String url;
    public String subtitle;

    public final boolean isVisible() {
        return true;
    }

    public final String getLabel() {
        return title;
    }
}
