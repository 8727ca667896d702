/*
 * Builds a photo menu for a header record or, failing that, a footer record, sends a VkApi request
 * when an entry is tapped, and turns each reply into a PhotoListPage or AlbumListScreen pushed on
 * NavigationController. clearChildren tags its entries 1 to 4, handlePageStep maps those tags to
 * requests with this screen as the callback, and onBytesReceived dispatches on the reply's request
 * id. The field lines is shared state between replies: the GET_ALBUMS_IDS and new-photos branches
 * fill it and then ask for a first page of 15 keys, while the "34" and "36" branches read it back
 * as the full key list, using its length as the total. The spinner is turned on before each
 * request and turned off by the ids reply, by an unmatched reply and by refreshTitle.
 */
package unnamed;

import com.vk.main.ImageCache;
import com.vk.main.Localization;
import com.vk.main.MainScreen;

import java.util.Hashtable;
import java.util.Vector;

public final class AlbumMenuScreen extends BaseScreen {

    public final void clearChildren() {
        super.clearChildren();

        final MainScreen ms = MainScreen.getInstance();

        final int bounds[] = ms.getContentBounds();

        final Vector temp = new Vector();

        String albumsCaption = Localization.translate("Albums");

        if (header != null) {
            // Shows the short name only for someone other than the logged-in user, and the count
            // only when positive; for example shortName "Ann" with albumCount 5 gives "Albums Ann
            // (5)", while a count of 0 leaves a trailing space instead.
            albumsCaption =
                ((!header.id.equals(VkApi.getInstance().getUserId()) && 
                  header.shortName != null) ?
                 (Localization.translate("Albums") + " " + header.shortName) :
                 Localization.translate("Albums")) +
                " " + (header.albumCount > 0 ? ("(" + header.albumCount + ")") : "");
        }

        final AlertScreen albums =
            new AlertScreen(albumsCaption, ImageCache.getImage(ImageCache.ICON_FOLDER), 1, this);

        String photosCaption = Localization.translate("Photos Of Me");

        if (header != null) {
            if (!header.id.equals(VkApi.getInstance().getUserId()) && header.name != null) {
                photosCaption = Localization.translate("Photos Of") + " " + header.name;
            }

            // Same pattern as the albums caption, using the full name and photoCount; e.g. a
            // photoCount of 12 appends " (12)".
            photosCaption += " " + (header.photoCount > 0 ? ("(" + header.photoCount + ")") : "");
        }

        final AlertScreen photosOfMe =
            new AlertScreen(photosCaption,
                            ImageCache.getImage(ImageCache.ICON_TAG_BLUE), 2, this);

        final AlertScreen viewPhotos =
            new AlertScreen(Localization.translate("View All Photos"),
                            ImageCache.getImage(ImageCache.ICON_PICTURE), 3, this);

        // The new-photo count comes from the shared banerInfo rather than from header, so this
        // entry does not depend on whose photos are shown.
        final AlertScreen newPhotosOfMe =
            new AlertScreen(Localization.translate("New Photos Of Me") + 
                            ((VkApi.getInstance().banerInfo.newPhotoCount > 0) ? (" (" + VkApi.getInstance().banerInfo.newPhotoCount + ")") : ""),
                            ImageCache.getImage(ImageCache.ICON_NEW), 4, this);

        // With a header there are three or four entries, the new-photos entry only when header is
        // the logged-in user; with only a footer there are two; with neither, the list is empty.
        if (header != null) {
            temp.addElement(albums);
            temp.addElement(photosOfMe);
            temp.addElement(viewPhotos);

            if (header.id.equals(VkApi.getInstance().getUserId())) {
                temp.addElement(newPhotosOfMe);
            }

        } else if (footer != null) {
            temp.addElement(albums);
            temp.addElement(viewPhotos);
        }

        final Widget[] arr = new Widget[temp.size()];
        temp.copyInto(arr);

        setItemList(new ItemList2(bounds[0], bounds[1],
                                  bounds[2], bounds[3],
                                  0, arr));
    }

    /**
     * Each tag sends one request for the first 15 items at offset 0; tag 2 needs a header and does
     * nothing without one, while tag 4 needs neither. Always reports the tap as handled.
     */
    public final boolean handlePageStep(final Widget tappeditem) {
        switch (tappeditem.tag) {
        case 1:
            if (header != null) {
                MainScreen.getInstance().setSpinnerVisible(true);

                VkApi.getInstance().getAlbumIds(header.id, null, this);

            } else if (footer != null) {
                MainScreen.getInstance().setSpinnerVisible(true);

                VkApi.getInstance().getAlbumIds(null, footer.id, this);
            }

            break;
        case 2:
            if (header != null) {
                MainScreen.getInstance().setSpinnerVisible(true);

                VkApi.getInstance().getUserPhotos(header.id, 15, 0, this);
            }

            break;
        case 3:
            if (header != null) {
                MainScreen.getInstance().setSpinnerVisible(true);

                VkApi.getInstance().getAllPhotos(header.id, 15, 0, this);

            } else if (footer != null) {
                MainScreen.getInstance().setSpinnerVisible(true);

                // The footer id is sent with a leading minus sign, so an id of 12 is passed as
                // "-12".
                VkApi.getInstance().getAllPhotos("-" + footer.id, 15, 0, this);
            }

            break;
        case 4:
            MainScreen.getInstance().setSpinnerVisible(true);

            VkApi.getInstance().getNewPhotos(0, 15, this);

            break;
        }

        return true;
    }

    public final void onBytesReceived(final String requestId, final byte[] bytes) {
        // Replies are matched by their request id; branches that build a page push it directly,
        // and two branches instead send a follow-up request whose reply comes back into this
        // method.
        if (requestId == "41") {
            final Hashtable found = ResponseParser.parsePhotosData(new String(bytes));

            final PhotoListPage plp = new PhotoListPage();

            // Each photo branch sets its own pageCount (3 here, 2 and 4 below) on the page it
            // creates.
            plp.pageCount = 3;
            plp.loader = listener;
            plp.currentParam = header;
            plp.currentItem = footer;

            if (found != null) {
                plp.photos = (Photo[])found.get("data");

                // A missing or non-numeric count is ignored, leaving totalItems at the page's
                // default.
                try {
                    plp.totalItems = Long.parseLong((String)found.get("count"));
                } catch (final Exception ex) {
                }
            }

            NavigationController.push(plp, true);

        } else if (requestId == "42") {
            final Photo[] photos = ResponseParser.parsePhotosArray(new String(bytes));

            final PhotoListPage plp = new PhotoListPage();

            plp.pageCount = 2;
            plp.currentParam = header;
            plp.currentItem = footer;
            plp.photos = photos;
            plp.loader = listener;

            // A photoCount of 0 or less leaves totalItems unset on the new page.
            if (header.photoCount > 0) {
                plp.totalItems = header.photoCount;
            }

            NavigationController.push(plp, true);

        } else if (requestId == "USERAPI_REQUEST_PHOTOS_NEW") {
            final Hashtable found = ResponseParser.parseSearchResultsUserApi(new String(bytes));

            Photo[] photos = null;

            if (found != null) {
                photos = (Photo[])found.get("data");
            }

            // Cleared first so that an empty or unparsable reply leaves lines null and takes the
            // empty-page branch below.
            lines = null;

            if (photos != null) {
                final Vector temp = new Vector();

                for (int i = 0; i < photos.length; ++i) {
                    // Each key joins owner and photo ids with an underscore, e.g. owner 7 and
                    // photo 42 give "7_42".
                    temp.addElement("" + photos[i].ownerId + "_" + photos[i].photoId);
                }

                if (temp.size() > 0) {
                    lines = new String[temp.size()];
                    temp.copyInto(lines);
                }
            }

            if (lines == null) {
                final PhotoListPage plp = new PhotoListPage();

                plp.pageCount = 4;
                plp.currentParam = header;

                NavigationController.push(plp, true);

            } else {
                // Only the first page of up to 15 keys is requested now; the whole key list stays
                // in lines for the "36" branch to hand over as pendingKeys.
                final String photoUids = PhotoListPage.joinPageItems(lines, 1, 15);

                VkApi.getInstance().getPhotosById(photoUids, this);
            }

        } else if (requestId == "36") {
            final Photo[] photos = ResponseParser.parsePhotosArray(new String(bytes));

            final PhotoListPage plp = new PhotoListPage();

            plp.pageCount = 4;
            plp.currentParam = header;
            plp.currentItem = footer;
            plp.photos = photos;
            plp.pendingKeys = lines;
            plp.loader = listener;
            // The total is the number of keys collected earlier, not the number of photos in this
            // reply.
            plp.totalItems = lines.length;

            NavigationController.push(plp, true);

        } else if (requestId == "GET_ALBUMS_IDS") {
            // Turned off here because this reply either ends in a pushed page or is immediately
            // followed by a new request that turns it back on.
            MainScreen.getInstance().setSpinnerVisible(false);

            lines = ResponseParser.parseStringsArray(new String(bytes));

            // When no ids are parsed, an album list with no albums is pushed and no further
            // request is made.
            if (lines == null) {
                final AlbumListScreen als = new AlbumListScreen();

                als.albums = null;
                als.currentParam = this.header;
                als.currentItem = this.footer;
                als.loader = listener;
                als.pageCount = pageCount;
                als.pendingKeys = this.lines;

                NavigationController.push(als, true);

                return;
            }

            // Uses the same header-then-footer choice as the tap handler, so the owner of the
            // album request matches the one whose ids were fetched.
            if (header != null) {
                MainScreen.getInstance().setSpinnerVisible(true);

                VkApi.getInstance().getAlbums(header.id, null, 
                                              AlbumListScreen.joinPageItems(lines, 1, 15), this);

            } else if (footer != null) {
                MainScreen.getInstance().setSpinnerVisible(true);

                VkApi.getInstance().getAlbums(null, footer.id,
                                              AlbumListScreen.joinPageItems(lines, 1, 15), this);
            }

        } else if (requestId == "34") {
            final Album[] albums = ResponseParser.parseAlbumsArray(new String(bytes));

            final AlbumListScreen als = new AlbumListScreen();

            als.albums = albums;
            als.currentParam = this.header;
            als.currentItem = this.footer;
            als.loader = listener;
            als.pageCount = pageCount;
            als.pendingKeys = lines;
            // As with photos, the total is the count of all album ids fetched earlier, while
            // albums holds just the first page.
            als.totalItems = lines.length;

            NavigationController.push(als, true);

        } else {
            // Any other request id only hides the spinner and pushes nothing.
            MainScreen.getInstance().setSpinnerVisible(false);
        }
    }

    /**
     * Clears the spinner left on by a request, sets the "Photos" title, and shows only a right
     * "Back" soft key before the base class refreshes.
     */
    public final void refreshTitle() {
        final MainScreen ms = MainScreen.getInstance();

        ms.setSpinnerVisible(false);

        ms.setTitle(Localization.translate("Photos"));

        ms.setSoftKeyLabels(null, Localization.translate("Back"));

        super.refreshTitle();
    }

    public final void onKeyEvent(final int code) {
        switch (code) {
        case -7: // right softkey
            NavigationController.pop(true);
            break;
        default:
            super.onKeyEvent(code);
            break;
        }
    }

}
