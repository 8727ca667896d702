/*
 * A plain data holder for one video, whose getters turn the raw fields into display text: the
 * title with HTML stripped and the duration passed through DateFormat.formatDuration, each offered
 * under two names.
 */
package unnamed;

/**
 * One video (ResponseParser.getVideo). The parser fills both names of a pair:
 * image = thumbUrl = thumbnail, player = playUrl = playerUrl = pageUrl.
 */
public final class Video {
    public String id;
    public String ownerId;
    public String title;
    public String duration;
    public String image;
    public String imageMedium;
    public String player;
    public boolean deleted;
    public String thumbUrl;
    public String thumbnail;
    public String playUrl;
    public String playerUrl;
    public String pageUrl;
    public String url;
    public String date;

    public final String getTitle() {
        return "" + TextMeasurer.stripHtml(title);
    }

    public final String getSubtitle() {
        return "" + DateFormat.formatDuration(duration);
    }

    public final String getDuration() {
        // Delegates so getDuration and getSubtitle always return the same formatted text;
        // getDisplayName does the same for the title.
        return getSubtitle();
    }

    public final String getDisplayName() {
        return getTitle();
    }

    public final String getThumbnail() {
        return thumbnail;
    }
}
