/*
 * Shows one page of wall posts as a scrollable list: one row per post, rows for its attachments
 * after it, and previous/next rows for paging. Each row's kind number tells getCommands and
 * commandSelected which post or attachment is focused, and both keep that choice in selectedItem,
 * which later server replies read back. Most commands start a VkApi or DownloadQueue request with
 * this screen as listener. onResponse, onData, onEvent and onConnect then turn the replies into
 * new screens, dialogs or in-place row updates. Saving opens a FileBrowser whose result comes back
 * through onResult, which starts the download.
 */
package unnamed;

import com.vk.main.DeviceConfig;
import com.vk.main.FBMidlet;
import com.vk.main.Icons;
import com.vk.main.M2CScreen;
import com.vk.main.Strings;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class WallScreen extends PagedListScreen implements ActionHandler, ResponseListener
{
	/**
	 * Wall owner used by onPageChanged. Its title is sent as the owner id, with a leading "-" when
	 * isEnabled() is true, and it is handed unchanged to the screen built for the next page.
	 */
	public TitledItem owner3;

	/**
	 * Command (SAVE or OPEN_IN_BROWSER) remembered while an audio or video lookup is in flight, so
	 * the "14" and REQUEST_GET_VIDEO replies know whether to open or save the fetched item. It
	 * starts at -1, which matches neither command.
	 */
	private int pendingAction = -1;
	/**
	 * Set once a download has been started from onResult. The next onShow clears it instead of
	 * hiding the busy sprite, so the sprite stays up when the file browser closes.
	 */
	private boolean skipReload = false;
	/**
	 * Folder chosen in the last file picker, reopened by saveFile so repeated saves start in the
	 * same place; null until the first pick.
	 */
	private String targetFolder;

	/**
	 * Builds the second line of a post row: the formatted value of the record's description field,
	 * then a newline and the HTML-stripped date field when that text is non-null. refreshPostItem
	 * also uses it to restore a row after an undo.
	 */
	private String describePost(int index)
	{
		String text = TextMeasurer.stripHtml(((DataRecord) items2[index]).date);
		return new StringBuffer().append("")
			.append(DateFormat.formatDateTime(((DataRecord) items2[index]).description))
			.append(text != null ? new StringBuffer().append("\n").append(text).toString() : "")
			.toString();
 	}

	/**
	 * Falls back to "0" when the record or its thumbnail is missing; otherwise the stored count is
	 * returned as is, so a null count stays null.
	 */
	private static String likeCount(DataRecord record)
	{
		String count = "0";
		if (record != null && record.thumbnail != null)
			count = record.thumbnail.count;
		return count;
	}

	/**
	 * Same fallback as likeCount, reading the owner pair's first value. The "51" reply increments
	 * that value after a comment is added.
	 */
	private static String commentCount(DataRecord record)
	{
		String count = "0";
		if (record != null && record.owner != null)
			count = record.owner.first;
		return count;
	}

	/**
	 * Rebuilds the whole list after the base class clears its items. Every row gets a kind that
	 * getCommands decodes: a post row uses the post's array index, and an attachment row uses 100
	 * times its 1-based slot plus the post index. The scheme therefore relies on fewer than 100
	 * posts per page.
	 */
	public final void destroyItems()
	{
		super.destroyItems();
		M2CScreen screen;
		// The list fills the screen's content area; the four bounds go straight to the ItemList
		// constructor below.
		int[] bounds = (screen = M2CScreen.getInstance()).getContentBounds();
		Vector vector = new Vector<>();
		if (items2 != null) {
			// Page 2 and later start with a link back to the previous page.
			if (pageNumber > 1)
			vector.addElement(ItemFactory.createPrevItem(this));

			for (int index = 0; index < items2.length; index++) {
				DataRecord record = (DataRecord)items2[index];
			// The header is the user name when findUser knows the record's url, otherwise the
			// group name looked up with the same url. Comment and like counts come from the
			// helpers above.
			vector.addElement(
				ItemFactory.createLinkItem(
					new StringBuffer().append("")
						.append(
							findUser(((DataRecord)items2[index]).url) != null
							? getUserName(((DataRecord)items2[index]).url)
							: getGroupName(((DataRecord)items2[index]).url))
						.toString(),
					describePost(index),
					commentCount(record),
					likeCount(record),
					index,
					this
				));

			if (record.attachments != null)
				for (int slot = 0; slot < record.attachments.length; slot++) {
					Attachment attachment;
					String kind = (attachment = record.attachments[slot]).type;
					Object value = attachment.value;
					// attachment rows: the hundreds hold the 1-based slot, the rest the post index
					int itemIndex = 100 * (slot + 1) + index;
					// Example: the second attachment (slot 1) of post 3 gets kind 203, which
					// getCommands splits back into 203 % 100 = 3 and 203 / 100 - 1 = 1.
					// Attachments with a null type or value get no row.
					if (kind != null && value != null) {
						// App attachments show only their stripped name with the photo icon; the
						// continue skips the remaining type checks.
						if (kind.equals(Attachment.APP)) {
							App app;
			vector.addElement(
				ItemFactory.createImageButton(TextMeasurer.stripHtml((app = (App)value).name),
					Icons.getIcon(Icons.PHOTO, false), itemIndex, this));
							continue;
						}
						if (kind.equals(Attachment.AUDIO)) {
							Audio audio;
			vector.addElement(
				ItemFactory.createLabeledItem(
					(audio = (Audio) value).getTitle(),
					audio.getArtist(),
					Icons.getIcon(Icons.AUDIO, false),
					itemIndex, this
				));
						}
						else if (kind.equals(Attachment.VIDEO)) {
							Video video;
			vector.addElement(
				ItemFactory.createLabeledItem((video = (Video) value).getTitle(), video.getSubtitle(),
					Icons.getIcon(Icons.VIDEO, false), itemIndex, this));
						}
						else if (kind.equals(Attachment.DOCUMENT)) {
							MediaFile file;
			vector.addElement(
				ItemFactory.createLabeledItem((file = (MediaFile) value).getPath(), file.getDateLabel(),
					Icons.getIcon(Icons.DOCUMENT, false), itemIndex, this));
						}
						else if ((kind.equals(Attachment.RESOURCE) || kind.equals(Attachment.PHOTO) || kind.equals(Attachment.GRAPHIC))
								&& slot < 3) {
							// Image-like attachments get a 154x104 thumbnail only in the first
							// three slots. A resource, photo or graphic in slot 3 or later matches
							// none of the branches and gets no row.
							String key = "";
							String title = "";
							String url = "";
							// A resource uses its name as the cache key, its link as the caption
							// and its extension field as the target url. Photos and graphics use
							// their url as both key and target.
							if (kind.equals(Attachment.RESOURCE)) {
							ResourceRef resource;
								key = (resource = (ResourceRef)value).name;
								title = resource.link;
								url = resource.extension;
							}
							else
							if (kind.equals(Attachment.PHOTO) || kind.equals(Attachment.GRAPHIC)) {
							FileAttachment photo;
								key = (photo = (FileAttachment)value).url;
								title = photo.title;
								url = photo.url;
							}
							// The tooltip holds the cache key that the imageCache lookup below
							// uses.
							PhotoItem photoItem;
							(photoItem = new PhotoItem(0, 0, 0, 0, null)).tooltip = key;
							photoItem.link = url;
							photoItem.caption = title;
							photoItem.kind = itemIndex;
							photoItem.listener = this;
							photoItem.setSize(154, 104);

							Image image;
							// A cached image is shown at once; otherwise the item is put into its
							// loading state without an image.
							if ((image = (Image)imageCache.get(photoItem.tooltip)) != null) {
								photoItem.image = image;
								photoItem.updateVisibility();
							}
							else {
								photoItem.setLoading(true);
							}
							photoItem.refresh();
							vector.addElement(photoItem);
						}
						else if (kind.equals(Attachment.LINK)) {
							LabeledLink link;
			vector.addElement(
				ItemFactory.createLabeledValue(
					TextMeasurer.stripHtml((link = (LabeledLink)value).label),
					TextMeasurer.stripHtml(link.value),
					Icons.getIcon(Icons.LINK, false),
					itemIndex, this
				));
						}
						else if (kind.equals(Attachment.NOTE_ATTACHMENT)) {
							NoteAttachment noteAttachment;
			vector.addElement(
				ItemFactory.createImageButton(TextMeasurer.stripHtml((noteAttachment = (NoteAttachment)value).text),
					Icons.getIcon(Icons.NOTE, false), itemIndex, this));
						}
						else if (kind.equals(Attachment.NOTE)) {
							// Note rows show the note title, with the like count of the note's own
							// record as the value.
							Note note;
			vector.addElement(
				ItemFactory.createLabeledValue(
					(note = (Note)value).getTitle(),
					new StringBuffer().append("").append(likeCount(note.record)).toString(),
					Icons.getIcon(Icons.PAGE, false),
					itemIndex, this
				));
						}
						else if (kind.equals(Attachment.PAGE)) {
							Page page;
			vector.addElement(
				ItemFactory.createImageButton(TextMeasurer.stripHtml((page = (Page)value).getTitle()),
					Icons.getIcon(Icons.PAGE, false), itemIndex, this));
						}
					}
				}
			}

			// When the server reported a total, a next row appears only if posts remain past this
			// page. With totalCount 45, page 2 gets one (45 > 40) and page 3 does not (45 > 60
			// fails). Without a total (-1), a full page of 20 is taken to mean more may follow.
			if (totalCount != -1L) {
				if (totalCount > pageNumber * 20)
			vector.addElement(
				ItemFactory.createNextItem(this));
			}
			else if (items2.length >= 20) {
			vector.addElement(
				ItemFactory.createNextItem(this));
			}
		}
		else {
			// With no post data, the list holds only the optional previous link and a No Posts
			// header.
			if (pageNumber > 1)
			vector.addElement(ItemFactory.createPrevItem(this));
			vector.addElement(ItemFactory.createHeader(Strings.translate("No Posts")));
		}

		// An empty page 1 with no next row adds nothing, and then no new ItemList is created or
		// added.
		if (vector.size() > 0) {
			ListItem[] items = new ListItem[vector.size()];
			vector.copyInto(items);
			menu = new ItemList(bounds[0], bounds[1], bounds[2], bounds[3], 0, 0, true, 1, items);
			addItem(menu);
		}
	}

	/**
	 * Fetches the video's player page with a plain GET queued on DownloadQueue. The request is
	 * tagged REQUEST_GET_VIDEO_PAGE so onConnect, onEvent and onData recognise it. selectedItem is
	 * set to the video because onData reads it back from there.
	 */
	private void loadVideoPage(Video video)
	{
		M2CScreen.getInstance().setSpriteVisible(true);
		HttpRequest request;
		(request = new HttpRequest()).setType("GET");
		request.setName(video.playerUrl);
		selectedItem = video;
		ServerRequest serverRequest;
		(serverRequest = new ServerRequest(request, this, "REQUEST_GET_VIDEO_PAGE")).setState(5);
		DownloadQueue.getInstance().addJob(serverRequest);
	}

	/**
	 * Runs the chosen command against selectedItem, which getCommands set to either a post record
	 * or an attachment. Post commands pass the record's author as owner id and its title as item
	 * id, the same pairing the REQUEST_GET_LIKES reply uses. Most branches show the busy sprite
	 * before sending a request, and the matching onResponse branch handles the reply.
	 */
	public final void commandSelected(Command2 command)
	{
		if (selectedItem != null && selectedItem instanceof DataRecord) {
			DataRecord post = (DataRecord) selectedItem;
			if (command.action == Command2.PEOPLE_LIKED) {
				M2CScreen.getInstance().setSpriteVisible(true);
				VkApi.getInstance().getLikes(post.author, "post", post.title, null, 0, 20, this);
			} else if (command.action == Command2.COMMENTS) {
				M2CScreen.getInstance().setSpriteVisible(true);
				VkApi.getInstance().getWallComments(post.title, post.author, 20, 0, this);
			} else if (command.action == Command2.ADD_COMMENT) {
				// Adding a comment opens an entry page with this screen as its listener, instead
				// of calling the API directly.
				AddCommentPage commentPage;
				(commentPage = new AddCommentPage()).mode = 7;
				commentPage.post = post;
				commentPage.listener = this;
				Navigator.open(commentPage, true);
			} else if (command.action == Command2.LIKE) {
				M2CScreen.getInstance().setSpriteVisible(true);
				VkApi.getInstance().addWallLike(post.author, post.title, false, this);
			} else if (command.action == Command2.UNLIKE) {
				M2CScreen.getInstance().setSpriteVisible(true);
				VkApi.getInstance().deleteWallLike(post.author, post.title, this);
			} else if (command.action == Command2.DELETE) {
				M2CScreen.getInstance().setSpriteVisible(true);
				VkApi.getInstance().deleteWallPost(post.author, post.title, this);
			} else if (command.action == Command2.UNDO) {
				M2CScreen.getInstance().setSpriteVisible(true);
				VkApi.getInstance().restoreWallPost(post.author, post.title, this);
			} else if (command.action == Command2.PROFILE) {
				// The profile request depends on whether the record's url is a group id: groups go
				// to getGroupsById and users to getFullProfile.
				if (isGroup(post.url)) {
					M2CScreen.getInstance().setSpriteVisible(true);
					VkApi.getInstance().getGroupsById(post.url, this);
				} else {
					M2CScreen.getInstance().setSpriteVisible(true);
					VkApi.getInstance().getFullProfile(post.url, this);
				}
			}
		} else if (selectedItem != null && selectedItem instanceof Attachment) {
			Attachment attachment;
			String kind = (attachment = (Attachment)selectedItem).type;
			Object value = attachment.value;
			// From here on, selectedItem holds the attachment's value (Audio, Video, Note and so
			// on) rather than the wrapper. The reply handlers and onResult cast it to that type.
			selectedItem = value;
			if (kind != null && value != null && !kind.equals(Attachment.APP)) {
				if (kind.equals(Attachment.AUDIO)) {
					Audio audio = (Audio)value;
					// Save and Open in Browser need the audio's url, so both first fetch the audio
					// by id and let the "14" reply act on pendingAction. Add to My Music is the
					// only other audio command handled.
					if (command.action != Command2.SAVE
					&& command.action != Command2.OPEN_IN_BROWSER) {
						if (command.action == Command2.ADD_TO_LIBRARY) {
							M2CScreen.getInstance().setSpriteVisible(true);
							VkApi.getInstance().addAudio(audio.id, audio.ownerId, null, this);
						}
					}
					else {
						pendingAction = command.action;
						String ownerId = audio.ownerId;
						// Group owners are sent with a leading minus: audio 45 of group owner 123
						// becomes "-123_45". An owner id already starting with "-" is left
						// unchanged.
						if (isGroup(ownerId) && !ownerId.startsWith("-"))
							ownerId = new StringBuffer().append("-").append(ownerId).toString();

						M2CScreen.getInstance().setSpriteVisible(true);
						VkApi.getInstance().getAudioById(new StringBuffer().append("").append(ownerId).append("_").append(
							audio.id).toString(), this);
					}
				}
				else if (kind.equals(Attachment.VIDEO)) {
					Video video = (Video)value;
					if (command.action != Command2.SAVE
					&& command.action != Command2.OPEN_IN_BROWSER) {
						if (command.action == Command2.COMMENTS) {
							M2CScreen.getInstance().setSpriteVisible(true);
							VkApi.getInstance().getVideoComments(video.id, video.ownerId, 20, 0, this);
						}
						else if (command.action == Command2.ADD_TO_LIBRARY) {
							M2CScreen.getInstance().setSpriteVisible(true);
							VkApi.getInstance().addVideo(video.id, video.ownerId, this);
						}
					}
					else {
						// Without a player url, the video is looked up first and this path returns
						// before acting. The REQUEST_GET_VIDEO reply then repeats the open or save
						// with the fetched copy.
						if (video.playerUrl == null) {
							M2CScreen.getInstance().setSpriteVisible(true);
							String ownerId = video.ownerId;
							if (isGroup(ownerId) && !ownerId.startsWith("-"))
								ownerId = new StringBuffer().append("-").append(ownerId).toString();
							VkApi.getInstance().getVideos(
								new StringBuffer().append(ownerId).append("_").append(video.id).toString(), null, null, "130", 1, 0, this);
							pendingAction = command.action;
							return;
						}

						// With a player url at hand, Open hands it to FBMidlet.processUrl and Save
						// loads the player page so onData can list its sources.
						if (command.action == Command2.OPEN_IN_BROWSER)
							FBMidlet.processUrl(video.playerUrl);
						else if (command.action == Command2.SAVE) {
							loadVideoPage(video);
						}
					}
				}
				else if (kind.equals(Attachment.DOCUMENT)) {
					MediaFile file = (MediaFile)value;
					// Open in Browser for a document requests its url and passes on the Location
					// header that onConnect finds. Any other non-save command does nothing.
					if (command.action != Command2.SAVE) {
						if (command.action == Command2.OPEN_IN_BROWSER) {
							M2CScreen.getInstance().setSpriteVisible(true);
							HttpRequest request;
							(request = new HttpRequest()).setType("GET");
							request.setName(file.url);
							ServerRequest serverRequest = new ServerRequest(request, this, "REQUEST_PROCESS_DOCUMENT_LINK");
							DownloadQueue.getInstance().addJob(serverRequest);
						}
						return;
					}
					saveFile();
				}
				else if (kind.equals(Attachment.RESOURCE) || kind.equals(Attachment.PHOTO) || kind.equals(Attachment.GRAPHIC)) {
					if (kind.equals(Attachment.RESOURCE)) {
						ResourceRef resource = (ResourceRef)value;
						// A resource opens the url kept in its extension field, the same value
						// destroyItems stores as the row's link.
						if (command.action != Command2.SAVE) {
							if (command.action == Command2.OPEN_IN_BROWSER)
								FBMidlet.processUrl(resource.extension);
							return;
						}
						saveFile();
					}
					else
					if (kind.equals(Attachment.PHOTO) || kind.equals(Attachment.GRAPHIC)) {
						FileAttachment photo = (FileAttachment)value;
						if (command.action == Command2.SAVE) {
							saveFile();
						}
						else if (command.action == Command2.OPEN_IN_BROWSER) {
							FBMidlet.processUrl(PhotoListScreen.getPhotoUrl(photo));
						}
						else if (command.action == Command2.COMMENTS) {
							M2CScreen.getInstance().setSpriteVisible(true);
							VkApi.getInstance().getPhotoComments(photo.id, photo.ownerId, 20, 0, this);
						}
					}
				}
				else if (kind.equals(Attachment.LINK)) {
					LabeledLink link = (LabeledLink)value;
					if (command.action == Command2.OPEN_IN_BROWSER) {
						FBMidlet.processUrl(link.url);
					}
				}
				else if (!kind.equals(Attachment.NOTE_ATTACHMENT)) {
					// Note attachments fall outside this branch and get no action. Notes can be
					// opened or have their comments listed, and pages can only be opened.
					if (kind.equals(Attachment.NOTE)) {
						Note note = (Note)value;
						if (command.action == Command2.OPEN) {
							M2CScreen.getInstance().setSpriteVisible(true);
							VkApi.getInstance().getNoteById(note.id, note.ownerId, this);
						}
						else if (command.action == Command2.COMMENTS) {
							M2CScreen.getInstance().setSpriteVisible(true);
							VkApi.getInstance().getNoteComments(note.id, note.ownerId, 20, 0, this);
						}
					}
					else
					if (kind.equals(Attachment.PAGE)) {
						Page page = (Page)value;
						if (command.action == Command2.OPEN) {
							selectedItem = page;
							Page selectedPage = (Page)selectedItem;
							M2CScreen.getInstance().setSpriteVisible(true);
							VkApi.getInstance().getPages(selectedPage.id, null, selectedPage.ownerId, null, "1", this);
						}
					}
				}
			}
		}
	}

	/**
	 * Rebuilds the command list for the focused row each time it is asked, and stores the focused
	 * post or attachment in selectedItem for commandSelected. Rows whose kind is negative, or lies
	 * between items2.length and 99, add nothing here.
	 */
	public final Command2[] getCommands()
	{
		clearCommands();
		Command2 addToMusicCommand = new Command2(Strings.get("Add to My Music"), Command2.ADD_TO_LIBRARY);
		Command2 addToVideosCommand = new Command2(Strings.get("Add to My Videos"), Command2.ADD_TO_LIBRARY);
		Command2 peopleLikedCommand = new Command2(Strings.get("People Who Liked This"), Command2.PEOPLE_LIKED);
		Command2 openCommand = new Command2(Strings.get("Open"), Command2.OPEN);
		Command2 saveCommand = new Command2(Strings.get("Save"), Command2.SAVE);
		Command2 deleteCommand = new Command2(Strings.get("Delete"), Command2.DELETE);
		Command2 undoCommand = new Command2(Strings.get("Undo"), Command2.UNDO);
		Command2 profileCommand = new Command2(Strings.get("Profile"), Command2.PROFILE);
		Command2 likeCommand = new Command2(Strings.get("I like"), Command2.LIKE);
		Command2 unlikeCommand = new Command2(Strings.get("I don`t like"), Command2.UNLIKE);
		Command2 openInBrowserCommand = new Command2(Strings.get("Open in Browser"), Command2.OPEN_IN_BROWSER);
		Command2 commentsCommand = new Command2(Strings.get("Comments"), Command2.COMMENTS);
		Command2 addCommentCommand = new Command2(Strings.get("Add Comment"), Command2.ADD_COMMENT);

		if (menu != null && menu.getSelectedItem() != null) {
			int index;
			// Post row: the kind is the index into items2.
			if ((index = menu.getSelected().kind) >= 0 && index < items2.length) {
				DataRecord record;
				// loaded is set after a successful delete reply and cleared after a restore. A
				// deleted post therefore offers none of the interaction commands, only Undo to its
				// owner.
				if (!(record = (DataRecord)items2[index]).loaded) {
					if (record.thumbnail != null) {
						// canLike "1" offers the like command; any other value offers the unlike
						// command.
						if (record.thumbnail.canLike.equals("1"))
							addCommand(likeCommand);
						else
							addCommand(unlikeCommand);
					}
					addCommand(peopleLikedCommand);
					// Add Comment appears only when the owner pair's second value is "1".
					if (record.owner != null && record.owner.second != null && record.owner.second.equals("1"))
						addCommand(addCommentCommand);
					addCommand(commentsCommand);
					addCommand(profileCommand);
				}
				// Delete, or Undo for a deleted post, is offered when the current user id equals
				// either the record's url or its author.
				if (record.url.equals(VkApi.getInstance().getUserId()) || record.author.equals(VkApi.getInstance().getUserId())) {
					if (record.loaded)
						addCommand(undoCommand);
					else
						addCommand(deleteCommand);
				}
				selectedItem = record;
			}
			else if (index >= 100) {
				// Attachment row: kind 203 gives post 3 and slot 1. Attachments of a deleted post,
				// or of a post without attachments, get no commands.
				DataRecord record = (DataRecord)items2[index % 100];
				int slot = index / 100 - 1;
				if (!record.loaded && record.attachments != null) {
				Attachment attachment;
					attachment = record.attachments[slot];
					selectedItem = attachment;
					String kind = attachment.type;
					Object value = attachment.value;
					if (kind != null && value != null && !kind.equals(Attachment.APP)) {
						if (kind.equals(Attachment.AUDIO)) {
							Audio audio;
							// Each type needs a usable identifier, non-null and not "0", before
							// its commands are added. Photos and notes check the owner id,
							// resources the name, and links only need a url.
							if (!((audio = (Audio)value) == null || audio.id == null || audio.id.equals("0"))) {
								addCommand(addToMusicCommand);
								addCommand(saveCommand);
								addCommand(openInBrowserCommand);
							}
						}
						else
						if (kind.equals(Attachment.VIDEO)) {
							Video video;
							if (!((video = (Video)value) == null || video.id == null || video.id.equals("0"))) {
								addCommand(addToVideosCommand);
								addCommand(commentsCommand);
								addCommand(saveCommand);
								addCommand(openInBrowserCommand);
							}
						}
						else
						if (kind.equals(Attachment.DOCUMENT)) {
							MediaFile file;
							if (!((file = (MediaFile)value) == null || file.id == null || file.id.equals("0"))) {
								addCommand(saveCommand);
								addCommand(openInBrowserCommand);
							}
						}
						else
						if (kind.equals(Attachment.RESOURCE)) {
							ResourceRef resource;
							if (!((resource = (ResourceRef)value) == null || resource.name == null || resource.name.equals("0"))) {
								addCommand(saveCommand);
								addCommand(openInBrowserCommand);
							}
						}
						else
						if (kind.equals(Attachment.PHOTO) || kind.equals(Attachment.GRAPHIC)) {
							FileAttachment photo;
							if (!((photo = (FileAttachment)value) == null || photo.ownerId == null || photo.ownerId.equals("0"))) {
								addCommand(commentsCommand);
								addCommand(saveCommand);
								addCommand(openInBrowserCommand);
							}
						}
						else
						if (kind.equals(Attachment.LINK)) {
							LabeledLink link;
							if (!((link = (LabeledLink)value) == null || link.url == null))
								addCommand(openInBrowserCommand);
						}
						else
						if (!kind.equals(Attachment.NOTE_ATTACHMENT)) {
							if (kind.equals(Attachment.NOTE)) {
								Note note;
								if (!((note = (Note)value) == null || note.ownerId == null || note.ownerId.equals("0"))) {
									addCommand(openCommand);
									addCommand (commentsCommand);
								}
							}
							else
							if (kind.equals(Attachment.PAGE)
							&& !((Page)value == null || ((Page)value).id == null || ((Page)value).id.equals("0")))
								addCommand(openCommand);
						}
					}
				}
			}
		}

		return super.getCommands();
	}

	/**
	 * Requests 20 wall posts for a change of pageDelta pages, starting at (pageNumber - pageDelta)
	 * * 20; pageNumber 3 and pageDelta 1 give offset 40. Type 2 sends the "owner" filter, type 1
	 * sends "all", and other types send nothing. The "45" reply builds the new screen.
	 */
	protected final void onPageChanged(int pageDelta)
	{
		if (type == 2) {
			M2CScreen.getInstance().setSpriteVisible(true);
			VkApi.getInstance().getWall(
				owner3.isEnabled()
					? new StringBuffer().append("-").append(owner3.getTitle()).toString() : owner3.getTitle(),
				"owner", 20, (pageNumber - pageDelta) * 20, this);
		}
		else if (type == 1) {
			M2CScreen.getInstance().setSpriteVisible(true);
			VkApi.getInstance().getWall(
				owner3.isEnabled()
					? new StringBuffer().append("-").append(owner3.getTitle()).toString() : owner3.getTitle(),
				"all", 20, (pageNumber - pageDelta) * 20, this);
		}
	}

	/**
	 * When the base class does not handle the action, opens the screen's item list at the row's
	 * position; the action is reported as handled either way.
	 */
	public final boolean handleItemAction(ListItem item)
	{
		if (!super.handleItemAction(item)) {
			M2CScreen.getInstance().openItemList(item.getX(), item.getY());
		}
		return true;
	}

	/**
	 * Cancels this screen's queued download jobs when it is hidden.
	 */
	public final void onHide()
	{
		super.onHide();
		DownloadQueue.getInstance().cancelJobsFor(this);
	}

	/**
	 * Sets the title with page info for pages of 20, and hides the busy sprite unless a download
	 * was just started from onResult. It then loads images before the base class shows the screen.
	 */
	public final void onShow()
	{
		M2CScreen screen = M2CScreen.getInstance();
		title = Strings.get("Wall");
		screen.setTitle(formatPageInfo(title, 20));

		if (skipReload)
			skipReload = false;
		else
			screen.setSpriteVisible(false);

		screen.setKeyIcons(Command2.KEY_LEFT, Command2.KEY_RIGHT);
		loadImages();
		super.onShow();
	}

	/**
	 * Redraws the selected post's row after a delete or restore reply: a deleted post shows
	 * DELETED and is no longer deletable, and a restored one gets its description back. The menu
	 * row is looked up with the post's index in items2. Nothing happens if no post matches by
	 * identity or that row is not a PostItem.
	 */
	private void refreshPostItem()
	{
		if (items2 == null || selectedItem == null || menu == null)
			return;

		for (int index = 0; index < items2.length; index++) {
			if (items2[index] == selectedItem) {
				ListItem item;
				if ((item = menu.getItem(index)) != null && item instanceof PostItem) {
					PostItem postItem = (PostItem)item;
					if (((DataRecord)selectedItem).loaded) {
						postItem.details.text = Strings.translate("DELETED");
						postItem.details.kind = 1;
						postItem.deletable = false;
					}
					else {
						postItem.details.text = describePost(index);
						postItem.details.kind = 0;
						postItem.deletable = true;
					}
					postItem.rebuildLayout();
					postItem.layout();
					menu.refresh();
				}
				break;
			}
		}
	}

	/**
	 * Dispatches server replies by request name. Many branches read selectedItem, so they assume
	 * it still holds what the request was sent for. A count that fails to parse is ignored and
	 * leaves totalCount unchanged.
	 */
	public final void onResponse(String name, byte[] data)
	{
		// Wall page reply: builds a new WallScreen carrying the next page number, the last type
		// and the same owner, then opens it in the direction nextPageNumber - pageNumber. If the
		// reply does not parse, the screen still opens with no posts set.
		if (name.equals("45")) {
			Hashtable hashtable = ResponseParser.getWallPostsData(new String(data));
			WallScreen nextScreen;
			(nextScreen = new WallScreen()).pageNumber = nextPageNumber;
			nextScreen.type = lastType;
			nextScreen.owner3 = owner3;
			if (hashtable != null) {
				nextScreen.items2 = (DataRecord[])hashtable.get("data");
				nextScreen.users = (User[])hashtable.get("users");
				nextScreen.groups = (Tab[])hashtable.get("groups");
				try {
					nextScreen.totalCount = Long.parseLong((String)hashtable.get("count"));
				} catch (Exception e) {}
			}
			Navigator.open(nextScreen, nextPageNumber - pageNumber, true);
		}
		else {
			// Comment added: the post's comment count is parsed, incremented and written back, so
			// "4" becomes "5" and a non-numeric value becomes "1".
			if (name.equals("51")) {
				M2CScreen.getInstance().showDialog(Strings.get("Your comment has been added"), 0, this);
				if (selectedItem != null && selectedItem instanceof DataRecord) {
					DataRecord post;
					if ((post = (DataRecord)selectedItem).owner != null) {
						int count = 0;
						try {
							count = Integer.parseInt(post.owner.first);
						} catch (Exception e) {}
						count++;
						post.owner.first = new StringBuffer().append("").append(count).toString();
					}
					int index;
					// The selected row's count text is refreshed only when the focused kind is a
					// post index.
					if (menu != null && menu.getSelected() != null && (index = menu.getSelected().kind) >= 0 && index < items2.length) {
						PostItem postItem;
						(postItem = (PostItem)menu.getSelectedItem()).countText = commentCount(post);
						postItem.layout();
					}
				}
			}
			else if (name == "REQUEST_GET_LIKES") {
				// Likes list for the selected post, identified by type "post", the record's title
				// as item id and its author as owner id.
				LikesScreen likesScreen;
				(likesScreen = new LikesScreen()).pageNumber = 1;
				DataRecord post = (DataRecord)selectedItem;
				likesScreen.owner4 = new ObjectRef();
				likesScreen.owner4.type = "post";
				likesScreen.owner4.itemId = post.title;
				likesScreen.owner4.ownerId = post.author;
				Hashtable hashtable;
				if ((hashtable = ResponseParser.getLikesData(new String(data))) != null) {
					likesScreen.users = (User[])hashtable.get("users");
					try {
						likesScreen.totalCount = Long.parseLong((String)hashtable.get("count"));
					} catch (Exception e) {}
				}
				Navigator.open(likesScreen, true);
			}
			else if (name.equals("50")) {
				Hashtable hashtable = ResponseParser.getPostCommentsData(new String(data));
				CommentsScreen commentsScreen;
				(commentsScreen = new CommentsScreen()).post = (DataRecord)selectedItem;
				if (hashtable != null) {
					commentsScreen.items2 = (PostComment[])hashtable.get("data");
					commentsScreen.users = (User[])hashtable.get("users");
					try {
						commentsScreen.totalCount = Long.parseLong((String)hashtable.get("count"));
					} catch (Exception e) {}
				}
				Navigator.open(commentsScreen, true);
			}
			else if (name == "54" || name == "REQUEST_WALL_DELETE_LIKE") {
			DataRecord record = null;
				if (selectedItem != null && selectedItem instanceof DataRecord)
					record = (DataRecord)selectedItem;
				// A like reply ("54") sets canLike to "0" so the menu offers unlike next, and an
				// unlike reply sets it back to "1". Both take the new count from the reply and
				// update the selected row.
				if (record != null && record.thumbnail != null) {
					if (name == "54")
						record.thumbnail.canLike = "0";
					else
						record.thumbnail.canLike = "1";
					record.thumbnail.count = ResponseParser.getLikesCount(new String(data));
					int index;
					if (menu != null &&
					menu.getSelectedItem() != null &&
					(index = menu.getSelected().kind) >= 0 && index < items2.length) {
						PostItem postItem;
						(postItem = (PostItem)menu.getSelectedItem()).likeText = likeCount(record);
						postItem.layout();
					}
				}
				M2CScreen.getInstance().setSpriteVisible(false);
			}
			else if (name.equals("47")) {
				DataRecord record = null;
				if (selectedItem != null && selectedItem instanceof DataRecord)
					record = (DataRecord)selectedItem;
				if (ResponseParser.isResponseSuccess(new String(data)) && record != null) {
					// A successful delete marks the record loaded, which getCommands and
					// refreshPostItem treat as deleted; the "48" branch below reverses this after
					// a restore.
					record.loaded = true;
					refreshPostItem();
				}
				M2CScreen.getInstance().setSpriteVisible(false);
			}
			else if (name.equals("48")) {
			DataRecord record = null;
				if (selectedItem != null && selectedItem instanceof DataRecord)
					record = (DataRecord)selectedItem;
				if (ResponseParser.isResponseSuccess(new String(data)) && record != null) {
					record.loaded = false;
					refreshPostItem();
				}
				M2CScreen.getInstance().setSpriteVisible(false);
			} else if (name.equals("18")) {
				M2CScreen.getInstance().showDialog(Strings.get("Audio file has been added"), 0, null);
			} else if (name.equals("14")) {
				M2CScreen.getInstance().setSpriteVisible(false);
				Audio[] audios;
				// Only the first audio of the reply is used, and pendingAction picks between
				// opening its url and saving it. Saving switches selectedItem to the fetched audio
				// so onResult can take its url and file name.
				if ((audios = ResponseParser.getAudioArray(new String(data))) != null && audios.length > 0) {
					Audio audio = audios[0];
					if (pendingAction == Command2.OPEN_IN_BROWSER)
						FBMidlet.processUrl(audio.url);
					else
					if (pendingAction == Command2.SAVE) {
						selectedItem = audio;
						saveFile();
					}
				}
			}
			else if (name.equals("REQUEST_ADD_VIDEO")) {
				M2CScreen.getInstance().showDialog(Strings.get("Video file has been added"), 0, null);
			}
			else if (name.equals("REQUEST_GET_VIDEO_COMMENTS")) {
				Hashtable hashtable = ResponseParser.getCommentsData(new String(data));
				VideoCommentsPage videoComments;
				(videoComments = new VideoCommentsPage()).video = (Video)selectedItem;
				if (hashtable != null) {
					videoComments.items2 = (Comment[])hashtable.get("data");
					videoComments.users = (User[])hashtable.get("users");
					try {
						videoComments.totalCount = Long.parseLong((String)hashtable.get("count"));
					} catch (Exception e) {}
				}
				Navigator.open(videoComments, true);
			}
			else if (name.equals("REQUEST_GET_VIDEO")) {
				M2CScreen.getInstance().setSpriteVisible(false);
				Video[] videos;
				// The video is acted on only if a save or open was pending: opening uses the
				// fetched player url, and saving loads the player page.
				if ((pendingAction == Command2.OPEN_IN_BROWSER ||
					pendingAction == Command2.SAVE) &&
					(videos = ResponseParser.getVideoArray(new String(data))) != null &&
					videos.length > 0) {
					Video video = videos[0];
					if (pendingAction == Command2.OPEN_IN_BROWSER)
						FBMidlet.processUrl(video.playerUrl);
					else
					if (pendingAction == Command2.SAVE)
						loadVideoPage(video);
				}
			}
			else if (name == "37") {
				Hashtable hashtable = ResponseParser.getCommentsData(new String(data));
				PhotoCommentsScreen photoComments;
				(photoComments = new PhotoCommentsScreen()).photo = (FileAttachment)selectedItem;
				// The thumbnail cached under the photo's url is copied into the comments screen's
				// cache under the photo id.
				if (imageCache.get(photoComments.photo.url) != null)
					photoComments.imageCache.put(photoComments.photo.id, imageCache.get(photoComments.photo.url));
				if (hashtable != null) {
					photoComments.items2 = (Comment[])hashtable.get("data");
					photoComments.users = (User[])hashtable.get("users");
					try {
						photoComments.totalCount = Long.parseLong((String)hashtable.get("count"));
					} catch (Exception e) {}
				}
				Navigator.open(photoComments, true);
			}
			else if (name.equals("REQUEST_SAVE_FILE")) {
				M2CScreen.getInstance().showDialog(Strings.get("File was saved"), 0, null);
			} else if (name.equals("23")) {
				// A single note and its author are opened in a MembersScreen; the screen opens
				// even when parsing returns null.
				Hashtable hashtable = ResponseParser.getNoteAndUser(new String(data));
				MembersScreen noteScreen = new MembersScreen();
				if (hashtable != null) {
					noteScreen.owner = (Note)hashtable.get("data");
					noteScreen.author = (User)hashtable.get("users");
				}
				Navigator.open(noteScreen, true);
			} else if (name.equals("28")) {
				NoteComments noteComments;
				(noteComments = new NoteComments()).noteRef = (Note)selectedItem;
				Hashtable hashtable;
				if ((hashtable = ResponseParser.getNoteCommentsData(new String(data))) != null) {
					noteComments.items2 = (CommentData[])hashtable.get("data");
					noteComments.users = (User[])hashtable.get("users");
					try {
						noteComments.totalCount = Long.parseLong((String)hashtable.get("count"));
					} catch (Exception e) {}
				}
				Navigator.open(noteComments, true);
			}
			else if (name.equals("REQUEST_GET_PAGES")) {
			Page page = ResponseParser.getPage(new String(data));
				WikiPageForm pageForm;
				(pageForm = new WikiPageForm()).wikiPage = page;
				Navigator.open(pageForm, true);
			}
			else if (name.equals("REQUEST_GET_PROFILES_FULL")) {
			User user = ResponseParser.getUserFullInfo(new String(data));
				M2CScreen.getInstance().setSpriteVisible(false);
				if (user != null) {
					ProfileScreen profileScreen;
					Navigator.open(profileScreen = new ProfileScreen(user), true);
				}
			}
			else if (name.equals("REQUEST_GET_GROUPS_BY_ID")) {
			Tab[] groupList = ResponseParser.getGroupsArray(new String(data));
				M2CScreen.getInstance().setSpriteVisible(false);
				if (groupList != null && groupList.length > 0) {
				Tab group = groupList[0];
					GroupMenuScreen groupScreen;
					(groupScreen = new GroupMenuScreen()).group = group;
					Navigator.open(groupScreen, true);
				}
			}
			else {
			// Any other reply only hides the busy sprite.
			M2CScreen screen = M2CScreen.getInstance();
				screen.setSpriteVisible(false);
			}
		}
	}

	/**
	 * Opens a file browser with this screen as listener. If a folder was chosen before, the
	 * browser starts there and reloads it. The choice comes back through onResult with code 32.
	 */
	private void saveFile()
	{
		FileBrowser browser;
		(browser = new FileBrowser()).selectMode = 0;
		browser.listener = this;
		if (targetFolder != null) {
			browser.currentPath = targetFolder;
			browser.reload();
		}
		Navigator.open(browser, true);
	}

	/**
	 * Handles the folder picked for a save (code 32): remembers the folder and builds the full
	 * destination path from the selected Audio, MediaFile or FileAttachment. It then writes that
	 * path back into the picker result and starts the download with it. Any other selected type
	 * starts nothing.
	 */
	public final void onResult(Object result, int code)
	{
		if (code == 32) {
		PickerResult picker = (PickerResult)result;
			if (picker.isSelectedFolder)
				this.targetFolder = picker.path;
			else
				this.targetFolder = picker.altPath;

			if (this.selectedItem != null) {
				String url = null;
				String path = null;
				if (this.selectedItem instanceof Audio) {
				Audio post = (Audio)this.selectedItem;
					path = new StringBuffer().append(picker.path).append(post.getFileName()).toString();
					url = post.url;
				}
				else if (this.selectedItem instanceof MediaFile) {
				MediaFile post = (MediaFile)this.selectedItem;
					path = new StringBuffer().append(picker.path).append(post.getBaseName()).append(".").append(post.details).toString();
					url = post.url;
				} else if (this.selectedItem instanceof FileAttachment) {
				FileAttachment post = (FileAttachment)this.selectedItem;
					// Photos are named id_ownerId plus the extension of their photo url; id 7 and
					// owner 5 give "7_5", a dot, then that extension.
					path = new StringBuffer().append(picker.path).append(post.id).append("_").append(post.ownerId).append(".").append(
						DeviceConfig.getFileExtension(PhotoListScreen.getPhotoUrl(post))).toString();
					url = PhotoListScreen.getPhotoUrl(post);
				}
				if (url != null && path != null) {
					picker.path = path;
					M2CScreen.getInstance().setSpriteVisible(true);
					VkApi.getInstance().downloadFile(url, picker, this);
					// Keeps the busy sprite up when this screen is shown again after the browser
					// closes.
					this.skipReload = true;
				}
			}
		}
	}

	/**
	 * Only picker results with code 32 are accepted for this screen.
	 */
	public final boolean accepts(int code)
	{
		if (code == 32)
			return true;
		return false;
	}

	/**
	 * Hides the busy sprite in both cases. For the video page request it opens an empty
	 * VideoSaveFilePage; other requests go to the base handler.
	 */
	public final void onEvent(ServerRequest request, HttpResponse response)
	{
		M2CScreen.getInstance().setSpriteVisible(false);
		if (request.getEntryId() == "REQUEST_GET_VIDEO_PAGE") {
			VideoSaveFilePage page;
			Navigator.open(page = new VideoSaveFilePage(), true);
		}
		else {
			super.onEvent(request, response);
		}
	}

	/**
	 * Hides the busy sprite, then parses the fetched player page for video sources and opens a
	 * save page with them and the video from selectedItem. A page that contains "youtube" opens
	 * the save page with no sources. Other requests go to the base handler.
	 */
	public final void onData(ServerRequest request, byte[] data)
	{
		M2CScreen.getInstance().setSpriteVisible(false);
		if (request.getEntryId() == "REQUEST_GET_VIDEO_PAGE") {
			String html;
			if ((html = new String(data)).indexOf("youtube") == -1) {
			VideoSaveFilePage page = new VideoSaveFilePage();
			VideoSourceParser parser = new VideoSourceParser(html);
				page.video = (Video)selectedItem;
				page.items2 = parser.getVideoSources();
				Navigator.open(page, true);
			}
			else {
			VideoSaveFilePage page;
				Navigator.open(page = new VideoSaveFilePage(), true);
			}
		}
		else {
			super.onData(request, data);
		}
	}

	/**
	 * For a document link, scans at most 100 response headers for a Location header in any letter
	 * case and hands its value to FBMidlet.processUrl. Every path of that branch returns false,
	 * and an exception while reading headers shows an error dialog. Video page requests return
	 * true; all others are decided by the base class.
	 */
	public final boolean onConnect(ServerRequest request, HttpConnection connection)
	{
		if (request.getEntryId().equals("REQUEST_PROCESS_DOCUMENT_LINK")) {
			M2CScreen.getInstance().setSpriteVisible(false);
			int index = 0;
			while (true) {
				try {
					String headerFieldKey;
					if (index >= 100 || (headerFieldKey = connection.getHeaderFieldKey(index)) == null) {
						return false;
					}
					if (headerFieldKey.toLowerCase().equals("location")) {
						String headerField;
						FBMidlet.processUrl((headerField = connection.getHeaderField(index)));
						return false;
					}
				} catch (Exception e) {
					M2CScreen.getInstance().showDialog(Strings.translate("Error"), 1, null);
					return false;
				}
				index++;
			}
		}
		if (request.getEntryId().equals("REQUEST_GET_VIDEO_PAGE"))
			return true;
		return super.onConnect(request, connection);
	}
}
