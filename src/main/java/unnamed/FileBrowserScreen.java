/*
 * Lets the user browse a file tree and pick a file or a folder, then passes the choice to a
 * ResultHandler. Moving to another folder changes currentPath and calls reloadDirectory, which
 * hands the work to a new FileListLoader. The static accessors at the end let other package code
 * read and store the loaded entries, and clearChildren rebuilds the visible list from them.
 * handleItem opens folders, while the select key in onKeyEvent delivers an entry to the chooser
 * and returns to it.
 */
package unnamed;

import com.vk.main.ImageCache;
import com.vk.main.Localization;
import com.vk.main.MainScreen;
import com.vk.main.Platform;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class FileBrowserScreen extends DetailScreen implements AlertListener2 {
   private ItemList fileList;
   /**
    * 1 picks files and 0 picks folders; onStop chooses the title from it, and onKeyEvent checks it
    * before accepting an entry.
    */
   public int selectionMode = 1;
   /**
    * FileEntry objects for the current folder; a row's position here is the index its list row
    * carries as its tag.
    */
   private Vector entries;
   /**
    * "/" stands for the top level, where an entry's name becomes the whole path; deeper paths keep
    * a trailing slash.
    */
   public String currentPath = "/";
   private String startPath = "/";
   private String title;
   /**
    * Receives the chosen FileEntry; when it is also a DetailScreen, the browser pops back to it
    * afterwards.
    */
   public ResultHandler chooser;
   private WrappedTextField pathItem;

   public FileBrowserScreen() {
      // Starts loading the top-level listing at once, since currentPath begins as "/".
      this.reloadDirectory();
   }

   public final void reloadDirectory() {
      (new FileListLoader(this)).start();
   }

   /**
    * Rebuilds the list as a caption showing currentPath (tag -2, so it never matches an entry
    * index) followed by one row per entry. Each row's icon is chosen by the folder flag first,
    * then by whether the name is an image, audio or video file, and otherwise a generic file icon
    * is used.
    */
   public final void clearChildren() {
      super.clearChildren();
      MainScreen mainScreen = MainScreen.getInstance();
      int[] i = mainScreen.getContentBounds();
      Vector vector = new Vector();
      this.pathItem = ItemFactory.createCaption(this.currentPath);
      this.pathItem.tag = -2;
      this.pathItem.truncateAtEnd = 0;
      vector.addElement(this.pathItem);
      MenuItem firstItem = null;
      if (this.entries != null) {
         for(int index = 0; index < this.entries.size(); ++index) {
            Image image;
            FileEntry fileEntry = (FileEntry)this.entries.elementAt(index);
            if (fileEntry.isDirectory) {
               image = fileEntry.isRoot ? ImageCache.getImage(ImageCache.ICON_FOLDER) : ImageCache.getImage(ImageCache.ICON_FOLDER);
            } else if (Platform.isImageFile(fileEntry.name)) {
               image = ImageCache.getImage(ImageCache.ICON_IMAGE);
            } else if (Platform.isAudioFile(fileEntry.name)) {
               image = ImageCache.getImage(ImageCache.ICON_AUDIO);
            } else if (Platform.isVideoFile(fileEntry.name)) {
               image = ImageCache.getImage(ImageCache.ICON_VIDEO);
            } else {
               image = ImageCache.getImage(ImageCache.ICON_FILE);
            }

            MenuItem menuItem = new MenuItem(fileEntry.name, image, index, this);
            vector.addElement(menuItem);
            // Focus starts on the first entry rather than on the path caption.
            if (index == 0) {
               firstItem = menuItem;
            }
         }
      }

      if (vector.size() > 0) {
         ListItem[] listItem = new ListItem[vector.size()];
         vector.copyInto(listItem);
         this.fileList = new ItemList(i[0], i[1], i[2], i[3], 0, listItem);
         this.setItemList(this.fileList);
         if (firstItem != null) {
            this.fileList.setCurrentComponent(firstItem);
         }

      } else {
         vector.addElement(ItemFactory.createHeader(Localization.translate("No Files")));
         ListItem[] listItem = new ListItem[vector.size()];
         vector.copyInto(listItem);
         this.fileList = new ItemList(i[0], i[1], i[2], i[3], 0, listItem);
         this.setItemList(this.fileList);
      }
   }

   /**
    * Sets the title from selectionMode and labels the soft keys Select and Back, but only when
    * MainScreen reports no screen open.
    */
   public final void onStop() {
      MainScreen mainScreen = MainScreen.getInstance();
      mainScreen.setSpinnerVisible(false);
      if (this.selectionMode == 1) {
         this.title = Localization.translate("Select File");
      } else if (this.selectionMode == 0) {
         this.title = Localization.translate("Select Folder");
      }

      mainScreen.setTitle(this.title);
      if (!MainScreen.getInstance().isScreenOpen()) {
         mainScreen.setSoftKeyLabels(Localization.translate("Select"), Localization.translate("Back"));
      }

      super.onStop();
   }

   /**
    * Key -7 leaves the browser and key -6 tries to deliver the highlighted entry to the chooser;
    * every other key goes to the superclass.
    */
   public final void onKeyEvent(int i) {
      FileEntry fileEntry;
      ListItem listItem;
      switch(i) {
      case -7:
         Navigator.pop(true);
         break;
      case -6:
         if (this.fileList != null && this.fileList.getSelectedMenuItem() != null && (listItem = this.fileList.getSelectedMenuItem()) instanceof BaseView) {
            int curChoice;
            // The tag must be a valid index into entries, which rules out the path caption.
            if ((curChoice = listItem.tag) >= 0 && this.entries != null && curChoice < this.entries.size()) {
               fileEntry = (FileEntry)this.entries.elementAt(curChoice);
               if (!fileEntry.name.equals("[..]")) {
                  // directories end with "/": folder mode accepts only them, file mode only the rest
                  if (fileEntry.name.endsWith("/") && this.selectionMode == 0 || !fileEntry.name.endsWith("/") && this.selectionMode == 1) {
                     // The chooser gets the entry only if wantsKey(32) agrees, and onResult runs
                     // before the pop back to the chooser.
                     if (this.chooser != null && this.chooser.wantsKey(32)) {
                        this.chooser.onResult(fileEntry, 32);
                        if (this.chooser instanceof DetailScreen) {
                           Navigator.popTo((DetailScreen)this.chooser, true);
                           break;
                        }
                     }
                  }
               } else if (this.selectionMode == 0 && this.chooser != null && this.chooser.wantsKey(32)) {
                  // "[..]" in folder mode selects the current folder
                  fileEntry = new FileEntry();
                  fileEntry.isDirectory = true;
                  fileEntry.path = this.currentPath;
                  this.chooser.onResult(fileEntry, 32);
                  if (this.chooser instanceof DetailScreen) {
                     Navigator.popTo((DetailScreen)this.chooser, true);
                  }
               }
            }
         }
         break;
      default:
         super.onKeyEvent(i);
      }

   }

   /**
    * Opening a folder or "[..]" changes currentPath and reloads the listing; file rows do nothing
    * here because files are chosen with the select key. Always returns true.
    */
   public final boolean handleItem(ListItem item) {
      if (item instanceof BaseView) {
         int curChoice;
         if ((curChoice = item.tag) >= 0 && this.entries != null && curChoice < this.entries.size()) {
            FileEntry fileEntry;
            if ((fileEntry = (FileEntry)this.entries.elementAt(curChoice)).name.endsWith("/") || fileEntry.name.equals("[..]")) {
               String s = fileEntry.name;
               if (this.currentPath.equals("/")) {
                  this.currentPath = s;
               } else if (s.equals("[..]")) {
                  // go up to the parent folder, skipping the trailing slash
                  int i;
                  // Searching from the character before the trailing slash finds the parent's
                  // slash: "E:/Photos/" gives "E:/", while "E:/" finds none and goes back to "/".
                  if ((i = this.currentPath.lastIndexOf(47, this.currentPath.length() - 2)) != -1) {
                     this.currentPath = this.currentPath.substring(0, i + 1);
                  } else {
                     this.currentPath = "/";
                  }
               } else {
                  // Folder names carry their own trailing slash, so "E:/" plus "Photos/" gives
                  // "E:/Photos/".
                  this.currentPath = new StringBuffer().append(this.currentPath).append(s).toString();
               }

               this.reloadDirectory();
            }
         }
      }

      return true;
   }

   /**
    * Static accessors that let other package classes read and replace the private entries and
    * start path; each setter returns the value it stored.
    */
   static Vector setEntries(FileBrowserScreen screen, Vector vector) {
      return screen.entries = vector;
   }

   static Vector getEntries(FileBrowserScreen screen) {
      return screen.entries;
   }

   static String setStartPath(FileBrowserScreen screen, String s) {
      return screen.startPath = s;
   }

   static String getStartPath(FileBrowserScreen screen) {
      return screen.startPath;
   }
}
