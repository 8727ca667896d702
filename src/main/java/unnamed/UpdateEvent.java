/*
 * Mutable holder of an event's text fields, owner id and photo attachments.
 */
package unnamed;

/**
 * Class that represents some event
 */
public final class UpdateEvent {
	
	public String thumbUrl;

	public String title;

	public String createdDate;

	public String description;
	
	public String ownerId;
	
	public Attachment[] photos;
	
}
