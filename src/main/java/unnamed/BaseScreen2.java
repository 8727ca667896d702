/*
 * Supplies default listener callbacks for screens: item actions report unhandled by returning
 * false, alert and response callbacks do nothing, and releaseAll clears this class's references
 * before the superclass releases its own.
 */
package unnamed;

import com.vk.main.M2CScreen;
import com.vk.main.Strings;

public class BaseScreen2 extends BaseScreen implements ItemActionListener, AlertListener, ActionListener {

    public int mode;
    protected int selectedIndex;
    protected String[] labels;
    protected String message;

    public User user;
    public Tab tab;
    public ActionHandler handler;

    public boolean handleItemAction(ListItem item) {
        return false;
    }

    public void alertDidDismissWithCommand(Alert alert, int commandType) {
    }

    public void alertWillDismissWithCommand(Alert alert, int commandType) {
    }

    /**
     * Final, so every subclass reports errors the same way: the error text is translated and shown
     * in a dialog with a null listener.
     */
    public final void onError(String type, ErrorInfo info) {
        M2CScreen.getInstance().showDialog(Strings.translate(info.getText()), 1, null);
    }

    public void onResponse(String url, byte[] data) {
    }

    public void releaseAll() {
        this.user = null;
        this.tab = null;
        this.handler = null;
        this.labels = null;
        this.message = null;
        super.releaseAll();
    }
}
