/*
 * Shows help entries as a paged list of label/value rows. They are parsed once, in the
 * constructor, from localized help text, and kept in pendingObjects, which buildContent turns into
 * rows.
 */
package unnamed;

import java.util.Vector;

import com.vk.main.Localization;
import com.vk.main.MainScreen;

public final class HelpMenu extends PagedListScreen {

    public HelpMenu() {
        try {
            // A parse failure is logged and leaves pendingObjects null, so buildContent shows the
            // "No Data" header instead.
            pendingObjects = ResponseParser.parseHelpItemsArray(Localization.getHelpPages());
        } catch (Exception e) {
            Log.error("Error: ", e);
        }
    }

    public final void buildContent() {
        super.buildContent();
        MainScreen ms = MainScreen.getInstance();
        int[] bounds = ms.getContentBounds();
        Vector items = new Vector();
        if (pendingObjects != null) {
            // Pages start at 1, and a Previous button is added only after the first.
            if (currentPage > 1) {
                items.addElement(WidgetFactory.createPreviousButton(this));
            }
            for (int i = 0; i < pendingObjects.length; i++) {
                // Each row's tag is its index in pendingObjects.
                MediaRow row = WidgetFactory.createLabeledValue(((HelpItem) pendingObjects[i]).key, ((HelpItem) pendingObjects[i]).value, null, i, this);
                row.showBorder = false;
                items.addElement(row);
            }
        } else {
            items.addElement(WidgetFactory.createHeader(Localization.translate("No Data")));
        }

        // Only an empty parsed array on page 1 leaves this list empty, and then no item list is
        // added.
        if (items.size() > 0) {
            Widget[] itemArray = new Widget[items.size()];
            items.copyInto(itemArray);
            // The list is kept in itemList so the paged base screen can reach it.
            itemList = new ItemList2(bounds[0], bounds[1], bounds[2], bounds[3], 0, 1, itemArray);
            addChild(itemList);
        }

    }

    public final void onShow() {
        MainScreen ms = MainScreen.getInstance();
        ms.setSpinnerVisible(false);
        ms.setTitle(Localization.translate("Help"));
        ms.setSoftKeyLabels(null, Localization.translate("Back"));
        super.onShow();
    }
}
