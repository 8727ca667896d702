package unnamed;

/**
 * A comment on a wall post (ResponseParser.getPostComment). The parser fills userId and fromId
 * alike. deleted marks a comment removed in this session.
 */
public final class PostComment {
    public String id;
    public String date;
    public String userId;
    public String fromId;
    public String text;
    public boolean deleted = false;
}
