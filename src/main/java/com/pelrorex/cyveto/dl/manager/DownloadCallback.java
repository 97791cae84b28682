package com.pelrorex.cyveto.dl.manager;

import com.pelrorex.cyveto.dl.domain.DownloadItem;

import java.util.ArrayList;

public interface DownloadCallback {
	
    /**
     * Receives download items loaded one at a time or as a whole list.
     */
    public interface ItemCallback {
		void onItemLoaded(DownloadItem item);
		void onItemsLoaded(ArrayList<DownloadItem> items);
	}
}
