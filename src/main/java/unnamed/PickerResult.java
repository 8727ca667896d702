/*
 * Plain holder for one picked entry: name, two paths, MIME type and three flags.
 */
package unnamed;

public final class PickerResult {
    public String name;
    public String path;
    public String altPath;
    public String mimeType;
    public boolean isLocal;
    public boolean isSelectedFolder;
    public boolean isRoot;

    public PickerResult() {
    }
}
