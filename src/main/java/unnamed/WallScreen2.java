/*
 * Presents a three-entry wall menu for a target that is a User or a Tab: all posts (kind 2), the
 * target's own posts (kind 1) and a new post (kind 3). Kinds 1 and 2 record a mode of 2 or 1 and
 * fetch 20 wall entries from offset 0. onResponse for "45" then parses them into a new WallScreen
 * whose type is that mode. Kind 3 opens an AddCommentPage with this screen as listener, and "46"
 * confirms the post. Each time, the owner id sent is the target's title, prefixed with a minus
 * when isEnabled() is true.
 */
package unnamed;

import com.vk.main.Icons;
import com.vk.main.M2CScreen;
import com.vk.main.Strings;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class WallScreen2 extends BaseScreen2
{
    /**
     * Either a User or a Tab; any other TitledItem type leaves the own-posts entry with a null
     * title and image.
     */
    public TitledItem target;

    public WallScreen2() {
    }
    
    public final void destroyItems() {
        super.destroyItems();
        final M2CScreen screen = M2CScreen.getInstance();
        final int[] bounds = screen.getContentBounds();
        final Vector vec = new Vector();
        String title = null;
        Image image = null;
        if (this.target instanceof User) {
            final User target = (User)this.target;
            // The logged-in user's own wall, and any user without a display name, get the generic
            // label.
            if (target.id.equals(VkApi.getInstance().getUserId()) || target.getDisplayName() == null) {
                title = Strings.localize("My Posts");
            }
            else {
                title = new StringBuffer().append(Strings.translate("Posts")).append(" ").append(target.getDisplayName()).toString();
            }
            image = Icons.getIcon(Icons.MY_POSTS);
        }
        else if (this.target instanceof Tab) {
            title = Strings.localize("Group Posts");
            image = Icons.getIcon(Icons.GROUP);
        }
        // The own-posts entry is built first but added second, so the list order is all posts, own
        // posts, new post.
        final MenuItem ownPostsItem = new MenuItem(title, image, 1, this);
        vec.addElement(new MenuItem(Strings.translate("All Posts"), Icons.getImage(Icons.ALL_POSTS), 2, this));
        vec.addElement(ownPostsItem);
        vec.addElement(new MenuItem(Strings.translate("New Post"), Icons.getImage(Icons.ADD), 3, this));
        final ListItem[] tmp = new ListItem[vec.size()];
        vec.copyInto(tmp);
        this.addItem(new ItemList(bounds[0], bounds[1], bounds[2], bounds[3], 0, tmp));
    }
    
    public final boolean handleItemAction(final ListItem listItem) {
        switch (listItem.kind) {
            case 1: {
                // onResponse reads mode back as the new WallScreen's type, so it has to be set
                // before the request goes out.
                super.mode = 2;
                M2CScreen.getInstance().setSpriteVisible(true);
                final VkApi instance = VkApi.getInstance();
                String s;
                // Example: a title of "15" becomes "-15" when isEnabled() returns true and stays
                // "15" otherwise.
                if (this.target.isEnabled()) {
                    s = String.valueOf(String.valueOf(new StringBuffer().append("-"))) + this.target.getTitle();
                }
                else {
                    s = this.target.getTitle();
                }
                // Passes "owner", a count of 20 and offset 0; the result arrives in onResponse
                // with command "45".
                instance.getWall(s, "owner", 20, 0, this);
                break;
            }
            case 2: {
                super.mode = 1;
                M2CScreen.getInstance().setSpriteVisible(true);
                final VkApi instance2 = VkApi.getInstance();
                String s2;
                if (this.target.isEnabled()) {
                    s2 = String.valueOf(String.valueOf(new StringBuffer().append("-"))) + this.target.getTitle();
                }
                else {
                    s2 = this.target.getTitle();
                }
                // Same request as kind 1, but with "all" in place of "owner".
                instance2.getWall(s2, "all", 20, 0, this);
                break;
            }
            case 3: {
                final AddCommentPage addCommentPage = new AddCommentPage();
                addCommentPage.mode = 6;
                addCommentPage.listener = this;
                final User owner = new User();
                // The new post targets the same owner id built for the two fetch cases.
                if (this.target.isEnabled()) {
                    owner.id = String.valueOf(String.valueOf(new StringBuffer().append("-"))) + this.target.getTitle();
                }
                else {
                    owner.id = this.target.getTitle();
                }
                addCommentPage.user = owner;
                Navigator.show(addCommentPage, true);
                break;
            }
        }
        return true;
    }
    
    public final void onResponse(final String s, final byte[] array) {
        // Command "45" carries the wall posts; the new screen starts on page 1, and its data,
        // users, groups and total count come from the parsed table.
        if (s.equals("45")) {
            final Hashtable wallPostsData = ResponseParser.getWallPostsData(new String(array));
            final WallScreen wallScreen = new WallScreen();
            wallScreen.pageNumber = 1;
            wallScreen.type = super.mode;
            wallScreen.owner3 = this.target;
            if (wallPostsData != null) {
                wallScreen.items2 = (DataRecord[])wallPostsData.get("data");
                wallScreen.users = (User[])wallPostsData.get("users");
                wallScreen.groups = (Tab[])wallPostsData.get("groups");
                // A missing or non-numeric count is ignored, leaving the WallScreen's own
                // totalCount as it was.
                try {
                    wallScreen.totalCount = Long.parseLong((String)wallPostsData.get("count"));
                }
                catch (Exception ex) {}
            }
            Navigator.show(wallScreen, true);
        }
        else if (s.equals("46")) {
            // Command "46" acknowledges a sent post with a dialog that reports back to this
            // screen.
            M2CScreen.getInstance().showDialog(Strings.localize("Your post has been sent"), 0, this);
        }
        else {
            // Any other command just hides the sprite.
            M2CScreen.getInstance().setSpriteVisible(false);
        }
    }
    
    public final void onShow() {
        M2CScreen.getInstance().setSpriteVisible(false);
        M2CScreen.getInstance().setTitle(Strings.localize("Wall"));
        M2CScreen.getInstance().setKeyIcons(Command2.BACK, 0);
        super.onShow();
    }
    
    public final void onKeyEvent(final int n) {
        switch (n) {
            // -6 goes back, and every other key goes to the superclass.
            case -6: {
                Navigator.back(true);
                break;
            }
            default: {
                super.onKeyEvent(n);
                break;
            }
        }
    }
}
