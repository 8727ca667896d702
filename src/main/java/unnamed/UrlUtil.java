package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public final class UrlUtil {

	public static final String urlDecode(final String s) {
		final StringBuffer query = new StringBuffer();
		
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == '%' && i < s.length() - 2) {
				if (("0123456789ABCDEF".indexOf(s.charAt(i + 1)) >= 0) && ("0123456789ABCDEF".indexOf(s.charAt(i + 2)) >= 0)) {
					final int code = ("0123456789ABCDEF".indexOf(s.charAt(i + 1)) << 4) + "0123456789ABCDEF".indexOf(s.charAt(i + 2));
					query.append((char)(code & 0xff));
					i += 2;
				} else {
					query.append(s.charAt(i));
				}
			} else {
				query.append(s.charAt(i));
			}
		}
		
		return query.toString();
	}

	public static final String urlEncode(final String s) {
		return encodeUtf8(s);
	}

	private final static String unreservedCharacters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_.~";
	
	private final static char[] hexDigits = "0123456789ABCDEF".toCharArray();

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
			if (unreservedCharacters.indexOf(data[i]) >= 0) {
				query.append((char)data[i]);
			} else {
				query.append('%').append(hexDigits[(data[i] >> 4) & 0x0f]).append(hexDigits[data[i] & 0x0f]);
			}
		}
		
		return query.toString();
	}

}
