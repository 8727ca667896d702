/*
 * Shows the comments on one note, 15 per page, with extra rows on the first page for likes and for
 * adding a comment. Server replies come back through onBytesReceived and are told apart by a
 * stream id. A page of comments opens a new NoteCommentsScreen for the target page, while delete
 * and restore replies mark the current comment and redraw its row. getCommands records the
 * highlighted comment in currentItem, and onCommandChanged sets it again before each request.
 * noteRef must be set before paging, likes or adding a comment, because those read its ids.
 */
package unnamed;

import com.vk.main.ImageCache;
import com.vk.main.Localization;
import com.vk.main.MainScreen;

import java.util.Hashtable;
import java.util.Vector;

public final class NoteCommentsScreen extends PagedListScreen {
   /**
    * Owner id and note id of the note whose comments are shown; the paging, likes and add-comment
    * paths read them.
    */
   NoteRef noteRef;
   /**
    * Set after a comment is posted on page one, so that the next comments reply updates this
    * screen instead of opening a new one.
    */
   private boolean commentAdded;

   /**
    * Looks up the author name of comment i by passing its authorId to getParamValue.
    */
   private String userNameAt(int i) {
      return this.getParamValue(((NoteComment)super.pendingObjects[i]).authorId);
   }

   /**
    * Row text is the formatted date, a newline, then the comment text with HTML stripped.
    */
   private String describeCommentAt(int i) {
      return new StringBuffer().append(DateUtil.formatDate(((NoteComment)super.pendingObjects[i]).date)).append("\n").append(TextUtil2.stripHtml(((NoteComment)super.pendingObjects[i]).text)).toString();
   }

   public final void clearChildren() {
      super.clearChildren();
      MainScreen mainScreen = MainScreen.getInstance();
      int[] i = mainScreen.getContentBounds();
      Vector vector = new Vector();
      // Tags -4 and -5 mark these two rows for handleItem.
      if (super.currentPage == 1) {
         vector.addElement(new MenuItem(Localization.translate("People Who Liked This"), ImageCache.getImage(ImageCache.ICON_LIKES), -4, this));
         vector.addElement(new MenuItem(Localization.translate("Add Comment"), ImageCache.getImage(ImageCache.ICON_COMMENT), -5, this));
      }

      if (super.pendingObjects != null) {
         if (super.currentPage > 1) {
            vector.addElement(ItemFactory.createPreviousButton(this));
         }

         for(int i2 = 0; i2 < super.pendingObjects.length; ++i2) {
            // Each comment row is given its pendingObjects index i2, which getCommands and
            // onCommandChanged read back as the row tag.
            vector.addElement(ItemFactory.createLabeledValue(this.userNameAt(i2), this.describeCommentAt(i2), null, i2, this));
         }

         // with a known total, page by it; otherwise a full page suggests more
         if (super.totalItems != -1L) {
            // With 40 comments, page 2 shows Next because 40 > 30, but page 3 does not because 40
            // > 45 is false.
            if (super.totalItems > (long)(15 * super.currentPage)) {
               vector.addElement(ItemFactory.createNextButton(this));
            }
         } else if (super.pendingObjects.length >= 15) {
            vector.addElement(ItemFactory.createNextButton(this));
         }
      } else {
         if (super.currentPage > 1) {
            vector.addElement(ItemFactory.createPreviousButton(this));
         }

         vector.addElement(ItemFactory.createHeader(Localization.translate("No Comments")));
      }

      if (vector.size() > 0) {
         ListItem[] listItem = new ListItem[vector.size()];
         vector.copyInto(listItem);
         super.itemList = new ItemList(i[0], i[1], i[2], i[3], 0, 1, listItem);
         this.setItemList(super.itemList);
      }

   }

   /**
    * Resets the title and labels the soft keys Reload and Back each time the screen stops.
    */
   public final void onStop() {
      MainScreen mainScreen = MainScreen.getInstance();
      mainScreen.setSpinnerVisible(false);
      super.title = Localization.translate("Note Comments");
      mainScreen.setTitle(this.getTitle(super.title, 15));
      mainScreen.setSoftKeyLabels(Localization.translate("Reload"), Localization.translate("Back"));
      super.onStop();
   }

   /**
    * Finds the acted-on comment by identity in pendingObjects and rewrites the sub-label of the
    * list item at that index: "DELETED" with kind 1, or the normal description with kind 0. It
    * then relayouts the list and returns after the first match.
    */
   private void refreshCommentItem() {
      if (super.pendingObjects != null && super.currentItem != null && super.itemList != null) {
         for(int i = 0; i < super.pendingObjects.length; ++i) {
            if (super.pendingObjects[i] == super.currentItem) {
               ListItem listItem = super.itemList.getItem(i);
               if (listItem != null && listItem instanceof BaseView) {
                  BaseView baseView = (BaseView)listItem;
                  if (((NoteComment)super.currentItem).deleted) {
                     baseView.subLabel.name = Localization.translate("DELETED");
                     baseView.subLabel.kind = 1;
                  } else {
                     baseView.subLabel.name = this.describeCommentAt(i);
                     baseView.subLabel.kind = 0;
                  }

                  baseView.updateVisibility();
                  baseView.onAction();
                  super.itemList.relayout();
                  return;
               }

               return;
            }
         }

      }
   }

   public final void onBytesReceived(String streamId, byte[] bytes) {
      // On page one, a "29" reply asks for a single comment at offset 0 and sets commentAdded; on
      // later pages it only logs a notice.
      if (streamId.equals("29")) {
         // on the first page, fetch the newest comment to show it right away
         if (super.currentPage == 1) {
            ApiClient.getInstance().getNoteComments(this.noteRef.ownerId, this.noteRef.noteId, 1, 0, this);
            this.commentAdded = true;
         } else {
            MainScreen.getInstance().appendLog(Localization.translate("Your comment has been added"), 0, this);
         }

      } else if (streamId.equals("REQUEST_GET_PROFILES_FULL")) {
         // Parses the user and opens a ProfileScreen for them; when parsing yields null, only the
         // spinner is hidden.
         User user = JsonParser.parseUserFullInfo(new String(bytes));
         MainScreen.getInstance().setSpinnerVisible(false);
         if (user != null) {
            ProfileScreen profileScreen = new ProfileScreen(user);
            Navigator.push(profileScreen, true);
         }

      } else {
         Hashtable hashtable;
         if (streamId.equals("28")) {
            hashtable = JsonParser.parseNoteCommentsData(new String(bytes));
            // A reply that arrives after posting is merged into this screen; a count that fails to
            // parse leaves totalItems as it was.
            if (this.commentAdded) {
               this.commentAdded = false;
               if (hashtable != null) {
                  // Only the first comment and the first user of the reply are used. They go to
                  // setStartPath and setCurrentComponent before the list and the title are
                  // rebuilt.
                  NoteComment noteComment = ((NoteComment[])hashtable.get("data"))[0];
                  User user = ((User[])hashtable.get("users"))[0];

                  try {
                     super.totalItems = Long.parseLong((String)hashtable.get("count"));
                  } catch (Exception e) {
                  }

                  this.setStartPath(noteComment);
                  this.setCurrentComponent(user);
                  this.clearChildren();
                  MainScreen.getInstance().setTitle(this.getTitle(super.title, 15));
               }
            } else {
               // A page reply builds a fresh screen for targetPage that carries over param,
               // context and noteRef. Navigator.navigate gets the page difference, for example 1
               // when going from page 2 to page 3. If parsing returns null, the new screen has no
               // comments and shows No Comments.
               NoteCommentsScreen noteCommentsScreen = new NoteCommentsScreen();
               noteCommentsScreen.currentPage = super.targetPage;
               noteCommentsScreen.currentParam = super.currentParam;
               noteCommentsScreen.currentContext = super.currentContext;
               noteCommentsScreen.noteRef = this.noteRef;
               if (hashtable != null) {
                  noteCommentsScreen.pendingObjects = (NoteComment[])hashtable.get("data");
                  noteCommentsScreen.params = (User[])hashtable.get("users");

                  try {
                     noteCommentsScreen.totalItems = Long.parseLong((String)hashtable.get("count"));
                  } catch (Exception e) {
                  }
               }

               Navigator.navigate(noteCommentsScreen, super.targetPage - super.currentPage, true);
            }

         } else if (streamId.equals("31") && JsonParser.isResponseSuccess(new String(bytes))) {
            // A successful delete reply flags the comment in currentItem, redraws its row and
            // clears currentItem; the spinner is hidden whether or not currentItem was set.
            if (super.currentItem != null) {
               ((NoteComment)super.currentItem).deleted = true;
               this.refreshCommentItem();
               super.currentItem = null;
            }

            MainScreen.getInstance().setSpinnerVisible(false);
         } else if (streamId.equals("32") && JsonParser.isResponseSuccess(new String(bytes))) {
            // Works like delete but clears the flag, so the row shows its normal text again.
            if (super.currentItem != null) {
               ((NoteComment)super.currentItem).deleted = false;
               this.refreshCommentItem();
               super.currentItem = null;
            }

            MainScreen.getInstance().setSpinnerVisible(false);
         } else if (streamId == "REQUEST_GET_LIKES") {
            // Builds a likes screen for this note; it is pushed even when the reply does not
            // parse, just without users or a count.
            LikesRequest likesRequest = new LikesRequest();
            likesRequest.likes = new Likes();
            likesRequest.likes.fifth = "note";
            likesRequest.likes.fourth = this.noteRef.noteId;
            likesRequest.likes.third = this.noteRef.ownerId;
            if ((hashtable = JsonParser.parseLikesData(new String(bytes))) != null) {
               likesRequest.params = (User[])hashtable.get("users");

               try {
                  likesRequest.totalItems = Long.parseLong((String)hashtable.get("count"));
               } catch (Exception e) {
               }
            }

            Navigator.push(likesRequest, true);
         } else {
            // Any other id, or a delete or restore reply that is not a success, only hides the
            // spinner.
            MainScreen.getInstance().setSpinnerVisible(false);
         }
      }
   }

   /**
    * Fetches 15 comments starting at offset (currentPage - direction) * 15; with currentPage 2 and
    * direction 1, the offset is 15.
    */
   protected final void onStateChanged(int direction) {
      MainScreen.getInstance().setSpinnerVisible(true);
      ApiClient.getInstance().getNoteComments(this.noteRef.ownerId, this.noteRef.noteId, 15, (super.currentPage - direction) * 15, this);
   }

   /**
    * The superclass handles its own rows first, and only items it leaves unhandled reach these
    * cases. Always returns true.
    */
   public final boolean handleItem(ListItem menuItem) {
      if (!super.handleItem(menuItem)) {
         int id;
         if ((id = menuItem.tag) == -5) {
            // Add Comment opens a NavigationScreen in mode 4 for this note, with this screen as
            // its listener.
            NavigationScreen navigationScreen = new NavigationScreen();
            navigationScreen.mode = 4;
            navigationScreen.note = this.noteRef;
            navigationScreen.listener = this;
            Navigator.push(navigationScreen, true);
         } else if (id == -4) {
            MainScreen.getInstance().setSpinnerVisible(true);
            // Requests the first 15 likes of this note, with "note" as the item type.
            ApiClient.getInstance().getLikes(this.noteRef.noteId, "note", this.noteRef.ownerId, null, 0, 15, this);
         } else if (super.pendingObjects != null && id >= 0 && id < super.pendingObjects.length) {
            // A comment row calls setSoftKeyLabels with the row's centre coordinates.
            MainScreen.getInstance().setSoftKeyLabels(menuItem.getCenterX(), menuItem.getCenterY());
         }
      }

      return true;
   }

   /**
    * Rebuilds the commands for the highlighted row: Delete or Undo depending on the comment's
    * deleted flag, plus Profile for any comment. currentItem is set to that comment, or to null
    * when no comment row is selected.
    */
   public final MenuCommand[] getCommands() {
      this.reloadItems();
      MenuCommand deleteCommand = new MenuCommand(Localization.translate("Delete"), MenuCommand.ID_DELETE);
      MenuCommand undeleteCommand = new MenuCommand(Localization.translate("Undo"), MenuCommand.ID_UNDO);
      MenuCommand profileCommand = new MenuCommand(Localization.translate("Profile"), MenuCommand.ID_PROFILE);
      NoteComment noteComment = null;
      if (super.itemList != null && super.itemList.getSelectedMenuItem() instanceof BaseView) {
         int curChoice;
         if ((curChoice = super.itemList.getSelectedMenuItem().tag) >= 0 && super.pendingObjects != null && curChoice < super.pendingObjects.length) {
            noteComment = (NoteComment)super.pendingObjects[curChoice];
         }
      }

      if (noteComment != null) {
         // only the note's owner or the comment's author may delete or restore it
         if (this.noteRef.ownerId.equals(ApiClient.getInstance().getUserId()) || noteComment.authorId.equals(ApiClient.getInstance().getUserId())) {
            if (noteComment.deleted) {
               this.addCommand(undeleteCommand);
            } else {
               this.addCommand(deleteCommand);
            }
         }

         this.addCommand(profileCommand);
      }

      super.currentItem = noteComment;
      return super.getCommands();
   }

   /**
    * Each command re-reads the highlighted row, stores its comment in currentItem, shows the
    * spinner and sends the request; delete and undo pass the comment id and the author id.
    */
   public final void onCommandChanged(MenuCommand cmd) {
      if (cmd.id == MenuCommand.ID_DELETE) {
         if (super.itemList != null && super.itemList.getSelectedMenuItem() instanceof BaseView) {
            int curChoice;
            if ((curChoice = super.itemList.getSelectedMenuItem().tag) >= 0 && curChoice < super.pendingObjects.length) {
               super.currentItem = super.pendingObjects[curChoice];
               MainScreen.getInstance().setSpinnerVisible(true);
               ApiClient.getInstance().deleteNoteComment(((NoteComment)super.currentItem).id, ((NoteComment)super.currentItem).authorId, this);
            }
         }
      } else if (cmd.id == MenuCommand.ID_UNDO) {
         if (super.itemList != null && super.itemList.getSelectedMenuItem() instanceof BaseView) {
            int curChoice;
            if ((curChoice = super.itemList.getSelectedMenuItem().tag) >= 0 && curChoice < super.pendingObjects.length) {
               super.currentItem = super.pendingObjects[curChoice];
               MainScreen.getInstance().setSpinnerVisible(true);
               ApiClient.getInstance().restoreNoteComment(((NoteComment)super.currentItem).id, ((NoteComment)super.currentItem).authorId, this);
            }
         }
      } else if (cmd.id == MenuCommand.ID_PROFILE && super.itemList != null && super.itemList.getSelectedMenuItem() instanceof BaseView) {
         int curChoice;
         if ((curChoice = super.itemList.getSelectedMenuItem().tag) >= 0 && curChoice < super.pendingObjects.length) {
            super.currentItem = super.pendingObjects[curChoice];
            MainScreen.getInstance().setSpinnerVisible(true);
            // Requests the full profile of the comment's author.
            ApiClient.getInstance().getFullProfile(((NoteComment)super.currentItem).authorId, this);
         }
      }

   }

   /**
    * Drops the note reference before the superclass tears the screen down.
    */
   public final void destroy() {
      this.noteRef = null;
      super.destroy();
   }
}
