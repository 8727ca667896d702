package unnamed;

import com.vk.main.Icons;
import com.vk.main.M2CScreen;
import com.vk.main.Strings;

import java.util.Hashtable;
import java.util.Vector;

public final class FriendsMenuScreen extends BaseScreen2
{
    public final void destroyItems()
    {
        super.destroyItems();
        
        final M2CScreen mainScreen = M2CScreen.getInstance();
        final int[] rect = mainScreen.getContentBounds();
        
        final Vector vector = new Vector();
        
        final String all = Strings.getString("All Friends") + " " +
                            (currentUser.friendsCount > 0 ? "(" + currentUser.friendsCount + ")" : "");
        final ActionItem actionItem = new ActionItem(all, Icons.getIcon(Icons.ICON_FRIENDS), 1, this);
        
        final String online = Strings.getString("Friends Online") + " " + 
                            (currentUser.onlineCount > 0 ? "(" + currentUser.onlineCount + ")" : "");
        final ActionItem actionItem2 = new ActionItem(online, Icons.getIcon(Icons.ICON_ONLINE), 2, this);
        
        final ActionItem actionItem4 = new ActionItem(Strings.getString("Mutual Friends"),
                                                        Icons.getIcon(Icons.ICON_MUTUAL), 3, this);
        final ActionItem actionItem3 = new ActionItem(Strings.getString("Friend Lists"),
                                                        Icons.getIcon(Icons.ICON_FRIEND_LISTS), 4, this);
        
        final String requests = Strings.getString("Friend Requests") + " " + 
                            (VkApi.getInstance().currentUser.friendRequestsCount > 0 ?
                                    "(" + VkApi.getInstance().currentUser.friendRequestsCount + ")" : "");
        final ActionItem actionItem5 = new ActionItem(requests, Icons.getIcon(Icons.ICON_REQUESTS), 5, this);
        
        final ActionItem actionItem7 = new ActionItem(Strings.getString("Subscriptions"),
                                            Icons.getIcon(Icons.ICON_SUBSCRIPTIONS), 7, this);
        
        final ActionItem actionItem6 = new ActionItem(Strings.getString("Followers"),
                                            Icons.getIcon(Icons.ICON_FOLLOWERS), 6, this);
        
        final ActionItem actionItem8 = new ActionItem(Strings.getString("Search"),
                                            Icons.getIcon(Icons.ICON_SEARCH), 8, this);
        
        vector.addElement(actionItem2);
        vector.addElement(actionItem);
        
        if (currentUser.id.equals(VkApi.getInstance().currentUser.id))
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
        
        final ListItem[] l = new ListItem[vector.size()];
        vector.copyInto(l);
        
        super.setMenu(new ItemList(rect[0], rect[1], rect[2], rect[3], 0, l));
    }
    
    public final boolean handleItemAction(final ListItem item)
    {
        switch (item.index)
        {
            case 1:
            {
                M2CScreen.getInstance().setSpriteVisible(true);
                VkApi.getInstance().getFriends(currentUser.id,
                        "first_name,last_name,uid,online",
                        null, 20, 0, this);
                
                maxItems = 3;
                break;
            }
            case 2:
            {
                M2CScreen.getInstance().setSpriteVisible(true);
                VkApi.getInstance().getOnlineFriends(currentUser.id, this);
                
                maxItems = 2;
                break;
            }
            case 3:
            {
                M2CScreen.getInstance().setSpriteVisible(true);
                VkApi.getInstance().getMutualFriends(currentUser.id, this);
                
                maxItems = 1;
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
                
                maxItems = 5;
                break;
            }
            case 6:
            {
                M2CScreen.getInstance().setSpriteVisible(true);
                VkApi.getInstance().getFollowers(currentUser.id, 0, 20, this);
                
                maxItems = 7;
                break;
            }
            case 7:
            {
                M2CScreen.getInstance().setSpriteVisible(true);
                VkApi.getInstance().getSubscriptions(currentUser.id, 0, 20, this);
                
                maxItems = 8;
                break;
            }
            case 8:
            {
                final UserListScreen screen = new UserListScreen();
                
                screen.type = 6;
                screen.owner = this.currentUser;
                
                Navigator.navigateTo(screen, true);
                screen.searchBox.open();
                break;
            }
        }
        
        return true;
    }
    
    public final void onResponse(final String requestType, final byte[] data)
    {
        if (requestType.equals("7.1") || requestType.equals("7"))
        {
            labels = ResponseParser.getStringsInArray(new String(data));
            
            if (labels != null)
            {
                VkApi.getInstance().getProfiles(UserListScreen.buildIdPage(
                        labels, 1, 20), "first_name,last_name,uid,online", null, this);
            }
            else
            {
                final UserListScreen userListScreen = new UserListScreen();
                
                userListScreen.owner = this.currentUser;
                userListScreen.state = this.commandHandler;
                userListScreen.pageNumber = 1;
                userListScreen.type = maxItems;
                Navigator.navigateTo(userListScreen, true);
            }
        }
        else if (requestType.equals("6") || requestType.equals("4") ||
                requestType.equals("REQUEST_GET_FRIENDS_REQUESTS") ||
                requestType == "REQUEST_GET_SUBSCRIPTIONS" || requestType == "REQUEST_GET_FOLLOWERS")
        {
            final UserListScreen userListScreen = new UserListScreen();
            
            userListScreen.owner = this.currentUser;
            userListScreen.state = this.commandHandler;
            userListScreen.pageNumber = 1;
            userListScreen.type = maxItems;
            userListScreen.ids = labels;
            
            if (requestType == "6" || requestType == "4" ||
                    requestType == "REQUEST_GET_FRIENDS_REQUESTS")
            {
                userListScreen.users = ResponseParser.getUsers(new String(data));
                
                if (maxItems == 3 && currentUser.friendsCount > 0)
                {
                    userListScreen.totalCount = currentUser.friendsCount;
                }
                else if (maxItems == 2 ||
                        maxItems == 1)
                {
                    userListScreen.totalCount = labels.length;
                }
                else if (maxItems == 5 && currentUser.friendRequestsCount > 0)
                {
                    userListScreen.totalCount = currentUser.friendRequestsCount;
                }
            }
            else if (requestType == "REQUEST_GET_SUBSCRIPTIONS" || requestType == "REQUEST_GET_FOLLOWERS")
            {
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
            final FriendListsPage friendListsPage = new FriendListsPage();
            
            friendListsPage.owner = this.currentUser;
            friendListsPage.items2 = ResponseParser.getFriendListsArray(new String(data));
            friendListsPage.state = this.commandHandler;
            Navigator.navigateTo(friendListsPage, true);
        }
        else
        {
            M2CScreen.getInstance().setSpriteVisible(false);
        }
    }
    
    public final void onShow()
    {
        final M2CScreen mainScreen = M2CScreen.getInstance();
        mainScreen.setSpriteVisible(false);
        title2 = Strings.getString("Friends");
        mainScreen.setTitle(title2);
        mainScreen.setKeyIcons(Command2.KEY_ICON_MENU, 0);
        super.onShow();
    }
    
    public final void onKeyEvent(final int key)
    {
        switch (key)
        {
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
