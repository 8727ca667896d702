/*
 * Shows a user's profile as a list: a photo, a status line, a row of action buttons when the
 * profile is not the signed-in user's, and a text block of personal details. Taps arrive in
 * handleItemAction, keyed by the item's kind. Each tap either pushes another screen or starts a
 * VkApi request that names this screen as its callback. Replies come back through onResponse,
 * keyed by request type. There they update fields of owner and rebuild the items, or open a screen
 * with the results. Saving the photo runs from commandSelected, through the file browser, to onResult,
 * and the photoPath and firstResume fields carry state between those steps.
 */
package unnamed;

import com.vk.main.DeviceConfig;
import com.vk.main.FBMidlet;
import com.vk.main.Icons;
import com.vk.main.M2CScreen;
import com.vk.main.Strings;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ProfileScreen extends PagedListScreen implements ActionHandler
{
    private boolean photoLoaded = false;
    /**
     * Set when a photo download starts from onResult, so the next onShow leaves the spinner
     * showing.
     */
    private boolean firstResume = false;
    /**
     * Folder last chosen in the file browser; the next Save reopens the browser there.
     */
    private String photoPath;

    public ProfileScreen(User owner) { this.owner = owner; }

    // actions
    public static final int ACTION_UPDATE   = 1;
    /**
     * These codes become item kinds and are switched on in handleItemAction, so each value must
     * stay distinct. ACTION_UPDATE and ACTION_BLOG have no case and fall to the default branch.
     */
    public static final int ACTION_COMMENT  = 2;
    public static final int ACTION_MESSAGE  = 3;
    public static final int ACTION_FRIENDS  = 4;
    public static final int ACTION_WALL     = 5;
    public static final int ACTION_PHOTOS   = 6;
    public static final int ACTION_NOTES    = 7;
    public static final int ACTION_BLOG     = 8;
    public static final int ACTION_MUSIC    = 9;
    public static final int ACTION_VIDEOS   = 18;
    public static final int ACTION_NEWS     = 12;

    /**
     * Only one of the two friendship buttons is ever added, chosen by owner.mood.
     */
    public static final int ACTION_ADD_FRIEND    = 13;
    public static final int ACTION_REM_FRIEND    = 14;
    
    public static final int ACTION_GET_DOCUMENTS = 20;
    public static final int ACTION_GET_GROUPS    = 21;

    /**
     * Rebuilds the whole item list from owner after super.destroyItems clears the old one. Callers
     * such as setFriendFlag run it again whenever a friendship changes.
     */
    public final void destroyItems()
    {
        super.destroyItems();

        PhotoItem photoItem;
        CommentItem commentItem;

        M2CScreen screen = M2CScreen.getInstance();
        int[] data = screen.getContentBounds();

        Vector items = new Vector();

        photoItem = new PhotoItem(0, 0, 0, 0, null);
        photoItem.tooltip = owner.name;
        photoItem.link = owner.about;
        photoItem.caption = owner.quotes;
        photoItem.kind = ACTION_UPDATE;
        photoItem.listener = this;
        photoItem.setSize(134, 104);
        
        // The photo cache is keyed by owner.name, copied into tooltip above. On a miss the item
        // shows a loading state until loadImages fills it in.
        Image image = (Image) imageCache.get(photoItem.tooltip);
        if (image != null)
        {
            photoItem.image = image;
            photoItem.updateVisibility();
        }
        else photoItem.setLoading(true);
        
        photoItem.refresh();
        items.addElement(photoItem);
        
        // Empty placeholder that refreshStatus later fills with the online state or the status
        // text.
        items.addElement(ItemFactory.createImageButton("", (Image) null, ACTION_COMMENT, (ActionListener) this));

        // The buttons appear only when owner.name differs from the signed-in user's id; on your
        // own profile only the photo, status and details items are built.
        if (!owner.name.equals(VkApi.getInstance().getUserId()))
        {
            MenuItem item;

            // add buttons
            item = new MenuItem(Strings.translate("Send a Message"), Icons.getImage(Icons.MESSAGE), ACTION_MESSAGE, this);
            MenuItem friendsButton = new MenuItem
            (
                    Strings.localize("Friends") + " " + ((owner.videoCount > 0) ? "(" + owner.videoCount + ")" : ""),
                    Icons.getIcon(Icons.FRIENDS),
                    ACTION_FRIENDS, 
                    this
            );
            MenuItem wallButton = new MenuItem(Strings.translate("Wall"), Icons.getImage(Icons.WALL), ACTION_WALL, this);
            MenuItem photosButton = new MenuItem(Strings.translate("Photos"), Icons.getImage(Icons.PHOTOS), ACTION_PHOTOS, this);
            MenuItem newsButton = new MenuItem(Strings.translate("News"), Icons.getImage(Icons.NEWS), ACTION_NEWS, this);

            MenuItem musicButton = new MenuItem
            (
                    Strings.localize("Music") + " " + ((owner.noteCount > 0) ? "(" + owner.noteCount + ")" : ""),
                    Icons.getIcon(Icons.MUSIC),
                    ACTION_MUSIC,
                    this
            );

            MenuItem videosButton = new MenuItem(Strings.translate("Videos"), Icons.getImage(Icons.VIDEOS), ACTION_VIDEOS, this);

            MenuItem notesButton = new MenuItem
            (
                    Strings.localize("Notes") + " " + ((owner.groupCount > 0) ? "(" + owner.groupCount + ")" : ""),
                    Icons.getIcon(Icons.NOTES),
                    ACTION_NOTES,
                    this
            );

            MenuItem docsButton = new MenuItem(Strings.translate("Documents"), Icons.getImage(Icons.DOCUMENTS), ACTION_GET_DOCUMENTS, this);
            MenuItem groupsButton = new MenuItem(Strings.translate("Groups"), Icons.getImage(Icons.GROUPS), ACTION_GET_GROUPS, this);
            
            // create friend actions
            MenuItem addToFriendsButton = new MenuItem(Strings.translate("Add to Friends"), Icons.getImage(Icons.ADD_FRIEND), ACTION_ADD_FRIEND, this);
            MenuItem remFromFriendsButton = new MenuItem(Strings.translate("Remove from Friends"), Icons.getImage(Icons.REMOVE_FRIEND), ACTION_REM_FRIEND, this);

            // add actions
            items.addElement(item);

            // A mood of "1" shows the Remove button. Null or any other value shows Add;
            // setFriendFlag writes "1" or "0".
            if (owner.mood != null && owner.mood.equals("1")) items.addElement(remFromFriendsButton);
            else items.addElement(addToFriendsButton);

            items.addElement(friendsButton);

            items.addElement(photosButton);
            items.addElement(musicButton);
            items.addElement(videosButton);
            items.addElement(newsButton);
            items.addElement(wallButton);
            items.addElement(groupsButton);
            items.addElement(notesButton);
            items.addElement(docsButton);
        }

        // Placeholder for the details text, filled in below once the menu exists.
        items.addElement(ItemFactory.createImageButton("", (Image) null, ACTION_BLOG, (ActionListener) this));

        ListItem[] array = new ListItem[items.size()];
        items.copyInto(array);

        // The list takes the content bounds from M2CScreen as its x, y, width and height, so it
        // fills the screen's content area.
        menu = new ItemList(data[0], data[1], data[2], data[3], 0, 1, array);
        addItem(menu);

        // update information in the comment field
        if (menu != null)
        {
            ListItem item = menu.getItem(ACTION_BLOG);

            // The instanceof check leaves the text untouched if the lookup returns anything other
            // than a CommentItem.
            if (item != null && item instanceof CommentItem)
            {
                commentItem = (CommentItem) item;
                StringBuffer buffer = new StringBuffer();

                // First name, owner.music and last name are joined with single spaces; each part
                // is skipped when null.
                if (owner.firstName != null)
                {
                    String str = TextMeasurer.stripHtml(owner.firstName);
                    buffer.append(str);
                    buffer.append(" ");
                }

                if (owner.music != null)
                {
                    String str = TextMeasurer.stripHtml(owner.music);
                    buffer.append(str);
                    buffer.append(" ");
                }

                if (owner.lastName != null)
                {
                    String str = TextMeasurer.stripHtml(owner.lastName);
                    buffer.append(str);
                }

                if (owner.tvShows != null && owner.tvShows.length() > 0)
                {
                    buffer.append("\n");
                    String birthday = DateFormat.formatDottedDate(owner.tvShows);
                    buffer.append(Strings.localize("Birthday") + ": " + birthday);
                }

                // status falls back to an empty string, so a null status yields a line such as
                // City: Minsk, followed by nothing.
                if (owner.homepage != null)
                {
                    String status = "";
                    if (owner.status != null) status = TextMeasurer.stripHtml(owner.status);
                    String home = TextMeasurer.stripHtml(owner.homepage);
                    
                    buffer.append("\n");
                    buffer.append(Strings.localize("City") + ": " + home + ", " + status);
                }

                // A null result from getRelationshipText leaves out the whole line.
                String str = owner.getRelationshipText();

                if (str != null)
                {
                    buffer.append("\n");
                    buffer.append(Strings.localize("Relationship status") + ": " + str);
                }

                // The phone lines are added only when the field is present and not empty, so an
                // empty string adds no bare label.
                if (owner.mobilePhone != null && owner.mobilePhone.length() > 0)
                {
                    buffer.append("\n");
                    buffer.append(Strings.localize("Mobile phone") + ": " + owner.mobilePhone);
                }

                if (owner.mobile != null && owner.mobile.length() > 0)
                {
                    buffer.append("\n");
                    buffer.append(Strings.localize("Home phone") + ": " + owner.mobile);
                }

                // owner.email and owner.skype are decoded and shown under the College/University
                // and Department labels as they stand.
                if (owner.email != null)
                {
                    String university = TextMeasurer.stripHtml(owner.email);

                    buffer.append("\n");
                    buffer.append(Strings.localize("College/University") + ": " + university);
                }

                if (owner.skype != null)
                {
                    String faculty = TextMeasurer.stripHtml(owner.skype);

                    buffer.append("\n");
                    buffer.append(Strings.localize("Department") + ": " + faculty);
                }

                // The text is set, then laid out, then refreshed, and the menu is repainted so the
                // new size and content show at once.
                commentItem.titleText.text = buffer.toString();
                commentItem.updateVisibility();
                commentItem.refresh();

                menu.refresh();
            }
        }

        // Runs last, because it fills the status placeholder in the menu built above.
        refreshStatus();
    }
    
    public final void onHide()
    {
    	// Cancels this screen's downloads before the superclass hides it.
    	DownloadQueue.getInstance().cancelJobsFor(this);
        super.onHide();
    }

    
    public final void onShow()
    {
        M2CScreen screen = M2CScreen.getInstance();
        
        // Coming back from the file browser after a download started, the spinner stays visible;
        // any other resume hides it.
        if (firstResume)
        {
            // we have returned from file dialog, do not hide spinner
            firstResume = false;
        }
        else screen.setSpriteVisible(false);

        screen.setTitle(owner.getDisplayName());

        // The wait key icon is set only when no dialog is open, so it does not replace a dialog's
        // keys.
        if (!M2CScreen.getInstance().hasDialog())
            screen.setKeyIcons(Command2.ICON_WAIT, 0);
        
        loadImages();
        
        super.onShow();
    }

    
    /**
     * Always returns true, so every tap counts as handled. Cases that start a request show the
     * spinner first, and their replies arrive in onResponse.
     */
    public final boolean handleItemAction(ListItem item)
    {
        int kind = item.kind;

        switch (kind)
        {
            case ACTION_COMMENT:
            {
                // Only the owner of the profile can edit the status. Mode 10 opens the editor
                // pre-filled with the current status text in owner.icq. On someone else's profile
                // the tap does nothing.
                if (owner.name.equals(VkApi.getInstance().currentUser.name))
                {
                    AddCommentPage page = new AddCommentPage();

                    page.messageText = owner.icq;
                    page.mode = 10;
                    page.listener = this;

                    Navigator.push(page, true);
                }
                
                return true;
            }

            case ACTION_MESSAGE:
            {
                User user = owner;

                AddCommentPage page = new AddCommentPage();
                page.mode = 1;
                page.user = user;
                page.listener = this;

                Navigator.push(page, true);
                return true;
            }

            case ACTION_FRIENDS:
            {
                FriendsMenuScreen friendsMenu = new FriendsMenuScreen();

                friendsMenu.selectedIndex = 0;
                friendsMenu.user = owner;

                Navigator.push(friendsMenu, true);
                return true;
            }

            case ACTION_WALL:
            {
                WallScreen2 wall = new WallScreen2();
                wall.target = owner;

                Navigator.push(wall, true);
                return true;
            }

            case ACTION_PHOTOS:
            {
                PhotosScreen photosScreen = new PhotosScreen();
                photosScreen.user = owner;

                Navigator.push(photosScreen, true);
                return true;
            }

            case ACTION_NOTES:
            {
                M2CScreen.getInstance().setSpriteVisible(true);
                VkApi.getInstance().getNotes(owner.name, null, 20, 0, this);
                return true;
            }

            case ACTION_MUSIC:
            {
                MusicScreen audioScreen = new MusicScreen();
                audioScreen.user = owner;
                
                Navigator.push(audioScreen, true);
                return true;
            }

            case ACTION_NEWS:
            {
                NewsScreen newsScreen = new NewsScreen();
                // The feed is selected by the user id with a "u" prefix, for example u42.
                newsScreen.feedType = "u" + owner.name;

                Navigator.push(newsScreen, true);
                return true;
            }

            case ACTION_ADD_FRIEND:
            {
                changeFriendship(true);
                return true;
            }

            case ACTION_REM_FRIEND:
            {
                changeFriendship(false);
                return true;
            }

            case ACTION_VIDEOS:
            {
                VideosScreen videosScreen = new VideosScreen();
                videosScreen.owner = owner;

                Navigator.push(videosScreen, true);
                return true;
            }

            case ACTION_GET_DOCUMENTS:
            {
                M2CScreen.getInstance().setSpriteVisible(true);
                VkApi.getInstance().getDocs(owner.name, 20, 0, this);
                return true;
            }

            case ACTION_GET_GROUPS:
            {
                M2CScreen.getInstance().setSpriteVisible(true);
                VkApi.getInstance().getGroups(owner.name, false, this);
                return true;
            }

            // The photo and details items land here and open an item list at the centre of the
            // tapped item.
            default:
            {
                M2CScreen.getInstance().openItemList(item.getCenterX(), item.getCenterY());
            }
        }

        return true;
    }

    
    /**
     * The spinner stays on until onResponse or onError handles the friend request's reply.
     * Nothing happens when owner is null.
     */
    private void changeFriendship(boolean add)
    {
        if (owner != null)
        {
            M2CScreen.getInstance().setSpriteVisible(true);
            
            if (add) VkApi.getInstance().addFriend(owner.name, null, this);
            else VkApi.getInstance().deleteFriend(owner.name, this);
        }
    }
    
    
    /**
     * Failures of the status request, type "2", are silent; every other failure shows its
     * localized message.
     */
    public final void onError(String reqType, ErrorInfo errorInfo)
    {
        M2CScreen.getInstance().setSpriteVisible(false);
        
        if (!reqType.equals("2"))
            M2CScreen.getInstance().showDialog(Strings.translate(errorInfo.getText()), 1, null);
    }
    
    
    /**
     * Stores the friendship flag in owner.mood and rebuilds every item, so the Add or Remove
     * button switches over.
     */
    private void setFriendFlag(boolean value)
    {
        if (value) owner.mood = "1";
        else owner.mood = "0";

        destroyItems();
    }
    
    
    /**
     * owner.work equal to "1" picks the online icon and label. A non-empty owner.icq then replaces
     * only the label, so an online user with status Busy shows the online icon beside Busy.
     */
    private void refreshStatus()
    {
        // refresh user status (online/offline)

        if (menu != null)
        {
            ListItem item = menu.getItem(ACTION_COMMENT);

            if (item != null && item instanceof CommentItem)
            {
                Image icon;
                String text;

                if (owner.work != null && owner.work.equals("1"))
                {
                    icon = Icons.getIcon(Icons.ONLINE);
                    text = Strings.localize("online");
                }
                else
                {
                    icon = Icons.getIcon(Icons.OFFLINE);
                    text = Strings.localize("offline");
                }

                if (owner.icq != null && !owner.icq.equals("")) text = owner.icq;

                CommentItem commentItem = (CommentItem) item;

                commentItem.icon = icon;
                commentItem.titleText.text = text;
                commentItem.updateVisibility();
                commentItem.refresh();

                menu.refresh();
            }
        }
    }
    
    
    public final void onResponse(String reqType, byte[] input)
    {
        if (reqType.equals("2"))
        {
            // The decoded status goes into owner.icq, which refreshStatus and the status editor
            // both read.
            owner.icq = TextMeasurer.stripHtml(ResponseParser.getStatus(new String(input)));
            refreshStatus();
        }
        else if (reqType.equals("22"))
        {
            NotesScreen2 screen = new NotesScreen2();
            screen.type = 0;
            screen.owner = owner;

            String respText = new String(input);
            Hashtable table = ResponseParser.getNotesData(respText);

            // The notes screen opens even when parsing returns null, just without notes or users.
            if (table != null)
            {
                Note[] notes = (Note[]) table.get("data");
                User[] users = (User[]) table.get("users");

                screen.items2 = notes;
                screen.users = users;

                // A missing or non-numeric count is ignored, leaving total at whatever
                // NotesScreen2 starts with.
                try
                {
                    String countStr = (String) table.get("count");
                    screen.totalCount = Long.parseLong(countStr);
                }
                catch (Exception ex) {}
            }

            Navigator.push(screen, true);
        }
        else if (reqType.equals("REQUEST_SAVE_FILE"))
        {
            M2CScreen.getInstance().showDialog(Strings.localize("File was saved"), 0, null);
        }
        else if (reqType.equals("21"))
        {
            M2CScreen.getInstance().setSpriteVisible(false);
            
            boolean response = ResponseParser.isResponseSuccess(new String(input));
            // On success the owner's status is fetched again, and that reply returns here as type
            // "2".
            if (response) VkApi.getInstance().getStatus(owner.name, this);
        }
        else if (reqType.equals("REQUEST_GET_DOCUMENTS"))
        {
            String respText = new String(input);

            DocumentListScreen screen = new DocumentListScreen();
            screen.items2 = ResponseParser.getDocumentsArray(respText);
            screen.ownerId = owner.name;
            screen.totalCount = ResponseParser.getTotalElementsCount(respText);

            Navigator.push(screen, true);
        }
        else if (reqType.equals("8"))
        {
            M2CScreen.getInstance().showDialog(Strings.localize("Your message has been sent"), 0, null);
        }
        else if (reqType.equals("REQUEST_ADD_FRIEND"))
        {
            M2CScreen.getInstance().setSpriteVisible(false);

            String response = new String(input);
            int value = ResponseParser.getResponseCode(response);
            
            // Codes 1 and 4 both report that the request was sent. Only 2 changes the flag and
            // rebuilds the screen, and any other code shows nothing.
            if (value == 1) M2CScreen.getInstance().showDialog(Strings.localize("Your request has been sent"), 0, null);
            else if (value == 2)
            {
                M2CScreen.getInstance().showDialog(Strings.localize("Request Approved"), 0, null);
                setFriendFlag(true);
            }
            else if (value == 4) M2CScreen.getInstance().showDialog(Strings.localize("Your request has been sent"), 0, null);
        }
        else if (reqType.equals("REQUEST_DELETE_FRIEND"))
        {
            M2CScreen.getInstance().setSpriteVisible(false);
            
            String response = new String(input);
            int value = ResponseParser.getResponseCode(response);

            // Both 1 and 2 clear the flag, since either way the user is no longer a friend.
            if (value == 1)
            {
                M2CScreen.getInstance().showDialog(Strings.localize("User has been removed from Friend List"), 0, null);
                setFriendFlag(false);
            }
            else if (value == 2)
            {
                M2CScreen.getInstance().showDialog(Strings.localize("Request Rejected"), 0, null);
                setFriendFlag(false);
            }
        }
        else if (reqType.equals("REQUEST_GET_GROUPS"))
        {
            String respText = new String(input);
            // The ids are kept in this.ids, because the later GROUPS_BY_ID reply reads them to set
            // the group total and list.
            this.ids = ResponseParser.getStringsInArray(respText);

            // A null id string opens an empty groups screen at once. Otherwise the group details
            // are requested, and the screen opens when that second reply arrives.
            String idString = GroupsScreen.joinPage(this.ids, 1, 20);

            if (idString == null)
            {
                GroupsScreen screen = new GroupsScreen();
                screen.owner = owner;

                Navigator.push(screen, true);
            }
            else VkApi.getInstance().getGroupsById(idString, this);
        }
        else if (reqType.equals("REQUEST_GET_GROUPS_BY_ID"))
        {
            String response = new String(input);
            Tab[] array = ResponseParser.getGroupsArray(response);

            GroupsScreen screen = new GroupsScreen();
            screen.items2 = array;
            screen.ids = this.ids;
            screen.totalCount = this.ids.length;
            screen.owner = owner;

            Navigator.push(screen, true);
        }
        else M2CScreen.getInstance().setSpriteVisible(false);
    }
    
    
    /**
     * Resets commands and selectedItem each time. Only a selected photo item gets Save and Open in
     * Browser, plus Edit on the user's own profile, before the superclass adds its commands.
     */
    public final Command2[] getCommands()
    {
        clearCommands();

        selectedItem = null;

        if (menu != null)
        {
            ListItem item = menu.getSelectedItem();

            if (item instanceof PhotoItem)
            {
                addCommand(new Command2(Strings.translate("Save"), Command2.SAVE));
                addCommand(new Command2(Strings.translate("Open in Browser"), Command2.OPEN_IN_BROWSER));

                if (owner.name.equals(VkApi.getInstance().currentUser.name))
                    addCommand(new Command2(Strings.translate("Edit"), Command2.EDIT));

                selectedItem = menu.getSelectedItem();
            }
        }

        return super.getCommands();
    }

    
    public final void commandSelected(Command2 command)
    {
        // The browser reports back through onResult with request id 32, which accepts admits.
        if (command.kind == Command2.SAVE)
        {
            FileBrowser fileBrowser = new FileBrowser();
            fileBrowser.selectMode = 0;
            fileBrowser.listener = this;
            
            if (photoPath != null)
            {
                fileBrowser.currentPath = photoPath;
                fileBrowser.reload();
            }
            
            Navigator.push(fileBrowser, true);
        }
        else if (command.kind == Command2.OPEN_IN_BROWSER)
        {
            // owner.about is the same link that the photo item holds and that onResult downloads.
            if (owner.about != null) FBMidlet.processUrl(owner.about);
        }
        else if (command.kind == Command2.EDIT)
        {
            EditProfileScreen editProfile = new EditProfileScreen();
            editProfile.mode = 2;
            Navigator.push(editProfile, true);
        }
    }

    /**
     * Only request id 32 is handled, which matches accepts.
     */
    public final void onResult(Object result, int requestId)
    {
        if (requestId == 32)
        {
            PickerResult pickerResult = (PickerResult) result;
            
            // photoPath keeps the chosen folder before the file name is appended below, so the
            // next Save reopens at the folder and not at the file.
            if (pickerResult.isSelectedFolder)
                photoPath = pickerResult.path;
            else photoPath = pickerResult.altPath;

            String fileName = "profile_photo_" + owner.name;
            // For owner.name 42 and an extension of jpg, a path of photos/ becomes
            // photos/profile_photo_42.jpg.
            pickerResult.path = pickerResult.path + fileName + "." + DeviceConfig.getFileExtension(owner.about);

            M2CScreen.getInstance().setSpriteVisible(true);
            VkApi.getInstance().downloadFile(owner.about, pickerResult, this);
            // Set after the download starts, so the resume that follows closing the browser leaves
            // the spinner showing.
            firstResume = true;
        }
    }
    
    
    public final boolean accepts(int requestId)
    {
        if (requestId == 32) return true;
        return false;
    }
}
