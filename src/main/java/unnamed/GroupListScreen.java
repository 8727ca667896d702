/*
 * Shows one page of groups as rows, with a previous button after page 1 and a next button when
 * more groups may follow, using a page size of 15. Selecting a row opens a MainMenuScreen for that
 * group. onStateChanged requests the target page's groups from VkApi. onBytesReceived then builds
 * a fresh GroupListScreen holding the same keys, total and parameter plus the new page number, and
 * navigates to it by the page difference.
 */
package unnamed;

import java.util.Vector;

import com.vk.main.Localization;
import com.vk.main.MainScreen;
import javax.microedition.lcdui.Image;

public final class GroupListScreen extends PagedListScreen {
    
    /**
     * Rebuilds the item list from pendingObjects. When there is no data, it shows a "No Groups"
     * header instead of rows.
     */
    public final void clearChildren() {
        super.clearChildren();
        
        MainScreen mainScreen = MainScreen.getInstance();
        
        int[] params = mainScreen.getContentBounds();
        Vector vector = new Vector();
        if (this.pendingObjects != null) {
            // Pages are 1-based, so the first page has nothing before it.
            if (this.currentPage > 1) {
                vector.addElement(WidgetFactory.createPreviousButton(this));
            }
            for (int i = 0; i < this.pendingObjects.length; i++) {
                NamedItem group = (NamedItem) this.pendingObjects[i];
                // The index i is passed along with the row, and handlePageStep maps a source's tag
                // back into pendingObjects by index.
                MediaRow mediaRow = WidgetFactory.createImageButton(TextMeasurer.stripHtml(group.url), (Image) null, i, this);
                mediaRow.active = true;
                vector.addElement(mediaRow);
            }
            // A total of -1 means the count is unknown. When the total is known, next appears only
            // if items lie beyond this page: total 40 on page 2 gives 40 > 30, so next is shown;
            // on page 3, 40 > 45 fails.
            if (this.totalItems != -1L) {
                if (this.totalItems > this.currentPage * 15) {
                    vector.addElement(WidgetFactory.createNextButton(this));
                }
            } else if (this.pendingObjects.length >= 15) {
                vector.addElement(WidgetFactory.createNextButton(this));
            }
        } else {
            if (this.currentPage > 1) {
                vector.addElement(WidgetFactory.createPreviousButton(this));
            }
            vector.addElement(WidgetFactory.createHeader(Localization.translate("No Groups")));
        }
        if (vector.size() > 0) {
            Widget[] items = new Widget[vector.size()];
            vector.copyInto(items);
            // The list fills the content bounds that MainScreen reports: x, y, width and height.
            this.itemList = new ItemList2(params[0], params[1], params[2], params[3], 0, items);
            this.setItemList(this.itemList);
        }
    }

    /**
     * Hides the spinner, sets the title with page information for 15 items per page, and sets the
     * Reload/Back soft keys before the base class runs.
     */
    public final void onStop() {
        MainScreen mainScreen = MainScreen.getInstance();
        mainScreen.setSpinnerVisible(false);
        this.title = Localization.translate("Groups");
        int pageSize = 15;
        mainScreen.setTitle(this.appendPageInfo(this.title, pageSize));
        mainScreen.setSoftKeyLabels(Localization.translate("Reload"), Localization.translate("Back"));
        super.onStop();
    }

    /**
     * The base class handles the source first. Otherwise the source's tag is used as an index, and
     * tags outside pendingObjects are ignored. The event is always reported as handled.
     */
    public final boolean handlePageStep(Widget source) {
        if (!super.handlePageStep(source)) {
            int index = source.tag;
            if (this.pendingObjects != null && index >= 0 && index < this.pendingObjects.length) {
                NamedItem group = (NamedItem) this.pendingObjects[index];
                MainMenuScreen groupScreen = new MainMenuScreen();
                groupScreen.group = group;
                NavigationController.push(groupScreen, true);
            }
        }
        return true;
    }

    protected final void onStateChanged(int flags) {
        String groupIds;
        // The target page's keys are joined into one id string. The request is sent only when that
        // string is non-null.
        if ((groupIds = this.joinPageItems(this.pendingKeys, this.targetPage, 15)) != null) {
            MainScreen.getInstance().setSpinnerVisible(true);
            VkApi.getInstance().getGroupsById(groupIds, this);
        }
    }

    /**
     * Only the group lookup reply creates the next screen. Any other id just hides the spinner.
     */
    public final void onBytesReceived(String id, byte[] bytes) {
        if (id.equals("REQUEST_GET_GROUPS_BY_ID")) {
            NamedItem[] groups = ResponseParser.parseGroupsArray(new String(bytes));
            GroupListScreen groupListScreen = new GroupListScreen();
            groupListScreen.pendingObjects = groups;
            groupListScreen.pendingKeys = this.pendingKeys;
            groupListScreen.currentPage = this.targetPage;
            groupListScreen.totalItems = this.totalItems;
            groupListScreen.currentParam = this.currentParam;
            // The step is signed: going from page 2 to page 3 gives +1, and going back gives -1.
            NavigationController.navigate(groupListScreen, this.targetPage - this.currentPage, true);
            return;
        }
        MainScreen.getInstance().setSpinnerVisible(false);
    }
}
