package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/**
 * One cookie of a Set-Cookie header as DownloadQueue keeps it: name=value and the Domain, Path,
 * Expires/Max-Age and Secure attributes. Two cookies are equal when name, domain and path are
 * equal, so a newer Set-Cookie replaces the stored one (Vector.indexOf).
 */
final class Cookie
{
	private static final String[] MONTHS = {"jan", "feb", "mar", "apr", "may", "jun",
		"jul", "aug", "sep", "oct", "nov", "dec"};

	private String name;
	private String value;
	/** lower case, without a leading dot; the reply's host when the cookie names no domain */
	private String domain;
	/** true when the cookie names no domain: then only that very host gets it back */
	private boolean hostOnly = true;
	private String path = "/";
	/** null for a session cookie */
	private Date expiry = null;
	private boolean secure = false;

	/**
	 * Reads one cookie ("name=value; attr=...; ...") received from host.
	 * Throws IllegalArgumentException when there is no name.
	 */
	Cookie(String setCookie, String host)
	{
		if (setCookie == null)
		{
			throw new IllegalArgumentException("no cookie");
		}
		int semi = setCookie.indexOf(';');
		String pair = (semi == -1 ? setCookie : setCookie.substring(0, semi)).trim();
		int eq = pair.indexOf('=');
		if (eq <= 0)
		{
			throw new IllegalArgumentException(new StringBuffer("bad cookie: ").append(pair).toString());
		}
		this.name = pair.substring(0, eq).trim();
		this.value = pair.substring(eq + 1).trim();
		this.domain = host == null ? "" : host.toLowerCase();

		boolean hasMaxAge = false;
		int start = semi;
		while (start != -1)
		{
			int end = setCookie.indexOf(';', start + 1);
			String attr = (end == -1 ? setCookie.substring(start + 1) : setCookie.substring(start + 1, end)).trim();
			start = end;
			int e = attr.indexOf('=');
			String key = (e == -1 ? attr : attr.substring(0, e)).trim().toLowerCase();
			String val = e == -1 ? "" : attr.substring(e + 1).trim();
			if (key.equals("domain") && val.length() > 0)
			{
				if (val.charAt(0) == '.')
				{
					val = val.substring(1);
				}
				val = val.toLowerCase();
				if (val.indexOf('.') != -1 && (this.domain.equals(val)
						|| this.domain.endsWith(new StringBuffer(".").append(val).toString())))
				{
					this.domain = val;
					this.hostOnly = false;
				}
			}
			else if (key.equals("path") && val.startsWith("/"))
			{
				this.path = val;
			}
			else if (key.equals("expires"))
			{
				// Max-Age wins over Expires
				if (!hasMaxAge)
				{
					this.expiry = parseDate(val);
				}
			}
			else if (key.equals("max-age"))
			{
				try
				{
					long seconds = Long.parseLong(val);
					this.expiry = new Date(System.currentTimeMillis() + seconds * 1000);
					hasMaxAge = true;
				}
				catch (NumberFormatException ex)
				{
				}
			}
			else if (key.equals("secure"))
			{
				this.secure = true;
			}
		}
	}

	/**
	 * Splits a Set-Cookie header value that may carry several cookies separated by commas into
	 * one string per cookie. The comma after the weekday of an Expires date does not split.
	 */
	static Vector parse(String header)
	{
		Vector result = new Vector();
		if (header == null)
		{
			return result;
		}
		int start = 0;
		for (int i = 0; i < header.length(); i++)
		{
			if (header.charAt(i) == ',' && !isExpiresComma(header, start, i))
			{
				addPart(result, header.substring(start, i));
				start = i + 1;
			}
		}
		addPart(result, header.substring(start));
		return result;
	}

	private static void addPart(Vector result, String part)
	{
		part = part.trim();
		if (part.length() > 0)
		{
			result.addElement(part);
		}
	}

	/** true when the comma at index comma follows "expires=Wdy" of the cookie that starts at start */
	private static boolean isExpiresComma(String header, int start, int comma)
	{
		int semi = header.lastIndexOf(';', comma);
		if (semi < start)
		{
			return false;
		}
		String attr = header.substring(semi + 1, comma).trim().toLowerCase();
		return attr.startsWith("expires=") && attr.indexOf(',') == -1;
	}

	/**
	 * Reads "Wdy, DD Mon YYYY HH:MM:SS GMT" and "Wdy, DD-Mon-YY HH:MM:SS GMT".
	 * Returns null (a session cookie) when the date cannot be read.
	 */
	private static Date parseDate(String text)
	{
		int day = -1, month = -1, year = -1, hour = 0, minute = 0, second = 0;
		String s = text.toLowerCase();
		int i = 0;
		int n = s.length();
		while (i < n)
		{
			if (" ,-".indexOf(s.charAt(i)) != -1)
			{
				i++;
				continue;
			}
			int j = i;
			while (j < n && " ,-".indexOf(s.charAt(j)) == -1)
			{
				j++;
			}
			String tok = s.substring(i, j);
			i = j;
			try
			{
				int c1 = tok.indexOf(':');
				if (c1 != -1)
				{
					int c2 = tok.indexOf(':', c1 + 1);
					hour = Integer.parseInt(tok.substring(0, c1));
					minute = Integer.parseInt(c2 == -1 ? tok.substring(c1 + 1) : tok.substring(c1 + 1, c2));
					if (c2 != -1)
					{
						second = Integer.parseInt(tok.substring(c2 + 1));
					}
				}
				else if (Character.isDigit(tok.charAt(0)))
				{
					int v = Integer.parseInt(tok);
					if (day == -1 && tok.length() <= 2)
					{
						day = v;
					}
					else if (year == -1)
					{
						year = v < 70 ? 2000 + v : (v < 100 ? 1900 + v : v);
					}
				}
				else
				{
					for (int m = 0; m < MONTHS.length; m++)
					{
						if (tok.startsWith(MONTHS[m]))
						{
							month = m;
						}
					}
				}
			}
			catch (NumberFormatException ex)
			{
			}
		}
		if (day == -1 || month == -1 || year == -1)
		{
			return null;
		}
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, Calendar.JANUARY + month);
		cal.set(Calendar.DAY_OF_MONTH, day);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, second);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/** Expiry time, or null for a session cookie. */
	Date getExpiry()
	{
		return this.expiry;
	}

	/** true when a request to host and path should carry this cookie (and it has not expired) */
	boolean matches(String host, String requestPath)
	{
		if (host == null)
		{
			return false;
		}
		if (this.expiry != null && this.expiry.getTime() <= System.currentTimeMillis())
		{
			return false;
		}
		String h = host.toLowerCase();
		boolean domainMatches = this.hostOnly ? h.equals(this.domain)
				: (h.equals(this.domain) || h.endsWith(new StringBuffer(".").append(this.domain).toString()));
		if (!domainMatches)
		{
			return false;
		}
		if (requestPath == null || requestPath.length() == 0)
		{
			requestPath = "/";
		}
		if (!requestPath.startsWith(this.path))
		{
			return false;
		}
		return requestPath.length() == this.path.length() || this.path.endsWith("/")
				|| "/?".indexOf(requestPath.charAt(this.path.length())) != -1;
	}

	boolean isSecure()
	{
		return this.secure;
	}

	String getName()
	{
		return this.name;
	}

	/** "name=value", as sent in a Cookie request header */
	public String toString()
	{
		return new StringBuffer(this.name).append('=').append(this.value).toString();
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof Cookie))
		{
			return false;
		}
		Cookie c = (Cookie) o;
		return this.name.equals(c.name) && this.domain.equals(c.domain) && this.path.equals(c.path);
	}

	public int hashCode()
	{
		return this.name.hashCode() ^ this.domain.hashCode() ^ this.path.hashCode();
	}
}
