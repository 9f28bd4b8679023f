package com.android.objects;

import java.util.ArrayList;

/**
 * One slice of the server's image list. statuscode 1 or 2 carries images, 0 means none, 3 means
 * no service.
 */
public class Category {
	public int statuscode;
	/** The number of images the server holds, as text. */
	public String total_count;
	public ArrayList<ImageData> imageData;
}
