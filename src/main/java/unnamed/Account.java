/*
 * Plain holder for an account's name, token, url and host; starts disabled.
 */
package unnamed;

public final class Account {
    public String name;
    public String token;
    public boolean enabled = false;
    public String url;
    public String host;
}
