/*
 * Mutable, serializable record of one download: its URL and save path (which together form its
 * identity for equals and hashCode), progress and size counters, state and error codes, and
 * per-download options. updateDownloadSpeed turns successive downloadedSize readings into a
 * smoothed rate using two private history fields. copyState transfers every public field from one
 * record to another and leaves those history fields alone.
 */
package com.pelrorex.cyveto.dl.domain;

import java.io.Serializable;

public class DownloadItem implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String 			savePath;
	public int				downloadState;
	public long				downloadedSize;
	public long 			totalSize;
	public String 			title;
	/**
	 * Starts true; it changes only by direct assignment or through copyState.
	 */
	public boolean 			isAcceptRange = true;
	public long				downloadSpeed;
	public int				errorCode;	
	public int				retryTime;
	public String			url;
	public int              pauseReason;
	public int 				resumeFlag;
	public boolean			isAutoInstallAPK;
	public boolean			isShowNotification;
	public boolean			isDownloadInMobileNetwork;
	public boolean			isPlugin;
	/**
	 * Byte count seen at the previous updateDownloadSpeed call; the baseline for the next delta.
	 */
	private long				preDownloadedSize;
	/**
	 * Raw rate from the previous call, stored even when a spike was suppressed, so a second high
	 * reading in a row is accepted.
	 */
	private long 			preDownloadRate;

	public DownloadItem()
	{
			
	}
	
	public DownloadItem(String url, String path)
	{
		this.url = url;
		this.savePath = path;
	}
	
	/**
	 * Meant to be called at a steady interval: the rate is the byte delta since the last call
	 * divided by 1024, so its unit is KB per call interval.
	 */
	public void updateDownloadSpeed()
	{
		long speed = (downloadedSize - preDownloadedSize) / 1024;
		preDownloadedSize = downloadedSize;
		// A shrinking counter, such as downloadedSize reset to 0, gives a negative delta and is
		// reported as 0.
		if (speed < 0)
		{
			speed = 0;
		}
		
		// ignore sudden spikes and keep the previous rate instead
		if (speed > 1024 && (speed > (10 * preDownloadRate)))
		{
			// Example: previous rate 100 and 2,097,152 new bytes give 2048, which is above 1024
			// and above 1000, so 100 is reported instead.
			downloadSpeed = preDownloadRate;
		}
		else
		{
			downloadSpeed = speed;
		}
		// Keeps the raw reading rather than the reported one.
		preDownloadRate = speed;
	}
	
	@Override
	public boolean equals(Object o)
	{
		if(o== this) 
		{
			return true;
		}
		else if(o instanceof DownloadItem)
		{
			DownloadItem d = (DownloadItem) o;
			// Identity is savePath plus url only; progress fields are ignored, and both fields
			// must be non-null on the compared item.
			if(d.savePath.equals(savePath) && d.url.equals(url))
			{
				return true;
			}		
		}
		return false;
	}
	
	@Override
	public int hashCode()
	{
		// Built from the same two fields as equals, so equal items hash alike.
		return (url.hashCode() * 2) + (savePath.hashCode());
	}
	
	@Override
	public String toString()
	{
		return "DownloadItem{savePath='" + savePath + "', downloadState="
				+ downloadState + ", downloadedSize=" + downloadedSize
				+ ", totalSize=" + totalSize + ", title='" + title
				+ "', downloadSpeed=" + downloadSpeed + ", errorCode="
				+ errorCode + "}";
	}


	/**
	 * Also copies the identity fields url and savePath, but dest keeps its own speed history, so
	 * its next delta is measured from its own baseline.
	 */
	public static void copyState(DownloadItem source, DownloadItem dest)
	{
		dest.downloadState = source.downloadState;
		dest.downloadedSize = source.downloadedSize;
		dest.downloadSpeed = source.downloadSpeed;
		dest.errorCode = source.errorCode;
		dest.isAcceptRange = source.isAcceptRange;
		dest.pauseReason = source.pauseReason;
		dest.resumeFlag = source.resumeFlag;
		dest.savePath = source.savePath;
		dest.title = source.title;
		dest.totalSize = source.totalSize;
		dest.url = source.url;
		dest.retryTime = source.retryTime;
		dest.isAutoInstallAPK = source.isAutoInstallAPK;
		dest.isShowNotification = source.isShowNotification;
		dest.isDownloadInMobileNetwork = source.isDownloadInMobileNetwork;
		dest.isPlugin = source.isPlugin;
	}
	
}
