/*
 * Holds one audio track's metadata and derives display, file-name and duration strings from it.
 * ResponseParser.getAudio fills: aid -> id, owner_id -> path and ownerId, artist -> title,
 * performer -> album, title -> artist, duration -> length, url -> genre and url.
 */
package unnamed;

public final class Audio {
    
    public String id;
    public String path;
    public String title;
    public String album;
    public String artist;
    public String length;
    public String genre;
    public String ownerId;
    public String url;

    public boolean downloaded = false;
    
    public final String getDisplayName() {
        // Uses title if present, otherwise album, otherwise an empty string; the artist is always
        // appended after " - ".
        String title = "";
        if(this.title != null)
            title = TextMeasurer.stripHtml(this.title);
        else if(album != null)
            title = TextMeasurer.stripHtml(this.album);
        return title + " - " + TextMeasurer.stripHtml(this.artist);
    }

    /** the song's title (held in artist) */
    public final String getTitle() {
        return TextMeasurer.stripHtml(this.artist);
    }

    /** the performer (held in title, else album) */
    public final String getArtist() {
        return TextMeasurer.stripHtml(this.title != null ? this.title : this.album);
    }

    public final String getSubtitle() {
        return getFormattedLength();
    }

    public final String getFileName() {
        String title = FileNames.sanitize(getDisplayName());
        // When sanitize gives null, the current time in milliseconds becomes the name, e.g.
        // "1234.mp3".
        if(title != null)
        {
            return title + ".mp3";
        } else {
            return System.currentTimeMillis() + ".mp3";
        }
    }
    
    public final String getFormattedLength() {
        String duration = this.length;
        // Prefixing "" turns the formatted duration into a String.
        duration = "" + DateFormat.formatDuration(duration);
        return duration;
    }
}
