/*
 * Checks a JSON reader on a nested reply. JsonParser reads object members as raw text, and
 * JsonArray splits that text into elements; each element comes back as a string that can be parsed
 * again. Numbers and null come back as their literal text, nested values as their JSON text, and
 * escapes in strings are undone. A key that is absent makes getString throw a JsonException whose
 * message contains the key.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class JsonParserTest {

	@Test
	public void readsNumbersStringsAndNestedArraysOfAnApiReply() {
		JsonParser reply = new JsonParser("{\"response\":[2,{\"uid\":7,\"first_name\":\"\\u0418\\u0432\\u0430\\u043d\","
				+ "\"online\":1,\"photo\":null},{\"uid\":8,\"first_name\":\"Ann \\\"A\\\"\",\"lists\":[1,2]}]}");
		// The members come back as text: a number as its digits, and an object as text to hand to
		// a new JsonParser.
		JsonArray users = new JsonArray(reply.getString("response"));
		assertEquals(3, users.size());
		assertEquals("2", users.getString(0));
		JsonParser first = new JsonParser(users.getString(1));
		assertEquals("7", first.getString("uid"));
		assertEquals("\u0418\u0432\u0430\u043d", first.getString("first_name"));
		assertEquals("null", first.getString("photo"));
		assertFalse(first.has("last_name"));
		assertEquals("", first.getOptionalString("last_name"));
		JsonParser second = new JsonParser(users.getString(2));
		assertEquals("Ann \"A\"", second.getString("first_name"));
		assertEquals("[1,2]", second.getString("lists"));
		// Round trip: the array is put back under a key and the whole object is printed and parsed
		// again, and the escaped quotes must still read back unchanged.
		JsonParser rebuilt = new JsonParser(new JsonParser().put("response", users).toString());
		assertEquals("Ann \"A\"", new JsonParser(new JsonArray(rebuilt.getString("response")).getString(2)).getString("first_name"));
	}

	@Test
	public void malformedReplyOrMissingKeyThrows() {
		try {
			// The array is closed by a brace, so the constructor itself throws, with a message
			// containing Expected.
			new JsonParser("{\"response\":[1,2}");
			fail("malformed text was accepted");
		} catch (JsonException e) {
			assertTrue(e.getMessage().indexOf("Expected") >= 0);
		}
		try {
			new JsonParser("{\"error\":1}").getString("response");
			fail("missing key was read");
		} catch (JsonException e) {
			assertTrue(e.getMessage().indexOf("response") >= 0);
		}
	}
}
