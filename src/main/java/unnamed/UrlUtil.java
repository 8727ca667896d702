/*
 * Percent-encodes and percent-decodes strings over their UTF-8 bytes: decode turns each valid
 * escape into one byte and every other character into its UTF-8 bytes, then reads the result as
 * UTF-8, and encode keeps only unreserved ASCII characters and escapes every other byte.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public final class UrlUtil {

	public static final String decode(final String s) {
		final ByteArrayOutputStream query = new ByteArrayOutputStream();
		
		for (int i = 0; i < s.length(); i++) {
			// An escape needs two characters after the '%', and only uppercase hex digits are
			// recognised; "%2f" or a trailing "%4" is copied unchanged, and '+' is not turned into
			// a space. "%C3%A9" gives the bytes C3 A9, which read back as "é".
			if (s.charAt(i) == '%' && i < s.length() - 2) {
				if (("0123456789ABCDEF".indexOf(s.charAt(i + 1)) >= 0) && ("0123456789ABCDEF".indexOf(s.charAt(i + 2)) >= 0)) {
					final int code = ("0123456789ABCDEF".indexOf(s.charAt(i + 1)) << 4) + "0123456789ABCDEF".indexOf(s.charAt(i + 2));
					query.write(code & 0xff);
					i += 2;
				} else {
					writeChar(query, s.charAt(i));
				}
			} else {
				writeChar(query, s.charAt(i));
			}
		}
		
		try {
			return new String(query.toByteArray(), "UTF-8");
		} catch (final Exception e) {
			return new String(query.toByteArray());
		}
	}

	// the decoded bytes are read back as UTF-8, so a plain character is written in that form
	private static void writeChar(final ByteArrayOutputStream out, final char c) {
		try {
			out.write(String.valueOf(c).getBytes("UTF-8"));
		} catch (final Exception e) {
			out.write(c);
		}
	}

	public static final String encode(final String s) {
		return encodeUtf8(s);
	}

	private final static String unreservedCharacters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_.~";
	
	private final static char[] hexDigits = "0123456789ABCDEF".toCharArray();

	/**
	 * writeUTF writes modified UTF-8, so a NUL character becomes two bytes and a character outside
	 * the basic plane becomes two three-byte surrogates. If writeUTF throws, data stays empty and
	 * the result is "".
	 */
	private static String encodeUtf8(final String s) {
		DataOutputStream out = null;
		ByteArrayOutputStream bout = null;
		byte[] data = new byte[0];

		try {
			bout = new ByteArrayOutputStream();
			out = new DataOutputStream(bout);
			out.writeUTF(s);
			data = bout.toByteArray();
		} catch (final Exception e) {

		} finally {
			try {
				out.close();
			} catch (final Exception e) {
			}

			try {
				bout.close();
			} catch (final Exception e) {
			}
		}

		final StringBuffer query = new StringBuffer();
		
		// the first two bytes written by writeUTF hold the length
		for (int i = 2; i < data.length; i++) {
			// The byte is signed, so any byte at or above 0x80 is negative, never matches, and is
			// escaped; e.g. a space becomes "%20".
			if (unreservedCharacters.indexOf(data[i]) >= 0) {
				query.append((char)data[i]);
			} else {
				query.append('%').append(hexDigits[(data[i] >> 4) & 0x0f]).append(hexDigits[data[i] & 0x0f]);
			}
		}
		
		return query.toString();
	}

}
