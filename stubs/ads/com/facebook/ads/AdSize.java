// Stand-in for the Facebook Audience Network SDK (not the real SDK): only the members the app calls.
package com.facebook.ads;

public final class AdSize {

	/* Height in dp; the banner fills the width it is given. */
	final int height;

	public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);
	public static final AdSize BANNER_HEIGHT_90 = new AdSize(90);
	/**
	 * Only the height is kept; the real size also fixes the width at 320.
	 */
	public static final AdSize BANNER_320_50 = new AdSize(50);

	private AdSize(int height) {
		this.height = height;
	}
}
