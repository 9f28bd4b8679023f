package com.android.objects;

/**
 * An image of the server's list, or a downloaded one. The downloaded file is named after file in
 * the download directory, and id is that same name.
 */
public class ImageData {
	/**
	 * Also the downloaded file's name: Utils.isImageDownloaded and getDownloadedImagePath look the
	 * file up by id.
	 */
	public String id;
	public String file;
	/** Path of the downloaded file; set only on images read from the download directory. */
	public String sdcardPath;
}
