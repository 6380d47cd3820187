/*
 * Downloads the feed at the intent's URL on the IntentService worker thread and parses it into a
 * FeedEntry2 store built on the content resolver. FEED_STARTING is broadcast before the download,
 * and FEED_PROCESSED is broadcast afterwards once the static serviceCount is back at zero. The
 * refresh time is saved in shared preferences for each channel. When the intent asks for it,
 * entries older than that time are deleted after a successful parse. Flickr intents skip format
 * detection and use only an RSS 2.0 parser. Errors are posted as strings to a handler made in
 * onCreate, and onDestroy stops any parser chain still held in the static field.
 */
package com.mivorio.dev137114.app134164;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.feeds.parser.ParserChain;
import com.feeds.parser.elements.ElementParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class RssService extends IntentService {
	/**
	 * Read again from CHANNEL_ID for each intent that has extras; Bundle.getLong gives 0 when that
	 * key is missing.
	 */
	private long channelId = -1L;
  	private String url = "";
	private WeakReference<Handler> handlerRef = null;
	/** The handler that handlerRef refers to, held so that a garbage collection can't drop a message. */
	private Handler mainHandler = null;
  	private FeedEntry2 feedStore = null;
	/**
	 * Static so that onDestroy can reach the chain built last; it is replaced on each parse and
	 * cleared near the end of onHandleIntent.
	 */
	private static ParserChain<FeedEntry2> parserChain = null;
	private EntryFieldsBuilder parserFactory = new EntryFieldsBuilder();
	/**
	 * Raised after FEED_STARTING and lowered once parsing ends; FEED_PROCESSED is sent only when
	 * it reads zero.
	 */
	private static int serviceCount = 0;

	public RssService()
	{
		// IntentService uses this name for its worker thread.
		super("RssService");
	}
	
	/**
	 * Posts to the handler made in onCreate so the message runs on the thread that created the
	 * service; it is dropped if onCreate has not made the handler yet.
	 */
	private void postMessage(final String message){
		if (handlerRef == null) return;
		Handler handler = handlerRef.get();
		if (handler == null) return;
		handler.post(new ToastRunnable(message, this));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Made on the main thread that runs onCreate, so runnables posted from the worker thread
		// run on the main looper.
		mainHandler = new Handler();
		handlerRef = new WeakReference<Handler>(mainHandler);
	}

	@Override
	public void onDestroy()
	{
		// Clearing the static field keeps a later service instance from stopping a chain it did
		// not build.
		if(parserChain != null){
			parserChain.stop();
			parserChain = null;
		}
		super.onDestroy();
	}

	/**
	 * Handles all background processing for retrieving and processing feed
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {
		final Bundle extras = intent.getExtras();
		url = "";

		if (extras != null) {

			channelId = extras.getLong("CHANNEL_ID");
			// May be null when the extra is absent; the Pinterest check below tests for null
			// before using it.
			url = extras.getString("URL");

			boolean bEmbeddedHandlerSupport = extras.getBoolean("MEDIA_SUPPORT");
			boolean bIsFlickr = extras.getBoolean("FLICKR_ACTIVITY", false);
			boolean bIsYouTubeActivity = extras.getBoolean("YOU_TUBE_FEED", false);

			// YouTube feeds are parsed without embedded media handling
			if (bIsYouTubeActivity == true)
				bEmbeddedHandlerSupport = false; 

			final Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("com.mivorio.dev137114.app134164.intent.action.FEED_STARTING");
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra("URL", url);
			broadcastIntent.putExtra("STARTING", true);
			sendBroadcast(broadcastIntent);
			++serviceCount;

			// Taken before the download; the same string is saved below and later used as the
			// cutoff for deleting old entries.
			String strDateBeforeRefresh = DateParser.getCurrentDate();

			// save time we're refreshing this feed
			String strChannelID = String.valueOf(channelId);
			final SharedPreferences mySharedPrefs = getSharedPreferences ("com.mivorio.dev137114.app134164.RssRefreshDates", MODE_PRIVATE);
			if (mySharedPrefs != null) {
				final SharedPreferences.Editor editor = mySharedPrefs.edit();
				if (editor != null) {
					editor.putString(strChannelID, strDateBeforeRefresh);
					// commit writes synchronously, so the date is stored before the download
					// starts.
					editor.commit();
				}
			}				

			boolean feedRead = false;
			if(bIsFlickr == false)
			{
				final ContentResolver contentResolver = getContentResolver();
      			// True only for a non-null, non-empty URL that contains the Pinterest host.
      			final boolean bPinterestFeed = (url != null && url.equals("") == false && url.contains("www.pinterest.com") == true);
				// YouTube feeds still get embedded handling here, even though
				// bEmbeddedHandlerSupport was cleared for them above.
				feedStore = new FeedEntry2(contentResolver, channelId, bEmbeddedHandlerSupport || bIsYouTubeActivity, bPinterestFeed);
				// YouTube entries go to EntriesContract2.CONTENT_URI, which is also the URI that
				// the delete below targets.
				if (bIsYouTubeActivity)
					feedStore.entriesUri = EntriesContract2.CONTENT_URI;
			
				// The agent is set both as a JVM-wide system property and as a parameter of this
				// client.
				System.setProperty("httpclient.useragent", "Mozilla/5.0 (com.mivorio.dev137114.app134164)");
				final HttpClient client   = new DefaultHttpClient();
				final HttpParams params    = client.getParams();

				try{
					final HttpGet httpGet      = new HttpGet(url);

					// Socket timeout in milliseconds
					params.setParameter("http.socket.timeout", new Integer(10000));
					params.setParameter("http.useragent", "Mozilla/5.0 (com.mivorio.dev137114.app134164)");
					// Redirects are followed, so a moved feed is read from its new place.
					HttpClientParams.setRedirecting(params, true);

					final HttpResponse response = client.execute(httpGet);
					InputStream in = response.getEntity().getContent();

					//check headers
					final Header contentEncoding = response.getFirstHeader("Content-Encoding");
					// Only a gzip Content-Encoding, in any letter case, is unwrapped; any other
					// encoding reaches the parser as sent.
					if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
						in = new GZIPInputStream(in);
					}

					PushbackInputStream stream = null;

					try{
						final BufferedFeedStream fStream = new BufferedFeedStream(in);
						stream = new PushbackInputStream(fStream, 1024);

						// Push back some of the file for analysis to work out how many parsers to use
						final byte pushback[] = new byte[1024];
						// read may return fewer than 1024 bytes, or -1 at end of stream; only the
						// nLen bytes read are pushed back, and the pushback capacity equals the
						// buffer size, so unread cannot overflow.
						final int nLen = stream.read(pushback);
						// Decoded with the platform charset and searched as text. For example, a
						// prefix such as <?xml version="1.0"?><rss version="2.0"> sets only bRSS.
						// A root tag that starts after the first 1024 bytes is not seen.
						final String strFirst = new String(pushback);
						final boolean bRDF = strFirst.contains("<rdf:RDF"); 
						boolean bAtom = strFirst.contains("<feed"); 
						boolean bRSS = strFirst.contains("<rss"); 
						if(nLen > 0)
							stream.unread(pushback, 0, nLen);

						final ArrayList<com.b.a.a.b<FeedEntry2>> parsers = new ArrayList<>();
						// If the feed type can't be recognised, try RSS and Atom
						if (!bRDF && !bAtom && !bRSS)
							bRSS = bAtom = true;

						// The flags are not exclusive: a prefix holding both "<rss" and "<feed"
						// adds both parsers, and "<feed" matches any tag that begins with those
						// letters. RDF adds two parsers.
						if (bRDF) {
							parserFactory.addItemFields(parsers, new RdfParser(), bEmbeddedHandlerSupport, bIsYouTubeActivity, true);
							parserFactory.addItemFields(parsers, new RdfItemParser(), bEmbeddedHandlerSupport, bIsYouTubeActivity, true);
						}
						if (bRSS) {
							parserFactory.addItemFields(parsers, new Rss20Parser(bEmbeddedHandlerSupport), bEmbeddedHandlerSupport, bIsYouTubeActivity, true);
						}
						if (bAtom) {
							parserFactory.addItemFields(parsers, new AtomParser(), bEmbeddedHandlerSupport, bIsYouTubeActivity, true);
						}

						// The chain gets the parsers in the order they were added: RDF, then RSS,
						// then Atom.
						parserChain = new ParserChain<FeedEntry2>((ElementParser[]) parsers.toArray(new ElementParser[parsers.size()]));
						parserChain.parse(stream, feedStore);
						// Set only when parse returns without throwing; it gates the deletion of
						// old entries below.
						feedRead = true;
					}

					catch (final com.feeds.parser.ParseException se) {
						postMessage(RssService.this.getString(R.string.error_parsing_xml));
					} catch (final Exception e) {
						// other failures while parsing are ignored
					} finally {
						// Runs after a failed parse as well; an IOException thrown by close
						// reaches the outer catch and is posted.
						if (stream != null) {
							stream.close();
						}
						in.close();
					}
				} catch (final UnknownHostException host) {
					// UnknownHostException is a subclass of IOException, so it has to be caught
					// first to get its own message.
					postMessage(RssService.this.getString(R.string.unable_to_resolve_host));
				} catch (final IOException ex) {
					postMessage(ex.getMessage());
				} catch (final IllegalArgumentException iex) {
					postMessage(iex.getMessage());
				} catch (final IllegalStateException iex) {
					postMessage(RssService.this.getString(R.string.invalid_url_unable_to_process_data));
				}
			}
			else
			{
				final ContentResolver contentResolver = getContentResolver();
				// Flickr feeds always get embedded handling and never get the Pinterest flag.
				feedStore = new FeedEntry2(contentResolver, channelId, true, false);

				// A different agent string, set only as the system property; no http.useragent
				// parameter is put on this client.
				System.setProperty("httpclient.useragent", "com.mivorio.dev137114.app134164");
				final HttpClient client = new DefaultHttpClient();
				final HttpParams params = client.getParams();

				try {
					final HttpGet httpGetFlickr = new HttpGet(url);
					// Socket timeout in milliseconds
					params.setParameter("http.socket.timeout", new Integer(10000));
					HttpClientParams.setRedirecting(params, true);

					final HttpResponse response = client.execute(httpGetFlickr);
					InputStream in = response.getEntity().getContent();

					//check headers
					final Header contentEncoding = response.getFirstHeader("Content-Encoding");
					if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
						in = new GZIPInputStream(in);
					}

					PushbackInputStream stream = null;
					try {
						stream = new PushbackInputStream(in, 1024);
						final ArrayList<com.b.a.a.b<FeedEntry2>> parsers = new ArrayList<>();

						// A single RSS 2.0 parser, with false as the last argument where the
						// detected path passes true.
						parserFactory.addItemFields(parsers, new Rss20Parser(true), true, false, false);

						parserChain = new ParserChain<FeedEntry2>((ElementParser[]) parsers.toArray(new ElementParser[parsers.size()]));
						// Parsing starts at the first byte, since nothing was read ahead on this
						// path.
						parserChain.parse(stream, feedStore);
						feedRead = true;
					}
					catch (final com.feeds.parser.ParseException se) {
						postMessage(RssService.this.getString(R.string.error_parsing_xml));
					} catch (final Exception e) {
						// other failures while parsing are ignored
					} finally {
						if (stream != null) {
							stream.close();
						}
						in.close();
					}
				} catch (final UnknownHostException host) {
					postMessage(RssService.this.getString(R.string.unable_to_resolve_host));
				} catch (final IOException ex) {
					postMessage(ex.getMessage());
				} catch (final IllegalArgumentException iex) {
					postMessage(iex.getMessage());
				} catch (final IllegalStateException iex) {
					postMessage(RssService.this.getString(R.string.invalid_url_unable_to_process_data));
				}
			}

			// Reached after either path, including the caught error cases, so the counter also
			// drops for failed downloads.
			--serviceCount;

			// After a refresh that read the feed, removes this channel's entries whose last_update is
			// older than the time saved before the refresh.
			if (feedRead && extras.getBoolean ("REMOVE_ITEMS_NOT_IN_FEED", false) == true) {
				// Nothing is deleted after a failed parse, because feedRead stays false.
				final ContentResolver contentResolver = getContentResolver();
      			final String[] deleteWhere = {String.valueOf(channelId), strDateBeforeRefresh};
	 			contentResolver.delete(feedStore.entriesUri, "channel_id= ? AND last_update < ?", deleteWhere);
			}

			if (serviceCount == 0) {
				// The closing broadcast carries the URL of the intent just handled, with STARTING
				// set to false.
				final Intent processedIntent = new Intent();
				processedIntent.setAction("com.mivorio.dev137114.app134164.intent.action.FEED_PROCESSED");
				processedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				processedIntent.putExtra("URL", url);
				processedIntent.putExtra("STARTING", false);
				sendBroadcast(processedIntent);
			}

			if (parserChain != null) {
				// With the reference dropped, onDestroy has nothing to stop once this intent is
				// done.
				parserChain = null;
			}
		}
	}
}
