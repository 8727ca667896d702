/*
 * Lists wiki pages 20 per page with previous and next entries, and opens a selected page.
 * destroyItems turns items2, which holds Page records, into labeled items whose kind is the
 * record's index. Selecting one calls getPages for that page and owner. The response is decoded as
 * UTF-8, parsed into a Page and shown in a WikiPageForm.
 */
package unnamed;

import com.vk.main.Icons;
import com.vk.main.M2CScreen;
import com.vk.main.Strings;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

public final class WikiPagesScreen extends PagedListScreen
{
    public WikiPagesScreen() {
    }
    
    public final void destroyItems() {
        super.destroyItems();
        final M2CScreen screen = M2CScreen.getInstance();
        final int[] bounds = screen.getContentBounds();
        final Vector vec = new Vector();
        if (this.items2 != null) {
            // The previous entry appears only after page 1.
            if (super.pageNumber > 1) {
                vec.addElement(ItemFactory.createPrevItem(this));
            }
            for (int i = 0; i < this.items2.length; ++i) {
                // The kind is the array index i, which handleItemAction uses to find the Page
                // again; the id is turned into a string for the label.
                vec.addElement(ItemFactory.createLabeledItem(((Page)this.items2[i]).getTitle(), new StringBuffer().append("").append(((Page)this.items2[i]).getId()).toString(), Icons.getImage(Icons.WIKI), i, this));
            }
            // With a known total, next appears only while items remain: a total of 45 on page 2
            // shows next since 45 > 40, but page 3 does not. With an unknown total, a full page of
            // 20 is taken to mean more may follow.
            if (super.totalCount != -1) {
                if (super.totalCount > super.pageNumber * 20) {
                    vec.addElement(ItemFactory.createNextItem(this));
                }
            }
            else if (this.items2.length >= 20) {
                vec.addElement(ItemFactory.createNextItem(this));
            }
        }
        else {
            if (super.pageNumber > 1) {
                vec.addElement(ItemFactory.createPrevItem(this));
            }
            vec.addElement(ItemFactory.createHeader(Strings.translate("No Wiki Pages")));
        }
        if (vec.size() > 0) {
            final ListItem[] tmp = new ListItem[vec.size()];
            vec.copyInto(tmp);
            // menu is assigned so that the superclass's loadImages and image callbacks can reach
            // this list.
            this.menu = new ItemList(bounds[0], bounds[1], bounds[2], bounds[3], 0, tmp);
            this.addItem(this.menu);
        }
    }
    
    public final void onShow() {
        // The title is stored in the superclass field, then combined with the range line for a
        // page size of 20.
        M2CScreen.getInstance().setTitle(this.formatPageInfo(super.title = Strings.localize("Wiki Pages"), 20));
        M2CScreen.getInstance().setSpriteVisible(false);
        M2CScreen.getInstance().setKeyIcons(Command2.BACK, 0);
        super.onShow();
    }
    
    public final boolean handleItemAction(final ListItem listItem) {
        // The superclass handles the paging kinds; any other kind is treated as an index, and an
        // out-of-range kind does nothing.
        if (!super.handleItemAction(listItem)) {
            final int id = listItem.kind;
            if (this.items2 != null && id >= 0 && id < this.items2.length) {
                this.selectedItem = this.items2[id];
                final Page page = (Page)this.selectedItem;
                M2CScreen.getInstance().setSpriteVisible(true);
                VkApi.getInstance().getPages(page.pageId, null, page.ownerId, null, "1", this);
            }
        }
        return true;
    }
    
    public final void onResponse(final String s, final byte[] array) {
        if (s.equals("REQUEST_GET_PAGES")) {
            String text;
            try {
                // Falls back to the platform default charset if UTF-8 is unsupported.
                text = new String(array, "UTF-8");
            }
            catch (UnsupportedEncodingException e) {
                text = new String(array);
            }
            final Page page = ResponseParser.getPage(text);
            final WikiPageForm form = new WikiPageForm();
            form.wikiPage = page;
            Navigator.show(form, true);
        }
        else {
            // Any other command only hides the sprite.
            M2CScreen.getInstance().setSpriteVisible(false);
        }
    }
}
