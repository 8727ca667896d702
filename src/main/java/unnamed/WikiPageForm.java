/*
 * Shows one wiki page as a single labelled item. Its title comes from getTitle, and its body is
 * getText, a newline, then the source passed through TextMeasurer.stripHtml. wikiPage must be set
 * before the list is built, or the screen stays empty. Key -6 goes back, and every other key is
 * passed to the base class.
 */
package unnamed;

import com.vk.main.M2CScreen;
import com.vk.main.Strings;

import java.util.Vector;

public final class WikiPageForm extends PagedListScreen {
  Page wikiPage;
  private CommentItem wikiItem;

  public WikiPageForm() {
  }

  public final void destroyItems() {
    super.destroyItems();

    // A null wikiPage adds no list at all, and wikiItem keeps its earlier value.
    if (wikiPage != null) {
      M2CScreen instance = M2CScreen.getInstance();
      int[] bountRect = instance.getContentBounds();
      Vector items = new Vector();

      wikiItem = ItemFactory.createLabeledValue(wikiPage.getTitle(), wikiPage.getText() + "\n" + TextMeasurer.stripHtml(wikiPage.source), null, 0, this);
      items.addElement(wikiItem);
      ListItem listitem[] = new ListItem[items.size()];
      items.copyInto(listitem);
      addItem(new ItemList(bountRect[0], bountRect[1], bountRect[2], bountRect[3], 0, listitem));
    }
  }

  public final void onShow() {
    M2CScreen m2cscreen = M2CScreen.getInstance();
    m2cscreen.setSpriteVisible(false);
    m2cscreen.setTitle(Strings.get("Wiki Page"));
    m2cscreen.setKeyIcons(Command2.BACK, 0);
    super.onShow();
  }

  public final void onKeyEvent(int i) {
    switch (i) {
      case -6:
        Navigator.back(true);
        break;

      default:
        super.onKeyEvent(i);
        break;
    }
  }
}
