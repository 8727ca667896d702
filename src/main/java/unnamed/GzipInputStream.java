package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Unpacks a reply body sent with "Content-Encoding: gzip" (DownloadQueue). It uses the inflater
 * of the Java runtime the emulator runs on; CLDC itself has no java.util.zip.
 */
final class GzipInputStream extends GZIPInputStream
{
	GzipInputStream(InputStream in) throws IOException
	{
		super(in);
	}
}
