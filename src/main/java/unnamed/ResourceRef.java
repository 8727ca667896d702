/*
 * Holds a resource's name, link and extension.
 */
package unnamed;

public final class ResourceRef {
    public String name;
    public String link;
    public String extension;
}
