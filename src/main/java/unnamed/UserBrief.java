/*
 * Holds a user's id, name, avatar URL, and friend and online flags.
 */
package unnamed;

public final class UserBrief {
    public String userId;
    public String userName;
    public String avatarUrl;
    public boolean isFriend;
    public boolean isOnline;
}
