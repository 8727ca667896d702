package unnamed;

/**
 * One laid-out row of a TextLayout: the character range [start, end) of the text, its position and
 * size in item coordinates, its colour, and whether a hyphen is drawn after it. The engine fills
 * every field; this class only holds them.
 */
final class TextLine {
    int start, end, x, y, width, height, color;
    boolean hyphenated;

    TextLine(TextLayout owner) {
    }
}
