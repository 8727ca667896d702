/*
 * Shows a paged grid of photo thumbnails, with pages of 15, and the commands that act on the
 * selected photo. pageCount picks the source: album, id list, all photos of an owner, or new
 * photos. onStateChanged requests a page. onBytesReceived builds a fresh PhotoListPage holding
 * that page and navigates to it, carrying the mode, owner, loader and ids over. clearChildren lays
 * out cells for the received photos, and loadPendingImages queues NetworkThread downloads for
 * cells still without an image. The photo chosen in getCommands or handlePageStep is kept in
 * extra, and the comments, save and open commands all read it from there.
 */
package unnamed;

import com.vk.main.FBMidlet;
import com.vk.main.ImageCache;
import com.vk.main.Localization;
import com.vk.main.MainScreen;
import com.vk.main.Platform;
import com.vk.main.Settings;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Saving goes through FileBrowserScreen, which reports the chosen target back through onResult.
 */
public final class PhotoListPage extends PagedListScreen implements ResultHandler, NetworkCallback {
    public static final int PAGE_SIZE = 15;

    public Album album;

    /**
     * Set when a download starts so the next onStop leaves the spinner running; that onStop clears
     * it again.
     */
    private boolean skipReload = false;
    /**
     * Directory picked on the last save, reused as the browser's starting path on the next save.
     */
    private String saveName;

    public PhotoListPage() {}

    /**
     * extra is recomputed on every call from the selected ImageCell's tag. The photo commands are
     * added only when that tag indexes a loaded photo.
     */
    public final MenuCommand[] getCommands() {
        resetSelection();

        extra = null;
        if (itemList != null && pendingObjects != null && itemList.getSelectedItem() instanceof ImageCell) {
            int index = itemList.getSelectedItem().tag;
            if (index >= 0 && index < pendingObjects.length) {
                extra = (Photo) pendingObjects[index];
            }
        }
        if (extra != null) {
            addCommand(new MenuCommand(Localization.translate("Comments"), MenuCommand.idEleven));
            addCommand(new MenuCommand(Localization.translate("Save"), MenuCommand.idTwelve));
            addCommand(new MenuCommand(Localization.translate("Open in Browser"), MenuCommand.idThirteen));
        }

        return super.getCommands();
    }

    public final void onCommandChanged(MenuCommand command) {
        int commandId = command.id;
        if (extra == null) { return; }

        Photo p = (Photo) extra;

        if (commandId == MenuCommand.idEleven) { // COMMENTS
            MainScreen.getInstance().setSpinnerVisible(true);
            // Requests the first 15 comments; the reply arrives under "37" in onBytesReceived.
            VkApi.getInstance().getPhotoComments(p.photoId, p.ownerId, 15, 0, this);
        } else if (commandId == MenuCommand.idTwelve) { // SAVE

            FileBrowserScreen fbs = new FileBrowserScreen();
            fbs.selectionMode = 0;
            fbs.chooser = this;

            if (saveName != null) {
                fbs.currentPath = saveName;
                fbs.reloadDirectory();
            }

            NavigationController.push(fbs, true);
        } else if (commandId == MenuCommand.idThirteen) { // OPEN
            String s;

            s = getPhotoUrl(p);

            FBMidlet.processUrl(s);
        }
    }

    /**
     * Only key 32, the one wantsKey accepts, is handled. The UserBrief fields are read as a
     * directory and a file name rather than as user data. The name becomes userName +
     * ownerId_photoId + "." + extension. For example, "a/", owner 5, photo 7 and extension "jpg"
     * give "a/5_7.jpg".
     */
    public final void onResult(Object o, int key) {
        if (key == 32) {
            String s;

            UserBrief ub = (UserBrief) o;

            // save name = initial dir to save to
            if (ub.isOnline) { s = ub.userName; } else { s = ub.avatarUrl; }
            saveName = s;

            Photo p = (Photo) extra;

            s = p.ownerId + "_" + p.photoId;
            s = ub.userName + s + "." + Platform.getFileExtension(getPhotoUrl(p));

            ub.userName = s;

            MainScreen.getInstance().setSpinnerVisible(true);
            VkApi.getInstance().downloadFile(getPhotoUrl(p), ub, this);

            skipReload = true;
        }
    }

    public final boolean wantsKey(int key) {
        if (key == 32) {
            return true;
        }

        return false;
    }

    /**
     * Returns the first non-null URL in the order full, large, medium, thumb, alt. It returns null
     * for a null photo or when every URL is null.
     */
    public static String getPhotoUrl(Photo p) {
        String s = null;
        if (p != null) {
            s = p.fullUrl;
            if (s == null) { s = p.largeUrl; }
            if (s == null) { s = p.mediumUrl; }
            if (s == null) { s = p.thumbUrl; }
            if (s == null) { s = p.altUrl; }
        }

        return s;
    }

    /**
     * Only cells with no image or the shared error icon are fetched. With showHints on, the
     * thumbnail URL stored in subtitle is used; otherwise the alternative URL stored in title. A
     * cell with an empty key or a URL lacking "http" gets the error icon at once. Otherwise a job
     * keyed by the photo id is queued unless one with that key already exists, so repeated calls
     * do not queue duplicates.
     */
    protected final void loadPendingImages() {
        if (itemList == null) { return; }

        Widget[] children = itemList.getItems();
        for (int index = 0; index < children.length; index++) {

            ImageCell ic;

            if (!(children[index] instanceof ImageCell)) { continue; }
            ic = (ImageCell) children[index];

            if (ic.image == null || ic.image == ImageCache.getImage(ImageCache.ICON_PICTURE_ERROR, true)) {
                Document doc = new Document();
                doc.setType("GET");

                if (Settings.getInstance().showHints) {
                    doc.setName(ic.subtitle);
                } else {
                    doc.setName(ic.title);
                }

                Request2 req = new Request2(doc, this, ic.key);
                req.setPriority(0);
                if (ic.key == null || ic.key.equals("") || doc.getName() == null || doc.getName().indexOf("http") == -1) {
                    ic.image = ImageCache.getImage(ImageCache.ICON_PICTURE_ERROR, true);
                    ic.setShowOverlay(false);
                    ic.updateVisibility();

                    ic.onAction();
                    itemList.refresh();
                } else {
                    if (!NetworkThread.getInstance().hasJob(ic.key)) {
                        NetworkThread.getInstance().addJob(req);
                    }
                }
            }
        }
    }

    /**
     * Drops any download jobs still registered for this screen once the base class has run.
     */
    public final void onStart() {
        super.onStart();

        NetworkThread.getInstance().cancelJobsFor(this);
    }

    public final void onStop() {
        MainScreen ms = MainScreen.getInstance();

        // After a save started, the spinner stays on so the download keeps showing progress.
        if (skipReload) {
            skipReload = false;
        } else {
            ms.setSpinnerVisible(false);
        }

        // The title depends on the mode. Mode 1 uses the album title. Mode 2 says "Photos Of Me"
        // when the owner is the logged-in user, or names the owner otherwise. Mode 3 and mode 4
        // each use a fixed label. A missing or empty title falls back to "Photos".
        if (pageCount == 1) {
            title = album.title;
        } else if (pageCount == 2) {
            if (currentParam != null && currentParam.id.equals(VkApi.getInstance().getUserId())) {
                title = Localization.translate("Photos Of Me");
            } else if (currentParam != null && currentParam.name != null) {
                title = new StringBuffer().append(Localization.translate("Photos Of")).append(" ").append(currentParam.name).toString();
            }
        } else if (pageCount == 3) {
            title = Localization.translate("View All Photos");
        } else if (pageCount == 4) {
            title = Localization.translate("New Photos");
        }

        if (title == null || title.equals("")) {
            title = Localization.translate("Photos");
        }

        ms.setTitle(appendPageInfo(title, PAGE_SIZE));
        ms.setSoftKeyLabels(Localization.translate("Reload"), Localization.translate("Back"));

        // Thumbnail loading is kicked off here, after the title and soft keys are set.
        loadPendingImages();
        super.onStop();
    }

    public final void onKeyEvent(int keyCode) {
        switch (keyCode) {
            case -7:
                NavigationController.pop(true);
                break;

            default:
                super.onKeyEvent(keyCode);
        }
    }

    /**
     * Responses other than the four page-result ids are handled in the first branch and return
     * early. Those four ids build the next page instead. Several ids are tested by reference
     * rather than by equals.
     */
    public final void onBytesReceived(String requestId, byte[] data) {
        if (requestId != "35" && requestId != "42" &&
                requestId != "36" &&
                requestId != "41") {

            if (requestId == "USERAPI_REQUEST_PHOTOS_NEW") {
                Hashtable h = ResponseParser.parsePhotosUserApi(new String(data));
                Photo[] p1 = null;
                if (h != null) {
                    p1 = (Photo[]) h.get("data");
                }

                // Converts the new-photos reply into "owner_photo" keys. If none result, the
                // target page opens empty and shows "No Photos". Otherwise the target page's slice
                // of keys is fetched by id, and that reply returns through the page-result branch.
                pendingKeys = null;
                if (p1 != null) {
                    Vector keys = new Vector();
                    for (int index = 0; index < p1.length; index++) {
                        keys.addElement("" + p1[index].ownerId + "_" + p1[index].photoId);
                    }

                    if (keys.size() > 0) {
                        pendingKeys = new String[keys.size()];
                        keys.copyInto(pendingKeys);
                    }
                }

                if (pendingKeys == null) {
                    PhotoListPage pg = new PhotoListPage();
                    pg.pageCount = targetCount;
                    pg.currentPage = targetPage;
                    pg.loader = loader;

                    pg.currentParam = currentParam;
                    pg.currentItem = currentItem;

                    NavigationController.navigate(pg, targetPage - currentPage, true);
                } else {
                    String s = joinPageItems(pendingKeys, targetPage, PAGE_SIZE);

                    VkApi.getInstance().getPhotosById(s, this);
                }
            } else if (requestId == "37") {
                Hashtable h = ResponseParser.parseCommentsData(new String(data));
                CommentsScreen js = new CommentsScreen();
                js.currentParam = currentParam;
                js.currentItem = currentItem;

                js.photo = (Photo) extra;
                // With showHints on, the large image already cached for this photo is handed to
                // the comments screen.
                if (Settings.getInstance().showHints && imageCache.get(js.photo.photoId) != null) {
                    js.imageCache.put(js.photo.photoId, imageCache.get(js.photo.photoId));
                }

                if (h != null) {
                    js.pendingObjects = (Account[]) h.get("data");
                    js.params = (UserProfile[]) h.get("users");
                    try {
                        js.totalItems = Long.parseLong((String) h.get("count"));
                    } catch (Exception e) {}
                }
                NavigationController.push(js, true);
            } else if (requestId.equals("REQUEST_SAVE_FILE")) {
                MainScreen.getInstance().openScreen(Localization.translate("File was saved"), 0, null);
            } else {
                MainScreen.getInstance().setSpinnerVisible(false);
            }

            return;
        } else {
            // The new page inherits mode, owner, loader, ids and album, so later page steps can
            // build their requests the same way.
            PhotoListPage pg = new PhotoListPage();
            pg.pageCount = targetCount;
            pg.currentPage = targetPage;
            pg.currentParam = currentParam;
            pg.currentItem = currentItem;

            pg.pendingKeys = pendingKeys;
            pg.loader = loader;
            pg.album = album;

            // "41" replies carry a total count, which a parse failure leaves at the page's
            // starting value. The other three replies are plain arrays, so the current total is
            // carried over.
            if (requestId == "41") {
                Hashtable h = ResponseParser.parsePhotosData(new String(data));
                if (h != null) {
                    pg.pendingObjects = (Photo[]) h.get("data");
                    try {
                        pg.totalItems = Long.parseLong((String) h.get("count"));
                    } catch (Exception e) {}
                }
            } else {
                pg.pendingObjects = ResponseParser.parsePhotosArray(new String(data));
                pg.totalItems = totalItems;
            }

            // The step is the page difference; for example, moving from page 2 to page 3 navigates
            // by 1.
            NavigationController.navigate(pg, targetPage - currentPage, true);
        }
    }

    /**
     * Each mode builds the offset as (currentPage - page) * 15; for example, currentPage 3 and
     * page 1 give offset 30. When there is no owner, a group owner comes from currentItem.name,
     * and mode 3 prefixes it with "-". Mode 2 slices the stored ids for targetPage and sends
     * nothing when the slice is null. Mode 4 passes a from/to pair 15 apart.
     */
    protected final void onStateChanged(int page) {
        if (pageCount == 1) {
            if (currentParam != null) {
                MainScreen.getInstance().setSpinnerVisible(true);
                int off = (currentPage - page) * PAGE_SIZE;
                VkApi.getInstance().getPhotos(currentParam.id, null, album.id, null, false, PAGE_SIZE, off, this);
            } else if (currentItem != null) {
                MainScreen.getInstance().setSpinnerVisible(true);
                int off = (currentPage - page) * PAGE_SIZE;
                VkApi.getInstance().getPhotos(null, currentItem.name, album.id, null, false, PAGE_SIZE, off, this);
            }
        } else if (pageCount == 2) {
            String s = joinPageItems(pendingKeys, targetPage, PAGE_SIZE);
            if (s != null) {
                MainScreen.getInstance().setSpinnerVisible(true);

                VkApi.getInstance().getPhotosById(s, this);
            }
        } else if (pageCount == 3) {
            if (currentParam != null) {
                MainScreen.getInstance().setSpinnerVisible(true);
                int off = (currentPage - page) * PAGE_SIZE;
                VkApi.getInstance().getAllPhotos(currentParam.id, PAGE_SIZE, off, this);
            } else if (currentItem != null) {
                MainScreen.getInstance().setSpinnerVisible(true);
                int off = (currentPage - page) * PAGE_SIZE;
                VkApi.getInstance().getAllPhotos("-" + currentItem.name, PAGE_SIZE, off, this);
            }
        } else if (pageCount == 4) {
            MainScreen.getInstance().setSpinnerVisible(true);
            int from = (currentPage - page) * PAGE_SIZE;
            int to = from + PAGE_SIZE;
            VkApi.getInstance().getNewPhotos(from, to, this);
        }
    }

    /**
     * Steps the base class does not handle are treated as taps on a photo. If the loader accepts
     * key 2, the photo goes to the loader, and the stack returns to the loader when it is a
     * UiContainer. Otherwise the command popup opens at the cell's centre. The method always
     * returns true.
     */
    public final boolean handlePageStep(Widget widget) {
        if (!super.handlePageStep(widget)) {

            int index = widget.tag;

            if (widget instanceof ImageCell && pendingObjects != null && index >= 0 && index < pendingObjects.length) {
                Photo j = (Photo) pendingObjects[index];
                extra = j;
                if (loader != null && loader.wantsKey(2)) {
                    loader.onResult(j, 2);
                    if (loader instanceof UiContainer) {
                        NavigationController.popTo((UiContainer) loader, true);
                    }
                } else {
                    MainScreen.getInstance().openPopupMenu(widget.getCenterX(), widget.getCenterY());
                }
            }
        }

        return true;
    }

    public final void clearChildren() {
        super.clearChildren();

        MainScreen ms = MainScreen.getInstance();
        int[] bnds = ms.getContentBounds();

        Vector items = new Vector();

        if (pendingObjects != null) {
            if (currentPage > 1) {
                items.addElement(WidgetFactory.createPreviousButton(this));
            }

            for (int index = 0; index < pendingObjects.length; index++) {
                ImageCell c = new ImageCell(0, 0, 0, 0, null);
                c.key = ((Photo) pendingObjects[index]).photoId;
                c.subtitle = ((Photo) pendingObjects[index]).thumbUrl;
                c.title = ((Photo) pendingObjects[index]).altUrl;
                c.tag = index;
                c.listener = this;

                // showHints switches both the URL fetched in loadPendingImages and the cell size,
                // 134x104 instead of 79x54.
                int w = 79;
                int h = 54;
                if (Settings.getInstance().showHints) {
                    w = 134; h = 104;
                }
                c.setSize(w, h);

                Image i;
                // A cell whose image is already in imageCache shows it; otherwise it shows an
                // overlay until loadPendingImages fills it.
                i = (Image) imageCache.get(c.key);
                if (i != null) {
                    c.image = i;
                    c.updateVisibility();
                } else {
                    c.setShowOverlay(true);
                }

                c.onAction();

                items.addElement(c);
            }

            // A total of -1 means the total is unknown, and then a full page of 15 implies more
            // pages. With a known total, for example 40 items, page 2 shows Next because 40 > 30,
            // and page 3 hides it because 40 < 45.
            if (totalItems != -1) {
                if (totalItems > currentPage * PAGE_SIZE) {
                    items.addElement(WidgetFactory.createNextButton(this));
                }
            } else if (pendingObjects.length >= PAGE_SIZE) {
                items.addElement(WidgetFactory.createNextButton(this));
            }
        } else {
            if (currentPage > 1) {
                items.addElement(WidgetFactory.createPreviousButton(this));
            }
            items.addElement(WidgetFactory.createHeader(Localization.translate("No Photos")));
        }

        if (items.size() > 0) {
            Widget[] widgets = new Widget[items.size()];
            items.copyInto(widgets);
            itemList = new ItemList2(bnds[0], bnds[1], bnds[2], bnds[3], 4, 4, true, 1, widgets);
            addChild(itemList);
        }
    }
}
