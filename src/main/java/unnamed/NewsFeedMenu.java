/*
 * Menu screen that lists news categories for the user or group in userId. clearChildren builds the
 * item list. Choosing an item stores its tag in pageCount and requests the newsfeed with this
 * screen as the callback. onBytesReceived turns the reply into a NewsListScreen and pushes it on
 * the navigation stack. onStop resets the title, soft keys and spinner each time
 * NavigationController makes this screen current.
 */
package unnamed;

import com.vk.main.ImageCache;
import com.vk.main.Localization;
import com.vk.main.MainScreen;

import java.util.Vector;

public final class NewsFeedMenu extends BaseScreen {


    public NewsFeedMenu() {

    }

    public String userId;

    public void clearChildren() {
        super.clearChildren();

        final MainScreen scr = MainScreen.getInstance();
        final int[] bounds = scr.getContentBounds();

        final AlertScreen notificationsItem = new AlertScreen(Localization.translate("New Wall Posts"), ImageCache.getImage(ImageCache.ICON_VCARD), 1, this);
        final AlertScreen mentionsItem = new AlertScreen(Localization.translate("New Photos"), ImageCache.getImage(ImageCache.ICON_PICTURE), 2, this);
        final AlertScreen commentsItem = new AlertScreen(Localization.translate("New Photo Tags"), ImageCache.getImage(ImageCache.ICON_TAG_BLUE), 3, this);
        final AlertScreen followersItem = new AlertScreen(Localization.translate("New Friends"), ImageCache.getImage(ImageCache.ICON_USER), 4, this);

        new AlertScreen(Localization.translate("New Notes"), ImageCache.getImage(ImageCache.ICON_NOTE), 5, this);
        final AlertScreen exitItem = new AlertScreen(Localization.translate("News Feed"), ImageCache.getImage(ImageCache.ICON_NEWSPAPER), 6, this);

        final Vector itemList = new Vector();
        // News Feed comes first, then wall posts and photos. For a group id only these three are
        // listed: userId "-5" gives 3 items, while null or "42" gives 5.
        itemList.addElement(exitItem);



        itemList.addElement(notificationsItem);
        itemList.addElement(mentionsItem);

        // group ids start with "-" or "g"; photo tags and friends only apply to users
        if (this.userId == null || (!this.userId.startsWith("-") && !this.userId.startsWith("g"))) {
            itemList.addElement(commentsItem);
            itemList.addElement(followersItem);
        }

        final Widget[] rssList = new Widget[itemList.size()];
        itemList.copyInto(rssList);

        // The list takes the four content bounds from MainScreen in order, so it fills the content
        // area.
        final ItemList2 list = new ItemList2(bounds[0], bounds[1], bounds[2], bounds[3], 0, rssList);
        this.addChild(list);
    }

    public boolean onCommand(final Widget menuItem) {
        final String type = NewsListScreen.newsTypeName(menuItem.tag);

        // The tag is kept in pageCount so that the reply handler can set it as the new screen's
        // title.
        this.pageCount = menuItem.tag;

        // The spinner stays visible until onBytesReceived handles the reply or this screen is
        // shown again.
        MainScreen.getInstance().setSpinnerVisible(true);
        VkApi.getInstance().getNewsfeed(userId, type, NewsListScreen.oneYearAgoTimestamp(), null, 15, this);

        return true;
    }

    public void onBytesReceived( String cmd, byte[] bytes) {
        if (cmd == "59") {

            // A null parse result still pushes a NewsListScreen, only without items, profiles or
            // folders.
            final ProfileData result = ResponseParser.parseNewsList((new String(bytes)));

            final NewsListScreen newsScreen = new NewsListScreen();
                                newsScreen.title = this.pageCount;
                                newsScreen.sourceId = this.userId;

            if (result != null) {
                newsScreen.listener = result.items;
                newsScreen.profiles = result.profiles;
                newsScreen.folders = result.folders;
            }

            NavigationController.push(newsScreen, true);

        } else {
            // Any other command only hides the spinner, so a failed request leaves this menu in
            // place.
            MainScreen.getInstance().setSpinnerVisible(false);
        }
    }

    public void onStop() {
        final MainScreen scr = MainScreen.getInstance();
        // NavigationController calls onStop when this screen becomes current, so these settings
        // are restored on every return from the news list.
        scr.setSpinnerVisible(false);
        scr.setTitle(Localization.translate("News"));
        scr.setSoftKeyLabels(null, Localization.translate("Back"));

        super.onStop();
    }

    public void onKeyEvent(int c) {
        switch (c) {
            // Key code -7 leaves the menu by popping it with an overlay; other keys go to
            // BaseScreen.
            case -7:
                NavigationController.pop(true);
                break;
            default:
                super.onKeyEvent(c);
                break;
        }
    }
}
