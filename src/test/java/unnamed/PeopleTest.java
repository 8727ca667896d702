package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import com.vk.main.FBMidlet;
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

	@Test
	public void profileOfAnotherAndFriendship() throws Exception {
		select("Friends");
		waitScreen(FriendsMenuScreen.class);
		select("All Friends");
		waitScreen(UserListScreen.class);
		select("Clara Baker");
		choose("Profile");
		waitScreen(ProfileScreen.class);
		show("clara profile");
		select("Friends");
		waitScreen(FriendsMenuScreen.class);
		show("clara friends menu");
		select("Mutual Friends");
		waitScreen(UserListScreen.class);
		show("mutual");
		Phone.press(-6);
		waitScreen(FriendsMenuScreen.class);
		select("All Friends");
		waitScreen(UserListScreen.class);
		show("clara all");
		Phone.press(-6);
		waitScreen(FriendsMenuScreen.class);
		Phone.press(-6);
		waitScreen(ProfileScreen.class);
		select("Remove from Friends");
		waitScreen(ProfileScreen.class);
		show("removed");
		System.out.println("FRIENDS " + Phone.server.state().friends.get(Long.valueOf(1)));
		Phone.press(-5);
		select("Add to Friends");
		waitScreen(ProfileScreen.class);
		show("added");
		System.out.println("REQUESTS " + Phone.server.state().requests);
	}

	@Test
	public void requestsAndStatus() throws Exception {
		select("Friends");
		waitScreen(FriendsMenuScreen.class);
		select("Friend Requests");
		waitScreen(UserListScreen.class);
		select("Tanya Turner");
		choose("Add to Friends");
		waitScreen(UserListScreen.class);
		show("accepted");
		Phone.press(-5);
		select("Umar Upton");
		choose("Reject Request");
		waitScreen(UserListScreen.class);
		show("rejected");
		System.out.println("REQUESTS " + Phone.server.state().requests + " FRIENDS " + Phone.server.state().friends.get(Long.valueOf(1)));
		home();
		select("Profile");
		waitScreen(ProfileScreen.class);
		select("Testing the stand-in");
		waitScreen(AddCommentPage.class);
		show("status page");
		for (int i = 0; i < 5 && !(((ItemList) field("form")).getSelected() instanceof TextInputScreen); i++) {
			Phone.press(-2);
		}
		Phone.press(-5);
		typeInBox("Out for lunch");
		Phone.press(-6);
		waitScreen(ProfileScreen.class);
		Phone.waitFor("the new status", new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.rows().indexOf("Out for lunch") >= 0;
			}
		});
		show("after status");
	}

	@Test
	public void search() throws Exception {
		Phone.server.state().userApiCaptchaActs.clear();
		for (int i = 0; i < 100 && VkApi.getInstance().getUserApiSid() == null; i++) Thread.sleep(100);
		System.out.println("USERAPI SID " + VkApi.getInstance().getUserApiSid() + " " + Phone.server.state().userApiSids);
		select("Friends");
		waitScreen(FriendsMenuScreen.class);
		select("Search");
		Phone.type("a");
		waitScreen(UserListScreen.class);
		Phone.waitFor("results", new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.rows().split("\n").length > 2;
			}
		});
		show("search");
	}

	/** Picks the command with this label from the menu the program has open. */
	@Test
	public void groupScreens() throws Exception {
		select("Groups");
		waitScreen(GroupsScreen.class);
		select("Stand-in Fans");
		waitScreen(GroupMenuScreen.class);
		String[] rows = { "News", "Wall", "Music", "Videos", "Documents" };
		for (int i = 0; i < rows.length; i++) {
			select(rows[i]);
			Thread.sleep(1500);
			show("group " + rows[i]);
			while (!(Navigator.peek() instanceof GroupMenuScreen)) {
				Navigator.pop(false);
			}
			waitScreen(GroupMenuScreen.class);
		}
	}

	@Test
	public void likesAndTags() throws Exception {
		select("Videos");
		Thread.sleep(1000);
		select("View All Videos");
		Thread.sleep(1500);
		show("videos");
		System.out.println("SEL " + ((ItemList) field("menu")).getSelected());
		Phone.press(-2);
		System.out.println("SEL " + ((ItemList) field("menu")).getSelected());
		Phone.press(-5);
		choose("Comments");
		Thread.sleep(1500);
		show("video comments");
		select("Tagged on Video");
		Thread.sleep(1500);
		show("video tags");
		Phone.press(-6);
		Thread.sleep(1000);
		select("People Who Liked This");
		Thread.sleep(1500);
		show("video likes");
	}

	private static void choose(String label) throws Exception {
		java.lang.reflect.Field field = M2CScreen.class.getDeclaredField("itemList");
		field.setAccessible(true);
		ItemList menu = (ItemList) field.get(M2CScreen.getInstance());
		for (int i = 0; i < 30 && !label(menu.getSelected()).equals(label); i++) {
			Phone.press(-2);
		}
		assertEquals(label, label(menu.getSelected()));
		Phone.press(-5);
	}

	private static String label(ListItem item) {
		if (item instanceof SoftKey) {
			return "" + ((SoftKey) item).label.text;
		} else if (item instanceof CommentItem) {
			return "" + ((CommentItem) item).titleText.text;
		}
		return "";
	}

	/** Types the text into the text box the program shows for a long text, and confirms it. */
	private static void typeInBox(String text) throws Exception {
		Phone.waitFor("the text box", new Phone.Condition() {
			public boolean holds() {
				return Display.getDisplay(FBMidlet.getMidlet()).getCurrent() instanceof TextBox;
			}
		});
		TextBox box = (TextBox) Display.getDisplay(FBMidlet.getMidlet()).getCurrent();
		box.setString(text);
		java.lang.reflect.Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		java.lang.reflect.Method commands = Displayable.class.getDeclaredMethod("getCommands");
		listener.setAccessible(true);
		commands.setAccessible(true);
		((CommandListener) listener.invoke(box)).commandAction(
				(Command) ((java.util.Vector) commands.invoke(box)).elementAt(0), box);
	}

	private static Object field(String name) throws Exception {
		Class c = Navigator.peek().getClass();
		while (c != null) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(Navigator.peek());
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
			}
		}
		return null;
	}
}
