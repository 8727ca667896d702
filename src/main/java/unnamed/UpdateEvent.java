/*
 * Mutable holder of one long-poll event (ResponseParser.getUpdateEvent): elements 0, 1, 3, 5, 6
 * of the event array go to type, peerId, messageId, flags (also subtext) and extra (also text).
 */
package unnamed;

/**
 * Class that represents some event
 */
public final class UpdateEvent {
	
	public String type;

	public String peerId;

	public String messageId;

	public String flags;
	
	public String extra;
	
	public Attachment[] attachments;

	public String text;

	public String subtext;
	
}
