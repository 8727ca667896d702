package unnamed;

import java.util.Vector;

public final class UploadForm extends UiContainer implements ResultHandler, ListListener, ResponseListener
{
  public int   uploadType;
  public Album album;
  
  private UserBrief[] selectedFiles;
  private int    selectedIndex = -1;
  private String uploadServer;
  private String serverHash;
  private int uploadCount = 0;
  
  private ItemList2 fileList;
  
  public UploadForm()
  {
    selectedFiles = new UserBrief[5];
  }
  
  /**
   * Builds the form widgets for the current upload type.
   */
  public final void clearChildren()
  {
    super.clearChildren();
    final MainScreen ms = MainScreen.getInstance();
    
    final int[] cp = ms.getContentBounds();
    
    final Vector fileWidgets = new Vector();
    
    final DataWidget fileHeader  = WidgetFactory.createCaption(Localization.translate("File") + ":");
    final DataWidget fileHeader2 = WidgetFactory.createCaption(Localization.translate("File") + ":");
    final DataWidget fileHeader3 = WidgetFactory.createCaption(Localization.translate("File") + ":");
    final DataWidget fileHeader4 = WidgetFactory.createCaption(Localization.translate("File") + ":");
    final DataWidget fileHeader5 = WidgetFactory.createCaption(Localization.translate("File") + ":");
    
    final DataWidget albumHeader = WidgetFactory.createCaption(Localization.translate("Album") + ":");
    
    String albumTitle = "";
    if (album != null)
    {
      albumTitle = TextMeasurer.stripHtml(album.title);
    }
    
    final InputDialog albumItem = WidgetFactory.createSimpleLink(albumTitle, Localization.translate("Select Album") + ":", -5, this);
    
    final String caption = Localization.translate("Select File") + ":";
    final InputDialog fileItem  = WidgetFactory.createSimpleLink(selectedFiles[0] != null ? selectedFiles[0].userId : "", caption, 0, this);
    
    final InputDialog fileItem2 = WidgetFactory.createSimpleLink(selectedFiles[1] != null ? selectedFiles[1].userId : "", caption, 1, this);
    final InputDialog fileItem3 = WidgetFactory.createSimpleLink(selectedFiles[2] != null ? selectedFiles[2].userId : "", caption, 2, this);
    final InputDialog fileItem4 = WidgetFactory.createSimpleLink(selectedFiles[3] != null ? selectedFiles[3].userId : "", caption, 3, this);
    final InputDialog fileItem5 = WidgetFactory.createSimpleLink(selectedFiles[4] != null ? selectedFiles[4].userId : "", caption, 4, this);
    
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
    
    if (fileWidgets.size() > 0)
    {
      Widget[] widgetArray = new Widget[fileWidgets.size()];
      fileWidgets.copyInto(widgetArray);
      
      fileList = new ItemList2(cp[0], cp[1], cp[2], cp[3], 6, widgetArray);
      addChild(this.fileList);
    }
    
    if (uploadType == 0)
    {
      fileList.setSelected(fileItem);
    }
    else
    if (uploadType == 2)
    {
      fileList.setSelected(fileItem);
    }
    else
    if (uploadType == 1)
    {
      fileList.setSelected(albumItem);
    }
  }
  
  public final void onKeyEvent(final int kc)
  {
    switch (kc)
    {
      case -6:
        startUpload();
        break;
      case -7:
        NavigationController.pop(true);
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
      if (selectedFiles[0] == null)
      {
        MainScreen.getInstance().openScreen(Localization.translate("Please select a file"), 0, null);
      }
      else
      {
        if (uploadServer == null)
        {
          MainScreen.getInstance().setSpinnerVisible(true);
          VkApi.getInstance().getDocsUploadServer(this);
        }
        else
        {
          uploadCount = 1;
          
          MainScreen.getInstance().setSpinnerVisible(true);
          VkApi.getInstance().postFile(uploadServer, selectedFiles[0], "file", "REQUEST_UPLOAD_DOCUMENT", this);
        }
      }
      
    }
    else
    if (uploadType == 2) // profile photo
    {
      if (selectedFiles[0] == null)
      {
        MainScreen.getInstance().openScreen(Localization.translate("Please select a file"), 0, null);
      }
      else
      {
        if (uploadServer == null)
        {
          MainScreen.getInstance().setSpinnerVisible(true);
          VkApi.getInstance().getProfilePhotoUploadServer(this);
        }
        else
        {
          uploadCount = 1;
          
          MainScreen.getInstance().setSpinnerVisible(true);
          VkApi.getInstance().postFile(uploadServer, selectedFiles[0], "photo", "REQUEST_UPLOAD_PROFILE_PHOTO", this);
        }
      }
      
    }
    else
    if (uploadType == 1) // photos
    {
      if (album == null)
      {
        MainScreen.getInstance().openScreen(Localization.translate("Please select an album"), 0, null);
      }
      else
      {
        final int fileCount = countFiles();
        if (fileCount <= 0)
        {
          MainScreen.getInstance().openScreen(Localization.translate("Please select a file"), 0, null);
        }
        else
        {
          if (uploadServer == null)
          {
            MainScreen.getInstance().setSpinnerVisible(true);
            VkApi.getInstance().getPhotosUploadServer(album.albumId, null, this);
          }
          else
          {
            uploadCount = fileCount;
            
            MainScreen.getInstance().setSpinnerVisible(true);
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
  
  public final void onItemChanged(final InputDialog widget)
  {
  }

  /**
   * Opens the file browser for the file slot of the given item.
   */
  public final boolean handleItem(final InputDialog val)
  {
    if (val.tag >= 0 && val.tag < selectedFiles.length)
    {
      this.selectedIndex = val.tag;
      
      FileBrowserScreen filesTree = new FileBrowserScreen();
      filesTree.chooser = this;
      
      if (serverHash != null)
      {
        filesTree.currentPath = serverHash;
        filesTree.reloadDirectory();
      }
      
      NavigationController.push(filesTree, true);
    }
    
    return false;
  }

  public final boolean isSelectable(InputDialog widget)
  {
    return true;
  }

  public final void onResult(Object result, int keyCode)
  {
    if (keyCode == 32)
    {
      setFileAt((UserBrief)result, selectedIndex);
    }
  }

  public final boolean wantsKey(final int kc)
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
  private void setFileAt(final UserBrief file, final int index)
  {
    if (index >= 0 && index < selectedFiles.length)
    {
      selectedFiles[index] = file;
      
      InputDialog w = (InputDialog)fileList.getItem(index);
      if (w != null)
      {
        if (selectedFiles[index] == null)
        {
          w.text = "";
          w.onAction();
        }
        else
        {
          serverHash = selectedFiles[index].avatarUrl;
          
          w.text = selectedFiles[index].userId;
          w.onAction();
        }
      }
    }
    else
    {
      if (index == -1)
      {
        for (int i = 0; i < selectedFiles.length; i++)
        {
          selectedFiles[i] = null;
          
          InputDialog w = (InputDialog)fileList.getItem(i);
          if (w != null)
          {
            w.text = "";
            w.onAction();
          }
        }
      }
    }
  }
  
  public final void onStop()
  {
    final MainScreen ms = MainScreen.getInstance();
    ms.setSpinnerVisible(false);
    
    String title = Localization.translate("File Upload");
    if (uploadType == 0)
    {
      title = Localization.translate("Document Upload");
    }
    else
    if (uploadType == 1)
    {
      title = Localization.translate("Photos Upload");
    }
    else
    if (uploadType == 2)
    {
      title = Localization.translate("Photo Upload");
    }
    
    ms.setTitle(title);
    ms.setSoftKeyLabels(Localization.translate("Upload"), Localization.translate("Back"));
    
    super.onStop();
  }
  
  public final void onObjectReceived(String method, ApiError output)
  {
    MainScreen.getInstance().openScreen(Localization.translate(output.getMessage()), 1, null);
  }

  public final void onBytesReceived(String method, byte[] o)
  {
    if (method.equals("REQUEST_UPLOAD_DOCUMENT") == true)
    {
      String serverResponse = new String(o);
      String file = ResponseParser.parseFile(serverResponse);
      if (file != null)
      {
        VkApi.getInstance().saveDoc(file, this);
      }
      else
      {
        MainScreen.getInstance().setSpinnerVisible(false);

        String err = ResponseParser.parseError(serverResponse);
        if (err == null)
        {
          MainScreen.getInstance().openScreen(Localization.translate("File(s) upload error"), 1, null);
        }
        else
        {
          MainScreen.getInstance().openScreen(Localization.translate(err), 1, null);
        }
      }
    }
    else
    if (method.equals("REQUEST_UPLOAD_PROFILE_PHOTO") == true)
    {
      String serverResponse = new String(o);
      DataRecordA resp = ResponseParser.parseImagesUpload(serverResponse);
      if (resp != null)
      {
        VkApi.getInstance().saveProfilePhoto(resp.first, resp.fifth, resp.fourth, this);
      }
      else
      {
        MainScreen.getInstance().setSpinnerVisible(false);

        String err = ResponseParser.parseError(serverResponse);
        if (err == null)
        {
          MainScreen.getInstance().openScreen(Localization.translate("File(s) upload error"), 1, null);
        }
        else
        {
          MainScreen.getInstance().openScreen(Localization.translate(err), 1, null);
        }
      }
    }
    else
    if (method.equals("REQUEST_UPLOAD_IMAGES_TO_ALBUM") == true)
    {
      String serverResponse = new String(o);
      DataRecordA resp = ResponseParser.parseImagesUpload(serverResponse);
      if (resp != null)
      {
        VkApi.getInstance().savePhotos(resp.third, resp.first, resp.second, resp.fourth, null, this);
      }
      else
      {
        MainScreen.getInstance().setSpinnerVisible(false);

        String err = ResponseParser.parseError(serverResponse);
        if (err == null)
        {
          MainScreen.getInstance().openScreen(Localization.translate("File(s) upload error"), 1, null);
        }
        else
        {
          MainScreen.getInstance().openScreen(Localization.translate(err), 1, null);
        }
      }
    }
    else
    if (method.equals("REQUEST_GET_DOCUMENTS_UPLOAD_SERVER") == true)
    {
      MainScreen.getInstance().setSpinnerVisible(false);
      
      uploadServer = ResponseParser.parseUploadUrl(new String(o));
      startUpload();
    }
    else
    if (method.equals("REQUEST_GET_PROFILE_PHOTO_UPLOAD_SERVER") == true)
    {
      MainScreen.getInstance().setSpinnerVisible(false);
      
      uploadServer = ResponseParser.parseUploadUrl(new String(o));
      startUpload();
    }
    else
    if (method.equals("REQUEST_GET_PHOTOS_UPLOAD_SERVER") == true)
    {
      MainScreen.getInstance().setSpinnerVisible(false);
      
      uploadServer = ResponseParser.parseUploadUrl(new String(o));
      startUpload();
    }
    else
    if (method.equals("REQUEST_SAVE_DOCUMENT") == true)
    {
      setFileAt(null, -1);
      MainScreen.getInstance().setSpinnerVisible(false);
      MainScreen.getInstance().openScreen(Localization.translate("File(s) uploaded successfully"), 0, null);

      if (uploadType == 0)
      {
        fileList.setSelected(fileList.getItem(0));
      }
    }
    else
    if (method.equals("REQUEST_SAVE_PHOTOS") == true)
    {
      setFileAt(null, -1);
      MainScreen.getInstance().setSpinnerVisible(false);
      MainScreen.getInstance().openScreen(Localization.translate("File(s) uploaded successfully"), 0, null);

      if (uploadType == 1)
      {
        fileList.setSelected(fileList.getItem(0));
        
        if (album != null)
        {
          try
          {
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
      MainScreen.getInstance().setSpinnerVisible(false);
      MainScreen.getInstance().openScreen(Localization.translate("File(s) uploaded successfully"), 0, null);

      fileList.setSelected(fileList.getItem(0));
    }
    else
    {
      MainScreen.getInstance().setSpinnerVisible(false);
    }
  }
  
}
