package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class JsonObjectTest {

	@Test
	public void readsNumbersStringsAndNestedArraysOfAnApiReply() {
		JsonObject reply = new JsonObject("{\"response\":[2,{\"uid\":7,\"first_name\":\"\\u0418\\u0432\\u0430\\u043d\","
				+ "\"online\":1,\"photo\":null},{\"uid\":8,\"first_name\":\"Ann \\\"A\\\"\",\"lists\":[1,2]}]}");
		JsonArray users = new JsonArray(reply.getString("response"));
		assertEquals(3, users.size());
		assertEquals("2", users.getString(0));
		JsonObject first = new JsonObject(users.getString(1));
		assertEquals("7", first.getString("uid"));
		assertEquals("\u0418\u0432\u0430\u043d", first.getString("first_name"));
		assertEquals("null", first.getString("photo"));
		assertFalse(first.has("last_name"));
		assertEquals("", first.getOptionalString("last_name"));
		JsonObject second = new JsonObject(users.getString(2));
		assertEquals("Ann \"A\"", second.getString("first_name"));
		assertEquals("[1,2]", second.getString("lists"));
		JsonObject rebuilt = new JsonObject(new JsonObject().put("response", users).toString());
		assertEquals("Ann \"A\"", new JsonObject(new JsonArray(rebuilt.getString("response")).getString(2)).getString("first_name"));
	}

	@Test
	public void malformedReplyOrMissingKeyThrows() {
		try {
			new JsonObject("{\"response\":[1,2}");
			fail("malformed text was accepted");
		} catch (JsonException e) {
			assertTrue(e.getMessage().indexOf("Expected") >= 0);
		}
		try {
			new JsonObject("{\"error\":1}").getString("response");
			fail("missing key was read");
		} catch (JsonException e) {
			assertTrue(e.getMessage().indexOf("response") >= 0);
		}
	}
}
