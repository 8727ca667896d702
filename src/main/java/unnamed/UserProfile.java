/*
 * Profile record for one user, with helpers that turn the name and relationship fields into
 * display text. It extends Selectable; isVisible reports false for every instance, and getLabel
 * returns the label field unchanged.
 */
package unnamed;

import com.vk.main.Localization;

public final class UserProfile extends Selectable {


    public String label;
    public String photo, photoBig;
    public boolean online = false;
    public String firstName;
    public String lastName;
    public String status;
    public String city;
    public String country;
    public String birthday;
    public String site;
    public String phone;
    public String email;
    public String about;
    public String interests;
    public String books;
    public String music;
    public String movies;
    public String quotes;
    public String relationship;
    public String partnerId;
    public String partnerName;
    public boolean verified = false;
    public boolean hidden = false;
    public int sex = 0;
    public int followers = 0;
    public int friendCount = 0;
    public int photoCount = 0;
    public int albumCount = 0;
    public int noteCount = 0;
    public int videoCount = 0;
    public int audioCount = 0;
    public int groupCount = 0;
    public int giftCount = 0;
    public int mutualCount = 0;
    public int lastSeen = 0;
    public int rating = 0;
    public boolean fromCache = false;

    public String nickname;
    public String screenName;

    public final boolean isVisible() {
        return false;
    }

    public final String getLabel() {
        return label;
    }

    public final String getRelationshipText() {
        String text = "";

        // A missing name part becomes empty but the space stays, so two null names give " " and
        // only firstName "Ann" gives "Ann ".
        text += (this.firstName != null ? TextMeasurer.stripHtml(this.firstName) : "");
        text += " ";
        text += (this.lastName != null ? TextMeasurer.stripHtml(this.lastName) : "");

        return text;
    }

    public final String getRelationshipStatus() {
        if (this.relationship != null) {

            int id = -1;

            // A non-numeric code leaves id at -1, which falls to the default case and returns
            // null.
            try {
                id = Integer.parseInt(this.relationship);
            } catch (Exception ignored) {

            }

            // Codes 1 to 7 map to translated labels, e.g. "4" gives the text for "Married". 0, 8
            // or any other value returns null, and so does a null relationship.
            switch(id) {
                case 1:
                    return Localization.translate("Single");
                case 2:
                    return Localization.translate("In a relationship");
                case 3:
                    return Localization.translate("Engaged");
                case 4:
                    return Localization.translate("Married");
                case 5:
                    return Localization.translate("It's Complicated");
                case 6:
                    return Localization.translate("Actively searching");
                case 7:
                    return Localization.translate("In love");
                default:
                    break;
            }

        }

        return null;
    }
}
