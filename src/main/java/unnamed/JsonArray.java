/*
 * A growable list of JSON values, built either by parsing text through JsonTokener or by filling
 * indexes with set, and written back as text by toString. Entries are kept in a Vector in order.
 * The lookups get and getString treat an index out of range and a stored null alike and throw
 * JsonException, while set pads any gap with JsonParser.NULL.
 */
package unnamed;

import java.util.Vector;

public final class JsonArray {

	private Vector items;

	public JsonArray() {
		items = new Vector();
	}

	public JsonArray(JsonTokener tokener) throws JsonException {

		this();

		// Any text whose first non-blank character is not '[' is rejected before anything is
		// stored.
		if (tokener.nextClean() != '[') {
			throw tokener.syntaxError("A JSONArray text must start with '['");
		}
		// The text "[]" returns here and leaves the array empty.
		if (tokener.nextClean() == ']') {
			return;
		}
		tokener.advance();
		for (;;) {
			// A comma where a value is expected stores a null entry, so "[,1]" gives two entries:
			// null, then 1.
			if (tokener.nextClean() == ',') {
				tokener.advance();
				items.addElement(null);
			} else {
				tokener.advance();
				items.addElement(tokener.nextValue());
			}
			switch (tokener.nextClean()) {
			case ',':
			// A semicolon is accepted as a separator just like a comma.
			case ';':
				// A separator directly before ']' ends the array, so "[1,]" gives one entry rather
				// than two.
				if (tokener.nextClean() == ']') {
					return;
				}
				tokener.advance();
				break;
			case ']':
				return;
			default:
				throw tokener.syntaxError("Expected a ',' or ']'");
			}
		}
	}

	public JsonArray(String string) throws JsonException {
		this(new JsonTokener(string));
	}

	public final String getString(int index) throws JsonException {
		// An index outside 0..size-1 becomes null here, so it is reported the same way as a stored
		// null.
		Object value = (index >= 0 && index < items.size()) ? items.elementAt(index) : null;
		if (value == null) {
			throw new JsonException("JSONArray[" + index + "] not found.");
		}
		return value.toString();
	}

	private String join(String separator) throws JsonException {
		int len = items.size();
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < len; i += 1) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(JsonParser.valueToString(items.elementAt(i)));
		}
		return sb.toString();
	}

	public final int length() {
		return items.size();
	}

	public final int size() {
		return length();
	}

	public final Object get(int index) throws JsonException {
		Object value = (index >= 0 && index < items.size()) ? items.elementAt(index) : null;
		if (value == null) {
			throw new JsonException("JSONArray[" + index + "] not found.");
		}
		return value;
	}

	public final JsonArray set(int index, Object value) throws JsonException {
		if (index < 0) {
			throw new JsonException("JSONArray[" + index + "] not found.");
		}
		// The list is padded up to the index. For example, set(3, x) on an empty array appends
		// four NULL entries and then overwrites entry 3, which leaves entries 0 to 2 as NULL.
		while (items.size() <= index) {
			items.addElement(JsonParser.NULL);
		}
		items.setElementAt(value, index);
		return this;
	}

	public final String toString() {
		try {
			return '[' + join(",") + ']';
		} catch (Exception e) {
			return null;
		}
	}

}
