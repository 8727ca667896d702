/*
 * Shows one page of up to 20 comments on a wall post. Page 1 gets an Add Comment row when the post
 * allows it, and there are previous and next rows for paging. Requests go out through VkApi with
 * this screen as listener, and every reply arrives in onResponse keyed by request id: comment
 * pages, the result of adding, deleting or restoring a comment, and a full profile. Paging opens a
 * new CommentsScreen for each page rather than reloading this one. getCommands stores the chosen
 * comment in selectedItem, and the delete and restore replies act on that field.
 */
package unnamed;

import com.vk.main.Icons;
import com.vk.main.M2CScreen;
import com.vk.main.Strings;
import java.util.Hashtable;
import java.util.Vector;

public final class CommentsScreen extends PagedListScreen {

    /**
     * The post whose comments are shown. Its title and author go to getWallComments, its author
     * goes to delete and restore, and its owner.second decides whether adding is allowed.
     */
    DataRecord         post;
    /**
     * Set after an add on page 1, so the next "50" reply is taken as a one-comment refresh rather
     * than a new page.
     */
    private boolean pendingAdd;

    /**
     * Builds a comment's subtitle: the formatted date, then the HTML-stripped text on its own line
     * when there is any.
     */
    private String commentText(int i) {
        String text = TextMeasurer.stripHtml(((PostComment)items2[i]).text);
        String sDate = DateFormat.formatDateTime(((PostComment)items2[i]).date);
        return "" + sDate + (text != null ? "\n" + text : "");
    }

    public final void destroyItems() {
        super.destroyItems();
        int[] v = M2CScreen.getInstance().getContentBounds();
        Vector items = new Vector();
        boolean commentsAllowed = false;
        if (post != null && post.owner != null && post.owner.second != null) {
            commentsAllowed = post.owner.second.equals("1");
        }
        // The add row uses kind -5 so it cannot collide with comment rows, whose kind is their
        // index in items2.
        if (pageNumber == 1 && commentsAllowed) {
            items.addElement(new MenuItem(Strings.translate("Add Comment"),
                    Icons.getIcon(Icons.ICON_ADD), -5, this));
        }
        if (items2 != null) {
            if (pageNumber > 1) {
                items.addElement(ItemFactory.createPrevItem(this));
            }
            for (int i = 0; i < items2.length; ++i) {
                CommentItem item = ItemFactory.createLabeledValue(
                        ""
                        + getUserName(((PostComment)items2[i]).fromId), commentText
                        (i), null, i, this);
                // A deleted comment keeps its row, with the subtitle replaced by DELETED, so Undo
                // can still reach it.
                if (((PostComment)items2[i]).deleted) {
                    item.subtitleText.text = Strings.translate("DELETED");
                    item.subtitleText.kind = 1;
                    item.updateVisibility();
                    item.refresh();
                }
                items.addElement(item);
            }
            // With a known total, the next row appears when comments remain past this page: on
            // page 2 with a total of 45, 45 > 40. With a total of -1, a full page of 20 counts as
            // a sign there may be more.
            if (totalCount != -1) {
                if (totalCount > (pageNumber * 20)) {
                    items.addElement(ItemFactory.createNextItem(this));
                }
            } else {
                if (items2.length >= 20) {
                    items.addElement(ItemFactory.createNextItem(this));
                }
            }
        } else {
            if (pageNumber > 1) {
                items.addElement(ItemFactory.createPrevItem(this));
            }
            // A null items2 shows a header instead of comment rows.
            items.addElement(ItemFactory.createHeader(Strings.translate("No Comments")));
        }
        if (items.size() > 0) {
            ListItem [] temp = new ListItem[items.size()];
            items.copyInto(temp);
            this.menu = new ItemList(v[0], v[1], v[2], v[3],
                0, 1, temp);
            addItem(this.menu);
        }
    }

    public final void onShow() {
        M2CScreen main = M2CScreen.getInstance();
        main.setSpriteVisible(false);
        title = Strings.localize("Post Comments");
        main.setTitle(formatPageInfo(title, 20));
        main.setKeyIcons(Command2.ICON_LEFT, Command2.ICON_OK);
        super.onShow();
    }

    /**
     * Updates the row of selectedItem after a delete or restore reply. It finds the record's index
     * in items2 by identity, takes the menu row at that same index, and shows either DELETED or
     * the comment text again.
     */
    private void refreshItem() {
        if (items2 == null || selectedItem == null || menu == null) {
            return;
        }
        for (int i = 0; i < items2.length; ++i) {
            if (items2[i] == selectedItem) {
                ListItem item = menu.getItem(i);
                if (item != null && item instanceof CommentItem) {
                    CommentItem ci = (CommentItem)item;
                    if (((PostComment)selectedItem).deleted) {
                        ci.subtitleText.text = Strings.translate("DELETED");
                        ci.subtitleText.kind = 1;
                    } else {
                        ci.subtitleText.text = commentText(i);
                        ci.subtitleText.kind = 0;
                    }
                    ci.updateVisibility();
                    ci.refresh();
                    menu.refresh();
                }
                break;
            }
        }
    }

    public final void onResponse(String id, byte[] response) {
        // On page 1, a "51" reply fetches only the newest comment (count 1, offset 0) and sets
        // pendingAdd. On later pages only a confirmation dialog is shown.
        if (id.equals("51")) {
            if (pageNumber == 1) {
                // reload the first comment to show the one just added
                VkApi.getInstance().getWallComments(post.title, post.author, 1, 0, this);
                pendingAdd = true;
            } else {
                M2CScreen.getInstance().showDialog(
                    Strings.localize(
                    "Your comment has been added"),
                    0, this);
            }
        } else if (id.equals("50")) {
            Hashtable items = ResponseParser.getPostCommentsData(new String(
                    response));
            if (pendingAdd) {
                pendingAdd = false;
                if (items != null) {
                    // Takes the first comment and first user from the one-comment reply. If the
                    // count fails to parse, totalCount keeps its old value.
                    PostComment c = ((PostComment[])items.get("data"))[0];
                    User u = ((User[])items.get("users"))[0];
                    try {
                        totalCount = Long.parseLong((String)items.get("count"));
                    } catch (Exception e) {
                    }
                    addItem(c);
                    addUser(u);
                    destroyItems();
                    // The title is set again because totalCount may have changed.
                    M2CScreen.getInstance().setTitle(formatPageInfo(title,
                            20));
                }
            } else {
                // Any other comment page opens as a new screen at nextPageNumber, and the page
                // step is passed to Navigator.show. A reply with no data leaves the new screen
                // without items, so it shows No Comments.
                CommentsScreen next = new CommentsScreen();
                next.pageNumber = this.nextPageNumber;
                next.post = post;
                if (items != null) {
                    next.items2 = (PostComment[])items.get("data");
                    next.users = (User[])items.get("users");
                    try {
                        next.totalCount = Long.parseLong((String)items.get("count"));
                    } catch (Exception e) {
                    }
                }
                Navigator.show(next, nextPageNumber - pageNumber, true);
            }
        } else if (id.equals("52") && ResponseParser.isResponseSuccess(new String(response))) {
            if (selectedItem != null) {
                ((PostComment)selectedItem).deleted = true;
                refreshItem();
                selectedItem = null;
            }
            M2CScreen.getInstance().setSpriteVisible(false);
        } else if (id.equals("53") && ResponseParser.isResponseSuccess(new String(response))) {
            if (selectedItem != null) {
                ((PostComment)selectedItem).deleted = false;
                refreshItem();
                selectedItem = null;
            }
            M2CScreen.getInstance().setSpriteVisible(false);
        } else if (id.equals("REQUEST_GET_PROFILES_FULL")) {
            User user = ResponseParser.getUserFullInfo(new String(response));
            M2CScreen.getInstance().setSpriteVisible(false);
            if (user != null) {
                Navigator.show(new ProfileScreen(user), true);
            }
        } else {
            M2CScreen.getInstance().setSpriteVisible(false);
        }
    }

    /**
     * Requests 20 comments from offset (pageNumber - direction) * 20; for example, pageNumber 3
     * and direction 1 give offset 40.
     */
    protected final void onPageChanged(int direction) {
        M2CScreen.getInstance().setSpriteVisible(true);
        VkApi.getInstance().getWallComments(post.title, post.author,
                                            20, (pageNumber -
                direction) * 20, this);
    }

    public final boolean handleItemAction(ListItem item) {
        // Rows the superclass handles are not processed again here.
        if (!super.handleItemAction(item)) {
            int id = item.kind;
            if (id == -5) {
                AddCommentPage acp = new AddCommentPage();
                acp.mode = 7;
                acp.post = this.post;
                acp.listener = this;
                Navigator.show(acp, true);
            } else if (items2 != null && id >= 0 && id < items2.length) {
                M2CScreen.getInstance().openItemList(item.getX(), item.getY());
            }
        }
        return true;
    }

    public final Command2[] getCommands() {
        clearCommands();
        Command2 deleteCmd = new Command2(Strings.localize("Delete"),
                                          Command2.DELETE);
        Command2 undoCmd = new Command2(Strings.localize("Undo"), Command2.UNDO);
        Command2 profileCmd = new Command2(Strings.localize("Profile"),
                                           Command2.PROFILE);
        PostComment item = null;
        if (menu != null && menu.getSelectedItem() instanceof CommentItem) {
            int index = menu.getSelected().kind;
            if (items2 != null && index >= 0 && index < items2.length) {
                item = (PostComment)items2[index];
            }
        }
        if (item != null) {
            // Delete or Undo is offered only when the current user wrote the post or the comment,
            // and the deleted flag picks which one. Profile is offered for any comment row.
            if (post.author.equals(VkApi.getInstance().getUserId()) ||
                    item.fromId.equals(VkApi.getInstance().getUserId())) {
                if (item.deleted) {
                    addCommand(undoCmd);
                } else {
                    addCommand(deleteCmd);
                }
            }
            addCommand(profileCmd);
        }
        // Reset on every call, becoming null when no comment row is selected.
        selectedItem = item;
        return super.getCommands();
    }

    public final void commandSelected(Command2 c) {
        // Each command reads the selected row again instead of using selectedItem, then shows the
        // sprite and sends its request. The reply is handled in onResponse.
        if (c.kind == Command2.DELETE) {
            if (menu != null &&
                    menu.getSelectedItem() instanceof CommentItem) {
                int index = menu.getSelected().kind;
                if (index >= 0 && index < items2.length) {
                    selectedItem = items2[index];
                    M2CScreen.getInstance().setSpriteVisible(true);
                    VkApi.getInstance().deleteWallComment(post.author,
                            ((PostComment)selectedItem).id, this);
                }
            }
        } else if (c.kind == Command2.UNDO) {
            if (menu != null &&
                    menu.getSelectedItem() instanceof CommentItem) {
                int index = menu.getSelected().kind;
                if (index >= 0 && index < items2.length) {
                    selectedItem = items2[index];
                    M2CScreen.getInstance().setSpriteVisible(true);
                    VkApi.getInstance().restoreWallComment(post.author,
                            ((PostComment)selectedItem).id, this);
                }
            }
        } else if (c.kind == Command2.PROFILE) {
            if (menu != null &&
                    menu.getSelectedItem() instanceof CommentItem) {
                int index = menu.getSelected().kind;
                if (index >= 0 && index < items2.length) {
                    selectedItem = items2[index];
                    M2CScreen.getInstance().setSpriteVisible(true);
                    VkApi.getInstance().getFullProfile(((PostComment)selectedItem).fromId,
                            this);
                }
            }
        }
    }

    public final void releaseAll() {
        // Drops the post reference before the superclass releases the rest.
        post = null;
        super.releaseAll();
    }
}
