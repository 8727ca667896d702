/*
 * Shows a single note, with the title, owner, date and caption in one non-interactive row, and
 * offers a Comments menu command. Choosing it sends a comments request. The reply in
 * onBytesReceived builds a NoteCommentsScreen for the same note and owner and pushes it. Errors
 * for requests are shown by title.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import com.vk.main.Localization;
import com.vk.main.MainScreen;
import com.vk.main.Platform;

public final class NoteScreen extends UiContainer implements CommandListener, ResponseListener {

    public Note note;
    public UserProfile owner;
    private MediaRow noteBody;

    public final void buildContent() {
        super.buildContent();
        // Nothing is built without a note. An owner is also needed, since its relationship text is
        // read unconditionally.
        if (note != null) {
            MainScreen ms = MainScreen.getInstance();
            int[] bounds = ms.getContentBounds();

            Vector items = new Vector();
            String noteText = TextMeasurer.stripHtml(note.text);
            String noteCaption = TextMeasurer.stripHtml(note.caption);
            noteBody = new MediaRow(0, 0, MainScreen.getInstance().getContentBounds()[2], 0, 0);
            // The row is disabled so it shows text only and does not act as a selectable item.
            noteBody.setEnabled(false);
            noteBody.showBorder = false;
            noteBody.titleLabel.text = (noteText == null) ? "" : noteText;
            noteBody.textColor = 0x2B587A;
            noteBody.titleColor = 0x2B587A;
            noteBody.titleLabel.font = Platform.getInstance().getBoldFont();
            // The subtitle stacks owner, date and caption on separate lines. A null caption
            // becomes an empty last line.
            noteBody.subLabel.text = owner.getRelationshipText() + "\n" + TimeFormat.formatDateTime(note.date) + "\n" + ((noteCaption == null) ? "" : noteCaption);
            noteBody.subLabel.maxLines = 0;
            noteBody.subtextColor = 0;
            noteBody.subtitleColor = 0;
            noteBody.subLabel.font = Platform.getInstance().getNormalFont();
            noteBody.updateVisibility();
            noteBody.onAction();
            items.addElement(noteBody);
            Widget[] itemArray = new Widget[items.size()];
            items.copyInto(itemArray);
            addChild(new ItemList2(bounds[0], bounds[1], bounds[2], bounds[3], 0, itemArray));
        }
    }
    /**
     * Commands are cleared first, so each call yields exactly one Comments entry rather than
     * accumulating duplicates.
     */
    public final MenuCommand[] getCommands() {
        clearCommands();
        addCommand(new MenuCommand(Localization.translate("Comments"), MenuCommand.idEleven));
        return super.getCommands();
    }
    public final void onShow() {
        MainScreen ms = MainScreen.getInstance();
        ms.setSpinnerVisible(false);
        ms.setTitle(Localization.translate("Note"));
        ms.setSoftKeyLabels(Localization.translate("Menu"), Localization.translate("Back"));
        super.onShow();
    }
    public final void onSoftKey(int keyCode) {
        switch (keyCode) {
            case -7:
                NavigationController.pop(true);
                break;
            case -6:
                // The -6 soft key (labelled Menu in onShow) opens the popup, placed at the content
                // area height.
                MainScreen.getInstance().openPopupMenu(0, MainScreen.getInstance().getContentBounds()[3]);
                break;
            default:
                super.onSoftKey(keyCode);
                break;
        }
    }
    /**
     * The note and owner references are dropped before base teardown.
     */
    public final void destroy() {
        note = null;
        owner = null;
        super.destroy();
    }
    /** Shows the title of an error returned for a request */
    public final void onObjectReceived(String trid, ApiError err) {
        MainScreen.getInstance().openScreen(Localization.translate(err.getTitle()), 1, null);
    }
    /** Called when a connection receives the response body for a reqeust */
    public final void onBytesReceived(final String trid, final byte[] body) {
        // The comments screen is pushed even if parsing fails, with its lists and count left at
        // defaults.
        if (trid.equals("28")) {
            NoteCommentsScreen comments = new NoteCommentsScreen();
            comments.owner = this.owner;
            comments.noteRef = this.note;
            Hashtable response = ResponseParser.parseNoteCommentsData(new String(body));
            if (response != null) {
                comments.comments = (Item[]) response.get("data");
                comments.users = (UserProfile[]) response.get("users");
                try {
                    comments.count = Long.parseLong((String) response.get("count"));
                } catch (Exception exc) {
                }
            }
            NavigationController.push(comments, true);
        } else {
            MainScreen.getInstance().setSpinnerVisible(false);
        }
    }
    public final void onAction(MenuCommand command) {
        if (command.tag == MenuCommand.idEleven) {
            if (note != null) {
                MainScreen.getInstance().setSpinnerVisible(true);
                // The request uses the note's own owner and id, not the screen's owner field.
                VkApi.getInstance().getNoteComments(note.owner, note.id, 15, 0, this);
            }
        }
    }
}
