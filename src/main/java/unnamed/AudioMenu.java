/*
 * Shows the music menu with three entries (albums, all audio files, search) and turns a pick into
 * either a pushed search screen or an API request. The reply comes back through onBytesReceived,
 * which builds the albums or track list screen and pushes it. The header (user) or footer (whose
 * id is used) is passed along with the listener to each new screen. Which of header and footer is
 * set decides which id slot the request gets.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import com.vk.main.ImageCache;
import com.vk.main.Localization;
import com.vk.main.MainScreen;

public final class AudioMenu extends BaseScreen {

    public final void buildContent() {
        super.buildContent();
        MainScreen ms = MainScreen.getInstance();
        int[] bounds = ms.getContentBounds();
        Vector items = new Vector();
        // Each item's tag (3, 2, 1) is the value onCommand switches on.
        MenuItem albums = new MenuItem(Localization.translate("Albums"), ImageCache.getImage(ImageCache.ICON_FOLDER), 3, this);
        String itemsCount = "";
        // With no header, or a zero count, the label ends in a bare space. A header with 7 tracks
        // gives "All Audio Files (7)".
        if (header != null) {
            if (header.audioCount > 0) {
                itemsCount = "(" + header.audioCount + ")";
            } else {
                itemsCount = "";
            }
        }
        MenuItem musicFiles = new MenuItem(Localization.translate("All Audio Files") + " " + itemsCount, ImageCache.getImage(ImageCache.ICON_MUSIC), 2, this);
        MenuItem search = new MenuItem(Localization.translate("Search"), ImageCache.getImage(ImageCache.ICON_MAGNIFIER), 1, this);
        items.addElement(albums);
        items.addElement(musicFiles);
        items.addElement(search);
        Widget[] itemArray = new Widget[items.size()];
        items.copyInto(itemArray);
        // The bounds array holds x, y, width and height of the content area.
        addChild(new ItemList2(bounds[0], bounds[1], bounds[2], bounds[3], 0, itemArray));
    }
    /** Called when action should be handled */
    public final boolean onCommand(final Widget item) {
        // Tags are handled only if the base screen did not take the command. The method still
        // returns true either way, so the command is always reported as consumed.
        if (!super.onCommand(item)) {
            switch (item.tag) {
                case 1:
                    MusicScreen search = new MusicScreen();
                    search.mode = 1;
                    search.listener = listener;
                    NavigationController.push(search, true);
                    // This runs after the push, on the list of the screen just pushed.
                    search.itemList.releaseChildren();
                    break;
                case 2:
                    // Header takes priority. Its id goes in the first argument, while a footer id
                    // goes in the second. With neither set, nothing is sent and no spinner
                    // appears.
                    if (header != null) {
                        MainScreen.getInstance().setSpinnerVisible(true);
                        VkApi.getInstance().getAudio(header.id, null, null, null, false, 15, 0, this);
                    } else if (footer != null) {
                        MainScreen.getInstance().setSpinnerVisible(true);
                        VkApi.getInstance().getAudio(null, footer.id, null, null, false, 15, 0, this);
                    }
                    break;
                case 3:
                    if (header != null) {
                        MainScreen.getInstance().setSpinnerVisible(true);
                        VkApi.getInstance().getAudioAlbums(header.id, null, 15, 0, this);
                    } else if (footer != null) {
                        MainScreen.getInstance().setSpinnerVisible(true);
                        VkApi.getInstance().getAudioAlbums(null, footer.id, 15, 0, this);
                    }
                    break;
            }
        }
        return true;
    }
    public final void onShow() {
        MainScreen ms = MainScreen.getInstance();
        ms.setSpinnerVisible(false);
        ms.setTitle(Localization.translate("Music"));
        ms.setSoftKeyLabels(null, Localization.translate("Back"));
        super.onShow();
    }
    /** Called when a connection receives the response body for a reqeust */
    public final void onBytesReceived(final String trid, final byte[] body) {
        // The albums screen is pushed even when parsing fails. In that case its albums and count
        // stay at their defaults.
        if (trid.equals("REQUEST_GET_AUDIO_ALBUMS")) {
            AlbumsScreen albums = new AlbumsScreen();
            albums.owner = this.header;
            albums.footer = this.footer;
            albums.listener = this.listener;
            Hashtable reponse = ResponseParser.parseAlbumsData(new String(body));
            if (reponse != null) {
                albums.albums = (Album[]) reponse.get("data");
                try {
                    // A missing or non-numeric count is swallowed, so the screen still opens.
                    albums.count = Long.parseLong((String) reponse.get("count"));
                } catch (Exception exc) {
                }
            }
            NavigationController.push(albums, true);
        } else if (trid.equals("12")) {
            MusicScreen audio = new MusicScreen();
            audio.owner = this.header;
            audio.footer = this.footer;
            audio.listener = this.listener;
            audio.tracks = ResponseParser.parseAudioArray(new String(body));
            audio.mode = 0;
            NavigationController.push(audio, true);
        } else {
            // Any other transaction only hides the spinner shown by onCommand.
            MainScreen.getInstance().setSpinnerVisible(false);
        }
    }
    /** Called on any softkey event on the screen */
    public final void onSoftKey(final int id) {
        switch (id) {
            // The -7 soft key (labelled Back in onShow) pops this screen. Every other key goes to
            // the base class.
            case -7:
                NavigationController.pop(true);
                break;
            default:
                super.onSoftKey(id);
                break;
        }
    }
}
