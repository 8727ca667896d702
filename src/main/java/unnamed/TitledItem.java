package unnamed;

public abstract class TitledItem {
    /**
     * Returns title of the item
     * @return Title
     */
    public abstract String getTitle();

    /**
     * Return whether this item is enabled
     * @return True if enabled
     */
    public abstract boolean isEnabled();
}
