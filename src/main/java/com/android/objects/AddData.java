package com.android.objects;

/**
 * One entry of the server's more-apps list, shown in a home screen tile.
 */
public class AddData {
	public String name;
	/** Full URL of the app's icon. */
	public String image;
	public String package_name;
}
