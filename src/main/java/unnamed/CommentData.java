package unnamed;

/**
 * A comment on a note (ResponseParser.getNoteComment). The parser fills userId and authorId
 * alike. deleted marks a comment removed in this session.
 */
public final class CommentData {
    public String id;
    public String userId;
    public String authorId;
    public String date;
    public String text;
    public boolean deleted = false;
}
