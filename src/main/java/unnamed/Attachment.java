package unnamed;

/**
 * One attachment of a message or post (ResponseParser.getAttachment): its API type name and the
 * parsed object (FileAttachment, Note, Audio, NoteAttachment, App, LabeledLink, Video,
 * ResourceRef, MediaFile or Page). The parser fills attachment, value and payload alike.
 */
public final class Attachment {
	
	public String type;
	
	public Object attachment;

	public Object value;

	public Object payload;

	public static final String PHOTO = "photo";
	public static final String PHOTO_ALT = "posted_photo";
	public static final String VIDEO = "video";
	public static final String AUDIO = "audio";
	public static final String DOCUMENT = "doc";
	public static final String GRAFFITI = "graffiti";
	public static final String LINK = "link";
	public static final String NOTE = "note";
	public static final String APP = "app";
	public static final String POLL = "poll";
	public static final String PAGE = "page";

	// the names the screens use for the same types
	public static final String GRAPHIC = PHOTO_ALT;
	public static final String RESOURCE = GRAFFITI;
	public static final String NOTE_ATTACHMENT = POLL;
	public static final String TYPE_PHOTO = PHOTO;
	public static final String TYPE_FILE = PHOTO;
	public static final String TYPE_PHOTO_ALT = PHOTO_ALT;
	public static final String TYPE_POSTED_PHOTO = PHOTO_ALT;
	public static final String TYPE_VIDEO = VIDEO;
	public static final String TYPE_AUDIO = AUDIO;
	public static final String TYPE_DOC = DOCUMENT;
	public static final String TYPE_DOCUMENT = DOCUMENT;
	public static final String TYPE_RESOURCE = GRAFFITI;
	public static final String TYPE_LINK = LINK;
	public static final String TYPE_NOTE = NOTE;
	public static final String TYPE_APP = APP;
	public static final String TYPE_NOTE_ATTACHMENT = POLL;
	public static final String TYPE_PAGE = PAGE;
}
