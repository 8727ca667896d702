package unnamed;

/**
 * A private message (ResponseParser.getMessage). The parser fills both names of a pair:
 * body = text, date = timestamp, out = friendStatus, readState = requestStatus,
 * title = chatTitle, userId = uid = peerId, forwarded = forwards.
 * HistoryScreen builds messages from long-poll events itself (peerId, messageId, text, subtext).
 * deleted and loaded are kept by MessagesScreen.
 */
public final class Message {
    public String body;
    public String text;
    public String subtext;
    public String date;
    public String timestamp;
    public String messageId;
    public String out;
    public String friendStatus;
    public String readState;
    public String requestStatus;
    public String title;
    public String chatTitle;
    public String userId;
    public String uid;
    public String peerId;
    public String fromId;
    public String chatId;
    public Attachment[] attachments;
    public Message[] forwarded;
    public Message[] forwards;
    public boolean deleted = false;
    public boolean loaded = false;

    /** Copies the parser's fields to the names the screens read. */
    final void fillAliases() {
        text = body;
        timestamp = date;
        friendStatus = out;
        requestStatus = readState;
        chatTitle = title;
        uid = peerId = userId;
        forwards = forwarded;
    }
}
