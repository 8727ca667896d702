/*
 * Prints each log message as one line to standard output.
 */
package unnamed;

final class ConsoleLogSink implements LogSink
{
	public final void onData(final String message)
	{
		System.out.println(message);
	}
}
