/*
 * Plain holder for a user's identifier, display name and email address.
 */
package unnamed;

public final class UserProfile2 {
  public String userId;
  public String userName;
  public String email;
}
