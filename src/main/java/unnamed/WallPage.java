/*
 * Shows one page of up to 15 wall posts for an owner, each post followed by widgets for its
 * attachments, and turns the user's menu commands on those widgets into VkApi requests.
 * clearChildren builds the widget list from pendingObjects. getCommands reads the selected
 * widget's tag, offers the matching commands and stores the post or attachment in the shared extra
 * field, which onCommandChanged then reads to send a request with this screen as callback. Replies
 * arrive in onBytesReceived keyed by a tag string and either push a new screen or update the post
 * in place. Saving goes through a file browser whose choice returns in onResult, and video pages
 * take the Request2 path through acceptConnection, onResponse and onObject.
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

public final class WallPage extends PagedListScreen implements ResultHandler, NetworkCallback {
	/**
	 * Wall owner; getLabel gives its id, and isVisible decides whether onStateChanged prefixes
	 * that id with "-".
	 */
	public Selectable owner;

	/**
	 * Command id (idTwelve or idThirteen) kept across an audio or video lookup so the "14" or
	 * "REQUEST_GET_VIDEO" reply knows whether to save or open the result; -1 until such a command
	 * is chosen.
	 */
	private int pendingAction = -1;
	/**
	 * Path taken from the last file-browser result in onResult; when set, openEditor starts
	 * browsing there.
	 */
	private String signature;
	/**
	 * Set when a download starts in onResult so that the next onStop leaves the spinner showing
	 * once, after which it clears itself.
	 */
	private boolean keepLoading;

	/**
	 * Body text of the post at index: the time from TimeFormat.formatTime on actionType, then a
	 * newline and the HTML-stripped phone field only when stripping gives non-null. refreshItem
	 * also uses it to restore a post's text after Undo.
	 */
	private String buildItemText(int index)
	{
		String phone = TextMeasurer.stripHtml(((ActionItem)(this.pendingObjects[index])).phone);
		String subtitle = TimeFormat.formatTime(((ActionItem)(this.pendingObjects[index])).actionType);

		return "" + subtitle + ((phone != null) ? ("\n" + phone) : "");
	}

	private static String getLikeCount( final ActionItem post )
	  {
			String count = "0";
			if (post != null && post.attachment != null) {
				count = post.attachment.first;
			}

			return count;
	}

	/**
	 * Comment count shown on a post, read from owner.first with "0" as fallback; the "51" reply
	 * increments this same field.
	 */
	private static String getCommentCount(ActionItem post)
	{
			String name = "0";
			if (post != null && post.owner != null) {
				name = post.owner.first;
			}

			return name;
	}

	/**
	 * Rebuilds the whole widget list after the superclass clears it, then installs it as a new
	 * ItemList2 over the main screen's content bounds.
	 */
	public final void clearChildren() {
		super.clearChildren();

		final MainScreen mainScreen = MainScreen.getInstance();
		final int[] bounds = mainScreen.getContentBounds();
		final Vector items = new Vector();

		if (this.pendingObjects != null) {
			// The previous button appears only after page 1.
			if (this.currentPage > 1) {
				items.addElement(WidgetFactory.createPreviousButton(this));
			}
			for (int i = 0; i < this.pendingObjects.length; ++i) {
				final ActionItem item = (ActionItem)this.pendingObjects[i];
				// The title is getParamValue of the post's icon id when findParam knows that id,
				// otherwise getFilterValue; the comment and like counts come from the helpers
				// above.
				items.addElement(WidgetFactory.createLinkItem(""+(findParam(((ActionItem)(this.pendingObjects[i])).icon) != null ? getParamValue(((ActionItem)(this.pendingObjects[i])).icon) : getFilterValue(((ActionItem)(this.pendingObjects[i])).icon)), buildItemText(i), getCommentCount(item), getLikeCount(item), i, this));
				if (item.options != null) {
					for (int j = 0; j < item.options.length; j++) {
						AttachmentType option = item.options[j];
						String type = option.text;
						Object payload = option.payload;
			            Image image = null;
			            // Attachment tags encode both indexes: attachment 1 of post 3 gets (1 + 1)
			            // * 100 + 3 = 203, which getCommands splits back with 203 % 100 = 3 and
			            // 203 / 100 - 1 = 1. Post widgets carry their plain index i.
			            int id = (1 + j) * 100 + i;

			            // Attachments lacking a type or payload, or of a type not listed below,
			            // get no widget, leaving a gap in the j values used for tags.
			            if ((type != null) && (payload != null)) {
			                if (type.equals(AttachmentType.appType)) {
			                    Label app = (Label)payload;
			                    image = ImageCache.getImage(ImageCache.ICON_APPLICATION, false);
			                    items.addElement(WidgetFactory.createImageButton(TextMeasurer.stripHtml(app.text), image, id, this));
			                } else if (type.equals(AttachmentType.audioType)) {
			                    AudioTrack audio = (AudioTrack)payload;
			                    image = ImageCache.getImage(ImageCache.ICON_MUSIC, false);
			                    items.addElement(WidgetFactory.createLabeledItem(audio.getDisplayName(), audio.getDurationText(), image, id, this));
			                } else if (type.equals(AttachmentType.videoType)) {
			                    Comment video = (Comment)payload;
			                    image = ImageCache.getImage(ImageCache.ICON_FILM, false);
			                    items.addElement(WidgetFactory.createLabeledItem(video.getCreatedText(), video.getDetailText(), image, id, this));
			                } else if (type.equals(AttachmentType.docType)) {
			                    PhotoInfo doc = (PhotoInfo)payload;
			                    image = ImageCache.getImage(ImageCache.ICON_PAGE_WHITE_TEXT, false);
			                    items.addElement(WidgetFactory.createLabeledItem(doc.getDisplayUrl(), doc.getSubtitle(), image, id, this));
			                } else if (((type.equals(AttachmentType.graffitiType)) || (type.equals(AttachmentType.photoType)) || (type.equals(AttachmentType.postedPhotoType))) && (j < 3)) {
			                    Photo photo = null;
			                    String appIconUrl = "";
			                    String appName = "";
			                    String email = "";
			                    if (type.equals(AttachmentType.graffitiType)) {
			                    	UserProfile2 graffiti = (UserProfile2)payload;
			                        appIconUrl = graffiti.userId;
			                        appName = graffiti.userName;
			                        email = graffiti.email;
			                    } else if ((type.equals(AttachmentType.photoType)) || (type.equals(AttachmentType.postedPhotoType))) {
			                        photo = (Photo)payload;
			                        appIconUrl = photo.id;
			                        appName = photo.title;
			                        email = photo.subtitle;
			                    }

			                    // The cell is keyed by the photo id or the graffiti userId. When
			                    // that key is already in imageCache the picture is set right away,
			                    // otherwise the overlay is switched on instead.
			                    ImageCell app = new ImageCell(0, 0, 0, 0, null);

			                    app.key = appIconUrl;
			                    app.subtitle = email;
			                    app.title = appName;
			                    app.tag = id;
			                    app.listener = this;
			                    app.setSize(154, 104);

			                    Image img = (Image)this.imageCache.get(app.key);
			                    if (img != null) {
			                        app.image = img;
			                        app.updateVisibility();
			                    } else {
			                    	app.setShowOverlay(true);
			                    }

			                    app.onAction();

			                    items.addElement(app);
			                } else if (type.equals(AttachmentType.linkType)) {
			                    Reference ref = (Reference)payload;
			                    image = ImageCache.getImage(ImageCache.ICON_LINK, false);
			                    items.addElement(WidgetFactory.createLabeledValue(TextMeasurer.stripHtml(ref.title), TextMeasurer.stripHtml(ref.subtitle), image, id, this));
			                } else if (type.equals(AttachmentType.pollType)) {
			                    Poll poll = (Poll)payload;
			                    image = ImageCache.getImage(ImageCache.ICON_CHART_BAR, false);
			                    items.addElement(WidgetFactory.createImageButton(TextMeasurer.stripHtml(poll.question), image, id, this));
			                } else if (type.equals(AttachmentType.noteType)) {
			                    NoteRef note = (NoteRef)payload;
			                    image = ImageCache.getImage(ImageCache.ICON_NOTE, false);
			                    items.addElement(WidgetFactory.createLabeledValue(note.getTitle(), "" + getLikeCount(note.post), image, id, this));
			                } else if (type.equals(AttachmentType.pageType)) {
			                    WikiPage page = (WikiPage)payload;
			                    image = ImageCache.getImage(ImageCache.ICON_NOTE, false);
			                    items.addElement(WidgetFactory.createImageButton(TextMeasurer.stripHtml(page.getTitle()), image, id, this));
			                }
			            }
			        }
				}
			}
			// When the server count is known, totalItems 40 on page 2 shows the next button (40 >
			// 30) and on page 3 hides it (40 > 45 is false). With no count, a full page of 15
			// posts is taken to mean more may follow.
			if (this.totalItems != -1L) {
				if (this.totalItems > this.currentPage * 15) {
					items.addElement(WidgetFactory.createNextButton(this));
				}
			} else if (this.pendingObjects.length >= 15) {
				items.addElement(WidgetFactory.createNextButton(this));
			}
		} else {
			// With no data the list holds only an optional previous button and a "No Posts"
			// header.
			if (this.currentPage > 1) {
				items.addElement(WidgetFactory.createPreviousButton(this));
			}

			items.addElement(WidgetFactory.createHeader(Localization.translate("No Posts")));
		}

		// When no widget was added, e.g. an empty array on page 1 with no next button, no new
		// ItemList2 is built or set.
		if (items.size() > 0) {
			final Widget[] widgets = new Widget[items.size()];
			items.copyInto(widgets);

			this.itemList = new ItemList2(bounds[0], bounds[1], bounds[2], bounds[3], 0, 0, true, 1, widgets);

			setItemList(this.itemList);
		}

	}

	/**
	 * Fetches the video's url with GET at priority 5 under tag REQUEST_GET_VIDEO_PAGE. extra holds
	 * the video so that onResponse can title the resulting VideoPageScreen.
	 */
	private void requestVideoPage(Comment video)
	{
		MainScreen.getInstance().setSpinnerVisible(true);
		final Document doc = new Document();
		doc.setType("GET");
		doc.setName(video.url);

		this.extra = video;

		final Request2 req = new Request2(doc, this, "REQUEST_GET_VIDEO_PAGE");
		req.setPriority(5);

		NetworkThread.getInstance().addJob(req);
	}

	/**
	 * Acts on whatever getCommands last stored in extra: an ActionItem for a post, or an
	 * AttachmentType for an attachment. Post requests pass item.title and item.link to VkApi, and
	 * their reply handlers in onBytesReceived still expect extra to be that post.
	 */
	public final void onCommandChanged(ItemIds id)
	{
		if ((this.extra != null) && ((this.extra instanceof ActionItem))) {
			final ActionItem item = (ActionItem)this.extra;
			if (id.commandId == ItemIds.idFifteen) {
				MainScreen.getInstance().setSpinnerVisible(true);
				VkApi.getInstance().getLikes(item.title, "post", item.link, null, 0, 15, this);
			} else if (id.commandId == ItemIds.idEleven) {
				MainScreen.getInstance().setSpinnerVisible(true);
				VkApi.getInstance().getWallComments(item.link, item.title, 15,
						0, this);
			} else if ((id.commandId == ItemIds.idSeven) || (id.commandId == ItemIds.idSix)) {
				MainScreen.getInstance().setSpinnerVisible(true);
				// idSix deletes and idSeven restores; the "47" and "48" replies then set expanded
				// and redraw the post.
				if (id.commandId == ItemIds.idSix)
					VkApi.getInstance().deleteWallPost(item.title, item.link, this);
				else {
					VkApi.getInstance().restoreWallPost(item.title, item.link, this);
				}

			}
			else if ((id.commandId == ItemIds.idSixteen) || (id.commandId == ItemIds.idSeventeen)) {
				MainScreen.getInstance().setSpinnerVisible(true);
				// idSeventeen removes the like and idSixteen adds one.
				if (id.commandId == ItemIds.idSeventeen)
					VkApi.getInstance().deleteWallLike(item.title, item.link, this);
				else {
					VkApi.getInstance().addWallLike(item.title, item.link, false, this);
				}

			}
			else if (id.commandId == ItemIds.idEighteen) {
				// Opens a compose form in mode 7 targeting this post, with this screen as its
				// listener.
				final ComposeForm compose = new ComposeForm();
				compose.mode = 7;
				compose.target = item;
				compose.listener = this;

				NavigationController.push(compose, true);
			}
			else if (id.commandId == ItemIds.idFive) {
				// The author's profile: when hasFilter accepts the icon id it is fetched as a
				// group, otherwise as a user's full profile.
				if (hasFilter(item.icon)) {
					MainScreen.getInstance().setSpinnerVisible(true);
					VkApi.getInstance().getGroupsById(item.icon, this);
				} else {
					MainScreen.getInstance().setSpinnerVisible(true);
					VkApi.getInstance().getFullProfile(item.icon, this);
				}
			}
		} else if ((this.extra != null) && ((this.extra instanceof AttachmentType))) {
			final AttachmentType currentItem = (AttachmentType)this.extra;
			String type = currentItem.text;
			// extra is replaced here by the attachment's payload, so every later reply handler and
			// onResult see the AudioTrack, Comment, Photo or other payload rather than the
			// AttachmentType.
			this.extra = (currentItem.payload);

			if ((type == null) || (this.extra == null))
				return;
			if (!(type.equals(AttachmentType.appType))) {
				if (type.equals(AttachmentType.audioType)) {
					final AudioTrack audio = (AudioTrack)this.extra;
					if ((id.commandId == ItemIds.idTwelve) || (id.commandId == ItemIds.idThirteen)) {
						// pendingAction tells the "14" reply whether to open the track
						// (idThirteen) or save it (idTwelve).
						this.pendingAction = id.commandId;
						String artist = audio.title;
						// Builds the lookup id: audio.title, prefixed with "-" when hasFilter
						// accepts it and it lacks one, then "_" and audio.artist. For example,
						// title "5" passing hasFilter and artist "9" give "-5_9".
						if ((hasFilter(artist)) && (!(artist.startsWith("-"))))
							artist = "-" + artist;

						MainScreen.getInstance().setSpinnerVisible(true);
						VkApi.getInstance().getAudioById(artist + "_" + audio.artist, this);
					} else if (id.commandId == ItemIds.idEight) {
						MainScreen.getInstance().setSpinnerVisible(true);
						VkApi.getInstance().addAudio(audio.artist, audio.title, null, this);
					}

				} else if (type.equals(AttachmentType.videoType)) {
					final Comment video = (Comment)this.extra;
					if ((id.commandId == ItemIds.idTwelve) || (id.commandId == ItemIds.idThirteen)) {
						// With a known url, idThirteen opens it directly and idTwelve loads the
						// video page. Without one, the video is first fetched by owner_id, and the
						// "REQUEST_GET_VIDEO" reply repeats this choice using pendingAction.
						if (video.url != null) {
							if (id.commandId == ItemIds.idThirteen) {
								FBMidlet.processUrl(video.url);
							} else if (id.commandId == ItemIds.idTwelve) {
								requestVideoPage(video);
							}

						} else {
							MainScreen.getInstance().setSpinnerVisible(true);
							String ownerId = video.ownerId;
							if ((hasFilter(ownerId)) && (!(ownerId.startsWith("-"))))
								ownerId = "-" + ownerId;

							VkApi.getInstance().getVideos(ownerId + "_" + video.id, null, null, "130", 1, 0, this);
							this.pendingAction = id.commandId;
						}
					} else if (id.commandId == ItemIds.idEleven) {
						MainScreen.getInstance().setSpinnerVisible(true);
						VkApi.getInstance().getVideoComments(video.id, video.ownerId, 15, 0, this);
					} else if (id.commandId == ItemIds.idEight) {
						MainScreen.getInstance().setSpinnerVisible(true);
						VkApi.getInstance().addVideo(video.id, video.ownerId, this);
					}
				} else if (type.equals(AttachmentType.docType)) {
					final PhotoInfo doc = (PhotoInfo)this.extra;
					if (id.commandId == ItemIds.idThirteen) {
						// Opening a document sends a GET to doc.caption, and acceptConnection
						// follows its Location header.
						MainScreen.getInstance().setSpinnerVisible(true);

						final Document document = new Document();
						document.setType("GET");
						document.setName(doc.caption);

						final Request2 request = new Request2(document, this, "REQUEST_PROCESS_DOCUMENT_LINK");
						NetworkThread.getInstance().addJob(request);
					} else if (id.commandId == ItemIds.idTwelve) {
						// Saving a document opens the file browser; onResult then downloads
						// doc.caption.
						openEditor();
					}
				} else if ((type.equals(AttachmentType.graffitiType)) || (type.equals(AttachmentType.photoType)) || (type.equals(AttachmentType.postedPhotoType))) {
					UserProfile2 user = null;
					Photo photo = null;

					if (type.equals(AttachmentType.graffitiType))
						user = (UserProfile2)this.extra;
					else {
						photo = (Photo)this.extra;
					}

					// Graffiti opens its email field and photos open the URL from
					// PhotoListPage.getPhotoUrl. Comments exist only for photos, since photo stays
					// null for graffiti.
					if (id.commandId == ItemIds.idTwelve)
						openEditor();
					else if (id.commandId == ItemIds.idThirteen)
						FBMidlet.processUrl((type.equals(AttachmentType.graffitiType)) ? user.email : PhotoListPage.getPhotoUrl(photo));
					else if ((id.commandId == ItemIds.idEleven) && (photo != null)) {
						MainScreen.getInstance().setSpinnerVisible(true);
						VkApi.getInstance().getPhotoComments(photo.id, photo.ownerId, 15,
								0, this);
					}
				} else if (type.equals(AttachmentType.linkType)) {
					final Reference ref = (Reference)this.extra;
					if (id.commandId == ItemIds.idThirteen)
						FBMidlet.processUrl(ref.url);
				} else if (type.equals(AttachmentType.pollType)) {
					// polls have no commands
				} else if (type.equals(AttachmentType.noteType)) {
					final NoteRef note = (NoteRef)this.extra;
					if (id.commandId == ItemIds.idFourteen) {
						MainScreen.getInstance().setSpinnerVisible(true);
						VkApi.getInstance().getNoteById(note.id, note.owner, this);
					} else if (id.commandId == ItemIds.idEleven) {
						MainScreen.getInstance().setSpinnerVisible(true);
						VkApi.getInstance().getNoteComments(note.id, note.owner, 15, 0, this);
					}

				} else if (type.equals(AttachmentType.pageType)) {
					WikiPage page = (WikiPage)this.extra;
					// Only idFourteen acts on a wiki page, fetching it by id and accessHash.
					if (id.commandId == ItemIds.idFourteen) {
						this.extra = page;
						page = (WikiPage)this.extra;

						MainScreen.getInstance().setSpinnerVisible(true);
						VkApi.getInstance().getPages(page.id, null, page.accessHash, null, "1", this);
					}
				}
			}
		}
	}

	/**
	 * Rebuilds the command list for the selected widget and stores in extra what onCommandChanged
	 * will act on. A tag below pendingObjects.length is a post; a tag of 100 or more is an
	 * attachment, decoded as in clearChildren.
	 */
	public final ItemIds[] getCommands() {
		clearCommands();

		final ItemIds itemIdsAddMusic = new ItemIds(Localization.translate("Add to My Music"), ItemIds.idEight);
		// "Add to My Music" and "Add to My Videos" share idEight; onCommandChanged tells them
		// apart by attachment type.
		final ItemIds itemIdsAddVideo = new ItemIds(Localization.translate("Add to My Videos"), ItemIds.idEight);
		final ItemIds itemIdsLikes = new ItemIds(Localization.translate("People Who Liked This"), ItemIds.idFifteen);
		final ItemIds itemIdsOpen = new ItemIds(Localization.translate("Open"), ItemIds.idFourteen);
		final ItemIds itemIdsSave = new ItemIds(Localization.translate("Save"), ItemIds.idTwelve);
		final ItemIds itemIdsDelete = new ItemIds(Localization.translate("Delete"), ItemIds.idSix);
		final ItemIds itemIdsUndo = new ItemIds(Localization.translate("Undo"), ItemIds.idSeven);
		final ItemIds itemIdsProfile = new ItemIds(Localization.translate("Profile"), ItemIds.idFive);
		final ItemIds itemIdsLike = new ItemIds(Localization.translate("I like"), ItemIds.idSixteen);
		final ItemIds itemIdsUnlike = new ItemIds(Localization.translate("I don`t like"), ItemIds.idSeventeen);
		final ItemIds itemIdsOpenLink = new ItemIds(Localization.translate("Open in Browser"), ItemIds.idThirteen);
		final ItemIds itemIdsComments = new ItemIds(Localization.translate("Comments"), ItemIds.idEleven);
		final ItemIds itemIdsAddComment = new ItemIds(Localization.translate("Add Comment"), ItemIds.idEighteen);

		if ((this.itemList != null) && (this.itemList.getSelectedItem() != null)) {
			final int tag = this.itemList.getSelectedItem().tag;
			if ((tag >= 0) && (tag < this.pendingObjects.length)) {
				final ActionItem item = (ActionItem)this.pendingObjects[tag];
				// expanded marks a deleted post (set by the "47" reply), so a deleted post offers
				// no like, comment or profile commands.
				if (!(item.expanded)) {
					if (item.attachment != null) {
						if (item.attachment.second.equals("1"))
							addCommand(itemIdsLike);
						else
							addCommand(itemIdsUnlike);
					}
					addCommand(itemIdsLikes);
					// Add Comment is offered only when owner.second is "1".
					if ((item.owner != null) && (item.owner.second != null) && (item.owner.second.equals("1")))
						addCommand(itemIdsAddComment);
					addCommand(itemIdsComments);
					addCommand(itemIdsProfile);
				}
				// Delete, or Undo for a deleted post, is offered only when the post's icon or
				// title equals the signed-in user id.
				if ((item.icon.equals(VkApi.getInstance().getUserId())) || (item.title.equals(VkApi.getInstance().getUserId()))) {
					if (item.expanded)
						addCommand(itemIdsUndo);
					else {
						addCommand(itemIdsDelete);
					}
				}
				this.extra = item;
			} else if (tag >= 100) {
				// Decodes the tag, e.g. 203 gives post 3 and option 1.
				final ActionItem item = (ActionItem)this.pendingObjects[(tag % 100)];
				final int i = tag / 100 - 1;

				if ((!(item.expanded)) && (item.options != null)) {
					final AttachmentType currentItem = item.options[i];
					this.extra = currentItem;
					String type = currentItem.text;
					Object payload = currentItem.payload;

					// App and poll attachments get no commands. Every other type needs a non-null
					// id other than "0", or for links a non-null url, before any command is added.
					if ((type != null) && (payload != null) && (!(type.equals(AttachmentType.appType)))) {
						if (type.equals(AttachmentType.audioType)) {
							final AudioTrack audio = (AudioTrack)payload;
							if ((audio != null) && (audio.artist != null) && (!(audio.artist.equals("0")))) {
								addCommand(itemIdsAddMusic);
								addCommand(itemIdsSave);
								addCommand(itemIdsOpenLink);
							}
						} else if (type.equals(AttachmentType.videoType)) {
							final Comment video = (Comment)payload;
							if ((video != null) && (video.id != null) && (!(video.id.equals("0")))) {
								addCommand(itemIdsAddVideo);
								addCommand(itemIdsComments);
								addCommand(itemIdsSave);
								addCommand(itemIdsOpenLink);
							}
						} else if (type.equals(AttachmentType.docType)) {
							final PhotoInfo doc = (PhotoInfo)payload;
							if ((doc != null) && (doc.id != null) && (!(doc.id.equals("0")))) {
								addCommand(itemIdsSave);
								addCommand(itemIdsOpenLink);
							}
						} else if ((type.equals(AttachmentType.graffitiType)) || (type.equals(AttachmentType.photoType)) || (type.equals(AttachmentType.postedPhotoType))) {
							if (type.equals(AttachmentType.graffitiType)) {
								final UserProfile2 user = (UserProfile2)payload;
								if ((user != null) && (user.userId != null) && (!(user.userId.equals("0")))) {
									addCommand(itemIdsSave);
									addCommand(itemIdsOpenLink);
								}
							} else {
								final Photo photo = (Photo)payload;
								if ((photo != null) && (photo.id != null) && (!(photo.id.equals("0")))) {
									addCommand(itemIdsComments);
									addCommand(itemIdsSave);
									addCommand(itemIdsOpenLink);
								}
							}
						} else if (type.equals(AttachmentType.linkType)) {
							final Reference ref = (Reference)payload;
							if ((ref != null) && (ref.url != null))
								addCommand(itemIdsOpenLink);
						} else if (!(type.equals(AttachmentType.pollType))) {
							if (type.equals(AttachmentType.noteType)) {
								final NoteRef note = (NoteRef)payload;
								if ((note != null) && (note.id != null) && (!(note.id.equals("0")))) {
									addCommand(itemIdsOpen);
									addCommand(itemIdsComments);
								}
							} else if (type.equals(AttachmentType.pageType)) {
								final WikiPage page = (WikiPage)payload;
								if ((page != null) && (page.id != null) && (!(page.id.equals("0"))))
									addCommand(itemIdsOpen);
							}
						}
					}
				}
			}
		}

		return super.getCommands();
	}

	/**
	 * Requests 15 wall posts at offset (currentPage - mode) * 15, so page 3 with mode 1 gives
	 * offset 30. ownerMode 2 asks for the "owner" filter and 1 for "all"; any other value sends
	 * nothing. The "45" reply builds the resulting page.
	 */
	protected final void onStateChanged(int mode) {
		if (this.ownerMode == 2) {
			MainScreen.getInstance().setSpinnerVisible(true);
			VkApi.getInstance().getWall((this.owner.isVisible() ? "-" + this.owner.getLabel() : this.owner.getLabel()), "owner", 15, (this.currentPage - mode) * 15, this);
		} else if (this.ownerMode == 1) {
			MainScreen.getInstance().setSpinnerVisible(true);
			VkApi.getInstance().getWall((this.owner.isVisible() ? "-" + this.owner.getLabel() : this.owner.getLabel()), "all", 15, (this.currentPage - mode) * 15, this);
		}
	}

	/**
	 * Steps the superclass does not handle open the popup menu at the widget's centre; the step
	 * always counts as handled.
	 */
	public final boolean handlePageStep(Widget step)
	{
		if (!(super.handlePageStep(step))) {
			MainScreen.getInstance().openPopupMenu(step.getCenterX(), step.getCenterY());
		}

		return true;
	}

	public final void onStart() {
		super.onStart();

		// Drops queued network jobs that have this screen as callback.
		NetworkThread.getInstance().cancelJobsFor(this);
	}

	public final void onStop() {
		// Titles the screen "Wall" with page info for 15 per page, hides the spinner unless a
		// download is running, sets the soft keys and starts loading pending images before the
		// superclass runs.
		final MainScreen mainScreen = MainScreen.getInstance();
		this.pageTitle = Localization.translate("Wall");
		mainScreen.setTitle(appendPageInfo(this.pageTitle, 15));

		if (this.keepLoading)
			this.keepLoading = false;
		else {
			mainScreen.setSpinnerVisible(false);
		}
		mainScreen.setSoftKeyLabels(Localization.translate("Reload"), Localization.translate("Back"));

		loadPendingImages();

		super.onStop();
	}

	/**
	 * Finds extra in pendingObjects by identity and redraws the widget at that same index in
	 * itemList: a deleted post shows "DELETED" and becomes non-editable, a restored one gets its
	 * text back. Only a TextField2 widget is changed, and nothing happens when any of the three
	 * fields is null.
	 */
	private void refreshItem() {
		if ((this.pendingObjects == null) || (this.extra == null) || (this.itemList == null))
			return;
		for (int i = 0; i < this.pendingObjects.length; ++i) {
			if (this.pendingObjects[i] == this.extra) {
				final Widget item = this.itemList.getItem(i);
				if ((item != null) && (item instanceof TextField2)) {
					final TextField2 field = (TextField2)item;
					if (((ActionItem)this.extra).expanded) {
						field.detail.text = Localization.translate("DELETED");
						field.detail.state = 1;
						field.editable = false;
					} else {
						field.detail.text = buildItemText(i);
						field.detail.state = 0;
						field.editable = true;
					}
					field.refreshLayout();
					field.apply();

					this.itemList.refresh();
				}
				return;
			}
		}
	}

	/**
	 * Dispatches each reply by its tag. Most handlers cast extra, as set by getCommands or
	 * onCommandChanged, to the type their request was made for.
	 */
	public final void onBytesReceived(String tag, byte[] data)
	{
		if (tag.equals("45")) {
			final Hashtable results = ResponseParser.parseWallPostsData(new String(data));

			// "45" reply: a new WallPage for targetPage, with ownerMode from targetCount and the
			// same owner, is shown through navigate, using the page difference as its step. A
			// missing or unparsable count is ignored.
			final WallPage wall = new WallPage();
			wall.currentPage = this.targetPage;
			wall.ownerMode = this.targetCount;
			wall.owner = this.owner;

			if (results != null) {
				wall.pendingObjects = ((ActionItem[])results.get("data"));
				wall.params = ((Account[])results.get("users"));
				wall.options = ((NamedItem[])results.get("groups"));
				try {
					wall.totalItems = Long.parseLong((String)results.get("count"));
				} catch (Exception ex) {
				}
			}
			NavigationController.navigate(wall, this.targetPage - this.currentPage, true);
		} else if (tag.equals("51")) {
			MainScreen.getInstance().openScreen(Localization.translate("Your comment has been added"), 0, this);

			// Comment added: the post's comment count goes up by one, and an unparsable count is
			// treated as 0, so it becomes "1". The widget is updated only while the selection is
			// still a post.
			if ((this.extra != null) && ((this.extra instanceof ActionItem))) {
				final ActionItem item = (ActionItem)this.extra;
				if (item.owner != null) {
					int count = 0;
					try {
						count = Integer.parseInt(item.owner.first);
					} catch (Exception e) {
					}
					item.owner.first = ("" + ++count);
				}
				if ((this.itemList == null) || (this.itemList.getSelectedItem() == null)) {
					return;
				}

				final int tag2 = this.itemList.getSelectedItem().tag;
				if ((tag2 >= 0) && (tag2 < this.pendingObjects.length)) {
					final TextField2 field = (TextField2)this.itemList.getSelectedItem();
					field.commentCount = getCommentCount(item);
					field.apply();
				}
			}
		} else if (tag == "REQUEST_GET_LIKES") {
			final LikesRequest likesRequest = new LikesRequest();
			// The likes screen starts on page 1 for this post, keyed by type "post", item.title
			// and item.link.
			likesRequest.currentPage = 1;

			final ActionItem item = (ActionItem)this.extra;
			likesRequest.likes = new DataRecordB();
			likesRequest.likes.fifth = "post";
			likesRequest.likes.fourth = item.title;
			likesRequest.likes.third = item.link;

			final Hashtable results = ResponseParser.parseLikesData(new String(data));
			if (results != null) {
				likesRequest.params = ((Account[])results.get("users"));
				try {
					likesRequest.totalItems = Long.parseLong((String)results.get("count"));
				} catch (Exception e) {
				}
			}
			NavigationController.push(likesRequest, true);
		} else if (tag.equals("50")) {
			final Hashtable results = ResponseParser.parseCommentsData(new String(data));

			final CommentsList commentsList = new CommentsList();
			commentsList.post = ((ActionItem)this.extra);

			if (results != null) {
				commentsList.pendingObjects = ((FileEntry[])results.get("data"));
				commentsList.params = ((Account[])results.get("users"));
				try {
					commentsList.totalItems = Long.parseLong((String)results.get("count"));
				} catch (Exception ex) {
				}
			}
			NavigationController.push(commentsList, true);
		} else if ((tag == "54") || (tag == "REQUEST_WALL_DELETE_LIKE")) {
			ActionItem item = null;
			if ((this.extra != null) && ((this.extra instanceof ActionItem)))
				item = (ActionItem)this.extra;

			if ((item != null) && (item.attachment != null)) {
				if (tag == "54")
					item.attachment.second = "0";
				else {
					item.attachment.second = "1";
				}
				item.attachment.first = ResponseParser.parseLikesCount(new String(data));
				if ((this.itemList != null) && (this.itemList.getSelectedItem() != null)) {
					final int tag2 = this.itemList.getSelectedItem().tag;
					if ((tag2 >= 0) && (tag2 < this.pendingObjects.length)) {
						final TextField2 field = (TextField2)this.itemList.getSelectedItem();
						field.likeCount = getLikeCount(item);
						field.apply();
					}
				}
			}
			MainScreen.getInstance().setSpinnerVisible(false);
		} else if (tag.equals("47")) {
			ActionItem item = null;
			if ((this.extra != null) && ((this.extra instanceof ActionItem)))
				item = (ActionItem)this.extra;

			// The delete ("47") and restore ("48") replies change expanded only when the reply
			// reports success.
			if ((ResponseParser.isResponseSuccess(new String(data))) && (item != null)) {
				item.expanded = true;
				refreshItem();
			}
			MainScreen.getInstance().setSpinnerVisible(false);
		} else if (tag.equals("48")) {
			ActionItem item = null;
			if ((this.extra != null) && ((this.extra instanceof ActionItem)))
				item = (ActionItem)this.extra;

			if ((ResponseParser.isResponseSuccess(new String(data))) && (item != null)) {
				item.expanded = false;
				refreshItem();
			}
			MainScreen.getInstance().setSpinnerVisible(false);
		} else if (tag.equals("18")) {
			MainScreen.getInstance().openScreen(Localization.translate("Audio file has been added"), 0, null);
		} else if (tag.equals("14")) {
			MainScreen.getInstance().setSpinnerVisible(false);

			// Audio lookup reply: the first track is opened for idThirteen, or for idTwelve stored
			// in extra and handed to the file browser to save.
			final AudioTrack[] audioArray = ResponseParser.parseAudioArray(new String(data));
			if ((audioArray != null) && (audioArray.length > 0)) {
				AudioTrack audio = audioArray[0];
				if (this.pendingAction == ItemIds.idThirteen)
					FBMidlet.processUrl(audio.url);
				else if (this.pendingAction == ItemIds.idTwelve) {
					this.extra = audio;
					openEditor();
				}
			}
		} else if (tag.equals("REQUEST_ADD_VIDEO")) {
			MainScreen.getInstance().openScreen(Localization.translate("Video file has been added"), 0, null);
		} else if (tag.equals("REQUEST_GET_VIDEO_COMMENTS")) {
			final Hashtable results = ResponseParser.parseVideoCommentsData(new String(data));

			final VideoCommentsScreen screen = new VideoCommentsScreen();
			screen.video = ((Comment)this.extra);

			if (results != null) {
				screen.pendingObjects = ((MediaComment[])results.get("data"));
				screen.params = ((Account[])results.get("users"));
				try {
					screen.totalItems = Long.parseLong((String)results.get("count"));
				} catch (Exception ex) {
				}
			}
			NavigationController.push(screen, true);
		} else if (tag.equals("REQUEST_GET_VIDEO")) {
			MainScreen.getInstance().setSpinnerVisible(false);

			// Acts only while a video open or save command is pending, using the first video in
			// the reply.
			if ((this.pendingAction == ItemIds.idThirteen) || (this.pendingAction == ItemIds.idTwelve)) {
				final Comment[] videoArray = ResponseParser.parseVideoArray(new String(data));
				if ((videoArray != null) && (videoArray.length > 0)) {
					final Comment video = videoArray[0];
					if (this.pendingAction == ItemIds.idThirteen)
						FBMidlet.processUrl(video.url);
					else if (this.pendingAction == ItemIds.idTwelve)
						requestVideoPage(video);
				}
			}
		} else if (tag == "37") {
			// Photo comments are parsed with the same parser as video comments.
			Hashtable results = ResponseParser.parseVideoCommentsData(new String(data));

			final CommentsScreen commentsScreen = new CommentsScreen();
			commentsScreen.photo = ((Photo)this.extra);

			// Copies this screen's cached picture for the photo into the comments screen's cache,
			// so that screen has it at hand.
			if (this.imageCache.get(commentsScreen.photo.id) != null) {
				commentsScreen.imageCache.put(commentsScreen.photo.id, this.imageCache.get(commentsScreen.photo.id));
			}
			if (results != null) {
				commentsScreen.pendingObjects = ((MediaComment[])results.get("data"));
				commentsScreen.params = ((Account[])results.get("users"));
				try {
					commentsScreen.totalItems = Long.parseLong((String)results.get("count"));
				} catch (Exception ex) {
				}
			}
			NavigationController.push(commentsScreen, true);
		} else if (tag.equals("REQUEST_SAVE_FILE")) {
			MainScreen.getInstance().openScreen(Localization.translate("File was saved"), 0, null);
		} else if (tag.equals("23")) {
			final Hashtable results = ResponseParser.parseNoteData(new String(data));

			final NoteView screen = new NoteView();

			if (results != null) {
				screen.note = ((NoteRef)results.get("data"));
				screen.user = ((Account)results.get("users"));
			}

			NavigationController.push(screen, true);
		} else if (tag.equals("28")) {
			final NoteCommentsScreen noteCommentsScreen = new NoteCommentsScreen();
			noteCommentsScreen.noteRef = ((NoteRef)this.extra);

			final Hashtable results = ResponseParser.parseNoteCommentsData(new String(data));
			if (results != null) {
				noteCommentsScreen.pendingObjects = ((Item[])results.get("data"));
				noteCommentsScreen.params = ((Account[])results.get("users"));
				try {
					noteCommentsScreen.totalItems = Long.parseLong((String)results.get("count"));
				} catch (Exception ex) {
				}
			}
			NavigationController.push(noteCommentsScreen, true);
		} else if (tag.equals("REQUEST_GET_PAGES")) {
			final WikiPage page = ResponseParser.parsePage(new String(data));

			final WikiPageScreen screen = new WikiPageScreen();
			screen.page = page;

			NavigationController.push(screen, true);
		} else if (tag.equals("REQUEST_GET_PROFILES_FULL")) {
			final Account user = ResponseParser.parseUserFullInfo(new String(data));

			MainScreen.getInstance().setSpinnerVisible(false);
			if (user != null) {
				final ProfileScreen screen = new ProfileScreen(user);

				NavigationController.push(screen, true);
			}

		} else if (tag.equals("REQUEST_GET_GROUPS_BY_ID")) {
			final NamedItem[] groupArray = ResponseParser.parseGroupsArray(new String(data));

			MainScreen.getInstance().setSpinnerVisible(false);
			if ((groupArray != null) && (groupArray.length > 0)) {
				final NamedItem group = groupArray[0];

				final MainMenuScreen screen = new MainMenuScreen();
				screen.group = group;

				NavigationController.push(screen, true);
			}
		} else {
			// Any other tag only hides the spinner.
			MainScreen.getInstance().setSpinnerVisible(false);
		}
	}

	/**
	 * Opens a file browser in selection mode 0 with this screen as chooser, starting at signature
	 * when one is known; the choice arrives in onResult.
	 */
	private void openEditor() {
		final FileBrowserScreen fileScreen = new FileBrowserScreen();
		fileScreen.selectionMode = 0;
		fileScreen.chooser = this;
		if (this.signature != null) {
			fileScreen.currentPath = this.signature;
			fileScreen.reloadDirectory();
		}

		NavigationController.push(fileScreen, true);
	}

	/**
	 * Handles only result code 32. The chosen entry's userName, or its avatarUrl when isOnline is
	 * false, becomes the start path for the next browse. The file name is userName followed by a
	 * name built from extra; for a photo with ownerId "5", id "7" and a URL whose extension is
	 * jpg, it is userName + "5_7.jpg".
	 */
	public final void onResult(Object result, int extra)
	{
			if (extra != 32)
				return;

			final UserBrief user = (UserBrief)result;
			if (user.isOnline)
				this.signature = user.userName;
			else {
				this.signature = user.avatarUrl;
			}

			String url = null;
			String fileName = null;
			if (this.extra != null) {
				if ((this.extra instanceof AudioTrack)) {
					final AudioTrack audio = (AudioTrack)this.extra;
					fileName = user.userName + audio.getFileName();
					url = audio.url; } else if ((this.extra instanceof PhotoInfo)) {
					final PhotoInfo doc = (PhotoInfo)this.extra;
					fileName = user.userName + doc.getBaseName() + "." + doc.location;
					url = doc.caption; } else if ((this.extra instanceof Photo)) {
					final Photo photo = (Photo)this.extra;
					fileName = user.userName + photo.ownerId + "_" + photo.id + "." + Platform.getFileExtension(PhotoListPage.getPhotoUrl(photo));
					url = PhotoListPage.getPhotoUrl(photo);
				}

				// Any other type in extra, or a null url, ends without a download.
				if ((url == null) || (fileName == null))
				{
					return;
				}
				// The same UserBrief, now holding the full file name in userName, is passed to
				// downloadFile.
				user.userName = (fileName);
				MainScreen.getInstance().setSpinnerVisible(true);
				VkApi.getInstance().downloadFile(url, user, this);

				// Keeps the spinner visible through the next onStop.
				this.keepLoading = true;
			}
	}

	public final boolean wantsKey(int keyCode)
	{
		// Only code 32 is wanted, the same code onResult accepts.
		if (keyCode == 32) {
			return true;
		}
		return false;
	}

	/**
	 * A video-page request ending here still pushes an empty VideoPageScreen after hiding the
	 * spinner; other requests go to the superclass.
	 */
	public final void onObject(Request2 request, HttpError error) {
		MainScreen.getInstance().setSpinnerVisible(false);
		if (request.getTag() == "REQUEST_GET_VIDEO_PAGE") {
			final VideoPageScreen screen = new VideoPageScreen();
			NavigationController.push(screen, true);
		}
		else
			super.onObject(request, error);

	}

	public final void onResponse(Request2 request, byte[] data)
	{
		MainScreen.getInstance().setSpinnerVisible(false);
		if (request.getTag() == "REQUEST_GET_VIDEO_PAGE") {
			final String response = new String(data);
			// If the page body contains "youtube" anywhere, an empty VideoPageScreen is pushed.
			// Otherwise VideoSourceParser extracts the sources, and the Comment left in extra by
			// requestVideoPage supplies the title.
			if (response.indexOf("youtube") == -1) {
				final VideoPageScreen screen = new VideoPageScreen();
				final VideoSourceParser parser = new VideoSourceParser(response);

				screen.titleSource = ((Comment)this.extra);
				screen.pendingObjects = parser.getVideoSources();

				NavigationController.push(screen, true);
			} else {
				final VideoPageScreen screen = new VideoPageScreen();

				NavigationController.push(screen, true);
			}
		} else {
			super.onResponse(request, data);
		}
	}

	public final boolean acceptConnection(Request2 request, HttpConnection connection)
	{
		// For document links, scans at most 100 header keys, stops at the first null key, opens
		// the first "location" header in any letter case and returns false; errors while reading
		// headers are swallowed.
		if (request.getTag().equals("REQUEST_PROCESS_DOCUMENT_LINK")) {
			MainScreen.getInstance().setSpinnerVisible(false);
			try
			{
				for (int i = 0; i < 100; ++i) {
					final String fieldKey = connection.getHeaderFieldKey(i);
					if (fieldKey == null) {
						break;
					}
					if (!(fieldKey.toLowerCase().equals("location")))
						continue;
					final String fieldValue = connection.getHeaderField(i);
					FBMidlet.processUrl(fieldValue);

					break;
				}
			}
			catch (Exception fe)
			{
			}

			return false;
		}
		// Video pages are accepted, and every other tag goes to the superclass.
		if (request.getTag().equals("REQUEST_GET_VIDEO_PAGE")) {
			return true;
		}
		return super.acceptConnection(request, connection);
	}
}
