/*
 * Lets the user build a list of attachments: four fixed menu rows open photo, video and music
 * pickers or fetch documents, and each chosen result comes back through onResult. There it is
 * wrapped as an Attachment, added to items2, and the list is rebuilt by destroyItems. Attachment
 * rows carry kind 100 * (index + 1), so getCommands and handleItemAction can tell them from the
 * menu rows (kinds 1 to 4) and map them back to items2. selectedItem, set in getCommands, is what
 * commandSelected deletes. Key -7 hands a copy of the list to state under code 64 and returns to
 * that screen.
 */
package unnamed;

import com.vk.main.Icons;
import com.vk.main.Strings;
import com.vk.main.M2CScreen;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class AttachmentsScreen extends PagedListScreen implements ActionHandler {

    /**
     * Rebuilds the whole screen. After super.destroyItems it makes the four fixed menu rows, then
     * one row per usable entry in items2, and wraps them all in a new ItemList that fills the
     * content bounds. It is called again after each add or delete because row kinds are derived
     * from positions in items2.
     */
    public final void destroyItems() {
        super.destroyItems();
        
        int[] v = M2CScreen.getInstance().getContentBounds();
        Vector items = new Vector();
        
        // Menu kinds are not in display order (Photo 1, Audio 3, Video 2, Document 4); they match
        // the cases in handleItemAction.
        items.addElement(new MenuItem(Strings.translate("Photo"), 
                Icons.getIcon(Icons.ICON_PHOTO), 1, this));
        items.addElement(new MenuItem(Strings.translate("Audio"), 
                Icons.getIcon(Icons.ICON_AUDIO), 3, this));
        items.addElement(new MenuItem(Strings.translate("Video"), 
                Icons.getIcon(Icons.ICON_VIDEO), 2, this));
        items.addElement(new MenuItem(Strings.translate("Document"), 
                Icons.getIcon(Icons.ICON_DOCUMENT), 4, this));
        
        Attachment a;
        String type;
        Object value;
        int id;
        PhotoItem p;
        if (items2 != null) {
            for (int i = 0; i < items2.length; ++i) {
                a = ((Attachment)items2[i]);
                type = a.type;
                value = a.value;
                // attached items get ids 100 * (index + 1)
                id = 100 * (i + 1);
                // An entry with a null type or value, or a type no branch matches, gets no row.
                // Its index still counts, so later rows keep ids tied to their own items2
                // position.
                if (type != null && value != null) {
                    if (type.equals(Attachment.TYPE_AUDIO)) {
                        Audio aa = (Audio)value;
                        items.addElement(ItemFactory.createLabeledItem(aa.getTitle(), 
                                aa.getSubtitle(), Icons.getIcon(Icons.ICON_AUDIO, false), id, this));
                    } else if (type.equals(Attachment.TYPE_VIDEO)) {
                        Video vv = (Video)value;
                        items.addElement(ItemFactory.createLabeledItem(vv.getTitle(), 
                                vv.getSubtitle(), Icons.getIcon(Icons.ICON_VIDEO, false), id, this));
                    } else if (type.equals(Attachment.TYPE_DOCUMENT)) {
                        MediaFile mf = (MediaFile)value;
                        items.addElement(ItemFactory.createLabeledItem(
                                mf.getPath(),
                                mf.getDateLabel(),
                                Icons.getIcon(Icons.ICON_DOCUMENT, false),
                                id,
                                this));
                    } else if (type.equals(Attachment.TYPE_FILE)) {
                        // A file attachment shows as a 154 by 104 picture row. Its key is stored
                        // as the tooltip and is also the imageCache lookup key; srcSmall becomes
                        // the link.
                        FileAttachment att = (FileAttachment)value;
                        String key = att.key;
                        String t = att.title;
                        String s = att.srcSmall;
                        p = new PhotoItem(0, 0, 0, 0, null);
                        p.tooltip = key;
                        p.link = s;
                        p.caption = t;
                        p.kind = id;
                        p.listener = this;
                        p.setSize(154, 104);
                        Image img = (Image)imageCache.get(p.tooltip);
                        // A cached image is shown at once; otherwise the row is put into its
                        // loading state.
                        if (img != null) {
                            p.image = img;
                            p.updateVisibility();
                        } else {
                            p.setLoading(true);
                        }
                        p.refresh();
                        items.addElement(p);
                    }
                }
            }
        }
        ListItem [] temp = new ListItem[items.size()];
        items.copyInto(temp);
        this.menu = new ItemList(v[0], v[1], v[2], v[3], 
                0, 0, true, 
                1, temp);
        addItem(this.menu);
    }

    public final Command2[] getCommands() {
        // Commands are rebuilt on every call, and Delete is added only when the selected row is an
        // attachment row.
        clearCommands();
        Command2 deleteCmd = new Command2(Strings.localize("Delete"), Command2.DELETE);
        int id = 0;
        if (menu != null && menu.getSelectedItem() != null) {
            id = menu.getSelected().kind;
            if (id >= 100) {
                // Inverts the id scheme: kind 300 gives index 300 / 100 - 1 = 2.
                int idx = id / 100 - 1;
                selectedItem = (Attachment)items2[idx];
                addCommand(deleteCmd);
            }
        }
        return super.getCommands();
    }

    public final void commandSelected(Command2 c) {
        // Acts only on DELETE, and only after getCommands has set selectedItem. The list is
        // rebuilt afterwards so the remaining rows get new kinds from their shifted positions.
        if (selectedItem != null) {
            if (selectedItem instanceof Attachment) {
                if(c.kind == Command2.DELETE) {
                    removeItem(selectedItem);
                    destroyItems();
                }
            }
        }
    }

    public final boolean handleItemAction(ListItem item) {
        if (item.kind >= 100) {
            M2CScreen.getInstance().openItemList(item.getX(), item.getY());
        } else {
            BaseScreen s = null;
            switch (item.kind) {
                case 1:
                    // Each picker gets this screen as handler or state, so its choice comes back
                    // through onResult.
                    PhotosScreen ps = new PhotosScreen();
                    ps.user = VkApi.getInstance().currentUser;
                    ps.handler = this;
                    s = ps;
                    Navigator.show(s, true);
                    break;

                case 2:
                    VideosScreen vs = new VideosScreen();
                    vs.owner = VkApi.getInstance().currentUser;
                    vs.state = this;
                    s = vs;
                    Navigator.show(s, true);
                    break;
                    
                case 3:
                    MusicScreen ms = new MusicScreen();
                    ms.user = VkApi.getInstance().currentUser;
                    ms.handler = this;
                    s = ms;
                    Navigator.show(s, true);
                    break;
                    
                case 4:
                    // The sprite is shown and the current user's documents are fetched (20 from
                    // offset 0). onResponse opens the chooser once the reply arrives.
                    M2CScreen.getInstance().setSpriteVisible(true);
                    VkApi.getInstance().getDocs(VkApi.getInstance().currentUser.id, 20, 0, this);
                    break;
            }
        }
        return true;
    }
    
    public final void onResult(Object result, int code) {
        if (result != null) {
            String type = null;
            // Each result type is accepted only with its own code: FileAttachment 2, Audio 1,
            // Video 4, MediaFile 128. Any other pair is ignored and nothing is rebuilt.
            if (result instanceof FileAttachment
                    && code == 2) {
                type = Attachment.TYPE_FILE;
            } else if (result instanceof Audio
                    && code == 1) {
                type = Attachment.TYPE_AUDIO;
            } else if (result instanceof Video
                    && code == 4) {
                type = Attachment.TYPE_VIDEO;
            } else if (result instanceof MediaFile
                    && code == 128) {
                type = Attachment.TYPE_DOCUMENT;
            }
            if (type != null) {
                Attachment att = new Attachment();
                att.value = result;
                att.type = type;
                this.addItem(att);
                destroyItems();
            }
        }
    }
    
    /**
     * Accepts the same four codes that onResult turns into attachments.
     */
    public final boolean accepts(int code) {
        boolean ret = false;
        switch (code) {
            case 2:
            case 1:
            case 4:
            case 128:
                ret = true;
                break;
        }
        return ret;
    }
    
    public final void onResponse(String id, byte[] response) {
        // Builds the document chooser from the reply, with this screen as state so a picked
        // document returns through onResult. Any other reply id only hides the sprite.
        if (id.equals("REQUEST_GET_DOCUMENTS")) {
            String data = new String(response);
            DocumentListScreen dls = new DocumentListScreen();
            dls.items2 = ResponseParser.getDocumentsArray(data);
            dls.state = this;
            dls.ownerId = VkApi.getInstance().currentUser.id;
            dls.totalCount = ResponseParser.getTotalElementsCount(data);
            Navigator.show(dls, true);
        } else {
            M2CScreen.getInstance().setSpriteVisible(false);
        }
    }
    
    public final void onShow() {
        M2CScreen main = M2CScreen.getInstance();
        title = Strings.localize("Attachment");
        main.setTitle(formatPageInfo(title, 20));
        main.setSpriteVisible(false);
        main.setKeyIcons(Command2.ICON_LEFT, Command2.ICON_RIGHT);
        // Images are loaded before super.onShow runs.
        loadImages();
        super.onShow();
    }
    
    public final void onHide() {
        super.onHide();
        // Cancels download jobs queued for this screen once it is hidden.
        DownloadQueue.getInstance().cancelJobsFor(this);
    }
    
    public final void onKeyEvent(int keyCode) {
        switch (keyCode) {
            case -7:
                // Proceeds only if state accepts code 64. It sends a Hashtable whose "data" entry
                // is a new Attachment array copied from items2, with no entry when items2 is null,
                // and then pops back to state if state is a screen.
                if (state != null && state.accepts(64)) {
                    Hashtable h = new Hashtable();
                    if (items2 != null) {
                        Attachment[] attachments = new Attachment[items2.length];
                        System.arraycopy(items2, 0, attachments, 0, items2.length);
                        h.put("data", attachments);
                    }
                    state.onResult(h, 64);
                    if (state instanceof BaseScreen) {
                        Navigator.popTo((BaseScreen)state, true);
                    }
                }
                break;
            case -6:
                // Key -6 goes back without sending anything.
                Navigator.back(true);
                break;
            default:
                super.onKeyEvent(keyCode);
                break;
        }
    }
}
