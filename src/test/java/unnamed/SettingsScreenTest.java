package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.vk.main.DeviceConfig;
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
		// the bitmap fonts' line heights and paddings (resources tahoma_11.fnt and system_16.fnt)
		chooseFontAndRestart("Bitmap font small", 4, 14 + 1);
		assertEquals(!sound, Settings.getInstance().showImages);
		assertEquals("user@example.com", Settings.getInstance().login);
		Phone.signIn();
		Phone.select("Settings");
		chooseFontAndRestart("Bitmap font medium", 5, 19 + 1);
	}

	/** Chooses the font in Settings, goes back to the main menu, which saves it, and starts the program again in it. */
	private static void chooseFontAndRestart(String font, int fontSize, int height) throws Exception {
		Phone.select(font);
		assertEquals(fontSize, Settings.getInstance().fontSize);
		Phone.waitScreen(SettingsScreen.class);
		assertEquals(height, DeviceConfig.getInstance().getRegularFont().getHeight2());
		Phone.press(-6);
		Phone.waitScreen(MainMenu.class);
		Phone.restart();
		Phone.waitScreen(LoginScreen.class);
		assertEquals(fontSize, Settings.getInstance().fontSize);
		assertEquals(height, DeviceConfig.getInstance().getRegularFont().getHeight2());
	}
}
