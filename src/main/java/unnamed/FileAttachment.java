package unnamed;

/**
 * A photo (ResponseParser.getPhoto, getPhotoUserApi). The parser fills both names of a pair:
 * id = photoId = key, src = mediumUrl, srcSmall = smallUrl = thumbUrl, srcBig = bigUrl,
 * srcXBig = xbigUrl, srcXXBig = xxbigUrl.
 */
public final class FileAttachment {
    public String id;
    public String photoId;
    public String key;
    public String ownerId;
    public String src;
    public String mediumUrl;
    public String srcSmall;
    public String smallUrl;
    public String thumbUrl;
    public String srcBig;
    public String bigUrl;
    public String srcXBig;
    public String xbigUrl;
    public String srcXXBig;
    public String xxbigUrl;
    public String text;
    public String title;
    public String subtitle;
    public String url;

    /** Copies the parser's fields to the names the screens read. */
    final void fillAliases() {
        photoId = key = id;
        mediumUrl = url = src;
        smallUrl = thumbUrl = srcSmall;
        bigUrl = srcBig;
        xbigUrl = srcXBig;
        xxbigUrl = srcXXBig;
    }
}
