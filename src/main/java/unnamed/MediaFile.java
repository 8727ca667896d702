package unnamed;

/**
 * A document (ResponseParser.getDocument): did -> id and name, owner_id -> ownerId and userId,
 * title -> fileName, size -> date, ext -> details and location, url -> url and description.
 * deleted marks a document removed in this session.
 */
public final class MediaFile {

    public String id;
    public String ownerId;
    public String fileName;
    public String date;
    public String details;
    public String url;
    public boolean selected;
    public String userId;
    public String name;
    public String location;
    public String description;
    public boolean deleted = false;

    public MediaFile() {
        this.selected = false;
    }

    public final String getPath() {
      return new StringBuffer().append("").append(TextMeasurer.stripHtml(this.fileName)).toString();
     }

     public final String getDateLabel() {
       return new StringBuffer().append("").append(ImageFrame.formatSize(this.date)).append(", ").append(this.details).toString();
     }


    public final String getBaseName() {
        String fileName = TextMeasurer.stripHtml(this.fileName);
        int dot = fileName.lastIndexOf(46);
        return new StringBuffer().append("").append(fileName.substring(0, dot < 0 ? fileName.length() : dot)).toString();
    }
}
