package unnamed;

/**
 * The upload screen under the name the photo callers use; they set mode, which is the upload type.
 */
public final class EditProfileScreen extends UploadScreen
{
  public int mode;

  public final void destroyItems()
  {
    uploadType = mode;
    super.destroyItems();
  }
}
