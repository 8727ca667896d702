/*
 * Holds one text value.
 */
package unnamed;

public final class NoteAttachment {
    public String text;
}
