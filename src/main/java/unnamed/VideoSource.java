package unnamed;

/*
 * One video stream found on a player page by VideoSourceParser: key is the label shown in the
 * list (type and quality), value is the stream URL and type its MIME type.
 */
public final class VideoSource {

	public String key;
	public String value;
	public String type;

	VideoSource(String key, String value, String type) {
		this.key = key;
		this.value = value;
		this.type = type;
	}
}
