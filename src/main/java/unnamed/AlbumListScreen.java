/*
 * A paged list of audio albums for a user or a group. destroyItems builds album rows with
 * previous/next rows, and onPageChanged requests a page of 20 albums with this screen as callback.
 * onResponse either builds a new AlbumListScreen for the reply and navigates to it, or pushes a
 * MusicListScreen of type 2 for the album picked in handleItemAction, which is remembered in
 * selectedItem.
 */
package unnamed;

import com.vk.main.Icons;
import com.vk.main.M2CScreen;
import com.vk.main.Strings;

import java.util.Hashtable;
import java.util.Vector;

public final class AlbumListScreen extends PagedListScreen
{

    public AlbumListScreen()
    {
    }

    public final void destroyItems()
    {
        super.destroyItems();
        M2CScreen mc = M2CScreen.getInstance();
        int params[] = mc.getContentBounds();
        Vector v = new Vector();
        if(items2 != null)
        {
            if(pageNumber > 1)
                v.addElement(ItemFactory.createPrevItem(this));
            for(int i = 0; i < items2.length; i++)
            {
                Album item = (Album)items2[i];
                // The row index i is later read back as kind to find the album in items2.
                v.addElement(ItemFactory.createImageButton(TextMeasurer.stripHtml(item.title), Icons.getImage(Icons.ALBUM), i, this));
            }

            // Unlike the music list, an unknown total (-1) always adds a next row, even on a short
            // page.
            if(totalCount != -1L)
            {
                if(totalCount > (long)(pageNumber * 20))
                {
                    v.addElement(ItemFactory.createNextItem(this));
                }
            } else
            {
                v.addElement(ItemFactory.createNextItem(this));
            }
        } else
        {
            if(pageNumber > 1)
                v.addElement(ItemFactory.createPrevItem(this));
            // A null items2, for example after a reply that failed to parse, shows an info row.
            v.addElement(ItemFactory.createCaption(Strings.translate("No Albums")));
        }
        if(v.size() > 0)
        {
            ListItem items[] = new ListItem[v.size()];
            v.copyInto(items);
            menu = new ItemList(params[0], params[1], params[2], params[3], 0, items);
            addItem(menu);
        }
    }

    public final void onShow()
    {
        M2CScreen mc = M2CScreen.getInstance();
        mc.setSpriteVisible(false);
        title = Strings.translate("Albums");
        mc.setTitle(formatPageInfo(title, 20));
        mc.setKeyIcons(Command2.ICON_LEFT, Command2.ICON_RIGHT);
        super.onShow();
    }

    public final void onResponse(String signature, byte responseData[])
    {
        if(signature.equals("REQUEST_GET_AUDIO_ALBUMS"))
        {
            AlbumListScreen albums = new AlbumListScreen();
            albums.owner = owner;
            albums.group = group;
            albums.pageNumber = nextPageNumber;
            albums.type = lastType;
            albums.state = state;
            Hashtable hashtable;
            // If parsing fails items2 stays null, so the new screen shows the empty info row.
            if((hashtable = ResponseParser.getAlbumsData(new String(responseData))) != null)
            {
                albums.items2 = (Album[])hashtable.get("data");
                try
                {
                    // A missing or non-numeric count is ignored, leaving the new screen's
                    // totalCount at its starting value.
                    albums.totalCount = Long.parseLong((String)hashtable.get("count"));
                }
                catch(Exception e) {}
            }
            Navigator.navigate(albums, nextPageNumber - pageNumber, true);
        } else
        if(signature.equals("12"))
        {
            MusicListScreen res = new MusicListScreen();
            res.owner = owner;
            res.group = group;
            // selectedItem was set by handleItemAction before it sent the request whose reply
            // lands here.
            res.album = (Album)selectedItem;
            res.state = state;
            res.items2 = ResponseParser.getAudioArray(new String(responseData));
            // Type 2 makes the music screen title itself with the album and page by album id.
            res.type = 2;
            Navigator.push(res, true);
        } else
        {
            // Any other reply only hides the loading sprite.
            M2CScreen.getInstance().setSpriteVisible(false);
        }
    }

    protected final void onPageChanged(int direction)
    {
        if(owner != null)
        {
            M2CScreen.getInstance().setSpriteVisible(true);
            // Offset follows (pageNumber - direction) * 20, e.g. pageNumber 2 with direction 1
            // gives 20; with no owner or group nothing is requested.
            VkApi.getInstance().getAudioAlbums(owner.userId, null, 20, (pageNumber - direction) * 20, this);
        } else
        if(group != null)
        {
            M2CScreen.getInstance().setSpriteVisible(true);
            VkApi.getInstance().getAudioAlbums(null, group.title, 20, (pageNumber - direction) * 20, this);
        }
    }

    public final boolean handleItemAction(ListItem item)
    {
        if(!super.handleItemAction(item))
        {
            int index = item.kind;
            if(items2 != null && index >= 0 && index < items2.length)
            {
                // Remembered so the "12" reply can attach the album to the new music screen.
                selectedItem = items2[index];
                Album item2 = (Album)selectedItem;
                if(owner != null)
                {
                    M2CScreen.getInstance().setSpriteVisible(true);
                    // The album's first page is requested at offset 0, with a page size of 20.
                    VkApi.getInstance().getAudio(owner.userId, null, item2.id, null, false, 20, 0, this);
                } else
                if(group != null)
                {
                    M2CScreen.getInstance().setSpriteVisible(true);
                    VkApi.getInstance().getAudio(null, group.title, item2.id, null, false, 20, 0, this);
                }
            }
        }
        // Always reports the action as handled, even when kind is outside items2.
        return true;
    }
}
