/*
 * Background task that connects to a stream URL and reads its stream name and current title. It
 * reads the name from the icy-name header. It finds the metadata interval in the icy-metaint
 * header, or failing that in raw header text read from the body. It then skips that many audio
 * bytes, reads the length-prefixed metadata block and parses the StreamTitle value from it.
 * Results go to the listener on the UI thread unless the task was cancelled or cleared.
 */
package com.mivorio.dev137114.app134164;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StreamTitleTask extends AsyncTask<String, Void, StreamInfo>
{
  private StreamInfoListener listener;
  private String url;
  private long connectTime;
  private long metadataTime;
  private long timeoutMs;
  /**
   * Set on each give-up path.
   */
  private boolean failed = false;
  
  public StreamTitleTask(StreamInfoListener listener, long timeout)
  {
    this.listener = listener;
    this.timeoutMs = timeout;
  }
  
  
  /**
   * Returns a StreamInfo whose fields stay empty strings wherever a step fails, including
   * malformed URLs and I/O errors.
   */
  private StreamInfo fetchStreamInfo(String... url)
  {
    StreamInfo info = new StreamInfo();
    InputStream stream = null;  
    
    try
    {
      // Only the first argument is used.
      this.url = url[0];
      connectTime = System.currentTimeMillis();
      URLConnection connection = (new URL(this.url)).openConnection();
      // Asks the server to interleave metadata blocks with the audio.
      connection.setRequestProperty("Icy-MetaData","1");
      connection.setRequestProperty("Connection", "close");
      connection.setRequestProperty("Accept", "*/*");
      // Fits the long timeout into int range, at least 1, since a timeout of 0 would mean waiting
      // forever.
      int timeoutInt = (int) Math.max(1, Math.min(timeoutMs, Integer.MAX_VALUE));
      connection.setConnectTimeout(timeoutInt);
      connection.setReadTimeout(timeoutInt);
      connection.connect();  
      Map<String, List<String>> headerMap = connection.getHeaderFields();
      int metadataInterval = -1;
      
      stream = new BufferedInputStream( connection.getInputStream() );
    
      if (headerMap.containsKey("icy-name"))
      {
        info.streamName = headerMap.get("icy-name").get(0);
      }
      
      if (headerMap.containsKey("icy-metaint"))
      {
        metadataInterval = Integer.parseInt( (headerMap.get("icy-metaint")).get(0) );
      }
      else
      {
        // Give up early when the connection matches one of the listed content types.
        int listSize = PageTypes.types.size() +
                       TextTypes.types.size() +
                       FileTypes.types.size() +
                       ImageTypes.types.size();
        // Joins every listed page, text, file and image content type so that one check covers all
        // of them.
        ArrayList<String> tempList = new ArrayList<String>(listSize);
        
        tempList.addAll(PageTypes.types);
        tempList.addAll(TextTypes.types);
        tempList.addAll(FileTypes.types);
        tempList.addAll(ImageTypes.types);
        
        if (HttpDownloadUtil.matchesContentType(connection, tempList))
        {
          failed = true;
          return info;
        }
        
        // Didn't get the metaint from the returned headers, so scan the raw response headers for it.
        CharQueue prevCharQueue = new CharQueue(4096);
        int thisByte;
        long startTimeMs = System.currentTimeMillis();
        int ct = 0;
        
        while ( true )
        {
          /* keep reading from stream until the end of the header, the end of the stream,
             cancellation or timeout
          */
          thisByte = stream.read();
          
          if (thisByte == -1)
          {
            break;
          }
          
          prevCharQueue.add( (char)thisByte );
          
          if ( prevCharQueue.endsWith("\r\n\r\n") )
          {
            break;
          }
          
          if ( isCancelled() )
          {
            return info;
          }
          
          // only check the clock every 32768 bytes
          if (ct++ > 32768)
          {            
            ct = 0;
            
            long tDelt = System.currentTimeMillis() - startTimeMs;
            
            // A negative difference, from a clock moved backwards, is also treated as a timeout.
            if (tDelt < 0 || tDelt >= timeoutMs)
            {
              failed = true;
              return info;
            }
          }            
        }
        
        String headerString = prevCharQueue.toString();
        // Group 2 captures the value up to the end of its own line; the header must follow a line
        // break.
        Pattern p2 = Pattern.compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n");
        Matcher m2 = p2.matcher(headerString);
        
        if ( m2.find() )
        {
          metadataInterval = Integer.parseInt(m2.group(2));
        }
      }
      
      if (metadataInterval == -1)
      {
        failed = true;
        return info;
      }
      
      metadataTime = System.currentTimeMillis();
      
      int thisByte2;
      int ct = 0;
      // Starts at 4080, the largest length one length byte can give (255 × 16), until the real
      // length byte is read.
      int metadataLength = 16 * 255;
      StringBuilder extractedTitle = new StringBuilder(metadataLength);
      
      while ( true )
      {
        thisByte2 = stream.read();
        
        if (thisByte2 == -1)
        {
          break;
        }
        
        ct++;
        
        // the byte after the audio block gives the metadata length in units of 16 bytes
        if (ct == metadataInterval + 1)
        {
          metadataLength = thisByte2 * 16;
        }
        
        if ( ct > (metadataInterval  + 1) && ct <= (metadataInterval + metadataLength + 1) )
        {                
          // Zero bytes pad the block and are dropped.
          if (thisByte2 != 0) 
          {
            extractedTitle.append( (char)thisByte2 );
          }
        }
        
        if (ct > (metadataInterval + metadataLength) || isCancelled() == true)
        {
          break;
        }
      }
      
      Map<String, String> meta = parseStreamTitle( extractedTitle.toString() );
      
      if (meta.containsKey("StreamTitle"))
      {
        info.streamTitle = meta.get("StreamTitle");
        info.streamTitle = info.streamTitle.trim();
      }      
    }
    catch (MalformedURLException urlException)
    {
      // whatever was gathered so far is returned
    }
    catch (IOException ioException)
    {
      // whatever was gathered so far is returned
    }
    finally
    {
      if (stream != null)
      {
        try
        {
          stream.close();
        }
        catch (IOException ioException)
        {
          ioException.printStackTrace();
        }
      }
    }
    
    return info;
  }
  
  /**
   * Splits the metadata on semicolons and keeps each key='value' piece; "StreamTitle='A - B';"
   * gives StreamTitle mapped to "A - B". A title containing a semicolon is split, and its pieces
   * no longer match.
   */
  private static Map<String, String> parseStreamTitle(String t)
  {
    Map<String, String> map = new HashMap<String, String>();
    String[] arr = t.split(";");
    Matcher tmatch;
    Pattern p = Pattern.compile("^([a-zA-Z]+)=\\'(.*)\\'$");
    
    for (int i =0; i < arr.length; i++)
    {
      tmatch = p.matcher(arr[i]);
      
      if ( tmatch.find() )
      {
        map.put(tmatch.group(1), tmatch.group(2));
      }
    }
    
    return map;
  }
  
  /**
   * Drops the listener so that onPostExecute delivers nothing.
   */
  public final void clear()
  {
    listener = null;
  }
  
  /**
   * Empty until doInBackground has stored the URL.
   */
  public final String getUrl()
  {
    if (this.url != null)
    {
      return this.url;
    }
    
    return "";
  }
  
  @Override
  protected final StreamInfo doInBackground(String... url)
  {
    return fetchStreamInfo(url);
  }
  
  @Override
  protected final void onCancelled()
  {
    this.listener = null;
    this.url = "";
    this.metadataTime = 0;
  }
  
  @Override
  protected final void onPostExecute(StreamInfo info)
  {
    if (this.isCancelled())
    {
      return;
    }
    
    if (this.listener == null)
    {
      return;
    }
    
    if (info != null)
    {
      this.listener.onInfoReceived(info.streamTitle, info.streamName);
    }
    else
    {
      this.listener.onInfoReceived("", "");
    }
  }
}
