package com.pelrorex.cyveto.dl.engine;

/**
 * 轻量级下载引擎监听器
 */

public interface EngineListener {
	/**
	 * 下载开始
	 */
	public void onStart();

	/**
	 * 下载进度
	 * 
	 * @param downloadedSize
	 *            下载到的文件大小
	 * @param totalSize
	 *            文件总大小
	 */
	public void onProgress(long downloadedSize, long totalSize, boolean acceptRanges);

	/**
	 * 下载结束
	 */
	public void onFinish();

	/**
	 * 下载异常
	 * 
	 * @param errorCode
	 *            异常错误代码
	 */
	public void onError(int errorCode);
}
