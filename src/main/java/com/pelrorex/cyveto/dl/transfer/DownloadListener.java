/*
 * Callbacks for a download's start, byte progress with range support, completion and numeric error
 * codes.
 */
package com.pelrorex.cyveto.dl.transfer;

public interface DownloadListener
{
    public void onStart();
    
    public void onProgress(long downloadedSize, long size, boolean acceptRange);

    public void onComplete();
    
    public void onError(int errorCode);
}
