/*
 * Builds and runs one input form whose layout, screen title and submit request all depend on the
 * integer mode: private messages, notes, comments on photos, videos, wall posts and notes, wall
 * posts, new albums and status. destroyItems fills a vertical ItemList for the current mode from
 * the cached strings titleText, messageText and recipientText and from the mode's target object.
 * Text callbacks copy edits back into those strings and restore them into the fields. A key press
 * with code -6 validates the fields and issues one VkApi call with this page as callback, and
 * onResponse pops the page and forwards the reply to listener. onResult takes a chosen User,
 * TopicInfo or attachment table and writes it into the form.
 */
package unnamed;

import com.vk.main.Icons;
import com.vk.main.Strings;
import com.vk.main.M2CScreen;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One object serves every item callback; each callback tells its source apart by instanceof and by
 * the item's kind, compared against the TAG_ constants below.
 */
public final class AddCommentPage extends BaseScreen implements TextInputListener, ActionHandler, ItemHandler, ItemActionListener, ActionListener {

    /**
     * Single-line field built by createSimpleLink; titleText holds the last text accepted in
     * isActivatable, and a rebuild of the form starts from that string.
     */
    private TextInputItem titleField;
    private String titleText;
    /**
     * Shows the chosen recipient's name; its text is set by onResult, because isSelectable opens a
     * friends screen instead of letting the field be selected.
     */
    private TextInputItem recipientField;
    private String recipientText;
    /**
     * Multi-line body field; its value is mirrored into messageText by handle and written back
     * from it by onEvent.
     */
    private TextInputScreen messageField;
    /**
     * Groups of four checkboxes numbered 0 to 3, built only in note and album modes and null
     * otherwise; the selected item's kind is sent as a privacy setting on submit.
     */
    private ItemGroup commentPrivacy;
    private ItemGroup viewPrivacy;
    /**
     * Row that opens the attachment picker, built only in message and post modes; its label
     * carries the current attachment count.
     */
    private MenuItem attachmentList;
    /**
     * Scrolling container for the mode's items, created anew on each destroyItems call.
     */
    private ItemList form;

    /**
     * Public and read by destroyItems, so setting it before the form is built prefills the body.
     */
    public String messageText;

    /**
     * One of the MODE_ constants; set it before the form is built, since it picks the layout, the
     * title in onShow and the request in onKeyEvent. Any other value builds an empty form, leaves
     * the title empty and submits nothing.
     */
    public int mode;

    //message
    public User user;
    /**
     * Picked attachments, null until onResult receives a tag-64 table; while null,
     * encodeAttachments returns null and the label shows no count.
     */
    private Attachment[] attachments;
    /**
     * Chat recipient, used in message mode only when user is null; its name is the send target on
     * submit.
     */
    public TopicInfo topic;

    //note
    public Note note;

    //photo comment
    public FileAttachment target;
    //video comment
    public Video video;
    //wall comment
    public DataRecord post;

    /**
     * Receives onResponse after a successful request, once this page has been popped; may be null.
     */
    public ItemActionListener listener;

    /**
     * Starts the cached strings empty rather than null, so the first build hands empty text to the
     * fields.
     */
    public AddCommentPage() {
        titleText = "";
        messageText = "";
        recipientText = "";
    }

    /**
     * Adds the count in parentheses to the translated label, e.g. two attachments give the label
     * followed by " (2) "; with no array only the label is returned.
     */
    private String attachmentLabel(){
        String res = Strings.translate("Attachment");
        if (attachments!=null) res+=" ("+attachments.length +") ";
        return res;
    }

    /**
     * Rebuilds the whole form: clears the inherited items, collects the mode's captions and fields
     * into a Vector in display order, then wraps them in one ItemList placed at the screen's
     * content bounds. Every branch reads the cached strings, so text accepted before a rebuild is
     * kept.
     */
    public final void destroyItems() {
        super.destroyItems();

        M2CScreen screen = M2CScreen.getInstance();
        int bounds[] = screen.getContentBounds();

        Vector v = new Vector();

        switch (mode) {
            case MODE_NEW_MESSAGE:
                MessageItem recipientCaption = ItemFactory.createCaption(Strings.translate("To")+":");
                recipientField = ItemFactory.createSimpleLink(recipientText, Strings.translate("To")+":", TAG_RECIPIENT, this);
                // Prefills the recipient from a preset user, else from a preset topic, through
                // onResult with the tags its User and TopicInfo branches expect; recipientField is
                // created on the line above, as onResult writes into it.
                if (user!=null)
                  onResult(user, 16);
                else
                  if (topic!=null)
                    onResult(topic, 256);

                MessageItem titleCaption = ItemFactory.createCaption(Strings.translate("Subject")+":");
                titleField = ItemFactory.createSimpleLink(titleText, Strings.translate("Subject")+":", TAG_TITLE, this);

                MessageItem messageCaption = ItemFactory.createCaption(Strings.translate("Message")+":");
                messageField = ItemFactory.createActionItem(messageText, Strings.translate("Message")+":", TAG_TEXT, this);

                attachmentList = new MenuItem(attachmentLabel(), Icons.getImage(Icons.ICON_ATTACH), TAG_ATTACHMENTS, this);

                v.addElement(recipientCaption);
                v.addElement(recipientField);
                v.addElement(titleCaption);
                v.addElement(titleField);
                v.addElement(messageCaption);
                v.addElement(messageField);
                v.addElement(attachmentList);
                // Sizes the body field to bounds[2] by five times its initial height, then
                // refreshes it.
                messageField.setSize(bounds[2], messageField.getHeight() * 5);
                messageField.refresh();

                break;
            case MODE_NEW_NOTE:
            case MODE_EDIT_NOTE:
                titleCaption = ItemFactory.createCaption(Strings.translate("Title")+":");
                // An edited title wins; only when titleText is empty is the note's title taken,
                // HTML stripped, and cached so later builds reuse it.
                String t = "";
                if (titleText != null && !titleText.equals("")) {
                    t = titleText;
                } else {
                    if (note != null) {
                        t = TextMeasurer.stripHtml(note.title);
                        titleText = t;
                    }
                }
                titleField = ItemFactory.createSimpleLink(t, Strings.translate("Title")+":", TAG_TITLE, this);

                messageCaption = ItemFactory.createCaption(Strings.translate("Text")+":");

                // Same rule for the body: cached text first, otherwise the note's text without
                // HTML, cached into messageText.
                t = messageText;
                if (t == null || t.equals("")) {
                    if (note != null) {
                        t = TextMeasurer.stripHtml(note.text);
                        messageText = t;
                    }
                }
                messageField = ItemFactory.createActionItem(t, Strings.translate("Text")+":", TAG_TEXT, this);

                MessageItem viewPCaption = ItemFactory.createCaption(Strings.translate("Who can read this note?")+":");

                // Each box gets an integer 0 to 3; the note's stored privacy is parsed and passed
                // to findById to pick the matching box.
                CheckableItem vp0 = ItemFactory.createCheckBox(Strings.translate("All users"), false, 0, this);
                CheckableItem vp1 = ItemFactory.createCheckBox(Strings.translate("Only my friends"), false, 1, this);
                CheckableItem vp2 = ItemFactory.createCheckBox(Strings.translate("My friends and friends of friends"), false, 2, this);
                CheckableItem vp3 = ItemFactory.createCheckBox(Strings.translate("Only me"), false, 3, this);
                viewPrivacy = new ItemGroup();
                viewPrivacy.addItem(vp0);
                viewPrivacy.addItem(vp1);
                viewPrivacy.addItem(vp2);
                viewPrivacy.addItem(vp3);
                // Restores the note's saved choice, e.g. "2" is parsed to 2 and looked up with
                // findById(2). If selectItem refuses the item found, or parsing throws (null,
                // "abc"), "All users" is selected; a new note also starts there.
                if (note != null) {
                    try {
                        int i = Integer.parseInt(note.viewPrivacy);
                        CheckableItem item = (CheckableItem)viewPrivacy.findById(i);
                        if (!viewPrivacy.selectItem(item)) {
                            viewPrivacy.selectItem(vp0);
                        }
                    } catch (Exception e) {
                        viewPrivacy.selectItem(vp0);
                    }
                } else {
                    viewPrivacy.selectItem(vp0);
                }
                // Second group, same pattern, for who may comment on the note.
                MessageItem commentPCaption = ItemFactory.createCaption(Strings.translate("Who can leave comments on this note?")+":");

                CheckableItem cp0 = ItemFactory.createCheckBox(Strings.translate("All users"), false, 0, this);
                CheckableItem cp1 = ItemFactory.createCheckBox(Strings.translate("Only my friends"), false, 1, this);
                CheckableItem cp2 = ItemFactory.createCheckBox(Strings.translate("My friends and friends of friends"), false, 2, this);
                CheckableItem cp3 = ItemFactory.createCheckBox(Strings.translate("Only me"), false, 3, this);
                commentPrivacy = new ItemGroup();
                commentPrivacy.addItem(cp0);
                commentPrivacy.addItem(cp1);
                commentPrivacy.addItem(cp2);
                commentPrivacy.addItem(cp3);
                if (note != null) {
                    try {
                        int i = Integer.parseInt(note.commentPrivacy);
                        CheckableItem item = (CheckableItem)commentPrivacy.findById(i);
                        if (!commentPrivacy.selectItem(item)) {
                            commentPrivacy.selectItem(cp0);
                        }
                    } catch (Exception e) {
                        commentPrivacy.selectItem(cp0);
                    }
                } else {
                    commentPrivacy.selectItem(cp0);
                }

                v.addElement(titleCaption);
                v.addElement(titleField);
                v.addElement(messageCaption);
                v.addElement(messageField);

                v.addElement(viewPCaption);
                v.addElement(vp0);
                v.addElement(vp1);
                v.addElement(vp2);
                v.addElement(vp3);

                v.addElement(commentPCaption);
                v.addElement(cp0);
                v.addElement(cp1);
                v.addElement(cp2);
                v.addElement(cp3);

                messageField.setSize(bounds[2], messageField.getHeight() * 5);
                messageField.refresh();
                break;
            case MODE_NEW_PHOTO_COMMENT:
            case MODE_NEW_VIDEO_COMMENT:
            case MODE_NEW_WALL_COMMENT:
            case MODE_NEW_NOTE_COMMENT:
                // All four comment modes share a body-only layout; the target object (target,
                // video, post or note) is read only on submit.
                messageCaption = ItemFactory.createCaption(Strings.translate("Your Comment")+":");
                messageField = ItemFactory.createActionItem(messageText, Strings.translate("Your Comment")+":", TAG_TEXT, this);
                v.addElement(messageCaption);
                v.addElement(messageField);
                messageField.setSize(bounds[2], messageField.getHeight() * 5);
                messageField.refresh();
                break;
            case (MODE_POST):
                messageCaption = ItemFactory.createCaption(Strings.translate("Message")+":");
                messageField = ItemFactory.createActionItem(messageText, Strings.translate("Message")+":", TAG_TEXT, this);
                // Post mode reuses the attachment row; a post needs text or attachments, as
                // checked in onKeyEvent.
                attachmentList = new MenuItem(attachmentLabel(), Icons.getImage(Icons.ICON_ATTACH), TAG_ATTACHMENTS, this);
                v.addElement(messageCaption);
                v.addElement(messageField);
                v.addElement(attachmentList);
                messageField.setSize(bounds[2], messageField.getHeight() * 5);
                messageField.refresh();
                break;
            // New albums read no stored privacy: both groups start on "All users", and the
            // description field keeps its default height.
            case (MODE_NEW_ALBUM):
                titleCaption = ItemFactory.createCaption(Strings.translate("Title")+":");
                titleField = ItemFactory.createSimpleLink(titleText, Strings.translate("Title")+":", TAG_TITLE, this);

                messageCaption = ItemFactory.createCaption(Strings.translate("Description")+":");
                messageField = ItemFactory.createActionItem(messageText, Strings.translate("Description")+":", TAG_TEXT, this);

                MessageItem viewCaption = ItemFactory.createCaption(Strings.translate("Who can view this photo album?")+":");

                CheckableItem vi0 = ItemFactory.createCheckBox(Strings.translate("All users"), false, 0, this);
                CheckableItem vi1 = ItemFactory.createCheckBox(Strings.translate("Only my friends"), false, 1, this);
                CheckableItem vi2 = ItemFactory.createCheckBox(Strings.translate("My friends and friends of friends"), false, 2, this);
                CheckableItem vi3 = ItemFactory.createCheckBox(Strings.translate("Only me"), false, 3, this);
                viewPrivacy = new ItemGroup();
                viewPrivacy.addItem(vi0);
                viewPrivacy.addItem(vi1);
                viewPrivacy.addItem(vi2);
                viewPrivacy.addItem(vi3);
                viewPrivacy.selectItem(vi0);

                MessageItem commentCaption = ItemFactory.createCaption(Strings.translate("Who can comment on these photos?")+":");

                CheckableItem ci0 = ItemFactory.createCheckBox(Strings.translate("All users"), false, 0, this);
                CheckableItem ci1 = ItemFactory.createCheckBox(Strings.translate("Only my friends"), false, 1, this);
                CheckableItem ci2 = ItemFactory.createCheckBox(Strings.translate("My friends and friends of friends"), false, 2, this);
                CheckableItem ci3 = ItemFactory.createCheckBox(Strings.translate("Only me"), false, 3, this);
                commentPrivacy = new ItemGroup();
                commentPrivacy.addItem(ci0);
                commentPrivacy.addItem(ci1);
                commentPrivacy.addItem(ci2);
                commentPrivacy.addItem(ci3);
                commentPrivacy.selectItem(ci0);

                v.addElement(titleCaption);
                v.addElement(titleField);
                v.addElement(messageCaption);
                v.addElement(messageField);

                v.addElement(viewCaption);
                v.addElement(vi0);
                v.addElement(vi1);
                v.addElement(vi2);
                v.addElement(vi3);

                v.addElement(commentCaption);
                v.addElement(ci0);
                v.addElement(ci1);
                v.addElement(ci2);
                v.addElement(ci3);


                break;

            // Status mode shows only the body field, under its own caption.
            case (MODE_SET_STATUS):
                messageCaption = ItemFactory.createCaption(Strings.translate("Your Status")+":");
                messageField = ItemFactory.createActionItem(messageText, Strings.translate("Your Status")+":", TAG_TEXT, this);
                v.addElement(messageCaption);
                v.addElement(messageField);
                messageField.setSize(bounds[2], messageField.getHeight() * 5);
                messageField.refresh();
                break;

        }

        // Copies the Vector into the array ItemList takes, then adds the list as the page's single
        // item.
        ListItem[] children = new ListItem[v.size()]; v.copyInto(children);
        form = new ItemList(bounds[0], bounds[1], bounds[2], bounds[3], 2, children);
        addItem(form);
        // Focuses the body field, except for albums, where the title comes first; in comment and
        // status modes the body is the only field.
        if (messageField!=null && mode!=MODE_NEW_ALBUM)
          form.select(messageField);
        if (titleField!=null && mode==MODE_NEW_ALBUM)
          form.select(titleField);
    }

    /**
     * Joins attachments into one comma-separated string of type constant, ownerId, "_" and id,
     * e.g. a file with ownerId 5, id 7 and an audio with ownerId 5, id 9 give TYPE_FILE then
     * "5_7,", TYPE_AUDIO then "5_9,", and the last comma is dropped. Entries of any other type or
     * with a null value add nothing. Returns null when attachments is null, which the submit paths
     * treat as no attachments.
     */
    private String encodeAttachments() {
        String in = null;
        if (attachments != null) {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < attachments.length; i++) {
                Attachment t = attachments[i];
                if (t.type.equals(Attachment.TYPE_FILE)) {
                    FileAttachment ph = (FileAttachment)t.value;
                    if (ph != null) {
                        buffer.append(Attachment.TYPE_FILE);
                        buffer.append(ph.ownerId);
                        buffer.append("_");
                        buffer.append(ph.id);
                        buffer.append(",");
                    }
                } else {
                    if (t.type.equals(Attachment.TYPE_VIDEO)) {
                        Video co = (Video)t.value;
                        if (co != null) {
                            buffer.append(Attachment.TYPE_VIDEO);
                            buffer.append(co.ownerId);
                            buffer.append("_");
                            buffer.append(co.id);
                            buffer.append(",");
                        }
                    } else {
                        if (t.type.equals(Attachment.TYPE_AUDIO)) {
                            Audio ph = (Audio)t.value;
                            if (ph != null) {
                                buffer.append(Attachment.TYPE_AUDIO);
                                buffer.append(ph.ownerId);
                                buffer.append("_");
                                buffer.append(ph.id);
                                buffer.append(",");
                            }
                        } else {
                            if (t.type.equals(Attachment.TYPE_DOCUMENT)) {
                                MediaFile ph = (MediaFile)t.value;
                                if (ph != null) {
                                    buffer.append(Attachment.TYPE_DOCUMENT);
                                    buffer.append(ph.ownerId);
                                    buffer.append("_");
                                    buffer.append(ph.id);
                                    buffer.append(",");
                                }
                            }
                        }
                    }
                }
            }
            // Removes the trailing comma left by the last appended entry.
            buffer.deleteCharAt(buffer.length() - 1);

            in = buffer.toString();
        }

        return in;
    }

    /**
     * Key -7 leaves the page; key -6 submits for the current mode; any other key goes to the base
     * screen. Each submit path shows a dialog and returns on bad input, otherwise calls
     * setSpriteVisible(true) and starts one VkApi call that reports back to onResponse or onError.
     */
    public final void onKeyEvent(int key) {
        switch (key) {
            case -7:
                Navigator.pop(true);
                return;
            case -6:
                switch (mode) {
                    case MODE_NEW_MESSAGE:
                        // Subject is read before validation; when empty it is replaced by a
                        // translated default, so this path sends no blank subject.
                        String subject = titleField.text;

                        String in = encodeAttachments();
                        // A recipient is required; the message itself may be text only,
                        // attachments only or both.
                        if (user == null && topic == null) {
                            M2CScreen.getInstance().showDialog(Strings.translate("Please select user"), 0, null);
                            return;
                        }
                        if (in == null && (messageField.value == null || messageField.value.equals(""))) {
                            M2CScreen.getInstance().showDialog(Strings.translate("Please enter message text"), 0, null);
                            return;
                        }
                        if (titleField.text == null || titleField.text.equals("")) {
                            subject = Strings.translate("Sent from Vklient");
                        }

                        // A user is addressed by id with flag 0, a topic by name with flag 1; a
                        // topic without a name sends nothing and leaves the page open.
                        if (user != null) {
                            M2CScreen.getInstance().setSpriteVisible(true);
                            VkApi.getInstance().sendMessage(user.id, null, messageField.value, in, null, subject,0,this);
                        } else
                            if (topic!=null)
                                if (topic.name!=null) {
                                    M2CScreen.getInstance().setSpriteVisible(true);
                                    VkApi.getInstance().sendMessage(null, topic.name, messageField.value, in, null, subject,1,this);
                            }
                        break;
                    case MODE_NEW_NOTE:
                        // Notes need both text and title; the two privacy groups supply their
                        // selected kinds.
                        if (messageField.value == null || messageField.value.equals("")) {
                            M2CScreen.getInstance().showDialog(Strings.translate("Please enter note text"), 0, null);
                            return;
                        }
                        if (titleField.text == null || titleField.text.equals("")) {
                            M2CScreen.getInstance().showDialog(Strings.translate("Please enter note title"), 0, null);
                            return;
                        }
                        M2CScreen.getInstance().setSpriteVisible(true);
                        VkApi.getInstance().addNote(titleField.text, messageField.value, viewPrivacy.getSelected().kind, commentPrivacy.getSelected().kind, this);
                        break;
                    case MODE_EDIT_NOTE:
                        if (messageField.value == null || messageField.value.equals("")) {
                            M2CScreen.getInstance().showDialog(Strings.translate("Please enter note text"), 0, null);
                            return;
                        }
                        if (titleField.text == null || titleField.text.equals("")) {
                            M2CScreen.getInstance().showDialog(Strings.translate("Please enter note title"), 0, null);
                            return;
                        }
                        M2CScreen.getInstance().setSpriteVisible(true);
                        // Same checks as a new note, but the request names the existing note by
                        // noteId, so note must be set in this mode.
                        VkApi.getInstance().editNote(note.noteId, titleField.text, messageField.value, viewPrivacy.getSelected().kind, commentPrivacy.getSelected().kind, this);
                        break;
                    case MODE_NEW_NOTE_COMMENT:
                        // Comments must be non-empty and at least two characters long: "a" is
                        // rejected, "ok" passes.
                        if (messageField.value == null || messageField.value.equals("")) {
                            M2CScreen.getInstance().showDialog(Strings.translate("Please enter comment text"), 0, null);
                            return;
                        }
                        if (messageField.value.length() < 2) {
                            M2CScreen.getInstance().showDialog(Strings.translate("Your comment is too short"), 0, null);
                            return;
                        }
                        M2CScreen.getInstance().setSpriteVisible(true);
                        // The note's ownerId is preferred; userId is used when ownerId is null.
                        String uid = note.ownerId;
                        if (uid == null) {
                            uid = note.userId;
                        }
                        VkApi.getInstance().createNoteComment(note.noteId, uid, null, messageField.value, this);
                        break;
                    case MODE_NEW_PHOTO_COMMENT:
                        if (messageField.value == null || messageField.value.equals("")) {
                            M2CScreen.getInstance().showDialog(Strings.translate("Please enter comment text"), 0, null);
                            return;
                        }
                        if (messageField.value.length() < 2) {
                            M2CScreen.getInstance().showDialog(Strings.translate("Your comment is too short"), 0, null);
                            return;
                        }
                        M2CScreen.getInstance().setSpriteVisible(true);
                        // target must be set in this mode; its id and ownerId are passed with the
                        // text.
                        VkApi.getInstance().createPhotoComment(target.id, target.ownerId, messageField.value, this);
                        break;
                    case MODE_SET_STATUS:
                        // Status has no checks: a null body is sent as "", so an empty status can
                        // be submitted.
                        M2CScreen.getInstance().setSpriteVisible(true);
                        String text = messageField.value;
                        if (messageField.value == null) {
                            text = "";
                        }
                        VkApi.getInstance().setStatus(text, this);
                        break;
                    case MODE_NEW_VIDEO_COMMENT:
                        if (messageField.value == null || messageField.value.equals("")) {
                            M2CScreen.getInstance().showDialog(Strings.translate("Please enter comment text"), 0, null);
                            return;
                        }
                        if (messageField.value.length() < 2) {
                            M2CScreen.getInstance().showDialog(Strings.translate("Your comment is too short"), 0, null);
                            return;
                        }
                        M2CScreen.getInstance().setSpriteVisible(true);
                        // video must be set in this mode; its id and ownerId are passed with the
                        // text.
                        VkApi.getInstance().createVideoComment(video.id, video.ownerId, messageField.value, this);
                        break;
                    case MODE_NEW_WALL_COMMENT:
                        if (messageField.value == null || messageField.value.equals("")) {
                            M2CScreen.getInstance().showDialog(Strings.translate("Please enter comment text"), 0, null);
                            return;
                        }
                        if (messageField.value.length() < 2) {
                            M2CScreen.getInstance().showDialog(Strings.translate("Your comment is too short"), 0, null);
                            return;
                        }
                        M2CScreen.getInstance().setSpriteVisible(true);
                        // post must be set in this mode; its title and author are passed as
                        // addWallComment's first two arguments.
                        VkApi.getInstance().addWallComment(post.title,post.author, null, messageField.value, this);
                        break;
                    case (MODE_POST):
                        in = encodeAttachments();
                        // in is the variable declared in the message case, reassigned here; as
                        // with messages, attachments alone are enough.
                        if (in == null && (messageField.value == null || messageField.value.equals(""))) {
                            M2CScreen.getInstance().showDialog(Strings.translate("Please enter message text"), 0, null);
                            return;
                        }
                        M2CScreen.getInstance().setSpriteVisible(true);
                        // user must be set in post mode; its id is postWall's first argument.
                        VkApi.getInstance().postWall(user.id, messageField.value, in, this);                        
                        break;

                    case (MODE_NEW_ALBUM):
                        // Albums need a title; an empty description is replaced by a translated
                        // default.
                        if (titleField.text == null || titleField.text.equals("")) {
                            M2CScreen.getInstance().showDialog(Strings.translate("Please enter album title"), 0, null);
                            return;
                        }
                        String desc = messageField.value;
                        if (messageField.value == null || messageField.value.equals("")) {
                            desc = Strings.translate("Posted from Vklient");
                        }
                        M2CScreen.getInstance().setSpriteVisible(true);
                        VkApi.getInstance().createAlbum(titleField.text, viewPrivacy.getSelected().kind, commentPrivacy.getSelected().kind, desc, this);
                        break;
                }
                break;
            default:
                super.onKeyEvent(key);
        }
    }

    /**
     * A checkbox tap selects that box within whichever privacy group holds it; the null checks
     * cover modes that build no groups. Any other item with kind TAG_ATTACHMENTS opens
     * AttachmentsScreen with the current array and this page as its state. Always returns true.
     */
    public final boolean handleItemAction(ListItem i) {
        if (i instanceof CheckableItem) {
            CheckableItem c = (CheckableItem)i;
            if (viewPrivacy != null && viewPrivacy.containsItem(c)) {
                viewPrivacy.selectItem(c);
            } else if (commentPrivacy != null && commentPrivacy.containsItem(c)) {
                commentPrivacy.selectItem(c);
            }
        } else {
            if (i.kind == TAG_ATTACHMENTS) {
                AttachmentsScreen f = new AttachmentsScreen();
                f.items2 = attachments;
                f.state = this;
                Navigator.push(f,true);
            }            
        }
        return true;
    }

    /**
     * Shows the translated error text in a dialog; the page stays open, so the input can be sent
     * again.
     */
    public final void onError(String methodName, ErrorInfo e) {
        M2CScreen.getInstance().showDialog(Strings.translate(e.getText()), 1, null);
    }

    /**
     * Pops the page first, then forwards the method name and raw response bytes to listener when
     * one is set.
     */
    public final void onResponse(String methodName, byte[] data) {
        Navigator.pop(true);
        if (listener != null) {
            listener.onResponse(methodName, data);
        }
    }

    /**
     * Sets the screen title from the mode (any other mode leaves it empty) and the SEND/BACK key
     * icons before the base class shows the page.
     */
    public final void onShow() {
        M2CScreen screen = M2CScreen.getInstance();
        String title = "";
        switch (mode) {
            case MODE_NEW_MESSAGE:
                title = Strings.translate("New Message");
                break;
            case MODE_NEW_NOTE:
            case MODE_EDIT_NOTE:
                if (mode == MODE_NEW_NOTE) {
                    title = Strings.translate("New Note");
                } else {
                    if (mode == MODE_EDIT_NOTE) {
                        title = Strings.translate("Edit Note");
                    }
                }
                break;
            case MODE_NEW_PHOTO_COMMENT:
                title = Strings.translate("New Comment");
                break;
            case MODE_NEW_VIDEO_COMMENT:
                title = Strings.translate("New Comment");
                break;
            case MODE_NEW_WALL_COMMENT:
                title = Strings.translate("New Comment");
                break;
            case MODE_NEW_NOTE_COMMENT:
                title = Strings.translate("New Comment");
                break;
            case MODE_POST:
                title = Strings.translate("New Post");
                break;
            case MODE_NEW_ALBUM:
                title = Strings.translate("Create an Album");
                break;
            case MODE_SET_STATUS:
                title = Strings.translate("New Status");
                break;
        }
        screen.setTitle(title);
        screen.setKeyIcons(Command2.SEND, Command2.BACK);

        super.onShow();
    }
    /**
     * Kinds given to the form's own fields and rows; the callbacks compare against them to tell
     * the items apart.
     */
    private static final int TAG_TITLE = 17;
    private static final int TAG_ATTACHMENTS=16;
    private static final int TAG_TEXT = 18;
    private static final int TAG_RECIPIENT = 19;
    /**
     * Values for mode; all ten are distinct, from 1 to 10, and each is handled in destroyItems,
     * onShow and onKeyEvent.
     */
    public static final int MODE_NEW_MESSAGE = 0x01;
    public static final int MODE_NEW_NOTE = 0x02;
    public static final int MODE_EDIT_NOTE = 0x03;
    public static final int MODE_NEW_PHOTO_COMMENT = 0x05;
    public static final int MODE_NEW_VIDEO_COMMENT = 0x09;
    public static final int MODE_NEW_WALL_COMMENT = 0x07;
    public static final int MODE_NEW_NOTE_COMMENT = 0x04;
    public static final int MODE_SET_STATUS = 0x0A;
    public static final int MODE_POST = 0x06;
    public static final int MODE_NEW_ALBUM = 0x08;    

    /**
     * When the title field is selected, writes the cached titleText back into it and refreshes it.
     */
    public final void onSelect(TextInputItem i) {
        if (i.kind == TAG_TITLE) {
            titleField.text = titleText;
            titleField.refresh();
        }
    }

    /**
     * Selecting the recipient field opens FriendsMenuScreen with mode 0, the current user and this
     * page as handler, and returns false for that field; every other field returns true.
     */
    public final boolean isSelectable(TextInputItem i) {
        if (i.kind == TAG_RECIPIENT) {
            FriendsMenuScreen form = new FriendsMenuScreen();
            form.mode = 0;
            form.user = VkApi.getInstance().currentUser;
            form.handler = this;
            Navigator.push(form, true);

            return false;
        }
        return true;
    }

    /**
     * Caches the text of the title and recipient fields when they are activated; rebuilds and
     * onSelect read these copies back. Always returns true.
     */
    public final boolean isActivatable(TextInputItem i) {
        if (i.kind == TAG_TITLE) {
            titleText = i.text;
        }
        if (i.kind == TAG_RECIPIENT) {
            recipientText = i.text;
        }
        return true;
    }

    /**
     * Handles three results by tag: a Hashtable with tag 64 whose "data" entry becomes the
     * attachment array and relabels the attachment row; a User with tag 16 that becomes user and
     * shows its display name; a TopicInfo with tag 256 whose value, HTML stripped, is shown, or a
     * translated "Chat" when that yields null. Null results and other pairs are ignored.
     */
    public final void onResult(Object result, int tag) {
        if (result!=null) {
            if (result instanceof Hashtable && tag==64) {
                Hashtable ht = (Hashtable)result;
                if (ht!=null) {
                    Log.info("ht get: "+ht.get("data"));
                    attachments = (Attachment[])ht.get("data");
                }
                if (attachments!=null)
                    Log.info("attach lngth: "+attachments.length); 
                // Looks up the attachment row by TAG_ATTACHMENTS; the null check covers a form
                // built without that row.
                MenuItem row = (MenuItem)form.getItem(TAG_ATTACHMENTS);
                if (row!=null)
                    row.titleText.setText(attachmentLabel());
            } else {
               if (result instanceof User && tag==16) {
                   User user = ((User)result);
                   this.user = user;
                   recipientText = user.getDisplayName();
                   // recipientField must already be built, as in message mode, before this branch
                   // runs.
                   recipientField.text = recipientText;
                   recipientField.refresh();
               } else
                 if (result instanceof TopicInfo && tag==256) {
                   TopicInfo chatv2 = ((TopicInfo)result);
                   String title = chatv2.value;
                   title = TextMeasurer.stripHtml(title);
                   if (title==null) title = Strings.translate("Chat");

                   recipientText = title;
                   recipientField.text = recipientText;
                   recipientField.refresh();
               }
            }
        }
    }

    /**
     * Returns true only for 64 and 16, the tags of the attachment and user branches in onResult.
     */
    public final boolean accepts(int key) {
        boolean res = false;
        if (key == 64 || key == 16)
           res = true;
        return res;
    }

    /**
     * For the body field, puts the cached messageText back into it and refreshes it.
     */
    public final void onEvent(TextInputScreen e) {
        if (e.kind == TAG_TEXT) {
            messageField.value = messageText;
            messageField.refresh();
        }
    }

    /**
     * Stores the body field's value into messageText, the copy destroyItems and onEvent read;
     * always returns true.
     */
    public final boolean handle(TextInputScreen e) {
        if (e.kind == TAG_TEXT) {
            messageText = e.value;
        }
        return true;
    }
}
