/*
 * Drives signing in and out through the shared Phone harness, with the program started in English
 * once for the class. The Messages and Friends counters on the main menu rows are compared with
 * values computed from the server state. A message is then sent on the server side only, and the
 * test waits until the counter catches up. Change Account must lead back to the login screen and
 * leave an empty saved password. A wrong password must bring a refusal dialog and keep the login
 * screen on top.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.vk.main.M2CScreen;
import com.vk.main.Phone;
import com.vk.main.Settings;

/** Signing in from the login screen, the main menu it leads to, and signing out. */
public class LoginScreenTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.startInEnglish();
	}

	@Test
	public void signInShowsTheMainMenuWithItsCountersAndChangeAccountComesBack() throws Exception {
		Phone.signIn();
		// The expected count is read from the server state, so the check holds whatever the seed
		// messages are; the row text serves as the failure message.
		assertTrue(Phone.rows(), Phone.rows().indexOf("Messages (" + unread() + ")") >= 0);
		// the friends row counts the friend requests
		int requests = Phone.server.state().requests.get(Long.valueOf(1)).size();
		assertTrue(Phone.rows(), Phone.rows().indexOf("Friends (" + requests + ")") >= 0);
		assertEquals("user@example.com", Settings.getInstance().login);
		// a message that comes in meanwhile shows in the counter with the next keep-alive
		java.util.Map send = new java.util.HashMap();
		send.put("uid", "1");
		send.put("message", "are you there?");
		// The message from uid 2 to uid 1 reaches only the server, so the screen has to pick it up
		// by itself; the check polls instead of asserting once.
		Phone.server.state().call(2, "messages.send", send, false);
		Phone.waitFor("the new message counted", new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.rows().indexOf("Messages (" + unread() + ")") >= 0;
			}
		});
		Phone.command("Change Account");
		// The password is read only after the login screen is on top, so the account change has
		// finished before it is checked.
		Phone.waitFor("the login screen", new Phone.Condition() {
			public boolean holds() {
				return Navigator.peek() instanceof LoginScreen;
			}
		});
		assertEquals("", Settings.getInstance().password);
	}

	@Test
	public void aWrongPasswordIsRefusedAndTheLoginScreenStays() throws Exception {
		Phone.signIn("user@example.com", "wrong");
		Phone.waitFor("the refusal", new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.dialog() != null;
			}
		});
		assertEquals("Incorrect email/password combination", Phone.dialog().getTitle());
		// Dismissing the refusal must leave the login screen on top with no dialog left over.
		Phone.press(-5);
		assertTrue(Navigator.peek() instanceof LoginScreen);
		assertTrue(!M2CScreen.getInstance().hasDialog());
	}

	/**
	 * Counts messages to uid 1 whose read_state is 0. String.valueOf lets the match work whether
	 * the map holds the value as a number or as text.
	 */
	private static int unread() {
		int count = 0;
		for (java.util.Iterator i = Phone.server.state().messages.iterator(); i.hasNext();) {
			java.util.Map message = (java.util.Map) i.next();
			if (String.valueOf(message.get("to")).equals("1") && String.valueOf(message.get("read_state")).equals("0")) {
				count++;
			}
		}
		return count;
	}
}
