package unnamed;

public final class FileEntry {
    public String name;
    public String path;
    public String altPath;
    public String mimeType;
    public boolean isLocal;

    public FileEntry() {
    }
}
