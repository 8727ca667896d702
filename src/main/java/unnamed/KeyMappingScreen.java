/*
 * Walks the user through pressing nine keys in turn and stores their codes as the key mapping.
 * promptIndex drives the flow: -1 waits for a start key, 0 to 8 record one key each into keyCodes,
 * and 9 waits for the store or leave key. Each step calls destroyItems to redraw the prompt.
 * Storing writes the codes to Settings, saves them and reloads the device key codes before going
 * back.
 */
package unnamed;

import com.vk.main.DeviceConfig;
import com.vk.main.M2CScreen;
import com.vk.main.Settings;
import com.vk.main.Strings;

import java.util.Vector;

public final class KeyMappingScreen extends BaseScreen {

    private int[] keyCodes;
    private String currentPrompt;
    private int promptIndex;

    /**
     * Indexed by promptIndex + 1, so the entry at index 1 (Up) labels keyCodes[0] and the entry at
     * index 9 (Hash) labels keyCodes[8]; the array is built once at class initialization.
     */
    private static String[] PROMPTS = {
        Strings.get("Press any key to start"),
        Strings.get("Press Up key"),
        Strings.get("Press Down key"),
        Strings.get("Press Left key"),
        Strings.get("Press Right key"),
        Strings.get("Press Ok key"),
        Strings.get("Press Left Softkey"),
        Strings.get("Press Right Softkey"),
        Strings.get("Press Star key"),
        Strings.get("Press Hash key"),
        Strings.get("Completed")
    };


    public KeyMappingScreen() {
        this.currentPrompt = "";
        this.promptIndex = -1;
        keyCodes = new int[9];
        for (int i = 0; i < keyCodes.length; i++) {
            keyCodes[i] = 0;
        }
    }

    /**
     * Replaces the screen content with one message item showing the prompt for the current step:
     * with promptIndex -1 that is the start prompt and with 9 the completion text, so promptIndex
     * has to stay within -1 to 9.
     */
    public final void destroyItems() {
        super.destroyItems();

        M2CScreen screen = M2CScreen.getInstance();
        int[] contentBounds = screen.getContentBounds();

        Vector listItems = new Vector();

        currentPrompt = PROMPTS[promptIndex + 1];
        MessageItem msgItem = new MessageItem(contentBounds[0], contentBounds[1], contentBounds[2], contentBounds[3]);
        msgItem.text = currentPrompt;
        msgItem.style = 0;
        msgItem.align = 1;
        msgItem.textColor = 0x203360;
        msgItem.onAction();
        listItems.addElement(msgItem);

        ListItem[] itemsArray = new ListItem[listItems.size()];
        listItems.copyInto(itemsArray);

        addItem(new ItemList(contentBounds[0], contentBounds[1], contentBounds[2], contentBounds[3], 0, itemsArray));
    }




    public final void onKeyEvent(int keyCode) {
        if (promptIndex >= 0 && promptIndex < 9) {
            keyCodes[promptIndex] = keyCode;
            // The ninth key completes the set, so mapping is switched back on and the back and
            // done icons return before promptIndex moves to 9.
            if (promptIndex == 8) {
                M2CScreen.getInstance().setKeyMapping(true);
                M2CScreen.getInstance().setKeyIcons(Command2.KEY_BACK, Command2.KEY_DONE);
            }
            promptIndex++;
            destroyItems();
        } else {
            // At the start step -7 and -6 fall through to the switch instead of starting; any
            // other key switches mapping off while capturing, advances to index 0 and clears the
            // key icons.
            if (promptIndex == -1 && keyCode != -7 && keyCode != -6) {
                M2CScreen.getInstance().setKeyMapping(false);
                promptIndex++;
                destroyItems();
                M2CScreen.getInstance().setKeyIcons(0, 0);
            }else{
                // -7 stores the finished mapping, -6 leaves without storing
                switch (keyCode) {
                    case -7:
                        // Only a completed mapping is stored; -7 at the start step does nothing,
                        // and after completion keys other than -7 and -6 are ignored.
                        if (promptIndex == 9) {
                            Settings.getInstance().setIntSettings(keyCodes);
                            Settings.getInstance().saveSettings();
                            DeviceConfig.getInstance();
                            DeviceConfig.loadKeyCodes();
                            Navigator.goBack(true);

                        }
                        return;
                    case -6:
                        Navigator.goBack(true);
                        return;
                }
                return;
            }
        }
    }

    public final void onShow() {
        M2CScreen screen = M2CScreen.getInstance();
        screen.setSpriteVisible(false);
        screen.setKeyIcons(Command2.KEY_BACK, 0);
        screen.setTitle(Strings.get("Key Mapping"));
        super.onShow();
    }
}
