/*
 * List page that shows the owner's friend lists and, when one is picked, loads that list's
 * members. destroyItems rebuilds the menu. It makes one entry per FriendInfo in items2, with the
 * entry's kind holding the array index, or a "No Friend Lists" caption when items2 is null.
 * Picking an entry stores the matching FriendInfo in selectedItem, shows the busy sprite and
 * requests the friends filtered by that list's key. The response keyed "6" then opens a
 * UserListScreen carrying the list as its filter.
 */
package unnamed;

import com.vk.main.Icons;
import com.vk.main.M2CScreen;
import com.vk.main.Strings;

import java.util.Vector;

public final class FriendListsPage extends PagedListScreen
{
    /**
     * super.destroyItems disposes the previous menu first. Without it each rebuild would stack a
     * second ItemList on top of the old one.
     */
    public final void destroyItems() {
        super.destroyItems();
        final M2CScreen instance = M2CScreen.getInstance();
        final int[] contentBounds = instance.getContentBounds();
        final Vector<ListItem> vector = new Vector<ListItem>();
        // A null items2 means nothing was loaded. An empty array gives an empty menu rather than
        // the caption.
        if (this.items2 != null) {
            for (int i = 0; i < this.items2.length; ++i) {
                // The index i becomes the item's kind, which handleItemAction uses to find the
                // FriendInfo again.
                vector.addElement(new MenuItem(((FriendInfo)this.items2[i]).value, Icons.getImage(Icons.ICON_FRIEND_LIST), i, this));
            }
        }
        else {
            vector.addElement(ItemFactory.createCaption(Strings.translate("No Friend Lists")));
        }
        // Always true here, since either branch adds at least one element.
        if (vector.size() > 0) {
            final ListItem[] array = new ListItem[vector.size()];
            vector.copyInto(array);
            this.menu = new ItemList(contentBounds[0], contentBounds[1], contentBounds[2], contentBounds[3], 0, array);
            this.addItem(this.menu);
        }
    }
    
    public final void onShow() {
        final M2CScreen instance = M2CScreen.getInstance();
        instance.setSpriteVisible(false);
        instance.setTitle(Strings.getString("Friend Lists"));
        instance.setKeyIcons(Command2.ICON_BACK, 0);
        super.onShow();
    }
    
    @Override
    public final void onResponse(final String s, final byte[] array) {
        // "6" is the key this page matches for the friends request started in handleItemAction.
        // Any other key just hides the busy sprite.
        if (s.equals("6")) {
            final UserListScreen userListScreen = new UserListScreen();
            userListScreen.state = this.state;
            userListScreen.owner = this.owner;
            userListScreen.type = 4;
            userListScreen.filter = (FriendInfo)this.selectedItem;
            userListScreen.users = ResponseParser.getUsers(new String(array));
            Navigator.show(userListScreen, true);
        }
        else {
            // The sprite is hidden only on this branch. On the "6" branch the new screen takes
            // over the display.
            M2CScreen.getInstance().setSpriteVisible(false);
        }
    }
    
    @Override
    public final boolean handleItemAction(final ListItem listItem) {
        // kind is the index given in destroyItems. The range check also rejects captions and other
        // items with a negative kind.
        final int id = listItem.kind;
        // Without an owner there is no user id to query, so the tap is swallowed: true is still
        // returned and nothing happens.
        if (this.items2 != null && id >= 0 && id < this.items2.length && this.owner != null) {
            this.selectedItem = this.items2[id];
            M2CScreen.getInstance().setSpriteVisible(true);
            // Requests the first 20 friends (offset 0) with the listed fields, filtered by the
            // selected list's key. The reply arrives in onResponse.
            VkApi.getInstance().getFriends(this.owner.id, "online,first_name,last_name,uid", ((FriendInfo)this.selectedItem).key, 20, 0, this);
        }
        return true;
    }
}
