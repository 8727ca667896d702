/*
 * Shows one page of notes, up to 20 per page, and drives every request made from that page.
 * destroyItems rebuilds the menu from items2, adding previous and next page rows around the note
 * rows. getCommands turns the selected row back into a Note through its kind and keeps it in
 * selectedItem. commandSelected and the delete confirmation send requests and show the sprite;
 * onResponse hides it again and either opens a new screen or, after a deletion, marks the note and
 * redraws only its row. Paging builds a new NotesScreen2 from the response instead of reloading
 * this one.
 */
package unnamed;

import com.vk.main.Icons;
import com.vk.main.M2CScreen;
import com.vk.main.Strings;
import java.util.Hashtable;
import java.util.Vector;

public final class NotesScreen2 extends PagedListScreen {
    
    /**
     * Builds the two-line subtitle: the author name, then the formatted date with the comment
     * count in brackets when it is above zero. For example, a count of "3" gives "... (3)".
     */
    private String describeNote(int i) {        
        // A missing or non-numeric commentCount makes parseInt throw, so the count stays 0 and no
        // bracket is shown.
        int commentCount = 0;
        try {
            commentCount = Integer.parseInt(((Note)items2[i]).commentCount);
        } catch (Exception e) {}
        return (""+ getUserName(((Note)items2[i]).authorId) +"\n"+
                        ""+ DateFormat.formatDate(((Note)items2[i]).date)
                                + ((commentCount > 0) ? " ("+ commentCount +")" : ""));
    }
    
    /**
     * Rebuilds the whole menu from items2 and replaces the current one.
     */
    public final void destroyItems() {
        super.destroyItems();

        M2CScreen screen = M2CScreen.getInstance();
        int[] contentBounds = screen.getContentBounds();
        
        Vector items = new Vector();
        
        if (items2 != null) {
            // Page 1 has no previous page row.
            if (pageNumber > 1) {
                items.addElement(ItemFactory.createPreviousPageItem(this));
            }
        
            // Each row is passed its index i. getCommands and handleItemAction read the selected
            // row's kind as an index into items2.
            for (int i = 0; i < items2.length; i++) {
                items.addElement(ItemFactory.createLabeledValue(((Note)items2[i]).getTitle(),
                                                    describeNote(i),
                                                    Icons.getIcon(Icons.NOTE), i, this));

            }
            // With a known totalCount, a next row appears only when notes remain past this page.
            // For example, page 2 with totalCount 45 gives 45 > 40.
            if (this.totalCount != -1) {
                if (this.totalCount > (pageNumber * 20)) {
                    items.addElement(ItemFactory.createNextPageItem(this));
                }
            } else if (items2.length >= 20) {
                // When totalCount is -1, a full page of 20 is taken as a sign that more may
                // follow.
                items.addElement(ItemFactory.createNextPageItem(this));
            }
        } else {
            // A null items2 still keeps the way back on later pages, followed by a No Notes label.
            if (pageNumber > 1) {
                items.addElement(ItemFactory.createPreviousPageItem(this));
            }
                    
            items.addElement(ItemFactory.createHeader(Strings.translate("No Notes")));
        }

        if (items.size() > 0) {
            ListItem[] list = new ListItem[items.size()];
            items.copyInto(list);
            // The list fills the content bounds reported by M2CScreen.
            menu = new ItemList(contentBounds[0], contentBounds[1], contentBounds[2], contentBounds[3], 0, list);
            addItem(menu);
        }
    }
    
    /**
     * Picks the title from type: 1 for friends' notes and 0 for one owner's notes; any other type
     * keeps plain Notes.
     */
    public final void onShow() {
        M2CScreen screen = M2CScreen.getInstance();

        title = Strings.localize("Notes");

        switch (type) {
            case 1: title = Strings.localize("Friends Notes"); break;
            case 0:
                if (owner != null) {
                    // The owner is the current user when its name equals the API's user id.
                    // Otherwise the nickname is appended if there is one.
                    if (owner.id.equals(VkApi.getInstance().getUserId())) {
                        title = Strings.localize("My Notes");
                    } else if (owner.nickname != null){
                        title = Strings.localize("Notes") +" "+ owner.nickname;
                    }
                }
                break;
        }
        
        // Page info is formatted with the same page size of 20 used for paging.
        screen.setTitle(formatPageInfo(title, 20));
        screen.setSpriteVisible(false);
        screen.setKeyIcons(Command2.ICON_LEFT, Command2.ICON_RIGHT);
        
        super.onShow();
    }

    /**
     * Recomputes the commands for the selected row on each call. It stores the selected Note, or
     * null, in the selectedItem field that commandSelected and the delete handlers read.
     */
    public final Command2[] getCommands() {
        clearCommands();
        
        Command2 deleteCmd = new Command2(Strings.translate("Delete"), Command2.DELETE);
        Command2 userProfileCmd = new Command2(Strings.translate("Profile"), Command2.PROFILE);
        Command2 commentsCmd = new Command2(Strings.translate("Comments"), Command2.COMMENTS);
        Command2 openCmd = new Command2(Strings.translate("Open"), Command2.OPEN);
                    
        Note note = null;
        // This local int shadows the selectedItem field, so the field is written through
        // this.selectedItem below.
        int selectedItem = -1;
        // Only CommentItem rows map to notes. Page rows and labels leave note null and get no
        // commands.
        if ((menu != null) && (menu.getSelectedItem() instanceof CommentItem)) {
            if ((selectedItem = menu.getSelectedItem().kind) >= 0) {
                if ((items2 != null) && (selectedItem < items2.length)) {
                    note = (Note)items2[selectedItem];
                }
            }
        }

        if (note != null) {
            // A deleted note can no longer be opened or commented on.
            if (!note.deleted) {
                addCommand(openCmd);                
                addCommand(commentsCmd);
            }
            // Delete is offered only on an owner's list, for the user's own undeleted note.
            // Profile is offered only for someone else's note, so the user's own deleted note gets
            // neither.
            if ((type == 0) && (!note.deleted) && note.authorId.equals(VkApi.getInstance().getUserId())) {
                addCommand(deleteCmd);
            } else if (!note.authorId.equals(VkApi.getInstance().getUserId())) {
                addCommand(userProfileCmd);
            }
        }
        
        this.selectedItem = note;

        return super.getCommands();
    }
    
    /**
     * When the base class does not handle the item and it is a note row, a popup list opens at the
     * row's centre. The action always counts as handled.
     */
    public final boolean handleItemAction(ListItem item) {
        if (!super.handleItemAction(item)) {
            if ((items2 != null) && (item.kind >= 0) && (item.kind < items2.length)) {
                M2CScreen.getInstance().openItemList(item.getCenterX(), item.getCenterY());
            }
        }
        return true;
    }
    
    /**
     * Redraws only the row of the selected note after its deleted flag changes, without rebuilding
     * the menu.
     */
    private void refreshSelectedItem() {
        if ((items2 != null) && (selectedItem != null) && (menu != null)) {
            ListItem searchedItem = null;
            int i = 0;
            // Matches the note by identity and uses the same position i in the menu. When no note
            // matches, searchedItem stays null and nothing changes.
            for (; i < items2.length; i++) {
                if (items2[i] == selectedItem) {
                    searchedItem = menu.getItem(i);
                    break;
                }
            }

            if ((searchedItem != null) && (searchedItem instanceof CommentItem)) {
                CommentItem commentItem = (CommentItem)searchedItem;
                // A deleted note shows the DELETED subtitle in mode 1; any other note gets its
                // normal subtitle back in mode 0.
                if (((Note)selectedItem).deleted) {
                    commentItem.subtitleText.text = Strings.localize("DELETED");
                    commentItem.subtitleText.kind = 1;
                } else {
                    commentItem.subtitleText.text = describeNote(i);
                    commentItem.subtitleText.kind = 0;
                }
                commentItem.updateVisibility();
                commentItem.refresh();
                // The list is invalidated after the row refresh so the change is drawn.
                menu.refresh();
            }
        }
    }
    
    public final void onResponse(String requestId, byte[] rawData) {
        // Both ids carry a page of notes. The result becomes a new screen for nextPageNumber, with
        // lastType and the same owner.
        if (requestId.equals("22") ||
            requestId.equals("24")) {
            Hashtable notesData = ResponseParser.getNotesData(new String(rawData));
            NotesScreen2 notesScreen = new NotesScreen2();
            notesScreen.pageNumber = this.nextPageNumber;
            notesScreen.type = lastType;
            notesScreen.owner = owner;
            // When parsing fails, the new screen keeps items2 null and shows the No Notes label.
            if (notesData != null) {
                notesScreen.items2 = (Note[])notesData.get("data");
                notesScreen.users = (User[])notesData.get("users");
                // A missing or non-numeric count leaves totalCount at its default in the new
                // screen.
                try {
                notesScreen.totalCount = Long.parseLong((String)notesData.get("count"));
                } catch (Exception e) {}
            }            
            // The second argument is the page step; for example, moving from page 2 to page 3
            // gives 1.
            Navigator.navigate(notesScreen, (this.nextPageNumber - this.pageNumber), true);
        } else if (requestId.equals("REQUEST_GET_PROFILES_FULL")) {
            User user = ResponseParser.getUserFullInfo(new String(rawData));
            M2CScreen.getInstance().setSpriteVisible(false);
            if (user != null) {
                ProfileScreen profileScreen = new ProfileScreen(user);
                Navigator.push(profileScreen, true);
            }
        } else if (requestId.equals("27") && ResponseParser.isResponseSuccess(new String(rawData))) {
            // A successful "27" response marks the stored note deleted and updates its row. A
            // failed one falls through to the last branch, which only hides the sprite.
            if (selectedItem != null) {
                ((Note)selectedItem).deleted = true;
                refreshSelectedItem();
                // After clearing, a repeated response finds no note to mark.
                selectedItem = null;
            }
            M2CScreen.getInstance().setSpriteVisible(false);
        } else if (requestId.equals("23")) {
                    // The "23" response carries a note and its author, which MembersScreen
                    // receives as owner and author. The screen is pushed even if parsing failed.
                    Hashtable commentsData = ResponseParser.getNoteAndUser(new String(rawData));
                MembersScreen screen = new MembersScreen();
                if (commentsData != null) {
                    screen.owner = (Note)commentsData.get("data");
                    screen.author = (User)commentsData.get("users");
                }
                Navigator.push(screen, true); 
        } else if (requestId.equals("28")) {
            NoteComments notesComments = new NoteComments();
            notesComments.owner = this.owner;
            // The comments screen keeps the note the comments belong to, taken from the current
            // selection.
            notesComments.noteRef = (Note)selectedItem;

            Hashtable commentsData = ResponseParser.getNoteCommentsData(new String(rawData));            
            if (commentsData != null) {
                notesComments.items2 = (CommentData[])commentsData.get("data");
                notesComments.users = (User[])commentsData.get("users");
                try {
                    notesComments.totalCount = Long.parseLong((String)commentsData.get("count"));
                } catch (Exception e) {}
            }            
            Navigator.push(notesComments, true);            
        } else {
            M2CScreen.getInstance().setSpriteVisible(false);
        }
    }
    
    /**
     * Requests the page in the given direction (0 next, 1 this one, 2 previous) at offset
     * (this.pageNumber - direction) * 20; for example, 3 and 1 give 40. Type 0 needs an owner, and
     * other types request nothing.
     */
    protected final void onPageChanged(int direction) {
        if (type == 0) {
            if (owner != null) {
                M2CScreen.getInstance().setSpriteVisible(true);
                VkApi.getInstance().getNotes(owner.id, null, 20, (this.pageNumber - direction) * 20, this);
            }
        } else if (type == 1) {
            M2CScreen.getInstance().setSpriteVisible(true);
            VkApi.getInstance().getFriendsNotes(20, (this.pageNumber - direction) * 20, this);
        }
    }

    /**
     * Acts on the note stored by getCommands; with no selection, every command is ignored.
     */
    public final void commandSelected(Command2 cmd) {
        if (selectedItem != null) {
            int command = cmd.id;
            Note note = (Note)selectedItem;
            if (command == Command2.DELETE) {
                // Delete only asks for confirmation. The request itself is sent from
                // alertDidDismissWithCommand, which matches the alert id -0x10.
                M2CScreen.getInstance().showDialog(Strings.localize("Are you sure you want to delete this note?"), 2, -0x10, this);
            } else if (cmd.kind == Command2.PROFILE) {
                M2CScreen.getInstance().setSpriteVisible(true);
                VkApi.getInstance().getFullProfile(note.authorId, this);
            } else if (command == Command2.COMMENTS) {
                M2CScreen.getInstance().setSpriteVisible(true);
                // Comments always start at offset 0 with a page of 20.
                VkApi.getInstance().getNoteComments(note.noteId, note.authorId, 20, 0, this);
            } else if (command == Command2.OPEN) {
                M2CScreen.getInstance().setSpriteVisible(true);
                VkApi.getInstance().getNoteById(note.noteId, note.authorId, this);
            }
        }
    }

    /**
     * Command 1 is the kind Alert gives its yes button, so only that button sends the delete for
     * the note still stored in selectedItem.
     */
    public final void alertDidDismissWithCommand(Alert alert, int command) {
        if ((alert.flags == -0x10) && (command == 1)) {
            M2CScreen.getInstance().setSpriteVisible(true);
            Note selectedNote = (Note)selectedItem;
            VkApi.getInstance().deleteNote(selectedNote.noteId, this);
        }
    }
}
