/*
 * Builds a three-entry help menu and routes each choice by its kind number: 1 and 4 show the
 * sprite and open a TextScreen with localized help or privacy text, and 3 calls the about display.
 * destroyItems builds the ItemList from the content bounds. onShow hides the sprite, sets the
 * title and back key icon, then defers to the superclass. The -6 key goes back. Among the
 * ResponseListener callbacks, onEvent hides the sprite again, onConnect lets every connection
 * proceed, and the rest do nothing.
 */
package unnamed;

import com.vk.main.FBMidlet;
import com.vk.main.M2CScreen;
import com.vk.main.Strings;

import java.util.Vector;

import javax.microedition.io.HttpConnection;

public final class HelpScreen extends BaseScreen2 implements ResponseListener
{
    private TextScreen contents;
    
    public HelpScreen() {
        this.contents = null;
    }
    
    public final void destroyItems() {
        super.destroyItems();
        final M2CScreen screen = M2CScreen.getInstance();
        // The menu list takes its position and size from the four content-bound values, passed in
        // the order getContentBounds returns them.
        final int[] bounds = screen.getContentBounds();
        final Vector vec = new Vector();
        // The third argument is the kind that handleItemAction switches on: 1 help, 4 privacy, 3
        // about, so list order and kind order differ.
        final MenuItem actionItem = new MenuItem(Strings.translate("Help Contents"), null, 1, this);
        final MenuItem actionItem2 = new MenuItem(Strings.translate("Privacy Policy"), null, 4, this);
        final MenuItem actionItem3 = new MenuItem(Strings.translate("About"), null, 3, this);
        vec.addElement(actionItem);
        vec.addElement(actionItem2);
        vec.addElement(actionItem3);
        final ListItem[] tmp = new ListItem[vec.size()];
        vec.copyInto(tmp);
        this.addItem(new ItemList(bounds[0], bounds[1], bounds[2], bounds[3], 0, tmp));
    }
    
    public final boolean handleItemAction(final ListItem listItem) {
        // The superclass gets the first chance, and the kind switch runs only when it reports the
        // item unhandled. Either way the method returns true, so the action always counts as
        // handled.
        if (!super.handleItemAction(listItem)) {
            switch (listItem.kind) {
                case 1: {
                    // The sprite is turned on before the text screen opens, and onShow hides it
                    // again when this screen is shown.
                    M2CScreen.getInstance().setSpriteVisible(true);
                    Navigator.push(new TextScreen(Strings.getHelpPages()), true);
                    break;
                }
                case 3: {
                    FBMidlet.showAbout();
                    break;
                }
                case 4: {
                    M2CScreen.getInstance().setSpriteVisible(true);
                    Navigator.show(new TextScreen(Strings.getPrivacyText()), true);
                    break;
                }
            }
        }
        return true;
    }
    
    public final void onShow() {
        M2CScreen.getInstance().setSpriteVisible(false);
        M2CScreen.getInstance().setTitle(Strings.localize("Help"));
        M2CScreen.getInstance().setKeyIcons(Command2.BACK, 0);
        super.onShow();
    }
    
    public final void alertDidDismissWithCommand(final Alert alert, final int n) {
    }
    
    public final void onData(final ServerRequest serverRequest, final byte[] array) {
    }
    
    public final boolean onConnect(final ServerRequest serverRequest, final HttpConnection httpConnection) {
        return true;
    }
    
    public final void onKeyEvent(final int n) {
        switch (n) {
            // -6 goes back, and every other key goes to the superclass handler.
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
    
    /**
     * Hides the sprite on any server event without reading the request or the response.
     */
    public final void onEvent(final ServerRequest serverRequest, final HttpResponse httpResponse) {
        M2CScreen.getInstance().setSpriteVisible(false);
    }
}
