/*
 * Shows one page of users who liked the item referenced by owner4, twenty per page, with previous
 * and next entries for paging and per-user message and profile commands. A page change calls
 * getLikes with this screen as the listener. onResponse then builds a fresh LikesScreen for the
 * target page and hands it to Navigator, so each page is its own screen instance. getCommands
 * records the highlighted user in selectedItem and commandSelected reads it, so commands must be built
 * before a command is dispatched.
 */
package unnamed;

import com.vk.main.Icons;
import com.vk.main.M2CScreen;
import com.vk.main.Strings;

import java.util.Hashtable;
import java.util.Vector;

public final class LikesScreen extends PagedListScreen
{
	/**
	 * Target of the likes query: its ownerId, itemId and type feed getLikes, and it is copied to
	 * every new page screen so paging keeps the same target.
	 */
	public ObjectRef owner4;
	
	public final void destroyItems()
	{
		super.destroyItems();
		
		M2CScreen screen = M2CScreen.getInstance();
		int[] rect = screen.getContentBounds();
		Vector v = new Vector();

		if( users != null )
		{
			if( pageNumber > 1 )
			{
				v.addElement( ItemFactory.createPrevItem( this ) ); // prev page
			}

			for( int i = 0; i < users.length; ++i )
			{
				// The item kind holds the index into users, which handleItemAction checks against
				// users.length before acting on it.
				MenuItem item = new MenuItem( users[i].getDisplayName(), Icons.getImage( Icons.USER ), i, this );
				v.addElement( item );
			}
		
			if( totalCount != -1 )
			{
				// With a known total, a next entry appears only while items remain past this page.
				// A total of 45 on page 2 gives 45 > 40, so next is added; on page 3, 45 > 60
				// fails.
				if( totalCount > pageNumber * 20 )
				{
					v.addElement( ItemFactory.createNextItem( this ) );
				}
			}
			else if( users.length >= 20 )
			{
				// Without a total, a full page of 20 users is taken to mean another page may
				// exist.
				v.addElement( ItemFactory.createNextItem( this ) );
			}
		}
		else
		{
			if( pageNumber > 1 )
			{
				v.addElement( ItemFactory.createPrevItem( this ) ); // prev page
			}
			
			v.addElement( ItemFactory.createCaption( Strings.translate( "No Users" ) ) ); // no users
		}
		
		// The menu is replaced only when at least one entry was built; an empty users array on
		// page 1 with no total builds none and leaves the previous menu.
		if( v.size() > 0 )
		{
			ListItem[] list = new ListItem[v.size()];
			v.copyInto( list );
			this.menu = new ItemList( rect[0], rect[1], rect[2], rect[3], 0, list );
			addItem( menu );
		} 
	} 

	public final void onShow()
	{
		M2CScreen screen = M2CScreen.getInstance();
		this.title = Strings.localize( "People Who Liked This" );
		screen.setTitle( formatPageInfo( title, 20 )  );		
		screen.setSpriteVisible( false );
		screen.setKeyIcons( Command2.SELECT_ICON, Command2.BACK_ICON );
		
		super.onShow();
	}

	public final boolean handleItemAction( ListItem item )
	{	
		if( super.handleItemAction( item ) == false )
		{
			int itemNumber = item.kind; 
			// Only kinds that index into users open the item list, placed at the item's centre.
			if( (this.users != null) && (itemNumber >= 0) && (itemNumber < this.users.length ) )
			{
				M2CScreen screen = M2CScreen.getInstance();
				screen.openItemList( item.getCenterX(), item.getCenterY() );
			}
		} // end if			
		// Reports the action as handled even when nothing matched.
		return true;
	}

	public final Command2[] getCommands()
	{
		clearCommands();

		if( state == null )
		{
			Command2 messageCommand = new Command2( Strings.localize( "Send a Message" ), Command2.SEND_MESSAGE );
			Command2 profileCommand = new Command2( Strings.localize( "Profile" ), Command2.PROFILE );
			User user = null;
			
			int itemNumber;
			CommentItem messageItem;
			if( (this.users != null) && (this.menu != null) && ((this.menu.getSelectedItem() instanceof CommentItem) ) )
			{
				messageItem = (CommentItem)this.menu.getSelectedItem();
				itemNumber = messageItem.kind;
				if( (itemNumber >= 0) && (itemNumber < this.users.length ) )
				{
					user = this.users[itemNumber];
					// no message or profile commands for the current user
					if( user.name.equals( VkApi.getInstance().currentUser.name ) == false )
					{
						addCommand( messageCommand );
						addCommand( profileCommand );
					} // end if
				} // end if
			} // end if
			// Stored even when null, so a user chosen earlier does not survive a change of
			// highlight; commandSelected acts on this value.
			selectedItem = user;
		}// end if		
		return super.getCommands();
	}

	public final void commandSelected( Command2 command )
	{
		if( command.id == Command2.SEND_MESSAGE )
		{
			if( (selectedItem != null) && (selectedItem instanceof User ) )
			{
				User user = (User)selectedItem;
				AddCommentPage addCommentPage = new AddCommentPage();
				addCommentPage.mode = 1;
				addCommentPage.user = user;
				addCommentPage.listener = this;
				Navigator.push( addCommentPage, true );
			}
		}
		else if( command.id == Command2.PROFILE )
		{
			if( (selectedItem != null) && (selectedItem instanceof User ) )
			{
				User user = (User)selectedItem;
				selectedItem = user;
				M2CScreen.getInstance().setSpriteVisible( true );
				// The reply arrives in onResponse as REQUEST_GET_PROFILES_FULL, which hides the
				// sprite and pushes a ProfileScreen.
				VkApi.getInstance().getFullProfile( user.name, this );
			}
		}
	} 
	
	protected final void onPageChanged( int direction )
	{
		M2CScreen.getInstance().setSpriteVisible( true );
		VkApi api = VkApi.getInstance();
		// Requests 20 likes for owner4, with the offset derived from the gap between the current
		// and requested page numbers; the reply is handled in onResponse.
		api.getLikes( owner4.ownerId, owner4.type, owner4.itemId, null, (pageNumber - direction) * 20, 20, this );
	} 
	
	public final void onResponse( String cmd, byte[] data )
	{

		if( cmd == "REQUEST_GET_LIKES" )
		{
			// A new screen per page leaves this one unchanged; it takes the inherited
			// nextPageNumber and the same owner4.
			LikesScreen likesScreen = new LikesScreen();
			likesScreen.pageNumber = this.nextPageNumber;
			likesScreen.owner4 = owner4;
			
			Hashtable ht = ResponseParser.getLikesData( new String(data) );
			
			if( ht != null )
			{
				likesScreen.users = (User[])ht.get( "users" );
				try {
					// A missing or non-numeric count is swallowed, leaving totalCount unchanged,
					// so destroyItems uses its full-page rule if the total stays unknown.
					likesScreen.totalCount = Long.parseLong( (String)ht.get("count") ); 
				}
				catch (Exception e) {
					// fail silent
				}				
			}
	
			// Navigates by the page difference, so moving from page 2 to page 3 passes 1.
			Navigator.navigate( likesScreen, this.nextPageNumber - this.pageNumber, true );
		}
		else if( cmd.equals( "REQUEST_GET_PROFILES_FULL" ) )
		{
			User user = ResponseParser.getUserFullInfo( new String(data) );

			M2CScreen.getInstance().setSpriteVisible( false );

			if( user != null )
			{
				ProfileScreen profileScreen = new ProfileScreen( user );
				Navigator.push( profileScreen, true );
			}				
		}
		else if( cmd.equals( "8" ) ) // message sent to user
		{
			M2CScreen screen = M2CScreen.getInstance();
			screen.showDialog( Strings.localize( "Your message has been sent" ), 0, null );
		}
		else
		{
			// Any other reply only hides the busy sprite.
			M2CScreen.getInstance().setSpriteVisible( false );
		}
	}	
	
}
