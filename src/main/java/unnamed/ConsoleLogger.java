/*
 * Writes each network message it accepts to standard output.
 */
package unnamed;

final class ConsoleLogger implements NetworkListener
{
    public final void accept(String message)
    {
        System.out.println(message);
    }

}
