package com.sku.photosuit.api;

import android.content.Context;

import com.android.objects.ImageData;
import com.android.utils.Utils;
import com.smartmob.cartoon.selfie.camera.R;

import java.io.File;

/**
 * The server's addresses and request parameters. The base address is the server_url setting,
 * ending with "/".
 */
public class ApiHelper {

	/**
	 * Every address below is this setting plus a path with no leading slash, so the setting must
	 * end in "/" or the path is glued onto its last segment.
	 */
	private static String getBaseUrl(Context context) {
		return context.getString(R.string.server_url);
	}

	public static String getUpdateUrl(Context context) {
		return getBaseUrl(context) + "update";
	}

	/**
	 * Base form for requests; it holds only the app's package name.
	 */
	public static com.loopj.android.http.RequestParams getRequestParams(Context context) {
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("package_name", context.getPackageName());
		return params;
	}

	public static String getReportUrl(Context context) {
		return getBaseUrl(context) + "report";
	}

	public static String getImageListUrl(Context context) {
		return getBaseUrl(context) + "images";
	}

	/**
	 * Paging form for the image list. Offset and limit are sent as given, with no check, and
	 * without package_name.
	 */
	public static com.loopj.android.http.RequestParams getImageListParams(Context context, String offset, String limit) {
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("offset", offset);
		params.put("limit", limit);
		return params;
	}

	/**
	 * The image's address: local true gives its downloaded file in the download directory (as a
	 * file:// uri, which the image loader needs), false its address on the server. The server has
	 * one size of each image, so size is not sent.
	 */
	public static String getImageUrl(Context context, ImageData imageData, int size, boolean local) {
		if (local) {
			// The same directory and file name DownloadTask writes to, so a finished download is
			// found at this address.
			return "file://" + new File(Utils.getDownloadDirectory(context, true), imageData.file).getAbsolutePath();
		}
		return getBaseUrl(context) + "image/" + imageData.file;
	}
}
