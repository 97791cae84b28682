/*
 * Adapts an HttpDownloadEngine to the DownloadTask contract and serves as that engine's listener.
 * startDownload keeps the item and starts a new engine built from it. Progress events update this
 * task's fields and the item, while start, finish and error events go to the TaskListener. After
 * pause, start events are dropped until the next startDownload.
 */
package com.pelrorex.cyveto.dl.task;

import android.text.TextUtils;

import com.pelrorex.cyveto.dl.domain.DownloadItem;
import com.pelrorex.cyveto.dl.engine.DownloadEngine;
import com.pelrorex.cyveto.dl.engine.EngineListener;
import com.pelrorex.cyveto.dl.engine.HttpDownloadEngine;

public final class DownloadTaskImpl implements DownloadTask, EngineListener {

	private DownloadEngine engine;
	private long totalSize;
	private long downloadedSize;
	private TaskListener listener;
	private volatile boolean paused = false;
	private DownloadItem downloadItem; 
	private boolean acceptRange; // 是否分段下载
	private String userAgent = "Mozilla/5.0 (Linux; U; Android 4.0.2; en-us; Galaxy Nexus Build/ICL53F) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30";

	@Override
	public DownloadItem getDownloadItem(){
		return this.downloadItem; 
	}

	/**
	 * 启动下载任务
	 */
	@Override
	public boolean startDownload(DownloadItem downloadItem) {
		// Null items and empty urls are refused with false, leaving any earlier item and engine in
		// place.
		if (downloadItem == null) {
			return false;
		}
		if (TextUtils.isEmpty(downloadItem.url)) {
			return false;
		}
		this.downloadItem = downloadItem; 
		// Each call replaces the engine, so pause reaches only the latest one.
		this.engine = new HttpDownloadEngine(
				this.downloadItem.url, 
				this.downloadItem.savePath, 
				this.downloadItem.title,
				this.downloadItem.downloadedSize,
				this.downloadItem.totalSize, 
				userAgent, this);
		// paused is cleared before engine.start() so an early onStart is forwarded.
		paused = false;
		this.engine.start();
		return true; 
	}

	/**
	 * 暂停
	 */
	@Override
	public void pause() {
		// Before a successful startDownload there is no engine and the flag stays false.
		if (null != engine) {
			engine.pause();
			paused = true;
		}
	}

	/**
	 * 是否支持断点续传
	 */
	@Override
	public boolean isAcceptRange() {
		return acceptRange;
	}

	/**
	 * 获取已从网络上获取到的文件大小
	 */
	@Override
	public long getDownloadedSize() {
		return downloadedSize;
	}

	/**
	 * 获取文件总 大小
	 */
	@Override
	public long getTotalSize() {
		return totalSize;
	}

	/********************************* 定义Download listener 事件 *******************************************/

	@Override
	public void onProgress(long downloadedSize, long totalSize, boolean acceptRanges) {
		this.totalSize = totalSize;
		this.downloadedSize = downloadedSize; 
		this.acceptRange = acceptRanges; 
		
		// Writing back into the item lets a later startDownload with the same item hand the new
		// engine the sizes already reached.
		downloadItem.downloadedSize = downloadedSize; 
		downloadItem.totalSize = totalSize; 
		downloadItem.isAcceptRange = acceptRanges;
	}

	@Override
	public void setListener(TaskListener taskListener) {
		this.listener = taskListener;
	}

	@Override
	public void onStart() {
		// Only start events are filtered; finish and error still reach the listener after a pause.
		if (paused) {
			return;
		}
		if (null != listener) {
			listener.onTaskStart(this);
		}
	}

	@Override
	public void onFinish() {
		if (null != listener) {
			listener.onTaskFinish(this);
		}
	}

	@Override
	public void onError(final int errorCode) {
		if (null != listener) {
			listener.onTaskError(errorCode, this);
		}
	}

}
