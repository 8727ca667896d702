/*
 * Checks Md5Hasher against three known hex digests: the empty input, one sentence, and an 80-byte
 * input that padding stretches to 128 bytes, two 64-byte blocks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Md5HasherTest {

	@Test
	public void digestsKnownInputs() throws Exception {
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Hasher.toHex(new Md5Hasher(new byte[0]).digest()));
		assertEquals("9e107d9d372bb6826bd81d3542a419d6", Md5Hasher.toHex(new Md5Hasher(
				"The quick brown fox jumps over the lazy dog".getBytes("UTF-8")).digest()));
		// 80 bytes: the message spans two blocks
		assertEquals("57edf4a22be3c955ac49da2e2107b67a", Md5Hasher.toHex(new Md5Hasher(
				"12345678901234567890123456789012345678901234567890123456789012345678901234567890".getBytes("UTF-8")).digest()));
	}
}
