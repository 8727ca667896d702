/*
 * An unordered set of name/value pairs read from or written as JSON text. getString gives any
 * value as text: a string as it is, a number as its digits, a nested object or array as its JSON.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public class JsonParser {

	/**
	 * put removes a key whose value is Java null, so a JSON null is stored as this object instead.
	 */
	public static final Object NULL = new NullValue();

	private Hashtable map;

	public JsonParser() {
		map = new Hashtable();
	}

	public JsonParser(JsonTokener tokener) throws JsonException {
		this();
		// Skips whitespace first; each loop reads one char and pushes it back with advance so
		// nextValue starts from the key's first character.
		if (tokener.nextClean() != '{') {
			throw tokener.syntaxError("A JSONObject text must begin with '{'");
		}
		for (;;) {
			char c = tokener.nextClean();
			switch (c) {
			case 0:
				throw tokener.syntaxError("A JSONObject text must end with '}'");
			case '}':
				return;
			default:
				tokener.advance();
			}
			// The key is read as any value and converted with toString, so unquoted words and
			// numbers also become keys.
			String key = tokener.nextValue().toString();
			c = tokener.nextClean();
			if (c != ':') {
				throw tokener.syntaxError("Expected a ':' after a key");
			}
			put(key, tokener.nextValue());
			// Either ',' or ';' may separate pairs, and a separator directly before '}' is
			// accepted.
			switch (tokener.nextClean()) {
			case ',':
			case ';':
				if (tokener.nextClean() == '}') {
					return;
				}
				tokener.advance();
				break;
			case '}':
				return;
			default:
				throw tokener.syntaxError("Expected a ',' or '}'");
			}
		}
	}

	public JsonParser(String string) throws JsonException {
		this(new JsonTokener(string));
	}

	public Object get(String key) throws JsonException {
		Object value = key == null ? null : map.get(key);
		// A null key, a missing key and a Java null value all end in this exception.
		if (value == null) {
			throw new JsonException("JSONObject[" + quote(key) + "] not found.");
		}
		return value;
	}

	public String getString(String key) throws JsonException {
		return get(key).toString();
	}

	public String getOptionalString(String key) {
		// Returns "" instead of throwing for a missing or null key.
		Object value = key == null ? null : map.get(key);
		return value == null ? "" : value.toString();
	}

	public boolean has(String key) {
		return map.containsKey(key);
	}

	public JsonParser put(String key, Object value) throws JsonException {
		if (key == null) {
			throw new JsonException("Null key.");
		}
		if (value != null) {
			map.put(key, value);
		} else {
			map.remove(key);
		}
		return this;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer("{");
		// Pairs come out in Hashtable enumeration order, not in the order they were read.
		Enumeration keys = map.keys();
		while (keys.hasMoreElements()) {
			if (sb.length() > 1) {
				sb.append(',');
			}
			Object key = keys.nextElement();
			sb.append(quote(key.toString()));
			sb.append(':');
			sb.append(valueToString(map.get(key)));
		}
		sb.append('}');
		return sb.toString();
	}

	public static String valueToString(Object value) {
		// Both checks return "null"; any non-String value is written with its own toString.
		if (value == null || value.equals(null)) {
			return "null";
		}
		if (value instanceof String) {
			return quote((String) value);
		}
		return value.toString();
	}

	public static String quote(String string) {
		if (string == null || string.length() == 0) {
			return "\"\"";
		}
		StringBuffer sb = new StringBuffer(string.length() + 4);
		sb.append('"');
		for (int i = 0; i < string.length(); i += 1) {
			char c = string.charAt(i);
			switch (c) {
			case '\\':
			case '"':
				sb.append('\\');
				sb.append(c);
				break;
			case '\b':
				sb.append("\\b");
				break;
			case '\t':
				sb.append("\\t");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\f':
				sb.append("\\f");
				break;
			case '\r':
				sb.append("\\r");
				break;
			default:
				if (c < ' ') {
					String hex = "000" + Integer.toHexString(c);
					sb.append("\\u" + hex.substring(hex.length() - 4));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
		return sb.toString();
	}
}
