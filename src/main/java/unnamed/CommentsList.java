/*
 * Shows the comments on one post, 15 per page, and lets the user add, delete, restore or open the
 * author of a comment. Each page is its own CommentsList. A page change requests comments at the
 * new offset, and the "50" reply builds and pushes the next screen with the parsed entries,
 * profiles and total count. Rows are tagged with their index into pendingObjects, so commands map
 * the selected row back to its FileEntry. Delete and restore replies flip isLocal and redraw that
 * row in place. After a comment is added on page 1, only the newest comment is fetched and
 * appended.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import com.vk.main.ImageCache;
import com.vk.main.Localization;
import com.vk.main.MainScreen;

public final class CommentsList extends PagedListScreen {

    /**
     * The post whose comments are listed. Its link and title are the arguments to every comment
     * request, and title is also compared with the current user id to decide ownership.
     */
    ActionItem post;
    /**
     * Set while a single-comment fetch is outstanding, so the next "50" reply is appended to this
     * page instead of opening a new one.
     */
    private boolean pendingReload;

    private String describeComment(int index) {
        // Builds a row subtitle from the date formatted from mimeType, a newline, and the
        // HTML-stripped path text. If stripping yields null, only the date remains.
        FileEntry en = (FileEntry) pendingObjects[index];
        String text = en.path;
        text = TextMeasurer.stripHtml(text);
        text = "" + TimeFormat.formatDate(en.mimeType)
                + ((text != null) ? ("\n" + text) : "");
        return text;
    }

    public final void clearChildren() {
        super.clearChildren();

        MainScreen desktop = MainScreen.getInstance();
        int[] bounds = desktop.getContentBounds();
        Vector v = new Vector();

        // Add Comment appears only on page 1 and only when the owner's canPost is exactly "1". Its
        // tag -5 cannot collide with comment rows, whose tags start at 0.
        boolean canCreate = false;

        if (post != null && post.owner != null && post.owner.canPost != null) {
            canCreate = post.owner.canPost.equals("1");
        }

        if (currentPage == 1 && canCreate) {
            v.addElement(new MenuItem(Localization.translate("Add Comment"), ImageCache.getImage(ImageCache.ICON_COMMENTS),
                    -5, this));
        }

        if (pendingObjects != null) {
            if (currentPage > 1) {
                v.addElement(WidgetFactory.createPreviousButton(this));
            }
            // Each row is tagged with its index i. A comment marked isLocal shows DELETED instead
            // of its text.
            for (int i = 0; i < pendingObjects.length; i++) {
                FileEntry fe = (FileEntry) pendingObjects[i];
                v.addElement(WidgetFactory.createLabeledValue("" + getUserName(fe.fromId),
                        fe.isLocal ? Localization.translate("DELETED") : describeComment(i), null, i, this));
            }
            // With a known total (not -1), Next appears when more than currentPage*15 comments
            // exist: a total of 31 on page 2 gives 31 > 30, so Next is shown. Without a total,
            // Next appears whenever this page is full.
            if (totalItems != -1) {
                if (totalItems > currentPage * 15) {
                    v.addElement(WidgetFactory.createNextButton(this));
                }
            } else {
                if (pendingObjects.length >= 15) {
                    v.addElement(WidgetFactory.createNextButton(this));
                }
            }
        } else { // no comments
            if (currentPage > 1) {
                v.addElement(WidgetFactory.createPreviousButton(this));
            }
            v.addElement(WidgetFactory.createHeader(Localization.translate("No Comments")));
        }

        if (v.size() > 0) {
            Widget[] a = new Widget[v.size()];
            v.copyInto(a);
            itemList = new ItemList2(bounds[0], bounds[1], bounds[2], bounds[3],
                    0, 1, a);
            addChild(itemList);
        }
    }

    /**
     * Besides the title with page information, the soft keys become Reload and Back.
     */
    public final void onStop() {
        MainScreen desktop = MainScreen.getInstance();
        desktop.setSpinnerVisible(false);
        title = Localization.translate("Post Comments");
        desktop.setTitle(appendPageInfo(title, 15));
        desktop.setSoftKeyLabels(Localization.translate("Reload"), Localization.translate("Back"));
        super.onStop();
    }

    private void refreshComment() {
        // Finds the entry in extra by identity, takes the list widget at that same index and
        // rewrites its sub-label. Source is set to 1 for a deleted comment and 0 otherwise, then
        // the row is relaid out and the list redrawn. The search stops at the first match.
        if (!(pendingObjects == null || extra == null) && itemList != null) {
            for (int i = 0; i < pendingObjects.length; i++) {
                if (pendingObjects[i] == extra) {
                    Widget w = itemList.getItem(i);
                    if (w != null && w instanceof MediaRow) {
                        MediaRow row = (MediaRow) w;
                        if (((FileEntry) extra).isLocal) {
                            row.subLabel.name = Localization.translate("DELETED");
                            row.subLabel.source = 1;
                        } else {
                            row.subLabel.name = describeComment(i);
                            row.subLabel.source = 0;
                        }
                        row.updateVisibility();
                        row.onAction();
                        itemList.invalidate();
                    }
                    break;
                }
            }
        }
    }

    public final void onBytesReceived(String id, byte[] data) {

        if (id.equals("51")) {
            // On pages after the first, no fetch is made and only a confirmation message is shown.
            if (currentPage == 1) {
                // fetch only the newest comment and append it to this page
                VkApi.getInstance().getWallComments(post.link, post.title, 1,
                        0, this);
                pendingReload = true;
            } else {
                MainScreen desktop = MainScreen.getInstance();
                desktop.openScreen(Localization.translate("Your comment has been added"),
                        0, this);
            }
        } else if (id.equals("50")) {
            String res = new String(data);
            Hashtable b = ResponseParser.parsePostCommentsData(res);
            // Consumes the single-comment reply. The first entry and first profile are appended,
            // and the total is updated only if "count" parses; otherwise the old total stays. The
            // list and title are then refreshed, and the reply is expected to hold at least one
            // entry and one user.
            if (pendingReload) {
                pendingReload = false;
                if (b != null) {
                    FileEntry[] en = (FileEntry[]) b.get("data");
                    // user
                    UserProfile[] a = (UserProfile[]) b.get("users");

                    FileEntry e = en[0];
                    UserProfile user = a[0];

                    try {
                        totalItems = Long.parseLong((String) b.get("count"));
                    } catch (Exception ex) {
                    }

                    addPendingObject(e);
                    addParam(user);
                    clearChildren();
                    MainScreen.getInstance().setTitle(appendPageInfo(title, 15));
                }
            } else {
                // Any other "50" reply is a whole page. It becomes a new screen for targetPage,
                // pushed with the page difference so navigation knows the direction.
                CommentsList c = new CommentsList();
                c.currentPage = targetPage;
                c.post = post;
                if (b != null) {
                    c.pendingObjects = (FileEntry[]) b.get("data");
                    c.params = (UserProfile[]) b.get("users");
                    try {
                        c.totalItems = Long.parseLong((String) b.get("count"));
                    } catch (Exception ex) {
                    }
                }
                Navigator.push(c, targetPage - currentPage, true);
            }

        } else if (id.equals("52") && ResponseParser.isResponseSuccess(new String(data))) {
            // A successful "52" reply marks the entry in extra deleted and redraws its row.
            // Clearing extra afterwards keeps a later reply from touching the same entry.
            if (extra != null) {
                ((FileEntry) extra).isLocal = true;
                refreshComment();
                extra = null;
            }
            MainScreen.getInstance().setSpinnerVisible(false);

        } else if (id.equals("53") && ResponseParser.isResponseSuccess(new String(data))) {
            // A successful "53" reply reverses the deleted mark in the same way.
            if (extra != null) {
                ((FileEntry) extra).isLocal = false;
                refreshComment();
                extra = null;
            }
            MainScreen.getInstance().setSpinnerVisible(false);

        } else if (id.equals("REQUEST_GET_PROFILES_FULL")) {
            // A full-profile reply opens ProfileScreen only if parsing succeeded, but the spinner
            // is hidden either way.
            String response = new String(data);
            UserProfile user = ResponseParser.parseUserFullInfo(response);
            MainScreen.getInstance().setSpinnerVisible(false);
            if (user != null) {
                ProfileScreen ps = new ProfileScreen(user);
                Navigator.push(ps, true);
            }

        } else {
            // Any other reply, including a failed "52" or "53", only hides the spinner.
            MainScreen.getInstance().setSpinnerVisible(false);
        }
    }

    protected final void onStateChanged(int oldState) {
        MainScreen desktop = MainScreen.getInstance();
        desktop.setSpinnerVisible(true);
        // Requests 15 comments at an offset of (currentPage − oldState) * 15; with currentPage 3
        // and oldState 1 the offset is 30.
        VkApi.getInstance().getWallComments(post.link, post.title, 15, (currentPage -
                oldState) * 15, this);
    }

    public final boolean handlePageStep(Widget w) {
        // Paging buttons are handled by the base class first. Tag -5 opens ComposeForm in mode 7
        // for this post with this as listener, and a comment row opens the popup menu. The method
        // returns true in every case.
        if (!super.handlePageStep(w)) {
            int tag = w.tag;
            if (tag == -5) {
                ComposeForm c = new ComposeForm();
                c.mode = 7;
                c.target = post;
                c.listener = this;
                Navigator.push(c, true);
            } else if (pendingObjects != null && tag >= 0 && tag < pendingObjects.length) {
                MainScreen desktop = MainScreen.getInstance();
                desktop.openPopupMenu(w.getCenterX(), w.getCenterY());
            }
        }
        return true;
    }

    public final MenuCommand[] getCommands() {
        // Recomputes extra on every call, leaving it null when the selection is not a comment row.
        // Delete or Undo, chosen by isLocal, is offered only when the current user is post.title
        // or the comment's author, while Profile is offered for every comment row.
        prepareCommands();

        MenuCommand removePost = new MenuCommand(Localization.translate("Delete"), MenuCommand.DELETE);
        MenuCommand removePost2 = new MenuCommand(Localization.translate("Undo"), MenuCommand.UNDO);
        MenuCommand profile = new MenuCommand(Localization.translate("Profile"), MenuCommand.PROFILE);

        FileEntry e = null;

        if (itemList != null && itemList.getSelectedItem() instanceof MediaRow) {
            int tag = (itemList.getSelectedItem().tag);
            if (pendingObjects != null && (tag >= 0 && tag < pendingObjects.length)) {
                e = (FileEntry) pendingObjects[tag];
            }
        }

        if (e != null) {
            // only the post owner or the comment author may delete or restore
            if (post.title.equals(VkApi.getInstance().getUserId()) ||
                    (e.fromId.equals(VkApi.getInstance().getUserId()))) {

                if (e.isLocal) {
                    addCommand(removePost2);
                } else {
                    addCommand(removePost);
                }
            }
            addCommand(profile);
        }
        extra = e;
        return super.getCommands();
    }

    public final void onCommandChanged(MenuCommand c) {
        // Each command reads the selection again instead of relying on extra from getCommands. It
        // stores the chosen entry in extra so the matching reply can find it, then shows the
        // spinner until that reply arrives.
        if (c.id == MenuCommand.DELETE) {
            if (itemList != null && itemList.getSelectedItem() instanceof MediaRow) {
                int tag = (itemList.getSelectedItem().tag);
                if (tag >= 0 && tag < pendingObjects.length) {
                    extra = pendingObjects[tag];
                    MainScreen.getInstance().setSpinnerVisible(true);
                    VkApi.getInstance().deleteWallComment(post.title, ((FileEntry) extra).id, this);
                }
            }
        } else if (c.id == MenuCommand.UNDO) {
            if (itemList != null && itemList.getSelectedItem() instanceof MediaRow) {
                int tag = (itemList.getSelectedItem().tag);
                if (tag >= 0 && tag < pendingObjects.length) {
                    extra = pendingObjects[tag];
                    MainScreen.getInstance().setSpinnerVisible(true);
                    VkApi.getInstance().restoreWallComment(post.title, ((FileEntry) extra).id, this);
                }
            }
        } else if (c.id == MenuCommand.PROFILE) {
            //pick up the users id and get their info
            if (itemList != null && itemList.getSelectedItem() instanceof MediaRow) {
                int tag = (itemList.getSelectedItem().tag);
                if (tag >= 0 && tag < pendingObjects.length) {
                    extra = pendingObjects[tag];
                    MainScreen.getInstance().setSpinnerVisible(true);
                    VkApi.getInstance().getFullProfile(((FileEntry) extra).fromId, this);
                }
            }
        }
    }

    public final void destroy() {
        // The post reference is released before the base class cleanup runs.
        post = null;
        super.destroy();
    }
}
