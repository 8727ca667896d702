/*
 * Main menu screen: it builds one list of thirteen entries, each tagged with an integer kind that
 * handleItemAction switches on to open a screen or start a request. The constructor sets a
 * placeholder current user and asks VkApi for initial data. Replies come back by request name
 * through onResponse, onData and onEvent, which merge profile fields, refresh the title, open
 * profile, document or group screens, or pass counter JSON to updateCounters. updateCounters
 * relabels the friends and messages entries and, when a count rises, notifies registered
 * IntChangeListeners, vibrates and plays a sound. The two commands set pendingAction, and logout
 * then either clears the saved login and shows LoginScreen or exits the app.
 */
package unnamed;

import com.vk.main.FBMidlet;
import com.vk.main.Icons;
import com.vk.main.M2CScreen;
import com.vk.main.MusicPlayer;
import com.vk.main.Settings;
import com.vk.main.Strings;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

/**
 * Menu screen.
 */
public final class MainMenu extends BaseScreen2 implements ResponseListener, ItemListener
{    
    /**
     * Friends item.
     */
    private MenuItem friendsItem;
    
    /**
     * Photos item.
     */
    private MenuItem photosItem;
    
    /**
     * Messages item.
     */
    private MenuItem messagesItem;
    
    /**
     * Counter change listeners.
     */
    private Vector/*<IntChangeListener>*/ listeners;
    
    /**
     * Adds a listener for counter changes.
     * 
     * @param listener listener for the counter changes
     */
    public final void addListener(IntChangeListener listener)
    {
        // The duplicate check matters because updateCounters calls every element, so a listener
        // added twice would get each increase twice.
        if (!listeners.contains(listener))
        {
            listeners.addElement(listener);
        }
    }
    
    /**
     * Removes a previously registered listener for counter changes.
     * @param listener listener to remove
     */
    public final void removeListener(IntChangeListener listener)
    {
        // Because addListener never stores duplicates, removing the first match with removeElement
        // fully unregisters the listener.
        if (listeners.contains(listener))
        {
            listeners.removeElement(listener);
        }
    }

    /**
     * Retrieves instance of a MainMenu.
     *
     * @return instance of a MainMenu or null if the current screen is not a MainMenu
     */
    public static MainMenu getInstance()
    {
        // Navigator.current is whatever screen is active, so this returns the menu only while it
        // is shown, and null otherwise.
        BaseScreen currentScreen = Navigator.current;
        
        if (currentScreen == null || !(currentScreen instanceof MainMenu))
        {
            return null;
        }
        
        return (MainMenu)currentScreen;
    }
    
    /**
     * Ctor.
     */
    public MainMenu()
    {
        // The Vector is created before anything else so addListener works from construction on;
        // after releaseAll sets it to null, addListener and removeListener would throw
        // NullPointerException.
        listeners = new Vector();
        
        /**
         * Send requests for the profile from the CURRENT_USER_ID
         */
        User user = new User();
        // Until a reply supplies names, this user carries only the stored id, copied into name,
        // uid and userId as well.
        user.id = VkApi.getInstance().getUserId();
        user.name = user.uid = user.userId = user.id;
        VkApi.getInstance().currentUser = user;
        // This screen is the listener, so the REQUEST_INITIAL reply lands in onResponse; onResume
        // repeats the call with false.
        VkApi.getInstance().loadInitialData(true, this);
    }

    /**
     * Recreates the menu items.
     */
    public final void destroyItems()
    {
        // The superclass clears the old items first, then a fresh set of menu entries is built and
        // added as a single ItemList.
        super.destroyItems();
        
        M2CScreen m2cScreen = M2CScreen.getInstance();
        
        // The four bounds values are passed in order to the ItemList constructor below.
        int clientBounds[] = m2cScreen.getContentBounds();
        
        Vector/*<MenuItem>*/ menuItems = new Vector();
                
        // The third argument is the kind that handleItemAction switches on, so each number here
        // must match a case there; friends, photos and messages are kept in fields so
        // updateCounters can relabel them.
        MenuItem wallItem = new MenuItem(Strings.get("Wall"), Icons.getIcon(Icons.WALL), 6, this);
        friendsItem = new MenuItem(Strings.get("Friends"), Icons.getIcon(Icons.FRIENDS), 2, this);
        photosItem = new MenuItem(Strings.get("Photos"), Icons.getIcon(Icons.PHOTOS), 4, this);
        MenuItem musicItem = new MenuItem(Strings.get("Music"), Icons.getIcon(Icons.MUSIC), 7, this);
        MenuItem videosItem = new MenuItem(Strings.get("Videos"), Icons.getIcon(Icons.VIDEOS), 16, this);
        messagesItem = new MenuItem(Strings.get("Messages"), Icons.getIcon(Icons.MESSAGES), 3, this);
        MenuItem notesItem = new MenuItem(Strings.get("Notes"), Icons.getIcon(Icons.NOTES), 5, this);
        MenuItem profileItem = new MenuItem(Strings.get("Profile"), Icons.getIcon(Icons.PROFILE), 1, this);
        MenuItem newsItem = new MenuItem(Strings.get("News"), Icons.getIcon(Icons.NEWS), 12, this);
        MenuItem groupsItem = new MenuItem(Strings.get("Groups"), Icons.getIcon(Icons.GROUPS), 13, this);
        MenuItem settingsItem = new MenuItem(Strings.get("Settings"), Icons.getIcon(Icons.SETTINGS), 8, this);
        MenuItem helpItem = new MenuItem(Strings.get("Help"), Icons.getIcon(Icons.HELP), 11, this);
        MenuItem documentsItem = new MenuItem(Strings.get("Documents"), Icons.getIcon(Icons.DOCUMENTS),  15, this);
        
        // The order of addElement calls, not the kind numbers, sets the on-screen order: profile
        // first, help last.
        menuItems.addElement(profileItem);
        menuItems.addElement(friendsItem);
        menuItems.addElement(messagesItem);
        menuItems.addElement(photosItem);
        menuItems.addElement(musicItem);
        menuItems.addElement(videosItem);
        menuItems.addElement(newsItem);
        menuItems.addElement(wallItem);
        menuItems.addElement(groupsItem);
        menuItems.addElement(notesItem);
        menuItems.addElement(documentsItem);
        menuItems.addElement(settingsItem);
        menuItems.addElement(helpItem);
        
        // copyInto stores MenuItem objects into a ListItem array, which only succeeds because each
        // MenuItem is a ListItem.
        ListItem[] array = new ListItem[menuItems.size()];
        menuItems.copyInto(array);
        
        ItemList list = new ItemList(clientBounds[0],
                                     clientBounds[1],
                                     clientBounds[2],
                                     clientBounds[3],
                                     0,
                                     array);
       
        addItem(list);
    }

    /**
     * Handles key presses.
     * @param keyCode keyCode pressed
     */
    public final void onKeyEvent(int keyCode)
    {        
        // Key -7 opens M2CScreen's item list using the third content bound, key -6 reruns onResume
        // to show the sprite and reload data, and every other key goes to BaseScreen2.
        switch (keyCode)
        {
            case -7:
                M2CScreen.getInstance().openItemList(M2CScreen.getInstance().getContentBounds()[2], 0);
                break;

            case -6:
                this.onResume();
                break;

            default:
                super.onKeyEvent(keyCode);
        }
    }

    /**
     * Retrieves the menu commands.
     * @return menu commands
     */    
    public final Command2[] getCommands()
    {
        // Clearing first keeps repeated calls from stacking duplicate commands; commandSelected
        // handles both ids added here.
        clearCommands();

        Command2 changeAccountCommand = new Command2(Strings.get("Change Account"), Command2.CHANGE_ACCOUNT);
        Command2 closeAppCommand = new Command2(Strings.get("Close App"), Command2.CLOSE_APP);
        addCommand(changeAccountCommand);
        addCommand(closeAppCommand);

        return super.getCommands();
    }

    /**
     * Updates the title and the key icons of the screen.
     */
    public final void onShow()
    {
        if (DownloadQueue.getInstance().screenListener != null)
        {
           // The download queue's screen listener is told about the switch before the title and
           // icons change.
           DownloadQueue.getInstance().screenListener.onScreenChanged(this);
        }
        
        M2CScreen m2cScreen = M2CScreen.getInstance();
        m2cScreen.setSpriteVisible(false);
        // The title has two lines: the fixed menu caption, then the current user's display name,
        // which starts out built from the placeholder user.
        m2cScreen.setTitle(Strings.get("Main Menu") + "\n" + VkApi.getInstance().currentUser.getDisplayName());
        
        // Key icons are left alone while a dialog is open.
        if (!M2CScreen.getInstance().hasDialog())
        {
            // left/right key icons
            m2cScreen.setKeyIcons(Command2.ICON_LEFT, Command2.ICON_RIGHT);
        }

        super.onShow();
    }
    
    /**
     * Shows the progress sprite and reloads the initial data.
     */
    public final void onResume()
    {
        // The sprite shown here is hidden again when the REQUEST_INITIAL reply arrives in
        // onResponse.
        M2CScreen.getInstance().setSpriteVisible(true);
        VkApi.getInstance().loadInitialData(false, this);
    }

    /**
     * Handles the select / MSK / enter key.
     * @return true, the click is always consumed by this method
     */
    public final boolean handleItemAction(ListItem item)
    { 
        // Item ids as assigned in destroyItems()
        switch (item.kind)
        {
            // The wall, photos, video, music and notes screens get currentUser as their target,
            // owner or user before navigating.
            case 6:
                WallScreen2 wall = new WallScreen2();
                wall.target = VkApi.getInstance().currentUser;
                Navigator.navigate(wall, true);
            break;
            
            // Profile, documents and groups don't navigate at once: they show the sprite and send
            // a request, and onResponse opens the screen when the reply arrives.
            case 1:
                M2CScreen.getInstance().setSpriteVisible(true);
                VkApi.getInstance().getFullProfile(VkApi.getInstance().currentUser.id, this);
            break;
            
            case 4:
                PhotosScreen photosScreen = new PhotosScreen();
                photosScreen.user  = VkApi.getInstance().currentUser;
                Navigator.navigate(photosScreen, true);
            break;
            
            case 2:
                FriendsMenuScreen menuScreen = new FriendsMenuScreen();
                // The friends screen always opens on its first index.
                menuScreen.selectedIndex = 0;
                menuScreen.user = VkApi.getInstance().currentUser;
                Navigator.navigate(menuScreen, true);
            break;
            
           case 12:
               NewsScreen newsScreen = new NewsScreen();
               Navigator.navigate(newsScreen, true);
            break;
            
            case 16:
               VideosScreen videosScreen = new VideosScreen();
               videosScreen.owner  = VkApi.getInstance().currentUser;
               Navigator.navigate(videosScreen, true);
            break;
            
            case 7:
                MusicScreen musicScreen = new MusicScreen();
                musicScreen.user  = VkApi.getInstance().currentUser;
                Navigator.navigate(musicScreen, true);
             break;
             
            case 3:
                MessagesForm messagesForm = new MessagesForm();
                Navigator.navigate(messagesForm, true);
            break;
            
            case 5:
               NotesScreen notesScreen = new NotesScreen();
               notesScreen.user  = VkApi.getInstance().currentUser;
               Navigator.navigate(notesScreen, true);
            break;
            
                case 15:
                M2CScreen.getInstance().setSpriteVisible(true);
                // The documents request starts at offset 0, which is why onResponse marks the
                // resulting screen as page 1.
                VkApi.getInstance().getDocs(VkApi.getInstance().currentUser.id, 20, 0, this);
            break;
            
            case 13:
                M2CScreen.getInstance().setSpriteVisible(true);
                VkApi.getInstance().getGroups(VkApi.getInstance().currentUser.id, false, this);
            break;
            
            case 8:
                Navigator.navigate(new SettingsScreen(), true);
            break;
            
            case 11:
                Navigator.navigate(new HelpScreen(), true);
            break;           
        }

        // Even an unknown kind falls through the switch and is reported as consumed.
        return true; 
    }
    
    /**
     * Updates the counters and the menu item titles; notifies the
     * listeners and the user when some counters have increased.
     * 
     * @param json JSON in the response to some request containing the
     *             new counters
     */
    private void updateCounters(String json)
    {
        Log.info("upd: " + json);
        
        User currentUser = VkApi.getInstance().currentUser;
        // Old counts are saved first and the current ones are zeroed, so a missing or unparsable
        // entry leaves 0 rather than a stale value.
        int oldMessagesCount = currentUser.messagesCount;
        int oldFriendsCount = currentUser.friendsCount;
        currentUser.messagesCount = 0;
        currentUser.friendsCount = 0;
        
        Hashtable/*<String, String>*/ counters = ResponseParser.getCounters(json);
        
        try
        {
            try
            {
                // Each count is parsed in its own try, so a bad messages entry doesn't stop the
                // friends count; a missing key yields null, parseInt throws, and the count stays
                // 0.
                currentUser.messagesCount = Integer.parseInt((String)counters.get("messages"));
            }
            catch (Exception e)
            {
                // ignore
            }

            try
            {
                currentUser.friendsCount = Integer.parseInt((String)counters.get("friends"));
            }
            catch (Exception e)
            {
                // ignore
            }
        }
        catch (Exception e)
        {
            Log.error("main menu notify success", e);
        }

        // Notify if some counters have increased (=new content)
        if (oldMessagesCount < currentUser.messagesCount 
            || oldFriendsCount < currentUser.friendsCount)
        {
            if (null != listeners)
            {
                for (Enumeration e = listeners.elements(); e.hasMoreElements();)
                {
                    IntChangeListener listener = (IntChangeListener)e.nextElement();
                    
                    if (oldMessagesCount < currentUser.messagesCount)
                    {
                        listener.onValuesChanged(2, currentUser.messagesCount - oldMessagesCount);
                    }
                    
                    if (oldFriendsCount < currentUser.friendsCount)
                    {
                        listener.onValuesChanged(4, currentUser.friendsCount - oldFriendsCount);
                    }
                }     
            }
            
            // Vibration and sound play once per update, however many listeners there are or how
            // many counts rose.
            FBMidlet.getMidlet().vibrate(1000);
            MusicPlayer.play(0);
        }
        
        // Update menu items
        if (null != friendsItem)
        {
            // The label gains a count only when it is positive, so friendsCount 3 gives "Friends
            // (3)" and 0 gives plain "Friends".
            String title = Strings.get("Friends");
            if (VkApi.getInstance().currentUser.friendsCount > 0)
            {
                title += " (" + VkApi.getInstance().currentUser.friendsCount + ")";
            }
            
            // refresh is called only when the text actually changed, so an unchanged count causes
            // no redraw.
            if (!title.equals(friendsItem.titleText.text))
            {
                friendsItem.titleText.text = title;
                friendsItem.refresh();
            }
        }
        
        if (null != photosItem)
        {
            // The photos entry never shows a count; it is only reset to its plain label.
            String title = Strings.get("Photos");
            if (!title.equals(photosItem.titleText.text))
            {
                photosItem.titleText.text = title;
                photosItem.refresh();
            }
        }
        
        if (null != messagesItem)
        {
            String title = Strings.get("Messages");
            if (VkApi.getInstance().currentUser.messagesCount > 0)
            {
                title += " (" + VkApi.getInstance().currentUser.messagesCount + ")";
            }
            
            if (!title.equals(messagesItem.titleText.text))
            {
                messagesItem.titleText.text = title;
                messagesItem.refresh();
            }
        }
    }
    
    /**
     * Called when a request's response was
     * downloaded and ready for parsing.
     *
     * @param requestName name of the request
     * @param data raw data loaded into a byte array
     */
    public final void onResponse(String requestName, byte[] data)
    {
        if (requestName.equals("REQUEST_INITIAL"))
        {
            // This hides the sprite shown by onResume or the constructor's flow; the parsed table
            // may hold either key, both or neither.
            if (M2CScreen.getInstance().isSpriteVisible())
            {
                M2CScreen.getInstance().setSpriteVisible(false);
            }
            
            Hashtable/*<String, Object>*/ initialRequestData = ResponseParser.getInitialRequestData(new String(data));

            if (initialRequestData.containsKey("KEY_NEW_COUNTERS_IN_JSON"))
            {
                String coutnersJson = (String)initialRequestData.get("KEY_NEW_COUNTERS_IN_JSON");
                this.updateCounters(coutnersJson);
            }
            
            if (initialRequestData.containsKey("KEY_USER"))
            {
                // Fields are copied into the existing currentUser object rather than replacing it,
                // so references taken earlier, such as a wall screen's target, see the new names.
                User user = (User)initialRequestData.get("KEY_USER");
                if (user != null)
                {
                    // These basic fields are copied even when null; the fields below are copied
                    // only when present, so a reply lacking them does not clear values already
                    // held.
                    VkApi.getInstance().currentUser.firstName = user.firstName;
                    VkApi.getInstance().currentUser.lastName = user.lastName;
                    VkApi.getInstance().currentUser.sex = user.sex;
                    VkApi.getInstance().currentUser.birthDate = user.birthDate;
                    VkApi.getInstance().currentUser.city = user.city;
                    VkApi.getInstance().currentUser.country = user.country;
                    VkApi.getInstance().currentUser.relation = user.relation;
                    VkApi.getInstance().currentUser.mobilePhone = user.mobilePhone;
                    VkApi.getInstance().currentUser.homeTown = user.homeTown;
                    VkApi.getInstance().currentUser.bdate = user.bdate;
                    VkApi.getInstance().currentUser.friends = user.friends;
                    VkApi.getInstance().currentUser.onlineFriends = user.onlineFriends;
                    
                    if (user.screenName != null)
                        VkApi.getInstance().currentUser.screenName = user.screenName;
                    
                    if (user.avatar != null)
                        VkApi.getInstance().currentUser.avatar = user.avatar;
                    if (user.photo != null)
                        VkApi.getInstance().currentUser.photo = user.photo;
                    if (user.photoMedium != null)
                        VkApi.getInstance().currentUser.photoMedium = user.photoMedium;
                    if (user.photoBig != null)
                        VkApi.getInstance().currentUser.photoBig = user.photoBig;
                    
                    if (user.status != null)
                        VkApi.getInstance().currentUser.status = user.status;
                    
                    if (user.email != null)
                        VkApi.getInstance().currentUser.email = user.email;
                    if (user.phone != null)
                        VkApi.getInstance().currentUser.phone = user.phone;
                    if (user.skype != null)
                        VkApi.getInstance().currentUser.skype = user.skype;
                    if (user.website != null)
                        VkApi.getInstance().currentUser.website = user.website;
                    
                    if (user.about != null)
                        VkApi.getInstance().currentUser.about = user.about;
                    if (user.interests != null)
                        VkApi.getInstance().currentUser.interests = user.interests;
                    
                    // The title is rewritten only while this menu is the shown layer; otherwise
                    // onShow rebuilds it when the menu returns.
                    if (M2CScreen.getInstance().getLayer() == this)
                    {
                        M2CScreen.getInstance().setTitle(Strings.get("Main Menu") + "\n" 
                            + VkApi.getInstance().currentUser.getDisplayName());
                    }
                }
            }
        }
        else if (requestName.equals("REQUEST_GET_PROFILES_FULL"))
        {
            // The sprite is hidden either way; if parsing yields no user, the menu simply stays
            // shown.
            User fullProfile = ResponseParser.getUserFullInfo(new String(data));
            M2CScreen.getInstance().setSpriteVisible(false);
            if (fullProfile != null)
            {
                ProfileScreen profileScreen = new ProfileScreen(fullProfile); 
                Navigator.navigate(profileScreen, true);
            }
        }
        else if (requestName.equals("REQUEST_GET_DOCUMENTS"))
        {
            String json = new String(data);
            DocumentListScreen documentListScreen = new DocumentListScreen();
            // The documents screen receives the first page of items and the reply's total count,
            // plus this screen's inherited handler as its state.
            documentListScreen.items2 = ResponseParser.getDocumentsArray(json);
            documentListScreen.pageNumber = 1;
            documentListScreen.state = handler;
            documentListScreen.ownerId = VkApi.getInstance().currentUser.id;
            documentListScreen.totalCount = ResponseParser.getTotalElementsCount(json);
            Navigator.navigate(documentListScreen, true);               
        }
        else if (requestName.equals("REQUEST_GET_NEW_COUNTERS"))
        {
            String json = new String(data);
            this.updateCounters(json);
        }
        else if (requestName.equals("REQUEST_GET_PROFILES_SHORT"))
        {
            // Unlike REQUEST_INITIAL, this replaces currentUser with a new object, so earlier
            // references keep the old data.
            User user = ResponseParser.getUserFullInfo(new String(data));
            M2CScreen.getInstance().setSpriteVisible(false);
            if (user != null)
            {
                VkApi.getInstance().currentUser = user;
                if (M2CScreen.getInstance().getLayer() == this)
                {
                    M2CScreen.getInstance().setTitle(Strings.get("Main Menu") + "\n" + VkApi.getInstance().currentUser.getDisplayName());
                }
            }
        }
        else if (requestName.equals("REQUEST_GET_USER_COUNTERS"))
        {
            // Only the ten basic profile fields are copied here; no counters are read and the
            // sprite is left as it is.
            User user = ResponseParser.getUserFullInfo(new String(data));
            if (user != null)
            {
                VkApi.getInstance().currentUser.firstName = user.firstName;
                VkApi.getInstance().currentUser.lastName = user.lastName;
                VkApi.getInstance().currentUser.sex = user.sex;
                VkApi.getInstance().currentUser.birthDate = user.birthDate;
                VkApi.getInstance().currentUser.city = user.city;
                VkApi.getInstance().currentUser.country = user.country;
                VkApi.getInstance().currentUser.relation = user.relation;
                VkApi.getInstance().currentUser.mobilePhone = user.mobilePhone;
                VkApi.getInstance().currentUser.homeTown = user.homeTown;
                VkApi.getInstance().currentUser.bdate = user.bdate;
            }
        }
        else if (requestName.equals("REQUEST_GET_GROUPS"))
        {
            String json = new String(data);
            // The parsed ids are kept in the inherited labels field because the follow-up
            // REQUEST_GET_GROUPS_BY_ID reply needs them again.
            labels = ResponseParser.getStringsInArray(json);
            String group_ids = GroupsScreen.joinPage(labels, 1, 20);
            // When joinPage returns null, GroupsScreen opens with only its owner set and no second
            // request is sent.
            if (group_ids == null)
            {
                GroupsScreen groupsScreen = new GroupsScreen();
                groupsScreen.owner = VkApi.getInstance().currentUser;
                Navigator.navigate(groupsScreen, true);   
            }
            else
            {
                VkApi.getInstance().getGroupsById(group_ids, this);
            }
        }
        else if (requestName.equals("REQUEST_GET_GROUPS_BY_ID"))
        {
            String json = new String(data);
            Tab[] tabs2 = ResponseParser.getGroupsArray(json);
            GroupsScreen groupsScreen = new GroupsScreen();
            groupsScreen.items2 = tabs2;
            groupsScreen.ids = labels;
            // totalCount is the full number of ids, while items2 holds only the groups returned
            // for the joined page.
            groupsScreen.totalCount = labels.length;
            groupsScreen.owner = VkApi.getInstance().currentUser;
            Navigator.navigate(groupsScreen, true);   
        } else {
            // Any other request name still hides the sprite, so it doesn't stay visible after an
            // unhandled reply.
            M2CScreen.getInstance().setSpriteVisible(false);
        }
    }

    private boolean mobileLoggedOut = false;
    
    private boolean userApiLoggedOut = false;

    /**
     * pendingAction picks the path logout takes: ACTION_LOGOUT clears the account, and any other
     * value, including the initial 0, exits the app.
     */
    private static final int ACTION_LOGOUT = 1;
    private static final int ACTION_CLOSE_APP = 2;

    private int pendingAction = 0;

    /**
     * The flags are cleared and logout runs straight away, without waiting for any server reply.
     */
    private void resetState()
    {
        mobileLoggedOut = false;
        userApiLoggedOut = false;
        logout();
    }

    private void logout()
    {
        M2CScreen.getInstance().setSpriteVisible(false);
        if (pendingAction == ACTION_LOGOUT)
        {
            // The queue is shut down and the login, password and vibration setting are reset and
            // saved before LoginScreen is shown.
            VkApi.getInstance().logout();

            DownloadQueue.getInstance().shutdown();
            Settings.getInstance().login = "";
            Settings.getInstance().password = "";
            Settings.getInstance().vibrationEnabled = true;
            Settings.getInstance().saveSettings();

            Navigator.navigate(new LoginScreen(), -1, true);
        }
        else
        {
            // A logout reply that arrives in onData or onEvent before any command was chosen also
            // ends up here and exits.
            FBMidlet.getMidlet().exit();
        }
    }

    public final void commandSelected(Command2 command)
    {
        // Command ids other than these two are ignored.
        if (command.id == Command2.CLOSE_APP)
        {
            pendingAction = ACTION_CLOSE_APP;
            resetState();
        }
        else if (command.id == Command2.CHANGE_ACCOUNT)
        {
            pendingAction = ACTION_LOGOUT;
            resetState();
        }
    }
    
    /**
     * Called when a server request has returned data.
     *
     * @param rq request which returned the data
     * @param data raw response data
     */
    public final void onData(ServerRequest rq, byte[] data)
    {
        String rqName = rq.getEntryId();

        // Keep-alive replies carry counter JSON and take the same updateCounters path as
        // REQUEST_GET_NEW_COUNTERS.
        if (rqName.equals("REQUEST_KEEP_ALIVE"))
        {
            String json = new String(data);
            this.updateCounters(json);
        }
        else if (rqName.equals("logout.mobile"))
        {
            // Both logout reply names run logout, which acts on whatever pendingAction is
            // currently set.
            mobileLoggedOut = false;
            logout();
        }
        else if (rqName.equals("logout.userapi"))
        {
            userApiLoggedOut = false;
            logout();
        }
    }

    public final void onEvent(ServerRequest rq, HttpResponse response)
    {
        String rqName = rq.getEntryId();
        // After login, the keep-alive cycle is restarted: the queue's current one is stopped
        // before VkApi starts it again.
        if (rqName.equals("USERAPI_LOGIN"))
        {
            DownloadQueue.getInstance().stopKeepAlive();
            VkApi.getInstance().keepAlive();
        } else if (rqName.equals("logout.mobile"))
        {
            mobileLoggedOut = false;
            logout();
        } else if (rqName.equals("logout.userapi"))
        {
            userApiLoggedOut = false;
            logout();
        }
    }

    public final boolean onConnect(ServerRequest rq, HttpConnection httpConnection)
    {
        String rqName = rq.getEntryId();
        if (rqName.equals("USERAPI_LOGIN"))
        {
            // Only the login request's connection outcome depends on VkApi.checkRedirect; every
            // other request returns true.
            return VkApi.checkRedirect(httpConnection);
        }
        else if (rqName.equals("logout.mobile")
            || rqName.equals("logout.userapi"))
        {
            Log.info("shouldRedirectLogoutRequest = true");
            return true;
        }
        return true;
    }

    /**
     * Releases the listeners and the resources of the screen.
     */
    public final void releaseAll()
    {
        // updateCounters checks for a null listener Vector, but addListener and removeListener
        // must not be called after this.
        listeners = null;
        super.releaseAll();
    }
}
