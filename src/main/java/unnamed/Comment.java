package unnamed;

/**
 * A comment on a photo or video (ResponseParser.getPhotoComment). The parser fills both names of
 * a pair: fromId = authorId, message = text. deleted marks a comment removed in this session.
 */
public final class Comment {
    public String id;
    public String date;
    public String fromId;
    public String authorId;
    public String message;
    public String text;
    public boolean deleted = false;
}
