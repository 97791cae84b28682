package com.pelrorex.cyveto.dl.task;

/**
 * 任务下载的状态监听器
 */

public interface TaskListener {
	/**
	 * 任务启动
	 */
	public void onTaskStart(DownloadTask task);

	/**
	 * 任务结束
	 */
	public void onTaskFinish(DownloadTask task);

	/**
	 * 任务错误
	 */
	public void onTaskError(final int errorCode, DownloadTask task);

}
