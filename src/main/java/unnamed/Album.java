package unnamed;

/**
 * A photo or audio album (ResponseParser.getAlbum). id and albumId both hold the album id
 * ("aid" or "album_id"); deleted marks an album removed in this session.
 */
public final class Album {
	public String id;
	public String albumId;
	public String title;
	public String size;
	public String createdDate;
	public String editedDate;
	public boolean deleted = false;
}
