package unnamed;

/**
 * Parsed news feed response.
 */
public final class ProfileData {
    public PostData[] items;
    public UserProfile[] profiles;
    public NamedItem[] folders;
}
