/*
 * Builds the video menu for a currentParam record or a currentItem record and turns a tapped entry
 * into either a VkApi video request or a pushed search screen. handlePageStep records in
 * targetCount which kind of request it sent, and onBytesReceived copies that value as the
 * pageCount of the VideoListScreen it builds from the reply. Both records and loader are passed on
 * unchanged to every screen pushed from here.
 */
package unnamed;

import com.vk.main.ImageCache;
import com.vk.main.Localization;
import com.vk.main.MainScreen;

import java.util.Vector;

public final class VideoMenuScreen extends BaseListPage {

    public final void clearChildren() {
        super.clearChildren();

        final MainScreen ms = MainScreen.getInstance();

        final int bounds[] = ms.getContentBounds();

        final Vector temp = new Vector();

        // The personal entry appears only with a currentParam; it shows the name only for someone
        // other than the logged-in user and the count only when positive, e.g. a videoCount of 3
        // appends " (3)".
        if (currentParam != null) {
            String x = Localization.translate("Videos Of Me");

            if (!currentParam.id.equals(VkApi.getInstance().getUserId()) && 
                currentParam.name != null) {

                x = Localization.translate("Videos Of") + " " + currentParam.name;
            }

            x = x + " " + (currentParam.videoCount > 0 ? ("(" + currentParam.videoCount + ")") : "");

            temp.addElement(new AlertScreen(x,
                                            ImageCache.getImage(ImageCache.ICON_TAG_BLUE), 
                                            1, this));
        }

        // These two entries are always present, so the list has two or three items.
        temp.addElement(new AlertScreen(Localization.translate("View All Videos"),
                                        ImageCache.getImage(ImageCache.ICON_FILM), 
                                        2, this));

        temp.addElement(new AlertScreen(Localization.translate("Search"),
                                        ImageCache.getImage(ImageCache.ICON_MAGNIFIER), 
                                        3, this));

        final Widget[] arr = new Widget[temp.size()];

        temp.copyInto(arr);

        setItemList(new ItemList2(bounds[0], bounds[1],
                                  bounds[2], bounds[3],
                                  0, arr));
    }

    public final void onKeyEvent(final int code) {
        switch (code) {
        case -7: // right softkey
            NavigationController.pop(true);
            break;
        default:
            super.onKeyEvent(code);
            break;
        }
    }

    /**
     * Tags 1 and 2 send a request for the first 15 videos and record targetCount (2 for the
     * personal list, 1 for all videos); tag 2 prefers currentParam's id in the second argument and
     * otherwise passes currentItem's id in the third. With neither record, tags 1 and 2 do
     * nothing.
     */
    public final boolean handlePageStep(final Widget tappeditem) {
        switch (tappeditem.tag) {
        case 1:
            if (this.currentParam != null) {
                MainScreen.getInstance().setSpinnerVisible(true);

                VkApi.getInstance().getUserVideos(currentParam.id, 15, 0, this);

                this.targetCount = 2;
            }

            break;
        case 2:
            if (this.currentParam != null) {
                MainScreen.getInstance().setSpinnerVisible(true);

                VkApi.getInstance().getVideos(null, currentParam.id, null,
                                              "130", 15, 0,
                                              this);

                this.targetCount = 1;

            } else if (currentItem != null) {
                MainScreen.getInstance().setSpinnerVisible(true);

                VkApi.getInstance().getVideos(null, null, currentItem.id,
                                              "130", 15, 0,
                                              this);

                this.targetCount = 1;
            }

            break;
        case 3:
            // Search needs no request: the list screen starts with pageCount 0 and no videos.
            final VideoListScreen vscr = new VideoListScreen();

            vscr.pageCount = 0;
            vscr.currentParam = this.currentParam;
            vscr.currentItem = this.currentItem;
            vscr.loader = loader;

            NavigationController.push(vscr, true);

            // Fires the search field's change handling once the screen is on the stack, so its
            // first list comes from the field's starting content.
            vscr.searchField.fireChanged();

            break;
        }

        return true;
    }

    public final void onBytesReceived(final String requestId, final byte[] bytes) {
        // Both reply ids build the same kind of screen; the list and the total count are parsed
        // from the same response text, and pageCount tells it which request produced them.
        if (requestId.equals("REQUEST_GET_USER_VIDEOS") ||
            requestId.equals("REQUEST_GET_VIDEO")) {

            final VideoListScreen vscr = new VideoListScreen();

            vscr.pageCount = targetCount;
            vscr.currentParam = this.currentParam;
            vscr.currentItem = this.currentItem;

            final String resp = new String(bytes);

            vscr.videos = ResponseParser.parseVideoArray(resp);
            vscr.totalItems = ResponseParser.parseTotalCount(resp);
            vscr.loader = loader;

            NavigationController.push(vscr, true);

        } else {
            // Any other reply only hides the spinner; a matched reply leaves it for refreshTitle
            // to clear.
            MainScreen.getInstance().setSpinnerVisible(false);
        }
    }

    /**
     * Stores the translated title in the inherited title field before showing it, then sets only a
     * right "Back" soft key and lets the base class refresh.
     */
    public final void refreshTitle() {
        final MainScreen ms = MainScreen.getInstance();

        ms.setSpinnerVisible(false);

        title = Localization.translate("Videos");

        ms.setTitle(title);

        ms.setSoftKeyLabels(null, Localization.translate("Back"));

        super.refreshTitle();
    }

}
