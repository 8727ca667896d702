/*
 * Builds a three-entry music menu: albums, all audio files and search. It requests data for either
 * user or tab, passing this screen as the listener. When the reply arrives, onResponse
 * creates an AlbumListScreen or MusicListScreen, hands it the same owner, group and
 * handler, and pushes it. The busy sprite is shown before each request and hidden when an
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
	public final void destroyItems()
	{
		super.destroyItems();
		
		M2CScreen screen = M2CScreen.getInstance();
		int[] rect = screen.getContentBounds();
		Vector v = new Vector();
	
		MenuItem item1 = new MenuItem( Strings.translate( "Albums" ), Icons.getImage( Icons.ALBUMS ), 3, this );
		String suffix = "";
		if( this.user != null  )
		{
			// The count comes from user.noteCount and appears in parentheses only when
			// positive, so 12 gives "(12)".
			suffix = (this.user.noteCount > 0 ? "(" + this.user.noteCount + ")" : "");
		} 
		MenuItem item2 = new MenuItem( Strings.translate( "All Audio Files" ) + " " + suffix, Icons.getImage( Icons.AUDIO ), 2, this );
		MenuItem item3 = new MenuItem( Strings.translate( "Search" ), Icons.getImage( Icons.SEARCH ), 1, this );
	
		v.addElement( item1 );
		v.addElement( item2 );
		v.addElement( item3 );
	
		ListItem[] list = new ListItem[v.size()];
		v.copyInto( list );
		addItem( new ItemList( rect[0], rect[1], rect[2], rect[3], 0, list ) );
	}
	
	public final boolean handleItemAction( ListItem item )
	{
		if( super.handleItemAction( item ) == false )
		{
			// Kinds 1 to 3 match the item numbers given in destroyItems.
			switch( item.kind )
			{
				case 2: // audio list
				{
					// A user takes precedence over an album; with neither set, nothing is
					// requested and the sprite stays hidden.
					if( this.user != null )
					{
						M2CScreen.getInstance().setSpriteVisible( true );
						// Requests the first 20 audio entries from offset 0; the reply comes back
						// to onResponse as command "12".
						VkApi.getInstance().getAudio( this.user.name, null, null, null, false, 20, 0, this );
					} 
					else if( this.tab != null )
					{
						M2CScreen.getInstance().setSpriteVisible( true );
						VkApi.getInstance().getAudio( null, this.tab.title, null, null, false, 20, 0, this );
					}
					break;
				} // end case
				case 3: // albums
				{
					if( this.user != null  )
					{
						M2CScreen.getInstance().setSpriteVisible( true );
						// Requests the first 20 albums from offset 0; the reply comes back as
						// REQUEST_GET_AUDIO_ALBUMS.
						VkApi.getInstance().getAudioAlbums( this.user.name, null, 20, 0, this );
					} 
					else if( this.tab != null  )
					{
						M2CScreen.getInstance().setSpriteVisible( true );
						VkApi.getInstance().getAudioAlbums( null, this.tab.title, 20, 0, this );
					}
					break;
				} // end case					
				case 1: // search
				{
					MusicListScreen musicListScreen = new MusicListScreen();
					musicListScreen.type = 1;
					musicListScreen.state = this.handler;
					// Pushed before the search box opens, so the list screen is current when input
					// starts.
					Navigator.push( musicListScreen, true );
					musicListScreen.searchBox.notifyListener();
					
					break;
				} // end case					
			} // end switch
		} // end if
		
		return true;
	}
	
	public final void onShow()
	{
		M2CScreen screen = M2CScreen.getInstance();
		screen.setSpriteVisible( false );
		screen.setTitle( Strings.localize( "Music" ) ); 
		screen.setKeyIcons( Command2.SELECT_ICON, 0 );
		super.onShow();
	} 
	
	
	public final void onResponse( String cmd, byte[] data )
	{
		if( cmd.equals( "REQUEST_GET_AUDIO_ALBUMS" ) )
		{
			AlbumListScreen albumListScreen = new AlbumListScreen();
			albumListScreen.owner = this.user;
			albumListScreen.group = this.tab;
			// handler is passed along as state so the child screen shares this screen's
			// handler.
			albumListScreen.state = this.handler;
			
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
			musicListScreen.owner = this.user;
			musicListScreen.group = this.tab;
			musicListScreen.state = this.handler;
			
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
	
	public final void onKeyEvent( int keyCode )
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
				super.onKeyEvent( keyCode );
				break;
			}
		} // end switch		
	} 
	
}
