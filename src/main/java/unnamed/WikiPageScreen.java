/*
 * Shows one WikiPage as a single labeled item. Its value is the subtitle, a newline and the page
 * content with HTML stripped. Back pops the screen.
 */
package unnamed;

import com.vk.main.Localization;
import com.vk.main.MainScreen;

import java.util.Vector;

/**
 * Wiki page viewer
 *
 */
public final class WikiPageScreen extends BaseListPage
{
	WikiPage page;
	private MediaRow pageItem;
	
	public final void clearChildren()
	{
		super.clearChildren();
		// With no page set, no item list is built, so the screen shows only what the superclass
		// leaves.
		if (page!=null)
		{
			MainScreen mainScreen = MainScreen.getInstance();
			int[] drawBounds = mainScreen.getContentBounds();
			
			Vector v2 = new Vector();
			
			pageItem = ItemFactory.createLabeledValue(page.getTitle(),
					page.getSubtitle() + "\n" + TextUtil2.stripHtml(page.content), null, 0, this);
			v2.addElement(pageItem);
			
			ListItem[] items = new ListItem[v2.size()];
			v2.copyInto(items);
			setItemList(new ItemList(drawBounds[0], drawBounds[1],
				drawBounds[2], drawBounds[3], 0, items));
		}
	}
	
	public final void onStop()
	{
		MainScreen mainScreen = MainScreen.getInstance();
		mainScreen.setSpinnerVisible(false);
		mainScreen.setTitle(Localization.translate("Wiki Page"));
		mainScreen.setSoftKeyLabels(null,Localization.translate("Back"));
		super.onStop();
	}
	
	public final void onKeyEvent(int keyCode)
	{
		switch (keyCode)
		{
		case -7: // right soft key: back
			Navigator.pop(true);
			break;
		default:
			super.onKeyEvent(keyCode);
		}
	}
}
