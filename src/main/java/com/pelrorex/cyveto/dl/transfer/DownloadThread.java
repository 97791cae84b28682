/*
 * Downloads one HTTP file on its own thread into a ".tmp" file beside the target, resuming from a
 * byte offset, and renames it to the target once the byte count reaches the expected size. run
 * makes up to three attempts. Each attempt discards stale local files, checks whether the file is
 * already complete, opens a connection with headers from HttpHeaderUtils, validates status and
 * length, then copies the stream in 12K blocks. handleException maps each failure to an exit with
 * an error code, a redirect retry or a delayed retry. Progress and outcome go to the
 * DownloadListener, and pause() stops the loop from another thread.
 */
package com.pelrorex.cyveto.dl.transfer;

import com.pelrorex.cyveto.dl.exception.FileCreateException;
import com.pelrorex.cyveto.dl.exception.HttpIOException;
import com.pelrorex.cyveto.dl.exception.HttpRedirectException;
import com.pelrorex.cyveto.dl.exception.LengthDisMatchException;
import com.pelrorex.cyveto.dl.exception.SDCardGoneException;
import com.pelrorex.cyveto.dl.exception.SpaceInsufficientException;
import com.pelrorex.cyveto.dl.util.DownloadLog;
import com.pelrorex.cyveto.dl.util.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DownloadThread extends Thread
{
	private static final String TAG = "FileDownloadThread";
	private static final int	 MAX_RETRY = 3;
	private static final int 	 BUFFER_SIZE = 12288; //12K

	private String				 url;
	private String				 savePath;	
	private String 				 tempPath;
	private long 				 downloadedBytes;
	private long 				 expectedSize;
	private DownloadListener     listener;
	private	HttpURLConnection 	 connection;
	private InputStream 		 inputStream;
	private FileOutputStream 	 outputStream;
	private boolean 			 paused = false;
	private boolean              acceptRange;
	private String finalUrl;
	private String userAgent;
	/**
	 * Shared by run and handleException: it picks the back-off delay and is reset to 0 after a
	 * pause interrupt.
	 */
	private int retryCount;
	
	/**
	 * position and size seed a resume; passing 0 for both lets run work out the local state
	 * itself.
	 */
	public DownloadThread(String url, String savepath, String ua, long position, long size, DownloadListener listener)
	{		
		this.url = url;
		this.listener = listener;
		this.savePath = savepath;
		this.tempPath = savepath + ".tmp";
		this.expectedSize = size;
		this.userAgent = ua;
		this.downloadedBytes = position;
	}

	@Override
	public void run()
	{		
		DownloadLog.logDebug(TAG, " start download file thread with url \uFF1A " + url);
		retryCount = 0;
		// Each pass is one attempt, and a redirect retry also uses up an attempt.
		while (retryCount < MAX_RETRY)
		{
			if (isCancelled())
			{
				return;
			}
			
			try
			{
        		boolean isCompleteDownload = false;
        		
        		// local files older than 6 hours are discarded
        		File bbFile = new File(savePath);
        		if(bbFile.exists()){
        			if( bbFile.length() > 0 ){
        				if(System.currentTimeMillis() - bbFile.lastModified() > 21600000L ){
        					DownloadLog.logDebug(TAG, "" + "\u672C\u5730\u5DF2\u4E0B\u8F7D\u6587\u4EF6\u8FC7\u671F\uFF0C\u5220\u9664");
        					bbFile.delete();
        				}
        			}
        		}
        		File bbTempFile = new File(tempPath);
        		if(bbTempFile.exists()){
        			if( bbTempFile.length() > 0 ){
        				if(System.currentTimeMillis() - bbTempFile.lastModified() > 21600000L ){
        					DownloadLog.logDebug(TAG, "" + "\u672C\u5730\u5DF2\u4E0B\u8F7D\u6587\u4EF6\u8FC7\u671F\uFF0C\u5220\u9664");
        					bbTempFile.delete();
        				}
        			}
        		}
				String u = url;
				// Probing runs only when the caller gave neither a position nor a size. A
				// non-empty target counts as finished. Otherwise a non-empty temp file is compared
				// with the server length: a smaller length (0 on failure, -1 when unknown)
				// discards the temp file, an equal length counts as complete, and a larger one
				// resumes.
				if (downloadedBytes == 0 && expectedSize == 0)
				{
        			File file = new File(savePath);
        			if(file.exists() && file.length()>0){
        				expectedSize = downloadedBytes = file.length();
    					isCompleteDownload = true;
    					DownloadLog.logDebug(TAG, "" + "\u672C\u5730\u5DF2\u4E0B\u8F7D\u5B8C\u6210");
					} else{
	        			File partFile = new File(tempPath);
	        			if(partFile.exists()){
	        				downloadedBytes = partFile.length();
	        				DownloadLog.logDebug(TAG, "" + "\u672C\u5730\u5DF2\u4E0B\u8F7D\u90E8\u5206\uFF0C\u5927\u5C0F = " + downloadedBytes);
	        				if(downloadedBytes>0){
	        					expectedSize = fetchContentLength(u);
	        					if(expectedSize < downloadedBytes ){
	        						expectedSize = 0;
	        						downloadedBytes = 0;
	        						partFile.delete();
	        					} else if ( expectedSize == downloadedBytes ) {
	        						isCompleteDownload = true;
	        					}
	        				}
	        			}
					}
				}
				// A finished file still gets one progress callback before completion, so listeners
				// see the final size.
				if(isCompleteDownload){
					if (listener != null)
					{
						listener.onProgress(downloadedBytes, expectedSize, acceptRange);
					}
					completeDownload();
					return;
				}
				
				connection = openConnection();
				int responseCode = connection.getResponseCode();
				finalUrl = connection.getURL().toString();
				DownloadLog.logDebug(TAG, "download thread check ResponseCode " + responseCode);
				// If the connection's URL moved, the redirect exception makes handleException
				// retry with the new URL; otherwise code 2 is reported and the thread stops.
				if (responseCode >= 300)
				{
					if (!url.equalsIgnoreCase(finalUrl))
					{
						throw new HttpRedirectException("http found too many redirect ");
					}
					reportError(2);
					return;
				}
								
				// A 206 shows the Range was honoured; a 200 counts only if it advertises byte
				// ranges.
				acceptRange = (responseCode == 206)
						|| (responseCode == 200 &&
							"bytes".equalsIgnoreCase(connection.getHeaderField("Accept-Ranges")));

				int  remoteContentLength = connection.getContentLength();				
				DownloadLog.logDebug(TAG, "download thread getContentLength = " + remoteContentLength);
				
				if (remoteContentLength <= 0) {					
					throw new HttpIOException("ContentLength is zero");
				}
				
				// A 200 reply carries the full body, so any partial content is discarded.
				if (responseCode == 200 && downloadedBytes > 0) {
					downloadedBytes = 0;
					new File(tempPath).delete();
				}
				
				// Fresh downloads, and restarts after the reset above, take their size from the
				// server.
				if(expectedSize == 0 || downloadedBytes == 0){
					expectedSize = remoteContentLength;
				}
				
				DownloadLog.logDebug(TAG, "download thread  file size = " + downloadedBytes); 
				// Accepts either a full body or the remainder of a resume. Example: with 5000
				// expected and 1000 on disk, a remote length of 4000 or 5000 passes and 4500
				// throws.
				if ((expectedSize != remoteContentLength)
						&& (expectedSize != (remoteContentLength + downloadedBytes)))
				{
					throw new LengthDisMatchException("checkContentLength content length not match downloaded bytes" + ":" + downloadedBytes
							+ "file size:" + expectedSize);
				}
				
				// The file opens before the body is read, so storage errors are classified before
				// any bytes are consumed.
				openOutputFile();
				inputStream = connection.getInputStream();
				if(inputStream == null){
					throw new HttpIOException("inputStream is null");
				}
				
				// Last check before onStart, so a paused thread never reports a start.
				if (isCancelled())
				{
					return;
				}
															
				if (listener != null)
				{
					listener.onStart();
				}
				
				// false means it was cancelled mid-stream; the loop then counts an attempt, and
				// the check at its top exits.
				boolean isDownloadComplete = saveStreamToFile();				
				if (isDownloadComplete)
				{
					return;
				}
			}
			catch (Exception e)
			{
				boolean exitDownloadThread = handleException(e);				
				if (exitDownloadThread)
				{
					DownloadLog.logError(TAG, "download file thread exit after handle exception" + url);
					return;					
				}				
			}
			finally
			{
				// Runs after every attempt, so the next one opens a fresh connection and file
				// stream.
				closeResources();
			}

			retryCount++;
		}
	}
	
	/**
	 * Called from another thread: the flag is seen at the next isCancelled check, and the
	 * interrupt breaks blocking I/O or the back-off sleep.
	 */
	public void pause()
	{
		DownloadLog.logDebug(TAG, "file download thread pause");
		paused = true;
		this.interrupt();
	}
	
	private boolean isCancelled() 
	{
		// Reads the calling thread's interrupt flag, so the result covers this download only when
		// called from run.
		boolean isCancelled = paused
				|| Thread.currentThread().isInterrupted();

		if (isCancelled)
		{
			DownloadLog.logDebug(TAG, "file download thread is cancelled");
		}

		return isCancelled;
	}

	private void reportError(int error) 
	{
		if (listener != null)
		{
			listener.onError(error);
		}
	}

	private void completeDownload() 
	{
		File bbFile = new File(tempPath);
		File apkFile = new File(savePath);
		// A non-empty target counts as success without renaming; otherwise the temp file must
		// exist and rename successfully, and if both fail code 8 is reported.
		boolean renameSuccess = (apkFile.exists() && apkFile.length() > 0) || (bbFile.isFile() && bbFile.renameTo(apkFile));
		
		if (renameSuccess)
		{			
			if (listener != null)
			{
				listener.onComplete();
			}
		}
		else
		{
			reportError(8);
		}
	}
	
	private HttpURLConnection openConnection() throws HttpIOException 
	{
		HttpURLConnection connection = null;
		try
		{
			// The Range header is built from downloadedBytes and expectedSize, so a resume asks
			// only for the bytes still missing.
			URL url = new URL(this.url);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");	
			
			//\u8BBE\u7F6E\u4E0B\u8F7D\u8BF7\u6C42Header\u4FE1\u606F
			HttpHeaderUtils.applyRequestHeaders(connection, this.userAgent, downloadedBytes,expectedSize);
			connection.connect();
			return connection;
		}
		catch (IOException e)
		{
			throw new HttpIOException("prepareHttpConnection error" + e.toString());
		}		
	}
	

	private boolean openOutputFile() throws Exception
	{
		File file;
		try
		{
			
			file = new File(tempPath);
			File dir = new File(file.getParent());
			dir.mkdirs();
			if(!file.exists()){
				file.createNewFile();
			}
			// Append mode, so a resume writes after the bytes already in the temp file.
			outputStream = new FileOutputStream(file, true);
			return true;
		}
		catch (Exception e)
		{
			// The cause is judged from free space: none means storage is gone, less than
			// expectedSize means too little space, and anything else is a creation error.
			long usableSpace = StorageUtils.getAvailableSpace(tempPath);
			if (usableSpace == 0)
			{
				throw new SDCardGoneException("sdcard gone");
			}
			else if (usableSpace < expectedSize)
			{
				throw new SpaceInsufficientException("sdcard space not enough");
			}
			else
			{
				throw new FileCreateException("create download file error ,path is " + tempPath);
			}			
		}
	}
	

	private boolean saveStreamToFile() throws Exception 
	{		
		byte[]  buffer = new byte[BUFFER_SIZE];
		int readCode;
		int readBufferLength;
		boolean isDownloadComplete = false;
		DownloadLog.logDebug(TAG, "download thread saveStreamToFile start position : " + downloadedBytes);
		while (true)
		{
			readBufferLength = 0;
			// keep reading until the buffer is full or the stream ends
			while ((readCode = inputStream.read(buffer, readBufferLength,
					(BUFFER_SIZE - readBufferLength))) != -1)
			{	
				readBufferLength += readCode;
				if (readBufferLength == BUFFER_SIZE)
				{
					break;
				}
			}
			
			// A partial buffer reaches this point only at end of stream, because the read loop
			// leaves early only when a read returns -1; full buffers are written whole.
			if ((readCode != -1) && (readBufferLength == BUFFER_SIZE))
			{
				outputStream.write(buffer);
				downloadedBytes += BUFFER_SIZE;	
				isDownloadComplete = false;
				if (listener != null)
				{
					listener.onProgress(downloadedBytes, expectedSize, acceptRange);
				}
				
				// Checked after every block, so a size that is a multiple of 12288 finishes here.
				// Example: 24576 expected completes after the second block.
				if (downloadedBytes == expectedSize)
				{
					completeDownload();
					isDownloadComplete = true;
					break;
				}
				else if (downloadedBytes > expectedSize)
				{
					throw new LengthDisMatchException("content length not match downloaded bytes" + ":" + downloadedBytes
							+ "file size:" + expectedSize);
				}
				else
				{
					// Cancellation is polled once per block, and breaking out makes the method
					// return false.
					if (isCancelled())
					{
						break;
					}
				}
				readBufferLength = 0;
			}
			
			if (readCode == -1)
			{
				// Flushes the partial buffer, which may hold 0 bytes; the total must then match
				// exactly, and a short total fails the attempt.
				outputStream.write(buffer, 0, readBufferLength);
				downloadedBytes += readBufferLength;
				if (listener != null)
				{
					listener.onProgress(downloadedBytes, expectedSize, acceptRange);
				}
				
				if (downloadedBytes == expectedSize)
				{
					completeDownload();	
					isDownloadComplete = true;
				}
				else if (downloadedBytes > expectedSize)
				{
					throw new LengthDisMatchException("content length not match downloaded bytes" + ":" + downloadedBytes
							+ "file size:" + expectedSize);
				}
				else if(downloadedBytes < expectedSize)
				{
					throw new HttpIOException("stream ends with code -1, but download not completed");
				}
				break;
			}			
		}		
		return isDownloadComplete;
	}
	
	private void closeResources()
	{
		// Clears each field so no later attempt reuses a closed stream.
		if (connection != null)
		{
			connection.disconnect();
			connection = null;
		}
		
		if (inputStream != null)
		{
			try {
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			inputStream = null;
		}
		if (outputStream != null)
		{
			try {
				outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			outputStream = null;
		}
	}
	
	/**
	 * Returns true to stop the thread. A pause interrupt exits quietly; a redirect retries with
	 * the resolved URL; length, storage and file errors report codes 5, 4, 3 and 7 and exit;
	 * anything else waits and retries until the last attempt, which reports code 1.
	 */
	private boolean handleException(Exception e)
	{
		boolean exitDownloadThread = true;
		DownloadLog.logError(TAG, "download thread exception occurs the " + retryCount + " time ," + e.toString());
		
		// The interrupt from pause() shows up here as an InterruptedIOException, and no error is
		// reported.
		if (e instanceof InterruptedIOException && isCancelled())
		{
	        DownloadLog.logDebug(TAG, "InterruptedIOException by pause, do not worry");
	        //\u4EC5\u51FA\u73B0pause\u5F15\u8D77\u7684exception\uFF0C\u4E0D\u8BA1\u5165retry\u6B21\u6570
	        retryCount = 0;
		} else if (e instanceof HttpRedirectException) {
			exitDownloadThread = false;
			// finalUrl is where the 3xx arrived, and resolving it again follows any further
			// redirects.
			url = finalUrl;
			url = getFinalRedirectUrl(url);
		} else if (e instanceof LengthDisMatchException) {
			reportError(5);				
		} else if (e instanceof SDCardGoneException) {
			reportError(4);	
		} else if (e instanceof SpaceInsufficientException) {
			reportError(3);			
		} else if (e instanceof FileCreateException) {
			reportError(7);				
		} else if (retryCount < (MAX_RETRY - 1)) {
			try {
				if (!isCancelled())
				{
					Thread.sleep((retryCount+1) * 5 * 1000);
				}
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			exitDownloadThread = false;					
		} else {
			reportError(1);				
		}
		return exitDownloadThread;
	}
	
    /**
     * Opens a connection with default settings and returns the URL it ends on after the response;
     * any failure returns the input unchanged.
     */
    private static String getFinalRedirectUrl(final String httpUrl)
    {
    	DownloadLog.logDebug(TAG, "download thread getFinalRedirectUrl begin \uFF0ChttpUrl= " + httpUrl);
        String realUrl = httpUrl;
        HttpURLConnection conn = null;
        try{
	        URL url = new URL(httpUrl);
	    	conn = (HttpURLConnection) url.openConnection();
	        conn.getResponseCode();
	        realUrl = conn.getURL().toString();
        } catch (Exception e){
        	e.printStackTrace();
        	return realUrl;
        }
    	try{
    		conn.disconnect();
    		DownloadLog.logDebug(TAG, "download thread getFinalRedirectUrl end, httpUrl = " + realUrl);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return realUrl;
    }
    
    /**
     * Sends a GET with Range "bytes=0-" (offsets 0 and 0) just to read the length, returning 0 on
     * IOException and -1 when the server gives none.
     */
    private  long fetchContentLength(String urlString) {
    	long filesize = 0;
		try {
			URL u = new URL(urlString);
			HttpURLConnection urlcon = (HttpURLConnection) u.openConnection();
			urlcon.setRequestMethod("GET");
			HttpHeaderUtils.applyRequestHeaders(urlcon, this.userAgent,0,0);
			urlcon.connect();
			filesize = urlcon.getContentLength();
			urlcon.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return filesize;
	}

}
