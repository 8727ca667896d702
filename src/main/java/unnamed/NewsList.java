/*
 * Holds the parsed newsfeed arrays: entries, user profiles and groups. The parser fills both
 * names of a pair: items = entries, profiles = users, groups = albums.
 */
package unnamed;

public final class NewsList {
	public NewsEntry[] entries;
	public User[] profiles;
	public Tab[] albums;
	public NewsEntry[] items;
	public User[] users;
	public Tab[] groups;
}
