package unnamed;

/**
 * Likes of a post (ResponseParser.getLikes: count, canLike) and the object a likes list is asked
 * for (LikesScreen: type, ownerId, itemId).
 */
public final class ObjectRef {
    public String count;
    public String canLike;
    public String type;
    public String ownerId;
    public String itemId;
}
