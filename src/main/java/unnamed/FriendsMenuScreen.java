/*
 * Builds a friends menu and turns each chosen entry into a network request whose reply opens a
 * user list or a friend-list page. destroyItems fills one item list whose entries depend on
 * whether the shown user is the logged-in one. handleItemAction switches on the entry's kind,
 * turns the main screen's sprite on, starts a VkApi call with this screen as listener and records
 * a mode number. onResponse later reads that mode to set the new list screen's type and total
 * count. The mode field is the only state passed from the tap to the reply.
 */
package unnamed;

import com.vk.main.Icons;
import com.vk.main.M2CScreen;
import com.vk.main.Strings;

import java.util.Hashtable;
import java.util.Vector;

public final class FriendsMenuScreen extends BaseScreen2
{
    /**
     * Clears the inherited items, then rebuilds the whole menu as a single ItemList that covers
     * the four values returned by getContentBounds.
     */
    public final void destroyItems()
    {
        super.destroyItems();
        
        final M2CScreen mainScreen = M2CScreen.getInstance();
        final int[] rect = mainScreen.getContentBounds();
        
        final Vector vector = new Vector();
        
        // A count suffix is added only when the count is positive. For example, user.friends 12
        // gives the translated label plus " (12)". At 0 the label keeps just a trailing space.
        final String all = Strings.getString("All Friends") + " " +
                            (user.friends > 0 ? "(" + user.friends + ")" : "");
        // The third MenuItem argument (1 to 8) becomes the kind that handleItemAction switches on.
        final MenuItem actionItem = new MenuItem(all, Icons.getImage(Icons.ICON_FRIENDS), 1, this);
        
        final String online = Strings.getString("Friends Online") + " " + 
                            (user.onlineFriends > 0 ? "(" + user.onlineFriends + ")" : "");
        final MenuItem actionItem2 = new MenuItem(online, Icons.getImage(Icons.ICON_ONLINE), 2, this);
        
        final MenuItem actionItem4 = new MenuItem(Strings.translate("Mutual Friends"),
                                                        Icons.getIcon(Icons.ICON_MUTUAL), 3, this);
        final MenuItem actionItem3 = new MenuItem(Strings.translate("Friend Lists"),
                                                        Icons.getIcon(Icons.ICON_FRIEND_LISTS), 4, this);
        
        // This count is read from the logged-in user, not from the user whose menu is shown.
        final String requests = Strings.getString("Friend Requests") + " " + 
                            (VkApi.getInstance().currentUser.friendsCount > 0 ?
                                    "(" + VkApi.getInstance().currentUser.friendsCount + ")" : "");
        final MenuItem actionItem5 = new MenuItem(requests, Icons.getImage(Icons.ICON_REQUESTS), 5, this);
        
        final MenuItem actionItem7 = new MenuItem(Strings.translate("Subscriptions"),
                                            Icons.getIcon(Icons.ICON_SUBSCRIPTIONS), 7, this);
        
        final MenuItem actionItem6 = new MenuItem(Strings.translate("Followers"),
                                            Icons.getIcon(Icons.ICON_FOLLOWERS), 6, this);
        
        final MenuItem actionItem8 = new MenuItem(Strings.translate("Search"),
                                            Icons.getIcon(Icons.ICON_SEARCH), 8, this);
        
        // The list order is set by these addElement calls, not by the order the items were built:
        // online friends first, then all friends.
        vector.addElement(actionItem2);
        vector.addElement(actionItem);
        
        // On the logged-in user's own menu, Friend Lists and Friend Requests are added. For anyone
        // else, Mutual Friends takes their place.
        if (user.id.equals(VkApi.getInstance().currentUser.id))
        {
            vector.addElement(actionItem3);
            vector.addElement(actionItem5);
        }
        else
        {
            vector.addElement(actionItem4);
        }
        
        vector.addElement(actionItem7);
        vector.addElement(actionItem6);
        vector.addElement(actionItem8);
        
        // The array has the vector's exact size, so the ItemList holds no empty slots.
        final ListItem[] l = new ListItem[vector.size()];
        vector.copyInto(l);
        
        super.addItem(new ItemList(rect[0], rect[1], rect[2], rect[3], 0, l));
    }
    
    /**
     * Returns true for every kind, so each tap counts as handled. Modes are 3 for all friends, 2
     * for online, 1 for mutual, 5 for requests, 7 for followers and 8 for subscriptions. Friend
     * lists leave mode unchanged, because their reply opens FriendListsPage, which does not read
     * it.
     */
    public final boolean handleItemAction(final ListItem item)
    {
        switch (item.kind)
        {
            case 1:
            {
                M2CScreen.getInstance().setSpriteVisible(true);
                // Asks for the first page, 20 friends from offset 0, with the name, uid and online
                // fields.
                VkApi.getInstance().getFriends(user.id,
                        "first_name,last_name,uid,online",
                        null, 20, 0, this);
                
                mode = 3;
                break;
            }
            case 2:
            {
                M2CScreen.getInstance().setSpriteVisible(true);
                VkApi.getInstance().getFriendsOnline(user.id, this);
                
                mode = 2;
                break;
            }
            case 3:
            {
                M2CScreen.getInstance().setSpriteVisible(true);
                VkApi.getInstance().getMutualFriends(user.id, this);
                
                mode = 1;
                break;
            }
            case 4:
            {
                M2CScreen.getInstance().setSpriteVisible(true);
                VkApi.getInstance().getFriendLists(this);
                
                break;
            }
            case 5:
            {
                M2CScreen.getInstance().setSpriteVisible(true);
                VkApi.getInstance().getFriendRequests(20, 0, this);
                
                mode = 5;
                break;
            }
            case 6:
            {
                M2CScreen.getInstance().setSpriteVisible(true);
                VkApi.getInstance().getFollowers(user.id, 0, 20, this);
                
                mode = 7;
                break;
            }
            case 7:
            {
                M2CScreen.getInstance().setSpriteVisible(true);
                VkApi.getInstance().getSubscriptions(user.id, 0, 20, this);
                
                mode = 8;
                break;
            }
            case 8:
            {
                // Search needs no request: it opens a UserListScreen of type 6 owned by this user.
                final UserListScreen screen = new UserListScreen();
                
                screen.type = 6;
                screen.owner = this.user;
                
                Navigator.navigateTo(screen, true);
                // Called after navigateTo, so the search screen is already current when its search
                // box listener fires.
                screen.searchBox.notifyListener();
                break;
            }
        }
        
        return true;
    }
    
    /**
     * Routes replies by request type. The id-list replies ("7", "7.1") first store ids in labels,
     * and later branches read them back.
     */
    public final void onResponse(final String requestType, final byte[] data)
    {
        if (requestType.equals("7.1") || requestType.equals("7"))
        {
            // labels keeps the parsed id array, so the later profile reply can pass it on as the
            // list's ids.
            labels = ResponseParser.getStringsInArray(new String(data));
            
            if (labels != null)
            {
                // Only the first page of ids (page 1, 20 per page) is resolved into profiles.
                // Their reply returns to this method because this screen is the listener again.
                VkApi.getInstance().getProfiles(UserListScreen.joinPage(
                        labels, 1, 20), "first_name,last_name,uid,online", null, this);
            }
            else
            {
                // With no ids, an empty list opens directly, still tagged with the current mode.
                final UserListScreen userListScreen = new UserListScreen();
                
                userListScreen.owner = this.user;
                userListScreen.state = this.handler;
                userListScreen.pageNumber = 1;
                userListScreen.type = mode;
                Navigator.navigateTo(userListScreen, true);
            }
        }
        else if (requestType.equals("6") || requestType.equals("4") ||
                requestType.equals("REQUEST_GET_FRIENDS_REQUESTS") ||
                requestType == "REQUEST_GET_SUBSCRIPTIONS" || requestType == "REQUEST_GET_FOLLOWERS")
        {
            final UserListScreen userListScreen = new UserListScreen();
            
            userListScreen.owner = this.user;
            userListScreen.state = this.handler;
            userListScreen.pageNumber = 1;
            userListScreen.type = mode;
            // labels holds the ids from the earlier id-list reply, if there was one.
            userListScreen.ids = labels;
            
            if (requestType == "6" || requestType == "4" ||
                    requestType == "REQUEST_GET_FRIENDS_REQUESTS")
            {
                userListScreen.users = ResponseParser.getUsers(new String(data));
                
                // Picks the total for paging. All friends uses user.friends when positive. Online
                // and mutual use the number of ids, so 7 ids give 7. Requests use
                // user.friendsCount when positive. Any other case leaves the screen's default.
                if (mode == 3 && user.friends > 0)
                {
                    userListScreen.totalCount = user.friends;
                }
                else if (mode == 2 ||
                        mode == 1)
                {
                    userListScreen.totalCount = labels.length;
                }
                else if (mode == 5 && user.friendsCount > 0)
                {
                    userListScreen.totalCount = user.friendsCount;
                }
            }
            else if (requestType == "REQUEST_GET_SUBSCRIPTIONS" || requestType == "REQUEST_GET_FOLLOWERS")
            {
                // Subscription and follower replies carry their own "users" and "count". A count
                // that fails to parse is ignored, and the default total stays.
                final Hashtable table = ResponseParser.getUsersData(new String(data));
                
                if (table != null)
                {
                    userListScreen.users = (User[]) table.get("users");
                    
                    try
                    {
                        userListScreen.totalCount = Long.parseLong((String) table.get("count"));
                    }
                    catch (Exception ex) {}
                }
            }
            
            Navigator.navigateTo(userListScreen, true);
        }
        else if (requestType.equals("7.2"))
        {
            // A friend-lists reply opens the lists page directly and does not use mode.
            final FriendListsPage friendListsPage = new FriendListsPage();
            
            friendListsPage.owner = this.user;
            friendListsPage.items2 = ResponseParser.getFriendListsArray(new String(data));
            friendListsPage.state = this.handler;
            Navigator.navigateTo(friendListsPage, true);
        }
        else
        {
            // Any reply type not listed above only turns the sprite off and opens nothing.
            M2CScreen.getInstance().setSpriteVisible(false);
        }
    }
    
    public final void onShow()
    {
        final M2CScreen mainScreen = M2CScreen.getInstance();
        mainScreen.setSpriteVisible(false);
        // The translated title is also kept in the message field.
        message = Strings.translate("Friends");
        mainScreen.setTitle(message);
        mainScreen.setKeyIcons(Command2.KEY_ICON_MENU, 0);
        super.onShow();
    }
    
    public final void onKeyEvent(final int key)
    {
        switch (key)
        {
            // Key code -6 leaves the screen. Every other key goes to the base class.
            case -6:
            {
                Navigator.goBack(true);
                break;
            }
            default:
            {
                super.onKeyEvent(key);
                break;
            }
        }
    }
}
