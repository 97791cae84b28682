/*
 * Contract for one download job: start it from a DownloadItem, pause it, read its reported sizes
 * and range support, and get its events through a TaskListener.
 */
package com.pelrorex.cyveto.dl.task;

import com.pelrorex.cyveto.dl.domain.DownloadItem;

/**
 * 一个下载任务
 */

public interface DownloadTask {
	public void setListener(TaskListener listener);

	public DownloadItem getDownloadItem();

	/**
	 * 启动下载任务
	 */
	public boolean startDownload(DownloadItem downloadItem);

	/**
	 * 暂停
	 */
	public void pause();

	/**
	 * 是否支持断点续传
	 */
	public boolean isAcceptRange();

	/**
	 * 获取下载文件大小
	 */
	public long getTotalSize();

	/**
	 * 获取已从网络上获取到的文件大小
	 */
	public long getDownloadedSize();

}
