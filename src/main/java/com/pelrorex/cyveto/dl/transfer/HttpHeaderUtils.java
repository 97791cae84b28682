/*
 * Prepares an HttpURLConnection before connect(). It sets 20-second connect and read timeouts,
 * automatic redirects, fixed Accept headers, a user agent with a built-in fallback, and a Range
 * header derived from the resume offset.
 */
package com.pelrorex.cyveto.dl.transfer;

import android.text.TextUtils;

import com.pelrorex.cyveto.dl.util.DownloadLog;

import java.net.HttpURLConnection;

public final class HttpHeaderUtils {
    
    
    /**
     * Applies timeouts, common headers, the user agent and the Range header
     * to the given connection.
     */
    public static void applyRequestHeaders(final HttpURLConnection conn,
    		String ua, final long downloadedBytes, final long remoteFileSize) {
        // Connections without a URL are left untouched.
        if (conn == null || (conn.getURL() == null)) {
            return;
        }
        conn.setConnectTimeout(20 * 1000);
		conn.setReadTimeout(20 * 1000);
		conn.setInstanceFollowRedirects(true);
        conn.setRequestProperty("Accept",    "*/*");
        conn.setRequestProperty("Accept-Encoding", "*;q=0");
        conn.setRequestProperty("Connection", "Keep-Alive");
        if(TextUtils.isEmpty(ua)){
        	ua = "Mozilla/5.0 (Linux; U; Android 4.0.2; en-us; Galaxy Nexus Build/ICL53F) AppleWebKit/534.30 "
            + "(KHTML, like Gecko) Version/4.0 Mobile Safari/534.30"; 
        }
        conn.setRequestProperty("User-Agent",  ua);
        String rangeUrlRequest = null;
		// An offset past the size sends no Range, and so does a positive offset with size 0.
		// Offset 1000 with size 5000 sends "bytes=1000-5000", and offset 0 sends "bytes=0-".
		if ((downloadedBytes > remoteFileSize)) {
            rangeUrlRequest = null;
        } else if (downloadedBytes > 0 && remoteFileSize > 0) {
            rangeUrlRequest = "bytes=" + downloadedBytes + "-" + remoteFileSize;
        } else {
            rangeUrlRequest = "bytes=" + 0+ "-";
        }

        // Only the first branch leaves this null.
        if (!TextUtils.isEmpty(rangeUrlRequest)) {
            conn.setRequestProperty("Range", rangeUrlRequest);
            DownloadLog.logDebug("HttpHeaderConfigUtils", "download config range = " +rangeUrlRequest);
        }
    }
}
