/*
 * Reads a JSON text one character at a time and turns it into values: JsonParser for '{',
 * JsonArray for '[', String for quoted text, Boolean, Long or Double for literals and
 * JsonParser.NULL for null.
 */
package unnamed;

public class JsonTokener {

	private int index;
	private String source;

	public JsonTokener(String s) {
		index = 0;
		source = s;
	}

	/**
	 * Steps back one character, undoing a single next; at the start it does nothing.
	 */
	public void advance() {
		if (index > 0) {
			index -= 1;
		}
	}

	public char next() {
		if (index < source.length()) {
			char c = source.charAt(index);
			index += 1;
			return c;
		}
		// Returns 0 past the end without moving index; callers treat 0 as end of input.
		return 0;
	}

	public char nextClean() {
		for (;;) {
			char c = next();
			// Skips every character up to and including space, including control characters.
			if (c == 0 || c > ' ') {
				return c;
			}
		}
	}

	public String nextString(char quote) throws JsonException {
		StringBuffer sb = new StringBuffer();
		for (;;) {
			char c = next();
			switch (c) {
			case 0:
			case '\n':
			case '\r':
				throw syntaxError("Unterminated string");
			case '\\':
				// An unknown escape keeps the escaped character itself, e.g. \/ gives /.
				c = next();
				switch (c) {
				case 'b':
					sb.append('\b');
					break;
				case 't':
					sb.append('\t');
					break;
				case 'n':
					sb.append('\n');
					break;
				case 'f':
					sb.append('\f');
					break;
				case 'r':
					sb.append('\r');
					break;
				case 'u':
					// Reads the four hex digits straight from source, bypassing next.
					if (index + 4 > source.length()) {
						throw syntaxError("Bad escape");
					}
					try {
						sb.append((char) Integer.parseInt(source.substring(index, index + 4), 16));
					} catch (NumberFormatException e) {
						throw syntaxError("Bad escape");
					}
					index += 4;
					break;
				default:
					sb.append(c);
				}
				break;
			default:
				if (c == quote) {
					return sb.toString();
				}
				sb.append(c);
			}
		}
	}

	public Object nextValue() throws JsonException {
		char c = nextClean();
		switch (c) {
		case '"':
		case '\'':
			return nextString(c);
		case '{':
			// Pushes back the bracket so the JsonParser or JsonArray constructor reads it again.
			advance();
			return new JsonParser(this);
		case '[':
			advance();
			return new JsonArray(this);
		}
		StringBuffer sb = new StringBuffer();
		// An unquoted literal runs until a control character or one of the listed stop characters.
		while (c >= ' ' && ",:]}/\\\"[{;=#".indexOf(c) < 0) {
			sb.append(c);
			c = next();
		}
		// At the end next did not move index, so stepping back there would reread the last real
		// character.
		if (c != 0) {
			advance();
		}
		String s = sb.toString().trim();
		if (s.length() == 0) {
			throw syntaxError("Missing value");
		}
		if (s.equals("true")) {
			return Boolean.TRUE;
		}
		if (s.equals("false")) {
			return Boolean.FALSE;
		}
		if (s.equals("null")) {
			return JsonParser.NULL;
		}
		// Tried in order: "12" becomes a Long, "1.5" a Double, and anything else such as "abc"
		// stays a String.
		try {
			return new Long(Long.parseLong(s));
		} catch (NumberFormatException e) {
		}
		try {
			return new Double(Double.parseDouble(s));
		} catch (NumberFormatException e) {
		}
		return s;
	}

	public JsonException syntaxError(String message) {
		// The message carries the read position at the moment of the error.
		return new JsonException(message + " at character " + index);
	}
}
