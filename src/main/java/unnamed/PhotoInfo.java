/*
 * Holds one photo's text fields and builds display strings from its url, creation time and
 * location.
 */
package unnamed;

public final class PhotoInfo {
	public String id;
	public String caption;
	public String url;
	public String createdTime;
	public String location;
	public String ownerName;
	public boolean deleted = false;

	public final String getDisplayUrl() {
		return new StringBuffer().append("").append(
				TextMeasurer.stripHtml(this.url)).toString();
	}

	public final String getSubtitle() {
		return new StringBuffer().append("").append(
				StringSorter.formatDate(this.createdTime)).append(", ").append(
				this.location).toString();
	}

	public final String getBaseName() {
		String string = TextMeasurer.stripHtml(this.url);
		int dot = string.lastIndexOf('.');
		// A dot at or before the last slash is not an extension, so the whole string is kept:
		// a/b.c/d stays whole, while a/b.jpg gives a/b.
		if (dot <= string.lastIndexOf('/')) {
			dot = string.length();
		}
		return new StringBuffer().append("").append(
				string.substring(0, dot)).toString();
	}
}
