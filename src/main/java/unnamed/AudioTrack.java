/*
 * Holds one audio track's fields and derives its display name, file name and duration text from
 * them.
 */
package unnamed;

public final class AudioTrack {
    public String url;
    public String artist;
    public String artistName;
    public String albumArtist;
    public String trackTitle;
    public String duration;
    public String title;

    public boolean downloaded = false;

    public final String getDisplayName() {
        // The artist comes from artistName, then albumArtist; with neither, the result starts with
        // " - ", e.g. " - Song".
        String artist = "";
        if (this.artistName != null) {
            artist = TextMeasurer.stripHtml(this.artistName);
        } else if (this.albumArtist != null) {
            artist = TextMeasurer.stripHtml(this.albumArtist);
        }

        String title = TextMeasurer.stripHtml(this.trackTitle);

        return "" + artist + " - " + title;
    }

    public final String getFileName() {
        final String name = FileUtil.sanitize(this.getDisplayName());
        // When sanitizing yields null, the current millisecond count plus ".mp3" names the file
        // instead.
        return name != null ? name + ".mp3" : "" + System.currentTimeMillis() + ".mp3";
    }

    public final String getDurationText() {
        return "" + TimeFormat.formatSeconds(this.duration);
    }

}
