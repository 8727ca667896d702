package unnamed;

/**
 * Sends prefixed log lines to every sink in sinks, which the static block sets to a single
 * ConsoleLogger. Setting enabled to false silences all levels. error and warnWithCause also send
 * the throwable's class name and message, and print its stack trace once per sink.
 */
public final class Log {

	public static boolean enabled = true;
	private static NetworkListener[] sinks;
	
	static {
        final ConsoleLogger cl = new ConsoleLogger();
        sinks = new NetworkListener[] { cl };
	}

	private Log() {
	}

	public static void info(String text) {
		int i;
		if(Log.enabled && sinks != null)
        	for(i = 0; i < sinks.length; i++)
            	sinks[i].accept("INFO: " + text);
	}
	
	public static void error(String text, Throwable t) {
		int i;
		if(Log.enabled && sinks != null)
        	for(i = 0; i < sinks.length; i++)
        	{
				NetworkListener l = sinks[i];
	            l.accept("ERROR: " + text);
	            if(t != null)
	            {
	            	l.accept("ERROR: " + t.getClass().getName());
	            	l.accept("ERROR: " + t.getMessage());
	        	}
            	// The stack trace goes to standard error and is printed inside the sink loop.
            	if(t != null)
            		t.printStackTrace();
        	}
	}

	public static void warnWithCause(String text, Throwable t) {		
		int i;
		if(Log.enabled && sinks != null)
        	for(i = 0; i < sinks.length; i++)
        	{
				NetworkListener l = sinks[i];
	            l.accept("WARN: " + text);
	            if(t != null)
	            {
	            	l.accept("WARN: " + t.getClass().getName());
	            	l.accept("WARN: " + t.getMessage());
	        	}
            	if(t != null)
            		t.printStackTrace();
        	}
	}

	public static void warn(String text) {		
		int i;
		if(Log.enabled && sinks != null)
	        for(i = 0; i < sinks.length; i++)
	            sinks[i].accept("WARN: " + text);
	}

	public static void debug(String text) {		
		int i;
		if(Log.enabled && sinks != null)
	        for(i = 0; i < sinks.length; i++)
	            sinks[i].accept("DEBUG: " + text);
	}
	
}
