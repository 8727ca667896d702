package unnamed;

public final class Attachment {
	
	public String label;
	
	public String value;
	
}
