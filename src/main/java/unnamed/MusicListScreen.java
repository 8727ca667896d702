/*
 * A paged screen of audio tracks for a user, a group, an album or a search. destroyItems turns
 * items2 into an ItemList with an optional search box and previous/next rows; onPageChanged and
 * onSearch send a VkApi request with this screen as callback, and onResponse builds a new
 * MusicListScreen from the reply and navigates to it. getCommands offers delete or undo on the
 * user's own tracks, and the matching responses flip Audio.downloaded, which refreshSelectedItem
 * shows as a "DELETED" title. Saving goes through a FileBrowser that reports back via onResult
 * with method 32, then starts a download.
 */
package unnamed;

import com.vk.main.FBMidlet;
import com.vk.main.Icons;
import com.vk.main.M2CScreen;
import com.vk.main.Strings;

import java.util.Vector;

public final class MusicListScreen extends PagedListScreen
    implements ActionHandler
{
    /**
     * Used for the title and for the album filter in page requests when type is 2.
     */
    public Album album;
    /**
     * Set after a download starts so the next onShow leaves the loading sprite visible once
     * instead of hiding it.
     */
    private boolean skipRefresh;
    /**
     * The name or path picked in the last save, reused as the starting folder of the next
     * FileBrowser.
     */
    private String pendingName;

    public MusicListScreen()
    {
        skipRefresh = false;
    }

    /**
     * Every element of items2 is cast to Audio; items2 is filled from ResponseParser.getAudioArray
     * in onResponse.
     */
    private String titleAt(int i)
    {
        return ((Audio)items2[i]).getDisplayName();
    }

    public final void destroyItems()
    {
        super.destroyItems();
        M2CScreen mc = M2CScreen.getInstance();
        int params[] = mc.getContentBounds();
        Vector v = new Vector();
        if(items2 != null)
        {
            // Search results (type 1) keep the search box as the first row, so the query can be
            // changed.
            if(type == 1)
                v.addElement(searchBox);
            if(pageNumber > 1)
                v.addElement(ItemFactory.createPrevItem(this));
            for(int i = 0; i < items2.length; i++)
            {
                    // The index i is passed along because getCommands and handleItemAction read a
                    // row's kind as its position in items2.
                    v.addElement(ItemFactory.createLabeledItem(titleAt(i), ((Audio)items2[i]).getFormattedLength(), Icons.getImage(Icons.AUDIO), i, this));
            }

            // With a known total, a next row appears only if more remain, e.g. page 2 with 45
            // tracks: 45 > 40, so it is added. With an unknown total (-1) a full page of 20 is
            // taken as a sign of more.
            if(totalCount != -1L)
            {
                if(totalCount > (long)(pageNumber * 20))
                {
                    v.addElement(ItemFactory.createNextItem(this));
                }
            } else
            if(items2.length >= 20)
            {
                v.addElement(ItemFactory.createNextItem(this));
            }
        } else
        {
            if(type == 1)
                v.addElement(searchBox);
            if(pageNumber > 1)
                v.addElement(ItemFactory.createPrevItem(this));
            // An empty result still gets an info row, so the list is never blank.
            v.addElement(ItemFactory.createCaption(Strings.translate("No Music")));
        }
        // Only the non-null branch can leave v empty: no tracks, first page and not a search. In
        // that case no ItemList is added and menu keeps its previous value.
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
        // The flag is consumed here, so only one refresh after a download keeps the sprite.
        if(skipRefresh)
        {
            skipRefresh = false;
        } else
        {
            mc.setSpriteVisible(false);
        }
        title = Strings.translate("Music");
        switch(type)
        {
        case 0:
            // The owner's name is appended only when viewing someone other than the current user.
            if(owner != null && !owner.userId.equals(VkApi.getInstance().currentUser.userId) && owner.name != null)
                title = (new StringBuffer()).append(Strings.translate("Music")).append(" ").append(owner.getDisplayName()).toString();
            break;
        case 1:
            title = Strings.translate("Search");
            break;
        case 2:
            if(album != null)
                title = TextMeasurer.stripHtml(album.title);
            break;
        }
        mc.setTitle(formatPageInfo(title, 20));
        mc.setKeyIcons(Command2.ICON_LEFT, Command2.ICON_RIGHT);
        super.onShow();
    }

    public final Command2[] getCommands()
    {
        clearCommands();
        // Commands are offered only when the screen is not picking a track for another screen.
        if(state == null)
        {
            Command2 addCmd = new Command2(Strings.translate("Add to My Music"), Command2.ADD);
            Command2 saveCmd = new Command2(Strings.translate("Save"), Command2.SAVE);
            Command2 delCmd = new Command2(Strings.translate("Delete"), Command2.DELETE);
            Command2 undoCmd = new Command2(Strings.translate("Undo"), Command2.UNDO);
            Command2 openCmd = new Command2(Strings.translate("Open in Browser"), Command2.OPEN_IN_BROWSER);
            Audio selItem = null;
            if(menu != null && (menu.getSelectedItem() instanceof CommentItem))
            {
                // A row's kind is its index into items2; rows that are not CommentItem rows, or
                // out of range, give no selection and no track commands.
                int index = menu.getSelectedItem().kind;
                if(items2 != null && index >= 0 && index < items2.length)
                    selItem = (Audio)items2[index];
            }
            // On the user's own list, outside search, an already deleted track (downloaded true)
            // offers Undo instead of Delete; other lists offer Add to My Music instead.
            if(selItem != null)
                if(owner != null && owner.userId.equals(VkApi.getInstance().currentUser.userId) && type != 1)
                {
                    addCommand(saveCmd);
                    addCommand(openCmd);
                    if(selItem.downloaded)
                        addCommand(undoCmd);
                    else
                        addCommand(delCmd);
                } else
                {
                    addCommand(saveCmd);
                    addCommand(openCmd);
                    addCommand(addCmd);
                }
            // Stored even when null, so a stale selection from an earlier row does not survive
            // into onResult or onResponse.
            selectedItem = selItem;
        }
        return super.getCommands();
    }

    public final boolean handleItemAction(ListItem item)
    {
        if(!super.handleItemAction(item))
        {
            int index = item.kind;
            if(items2 != null && index >= 0 && index < items2.length)
            {
                Audio audio = (Audio)items2[index];
                // In picking mode the chosen track goes to the waiting screen, and navigation
                // returns to it if it is a BaseScreen.
                if(state != null && state.accepts(1))
                {
                    state.onResult(audio, 1);
                    if(state instanceof BaseScreen)
                        Navigator.popTo((BaseScreen)state, true);
                } else
                {
                    M2CScreen.getInstance().openItemList(item.getCenterX(), item.getCenterY());
                }
            }
        }
        // Always reports the action as handled, including rows whose kind is outside items2.
        return true;
    }

    protected final void onPageChanged(int direction)
    {
        if(type == 1)
        {
            M2CScreen.getInstance().setSpriteVisible(true);
            // The offset is (pageNumber - direction) * 20, e.g. pageNumber 3 with direction 1
            // gives 40; the reply comes back through onResponse.
            VkApi.getInstance().searchAudio(searchText, true, false, 20, (pageNumber - direction) * 20, this);
        } else
        if(type == 0)
        {
            // A user's list takes priority over a group's; with neither set no request is made and
            // the sprite stays as it was.
            if(owner != null)
            {
                M2CScreen.getInstance().setSpriteVisible(true);
                VkApi.getInstance().getAudio(owner.userId, null, null, null, false, 20, (pageNumber - direction) * 20, this);
            } else
            if(group != null)
            {
                M2CScreen.getInstance().setSpriteVisible(true);
                VkApi.getInstance().getAudio(null, group.title, null, null, false, 20, (pageNumber - direction) * 20, this);
            }
        } else
        if(type == 2 && album != null)
            if(owner != null)
            {
                M2CScreen.getInstance().setSpriteVisible(true);
                VkApi.getInstance().getAudio(owner.userId, null, album.id, null, false, 20, (pageNumber - direction) * 20, this);
            } else
            if(group != null)
            {
                M2CScreen.getInstance().setSpriteVisible(true);
                VkApi.getInstance().getAudio(null, group.title, album.id, null, false, 20, (pageNumber - direction) * 20, this);
            }
    }

    public final void commandSelected(Command2 cmd)
    {
        if(menu != null && (menu.getSelectedItem() instanceof CommentItem))
        {
            int index = menu.getSelectedItem().kind;
            // Unlike getCommands, items2 is not checked for null before its length is read.
            if(index < 0 || index >= items2.length)
                return;
            selectedItem = items2[index];
            Audio selAudio = (Audio)selectedItem;
            if(cmd.kind == Command2.DELETE)
            {
                // Delete runs only on a track not yet marked deleted, and Undo only on one that
                // is, matching the commands offered by getCommands.
                if(!selAudio.downloaded)
                {
                    M2CScreen.getInstance().setSpriteVisible(true);
                    VkApi.getInstance().deleteAudio(selAudio.id, selAudio.path, this);
                }

            } else
            if(cmd.kind == Command2.UNDO)
            {
                if(selAudio.downloaded)
                {
                    M2CScreen.getInstance().setSpriteVisible(true);
                    VkApi.getInstance().restoreAudio(selAudio.id, selAudio.path, this);
                }

            } else
            if(cmd.kind == Command2.ADD)
            {
                M2CScreen.getInstance().setSpriteVisible(true);
                VkApi.getInstance().addAudio(selAudio.id, selAudio.path, null, this);
            } else
            if(cmd.kind == Command2.SAVE)
            {
                FileBrowser fb = new FileBrowser();
                // The browser reports the chosen target back to this screen through onResult.
                fb.selectMode = 0;
                fb.listener = this;
                // Opens the browser where the previous save went.
                if(pendingName != null)
                {
                    fb.currentPath = pendingName;
                    fb.reload();
                }
                Navigator.push(fb, true);
            } else
            if(cmd.kind == Command2.OPEN_IN_BROWSER)
                FBMidlet.processUrl(selAudio.genre);
        }
    }

    public final void onResult(Object result, int method)
    {
        if(method == 32)
        {
            PickerResult fileResult = (PickerResult)result;
            // The remembered start folder is the picked name or the picked path, depending on
            // isSelectedFolder.
            if(fileResult.isSelectedFolder)
            {
                pendingName = fileResult.path;
            } else
            {
                pendingName = fileResult.altPath;
            }
            Audio audio = (Audio)selectedItem;
            // The track's file name is appended to the picked name to form the saved file's name.
            fileResult.path = (new StringBuffer()).append(fileResult.path).append(audio.getFileName()).toString();
            M2CScreen.getInstance().setSpriteVisible(true);
            VkApi.getInstance().downloadFile(audio.genre, fileResult, this);
            // Makes the next onShow keep the sprite shown while the download runs.
            skipRefresh = true;
        }
    }

    public final boolean accepts(int method)
    {
        // Only results from the file browser (method 32) are accepted.
        if(method == 32)
            return true;
        else
            return false;
    }

    private void refreshSelectedItem()
    {
        if(items2 == null || selectedItem == null || menu == null)
            return;
        // The entry is matched by reference, and the menu row at the same index i is the one
        // rewritten; only the first match is handled.
        for(int i = 0; i < items2.length; i++)
            if(items2[i] == selectedItem)
            {
                ListItem fi = menu.getItem(i);
                if(fi != null && (fi instanceof CommentItem))
                {
                    CommentItem it = (CommentItem)fi;
                    // A downloaded flag of true marks a deleted track, shown as "DELETED" in style
                    // 1; false restores the track name in style 0.
                    if(((Audio)selectedItem).downloaded)
                    {
                        it.titleText.text = Strings.translate("DELETED");
                        it.titleText.kind = 1;
                    } else
                    {
                        it.titleText.text = titleAt(i);
                        it.titleText.kind = 0;
                    }
                    // The row is remeasured and its cache rebuilt before the list redraws, so a
                    // title of a different length fits.
                    it.updateVisibility();
                    it.refresh();
                    menu.refresh();
                }
                return;
            }

    }

    public final void onResponse(String signature, byte responseData[])
    {
        if(signature.equals("12") || signature.equals("15"))
        {
            // Each page reply becomes a new screen that copies this screen's context; only a "15"
            // reply supplies a total count.
            MusicListScreen res = new MusicListScreen();
            res.owner = owner;
            res.group = group;
            res.album = album;
            res.searchText = searchText;
            res.state = state;
            res.pageNumber = nextPageNumber;
            String s = new String(responseData);
            res.items2 = ResponseParser.getAudioArray(s);
            res.type = lastType;
            if(signature.equals("15"))
                res.totalCount = ResponseParser.getTotalElementsCount(s);
            // The page difference tells navigate which way the move goes.
            Navigator.navigate(res, nextPageNumber - pageNumber, true);
        } else
        if(signature.equals("16") && ResponseParser.isResponseSuccess(new String(responseData)))
        {
            M2CScreen.getInstance().setSpriteVisible(false);
            if(selectedItem != null)
            {
                ((Audio)selectedItem).downloaded = true;
                refreshSelectedItem();
                selectedItem = null;
            }
        } else
        if(signature.equals("18"))
            M2CScreen.getInstance().showDialog(Strings.translate("Audio file has been added"), 0, null);
        else
        if(signature.equals("17"))
        {
            M2CScreen.getInstance().setSpriteVisible(false);
            if(selectedItem != null)
            {
                ((Audio)selectedItem).downloaded = false;
                refreshSelectedItem();
                selectedItem = null;
            }
        } else
        if(signature.equals("REQUEST_SAVE_FILE"))
            M2CScreen.getInstance().showDialog(Strings.translate("File was saved"), 0, null);
        else
            M2CScreen.getInstance().setSpriteVisible(false);
    }

    protected final void onSearch(String query)
    {
        // Empty or null queries are ignored. The request itself sends the searchText field, not
        // query.
        if(query != null && !query.equals(""))
        {
            M2CScreen.getInstance().setSpriteVisible(true);
            // lastType and nextPageNumber are set so the reply builds page 1 of a search-type
            // screen.
            lastType = 1;
            nextPageNumber = 1;
            VkApi.getInstance().searchAudio(searchText, true, false, 20, 0, this);
        }
    }

}
