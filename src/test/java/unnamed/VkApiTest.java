/*
 * Drives VkApi directly against the server that Phone starts. The class signs in once by giving
 * parseSessionFromText a session built from a session the server itself created. Each test then
 * calls an API method with a fresh Replies listener and blocks in Replies.await until a callback
 * arrives. The tests check that the friends list is split into pages, that a bad signature is
 * refused, and that a captcha answer is sent back. Because the signed-in session is shared by
 * every test, any test that changes it must put it back before returning.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.vk.main.M2CScreen;
import com.vk.main.Phone;

import stub.State;

/** The API client against the stand-in server: requests through DownloadQueue, replies through ResponseParser. */
public class VkApiTest {

	/** Collects what VkApi hands its listener. */
	static final class Replies implements ItemActionListener {
		/**
		 * Written by whichever callback arrives; the callbacks and await are all synchronized on
		 * this object, so await sees these values once notifyAll wakes it.
		 */
		String name;
		String data;
		ErrorInfo error;

		public synchronized void onResponse(String methodName, byte[] response) {
			name = methodName;
			data = new String(response);
			notifyAll();
		}

		public synchronized void onError(String endPoint, ErrorInfo error) {
			name = endPoint;
			this.error = error;
			notifyAll();
		}

		/**
		 * Waits in 100 ms slices for up to 15 seconds. Either callback sets name, so await returns
		 * on an error as well as on a response. It fails with "no reply" only when neither
		 * callback came.
		 */
		synchronized Replies await() throws InterruptedException {
			long end = System.currentTimeMillis() + 15000;
			while (name == null && System.currentTimeMillis() < end) {
				wait(100);
			}
			assertTrue("no reply", name != null);
			return this;
		}
	}

	@BeforeClass
	public static void signIn() throws Exception {
		Phone.startInEnglish();
		// The session has to exist before signInWith runs, because signInWith reads session.sid as
		// well as the secret.
		session = Phone.server.state().newSession(1);
		signInWith(session.secret);
	}

	private static State.Session session;

	private static void signInWith(String secret) {
		// Builds the session JSON, URL-encodes it and puts it after "#session=". The mid is always
		// 1 and the expire value is always 0; only the secret changes between callers.
		VkApi.getInstance().parseSessionFromText("#session=" + UrlUtil.encode("{\"mid\":\"1\",\"sid\":\"" + session.sid
				+ "\",\"secret\":\"" + secret + "\",\"expire\":\"0\"}"));
		// currentUser is set by hand with id "1", which stands in for any profile request, so
		// calls that need the current user's id can go ahead.
		VkApi.getInstance().currentUser = new User();
		VkApi.getInstance().currentUser.id = "1";
	}

	@Test
	public void friendsListComesInPagesOfFifteen() throws Exception {
		Replies first = new Replies();
		VkApi.getInstance().getFriends("1", "uid,first_name,last_name", null, 15, 0, first);
		User[] page1 = ResponseParser.getUsers(first.await().data);
		assertEquals("6", first.name);
		Replies second = new Replies();
		// The offset of 15 asks for the second page, which starts right after the 15 rows of the
		// first.
		VkApi.getInstance().getFriends("1", "uid,first_name,last_name", null, 15, 15, second);
		User[] page2 = ResponseParser.getUsers(second.await().data);
		// The expected size of the second page comes from the server's own friend list. For
		// example, 20 friends of user 1 give 15 rows on the first page and 5 on the second.
		int friends = Phone.server.state().friends.get(Long.valueOf(1)).size();
		assertEquals(15, page1.length);
		assertEquals(friends - 15, page2.length);
		Hashtable seen = new Hashtable();
		for (int i = 0; i < page1.length + page2.length; i++) {
			User user = i < 15 ? page1[i] : page2[i - 15];
			assertTrue(Phone.server.state().friends.get(Long.valueOf(1)).contains(Long.valueOf(user.uid)));
			// Hashtable.put returns the value that was stored before, so a non-null result means
			// this uid already appeared on one of the two pages.
			assertNull("listed twice: " + user.uid, seen.put(user.uid, user));
			assertTrue(user.firstName.length() > 0);
		}
	}

	@Test
	public void aSignatureMadeWithTheWrongSecretIsRefused() throws Exception {
		// Adding "x" to the secret makes every signature wrong. The finally block signs in again
		// with the real secret so that the other tests keep a working session.
		signInWith(session.secret + "x");
		try {
			Replies replies = new Replies();
			VkApi.getInstance().getFriends("1", "uid", null, 15, 0, replies);
			assertEquals("4", replies.await().error.errorCode);
			assertNull(replies.data);
		} finally {
			signInWith(session.secret);
		}
	}

	@Test
	public void captchaAnswerTypedInTheDialogIsSentBack() throws Exception {
		// Puts wall.post behind a captcha, and captchaSolveOnce makes a single correct answer
		// enough, so the retried call can succeed.
		Phone.server.state().captchaMethods.add("wall.post");
		Phone.server.state().captchaSolveOnce = true;
		Replies replies = new Replies();
		VkApi.getInstance().postWall("1", "behind a captcha", null, replies);
		Phone.waitFor("the captcha dialog", new Phone.Condition() {
			public boolean holds() {
				return M2CScreen.getInstance().hasDialog();
			}
		});
		MessageDialog dialog = (MessageDialog) Phone.dialog();
		// The right code is looked up by the dialog's callbackId, so the answer matches this exact
		// challenge.
		dialog.setValue(Phone.server.state().captchaCode(dialog.callbackId));
		Phone.press(-2);
		Phone.press(-5);
		assertEquals("46", replies.await().name);
		assertNull(replies.error);
		boolean posted = false;
		for (Iterator i = Phone.server.state().posts.iterator(); i.hasNext();) {
			// The post counts only if the server stored it with the same text after the captcha
			// was answered.
			posted |= "behind a captcha".equals(((Map) i.next()).get("text"));
		}
		assertTrue(posted);
	}
}
