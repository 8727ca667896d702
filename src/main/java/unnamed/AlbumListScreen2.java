/*
 * Shows one page of photo albums for a user or a group and drives album actions through VkApi
 * requests whose replies reach onResponse by tag. items2 holds the page's Album objects, and each
 * row's kind is its index there. getCommands, handleItemAction and the delete dialog resolve the
 * focused row back to an album and store it in selectedItem, which openPhoto and the response
 * handlers read. Opening an album pushes a PhotoListScreen. Paging builds a fresh AlbumListScreen2
 * from the next slice of ids. Delete and create replies patch the current page in place.
 */
package unnamed;

import java.util.Vector;

import com.vk.main.Icons;
import com.vk.main.M2CScreen;
import com.vk.main.Strings;

/**
 * List of photo albums of a user or a group
 */
public final class AlbumListScreen2 extends PagedListScreen {
	
	/**
	 * Build the List of Items
	 */
	public final void destroyItems() {
		super.destroyItems();

		M2CScreen screen = M2CScreen.getInstance();
		int[] rect = screen.getContentBounds();
        
		Vector items = new Vector();
		ListItem listItem;
		Album album;
		
		if (items2 != null) {
			// On later pages the first row is a previous-page button. On page 1 the create action
			// (kind -17) appears only when the owner is the logged-in user and state is null.
			if (pageNumber > 1) {
				items.addElement(ItemFactory.createPreviousButton(this));
			} else if ((owner != null) && owner.id.equals(VkApi.getInstance().getUserId()) && state == null) {
				items.addElement(new MenuItem(Strings.translate("Create an Album"),
						Icons.getIcon(Icons.ADD_ICON), -17, this));
			}
			
			for (int i = 0; i < items2.length; i++) {
				album = (Album) items2[i];
				
				String temp = TextMeasurer.stripHtml(album.title);
				String temp2;
				// The subtitle uses the edited date and falls back to the created date when that
				// is missing, empty or "0". Both are labeled Edited.
				if ((album.editedDate == null) || album.editedDate.equals("") || album.editedDate.equals("0")) {
					temp2 = Strings.localize("Edited") + " " + DateFormat.formatDate(album.createdDate);
				} else {
					temp2 = Strings.localize("Edited") + " " + DateFormat.formatDate(album.editedDate);
				}
				
				// The row kind is the album's index in items2, which the command, action and
				// dialog handlers use to find it again.
				listItem = ItemFactory.createLabeledValue(temp, album.size + " " + Strings.translate("photos") + "\n" + temp2, Icons.getImage(Icons.ALBUM_ICON), i, this);
				items.addElement(listItem);
			}
			// Pages hold 20 albums. With totalCount 45, page 2 shows a next button (45 > 40) and
			// page 3 does not (45 > 60 is false). An unknown count (-1) always shows it.
			if (totalCount != -1) {
				if (totalCount > pageNumber * 20) {
					items.addElement(ItemFactory.createNextButton(this));
				}
			} else {
				items.addElement(ItemFactory.createNextButton(this));
			}
		} else {
			if (pageNumber > 1) {
				items.addElement(ItemFactory.createPreviousButton(this));
			} else if ((owner != null) && owner.id.equals(VkApi.getInstance().getUserId()) && state == null) {
				items.addElement(new MenuItem(Strings.translate("Create an Album"),
						Icons.getIcon(Icons.ADD_ICON), -17, this));
			}
			items.addElement(ItemFactory.createCaption(Strings.translate("No Albums")));
		}
		
		if (items.size() > 0) {
			ListItem[] itemArray = new ListItem[items.size()];
			items.copyInto(itemArray);
			
			menu = new ItemList(rect[0], rect[1], rect[2], rect[3], 0, itemArray);
			addItem(menu);
		}
	}
	
	public final Command2[] getCommands() {
		clearCommands();
    	
    	// Album commands are built only when state is null, and the focused row's kind is
    	// bounds-checked against items2 first.
    	if (state == null) {
	    	int index; 
	    	Album album = null;
	    	if ((menu != null) && (menu.getFocusedItem() instanceof CommentItem) && (items2 != null)) {
	        	index = menu.getFocusedItem().kind;
	        	if (index >= 0  && index < items2.length) {
	        		album = (Album) items2[index];
	        	}
			}
	    	
	    	// Deleted albums get no commands. The owner gets Open, Add Photos and Delete; anyone
	    	// else gets only Open.
	    	if (album != null && !album.deleted) {
	    		if ((owner != null) && owner.id.equals(VkApi.getInstance().getUserId())) {
	    			addCommand(new Command2(Strings.localize("Open"), Command2.OPEN));
	    			addCommand(new Command2(Strings.localize("Add Photos"), Command2.ADD_PHOTOS));
	    			addCommand(new Command2(Strings.localize("Delete"), Command2.DELETE));
	    		} else {
	    			addCommand(new Command2(Strings.localize("Open"), Command2.OPEN));
	    		}
	    	}
	    	
	    	// The focused album, or null, is stored so OPEN acts on the row whose commands were
	    	// just built.
	    	selectedItem = album;
    	}
    	    
		return super.getCommands();
	}
	
	public final void commandSelected(Command2 command) {
		if (command.id == Command2.DELETE) {
			// Deletion waits for confirmation. The dialog carries tag -16, which
			// alertDidDismissWithCommand checks.
			M2CScreen.getInstance().showDialog(Strings.localize("Are you sure you want to delete this album?"), 2, -16, this);
		} else if (command.id == Command2.ADD_PHOTOS) {
			Album album;
			int index;
			if ((menu != null) && (menu.getFocusedItem() instanceof CommentItem)) {
	        	index = menu.getFocusedItem().kind;
	        	if (index >= 0  && index < items2.length) {
	        		selectedItem = items2[index];
	        		album = (Album) selectedItem;
	        		
	        		EditProfileScreen page = new EditProfileScreen();
	        		page.mode = 1;
					page.album = album;
	        		Navigator.push(page, true);
	        	}
			}
		} else if (command.id == Command2.OPEN) {
			openPhoto();
    	}
	}
	
	/**
	 * Call to open an album
	 */
	private void openPhoto() {
		// Requests the first 20 photos of the selected album: for the owner when one is set,
		// otherwise for the group. Deleted albums are skipped.
		if (selectedItem != null && !((Album) selectedItem).deleted) {
			if (owner != null) {
        		M2CScreen.getInstance().setSpriteVisible(true);
        		VkApi.getInstance().getPhotos(owner.id, null, ((Album) selectedItem).id, null, false, 20, 0, this);
        	} else if (group != null) {
        		M2CScreen.getInstance().setSpriteVisible(true);
        		VkApi.getInstance().getPhotos(null, group.title, ((Album) selectedItem).id, null, false, 20, 0, this);
        	}
		}
	}
	
	/**
	 * Set the Title and Menu Commands
	 */
	public final void onShow() {
		M2CScreen screen = M2CScreen.getInstance();
		screen.setSpriteVisible(false);
		
		// Set title
		title = Strings.localize("Albums");
		// The owner's name is appended only when browsing someone else's albums.
		if ((owner != null) && !owner.id.equals(VkApi.getInstance().getUserId()) && (owner.getDisplayName() != null)) {
			title = Strings.localize("Albums") + " " + owner.getDisplayName();    
		}
		screen.setTitle(formatPageInfo(title, 20));
		
		screen.setKeyIcons(Command2.LEFT_KEY_ICON, Command2.RIGHT_KEY_ICON);
		
		super.onShow();
	}
	
	/**
	 * Handle API response
	 */
	public final void onResponse(String tag, byte[] data) {
		if (tag == "35") {
			String responseString = new String(data);
			
			// Photos of the selected album
			FileAttachment[] albums = ResponseParser.getPhotosArray(responseString);
    		// Parsed photos go to a new PhotoListScreen that inherits owner, group and state. Its
    		// totalCount comes from the album's size and keeps the page default if that is not a
    		// number.
    		PhotoListScreen page = new PhotoListScreen();
    		page.type = 1;
    		page.owner = owner;
			page.group = group;
            page.items2 = albums;
			page.state = this.state;
    		page.photoSource = (Album) selectedItem;
    		
    		try {
    			page.totalCount = Long.parseLong(((Album) selectedItem).size);
    		} catch (Exception e) {
    		
    		}
    		
    		Navigator.push(page, true);
		} else if (tag == "34") {
			String responseString = new String(data);

			Album[] albums = ResponseParser.getAlbumsArray(responseString);

			// A page of albums becomes a new screen for nextPageNumber, carrying the full ids list
			// and the total count. The navigate offset is the page difference, +1 forward or -1
			// back.
			AlbumListScreen2 page = new AlbumListScreen2();
			page.items2 = albums;

			page.owner = owner;
			page.group = group;
			page.state = this.state;

			page.pageNumber = nextPageNumber;
			page.type = lastType;
			page.ids = ids;

        	page.totalCount = totalCount;
			Navigator.navigate(page, nextPageNumber - pageNumber, true);
		} else if (tag.equals("REQUEST_REMOVE_ALBUM")) {
			M2CScreen screen = M2CScreen.getInstance();
			screen.setSpriteVisible(false);
			
			String response = new String(data);
			if (ResponseParser.isResponseSuccess(response)) {
				// On success the album is marked deleted so later commands skip it, and its id
				// leaves the paging list. The count drops by one only when it is positive, so an
				// unknown -1 stays.
				if ((selectedItem != null) && (selectedItem instanceof Album)) {
					// Mark item as deleted
	            	((Album) selectedItem).deleted = true;
	            	
	            	removeId(((Album) selectedItem).id);
	            	if (totalCount > 0) {
	            		totalCount--;
	            	}
	            	
	            	// Update the item text
	            	if ((menu != null) && (menu.getFocusedItem() instanceof CommentItem)) {
	            		// The focused row is relabeled in place instead of rebuilding the page.
	            		// The title is then refreshed so the count it shows matches.
	            		CommentItem text = (CommentItem) menu.getFocusedItem();
						text.titleText.text = Strings.localize("DELETED");
						text.subtitleText.text = null;
					    text.updateVisibility();
					    text.refresh();
	    				menu.refresh();
	            	}
	            	
	            	screen.setTitle(formatPageInfo(title, 20));
				}
			}
		} else if (tag.equals("REQUEST_CREATE_PHOTO_ALBUM")) {
			M2CScreen screen = M2CScreen.getInstance();
			screen.setSpriteVisible(false);

			String response = new String(data);
			Album album = ResponseParser.getAlbum(response);
			if (album != null) {
				String id = album.id;

				// The new album's id is put first in ids, then the list is rebuilt and the total
				// is set to the new ids length.
				if (ids != null) {
					String[] useridsTemp = new String[ids.length + 1];
					System.arraycopy(ids, 0, useridsTemp, 1, ids.length);
					useridsTemp[0] = id;
					ids = useridsTemp;
				} else {
					ids = new String[] { id };
				}

				addItem(album);
				destroyItems();
				totalCount = ids.length;
				
				screen.setTitle(formatPageInfo(title, 20));
			}
		} else {
			M2CScreen screen = M2CScreen.getInstance();
			screen.setSpriteVisible(false);
		}
	}

	protected final void onPageChanged(int direction) {
		// Load New Data
		String ids = joinPage(this.ids, nextPageNumber, 20);
		// Requests the albums whose ids fall on nextPageNumber, 20 per page. When joinPage yields
		// null, nothing is requested and the page stays.
		if (ids != null) {
        	if (owner != null) {
        		M2CScreen.getInstance().setSpriteVisible(true);
        		VkApi.getInstance().getAlbums(owner.id, null, ids, this);
        	} else if (group != null) {
        		M2CScreen.getInstance().setSpriteVisible(true);
        		VkApi.getInstance().getAlbums(null, group.title, ids, this);
        	}
        }
	}
	
	/**
	 * Handler for menu item action
	 */
	public final boolean handleItemAction(ListItem item) {
		if (!super.handleItemAction(item)) {
			int kind = item.kind;
			// Kind -17 is the create-album row, which opens an AddCommentPage in mode 8 with this
			// screen as parent.
			if (kind == -17) {
				AddCommentPage page = new AddCommentPage();
				page.mode = 8;
				page.listener = this;
				Navigator.push(page, true);
			} else {
				if ((items2 != null) && (kind >= 0) && (kind < items2.length)) {
		            // With a state set, tapping an album opens it directly. Otherwise the options
		            // list is shown at the row's centre.
		            if (state != null) {
		            	Album album = (Album) items2[kind];
		            	if ((album != null) && !album.deleted) {
		            		selectedItem = album;
		            		openPhoto();
		            	}
		            } else {
		            	// Show options list
		            	M2CScreen.getInstance().openItemList(item.getCenterX(), item.getCenterY());
		            }
				}
			}
		}
		return true;
	}

	/**
	 * Handle alert dismiss
	 */
	public final void alertDidDismissWithCommand(Alert alert, int command) {
		// Only the delete confirmation (tag -16) with command 1 proceeds. The album is re-read
		// from the focused row before deleteAlbum is sent.
		if ((alert.flags == -16) && (command == 1)) {
			int index;
			if ((menu != null) && (menu.getFocusedItem() instanceof CommentItem)) {
	        	index = menu.getFocusedItem().kind;
	        	if (index >= 0 && index < items2.length) {
	        		selectedItem = items2[index];
	        		M2CScreen.getInstance().setSpriteVisible(true);
	        		VkApi.getInstance().deleteAlbum(((Album) selectedItem).id, this);
	        	}
			}
		}
	}
	
}
