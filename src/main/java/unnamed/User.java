/*
 * Holds one user's profile fields and counters, and derives a display name and a localized
 * relationship label from them.
 */
package unnamed;

import com.vk.main.Strings;

public final class User extends BaseItem {

	public String name;
	public String firstName;
	public String lastName;
	public String nickname;
	public String birthday;

    public String hometown;
    public String city;
    public String country;
    public String website;
	
	public String interests;
	public String activities;
	public String books;
	public String movies;
	public String music;
	public String tvShows;
	public String quotes;

	public String about;
	
	public boolean online = false;
	public boolean friend = false;
	public boolean verified = false;

	public int friendCount = 0;
	public int photoCount = 0;
	public int noteCount = 0;
	public int groupCount = 0;
	public int videoCount = 0;
	public int giftCount = 0;
	public int wallCount = 0;
	public int albumCount = 0;
	public int commentCount = 0;
	public int likeCount = 0;
	public int visitCount = 0;
	public int followerCount = 0;
	
	public int rating = 0;

	public String relationshipCode;

	public String mobile;
	public String email;
	public String skype;
	public String icq;
	public String homepage;

	public boolean isMood = false;
	public String mood;
	
	public String status;

	public String work;
	public String education;
	
	public String phone;

	public String getTitle() {
		// The title is the raw name field, not the normalized first/last name.
		return this.name;
	}
	
	public boolean isEnabled() {
		return false;
	}
	
	public String getDisplayName() {
		// Each missing part becomes an empty string, so two null names give a single space; the
		// separating space is always present.
		return (this.firstName != null ? TextUtil.normalize(this.firstName) : "") + " " + ((this.lastName != null ? TextUtil.normalize(this.lastName) : ""));
	}

	public String getRelationshipText() {
		if(this.relationshipCode != null)
		{
			int r = -1;
			// A non-numeric code leaves r at -1, which matches no case and gives null.
			try { r = Integer.parseInt(this.relationshipCode); } catch(Exception e) { }
			switch(r) {
				// Codes 1 to 7 map to localized labels; any other value gives null.
				case 1: { return Strings.localize("Single"); }
				case 2: { return Strings.localize("In a relationship"); }
				case 3: { return Strings.localize("Engaged"); }
				case 4: { return Strings.localize("Married"); }
				case 5: { return Strings.localize("It's Complicated"); }
				case 6: { return Strings.localize("Actively searching"); }
				case 7: { return Strings.localize("In love"); }
			}
		}
		return null;
	}
}
