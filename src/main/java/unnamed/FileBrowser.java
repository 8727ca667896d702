/*
 * Screen for browsing folders and picking either a file or a folder, as set by selectMode. reload
 * starts a FileLoader for this browser, and destroyItems builds the list from the PickerResult
 * entries in files, with currentPath as a header row. Activating a folder row or "[..]" changes
 * currentPath and reloads. The confirm key hands a matching entry to listener with code 32 and
 * pops back to it. Static accessors let other classes in the package read and set files and
 * rootPath.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import com.vk.main.DeviceConfig;
import com.vk.main.Icons;
import com.vk.main.Strings;
import com.vk.main.M2CScreen;

public final class FileBrowser extends BaseScreen
  implements ActionListener
{
  /**
   * Rebuilt on each destroyItems call and null until the first build, which onKeyEvent checks
   * before reading the selection.
   */
  private ItemList fileList;
  // 1 selects files, 0 selects folders
  public int selectMode = 1;
  /**
   * Entries of the folder being shown, as PickerResult objects, or null until set through
   * setFiles. Folder names end in "/" and "[..]" marks the parent entry. Rows refer to entries by
   * their position in this vector.
   */
  private Vector files;
  /**
   * Folder being shown. Because folder names end with "/", handleItemAction builds deeper paths by
   * appending, e.g. "/e:/" plus "photos/" gives "/e:/photos/".
   */
  public String currentPath = "/";
  private String rootPath = "/";
  private String title;
  /**
   * Receives the chosen PickerResult with code 32 in onKeyEvent, only if it accepts that code;
   * when it is also a BaseScreen, navigation pops back to it.
   */
  public ActionHandler listener;
  private MessageItem pathItem;

  public FileBrowser() {
    // Field initializers run first, so this first load starts at "/".
    reload();
  }

  public void reload() {
    // Each call creates a new FileLoader for this browser and starts it; the visible rows come
    // from files when destroyItems runs.
    new FileLoader( this ).start();
  }

  /**
   * Synchronized so two rebuilds of this browser cannot interleave. Each entry gets an icon by
   * type and passes its position i to its MenuItem, the value the bounds checks in onKeyEvent and
   * handleItemAction test.
   */
  public synchronized void destroyItems() {
    super.destroyItems();
    M2CScreen screen = M2CScreen.getInstance();
    int[] bounds = screen.getContentBounds();
    Vector items = new Vector();

    pathItem = ItemFactory.createHeader( currentPath );
    // A negative kind fails the index >= 0 checks, so the path header is never taken for a file
    // row.
    pathItem.kind = -2;
    pathItem.truncateAtEnd = 0;
    items.addElement( pathItem );

    MenuItem firstItem = null;
    if( files != null ) {
      for( int i = 0; i < files.size(); i++ ) {
        PickerResult result = ( PickerResult )files.elementAt( i );

        Image icon;
        // Folder entries get the folder icon; other names are tested with DeviceConfig's image,
        // audio and video checks in that order, falling back to the plain file icon.
        if( result.isSelectedFolder ) {
          if( result.isRoot ) {
            icon = Icons.getIcon( Icons.FOLDER );
          } else {
            icon = Icons.getIcon( Icons.FOLDER );
          }
        } else {
          if( DeviceConfig.isImageFile( result.name ) ) {
            icon = Icons.getIcon( Icons.IMAGE );
          } else if( DeviceConfig.isAudioFile( result.name ) ) {
            icon = Icons.getIcon( Icons.AUDIO );
          } else if( DeviceConfig.isVideoFile( result.name ) ) {
            icon = Icons.getIcon( Icons.VIDEO );
          } else {
            icon = Icons.getIcon( Icons.FILE );
          }
        }

        MenuItem item = new MenuItem( result.name,
                                          icon,
                                          i,
                                          this );
        items.addElement( item );
        if( i == 0 ) {
          firstItem = item;
        }
      }
    }
    // The header is added unconditionally, so more than one item means at least one entry. A null
    // files shows just the header, while an empty vector falls to the "No Files" caption.
    if( items.size() > 1 || files == null ) {
      ListItem[] array = new ListItem[items.size()];
      items.copyInto( array );
      fileList = new ItemList( bounds[0], // x
                                bounds[1], // y
                                bounds[2], // width
                                bounds[3], // height
                                0,
                                array );
      addItem( fileList );
      // Puts initial focus on the first entry rather than the path header.
      if( firstItem != null ) {
        fileList.select( firstItem );
      }
    } else {
      items.addElement( ItemFactory.createCaption( Strings.translate( "No Files" ) ) );
      ListItem[] array = new ListItem[items.size()];
      items.copyInto( array );
      fileList = new ItemList( bounds[0], // x
                                bounds[1], // y
                                bounds[2], // width
                                bounds[3], // height
                                0,
                                array );
      addItem( fileList );
    }
  }

  public void onShow() {
    M2CScreen screen = M2CScreen.getInstance();
    screen.setSpriteVisible( false );
    if( selectMode == 1 ) {
      title = Strings.localize( "Select File" );
    } else if( selectMode == 0 ) {
      title = Strings.localize( "Select Folder" );
    }
    screen.setTitle( title );
    if( !M2CScreen.getInstance().hasDialog() ) {
      screen.setKeyIcons( Command2.LEFT_ICON, Command2.RIGHT_ICON_OK );
    }
    super.onShow();
  }

  public void onKeyEvent( int keyCode ) {
    switch( keyCode ) {
      // -6 leaves without a result; -7 confirms the selected row.
      case -6:
        Navigator.goBack( true );
      break;
      case -7: {
        if( fileList != null && fileList.getSelectedItem() != null ) {
          ListItem item = fileList.getSelectedItem();
          if( item instanceof CommentItem ) {
            int index = item.kind;
            if( files != null && index >= 0 && index < files.size() ) {
              PickerResult result = ( PickerResult )files.elementAt( index );
              // A regular entry is delivered only when its type fits selectMode: a name ending in
              // "/" in folder mode 0, any other name in file mode 1. Otherwise the key does
              // nothing.
              if( !result.name.equals( "[..]" ) ) {
                if( ( result.name.endsWith( "/" ) && selectMode == 0 )
                  || ( !result.name.endsWith( "/" ) && selectMode == 1 ) )
                {
                  if( listener != null && listener.accepts( 32 ) ) {
                    listener.onResult( result, 32 );
                    if( listener instanceof BaseScreen ) {
                      Navigator.popTo( ( BaseScreen )listener, true );
                    }
                    return;
                  }
                }
              } else {
                // "[..]" in folder mode picks the folder being shown: a new PickerResult with
                // isSelectedFolder set and path equal to currentPath. In file mode it does
                // nothing.
                if( selectMode == 0 ) {
                  if( listener != null && listener.accepts( 32 ) ) {
                    PickerResult result1 = new PickerResult();
                    result1.isSelectedFolder = true;
                    result1.path = currentPath;
                    listener.onResult( result1, 32 );
                    if( listener instanceof BaseScreen ) {
                      Navigator.popTo( ( BaseScreen )listener, true );
                    }
                  }
                }
              }
            }
          }
        }
      } break;
      default:
        // Any other key goes to the base screen.
        super.onKeyEvent( keyCode );
    }
  }

  public boolean handleItemAction( ListItem selectedItem ) {
    if( selectedItem instanceof CommentItem ) {
      int index = selectedItem.kind;
      if( files != null && index >= 0 && index < files.size() ) {
        PickerResult result = ( PickerResult )files.elementAt( index );
        // Only folders and "[..]" navigate; activating a file changes nothing, yet the action is
        // still reported as handled.
        if( result.name.endsWith( "/" ) || result.name.equals( "[..]" ) ) {
          String selectedName = result.name;
          // At "/", the selected name becomes the whole path.
          if( currentPath.equals( "/" ) ) {
            this.currentPath = selectedName;
          } else {
            if( selectedName.equals( "[..]" ) ) {
              // Searching from length - 2 skips the trailing slash: for "/e:/photos/" (length 11)
              // the search starts at index 9, finds the slash at 3, and the path becomes "/e:/".
              int index1 = this.currentPath.lastIndexOf( '/', this.currentPath.length() - 2 );
              if( index1 != -1 ) {
                this.currentPath = this.currentPath.substring( 0, index1 + 1 );
              } else {
                // With no earlier slash, the path resets to "/".
                this.currentPath = "/";
              }
            } else {
              this.currentPath += selectedName;
            }
          }
          this.reload();
        }
      }
    }
    return true;
  }

  /**
   * Each setter stores the value and returns it unchanged.
   */
  static Vector setFiles( FileBrowser browser, Vector files1 ) {
    browser.files = files1;
    return files1;
  }

  static Vector getFiles( FileBrowser browser ) {
    return browser.files;
  }

  static String setRootPath( FileBrowser browser, String rootPath1 ) {
    browser.rootPath = rootPath1;
    return rootPath1;
  }

  static String getRootPath( FileBrowser browser ) {
    return browser.rootPath;
  }

}
