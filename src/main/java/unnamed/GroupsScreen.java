/*
 * Shows one page of groups, 20 per page. destroyItems rebuilds the menu from items2 with previous
 * and next page entries, and selecting a group pushes a GroupMenuScreen for it. Changing page
 * requests the groups for that page's slice of ids; the response builds a new GroupsScreen
 * carrying ids, the page number, totalCount and owner, and navigates to it in the direction of the
 * page change. Any other response only hides the sprite.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import com.vk.main.M2CScreen;
import com.vk.main.Strings;

public final class GroupsScreen extends PagedListScreen {
    public final void destroyItems() {
        super.destroyItems();
        M2CScreen gameContext = M2CScreen.getInstance();
        int[] bounds = gameContext.getContentBounds();
        
        Vector groupItems = new Vector();
        // A null items2 means the fetch gave nothing, so only an optional previous entry and a "No
        // Groups" caption are shown.
        if (items2 != null) {
            if (pageNumber > 1) {
                groupItems.addElement(ItemFactory.createPreviousPageItem(this));
            }
            for (int i = 0; i < items2.length; ++i) {
                // handleItemAction reads the item's kind as an index into items2, so i must stay
                // the item's position in items2.
                CommentItem item = ItemFactory.createImageButton(TextMeasurer.stripHtml(((Tab)items2[i]).subtitle), (Image) null, i, this);
                item.focusable = true;
                groupItems.addElement(item);
            }
            // With a known total, a next entry appears only while more groups remain; for example,
            // a total of 45 on page 2 gives 45 > 40. With the total unknown (-1), a full page of
            // 20 is taken as a sign that more may follow.
            if (totalCount != -1L) {
                if (totalCount > (long)(pageNumber * 20)) {
                    groupItems.addElement(ItemFactory.createNextPageItem(this));
                }
            }
            else if (items2.length >= 20) {
                groupItems.addElement(ItemFactory.createNextPageItem(this));
            }
        }
        else {
            if (pageNumber > 1) {
                groupItems.addElement(ItemFactory.createPreviousPageItem(this));
            }
            groupItems.addElement(ItemFactory.createCaption(Strings.translate("No Groups")));
        }
        
        if (groupItems.size() > 0) {
            ListItem[] items3 = new ListItem[groupItems.size()];
            groupItems.copyInto(items3);
            menu = new ItemList(bounds[0], bounds[1], bounds[2], bounds[3], 0, items3);
            this.addItem(menu);
        }
    }

    public final void onShow() {
        M2CScreen gameContext = M2CScreen.getInstance();
        gameContext.setSpriteVisible(false);
        title = Strings.get("Groups");
        gameContext.setTitle(formatPageInfo(title, 20));
        gameContext.setKeyIcons(Command2.ICON_BACK, Command2.ICON_SELECT);
        super.onShow();
    }

    public final boolean handleItemAction(ListItem action) {
        // The superclass gets the action first, and the group index is used only when it declines.
        // This method reports every action as handled.
        if (!super.handleItemAction(action)) {
            int index = action.kind;
            if (items2 != null) {
                if (index >= 0 && index < items2.length) {
                    Tab group = (Tab)items2[index];
                    GroupMenuScreen groupMenu = new GroupMenuScreen();
                    groupMenu.group = group;
                    Navigator.push(groupMenu, true);
                }
            }
        }
        return true;
    }

    protected final void onPageChanged(int direction) {
        // joinPage gives the id list for the wanted page, or null, in which case no request is
        // made and the sprite stays hidden.
        String idsString = joinPage(ids, nextPageNumber, 20);
        if (idsString != null) {
            M2CScreen.getInstance().setSpriteVisible(true);
            VkApi.getInstance().getGroupsById(idsString, this);
        }
    }

    public final void onResponse(final String methodName, final byte[] responseData) {
        if (methodName.equals("REQUEST_GET_GROUPS_BY_ID")) {
            Tab[] array = ResponseParser.getGroupsArray(new String(responseData));
            GroupsScreen groups = new GroupsScreen();
            groups.items2 = array;
            groups.ids = ids;
            groups.pageNumber = nextPageNumber;
            groups.totalCount = totalCount;
            groups.owner = owner;
            // The page difference, such as +1 or -1, is passed as the navigation direction.
            Navigator.navigate(groups, nextPageNumber - pageNumber, true);
        }
        else {
            M2CScreen.getInstance().setSpriteVisible(false);
        }
    }
}
