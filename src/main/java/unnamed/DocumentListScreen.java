/*
 * Shows one page of up to 20 documents of an owner and lets the user save, open, delete or pick
 * them. destroyItems rebuilds the rows from items2, pageNumber and totalCount. Paging, removal and
 * link requests go out through VkApi or DownloadQueue and come back to onResponse or onConnect,
 * which either build the next page's screen or update this one. getSelectedDocument maps the
 * focused row to a MediaFile and stores it in selectedItem, which the later delete, save and
 * refresh steps read, so it must run before them. When state accepts type 128 the screen acts as a
 * picker and returns the chosen document instead of opening the options menu.
 */
package unnamed;

import com.vk.main.DeviceConfig;
import com.vk.main.FBMidlet;
import com.vk.main.Icons;
import com.vk.main.M2CScreen;
import com.vk.main.Strings;

import java.util.Vector;

import javax.microedition.io.HttpConnection;

public final class DocumentListScreen extends PagedListScreen implements ActionHandler, ResponseListener {
    /**
     * Owner whose documents are listed. It is compared with the current user's id to decide
     * whether to offer the Add row, and it is carried over to the screen for the next page.
     */
    String ownerId;
    /**
     * Set after a download starts, so that the next onShow leaves the loading sprite visible once
     * instead of hiding it.
     */
    private boolean suppressLoading = false;
    /**
     * Folder last chosen in the save picker; the file browser reopens there on the next Save.
     */
    private String savePath;

    private String getDocumentTitle(int index) {
        return ((MediaFile) items2[index]).getPath();
    }

    /**
     * Rebuilds the whole row list rather than only clearing it. Rows come in this order: an
     * optional Add Document row (kind -5), Previous, one row per document whose kind is its index
     * in items2, then Next.
     */
    public final void destroyItems() {
        super.destroyItems();
        M2CScreen screen = M2CScreen.getInstance();
        int[] bounds = screen.getContentBounds();
        Vector vector = new Vector();
        // Uploading is offered only on the first page of the current user's own documents, and
        // never in picker mode (state set).
        if (pageNumber == 1 && ownerId != null && ownerId.equals(VkApi.getInstance().currentUser.id) && state == null) {
            vector.addElement(new MenuItem(Strings.translate("Add Document"), Icons.getImage(Icons.ADD), -5, this));
        }
        if (items2 != null) {
            if (pageNumber > 1) {
                vector.addElement(ItemFactory.createPreviousPageItem(this));
            }
            for (int index = 0; index < items2.length; index++) {
                String documentTitle = getDocumentTitle(index);
                String dateLabel = ((MediaFile) items2[index]).getDateLabel();
                // The icon is chosen from the file's location value by checking image, then audio,
                // then video, with the generic documents icon as the fallback.
                vector.addElement(ItemFactory.createLabeledValue(documentTitle, dateLabel, DeviceConfig.isImageFile(((MediaFile) items2[index]).location) ? Icons.getImage(Icons.IMAGE) : (DeviceConfig.isAudioFile(((MediaFile) this.items2[index]).location) ? Icons.getImage(Icons.MUSIC) : (DeviceConfig.isVideoFile(((MediaFile) this.items2[index]).location) ? Icons.getImage(Icons.VIDEOS) : Icons.getImage(Icons.DOCUMENTS))), index, this));
            }
            // With a known total, Next shows while more items remain: a total of 45 on page 2
            // gives 45 > 40, so Next appears; on page 3, 45 > 60 fails. With an unknown total
            // (-1), a full page of 20 is taken as a sign that more exist.
            if (totalCount != -1L) {
                if (totalCount > pageNumber * 20) {
                    vector.addElement(ItemFactory.createNextPageItem(this));
                }
            } else if (items2.length >= 20) {
                vector.addElement(ItemFactory.createNextPageItem(this));
            }
        } else {
            // An empty or failed result still lets the user go back a page.
            if (pageNumber > 1) {
                vector.addElement(ItemFactory.createPreviousPageItem(this));
            }
            vector.addElement(ItemFactory.createCaption(Strings.translate("No Documents")));
        }
        if (vector.size() > 0) {
            ListItem[] items = new ListItem[vector.size()];
            vector.copyInto(items);
            menu = new ItemList(bounds[0], bounds[1], bounds[2], bounds[3], 0, 1, items);
            addItem(menu);
        }
    }

    public final void onShow() {
        M2CScreen screen = M2CScreen.getInstance();
        // Uses up the one-shot flag set by onResult, so returning from the file browser keeps the
        // download's loading sprite shown.
        if (suppressLoading) suppressLoading = false;
        else screen.setSpriteVisible(false);
        title = Strings.get("Documents");
        screen.setTitle(formatPageInfo(title, 20));
        screen.setKeyIcons(Command2.BACK, Command2.OPTIONS);
        super.onShow();
    }

    /**
     * Finds the selected document's position in items2 and restyles the menu row at that position:
     * kind 1 with a DELETED label after removal, otherwise the normal title with kind 0.
     */
    private void refreshDocumentRow() {
        if (items2 != null) {
            if (selectedItem != null && menu != null) {
                for (int index = 0; index < items2.length; index++) {
                    if (items2[index] == selectedItem) {
                        ListItem listItem;
                        if ((listItem = menu.getItem(index)) != null && listItem instanceof CommentItem) {
                            CommentItem commentItem = (CommentItem) listItem;
                            if (((MediaFile) selectedItem).deleted) {
                                commentItem.titleText.text = Strings.translate("DELETED");
                                commentItem.titleText.kind = 1;
                            } else {
                                commentItem.titleText.text = getDocumentTitle(index);
                                commentItem.titleText.kind = 0;
                            }
                            commentItem.updateVisibility();
                            commentItem.refresh();
                            menu.refresh();
                        }
                        // Stops at the first match, since only one entry can be the selected
                        // object.
                        return;
                    }
                }

            }
        }
    }

    public final void onResponse(String request, byte[] data) {
        String response;
        DocumentListScreen target = this;
        if (request.equals("REQUEST_GET_DOCUMENTS")) {
            response = new String(data);
            (target = new DocumentListScreen()).items2 = ResponseParser.getDocumentsArray(response);
            target.pageNumber = nextPageNumber;
            target.type = lastType;
            target.state = state;
            target.ownerId = ownerId;
            target.totalCount = ResponseParser.getTotalElementsCount(response);
            Navigator.navigate(target, nextPageNumber - pageNumber, true);
        } else if (request.equals("REQUEST_REMOVE_DOCUMENT")) {
            M2CScreen screen;
            (screen = M2CScreen.getInstance()).setSpriteVisible(false);
            response = new String(data);
            // The row is marked only when the server reports success. selectedItem is then
            // cleared, so a later action has to select a row again.
            if (ResponseParser.isResponseSuccess(response) && selectedItem != null) {
                ((MediaFile) selectedItem).deleted = true;
                target.refreshDocumentRow();
                target.selectedItem = null;
            }
        } else if (request.equals("REQUEST_SAVE_FILE")) {
            M2CScreen.getInstance().showDialog(Strings.get("File was saved"), 0, target);
        } else {
            M2CScreen.getInstance().setSpriteVisible(false);
        }
    }

    /**
     * Requests 20 documents at offset (pageNumber - step) * 20; for pageNumber 3 and step 1 that
     * is offset 40.
     */
    protected final void onPageChanged(int step) {
        M2CScreen.getInstance().setSpriteVisible(true);
        VkApi.getInstance().getDocs(ownerId, 20, (pageNumber - step) * 20, this);
    }

    /**
     * The Add row opens an upload screen. A document row either goes back to the picker caller
     * with the document (type 128) or opens the options menu at the row's centre. Always reports
     * the action as handled.
     */
    public final boolean handleItemAction(ListItem item) {
        if (!super.handleItemAction(item)) {
            int id;
            if ((id = item.kind) == -5) {
                UploadScreen uploadScreen;
                (uploadScreen = new UploadScreen()).uploadType = 0;
                Navigator.push(uploadScreen, true);
            }
            MediaFile document;
            if ((document = getSelectedDocument()) != null) {
                if (state != null && state.accepts(128)) {
                    state.onResult(document, 128);
                    if (state instanceof BaseScreen) {
                        Navigator.popTo((BaseScreen) state, true);
                    }
                } else {
                    M2CScreen.getInstance().openItemList(item.getCenterX(), item.getCenterY());
                }
            }
        }
        return true;
    }

    /**
     * Save and Open in Browser are offered for any selected document not yet deleted. Delete also
     * needs the document's userId to equal the current user's id.
     */
    public final Command2[] getCommands() {
        clearCommands();
        Command2 saveCommand = new Command2(Strings.get("Save"), Command2.SAVE);
        Command2 deleteCommand = new Command2(Strings.get("Delete"), Command2.DELETE);
        Command2 browserCommand = new Command2(Strings.get("Open in Browser"), Command2.OPEN_IN_BROWSER);
        MediaFile selected = null;
        if (menu != null && menu.getSelectedItem() instanceof CommentItem) {
            // A row's kind is its index in items2, and it is checked against the array bounds
            // before use.
            int position = menu.getSelected().kind;
            if (items2 != null && position >= 0 && position < items2.length) {
                selected = (MediaFile) items2[position];
            }
        }
        if (selected != null && !selected.deleted) {
            addCommand(saveCommand);
            addCommand(browserCommand);
        }
        if (selected != null && !selected.deleted && selected.userId != null && selected.userId.equals(VkApi.getInstance().currentUser.id)) {
            addCommand(deleteCommand);
        }
        return super.getCommands();
    }

    /**
     * Also stores the document in selectedItem as a side effect; onResult, refreshDocumentRow and
     * the remove response rely on this.
     */
    private MediaFile getSelectedDocument() {
        MediaFile document = null;
        int position;
        if (menu != null && menu.getSelected() instanceof CommentItem && (position = menu.getSelected().kind) >= 0 && position < items2.length) {
            selectedItem = items2[position];
            document = (MediaFile) selectedItem;
        }
        return document;
    }

    /**
     * Type 32 is the file browser's answer. The method remembers where to save next time, appends
     * the base name and extension (location) to the chosen path, and downloads from the document's
     * description value.
     */
    public final void onResult(Object result, int type) {
        if (type == 32) {
            PickerResult pickerResult = (PickerResult) result;
            if (pickerResult.isSelectedFolder) {
                this.savePath = pickerResult.path;
            } else {
                this.savePath = pickerResult.altPath;
            }
            MediaFile item = (MediaFile) this.selectedItem;
            pickerResult.path = new StringBuffer().append(pickerResult.path).append(item.getBaseName()).append(".").append(item.location).toString();
            M2CScreen.getInstance().setSpriteVisible(true);
            VkApi.getInstance().downloadFile(item.description, pickerResult, this);
            this.suppressLoading = true;
        }
    }

    /**
     * Only file browser results (type 32) are taken.
     */
    public final boolean accepts(int type) {
        if (type == 32) {
            return true;
        }
        return false;
    }

    public final void commandSelected(Command2 command) {
        MediaFile document;
        if (command.id == Command2.DELETE) {
            // Asks for confirmation first; the -6 flag lets alertDidDismissWithCommand recognise
            // this dialog.
            M2CScreen.getInstance().showDialog(Strings.get("Are you sure you want to remove this document?"), 2, -6, this);
        } else if (command.id == Command2.SAVE) {
            if ((document = getSelectedDocument()) != null) {
                FileBrowser fileBrowser;
                (fileBrowser = new FileBrowser()).selectMode = 0;
                fileBrowser.listener = this;
                // Reopens the browser at the previously used folder.
                if (savePath != null) {
                    fileBrowser.currentPath = savePath;
                    fileBrowser.reload();
                }
                Navigator.push(fileBrowser, true);
            }
        } else if (command.id == Command2.OPEN_IN_BROWSER && (document = getSelectedDocument()) != null) {
            M2CScreen.getInstance().setSpriteVisible(true);
            HttpRequest httpRequest;
            (httpRequest = new HttpRequest()).setType("GET");
            httpRequest.setName(document.description);
            ServerRequest request = new ServerRequest(httpRequest, this, "REQUEST_PROCESS_DOCUMENT_LINK");
            DownloadQueue.getInstance().addJob(request);
        }
    }

    public final void alertDidDismissWithCommand(Alert alert, int buttonIndex) {
        MediaFile document;
        // Only the confirming button (index 1) of the delete dialog sends the deletion, for the
        // row focused at that moment.
        if (alert.flags == -6 && buttonIndex == 1 && (document = this.getSelectedDocument()) != null) {
            M2CScreen.getInstance().setSpriteVisible(true);
            VkApi.getInstance().deleteDoc(document.id, document.userId, this);
        }
    }

    public final void onEvent(ServerRequest request, HttpResponse response) {
        // Any event or data arrival only hides the loading sprite.
        M2CScreen.getInstance().setSpriteVisible(false);
    }

    public final void onData(ServerRequest request, byte[] data) {
        M2CScreen.getInstance().setSpriteVisible(false);
    }

    /**
     * For the link request, reads up to 100 response header keys, matches location without regard
     * to case and passes its value to FBMidlet.processUrl. A header read error shows an Error
     * dialog. Returns false for this tag whether or not a location was found, and true for all
     * other requests.
     */
    public final boolean onConnect(ServerRequest request, HttpConnection connection) {
        String tag;
        if ((tag = request.getEntryId()).equals("REQUEST_PROCESS_DOCUMENT_LINK")) {
            M2CScreen.getInstance().setSpriteVisible(false);
            int index = 0;
            // Open the redirect target of the document link
            while (true) {
                try {
                    String headerFieldKey;
                    if (index < 100 && (headerFieldKey = connection.getHeaderFieldKey(index)) != null) {
                        if ((headerFieldKey = headerFieldKey.toLowerCase()).equals("location")) {
                            String headerField;
                            FBMidlet.processUrl(headerField = connection.getHeaderField(index));
                            return false;
                        }
                        index++;
                        continue;
                    }
                } catch (Exception e) {
                    M2CScreen.getInstance().showDialog(Strings.translate("Error"), 1, null);
                }
                break;
            }
            return false;
        }

        return true;
    }
}
