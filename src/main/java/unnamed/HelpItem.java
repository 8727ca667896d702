package unnamed;

/**
 * One help page (ResponseParser.getHelpItem). The parser fills text and description alike.
 */
public final class HelpItem {

    public String title;
    public String text;
    public String description;
}
