/*
 * Lists one page of up to 15 videos for a search, a user or an item, and runs the per-video
 * commands. Each video is shown twice, as a MediaRow tagged with its index and as a VideoTile
 * tagged with index plus 1024. getCommands, handlePageStep and onCommandChanged all map a selected
 * item back to pendingObjects through those tags. API replies arrive in onBytesReceived, which
 * builds the next page as a new VideoListScreen or finishes an open or save that first had to
 * fetch the video's url. Saving then fetches the video's web page through the Dispatcher, and
 * onResponse hands the parsed sources to a FileSelectScreen.
 */
package unnamed;

import com.vk.main.FBMidlet;
import com.vk.main.Localization;
import com.vk.main.MainScreen;
import com.vk.main.Settings;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

/**
 * Video listing
 *
 */
public final class VideoListScreen extends BaseListPage implements ItemListener
{
	/**
	 * Set by onCommandChanged when Open in Browser or Save needs a url the video does not carry
	 * yet. The next video list reply is then spent on that lookup instead of on a new page.
	 */
	private boolean openPending = false;
	private boolean downloadPending = false;
	
	private String getVideoTitle(int index)
	{
		return ((Video)pendingObjects[index]).getTitle();
	}
	
	/**
	 * The layout must stay in step with refreshDeletedState, which finds a row by position. In
	 * search mode (pageCount 0) three header items come first, namely the field and two checkboxes
	 * tagged -17 and -16. A previous button follows when currentPage > 1, then one row and one
	 * tile per video.
	 */
	public final void clearChildren()
	{
		super.clearChildren();
		
		MainScreen mainScreen = MainScreen.getInstance();
		int[] drawBounds = mainScreen.getContentBounds();
		
		Vector v2 = new Vector();
		if (pendingObjects!=null)
		{
			if (pageCount==0)
			{
				v2.addElement(searchField);
				v2.addElement(ItemFactory.createCheckBox(Localization.translate("By duration"),Settings.getInstance().extraFlagTwo,-17,this));
				v2.addElement(ItemFactory.createCheckBox(Localization.translate("High-definition"),Settings.getInstance().extraFlagOne,-16,this));
			}
			if (currentPage>1)
			{
				v2.addElement(ItemFactory.createPreviousButton(this));
			}
			
			for (int i=0; i<pendingObjects.length; i++)
			{
				MediaRow videoItem;
				videoItem = ItemFactory.createLabeledItem(getVideoTitle(i),
						"" + DateUtil.formatDate(((Video)pendingObjects[i]).date), null, i, this);
				v2.addElement(videoItem);
				videoItem.titleLabel.fontStyle = 1;
				videoItem.subLabel.fontStyle = 1;
				videoItem.color = 0xe7f1f9;
				
				videoItem.updateVisibility();
				videoItem.onAction();
				
				Video vi = (Video)pendingObjects[i];
				// tiles use tags offset by 1024 to tell them apart from the rows
				VideoTile videoTile = new VideoTile(0,0,0,0,null);
				videoTile.key = vi.id;
				videoTile.subtitle = vi.subtitle;
				videoTile.title = vi.title;
				videoTile.tag = i + 1024;
				videoTile.listener = this;
				videoTile.setSize(134, 104);
				// Images are cached by video id. A cached image is shown at once, and otherwise
				// the tile shows its overlay instead.
				Image image = (Image)imageCache.get(videoTile.key);
				if (image!=null)
				{
					videoTile.image = image;
					videoTile.updateVisibility();
				} else
				{
					videoTile.setShowOverlay(true);
				}
				videoTile.onAction();
				
				v2.addElement(videoTile);
			}
			// With a known total, the next button shows while items remain. For example, total 40
			// on page 2 gives 40 > 30, so it shows, while page 3 gives 40 > 45, so it does not.
			// Without a total, a full page of 15 is taken as a sign that more may follow.
			if (totalItems!=-1)
			{
				if (totalItems > currentPage * 15)
					v2.addElement(ItemFactory.createNextButton(this));
			} else
			{
				if (pendingObjects.length>=15)
					v2.addElement(ItemFactory.createNextButton(this));
			}
		} else
		{
			if (pageCount==0)
			{
				v2.addElement(searchField);
			}
			if (currentPage>1)
			{
				v2.addElement(ItemFactory.createPreviousButton(this));
			}
			MediaRow noItem = ItemFactory.createHeader(Localization.translate("No Video"));
			v2.addElement(noItem);
		}
		
		// An empty result on a non-search first page with no known extra items adds nothing, and
		// setItemList is then skipped.
		if (v2.size()>0)
		{
			ListItem[] items = new ListItem[v2.size()];
			v2.copyInto(items);
			this.itemList = new ItemList(drawBounds[0], drawBounds[1],
					drawBounds[2], drawBounds[3], 0, 0,
					true, 1, items);
			setItemList(itemList);
		}
	}
	
	public final void onStart()
	{
		super.onStart();
		// Drops dispatcher jobs still queued for this screen, such as earlier page fetches, when
		// it starts.
		Dispatcher.getInstance().cancelJobsFor(this);
	}
	
	public final void onStop()
	{
		MainScreen mainScreen = MainScreen.getInstance();
		mainScreen.setSpinnerVisible(false);
		title = Localization.translate("Videos");
		// The title depends on the list kind. Names are appended only when the listed user is not
		// the signed-in user.
		switch (pageCount)
		{
		case 0:
			title = Localization.translate("Search");
			break;
		case 1:
			if (currentParam!=null
				&& !currentParam.id.equals(ApiClient.getInstance().getUserId())
				&& currentParam.name!=null)
			{
				title = Localization.translate("Videos") + " " +currentParam.name;
			}
			break;
		case 2:
			title = Localization.translate("Videos Of Me");
			if (currentParam!=null
				&& !currentParam.id.equals(ApiClient.getInstance().getUserId())
				&& currentParam.nickname!=null)
			{
				title = Localization.translate("Videos Of") + " " + currentParam.nickname;
			}
			break;
		}
		// Page info is computed with the same page size of 15 used by every request here.
		mainScreen.setTitle(appendPageInfo(title,15));
		mainScreen.setSoftKeyLabels(Localization.translate("Reload"),Localization.translate("Back"));
		loadPendingImages();
		super.onStop();
	}
	
	/**
	 * Per-item commands are offered only when no loader is waiting for a picked video. A selected
	 * tile is mapped back by subtracting 1024. The owner gets Delete, unless the video is already
	 * marked deleted, and anyone else gets Add to My Videos instead. extra is left holding the
	 * selection, or null when nothing valid is selected.
	 */
	public final MenuCommand[] getCommands()
	{
		refreshCommands();
		
		if (this.loader==null)
		{
			MenuCommand itemReport = new MenuCommand(Localization.translate("Add to My Videos"), MenuCommand.idEight);
			MenuCommand itemDownload = new MenuCommand(Localization.translate("Save"), MenuCommand.idTwelve);
			MenuCommand itemDelete = new MenuCommand(Localization.translate("Delete"), MenuCommand.idSix);
			MenuCommand itemOpen = new MenuCommand(Localization.translate("Open in Browser"), MenuCommand.idThirteen);
			MenuCommand itemComments = new MenuCommand(Localization.translate("Comments"), MenuCommand.idEleven);

			Video selected = null;
			if (itemList!=null && itemList.getSelectedItem() instanceof MediaRow)
			{
				int objectPosition = itemList.getSelectedItem().tag;
				if (pendingObjects!=null
					&& objectPosition >= 0 && objectPosition < pendingObjects.length)
				{
					selected = (Video)pendingObjects[objectPosition];
				}
			} else if (itemList!=null && itemList.getSelectedItem() instanceof VideoTile)
			{
				int objectPosition = itemList.getSelectedItem().tag - 1024;
				if (pendingObjects!=null
					&& objectPosition >= 0 && objectPosition < pendingObjects.length)
				{
					selected = (Video)pendingObjects[objectPosition];
				}
			}
			if (selected!=null)
			{
				if (selected.ownerId.equals(ApiClient.getInstance().banerInfo.id))
				{
					addCommand(itemComments);
					addCommand(itemDownload);
					addCommand(itemOpen);
					if (!selected.deleted)
						addCommand(itemDelete);
				} else
				{
					addCommand(itemComments);
					addCommand(itemDownload);
					addCommand(itemOpen);
					addCommand(itemReport);
				}
			}
			this.extra = selected;
		}
		return super.getCommands();
	}
	
	/**
	 * Paging buttons are handled by the superclass first. The two checkboxes save their flag to
	 * Settings and call onHide. A video row or tile is accepted when its tag lies in [0, n) or
	 * [1024, 1024 + n) for n videos. Other tags are ignored, and the method always reports the
	 * step as handled.
	 */
	public final boolean handlePageStep(ListItem source)
	{
		boolean handled = super.handlePageStep(source);
		if (!handled)
		{
			int objectPosition = source.tag;
			if (objectPosition == -16)
			{
				Settings.getInstance().extraFlagOne = ((ChoiceItem)source).isChecked();
				Settings.getInstance().saveSettings();
				onHide();
			} else if (objectPosition == -17)
			{
				Settings.getInstance().extraFlagTwo = ((ChoiceItem)source).isChecked();
				Settings.getInstance().saveSettings();
				onHide();
			} else if (pendingObjects!=null
				&& ((objectPosition >= 0 && objectPosition < pendingObjects.length)
				|| (objectPosition - 1024 >= 0
					&& objectPosition - 1024 < pendingObjects.length)))
			{
				if (objectPosition >= 1024)
				{
					objectPosition -= 1024;
				}
				Video targetMediaItem = (Video)pendingObjects[objectPosition];
				// In picking mode the video goes to the loader under key 4, and a DetailScreen
				// loader is also brought back to the top of the stack.
				if (this.loader!=null && loader.wantsKey(4))
				{
					this.loader.onResult(targetMediaItem, 4);
					if (this.loader instanceof DetailScreen)
					{
						Navigator.popTo((DetailScreen)loader, true);
					}
				} else
				{
					MainScreen.getInstance().openPopupMenu(source.getCenterX(), source.getCenterY());
				}
			}
		}
		return true;
	}

	/**
	 * Requests the page next to the current one for the active list kind, at offset (currentPage -
	 * direction) * 15. For example, currentPage 3 with direction 1 gives offset 30. A user-list
	 * page with neither currentParam nor currentItem, and a pageCount above 2, send nothing.
	 */
	protected final void onStateChanged(int direction)
	{
		if (pageCount==0)
		{
			MainScreen.getInstance().setSpinnerVisible(true);
			ApiClient.getInstance().searchVideos(this.searchText,Settings.getInstance().extraFlagTwo, Settings.getInstance().extraFlagOne,
			15,
			(currentPage - direction) * 15, this);
		} else if (pageCount==1)
		{
			if (currentParam!=null)
			{
				MainScreen.getInstance().setSpinnerVisible(true);
				ApiClient.getInstance().getVideos(null, currentParam.id, null,
						"130", 15,
						(currentPage - direction) * 15, this);
			} else if (this.currentItem!=null)
			{
				MainScreen.getInstance().setSpinnerVisible(true);
				ApiClient.getInstance().getVideos(null, null, currentItem.id, "130",
						15, (currentPage - direction) * 15, this);
			}
			
		} else if (pageCount==2)
		{
			if (currentParam!=null)
			{
				MainScreen.getInstance().setSpinnerVisible(true);
				ApiClient.getInstance().getUserVideos(currentParam.id,
						15, (currentPage - direction) * 15, this);
			}
		}
	}
	
	/**
	 * Resolves the selected row or tile to its video the same way getCommands does and stores it
	 * in extra. The delete and comments replies then use extra in onBytesReceived.
	 */
	public final void onCommandChanged(MenuCommand command)
	{
		if (itemList!=null && (itemList.getSelectedItem() instanceof MediaRow
			|| itemList.getSelectedItem() instanceof VideoTile))
		{
			int objectPosition = itemList.getSelectedItem().tag;
			if (itemList.getSelectedItem() instanceof VideoTile)
			{
				objectPosition -= 1024;
			}
			if (objectPosition >= 0 && objectPosition < pendingObjects.length)
			{
				extra = pendingObjects[objectPosition];
				Video targetVideoItem = (Video)extra;
				if (command.id == MenuCommand.idSix)
				{
					if (!targetVideoItem.deleted)
					{
						MainScreen.getInstance().setSpinnerVisible(true);
						ApiClient.getInstance().deleteVideo(targetVideoItem.id, targetVideoItem.ownerId, this);
					}
				} else if (command.id == MenuCommand.idEight)
				{
					MainScreen.getInstance().setSpinnerVisible(true);
					ApiClient.getInstance().addVideo(targetVideoItem.id, targetVideoItem.ownerId, this);
				} else if (command.id == MenuCommand.idThirteen
					|| command.id == MenuCommand.idTwelve)
				{
					// The lookup asks for exactly one video, keyed as ownerId_id. Only the flag
					// for the chosen command is set, so onBytesReceived knows whether to open the
					// url or fetch the page for saving.
					if (targetVideoItem.url==null)
					{
						// the url is not known yet: fetch the video first
						MainScreen.getInstance().setSpinnerVisible(true);
						ApiClient.getInstance().getVideos(
						targetVideoItem.ownerId + "_" + targetVideoItem.id,
						null, null, "130", 1, 0, this);
						openPending = (command.id == MenuCommand.idThirteen);
						downloadPending = (command.id == MenuCommand.idTwelve);
					} else
					{
						if (command.id == MenuCommand.idThirteen)
						{
							openPending = false;
							FBMidlet.processUrl(targetVideoItem.url);
						} else if (command.id == MenuCommand.idTwelve)
						{
							downloadPending = false;
							openVideoPage(targetVideoItem);
						}
					}
				} else if (command.id == MenuCommand.idEleven)
				{
					MainScreen.getInstance().setSpinnerVisible(true);
					ApiClient.getInstance().getVideoComments(targetVideoItem.id,
							targetVideoItem.ownerId, 15,
							0, this);
				}
			}
		}
	}
	
	/**
	 * Updates the row of the video held in extra, found by identity in pendingObjects. Its
	 * position follows clearChildren's layout. For example, in search mode on page 2, video 4 sits
	 * at 3 + 1 + 4 * 2 = 12, because each earlier video takes a row and a tile. Nothing happens if
	 * the video is not on this page.
	 */
	private void refreshDeletedState()
	{
		if (pendingObjects==null || this.extra==null || itemList==null)
			return;
		
		for (int i=0; i<pendingObjects.length; i++)
		{
			if (pendingObjects[i]==extra)
			{
				ListItem item = itemList.getItemAt((pageCount==0 ? 3 : 0) + (currentPage>1 ? 1 : 0) + i * 2);
				if (item!=null && item instanceof MediaRow)
				{
					MediaRow targetItem = (MediaRow)item;
					if (((Video)extra).deleted)
					{
						targetItem.titleLabel.text = Localization.translate("DELETED");
						targetItem.titleLabel.kind = 1;
					} else
					{
						targetItem.titleLabel.text = this.getVideoTitle(i);
						targetItem.titleLabel.kind = 0;
					}
					targetItem.updateVisibility();
					targetItem.onAction();
					itemList.refresh();
				}
				break;
			}
		}
	}
	
	public final void onObjectReceived(String requestName, ApiError error)
	{
		// Both pending flags are cleared here, so a later list reply is not mistaken for the url
		// lookup.
		this.openPending = false;
		this.downloadPending = false;
		super.onObjectReceived(requestName, error);
	}
	
	/**
	 * Keeps the video in extra so onResponse can attach it as the title source. The page is
	 * fetched at priority 5 under the name REQUEST_GET_VIDEO_PAGE, which onResponse and onObject
	 * match.
	 */
	private void openVideoPage(Video video)
	{
		this.extra = video;
		MainScreen.getInstance().setSpinnerVisible(true);
		HttpRequest httpRequest = new HttpRequest();
		httpRequest.setMethod("GET");
		httpRequest.setUrl(video.url);
		NetworkRequest request = new NetworkRequest(httpRequest, this, "REQUEST_GET_VIDEO_PAGE");
		request.setPriority(5);
		Dispatcher.getInstance().addJob(request);
	}
	
	public final void onBytesReceived(String requestName, byte[] data)
	{
		if (requestName.equals("REQUEST_GET_VIDEO")
			|| requestName.equals("REQUEST_SEARCH_VIDEO"))
		{
			// A pending lookup uses only the first video in the reply and then returns without
			// building a page. An empty reply just hides the spinner and clears no flag.
			if (openPending || downloadPending)
			{
				MainScreen.getInstance().setSpinnerVisible(false);
				Video[] videoSources = JsonParser.parseVideoArray(new String(data));
				if (videoSources!=null && videoSources.length > 0)
				{
					Video targetMedia = videoSources[0];
					if (openPending)
					{
						openPending = false;
						FBMidlet.processUrl(targetMedia.url);
					} else if (downloadPending)
					{
						downloadPending = false;
						this.openVideoPage(targetMedia);
					}
				}
				return;
			}
			// The new page carries over the query, the list parameters and the loader, and
			// navigate gets the page difference, for example 1 when moving from page 2 to page 3.
			VideoListScreen videoListScreen = new VideoListScreen();
			videoListScreen.pageCount = targetCount;
			videoListScreen.currentPage = targetPage;
			videoListScreen.currentParam = currentParam;
			videoListScreen.currentItem = currentItem;
			videoListScreen.searchText = this.searchText;
			String response = new String(data);
			videoListScreen.pendingObjects = JsonParser.parseVideoArray(response);
			videoListScreen.totalItems = JsonParser.getTotalCount(response);
			videoListScreen.loader = this.loader;
			Navigator.navigate(videoListScreen, targetPage - currentPage, true);
		} else if (requestName.equals("REQUEST_DELETE_VIDEO")
			&& JsonParser.isResponseSuccess(new String(data)))
		{
			MainScreen.getInstance().setSpinnerVisible(false);
			if (this.extra!=null)
			{
				((Video)extra).deleted = true;
				refreshDeletedState();
				extra = null;
			}
		} else if (requestName.equals("REQUEST_ADD_VIDEO"))
		{
			MainScreen.getInstance().openScreen(Localization.translate("Video file has been added"), 0, null);
		} else if (requestName.equals("REQUEST_SAVE_FILE"))
		{
			MainScreen.getInstance().openScreen(Localization.translate("File was saved"), 0, null);
		} else if (requestName.equals("REQUEST_GET_VIDEO_COMMENTS"))
		{
			Hashtable hash = JsonParser.parseCommentsData(new String(data));
			VideoCommentsScreen videoCommentsScreen = new VideoCommentsScreen();
			videoCommentsScreen.currentParam = this.currentParam;
			videoCommentsScreen.currentItem = this.currentItem;
			// The comments screen takes the video left in extra by onCommandChanged.
			videoCommentsScreen.video=(Video)extra;
			if (hash!=null)
			{
				videoCommentsScreen.comments = (CommentData[])hash.get("data");
				videoCommentsScreen.users = (User[])hash.get("users");
				try
				{
					videoCommentsScreen.totalItems = Long.parseLong((String)hash.get("count"));
				} catch(Exception ex)
				{
				}
			}
			Navigator.push(videoCommentsScreen, true);
		} else
		{
			MainScreen.getInstance().setSpinnerVisible(false);
		}
	}
	
	/**
	 * Empty queries are ignored. A search always restarts in search mode at page 1 with offset 0.
	 */
	protected final void onSearch(String queryText)
	{
		if (queryText==null || queryText.equals(""))
			return;
		
		MainScreen.getInstance().setSpinnerVisible(true);
		targetCount = 0;
		targetPage = 1;
		ApiClient.getInstance().searchVideos(this.searchText,Settings.getInstance().extraFlagTwo, Settings.getInstance().extraFlagOne,
			15, 0, this);
	}

	public final void onObject(NetworkRequest source, NetworkError error)
	{
		// When the video page fetch ends here instead of in onResponse, an empty file screen is
		// pushed anyway.
		if (source.getName() == "REQUEST_GET_VIDEO_PAGE")
		{
			FileSelectScreen fileSelectScreen = new FileSelectScreen();
			Navigator.push(fileSelectScreen, true);
		} else
		{
			super.onObject(source, error);
		}
	}

	public final void onResponse(NetworkRequest source, byte[] data)
	{
		if (source.getName() == "REQUEST_GET_VIDEO_PAGE")
		{
			String responseData = new String(data);
			// Pages that mention "youtube" get an empty file screen. Other pages are parsed by
			// TextUtil for their video sources.
			if (responseData.indexOf("youtube") == -1)
			{
				FileSelectScreen fileSelectScreen = new FileSelectScreen();
				TextUtil parser = new TextUtil(responseData);
				fileSelectScreen.titleSource = (Video)extra;
				fileSelectScreen.videoSources = parser.getVideoSources();
				Navigator.push(fileSelectScreen, true);
			} else
			{
				FileSelectScreen youtubeScreen = new FileSelectScreen();
				Navigator.push(youtubeScreen, true);
			}
		} else
		{ 
			super.onResponse(source, data);
		}
	}
	
	/**
	 * Every request's connection is accepted.
	 */
	public final boolean acceptConnection(NetworkRequest request, HttpConnection connection)
	{
		if (request.getName().equals("REQUEST_GET_VIDEO_PAGE"))
		{
			return true;
		}
		return true;
	}
}
