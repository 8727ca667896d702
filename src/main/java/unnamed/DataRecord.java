package unnamed;

public final class DataRecord {
    public String title;
    public String author;
    public String url;
    public String description;
    public String date;
    public Comments owner;
    public ObjectRef thumbnail;
    public Attachment[] attachments;
    public boolean loaded = false;
}
