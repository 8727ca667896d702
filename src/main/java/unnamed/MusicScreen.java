/*
 * Builds a three-entry music menu: albums, all audio files and search. It requests data for either
 * currentUser or album, passing this screen as the listener. When the reply arrives, onResponse
 * creates an AlbumListScreen or MusicListScreen, hands it the same owner, group and
 * commandHandler, and pushes it. The busy sprite is shown before each request and hidden when an
 * unrecognised reply arrives.
 */
package unnamed;

import com.vk.main.Icons;
import com.vk.main.M2CScreen;
import com.vk.main.Strings;

import java.util.Hashtable;
import java.util.Vector;

public final class MusicScreen extends BaseScreen2
{
	public final void buildItems()
	{
		super.buildItems();
		
		M2CScreen screen = M2CScreen.getInstance();
		int[] rect = screen.getContentBounds();
		Vector v = new Vector();
	
		ActionItem item1 = new ActionItem( Strings.localize( "Albums" ), Icons.getIcon( Icons.ALBUMS ), 3, this );
		String suffix = "";
		if( this.currentUser != null  )
		{
			// The count comes from currentUser.noteCount and appears in parentheses only when
			// positive, so 12 gives "(12)".
			suffix = (this.currentUser.noteCount > 0 ? "(" + this.currentUser.noteCount + ")" : "");
		} 
		ActionItem item2 = new ActionItem( Strings.localize( "All Audio Files" ) + " " + suffix, Icons.getIcon( Icons.AUDIO ), 2, this );
		ActionItem item3 = new ActionItem( Strings.localize( "Search" ), Icons.getIcon( Icons.SEARCH ), 1, this );
	
		v.addElement( item1 );
		v.addElement( item2 );
		v.addElement( item3 );
	
		ListItem[] list = new ListItem[v.size()];
		v.copyInto( list );
		setMenu( new ItemList( rect[0], rect[1], rect[2], rect[3], 0, list ) );
	}
	
	public final boolean handleItemAction( ListItem item )
	{
		if( super.handleItemAction( item ) == false )
		{
			// Kinds 1 to 3 match the item numbers given in buildItems.
			switch( item.kind )
			{
				case 2: // audio list
				{
					// A user takes precedence over an album; with neither set, nothing is
					// requested and the sprite stays hidden.
					if( this.currentUser != null )
					{
						M2CScreen.getInstance().setSpriteVisible( true );
						// Requests the first 20 audio entries from offset 0; the reply comes back
						// to onResponse as command "12".
						VkApi.getInstance().getAudio( this.currentUser.name, null, null, null, false, 20, 0, this );
					} 
					else if( this.album != null )
					{
						M2CScreen.getInstance().setSpriteVisible( true );
						VkApi.getInstance().getAudio( null, this.album.id, null, null, false, 20, 0, this );
					}
					break;
				} // end case
				case 3: // albums
				{
					if( this.currentUser != null  )
					{
						M2CScreen.getInstance().setSpriteVisible( true );
						// Requests the first 20 albums from offset 0; the reply comes back as
						// REQUEST_GET_AUDIO_ALBUMS.
						VkApi.getInstance().getAudioAlbums( this.currentUser.name, null, 20, 0, this );
					} 
					else if( this.album != null  )
					{
						M2CScreen.getInstance().setSpriteVisible( true );
						VkApi.getInstance().getAudioAlbums( null, this.album.id, 20, 0, this );
					}
					break;
				} // end case					
				case 1: // search
				{
					MusicListScreen musicListScreen = new MusicListScreen();
					musicListScreen.type = 1;
					musicListScreen.state = this.commandHandler;
					// Pushed before the search box opens, so the list screen is current when input
					// starts.
					Navigator.push( musicListScreen, true );
					musicListScreen.searchBox.open();
					
					break;
				} // end case					
			} // end switch
		} // end if
		
		return true;
	}
	
	public final void setupScreen()
	{
		M2CScreen screen = M2CScreen.getInstance();
		screen.setSpriteVisible( false );
		screen.setTitle( Strings.localize( "Music" ) ); 
		screen.setKeyIcons( Command2.SELECT_ICON, 0 );
		super.setupScreen();
	} 
	
	
	public final void onResponse( String cmd, byte[] data )
	{
		if( cmd.equals( "REQUEST_GET_AUDIO_ALBUMS" ) )
		{
			AlbumListScreen albumListScreen = new AlbumListScreen();
			albumListScreen.owner = this.currentUser;
			albumListScreen.group = this.album;
			// commandHandler is passed along as state so the child screen shares this screen's
			// handler.
			albumListScreen.state = this.commandHandler;
			
			Hashtable ht = ResponseParser.getAlbumsData( new String(data) );
			
			if( ht != null )
			{
				albumListScreen.items2 = (Album[])ht.get("data");
				try
				{
					// A missing or non-numeric count is swallowed and the screen is pushed without
					// a total.
					albumListScreen.totalCount = Long.parseLong( (String)ht.get("count") ); 
				}
				catch( Exception e ){
					// fail silent
				} 
			} // end if
			
			Navigator.push( albumListScreen, true );
		} 
		else if( cmd.equals( "12" ) ) // audio list
		{			
			MusicListScreen musicListScreen = new MusicListScreen();
			musicListScreen.owner = this.currentUser;
			musicListScreen.group = this.album;
			musicListScreen.state = this.commandHandler;
			
			musicListScreen.items2 = ResponseParser.getAudioArray( new String(data) );
			// Type 0 marks a plain audio listing, against type 1 for search.
			musicListScreen.type = 0;
			
			Navigator.push( musicListScreen, true );
		} 
		else
		{
			M2CScreen.getInstance().setSpriteVisible( false );
		} 
	} 
	
	public final void handleKey( int keyCode )
	{
		switch( keyCode )
		{
			// Key code -6 pops this screen; every other key goes to the base handler.
			case -6:
			{
				Navigator.pop( true );
				break;
			} // end case
			default:
			{
				super.handleKey( keyCode );
				break;
			}
		} // end switch		
	} 
	
}
