/*
 * Pairs a key string with a value string in public fields, with no behaviour.
 */
package unnamed;

public final class FriendEntry {
    public String key;    // Ключ
    public String value;  // Значение
}
