/*
 * Shows one page of up to 20 users for a list kind chosen by the integer type (friend lists,
 * friend requests, search, followers, subscriptions, group members and others), with per-user
 * commands for the selected row. A page change or search sends an API request with this screen as
 * listener. onResponse then builds a fresh UserListScreen, copies the context fields into it,
 * fills users and totalCount from the parsed reply and shows it through Navigator; that screen's
 * destroyItems lays out the rows and onShow sets the title. Commands find their user through the
 * selected row's kind index into users, and some replies update that User's flags.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import com.vk.main.DeviceConfig;
import com.vk.main.Icons;
import com.vk.main.M2CScreen;
import com.vk.main.Strings;

public final class UserListScreen extends PagedListScreen
{			
	/* User filter */
	public FriendInfo filter;
			
	/* Constructor */
	public UserListScreen()
	{		

	}
	
	/* Loading items */
	public final void destroyItems()
	{
		// Rows are added in a fixed order: the search box (type 6 only), a previous-page link when
		// pageNumber > 1, one row per user, then a next-page link if more users exist; with users
		// null a "No Users" caption replaces the user rows.
		super.destroyItems();
		
		M2CScreen screen = M2CScreen.getInstance();
		
		/* Content bounds */
		int[] b = screen.getContentBounds();
		
		/* Create menu */
		CommentItem item;
		Hashtable data;
		Vector vector = new Vector();
		Image icon;
		String sId;
		String sPhoto;
		if ( users != null )
		{
			if ( type == 6 )
			{
				/* Add search box */
				vector.addElement( searchBox );
			}
			if ( pageNumber > 1 ) vector.addElement( ItemFactory.createPrevItem( this ) );
			// A single blank 50x50 placeholder is shared by every search row that has no cached
			// image yet.
			Image iconSmall = Draw.createBlankImage(50, 50);
			for ( int i = 0 ; i < users.length ; i++ )
			{
				int color;
				// Only the string "1" counts as online, so a null or any other value gives the
				// white offline row; online rows get the light blue background 0xe7f1f9.
				if ( users[i].online != null && users[i].online.equals( "1" ) )
				{
					color = 0xe7f1f9;
					icon = Icons.getIcon( Icons.ONLINE );
				}
				else
				{
					color = 0xffffff;
					icon = Icons.getIcon( Icons.OFFLINE );
				}
				if ( type != 6 )
				{
					item = new CommentItem( 0, 0,
						M2CScreen.getInstance().getContentBounds()[2], 0, 1 );
				
					item.titleText.maxLines = 2;
					item.bgColor = color;
					// kind holds the index into users; every command handler reads selected.kind
					// to find its user. Non-user rows are skipped there by the
					// CommentItem/PhotoItem instanceof checks.
					item.kind = i;
					item.listener = this;
					item.icon = icon;
					item.titleText.text = users[i].getDisplayName();
					item.normalTextColor = 0x2b587a;
					item.titleText.font = DeviceConfig.getInstance().getBoldFont();
					item.updateVisibility();
					item.refresh();
				}
				else
				{
					item = new CommentItem( 0, 0,
						M2CScreen.getInstance().getContentBounds()[2], 0, 1 );
				
					item.titleText.maxLines = 2;
					item.bgColor = color;
					item.kind = i;
					data = new Hashtable();
					// Null id or photo URL becomes "" because Hashtable rejects null keys and
					// values, and sId is also the imageCache key below.
					sId = users[i].id; sPhoto = users[i].photoUrl;
					if ( sId == null ) sId = "";
					if ( sPhoto == null ) sPhoto = "";
					data.put( "imgID", sId );
					data.put( "urlPrev", sPhoto );					
					item.attributes = data;		
					
					item.listener = this;
					
					
					item.icon = iconSmall;
					
					
					item.titleText.style = 1;
					item.titleText.text = users[i].getDisplayName();
					item.normalTextColor = 0x2b587a;
					item.titleText.font = DeviceConfig.getInstance().getBoldFont();					
					Image image1;
					
					// A cached image replaces the placeholder right away; rows without one keep
					// the placeholder and are flagged with setChecked(true).
					if ((image1 = (Image)imageCache.get(sId)) != null)
					{
						/* Layout item */
						item.icon = image1;
						item.updateVisibility();
						item.refresh();
					}
					else
					{
						item.updateVisibility();
						item.refresh();
						item.setChecked( true );
					}
				}
				vector.addElement( item );
			}
			
			/* Add next page link */
			if ( totalCount != -1 )
			{
				// With a known total the next link depends on it: totalCount 45 on page 2 gives 45
				// > 40, so it is shown; on page 3, 45 > 60 fails. With an unknown total (-1), a
				// full page of 20 is taken to mean more may follow.
				if ( totalCount > pageNumber*20 )
					vector.addElement( ItemFactory.createNextItem( this ) );
			}
			else
			{
				if ( users.length >= 20 )
					vector.addElement( ItemFactory.createNextItem( this ) );
			}
		}
		else
		{
			if ( type == 6 )
			{
				/* Add search box */
				vector.addElement( searchBox );
			}
			/* Add previous page link */
			if ( pageNumber > 1 ) vector.addElement( ItemFactory.createPrevItem( this ) );
			
			/* Add 'No Users' */
			vector.addElement( ItemFactory.createCaption(
				Strings.localize( "No Users" ) ) );
		}
		
		/* Save menu */
		if ( vector.size() > 0 )
		{
			// The vector is empty only when users is an empty array on page 1 outside search with
			// no next link, and then no list is added. Search uses the longer ItemList
			// constructor.
			ListItem items[] = new ListItem[ vector.size() ];
			vector.copyInto( items );		

			if (type == 6)
			{
				menu = new ItemList( b[0], b[1], b[2], b[3], 0, 0,
						true, 1, items );		
			}
			else 
				menu = new ItemList( b[0], b[1], b[2], b[3], 0, items );
			addItem( menu );
		}
	}

	public final void onHide()
	{
		// Downloads queued for search-row images are cancelled once this screen is no longer
		// shown.
		super.onHide();
		if (type == 6)
			DownloadQueue.getInstance().cancelJobsFor( this );


	}
	
	public final void onShow()
	{
		/* Hide spinner */
		M2CScreen.getInstance().setSpriteVisible( false );
		
		/* Set title */
		title = "";
		// The title follows type; for type 4 it is the filter's value, and unknown types fall back
		// to "Users".
		switch ( type )
		{
		case 1:
			title = Strings.localize( "Mutual Friends" );
			break;
		case 2:
			title = Strings.localize( "Friends Online" );
			break;
		case 3:
			title = Strings.localize( "All Friends" );
			break;
		case 4:
			title = filter.value;
			break;
		case 5:
			title = Strings.localize( "Friend Requests" );
			break;
		case 6:
			title = Strings.localize( "Search" );
			break;
		case 7:
			title = Strings.localize("Followers");
			break;
		case 8:
			title = Strings.localize("Subscriptions");
			break;
		case 9:
			title = Strings.localize("New Friends");
			break;
		case 10:
			title = Strings.localize("Group Members");
			break;
		default: title = Strings.localize( "Users" );
		}
		
		// formatPageInfo is given the page size 20 together with the title.
		M2CScreen.getInstance().setTitle(
			formatPageInfo( title, 20 ) );

		
		/* Set softkey icons */
		M2CScreen.getInstance().setKeyIcons(
			Command2.LEFT_ICON, Command2.RIGHT_ICON );
		
		if (type == 6)
		{
			// Only search rows use images, so image loading starts here for type 6 alone, after
			// mode is set to 1.
			mode = 1;
			loadImages();
		}
		
		/* Hide screen */
		super.onShow();
	}
	
	public final Command2[] getCommands()
	{
		/* Clear any commands */
		clearCommands();
		
		// Commands are offered only when state is null; with a state set, handleItemAction passes
		// the chosen user to that state instead.
		if ( state == null )
		{
			/* "Send a Message" command */
			Command2 cmd1 = new Command2( Strings.localize( "Send a Message" ), Command2.MESSAGE );
			/* "Profile" command */
			Command2 cmd2 = new Command2( Strings.localize( "Profile" ), Command2.PROFILE );
			/* "Reject Request" command */
			Command2 cmd3 = new Command2( Strings.localize( "Reject Request" ), Command2.REMOVE );
			/* "Add to Friends" command */
			Command2 cmd4 = new Command2( Strings.localize( "Add to Friends" ), Command2.ADD_FRIEND );
			// "Reject Request" and "Remove from Friends" share the REMOVE id, so both end in
			// updateFriendship(false) and a deleteFriend request.
			Command2 cmd5 = new Command2( Strings.localize( "Remove from Friends" ), Command2.REMOVE );		
			Command2 unfollowCommand = new Command2( Strings.localize( "Unfollow" ), Command2.UNFOLLOW );

			
			/* Create list based on items in menu */
			int index;
			if (  users != null && menu != null && 
				 (menu.getSelectedItem() instanceof CommentItem || menu.getSelectedItem() instanceof PhotoItem)) 
			{
				ListItem selected = menu.getSelectedItem();
				index = selected.kind;	
				if ( index >= 0 && index < users.length )
				{
					User user = users[ index ];
					
					// On friend requests (type 5), accept and reject are offered only while the
					// user is neither a friend nor already requested. Message and profile follow
					// for every user row.
					if ( type == 5 )
					{
						if ( !user.friend && !user.requested )
						{
							addCommand( cmd4 );
							addCommand( cmd3 );
						}
					}
					
					addCommand( cmd1 );
					addCommand( cmd2 );
					// When the listed owner is the current user, friend lists (types 2, 3, 4)
					// offer remove unless notFriend is set, and add when it is. Subscriptions
					// (type 8) offer unfollow until the user is marked unfollowed.
					if ( owner != null && owner.id.equals(
						VkApi.getInstance().currentUser.id ) )
					{
						if ( type == 3 || type == 2 || type == 4 )
						{
							if ( !user.notFriend )
								addCommand( cmd5 );
							else
								if ( user.notFriend )
									addCommand( cmd4 );
						}
						else if ( type == 8 )
						{
							if ( !user.unfollowed )
								addCommand(unfollowCommand);
						}
					}
					else
					{
						// On someone else's list, add-to-friends is offered except on search and
						// mutual friends, and never for the current user.
						if ( type != 6 && type != 1 &&
							 !user.id.equals( VkApi.getInstance().currentUser.id ) )
							addCommand( cmd4 );
					}
					// Search rows always get add-to-friends from this branch.
					if (type == 6)
					{
						addCommand(cmd4);
					}
				}
			}
		}
		return super.getCommands();
	}
	
	/**
	 * After the base class declines the item, a valid user index either hands the user to state,
	 * when it accepts 16, and pops back to that state's screen, or opens the item list at the
	 * row's centre. It always returns true, so the action counts as handled.
	 */
	public final boolean handleItemAction( ListItem item )
	{
		/* Handle base events */
		if ( !super.handleItemAction( item ) )
		{
			/* Get user */
			int index = item.kind;
			if ( users != null && index >= 0 && index < users.length )
			{
				User user = users[ index ];
				if ( state != null && state.accepts( 16 ) )
				{
					/* Update user */
					state.onResult( user, 16 );
					
					/* Close current screen */
					if ( state instanceof BaseScreen )
						Navigator.popTo( (BaseScreen) state, true );
				}
				else
				{
					M2CScreen.getInstance().openItemList( item.getCenterX(), item.getCenterY() );
				}
			}
		}
		return true;
	}
	
	protected final void onPageChanged( int direction )
	{
		// The request is chosen by lastType, not type, so a search started by onSearch pages
		// through search results. The offset is (pageNumber - direction)*20: pageNumber 3 with
		// direction 1 asks from offset 40.
		if ( lastType == 3 || lastType == 4 )
		{
			/* Make request */
			M2CScreen.getInstance().setSpriteVisible( true );
			VkApi.getInstance().getFriends(
				owner.id, "online,first_name,last_name,uid",
				filter != null ? filter.key : null,
				20, ( pageNumber - direction )*20, this );
		}
		else if ( lastType == 2 || lastType == 1 || lastType == 9 )
		{
			/* Prepare ids */
			String ids = joinPage(
				this.ids, nextPageNumber, 20 );
			
			/* Make request */
			if ( ids != null )
			{
				M2CScreen.getInstance().setSpriteVisible( true );
				VkApi.getInstance().getProfiles(
					ids, "first_name,last_name,uid,online", null, this );
			}
		}
		else if ( lastType == 5 )
		{
			/* Make request */
			M2CScreen.getInstance().setSpriteVisible( true );
			VkApi.getInstance().getFriendRequests(
				20, ( pageNumber - direction )*20, this );
		}
		else if ( lastType == 10 )
		{
			/* Make request */
			M2CScreen.getInstance().setSpriteVisible( true );
			// Group members are requested by the group's title.
			VkApi.getInstance().getGroupMembers(
				group.title, 20, ( pageNumber - direction )*20, this );
		}
		else if ( lastType == 6 )
		{
			/* Make request */
			M2CScreen.getInstance().setSpriteVisible( true );
			VkApi.getInstance().quickSearch(
				searchText, ( pageNumber - direction )*20, 20, this );
		}
		else if ( lastType == 8 )
		{
			/* Make request */
			M2CScreen.getInstance().setSpriteVisible( true );
			VkApi.getInstance().getSubscriptions(
				owner.id, ( pageNumber - direction )*20, 20, this);
		}
		else if ( lastType == 7 )
		{
			/* Make request */
			M2CScreen.getInstance().setSpriteVisible( true );
			VkApi.getInstance().getFollowers(
				owner.id, ( pageNumber - direction )*20, 20, this);
		}
	}
	
	/**
	 * MESSAGE, UNFOLLOW, FOLLOW and PROFILE locate the selected user the same way. UNFOLLOW and
	 * PROFILE store it in selectedItem for the reply handler.
	 */
	public final void commandSelected( Command2 command )
	{
		/* Send message to user */
		if ( command.id == Command2.MESSAGE )
		{
			/* Find selected user */
			if ( users != null && menu != null &&
				(menu.getSelectedItem() instanceof CommentItem || menu.getSelectedItem() instanceof PhotoItem) )
			{
				ListItem selected = menu.getSelectedItem();
				int index = selected.kind;
				User user = users[ index];
				
				// Mode 1 with this screen as listener; the "8" reply then shows the message-sent
				// dialog.
				AddCommentPage commentScreen = new AddCommentPage();
				commentScreen.mode = 1;
				
				/* Set common info */
				commentScreen.user = user;
				commentScreen.listener = this;
				
				/* Show screen */
				Navigator.show( commentScreen, true );
			}
		
		}
		/* Add to friends */
		else if ( command.id == Command2.ADD_FRIEND )
		{
			updateFriendship( true );
		}
		/* Remove from friends */
		else if ( command.id == Command2.REMOVE )
		{
			updateFriendship( false );
		}
		else if (command.id == Command2.UNFOLLOW)
		{
			/* Find selected user */
			if ( users != null && menu != null &&
				(menu.getSelectedItem() instanceof CommentItem || menu.getSelectedItem() instanceof PhotoItem) )
			{
				ListItem selected = menu.getSelectedItem();
				int index = selected.kind;
				User user = users[ index];
				selectedItem = user;
								
				/* Make request */
				M2CScreen.getInstance().setSpriteVisible( true );
				VkApi.getInstance().unfollowUser(user.id, this);
			}
			
		}
		else if (command.id == Command2.FOLLOW)
		{
			/* Find selected user */
			if ( users != null && menu != null &&
				(menu.getSelectedItem() instanceof CommentItem || menu.getSelectedItem() instanceof PhotoItem) )
			{
				ListItem selected = menu.getSelectedItem();
				int index = selected.kind;
				User user = users[ index];
				selectedItem = user;
								
				/* Make request */
				M2CScreen.getInstance().setSpriteVisible( true );
				VkApi.getInstance().followUser(user.id, this);
			}
			
		}
		/* Open user profile */
		else if ( command.id == Command2.PROFILE )
		{
			/* Find selected user */
			if ( users != null && menu != null &&
				(menu.getSelectedItem() instanceof CommentItem || menu.getSelectedItem() instanceof PhotoItem))
			{
				ListItem selected = menu.getSelectedItem();
				int index = selected.kind;
				User user = users[ index];
				selectedItem = user;
								
				/* Make request */
				M2CScreen.getInstance().setSpriteVisible( true );
				// The reply tagged REQUEST_GET_PROFILES_FULL opens a ProfileScreen for the parsed
				// user.
				VkApi.getInstance().getFullProfile(
					user.id, this );
			}
		}
	}
	
	/**
	 * Sends addFriend or deleteFriend for the selected user. The reply handlers re-read whichever
	 * row is selected when the reply arrives, not a stored user.
	 */
	private void updateFriendship( boolean add )
	{
		if ( users != null && menu != null &&
			(menu.getSelectedItem() instanceof CommentItem || menu.getSelectedItem() instanceof PhotoItem)  )
		{
			ListItem selected = menu.getSelectedItem();
			int index = selected.kind;
			User user = users[ index ];
			M2CScreen.getInstance().setSpriteVisible( true );
			if ( add )
				VkApi.getInstance().addFriend( user.id, null, this );
			else
				VkApi.getInstance().deleteFriend(
					user.id, this );
		}
	}
	
	/**
	 * true marks the user as a friend; false marks a pending request. The three flags are set
	 * together, so exactly one of them stays true.
	 */
	private void markFriendState( boolean friend )
	{
		if ( users != null && menu != null &&
			(menu.getSelectedItem() instanceof CommentItem || menu.getSelectedItem() instanceof PhotoItem) )
		{
			ListItem selected = menu.getSelectedItem();
			int index = selected.kind;
			User user = users[ index ];
			if (friend)
			{
				user.friend = true;
				user.requested = false;
				user.notFriend = false;
			}
			else
			{
				user.requested = true;
				user.friend = false;
				user.notFriend = false;
			}
		}
	}
	
	public final void onResponse( String tag, byte[] response )
	{
		// Each list reply becomes a new screen rather than refilling this one. Paging context
		// (owner, state, ids, filter, group, searchText) is copied, and nextPageNumber becomes its
		// page.
		if ( tag.equals( "6" ) ||
			 tag.equals( "4" ) ||
			 tag.equals( "REQUEST_USERS_SEARCH" ) ||
			 tag.equals( "REQUEST_GET_FRIENDS_REQUESTS" ) ||
			 tag.equals( "REQUEST_GET_SUBSCRIPTIONS" ) ||
			 tag.equals( "REQUEST_GET_FOLLOWERS" ) || tag.equals( "REQUEST_GET_GROUP_MEMBERS" ) )
		{
			UserListScreen screen = new UserListScreen();
			screen.owner = owner;
			screen.state = state;
			screen.pageNumber = nextPageNumber;
			screen.type = lastType;
			screen.ids = ids;
			screen.filter = filter;
			screen.group = group;
			screen.searchText = searchText;
			// These replies are plain user arrays with no count, so the current totalCount is
			// carried over.
			if ( tag.equals( "6" ) ||
				 tag.equals( "4" ) || tag.equals( "REQUEST_GET_FRIENDS_REQUESTS" ) )
			{
				screen.users = ResponseParser.getUsers(
					new String( response ) );
				screen.totalCount = totalCount;
			}
			else if ( tag.equals( "REQUEST_GET_SUBSCRIPTIONS" ) || tag.equals( "REQUEST_GET_FOLLOWERS" ) || tag.equals( "REQUEST_GET_GROUP_MEMBERS" ) )
			{
				// These replies carry a users array and a count string; a missing or unparsable
				// count is ignored, leaving the new screen's totalCount unset here.
				Hashtable ht = ResponseParser.getUsersData(
						new String( response ) );
				if (ht != null)
				{
					screen.users = (User[])ht.get("users");
					try
					{
						screen.totalCount = Long.parseLong((String)ht.get("count"));
					}catch(Exception e){}					
				}
			}
			else if ( tag.equals( "REQUEST_USERS_SEARCH" ))
			{
				Hashtable ht = ResponseParser.getSearchUsersData( new String( response ));
				if (ht != null)
				{
					screen.users = (User[])ht.get("users");
					try
					{
						screen.totalCount = Long.parseLong((String)ht.get("count"));
					}catch(Exception e){}					
				}

			}
			// The page difference is passed to Navigator along with the new screen.
			Navigator.show( screen, nextPageNumber - pageNumber, true );
		}		
		else if ( tag.equals( "8" ) )
		{
			M2CScreen.getInstance().showDialog( Strings.localize( "Your message has been sent" ),
			  0, null );
		}
		else if ( tag.equals( "REQUEST_GET_PROFILES_FULL" ) )
		{
			User user = ResponseParser.getUserFullInfo(
				new String( response ) );
			M2CScreen.getInstance().setSpriteVisible( false );
			if ( user != null )
			{
				Navigator.show( new ProfileScreen( user ), true );
			}
		}
		else if ( tag.equals( "REQUEST_ADD_FRIEND" ))
		{
			M2CScreen.getInstance().setSpriteVisible( false );
			
			// Codes 1 and 4 mean the request was sent; code 2 means it was approved and the row
			// becomes a friend. Other codes show no dialog.
			int code = ResponseParser.getResponseCode(new String(response));
			if (code == 1 || code == 4)
			{
				M2CScreen.getInstance().showDialog(Strings.localize("Your request has been sent")
						, 0, null);
			}else if (code == 2)
			{
				M2CScreen.getInstance().showDialog(Strings.localize("Request Approved")
						, 0, null);
				markFriendState(true);				
			}	
		}
		else if ( tag.equals( "REQUEST_DELETE_FRIEND" ))
		{
			M2CScreen.getInstance().setSpriteVisible( false );
			int code = ResponseParser.getResponseCode(new String(response));
			// Code 1 marks the row notFriend, so getCommands offers add again; code 2 reports a
			// rejected request and marks the row as requested.
			if (code == 1)
			{
				M2CScreen.getInstance().showDialog(Strings.localize("User has been removed from Friend List")
					, 0, null);
				/* Mark selected user as not a friend */
				if ( users != null && menu != null &&
					(menu.getSelectedItem() instanceof CommentItem || menu.getSelectedItem() instanceof PhotoItem) )
				{
					ListItem selected = menu.getSelectedItem();
					int index = selected.kind;
					User user = users[ index ];
					user.friend = false;
					user.requested = false;
					user.notFriend = true;
				}
			}else if (code == 2)
			{
				M2CScreen.getInstance().showDialog(Strings.localize("Request Rejected")
						, 0, null);
				markFriendState(false);
			}							
		}
		else if ( tag.equals( "REQUEST_SUBSCRIPTIONS_UNFOLLOW" ))
		{			
			M2CScreen.getInstance().setSpriteVisible( false );
			boolean ok = ResponseParser.isResponseSuccess(new String(response));
			// The unfollowed flag is set on the user stored by the UNFOLLOW command, which hides
			// the unfollow command afterwards.
			if (ok)
			{
				((User)selectedItem).unfollowed = true;
			} 
		}
		else if ( tag.equals( "REQUEST_SUBSCRIPTIONS_FOLLOW" ))
		{
			M2CScreen.getInstance().setSpriteVisible( false );
			// Beyond hiding the spinner, the follow result is parsed but not used.
			ResponseParser.isResponseSuccess(new String(response));
		}			
		else if ( tag.equals( "USERAPI_QUICK_SEARCH" ) )
        {        	
        	// The count defaults to -1 when absent or unparsable, so the new screen falls back to
        	// the full-page rule for its next link; group is not copied here.
        	Hashtable hash = ResponseParser.getSearchResultsUserApi(new String(response));
        	User users[] = null;
        	int count = -1;
        	if (hash != null)
        	{
        		users = (User[])hash.get("users");
        		try
        		{
        			count = Integer.parseInt((String)hash.get("count")); 
        		} catch (Exception e)
        		{
        		}
        	}
        	UserListScreen employeesScreen = new UserListScreen();
        	employeesScreen.owner = owner;    	
			employeesScreen.state = state;
			employeesScreen.pageNumber = nextPageNumber;
			employeesScreen.type = lastType;
			employeesScreen.searchText = searchText;
			employeesScreen.ids = ids;
			employeesScreen.filter = filter;
			employeesScreen.users = users;
			employeesScreen.totalCount = count;
			Navigator.show( employeesScreen, nextPageNumber - pageNumber, true );
        }
		else
		{
			// Any other tag only hides the spinner.
			M2CScreen.getInstance().setSpriteVisible( false );
		}
	}
	
	protected final void onSearch( String text )
	{
		// Null or empty text sends nothing. Setting lastType 6 and nextPageNumber 1 makes the
		// reply build page 1 of search results, asked for from offset 0 with 20 results.
		if ( text != null && !text.equals( "" ) )
		{
			M2CScreen.getInstance().setSpriteVisible( true );
			lastType = 6;
			nextPageNumber = 1;
			VkApi.getInstance().quickSearch( text, 0, 20, this );
		}
	}
}
