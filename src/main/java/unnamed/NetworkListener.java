/*
 * Declares a single callback that receives one String value.
 */
package unnamed;

public interface NetworkListener
{
  public void accept( String value );
}
