package com.sku.photosuit.download;

import com.android.objects.MyQueue;

/**
 * Implemented by callers of DownloadTask; queue is the same object passed to the task.
 */
public interface DownloadListener {
	/**
	 * Called on the main thread when the download has ended; isSuccess tells whether the image
	 * file was saved.
	 */
	void onDownloadFinished(Boolean isSuccess, MyQueue queue);
}
