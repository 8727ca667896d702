/*
 * Base for paged list screens. It keeps the current page's data (items2, users, groups, ids), the
 * paging state and a search box, and it loads item thumbnails through the shared DownloadQueue.
 * loadImages queues a GET for each PhotoItem still lacking an image (mode 0) or each checked
 * CommentItem with a preview (mode 1), keyed by tooltip or imgID. onData and onEvent match the
 * finished request's entry id back to those items, set the image or a placeholder, and refresh the
 * list. Paging goes through handleItemAction and onResume, which set nextPageNumber and lastType
 * and then call the onPageChanged hook with 0 (next), 2 (previous) or 1 (reload).
 */
package unnamed;

import com.vk.main.DeviceConfig;
import com.vk.main.Icons;
import com.vk.main.M2CScreen;
import com.vk.main.Strings;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public class PagedListScreen extends BaseScreen implements ItemHandler, ResponseListener, ItemListener,
        ItemActionListener, AlertListener, ActionListener {

    /**
     * Users referenced by the current page, found by exact id in getUserName and findUser; addUser
     * prepends to this array.
     */
    public User[] users;
    /**
     * Groups matched by isGroup and getGroupName, which compare each entry's title as an id with
     * any leading minus removed.
     */
    public Tab[] groups;
    public TextInputItem searchBox;
    /**
     * Records of the current page, which subclasses cast to their own type; addItem and removeItem
     * replace the array instead of resizing it.
     */
    public Object[] items2;
    protected ItemList menu;
    /**
     * -1 means the total is unknown, and formatPageInfo adds a range line only when the total is
     * above zero.
     */
    public long totalCount = -1;
    /**
     * 1-based page index; joinPage and formatPageInfo both compute offsets as (pageNumber - 1) *
     * pageSize.
     */
    public int pageNumber = 1;
    public int type = 0;
    public String searchText;
    /**
     * Full id list that joinPage slices into comma-separated pages and removeId shrinks one entry
     * at a time.
     */
    public String[] ids;
    public ActionHandler state;
    protected Object selectedItem;

    public User owner;
    public Tab group;

    /**
     * Page asked for by the last paging action. It is set before onPageChanged runs so the
     * subclass can load it, while pageNumber itself is left unchanged here.
     */
    protected int nextPageNumber;
    /**
     * Copy of type, taken at the same moment as nextPageNumber.
     */
    protected int lastType;
    protected String title = "";

    // 0: list of photo items, 1: list of comment items with image previews
    protected int mode = 0;

    /**
     * Item kinds for the next and previous entries. The extreme int values keep them from
     * colliding with 0-based record indices used as kinds.
     */
    private static final int ACTION_NEXT = Integer.MAX_VALUE;
    private static final int ACTION_PREV = Integer.MIN_VALUE;

    /**
     * Downloaded images keyed by tooltip in mode 0 or by imgID in mode 1, filled in onData.
     */
    public Hashtable imageCache = new Hashtable();

    public PagedListScreen() { }

    /**
     * Walks every list item and queues a download for those still without a real image. Items with
     * no key, or whose link lacks "http", get the placeholder at once instead. hasJob checks the
     * key so an item already queued is not queued twice.
     */
    protected void loadImages() {
        if (menu != null) {
            ListItem[] items = menu.getItems();
            for (int i = 0; i < items.length; i++) {
                if ((mode == 0) && items[i] instanceof PhotoItem) {
                    PhotoItem item =(PhotoItem)items[i];
                    // The placeholder counts as not loaded, so a later call retries items that
                    // fell back to it.
                    if ((item.image == null) || (item.image == Icons.getIcon(Icons.PLACEHOLDER, true))) {
                        HttpRequest req = new HttpRequest();
                        req.setType("GET");
                        req.setName(item.link);
                        // The tooltip becomes the request's entry id, which onData and onEvent
                        // compare against to find this item again.
                        ServerRequest request = new ServerRequest(req, this, item.tooltip);
                        request.setState(0);

                        // For example, a link of "photo.jpg" contains no "http", so the item gets
                        // the placeholder, loading stops and no request is queued.
                        if (item.tooltip == null || item.tooltip.equals("") || req.getName() == null || req.getName().indexOf("http")==-1) {
                            item.image = Icons.getIcon(Icons.PLACEHOLDER, true);
                            item.setLoading(false);
                            item.updateVisibility();
                            item.refresh();
                            menu.refresh();
                        } else if (!DownloadQueue.getInstance().hasJob(item.tooltip)) {
                            DownloadQueue.getInstance().addJob(request);
                        }
                    }
                } else if ((mode == 1) && items[i] instanceof CommentItem) {
                    CommentItem item =(CommentItem)items[i];
                    // In mode 1, only checked comments carrying both imgID and urlPrev are
                    // fetched. Completion unchecks them, so each is fetched once unless checked
                    // again.
                    if (item.isChecked() && item.attributes != null && item.attributes.containsKey("imgID")  && item.attributes.containsKey("urlPrev")){
                        final String key = (String)item.attributes.get("imgID");
                        final String path = (String)item.attributes.get("urlPrev");
                            HttpRequest req = new HttpRequest();
                            req.setType("GET");
                            req.setName(path);
                            ServerRequest request = new ServerRequest(req, this, key);
                            request.setState(0);

                            // An empty imgID, or a preview path without "http", shows the
                            // placeholder and unchecks the item.
                            if (key.equals("") || req.getName().indexOf("http")==-1) {
                                item.icon = Icons.getImage(Icons.PLACEHOLDER, true);
                                item.updateVisibility();
                                item.refresh();
                                item.setChecked(false);
                                menu.refresh();
                            } else if (!DownloadQueue.getInstance().hasJob(key)) {
                                DownloadQueue.getInstance().addJob(request);
                            }
                    }
                }
            }
        }
    }


    /**
     * On a server event for a request, every item whose key equals the request's entry id gets the
     * placeholder and is redrawn. Any exception is logged and not rethrown.
     */
    public void onEvent(final ServerRequest request, HttpResponse response) {
        try {
            String key = request.getEntryId();
            if (menu != null) {
                ListItem[] items = menu.getItems();
                for (int i = 0; i < items.length; i++) {
                    if ((mode == 0) && items[i] instanceof PhotoItem) {
                    PhotoItem item =(PhotoItem)items[i];
                    if (item.tooltip != null && item.tooltip.equals(key)) {
			    	Image placeholder = Icons.getIcon(Icons.PLACEHOLDER, true);
			            item.image = placeholder;
                        item.setLoading(false);
                        item.updateVisibility();
                        item.refresh();
                        menu.refresh();
                    }
                } else if ((mode == 1) && items[i] instanceof CommentItem) {
                    CommentItem item =(CommentItem)items[i];
                        if (item.attributes != null && item.attributes.containsKey("imgID")  && item.attributes.containsKey("urlPrev")) {
                            final String ui = (String)item.attributes.get("imgID");
                            if (ui.equals(key)) {
                                item.icon = Icons.getImage(Icons.PLACEHOLDER, true);
                                item.updateVisibility();
                                item.refresh();
                                item.setChecked(false);
                                menu.refresh();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.error("Exception: ", e);
        }
    }

    /**
     * Decodes the bytes as an image. A decode failure, including null data throwing inside the
     * inner try, leaves image null and sends the matching item down the placeholder path.
     * Successful images are stored in imageCache under the same key before being shown.
     */
    public void onData(final ServerRequest request, final byte[] data) {
        try {
            String key = request.getEntryId();
            Image image = null;
            try {
                image = Image.createImage(data, 0, data.length);
            } catch (Exception e) {
            }
            if (menu != null) {
                ListItem[] items = menu.getItems();
                for (int i = 0; i < items.length; i++) {
                    if ((mode == 0) && items[i] instanceof PhotoItem) {
                    PhotoItem item = (PhotoItem)items[i];
                    if (item.tooltip != null && item.tooltip.equals(key)) {
                        if (image != null) {
                            imageCache.put(item.tooltip,image);
                            item.image = image;
                            item.setLoading(false);
                            item.updateVisibility();
                            item.refresh();
                            menu.refresh();
                        } else {
                            item.image = Icons.getIcon(Icons.PLACEHOLDER, true);
                            item.setLoading(false);
                            item.updateVisibility();
                            item.refresh();
                            menu.refresh();
                        }
                    }
                } else if ((mode == 1) && items[i] instanceof CommentItem) {
                    CommentItem item = (CommentItem)items[i];
                    if (item.attributes != null && item.attributes.containsKey("imgID")  && item.attributes.containsKey("urlPrev")) {
                        final String ui = (String)item.attributes.get("imgID");
                        // The key in mode 1 is imgID, the same value loadImages passed as the
                        // request's entry id.
                        if (ui.equals(key)) {
                            if (image != null) {
                                imageCache.put(ui,image);
                                item.icon = image;
                                item.updateVisibility();
                                item.refresh();
                                item.setChecked(false);
                                menu.refresh();
                            } else {
                                item.icon = Icons.getImage(Icons.PLACEHOLDER, true);
                                item.updateVisibility();
                                item.refresh();
                                item.setChecked(false);
                                menu.refresh();
                            }
                        }
                    }
                }
            }
        }
        } catch (Exception e) {
            Log.error("Exception: ", e);
        }
    }

    /**
     * Returns true so every connection proceeds.
     */
    public boolean onConnect(ServerRequest request, HttpConnection connection) {
        return true;
    }

    /**
     * Consumes only the two paging kinds and returns false for every other kind, so subclasses
     * handle those. For example, on page 3, next sets nextPageNumber to 4 and calls
     * onPageChanged(0), while previous sets it to 2 and calls onPageChanged(2).
     */
    public boolean handleItemAction(ListItem item) {
        switch (item.kind) {
            case ACTION_NEXT:
                nextPageNumber = pageNumber + 1;
                lastType = type;
                onPageChanged(0);
                return true;
            case ACTION_PREV:
                nextPageNumber = pageNumber - 1;
                lastType = type;
                onPageChanged(2);
                return true;
        }
        return false;
    }

    /**
     * Linear search by exact id that returns "" instead of null when users or id is null or no
     * user matches.
     */
    protected final String getUserName(final String id) {
        if (users != null && id != null) {
            for (int i = 0; i < users.length; i++) {
                if (users[i].id.equals(id)) {
                    return users[i].getName();
                }
            }
        }
        return "";
    }

    /**
     * Same search as getUserName, but returns the User itself, or null when none matches.
     */
    protected final User findUser(final String id) {
        if (users != null && id != null) {
            for (int i = 0; i < users.length; i++) {
                if (users[i].id.equals(id)) {
                    return users[i];
                }
            }
        }
        return null;
    }

    /**
     * Both ids have one leading minus stripped before comparing, so "-15" and "15" match the same
     * group.
     */
    protected final boolean isGroup(final String id) {
        if (groups != null && id != null) {
            String id2 = (id.startsWith("-")) ? id.substring(1) : id;
            for (int i = 0; i < groups.length; i++) {
                String id1 = groups[i].title;
                id1 = (id1.startsWith("-")) ? id1.substring(1) : id1;
                if (id1.equals(id2)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the same minus-insensitive match as isGroup and returns the group's subtitle with HTML
     * stripped, or "" when no group matches.
     */
    protected final String getGroupName(final String id) {
        if (groups != null && id != null) {
            String id1 = (id.startsWith("-")) ? id.substring(1) : id;
            for (int i = 0; i < groups.length; i++) {
                String id2 = groups[i].title;
                id2 = (id2.startsWith("-")) ? id2.substring(1) : id2;
                if (id2.equals(id1)) {
                    return TextMeasurer.stripHtml(groups[i].subtitle);
                }
            }
        }
        return "";
    }

    /**
     * Returns the ids of one 1-based page as a comma-separated string, or null when ids is null or
     * the page starts past the end. Example with ids a to e: page 2 of size 2 gives start 2 and
     * end min(4, 5) = 4, so "c,d"; page 3 gives start 4 and end 5, so just "e".
     */
    public static String joinPage(final String[] ids, final int pageNumber, final int pageSize) {
        if (ids != null && (pageNumber - 1) * pageSize < ids.length) {
            Vector vec = new Vector();
            int index1 = (pageNumber - 1) * pageSize;
            int index2 = Math.min(index1 + pageSize, ids.length);
            for (int i = index1; i < index2; i++) {
                vec.addElement(ids[i]);
            }
            if (vec.size() > 0) {
                StringBuffer buf = new StringBuffer();
                for (int i = 0; i < vec.size(); i++) {
                    buf.append((String)vec.elementAt(i));
                    buf.append(",");
                }
                // Removes the comma appended after the last id.
                buf.deleteCharAt(buf.length() - 1);
                return buf.toString();
            }
        }
        return null;
    }

    /**
     * Rebuilds the search box at the content width with kind -16, the kind that onSelect and
     * isActivatable check. Its text is restored from searchText, so a query survives a rebuild.
     */
    public void destroyItems() {
        super.destroyItems();
        M2CScreen screen = M2CScreen.getInstance();
        int[] bounds = screen.getContentBounds();
        searchBox = new TextInputItem(0, 0, bounds[2], 0);
        searchBox.inputType = 3;
        searchBox.kind = -16;
        searchBox.listener = this;
        searchBox.title = Strings.localize(Strings.localize("Search") + ":");
        searchBox.text = this.searchText;
        searchBox.updateVisibility();
        searchBox.refresh();
    }

    protected void onSearch(String text) {
    }

    /**
     * Runs onSearch with the text stored by isActivatable, not with the item's current text.
     */
    public final void onSelect(TextInputItem item) {
        if (item.kind == -16) {
            onSearch(searchText);
        }
    }

    public final boolean isSelectable(TextInputItem item) {
        return true;
    }

    /**
     * Copies the box text into searchText whenever the search box is activated, and always allows
     * activation.
     */
    public final boolean isActivatable(TextInputItem item) {
        if (item.kind == -16) {
            searchText = item.text;
        }
        return true;
    }

    public void commandSelected(Command2 command) {
    }

    /**
     * -7 reloads the current page through onResume, -6 goes back, and other keys go to the
     * superclass.
     */
    public void onKeyEvent(int key) {
        switch (key) {
            case -7:
                onResume();
                return;
            case -6:
                Navigator.back(true);
                return;
            default:
                super.onKeyEvent(key);
                return;
        }
    }

    protected void onPageChanged(int direction) {
    }

    /**
     * Asks for the current page again with direction 1, leaving pageNumber as it is.
     */
    public final void onResume() {
        nextPageNumber = pageNumber;
        lastType = type;
        onPageChanged(1);
    }

    /**
     * Shows the error's text, translated, in a dialog with no listener.
     */
    public void onError(final String cmd, ErrorInfo error) {
        M2CScreen.getInstance().showDialog(Strings.translate(error.getText()), 1, null);
    }

    public void onResponse(final String cmd, final byte[] data) {

    }

    /**
     * When totalCount is positive, ellipsizes the title in the bold font to the content width
     * minus 4, then adds a second line with the item range; otherwise the title comes back
     * unchanged. Example: page 3, size 20 and total 45 give "41-45 of 45", because 60 exceeds 45
     * and the end is capped at the total.
     */
    protected final String formatPageInfo(final String title, int pageSize) {
        if (totalCount > 0) {
            String title1 = (title == null) ? "" : title;
            TextMeasurer curFont = DeviceConfig.getInstance().getBoldFont();
            int width = M2CScreen.getInstance().getContentBounds()[2] - 4;
            title1 = ImageFrame.ellipsize(title1, curFont, width, true) + "\n" + ((pageNumber - 1) * pageSize + 1) + "-"
                    + ((pageNumber * pageSize > totalCount) ? totalCount : (pageNumber * pageSize)) + " " + Strings.localize("of") + " " + totalCount;
            return title1;
        }
        return title;
    }

    public void alertDidDismissWithCommand(Alert alert, int arg0) {
    }

    public void alertWillDismissWithCommand(Alert alert, int arg0) {
    }

    /**
     * Finds the first entry identical by reference (==) and copies the others into an array one
     * shorter. No match leaves items2 as it is.
     */
    protected final void removeItem(Object item) {
        int index = -1;
        if (items2 != null) {
            for (int i = 0; i < items2.length; i++) {
                if (items2[i] == item) {
                    index = i;
                    break;
                }
            }
        }
        if (index != -1) {
            Object[] itemsNew = new Object[items2.length - 1];
            System.arraycopy(items2, 0, itemsNew, 0, index);
            System.arraycopy(items2, index + 1, itemsNew, index, items2.length - index - 1);
            items2 = itemsNew;
        }
    }

    /**
     * Prepends instead of appending, so the new item becomes index 0 and every existing index
     * shifts up by one.
     */
    protected final void addItem(Object item) {
        if (items2 != null) {
            Object[] itemsNew = new Object[items2.length + 1];
            System.arraycopy(items2, 0, itemsNew, 1, items2.length);
            itemsNew[0] = item;
            items2 = itemsNew;
        } else {
            items2 = new Object[] { item };
        }
    }

    /**
     * Same prepend as addItem, applied to users.
     */
    protected final void addUser(User user) {
        if (users != null) {
            User[] usersNew = new User[users.length + 1];
            System.arraycopy(users, 0, usersNew, 1, users.length);
            usersNew[0] = user;
            users = usersNew;
        } else {
            users = new User[] { user };
        }
    }

    /**
     * Removes the first id equal by equals(); no match leaves ids unchanged.
     */
    protected final void removeId(final String id) {
        int index = -1;
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                if (ids[i].equals(id)) {
                    index = i;
                    break;
                }
            }
        }
        if (index != -1) {
            String[] newIds = new String[ids.length - 1];
            System.arraycopy(ids, 0, newIds, 0, index);
            System.arraycopy(ids, index + 1, newIds, index, ids.length - index - 1);
            ids = newIds;
        }
    }

    /**
     * Cancels downloads queued for this screen before dropping references. Afterwards menu is
     * null, so loadImages, onData and onEvent no longer touch any items.
     */
    public void releaseAll() {
        DownloadQueue.getInstance().cancelJobsFor(this);
        items2 = null;
        users = null;
        groups = null;
        selectedItem = null;
        searchText = null;
        searchBox = null;
        owner = null;
        group = null;
        state = null;
        ids = null;
        menu = null;
        title = null;
        imageCache = null;

        super.releaseAll();
    }
}
