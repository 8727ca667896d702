/*
 * Shows a group's home screen: a header picture and a fixed menu of sections. handleItemAction
 * reads each row's kind. Sections that need data first (members, documents, wiki pages) show the
 * loading sprite and send a VkApi request, and onResponse builds and pushes the matching screen
 * when the answer arrives. The other sections push their screen at once. All requests use the
 * group field, with group.title as the id sent.
 */
package unnamed;

import com.vk.main.Icons;
import com.vk.main.M2CScreen;
import com.vk.main.Strings;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class GroupMenuScreen extends PagedListScreen {
    /**
     * Rebuilds the list: the header PhotoItem followed by section rows whose kinds 8, 2, 3, 4, 5,
     * 7 and 6 are the codes handleItemAction switches on.
     */
    public final void destroyItems() {
        super.destroyItems();
        int[] bounds;
        M2CScreen screen = M2CScreen.getInstance();
        bounds = screen.getContentBounds();
        Vector vector = new Vector();
        PhotoItem photoItem;
        (photoItem = new PhotoItem(0, 0, 0, 0, null)).tooltip = group.title;
        photoItem.link = group.badge;
        photoItem.caption = group.icon;
        photoItem.kind = 1;
        photoItem.listener = this;
        photoItem.setSize(134, 104);
        Image image;
        if ((image = (Image) imageCache.get(photoItem.tooltip)) != null) {
            photoItem.image = image;
            photoItem.updateVisibility();
        } else {
            photoItem.setLoading(true);
        }
        photoItem.refresh();
        vector.addElement(photoItem);
        vector.addElement(new MenuItem(Strings.translate("Group Members"), Icons.getImage(Icons.MEMBERS), 8, this));
        vector.addElement(new MenuItem(Strings.translate("News"), Icons.getImage(Icons.NEWS), 2, this));
        vector.addElement(new MenuItem(Strings.translate("Wall"), Icons.getImage(Icons.WALL), 3, this));
        vector.addElement(new MenuItem(Strings.translate("Music"), Icons.getImage(Icons.MUSIC), 4, this));
        vector.addElement(new MenuItem(Strings.translate("Videos"), Icons.getImage(Icons.VIDEOS), 5, this));
        vector.addElement(new MenuItem(Strings.translate("Documents"), Icons.getImage(Icons.DOCUMENTS), 7, this));
        vector.addElement(new MenuItem(Strings.translate("Wiki Pages"), Icons.getImage(Icons.WIKI), 6, this));
        ListItem[] items = new ListItem[vector.size()];
        vector.copyInto(items);
        menu = new ItemList(bounds[0], bounds[1], bounds[2], bounds[3], 0, 1, items);
        addItem(menu);
    }

    /**
     * Drops queued downloads tied to this screen, so none of them complete after the screen is
     * gone.
     */
    public final void onHide() {
        super.onHide();
        DownloadQueue.getInstance().cancelJobsFor(this);
    }

    public final void onShow() {
        M2CScreen screen;
        (screen = M2CScreen.getInstance()).setSpriteVisible(false);

        Tab group;
        // The subtitle may contain HTML, which is stripped before it becomes the title.
        title = TextMeasurer.stripHtml((group = this.group).subtitle);
        screen.setTitle(title);
        screen.setKeyIcons(Command2.BACK, 0);
        loadImages();
        super.onShow();
    }

    public final void onResponse(String request, byte[] data) {
        String response;
        if (request.equals("REQUEST_GET_DOCUMENTS")) {
            response = new String(data);
            DocumentListScreen documentsScreen;
            (documentsScreen = new DocumentListScreen()).items2 = ResponseParser.getDocumentsArray(response);
            // Forms a negative owner id from the group id, the same form the getDocs call in
            // handleItemAction uses.
            documentsScreen.ownerId = new StringBuffer().append("-").append(group.title).toString();
            documentsScreen.totalCount = ResponseParser.getTotalElementsCount(response);
            Navigator.push(documentsScreen, true);
        } else if (request.equals("REQUEST_GET_PAGES_TITLES")) {
            Page[] pages;
            response = new String(data);
            pages = ResponseParser.getPagesArray(response);
            WikiPagesScreen pagesScreen = new WikiPagesScreen();
            // The screen is pushed even when no pages were parsed; it then has no items or group.
            if (pages != null) {
                pagesScreen.items2 = pages;
                pagesScreen.totalCount = pages.length;
                pagesScreen.group = group;
            }
            Navigator.push(pagesScreen, true);
        } else if (request.equals("REQUEST_GET_GROUP_MEMBERS")) {
            UserListScreen usersScreen;
            (usersScreen = new UserListScreen()).group = group;
            usersScreen.type = 10;
            Hashtable hashtable;
            if ((hashtable = ResponseParser.getUsersData(new String(data))) != null) {
                usersScreen.users = (User[]) hashtable.get("users");
                // A missing or non-numeric count is ignored, which leaves totalCount at its
                // default.
                try {
                    usersScreen.totalCount = Long.parseLong((String) hashtable.get("count"));
                } catch (Exception e) {
                }
            }
            Navigator.push(usersScreen, true);
        } else {
            M2CScreen.getInstance().setSpriteVisible(false);
        }
    }

    /**
     * Members, documents and wiki pages wait for a response, while news, wall, music and videos
     * open directly. Always reports the action as handled.
     */
    public final boolean handleItemAction(ListItem item) {
        if (!super.handleItemAction(item)) {
            int id;
            if ((id = item.kind) == 8) {
                M2CScreen.getInstance().setSpriteVisible(true);
                VkApi.getInstance().getGroupMembers(group.title, 20, 0, this);
            } else if (id == 2) {
                NewsScreen newsScreen;
                (newsScreen = new NewsScreen()).feedType = new StringBuffer().append("g").append(group.title).toString();
                Navigator.push(newsScreen, true);
            } else if (id == 3) {
                WallScreen2 wallScreen;
                (wallScreen = new WallScreen2()).target = group;
                Navigator.push(wallScreen, true);
            } else if (id == 4) {
                MusicScreen musicScreen;
                (musicScreen = new MusicScreen()).tab = group;
                Navigator.push(musicScreen, true);
            } else if (id == 5) {
                VideosScreen videosScreen;
                (videosScreen = new VideosScreen()).group = group;
                Navigator.push(videosScreen, true);
            } else if (id == 7) {
                M2CScreen.getInstance().setSpriteVisible(true);
                // Requests the first page: 20 documents from offset 0.
                VkApi.getInstance().getDocs(new StringBuffer().append("-").append(group.title).toString(), 20, 0, this);
            } else if (id == 6) {
                M2CScreen.getInstance().setSpriteVisible(true);
                VkApi.getInstance().getPagesTitles(group.title, this);
            }
        }
        return true;
    }
}
