/*
 * Thrown when a JSON text is malformed or a key or index is missing.
 */
package unnamed;

public class JsonException extends RuntimeException {

	public JsonException(String message) {
		super(message);
	}
}
