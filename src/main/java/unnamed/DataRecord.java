package unnamed;

/**
 * A wall post. ResponseParser.getWallPost fills, as WallScreen reads them: id -> title,
 * to_id -> author (the wall's owner), from_id -> url (who wrote it), text -> date,
 * date -> description, comments -> owner, likes -> thumbnail. NewsEntry.toPost fills it too.
 */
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
