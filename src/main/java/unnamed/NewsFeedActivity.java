/*
 * Shows a page of news-feed entries as a list and runs the follow-up actions a user picks on them.
 * destroyItems turns items2 (entries), users and groups into list rows, each tagged so getCommands
 * can map the selected row back to an entry or attachment and store it in selectedItem.
 * commandSelected then sends the matching VkApi call or download with this screen as listener. API
 * answers return to onResponse, keyed by a tag string, where they open a new screen, update counts
 * in place or merge a reload. Raw HTTP jobs (the video page and the document redirect) come back
 * through onData, onEvent and onConnect, and saving goes through a file browser whose choice
 * returns in onResult.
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

/**
 * Acts both as the screen that lists entries and as the listener for every request and picker it
 * starts, so the responses it handles depend on selectedItem still holding what the last command
 * set.
 */
public final class NewsFeedActivity extends PagedListScreen implements ActionHandler, ResponseListener {
    /**
     * Feed source passed to each newsfeed request and copied into the page opened from a normal
     * newsfeed answer.
     */
    public String feedSource;
    /**
     * Request id of the raw video-page download; onData and onEvent compare incoming request ids
     * against this field to tell that job apart from the others.
     */
    private String videoPageRequestTag = "REQUEST_GET_VIDEO_PAGE";
    /**
     * Command code (SAVE or OPEN_IN_BROWSER) kept while an audio or video lookup is in flight, so
     * the answer can either open the url or start a save; -1 until a command sets it.
     */
    private int pendingAction = -1;
    /**
     * Set by a backward page change; while it is set, the next newsfeed answer is merged into this
     * screen instead of opening a new page, and the merge clears it.
     */
    private boolean awaitingNewsReload = false;
    /**
     * Set once onResult starts a download, so the next onShow leaves the busy sprite visible; that
     * onShow also clears it.
     */
    private boolean skipNextRefresh = false;
    /**
     * Folder last picked in the file browser, reused as the starting path the next time the
     * browser opens.
     */
    private String composerText;

    /**
     * Returns the like count held in the record's thumbnail part, or "0" when the record or that
     * part is null; used for post rows, note labels and after a like or unlike.
     */
    private static String likeCountOf(DataRecord likeContainer) {
        String likeCount = "0";
        if(likeContainer != null && likeContainer.thumbnail != null) {
            likeCount = likeContainer.thumbnail.count;
        }
        return likeCount;
    }

    /**
     * Returns the comment count held in the record's owner.first, or "0" when the record or its
     * owner is null; the added-comment branch of onResponse raises that same field.
     */
    private static String commentCountOf(DataRecord commentContainer) {
        String commentsCount = "0";
        if(commentContainer != null && commentContainer.owner != null) {
            commentsCount = commentContainer.owner.first;
        }
        return commentsCount;
    }

    /**
     * Rebuilds the whole list after super.destroyItems(): a title row, then for each entry a post
     * row followed by its photo previews and attachment rows, all placed in the content bounds of
     * the screen. With items2 null, only a "No News" header follows the title. onResponse calls it
     * again after merging newer entries and then calls loadImages.
     */
    public final void destroyItems() {
        super.destroyItems();
        int[] contentBounds = M2CScreen.getInstance().getContentBounds();
        Vector items = new Vector();
        CommentItem screenTitle = ItemFactory.createPreviousButton(this);
        screenTitle.titleText.text = Strings.localize("Last News");
        screenTitle.titleText.onAction();
        items.addElement(screenTitle);
        if(items2 != null) {
            for(int entryIndex = 0; entryIndex < items2.length; ++entryIndex) {
                NewsEntry newsEntry = (NewsEntry)items2[entryIndex];
                String message = "";
                boolean hasBody = false;
                // Only post entries set hasBody, which makes the row deletable; the message is the
                // formatted date, followed by a newline and the HTML-stripped text when that text
                // is not null.
                if(newsEntry.type.equals("post")) {
                    String postText = TextMeasurer.stripHtml(((NewsEntry)items2[entryIndex]).text);
                    message = new StringBuffer().append("").append(DateFormat.formatDate(((NewsEntry)items2[entryIndex]).date)).append(postText != null?new StringBuffer().append("\n").append(postText).toString():"").toString();
                    hasBody = true;
                } else if(newsEntry.type.equals("photo")) {
                    String photoCount = ((NewsEntry)items2[entryIndex]).caption;
                    message = new StringBuffer().append("").append(DateFormat.formatDate(((NewsEntry)items2[entryIndex]).date)).append(photoCount != null?new StringBuffer().append("\n").append(Strings.localize("New photos count")).append(": ").append(photoCount).toString():"").toString();
                }

                if(newsEntry.type.equals("photo_tag")) {
                    String tagCount = ((NewsEntry)items2[entryIndex]).tagCount;
                    message = new StringBuffer().append("").append(DateFormat.formatDate(((NewsEntry)items2[entryIndex]).date)).append(tagCount != null?new StringBuffer().append("\n").append(Strings.localize("New photo tags count")).append(": ").append(tagCount).toString():"").toString();
                }

                if(newsEntry.type.equals("friend")) {
                    String friendCount = ((NewsEntry)items2[entryIndex]).extra;
                    message = new StringBuffer().append("").append(DateFormat.formatDate(((NewsEntry)items2[entryIndex]).date)).append(friendCount != null?new StringBuffer().append("\n").append(Strings.localize("New friends count")).append(": ").append(friendCount).toString():"").toString();
                }

                String ownerId = ((NewsEntry)items2[entryIndex]).ownerId;
                // The owner is named from the user list when findUser finds the id, and from the
                // group list otherwise.
                String username = new StringBuffer().append("").append(findUser(ownerId) != null?this.getUserName(ownerId):this.getGroupName(ownerId)).toString();
                String commentsCount = "0";
                // Comment and like counts are read only for posts; every other entry type shows
                // "0" for both.
                if(newsEntry != null && newsEntry.type.equals("post")) {
                    commentsCount = commentCountOf(newsEntry.toPost());
                }

                String likeCount = "0";
                if(newsEntry != null && newsEntry.type.equals("post")) {
                    likeCount = likeCountOf(newsEntry.toPost());
                }

                // The entry index is passed as the row's tag; getCommands treats a selected tag
                // below items2.length as such an index.
                PostItem postItem = ItemFactory.createLinkItem(username, message, commentsCount, likeCount, entryIndex, this);
                postItem.deletable = hasBody;
                postItem.rebuildLayout();
                postItem.layout();
                items.addElement(postItem);
                // Photo entries take previews from photos; photo tag entries take them from photos
                // when set and from videos otherwise; any other type gets no previews.
                FileAttachment[] photoAtts = (newsEntry.type.equals("photo") && newsEntry.photos != null || newsEntry.type.equals("photo_tag") && newsEntry.videos != null)?(newsEntry.photos != null?newsEntry.photos:newsEntry.videos):null;
                if(photoAtts != null) {
                    // at most three photo previews per entry
                    int photoAttCount = Math.min(3, photoAtts.length);

                    for(int photoIndex = 0; photoIndex < photoAttCount; ++photoIndex) {
                        // the tag encodes the entry and the position of the preview inside it
                        int tag = 100 * (photoIndex + 1) + entryIndex;
                        // For entry 2 the second preview gets tag 100 * 2 + 2 = 202, which
                        // getCommands splits back into entry 202 % 100 = 2 and position 202 / 100
                        // - 1 = 1.
                        FileAttachment photo = photoAtts[photoIndex];
                        addPhotoItem(photo.url, photo.title, photo.url, tag, items);
                    }
                }

                // Attachments use the same tag scheme keyed by their position in attachments; one
                // with a null type or value gets no row but still uses up its position, so later
                // tags keep pointing at the right element.
                if(newsEntry.attachments != null) {
                    for(int attachmentIndex = 0; attachmentIndex < newsEntry.attachments.length; ++attachmentIndex) {
                        Attachment attachment = newsEntry.attachments[attachmentIndex];
                        String attachmentType = attachment.type;
                        Object value = attachment.value;
                        int tag = 100 * (attachmentIndex + 1) + entryIndex;
                        if(attachmentType != null && value != null) {
                            if(attachmentType.equals(Attachment.TYPE_APP)) {
                                App app = (App)value;
                                items.addElement(ItemFactory.createImageButton(TextMeasurer.stripHtml(app.name), Icons.getImage(Icons.APP, false), tag, this));
                            } else if(attachmentType.equals(Attachment.TYPE_AUDIO)) {
                                Audio audio = (Audio)value;
                                items.addElement(ItemFactory.createLabeledItem(audio.getTitle(), audio.getArtist(), Icons.getImage(Icons.AUDIO, false), tag, this));
                            } else if(attachmentType.equals(Attachment.TYPE_VIDEO)) {
                                Video video = (Video)value;
                                items.addElement(ItemFactory.createLabeledItem(video.getTitle(), video.getThumbnail(), Icons.getImage(Icons.VIDEO, false), tag, this));
                            } else if(attachmentType.equals(Attachment.TYPE_DOC)) {
                                MediaFile doc = (MediaFile)value;
                                items.addElement(ItemFactory.createLabeledItem(doc.getPath(), doc.getDateLabel(), Icons.getImage(Icons.DOCUMENT, false), tag, this));
                            } else if((attachmentType.equals(Attachment.TYPE_RESOURCE) || attachmentType.equals(Attachment.TYPE_PHOTO) || attachmentType.equals(Attachment.TYPE_POSTED_PHOTO)) && attachmentIndex < 3) {
                                String url = "";
                                String body = "";
                                String title = "";
                                // For a resource the preview key is its name, its link the link
                                // field and its caption the extension; photos use the url both as
                                // key and as link.
                                if(attachmentType.equals(Attachment.TYPE_RESOURCE)) {
                                    ResourceRef resource = (ResourceRef)value;
                                    url = resource.name;
                                    body = resource.link;
                                    title = resource.extension;
                                } else if(attachmentType.equals(Attachment.TYPE_PHOTO) || attachmentType.equals(Attachment.TYPE_POSTED_PHOTO)) {
                                    FileAttachment photo = (FileAttachment)value;
                                    url = photo.url;
                                    body = photo.url;
                                    title = photo.title;
                                }

                                addPhotoItem(url, title, body, tag, items);
                            } else if(attachmentType.equals(Attachment.TYPE_LINK)) {
                                LabeledLink link = (LabeledLink)value;
                                items.addElement(ItemFactory.createLabeledValue(TextMeasurer.stripHtml(link.url), TextMeasurer.stripHtml(link.value), Icons.getImage(Icons.LINK, false), tag, this));
                            } else if(attachmentType.equals(Attachment.TYPE_NOTE_ATTACHMENT)) {
                                NoteAttachment noteAttachment = (NoteAttachment)value;
                                items.addElement(ItemFactory.createImageButton(TextMeasurer.stripHtml(noteAttachment.text), Icons.getImage(Icons.NOTE_ATTACHMENT, false), tag, this));
                            } else if(attachmentType.equals(Attachment.TYPE_NOTE)) {
                                Note note = (Note)value;
                                // A note row shows the like count of the note's record as its
                                // second label.
                                items.addElement(ItemFactory.createLabeledValue(note.getTitle(), new StringBuffer().append("").append(likeCountOf(note.record)).toString(), Icons.getImage(Icons.NOTE, false), tag, this));
                            } else if(attachmentType.equals(Attachment.TYPE_PAGE)) {
                                Page page = (Page)value;
                                items.addElement(ItemFactory.createImageButton(TextMeasurer.stripHtml(page.getTitle()), Icons.getImage(Icons.NOTE, false), tag, this));
                            }
                        }
                    }
                }
            }
        } else {
            items.addElement(ItemFactory.createHeader(Strings.translate("No News")));
        }

        // The finished rows fill the content bounds as this screen's menu, which getCommands and
        // onResponse later query for the selected row.
        if(items.size() > 0) {
            ListItem[] itemArray = new ListItem[items.size()];
            items.copyInto(itemArray);
            menu = new ItemList(contentBounds[0], contentBounds[1], contentBounds[2], contentBounds[3], 0, 0, true, 1, itemArray);
            addItem(menu);
        }

    }

    /**
     * Builds one preview of fixed size 154 by 104 whose url doubles as its key into imageCache. A
     * cached image is shown at once; otherwise the item is marked as loading. The tag goes into
     * kind so getCommands can decode it.
     */
    private void addPhotoItem(String url, String title, String body, int tag, Vector vector) {
        PhotoItem photoItem = new PhotoItem(0, 0, 0, 0, null);
        photoItem.tooltip = url;
        photoItem.caption = title;
        photoItem.link = body;
        photoItem.kind = tag;
        photoItem.listener = this;
        photoItem.setSize(154, 104);
        Image cachedImage = (Image)imageCache.get(photoItem.tooltip);
        if(cachedImage != null) {
            photoItem.image = cachedImage;
            photoItem.updateVisibility();
        } else {
            photoItem.setLoading(true);
        }

        photoItem.refresh();
        vector.addElement(photoItem);
    }

    /**
     * Downloads the video's player page with a plain GET through the download queue, using
     * videoPageRequestTag as request id. The video is kept in selectedItem so onData can hand it
     * to the save page.
     */
    private void loadVideo(Video video) {
        M2CScreen.getInstance().setSpriteVisible(true);
        HttpRequest request = new HttpRequest();
        request.setType("GET");
        request.setName(video.playerUrl);
        this.selectedItem = video;
        ServerRequest videoRequest = new ServerRequest(request, this, videoPageRequestTag);
        DownloadQueue.getInstance().addJob(videoRequest);
    }

    /**
     * Acts on the command chosen for selectedItem, which getCommands set when the menu was built,
     * so that call must come first. Each network action shows the busy sprite and passes this
     * screen as listener; answers arrive in onResponse or in the raw HTTP callbacks.
     */
    public final void commandSelected(Command2 command) {
        // PROFILE opens the owner's full profile, or the group when isGroup says the id belongs to
        // one.
        if(this.selectedItem != null && this.selectedItem instanceof NewsEntry && command.code == Command2.PROFILE) {
            NewsEntry entry = (NewsEntry)this.selectedItem;
            if(!isGroup(entry.ownerId)) {
                M2CScreen.getInstance().setSpriteVisible(true);
                VkApi.getInstance().getFullProfile(entry.ownerId, this);
            } else {
                M2CScreen.getInstance().setSpriteVisible(true);
                VkApi.getInstance().getGroupsById(entry.ownerId, this);
            }
        } else if(this.selectedItem != null && this.selectedItem instanceof NewsEntry && ((NewsEntry)this.selectedItem).type.equals("post")) {
            DataRecord post = ((NewsEntry)this.selectedItem).toPost();
            if(command.code == Command2.LIKES) {
                M2CScreen.getInstance().setSpriteVisible(true);
                VkApi.getInstance().getLikes(post.author, "post", post.title, null, 0, 20, this);
            } else if(command.code == Command2.COMMENTS) {
                M2CScreen.getInstance().setSpriteVisible(true);
                VkApi.getInstance().getWallComments(post.title, post.author, 20, 0, this);
            } else if(command.code == Command2.ADD_COMMENT) {
                // Adding a comment opens a separate page in mode 7 with this screen as listener;
                // no request is sent from here.
                AddCommentPage addCommentPage = new AddCommentPage();
                addCommentPage.mode = 7;
                addCommentPage.post = post;
                addCommentPage.listener = this;
                Navigator.show(addCommentPage, true);
            } else if(command.code == Command2.LIKE) {
                M2CScreen.getInstance().setSpriteVisible(true);
                VkApi.getInstance().addWallLike(post.author, post.title, false, this);
            } else if(command.code == Command2.UNLIKE) {
                M2CScreen.getInstance().setSpriteVisible(true);
                VkApi.getInstance().deleteWallLike(post.author, post.title, this);
            } else if(command.code == Command2.DELETE) {
                M2CScreen.getInstance().setSpriteVisible(true);
                VkApi.getInstance().deleteWallPost(post.author, post.title, this);
            } else if(command.code == Command2.RESTORE) {
                M2CScreen.getInstance().setSpriteVisible(true);
                VkApi.getInstance().restoreWallPost(post.author, post.title, this);
            }
        } else if(this.selectedItem != null && this.selectedItem instanceof NewsEntry && ((NewsEntry)this.selectedItem).type.equals("friend") && ((NewsEntry)this.selectedItem).users != null) {
            NewsEntry entry = (NewsEntry)this.selectedItem;
            M2CScreen.getInstance().setSpriteVisible(true);
            VkApi.getInstance().getProfiles(UserListScreen.joinPage(entry.getUserNames(), 1, 20), "first_name,last_name,uid,online", null, this);
        } else if(this.selectedItem != null && this.selectedItem instanceof Attachment) {
            Attachment attachment = (Attachment)this.selectedItem;
            String type = attachment.type;
            Object value = attachment.value;
            // selectedItem is swapped for the attachment's value before any request goes out, so
            // the answer branches can cast it straight to Video, Note or FileAttachment, and
            // onResult can build the file name from its type.
            this.selectedItem = value;
            if(type != null && value != null && !type.equals(Attachment.TYPE_APP)) {
                if(type.equals(Attachment.TYPE_AUDIO)) {
                    Audio audio = (Audio)value;
                    if(command.code == Command2.SAVE || command.code == Command2.OPEN_IN_BROWSER) {
                        this.pendingAction = command.code;
                        String audioId = audio.ownerId;
                        // Group owners need a leading minus in the id: owner "123" with audio
                        // "456" becomes "-123_456", while an owner already starting with "-" is
                        // kept as is.
                        if(isGroup(audioId) && !audioId.startsWith("-")) {
                            audioId = new StringBuffer().append("-").append(audioId).toString();
                        }

                        M2CScreen.getInstance().setSpriteVisible(true);
                        VkApi.getInstance().getAudioById(new StringBuffer().append("").append(audioId).append("_").append(audio.id).toString(), this);
                    } else if(command.code == Command2.ADD) {
                        M2CScreen.getInstance().setSpriteVisible(true);
                        VkApi.getInstance().addAudio(audio.id, audio.ownerId, null, this);
                    }
                } else if(type.equals(Attachment.TYPE_VIDEO)) {
                    Video video = (Video)value;
                    if(command.code == Command2.SAVE || command.code == Command2.OPEN_IN_BROWSER) {
                        // Without a player url the video is looked up first, and the pending
                        // command decides what happens once that lookup answers; with a url, the
                        // browser command opens it and save downloads its page.
                        if(video.playerUrl == null) {
                            M2CScreen.getInstance().setSpriteVisible(true);
                            String videoId = video.ownerId;
                            if(isGroup(videoId) && !videoId.startsWith("-")) {
                                videoId = new StringBuffer().append("-").append(videoId).toString();
                            }

                            VkApi.getInstance().getVideos(new StringBuffer().append(videoId).append("_").append(video.id).toString(), null, null, "130", 1, 0, this);
                            // pendingAction is stored right after the lookup is queued; the video
                            // lookup branch of onResponse reads it.
                            this.pendingAction = command.code;
                        } else if(command.code == Command2.OPEN_IN_BROWSER) {
                            FBMidlet.processUrl(video.playerUrl);
                        } else if(command.code == Command2.SAVE) {
                            this.loadVideo(video);
                        }
                    } else if(command.code == Command2.COMMENTS) {
                        M2CScreen.getInstance().setSpriteVisible(true);
                        VkApi.getInstance().getVideoComments(video.id, video.ownerId, 20, 0, this);
                    } else if(command.code == Command2.ADD) {
                        M2CScreen.getInstance().setSpriteVisible(true);
                        VkApi.getInstance().addVideo(video.id, video.ownerId, this);
                    }
                } else if(type.equals(Attachment.TYPE_DOC)) {
                    MediaFile doc = (MediaFile)value;
                    // Saving opens the file browser; the download itself starts in onResult with
                    // the folder picked there.
                    if(command.code == Command2.SAVE) {
                        this.openComposer();
                    } else if(command.code == Command2.OPEN_IN_BROWSER) {
                        M2CScreen.getInstance().setSpriteVisible(true);
                        HttpRequest request = new HttpRequest();
                        request.setType("GET");
                        request.setName(doc.url);
                        // The document url is fetched only so onConnect can read its redirect
                        // target; onConnect matches this request id by string equality.
                        ServerRequest docRequest = new ServerRequest(request, this, "REQUEST_PROCESS_DOCUMENT_LINK");
                        DownloadQueue.getInstance().addJob(docRequest);
                    }
                } else if(!type.equals(Attachment.TYPE_RESOURCE) && !type.equals(Attachment.TYPE_PHOTO) && !type.equals(Attachment.TYPE_POSTED_PHOTO)) {
                    if(type.equals(Attachment.TYPE_LINK)) {
                        LabeledLink link = (LabeledLink)value;
                        if(command.code == Command2.OPEN_IN_BROWSER) {
                            FBMidlet.processUrl(link.url);
                        }
                    } else if(!type.equals(Attachment.TYPE_NOTE_ATTACHMENT)) {
                        if(type.equals(Attachment.TYPE_NOTE)) {
                            Note note = (Note)value;
                            if(command.code == Command2.OPEN) {
                                M2CScreen.getInstance().setSpriteVisible(true);
                                VkApi.getInstance().getNoteById(note.noteId, note.ownerId, this);
                            } else if(command.code == Command2.COMMENTS) {
                                M2CScreen.getInstance().setSpriteVisible(true);
                                VkApi.getInstance().getNoteComments(note.noteId, note.ownerId, 20, 0, this);
                            }
                        } else if(type.equals(Attachment.TYPE_PAGE)) {
                            Page page = (Page)value;
                            if(command.code == Command2.OPEN) {
                                this.selectedItem = page;
                                Page selectedPage = (Page)this.selectedItem;
                                M2CScreen.getInstance().setSpriteVisible(true);
                                // The page request passes its id and owner with "1" as the last
                                // argument; the answer opens a wiki page form.
                                VkApi.getInstance().getPages(selectedPage.pageId, null, selectedPage.ownerId, null, "1", this);
                            }
                        }
                    }
                } else if(type.equals(Attachment.TYPE_RESOURCE)) {
                    ResourceRef resource = (ResourceRef)value;
                    if(command.code == Command2.SAVE) {
                        this.openComposer();
                    } else if(command.code == Command2.OPEN_IN_BROWSER) {
                        FBMidlet.processUrl(resource.extension);
                    }
                } else if(type.equals(Attachment.TYPE_PHOTO) || type.equals(Attachment.TYPE_POSTED_PHOTO)) {
                    FileAttachment photo = (FileAttachment)value;
                    if(command.code == Command2.SAVE) {
                        this.openComposer();
                    } else if(command.code == Command2.OPEN_IN_BROWSER) {
                        FBMidlet.processUrl(PhotoListScreen.getPhotoUrl(photo));
                    } else if(command.code == Command2.COMMENTS) {
                        M2CScreen.getInstance().setSpriteVisible(true);
                        VkApi.getInstance().getPhotoComments(photo.id, photo.ownerId, 20, 0, this);
                    }
                }
            }
        } else if(this.selectedItem instanceof FileAttachment) {
            FileAttachment photo = (FileAttachment)this.selectedItem;
            if(command.code == Command2.SAVE) {
                this.openComposer();
            } else if(command.code == Command2.OPEN_IN_BROWSER) {
                FBMidlet.processUrl(PhotoListScreen.getPhotoUrl(photo));
            } else if(command.code == Command2.COMMENTS) {
                M2CScreen.getInstance().setSpriteVisible(true);
                VkApi.getInstance().getPhotoComments(photo.id, photo.ownerId, 20, 0, this);
            }
        }

    }

    /**
     * Rebuilds the menu for the row selected in menu and records the matching object in
     * selectedItem for commandSelected. A tag below items2.length is an entry: posts get like or
     * unlike, likes, comments and, when allowed, add comment; friend entries with users get New
     * Friends; every entry gets Profile. Tags from 100 up go to an attachment or preview.
     */
    public final Command2[] getCommands() {
        this.clearCommands();
        Command2 addToMyMusic = new Command2(Strings.localize("Add to My Music"), Command2.ADD);
        Command2 addToMyVideos = new Command2(Strings.localize("Add to My Videos"), Command2.ADD);
        Command2 likes = new Command2(Strings.localize("People Who Liked This"), Command2.LIKES);
        Command2 view = new Command2(Strings.localize("Open"), Command2.OPEN);
        Command2 save = new Command2(Strings.localize("Save"), Command2.SAVE);
        Command2 delete = new Command2(Strings.localize("Delete"), Command2.DELETE);
        Command2 restore = new Command2(Strings.localize("Undo"), Command2.RESTORE);
        Command2 profile = new Command2(Strings.localize("Profile"), Command2.PROFILE);
        Command2 iLike = new Command2(Strings.localize("I like"), Command2.LIKE);
        Command2 iDontLike = new Command2(Strings.localize("I don`t like"), Command2.UNLIKE);
        Command2 openInBrowser = new Command2(Strings.localize("Open in Browser"), Command2.OPEN_IN_BROWSER);
        Command2 viewComment = new Command2(Strings.localize("Comments"), Command2.COMMENTS);
        Command2 addComment = new Command2(Strings.localize("Add Comment"), Command2.ADD_COMMENT);
        Command2 friendsProfiles = new Command2(Strings.localize("New Friends"), Command2.NEW_FRIENDS);
        if(this.menu != null && this.menu.getSelected() != null) {
            // The row's kind is the tag destroyItems gave it.
            int selectedIndex = this.menu.getSelected().kind;
            if(selectedIndex >= 0 && selectedIndex < this.items2.length) {
                NewsEntry entry = (NewsEntry)this.items2[selectedIndex];
                if(entry.type.equals("post")) {
                    if(entry.owner != null) {
                        if(entry.owner.canLike.equals("1")) {
                            this.addCommand(iLike);
                        } else {
                            this.addCommand(iDontLike);
                        }
                    }

                    this.addCommand(likes);
                    // Add Comment appears only when the source's second field is "1".
                    if(entry.source != null && entry.source.second != null && entry.source.second.equals("1")) {
                        this.addCommand(addComment);
                    }

                    this.addCommand(viewComment);
                } else if(entry.type.equals("friend") && entry.users != null) {
                    this.addCommand(friendsProfiles);
                }

                this.addCommand(profile);
                // selectedItem becomes the entry after its commands are added; commandSelected
                // reads it.
                this.selectedItem = entry;
            } else if(selectedIndex >= 100) {
                // indexes from 100 up belong to attachments: entry = index % 100, attachment = index / 100 - 1
                NewsEntry entry = (NewsEntry)this.items2[selectedIndex % 100];
                // Tag 305, for example, selects entry 5 and attachment 2.
                int attachmentIndex = selectedIndex / 100 - 1;
                if(entry.type.equals("post")) {
                    if(entry.attachments != null) {
                        // The position comes from the tag, which destroyItems built from positions
                        // in this same array.
                        Attachment attachment = entry.attachments[attachmentIndex];
                        this.selectedItem = attachment;
                        String type = attachment.type;
                        Object value = attachment.value;
                        // Attachment commands are offered only when the object carries a real
                        // owner, id, name or url, that is, one not null and not "0"; apps and note
                        // attachments get none.
                        if(type != null && value != null && !type.equals(Attachment.TYPE_APP)) {
                            if(type.equals(Attachment.TYPE_AUDIO)) {
                                Audio audio = (Audio)value;
                                if(audio != null && audio.ownerId != null && !audio.ownerId.equals("0")) {
                                    this.addCommand(addToMyMusic);
                                    this.addCommand(save);
                                    this.addCommand(openInBrowser);
                                }
                            } else if(type.equals(Attachment.TYPE_VIDEO)) {
                                Video video = (Video)value;
                                if(video != null && video.ownerId != null && !video.ownerId.equals("0")) {
                                    this.addCommand(addToMyVideos);
                                    this.addCommand(viewComment);
                                    this.addCommand(save);
                                    this.addCommand(openInBrowser);
                                }
                            } else if(type.equals(Attachment.TYPE_DOC)) {
                                MediaFile doc = (MediaFile)value;
                                if(doc != null && doc.id != null && !doc.id.equals("0")) {
                                    this.addCommand(save);
                                    this.addCommand(openInBrowser);
                                }
                            } else if(!type.equals(Attachment.TYPE_RESOURCE) && !type.equals(Attachment.TYPE_PHOTO) && !type.equals(Attachment.TYPE_POSTED_PHOTO)) {
                                if(type.equals(Attachment.TYPE_LINK)) {
                                    LabeledLink link = (LabeledLink)value;
                                    if(link != null && link.url != null) {
                                        this.addCommand(openInBrowser);
                                    }
                                } else if(!type.equals(Attachment.TYPE_NOTE_ATTACHMENT)) {
                                    if(type.equals(Attachment.TYPE_NOTE)) {
                                        Note note = (Note)value;
                                        if(note != null && note.ownerId != null && !note.ownerId.equals("0")) {
                                            this.addCommand(view);
                                            this.addCommand(viewComment);
                                        }
                                    } else {
                                        Page page;
                                        if(type.equals(Attachment.TYPE_PAGE) && (page = (Page)value) != null && page.ownerId != null && !page.ownerId.equals("0")) {
                                            this.addCommand(view);
                                        }
                                    }
                                }
                            } else if(type.equals(Attachment.TYPE_RESOURCE)) {
                                ResourceRef resource = (ResourceRef)value;
                                if(resource != null && resource.name != null && !resource.name.equals("0")) {
                                    this.addCommand(save);
                                    this.addCommand(openInBrowser);
                                }
                            } else {
                                FileAttachment photo;
                                if((type.equals(Attachment.TYPE_PHOTO) || type.equals(Attachment.TYPE_POSTED_PHOTO)) && (photo = (FileAttachment)value) != null && photo.url != null && !photo.url.equals("0")) {
                                    this.addCommand(viewComment);
                                    this.addCommand(save);
                                    this.addCommand(openInBrowser);
                                }
                            }
                        }
                    }
                } else if(entry.type.equals("photo") || entry.type.equals("photo_tag")) {
                    // Photo entries index photos and photo tag entries index videos at the decoded
                    // position.
                    FileAttachment photoAtt = null;
                    if(entry.type.equals("photo")) {
                        photoAtt = entry.photos[attachmentIndex];
                    } else if(entry.type.equals("photo_tag")) {
                        photoAtt = entry.videos[attachmentIndex];
                    }

                    // A null slot fails the instanceof test and leaves selectedItem as it was
                    // before.
                    if(photoAtt != null && photoAtt instanceof FileAttachment) {
                        FileAttachment photo = (FileAttachment)photoAtt;
                        this.selectedItem = photo;
                        if(photo != null && photo.url != null && !photo.url.equals("0")) {
                            this.addCommand(viewComment);
                            this.addCommand(save);
                            this.addCommand(openInBrowser);
                        }
                    }
                }
            }
        }

        return super.getCommands();
    }

    /**
     * Maps the numeric feed type to the filter name sent with newsfeed requests; 1 to 5 have
     * names, and any other value, including 6, gives null, which is passed on as it is.
     */
    public static String typeName(int type) {
        String typeName = null;
        switch(type) {
            case 1:
                typeName = "post";
                break;
            case 2:
                typeName = "photo";
                break;
            case 3:
                typeName = "photo_tag";
                break;
            case 4:
                typeName = "friend";
                break;
            case 5:
                typeName = "note";
        }

        return typeName;
    }

    /**
     * Requests another page of 20 entries. The start defaults to one year back via
     * yearAgoTimestamp. Direction 1 uses the last loaded entry's date as start and the first's as
     * end. Direction 2 marks a reload and, on page 1, starts one second after the first entry, so
     * a first date of 1000 gives start "1001".
     */
    protected final void onPageChanged(int direction) {
        String type = typeName(this.type);
        String startNews = yearAgoTimestamp();
        String endNews = null;
        if(direction == 1) {
            if(this.items2 != null) {
                NewsEntry lastEntry = (NewsEntry)this.items2[this.items2.length - 1];
                startNews = lastEntry.date;
                NewsEntry firstEntry = (NewsEntry)this.items2[0];
                endNews = firstEntry.date;
            }
        } else if(direction == 2) {
            this.awaitingNewsReload = true;
            if(this.items2 != null && this.pageNumber == 1) {
                NewsEntry firstEntry = (NewsEntry)this.items2[0];
                // The entry date must parse as a long here; the answer is then merged by
                // onResponse because awaitingNewsReload is set.
                startNews = new StringBuffer().append("").append(Long.parseLong(firstEntry.date) + 1L).toString();
            }
        }

        M2CScreen.getInstance().setSpriteVisible(true);
        VkApi.getInstance().getNewsfeed(this.feedSource, type, startNews, endNews, 20, this);
    }

    /**
     * Items the superclass does not handle open the screen's item list at the item's position; the
     * method reports the action as handled either way.
     */
    public final boolean handleItemAction(ListItem cmd) {
        if(!super.handleItemAction(cmd)) {
            M2CScreen canvas = M2CScreen.getInstance();
            canvas.openItemList(cmd.getX(), cmd.getY());
        }

        return true;
    }

    /**
     * Cancels the download jobs queued for this screen once it is hidden.
     */
    public final void onHide() {
        super.onHide();
        DownloadQueue.getInstance().cancelJobsFor(this);
    }

    /**
     * Hides the busy sprite unless a download was just started from onResult, sets a title from
     * the feed type with a second line "Top 20" that matches the page size of the requests, and
     * loads images before the superclass shows the screen.
     */
    public final void onShow() {
        M2CScreen canvas = M2CScreen.getInstance();
        if(this.skipNextRefresh) {
            this.skipNextRefresh = false;
        } else {
            canvas.setSpriteVisible(false);
        }

        this.title = Strings.localize("News");
        switch(this.type) {
            case 1:
                this.title = Strings.localize("New Wall Posts");
                break;
            case 2:
                this.title = Strings.localize("New Photos");
                break;
            case 3:
                this.title = Strings.localize("New Photo Tags");
                break;
            case 4:
                this.title = Strings.localize("New Friends");
                break;
            case 6:
                this.title = Strings.localize("News Feed");
                break;
            default:
                this.title = Strings.localize("News");
        }

        this.title = new StringBuffer().append(this.title).append("\n").append(Strings.localize("Top")).append(" ").append(20).toString();
        canvas.setTitle(this.title);
        canvas.setKeyIcons(Command2.MENU, Command2.BACK);
        this.loadImages();
        super.onShow();
    }

    /**
     * Dispatches finished API answers by tag. Each branch parses the text body and either opens a
     * new screen, updates the selected row in place, or confirms with a dialog. Unknown tags only
     * hide the busy sprite.
     */
    public final void onResponse(String tag, byte[] data) {
        if(tag == "59") {
            NewsList newsList = ResponseParser.getNewsList(new String(data));
            // A normal answer opens a fresh page showing these entries, with its type taken from
            // lastType; a reload answer is merged into this screen.
            if(!this.awaitingNewsReload) {
                NewsFeedActivity page = new NewsFeedActivity();
                page.type = lastType;
                page.pageNumber = 1;
                page.feedSource = this.feedSource;
                if(newsList != null) {
                    page.items2 = newsList.entries;
                    page.users = newsList.profiles;
                    page.groups = newsList.albums;
                }

                Navigator.show(page, 0, false);
            } else {
                this.awaitingNewsReload = false;
                if(newsList != null) {
                    if(newsList.entries != null) {
                        // Entries, profiles and groups are each walked from last to first.
                        for(int i = newsList.entries.length - 1; i >= 0; --i) {
                            this.addItem(newsList.entries[i]);
                        }
                    }

                    if(newsList.profiles != null) {
                        for(int i = newsList.profiles.length - 1; i >= 0; --i) {
                            this.addUser(newsList.profiles[i]);
                        }
                    }

                    // Groups are prepended one at a time, so albums [A, B] over groups [G] give
                    // [B, G] and then [A, B, G]: the new groups keep their order ahead of the old
                    // ones.
                    if(newsList.albums != null) {
                        for(int i = newsList.albums.length - 1; i >= 0; --i) {
                            Tab group = newsList.albums[i];
                            if(this.groups != null) {
                                Tab[] mergedGroups = new Tab[this.groups.length + 1];
                                // The new array is one longer; the old groups shift right by one,
                                // freeing slot 0.
                                System.arraycopy(this.groups, 0, mergedGroups, 1, this.groups.length);
                                mergedGroups[0] = group;
                                this.groups = mergedGroups;
                            } else {
                                this.groups = new Tab[]{group};
                            }
                        }
                    }

                    // The list is rebuilt from the merged arrays and images are reloaded; the
                    // sprite is hidden even when the answer did not parse.
                    this.destroyItems();
                    this.loadImages();
                }

                M2CScreen.getInstance().setSpriteVisible(false);
            }
        } else if(tag.equals("51")) {
            M2CScreen.getInstance().showDialog(Strings.localize("Your comment has been added"), 0, null);
            if(this.selectedItem != null && this.selectedItem instanceof NewsEntry && ((NewsEntry)this.selectedItem).type.equals("post")) {
                DataRecord post = ((NewsEntry)this.selectedItem).toPost();
                if(post.owner != null) {
                    int count = 0;

                    try {
                        count = Integer.parseInt(post.owner.first);
                    } catch (Exception e) {
                    }

                    post.owner.first = new StringBuffer().append("").append(count + 1).toString();
                }

                int selectedIndex;
                // Only an entry row, whose kind is a valid entry index, gets its comment label
                // refreshed.
                if(this.menu != null && this.menu.getSelected() != null && (selectedIndex = this.menu.getSelected().kind) >= 0 && selectedIndex < this.items2.length) {
                    PostItem postItem = (PostItem)this.menu.getSelected();
                    postItem.countText = commentCountOf(post);
                    postItem.layout();
                }
            }
        } else if(tag == "REQUEST_GET_LIKES") {
            LikesScreen likesScreen = new LikesScreen();
            likesScreen.pageNumber = 1;
            DataRecord post = ((NewsEntry)this.selectedItem).toPost();
            likesScreen.owner4 = new ObjectRef();
            likesScreen.owner4.type = "post";
            likesScreen.owner4.ownerId = post.author;
            likesScreen.owner4.itemId = post.title;
            Hashtable likesData;
            if((likesData = ResponseParser.getLikesData(new String(data))) != null) {
                likesScreen.users = (User[])likesData.get("users");

                try {
                    likesScreen.totalCount = Long.parseLong((String)likesData.get("count"));
                } catch (Exception e) {
                }
            }

            Navigator.show(likesScreen, true);
        } else if(tag.equals("50")) {
            Hashtable commentsData = ResponseParser.getPostCommentsData(new String(data));
            CommentsScreen commentsScreen = new CommentsScreen();
            // The comments screen keeps the post view of the selected entry; a failed parse leaves
            // its lists unset.
            commentsScreen.post = ((NewsEntry)this.selectedItem).toPost();
            if(commentsData != null) {
                commentsScreen.items2 = (PostComment[])commentsData.get("data");
                commentsScreen.users = (User[])commentsData.get("users");

                try {
                    commentsScreen.totalCount = Long.parseLong((String)commentsData.get("count"));
                } catch (Exception e) {
                }
            }

            Navigator.show(commentsScreen, true);
        } else if(tag == "54" || tag == "REQUEST_WALL_DELETE_LIKE") {
            DataRecord post = null;
            if(this.selectedItem != null && this.selectedItem instanceof NewsEntry && ((NewsEntry)this.selectedItem).type.equals("post")) {
                post = ((NewsEntry)this.selectedItem).toPost();
            }

            if(post != null && post.thumbnail != null) {
                if(tag == "54") {
                    post.thumbnail.canLike = "0";
                } else {
                    post.thumbnail.canLike = "1";
                }

                post.thumbnail.count = ResponseParser.getLikesCount(new String(data));
                int selectedIndex;
                if(this.menu != null && this.menu.getSelected() != null && (selectedIndex = this.menu.getSelected().kind) >= 0 && selectedIndex < this.items2.length) {
                    PostItem postItem = (PostItem)this.menu.getSelected();
                    postItem.likeText = likeCountOf(post);
                    postItem.layout();
                }
            }

            M2CScreen.getInstance().setSpriteVisible(false);
        } else if(tag.equals("4")) {
            NewsEntry entry = (NewsEntry)this.selectedItem;
            UserListScreen userList = new UserListScreen();
            User owner;
            if((owner = this.findUser(entry.ownerId)) == null) {
                owner = new User();
                owner.id = entry.ownerId;
            }

            userList.owner = owner;
            userList.type = 9;
            String[] userIds = entry.getUserNames();
            userList.ids = userIds;
            // totalCount is the number of ids in the entry, not the number of profiles returned.
            userList.totalCount = userIds.length;
            userList.users = ResponseParser.getUsers(new String(data));
            Navigator.show(userList, true);
        } else if(tag.equals("18")) {
            M2CScreen.getInstance().showDialog(Strings.localize("Audio file has been added"), 0, null);
        } else if(tag.equals("14")) {
            M2CScreen.getInstance().setSpriteVisible(false);
            Audio[] audios;
            if((audios = ResponseParser.getAudioArray(new String(data))) != null && audios.length > 0) {
                Audio audio = audios[0];
                if(this.pendingAction == Command2.OPEN_IN_BROWSER) {
                    FBMidlet.processUrl(audio.url);
                } else if(this.pendingAction == Command2.SAVE) {
                    this.selectedItem = audio;
                    this.openComposer();
                }
            }
        } else if(tag.equals("REQUEST_ADD_VIDEO")) {
            M2CScreen.getInstance().showDialog(Strings.localize("Video file has been added"), 0, null);
        } else if(tag.equals("REQUEST_GET_VIDEO_COMMENTS")) {
            Hashtable commentsData = ResponseParser.getCommentsData(new String(data));
            VideoCommentsPage commentsPage = new VideoCommentsPage();
            // selectedItem still holds the Video that commandSelected stored.
            commentsPage.video = (Video)this.selectedItem;
            if(commentsData != null) {
                commentsPage.items2 = (Comment[])commentsData.get("data");
                commentsPage.users = (User[])commentsData.get("users");

                try {
                    commentsPage.totalCount = Long.parseLong((String)commentsData.get("count"));
                } catch (Exception e) {
                }
            }

            Navigator.show(commentsPage, true);
        } else if(tag.equals("REQUEST_GET_VIDEO")) {
            M2CScreen.getInstance().setSpriteVisible(false);
            if(this.pendingAction == Command2.OPEN_IN_BROWSER || this.pendingAction == Command2.SAVE) {
                Video[] videos;
                if((videos = ResponseParser.getVideoArray(new String(data))) != null && videos.length > 0) {
                    Video video = videos[0];
                    if(this.pendingAction == Command2.OPEN_IN_BROWSER) {
                        FBMidlet.processUrl(video.playerUrl);
                    } else if(this.pendingAction == Command2.SAVE) {
                        this.loadVideo(video);
                    }
                }
            }
        } else if(tag == "37") {
            Hashtable commentsData = ResponseParser.getCommentsData(new String(data));
            PhotoCommentsScreen commentsScreen = new PhotoCommentsScreen();
            commentsScreen.photo = (FileAttachment)this.selectedItem;
            // The photo's cached preview is handed over under the same url key, so the comments
            // screen starts out with it.
            if(imageCache.get(commentsScreen.photo.url) != null) {
                commentsScreen.imageCache.put(commentsScreen.photo.url, imageCache.get(commentsScreen.photo.url));
            }

            if(commentsData != null) {
                commentsScreen.items2 = (Comment[])commentsData.get("data");
                commentsScreen.users = (User[])commentsData.get("users");

                try {
                    commentsScreen.totalCount = Long.parseLong((String)commentsData.get("count"));
                } catch (Exception e) {
                }
            }

            Navigator.show(commentsScreen, true);
        } else if(tag.equals("REQUEST_SAVE_FILE")) {
            M2CScreen.getInstance().showDialog(Strings.localize("File was saved"), 0, null);
        } else if(tag.equals("23")) {
            Hashtable noteData = ResponseParser.getNoteAndUser(new String(data));
            MembersScreen noteScreen = new MembersScreen();
            if(noteData != null) {
                // The note screen gets the note and its author from one parse; a failed parse
                // opens it empty.
                noteScreen.owner = (Note)noteData.get("data");
                noteScreen.author = (User)noteData.get("users");
            }

            Navigator.show(noteScreen, true);
        } else if(tag.equals("28")) {
            NoteComments noteComments = new NoteComments();
            // selectedItem is the Note stored by commandSelected.
            noteComments.noteRef = (Note)this.selectedItem;
            Hashtable commentsData;
            if((commentsData = ResponseParser.getNoteCommentsData(new String(data))) != null) {
                noteComments.items2 = (CommentData[])commentsData.get("data");
                noteComments.users = (User[])commentsData.get("users");

                try {
                    noteComments.totalCount = Long.parseLong((String)commentsData.get("count"));
                } catch (Exception e) {
                }
            }

            Navigator.show(noteComments, true);
        } else if(tag.equals("REQUEST_GET_PAGES")) {
            Page page = ResponseParser.getPage(new String(data));
            WikiPageForm pageForm = new WikiPageForm();
            pageForm.wikiPage = page;
            Navigator.show(pageForm, true);
        } else if(tag.equals("REQUEST_GET_PROFILES_FULL")) {
            User user = ResponseParser.getUserFullInfo(new String(data));
            M2CScreen.getInstance().setSpriteVisible(false);
            // A profile that fails to parse opens nothing.
            if(user != null) {
                ProfileScreen profileScreen = new ProfileScreen(user);
                Navigator.show(profileScreen, true);
            }
        } else if(tag.equals("REQUEST_GET_GROUPS_BY_ID")) {
            Tab[] foundGroups = ResponseParser.getGroupsArray(new String(data));
            M2CScreen.getInstance().setSpriteVisible(false);
            // Only the first group found is opened; an empty answer opens nothing.
            if(foundGroups != null && foundGroups.length > 0) {
                Tab group = foundGroups[0];
                GroupMenuScreen groupScreen = new GroupMenuScreen();
                groupScreen.group = group;
                Navigator.show(groupScreen, true);
            }
        } else {
            M2CScreen.getInstance().setSpriteVisible(false);
        }

    }

    /**
     * Opens the file browser in select mode 0 with this screen as listener; a remembered folder
     * becomes its start path and is loaded before the browser is shown. The choice returns through
     * onResult.
     */
    private void openComposer() {
        FileBrowser mgr = new FileBrowser();
        mgr.selectMode = 0;
        mgr.listener = this;
        if(this.composerText != null) {
            mgr.currentPath = this.composerText;
            mgr.reload();
        }

        Navigator.show(mgr, true);
    }

    /**
     * Handles the folder chosen for a save; only mode 32 is acted on, matching accepts. The target
     * is the chosen path plus a name built from selectedItem: the audio file name, the document
     * base name and details, or the photo's ownerId_id with its url extension. Owner "5", id "7"
     * and extension "jpg" give path + "5_7.jpg".
     */
    public final void onResult(Object results, int mode) {
        if(mode == 32) {
            PickerResult pickerResult = (PickerResult)results;
            // The remembered folder is path when a folder was selected, and altPath otherwise.
            if(pickerResult.isSelectedFolder) {
                this.composerText = pickerResult.path;
            } else {
                this.composerText = pickerResult.altPath;
            }

            if(this.selectedItem != null) {
                String url = null;
                String path = null;
                if(this.selectedItem instanceof Audio) {
                    Audio audio = (Audio)this.selectedItem;
                    path = new StringBuffer().append(pickerResult.path).append(audio.getFileName()).toString();
                    url = audio.url;
                } else if(this.selectedItem instanceof MediaFile) {
                    MediaFile doc = (MediaFile)this.selectedItem;
                    path = new StringBuffer().append(pickerResult.path).append(doc.getBaseName()).append(".").append(doc.details).toString();
                    url = doc.url;
                } else if(this.selectedItem instanceof FileAttachment) {
                    FileAttachment photo = (FileAttachment)this.selectedItem;
                    path = new StringBuffer().append(pickerResult.path).append(photo.ownerId).append("_").append(photo.id).append(".").append(DeviceConfig.getFileExtension(PhotoListScreen.getPhotoUrl(photo))).toString();
                    url = PhotoListScreen.getPhotoUrl(photo);
                }

                if(url != null && path != null) {
                    // The picker result also serves as the download target: its path is
                    // overwritten with the full file path before the request.
                    pickerResult.path = path;
                    M2CScreen.getInstance().setSpriteVisible(true);
                    VkApi.getInstance().downloadFile(url, pickerResult, this);
                    this.skipNextRefresh = true;
                }
            }
        }

    }

    /**
     * Only picker results of mode 32 are taken, the mode onResult acts on.
     */
    public final boolean accepts(int mode) {
        return mode == 32?true:false;
    }

    /**
     * For the video page request, events arriving here open a save page with neither video nor
     * sources; other requests go to the superclass.
     */
    public final void onEvent(ServerRequest sr, HttpResponse resp) {
        M2CScreen.getInstance().setSpriteVisible(false);
        if(sr.getEntryId() == this.videoPageRequestTag) {
            VideoSaveFilePage file = new VideoSaveFilePage();
            Navigator.show(file, true);
        } else {
            super.onEvent(sr, resp);
        }

    }

    /**
     * The video page source is parsed for downloadable sources; a page containing "youtube" skips
     * parsing and opens a save page without any.
     */
    public final void onData(ServerRequest sr, byte[] data) {
        M2CScreen.getInstance().setSpriteVisible(false);
        if(sr.getEntryId() == this.videoPageRequestTag) {
            String pageSrc;
            if((pageSrc = new String(data)).indexOf("youtube") != -1) {
                VideoSaveFilePage emptyPage = new VideoSaveFilePage();
                Navigator.show(emptyPage, true);
            } else {
                VideoSaveFilePage savePage = new VideoSaveFilePage();
                VideoSourceParser videoPage = new VideoSourceParser(pageSrc);
                savePage.video = (Video)this.selectedItem;
                savePage.items2 = videoPage.getVideoSources();
                Navigator.show(savePage, true);
            }
        } else {
            super.onData(sr, data);
        }

    }

    /**
     * Handles only the document link request at connect time: headers are scanned by index, up to
     * 100 keys or until a null key, and the first Location header, matched case-insensitively, is
     * opened. Errors show a dialog, and false is returned whether or not a target was found.
     */
    public final boolean onConnect(ServerRequest request, HttpConnection conn) {
        if(request.getEntryId().equals("REQUEST_PROCESS_DOCUMENT_LINK")) {
            M2CScreen.getInstance().setSpriteVisible(false);

            // the document link redirects; open the target of the Location header
            try {
                for(int headerIndex = 0; headerIndex < 100; ++headerIndex) {
                    String headerKey = conn.getHeaderFieldKey(headerIndex);
                    if(headerKey == null) {
                        break;
                    }

                    if(headerKey.toLowerCase().equals("location")) {
                        String docUrl = conn.getHeaderField(headerIndex);
                        FBMidlet.processUrl(docUrl);
                        break;
                    }
                }
            } catch (Exception e) {
                M2CScreen.getInstance().showDialog(Strings.translate("Error"), 1, null);
            }

            return false;
        } else {
            return super.onConnect(request, conn);
        }
    }

    /**
     * Returns, as a string, the Unix time in seconds one 365-day year (31536000 s) ago; a clock of
     * 40000000000 ms gives 40000000 - 31536000 = 8464000.
     */
    public static String yearAgoTimestamp() {
        long timeMs = System.currentTimeMillis();
        long yearSeconds = 31536000L;
        return new StringBuffer().append("").append(timeMs / 1000L - yearSeconds).toString();
    }
}
