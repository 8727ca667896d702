/*
 * Runs the sign-in flow. The list built in destroyItems holds login and password fields, a
 * remember checkbox, a Login button and a help button. The Login button (kind 4) saves the entries
 * to Settings and starts CallbackThread, which calls signIn with the login URL. When the reply is
 * a security check, confirming the alert clears codeInput; selecting that field starts SyncThread,
 * which calls signIn again with the code appended. signIn and fetch share the location field:
 * fetch records each reply's Location header, and signIn uses it as the page the code goes to. On
 * success MainMenu is built, the credential login starts and the screen navigates to the menu.
 */
package unnamed;

import com.vk.main.FBMidlet;
import com.vk.main.Strings;
import com.vk.main.M2CScreen;
import com.vk.main.Settings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Sign-in screen: login and password (pre-filled from Settings), "Remember me", the Login button
 * and the sign-in help. The HTTP work runs on CallbackThread (runInBackground) and, after a
 * security check, on SyncThread (execute). On success MainMenu replaces this screen.
 */
public final class LoginScreen extends BaseScreen2 implements ItemHandler {

    private static final String HELP_TEXT = "Why can't I sign in?\n\n1. Make sure you have entered your login and password correctly.\n2. The password must not contain russian characters.\n3. Make sure your network settings are correct.\n4. If you have certificate error you may try to check-off \"Use HTTPS\" " +
        "option from Settings menu.\n5. Your phone should support Multiple Cookies.";
    private static final String SECURITY_TEXT = "Security check\nYou are trying to log in from an unusual place. To confirm that you are the owner of the page, please enter the last 4 digits of the phone number that you have linked to the page.";
    private static final String BLOCKED_TEXT = "Authorization Error\nPlease log in to http://vk.com/ from a computer and follow the instructions given.";

    /**
     * Stored in alert.flags so alertDidDismissWithCommand can tell the exit confirmation from the
     * security check when either closes.
     */
    private static final int ALERT_EXIT = 1;
    private static final int ALERT_SECURITY = 2;

    private TextInputItem loginInput;
    private TextInputItem passwordInput;
    private TextInputItem codeInput;
    private CheckableItem rememberMe;

    /**
     * Copied from the inputs in handleItemAction before the thread starts, so the background
     * sign-in reads these fields, not the items.
     */
    private String login;
    private String password;
    /** Location of the last reply (redirect), or null. */
    private String location;
    /** Page that asked for the security check; the code is sent back to it. */
    private String securityUrl;

    public LoginScreen() {
    }

    /**
     * The kinds given here drive handleItemAction: the Login button uses 4 and the help button 5.
     * codeInput gets kind 6 but is never added to the list.
     */
    public void destroyItems() {
        super.destroyItems();
        int[] bounds = M2CScreen.getInstance().getContentBounds();
        Settings settings = Settings.getInstance();
        Vector items = new Vector();

        items.addElement(ItemFactory.createCaption(Strings.translate("Phone or email")));
        loginInput = ItemFactory.createLink(0, settings.login, Strings.translate("Phone or email"), 1, this);
        items.addElement(loginInput);

        items.addElement(ItemFactory.createCaption(Strings.translate("Password")));
        passwordInput = ItemFactory.createLink(2, settings.password, Strings.translate("Password"), 2, this);
        items.addElement(passwordInput);

        rememberMe = ItemFactory.createCheckBox(Strings.translate("Remember me"), settings.vibrationEnabled, 3, this);
        items.addElement(rememberMe);

        SoftKey loginButton = new SoftKey(0, 0, bounds[2], 0, 1);
        loginButton.kind = 4;
        loginButton.label.text = Strings.translate("Login");
        loginButton.listener = this;
        loginButton.updateVisibility();
        loginButton.onAction();
        items.addElement(loginButton);

        String help = Strings.translate(HELP_TEXT);
        items.addElement(ItemFactory.createImageButton(help.substring(0, help.indexOf('\n')), null, 5, this));

        // opened only when the server asks for the security check
        codeInput = ItemFactory.createLink(1, "", Strings.translate("Last 4 digits"), 6, this);

        ListItem[] array = new ListItem[items.size()];
        items.copyInto(array);
        addItem(new ItemList(bounds[0], bounds[1], bounds[2], bounds[3], 4, array));
    }

    public void onShow() {
        M2CScreen screen = M2CScreen.getInstance();
        screen.setSpriteVisible(false);
        screen.setTitle(Strings.translate("Authorization"));
        screen.setKeyIcons(Command2.EXIT, 0);
        super.onShow();
    }

    public void onKeyEvent(int keyCode) {
        switch (keyCode) {
            // Key -6 asks before exiting; the returned Alert is tagged with ALERT_EXIT so only its
            // Yes (command 1) exits.
            case -6:
                Alert alert = M2CScreen.getInstance().showDialog(
                        Strings.translate("Are you sure you want to close application?"), 2, this);
                alert.flags = ALERT_EXIT;
                break;
            default:
                super.onKeyEvent(keyCode);
        }
    }

    public boolean handleItemAction(ListItem item) {
        switch (item.kind) {
            case 4:
                // A field with null text becomes "" so that URL encoding and Settings always
                // receive a string.
                login = loginInput.text == null ? "" : loginInput.text;
                password = passwordInput.text == null ? "" : passwordInput.text;
                Settings settings = Settings.getInstance();
                settings.login = login;
                settings.password = password;
                // The checkbox state is kept in settings.vibrationEnabled, the same field
                // destroyItems reads to pre-check it.
                settings.vibrationEnabled = rememberMe.isChecked();
                settings.saveSettings();
                M2CScreen.getInstance().setSpriteVisible(true);
                new CallbackThread(this).start();
                break;
            case 5:
                M2CScreen.getInstance().showDialog(Strings.translate(HELP_TEXT), 0, null);
                break;
        }
        // Returns true for every kind, including ones not matched above.
        return true;
    }

    public void alertDidDismissWithCommand(Alert alert, int command) {
        if (alert.flags == ALERT_EXIT && command == 1) {
            FBMidlet.getMidlet().exit();
        } else if (alert.flags == ALERT_SECURITY && command == 1) {
            // The old code is emptied before notifyListener, so digits from an earlier attempt are
            // not resent.
            codeInput.text = "";
            codeInput.notifyListener();
        }
    }

    public boolean isSelectable(TextInputItem item) {
        return true;
    }

    public boolean isActivatable(TextInputItem item) {
        return true;
    }

    public void onSelect(TextInputItem item) {
        // Only the code field starts a request; selecting the login or password field does nothing
        // here.
        if (item == codeInput) {
            M2CScreen.getInstance().setSpriteVisible(true);
            new SyncThread(this).start();
        }
    }

    /** Signs in with the login and password (CallbackThread). */
    public void runInBackground() {
        signIn(VkApi.getLoginUrl(UrlUtil.encode(login), UrlUtil.encode(password)));
    }

    /** Sends the last 4 digits back to the security check page (SyncThread). */
    public void execute() {
        // A securityUrl that already has a query gets "&code=" plus the encoded digits; one
        // without a query gets "?code=".
        signIn(securityUrl + (securityUrl.indexOf('?') == -1 ? "?" : "&") + "code=" + UrlUtil.encode(codeInput.text));
    }

    /**
     * Checks run in a fixed order: blocked page, then security check, then session parsing. The
     * first that matches ends the attempt.
     */
    private void signIn(String url) {
        VkApi api = VkApi.getInstance();
        try {
            String data = fetch(url);
            if (VkApi.isBlockedPage(data)) {
                M2CScreen.getInstance().showDialog(Strings.translate(BLOCKED_TEXT), 1, null);
                return;
            }
            if (VkApi.isSecurityCheck(data)) {
                // location holds the header of the fetch just made; after a redirect the code goes
                // to the redirect target, otherwise to the URL just requested.
                securityUrl = location != null ? location : url;
                Alert alert = new Alert(Strings.translate(SECURITY_TEXT), 2, null,
                        Strings.translate("Confirm"), null, this);
                // The flag is set before setDialog so that dismissing this alert is routed to the
                // code-entry branch.
                alert.flags = ALERT_SECURITY;
                M2CScreen.getInstance().setDialog(alert);
                return;
            }
            // For a redirect the parsed text is the Location value itself. If no session is found,
            // one more request to the auth page with email and pass is tried before the
            // credentials are reported as wrong.
            if (!api.parseSessionFromText(data)) {
                data = fetch(VkApi.getAuthPageUrl() + "&email=" + UrlUtil.encode(login)
                        + "&pass=" + UrlUtil.encode(password));
                if (!api.parseSessionFromText(data)) {
                    M2CScreen.getInstance().showDialog(
                            Strings.translate("Incorrect email/password combination"), 1, null);
                    return;
                }
            }
            // A session that parses still has to pass isLoggedIn before MainMenu is created.
            if (!api.isLoggedIn()) {
                M2CScreen.getInstance().showDialog(Strings.translate("Can not init session"), 1, null);
                return;
            }
            MainMenu menu = new MainMenu();
            // the userapi sid comes back to MainMenu.onConnect (USERAPI_LOGIN)
            api.loginWithCredentials(login, password, menu);
            Navigator.navigate(menu, 1, true);
        } catch (IOException e) {
            // Any IOException from either fetch, including the one thrown for a 5xx status, ends
            // up here as "Connection error".
            Log.error("login", e);
            M2CScreen.getInstance().showDialog(Strings.translate("Connection error"), 1, null);
        }
    }

    /**
     * GET without following redirects: returns the Location header of a redirect (which keeps
     * its #session= fragment), else the body.
     */
    private String fetch(String url) throws IOException {
        // Both are closed in finally, the stream before the connection, on success, on early
        // return and on error.
        HttpConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpConnection) Connector.open(url);
            conn.setRequestMethod(HttpConnection.GET);
            // Only statuses of 500 and above fail; 3xx and 4xx replies fall through to the header
            // or body checks below.
            if (conn.getResponseCode() >= 500) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            // Overwritten on every call, becoming null when the header is absent, so signIn only
            // ever sees the last reply's header.
            location = conn.getHeaderField("Location");
            if (location != null) {
                return location;
            }
            in = conn.openInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole body is collected in 512-byte chunks and decoded once, so a UTF-8
            // character split across two reads still decodes correctly.
            byte[] buf = new byte[512];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            if (in != null) {
                in.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
    }

    public void releaseAll() {
        // Drops the item references before the base class releases the rest.
        loginInput = null;
        passwordInput = null;
        codeInput = null;
        rememberMe = null;
        super.releaseAll();
    }
}
