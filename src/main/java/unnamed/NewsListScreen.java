/*
 * Shows one news feed section as a scrolling list and turns menu commands on its entries into
 * network requests and follow-up screens. onStateChanged asks for a page of the feed, and the "59"
 * result in onBytesReceived then does one of two things: it opens a fresh instance of this screen
 * with the parsed items, or, when newer items were requested, it merges them and calls
 * clearChildren to rebuild the widgets. clearChildren gives every row a numeric tag, and
 * getCommands decodes that tag to build the menu for the selected row and to store the selected
 * post, attachment or photo in extra. onCommandChanged reads extra rather than the selection, so
 * getCommands must have run for the current row. It may replace extra with the attachment payload
 * and set pendingAction, and the replies handled in onBytesReceived, onResponse, acceptConnection
 * and onResult depend on both.
 */
package unnamed;

import com.vk.main.FBMidlet;
import com.vk.main.ImageCache;
import com.vk.main.Localization;
import com.vk.main.MainScreen;
import com.vk.main.Platform;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class NewsListScreen extends PagedListScreen implements ResultHandler, NetworkCallback
{
	/**
	 * Feed source passed unchanged to every getNewsfeed call and copied into each new screen built
	 * from a "59" result.
	 */
	public String sourceId;
	/**
	 * Request id for the video page job. onObject and onResponse compare ids with ==, which
	 * matches because requestVideoPage hands this same String object to Request2.
	 */
	private String videoPageRequest = "REQUEST_GET_VIDEO_PAGE";

    // Command that requested the audio/video lookup (Save or Open in Browser)
    private int pendingAction = -1;

	/**
	 * Set when onStateChanged loads newer items (load 2). The next "59" result then merges into
	 * this screen instead of opening a new one, and clears the flag.
	 */
	private boolean loadingMore = false;
	/**
	 * Set by onResult once a download has been started, so the next onStop call leaves the spinner
	 * showing; onStop clears it again.
	 */
	private boolean skipReload = false;
	/**
	 * Folder remembered from the last file browser choice; openCommentForm reopens the browser
	 * there. It stays null until onResult has run once.
	 */
	private String attachmentPath;

	/**
	 * Likes count of a post, read from its attachment field. Returns "0" when the post or the
	 * attachment is null, otherwise the stored count, which may itself be null. clearChildren also
	 * uses it for a note's likes.
	 */
	private static String getLikesCount(ActionItem post)
	{
		String s = "0";
		if(post != null && post.attachment != null) {
			s = post.attachment.count;
		}
        return s;
	}

	/**
	 * Comments count of a post, read from its owner field, or "0" when the post or owner is null.
	 * The "51" handler raises this same field and reads it back through this method.
	 */
	private static String getCommentsCount(ActionItem post)
	{
		String s = "0";
		if(post != null && post.owner != null) {
			s = post.owner.count;
		}
		return s;
	}

	/**
	 * Rebuilds the whole widget list from pendingObjects. The list starts with a button labelled
	 * "Last News". Each feed item then adds its link row, up to three thumbnails for photo and
	 * photo_tag items, and one row per usable attachment. A link row's tag is the item index i;
	 * every thumbnail or attachment row gets 100 * (position + 1) + i, which getCommands decodes.
	 * With no items, only the "No News" header follows the button.
	 */
	public final void clearChildren()
	{
		super.clearChildren();
		MainScreen mainscr = MainScreen.getInstance();
		int[] ai = mainscr.getContentBounds();
		Vector vector = new Vector();
		// This first row is added unconditionally, so the vector is never empty when the list is
		// built below.
		MediaRow firstrow = WidgetFactory.createPreviousButton(this);
		firstrow.titleLabel.text = Localization.translate("Last News");
		firstrow.titleLabel.layout();
		vector.addElement(firstrow);

		if(pendingObjects != null)
		{
			for(int i = 0; i < pendingObjects.length; i++)
			{
				Object o = pendingObjects[i];
				PostData postData = (PostData)o;
				String description = "";
				boolean ispostwall = false;
                //Wall post
				if(postData.type.equals("post"))
				{
					String owner = TextUtils.stripHtml(postData.userId);
					// The description is the postId formatted as a date, plus a second line with
					// the HTML-stripped userId when that is not null. Photo, photo_tag and friend
					// items instead put a translated label and a count from caption, link or note
					// on the second line. Types matching none of these keep an empty description.
					description = (new StringBuffer()).append("").append(DateUtils.formatDate(postData.postId)).append((owner == null) ? "" : (new StringBuffer()).append("\n").append(owner).toString()).toString();
					ispostwall = true;
				}

                //Photo
				else if(postData.type.equals("photo"))
				{
					String count = postData.caption;
					description = (new StringBuffer()).append("").append(DateUtils.formatDate(postData.postId)).append((count == null) ? "" : (new StringBuffer()).
						append("\n").
						append(Localization.translate("New photos count")).append(": ").append(count).toString()).toString();
				}

                //Photo Tags
				if(postData.type.equals("photo_tag"))
				{
					String count = postData.link;
					description = (new StringBuffer()).append("").append(DateUtils.formatDate(postData.postId)).append((count == null) ? "" : ((new StringBuffer()).
						append("\n").append(Localization.translate("New photo tags count")).
						append(": ").append(count).toString())).toString();
				}

                //Friends
				if(postData.type.equals("friend"))
				{
					String count = postData.note;
					description = (new StringBuffer()).append("").append(DateUtils.formatDate(postData.postId)).append((count == null) ? "" : (new StringBuffer()).
						append("\n").
						append(Localization.translate("New friends count")).
						append(": ").
						append(count).toString()).toString();
				}

				String ownerId = postData.ownerId;
				// Display name for the item's owner: getParamValue when findParam knows the id,
				// otherwise getFilterValue.
				String left = (new StringBuffer()).append("").append((findParam(ownerId) != null) ? getParamValue(ownerId) : getFilterValue(ownerId)).toString();
				// Only wall posts show real comment and like counts; every other type shows "0" in
				// both slots.
				String center = (postData != null && postData.type.equals("post")) ? getCommentsCount(postData.toPost()) : "0";
				String right = (postData != null && postData.type.equals("post")) ? getLikesCount(postData.toPost()) : "0";
				TextField2 textfield2 = WidgetFactory.createLinkItem(left, description, center, right, i, this);
				textfield2.isPost = ispostwall;
				textfield2.init();
				textfield2.layout();
				vector.addElement(textfield2);

                //Up to 3 thumbnails for "photo" and "photo_tag" items
				if(((postData.type.equals("photo") && postData.photos != null) || (postData.type.equals("photo_tag") && postData.videos != null)))
				{
					// photos is used whenever it is set, otherwise videos, which is where
					// photo_tag items keep their Photo array.
					Photo photos[] = postData.photos != null ? postData.photos : postData.videos;
					if(photos != null)
					{
						int photocount = Math.min(3, photos.length);
						for(int j = 0; j < photocount; j++)
						{
							// Example: the second thumbnail (j = 1) of item 4 gets tag 204.
							// getCommands turns that back into item 204 % 100 = 4 and thumbnail
							// 204 / 100 - 1 = 1. The decode holds only while item indexes stay
							// below 100.
							int tag = 100 * (j + 1) + i;
							Photo photo = photos[j];
							String id = photo.id;
							String subtitle = photo.subtitle;
							String title = photo.title;
							addThumbnailItem(id, subtitle, title, tag, vector);
						}
					}
				}

                //Attachments
				if(postData.attachments != null)
				{
					for(int j = 0; j < postData.attachments.length; j++)
					{
						AttachmentType attachmenttype = postData.attachments[j];
						String typeName = attachmenttype.text;
						Object attachment = attachmenttype.payload;
						// Same tag scheme as the thumbnails, keyed on the attachment's position j
						// among all attachments, so getCommands can index postData.attachments
						// directly. Entries with a null type name or payload add no row but still
						// use up their position.
						int tag = 100 * (j + 1) + i;
						if(typeName == null || attachment == null)
						{
							continue;
						}
						if(typeName.equals(AttachmentType.appType))
						{
							Label label = (Label)attachment;
							String labelname = TextUtils.stripHtml(label.text);
							Image appicon = ImageCache.getImage(ImageCache.ICON_APPLICATION, false);
							vector.addElement(WidgetFactory.createImageButton(labelname, appicon, tag, this));
							continue;
						}

                        //Audio
						if(typeName.equals(AttachmentType.audioType))
						{
							AudioTrack audiotrack = (AudioTrack)attachment;
							String label1 = audiotrack.getDisplayName();
							String label2 = audiotrack.getDurationText();
							Image audioicon = ImageCache.getImage(ImageCache.ICON_MUSIC, false);
							vector.addElement(WidgetFactory.createLabeledItem(label1, label2, audioicon, tag, this));
							continue;
						}

                        //Video
						if(typeName.equals(AttachmentType.videoType))
						{
							Comment Comment = (Comment)attachment;
							String label1 = Comment.getCreatedText();
							String label2 = Comment.getDetailText();
							Image videoticon = ImageCache.getImage(ImageCache.ICON_FILM, false);
							vector.addElement(WidgetFactory.createLabeledItem(label1, label2, videoticon, tag, this));
							continue;
						}

                        //Document
						if(typeName.equals(AttachmentType.docType))
						{
							PhotoInfo PhotoInfo = (PhotoInfo)attachment;
							String label1 = PhotoInfo.getDisplayUrl();
							String label2 = PhotoInfo.getSubtitle();
							Image docticon = ImageCache.getImage(ImageCache.ICON_PAGE_WHITE_TEXT, false);
							vector.addElement(WidgetFactory.createLabeledItem(label1, label2, docticon, tag, this));
							continue;
						}

                        //Graffiti and photos are shown as thumbnails, only the first three
						if(((typeName.equals(AttachmentType.graffitiType)) || (typeName.equals(AttachmentType.photoType))
							|| (typeName.equals(AttachmentType.postedPhotoType))) && (j < 3))
						{
							// Reaching here needs j below 3, and j counts every attachment, not
							// just images. An image at position three or later fails that test
							// and, since no later branch matches its type, adds no row.
							String label1 = "";
							String label2 = "";
							String cnull = "";

                            //Graffiti
							if(typeName.equals(AttachmentType.graffitiType))
							{
								// Graffiti reuses the thumbnail fields: userId becomes the cache
								// key, userName the title and email the subtitle, in the order
								// addThumbnailItem takes them.
								UserProfile2 UserProfile2 = (UserProfile2)attachment;
								label1 = UserProfile2.userId;
								label2 = UserProfile2.userName;
								cnull = UserProfile2.email;
							}

                            //Photo
							if((typeName.equals(AttachmentType.photoType)) || (typeName.equals(AttachmentType.postedPhotoType)))
							{
								Photo photo = (Photo)attachment;
								label1 = photo.id;
								label2 = photo.title;
								cnull = photo.subtitle;
							}
							addThumbnailItem(label1, cnull, label2, tag, vector);
							continue;
						}

                        //Link
						if(typeName.equals(AttachmentType.linkType))
						{
							Reference reference = (Reference)attachment;
							String label1 = TextUtils.stripHtml(reference.title);
							String label2 = TextUtils.stripHtml(reference.description);
							Image linkicon = ImageCache.getImage(ImageCache.ICON_LINK, false);
							vector.addElement(WidgetFactory.createLabeledValue(label1, label2, linkicon, tag, this));
							continue;
						}

                        //Poll
						if(typeName.equals(AttachmentType.pollType))
						{
							Poll poll = (Poll)attachment;
							String question = TextUtils.stripHtml(poll.question);
							Image pollicon = ImageCache.getImage(ImageCache.ICON_CHART_BAR, false);
							vector.addElement(WidgetFactory.createImageButton(question, pollicon, tag, this));
							continue;
						}

                        //Note
						if(typeName.equals(AttachmentType.noteType))
						{
							NoteRef NoteRef = (NoteRef)attachment;
							String notetitle = NoteRef.getTitle();
							// The note's second line is only its likes count, taken from
							// NoteRef.likes through getLikesCount.
							String noteLine2 = (new StringBuffer()).append("").append(getLikesCount(NoteRef.likes)).toString();
							Image noteicon = ImageCache.getImage(ImageCache.ICON_NOTE, false);
							vector.addElement(WidgetFactory.createLabeledValue(notetitle, noteLine2, noteicon, tag, this));
							continue;
						}

                        //Wiki page
						if(typeName.equals(AttachmentType.pageType))
						{
							WikiPage WikiPage = (WikiPage)attachment;
							String selectedfile = TextUtils.stripHtml(WikiPage.getTitle());
							Image noteicon = ImageCache.getImage(ImageCache.ICON_NOTE, false);
							vector.addElement(WidgetFactory.createImageButton(selectedfile, noteicon, tag, this));
						}
					}
				}
			}

		} else
		{
			vector.addElement(WidgetFactory.createHeader(Localization.translate("No News")));
		}
		// Always true, since the first row is added unconditionally, so the list is replaced on
		// every call.
		if(vector.size() > 0)
		{
			Widget awidget[] = new Widget[vector.size()];
			vector.copyInto(awidget);
			// The new list fills the content bounds reported by MainScreen and is installed
			// through setItemList.
			itemList = new ItemList2(ai[0], ai[1], ai[2], ai[3], 0, 0, true, 1, awidget);
			setItemList(itemList);
		}
	}

    // Adds an image thumbnail, using the cached image when available
	private void addThumbnailItem(String thumbnailid, String thumbnailauthor, String thumbnailname, int tag, Vector vector)
	{
		ImageCell imagecell = new ImageCell(0, 0, 0, 0, null);
		imagecell.key = thumbnailid;
		imagecell.subtitle = thumbnailauthor;
		imagecell.title = thumbnailname;
		imagecell.tag = tag;
		imagecell.listener = this;
		// Fixed thumbnail size in pixels, set before the cache lookup so the cell is sized whether
		// or not an image is available.
		imagecell.setSize(154, 104);
		// Looks up this screen's imageCache by thumbnail id. On a miss the cell only gets its
		// overlay; onStop later calls loadPendingImages.
		Image image = (Image)imageCache.get(imagecell.key);
		if(image != null)
		{
			imagecell.image = image;
			imagecell.updateVisibility();
		} else
		{
			imagecell.setShowOverlay(true);
		}
		// onAction is called on every new cell, whether or not its image came from the cache.
		imagecell.onAction();
		vector.addElement(imagecell);
	}

	// Loads the video's page to find its sources
	private void requestVideoPage(Comment Comment)
	{
		MainScreen.getInstance().setSpinnerVisible(true);
		HttpRequest httprequest = new HttpRequest();
		httprequest.setMethod("GET");
		httprequest.setUrl(Comment.url);
		// The video is kept in extra so onResponse can hand it to the FileSelectScreen as
		// titleSource. The job id is the videoPageRequest field, which routes the reply to the
		// first branch of onResponse and a failure to the first branch of onObject.
		extra = Comment;
		Request2 request2 = new Request2(httprequest, this, videoPageRequest);
		NetworkThread.getInstance().addJob(request2);
	}

	/**
	 * Carries out a menu command on whatever getCommands last stored in extra. A PostData with the
	 * Profile command (idFive) opens its owner's profile or group. Other PostData commands act on
	 * a wall post or a new-friends list. An AttachmentType is first unwrapped so extra holds its
	 * payload, then dispatched by attachment type. A bare Photo comes from a photo or photo_tag
	 * thumbnail. Every branch that starts a VkApi call shows the spinner first.
	 */
	public final void onCommandChanged(ItemIds commandItem)
	{
		if(extra != null && (extra instanceof PostData) && commandItem.id == ItemIds.idFive)
		{
			PostData newsposition = (PostData)extra;
			String target = newsposition.ownerId;
			// hasFilter decides the kind of owner: an id it does not know is fetched as a full
			// user profile, a known one as a group. The replies are handled under
			// REQUEST_GET_PROFILES_FULL and REQUEST_GET_GROUPS_BY_ID.
			if(!hasFilter(target))
			{
				//friend
				MainScreen.getInstance().setSpinnerVisible(true);
				VkApi.getInstance().getFullProfile(newsposition.ownerId, this);
			} else
			{
				//group
				MainScreen.getInstance().setSpinnerVisible(true);
				VkApi.getInstance().getGroupsById(newsposition.ownerId, this);
			}
		} else if(extra != null && (extra instanceof PostData) && ((PostData)extra).type.equals("post"))
		{
			PostData postData = (PostData)extra;
			ActionItem actionitem = postData.toPost();
			// title is passed where getLikes, addWallLike, deleteWallLike, deleteWallPost and the
			// likes screen expect the owner id, and link where they expect the item id.
			// getWallComments alone takes the two in the opposite order.
			String targetid = actionitem.title;
			String target = actionitem.link;
			if(commandItem.id == ItemIds.idFifteen)
			{
				MainScreen.getInstance().setSpinnerVisible(true);
				VkApi.getInstance().getLikes(targetid, "post", target, null, 0, 15, this);
			} else if(commandItem.id == ItemIds.idEleven)
			{
				MainScreen.getInstance().setSpinnerVisible(true);
				VkApi.getInstance().getWallComments(target, targetid, 15, 0, this);
			} else if(commandItem.id == ItemIds.idEighteen)
            {
				PostForm postform = new PostForm();
				// Opens the post form in mode 7, aimed at this post, with this screen as its
				// listener.
				postform.mode = 7;
				postform.target = actionitem;
				postform.listener = this;
				NavigationController.push(postform, true);
			} else if(commandItem.id == ItemIds.idSixteen)
			{
				MainScreen.getInstance().setSpinnerVisible(true);
				VkApi.getInstance().addWallLike(targetid, target, false, this);
			} else if(commandItem.id == ItemIds.idSeventeen)
			{
				MainScreen.getInstance().setSpinnerVisible(true);
				VkApi.getInstance().deleteWallLike(targetid, target, this);
			} else if(commandItem.id == ItemIds.idSix)
			{
				MainScreen.getInstance().setSpinnerVisible(true);
				VkApi.getInstance().deleteWallPost(targetid, target, this);
			} else if(commandItem.id == ItemIds.idSeven)
			{
				MainScreen.getInstance().setSpinnerVisible(true);
				VkApi.getInstance().restoreWallPost(targetid, target, this);
			}
		} else if(extra != null && (extra instanceof PostData) && ((PostData)extra).type.equals("friend"))
		{
            //New Friends
			PostData opt = (PostData)extra;
			if(opt.profiles != null)
			{
				MainScreen.getInstance().setSpinnerVisible(true);
				// The ids sent are built by joinPageItems from the item's profile names. The "4"
				// result in onBytesReceived shows the parsed users as a list.
				VkApi.getInstance().getProfiles(UserListScreen.joinPageItems(opt.getProfileNames(), 1, 15), "first_name,last_name,uid,online", null, this);
			}
		} else if(extra != null && (extra instanceof AttachmentType))
		{
			AttachmentType attachmenttype = (AttachmentType)extra;
			String typeName = attachmenttype.text;
			Object attachment = attachmenttype.payload;
			// extra is switched to the bare payload before any check. The reply handlers and
			// onResult therefore see an AudioTrack, Comment, PhotoInfo, Photo or NoteRef rather
			// than the wrapper. This happens even when the next check returns early.
			extra = attachment;
			if(typeName == null || attachment == null || typeName.equals(AttachmentType.appType))
			{
				return;
			}
            
            //Audio
			if(typeName.equals(AttachmentType.audioType))
			{
				AudioTrack audiotrack = (AudioTrack)attachment;
                
                //Save or Open in Browser
				if(commandItem.id == ItemIds.idTwelve || commandItem.id == ItemIds.idThirteen)
				{
					// Kept because the "14" reply must know whether to open the track's URL or
					// save the file.
					pendingAction = commandItem.id;
					String ownerId = audiotrack.title;
					// Owner ids that hasFilter knows get a leading minus unless they already have
					// one. Example: title "7" with artist "99" gives "-7_99" when hasFilter("7")
					// is true, and "7_99" otherwise.
					if(hasFilter(ownerId) && !ownerId.startsWith("-"))
					{
						ownerId = (new StringBuffer()).append("-").append(ownerId).toString();
					}
					MainScreen.getInstance().setSpinnerVisible(true);
					VkApi.getInstance().getAudioById((new StringBuffer()).append("").append(ownerId).append("_").append(audiotrack.artist).toString(), this);
				} else if(commandItem.id == ItemIds.idEight)
				{
                    //Add to My Music
					MainScreen.getInstance().setSpinnerVisible(true);
					VkApi.getInstance().addAudio(audiotrack.artist, audiotrack.title, null, this);
				}
                
                //Video
			} else if(typeName.equals(AttachmentType.videoType))
			{
				Comment Comment = (Comment)attachment;
				if(commandItem.id == ItemIds.idTwelve || commandItem.id == ItemIds.idThirteen)
				{
					// Without a URL the video is first looked up by id, with the same minus prefix
					// rule as for audio. The "REQUEST_GET_VIDEO" reply then opens or saves it
					// according to pendingAction.
					if(Comment.url == null)
					{
						MainScreen.getInstance().setSpinnerVisible(true);
						String target = Comment.ownerId;
						if(hasFilter(target) && !target.startsWith("-"))
						{
							target = (new StringBuffer()).append("-").append(target).toString();
						}
						VkApi.getInstance().getVideos((new StringBuffer()).append(target).append("_").append(Comment.id).toString(), null, null, "130", 1, 0, this);
						pendingAction = commandItem.id;
					} else
					{
						// With a URL already known, Open in Browser hands it straight to
						// processUrl, and Save loads the video's page to find its sources.
						if(commandItem.id == ItemIds.idThirteen)
						{
							FBMidlet.processUrl(Comment.url);
							return;
						}
						if(commandItem.id == ItemIds.idTwelve)
						{
							requestVideoPage(Comment);
							return;
						}
					}
				} else if(commandItem.id == ItemIds.idEleven)
				{
                    //Comments
					MainScreen.getInstance().setSpinnerVisible(true);
					VkApi.getInstance().getVideoComments(Comment.id, Comment.ownerId, 15, 0, this);
				} else if(commandItem.id == ItemIds.idEight)
				{
                    //Add to My Videos
					MainScreen.getInstance().setSpinnerVisible(true);
					VkApi.getInstance().addVideo(Comment.id, Comment.ownerId, this);
				}
                
                //Document
			} else if(typeName.equals(AttachmentType.docType))
			{
				PhotoInfo PhotoInfo = (PhotoInfo)attachment;
				// Save only opens the file browser. onResult later builds the file name from the
				// PhotoInfo left in extra and downloads from its caption URL.
				if(commandItem.id == ItemIds.idTwelve)
				{
                    //Save
					openCommentForm();
					return;
				}
				if(commandItem.id == ItemIds.idThirteen)
				{
                    //Open in Browser, following the redirect
					MainScreen.getInstance().setSpinnerVisible(true);
					HttpRequest httprequest = new HttpRequest();
					httprequest.setMethod("GET");
					// The caption field holds the document URL. acceptConnection intercepts this
					// job and reads the Location header instead of the body.
					httprequest.setUrl(PhotoInfo.caption);
					Request2 request3 = new Request2(httprequest, this, "REQUEST_PROCESS_DOCUMENT_LINK");
					NetworkThread.getInstance().addJob(request3);
				}
                
                //Graffiti or photo
			} else if((typeName.equals(AttachmentType.graffitiType)) || (typeName.equals(AttachmentType.photoType)) || (typeName.equals(AttachmentType.postedPhotoType)))
			{
				if(typeName.equals(AttachmentType.graffitiType))
				{
					UserProfile2 UserProfile2 = (UserProfile2)attachment;
					if(commandItem.id == ItemIds.idTwelve)
					{
                        //Save
						openCommentForm();
						return;
					}
					// Open in Browser hands the graffiti's email field to processUrl as the URL.
					if(commandItem.id == ItemIds.idThirteen)
					{
                        //Open in Browser
						FBMidlet.processUrl(UserProfile2.email);
					}
				}
				if((typeName.equals(AttachmentType.photoType)) || (typeName.equals(AttachmentType.postedPhotoType)))
				{
					Photo photo = (Photo)attachment;
					if(commandItem.id == ItemIds.idTwelve)
					{
                        //Save
						openCommentForm();
						return;
					}
					// Photo URLs come from PhotoListPage.getPhotoUrl, the same call onResult uses
					// to download the photo.
					if(commandItem.id == ItemIds.idThirteen)
					{
                        //Open in Browser
						FBMidlet.processUrl(PhotoListPage.getPhotoUrl(photo));
						return;
					}
					if(commandItem.id == ItemIds.idEleven)
					{
                        //Comments
						MainScreen.getInstance().setSpinnerVisible(true);
						VkApi.getInstance().getPhotoComments(photo.id, photo.ownerId, 15, 0, this);
					}
				}
                
                //Link
			} else if(typeName.equals(AttachmentType.linkType))
			{
				Reference Reference = (Reference)attachment;
				if(commandItem.id == ItemIds.idThirteen)
				{
                    //Open in Browser
					FBMidlet.processUrl(Reference.url);
				}
                
                //Note
			} else if(typeName.equals(AttachmentType.noteType))
			{
				NoteRef NoteRef = (NoteRef)attachment;
				if(commandItem.id == ItemIds.idFourteen)
				{
                    //Open
					MainScreen.getInstance().setSpinnerVisible(true);
					VkApi.getInstance().getNoteById(NoteRef.id, NoteRef.ownerId, this);
				} else if(commandItem.id == ItemIds.idEleven)
				{
                    //Comments
					MainScreen.getInstance().setSpinnerVisible(true);
					VkApi.getInstance().getNoteComments(NoteRef.id, NoteRef.ownerId, 15, 0, this);
				}
                
                //Wiki page
            } else if(typeName.equals(AttachmentType.pageType))
            {
				WikiPage WikiPage = (WikiPage)attachment;
				if(commandItem.id == ItemIds.idFourteen)
				{
                    //Open
					extra = WikiPage;
					WikiPage wikipageposition = (WikiPage)extra;
					MainScreen.getInstance().setSpinnerVisible(true);
					// The REQUEST_GET_PAGES reply opens a WikiPageScreen with the parsed page.
					VkApi.getInstance().getPages(wikipageposition.id, null, wikipageposition.ownerId, null, "1", this);
				}
            }
		} else if(extra instanceof Photo)
		{
			// A bare Photo in extra is stored by getCommands for a photo or photo_tag thumbnail;
			// its commands mirror the photo attachment case above.
			Photo photo = (Photo)extra;
			if(commandItem.id == ItemIds.idTwelve)
			{
                //Save
				openCommentForm();
				return;
			}
			if(commandItem.id == ItemIds.idThirteen)
			{
                //Open in Browser
				FBMidlet.processUrl(PhotoListPage.getPhotoUrl(photo));
				return;
			}
			if(commandItem.id == ItemIds.idEleven)
			{
                //Comments
				MainScreen.getInstance().setSpinnerVisible(true);
				VkApi.getInstance().getPhotoComments(photo.id, photo.ownerId, 15, 0, this);
			}
		}
	}

    // Builds the menu for the selected item and remembers it in extra
	public final ItemIds[] getCommands()
	{
		// clearCommands empties the menu first, so each call builds it from scratch for the
		// current selection. "Add to My Music" and "Add to My Videos" share idEight;
		// onCommandChanged tells them apart by the attachment type in extra.
		clearCommands();
		ItemIds itemids = new ItemIds(Localization.translate("Save"), ItemIds.idTwelve);
		ItemIds itemids1 = new ItemIds(Localization.translate("Add to My Music"), ItemIds.idEight);
		ItemIds itemids6 = new ItemIds(Localization.translate("Add to My Videos"), ItemIds.idEight);
		ItemIds itemids2 = new ItemIds(Localization.translate("People Who Liked This"), ItemIds.idFifteen);
		ItemIds itemids3 = new ItemIds(Localization.translate("Open"), ItemIds.idFourteen);
		ItemIds itemids4 = new ItemIds(Localization.translate("Delete"), ItemIds.idSix);
		ItemIds itemids5 = new ItemIds(Localization.translate("Undo"), ItemIds.idSeven);
		ItemIds itemids7 = new ItemIds(Localization.translate("Profile"), ItemIds.idFive);
		ItemIds itemids8 = new ItemIds(Localization.translate("I like"), ItemIds.idSixteen);
		ItemIds itemids9 = new ItemIds(Localization.translate("I don`t like"), ItemIds.idSeventeen);
		ItemIds itemids10 = new ItemIds(Localization.translate("Open in Browser"), ItemIds.idThirteen);
		ItemIds itemids11 = new ItemIds(Localization.translate("Comments"), ItemIds.idEleven);
		ItemIds itemids12 = new ItemIds(Localization.translate("Add Comment"), ItemIds.idEighteen);
		ItemIds itemids13 = new ItemIds(Localization.translate("New Friends"), ItemIds.idNineteen);

		// With no selection nothing is added, and extra keeps whatever it held before.
		if(itemList != null && itemList.getSelectedItem() != null)
		{
			int index = itemList.getSelectedItem().tag;
			// Tags below the item count belong to link rows, so the tag is the item index itself.
			if(index >= 0 && index < pendingObjects.length)
			{
				PostData postData = (PostData)pendingObjects[index];
                //Post
				if(postData.type.equals("post"))
				{
					if(postData.author != null)
					{
						if(postData.author.liked.equals("1"))
						{
							addCommand(itemids8);
						} else
						{
							addCommand(itemids9);
						}
					}
					addCommand(itemids2);
					// Add Comment is offered only when location.liked is "1".
					if(postData.location != null && postData.location.liked != null && postData.location.liked.equals("1"))
					{
						addCommand(itemids12);
					}
					addCommand(itemids11);
                    
                //Friends
				} else if(postData.type.equals("friend") && postData.profiles != null)
				{
					addCommand(itemids13);
				}
				// Profile is added for every item type, and extra becomes the PostData whatever
				// its type.
				addCommand(itemids7);
				extra = postData;
			} else if(index >= 100)
			{
				// Tag encodes (attachment index + 1) * 100 + item index
				PostData postdata = (PostData)pendingObjects[index % 100];
				// Example: tag 304 names item 304 % 100 = 4 and attachment or thumbnail 304 / 100
				// - 1 = 2.
				int thumbnailindex = index / 100 - 1;
                //Post
				if(postdata.type.equals("post"))
				{
					if(postdata.attachments != null)
					{
						AttachmentType attachmenttype = postdata.attachments[thumbnailindex];
						// extra is set to the wrapper before the type checks, so even attachments
						// that get no commands replace the previous selection.
						extra = attachmenttype;
						String typeName = attachmenttype.text;
						Object attachment = attachmenttype.payload;
						if(typeName == null || attachment == null || typeName.equals(AttachmentType.appType))
						{
							// Apps and entries with a missing type name or payload get no commands
							// of their own.
							return super.getCommands();
						}
                        
                        //Audio
						if(typeName.equals(AttachmentType.audioType))
						{
							AudioTrack audiotrack = (AudioTrack)attachment;
							// Audio needs a non-null artist field other than "0". onCommandChanged
							// puts that same field after the underscore of the lookup id.
							if(audiotrack != null && audiotrack.artist != null && !audiotrack.artist.equals("0"))
							{
								addCommand(itemids1);
                                addCommand(itemids);
                                addCommand(itemids10);
							}
						} 
                        
                        //Video
                        else if(typeName.equals(AttachmentType.videoType))
						{
							Comment Comment = (Comment)attachment;
							// Videos, documents, graffiti, photos, notes and wiki pages each need
							// a non-null id other than "0"; links only need a non-null URL.
							if(Comment != null && Comment.id != null && !Comment.id.equals("0"))
							{
								addCommand(itemids6);
								addCommand(itemids11);
                                addCommand(itemids);
								addCommand(itemids10);
							}
						} 
                        
                        //Document
                        else if(typeName.equals(AttachmentType.docType))
						{
							PhotoInfo PhotoInfo = (PhotoInfo)attachment;
							if(PhotoInfo != null && PhotoInfo.id != null && !PhotoInfo.id.equals("0"))
							{
                                //Save
								addCommand(itemids);
								addCommand(itemids10);
							}
						} 
                        
                        //Graffiti or photo
                        else if((typeName.equals(AttachmentType.graffitiType)) || (typeName.equals(AttachmentType.photoType)) || (typeName.equals(AttachmentType.postedPhotoType)))
						{
							Photo photo = null;
							if((typeName.equals(AttachmentType.graffitiType)))
							{
								UserProfile2 UserProfile2 = (UserProfile2)attachment;
								if(UserProfile2 != null && UserProfile2.userId != null && !UserProfile2.userId.equals("0"))
								{
                                    //Save
                                    addCommand(itemids);
									addCommand(itemids10);
								}
							}
							if((typeName.equals(AttachmentType.photoType)) || (typeName.equals(AttachmentType.postedPhotoType)))
							{
								photo = (Photo)attachment;
								if(photo != null && photo.id != null && !photo.id.equals("0"))
								{
                                    //Comments
									addCommand(itemids11);
                                    //Save
                                    addCommand(itemids);
                                    //Open in Browser
									addCommand(itemids10);
								}
							}
                        
                        //Link
						} else if(typeName.equals(AttachmentType.linkType))
						{
							Reference reference = (Reference)attachment;
							if(reference != null && reference.url != null)
							{
								addCommand(itemids10);
							}
                        
                        //Note
						} else if(typeName.equals(AttachmentType.noteType))
						{
							NoteRef NoteRef = (NoteRef)attachment;
							if(NoteRef != null && NoteRef.id != null && !NoteRef.id.equals("0"))
							{
                                //Open
								addCommand(itemids3);
								addCommand(itemids11);
							}
                        
                        //Polls get no commands
						} else if(!typeName.equals(AttachmentType.pollType))
						{
                            //Wiki page
							if(typeName.equals(AttachmentType.pageType))
							{
								WikiPage deletenote = (WikiPage)attachment;
								if(deletenote != null && deletenote.id != null && !deletenote.id.equals("0"))
								{
                                    //Open
                                    addCommand(itemids3);
								}
							}
						}
					}
                
                //Photo thumbnails
                } else if(postdata.type.equals("photo") || postdata.type.equals("photo_tag"))
				{
					Photo photo = null;
					if(postdata.type.equals("photo"))
					{
						// The thumbnail index reads photos for photo items and videos for
						// photo_tag items.
						photo = postdata.photos[thumbnailindex];
					} else if(postdata.type.equals("photo_tag"))
					{
						photo = postdata.videos[thumbnailindex];
					}
					// Only a found Photo becomes extra; otherwise extra keeps its earlier value
					// and no photo commands are added.
					if(photo != null && (photo instanceof Photo))
					{
						extra = photo;
						Photo photoposition = (Photo)extra;
						if(photoposition != null && photoposition.id != null && !photoposition.id.equals("0"))
						{
                            //Comments
							addCommand(itemids11);
                            //Save
                            addCommand(itemids);
                            //Open in Browser
							addCommand(itemids10);
						}
					}
				}
			}
		}
		return super.getCommands();
	}

    // Maps a news section to its feed filter name
	public static String newsTypeName(int section)
	{
		// Section numbers 1 to 5 map to the feed's type names. Any other value, including 6, which
		// onStop titles "News Feed", gives null, and onStateChanged passes that on as is.
		String sectionName = null;
		switch(section)
		{
			case 1:
				sectionName = "post";
				break;
			case 2:
				sectionName = "photo";
				break;
			case 3:
				sectionName = "photo_tag";
				break;
			case 4:
				sectionName = "friend";
				break;
			case 5:
				sectionName = "note";
				break;
			default:
				break;
		}
		return sectionName;
	}

    
	protected final void onStateChanged(int load)
	{
		// pageCount is used here as the section number, just as in onStop's title switch.
		String sectionName = newsTypeName(pageCount);
		// By default the request carries the timestamp from one year ago and a null second
		// timestamp; the load modes below replace them.
		String oneYearAgoTimestamp = oneYearAgoTimestamp();
		String timestamp = null;

        //Load older
		if(load == 1)
		{
			if(pendingObjects != null)
			{
				// For load 1 the first timestamp becomes the postId of the last loaded item and
				// the second the postId of the first item, the values clearChildren shows as
				// dates.
				Object array = pendingObjects[pendingObjects.length - 1];
				PostData newsposition = (PostData)array;
				oneYearAgoTimestamp = newsposition.postId;
				array = pendingObjects[0];
				newsposition = (PostData)array;
				timestamp = newsposition.postId;
			}
            //Load newer
		} else if(load == 2)
		{
			loadingMore = true;
			if(pendingObjects != null && currentPage == 1)
			{
				Object array = pendingObjects[0];
				PostData newsposition = (PostData)array;
				// For load 2 on page 1, the first timestamp is one past the first item's postId;
				// for example, postId "1000" gives "1001". Off page 1, or with nothing loaded, the
				// one-year default is kept while loadingMore is still set.
				oneYearAgoTimestamp = (new StringBuffer()).append("").append(Long.parseLong(newsposition.postId) + 1L).toString();
			}
		}
		MainScreen.getInstance().setSpinnerVisible(true);
		// Every request asks for 15 items, matching the "Top 15" that onStop puts in the title.
		VkApi.getInstance().getNewsfeed(sourceId, sectionName, oneYearAgoTimestamp, timestamp, 15, this);
	}

	public final boolean handlePageStep(Widget widget)
	{
		// When the superclass does not take the step, the popup menu opens at the widget's centre;
		// true is returned either way.
		if(!super.handlePageStep(widget))
		{
			MainScreen.getInstance().openPopupMenu(widget.getCenterX(), widget.getCenterY());
		}
		return true;
	}

	public final void onStart()
	{
		super.onStart();
		// Network jobs still queued for this screen are cancelled after the superclass start.
		NetworkThread.getInstance().cancelJobsFor(this);
	}

    // Title is the section name plus "Top 15"
	public final void onStop()
	{
		MainScreen mainscreen = MainScreen.getInstance();
		// The flag spares the spinner once, right after onResult starts a download; otherwise the
		// spinner is hidden.
		if(skipReload)
		{
			skipReload = false;
		} else
		{
			mainscreen.setSpinnerVisible(false);
		}
		title = Localization.translate("News");
		switch(pageCount)
		{
			case 1:
				title = Localization.translate("New Wall Posts"); 
				break;
			case 2:
				title = Localization.translate("New Photos");
				break;
			case 3:
				title = Localization.translate("New Photo Tags");
				break;
			case 4:
				title = Localization.translate("New Friends");
				break;
			// Section 6 has a title but no type name in newsTypeName; section 5 and unknown values
			// fall back to "News".
			case 6:
				title = Localization.translate("News Feed");
				break;
				
			case 5:
			default:
				title = Localization.translate("News");
				break;
		}
		// Example: section 2 gives the translated "New Photos", a newline, then "Top 15".
		title = (new StringBuffer()).append(title).append("\n").append(Localization.translate("Top")).append(" ").append(15).toString();
		mainscreen.setTitle(title);
		mainscreen.setSoftKeyLabels(Localization.translate("Reload"), Localization.translate("Back"));
		loadPendingImages();
		super.onStop();
	}

	/**
	 * Dispatches each reply by its result name. Feed data updates or replaces this screen;
	 * comments, likes, notes, pages, profiles and groups push a new screen built from extra and
	 * the parsed data; lookups for audio and video finish a pending Save or Open in Browser. Names
	 * matching no branch only hide the spinner.
	 */
	public final void onBytesReceived(String resultname, byte bytearray[])
	{
		if(resultname == "59")
		{
			ProfileData profiledata = ResponseParser.parseNewsList(new String(bytearray));
			if(!loadingMore)
			{
				NewsListScreen newslistscreen1 = new NewsListScreen();
				// targetCount chooses the new screen's section; this screen's own pageCount is not
				// copied.
				newslistscreen1.pageCount = targetCount;
				newslistscreen1.currentPage = 1;
				newslistscreen1.sourceId = sourceId;
				if(profiledata != null)
				{
					newslistscreen1.pendingObjects = profiledata.items;
					newslistscreen1.params = profiledata.profiles;
					newslistscreen1.options = profiledata.folders;
				}
				NavigationController.navigate(newslistscreen1, 0, false);
			} else
			{
				loadingMore = false;
				if(profiledata != null)
				{
                    //Newer items go to the front
					if(profiledata.items != null)
					{
						// Items and params are added from last to first, the same order used for
						// folders below.
						for(int i = profiledata.items.length - 1; i >= 0; i--)
						{
							addPendingObject(profiledata.items[i]);
						}
					}
					if(profiledata.profiles != null)
					{
						for(int j = profiledata.profiles.length - 1; j >= 0; j--)
						{
							addParam(profiledata.profiles[j]);
						}
					}
					if(profiledata.folders != null)
					{
						// Each folder is inserted at index 0, one at a time. With folders [f1,
						// f2], f2 goes in first and then f1, giving [f1, f2, old...].
						for(int k = profiledata.folders.length - 1; k >= 0; k--)
						{
							NamedItem folder = profiledata.folders[k];
							if(options != null)
							{
								NamedItem folders[] = new NamedItem[options.length + 1];
								System.arraycopy(options, 0, folders, 1, options.length);
								folders[0] = folder;
								options = folders;
							} else
							{
								options = new NamedItem[] { folder };
							}
						}
					}
					// The list is rebuilt only when something was parsed; the spinner is hidden
					// either way.
					clearChildren();
				}
				MainScreen.getInstance().setSpinnerVisible(false);
			}

            //Comment added
		} else if(resultname.equals("51"))
		{
			MainScreen.getInstance().openScreen(Localization.translate("Your comment has been added"), 0, null);
			if(extra != null && (extra instanceof PostData) && ((PostData)extra).type.equals("post"))
			{
				PostData poststext = (PostData)extra;
				ActionItem actionitem = poststext.toPost();
				if(actionitem.owner != null)
				{
					// Null or unparsable counts start from 0, so "5" becomes "6" and a missing
					// count becomes "1".
					int i = 0;
					try
					{
						i = Integer.parseInt(actionitem.owner.count);
					}
					catch(Exception exception) { }
					actionitem.owner.count = (new StringBuffer()).append("").append(i + 1).toString();
				}
				if(itemList != null && itemList.getSelectedItem() != null)
				{
					int index = itemList.getSelectedItem().tag;
					// Only link rows carry tags below the item count and are TextField2 widgets;
					// thumbnail and attachment rows, tagged 100 and up, are left alone.
					if(index >= 0 && index < pendingObjects.length)
					{
						TextField2 selected = (TextField2)itemList.getSelectedItem();
						selected.commentsCount = getCommentsCount(actionitem);
						selected.layout();
					} 
				}
			}

            //Likes
		} else if((resultname == "REQUEST_GET_LIKES"))
		{
			LikesRequest likesScreen = new LikesRequest();
			likesScreen.currentPage = 1;
			// extra is cast to PostData. The title and link of its post fill the owner and item
			// ids, as in onCommandChanged.
			ActionItem actionitem1 = ((PostData)extra).toPost();
			likesScreen.likes = new Likes();
			likesScreen.likes.type = "post";
			likesScreen.likes.ownerId = actionitem1.title;
			likesScreen.likes.itemId = actionitem1.link;
			Hashtable table = ResponseParser.parseLikesData(new String(bytearray));
			if(table != null)
			{
				likesScreen.users = (UserProfile[])table.get("users");
				try
				{
					// A missing or non-numeric count leaves totalCount at its default.
					likesScreen.totalCount = Long.parseLong((String)table.get("count"));
				}
				catch(Exception exception) { }
			}
			NavigationController.push(likesScreen, true);

            //Wall post comments
		} else if(resultname.equals("50"))
		{
			Hashtable table = ResponseParser.parsePostCommentsData(new String(bytearray));
			CommentsList commentsscreen = new CommentsList();
			// The post behind the comments screen is the PostData in extra.
			commentsscreen.post = ((PostData)extra).toPost();
			if(table != null)
			{
				commentsscreen.comments = (FileEntry[])table.get("data");
				commentsscreen.users = (UserProfile[])table.get("users");
				try
				{
					commentsscreen.totalCount = Long.parseLong((String)table.get("count"));
				}
				catch(Exception exception1) { }
			}
			NavigationController.push(commentsscreen, true);

            //Like added or removed
		} else if((resultname == "54") || (resultname == "REQUEST_WALL_DELETE_LIKE"))
		{
			ActionItem actionitem2 = null;
			if(extra != null && (extra instanceof PostData) && ((PostData)extra).type.equals("post"))
			{
				PostData poststext = (PostData)extra;
				actionitem2 = poststext.toPost();
			}
			if(actionitem2 != null && actionitem2.attachment != null)
			{
				// "54" sets liked to "0" and the other name sets it to "1". In both cases the
				// count is replaced by the one parsed from the reply and shown on the selected
				// link row.
				if(resultname == "54")
				{
					actionitem2.attachment.liked = "0";
				} else
				{
					actionitem2.attachment.liked = "1";
				}
				actionitem2.attachment.count = ResponseParser.parseLikesCount(new String(bytearray));
				if(itemList != null && itemList.getSelectedItem() != null)
				{
					int l = itemList.getSelectedItem().tag;
					if(l >= 0 && l < pendingObjects.length)
					{
						TextField2 selected = (TextField2)itemList.getSelectedItem();
						selected.likesCount = getLikesCount(actionitem2);
						selected.layout();
					} 
				}
			}
			MainScreen.getInstance().setSpinnerVisible(false);

            //New friends list
		} else if(resultname.equals("4"))
		{
			PostData newsposition2 = (PostData)extra;
			UserListScreen userlistscreen = new UserListScreen();
			// The list's owner is the known param for ownerId, or a new UserProfile holding only
			// that id.
			UserProfile friends = findParam(newsposition2.ownerId);
			if(friends == null)
			{
				friends = new UserProfile();
				friends.id = newsposition2.ownerId;
			}
			userlistscreen.user = friends;
			// List type 9, with totalCount taken from the number of profile names on the item, not
			// the number of users parsed.
			userlistscreen.listType = 9;
			userlistscreen.profileNames = newsposition2.getProfileNames();
			userlistscreen.totalCount = userlistscreen.profileNames.length;
			userlistscreen.users = ResponseParser.parseUsers(new String(bytearray));
			NavigationController.push(userlistscreen, true);

            //Audio added
		} else if(resultname.equals("18"))
		{
			MainScreen.getInstance().openScreen(Localization.translate("Audio file has been added"), 0, null);

            //Audio by id
		} else if(resultname.equals("14"))
		{
			MainScreen.getInstance().setSpinnerVisible(false);
			AudioTrack audios[] = ResponseParser.parseAudioArray(new String(bytearray));
			if(audios != null && audios.length > 0)
			{
				AudioTrack audiotrack2 = audios[0];
                //Open in Browser
				if(pendingAction == ItemIds.idThirteen)
				{
					FBMidlet.processUrl(audiotrack2.url);
                //Save
				} else if(pendingAction == ItemIds.idTwelve)
				{
					// The fetched track replaces the attachment in extra, so onResult downloads
					// from its url.
					extra = audiotrack2;
					openCommentForm();
				}
			}
            //Video added
		} else if(resultname.equals("REQUEST_ADD_VIDEO"))
		{
			MainScreen.getInstance().openScreen(Localization.translate("Video file has been added"), 0, null);

            //Video comments
		} else if(resultname.equals("REQUEST_GET_VIDEO_COMMENTS"))
		{
			Hashtable table1 = ResponseParser.parseCommentsData(new String(bytearray));
			VideoCommentsScreen VideoCommentsScreen = new VideoCommentsScreen();
			// extra holds the Comment left there by the unwrap in onCommandChanged.
			VideoCommentsScreen.video = (Comment)extra;
			if(table1 != null)
			{
				VideoCommentsScreen.comments = (Account[])table1.get("data");
				VideoCommentsScreen.users = (UserProfile[])table1.get("users");
				try
				{
					VideoCommentsScreen.totalCount = Long.parseLong((String)table1.get("count"));
				}
				catch(Exception exception2) { }
			}
			NavigationController.push(VideoCommentsScreen, true);

            //Video by id, for Save or Open in Browser
		} else if(resultname.equals("REQUEST_GET_VIDEO"))
		{
			MainScreen.getInstance().setSpinnerVisible(false);
			// The reply is used only while pendingAction is Save (idTwelve) or Open in Browser
			// (idThirteen). The first parsed video is then opened or its page loaded; an empty
			// parse does nothing.
			if(pendingAction == ItemIds.idThirteen || pendingAction == ItemIds.idTwelve)
			{
				Comment videos[] = ResponseParser.parseVideoArray(new String(bytearray));
				if(videos != null && videos.length > 0)
				{
					Comment Comment2 = videos[0];
					if(pendingAction == ItemIds.idThirteen)
					{
						FBMidlet.processUrl(Comment2.url);
					} else
					if(pendingAction == ItemIds.idTwelve)
					{
						requestVideoPage(Comment2);
					}
				} 
				return;
			}


            //Photo comments
		} else if(resultname == "37")
		{
			Hashtable table2 = ResponseParser.parseCommentsData(new String(bytearray));
			CommentsScreen commentsscreen2 = new CommentsScreen();
			commentsscreen2.photo = (Photo)extra;
			// A cached thumbnail is copied into the comments screen's own cache, so the new screen
			// starts with the image.
			if(imageCache.get(commentsscreen2.photo.id) != null)
			{
				commentsscreen2.imageCache.put(commentsscreen2.photo.id, imageCache.get(commentsscreen2.photo.id));
			}
			if(table2 != null)
			{
				commentsscreen2.comments = (Account[])table2.get("data");
				commentsscreen2.users = (UserProfile[])table2.get("users");
				try
				{
					commentsscreen2.totalCount = Long.parseLong((String)table2.get("count"));
				}
				catch(Exception exception3) { }
			}
			NavigationController.push(commentsscreen2, true);

            //File saved
		} else if((resultname.equals("REQUEST_SAVE_FILE")))
		{
			MainScreen.getInstance().openScreen(Localization.translate("File was saved"), 0, null);

            //Note
		} else if(resultname.equals("23"))
		{
			Hashtable table3 = ResponseParser.parseNoteData(new String(bytearray));
			NoteScreen notescreen = new NoteScreen();
			if(table3 != null)
			{
				notescreen.note = (NoteRef)table3.get("data");
				notescreen.author = (UserProfile)table3.get("users");
			}
			NavigationController.push(notescreen, true);

            //Note comments
		} else if(resultname.equals("28"))
		{
			// extra holds the NoteRef left there by the unwrap in onCommandChanged.
			NoteRef noteref = (NoteRef)extra;
			NoteCommentsScreen notecommentsscreen = new NoteCommentsScreen();
			notecommentsscreen.noteRef = noteref;
			Hashtable table4 = ResponseParser.parseNoteCommentsData(new String(bytearray));
			if(table4 != null)
			{
				notecommentsscreen.comments = (NoteComment[])table4.get("data");
				notecommentsscreen.users = (UserProfile[])table4.get("users");
				try
				{
					notecommentsscreen.totalCount = Long.parseLong((String)table4.get("count"));
				}
				catch(Exception exception4) { }
			}
			NavigationController.push(notecommentsscreen, true);

            //Wiki page
		} else if(resultname.equals("REQUEST_GET_PAGES"))
		{
			WikiPage wikipage = ResponseParser.parsePage(new String(bytearray));
			WikiPageScreen wikipagescreen = new WikiPageScreen();
			wikipagescreen.page = wikipage;
			NavigationController.push(wikipagescreen, true);

            //User profile
		} else if(resultname.equals("REQUEST_GET_PROFILES_FULL"))
		{
			// A failed parse only hides the spinner.
			UserProfile user = ResponseParser.parseUserFullInfo(new String(bytearray));
			MainScreen.getInstance().setSpinnerVisible(false);
			if(user != null)
			{
				ProfileScreen profilescreen = new ProfileScreen(user);
				NavigationController.push(profilescreen, true);
			}

            //Group
		} else if(resultname.equals("REQUEST_GET_GROUPS_BY_ID"))
		{
			NamedItem groups[] = ResponseParser.parseGroupsArray(new String(bytearray));
			MainScreen.getInstance().setSpinnerVisible(false);
			if(groups != null && groups.length > 0)
			{
				// Only the first group returned is shown.
				NamedItem namedItem = groups[0];
				MainMenuScreen mainmenuscreen = new MainMenuScreen();
				mainmenuscreen.group = namedItem;
				NavigationController.push(mainmenuscreen, true);
			}
		} else
		{
			// Unknown result names just hide the spinner.
			MainScreen.getInstance().setSpinnerVisible(false);
		}
	}

    // Opens the file browser to choose where to save, starting at the last used path
	private void openCommentForm()
	{
		FileBrowserScreen filebrowserscreen = new FileBrowserScreen();
		// This screen is the chooser, and onResult acts only on type 32.
		filebrowserscreen.selectionMode = 0;
		filebrowserscreen.chooser = this;
		// With no remembered folder, the browser starts at its own default and is not reloaded.
		if(attachmentPath != null)
		{
			filebrowserscreen.currentPath = attachmentPath;
			filebrowserscreen.reloadDirectory();
		}
		NavigationController.push(filebrowserscreen, true);
	}

    // Called with the chosen save location; starts the download of the selected item
	public final void onResult(Object selection, int type)
	{
		// Any type other than 32 is ignored.
		if(type == 32)
		{
			UserBrief chooseuserscreen = (UserBrief)selection;
			// The folder remembered for next time is userName when isOnline is set and avatarUrl
			// otherwise, while the save path below always starts from userName.
			if(chooseuserscreen.isOnline)
			{
				attachmentPath = chooseuserscreen.userName;
			} else
			{
				attachmentPath = chooseuserscreen.avatarUrl;
			}
			if(extra != null)
			{
				String saveurl = null;
				String savepath = null;
				// Audio files are named by getFileName, and documents by their base name, a dot
				// and the location field. The URLs come from url, caption and getPhotoUrl.
				if(extra instanceof AudioTrack)
				{
					AudioTrack audiotrack = (AudioTrack)extra;
					savepath = (new StringBuffer()).append(chooseuserscreen.userName).append(audiotrack.getFileName()).toString();
					saveurl = audiotrack.url;
				} else
				if(extra instanceof PhotoInfo)
				{
					PhotoInfo PhotoInfo = (PhotoInfo)extra;
					savepath = (new StringBuffer()).append(chooseuserscreen.userName).append(PhotoInfo.getBaseName()).append(".").append(PhotoInfo.location).toString();
					saveurl = PhotoInfo.caption;
				} else
				if(extra instanceof Photo)
				{
					Photo photo = (Photo)extra;
					// Example: for a photo with ownerId "5" and id "8" whose URL getFileExtension
					// reports as "jpg", the path is the chosen folder followed by "5_8.jpg".
					savepath = (new StringBuffer()).append(chooseuserscreen.userName).append(photo.ownerId).append("_").append(photo.id).append(".").append(Platform.getFileExtension(PhotoListPage.getPhotoUrl(photo))).toString();
					saveurl = PhotoListPage.getPhotoUrl(photo);
				}
				if(saveurl != null && savepath != null)
				{
					// The same UserBrief, now holding the full path in userName, is passed to
					// downloadFile. When extra is none of the three types, nothing is downloaded.
					chooseuserscreen.userName = savepath;
					MainScreen.getInstance().setSpinnerVisible(true);
					VkApi.getInstance().downloadFile(saveurl, chooseuserscreen, this);
					// Set after the download starts, so the following onStop keeps the spinner on.
					skipReload = true;
				}
			}
		}
	}

	public final boolean wantsKey(int i)
	{
		// Returns true only for 32.
		if(i == 32)
		{
			return true;
		} else
		{
			return false;
		}
	}

	public final void onObject(Request2 request, HttpError responsecode)
	{
		MainScreen.getInstance().setSpinnerVisible(false);
		// A failed video page request still opens an empty FileSelectScreen; other failures go to
		// the superclass.
		if(request.getId() == videoPageRequest)
		{
			NavigationController.push(new FileSelectScreen(), true);
		} else
		{
			super.onObject(request, responsecode);
		}
	}

    // Parses the video page for its sources; YouTube pages give an empty list
	public final void onResponse(Request2 request, byte data[])
	{
		MainScreen.getInstance().setSpinnerVisible(false);
		if(request.getId() == videoPageRequest)
		{
			String responsestring = new String(data);
			// Pages containing "youtube" anywhere get an empty FileSelectScreen. Other pages are
			// parsed by VideoSourceParser, and the video requestVideoPage saved in extra becomes
			// the title source.
			if(responsestring.indexOf("youtube") == -1)
			{
				FileSelectScreen fileselectscreen = new FileSelectScreen();
				VideoSourceParser videosourceparser = new VideoSourceParser(responsestring);
				fileselectscreen.titleSource = (Comment)extra;
				fileselectscreen.sources = videosourceparser.getVideoSources();
				NavigationController.push(fileselectscreen, true);
			} else
			{
				NavigationController.push(new FileSelectScreen(), true);
			}
		} else
		{
			super.onResponse(request, data);
		}
	}

    // For document links, opens the redirect target in the browser instead of reading the body
	public final boolean acceptConnection(Request2 request, HttpConnection connection)
	{
		if(request.getId().equals("REQUEST_PROCESS_DOCUMENT_LINK"))
		{
			MainScreen.getInstance().setSpinnerVisible(false);
			try
			{
				// Headers are scanned by index until getHeaderFieldKey returns null, at most 100
				// of them. The key is lower-cased so "Location" matches in any letter case.
				for(int i = 0; i < 100; i++)
				{
					String key = connection.getHeaderFieldKey(i);
					if(key == null)
					{
						break;
					}
					if(key.toLowerCase().equals("location"))
					{
						String location = connection.getHeaderField(i);
						// The redirect target goes to processUrl and the body is not read.
						FBMidlet.processUrl(location);
						return false;
					}
				}
			}
			catch(Exception e)
            {
				// Any exception while reading headers shows a translated "Error" screen.
				MainScreen.getInstance().openScreen(Localization.translate("Error"), 0, null);
            }
			// false is returned whether or not a Location header was found.
			return false;
		}
		else
		{
			// Every other request is left to the superclass.
			return super.acceptConnection(request, connection);
		}
	}

	public static String oneYearAgoTimestamp()
	{
		// Seconds since the epoch, taken from the current time in milliseconds.
		long timeStamp = System.currentTimeMillis() / 1000L;
		// 31536000 is 365 × 86400, so leap days are ignored. Example: a current value of 100000000
		// gives "68464000".
		long timeStamp1YearAgo = timeStamp - 31536000L;
		StringBuffer stringBuffer = new StringBuffer();
		return stringBuffer.append("").append(timeStamp1YearAgo).toString();
	}
}
