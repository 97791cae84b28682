/*
 * Runs one HTTP or HTTPS download on a DownloadThread and relays its events to an EngineListener.
 * The int state is 1 when the constructor gets a non-empty url and save path, otherwise 0. It
 * becomes 2 when a thread is made, 3 on pause or error and 4 on completion. onProgress keeps the
 * latest sizes, so a later start gives the new thread those instead of the constructor's.
 */
package com.pelrorex.cyveto.dl.engine;

import android.text.TextUtils;

import com.pelrorex.cyveto.dl.util.DownloadLog;
import com.pelrorex.cyveto.dl.transfer.DownloadListener;
import com.pelrorex.cyveto.dl.transfer.DownloadThread;

import java.net.MalformedURLException;
import java.net.URL;

public final class HttpDownloadEngine implements DownloadEngine,
		DownloadListener {

	// FIELDS
	private String url;

	private String savePath;

	private String title;

	private DownloadThread thread;

	private EngineListener listener;

	private String userAgent;

	private long downloadedSize;

	private long totalSize;

	private int state;

	private boolean acceptRange; // 是否分段下载

	public HttpDownloadEngine(final String url, final String savePath,
			final String title, final long downloadedSize,
			final long totalSize, final String userAgent,
			final EngineListener listener) {
		this.url = url;
		this.savePath = savePath;
		this.totalSize = totalSize;
		this.title = title;
		this.listener = listener;
		this.userAgent = userAgent;
		// Stays true until the first onProgress replaces it.
		this.acceptRange = true;
		this.downloadedSize = downloadedSize;
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(savePath)) {
			DownloadLog.logError("HttpFileDownloadEngine",
					"download must set non-null url and save path!!!");
		} else {
			state = 1;
		}
	}

	private static boolean isHttpUrl(final String url) {
		boolean ret = false;
		if (!TextUtils.isEmpty(url)) {
			URL o = null;
			try {
				o = new URL(url);
				if ("http".equalsIgnoreCase(o.getProtocol())) {
					ret = true;
				} else if ("https".equalsIgnoreCase(o.getProtocol())) {
					ret = true;
				}
			} catch (MalformedURLException e) {
				ret = false;
			}
		}
		return ret;
	}

	@Override
	public synchronized void start() {
		DownloadLog.logDebug("HttpFileDownloadEngine", title
				+ " start download， url is " + url);

		// State 2 is set as the thread is created, so a second start before onStart makes no
		// second thread, and pause stops a thread that has not reported its start yet.
		if (state == 2) {
			DownloadLog.logDebug("HttpFileDownloadEngine",
					"download thread already exists");
			return;
		}
		if (!isHttpUrl(url)) {
			DownloadLog.logError("HttpFileDownloadEngine", title
					+ " download fail，not http protocol");
			onError(6);
			return;
		}

		DownloadLog.logDebug("HttpFileDownloadEngine",
				"download thread starts with save path:" + savePath);
		thread = new DownloadThread(url, savePath, userAgent, downloadedSize,
				totalSize, this);
		state = 2;
		thread.start();
	}

	@Override
	public synchronized void pause() {
		// thread.pause runs only in state 2; in any other state pause just records 3, after which
		// start may build a new thread.
		if (state == 2) {
			if (thread != null) {
				thread.pause();
			}
		}
		state = 3;
	}

	@Override
	public void onStart() {
		if (null != listener) {
			listener.onStart();
		}
		state = 2;
	}

	@Override
	public void onComplete() {
		if (null != listener) {
			listener.onFinish();
		}
		state = 4;
	}

	@Override
	public void onError(int errorCode) {
		// pause runs first, so the thread is told to stop and state is 3 before the listener hears
		// the error.
		pause();
		if (null != listener) {
			listener.onError(errorCode);
		}
	}

	@Override
	public void onProgress(long downloadedSize, long totalSize,
			boolean acceptRanges) {
		this.totalSize = totalSize;
		this.downloadedSize = downloadedSize;
		this.acceptRange = acceptRanges;
		if (null != listener) {
			listener.onProgress(downloadedSize, totalSize, acceptRange);
		}
	}

}
