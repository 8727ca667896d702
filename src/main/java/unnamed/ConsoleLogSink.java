package unnamed;

final class ConsoleLogSink implements LogSink
{
	public final void log(final String message)
	{
		System.out.println(message);
	}
}
