/*
 * Holds one audio track's metadata and derives display, file-name and duration strings from it.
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

    public boolean downloaded = false;
    
    public final String getDisplayName() {
        // Uses title if present, otherwise album, otherwise an empty string; the artist is always
        // appended after " - ".
        String title = "";
        if(this.title != null)
            title = TextUtil.normalize(this.title);
        else if(album != null)
            title = TextUtil.normalize(this.album);
        return title + " - " + TextUtil.normalize(this.artist);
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
