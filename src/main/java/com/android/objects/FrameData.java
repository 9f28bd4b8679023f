package com.android.objects;

/**
 * A saved cartoon work.
 */
public class FrameData {
	/** Absolute path of the work's image file. */
	public String path;
}
