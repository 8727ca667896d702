/*
 * Plain record of one action entry's link, type, labels, phone, owner and option attachments.
 */
package unnamed;

public final class ActionItem {
  public String link;
  public String actionType;
  public String title;
  public String icon;
  public boolean expanded = false;
  public String phone;
  public Comments owner;
  public Likes attachment;
  public Attachment[] options;
}
