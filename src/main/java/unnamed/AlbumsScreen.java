/*
 * Shows one page of up to 15 audio albums for an owner and opens the audio of the album the user
 * picks. The owner is whichever of currentParam or currentItem is set, with currentParam checked
 * first. onStateChanged asks VkApi for a page of albums. The "REQUEST_GET_AUDIO_ALBUMS" reply
 * builds a fresh AlbumsScreen that carries the owner, the target page and the parsed albums, and
 * navigates to it. clearChildren then turns those albums into folder buttons. Picking an album
 * requests its first 15 tracks, and the reply under status "12" pushes a MusicScreen.
 */
package unnamed;

import com.vk.main.ImageCache;
import com.vk.main.Localization;
import com.vk.main.MainScreen;

import java.util.Hashtable;
import java.util.Vector;

public final class AlbumsScreen extends PagedListScreen {
    public final void clearChildren() {
        super.clearChildren();
        MainScreen mainScreen = MainScreen.getInstance();
        int[] b = mainScreen.getContentBounds();
        Vector vector = new Vector();
        if (pendingObjects != null) {
            // Previous is offered only past the first page; pages count from 1 here.
            if (currentPage > 1) vector.addElement(WidgetFactory.createPreviousButton(this));
            for (int i = 0; i < pendingObjects.length; i++) {
                Album album = (Album)pendingObjects[i];
                // The button tag is the album's index in pendingObjects, which handlePageStep
                // reads back to find the album.
                vector.addElement(WidgetFactory.createImageButton(TextMeasurer.stripHtml(album.title), ImageCache.getImage(ImageCache.ICON_FOLDER), i, this));
            }
            // A known total shows Next only while items remain past this page: with 40 albums,
            // page 2 gives 40 > 30 so Next appears, and page 3 gives 40 > 45 so it does not. When
            // totalItems is -1, Next is always offered.
            if (this.totalItems != -1L) {
                if (this.totalItems > (currentPage * 15)) vector.addElement(WidgetFactory.createNextButton(this));
            } else {
                vector.addElement(WidgetFactory.createNextButton(this));
            }
        } else {
            if (currentPage > 1) vector.addElement(WidgetFactory.createPreviousButton(this));
            vector.addElement(WidgetFactory.createHeader(Localization.translate("No Albums")));
        }
        // Each branch above can leave the vector empty, for example an empty album array on page 1
        // with no further items; then no list is installed.
        if (vector.size() > 0) {
            Widget[] b2 = new Widget[vector.size()];
            vector.copyInto(b2);
            itemList = new ItemList2(b[0], b[1], b[2], b[3], 0, b2);
            setItemList(itemList);
        }
    }

    public final void onStop() {
        MainScreen mainScreen = MainScreen.getInstance();
        mainScreen.setSpinnerVisible(false);
        title = Localization.translate("Albums");
        // The title gets the page information worked out with a page size of 15.
        mainScreen.setTitle(appendPageInfo(title, 15));
        mainScreen.setSoftKeyLabels(Localization.translate("Reload"), Localization.translate("Back"));
        super.onStop();
    }

    public final void onBytesReceived(String statusId, byte[] data) {
        if (statusId.equals("REQUEST_GET_AUDIO_ALBUMS")) {
            // A new screen is built for the result rather than refilling this one, so navigation
            // can move between the two.
            AlbumsScreen screen = new AlbumsScreen();
            screen.currentParam = currentParam;
            screen.currentItem = currentItem;
            screen.currentPage = targetPage;
            screen.pageCount = targetCount;
            screen.loader = loader;
            Hashtable hashtable = ResponseParser.parseAlbumsData(new String(data));
            if (hashtable != null) {
                screen.pendingObjects = (Album[])hashtable.get("data");
                // If "count" is missing or not a number, the exception is swallowed and totalItems
                // keeps its default.
                try {
                    screen.totalItems = Long.parseLong((String)hashtable.get("count"));
                } catch (Exception e) {
                }
            }
            // The page difference is passed so navigation knows how far and in which direction it
            // moved.
            NavigationController.navigate(screen, targetPage - currentPage, true);
        } else if (statusId.equals("12")) {
            MusicScreen screen = new MusicScreen();
            screen.currentParam = currentParam;
            screen.currentItem = currentItem;
            // extra holds the album picked in handlePageStep before its audio request was sent.
            screen.album = (Album)extra;
            screen.loader = loader;
            screen.pendingObjects = ResponseParser.parseAudioArray(new String(data));
            screen.pageCount = 2;
            NavigationController.push(screen, true);
        } else {
            MainScreen.getInstance().setSpinnerVisible(false);
        }
    }

    public final boolean handlePageStep(Widget item) {
        // The superclass gets the widget first; only widgets it does not handle are treated as
        // album buttons. Every widget counts as consumed.
        if (!super.handlePageStep(item)) {
            int index = item.tag;
            // Tags outside the album array, as on header or paging widgets, are ignored.
            if ((pendingObjects != null) && (index >= 0) && (index < pendingObjects.length)) {
                extra = pendingObjects[index];
                Album album = (Album)extra;
                if (currentParam != null) {
                    MainScreen.getInstance().setSpinnerVisible(true);
                    VkApi.getInstance().getAudio(currentParam.id, null, album.albumId, null, false, 15, 0, this);
                } else if (currentItem != null) {
                    MainScreen.getInstance().setSpinnerVisible(true);
                    VkApi.getInstance().getAudio(null, currentItem.id, album.albumId, null, false, 15, 0, this);
                }
            }
        }
        return true;
    }

    /**
     * The request offset is (currentPage - deltaPage) * 15: currentPage 3 and deltaPage 1 give
     * offset 30.
     */
    protected final void onStateChanged(int deltaPage) {
        if (currentParam != null) {
            MainScreen.getInstance().setSpinnerVisible(true);
            VkApi.getInstance().getAudioAlbums(currentParam.id, null, 15, (currentPage - deltaPage) * 15, this);
        } else if (currentItem != null) {
            MainScreen.getInstance().setSpinnerVisible(true);
            VkApi.getInstance().getAudioAlbums(null, currentItem.id, 15, (currentPage - deltaPage) * 15, this);
        }
    }
}
