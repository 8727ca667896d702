/*
 * Holds the parsed newsfeed arrays: entries, user profiles and albums.
 */
package unnamed;

public final class NewsList {
	public NewsEntry[] entries;
	public User[] profiles;
	public Tab[] albums;
}
