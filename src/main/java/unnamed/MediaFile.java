package unnamed;

public final class MediaFile {

    public String id;
    public String ownerId;
    public String fileName;
    public String date;
    public String details;
    public String url;
    public boolean selected;

    public MediaFile() {
        this.selected = false;
    }

    public final String getPath() {
      return new StringBuffer().append("").append(TextUtil.unescape(this.fileName)).toString();
     }

     public final String getDateLabel() {
       return new StringBuffer().append("").append(ImageFrame.format(this.date)).append(", ").append(this.details).toString();
     }


    public final String getBaseName() {
        String fileName = TextUtil.unescape(this.fileName);
        return new StringBuffer().append("").append(fileName.substring(0, fileName.lastIndexOf(46))).toString();
    }
}
