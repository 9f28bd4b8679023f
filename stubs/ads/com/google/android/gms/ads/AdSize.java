// Stand-in for the Google Mobile Ads SDK (not the real SDK): only the members the app calls.
package com.google.android.gms.ads;

public final class AdSize {

	/* Height in dp; the banner fills the width it is given. */
	final int height;

	public static final AdSize BANNER = new AdSize(50);
	/**
	 * This is fixed at 50 dp; the real smart banner's height follows the screen.
	 */
	public static final AdSize SMART_BANNER = new AdSize(50);

	private AdSize(int height) {
		this.height = height;
	}
}
