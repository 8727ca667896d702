/*
 * Shows an item's text in a scroll pane over the main screen's content area and acts on it by
 * kind. onStop labels the soft keys from the kind, and onKeyEvent either leaves the screen or
 * triggers performAction, which dials, sends an SMS or opens a URL for kinds "1", "2" and "3". An
 * item with an action value is first registered through VkApi, and the callbacks run performAction
 * once that request finishes.
 */
package unnamed;

import com.vk.main.FBMidlet;
import com.vk.main.Localization;
import com.vk.main.MainScreen;
import com.vk.main.Platform;

import javax.microedition.io.HttpConnection;

public final class MoreInfoScreen extends UiContainer implements NetworkCallback {
  public ItemData item;
  private ScrollPane view;
  private boolean exitOnBack = true;

  /**
   * Rebuilds the scroll pane from the current content bounds each time children are cleared; with
   * a null item no pane is added and the screen stays empty.
   */
  public final void clearChildren() {
    super.clearChildren();
    MainScreen screen;
    int[] bounds = (screen = MainScreen.getInstance()).getContentBounds();
    if (this.item != null) {
      this.view = new ScrollPane(bounds[0], bounds[1], bounds[2], bounds[3], this.item.text, null, Platform.getInstance().getBoldFont(), 4, 1);
      this.view.backgroundColor = 16777215;
      this.addChild(this.view);
    }
  }

  public final void onStop() {
    MainScreen screen;
    (screen = MainScreen.getInstance()).setSpinnerVisible(false);
    screen.setTitle(Localization.translate("More Info"));
    // A non-null kind other than "1", "2" or "3" sets no soft-key labels here, while a null item
    // or null kind gets Menu and Back.
    if (this.item != null && this.item.kind != null) {
      if (this.item.kind.equals("1")) {
        screen.setSoftKeyLabels(Localization.translate("Call"), Localization.translate("Back"));
      }

      if (this.item.kind.equals("2")) {
        screen.setSoftKeyLabels(Localization.translate("Send SMS"), Localization.translate("Back"));
      }

      if (this.item.kind.equals("3")) {
        screen.setSoftKeyLabels(Localization.translate("Open"), Localization.translate("Back"));
      }
    } else {
      screen.setSoftKeyLabels(Localization.translate("Menu"), Localization.translate("Back"));
    }

    super.onStop();
  }

  public final void onKeyEvent(int keyCode) {
    switch (keyCode) {
      case -7:
        if (this.exitOnBack) {
          MainScreen.getInstance().refreshBanner();
        }

        NavigationController.pop(true);
        return;
      case -6:
        // With an action present, the key press only shows the spinner and starts the registration
        // request; performAction then runs from onObject or onResponse.
        if (this.item != null && this.item.action != null) {
          MainScreen.getInstance().setSpinnerVisible(true);
          VkApi.registerBanerAction(this.item.action, this);
          return;
        }

        this.performAction();
        return;
      default:
        super.onKeyEvent(keyCode);
    }
  }

  private void performAction() {
    if (this.item != null && this.item.kind != null) {
      if (this.item.kind.equals("1")) {
        FBMidlet.processUrl(new StringBuffer().append("tel:").append(this.item.phone).toString());
      }

      if (this.item.kind.equals("2")) {
        FBMidlet.getMidlet().sendSms(this.item.message);
      }

      if (this.item.kind.equals("3")) {
        FBMidlet.processUrl(this.item.url);
      }

    }
  }

  /**
   * Hides the spinner and performs the action even when the registration request failed.
   */
  public final void onObject(Request2 request, HttpError error) {
    MainScreen.getInstance().setSpinnerVisible(false);
    this.performAction();
  }

  public final void onResponse(Request2 request, byte[] data) {
    MainScreen.getInstance().setSpinnerVisible(false);
    this.performAction();
  }

  public final boolean acceptConnection(Request2 request, HttpConnection connection) {
    return true;
  }
}
