package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.vk.main.Phone;
import com.vk.main.Settings;

public class SettingsScreenTest {

	@Test
	public void settingsChangedAreThereAfterARestart() throws Exception {
		Phone.startInEnglish();
		Phone.signIn();
		Phone.select("Settings");
		boolean sound = Settings.getInstance().showImages;
		Phone.select("Sound effects");
		assertEquals(!sound, Settings.getInstance().showImages);
		// back to the main menu, which saves them
		Phone.press(-6);
		Phone.restart();
		assertEquals(!sound, Settings.getInstance().showImages);
		assertEquals("user@example.com", Settings.getInstance().login);
	}
}
