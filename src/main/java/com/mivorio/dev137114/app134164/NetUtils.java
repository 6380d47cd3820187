/*
 * Static network helpers: resolving a possibly relative address against a base, reading the active
 * network's connection state and type, and probing a URL with an HTTP HEAD request. Parse and I/O
 * failures are printed and turned into an empty string or false rather than thrown.
 */
package com.mivorio.dev137114.app134164;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

public final class NetUtils
{

    /**
     * Returns url unchanged when it is already an http, https or rtsp address. Otherwise it is
     * resolved against baseUrl. The result is an empty string when url is null, when resolving
     * fails, or when the result is not a valid URL.
     */
    public static String resolveUrl(String url, String baseUrl)
    {
        String result = "";
        if(url != null)
        {
            if(url.length() > 4 && "http:".equalsIgnoreCase(url.substring(0, 5)) || url.length() > 5 && "https:".equalsIgnoreCase(url.substring(0, 6)) || url.length() > 4 && "rtsp:".equalsIgnoreCase(url.substring(0, 5)))
            {
                result = url;
            } else
            {
                // Relative address: resolve it against the base address.
                try
                {
                    // A null or unparsable baseUrl throws an exception here and gives an empty
                    // result.
                    URI uri = (new URI(baseUrl)).resolve(new URI(url));
                    if(uri != null)
                    {
                        result = uri.toString();
                        // A resolved address that URLUtil rejects, such as 'dir/a.mp3' from the
                        // relative base 'dir/', also gives an empty string.
                        if(!URLUtil.isValidUrl(result))
                            result = "";
                    }
                }
                catch(URISyntaxException urisyntaxexception)
                {
                    urisyntaxexception.printStackTrace();
                    result = "";
                }
                catch(NullPointerException nullpointerexception)
                {
                    nullpointerexception.printStackTrace();
                    result = "";
                }
            }
        }
        return result;
    }

    public static boolean isCellularConnection(Context context)
    {
        boolean cellular = false;
        NetworkInfo info = getActiveNetwork(context);
        boolean onWifiOrEthernet;
        // Roaming disqualifies even Wi-Fi or Ethernet, so a roaming Wi-Fi network counts as not on
        // Wi-Fi here.
        if(info != null && !info.isRoaming() && (info.getType() == ConnectivityManager.TYPE_ETHERNET || info.getType() == ConnectivityManager.TYPE_WIFI))
            onWifiOrEthernet = true;
        else
            onWifiOrEthernet = false;
        // Cellular here means any connected network other than non-roaming Wi-Fi or Ethernet; with
        // no active network, isConnected is false and so is the result.
        if(!onWifiOrEthernet && isConnected(context))
            cellular = true;
        return cellular;
    }

    public static boolean isUrlReachable(String url)
    {
        boolean reachable = false;
        if(url != null && url.length() > 0)
        {
            try
            {
                // getResponseCode below blocks until the server answers or the connection fails,
                // so the caller's thread waits on the network.
                HttpURLConnection connection = (HttpURLConnection)(new URI(url)).toURL().openConnection();
                try
                {
                    connection.setRequestMethod("HEAD");
                    // Only status 200 counts as reachable; 404, 500 and other codes give false.
                    if(connection.getResponseCode() == 200)
                        reachable = true;
                }
                finally
                {
                    // Runs even when getResponseCode throws, so the connection is closed before
                    // the IOException is caught below.
                    connection.disconnect();
                }
            }
            catch(URISyntaxException urisyntaxexception)
            {
                urisyntaxexception.printStackTrace();
            }
            catch(MalformedURLException malformedurlexception)
            {
                malformedurlexception.printStackTrace();
            }
            catch(IllegalArgumentException illegalargumentexception)
            {
                illegalargumentexception.printStackTrace();
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
            }
        }
        return reachable;
    }

    public static boolean isConnected(Context context)
    {
        boolean connected = false;
        NetworkInfo info = getActiveNetwork(context);
        if(info != null)
            connected = info.isConnected();
        return connected;
    }

    private static NetworkInfo getActiveNetwork(Context context)
    {
        // The active network can be null when nothing is connected.
        return ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    static boolean connectedFlag;
    static boolean cellularFlag;

}
