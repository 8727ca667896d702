/*
 * Lists the tags on a photo or video and acts on the tagged people. destroyItems turns each Tag
 * into a CommentItem whose kind is its index in items2, so selection maps back correctly even
 * though the current user's tags are moved to the top. getCommands and commandSelected resolve the
 * selected row to a Tag to open a profile or start a message. onResponse drops a tag after a
 * successful removal and rebuilds the list.
 */
package unnamed;

import com.vk.main.DeviceConfig;
import com.vk.main.Icons;
import com.vk.main.M2CScreen;
import com.vk.main.Strings;
import java.util.Vector;

public final class UsersList extends PagedListScreen {

    /**
     * Rebuilds the menu from items2, with a No Tags label when items2 is null.
     */
    public final void destroyItems() {
        super.destroyItems();

        M2CScreen screen = M2CScreen.getInstance();
        int[] contentBounds = screen.getContentBounds();
        
        Vector items = new Vector();        
        if (items2 != null) {

            for (int i = 0; i < items2.length; i++) {
                CommentItem item;
            
                int bgColor = 0xffffff;
                // Only a highlighted value of exactly "1" changes the background colour.
                if ((((Tag)items2[i]).highlighted != null) && ((Tag)items2[i]).highlighted.equals("1")) {
                    bgColor = 15200761;
                }

                (item = new CommentItem(0, 0, M2CScreen.getInstance().getContentBounds()[2], 0, 1)).state = 2;
                item.bgColor = bgColor;
                item.icon = Icons.getIcon(Icons.TAG);
                // kind holds the index into items2, not the menu position; the two differ once
                // rows are reordered.
                item.kind = i;
                item.listener = this;           
                item.titleText.text = ((Tag)items2[i]).name;
                item.normalTextColor = 2840698;
                item.titleText.font = DeviceConfig.getInstance().getBoldFont();
                item.updateVisibility();
                item.refresh();

                // insertElementAt(0) puts the current user's tags first, so several of them end up
                // in reverse order.
                if ((((Tag)items2[i]).userId == null) || !((Tag)items2[i]).userId.equals(VkApi.getInstance().currentUser.name)) {
                    items.addElement(item);
                } else {
                    items.insertElementAt(item, 0);
                }
            }
        }  else {            
            items.addElement(ItemFactory.createCaption(Strings.translate("No Tags")));
        }

        if (items.size() > 0) {
            ListItem[] list = new ListItem[items.size()];
            items.copyInto(list);
            menu = new ItemList(contentBounds[0], contentBounds[1], contentBounds[2], contentBounds[3], 0, list);
            addItem(menu);
        }
    }

    /**
     * The title depends on type: 2 for video, 1 for photo, and anything else the general tagged
     * list.
     */
    public final void onShow() {
        M2CScreen screen = M2CScreen.getInstance();
        
        String title = Strings.localize("Tagged List");
        switch (type) {
            case 2:
                title = Strings.localize("Tagged on Video");
                break;
            case 1:
                title = Strings.localize("Tagged on Photo");
                break;
        }

        if (items2 != null) {
            // The page info shows the number of tags; with a null items2 the bare title is used.
            screen.setTitle(formatPageInfo(title, items2.length));
        } else {
            screen.setTitle(title);
        }
        screen.setSpriteVisible(false);
        screen.setKeyIcons(Command2.ICON_LEFT, 0);
        
        super.onShow();
    }

    public final boolean handleItemAction(ListItem item) {
        if (!super.handleItemAction(item)) {
            if ((items2 != null) && (item.kind >= 0) && (item.kind < items2.length)) {
                M2CScreen.getInstance().openItemList(item.getCenterX(), item.getCenterY());
            }
        }
        return true;
    }
    
    public final void onResponse(String requestId, byte[] rawData) {
        if ((requestId == "REQUEST_VIDEO_REMOVE_TAG") ||
            (requestId == "44"))
        {
            M2CScreen.getInstance().setSpriteVisible(false);
            // The sprite is hidden first either way. On a successful removal the stored tag is
            // removed and the list rebuilt.
            if (ResponseParser.isResponseSuccess(new String(rawData))) {
                removeItem(selectedItem);
                destroyItems();
            }
        } else if (requestId.equals("REQUEST_GET_PROFILES_FULL")) {
            User user = ResponseParser.getUserFullInfo(new String(rawData));
            M2CScreen.getInstance().setSpriteVisible(false);
            if (user != null) {
                ProfileScreen profileScreen = new ProfileScreen(user);
                Navigator.push(profileScreen, true);
            }
        } else {
            M2CScreen.getInstance().setSpriteVisible(false);
        }
    }

    /**
     * Send a Message and Profile are offered only for tags of another user, whose userId is
     * neither null, "0" nor the current user's name.
     */
    public final Command2[] getCommands() {
        clearCommands();

        Command2 sendMessageCmd = new Command2(Strings.translate("Send a Message"), Command2.SEND_MESSAGE);
        Command2 profileCmd = new Command2(Strings.translate("Profile"), Command2.PROFILE);

        Tag tag = null;
        int selectedItem = -1;
        if ((menu != null) && (menu.getSelectedItem() instanceof CommentItem)) {
            if ((selectedItem = menu.getSelectedItem().kind) >= 0) {
                if ((items2 != null) && (selectedItem < items2.length)) {
                    tag = (Tag)items2[selectedItem];
                }
            }
        }

        if ((tag != null)) {
            if ((tag.userId != null) && (!tag.userId.equals("0")) && (!tag.userId.equals(VkApi.getInstance().currentUser.name))) {
                addCommand(sendMessageCmd);
                addCommand(profileCmd);
            }
        }

        // The selected Tag, or null, is kept in the selectedItem field; the local int above
        // shadows it.
        this.selectedItem = tag;
        return super.getCommands();
    }

    /**
     * Resolves the selection again from the menu instead of using the field set by getCommands,
     * then stores it before acting.
     */
    public final void commandSelected(Command2 command) {
        if (command.kind == Command2.PROFILE) {
            if ((menu != null) && (menu.getSelectedItem() instanceof CommentItem)) {
                int selectedItem = -1;
                if ((selectedItem = menu.getSelectedItem().kind) >= 0) {
                    if (selectedItem < items2.length) {
                        this.selectedItem = items2[selectedItem];
                        M2CScreen.getInstance().setSpriteVisible(true);
                        VkApi.getInstance().getFullProfile(((Tag) this.selectedItem).userId, this);
                    }
                }
            }
        } else if (command.kind == Command2.SEND_MESSAGE) {
            int selectedItem = -1;
            if ((menu != null) && (menu.getSelectedItem() instanceof CommentItem)) {
                if ((selectedItem = menu.getSelectedItem().kind) >= 0) {
                    if (selectedItem < items2.length) {                       
                        this.selectedItem = items2[selectedItem];

                        // The message page gets a User holding only the tagged id as name and id and the
                        // tag name as firstName.
                        User user = new User();
                        user.name = user.id = ((Tag)this.selectedItem).userId;
                        user.firstName = ((Tag)this.selectedItem).name;
                        
                        AddCommentPage commentPage = new AddCommentPage();
                        commentPage.mode = 1;
                        commentPage.user = user;
                        commentPage.listener = this;
                        Navigator.push(commentPage, true);
                    }
                }
            }
        }

    }
}
