/*
 * Runs a form for uploading a document, a profile photo or up to five photos to an album, chosen
 * by uploadType. Each upload takes two rounds through the API. startUpload first asks for an
 * upload server address, and onResponse stores it and calls startUpload again to post the files.
 * The post reply is parsed and passed to a save call. The save reply clears every file slot and
 * reports success. The file slots, the server address and the last browse path are kept across
 * uploads, and the progress sprite stays visible from each request until its reply or error
 * arrives.
 */
package unnamed;

import com.vk.main.Strings;
import com.vk.main.M2CScreen;
import java.util.Vector;

public class UploadScreen extends BaseScreen implements ActionHandler, ItemHandler, ItemActionListener
{
  /**
   * Picks the form layout, the title, the server request and the save call: 0 is a document, 1 is
   * photos to an album (album required) and 2 is a profile photo; any other value builds no list.
   */
  public int   uploadType;
  public Album album;
  
  /**
   * Five file slots, filled from the file browser; gaps are allowed, and the slot count bounds
   * both the valid link kinds and countFiles.
   */
  private PickerResult[] selectedFiles;
  /**
   * Slot that the next browser result is written into; it stays -1 until a browser is opened, and
   * onResult with -1 clears every slot instead.
   */
  private int    selectedIndex = -1;
  /**
   * Once an address is parsed it is never reset, so later uploads from this screen skip the server
   * request and post straight away.
   */
  private String uploadServer;
  /**
   * altPath of the last picked file, reused as the browser's starting path so the next pick opens
   * there.
   */
  private String serverHash;
  /**
   * File count of the last post, added to the album size once the photos are saved.
   */
  private int uploadCount = 0;
  
  private ItemList fileList;
  
  public UploadScreen()
  {
    selectedFiles = new PickerResult[5];
  }
  
  /**
   * Builds the form widgets for the current upload type.
   */
  public void destroyItems()
  {
    // The parent runs first, then the list is rebuilt from the current slots so that names already
    // picked reappear.
    super.destroyItems();
    final M2CScreen ms = M2CScreen.getInstance();
    
    final int[] cp = ms.getContentBounds();
    
    final Vector fileWidgets = new Vector();
    
    // Every file row gets its own caption instance, even though all five captions read the same.
    final MessageItem fileHeader  = ItemFactory.createCaption(Strings.translate("File") + ":");
    final MessageItem fileHeader2 = ItemFactory.createCaption(Strings.translate("File") + ":");
    final MessageItem fileHeader3 = ItemFactory.createCaption(Strings.translate("File") + ":");
    final MessageItem fileHeader4 = ItemFactory.createCaption(Strings.translate("File") + ":");
    final MessageItem fileHeader5 = ItemFactory.createCaption(Strings.translate("File") + ":");
    
    final MessageItem albumHeader = ItemFactory.createCaption(Strings.translate("Album") + ":");
    
    String albumTitle = "";
    if (album != null)
    {
      albumTitle = TextMeasurer.stripHtml(album.title);
    }
    
    // Kind -5 lies outside the slot range, so isSelectable opens no browser for this link.
    final TextInputItem albumItem = ItemFactory.createSimpleLink(albumTitle, Strings.translate("Select Album") + ":", -5, this);
    
    final String caption = Strings.translate("Select File") + ":";
    // Kinds 0 to 4 are the slot indexes that isSelectable later reads back from the link.
    final TextInputItem fileItem  = ItemFactory.createSimpleLink(selectedFiles[0] != null ? selectedFiles[0].name : "", caption, 0, this);
    
    final TextInputItem fileItem2 = ItemFactory.createSimpleLink(selectedFiles[1] != null ? selectedFiles[1].name : "", caption, 1, this);
    final TextInputItem fileItem3 = ItemFactory.createSimpleLink(selectedFiles[2] != null ? selectedFiles[2].name : "", caption, 2, this);
    final TextInputItem fileItem4 = ItemFactory.createSimpleLink(selectedFiles[3] != null ? selectedFiles[3].name : "", caption, 3, this);
    final TextInputItem fileItem5 = ItemFactory.createSimpleLink(selectedFiles[4] != null ? selectedFiles[4].name : "", caption, 4, this);
    
    if (uploadType == 0)
    {
      fileWidgets.addElement(fileHeader);
      fileWidgets.addElement(fileItem);
    }
    else
    if (uploadType == 1)
    {
      fileWidgets.addElement(albumHeader);
      fileWidgets.addElement(albumItem);
      
      fileWidgets.addElement(fileHeader);
      fileWidgets.addElement(fileItem);
      
      fileWidgets.addElement(fileHeader2);
      fileWidgets.addElement(fileItem2);  
      
      fileWidgets.addElement(fileHeader3);
      fileWidgets.addElement(fileItem3);  
      
      fileWidgets.addElement(fileHeader4);
      fileWidgets.addElement(fileItem4);  
      
      fileWidgets.addElement(fileHeader5);
      fileWidgets.addElement(fileItem5);  
    }
    else
    if (uploadType == 2)
    {
      fileWidgets.addElement(fileHeader);
      fileWidgets.addElement(fileItem);
    }
    
    // With an unknown uploadType nothing is added, no list is built, and none of the select
    // branches below run.
    if (fileWidgets.size() > 0)
    {
      ListItem[] widgetArray = new ListItem[fileWidgets.size()];
      fileWidgets.copyInto(widgetArray);
      
      fileList = new ItemList(cp[0], cp[1], cp[2], cp[3], 6, widgetArray);
      addItem(this.fileList);
    }
    
    if (uploadType == 0)
    {
      fileList.select(fileItem);
    }
    else
    if (uploadType == 2)
    {
      fileList.select(fileItem);
    }
    else
    if (uploadType == 1)
    {
      // Photo uploads start focused on the album link because an album must be set before any file
      // can be sent.
      fileList.select(albumItem);
    }
  }
  
  public final void onKeyEvent(final int kc)
  {
    switch (kc)
    {
      // Key code -6 sends the form and -7 pops this screen; other codes go to the parent handler.
      case -6:
        startUpload();
        break;
      case -7:
        Navigator.pop(true);
        break;
      default:
        super.onKeyEvent(kc);
    }
  }
  
  /**
   * Requests an upload server first if none is known, otherwise posts the selected files.
   */
  private void startUpload()
  {
    if (uploadType == 0) // document
    {
      // Only slot 0 is checked here because the document and profile photo forms show a single
      // file link.
      if (selectedFiles[0] == null)
      {
        M2CScreen.getInstance().showDialog(Strings.translate("Please select a file"), 0, null);
      }
      else
      {
        if (uploadServer == null)
        {
          M2CScreen.getInstance().setSpriteVisible(true);
          // The reply arrives in onResponse, which stores uploadServer and calls startUpload
          // again, so the same checks run twice.
          VkApi.getInstance().getDocsUploadServer(this);
        }
        else
        {
          // Set before posting so that the count is known when the save reply comes in.
          uploadCount = 1;
          
          M2CScreen.getInstance().setSpriteVisible(true);
          VkApi.getInstance().postFile(uploadServer, selectedFiles[0], "file", "REQUEST_UPLOAD_DOCUMENT", this);
        }
      }
      
    }
    else
    if (uploadType == 2) // profile photo
    {
      if (selectedFiles[0] == null)
      {
        M2CScreen.getInstance().showDialog(Strings.translate("Please select a file"), 0, null);
      }
      else
      {
        if (uploadServer == null)
        {
          M2CScreen.getInstance().setSpriteVisible(true);
          VkApi.getInstance().getProfilePhotoUploadServer(this);
        }
        else
        {
          uploadCount = 1;
          
          M2CScreen.getInstance().setSpriteVisible(true);
          VkApi.getInstance().postFile(uploadServer, selectedFiles[0], "photo", "REQUEST_UPLOAD_PROFILE_PHOTO", this);
        }
      }
      
    }
    else
    if (uploadType == 1) // photos
    {
      if (album == null)
      {
        M2CScreen.getInstance().showDialog(Strings.translate("Please select an album"), 0, null);
      }
      else
      {
        // Counts the filled slots, since any of the five may be empty. For example, slots 0 and 3
        // filled gives 2.
        final int fileCount = countFiles();
        if (fileCount <= 0)
        {
          M2CScreen.getInstance().showDialog(Strings.translate("Please select a file"), 0, null);
        }
        else
        {
          if (uploadServer == null)
          {
            M2CScreen.getInstance().setSpriteVisible(true);
            VkApi.getInstance().getPhotosUploadServer(album.albumId, null, this);
          }
          else
          {
            uploadCount = fileCount;
            
            M2CScreen.getInstance().setSpriteVisible(true);
            // The whole array is passed, null slots included, while uploadCount holds only the
            // filled count.
            VkApi.getInstance().postFiles(uploadServer, selectedFiles, "file", "REQUEST_UPLOAD_IMAGES_TO_ALBUM", this);
          }
        }
      }
    }
  }
  
  private int countFiles()
  {
    int fileCount = 0;
    for (int i = 0; i < selectedFiles.length; i++)
    {
      if (selectedFiles[i] != null)
      {
        fileCount++;
      }
    }
    return fileCount;
  }
  
  public final void onSelect(final TextInputItem widget)
  {
  }

  /**
   * Opens the file browser for the file slot of the given item.
   */
  public final boolean isSelectable(final TextInputItem val)
  {
    // Link kinds 0 to 4 map to slots; the album link's -5 falls through, and false is returned
    // either way.
    if (val.kind >= 0 && val.kind < selectedFiles.length)
    {
      this.selectedIndex = val.kind;
      
      FileBrowser filesTree = new FileBrowser();
      filesTree.listener = this;
      
      // With no earlier pick, the browser keeps its own start path and is not reloaded.
      if (serverHash != null)
      {
        filesTree.currentPath = serverHash;
        filesTree.reload();
      }
      
      Navigator.push(filesTree, true);
    }
    
    return false;
  }

  public final boolean isActivatable(TextInputItem widget)
  {
    return true;
  }

  public final void onResult(Object result, int keyCode)
  {
    // Only results with code 32 are stored, the same single code that accepts reports.
    if (keyCode == 32)
    {
      setFileAt((PickerResult)result, selectedIndex);
    }
  }

  public final boolean accepts(final int kc)
  {
    if (kc == 32)
    {
      return true;
    }
    
    return false;
  }
  
  /**
   * Stores the file in the given slot; index -1 clears all slots.
   */
  private void setFileAt(final PickerResult file, final int index)
  {
    if (index >= 0 && index < selectedFiles.length)
    {
      // A null file empties the slot and blanks its text, without touching serverHash.
      selectedFiles[index] = file;
      
      // The entry is looked up by list position using the slot index, so its text and refresh
      // follow whatever item sits at that position.
      TextInputItem w = (TextInputItem)fileList.getItem(index);
      if (w != null)
      {
        if (selectedFiles[index] == null)
        {
          w.text = "";
          w.refresh();
        }
        else
        {
          serverHash = selectedFiles[index].altPath;
          
          w.text = selectedFiles[index].name;
          w.refresh();
        }
      }
    }
    else
    {
      // Clearing goes through every slot and blanks each list entry at the matching position; any
      // other out-of-range index is ignored.
      if (index == -1)
      {
        for (int i = 0; i < selectedFiles.length; i++)
        {
          selectedFiles[i] = null;
          
          TextInputItem w = (TextInputItem)fileList.getItem(i);
          if (w != null)
          {
            w.text = "";
            w.refresh();
          }
        }
      }
    }
  }
  
  public final void onShow()
  {
    final M2CScreen ms = M2CScreen.getInstance();
    // Hides any progress sprite left over from a previous request before the screen is shown.
    ms.setSpriteVisible(false);
    
    String title = Strings.translate("File Upload");
    if (uploadType == 0)
    {
      title = Strings.translate("Document Upload");
    }
    else
    if (uploadType == 1)
    {
      title = Strings.translate("Photos Upload");
    }
    else
    if (uploadType == 2)
    {
      title = Strings.translate("Photo Upload");
    }
    
    ms.setTitle(title);
    ms.setKeyIcons(Command2.SEND, Command2.BACK);
    
    super.onShow();
  }
  
  public final void onError(String method, ErrorInfo output)
  {
    M2CScreen.getInstance().setSpriteVisible(false);
    // Every API failure lands here, hiding the sprite and showing the translated error text as a
    // type 1 dialog.
    M2CScreen.getInstance().showDialog(Strings.translate(output.getText()), 1, null);
  }

  public final void onResponse(String method, byte[] o)
  {
    if (method.equals("REQUEST_UPLOAD_DOCUMENT") == true)
    {
      // The reply bytes are decoded with the platform default charset before parsing.
      String serverResponse = new String(o);
      String file = ResponseParser.getFile(serverResponse);
      if (file != null)
      {
        // The sprite stays visible, since the save call's reply will arrive later under a separate
        // method name.
        VkApi.getInstance().saveDoc(file, this);
      }
      else
      {
        M2CScreen.getInstance().setSpriteVisible(false);

        // A parsed server error message is preferred; the generic upload error is shown only when
        // none is found.
        String err = ResponseParser.getError(serverResponse);
        if (err == null)
        {
          M2CScreen.getInstance().showDialog(Strings.translate("File(s) upload error"), 1, null);
        }
        else
        {
          M2CScreen.getInstance().showDialog(Strings.translate(err), 1, null);
        }
      }
    }
    else
    if (method.equals("REQUEST_UPLOAD_PROFILE_PHOTO") == true)
    {
      String serverResponse = new String(o);
      DataRecordA resp = ResponseParser.getImagesUploadResponse(serverResponse);
      if (resp != null)
      {
        // Three fields of the parsed upload record are passed on to the profile photo save call.
        VkApi.getInstance().saveProfilePhoto(resp.first, resp.fifth, resp.fourth, this);
      }
      else
      {
        M2CScreen.getInstance().setSpriteVisible(false);

        String err = ResponseParser.getError(serverResponse);
        if (err == null)
        {
          M2CScreen.getInstance().showDialog(Strings.translate("File(s) upload error"), 1, null);
        }
        else
        {
          M2CScreen.getInstance().showDialog(Strings.translate(err), 1, null);
        }
      }
    }
    else
    if (method.equals("REQUEST_UPLOAD_IMAGES_TO_ALBUM") == true)
    {
      String serverResponse = new String(o);
      DataRecordA resp = ResponseParser.getImagesUploadResponse(serverResponse);
      if (resp != null)
      {
        // Four record fields are passed on for the album save, with null in the fifth argument
        // position.
        VkApi.getInstance().savePhotos(resp.third, resp.first, resp.second, resp.fourth, null, this);
      }
      else
      {
        M2CScreen.getInstance().setSpriteVisible(false);

        String err = ResponseParser.getError(serverResponse);
        if (err == null)
        {
          M2CScreen.getInstance().showDialog(Strings.translate("File(s) upload error"), 1, null);
        }
        else
        {
          M2CScreen.getInstance().showDialog(Strings.translate(err), 1, null);
        }
      }
    }
    else
    if (method.equals("REQUEST_GET_DOCUMENTS_UPLOAD_SERVER") == true)
    {
      M2CScreen.getInstance().setSpriteVisible(false);
      
      // A reply without a usable address leaves uploadServer null, so the next send will request a
      // server again.
      uploadServer = ResponseParser.getUploadUrl(new String(o));
      if (uploadServer == null)
      {
        M2CScreen.getInstance().showDialog(Strings.translate("File(s) upload error"), 1, null);
      }
      else
      {
        // Re-entering startUpload now takes the posting branch, because uploadServer is set.
        startUpload();
      }
    }
    else
    if (method.equals("REQUEST_GET_PROFILE_PHOTO_UPLOAD_SERVER") == true)
    {
      M2CScreen.getInstance().setSpriteVisible(false);
      
      uploadServer = ResponseParser.getUploadUrl(new String(o));
      if (uploadServer == null)
      {
        M2CScreen.getInstance().showDialog(Strings.translate("File(s) upload error"), 1, null);
      }
      else
      {
        startUpload();
      }
    }
    else
    if (method.equals("REQUEST_GET_PHOTOS_UPLOAD_SERVER") == true)
    {
      M2CScreen.getInstance().setSpriteVisible(false);
      
      uploadServer = ResponseParser.getUploadUrl(new String(o));
      if (uploadServer == null)
      {
        M2CScreen.getInstance().showDialog(Strings.translate("File(s) upload error"), 1, null);
      }
      else
      {
        startUpload();
      }
    }
    else
    if (method.equals("REQUEST_SAVE_DOCUMENT") == true)
    {
      // Index -1 clears all five slots and their entries, so a second send needs new picks.
      setFileAt(null, -1);
      M2CScreen.getInstance().setSpriteVisible(false);
      M2CScreen.getInstance().showDialog(Strings.translate("File(s) uploaded successfully"), 0, null);

      if (uploadType == 0)
      {
        // Focus returns to the first list entry after a successful document upload.
        fileList.select(fileList.getItem(0));
      }
    }
    else
    if (method.equals("REQUEST_SAVE_PHOTOS") == true)
    {
      setFileAt(null, -1);
      M2CScreen.getInstance().setSpriteVisible(false);
      M2CScreen.getInstance().showDialog(Strings.translate("File(s) uploaded successfully"), 0, null);

      if (uploadType == 1)
      {
        fileList.select(fileList.getItem(0));
        
        if (album != null)
        {
          try
          {
            // The album size is kept as text. For example, "12" plus an uploadCount of 3 becomes
            // "15"; if it does not parse, the exception is swallowed and the size is left
            // unchanged.
            long size = Long.parseLong(album.size);
            
            size = size + uploadCount;
            
            album.size = "" + size;
          }
          catch (Exception e)
          {
          }
        }
      }
    }
    else
    if (method.equals("REQUEST_SAVE_PROFILE_PHOTO") == true)
    {
      setFileAt(null, -1);
      M2CScreen.getInstance().setSpriteVisible(false);
      M2CScreen.getInstance().showDialog(Strings.translate("File(s) uploaded successfully"), 0, null);

      fileList.select(fileList.getItem(0));
    }
    else
    {
      // Replies to any other method only hide the sprite.
      M2CScreen.getInstance().setSpriteVisible(false);
    }
  }
  
}
