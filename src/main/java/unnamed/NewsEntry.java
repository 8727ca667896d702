/*
 * Holds one parsed news entry. toPost turns a "post" entry into the DataRecord that CommentsScreen
 * works from, and getUserNames lists user ids.
 */
package unnamed;

import java.util.Vector;

public final class NewsEntry {

    public String type;
    public String ownerId;
    public String title;
    public String url;
    public String link;
    public String text;
    public String caption;
    public String date;
    public FileAttachment [] photos;
    public FileAttachment [] videos;
    public Attachment [] attachments;
    public User [] users;
    public String extra;
    public String attachmentType;
    
    public Comments source;
    public ObjectRef owner;
    public Geo reactions;
    /** photo tag count ("photo_tags" length); photos count is in caption, friends count in extra */
    public String tagCount;
    
    /**
     * Returns null for any type other than "post". Fields are remapped rather than copied by name:
     * ownerId becomes author and url, url becomes date, source becomes owner, owner becomes
     * thumbnail, and attachmentType becomes title, which CommentsScreen passes to getWallComments.
     */
    public final DataRecord toPost() {
        DataRecord post = null;
        if (type != null && type.equals("post")) {
            post = new DataRecord();
            post.author = this.ownerId;
            post.url = this.ownerId;
            post.description = this.text;
            post.date = this.url;
            post.owner = this.source;
            post.thumbnail = this.owner;
            post.attachments = this.attachments;
            post.title = this.attachmentType;
        }
        return post;
    }
    
    /**
     * Returns the users' ids, not their names, and returns null when users is null.
     */
    public final String [] getUserNames() {
        String [] out = null;
        if (users != null) {
            Vector v = new Vector();
            for (int i = 0; i < users.length; ++i) {
                v.addElement(users[i].id);
            }
            out = new String[v.size()];
            v.copyInto(out);
        }
        return out;
    }
}
