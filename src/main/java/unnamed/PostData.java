package unnamed;

import java.util.Vector;

/**
 * Holds one parsed feed item as plain fields. toPost converts it into an ActionItem, and
 * getProfileNames lists the names of the attached profiles.
 */
public final class PostData {

    public Photo[] photos;
    public Photo[] videos;
    public Geo location;
    public AttachmentType[] attachments;
    public String note;
    public Comments comments;
    public Likes author;
    public UserProfile[] profiles;
    public String type;
    public String date;
    public String userId;
    public String ownerId;
    public String postId;
    public String text;
    public String link;
    public String caption;
    public String title;

    public final ActionItem toPost() {
        ActionItem res = null;

        // Any type other than "post", including null, yields null, and ownerId fills both title
        // and icon.
        if (type != null && type.equals("post")) {

            res = new ActionItem();

            res.title = ownerId;
            res.icon = ownerId;
            res.actionType = postId;
            res.phone = userId;
            res.owner = comments;
            res.attachment = author;
            res.options = attachments;
            res.link = text;
        }
        return res;
    }

    public final String[] getProfileNames() {
        // Returns null when there are no profiles; an empty profiles array gives an empty result.
        if (profiles != null) {
            Vector a = new Vector();
            for (int i = 0; i < profiles.length; ++i) {
                a.addElement(profiles[i].name);
            }
            String[] res = new String[a.size()];
            a.copyInto(res);
            return res;
        }
        return null;
    }
}
