/*
 * Builds the friends menu for the profile in header and turns each choice into a friends request.
 * When a response arrives, it opens the matching list screen. clearChildren builds the entries,
 * and onCommand starts the request for the chosen entry. onCommand also stores a mode number in
 * pageCount. onBytesReceived handles responses that arrive through this screen, using pageCount to
 * choose how the next screen counts its items. For id-list responses it takes two steps: first it
 * stores the ids in pendingKeys, then it loads the profiles for those ids.
 */
package unnamed;

import com.vk.main.ImageCache;
import com.vk.main.Localization;
import com.vk.main.MainScreen;

import java.util.Hashtable;
import java.util.Vector;

public final class FriendsMenuPage extends BaseScreen {
    public FriendsMenuPage() {}

    public final void clearChildren() {
        super.clearChildren();

        MainScreen ms = MainScreen.getInstance();
        int[] bnds = ms.getContentBounds();

        Vector items = new Vector();

        // The count suffix appears only when the count is positive. For example, friendCount 12
        // gives the label "All Friends (12)", while 0 gives the label with only a trailing space.
        String titl = new StringBuffer().append(Localization.translate("All Friends")).append(" ").
                append(header.friendCount > 0 ? "(" + header.friendCount + ")" : "").toString();
        // The third argument is the tag that onCommand switches on, so tags and cases must stay
        // paired even though variable names and tags differ.
        MenuItem m0 = new MenuItem(titl, ImageCache.getImage(ImageCache.ICON_GROUP), 1, this);

        titl = new StringBuffer().append(Localization.translate("Friends Online")).append(" ").
                append(header.onlineFriendCount > 0 ? "(" + header.onlineFriendCount + ")" : "").toString();
        MenuItem m1 = new MenuItem(titl, ImageCache.getImage(ImageCache.ICON_LIGHTBULB), 2, this);

        MenuItem m2 = new MenuItem(Localization.translate("Mutual Friends"),
                                   ImageCache.getImage(ImageCache.ICON_FOLDER_USER), 3, this);

        MenuItem m5 = new MenuItem(Localization.translate("Friend Lists"),
                                   ImageCache.getImage(ImageCache.ICON_PAGE_WHITE_TEXT), 4, this);

        MenuItem m3 = new MenuItem(new StringBuffer().append(Localization.translate("Friend Requests")).append(" ").
                                   append(VkApi.getInstance().banerInfo.friendRequestCount > 0 ? "(" + VkApi.getInstance().banerInfo.friendRequestCount + ")" : "").
                                   toString(),
                                   ImageCache.getImage(ImageCache.ICON_NEW), 5, this);

        MenuItem m7 = new MenuItem(Localization.translate("Subscriptions"),
                                   ImageCache.getImage(ImageCache.ICON_FEED), 7, this);

        MenuItem m6 = new MenuItem(Localization.translate("Followers"),
                                   ImageCache.getImage(ImageCache.ICON_TWITTER), 6, this);

        MenuItem m9 = new MenuItem(Localization.translate("Search"),
                                   ImageCache.getImage(ImageCache.ICON_MAGNIFIER), 8, this);

        // The online entry goes before the all-friends entry, whatever the variable names suggest.
        items.addElement(m1);
        items.addElement(m0);
        // Friend lists and friend requests are offered only when the shown profile has the same id
        // as the banerInfo account; any other profile gets mutual friends instead.
        if (header.id.equals(VkApi.getInstance().banerInfo.id)) {
            items.addElement(m5);
            items.addElement(m3);
        } else {
            items.addElement(m2);
        }
        items.addElement(m7);
        items.addElement(m6);
        items.addElement(m9);

        Widget[] widgets = new Widget[items.size()];
        items.copyInto(widgets);
        addChild(new ItemList2(bnds[0], bnds[1], bnds[2], bnds[3], 0, widgets));
    }

    /**
     * Every branch except search shows the spinner and hands this screen to VkApi as the callback.
     * Each branch also sets pageCount, which onBytesReceived later copies to the list screen. Case
     * 4 leaves pageCount as it was. Unknown tags do nothing, and the method always reports the
     * command as handled.
     */
    public final boolean onCommand(Widget w) {
        switch (w.tag) {
            case 1: // all
                MainScreen.getInstance().setSpinnerVisible(true);
                VkApi.getInstance().getFriends(header.id, "first_name,last_name,uid,online", null, 15, 0, this);
                pageCount = 3;
                break;
            case 2: // online
                MainScreen.getInstance().setSpinnerVisible(true);
                VkApi.getInstance().getFriendsOnline(header.id, this);
                pageCount = 2;
                break;
            case 3: // mutual
                MainScreen.getInstance().setSpinnerVisible(true);
                VkApi.getInstance().getMutualFriends(header.id, this);
                pageCount = 1;
                break;
            case 4: // lists
                MainScreen.getInstance().setSpinnerVisible(true);
                VkApi.getInstance().getFriendLists(this);
                break;
            case 5: // requests
                MainScreen.getInstance().setSpinnerVisible(true);
                VkApi.getInstance().getFriendRequests(15, 0, this);
                pageCount = 5;
                break;
            case 6: // followers
                MainScreen.getInstance().setSpinnerVisible(true);
                VkApi.getInstance().getFollowers(header.id, 0, 15, this);
                pageCount = 7;
                break;
            case 7: // subscriptions
                MainScreen.getInstance().setSpinnerVisible(true);
                VkApi.getInstance().getSubscriptions(header.id, 0, 15, this);
                pageCount = 8;
                break;
            case 8: // search friends
                UserListScreen ls = new UserListScreen();
                ls.pageCount = 6;
                ls.currentParam = header;
                // fireChanged is called only after the push, on the screen that is now on the
                // navigation stack.
                NavigationController.push(ls, true);

                ls.searchField.fireChanged();
                break;
        }

        return true;
    }

    /**
     * Responses are matched by request id. Some tests use equals and others use reference
     * comparison, so an id only matches the latter when it is the same String instance. Any id not
     * listed just hides the spinner.
     */
    public final void onBytesReceived(String requestId, byte[] data) {
        if (requestId.equals("7.2")) {
            FriendListScreen ls = new FriendListScreen();
            ls.currentParam = header;
            // The new screen gets this screen's listener as its loader, so picks made further down
            // reach the same receiver.
            ls.pendingObjects = ResponseParser.parseFriendListsArray(new String(data));
            ls.loader = this.listener;
            NavigationController.push(ls, true);
        } else if (requestId.equals("7.1") ||
                requestId.equals("7")) {
            pendingKeys = ResponseParser.parseStringsArray(new String(data));
            // id list: load the profiles of the first page
            if (pendingKeys != null) {
                // Requests profiles for the first 15 ids (page 1, page size 15). That reply comes
                // back into this method under a profile id, which reaches the user-list branch
                // below with pendingKeys still set.
                VkApi.getInstance().getProfiles(UserListScreen.joinPageItems(pendingKeys, 1, 15), "first_name,last_name,uid,online", null, this);
            } else {
                // If no id list could be parsed, an empty user list opens on page 1.
                UserListScreen ls = new UserListScreen();
                ls.currentParam = header;
                ls.loader = this.listener;
                ls.currentPage = 1;
                ls.pageCount = this.pageCount;
                NavigationController.push(ls, true);
            }
        } else if (requestId.equals("6") ||
                requestId.equals("4") ||
                requestId.equals("REQUEST_GET_FRIENDS_REQUESTS") ||
                requestId == "REQUEST_GET_SUBSCRIPTIONS" ||
                requestId == "REQUEST_GET_FOLLOWERS") {
            UserListScreen ls = new UserListScreen();
            ls.currentParam = header;
            ls.loader = this.listener;
            ls.currentPage = 1;
            ls.pageCount = this.pageCount;
            ls.pendingKeys = pendingKeys;
            if (requestId == "6" ||
                requestId == "4" ||
                requestId == "REQUEST_GET_FRIENDS_REQUESTS") {
                ls.params = ResponseParser.parseUsers(new String(data));
                // The total is chosen by mode. Mode 3 uses the header friend count when it is
                // positive. Modes 2 and 1 use the number of stored ids, for example 40 ids give 40
                // items. Mode 5 uses the header request count. Modes 2 and 1 therefore need
                // pendingKeys to have been filled by the id-list step.
                if (this.pageCount == 3 && header.friendCount > 0) {
                    ls.totalItems = header.friendCount;
                } else if (this.pageCount == 2 || this.pageCount == 1) {
                    ls.totalItems = pendingKeys.length;
                } else if (this.pageCount == 5 && header.friendRequestCount > 0) {
                    ls.totalItems = header.friendRequestCount;
                }
            } else if (requestId == "REQUEST_GET_SUBSCRIPTIONS" ||
                    requestId == "REQUEST_GET_FOLLOWERS") {
                Hashtable h = ResponseParser.parseUsersData(new String(data));
                if (h != null) {
                    ls.params = (UserProfile[]) h.get("users");
                    try {
                        // A missing or non-numeric count is ignored, so totalItems keeps the value
                        // the new screen started with.
                        ls.totalItems = Long.parseLong((String) h.get("count"));
                    } catch (Exception e) {}
                }
            }

            NavigationController.push(ls, true);
        } else {
            MainScreen.getInstance().setSpinnerVisible(false);
        }
    }

    /**
     * Restores this menu's own screen state: it hides the spinner, sets the title back to
     * "Friends", and shows only a right soft-key label before the base class runs.
     */
    public final void onStop() {
        MainScreen ms = MainScreen.getInstance();
        ms.setSpinnerVisible(false);
        title = Localization.translate("Friends");
        ms.setTitle(title);
        ms.setSoftKeyLabels(null, Localization.translate("Back"));
        super.onStop();
    }

    /**
     * Key code -7 pops this screen; every other key goes to the base class.
     */
    public final void onKeyEvent(int keyCode) {
        switch (keyCode) {
            case -7:
                NavigationController.pop(true);
                return;

            default:
                super.onKeyEvent(keyCode);
                return;
        }
    }
}
