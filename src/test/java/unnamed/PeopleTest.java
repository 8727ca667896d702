package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.vk.main.M2CScreen;
import com.vk.main.Phone;

/** Jobs 8 to 12: profiles, friends, groups, likes and tags. */
public class PeopleTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.startInEnglish();
		Phone.signIn();
	}

	@Before
	public void home() throws Exception {
		while (M2CScreen.getInstance().hasDialog()) {
			M2CScreen.getInstance().dismissDialog();
		}
		while (!(Navigator.peek() instanceof MainMenu)) {
			Navigator.pop(false);
		}
	}

	private static void waitScreen(final Class type) throws Exception {
		Phone.waitFor(type.getName(), new Phone.Condition() {
			public boolean holds() throws Exception {
				return type.isInstance(Navigator.peek()) && !M2CScreen.getInstance().isSpriteVisible();
			}
		});
	}

	/** Moves to the top of the list, then down to the row with this text, and selects it. */
	private static void select(String row) throws Exception {
		for (int i = 0; i < 25; i++) {
			Phone.press(-1);
		}
		Phone.select(row);
	}

	private static void show(String what) throws Exception {
		System.out.println("==== " + what + " " + Navigator.peek() + " TITLE " + Phone.title() + " DIALOG "
				+ (Phone.dialog() != null ? Phone.dialog().getTitle() : null) + "\n" + Phone.rows());
	}

	@Test
	public void friends() throws Exception {
		select("Friends");
		waitScreen(FriendsMenuScreen.class);
		show("menu");
		select("All Friends");
		waitScreen(UserListScreen.class);
		show("all");
		Phone.press(-6);
		waitScreen(FriendsMenuScreen.class);
		select("Friends Online");
		waitScreen(UserListScreen.class);
		show("online");
		Phone.press(-6);
		waitScreen(FriendsMenuScreen.class);
		select("Friend Lists");
		waitScreen(FriendListsPage.class);
		show("lists");
		select("Work");
		waitScreen(UserListScreen.class);
		show("work");
		Phone.press(-6);
		waitScreen(FriendListsPage.class);
		Phone.press(-6);
		waitScreen(FriendsMenuScreen.class);
		select("Friend Requests");
		waitScreen(UserListScreen.class);
		show("requests");
		Phone.press(-6);
		waitScreen(FriendsMenuScreen.class);
		select("Subscriptions");
		waitScreen(UserListScreen.class);
		show("subs");
		Phone.press(-6);
		waitScreen(FriendsMenuScreen.class);
		select("Followers");
		waitScreen(UserListScreen.class);
		show("followers");
	}

	@Test
	public void profileAndGroups() throws Exception {
		select("Profile");
		waitScreen(ProfileScreen.class);
		show("own profile");
		Phone.press(-6);
		waitScreen(MainMenu.class);
		select("Groups");
		waitScreen(GroupsScreen.class);
		show("groups");
		select("Stand-in Fans");
		waitScreen(GroupMenuScreen.class);
		show("group");
		select("Group Members");
		waitScreen(UserListScreen.class);
		show("members");
	}
}
