/*
 * Holds one user's profile fields and counters, and derives a display name and a localized
 * relationship label from them.
 */
package unnamed;

import com.vk.main.Strings;

public final class User extends TitledItem {

	/** user id; the parser fills uid, id, userId and name alike */
	public String name;
	public String uid;
	public String id;
	public String userId;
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
	
	public String online;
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

	// filled by ResponseParser.getUser / getUserFullInfo / getUserUserApi
	public String bdate;
	public String birthDate;
	public String mobilePhone;
	public String homePhone;
	public String facultyName;
	public String universityName;
	public String photo;
	public String avatar;
	public String photoUrl;
	public String photoBig;
	public String photoMedium;
	public String photoRec;
	public String relation;
	public String homeTown;
	public String friendStatus;
	public String sex;
	public String screenName;
	public String firstNameNom, lastNameNom;
	public String firstNameGen, lastNameGen;
	public String firstNameDat, lastNameDat;
	public String firstNameAcc, lastNameAcc;
	public String firstNameIns, lastNameIns;
	public int albums = 0;
	public int videos = 0;
	public int audios = 0;
	public int notes = 0;
	public int friends = 0;
	public int onlineFriends = 0;
	public int userPhotos = 0;
	public int userVideos = 0;
	public int followers = 0;
	public int subscriptions = 0;

	// kept by the screens (MainMenu counters, UserListScreen row state)
	public int friendsCount = 0;
	public int messagesCount = 0;
	public int onlineCount = 0;
	public int friendRequestsCount = 0;
	// display names some screens show when set; nothing fills them
	public String displayName;
	public String fullName;
	public String shortName;
	public boolean notFriend = false;
	public boolean requested = false;
	public boolean unfollowed = false;

	// banner targeting values sent by VkApi.requestBaner; nothing fills them
	public String lci;
	public String lco;
	public String gen;
	public String ag;

	/**
	 * Copies what ResponseParser.getUserFullInfo read to the fields ProfileScreen shows:
	 * photo link (about) and caption (quotes), friends/music/notes counts (videoCount,
	 * noteCount, groupCount), nickname (music), birthday (tvShows), city (homepage) and home
	 * town (status), home phone (mobile), university (email), faculty (skype), status text
	 * (icq), online (work) and friendship (mood).
	 */
	final void fillAliases() {
		about = photoBig;
		quotes = photoMedium;
		videoCount = friends;
		noteCount = audios;
		groupCount = notes;
		music = nickname;
		tvShows = bdate;
		homepage = city;
		icq = status;
		if (homeTown != null) status = homeTown;
		mobile = homePhone;
		email = universityName;
		skype = facultyName;
		work = online;
		mood = friendStatus;
	}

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
		return (this.firstName != null ? TextMeasurer.stripHtml(this.firstName) : "") + " " + ((this.lastName != null ? TextMeasurer.stripHtml(this.lastName) : ""));
	}

	/** the same as getDisplayName (PagedListScreen) */
	public String getName() {
		return getDisplayName();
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
