/*
 * Shows one note (owner) written by author as a single non-focusable CommentItem: the stripped
 * title in the bold font, then the author's name, the formatted date and the stripped text. Its
 * only command asks for the note's first 20 comments. A "28" response builds a NoteComments screen
 * from the parsed data and pushes it, and any other response just hides the sprite. Errors show
 * the translated error text in a dialog.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import com.vk.main.DeviceConfig;
import com.vk.main.M2CScreen;
import com.vk.main.Strings;

public final class MembersScreen extends BaseScreen implements ItemListener, ItemActionListener {
    public Note owner;
    public User author;
    private CommentItem commentBox;

    /**
     * Builds nothing when owner is null; when owner is set, author must be set too, because its
     * display name is read unguarded.
     */
    public final void destroyItems() {
        super.destroyItems();

        if (this.owner != null) {
            M2CScreen gameContext = M2CScreen.getInstance();
            int[] bounds = gameContext.getContentBounds();

            Vector noteListItems = new Vector();
            String headerText = TextMeasurer.stripHtml(this.owner.title);
            String cleanedText = TextMeasurer.stripHtml(this.owner.text);
            
            // Sized to the full content width; the CommentItem works out its own height from its
            // text.
            this.commentBox = new CommentItem(0, 0, M2CScreen.getInstance().getContentBounds()[2], 0, 0);
            commentBox.setEnabled(false);
            commentBox.showFocus = false;
            commentBox.titleText.text = headerText != null ? headerText : "";
            commentBox.normalTextColor = 0x2B587A;
            commentBox.selectedTextColor = 0x2B587A;
            commentBox.titleText.font = DeviceConfig.getInstance().getBoldFont();
            
            // Three lines joined with newlines; a null note text is shown as empty instead of
            // "null".
            commentBox.subtitleText.text = this.author.getDisplayName() + "\n" + DateFormat.formatDateTime(this.owner.date) + "\n" + (cleanedText != null ? cleanedText : "");
            commentBox.subtitleText.maxLines = 0;
            commentBox.normalSubtitleColor = 0;
            commentBox.selectedSubtitleColor = 0;
            commentBox.subtitleText.font = DeviceConfig.getInstance().getRegularFont();
            commentBox.updateVisibility();
            
            commentBox.refresh();
            noteListItems.addElement(commentBox);
            
            ListItem[] items = new ListItem[noteListItems.size()];
            noteListItems.copyInto(items);
            this.addItem(new ItemList(bounds[0], bounds[1], bounds[2], bounds[3], 0, items));
        }
    }

    public final Command2[] getCommands() {
        this.clearCommands();
        this.addCommand(new Command2(Strings.get("Comments"), Command2.COMMENTS));
        return super.getCommands();
    }

    public final void onShow() {
        M2CScreen gameContext = M2CScreen.getInstance();
        gameContext.setSpriteVisible(false);
        gameContext.setTitle(Strings.get("Note"));
        gameContext.setKeyIcons(Command2.ICON_BACK, Command2.ICON_MENU);
        super.onShow();
    }

    public final void onKeyEvent(final int keyCode) {
        switch (keyCode) {
            // Key code -6 leaves the screen, -7 opens the item list at the content width, and
            // every other code goes to the superclass.
            case -6: {
                Navigator.pop(true);
                return;
            }
            case -7: {
                M2CScreen.getInstance().openItemList(M2CScreen.getInstance().getContentBounds()[2], 0);
                return;
            }
        }
        super.onKeyEvent(keyCode);
    }

    public final void releaseAll() {
        // Drops the note and author references before the superclass releases the rest.
        this.owner = null;
        this.author = null;
        super.releaseAll();
    }

    public final void onError(final String methodName, ErrorInfo errorInfo) {
        String errorText = errorInfo.getText();
        // The error text is used as a lookup key for Strings.get.
        M2CScreen.getInstance().showDialog(Strings.get(errorText), 1, null);
    }

    public final void onResponse(final String methodName, final byte[] responseData) {
        if (methodName.equals("28")) {
            NoteComments noteCommentsScreen = new NoteComments();
            noteCommentsScreen.owner = this.author;
            noteCommentsScreen.noteRef = this.owner;

            Hashtable parsedData = ResponseParser.getNoteCommentsData(new String(responseData));
            // When parsing fails, the comments screen is still pushed, with none of its data set.
            if (parsedData != null) {
                noteCommentsScreen.items2 = (CommentData[])parsedData.get("data");
                noteCommentsScreen.users = (User[])parsedData.get("users");
                try {
                    // A missing or non-numeric count is ignored, leaving totalCount at its prior
                    // value.
                    noteCommentsScreen.totalCount = Long.parseLong((String)parsedData.get("count"));
                }
                catch (Exception e) {}
            }
            Navigator.push(noteCommentsScreen, true);
        }
        else {
            M2CScreen.getInstance().setSpriteVisible(false);
        }
    }

    public final void commandSelected(Command2 command) {
        // The request sets the sprite visible; onResponse or the new screen is left to hide it.
        if (command.kind == Command2.COMMENTS && this.owner != null) {
            M2CScreen.getInstance().setSpriteVisible(true);
            VkApi.getInstance().getNoteComments(this.owner.noteId, this.owner.ownerId, 20, 0, this);
        }
    }
}
