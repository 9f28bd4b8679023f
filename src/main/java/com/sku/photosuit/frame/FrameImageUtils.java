package com.sku.photosuit.frame;

import android.content.Context;

import com.android.objects.FrameData;

public class FrameImageUtils {

	/**
	 * The saved work's image as a file:// uri for the image loader.
	 */
	public static String getImageUri(Context context, FrameData frameData) {
		// path is used as an absolute file path; context is not read.
		return "file://" + frameData.path;
	}
}
