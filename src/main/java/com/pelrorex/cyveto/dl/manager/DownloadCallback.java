package com.pelrorex.cyveto.dl.manager;

import com.pelrorex.cyveto.dl.domain.DownloadItem;

import java.util.ArrayList;

public interface DownloadCallback {
	
    /**
     * Receives one item after each change of its download state, and once a second the progress
     * of the active downloads as a list.
     */
    public interface ItemCallback {
		void onDownloadStateChanged(DownloadItem item);
		void onDownloadProgressUpdate(ArrayList<DownloadItem> items);
	}
}
