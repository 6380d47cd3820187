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
     * Returns s unchanged when it is already an http, https or rtsp address. Otherwise it is
     * resolved against s1. The result is an empty string when s is null, when resolving fails, or
     * when the result is not a valid URL.
     */
    public static String resolveUrl(String s, String s1)
    {
        String result = "";
        if(s != null)
        {
            if(s.length() > 4 && "http:".equalsIgnoreCase(s.substring(0, 5)) || s.length() > 5 && "https:".equalsIgnoreCase(s.substring(0, 6)) || s.length() > 4 && "rtsp:".equalsIgnoreCase(s.substring(0, 5)))
            {
                result = s;
            } else
            {
                // Relative address: resolve it against the base address.
                try
                {
                    // A null or unparsable base s1 throws an exception here and gives an empty
                    // result.
                    URI uri = (new URI(s1)).resolve(new URI(s));
                    if(uri != null)
                    {
                        result = uri.toString();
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

    /**
     * True only when connected through something other than non-roaming Wi-Fi or Ethernet. A
     * roaming Wi-Fi connection counts as cellular.
     */
    public static boolean isCellularConnection(Context context)
    {
        boolean flag = false;
        NetworkInfo info = getActiveNetwork(context);
        boolean flag1;
        if(info != null && !info.isRoaming() && (info.getType() == ConnectivityManager.TYPE_ETHERNET || info.getType() == ConnectivityManager.TYPE_WIFI))
            flag1 = true;
        else
            flag1 = false;
        if(!flag1 && isConnected(context))
            flag = true;
        return flag;
    }

    /**
     * True only when a HEAD request returns 200. Redirects and other codes give false, and so do
     * null, empty or malformed input and I/O errors.
     */
    public static boolean isUrlReachable(String s)
    {
        boolean flag = false;
        if(s != null && s.length() > 0)
        {
            try
            {
                HttpURLConnection connection = (HttpURLConnection)(new URI(s)).toURL().openConnection();
                try
                {
                    connection.setRequestMethod("HEAD");
                    if(connection.getResponseCode() == 200)
                        flag = true;
                }
                finally
                {
                    // Disconnects whether or not the response code could be read.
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
        return flag;
    }

    public static boolean isConnected(Context context)
    {
        boolean flag = false;
        NetworkInfo info = getActiveNetwork(context);
        if(info != null)
            flag = info.isConnected();
        return flag;
    }

    private static NetworkInfo getActiveNetwork(Context context)
    {
        // The active network can be null when nothing is connected.
        return ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    static boolean connectedFlag;
    static boolean cellularFlag;

}
