/*
 * Shows one page of notes, at most 15 at a time, either for one user (pageCount 0) or from friends
 * (pageCount 1), and carries out the actions on them. onStateChanged asks VkApi for a page, and
 * onBytesReceived turns a notes reply into a new NotesListPage that is navigated to; clearChildren
 * then builds rows whose tags index pendingObjects. getCommands stores the selected note in extra,
 * and onCommandChanged, the delete confirmation and later replies all read it, so a command only
 * acts on the row that getCommands last saw. Replies are told apart by their request code string.
 */
package unnamed;

import com.vk.main.ImageCache;
import com.vk.main.Localization;
import com.vk.main.MainScreen;

import java.util.Hashtable;
import java.util.Vector;

public final class NotesListPage extends PagedListScreen
{

    public NotesListPage()
    {
    }

    /**
     * Builds the two-line sub label for row i: getParamValue of the note's userId, a newline, the
     * formatted date, then " (n)" only when the comment count parses to a positive number, so 3
     * comments end the label with " (3)" while "0" or unparsable text adds nothing.
     */
    private String buildNoteLabel(int i)
    {
        int noteCommentCount = 0;
        try
        {
            noteCommentCount = Integer.parseInt(((NoteRef)pendingObjects[i]).commentCount);
        }
        catch(Exception exception) { }
        return new StringBuffer().append("").append(getParamValue(((NoteRef)pendingObjects[i]).userId)).append("\n").append(new StringBuffer().append("").append(TimeFormat.formatDate(((NoteRef)pendingObjects[i]).date)).toString()).append(noteCommentCount <= 0 ? "" : new StringBuffer().append(" (").append(noteCommentCount).append(")").toString()).toString();
    }

    /**
     * Rebuilds the rows from pendingObjects in a fixed order: an optional previous button, one row
     * per note tagged with its index in pendingObjects, then an optional next button;
     * refreshItemLabel relies on this order.
     */
    public final void clearChildren()
    {
        super.clearChildren();
        MainScreen mainscreen = MainScreen.getInstance();
        int bounds[];
        bounds = mainscreen.getContentBounds();
        Vector vector;
        vector = new Vector();
        if(pendingObjects != null)
        {
            // Page 1 has no previous button, so on later pages every note row sits one position
            // lower in the list.
            if(currentPage > 1)
                vector.addElement(WidgetFactory.createPreviousButton(this));
            for(int i = 0; i < pendingObjects.length; i++)
            {
                vector.addElement(WidgetFactory.createLabeledValue(((NoteRef)pendingObjects[i]).getTitle(), buildNoteLabel(i), ImageCache.getImage(ImageCache.ICON_NOTE), i, this));
            }

            if(totalItems != -1L)
            {
                // With a known total, another page exists when the total exceeds what the pages so
                // far hold: 40 items on page 2 gives 40 > 30 and a next button, while on page 3,
                // 40 > 45 fails.
                if(totalItems > currentPage * 15)
                {
                    vector.addElement(WidgetFactory.createNextButton(this));
                }
            }
            else if(pendingObjects.length >= 15)
            {
                // With no total (-1), a full page of 15 notes is taken as a sign that more may
                // follow.
                vector.addElement(WidgetFactory.createNextButton(this));
            }
        }
        else
        {
            if(currentPage > 1)
                vector.addElement(WidgetFactory.createPreviousButton(this));
            // Without data only a "No Notes" header is shown, still after a previous button on
            // later pages.
            vector.addElement(WidgetFactory.createHeader(Localization.translate("No Notes")));
        }
        // setItemList is called only when some widget was added; an empty array on page 1 adds
        // none.
        if(vector.size() > 0)
        {
            Widget awidget[];
            awidget = new Widget[vector.size()];
            vector.copyInto(awidget);
            itemList = new ItemList2(bounds[0], bounds[1], bounds[2], bounds[3], 0, awidget);
            setItemList(itemList);
        }
    }

    /**
     * Chooses the title before super.onStop: in mode 0 "My Notes" for the logged-in user's own
     * notes, "Notes" plus the display name for another user whose name is known, and plain "Notes"
     * otherwise; mode 1 uses "Friends Notes" and any other mode keeps "Notes".
     */
    public final void onStop()
    {
        MainScreen mainscreen;
        mainscreen = MainScreen.getInstance();
        title = Localization.translate("Notes");
        switch(pageCount)
        {
        case 0:
            // The flag only keeps a null currentParam from being dereferenced.
            boolean flag = true;
            if(flag)
                if(currentParam == null)
                    flag = false;
            if(flag)
            {
                if(currentParam.userId.equals(VkApi.getInstance().getUserId()))
                    title = Localization.translate("My Notes");
                else
                if(currentParam.displayName != null)
                    title = new StringBuffer().append(Localization.translate("Notes")).append(" ").append(currentParam.displayName).toString();
            }
            break;

        case 1:
            title = Localization.translate("Friends Notes");
            break;
        }
        mainscreen.setTitle(appendPageInfo(title, 15));
        mainscreen.setSpinnerVisible(false);
        mainscreen.setSoftKeyLabels(Localization.translate("Reload"), Localization.translate("Back"));
        super.onStop();
    }

    /**
     * Builds the popup commands for the selected row, which counts only if it is a MediaRow whose
     * tag is a valid index into pendingObjects.
     */
    public final ItemIds[] getCommands()
    {
        clearCommands();
        ItemIds itemids;
        itemids = new ItemIds(Localization.translate("Delete"), ItemIds.idSix);
        ItemIds itemids1;
        itemids1 = new ItemIds(Localization.translate("Profile"), ItemIds.idFive);
        ItemIds itemids2;
        itemids2 = new ItemIds(Localization.translate("Comments"), ItemIds.idEleven);
        ItemIds itemids3;
        itemids3 = new ItemIds(Localization.translate("Open"), ItemIds.idFourteen);
        NoteRef note = null;
        int tag;
        if(itemList != null && itemList.getSelectedItem() instanceof MediaRow && pendingObjects != null && (tag = itemList.getSelectedItem().tag) >= 0 && tag < pendingObjects.length)
        {
            note = (NoteRef)pendingObjects[tag];
        }
        if(note != null)
        {
            // Deleted notes get neither Open nor Comments.
            if(!note.deleted)
            {
                addCommand(itemids3);
                addCommand(itemids2);
            }
            // Delete appears only in mode 0 for the user's own undeleted note, Profile only for
            // someone else's note, so the user's own deleted note gets no command here.
            if(pageCount == 0 && !note.deleted && note.userId.equals(VkApi.getInstance().getUserId()))
            {
                addCommand(itemids);
            }
            else if(!note.userId.equals(VkApi.getInstance().getUserId()))
            {
                addCommand(itemids1);
            }
        }
        // The selection, or null, is kept in extra for onCommandChanged, the delete confirmation
        // and the replies that follow.
        extra = note;
        return super.getCommands();
    }

    /**
     * Always reports the step as handled; when the superclass does not take it, a widget whose tag
     * indexes a note opens the popup menu at the widget's centre.
     */
    public final boolean handlePageStep(Widget widget)
    {
        if(!super.handlePageStep(widget))
        {
            int tag = widget.tag;
            if(pendingObjects != null && tag >= 0 && tag < pendingObjects.length)
                MainScreen.getInstance().openPopupMenu(widget.getCenterX(), widget.getCenterY());
        }
        return true;
    }

    /**
     * Updates only the row of the note held in extra, found by identity; the list index is one
     * higher after page 1 to skip the previous button that clearChildren puts first.
     */
    private void refreshItemLabel()
    {
        if(pendingObjects != null && extra != null && itemList != null)
        {
            for(int i = 0; i < pendingObjects.length; i++)
            {
                if(pendingObjects[i] == extra)
                {
                    Widget widget;
                    if((widget = itemList.getItemAt(currentPage > 1 ? i + 1 : i)) != null && widget instanceof MediaRow)
                    {
                        MediaRow mediarow
                            = (MediaRow)widget;
                        // A deleted note's sub label becomes the translated DELETED text with
                        // source 1; otherwise the normal label is rebuilt with source 0.
                        if(((NoteRef)extra).deleted)
                        {
                            mediarow.subLabel.name = Localization.translate("DELETED");
                            mediarow.subLabel.source = 1;
                        } else
                        {
                            mediarow.subLabel.name = buildNoteLabel(i);
                            mediarow.subLabel.source = 0;
                        }
                        mediarow.updateVisibility();
                        mediarow.onAction();
                        itemList.refresh();
                        return;
                    }
                    return;
                }
            }
        }
    }

    public final void onBytesReceived(String s1, byte abyte0[])
    {
        // Codes "22" and "24" carry a notes page and are handled after this block; the other codes
        // carry a profile, a delete result, one note or its comments, and any unknown code only
        // hides the spinner.
        if(!s1.equals("22") && !s1.equals("24"))
        {
            if(s1.equals("REQUEST_GET_PROFILES_FULL"))
            {
                // The profile screen is pushed only when parsing succeeds, while the spinner is
                // hidden either way.
                UserProfile profile = ResponseParser.parseFullProfile(new String(abyte0));
                MainScreen.getInstance().setSpinnerVisible(false);
                if(profile != null)
                {
                    ProfileScreen profilescreen = new ProfileScreen(profile);
                    NavigationController.push(profilescreen, true);
                }
                return;
            }
            // A delete reply acts only when parseBooleanResult is true; then the note is marked
            // deleted in place, its row is relabelled and extra is cleared, while a false result
            // just falls through to hiding the spinner.
            if(s1.equals("27") && ResponseParser.parseBooleanResult(new String(abyte0)))
            {
                if(extra != null)
                {
                    ((NoteRef)extra).deleted = true;
                    refreshItemLabel();
                    extra = null;
                }
                MainScreen.getInstance().setSpinnerVisible(false);
                return;
            }
            if(s1.equals("23"))
            {
                Hashtable hashtable = ResponseParser.parseNoteData(new String(abyte0));
                // The single-note screen is pushed even when parsing fails, with its note and
                // users left unset.
                FriendsNotesScreen friendsnotesscreen = new FriendsNotesScreen();
                if(hashtable != null)
                {
                    friendsnotesscreen.note = (NoteRef)hashtable.get("data");
                    friendsnotesscreen.users = (UserProfile)hashtable.get("users");
                }
                NavigationController.push(friendsnotesscreen, true);
                return;
            }
            if(s1.equals("28"))
            {
                NoteCommentsScreen notecommentsscreen;
                notecommentsscreen = new NoteCommentsScreen();
                notecommentsscreen.currentParam = currentParam;
                // The comments screen takes its note from extra, so extra must still hold the note
                // picked in getCommands; a missing or bad count leaves totalItems untouched.
                notecommentsscreen.noteRef = (NoteRef)extra;
                Hashtable hashtable2;
                if((hashtable2 = ResponseParser.parseNoteCommentsData(new String(abyte0))) != null)
                {
                    notecommentsscreen.pendingObjects = (Item[])hashtable2.get("data");
                    notecommentsscreen.users = (UserProfile[])hashtable2.get("users");
                    try
                    {
                        notecommentsscreen.totalItems = Long.parseLong((String)hashtable2.get("count"));
                    }
                    catch(Exception exception2) { }
                }
                NavigationController.push(notecommentsscreen, true);
                return;
            }
            MainScreen.getInstance().setSpinnerVisible(false);
            return;
        }
        // A notes reply builds a fresh page for targetPage and targetCount with the same user,
        // then navigates by the page difference, so going from page 2 to page 3 steps by 1.
        Hashtable hashtable1 = ResponseParser.parseNotesData(new String(abyte0));
        NotesListPage notelistpage;
        notelistpage = new NotesListPage();
        notelistpage.currentPage = targetPage;
        notelistpage.pageCount = targetCount;
        notelistpage.currentParam = currentParam;
        if(hashtable1 != null)
        {
            notelistpage.pendingObjects = (NoteRef[])hashtable1.get("data");
            notelistpage.users = (UserProfile[])hashtable1.get("users");
            try
            {
                notelistpage.totalItems = Long.parseLong((String)hashtable1.get("count"));
            }
            catch(Exception exception1) { }
        }
        NavigationController.navigate(notelistpage, targetPage - currentPage, true);
    }

    /**
     * Requests 15 items at offset (currentPage - i) * 15, so currentPage 3 and i 1 give offset 30;
     * mode 0 needs currentParam and requests nothing without it, and other modes request nothing.
     */
    protected final void onStateChanged(int i)
    {
        if(pageCount == 0)
        {
            if(currentParam != null)
            {
                MainScreen.getInstance().setSpinnerVisible(true);
                VkApi.getInstance().getNotes(currentParam.userId, null, 15, (currentPage - i) * 15, this);
                return;
            }
        }
        else if(pageCount == 1)
        {
            MainScreen.getInstance().setSpinnerVisible(true);
            VkApi.getInstance().getFriendsNotes(15, (currentPage - i) * 15, this);
        }
    }

    /**
     * Runs the popup command on the note in extra and does nothing when extra is null; Delete only
     * opens a confirmation dialog tagged -16, while Profile, Comments and Open show the spinner
     * and send a request whose reply arrives in onBytesReceived.
     */
    public final void onCommandChanged(ItemIds itemids)
    {
        if(extra != null)
        {
            int id = itemids.id;
            NoteRef note = (NoteRef)extra;
            if(id == ItemIds.idSix)
            {
                MainScreen.getInstance().openScreenWithFlag(Localization.translate("Are you sure you want to delete this note?"), 2, -16, this);
                return;
            }
            if(itemids.id == ItemIds.idFive)
            {
                MainScreen.getInstance().setSpinnerVisible(true);
                VkApi.getInstance().getFullProfile(note.userId, this);
                return;
            }
            if(id == ItemIds.idEleven)
            {
                MainScreen.getInstance().setSpinnerVisible(true);
                // Comments load from offset 0, 15 per request.
                VkApi.getInstance().getNoteComments(note.id, note.userId, 15, 0, this);
                return;
            }
            if(id == ItemIds.idFourteen)
            {
                MainScreen.getInstance().setSpinnerVisible(true);
                VkApi.getInstance().getNoteById(note.id, note.userId, this);
            }
        }
    }

    /**
     * Sends the delete only for the dialog tagged -16 and button 1, using the note still held in
     * extra.
     */
    public final void alertDidDismissWithCommand(AlertDialog alertdialog, int i)
    {
        if(alertdialog.commandId == -16 && i == 1)
        {
            MainScreen.getInstance().setSpinnerVisible(true);
            NoteRef note = (NoteRef)extra;
            VkApi.getInstance().deleteNote(note.id, this);
        }
    }
}
