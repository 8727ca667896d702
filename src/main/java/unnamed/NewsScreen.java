/*
 * Shows a menu of newsfeed categories, requests the chosen feed, and pushes a NewsFeedActivity
 * built from the parsed response. handleItemAction turns the item's kind into feed type names
 * through NewsFeedActivity.typeName. It stores the kind in mode and asks VkApi for up to 20
 * entries reaching back a year. onResponse reads that kind back into the new screen's type.
 * The left soft key pops this screen.
 */
package unnamed;

import java.util.Vector;
import com.vk.main.Icons;
import com.vk.main.M2CScreen;
import com.vk.main.Strings;

public final class NewsScreen extends BaseScreen2 {
	public String feedType;

	public final void destroyItems() {
		super.destroyItems();

		final M2CScreen m = M2CScreen.getInstance();
		final int[] bounds = m.getContentBounds();

        Vector menus = new Vector();
        
		final MenuItem wall = new MenuItem(Strings.localize("New Wall Posts"), Icons.load(Icons.wallIcon), 1, this);
		final MenuItem photos = new MenuItem(Strings.localize("New Photos"), Icons.load(Icons.photosIcon), 2, this);
		final MenuItem tags = new MenuItem(Strings.localize("New Photo Tags"), Icons.load(Icons.photoTagsIcon), 3, this);
        final MenuItem friends = new MenuItem(Strings.localize("New Friends"), Icons.load(Icons.friendsIcon), 4, this);
        // created but never added to the menu
        final MenuItem notes = new MenuItem(Strings.localize("New Notes") , Icons.load(Icons.notesIcon), 5, this);

        // The plain news entry has kind 6 and is always listed first.
        menus.addElement(new MenuItem(Strings.localize("News Feed"), Icons.load(Icons.newsIcon), 6, this));
        menus.addElement(wall);
        menus.addElement(photos);
        // Photo tags and friends are offered only when feedType is null or starts with neither "-"
        // nor "g".
        if(this.feedType == null || (this.feedType != null && !this.feedType.startsWith("-") && !this.feedType.startsWith("g")))
        {
			menus.addElement(tags);
			menus.addElement(friends);
		}

		ListItem[] options = new ListItem[menus.size()];
		menus.copyInto(options);
		ItemList g = new ItemList(bounds[0], bounds[1], bounds[2], bounds[3], 0, options);
		this.addItem(g);
	}

	public boolean handleItemAction(ListItem item) {
		String feedKinds = NewsFeedActivity.typeName(item.kind);
        // mode carries the selected feed kind through to onResponse.
        this.mode = item.kind;

        // The sprite shown here is hidden again on the non-matching branch of onResponse.
        M2CScreen.getInstance().setSpriteVisible(true);

		VkApi.getInstance().getNewsfeed(this.feedType, feedKinds, NewsFeedActivity.yearAgoTimestamp(), null, 20, this);

		return true;
	}

	public void onResponse(String callbackId, byte[] data) {
		if(callbackId == "59")
		{
	        NewsList nl = ResponseParser.getNewsList(new String(data));

			NewsFeedActivity newsFeedView = new NewsFeedActivity();
			newsFeedView.type = this.mode;
			newsFeedView.feedSource = this.feedType;
			// A null parse still pushes the feed screen, with its arrays left unset.
			if(nl != null)
			{
				newsFeedView.items2 = nl.entries;
				newsFeedView.users = nl.profiles;
				newsFeedView.groups = nl.albums;
			}

        	Navigator.push(newsFeedView, true);
        } else {
	        M2CScreen.getInstance().setSpriteVisible(false);
        }
	}

	public void onShow() {
		M2CScreen m = M2CScreen.getInstance();
		
        m.setSpriteVisible(false);
        m.setTitle(Strings.localize("News"));
    	m.setKeyIcons(Command2.NEWS_FEED, 0);

		super.onShow();
	}

	public void onKeyEvent(int button) {
		switch(button)
		{
			case -6: // left soft key
			{
                Navigator.pop(true);
		        return;
		    }
		}
		
		super.onKeyEvent(button);
	}

}
