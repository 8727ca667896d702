/*
 * Shows a list of user tags and lets the user open a tagged person's profile or message them. Each
 * tag is an Attribute whose key is a user id, whose data is the name shown and whose label is a
 * highlight flag. clearChildren rebuilds the rows from pendingObjects, onStop sets the title and
 * soft keys, and getCommands offers commands for the focused row. The selected Attribute is kept
 * in extra, which getCommands, onCommandChanged and onBytesReceived share. Network responses hide
 * the spinner and then either remove that tag and rebuild the list, or open the fetched profile.
 */
package unnamed;

import java.util.Vector;

public final class TaggedListScreen extends PagedListScreen {
    /**
     * Rebuilds the whole list on each call. Each row's tag is its index in pendingObjects, not its
     * place in the list, so it still finds the right Attribute after the current user's row moves
     * to the top. A null pendingObjects shows a "No Tags" header, while an empty array adds no
     * list at all.
     */
    public final void clearChildren() {
        super.clearChildren();

        com.vk.main.MainScreen instance = com.vk.main.MainScreen.getInstance();

        int[] contentBounds = instance.getContentBounds();
        Vector pendingRows = new Vector();
        if (pendingObjects != null) {
            for (int i = 0; i < pendingObjects.length; i++) {
                Attribute userTag = (Attribute) pendingObjects[i];
                int rowColor = 0xFFFFFF;
                // Rows whose label is "1" get a tinted background instead of white.
                if (userTag.label != null && userTag.label.equals("1")) {
                    rowColor = 0xE7F1F9;
                }

                MediaRow row = new MediaRow(0, 0, com.vk.main.MainScreen.getInstance().getContentBounds()[2], 0, 1);
                row.state = 2;
                row.color = rowColor;
                row.icon = com.vk.main.ImageCache.getImage(com.vk.main.ImageCache.ICON_USER);
                row.tag = i;
                row.listener = this;
                row.titleLabel.text = userTag.data;
                row.textColor = 0x2B587A;
                row.titleLabel.font = com.vk.main.Platform.getInstance().getBoldFont();
                row.updateVisibility();
                row.onAction();

                // The current user's own tag goes to the top of the list
                if (userTag.key.equals(VkApi.getInstance().banerInfo.userId)) {
                    // When several entries match, each one is inserted at the front, so the last
                    // one found ends up first.
                    pendingRows.insertElementAt(row, 0);
                } else {
                    pendingRows.addElement(row);
                }
            }
        } else {
            pendingRows.addElement(WidgetFactory.createHeader(com.vk.main.Localization.translate("No Tags")));
        }

        if (pendingRows.size() > 0) {
            Widget[] rowArray = new Widget[pendingRows.size()];
            pendingRows.copyInto(rowArray);
            itemList = new ItemList2(contentBounds[0], contentBounds[1], contentBounds[2], contentBounds[3], 0, rowArray);
            addChild(itemList);
        }
    }

    public final void onStop() {
        com.vk.main.MainScreen instance = com.vk.main.MainScreen.getInstance();

        String screenTitle = null;
        // pageCount chooses the title: 1 gives photo tags, 2 gives video tags and any other value
        // a generic list title. When entries exist, appendPageInfo adds their count to it.
        if (pageCount == 1) {
            screenTitle = com.vk.main.Localization.translate("Tagged on Photo");
        } else if (pageCount == 2) {
            screenTitle = com.vk.main.Localization.translate("Tagged on Video");
        } else {
            screenTitle = com.vk.main.Localization.translate("Tagged List");
        }
        if (pendingObjects != null) {
            screenTitle = appendPageInfo(screenTitle, pendingObjects.length);
            instance.setTitle(screenTitle);
        } else {
            instance.setTitle(screenTitle);
        }

        instance.setSpinnerVisible(false);
        instance.setSoftKeyLabels(null, com.vk.main.Localization.translate("Back"));

        super.onStop();
    }

    /**
     * When the parent does not handle the command, a tap on a row with a valid index opens the
     * popup menu at that row's center; either way the method returns true.
     */
    public final boolean onCommand(Widget caller) {
        boolean handled = super.onCommand(caller);
        if (!handled) {
            int index = caller.tag;
            if (pendingObjects != null && index >= 0 && index < pendingObjects.length) {
                com.vk.main.MainScreen instance = com.vk.main.MainScreen.getInstance();
                instance.openPopupMenu(caller.getCenterX(), caller.getCenterY());
            }
            return true;
        }
        return handled;
    }

    public final void onBytesReceived(String requestId, byte[] data) {
        // The removal response hides the spinner and, on success, drops the Attribute held in
        // extra and rebuilds the rows; any other unrecognized id only hides the spinner.
        if (requestId == "REQUEST_VIDEO_REMOVE_TAG" || requestId == "44") {
            com.vk.main.MainScreen.getInstance().setSpinnerVisible(false);
            boolean success = ResponseParser.isResponseSuccess(new String(data));
            if (success) {
                removePendingObject(extra);
                clearChildren();
            }
        } else if (requestId.equals("REQUEST_GET_PROFILES_FULL")) {
            String payload = new String(data);
            UserProfile profile = ResponseParser.parseUserFullInfo(payload);
            com.vk.main.MainScreen.getInstance().setSpinnerVisible(false);
            // A null parse result opens nothing, so the user stays on this screen.
            if (profile != null) {
                ProfileScreen screen = new ProfileScreen(profile);
                NavigationController.push(screen, true);
            }
        } else {
            com.vk.main.MainScreen.getInstance().setSpinnerVisible(false);
        }
    }

    /**
     * Rebuilds the command set on each call. Message and profile commands appear only for a row
     * whose key is neither "0" nor the current user's id. extra is overwritten every time, with
     * null when no row is selected, so later actions apply to the row that was focused when the
     * menu was built.
     */
    public final ItemIds[] getCommands() {
        clearCommands();

        ItemIds sendMessage = new ItemIds(com.vk.main.Localization.translate("Send a Message"), ItemIds.idFour);
        ItemIds viewProfile = new ItemIds(com.vk.main.Localization.translate("Profile"), ItemIds.idFive);

        Attribute selected = null;
        if (itemList != null && itemList.getCurrentItem() instanceof MediaRow) {
            int idx = itemList.getCurrentItem().tag;
            if (pendingObjects != null && idx >= 0 && idx < pendingObjects.length) {
                selected = (Attribute) pendingObjects[idx];
            }
        }

        if (selected != null && selected.key != null) {
            boolean isSelf = selected.key.equals("0") || selected.key.equals(VkApi.getInstance().banerInfo.userId);
            if (!isSelf) {
                addCommand(sendMessage);
                addCommand(viewProfile);
            }
        }

        extra = selected;
        return super.getCommands();
    }

    public final void onCommandChanged(ItemIds command) {
        // Profile shows the spinner, which onBytesReceived hides, and requests the full profile
        // for the focused row's key with this screen as listener.
        if (command.id == ItemIds.idFive) {
            if (itemList != null && itemList.getCurrentItem() instanceof MediaRow) {
                int idx = itemList.getCurrentItem().tag;
                if (idx >= 0 && idx < pendingObjects.length) {
                    extra = pendingObjects[idx];
                    com.vk.main.MainScreen.getInstance().setSpinnerVisible(true);
                    Attribute attr = (Attribute) extra;
                    VkApi.getInstance().getFullProfile(attr.key, this);
                }
            }
        } else if (command.id == ItemIds.idFour) {
            if (itemList != null && itemList.getCurrentItem() instanceof MediaRow) {
                int idx = itemList.getCurrentItem().tag;
                if (idx >= 0 && idx < pendingObjects.length) {
                    extra = pendingObjects[idx];

                    // Send a Message opens a compose form in mode 1 addressed to the row, using
                    // its key as the user id and its data as the name.
                    UserProfile recipient = new UserProfile();
                    Attribute attr = (Attribute) extra;
                    recipient.userId = attr.key;
                    recipient.userName = attr.data;

                    ComposeForm composeForm = new ComposeForm();
                    composeForm.mode = 1;
                    composeForm.recipient = recipient;
                    composeForm.listener = this;
                    NavigationController.push(composeForm, true);
                }
            }
        }
    }
}
