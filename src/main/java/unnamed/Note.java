package unnamed;

/**
 * A note (ResponseParser.getNote, getNotesData, getNoteAndUser). The parser fills both names of a
 * pair: nid = noteId, uid = authorId, ncom = commentCount, privacy = viewPrivacy.
 * deleted marks a note removed in this session.
 */
public final class Note {
    public String nid;
    public String noteId;
    public String id;
    public String title;
    public String text;
    public String date;
    public String ncom;
    public String commentCount;
    public String uid;
    public String authorId;
    public String userId;
    public String ownerId;
    public String privacy;
    public String viewPrivacy;
    public String commentPrivacy;
    public boolean deleted = false;
    /** likes of the note as a post; nothing fills it */
    public DataRecord record;

    public final String getTitle() {
        return "" + TextMeasurer.stripHtml(title);
    }
}
