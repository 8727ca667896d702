/*
 * Paged list of comments on a note, 20 per page, with "People Who Liked This" and "Add Comment"
 * rows on the first page. Requests go through VkApi with this screen as listener, and onResponse
 * routes each reply by its request code. A comments reply either opens a new page or, after a
 * comment is added on page 1, merges the newest comment into this page. Delete, Undo and Profile
 * act on the comment picked in getCommands or commandSelected, which is held in selectedItem until
 * its reply arrives.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import com.vk.main.Icons;
import com.vk.main.M2CScreen;
import com.vk.main.Strings;

public final class NoteComments extends PagedListScreen {
  /**
   * Note whose comments are shown; its noteId and ownerId go into the comments and likes requests,
   * and it is passed on to each new page and to the add-comment page.
   */
  Note noteRef;
  /**
   * Set after an add on page 1 so the next "28" reply is merged into this page instead of opening
   * a new one.
   */
  private boolean commentPending;

  private String getItemTitle( final int index ) {
    // Row title is the author's name, looked up from authorId.
    String userName = getUserName( ( ( CommentData )items2[index] ).authorId );
    return userName;
  }

  private String getItemText( final int index ) {
    // Subtitle holds the formatted date on the first line and the comment text, HTML stripped,
    // below it.
    String text = DateFormat.formatDate( ( ( CommentData )items2[index] ).date ) + "\n" + TextMeasurer.stripHtml( ( ( CommentData )items2[index] ).text );
    return text;
  }

  public void destroyItems() {
    super.destroyItems();
    M2CScreen screen = M2CScreen.getInstance();
    int[] bounds = screen.getContentBounds();
    Vector items = new Vector();

    // Kinds -4 and -5 are negative so they never match a comment row, which is created with its
    // index in items2 (0 and up); handleItemAction dispatches on these values.
    if( pageNumber == 1 ) {
      items.addElement( new MenuItem( Strings.translate( "People Who Liked This" ),
                                        Icons.getIcon( Icons.LIKE ),
                                        -4,
                                        this ) );
      items.addElement( new MenuItem( Strings.translate( "Add Comment" ),
                                        Icons.getIcon( Icons.COMMENT ),
                                        -5,
                                        this ) );
    }
    if( items2 != null ) {
      if( pageNumber > 1 ) {
        items.addElement( ItemFactory.createPrevPageItem( this ) );
      }
      for( int i = 0; i < items2.length; i++ ) {
        CommentItem item = ItemFactory.createLabeledValue( getItemTitle( i ), getItemText( i ), null, i, this );
        // A deleted comment keeps its row but shows "DELETED" with subtitle kind 1; refreshItem
        // sets kind 0 again on restore.
        if( ( ( CommentData )items2[i] ).deleted ) {
          item.subtitleText.text = Strings.translate( "DELETED" );
          item.subtitleText.kind = 1;
          item.updateVisibility();
          item.refresh();
        }
        items.addElement( item );
      }
      // With a known total, a next page exists while the total exceeds what the pages up to this
      // one hold: 45 comments on page 2 gives 45 > 40, on page 3 it does not. With the total
      // unknown (-1), a full page of 20 is taken to mean more may follow.
      if( totalCount != -1 ) {
        if( totalCount > pageNumber * 20 ) {
          items.addElement( ItemFactory.createNextPageItem( this ) );
        }
      } else if( items2.length >= 20 ) {
        items.addElement( ItemFactory.createNextPageItem( this ) );
      }
    } else {
      if( pageNumber > 1 ) {
        items.addElement( ItemFactory.createPrevPageItem( this ) );
      }
      // An empty page still offers the previous-page link above the "No Comments" header.
      items.addElement( ItemFactory.createHeader( Strings.translate( "No Comments" ) ) );
    }
    if( items.size() > 0 ) {
      ListItem[] array = new ListItem[items.size()];
      items.copyInto( array );
      menu = new ItemList( bounds[0], // x
                           bounds[1], // y
                           bounds[2], // width
                           bounds[3], // height
                           0,
                           1,
                           array );
      addItem( menu );
    }
  }

  public void onShow() {
    M2CScreen screen = M2CScreen.getInstance();
    screen.setSpriteVisible( false );
    title = Strings.localize( "Note Comments" );
    // formatPageInfo gets the same page size of 20 used throughout this screen.
    screen.setTitle( formatPageInfo( title, 20 ) );
    screen.setKeyIcons( Command2.LEFT_ICON, Command2.RIGHT_ICON_BACK );
    super.onShow();
  }

  /**
   * Finds selectedItem in items2 by identity and sets that row's subtitle to match its deleted
   * flag; used after a delete or restore reply. The menu row is read at the same index i.
   */
  private void refreshItem() {
    if( items2 != null && selectedItem != null && menu != null ) {
      for( int i = 0; i < items2.length; i++ ) {
        if( items2[i] == selectedItem ) {
          ListItem item = menu.getItem( i );
          if( item != null && item instanceof CommentItem ) {
            CommentItem commentItem = ( CommentItem )item;
            if( ( ( CommentData )selectedItem ).deleted ) {
              commentItem.subtitleText.text = Strings.translate( "DELETED" );
              commentItem.subtitleText.kind = 1;
            } else {
              commentItem.subtitleText.text = getItemText( i );
              commentItem.subtitleText.kind = 0;
            }
            commentItem.updateVisibility();
            commentItem.refresh();
            menu.refresh();
          }
          break;
        }
      }
    }
  }

  public void onResponse( final String request, final byte[] data ) {
    M2CScreen screen = M2CScreen.getInstance();
    // "29" on page 1 fetches just the newest comment (count 1, offset 0) and marks it pending; on
    // later pages a dialog reports the added comment instead.
    if( request.equals( "29" ) ) {
      if( pageNumber == 1 ) {
        VkApi.getInstance().getNoteComments( noteRef.noteId, noteRef.ownerId, 1, 0, this );
        commentPending = true;
      } else {
        screen.showDialog( Strings.localize( "Your comment has been added" ), 0, this );
      }
    } else {
      if( request.equals( "REQUEST_GET_PROFILES_FULL" ) ) {
        // Opens the author's profile once the reply parses; if it does not, only the sprite is
        // hidden.
        User user = ResponseParser.getUserFullInfo( new String( data ) );
        screen.setSpriteVisible( false );
        if( user != null ) {
          Navigator.push( new ProfileScreen( user ), true );
        }
      } else {
        if( request.equals( "28" ) ) {
          Hashtable hashtable = ResponseParser.getNoteCommentsData( new String( data ) );
          // A pending reply holds the single comment fetched after an add: its first comment and
          // first user are appended here and the list and title rebuilt. The flag is cleared even
          // when parsing fails.
          if( commentPending ) {
            commentPending = false;
            if( hashtable != null ) {
              CommentData comment = ( ( CommentData[] )hashtable.get( "data" ) )[0];
              User user = ( ( User[] )hashtable.get( "users" ) )[0];
              try {
                // A missing or non-numeric count leaves totalCount as it was; the same holds for
                // the new page and likes screen below.
                totalCount = Long.parseLong( ( String )hashtable.get( "count" ) );
              } catch( Exception e ) {}
              addItem( comment );
              addUser( user );
              destroyItems();
              screen.setTitle( formatPageInfo( title, 20 ) );
            }
          } else {
            // Otherwise the reply is a page change: a new screen for nextPageNumber inherits
            // owner, group and note, is filled from the reply when it parses, and is navigated to
            // with the page difference as direction.
            NoteComments page = new NoteComments();
            page.pageNumber = nextPageNumber;
            page.owner = owner;
            page.group = group;
            page.noteRef = noteRef;
            if( hashtable != null ) {
              page.items2 = ( CommentData[] )hashtable.get( "data" );
              page.users = ( User[] )hashtable.get( "users" );
              try {
                page.totalCount = Long.parseLong( ( String )hashtable.get( "count" ) );
              } catch( Exception e ) {}
            }
            Navigator.navigate( page, nextPageNumber - pageNumber, true );
          }
        } else if( request.equals( "31" ) && ResponseParser.isResponseSuccess( new String( data ) ) ) {
          // The delete ("31") and restore ("32") replies set or clear the deleted flag of the
          // comment chosen in commandSelected, redraw its row and clear the selection. An
          // unsuccessful reply reaches the final branch.
          if( selectedItem != null ) {
            ( ( CommentData )selectedItem ).deleted = true;
            refreshItem();
            selectedItem = null;
          }
          screen.setSpriteVisible( false );
        } else if( request.equals( "32" ) && ResponseParser.isResponseSuccess( new String( data ) ) ) {
          if( selectedItem != null ) {
            ( ( CommentData )selectedItem ).deleted = false;
            refreshItem();
            selectedItem = null;
          }
          screen.setSpriteVisible( false );
        } else if( request == "REQUEST_GET_LIKES" ) {
          // Opens a LikesScreen for this note, identified by type "note", its owner and its id,
          // with the parsed users and count.
          LikesScreen page = new LikesScreen();
          page.owner4 = new ObjectRef();
          page.owner4.type = "note";
          page.owner4.ownerId = noteRef.ownerId;
          page.owner4.itemId = noteRef.noteId;
          Hashtable hashtable = ResponseParser.getLikesData( new String( data ) );
          if( hashtable != null ) {
            page.users = ( User[] )hashtable.get( "users" );
            try {
              page.totalCount = Long.parseLong( ( String )hashtable.get( "count" ) );
            } catch( Exception e ) {}
          }
          Navigator.push( page, true );
        } else {
          // Any other reply only hides the sprite that was shown when the request went out.
          screen.setSpriteVisible( false );
        }
      }
    }
  }

  protected void onPageChanged( int direction ) {
    M2CScreen.getInstance().setSpriteVisible( true );
    // Page size is 20 and the offset is (pageNumber - direction) * 20, e.g. pageNumber 3 and
    // direction 1 give offset 40. The reply is handled in the "28" branch of onResponse.
    VkApi.getInstance().getNoteComments( noteRef.noteId, noteRef.ownerId, 20, ( pageNumber - direction ) * 20, this );
  }

  public boolean handleItemAction( ListItem item ) {
    // Rows the base class handles go no further; otherwise the row's kind picks the action.
    if( !super.handleItemAction( item ) ) {
      int action = item.kind;
      if( action == -5 ) {
        AddCommentPage page = new AddCommentPage();
        // Mode 4 with this screen as listener, so the add reply returns to onResponse.
        page.mode = 4;
        page.note = noteRef;
        page.listener = this;
        Navigator.push( page, true );
      } else if( action == -4 ) {
        M2CScreen.getInstance().setSpriteVisible( true );
        // Likes are requested from offset 0, 20 at a time.
        VkApi.getInstance().getLikes( noteRef.ownerId, "note", noteRef.noteId, null, 0, 20, this );
      } else if( items2 != null && action >= 0 && action < items2.length ) {
        // A comment row opens the item list at the row's own position.
        M2CScreen.getInstance().openItemList( item.getX(), item.getY() );
      }
    }
    return true;
  }

  public Command2[] getCommands() {
    // Rebuilt on each call, because the offered commands depend on the selected row.
    clearCommands();
    CommentData data = null;
    Command2 deleteCommand = new Command2( Strings.localize( "Delete" ), Command2.COMMAND_DELETE );
    Command2 undoCommand = new Command2( Strings.localize( "Undo" ), Command2.COMMAND_UNDO );
    Command2 profileCommand = new Command2( Strings.localize( "Profile" ), Command2.COMMAND_PROFILE );
    if( menu != null && menu.getSelectedItem() instanceof CommentItem ) {
      int action = menu.getSelected().kind;
      if( items2 != null && action >= 0 && action < items2.length ) {
        data = ( CommentData )items2[action];
      }
    }
    if( data != null ) {
      // Delete or Undo, chosen by the deleted flag, is offered only to the note's owner or the
      // comment's author; Profile is offered for any comment row.
      if( noteRef.ownerId.equals( VkApi.getInstance().getUserId() ) || data.authorId.equals( VkApi.getInstance().getUserId() ) ) {
        if( data.deleted ) {
          addCommand( undoCommand );
        } else {
          addCommand( deleteCommand );
        }
      }
      addCommand( profileCommand );
    }
    // Remembers the selected comment, or null when the selection is not a comment row.
    selectedItem = data;
    return super.getCommands();
  }

  public void commandSelected( final Command2 command ) {
    // Each command re-reads the selected comment from the menu, keeps it in selectedItem for the
    // reply handler, shows the sprite and sends its request. Replies arrive in onResponse as "31",
    // "32" or the full-profile request.
    if( command.kind == Command2.COMMAND_DELETE ) {
      if( menu != null && menu.getSelectedItem() instanceof CommentItem ) {
        int action = menu.getSelected().kind;
        if( action >= 0 && action < items2.length ) {
          selectedItem = items2[action];
          M2CScreen.getInstance().setSpriteVisible( true );
          VkApi.getInstance().deleteNoteComment( ( ( CommentData )selectedItem ).id, ( ( CommentData )selectedItem ).authorId, this );
        }
      }
    } else if( command.kind == Command2.COMMAND_UNDO ) {
      if( menu != null && menu.getSelectedItem() instanceof CommentItem ) {
        int action = menu.getSelected().kind;
        if( action >= 0 && action < items2.length ) {
          selectedItem = items2[action];
          M2CScreen.getInstance().setSpriteVisible( true );
          VkApi.getInstance().restoreNoteComment( ( ( CommentData )selectedItem ).id, ( ( CommentData )selectedItem ).authorId, this );
        }
      }
    } else if( command.kind == Command2.COMMAND_PROFILE ) {
      if( menu != null && menu.getSelectedItem() instanceof CommentItem ) {
        int action = menu.getSelected().kind;
        if( action >= 0 && action < items2.length ) {
          selectedItem = items2[action];
          M2CScreen.getInstance().setSpriteVisible( true );
          VkApi.getInstance().getFullProfile( ( ( CommentData )selectedItem ).authorId, this );
        }
      }
    }
  }

  public void releaseAll() {
    // Drops the note reference before the base class releases the rest.
    noteRef = null;
    super.releaseAll();
  }
}
