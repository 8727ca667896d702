/*
 * Shows one page of videos, up to 20 per page. Each video gets a text row whose kind is its index
 * in items2 and a thumbnail row whose kind is that index plus 1024, so both rows resolve to the
 * same Video. getCommands offers commands based on the selected video's owner. commandSelected
 * sends VkApi or DownloadQueue requests, and their replies come back through onResponse, onEvent
 * and onData, keyed by request id. Two pending flags carry an open-in-browser or save choice
 * across an extra lookup when the play url is still unknown. Page changes and searches never
 * rewrite this form; the reply builds and shows a fresh VideoListForm.
 */
package unnamed;

import com.vk.main.FBMidlet;
import com.vk.main.M2CScreen;
import com.vk.main.Settings;
import com.vk.main.Strings;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class VideoListForm extends PagedListScreen implements ResponseListener {
  /**
   * True only while a lookup started for OPEN_BROWSER is waiting; onResponse and onError clear it.
   */
  private boolean openInBrowserPending;
  private boolean savePending;

  public VideoListForm() {
    openInBrowserPending = false;
    savePending = false;
  }

  /**
   * This fails with a ClassCastException if items2 holds anything other than Video objects.
   */
  private String getItemTitle(int itemId) {
    return ((Video) items2[itemId]).getDisplayName();
  }

  public final void destroyItems() {
    super.destroyItems();

    M2CScreen instance = M2CScreen.getInstance();
    int[] bountRect = instance.getContentBounds();
    Vector items = new Vector();
    // When items2 is null, the list holds at most the search box, a previous-page item and a "No
    // Video" caption.
    if (items2 != null) {
      if (type == 0) {
        items.addElement(searchBox);
        // Kinds -17 and -16 are handled in handleItemAction, which writes the checked state back
        // to these same Settings fields.
        items.addElement(ItemFactory.createCheckItem(Strings.get("By duration"), Settings.getInstance().fullscreen, -17, this));
        items.addElement(ItemFactory.createCheckItem(Strings.get("High-definition"), Settings.getInstance().historyEnabled, -16, this));
      }
      if (pageNumber > 1)
        items.addElement(ItemFactory.createPrevPageItem(this));
      for (int i = 0; i < items2.length; i++) {
        CommentItem commentitem = ItemFactory.createLabeledValue(getItemTitle(i), "" + DateFormat.formatDateTime(((Video) items2[i]).date), null, i, this);
        items.addElement(commentitem);
        commentitem.titleText.maxLines = 1;
        commentitem.subtitleText.maxLines = 1;
        commentitem.bgColor = 15200761;
        commentitem.updateVisibility();
        commentitem.refresh();
        Video video = (Video) items2[i];
        // thumbnail items carry the video index offset by 1024
        PhotoItem photoitem = new PhotoItem(0, 0, 0, 0, null);
        photoitem.tooltip = video.id;
        photoitem.caption = video.title;
        photoitem.link = video.thumbUrl;
        // For example, the video at index 3 gives a text row of kind 3 and a thumbnail of kind
        // 1027. handleItemAction, getCommands and commandSelected subtract 1024 to get back to 3.
        photoitem.kind = i + 1024;
        photoitem.listener = this;
        photoitem.setSize(134, 104);
        // The image cache is keyed by the tooltip, which holds video.id. On a miss the thumbnail
        // is put in its loading state instead.
        Image image = (Image) imageCache.get(photoitem.tooltip);
        if (image != null) {
          photoitem.image = image;
          photoitem.refresh();
        } else {
          photoitem.setLoading(true);
        }
        photoitem.updateVisibility();
        items.addElement(photoitem);
      }

      // With a known total, a next-page item appears only if more videos remain. For example,
      // totalCount 45 gives one on page 2 (45 > 40) but not on page 3 (45 > 60 is false). With an
      // unknown total (-1), a full page of 20 or more is taken to mean there may be more.
      if (totalCount != -1L) {
        if (totalCount > pageNumber * 20)
          items.addElement(ItemFactory.createNextPageItem(this));
      } else
      if (items2.length >= 20)
        items.addElement(ItemFactory.createNextPageItem(this));
    } else {
      if (type == 0)
        items.addElement(searchBox);
      if (pageNumber > 1)
        items.addElement(ItemFactory.createPrevPageItem(this));
      items.addElement(ItemFactory.createCaption(Strings.translate("No Video")));
    }
    // The list can be empty, for example with an empty items2 on page 1 of a non-search list and
    // no next page. In that case no ItemList is added and menu is not reassigned.
    if (items.size() > 0) {
      ListItem listitem[] = new ListItem[items.size()];
      items.copyInto(listitem);
      menu = new ItemList(bountRect[0], bountRect[1], bountRect[2], bountRect[3], 0, 0, true, 1, listitem);
      addItem(menu);
    }
  }

  public final void onHide() {
    super.onHide();
    // Asks DownloadQueue to cancel the jobs registered for this form, which include the video page
    // request added by fetchVideoPage.
    DownloadQueue.getInstance().cancelJobsFor(this);
  }

  public final void onShow() {
    M2CScreen m2cscreen = M2CScreen.getInstance();
    m2cscreen.setSpriteVisible(false);
    title = Strings.get("Videos");
    switch (type) {
      case 0:
        title = Strings.get("Search");
        break;

      case 1:
        // A type 1 title names the owner only for another user whose name is set. Type 2 behaves
        // the same way with getDisplayName. Any other type keeps "Videos".
        if (owner != null && !owner.id.equals(VkApi.getInstance().getUserId()) && owner.name != null)
          title = Strings.get("Videos") + " " + owner.getDisplayName();
        break;

      case 2:
        title = Strings.get("Videos Of Me");
        if (owner != null && !owner.id.equals(VkApi.getInstance().getUserId()) && owner.getDisplayName() != null)
          title = Strings.get("Videos Of") + " " + owner.getDisplayName();
        break;
    }
    // The 20 passed here is the same page size used for paging requests and next-page checks.
    m2cscreen.setTitle(formatPageInfo(title, 20));
    m2cscreen.setKeyIcons(Command2.BACK, Command2.OPTIONS);
    loadImages();
    super.onShow();
  }

  public final Command2[] getCommands() {
    clearCommands();
    // Video commands are built only when no state is waiting for a picked result. With a state
    // set, only the base class commands are returned.
    if (state == null) {
      Command2 addVideoCommand = new Command2(Strings.get("Add to My Videos"), Command2.ADD);
      Command2 saveCommand = new Command2(Strings.get("Save"), Command2.SAVE);
      Command2 deleteCommand = new Command2(Strings.get("Delete"), Command2.DELETE);
      Command2 browserCommand = new Command2(Strings.get("Open in Browser"), Command2.OPEN_BROWSER);
      Command2 commentsCommand = new Command2(Strings.get("Comments"), Command2.COMMENTS);
      Video video = null;
      if (menu != null && (menu.getSelectedItem() instanceof CommentItem)) {
        int i = menu.getSelected().kind;
        // If the selection falls outside items2, video stays null and no video command is added.
        if (items2 != null && i >= 0 && i < items2.length)
          video = (Video) items2[i];
      } else
      if (menu != null && (menu.getSelectedItem() instanceof PhotoItem)) {
        int j = menu.getSelected().kind - 1024;
        if (items2 != null && j >= 0 && j < items2.length)
          video = (Video) items2[j];
      }
      // The current user's own videos get Delete (unless already deleted), and other users' videos
      // get Add instead. Comments, Save and Open in Browser are offered in both cases.
      // selectedItem is overwritten even when video is null.
      if (video != null)
        if (video.ownerId.equals(VkApi.getInstance().currentUser.id)) {
          addCommand(commentsCommand);
          addCommand(saveCommand);
          addCommand(browserCommand);
          if (!video.deleted)
            addCommand(deleteCommand);
        } else {
          addCommand(commentsCommand);
          addCommand(saveCommand);
          addCommand(browserCommand);
          addCommand(addVideoCommand);
        }
      selectedItem = video;
    }
    return super.getCommands();
  }

  public final boolean handleItemAction(ListItem action) {
    // The base class gets the first chance to handle the action, and anything it consumes stops
    // here.
    if (super.handleItemAction(action) == true)
      return true;
    int i = action.kind;
    if (i == -16) {
      Settings.getInstance().historyEnabled = ((CheckableItem) action).isChecked();
      Settings.getInstance().saveSettings();
      onResume();
    } else
    if (i == -17) {
      Settings.getInstance().fullscreen = ((CheckableItem) action).isChecked();
      Settings.getInstance().saveSettings();
      onResume();
    } else
    if (items2 != null && (i >= 0 && i < items2.length || i - 1024 >= 0 && i - 1024 < items2.length)) {

      // This turns a thumbnail kind back into an index, for example 1027 becomes 3.
      if (i >= 1024)
        i -= 1024;
      Video video = (Video) items2[i];
      // When a state accepts result 4, the video is handed to it, and navigation returns to it if
      // it is a BaseScreen. Otherwise the options list opens at the tapped item's position.
      if (state != null && state.accepts(4)) {
        state.onResult(video, 4);
        if (state instanceof BaseScreen)
          Navigator.popTo((BaseScreen) state, true);
      } else {
        M2CScreen.getInstance().openItemList(action.getX(), action.getY());
      }
    }
    return true;
  }

  /**
   * The request offset is (pageNumber - direction) * 20; for example, pageNumber 3 with direction
   * 1 gives offset 40. No request is sent for type 1 without an owner or group, for type 2 without
   * an owner, or for any type other than 0 to 2.
   */
  protected final void onPageChanged(int direction) {
    if (type == 0) {
      M2CScreen.getInstance().setSpriteVisible(true);
      VkApi.getInstance().searchVideos(searchText, Settings.getInstance().fullscreen, Settings.getInstance().historyEnabled, 20, (pageNumber - direction) * 20, this);
    } else
    if (type == 1) {
      if (owner != null) {
        M2CScreen.getInstance().setSpriteVisible(true);
        VkApi.getInstance().getVideos(null, owner.id, null, "130", 20, (pageNumber - direction) * 20, this);
      } else
      if (group != null) {
        M2CScreen.getInstance().setSpriteVisible(true);
        VkApi.getInstance().getVideos(null, null, group.title, "130", 20, (pageNumber - direction) * 20, this);
      }
    } else
    if (type == 2) {
      if (owner != null) {
        M2CScreen.getInstance().setSpriteVisible(true);
        VkApi.getInstance().getUserVideos(owner.id, 20, (pageNumber - direction) * 20, this);
      }
    }
  }

  public final void commandSelected(Command2 command) {
    // Text rows and thumbnails both resolve to an items2 index, using the same 1024 offset as
    // handleItemAction.
    if (menu != null && (menu.getSelectedItem() instanceof CommentItem || menu.getSelectedItem() instanceof PhotoItem)) {
      int i = menu.getSelected().kind;
      if (menu.getSelectedItem() instanceof PhotoItem)
        i -= 1024;
      if (i >= 0 && i < items2.length) {
        selectedItem = items2[i];
        Video video = (Video) selectedItem;
        if (command.id == Command2.DELETE) {
          if (!video.deleted) {
            M2CScreen.getInstance().setSpriteVisible(true);
            VkApi.getInstance().deleteVideo(video.id, video.ownerId, this);
          }
        } else
        if (command.id == Command2.ADD) {
          M2CScreen.getInstance().setSpriteVisible(true);
          VkApi.getInstance().addVideo(video.id, video.ownerId, this);
        } else
        if (command.id == Command2.OPEN_BROWSER || command.id == Command2.SAVE) {
          // With no play url, a single-video lookup by ownerId_id is sent and the chosen command
          // is kept in the flags until onResponse. With a known url, the action runs at once.
          if (video.playUrl == null) {
            // the play url is not known yet, so the video is fetched first
            M2CScreen.getInstance().setSpriteVisible(true);
            VkApi.getInstance().getVideos(video.ownerId + "_" + video.id, null, null, "130", 1, 0, this);
            // Both flags are assigned, so at most one of them is true for a given lookup.
            openInBrowserPending = command.id == Command2.OPEN_BROWSER;
            savePending = command.id == Command2.SAVE;
          } else
          if (command.id == Command2.OPEN_BROWSER) {
            openInBrowserPending = false;
            FBMidlet.processUrl(video.playUrl);
          } else
          if (command.id == Command2.SAVE) {
            savePending = false;
            fetchVideoPage(video);
          }
        } else
        if (command.id == Command2.COMMENTS) {
          M2CScreen.getInstance().setSpriteVisible(true);
          VkApi.getInstance().getVideoComments(video.id, video.ownerId, 20, 0, this);
        }
      }
    }
  }

  /**
   * Finds selectedItem in items2 by identity and rewrites the menu row at that index. A deleted
   * video shows "DELETED" with text kind 1; otherwise its normal title is shown with kind 0.
   */
  private void updateVideoItem() {
    if (items2 == null || selectedItem == null || menu == null)
      return;
    for (int i = 0; i < items2.length; i++)
      if (items2[i] == selectedItem) {
        ListItem listitem = menu.getItem(i);
        if (listitem != null && (listitem instanceof CommentItem)) {
          CommentItem commentitem = (CommentItem) listitem;
          if (((Video) selectedItem).deleted) {
            commentitem.titleText.text = Strings.translate("DELETED");
            commentitem.titleText.kind = 1;
          } else {
            commentitem.titleText.text = getItemTitle(i);
            commentitem.titleText.kind = 0;
          }
          commentitem.updateVisibility();
          commentitem.refresh();
          menu.refresh();
        }
        break;
      }

  }

  public final void onError(String s, ErrorInfo error) {
    // Clearing both flags means a later REQUEST_GET_VIDEO reply is treated as a list page, not as
    // a pending lookup.
    savePending = false;
    openInBrowserPending = false;
    super.onError(s, error);
  }

  protected final void onSearch(String queryString) {
    // Only a non-empty query sends a request. lastType 0 and nextPageNumber 1 make the reply build
    // page 1 of a search list.
    if (queryString == null || queryString.equals(""))
      return;
    M2CScreen.getInstance().setSpriteVisible(true);
    lastType = 0;
    nextPageNumber = 1;
    VkApi.getInstance().searchVideos(searchText, Settings.getInstance().fullscreen, Settings.getInstance().historyEnabled, 20, 0, this);
  }

  /**
   * selectedItem is set here so that onData can attach the video to the save page. The GET goes to
   * the play url under the id REQUEST_GET_VIDEO_PAGE, and its replies arrive in onEvent and
   * onData.
   */
  private void fetchVideoPage(Video video) {
    selectedItem = video;
    M2CScreen.getInstance().setSpriteVisible(true);
    HttpRequest httprequest = new HttpRequest();
    httprequest.setType("GET");
    httprequest.setName(video.playUrl);
    ServerRequest serverrequest = new ServerRequest(httprequest, this, "REQUEST_GET_VIDEO_PAGE");
    serverrequest.setState(5);
    DownloadQueue.getInstance().addJob(serverrequest);
  }

  public final void onResponse(String s, byte data[]) {
    if (s.equals("REQUEST_GET_VIDEO") || s.equals("REQUEST_SEARCH_VIDEO")) {
      // A pending flag means this reply answers a single-video lookup from commandSelected, not a
      // page of results.
      if (openInBrowserPending || savePending) {
        M2CScreen.getInstance().setSpriteVisible(false);
        Video video[] = ResponseParser.getVideoArray(new String(data));
        if (video != null && video.length > 0) {
          Video video1 = video[0];
          if (openInBrowserPending) {
            openInBrowserPending = false;
            FBMidlet.processUrl(video1.playUrl);
          } else
          if (savePending) {
            savePending = false;
            fetchVideoPage(video1);
          }
        }
        // Both flags are cleared again, so an empty or unparseable lookup reply also ends the
        // pending state.
        openInBrowserPending = false;
        savePending = false;
      } else {
        VideoListForm videolistform = new VideoListForm();
        videolistform.type = lastType;
        videolistform.pageNumber = nextPageNumber;
        videolistform.owner = owner;
        videolistform.group = group;
        videolistform.searchText = searchText;
        videolistform.items2 = ResponseParser.getVideoArray(new String(data));
        videolistform.totalCount = ResponseParser.getTotalElementsCount(new String(data));
        videolistform.state = state;
        // The second argument is the page step. For example, going from page 2 to nextPageNumber 3
        // passes 1, and a new search from page 2 passes -1.
        Navigator.show(videolistform, nextPageNumber - pageNumber, true);
      }
    } else
    if (s.equals("REQUEST_DELETE_VIDEO")) {
      // On success the video is marked deleted in place and its row is redrawn, and selectedItem
      // is then released. On failure only the sprite is hidden.
      if (ResponseParser.isResponseSuccess(new String(data))) {
        M2CScreen.getInstance().setSpriteVisible(false);
        if (selectedItem != null) {
          ((Video) selectedItem).deleted = true;
          updateVideoItem();
          selectedItem = null;
        }
      } else {
        M2CScreen.getInstance().setSpriteVisible(false);
      }
    } else
    if (s.equals("REQUEST_ADD_VIDEO")) {
      M2CScreen.getInstance().setSpriteVisible(false);
      if (ResponseParser.isResponseSuccess(new String(data)))
        M2CScreen.getInstance().showDialog(Strings.get("Video file has been added"), 0, null);
    } else
    if (s.equals("REQUEST_SAVE_FILE")) {
      M2CScreen.getInstance().showDialog(Strings.get("File was saved"), 0, null);
    } else
    if (s.equals("REQUEST_GET_VIDEO_COMMENTS")) {
      Hashtable hashtable = ResponseParser.getCommentsData(new String(data));
      VideoCommentsPage videocommentspage = new VideoCommentsPage();
      videocommentspage.owner = owner;
      videocommentspage.group = group;
      // selectedItem was set by commandSelected when Comments was chosen.
      videocommentspage.video = (Video) selectedItem;
      if (hashtable != null) {
        videocommentspage.items2 = (Comment[]) hashtable.get("data");
        videocommentspage.users = (User[]) hashtable.get("users");
        try {
          videocommentspage.totalCount = Long.parseLong((String) hashtable.get("count"));
        }
        catch (Exception exception) {
        }
      }
      Navigator.show(videocommentspage, true);
    } else {
      M2CScreen.getInstance().setSpriteVisible(false);
    }
  }

  public final boolean onConnect(ServerRequest serverrequest, HttpConnection httpconnection) {
    if (serverrequest.getEntryId().equals("REQUEST_GET_VIDEO_PAGE"))
      return true;
    return true;
  }

  public final void onEvent(ServerRequest serverrequest, HttpResponse httpresponse) {
    // An event for the video page request opens an empty save page. Every other request goes to
    // the base class.
    if (serverrequest.getEntryId() == "REQUEST_GET_VIDEO_PAGE") {
      VideoSaveFilePage videosavefilepage = new VideoSaveFilePage();
      Navigator.show(videosavefilepage, true);
    } else {
      super.onEvent(serverrequest, httpresponse);
    }
  }

  public final void onData(ServerRequest serverrequest, byte data[]) {
    if (serverrequest.getEntryId() == "REQUEST_GET_VIDEO_PAGE") {
      String s = new String(data);
      // If the page text contains "youtube", an empty save page is shown. Otherwise the sources
      // found by VideoSourceParser are listed along with the selected video.
      if (s.indexOf("youtube") == -1) {
        VideoSaveFilePage videosavefilepage = new VideoSaveFilePage();
        VideoSourceParser pageparser = new VideoSourceParser(s);
        videosavefilepage.video = (Video) selectedItem;
        videosavefilepage.items2 = pageparser.getVideoSources();
        Navigator.show(videosavefilepage, true);
      } else {
        VideoSaveFilePage videosavefilepage1 = new VideoSaveFilePage();
        Navigator.show(videosavefilepage1, true);
      }
    } else {
      super.onData(serverrequest, data);
    }
  }
}
