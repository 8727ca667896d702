/*
 * Shows help entries parsed from a response. The constructor fills items2 with HelpItem entries
 * and logs any parse failure, which leaves items2 null. destroyItems lists each entry as a
 * title-and-description item with no focus highlight, adds a previous-page entry after page 1, and
 * shows a "No Data" header when nothing was parsed.
 */
package unnamed;

import java.util.Vector;

import com.vk.main.M2CScreen;
import com.vk.main.Strings;

public final class TextScreen extends PagedListScreen {
    public TextScreen(final String responseData) {
        try {
            items2 = ResponseParser.getHelpItemsArray(responseData);
        }
        catch (Exception ex) {
            Log.error("Error: ", ex);
        }
    }

    public final void destroyItems() {
        super.destroyItems();
        M2CScreen gameContext = M2CScreen.getInstance();
        int[] bounds = gameContext.getContentBounds();

        Vector helpItems = new Vector();
        // Unlike GroupsScreen, no next-page entry is added here.
        if (items2 != null) {
            if (pageNumber > 1) {
                helpItems.addElement(ItemFactory.createPreviousPageItem(this));
            }
            for (int i = 0; i < items2.length; ++i) {
                int index = i;
                String title = ((HelpItem)items2[index]).title;
                index = i;
                CommentItem item = ItemFactory.createLabeledValue(title, ((HelpItem)items2[index]).description, null, i, this);
                item.showFocus = false;
                helpItems.addElement(item);
            }
        }
        else {
            helpItems.addElement(ItemFactory.createHeader(Strings.translate("No Data")));
        }
        
        if (helpItems.size() > 0) {
            ListItem[] items = new ListItem[helpItems.size()];
            helpItems.copyInto(items);
            menu = new ItemList(bounds[0], bounds[1], bounds[2], bounds[3], 0, 1, items);
            this.addItem(menu);
        }
    }

    public final void onShow() {
        M2CScreen gameContext = M2CScreen.getInstance();
        gameContext.setSpriteVisible(false);
        gameContext.setTitle(Strings.get("Help"));
        // The right key gets icon 0 while the left key shows back.
        gameContext.setKeyIcons(Command2.ICON_BACK, 0);
        super.onShow();
    }
}
