/*
 * Lets the user pick attachments from a paged list. The list shows four picker entries (tags 1 to
 * 4), followed by one row for each attachment already chosen (tags 100, 200, …). A picker opens a
 * photo, video or audio browser, or requests documents over the network, with this screen as
 * listener. Each chosen item comes back through onResult, is wrapped as an AttachmentType,
 * appended to pendingObjects, and the whole list is rebuilt. Selecting a pending row opens a popup
 * whose Delete removes that entry, and key -6 hands the pending entries to the loader under code
 * 64.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import com.vk.main.ImageCache;
import com.vk.main.Localization;
import com.vk.main.MainScreen;

public final class AttachmentsForm extends PagedListScreen implements ResultHandler {

    /**
     * Rebuilds every row from pendingObjects and is called again after each add or remove, so row
     * order always follows pendingObjects order.
     */
    public final void clearChildren() {
        super.clearChildren();
        MainScreen desktop = MainScreen.getInstance();
        int[] bounds = desktop.getContentBounds();
        Vector v = new Vector();

        // Rows appear as Photo, Audio, Video, Document, but handlePageStep dispatches on the tag,
        // not the position: 1 photo, 2 video, 3 audio, 4 document.
        v.addElement(new MenuItem(Localization.translate("Photo"), ImageCache.getImage(ImageCache.ICON_PICTURE),
                1, this));

        v.addElement(new MenuItem(Localization.translate("Audio"), ImageCache.getImage(ImageCache.ICON_MUSIC),
                3, this));

        v.addElement(new MenuItem(Localization.translate("Video"), ImageCache.getImage(ImageCache.ICON_FILM),
                2, this));

        v.addElement(new MenuItem(Localization.translate("Document"), ImageCache.getImage(ImageCache.ICON_PAGE_WHITE_TEXT),
                4, this));

        if (pendingObjects != null) {
            for (int i = 0; i < pendingObjects.length; i++) {
                AttachmentType t = (AttachmentType) pendingObjects[i];
                String type = t.text;
                Object object = t.payload;
                // pending attachments are tagged from 100 upwards, below that are the picker items
                int tag = (i + 1) * 100;
                // An entry with a null type or payload gets no row, but its index still uses up a
                // tag, so tags stay aligned with positions: index 2 always gets tag 300.
                if (type != null && object != null) {
                    // add audio item
                    if (type.equals(AttachmentType.audioType)) {
                        AudioTrack a = (AudioTrack) object;
                        v.addElement(WidgetFactory.createLabeledItem(a.getDisplayName(), a.getDurationText(),
                                ImageCache.getImage(ImageCache.ICON_MUSIC, false), tag, this));
                    } // add video
                    else if (type.equals(AttachmentType.videoType)) {
                        // Video payloads are Comment objects and document payloads are PhotoInfo
                        // objects, matching the type that onResult assigns for codes 4 and 128.
                        Comment vi = (Comment) object;
                        v.addElement(WidgetFactory.createLabeledItem(vi.getCreatedText(), vi.getDetailText(),
                                ImageCache.getImage(ImageCache.ICON_FILM, false), tag, this));
                    } // add document
                    else if (type.equals(AttachmentType.docType)) {
                        PhotoInfo doc = (PhotoInfo) object;
                        v.addElement(WidgetFactory.createLabeledItem(doc.getDisplayUrl(), doc.getSubtitle(),
                                ImageCache.getImage(ImageCache.ICON_PAGE_WHITE_TEXT, false), tag, this));
                    } else if (type.equals(AttachmentType.photoType)) {
                        Photo ph = (Photo) object;
                        String url = ph.key;
                        String title = ph.title;
                        String desc = ph.subtitle;

                        // A photo gets a 154x104 image cell keyed by the photo key, instead of a
                        // text row.
                        ImageCell im = new ImageCell(0, 0, 0, 0, null);
                        im.key = url;
                        im.subtitle = desc;
                        im.title = title;
                        im.tag = tag;
                        im.listener = this;
                        im.setSize(154, 104);

                        // If imageCache already holds a picture for this key it is shown at once;
                        // otherwise the cell's overlay is switched on instead.
                        Image patch = (Image) imageCache.get(im.key);
                        if (patch != null) {
                            im.image = patch;
                            im.updateVisibility();
                        } else {
                            im.setShowOverlay(true);
                        }
                        im.onAction();
                        v.addElement(im);
                    }
                }
            }
        }

        Widget[] a = new Widget[v.size()];
        v.copyInto(a);

        // The list fills the content bounds reported by MainScreen.
        itemList = new ItemList2(bounds[0], bounds[1], bounds[2], bounds[3],
                0, 0, true, 1, a);
        addChild(itemList);
    }

    public final MenuCommand[] getCommands() {
        // Delete is offered only when the selected row has tag 100 or more. The tag is mapped back
        // to its pendingObjects index, for example tag 200 gives 200/100 − 1 = 1, and that entry
        // is kept in extra for onCommandChanged.
        prepareCommands();
        MenuCommand removePending = new MenuCommand(Localization.translate("Delete"), MenuCommand.DELETE);

        if (itemList != null && itemList.getSelectedItem() != null) {
            int tag = (itemList.getSelectedItem().tag);
            if (tag >= 100) {
                tag = (tag / 100) - 1;
                extra = (AttachmentType) pendingObjects[tag];
                addCommand(removePending);
            }
        }
        return super.getCommands();
    }

    public final void onCommandChanged(MenuCommand c) {
        // Acts only on Delete, and only once getCommands has set extra. The rebuild that follows
        // renumbers the tags of the remaining rows.
        if (extra != null && extra instanceof AttachmentType) {
            if (c.id == MenuCommand.DELETE) {
                removePendingObject(extra);
                clearChildren();
            }
        }
    }

    public final boolean handlePageStep(Widget w) {
        // A pending row opens the popup menu at its centre, and the menu's commands come from
        // getCommands. Every path returns true.
        if ((w.tag) >= 100) {
            MainScreen desktop = MainScreen.getInstance();
            desktop.openPopupMenu(w.getCenterX(), w.getCenterY());

        } else {
            switch (w.tag) {
                case 1: {
                    PhotosScreen ph = new PhotosScreen();
                    // Each browser gets banerInfo as its user and this as listener, so the picked
                    // item arrives in onResult.
                    ph.user = VkApi.getInstance().banerInfo;
                    ph.listener = this;
                    Navigator.push(ph, true);
                    break;
                }
                case 2: {
                    VideosScreen vs = new VideosScreen();
                    vs.user = VkApi.getInstance().banerInfo;
                    vs.listener = this;
                    Navigator.push(vs, true);
                    break;
                }
                case 3: {
                    AudioScreen ah = new AudioScreen();
                    ah.user = VkApi.getInstance().banerInfo;
                    ah.listener = this;
                    Navigator.push(ah, true);
                    break;
                }
                case 4: {
                    MainScreen desktop = MainScreen.getInstance();
                    // Documents are requested rather than browsed. The spinner is shown and
                    // getDocs asks for 15 documents at offset 0, and the reply is handled in
                    // onBytesReceived.
                    desktop.setSpinnerVisible(true);
                    VkApi.getInstance().getDocs(VkApi.getInstance().banerInfo.id, 15,
                            0, this);
                    break;
                }
            }
        }
        return true;
    }

    public final void onResult(Object object, int code) {
        // An object is accepted only when its class matches the code: Photo with 2, AudioTrack
        // with 1, Comment with 4, PhotoInfo with 128. Any other pair, or null, leaves the list
        // unchanged.
        if (object != null) {
            String type = null;
            if (object instanceof Photo && code == 2) {
                type = AttachmentType.photoType;
            } else if (object instanceof AudioTrack && code == 1) {
                type = AttachmentType.audioType;
            } else if (object instanceof Comment && code == 4) {
                type = AttachmentType.videoType;
            } else if (object instanceof PhotoInfo && code == 128) {
                type = AttachmentType.docType;
            }
            if (type != null) {
                AttachmentType t = new AttachmentType();
                t.payload = object;
                t.text = type;
                addPendingObject(t);
                clearChildren();
            }
        }
    }

    public final boolean wantsKey(int code) {

        // Accepts exactly the four codes that onResult can turn into an attachment.
        if (code == 2 || code == 1
                || code == 4 || code == 128) {
            return true;
        }
        return false;
    }

    public final void onBytesReceived(String id, byte[] data) {
        // A document reply opens a DocumentListScreen holding the parsed documents and total
        // count, with this as listener so a picked document returns with code 128. Any other id
        // only hides the spinner.
        if (id.equals("REQUEST_GET_DOCUMENTS")) {
            String response = new String(data);
            DocumentListScreen doc = new DocumentListScreen();
            doc.documents = ResponseParser.parseDocumentsArray(response);
            doc.listener = this;
            doc.ownerId = VkApi.getInstance().banerInfo.id;
            doc.totalCount = ResponseParser.parseTotalCount(response);
            Navigator.push(doc, true);
        } else {
            MainScreen ms = MainScreen.getInstance();
            ms.setSpinnerVisible(false);
        }
    }

    public final void onStop() {
        MainScreen ms = MainScreen.getInstance();

        // Sets the title with page information, hides the spinner, labels the soft keys Ok and
        // Back, and starts loading the images of pending photos.
        title = Localization.translate("Attachment");
        ms.setTitle(appendPageInfo(title, 15));
        ms.setSpinnerVisible(false);
        ms.setSoftKeyLabels(Localization.translate("Ok"), Localization.translate("Back"));
        loadPendingImages();
        super.onStop();
    }

    public final void onStart() {
        super.onStart();
        // Registering with NetworkThread is what routes replies to onBytesReceived.
        NetworkThread.getInstance().registerListener(this);
    }

    public final void onKeyEvent(int code) {

        switch (code) {
            case -6: {
                // Nothing happens without a loader or when it rejects code 64. Otherwise the
                // loader gets a Hashtable whose "data" key is absent when nothing is pending, so
                // the loader must allow for that key being missing.
                if (loader != null) {
                    if (loader.wantsKey(64)) {
                        Hashtable b = new Hashtable();
                        if (pendingObjects != null) {
                            AttachmentType[] types = new AttachmentType[pendingObjects.length];
                            // The loader receives a new array, so later changes to pendingObjects
                            // here do not alter what it holds.
                            System.arraycopy(pendingObjects, 0, types, 0, pendingObjects.length);
                            b.put("data", types);
                        }

                        loader.onResult(b, 64);
                        // The screen returns to the loader only when the loader is itself a
                        // UiContainer.
                        if (loader instanceof UiContainer) {
                            Navigator.popTo((UiContainer) loader, true);
                        }
                    }
                }
                break;
            }
            case -7: {
                // -7 leaves without reporting anything to the loader.
                Navigator.pop(true);
                break;
            }
            default: {
                super.onKeyEvent(code);
                break;
            }
        }
    }
}
