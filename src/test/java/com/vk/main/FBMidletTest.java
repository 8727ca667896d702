/*
 * Drives a first start in the emulator: the language dialog, a choice of English, then a restart
 * that must remember the choice and skip the dialog.
 */
package com.vk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.LoginScreen;
import unnamed.Navigator;

public class FBMidletTest {

	@Test
	public void firstStartAsksTheLanguageAndTheChosenButtonReachesTheMidlet() throws Exception {
		Phone.start();
		assertTrue(M2CScreen.getInstance().hasDialog());
		assertEquals(-1, Settings.getInstance().languageIndex);
		// [EN] is the right button
		Phone.press(-4);
		// -4 moves to the right button and -5 presses it, as DocumentsTest.answer does with -3 and
		// -4.
		Phone.press(-5);
		assertEquals(1, Settings.getInstance().languageIndex);
		assertEquals(1, Strings.getLanguage());
		assertTrue(Navigator.peek() instanceof LoginScreen);
		// The record store survives the restart, so the saved language index comes back and no
		// dialog asks again.
		Phone.restart();
		assertTrue(!M2CScreen.getInstance().hasDialog());
		assertEquals(1, Settings.getInstance().languageIndex);
		assertTrue(Navigator.peek() instanceof LoginScreen);
	}
}
