/*
 * Builds a group's menu as a paged list: a header image cell for the inherited currentItem,
 * followed by tagged menu entries. Selecting an entry in onCommand either pushes a section screen
 * at once or shows the spinner and sends a network request with this screen as listener.
 * onBytesReceived then parses the reply by request type and pushes the matching list screen. The
 * group's name is used as its id in requests, and its url, stripped of HTML, becomes the title.
 */
package unnamed;

import com.vk.main.ImageCache;
import com.vk.main.Localization;
import com.vk.main.MainScreen;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class MainMenuScreen extends PagedListScreen {

    /**
     * Rebuilds the list after the superclass clears it, sizing it to MainScreen's content bounds;
     * the entry tags 8, 2, 3, 4, 5 and 7 are the values onCommand dispatches on.
     */
    public final void clearChildren() {
        super.clearChildren();
        MainScreen ms = MainScreen.getInstance();
        int[] bounds = ms.getContentBounds();
        Vector items = new Vector();
        ImageCell cell;
        cell = new ImageCell(0, 0, 0, 0, null);
        // The group name doubles as the imageCache key looked up below.
        cell.key = currentItem.name;
        cell.subtitle = currentItem.source;
        cell.title = currentItem.kind;
        cell.tag = 1;
        cell.listener = this;
        cell.setSize(134, 104);
        // A cached image is shown at once; on a cache miss the overlay is shown instead.
        Image image = (Image)imageCache.get(cell.key);
        if(image != null){
            cell.image = image;
            cell.updateVisibility();
        }
        else{
            cell.setShowOverlay(true);
        }
        cell.onAction();
        items.addElement(cell);
        items.addElement(new AlertScreen(Localization.translate("Group Members"), ImageCache.getImage(ImageCache.ICON_GROUP), 8, this));
        items.addElement(new AlertScreen(Localization.translate("News"), ImageCache.getImage(ImageCache.ICON_NEWSPAPER), 2, this));
        items.addElement(new AlertScreen(Localization.translate("Wall"), ImageCache.getImage(ImageCache.ICON_VCARD), 3, this));
        items.addElement(new AlertScreen(Localization.translate("Music"), ImageCache.getImage(ImageCache.ICON_MUSIC), 4, this));
        items.addElement(new AlertScreen(Localization.translate("Videos"), ImageCache.getImage(ImageCache.ICON_FILM), 5, this));
        items.addElement(new AlertScreen(Localization.translate("Documents"), ImageCache.getImage(ImageCache.ICON_PAGE_WHITE_TEXT), 7, this));
        // ItemList2 takes an array, so the Vector is copied into one in insertion order, keeping
        // the header cell first.
        Widget[] children = new Widget[items.size()];
        items.copyInto(children);
        itemList = new ItemList2(bounds[0], bounds[1], bounds[2], bounds[3], 0, 1, children);
        setItemList(itemList);
    }

    public final void onStart() {
        super.onStart();
        // Drops any network jobs still queued for this screen.
        NetworkThread.getInstance().cancelJobsFor(this);
    }

    public final void onStop() {
        // Resets the spinner, title and soft keys and starts pending image loads before the
        // superclass's onStop runs.
        MainScreen ms = MainScreen.getInstance();
        ms.setSpinnerVisible(false);
        title = TextMeasurer.stripHtml(currentItem.url);
        ms.setTitle(title);
        ms.setSoftKeyLabels(null, Localization.translate("Back"));
        loadPendingImages();
        super.onStop();
    }

    /**
     * Payload bytes are decoded with the platform default charset; any unrecognised request type
     * only hides the spinner.
     */
    public final void onBytesReceived(String requestType, byte[] payload) {
        if(requestType.equals("REQUEST_GET_DOCUMENTS")){
            String data = new String(payload);
            DocumentListScreen screen = new DocumentListScreen();
            screen.documents = ResponseParser.parseDocumentsArray(data);
            // A char plus a String concatenates, so a group named "123" gives the owner id "-123".
            screen.ownerId = '-' + currentItem.name;
            screen.totalItems = ResponseParser.parseTotalCount(data);
            NavigationController.push(screen, true);
        }
        else if(requestType.equals("REQUEST_GET_PAGES_TITLES")){
            String data = new String(payload);
            WikiPage[] pages = ResponseParser.parsePagesArray(data);
            WikiPagesScreen wikiPagesScreen = new WikiPagesScreen();
            // When parsing yields null, the wiki screen is still pushed, but with nothing
            // assigned.
            if(pages != null){
                wikiPagesScreen.pendingObjects = pages;
                wikiPagesScreen.totalItems = pages.length;
                wikiPagesScreen.currentItem = currentItem;
            }
            NavigationController.push(wikiPagesScreen, true);
        }
        else if(requestType.equals("REQUEST_GET_GROUP_MEMBERS")){
            String data = new String(payload);
            Hashtable data2 = ResponseParser.parseUsersData(data);
            UserListScreen userListScreen = new UserListScreen();
            userListScreen.group = currentItem;
            userListScreen.pageSize = 10;
            // A null parse result pushes the screen without users or a count.
            if(data2 != null){
                userListScreen.users = (UserProfile[])data2.get("users");
                try{
                    // A missing count makes parseLong throw on null; that and a wrong type are
                    // swallowed, so totalItems keeps its default.
                    userListScreen.totalItems = Long.parseLong((String)data2.get("count"));
                }catch(Exception e)
                {}
            }
            NavigationController.push(userListScreen, true);
        }
        else
            MainScreen.getInstance().setSpinnerVisible(false);
    }

    /**
     * Tag dispatch runs only when the superclass does not handle the command, and true is returned
     * either way.
     */
    public final boolean onCommand(Widget source) {
        if(!super.onCommand(source)){
            int tag = source.tag;
            if(tag == 8){
                MainScreen.getInstance().setSpinnerVisible(true);
                // Results arrive later through onBytesReceived, which replaces the spinner with
                // the member list.
                ApiClient.getInstance().getGroupMembers(currentItem.name, 15, 0, this);
            }
            else if(tag == 2){
                NewsFeedMenu nfMenu = new NewsFeedMenu();
                // The news feed id is the group name with a "g" prefix, e.g. "g123".
                nfMenu.userId = "g" + currentItem.name;
                NavigationController.push(nfMenu, true);
            }
            else if(tag == 3 ){
                WallScreen wallScreen = new WallScreen();
                wallScreen.owner = currentItem;
                NavigationController.push(wallScreen, true);
            }
            else if(tag == 4){
                AudioScreen audioScreen = new AudioScreen();
                audioScreen.owner = currentItem;
                NavigationController.push(audioScreen, true);
            }
            else if(tag == 5){
                VideoScreen videoScreen = new VideoScreen();
                videoScreen.owner = currentItem;
                NavigationController.push(videoScreen, true);
            }
            else if(tag == 7){
                MainScreen.getInstance().setSpinnerVisible(true);
                // Uses the same "-" prefixed owner id that onBytesReceived assigns to the
                // documents screen.
                ApiClient.getInstance().getDocs('-' + currentItem.name, 15, 0, this);
            }
            else if(tag == 6){
                MainScreen.getInstance().setSpinnerVisible(true);
                ApiClient.getInstance().getPagesTitles(currentItem.name, this);
            }
        }
        return true;
    }
}
