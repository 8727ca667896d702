package unnamed;

public final class Comment {
    public String id;
    public String author;
    public String createdAt;
    public String createdTime;
    public String extra;
    public String avatar;
    public String text;
    public boolean liked;

    public final String getCreatedText() {
        return "" + TextMeasurer.stripHtml(createdAt);
    }

    public final String getDetailText() {
        return "" + TimeFormat.format(createdTime);
    }
}
