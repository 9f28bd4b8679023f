package com.sku.photosuit.download;

import android.app.Activity;
import android.os.AsyncTask;

import com.android.objects.MyQueue;
import com.android.utils.LogUtils;
import com.android.utils.Utils;
import com.sku.photosuit.api.ApiHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the queued image from the server into the download directory, under the image's file
 * name, then tells the listener.
 */
public class DownloadTask extends AsyncTask<Void, Void, Boolean> {

	private Activity activity;
	private MyQueue queue;
	private DownloadListener listener;

	/**
	 * count: the number of images in the queue; callers queue one image, so it is not read.
	 */
	public DownloadTask(Activity activity, MyQueue queue, int count, DownloadListener listener) {
		this.activity = activity;
		this.queue = queue;
		this.listener = listener;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// The file is built before the try so that the catch can delete it.
		File file = new File(Utils.getDownloadDirectory(activity, true), queue.photo.file);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(
					ApiHelper.getImageUrl(activity, queue.photo, 0, false)).openConnection();
			// Both limits are one minute. Hitting either throws and ends in the catch.
			connection.setConnectTimeout(60000);
			connection.setReadTimeout(60000);
			try {
				// Any status but 200 fails before the output file is opened, so no new file is
				// created.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return false;
				}
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int count;
					while ((count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
					}
				} finally {
					out.close();
					in.close();
				}
				return true;
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			LogUtils.printError(e);
			// A partly written file would count as downloaded.
			file.delete();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean isSuccess) {
		// Runs on the main thread. isSuccess is never null here, since every path returns true or
		// false.
		listener.onDownloadFinished(isSuccess, queue);
	}
}
