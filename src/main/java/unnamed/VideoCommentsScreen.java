package unnamed;

import com.vk.main.FBMidlet;
import com.vk.main.ImageCache;
import com.vk.main.Localization;
import com.vk.main.MainScreen;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class VideoCommentsScreen extends PagedListScreen implements
		NetworkCallback {

	public Comment video;

	// Additional flags
	private boolean openInBrowser = false;
	private boolean downloadVideo = false;

	private String getTitleAt(final int index) {
		return getParamValue(((Account) pendingObjects[index]).userId);
	}

	private String getCommentText(final int index) {
		return TimeFormat.format(((Account) pendingObjects[index]).created)
				+ "\n"
				+ TextMeasurer.stripHtml(((Account) pendingObjects[index]).text);
	}

	public final void clearChildren() {
		super.clearChildren();

		MainScreen mainScreen = MainScreen.getInstance();

		// Calculate content area
		int[] contentArea = mainScreen.getContentBounds();

		// Create widgets vector
		Vector widgets = new Vector();

		// Check if video preview should be shown (only on first page)
		if (currentPage == 1) {

			// Create image item
			ImageCell imageItem = new ImageCell(0, 0, 0, 0, null);
			imageItem.key = video.id;
			imageItem.subtitle = video.url;
			imageItem.title = video.title;
			imageItem.tag = -2;
			imageItem.listener = this;
			imageItem.setSize(134, 104);

			// Use cached preview image if available
			Image previewImage = (Image) imageCache.get(imageItem.key);
			if (previewImage != null) {
				imageItem.image = previewImage;
				imageItem.updateVisibility();
			} else {
				imageItem.setShowOverlay(true);
			}
			imageItem.onAction();

			// Add image item to widgets vector
			widgets.addElement(imageItem);

			// Create alert items
			widgets.addElement(new AlertScreen(Localization
					.translate("Tagged on Video"), ImageCache
					.getImage(ImageCache.ICON_TAG_BLUE), -3, this));
			widgets.addElement(new AlertScreen(Localization
					.translate("People Who Liked This"), ImageCache
					.getImage(ImageCache.ICON_HEART), -4, this));
			if (video != null && video.ownerId != null
					&& !video.ownerId.startsWith("-")) {
				widgets
						.addElement(new AlertScreen(Localization
								.translate("Add Comment"), ImageCache
								.getImage(ImageCache.ICON_COMMENTS), -5, this));
			}
		}

		// Check if any objects were set previously
		if (pendingObjects != null) {

			// Check if previous button should be shown
			if (currentPage > 1) {
				widgets.addElement(WidgetFactory.createPreviousButton(this));
			}

			// Add an item for each comment
			for (int i = 0; i < pendingObjects.length; i++) {

				// Create labeled item
				LabeledValueScreen labeledItem = WidgetFactory
						.createLabeledValue(getTitleAt(i), getCommentText(i),
								null, i, this);
				widgets.addElement(labeledItem);
			}

			// Check if next button should be shown
			if (totalItems != -1) {
				if (totalItems > currentPage * 15) {
					widgets.addElement(WidgetFactory.createNextButton(this));
				}
			} else {
				if (pendingObjects.length >= 15) {
					widgets.addElement(WidgetFactory.createNextButton(this));
				}
			}
		} else {

			// Check if previous button should be shown
			if (currentPage > 1) {
				widgets.addElement(WidgetFactory.createPreviousButton(this));
			}
			widgets.addElement(WidgetFactory.createHeader(Localization
					.translate("No Comments")));
		}

		// Check if there's at least 1 widget
		if (widgets.size() > 0) {

			// Copy widgets into array
			Widget[] widgetArray = new Widget[widgets.size()];
			widgets.copyInto(widgetArray);

			// Create item list
			itemList = new ItemList2(contentArea[0], contentArea[1],
					contentArea[2], contentArea[3], 0, 1, widgetArray);
			addChild(itemList);
		}
	}

	public final void onStart() {
		super.onStart();

		// Cancel all previous jobs
		NetworkThread.getInstance().cancelJobsFor(this);
	}

	public final void onStop() {

		// Get main screen controller
		MainScreen mainScreen = MainScreen.getInstance();

		// Hide spinner
		mainScreen.setSpinnerVisible(false);

		// Set title and command labels
		title = Localization.translate("Video Comments");
		mainScreen.setTitle(appendPageInfo(title, 15));
		mainScreen.setSoftKeyLabels(Localization.translate("Reload"),
				Localization.translate("Back"));

		// Load pending images
		loadPendingImages();

		super.onStop();
	}
	
	private int getRowOffset() {
		// Count the rows placed before the comments in clearChildren
		int offset = 0;
		if (currentPage == 1) {
			offset = 3;
			if (video != null && video.ownerId != null
					&& !video.ownerId.startsWith("-")) {
				offset++;
			}
		} else if (currentPage > 1) {
			offset = 1;
		}
		return offset;
	}

	private void refreshComment() {
		// Update the row of the selected comment if it is in the list
		if (pendingObjects != null && extra != null && itemList != null) {
			for (int i = 0; i < pendingObjects.length; i++) {
				if (pendingObjects[i] == extra) {
					Widget widget = itemList.getItemAt(i + getRowOffset());
					if (widget != null && widget instanceof MediaRow) {

						// Set new text as sublabel
						MediaRow row = (MediaRow) widget;
						if (((Account) extra).deleted) {
							row.subLabel.name = (Localization
									.translate("DELETED"));
							row.subLabel.source = 1;

						} else {
							row.subLabel.name = getCommentText(i);
							row.subLabel.source = 0;
						}

						// Update row
						row.updateVisibility();
						row.onAction();
						itemList.refresh();
						break;
					}
					break;
				}
			}
		}
	}

	public final void onBytesReceived(final String tag, final byte[] bytes) {

		if (tag.equals("REQUEST_VIDEO_CREATE_COMMENT")) {

			// Hide spinner
			MainScreen mainScreen = MainScreen.getInstance();
			mainScreen.setSpinnerVisible(false);

			// Show alert dialog
			mainScreen.openScreen(Localization
					.translate("Your comment has been added"), 0, this);
		} else if (tag.equals("REQUEST_GET_PROFILES_FULL")) {

			// Parse profile
			UserProfile profile = ResponseParser.parseUserFullInfo(new String(
					bytes));

			// Hide spinner
			MainScreen mainScreen = MainScreen.getInstance();
			mainScreen.setSpinnerVisible(false);

			// Check if object could be parsed
			if (profile != null) {

				// Display profile
				ProfileScreen profileScreen = new ProfileScreen(profile);
				NavigationController.push(profileScreen, true);
			}
		} else if (tag.equals("REQUEST_GET_VIDEO_COMMENTS")) {

			// Parse comments
			Hashtable commentData = ResponseParser.parseCommentsData(new String(
					bytes));

			// Display comments
			VideoCommentsScreen screen = new VideoCommentsScreen();
			screen.currentPage = targetPage;
			screen.currentParam = currentParam;
			screen.currentItem = currentItem;
			screen.video = video;
			screen.imageCache = imageCache;
			if (commentData != null) {
				screen.pendingObjects = (Account[]) commentData.get("data");
				screen.params = (UserProfile[]) commentData.get("users");
				try {
					String count = (String) commentData.get("count");
					screen.totalItems = Long.parseLong(count);
				} catch (Exception exc) {
				}
			}
			NavigationController
					.navigate(screen, targetPage - currentPage, true);
		} else if (tag.equals("REQUEST_DELETE_VIDEO_COMMENT")
				&& ResponseParser.isResponseSuccess(new String(bytes))) {

			// Mark deleted comment and refresh it
			if (extra != null) {
				((Account) extra).deleted = true;
				refreshComment();
				extra = null;
			}

			// Hide spinner
			MainScreen mainScreen = MainScreen.getInstance();
			mainScreen.setSpinnerVisible(false);
		} else if (tag.equals("REQUEST_GET_VIDEO_TAGS")) {

			// Parse tags
			Attribute[] tags = ResponseParser.parseTags(new String(bytes));

			// Display tags
			TaggedListScreen screen = new TaggedListScreen();
			screen.tags = tags;
			screen.type = 2;
			if (tags != null) {
				screen.count = tags.length;
			}
			NavigationController.push(screen, true);
		} else if (tag == "REQUEST_GET_LIKES") {

			// Create user list request object
			LikesRequest request = new LikesRequest();
			request.likes = new DataRecordB();
			request.likes.fifth = "video";
			request.likes.fourth = video.ownerId;
			request.likes.third = video.id;

			// Parse response
			Hashtable object = ResponseParser.parseLikesData(new String(bytes));
			if (object != null) {
				request.users = (UserProfile[]) object.get("users");
				try {
					String count = (String) object.get("count");
					request.count = Long.parseLong(count);
				} catch (Exception exc) {
				}
			}

			// Display screen
			NavigationController.push(request, true);
		}

		// Check flags
		if (tag.equals("REQUEST_GET_VIDEO")) {

			// Hide spinner
			MainScreen mainScreen = MainScreen.getInstance();
			mainScreen.setSpinnerVisible(false);

			// Check for any task that needs this response
			if (openInBrowser || downloadVideo) {

				// Parse source
				Comment[] videoResponse = ResponseParser
						.parseVideoArray(new String(bytes));
				if (videoResponse != null && videoResponse.length > 0) {

					// Get video object from response
					Comment newVideo = videoResponse[0];

					// Process flags
					if (openInBrowser) {
						openInBrowser = false;

						// Open video in browser
						FBMidlet.processUrl(newVideo.url);
					} else if (downloadVideo) {
						downloadVideo = false;
						openVideoPage(newVideo);
					}
				}
			}
		} else {

			// Hide spinner
			MainScreen mainScreen = MainScreen.getInstance();
			mainScreen.setSpinnerVisible(false);
		}
	}
	
	protected final void onStateChanged(final int offset) {

		// Show spinner
		MainScreen mainScreen = MainScreen.getInstance();
		mainScreen.setSpinnerVisible(true);

		// Request the comments of the target page
		VkApi.getInstance().getVideoComments(video.id, video.ownerId, 15,
				(currentPage - offset) * 15, this);
	}

	public final boolean handlePageStep(final Widget caller) {

		// Check if the base class handled the item
		if (!super.handlePageStep(caller)) {

			// Get item index
			int index = caller.tag;

			if (index == -5) {
				// Open compose form
				ComposeForm composeForm = new ComposeForm();
				composeForm.mode = 9;
				composeForm.post = video;
				composeForm.listener = this;
				NavigationController.push(composeForm, true);
			} else if (index == -2) {

				// Open popup menu for video preview
				MainScreen mainScreen = MainScreen.getInstance();
				mainScreen.openPopupMenu(caller.getCenterX(), caller
						.getCenterY());
			} else if (index == -3) {
				MainScreen mainScreen = MainScreen.getInstance();
				mainScreen.setSpinnerVisible(true);
				VkApi.getInstance().getVideoTags(video.id, video.ownerId, this);
			} else if (index == -4) {
				MainScreen mainScreen = MainScreen.getInstance();
				mainScreen.setSpinnerVisible(true);
				VkApi.getInstance().getLikes(video.ownerId, "video", video.id,
						null, 0, 15, this);
			}

			// Check if entry menu should be opened for this item
			else if (pendingObjects != null && index >= 0
					&& index < pendingObjects.length) {

				// Open context menu
				MainScreen.getInstance().openPopupMenu(caller.getCenterX(),
						caller.getCenterY());
			}
		}
		return true;
	}

	public final ItemIds[] getCommands() {

		// Clear previous commands
		clearCommands();

		// Create commands
		ItemIds cmdDelete = new ItemIds(Localization.translate("Delete"),
				ItemIds.idSix);
		ItemIds cmdProfile = new ItemIds(Localization.translate("Profile"),
				ItemIds.idFive);

		// Get object to process
		Account comment = null;
		extra = null;
		if (itemList != null && itemList.getSelectedItem() instanceof MediaRow) {
			int index = itemList.getSelectedItem().tag;
			if (pendingObjects != null && index >= 0
					&& index < pendingObjects.length) {
				comment = (Account) pendingObjects[index];
			}
		}

		// Process commands
		if (comment != null) {

			// Check recipient or author
			if ((video.ownerId.equals(VkApi.getInstance().getUserId()) || comment.userId
					.equals(VkApi.getInstance().getUserId()))
					&& !comment.deleted) {
				addCommand(cmdDelete);
			}

			// Add profile command
			addCommand(cmdProfile);
		}

		// Update selected object
		extra = comment;

		// Process commands on info item
		if (itemList != null && itemList.getSelectedItem() instanceof ImageCell) {

			// Create commands
			ItemIds cmdAddToMyVideos = new ItemIds(Localization
					.translate("Add to My Videos"), ItemIds.idEight);
			ItemIds cmdSave = new ItemIds(Localization.translate("Save"),
					ItemIds.idTwelve);
			ItemIds cmdOpenInBrowser = new ItemIds(Localization
					.translate("Open in Browser"), ItemIds.idThirteen);

			// Check if command should be added
			if (!video.ownerId.equals(VkApi.getInstance().banerInfo.id)) {
				addCommand(cmdAddToMyVideos);
			}
			addCommand(cmdSave);
			addCommand(cmdOpenInBrowser);

			// Select widget object
			extra = video;
		}
		return super.getCommands();
	}

	public final void onCommandChanged(final ItemIds cmd) {

		// Check what command was selected
		if (cmd.id == ItemIds.idSix) {

			// Get object to process
			if (itemList != null
					&& itemList.getSelectedItem() instanceof MediaRow) {
				int index = itemList.getSelectedItem().tag;
				if (index >= 0 && index < pendingObjects.length) {

					// Request object deletion
					extra = pendingObjects[index];
					MainScreen mainScreen = MainScreen.getInstance();
					mainScreen.setSpinnerVisible(true);
					VkApi.getInstance().deleteVideoComment(video.ownerId,
							((Account) extra).id, this);
				}
			}
		} else if (cmd.id == ItemIds.idFive) {

			// Get object to process
			if (itemList != null
					&& itemList.getSelectedItem() instanceof MediaRow) {
				int index = itemList.getSelectedItem().tag;
				if (index >= 0 && index < pendingObjects.length) {

					// Request author profile
					extra = pendingObjects[index];
					MainScreen mainScreen = MainScreen.getInstance();
					mainScreen.setSpinnerVisible(true);
					VkApi.getInstance().getFullProfile(
							((Account) extra).userId, this);
				}
			}
		} else if (cmd.id == ItemIds.idEight) {
			MainScreen mainScreen = MainScreen.getInstance();
			mainScreen.setSpinnerVisible(true);
			VkApi.getInstance().addVideo(video.id, video.ownerId, this);
		} else if (cmd.id == ItemIds.idThirteen || cmd.id == ItemIds.idTwelve) {
			if (video.url == null) {

				// Fetch source first
				MainScreen mainScreen = MainScreen.getInstance();
				mainScreen.setSpinnerVisible(true);

				// Add new job
				VkApi.getInstance().getVideos(
						video.ownerId + "_" + video.id, null, null, "130", 1, 0,
						this);

				// Set flags
				openInBrowser = cmd.id == ItemIds.idThirteen;
				downloadVideo = cmd.id == ItemIds.idTwelve;
			} else {
				if (cmd.id == ItemIds.idThirteen) {

					// Open video in browser
					openInBrowser = false;
					FBMidlet.processUrl(video.url);
				} else if (cmd.id == ItemIds.idTwelve) {
					downloadVideo = false;
					openVideoPage(video);
				}
			}
		}
	}

	private void openVideoPage(final Comment video) {

		// Set object to process
		extra = video;

		// Show spinner
		MainScreen mainScreen = MainScreen.getInstance();
		mainScreen.setSpinnerVisible(true);

		// Download video page
		Document document = new Document();
		document.setType("GET");
		document.setName(video.url);
		Request2 request = new Request2(document, this, "REQUEST_GET_VIDEO_PAGE");
		request.setPriority(5);
		NetworkThread.getInstance().addJob(request);
	}

	public final void onObject(Request2 request, HttpError object) {

		// Check request type
		if (request.getTag() == "REQUEST_GET_VIDEO_PAGE") {

			// Display file selection screen
			FileSelectScreen fileSelectScreen = new FileSelectScreen();
			NavigationController.push(fileSelectScreen, true);
		} else {

			// Call super method
			super.onObject(request, object);
		}
	}

	public final void onResponse(Request2 request, byte[] bytes) {

		// Check request type
		if (request.getTag() == "REQUEST_GET_VIDEO_PAGE") {

			// Check whether page is from YouTube
			String url = new String(bytes);
			if (url.indexOf("youtube") == -1) {

				// Parse page for video sources
				FileSelectScreen fileSelectScreen = new FileSelectScreen();
				VideoSourceParser vtr = new VideoSourceParser(url);
				fileSelectScreen.titleSource = video;
				fileSelectScreen.videoSources = vtr.getVideoSources();
				NavigationController.push(fileSelectScreen, true);
			} else {

				// Display file selection screen
				FileSelectScreen fileSelectScreen = new FileSelectScreen();
				NavigationController.push(fileSelectScreen, true);
			}
		} else {

			// Call super method
			super.onResponse(request, bytes);
		}
	}

	public final void destroy() {

		// Clear reference to current video
		video = null;
		super.destroy();
	}
}
