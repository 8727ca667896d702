/*
 * Runs HTTP requests one at a time on its own background thread and hands each reply to the job's
 * ResponseListener. addJob queues ServerRequest jobs ordered by getState. run takes the head at
 * most once a second, opens the connection from the job's HttpRequest and attaches stored cookies
 * and headers. It then either saves the body to a file or reads it into memory, unpacking gzip.
 * handleResponse stores Set-Cookie headers and turns the status into an internal code that
 * handleFailure reports: 0 success, 300 redirect followed, 301 redirect refused, 400 cancelled,
 * 500 other status. When the queue is empty, an optional keep-alive job is rerun every
 * keepAliveDelay milliseconds.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.HttpsConnection;
import javax.microedition.io.file.FileConnection;

import com.vk.main.Strings;
import com.vk.main.M2CScreen;
import com.vk.main.Settings;

public final class DownloadQueue implements Runnable
{
	/**
	 * Created by the first getInstance call and cleared by shutdown, so a later getInstance builds
	 * a fresh queue and thread.
	 */
	private static DownloadQueue instance = null;

	private Thread thread;
	private String lastError;
	private Vector jobQueue;
	private ServerRequest currentJob = null;
	/**
	 * volatile because shutdown sets it from another thread while run tests it after each pass.
	 */
	private volatile boolean stopped = false;
	/**
	 * Time the last job started. run waits until 1000 ms have passed since it before taking a
	 * queued job, and measures keepAliveDelay from it.
	 */
	private long lastJobStartTime = 0;
	/**
	 * Holds at most one cookie per name, domain and path, since storeCookie looks it up with
	 * Cookie.equals.
	 */
	private Vector cookies = new Vector();
	private boolean keepAliveEnabled = false;
	public ServerRequest keepAliveJob = null;
	/**
	 * Long.MAX_VALUE keeps the keep-alive branch in run from firing, because now minus
	 * lastJobStartTime cannot reach it.
	 */
	private long keepAliveDelay = Long.MAX_VALUE;

	/** Told when MainMenu appears (MainMenu.onShow); nothing assigns it, so it stays null. */
	public ScreenListener screenListener = null;

	/** Type of screenListener. */
	public interface ScreenListener
	{
		void onScreenChanged(Object screen);
	}

	private DownloadQueue()
	{
		this.keepAliveEnabled = false;
		this.keepAliveJob = null;
		this.keepAliveDelay = Long.MAX_VALUE;
		this.stopped = false;
		this.jobQueue = new Vector();
		// Creating the instance starts the network thread at once.
		this.thread = new Thread(this);
		this.thread.setPriority(Thread.MAX_PRIORITY);
		this.thread.start();
	}

	/**
	 * Takes effect on run's next pass: job is rerun whenever the queue is empty and delay ms have
	 * passed since the last job started.
	 */
	final public void startKeepAlive(ServerRequest job, long delay)
	{
		Log.info(new StringBuffer().append("startKeepAlive, keep_alive_delay=").append(delay).toString());
		this.keepAliveJob = job;
		this.keepAliveDelay = delay;
		this.keepAliveEnabled = true;
	}

	/**
	 * Disables the job before dropping it, then puts the delay back to its never-firing value.
	 */
	final public void stopKeepAlive()
	{
		if (this.keepAliveJob != null)
		{
			this.keepAliveJob.disable();
			this.keepAliveJob = null;
		}
		this.keepAliveDelay = Long.MAX_VALUE;
		this.keepAliveEnabled = false;
	}

	final public static DownloadQueue getInstance()
	{
		if (DownloadQueue.instance == null)
		{
			DownloadQueue.instance = new DownloadQueue();
		}

		return DownloadQueue.instance;
	}

	/**
	 * Inserts the job before the first queued job with a lower getState, so higher states run
	 * first and equal states keep arrival order. Example: queued states [3, 1] plus a new 3 give
	 * [3, 3, 1]. If a comparison throws, the job is appended at the end.
	 */
	final public void addJob(ServerRequest job)
	{
		try
		{
			boolean added = false;
			for (int i = 0; i < jobQueue.size(); i++)
			{
				if (job.getState() > ((ServerRequest)jobQueue.elementAt(i)).getState())
				{
					jobQueue.insertElementAt(job, i);
					added = true;
					break;
				}
			}
			if (!added)
			{
				jobQueue.addElement(job);
			}
		}
		catch (Exception ex)
		{
			Log.error("NetworkThread.add(): ", ex);
			jobQueue.addElement(job);
		}
	}

	/**
	 * Matches queued jobs whose renderer equals listener, or, for a Request, whose handler does.
	 * Matches are collected first and removed afterwards, so removal does not shift indices during
	 * the scan. The running job is only disabled, not removed.
	 */
	final public void cancelJobsFor(Object listener)
	{
		Vector canceled = new Vector();

		for (int i = 0; i < jobQueue.size(); i++)
		{
			ServerRequest job = (ServerRequest)jobQueue.elementAt(i);
			Request request = null;
			if (job instanceof Request)
			{
				request = (Request)job;
			}
			if (job.getRenderer().equals(listener) || (request != null && request.getHandler().equals(listener)))
			{
				job.disable();
				canceled.addElement(job);
			}
		}

		for (int i = 0; i < canceled.size(); i++)
		{
			ServerRequest job = (ServerRequest)canceled.elementAt(i);
			jobQueue.removeElement(job);
		}
		canceled.removeAllElements();

		ServerRequest current = currentJob;
		Request request = null;
		if (current != null && current instanceof Request)
		{
			request = (Request)current;
		}
		if ((current != null && current.getRenderer().equals(listener)) || (request != null && request.getHandler().equals(listener)))
		{
			current.disable();
		}
	}

	/**
	 * Checks queued jobs only; the running job is not compared.
	 */
	final public boolean hasJob(String jobName)
	{
		for (int i = 0; i < jobQueue.size(); i++)
		{
			ServerRequest job = (ServerRequest)jobQueue.elementAt(i);
			if (job.getEntryId().equals(jobName))
			{
				return true;
			}
		}
		return false;
	}

	final public boolean isIdle()
	{
		return jobQueue.isEmpty() && currentJob == null ? true : false;
	}

	/**
	 * Each pass picks a job, processes it, clears currentJob and sleeps 1000 ms. The outer catch
	 * keeps the thread looping after any error until shutdown sets stopped.
	 */
	final public void run()
	{
		do
		{
			try
			{
				long now = System.currentTimeMillis();

				// A queued job takes priority; keep-alive runs only when nothing is queued.
				if (currentJob == null && jobQueue.size() > 0 && now-lastJobStartTime >= 1000)
				{
					currentJob = (ServerRequest)jobQueue.elementAt(0);
					jobQueue.removeElementAt(0);
				}
				else if (jobQueue.isEmpty() && keepAliveEnabled && now-lastJobStartTime >= keepAliveDelay)
				{
					keepAliveJob.enable();
					currentJob = keepAliveJob;
				}

				if (currentJob != null)
				{
					// Also set for a keep-alive run, so both the 1000 ms spacing and
					// keepAliveDelay count from here.
					lastJobStartTime = now;

					try
					{
						HttpConnection connection = null;
						OutputStream os = null;
						DataInputStream is = null;
						ByteArrayOutputStream baos = null;
						GzipInputStream gis = null;
						FileConnection fc = null;
						OutputStream fos = null;
						
						HttpRequest doc = currentJob.getOwner();
						ResponseListener listener = currentJob.getRenderer();

						if (doc != null)
						{
							byte[] data;

							// The label lets the disk-space check leave the try with break while
							// still running finally to close the streams.
							processing:
							try
							{
								// A job that was disabled before it started, for example by
								// cancelJobsFor, is reported as cancelled (400) without
								// connecting.
								if (currentJob.isDisabled())
								{
									handleFailure(currentJob, 400);
								}
								else
								{
									String url = doc.getName();
									// When the notificationsEnabled setting is off, an https URL
									// is fetched over plain http by replacing its first five
									// characters with http.
									if (!Settings.getInstance().notificationsEnabled)
									{
										if (url.startsWith("https"))
										{
											url = new StringBuffer("http").append(url.substring(5)).toString();
											Log.info("https was removed!!!!!");
										}
									}
									if (currentJob.getEntryId().equals("REQUEST_GET_VIDEO_PAGE") &&
											url.startsWith("http://vkontakte.ru/"))
									{
										url = new StringBuffer("http://vk.com/").append(url.substring(20)).toString();
										Log.info("fixed video url to vk.com");
									}
									Log.info(new StringBuffer("url: ").append(url).toString());

									connection = (HttpConnection)Connector.open(url, Connector.READ_WRITE, true);

									// The header uses the connection's host and file path; an
									// empty result means no cookie matched, and then no header is
									// set.
									String cookie = buildCookieHeader(connection, connection.getFile());
									if (cookie.length() > 0)
									{
										connection.setRequestProperty("Cookie", cookie);
									}
									connection.setRequestProperty("Accept-Encoding", "gzip,deflate");

									final Hashtable properties = doc.getProperties();
									if (properties != null)
									{
										for (final Enumeration enm = properties.keys(); enm.hasMoreElements();)
										{
											final String key = (String)enm.nextElement();
											final String value = (String)properties.get(key);
											connection.setRequestProperty(key, value);
											Log.info(new StringBuffer().append(key).append(" : ").append(value).toString());
										}
									}
									
									Log.info(new StringBuffer().append("request method: ").append(doc.getType()).toString());
									// Content-Length is the byte count of getData, or 0 when it is
									// null.
									if (doc.getType().equals("POST"))
									{
										final int length = doc.getData() == null ? 0 : doc.getData().length;
										connection.setRequestProperty("Content-Length", new StringBuffer().append(length).append("").toString());
										connection.setRequestMethod(HttpConnection.POST);
									}
									else
									{
										connection.setRequestMethod(HttpConnection.GET);
									}

									// A body is written only for POST with non-null data.
									if (doc.getType().equals("POST"))
									{
										data = doc.getData();
										Log.info(new StringBuffer().append("POST data: ").append(data == null ? "" : new String(data)).toString());
										if (data != null)
										{
											os = connection.openOutputStream();
											os.write(data);
										}
									}
									
									// handleResponse returns 0 for a 200 reply. Any positive code
									// skips reading the body and goes to handleFailure, including
									// 300 after an accepted redirect.
									int result = handleResponse(currentJob, connection);
									if (result > 0)
									{
										handleFailure(currentJob, result);
									}
									else
									{
										is = new DataInputStream(connection.openInputStream());

										// getLength is -1 when the server sends no length; the
										// branches below then read until end of stream.
										long contentLength = connection.getLength();

										// A GET whose HttpRequest carries content is saved to that
										// file path instead of being kept in memory. Any existing
										// file is deleted and recreated first.
										if (doc.getType().equals("GET") && doc.content != null)
										{
											String filePath = new StringBuffer().append("file://localhost/").append(doc.content.path).toString();
											Log.info(new StringBuffer().append("filepath: ").append(filePath).toString());
											fc = (FileConnection)Connector.open(filePath, Connector.READ_WRITE);
											if (fc.exists())
											{
												fc.delete();
											}
											fc.create();

											// Free space is checked only when the length is known;
											// a shortfall is reported as code 700.
											if (contentLength > 0 && fc.availableSize() < contentLength)
											{
												handleFailure(currentJob, 700);
												break processing;
											}
											
											byte[] buffer = new byte[512];
											int r;

											int read = 0;
											fos = fc.openOutputStream();
											// The progress bar is shown only for a known length.
											// Example: 1024 of 4096 bytes read sets progress to
											// 0.25.
											if (contentLength > 0)
											{
												M2CScreen.getInstance().showProgress();
												M2CScreen.getInstance().setProgress(0.0);
											}
											else
											{
												contentLength = -1;
											}
											while ((r=is.read(buffer)) >= 0)
											{
												fos.write(buffer, 0, r);
												read += r;
												M2CScreen.getInstance().setProgress((float)read/contentLength);
											}
											// The listener receives the marker bytes file_saved
											// rather than the downloaded content.
											data = "file_saved".getBytes();
											M2CScreen.getInstance().hideProgress();
										}
										else
										{
											baos = new ByteArrayOutputStream();

											final String encoding = connection.getEncoding();
											boolean gzipped = false;
											// Only a Content-Encoding starting with GZIP, in any
											// case, is unpacked; other encodings reach the
											// listener as received.
											if (encoding != null && encoding.toUpperCase().startsWith("GZIP"))
											{
												gzipped = true;
											}

											if (gzipped)
											{
												byte[] zipped;
												// The whole compressed body is buffered first, then
												// unpacked from memory in 512-byte reads.
												if (contentLength <= 0)
												{
													byte[] buffer = new byte[512];
													int r;
													while ((r=is.read(buffer)) >= 0)
													{
														baos.write(buffer, 0, r);
													}
													zipped = baos.toByteArray();
													baos.close();
												}
												else
												{
													zipped = new byte[(int)contentLength];
													is.readFully(zipped);
												}
												gis = new GzipInputStream(new ByteArrayInputStream(zipped));
												
												// extract gzipped data
												baos = new ByteArrayOutputStream();
												final byte buffer[] = new byte[512];
												int r;
												while ((r=gis.read(buffer)) >= 0)
												{
													baos.write(buffer, 0, r);
												}

												data = baos.toByteArray();
											}
											else
											{
												if (contentLength <= 0)
												{
													byte[] buffer = new byte[512];
													int r;
													while ((r=is.read(buffer)) >= 0)
													{
														baos.write(buffer, 0, r);
													}
													data = baos.toByteArray();
												}
												else
												{
													data = new byte[(int)contentLength];
													is.readFully(data);
												}
											}
										}

										// Without a renderer the body is still read but not
										// delivered.
										if (listener != null)
										{
											listener.onData(currentJob, data);
										}
									}
								}
							}
							catch (Exception e)
							{
								// Any Exception while processing reaches the renderer as code 600,
								// with the exception message after the Connection error text.
								if (listener != null)
								{
									listener.onEvent(currentJob, new HttpResponse(new StringBuffer().append(Strings.translate("Connection error")).append(": ").append(e.getMessage()).toString(), 600));
								}
								Log.error("NetworkThread.processJob:", e);
							}
							finally
							{
								// lastError is cleared after each job, so a message set by
								// handleResponse reaches only that job's handleFailure call, which
								// has already run.
								lastError = null;
								// Each close is tried separately and its failure ignored, so one
								// failing close does not skip the rest.
								if (baos != null)
								{
									try
									{
										baos.close();
									}
									catch (Exception ex)
									{
									}
								}
								if (gis != null)
								{
									try
									{
										gis.close();
									}
									catch (Exception ex)
									{
									}
								}
								if (is != null)
								{
									try
									{
										is.close();
									}
									catch (Exception ex)
									{
									}
								}
								if (os != null)
								{
									try
									{
										os.close();
									}
									catch (Exception ex)
									{
									}
								}
								if (fos != null)
								{
									try
									{
										fos.close();
									}
									catch (Exception ex)
									{
									}
								}
								if (fc != null)
								{
									try
									{
										fc.close();
									}
									catch (Exception ex)
									{
									}
								}
								if (connection != null)
								{
									try
									{
										connection.close();
									}
									catch (Exception ex)
									{
									}
								}
							}
						}
					}
					catch (Throwable t)
					{
						// An Error, which the inner catch for Exception does not take, ends here.
						// The renderer gets the message with no code, and the job is disabled.
						ResponseListener listener = currentJob.getRenderer();
						if (listener != null)
						{
							listener.onEvent(currentJob, new HttpResponse(new StringBuffer().append(Strings.translate("Error")).append(": ").append(t.toString()).toString()));
						}
						currentJob.disable();
						currentJob = null;
						Log.error("NetworkThread.processJob: ", t);
					}
				}
				// Cleared after every pass so the next pass can take a new job.
				currentJob = null;

				try
				{
					// Together with the 1000 ms check above, this sleep sets the pace: at most one
					// job starts per second.
					Thread.sleep(1000);
				}
				catch (InterruptedException ie){Log.error("Interrupted inside network thread.", ie);}
			}
			catch (Throwable t)
			{
				Log.error("NetworkThread.run exception: ", t);
			}
		}
		while (!this.stopped);
	}

	/**
	 * The loop stops after its current pass. The running job is disabled, queued jobs are dropped
	 * without any listener event, and instance is cleared.
	 */
	final public void shutdown()
	{
		if (this.currentJob != null)
		{
			this.currentJob.disable();
			this.currentJob = null;
		}

		this.jobQueue.removeAllElements();
		this.stopped = true;
		this.thread = null;
		this.instance = null;

		System.gc();
	}

	/**
	 * Codes map to events as follows. 400 is reported as cancelled and 301 as too many redirects.
	 * 700 is reported with code 400 and a disk-space message. 300 only calls activate on the job,
	 * with no event. Anything else goes out as 500, carrying lastError or the Connection error
	 * text.
	 */
	final private void handleFailure(ServerRequest job, int code)
	{
		final ResponseListener listener = job.getRenderer();

		if (code == 400)
		{
			if (listener != null)
			{
				listener.onEvent(job, new HttpResponse(Strings.translate("Request is cancelled"), 400));
			}
			Log.error("Request is cancelled", null);
		}
		else if (code == 300)
		{
			job.activate();
		}
		else if (code == 301)
		{
			if (listener != null)
			{
				listener.onEvent(job, new HttpResponse(Strings.translate("Request redirected too many times"), 301));
			}
			Log.error("NetworkThread.processJob.JobRedirectedTooManyTimesException:", null);
		}
		else if (code == 700)
		{
			if (listener != null)
			{
				listener.onEvent(job, new HttpResponse(Strings.translate("Not Enough Disk Space"), 400));
			}
			Log.error("Not Enough Disk Space", null);
		}
		else
		{
			if (this.lastError == null)
			{
				this.lastError = Strings.translate("Connection error");
			}
			if (listener != null)
			{
				listener.onEvent(job, new HttpResponse(this.lastError, 500));
			}
		}
	}
	
	/**
	 * A stored cookie with the same name, domain and path is removed first. The new one is added
	 * only if it has not expired, so a Set-Cookie with a past Expires or a Max-Age of 0 or less
	 * deletes the stored cookie. Cookies that fail to parse are dropped silently.
	 */
	private void storeCookie(String cookieString, String host)
	{
		try
		{
			Cookie ck = new Cookie(cookieString, host);
			
			int i = cookies.indexOf(ck); 
			Date expire = ck.getExpiry();
			if (i >= 0)
			{
				cookies.removeElementAt(i);
			}
			// cookie still valid?
			if (expire == null || System.currentTimeMillis() < expire.getTime())
			{
				cookies.addElement(ck);
			}
		}
		catch (Exception e)
		{
		}		
	}
	
	/**
	 * Each matching cookie adds name=value followed by a semicolon and a space, so cookies a and b
	 * give "a=1; b=2; ". Secure cookies go only over an HttpsConnection, and expired cookies fail
	 * matches.
	 */
	private String buildCookieHeader(HttpConnection connection, String path)
	{
		String host = connection.getHost();
		boolean isHttps = (connection instanceof HttpsConnection);
		if (path == null)
		{
			path = "/";
		}
		String s = "";
		for (int i = 0; i < cookies.size(); i++)
		{
			Cookie ck = (Cookie) cookies.elementAt(i);
			if (ck.matches(host, path))
			{
				if (isHttps || !ck.isSecure())
				{
					s = new StringBuffer().append(s).append(ck.toString()).append("; ").toString();
					Log.debug(new StringBuffer().append("Sending Cookie: ").append(ck.getName()).toString());
				}
			}
		}
		return s;
	}

	public final void clearCookies()
	{
		cookies.removeAllElements();
	}

	/**
	 * Header keys are read by index until getHeaderFieldKey returns null, for at most 100 headers.
	 */
	private int handleResponse(ServerRequest job, HttpConnection connection) throws IOException
	{
		int responseCode = connection.getResponseCode();
		Log.info(new StringBuffer().append("responce code: ").append(responseCode).toString());

		// Cookies are stored only from 200 and redirect replies.
		if (responseCode == 200)
		{
			for (int i = 0; i < 100; i++)
			{
				String key = connection.getHeaderFieldKey(i);
				if (key == null)
				{
					break;
				}

				if (key.toLowerCase().equals("set-cookie"))
				{
					Vector newCookies = Cookie.parse(connection.getHeaderField(i));
					for (int ci = 0; ci < newCookies.size(); ci++)
					{
						this.storeCookie((String)newCookies.elementAt(ci), connection.getHost());
					}
				}
			}
		}
		else if (responseCode == HttpConnection.HTTP_MOVED_TEMP ||
				 responseCode == HttpConnection.HTTP_MOVED_PERM ||
				 responseCode == HttpConnection.HTTP_SEE_OTHER)
		{
			if (job.getRenderer() != null)
			{
				// The renderer can refuse the redirect in onConnect, and that is reported as
				// cancelled (400).
				if (!job.getRenderer().onConnect(job, connection))
				{
					return 400;
				}
			}
			
			String location = null;
			String type = job.getOwner().getType();

			for (int i = 0; i < 100; i++)
			{
				String key = connection.getHeaderFieldKey(i);
				if (key == null)
				{
					break;
				}

				if (key.toLowerCase().equals("set-cookie"))
				{
					Vector newCookies = Cookie.parse(connection.getHeaderField(i));
					for (int ci = 0; ci < newCookies.size(); ci++)
					{
						this.storeCookie((String)newCookies.elementAt(ci), connection.getHost());
					}
				}
				else if (key.toLowerCase().equals("location"))
				{
					location = connection.getHeaderField(i);
					if (location.startsWith("/"))
					{
						location = new StringBuffer().append("http://").append(connection.getHost()).append(location).toString();
						Log.info(new StringBuffer().append("location: ").append(location).toString());
					}
					else if (location.indexOf(":") == -1)
					{
						location = new StringBuffer().append("http://").append(connection.getHost()).append("/").append(location).toString();
						Log.info(new StringBuffer().append("location: ").append(location).toString());
					}
				}
			}
			// 301 and 302 keep the original method, while 303 See Other follows with GET.
			if (responseCode != HttpConnection.HTTP_MOVED_PERM &&
				responseCode != HttpConnection.HTTP_MOVED_TEMP)
			{
				type = "GET";
			}
			// performAction gets the new location and method. false is reported as too many
			// redirects (301), and true returns 300, which handleFailure turns into activate.
			if (!job.performAction(location, type))
			{
				return 301;
			}
			return 300;
		}
		else
		{
			// The message, for example Unknown responce code: 404, is kept in lastError for
			// handleFailure to send with code 500.
			this.lastError = new StringBuffer().append(Strings.translate("Unknown responce code")).append(": ").append(responseCode).toString();
			return 500;
		}

		return 0;
	}
}
