package com.pelrorex.cyveto.dl.engine;

/**
 * 下载引擎接口
 */

public interface DownloadEngine {
	/**
	 * 开始下载
	 */
	public void start();

	/**
	 * 暂停下载
	 */
	public void pause();
}
