/*
 * Shows the notes menu and turns a pick into a notes request, a friends'-notes request or a
 * compose form. Replies arrive in onBytesReceived, which wraps the parsed notes in a NotesListPage
 * and pushes it. The pageCount set when the request is sent becomes that page's index, so the two
 * calls share that field.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import com.vk.main.ImageCache;
import com.vk.main.Localization;
import com.vk.main.MainScreen;

public final class NotesMenu extends BaseScreen {

    public final void buildContent() {
        super.buildContent();
        MainScreen ms = MainScreen.getInstance();
        int[] bounds = ms.getContentBounds();
        Vector items = new Vector();
        String text = "";

        if (header != null) {
            // The count is shown only when positive, so "My Notes" gets either " (n)" or a lone
            // trailing space.
            text = " " + ((header.notesCount > 0) ? ("(" + header.notesCount + ")") : "");
        }


        MenuItem myNotes = new MenuItem(Localization.translate("My Notes") + text, ImageCache.getImage(ImageCache.ICON_NOTE), 1, this);

        MenuItem friendsNotes = new MenuItem(Localization.translate("My Friends' Notes"), ImageCache.getImage(ImageCache.ICON_GROUP), 2, this);

        MenuItem newNote = new MenuItem(Localization.translate("New Note"), ImageCache.getImage(ImageCache.ICON_ADD), 3, this);

        items.addElement(myNotes);
        if (header != null) {
            // Friends' notes and New Note are offered only when the header is the logged-in user.
            // Without a header only My Notes appears.
            if (header.id.equals(VkApi.getInstance().getUserId())) {
                items.addElement(friendsNotes);
                items.addElement(newNote);
            }
        }
        Widget[] itemArray = new Widget[items.size()];
        items.copyInto(itemArray);
        addChild(new ItemList2(bounds[0], bounds[1], bounds[2], bounds[3], 0, itemArray));

    }
    public final void onSoftKey(final int id) {
        switch (id) {
            case -7:
                NavigationController.pop(true);
                break;
            default:
                super.onSoftKey(id);
                break;
        }
    }
    /** Called when action should be handled */
    public final boolean onCommand(final Widget item) {
        // Unlike the base-class path in other menus, every tag is handled here directly and true
        // is always returned.
        switch (item.tag) {
            case 1:
                // Without a header, this entry does nothing: no request, no spinner.
                if (header != null) {
                    MainScreen.getInstance().setSpinnerVisible(true);
                    VkApi.getInstance().getNotes(header.id, null, 15, 0, this);
                    pageCount = 0;
                }
                break;
            case 2:
                MainScreen.getInstance().setSpinnerVisible(true);
                VkApi.getInstance().getFriendsNotes(15, 0, this);
                pageCount = 1;
                break;
            case 3:
                ComposeForm composeForm = new ComposeForm();
                composeForm.mode = 2;
                // The compose form reports back to this screen, which handles its publish reply in
                // onBytesReceived.
                composeForm.listener = this;
                NavigationController.push(composeForm, true);
                break;
        }
        return true;
    }
    /** Called when a connection receives the response body for a reqeust */
    public final void onBytesReceived(final String trid, final byte[] body) {
        // Both notes requests share this path. The page index comes from pageCount, set when the
        // request was sent. A parse failure still pushes an empty page.
        if (trid.equals("22") || trid.equals("24")) {
            Hashtable response = ResponseParser.parseNotesData(new String(body));
            NotesListPage page = new NotesListPage();
            page.pageIndex = pageCount;
            page.owner = this.header;
            if (response != null) {
                page.notes = (Note[]) response.get("data");
                page.users = (UserProfile[]) response.get("users");
                try {
                    page.count = Long.parseLong((String) response.get("count"));
                } catch (Exception exc) {
                }
            }
            NavigationController.push(page, true);
        } else if (trid.equals("25")) {
            // Publishing shows a confirmation message rather than a new list.
            MainScreen.getInstance().openScreen(Localization.translate("Your note has been published"), 0, this);
        } else {
            MainScreen.getInstance().setSpinnerVisible(false);
        }
    }
    public final void onShow() {
        MainScreen ms = MainScreen.getInstance();
        ms.setSpinnerVisible(false);
        ms.setTitle(Localization.translate("Notes"));
        ms.setSoftKeyLabels(null, Localization.translate("Back"));
        super.onShow();
    }
}
