package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * UrlCodec implements percent-encoding/decoding for use in URLs.
 * Provides URL encoding with UTF-8 byte array support for special characters.
 *
 */
public final class UrlCodec {
	private static final char[] HEX_DIGITS = {
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
	};



	/**
	 * Decodes a URL-encoded string. Converts '%' followed by two hex digits to the character.
	 * @param input the URL-encoded string
	 * @return the decoded string
	 */
	public static final String decode(String input) {
		StringBuffer sb = new StringBuffer();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int i = 0;

		while (i < input.length()) {
			if (input.charAt(i) == '%' && i < input.length() - 2) {
				if ("0123456789ABCDEF".indexOf(input.charAt(i+1)) >= 0 && "0123456789ABCDEF".indexOf(input.charAt(i+2)) >= 0) {
					int value = (("0123456789ABCDEF".indexOf(input.charAt(i+1)) << 4) + "0123456789ABCDEF".indexOf(input.charAt(i+2)));
					bytes.write(value & 0xff);
					i += 2;
				}
				else {
					flushBytes(sb, bytes);
					sb.append(input.charAt(i));
				}
			}
			else {
				flushBytes(sb, bytes);
				sb.append(input.charAt(i));
			}
			i++;
		}
		flushBytes(sb, bytes);

		return sb.toString();
	}

	private static void flushBytes(StringBuffer sb, ByteArrayOutputStream bytes) {
		if (bytes.size() > 0) {
			try {
				sb.append(new String(bytes.toByteArray(), "UTF-8"));
			}
			catch (Exception ex) {
			}
			bytes.reset();
		}
	}

	/**
	 * Encodes a string as URL-encoded ASCII. Uses UTF-8 encoding for special characters.
	 * @param text the text to encode
	 * @return the URL-encoded text
	 */
	public static final String encode(String text) {
		return encodeUtf8(text);
	}

	private static String encodeUtf8(String text) {
		byte[] data = new byte[0];
		ByteArrayOutputStream bos = null;
		DataOutputStream dos = null;
		StringBuffer sb = new StringBuffer();

		try {
			bos = new ByteArrayOutputStream();
			dos = new DataOutputStream(bos);

			dos.writeUTF(text);
			data = bos.toByteArray();
		}
		catch (Exception ex) {
		}
		finally {
			try {
				if (dos != null) {
					dos.close();
				}
			}
			catch (Exception ex) {
			}
			try {
				if (bos != null) {
					bos.close();
				}
			}
			catch (Exception ex) {
			}
		}

		// skip the two length bytes written by writeUTF
		for (int i = 2; i < data.length; ++i) {
			if ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_.~".indexOf(data[i]) >= 0) {
				sb.append((char) data[i]);
			}
			else {
				sb.append('%').append(HEX_DIGITS[(data[i] >> 4) & 0xf]).append(HEX_DIGITS[data[i] & 0xf]);
			}
		}

		return sb.toString();
	}
}
