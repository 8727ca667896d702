/*
 * A marker object that counts as equal to null or to itself, and prints as null.
 */
package unnamed;

final class NullSentinel {
	private NullSentinel(byte b) {
	}

	public final boolean equals(Object object) {
		if (object == null || object == this)
			return true;
		return false;
	}

	public final String toString() {
		return "null";
	}

	NullSentinel() {
		this((byte) 0);
	}
}
