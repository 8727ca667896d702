/*
 * Checks that UrlUtil.encode percent-encodes the Cyrillic text as UTF-8 bytes, along with commas,
 * spaces and ampersands, keeps '~' unchanged, and that decode restores the original.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UrlUtilTest {

	@Test
	public void encodesAndDecodesCyrillicText() {
		String text = "\u041f\u0440\u0438\u0432\u0435\u0442, world & co~";
		String encoded = UrlUtil.encode(text);
		assertEquals("%D0%9F%D1%80%D0%B8%D0%B2%D0%B5%D1%82%2C%20world%20%26%20co~", encoded);
		assertEquals(text, UrlUtil.decode(encoded));
	}
}
