package unnamed;

import com.vk.main.ImageCache;
import com.vk.main.Localization;
import com.vk.main.MainScreen;
import java.util.Hashtable;
import java.util.Vector;

public final class ComposeForm extends UiContainer implements ResultListener, ResultHandler, ListListener, ResponseListener, AlertListener2 {

    private InputDialog titleField;
    private String titleText;
    private InputDialog recipientField;
    private String recipientText;
    private TextBoxItem messageField;
    private RadioGroup commentPrivacy;
    private RadioGroup viewPrivacy;
    private MediaRow attachmentList;
    private ItemList2 form;

    public String messageText;

    public int mode;

    //message
    public UserProfile recipient;
    private AttachmentType[] attachments;
    public Attachment chat;

    //note
    public NoteRef note;

    //photo comment
    public Photo group;
    //video comment
    public Comment post;
    //wall comment
    public ActionItem target;

    public ResponseListener listener;

    public ComposeForm() {
        titleText = "";
        messageText = "";
        recipientText = "";
    }

    private String attachmentLabel(){
        String res = Localization.translate("Attachment");
        if (attachments!=null) res+=" ("+attachments.length +") ";
        return res;
    }

    public final void clearChildren() {
        super.clearChildren();

        MainScreen screen = MainScreen.getInstance();
        int bounds[] = screen.getContentBounds();

        Vector v = new Vector();

        switch (mode) {
            case MODE_NEW_MESSAGE:
                WrappedTextField recipientCaption = WidgetFactory.createCaption(Localization.translate("To")+":");
                recipientField = WidgetFactory.createSimpleLink(recipientText, Localization.translate("To")+":", TAG_RECIPIENT, this);
                if (recipient!=null)
                  onResult(recipient, 16);
                else
                  if (chat!=null)
                    onResult(chat, 256);

                WrappedTextField titleCaption = WidgetFactory.createCaption(Localization.translate("Subject")+":");
                titleField = WidgetFactory.createSimpleLink(titleText, Localization.translate("Subject")+":", TAG_TITLE, this);

                WrappedTextField messageCaption = WidgetFactory.createCaption(Localization.translate("Message")+":");
                messageField = WidgetFactory.createActionItem(messageText, Localization.translate("Message")+":", TAG_TEXT, this);

                attachmentList = new AlertScreen(attachmentLabel(), ImageCache.getImage(ImageCache.ICON_ATTACH), TAG_ATTACHMENTS, this);

                v.addElement(recipientCaption);
                v.addElement(recipientField);
                v.addElement(titleCaption);
                v.addElement(titleField);
                v.addElement(messageCaption);
                v.addElement(messageField);
                v.addElement(attachmentList);
                messageField.setSize(bounds[2], messageField.getHeight() * 5);
                messageField.onAction();

                break;
            case MODE_NEW_NOTE:
            case MODE_EDIT_NOTE:
                titleCaption = WidgetFactory.createCaption(Localization.translate("Title")+":");
                String t = "";
                if (titleText != null) {
                    t = titleText;
                } else {
                    if (note != null) {
                        t = TextMeasurer.stripHtml(note.title);
                    }
                }
                titleField = WidgetFactory.createSimpleLink(t, Localization.translate("Title")+":", TAG_TITLE, this);

                messageCaption = WidgetFactory.createCaption(Localization.translate("Text")+":");

                t = messageText;
                if (t == null) {
                    if (note != null) {
                        t = TextMeasurer.stripHtml(note.text);
                    }
                }
                messageField = WidgetFactory.createActionItem(messageText, Localization.translate("Text")+":", TAG_TEXT, this);

                WrappedTextField viewPCaption = WidgetFactory.createCaption(Localization.translate("Who can read this note?")+":");

                CheckableItem vp0 = WidgetFactory.createCheckBox(Localization.translate("All users"), false, 0, this);
                CheckableItem vp1 = WidgetFactory.createCheckBox(Localization.translate("Only my friends"), false, 1, this);
                CheckableItem vp2 = WidgetFactory.createCheckBox(Localization.translate("My friends and friends of friends"), false, 2, this);
                CheckableItem vp3 = WidgetFactory.createCheckBox(Localization.translate("Only me"), false, 3, this);
                viewPrivacy = new RadioGroup();
                viewPrivacy.add(vp0);
                viewPrivacy.add(vp1);
                viewPrivacy.add(vp2);
                viewPrivacy.add(vp3);
                if (note != null) {
                    try {
                        int i = Integer.parseInt(note.viewPrivacy);
                        CheckableItem item = (CheckableItem)viewPrivacy.findById(i);
                        if (!viewPrivacy.select(item)) {
                            viewPrivacy.select(vp0);
                        }
                    } catch (Exception e) {
                        viewPrivacy.select(vp0);
                    }
                } else {
                    viewPrivacy.select(vp0);
                }
                WrappedTextField commentPCaption = WidgetFactory.createCaption(Localization.translate("Who can leave comments on this note?")+":");

                CheckableItem cp0 = WidgetFactory.createCheckBox(Localization.translate("All users"), false, 0, this);
                CheckableItem cp1 = WidgetFactory.createCheckBox(Localization.translate("Only my friends"), false, 1, this);
                CheckableItem cp2 = WidgetFactory.createCheckBox(Localization.translate("My friends and friends of friends"), false, 2, this);
                CheckableItem cp3 = WidgetFactory.createCheckBox(Localization.translate("Only me"), false, 3, this);
                commentPrivacy = new RadioGroup();
                commentPrivacy.add(cp0);
                commentPrivacy.add(cp1);
                commentPrivacy.add(cp2);
                commentPrivacy.add(cp3);
                if (note != null) {
                    try {
                        int i = Integer.parseInt(note.commentPrivacy);
                        CheckableItem item = (CheckableItem)commentPrivacy.findById(i);
                        if (!commentPrivacy.select(item)) {
                            commentPrivacy.select(cp0);
                        }
                    } catch (Exception e) {
                        commentPrivacy.select(cp0);
                    }
                } else {
                    commentPrivacy.select(cp0);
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
                messageField.onAction();
                break;
            case MODE_NEW_PHOTO_COMMENT:
            case MODE_NEW_VIDEO_COMMENT:
            case MODE_NEW_WALL_COMMENT:
            case MODE_NEW_NOTE_COMMENT:
                messageCaption = WidgetFactory.createCaption(Localization.translate("Your Comment")+":");
                messageField = WidgetFactory.createActionItem(messageText, Localization.translate("Your Comment")+":", TAG_TEXT, this);
                v.addElement(messageCaption);
                v.addElement(messageField);
                messageField.setSize(bounds[2], messageField.getHeight() * 5);
                messageField.onAction();
                break;
            case (MODE_POST):
                messageCaption = WidgetFactory.createCaption(Localization.translate("Message")+":");
                messageField = WidgetFactory.createActionItem(messageText, Localization.translate("Message")+":", TAG_TEXT, this);
                attachmentList = new AlertScreen(attachmentLabel(), ImageCache.getImage(ImageCache.ICON_ATTACH), TAG_ATTACHMENTS, this);
                v.addElement(messageCaption);
                v.addElement(messageField);
                v.addElement(attachmentList);
                messageField.setSize(bounds[2], messageField.getHeight() * 5);
                messageField.onAction();
                break;
            case (MODE_NEW_ALBUM):
                titleCaption = WidgetFactory.createCaption(Localization.translate("Title")+":");
                titleField = WidgetFactory.createSimpleLink(titleText, Localization.translate("Title")+":", TAG_TITLE, this);

                messageCaption = WidgetFactory.createCaption(Localization.translate("Description")+":");
                messageField = WidgetFactory.createActionItem(messageText, Localization.translate("Description")+":", TAG_TEXT, this);

                WrappedTextField viewCaption = WidgetFactory.createCaption(Localization.translate("Who can view this photo album?")+":");

                CheckableItem vi0 = WidgetFactory.createCheckBox(Localization.translate("All users"), false, 0, this);
                CheckableItem vi1 = WidgetFactory.createCheckBox(Localization.translate("Only my friends"), false, 1, this);
                CheckableItem vi2 = WidgetFactory.createCheckBox(Localization.translate("My friends and friends of friends"), false, 2, this);
                CheckableItem vi3 = WidgetFactory.createCheckBox(Localization.translate("Only me"), false, 3, this);
                viewPrivacy = new RadioGroup();
                viewPrivacy.add(vi0);
                viewPrivacy.add(vi1);
                viewPrivacy.add(vi2);
                viewPrivacy.add(vi3);
                viewPrivacy.select(vi0);

                WrappedTextField commentCaption = WidgetFactory.createCaption(Localization.translate("Who can comment on these photos?")+":");

                CheckableItem ci0 = WidgetFactory.createCheckBox(Localization.translate("All users"), false, 0, this);
                CheckableItem ci1 = WidgetFactory.createCheckBox(Localization.translate("Only my friends"), false, 1, this);
                CheckableItem ci2 = WidgetFactory.createCheckBox(Localization.translate("My friends and friends of friends"), false, 2, this);
                CheckableItem ci3 = WidgetFactory.createCheckBox(Localization.translate("Only me"), false, 3, this);
                commentPrivacy = new RadioGroup();
                commentPrivacy.add(ci0);
                commentPrivacy.add(ci1);
                commentPrivacy.add(ci2);
                commentPrivacy.add(ci3);
                commentPrivacy.select(ci0);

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

            case (MODE_SET_STATUS):
                messageCaption = WidgetFactory.createCaption(Localization.translate("Your Status")+":");
                messageField = WidgetFactory.createActionItem(messageText, Localization.translate("Your Status")+":", TAG_TEXT, this);
                v.addElement(messageCaption);
                v.addElement(messageField);
                messageField.setSize(bounds[2], messageField.getHeight() * 5);
                messageField.onAction();
                break;

        }

        Widget[] children = new Widget[v.size()]; v.copyInto(children);
        form = new ItemList2(bounds[0], bounds[1], bounds[2], bounds[3], 2, children);
        addChild(form);
        if (messageField!=null && mode!=MODE_NEW_ALBUM)
          form.setFocus(messageField);
        if (titleField!=null && mode==MODE_NEW_ALBUM)
          form.setFocus(titleField);
    }

    private String encodeAttachments() {
        String in = null;
        if (attachments != null) {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < attachments.length; i++) {
                AttachmentType t = attachments[i];
                if (t.text.equals(AttachmentType.photoType)) {
                    Photo ph = (Photo)t.payload;
                    if (ph != null) {
                        buffer.append(AttachmentType.photoType);
                        buffer.append(ph.ownerId);
                        buffer.append("_");
                        buffer.append(ph.id);
                        buffer.append(",");
                    }
                } else {
                    if (t.text.equals(AttachmentType.videoType)) {
                        Comment co = (Comment)t.payload;
                        if (co != null) {
                            buffer.append(AttachmentType.videoType);
                            buffer.append(co.ownerId);
                            buffer.append("_");
                            buffer.append(co.id);
                            buffer.append(",");
                        }
                    } else {
                        if (t.text.equals(AttachmentType.audioType)) {
                            AudioTrack ph = (AudioTrack)t.payload;
                            if (ph != null) {
                                buffer.append(AttachmentType.audioType);
                                buffer.append(ph.title);
                                buffer.append("_");
                                buffer.append(ph.artist);
                                buffer.append(",");
                            }
                        } else {
                            if (t.text.equals(AttachmentType.docType)) {
                                PhotoInfo ph = (PhotoInfo)t.payload;
                                if (ph != null) {
                                    buffer.append(AttachmentType.docType);
                                    buffer.append(ph.ownerName);
                                    buffer.append("_");
                                    buffer.append(ph.id);
                                    buffer.append(",");
                                }
                            }
                        }
                    }
                }
            }
            buffer.deleteCharAt(buffer.length() - 1);

            in = buffer.toString();
        }

        return in;
    }

    public final void onKeyEvent(int key) {
        switch (key) {
            case -7:
                NavigationController.pop(true);
                return;
            case -6:
                switch (mode) {
                    case MODE_NEW_MESSAGE:
                        String subject = titleField.text;

                        String in = encodeAttachments();
                        if (recipient == null && chat == null) {
                            MainScreen.getInstance().openScreen(Localization.translate("Please select user"), 0, null);
                            return;
                        }
                        if (in == null && (messageField.text == null || messageField.text.equals(""))) {
                            MainScreen.getInstance().openScreen(Localization.translate("Please enter message text"), 0, null);
                            return;
                        }
                        if (titleField.text == null || titleField.text.equals("")) {
                            subject = Localization.translate("Sent from Vklient");
                        }

                        if (recipient != null) {
                            MainScreen.getInstance().setSpinnerVisible(true);
                            VkApi.getInstance().sendMessage(recipient.id, null, messageField.text, in, null, subject,0,this);
                        } else
                            if (chat!=null)
                                if (chat.id!=null) {
                                    MainScreen.getInstance().setSpinnerVisible(true);
                                    VkApi.getInstance().sendMessage(null, chat.id, messageField.text, in, null, subject,1,this);
                            }
                        break;
                    case MODE_NEW_NOTE:
                        if (messageField.text == null || messageField.text.equals("")) {
                            MainScreen.getInstance().openScreen(Localization.translate("Please enter note text"), 0, null);
                            return;
                        }
                        if (titleField.text == null || titleField.text.equals("")) {
                            MainScreen.getInstance().openScreen(Localization.translate("Please enter note title"), 0, null);
                            return;
                        }
                        MainScreen.getInstance().setSpinnerVisible(true);
                        VkApi.getInstance().addNote(titleField.text, messageField.text, viewPrivacy.findSelected().tag, commentPrivacy.findSelected().tag, this);
                        break;
                    case MODE_EDIT_NOTE:
                        if (messageField.text == null || messageField.text.equals("")) {
                            MainScreen.getInstance().openScreen(Localization.translate("Please enter note text"), 0, null);
                            return;
                        }
                        if (titleField.text == null || titleField.text.equals("")) {
                            MainScreen.getInstance().openScreen(Localization.translate("Please enter note title"), 0, null);
                            return;
                        }
                        MainScreen.getInstance().setSpinnerVisible(true);
                        VkApi.getInstance().editNote(note.id, titleField.text, messageField.text, viewPrivacy.findSelected().tag, commentPrivacy.findSelected().tag, this);
                        break;
                    case MODE_NEW_NOTE_COMMENT:
                        if (messageField.text == null || messageField.text.equals("")) {
                            MainScreen.getInstance().openScreen(Localization.translate("Please enter comment text"), 0, null);
                            return;
                        }
                        if (messageField.text.length() < 2) {
                            MainScreen.getInstance().openScreen(Localization.translate("Your comment is too short"), 0, null);
                            return;
                        }
                        MainScreen.getInstance().setSpinnerVisible(true);
                        String uid = note.ownerId;
                        if (uid == null) {
                            uid = note.userId;
                        }
                        VkApi.getInstance().createNoteComment(note.id, uid, null, messageField.text, this);
                        break;
                    case MODE_NEW_PHOTO_COMMENT:
                        if (messageField.text == null || messageField.text.equals("")) {
                            MainScreen.getInstance().openScreen(Localization.translate("Please enter comment text"), 0, null);
                            return;
                        }
                        if (messageField.text.length() < 2) {
                            MainScreen.getInstance().openScreen(Localization.translate("Your comment is too short"), 0, null);
                            return;
                        }
                        MainScreen.getInstance().setSpinnerVisible(true);
                        VkApi.getInstance().createPhotoComment(group.id, group.ownerId, messageField.text, this);
                        break;
                    case MODE_SET_STATUS:
                        MainScreen.getInstance().setSpinnerVisible(true);
                        String text = messageField.text;
                        if (messageField.text == null) {
                            text = "";
                        }
                        VkApi.getInstance().setStatus(text, this);
                        break;
                    case MODE_NEW_VIDEO_COMMENT:
                        if (messageField.text == null || messageField.text.equals("")) {
                            MainScreen.getInstance().openScreen(Localization.translate("Please enter comment text"), 0, null);
                            return;
                        }
                        if (messageField.text.length() < 2) {
                            MainScreen.getInstance().openScreen(Localization.translate("Your comment is too short"), 0, null);
                            return;
                        }
                        MainScreen.getInstance().setSpinnerVisible(true);
                        VkApi.getInstance().createVideoComment(post.id, post.ownerId, messageField.text, this);
                        break;
                    case MODE_NEW_WALL_COMMENT:
                        if (messageField.text == null || messageField.text.equals("")) {
                            MainScreen.getInstance().openScreen(Localization.translate("Please enter comment text"), 0, null);
                            return;
                        }
                        if (messageField.text.length() < 2) {
                            MainScreen.getInstance().openScreen(Localization.translate("Your comment is too short"), 0, null);
                            return;
                        }
                        MainScreen.getInstance().setSpinnerVisible(true);
                        VkApi.getInstance().addWallComment(target.link,target.title, null, messageField.text, this);
                        break;
                    case (MODE_POST):
                        in = encodeAttachments();
                        if (in == null && (messageField.text == null || messageField.text.equals(""))) {
                            MainScreen.getInstance().openScreen(Localization.translate("Please enter message text"), 0, null);
                            return;
                        }
                        MainScreen.getInstance().setSpinnerVisible(true);
                        VkApi.getInstance().postWall(recipient.id, messageField.text, in, this);                        
                        break;

                    case (MODE_NEW_ALBUM):
                        if (titleField.text == null || titleField.text.equals("")) {
                            MainScreen.getInstance().openScreen(Localization.translate("Please enter album title"), 0, null);
                            return;
                        }
                        String desc = messageField.text;
                        if (messageField.text == null || messageField.text.equals("")) {
                            desc = Localization.translate("Posted from Vklient");
                        }
                        MainScreen.getInstance().setSpinnerVisible(true);
                        VkApi.getInstance().createAlbum(titleField.text, viewPrivacy.findSelected().tag, commentPrivacy.findSelected().tag, desc, this);
                        break;
                }
                break;
            default:
                super.onKeyEvent(key);
        }
    }

    public final boolean onItemClick(Widget i) {
        if (i instanceof CheckableItem) {
            CheckableItem c = (CheckableItem)i;
            if (viewPrivacy != null && viewPrivacy.contains(c)) {
                viewPrivacy.select(c);
            } else if (commentPrivacy != null && commentPrivacy.contains(c)) {
                commentPrivacy.select(c);
            }
        } else {
            if (i.tag == TAG_ATTACHMENTS) {
                AttachmentsForm f = new AttachmentsForm();
                f.attachments = attachments;
                f.listener = this;
                NavigationController.push(f,true);
            }            
        }
        return true;
    }

    public final void onObjectReceived(String methodName, ApiError e) {
        MainScreen.getInstance().openScreen(Localization.translate(e.getMessage()), 1, null);
    }

    public final void onBytesReceived(String methodName, byte[] data) {
        NavigationController.pop(true);
        if (listener != null) {
            listener.onBytesReceived(methodName, data);
        }
    }

    public final void onStop() {
        MainScreen screen = MainScreen.getInstance();
        String title = "";
        switch (mode) {
            case MODE_NEW_MESSAGE:
                title = Localization.translate("New Message");
                break;
            case MODE_NEW_NOTE:
            case MODE_EDIT_NOTE:
                if (mode == MODE_NEW_NOTE) {
                    title = Localization.translate("New Note");
                } else {
                    if (mode == MODE_EDIT_NOTE) {
                        title = Localization.translate("Edit Note");
                    }
                }
                break;
            case MODE_NEW_PHOTO_COMMENT:
                title = Localization.translate("New Comment");
                break;
            case MODE_NEW_VIDEO_COMMENT:
                title = Localization.translate("New Comment");
                break;
            case MODE_NEW_WALL_COMMENT:
                title = Localization.translate("New Comment");
                break;
            case MODE_NEW_NOTE_COMMENT:
                title = Localization.translate("New Comment");
                break;
            case MODE_POST:
                title = Localization.translate("New Post");
                break;
            case MODE_NEW_ALBUM:
                title = Localization.translate("Create an Album");
                break;
            case MODE_SET_STATUS:
                title = Localization.translate("New Status");
                break;
        }
        screen.setTitle(title);
        screen.setSoftKeyLabels(Localization.translate("Ok"), Localization.translate("Back"));

        super.onStop();
    }
    private static final int TAG_TITLE = 17;
    private static final int TAG_ATTACHMENTS=16;
    private static final int TAG_TEXT = 18;
    private static final int TAG_RECIPIENT = 19;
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

    public final void onItemChanged(InputDialog i) {
        if (i.tag == TAG_TITLE) {
            titleField.text = titleText;
            titleField.onAction();
        }
    }

    public final boolean handleItem(InputDialog i) {
        if (i.tag == TAG_RECIPIENT) {
            FriendsMenuPage form = new FriendsMenuPage();
            form.mode = 0;
            form.banerInfo = VkApi.getInstance().banerInfo;
            form.listener = this;
            NavigationController.push(form, true);

            return false;
        }
        return true;
    }

    public final boolean isSelectable(InputDialog i) {
        if (i.tag == TAG_TITLE) {
            titleText = i.text;
        }
        if (i.tag == TAG_RECIPIENT) {
            recipientText = i.text;
        }
        return true;
    }

    public final void onResult(Object result, int tag) {
        if (result!=null) {
            if (result instanceof Hashtable && tag==64) {
                Hashtable ht = (Hashtable)result;
                if (ht!=null) {
                    Log.info("ht get: "+ht.get("data"));
                    attachments = (AttachmentType[])ht.get("data");
                }
                if (attachments!=null)
                    Log.info("attach lngth: "+attachments.length); 
                MediaRow row = (MediaRow)form.findById(TAG_ATTACHMENTS);
                if (row!=null)
                    row.titleLabel.setText(attachmentLabel());
            } else {
               if (result instanceof UserProfile && tag==16) {
                   UserProfile user = ((UserProfile)result);
                   recipient = user;
                   recipientText = user.getRelationshipText();
                   recipientField.text = recipientText;
                   recipientField.onAction();
               } else
                 if (result instanceof Attachment && tag==256) {
                   Attachment chatv2 = ((Attachment)result);
                   String title = chatv2.title;
                   title = TextMeasurer.stripHtml(title);
                   if (title==null) title = Localization.translate("Chat");

                   recipientText = title;
                   recipientField.text = recipientText;
                   recipientField.onAction();
               }
            }
        }
    }

    public final boolean wantsKey(int key) {
        boolean res = false;
        if (key == 64 || key == 16)
           res = true;
        return res;
    }

    public final void onEvent(TextBoxItem e) {
        if (e.tag == TAG_TEXT) {
            messageField.text = messageText;
            messageField.onAction();
        }
    }

    public final boolean handle(TextBoxItem e) {
        if (e.tag == TAG_TEXT) {
            messageText = e.text;
        }
        return true;
    }
}
