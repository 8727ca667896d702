/*
 * Builds the notes menu and requests notes for the chosen entry, with this screen as the listener.
 * When a notes reply arrives, onResponse pushes a NotesScreen2. handleItemAction stores which kind
 * of list was asked for in mode, and onResponse reads it back as NotesScreen2.type, so the two
 * methods depend on that field between request and reply.
 */
package unnamed;

import com.vk.main.Icons;
import com.vk.main.M2CScreen;
import com.vk.main.Strings;

import java.util.Hashtable;
import java.util.Vector;

public final class NotesScreen extends BaseScreen2
{
	public final void destroyItems()
	{
		super.destroyItems();
		
		M2CScreen screen = M2CScreen.getInstance();
		int[] rect = screen.getContentBounds();
		Vector v = new Vector();
	
		String suffix = "";
		if( this.user != null )
		{ 
			// The count comes from user.groupCount and appears in parentheses only when
			// positive.
			suffix = " " + (this.user.groupCount > 0 ? "(" + this.user.groupCount + ")" : "");
		}
		
		MenuItem item1 = new MenuItem( Strings.translate( "My Notes" ) + suffix, Icons.getImage( Icons.NOTES ), 1, this );
		MenuItem item2 = new MenuItem( Strings.translate( "My Friends\' Notes" ), Icons.getImage( Icons.FRIENDS_NOTES ), 2, this );
		MenuItem item3 = new MenuItem( Strings.translate( "New Note" ), Icons.getImage( Icons.NEW_NOTE ), 3, this );
	
		v.addElement( item1 );
		
		// friends' notes and new note only for the logged-in user's own notes
		if( this.user != null && this.user.id.equals( VkApi.getInstance().getUserId() ) == true  )
		{
			v.addElement( item2 );
			v.addElement( item3 );
		}
	
		ListItem[] list = new ListItem[v.size()];
		v.copyInto( list );
		addItem( new ItemList( rect[0], rect[1], rect[2], rect[3], 0, list ) );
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
	
	public final boolean handleItemAction( ListItem item )
	{
		// Kinds match destroyItems: 1 own notes, 2 friends' notes, 3 new note.
		switch( item.kind )
		{
			case 1: // my notes
			{	
				if( this.user != null  )
				{
					M2CScreen.getInstance().setSpriteVisible( true );
					VkApi.getInstance().getNotes( this.user.id, null, 20, 0, this );
					// mode works as a flag rather than a count: 0 for own notes, 1 for
					// friends' notes.
					this.mode = 0;
				}
				break;
			} // end case					
			case 2: // friends' notes
			{
				M2CScreen.getInstance().setSpriteVisible( true );
				VkApi.getInstance().getFriendsNotes( 20, 0, this );
				this.mode = 1;
				break;
			} // end case	
			case 3: // new note
			{
				AddCommentPage addCommentPage = new AddCommentPage();
				addCommentPage.mode = 2;
				addCommentPage.listener = this;
				Navigator.push( addCommentPage, true );
				
				break;
			} // end case					
		} // end switch
		
		return true;
	}
	
	public final void onResponse( String cmd, byte[] data )
	{
		if( ( cmd.equals( "22" ) ) || ( cmd.equals( "24" ) ) ) // notes, friends' notes
		{
			Hashtable ht = ResponseParser.getNotesData( new String(data) );
			
			NotesScreen2 notesScreen2 = new NotesScreen2(); 
			// The flag set in handleItemAction chooses the list type of the new screen.
			notesScreen2.type = this.mode;
			notesScreen2.owner = this.user;
			
			if( ht != null )
			{
				notesScreen2.items2 = (Note[])ht.get("data");
				notesScreen2.users = (User[])ht.get("users");
				
				try
				{
					// A missing or non-numeric count is swallowed and the screen is pushed without
					// a total.
					notesScreen2.totalCount = Long.parseLong( (String)ht.get("count") ); 
				}
				catch( Exception e ){
					// fail silent
				}
			} // end if
			
			Navigator.push( notesScreen2, true );
		} 
		else if( cmd.equals( "25" ) ) // note published
		{			
			M2CScreen screen = M2CScreen.getInstance();
			// The dialog is given this screen as its listener.
			screen.showDialog( Strings.localize( "Your note has been published" ), 0, this );
		}		
		else
		{
			M2CScreen.getInstance().setSpriteVisible( false );
		} 
	}	
	
	public final void onShow()
	{
		M2CScreen screen = M2CScreen.getInstance();
		screen.setSpriteVisible( false );
		screen.setTitle( Strings.localize( "Notes" ) );
		screen.setKeyIcons( Command2.SELECT_ICON, 0 );		
		
		super.onShow();
	} 
	
}
