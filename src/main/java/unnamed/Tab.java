/*
 * Titled item holding title, subtitle, icon and badge strings; it is always enabled.
 */
package unnamed;

public final class Tab extends TitledItem {

    public String title;
    public String subtitle;
    public String icon;
    
    public String badge;

    public final String getTitle() {
        return title;
    }

    public final boolean isEnabled() {
        return true;
    }
}
