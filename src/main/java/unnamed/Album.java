package unnamed;

public final class Album {
	public String key;
	public String value;
	public String type;
	public String summary;
	public String iconPath;
	public String detail;
	public boolean enabled = false;
}
