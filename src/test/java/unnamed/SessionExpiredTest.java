package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.vk.main.Phone;

public class SessionExpiredTest {

	@Test
	public void anExpiredUserapiSessionAsksAndYesSignsInAgain() throws Exception {
		Phone.startInEnglish();
		Phone.signIn();
		// the seed puts the people search behind a captcha: not this test's concern
		Phone.server.state().userApiCaptchaActs.clear();
		// the session that expires is the one the program signs in with after the main menu came
		Phone.waitFor("the userapi sign-in", new Phone.Condition() {
			public boolean holds() {
				return VkApi.getInstance().getUserApiSid() != null;
			}
		});
		Phone.server.state().expireUserApiSessions();
		Phone.select("Friends");
		Phone.waitScreen(FriendsMenuScreen.class);
		Phone.select("Search");
		Phone.type("Boris");
		Phone.waitFor("the session question", new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.dialog() != null;
			}
		});
		assertEquals("Session Expired.\nTry to reconnect?", Phone.dialog().getTitle());
		// Yes is the left button
		Phone.press(-3);
		Phone.press(-5);
		Phone.waitFor("the search results", new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.rows().indexOf("Boris Archer") >= 0;
			}
		});
		assertTrue(Phone.server.state().userApiSids.size() > 0);
	}
}
