/*
 * Drives profile, status, friendship, friend-list, group and like/tag screens as a user would,
 * checking both the labels shown and the server state behind them. Each test shapes the server
 * state it needs, with edits made while holding the State object's lock, so tests do not depend on
 * their order. Before each test, every dialog is dismissed and screens are popped until the main
 * menu is on top. Helper lookups find user, group and video maps by id, and select, open and the
 * wait helpers move the selection with key presses and poll until a screen, row, title or dialog
 * appears.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;


import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.vk.main.M2CScreen;
import com.vk.main.Phone;

import stub.State;

/**
 * Jobs 8 to 12 as a user runs them: profiles and the status, friendship, the friends lists, groups, likes and
 * tags. Each test starts at the main menu and sets up in the stand-in what it rests on, so the order does not matter.
 */
public class PeopleTest {

	/**
	 * The signed-in account's uid as a Long, because the friend and request collections hold Long
	 * values and Long.valueOf(1) does not equal Integer 1.
	 */
	private static final Long ME = Long.valueOf(1);

	@BeforeClass
	public static void start() throws Exception {
		Phone.startInEnglish();
		Phone.signIn();
	}

	@Before
	public void home() throws Exception {
		// Dialogs are cleared first, then screens are popped directly without key presses until
		// the main menu is on top.
		while (M2CScreen.getInstance().hasDialog()) {
			M2CScreen.getInstance().dismissDialog();
		}
		while (!(Navigator.peek() instanceof MainMenu)) {
			Navigator.pop(false);
		}
	}

	// ---- job 8: profiles and the status

	@Test
	public void anotherProfileShowsItsCountersAndTheOwnStatusIsEdited() throws Exception {
		befriend(3, true);
		open("Friends", FriendsMenuScreen.class);
		open("All Friends", UserListScreen.class);
		select("Clara Baker");
		Phone.choose("Profile");
		Phone.waitScreen(ProfileScreen.class);
		assertEquals("Clara Baker", Phone.title());
		// The expected counter comes from the server state, so the assertion follows whatever
		// friends account 3 has at that moment.
		int claras = state().friends.get(Long.valueOf(3)).size();
		assertTrue(Phone.rows(), Phone.rows().indexOf("status of Clara\n") >= 0);
		assertTrue(Phone.rows(), Phone.rows().indexOf("Friends (" + claras + ")") >= 0);
		open("Friends", FriendsMenuScreen.class);
		assertTrue(Phone.rows(), Phone.rows().indexOf("All Friends (" + claras + ")") >= 0);
		open("Mutual Friends", UserListScreen.class);
		assertTrue(Phone.rows(), Phone.rows().indexOf("Boris Archer\nDmitri Carter\n") >= 0);

		// Reuses the @Before reset to get back to the main menu partway through the test.
		home();
		open("Profile", ProfileScreen.class);
		assertEquals("Alice Stub", Phone.title());
		assertTrue(Phone.rows(), Phone.rows().indexOf("Mobile phone: " + user(1).get("mobile_phone") + "\n") >= 0);
		// status() reads the profile's second row; selecting that row opens the status page.
		select(status());
		Phone.waitScreen(AddCommentPage.class);
		assertEquals("New Status", Phone.title());
		typeStatus("Out for lunch");
		// -6 sends the status; the server then holds it under "activity".
		Phone.press(-6);
		Phone.waitScreen(ProfileScreen.class);
		waitForRow("Out for lunch");
		assertEquals("Out for lunch", user(1).get("activity"));
	}

	@Test
	public void aStatusPageLeftWithBackSendsNothing() throws Exception {
		open("Profile", ProfileScreen.class);
		String before = status();
		select(before);
		Phone.waitScreen(AddCommentPage.class);
		typeStatus("never sent");
		// -7 leaves the page, so the stored activity and the row shown must stay as they were.
		Phone.press(-7);
		Phone.waitScreen(ProfileScreen.class);
		assertEquals(before, user(1).get("activity"));
		assertTrue(Phone.rows(), Phone.rows().indexOf(before + "\n") >= 0);
	}

	// ---- job 9: add or remove a friend, accept or reject a request

	@Test
	public void aFriendIsRemovedAndAskedAgainFromTheProfile() throws Exception {
		befriend(18, true);
		open("Friends", FriendsMenuScreen.class);
		open("All Friends", UserListScreen.class);
		select("Rita Reyes");
		Phone.choose("Profile");
		Phone.waitScreen(ProfileScreen.class);
		select("Remove from Friends");
		waitDialog("User has been removed from Friend List");
		// The friends set for account 1 must no longer hold 18, checked right after the dialog
		// shows.
		assertFalse(state().friends.get(ME).contains(Long.valueOf(18)));
		Phone.press(-5);
		// the button turns over
		select("Add to Friends");
		waitDialog("Your request has been sent");
		// A friend request is stored in the set keyed by the receiver, 18, and holds the sender,
		// account 1.
		assertTrue(state().requests.get(Long.valueOf(18)).contains(ME));
		Phone.press(-5);
		// asked twice: the stand-in answers 4 (already asked), which the code shows the same way
		select("Add to Friends");
		waitDialog("Your request has been sent");
		assertTrue(state().requests.get(Long.valueOf(18)).contains(ME));
	}

	@Test
	public void aRequestIsAcceptedAndAnotherRejected() throws Exception {
		befriend(20, false);
		befriend(21, false);
		// Accounts 20 and 21 are made non-friends first, then added to account 1's incoming
		// request set, which must already exist.
		synchronized (state()) {
			state().requests.get(ME).addAll(Arrays.asList(new Long[] { Long.valueOf(20), Long.valueOf(21) }));
		}
		open("Friends", FriendsMenuScreen.class);
		open("Friend Requests", UserListScreen.class);
		assertTrue(Phone.title(), Phone.title().startsWith("Friend Requests"));
		select("Tanya Turner");
		Phone.choose("Add to Friends");
		waitDialog("Request Approved");
		assertTrue(state().friends.get(ME).contains(Long.valueOf(20)));
		Phone.press(-5);
		select("Umar Upton");
		Phone.choose("Reject Request");
		waitDialog("Request Rejected");
		// Rejecting takes 21 out of the requests and does not add it to the friends set.
		assertFalse(state().requests.get(ME).contains(Long.valueOf(21)));
		assertFalse(state().friends.get(ME).contains(Long.valueOf(21)));
	}

	// ---- job 10: the friends lists

	@Test
	public void allFriendsAreCountedAndPaged() throws Exception {
		synchronized (state()) {
			// Clearing and then adding uids 2 to 22 leaves exactly 21 friends: a page of 20, then
			// a page with one row.
			state().friends.get(ME).clear();
		}
		for (int uid = 2; uid <= 22; uid++) {
			befriend(uid, true);
		}
		// The main menu is reloaded so the Friends menu shows counts from the changed state.
		reloadMainMenu();
		open("Friends", FriendsMenuScreen.class);
		// the count is the friends', not the friend requests' of the main menu
		assertTrue(Phone.rows(), Phone.rows().indexOf("All Friends (21)") >= 0);
		open("All Friends", UserListScreen.class);
		assertEquals("All Friends\n1-20 of 21", Phone.title());
		assertTrue(Phone.rows(), Phone.rows().startsWith("Boris Archer\nClara Baker\n"));
		assertTrue(Phone.rows(), Phone.rows().endsWith("Umar Upton\nNext Page\n"));
		select("Next Page");
		// The second page is 21-21 of 21, and its first row goes back to the previous page.
		waitTitle("All Friends\n21-21 of 21");
		assertEquals("Previous Page\nVera Vance\n", Phone.rows());
		select("Previous Page");
		waitTitle("All Friends\n1-20 of 21");
	}

	@Test
	public void theFriendsMenuListsShowTheirPeople() throws Exception {
		reloadMainMenu();
		open("Friends", FriendsMenuScreen.class);
		int online = 0;
		for (java.util.Iterator i = state().friends.get(ME).iterator(); i.hasNext();) {
			// String.valueOf counts an "online" value of "1", Integer 1 or Long 1 alike; a missing
			// value becomes "null" and is not counted.
			online += String.valueOf(user(((Long) i.next()).intValue()).get("online")).equals("1") ? 1 : 0;
		}
		assertTrue(Phone.rows(), Phone.rows().startsWith("Friends Online (" + online + ")"));
		open("Friends Online", UserListScreen.class);
		assertEquals("Friends Online\n1-" + online + " of " + online, Phone.title());
		Phone.press(-6);
		Phone.waitScreen(FriendsMenuScreen.class);
		open("Friend Lists", FriendListsPage.class);
		assertEquals("Family\nWork\n", Phone.rows());
		open("Work", UserListScreen.class);
		assertEquals("Work", Phone.title());
		assertEquals("Dmitri Carter\nElena Dalton\nFelix Evans\n", Phone.rows());
		Phone.press(-6);
		Phone.waitScreen(FriendListsPage.class);
		Phone.press(-6);
		Phone.waitScreen(FriendsMenuScreen.class);
		open("Subscriptions", UserListScreen.class);
		assertEquals("Subscriptions\n1-2 of 2", Phone.title());
		assertEquals("Tanya Turner\nVera Vance\n", Phone.rows());
		Phone.press(-6);
		Phone.waitScreen(FriendsMenuScreen.class);
		open("Followers", UserListScreen.class);
		assertEquals("Followers\n1-2 of 2", Phone.title());
		assertEquals("Boris Archer\nClara Baker\n", Phone.rows());
	}

	@Test
	public void searchFindsPeopleAndAnEmptySearchAsksNothing() throws Exception {
		synchronized (state()) {
			// The state's captcha list is emptied first, then the test waits until the API
			// singleton holds a user-API sid before searching.
			state().userApiCaptchaActs.clear();
		}
		Phone.waitFor("the userapi sign-in", new Phone.Condition() {
			public boolean holds() {
				return VkApi.getInstance().getUserApiSid() != null;
			}
		});
		open("Friends", FriendsMenuScreen.class);
		select("Search");
		Phone.type("");
		Phone.waitScreen(UserListScreen.class);
		// An empty query still opens the results screen: a blank first row, then "No Users".
		assertEquals("\nNo Users\n", Phone.rows());
		// An empty prefix matches the first row, the blank search row, which reopens text input.
		select("");
		Phone.type("er");
		waitForRow("Boris Archer");
		assertTrue(Phone.rows(), Phone.rows().indexOf("Hugo Gordon") < 0);
		// the results' photos are asked for and come
		Phone.waitFor("Boris' photo", new Phone.Condition() {
			public boolean holds() {
				// The image cache is keyed by uid as a string, so "2" is the first result's photo.
				return ((UserListScreen) Navigator.peek()).imageCache.get("2") != null;
			}
		});
		assertTrue(Phone.rows(), Phone.rows().indexOf("Dmitri Carter") > 0);
	}

	// ---- job 11: groups

	@Test
	public void groupsListAndAGroupsMenuLeadToItsMembersAndPages() throws Exception {
		// Joining group 2 makes the groups list show both groups; group 1 is expected to hold
		// account 1 already.
		join(2);
		open("Groups", GroupsScreen.class);
		assertEquals("Groups\n1-2 of 2", Phone.title());
		assertEquals("Stand-in Fans\nQuiet Club\n", Phone.rows());
		open("Stand-in Fans", GroupMenuScreen.class);
		assertEquals("Stand-in Fans", Phone.title());
		open("Group Members", UserListScreen.class);
		// The expected count comes from the group's members list in the state.
		int members = ((List) group(1).get("members")).size();
		assertEquals("Group Members\n1-" + members + " of " + members, Phone.title());
		assertTrue(Phone.rows(), Phone.rows().startsWith("Alice Stub\nBoris Archer\n"));
		Phone.press(-6);
		Phone.waitScreen(GroupMenuScreen.class);
		open("News", NewsScreen.class);
		Phone.press(-6);
		Phone.waitScreen(GroupMenuScreen.class);
		open("Wall", WallScreen2.class);
		Phone.press(-6);
		Phone.waitScreen(GroupMenuScreen.class);
		open("Music", MusicScreen.class);
		Phone.press(-6);
		Phone.waitScreen(GroupMenuScreen.class);
		open("Videos", VideosScreen.class);
		Phone.press(-6);
		Phone.waitScreen(GroupMenuScreen.class);
		open("Documents", DocumentListScreen.class);
		assertEquals("No Documents\n", Phone.rows());
		Phone.press(-6);
		Phone.waitScreen(GroupMenuScreen.class);
		open("Wiki Pages", WikiPagesScreen.class);
		assertEquals("Group rules\n", Phone.rows());
		open("Group rules", WikiPageForm.class);
		assertEquals("Group rules\n", Phone.rows());
		Phone.press(-6);
		Phone.waitScreen(WikiPagesScreen.class);
		Phone.press(-6);
		Phone.waitScreen(GroupMenuScreen.class);
		Phone.press(-6);
		Phone.waitScreen(GroupsScreen.class);
		open("Quiet Club", GroupMenuScreen.class);
		open("Group Members", UserListScreen.class);
		assertEquals("Alice Stub\nBoris Archer\nClara Baker\n", Phone.rows());
	}

	@Test
	public void theMembersOfAGroupThatIsGoneShowTheError() throws Exception {
		join(2);
		open("Groups", GroupsScreen.class);
		Map gone = group(2);
		synchronized (state()) {
			// The group goes away after the list has loaded, so the menu still opens but the
			// members call fails.
			state().groups.remove(gone);
		}
		try {
			open("Quiet Club", GroupMenuScreen.class);
			select("Group Members");
			waitDialog("One of the parameters specified was missing or invalid: gid not found");
			assertTrue(Navigator.peek() instanceof GroupMenuScreen);
		} finally {
			synchronized (state()) {
				// Restored in finally so later tests find the group, though it is re-added at the
				// end of the list.
				state().groups.add(gone);
			}
		}
	}

	// ---- job 12: who liked this, who is tagged

	@Test
	public void theLikersAndTheTaggedOfAVideoAreListedAndOpened() throws Exception {
		Map video = video(1);
		synchronized (state()) {
			// Mutable lists are stored so the server code can change them; each tag map holds only
			// a uid.
			video.put("likes", new ArrayList(Arrays.asList(new Long[] { Long.valueOf(2), Long.valueOf(3) })));
			video.put("tags", new ArrayList(Arrays.asList(new Map[] { tag(2), tag(3) })));
		}
		openVideoComments("Test drive");
		open("Tagged on Video", UsersList.class);
		assertEquals("Boris Archer\nClara Baker\n", Phone.rows());
		select("Clara Baker");
		Phone.choose("Profile");
		Phone.waitScreen(ProfileScreen.class);
		assertEquals("Clara Baker", Phone.title());
		Phone.press(-6);
		Phone.waitScreen(UsersList.class);
		Phone.press(-6);
		Phone.waitScreen(VideoCommentsPage.class);
		open("People Who Liked This", LikesScreen.class);
		assertEquals("People Who Liked This\n1-2 of 2", Phone.title());
		assertEquals("Boris Archer\nClara Baker\n", Phone.rows());
		select("Boris Archer");
		Phone.choose("Profile");
		Phone.waitScreen(ProfileScreen.class);
		assertEquals("Boris Archer", Phone.title());
	}

	@Test
	public void aVideoNobodyLikedOrTaggedSaysSo() throws Exception {
		// This video's state is left untouched, so both lists show their empty row.
		openVideoComments("Cat jumps");
		open("Tagged on Video", UsersList.class);
		assertEquals("No Tags\n", Phone.rows());
		Phone.press(-6);
		Phone.waitScreen(VideoCommentsPage.class);
		open("People Who Liked This", LikesScreen.class);
		assertEquals("No Users\n", Phone.rows());
	}

	// ---- helpers

	private static State state() {
		return Phone.server.state();
	}

	private static Map user(int uid) {
		// A linear scan comparing uids as ints through Number; it returns null when no user
		// matches, so callers that dereference the result fail there.
		for (java.util.Iterator i = state().users.iterator(); i.hasNext();) {
			Map user = (Map) i.next();
			if (((Number) user.get("uid")).intValue() == uid) {
				return user;
			}
		}
		return null;
	}

	private static Map group(int gid) {
		for (java.util.Iterator i = state().groups.iterator(); i.hasNext();) {
			Map group = (Map) i.next();
			if (((Number) group.get("gid")).intValue() == gid) {
				return group;
			}
		}
		return null;
	}

	private static Map video(int vid) {
		for (java.util.Iterator i = state().videos.iterator(); i.hasNext();) {
			Map video = (Map) i.next();
			// Only videos owned by account 1 match, so the same vid owned by someone else is
			// skipped.
			if (((Number) video.get("vid")).intValue() == vid && ((Number) video.get("owner_id")).intValue() == 1) {
				return video;
			}
		}
		return null;
	}

	private static Map tag(int uid) {
		Map tag = new HashMap();
		tag.put("uid", Long.valueOf(uid));
		return tag;
	}

	/** Makes the seed account and uid friends, or not, in the stand-in. */
	private static void befriend(int uid, boolean friends) {
		synchronized (state()) {
			Long other = Long.valueOf(uid);
			// An empty ordered set is created for the other account when missing, so both
			// directions can be updated together; account 1's set must already exist.
			if (!state().friends.containsKey(other)) {
				state().friends.put(other, new java.util.LinkedHashSet());
			}
			Set mine = state().friends.get(ME);
			Set theirs = state().friends.get(other);
			if (friends) {
				mine.add(other);
				theirs.add(ME);
			} else {
				mine.remove(other);
				theirs.remove(ME);
			}
		}
	}

	/** Makes the seed account a member of the group in the stand-in. */
	private static void join(int gid) {
		synchronized (state()) {
			List members = (List) group(gid).get("members");
			if (!members.contains(ME)) {
				// Inserted at index 0, so account 1 lists first among the members; a second call
				// adds no duplicate.
				members.add(0, ME);
			}
		}
	}

	/** The status row of the own profile, as the profile shows it. */
	private static String status() throws Exception {
		// The rows are split on newlines and index 1 is taken, which needs at least two rows.
		return Phone.rows().split("\n")[1];
	}

	private static void reloadMainMenu() throws Exception {
		// -6 on the main menu triggers a reload, and the wait lasts until M2CScreen shows no
		// sprite.
		Phone.press(-6);
		Phone.waitFor("the main menu reloaded", new Phone.Condition() {
			public boolean holds() {
				return !M2CScreen.getInstance().isSpriteVisible();
			}
		});
	}

	private static void openVideoComments(String title) throws Exception {
		open("Videos", VideosScreen.class);
		open("View All Videos", VideoListForm.class);
		select(title);
		Phone.choose("Comments");
		Phone.waitScreen(VideoCommentsPage.class);
	}

	/** Selects the row and waits for the screen it opens. */
	private static void open(String row, Class screen) throws Exception {
		// The screen on top before the press is passed to waitScreen together with the wanted
		// class.
		BaseScreen before = Navigator.peek();
		select(row);
		Phone.waitScreen(screen, before);
	}

	private static void waitDialog(final String text) throws Exception {
		Phone.waitFor("the dialog " + text, new Phone.Condition() {
			public boolean holds() throws Exception {
				// Any dialog ends the wait; a dialog with another title then fails the assert
				// instead of waiting longer.
				return Phone.dialog() != null;
			}
		});
		assertEquals(text, Phone.dialog().getTitle());
	}

	private static void waitTitle(final String title) throws Exception {
		Phone.waitFor("the title " + title, new Phone.Condition() {
			public boolean holds() throws Exception {
				// Both must hold: the title matches and M2CScreen shows no sprite.
				return title.equals(Phone.title()) && !M2CScreen.getInstance().isSpriteVisible();
			}
		});
	}

	private static void waitForRow(final String row) throws Exception {
		Phone.waitFor("the row " + row, new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.rows().indexOf(row) >= 0 && !M2CScreen.getInstance().isSpriteVisible();
			}
		});
	}

	/** Moves to the top of the list, then down to the row that starts with this text, and selects it. */
	private static void select(String row) throws Exception {
		// 25 up presses reach the top of any list with no more than 25 rows above the selection;
		// Phone.select then moves down to the row.
		for (int i = 0; i < 25; i++) {
			Phone.press(-1);
		}
		Phone.select(row);
	}

	/** Moves to the status page's text field, opens its text box and types the text into it. */
	private static void typeStatus(String text) throws Exception {
		// AddCommentPage keeps its item list in a private field named "form", so reflection is
		// used to read which row is selected.
		java.lang.reflect.Field field = AddCommentPage.class.getDeclaredField("form");
		field.setAccessible(true);
		ItemList form = (ItemList) field.get(Navigator.peek());
		// Presses down at most 5 times until the text field is selected; fire then opens its text
		// box, even if the field was not reached.
		for (int i = 0; i < 5 && !(form.getSelected() instanceof TextInputScreen); i++) {
			Phone.press(-2);
		}
		Phone.press(-5);
		Phone.type(text);
	}
}
