// Stand-in for the Facebook Audience Network SDK (not the real SDK): no ad is shown.
// loadAd answers "loaded" later on the main looper; show answers "displayed", then
// "dismissed"; each answer goes to the listener set by then.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private InterstitialAdListener adListener;
	private boolean loaded;

	public InterstitialAd(Context context, String placementId) {
	}

	public void setAdListener(InterstitialAdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd() {
		handler.post(() -> {
			loaded = true;
			if (adListener != null) {
				adListener.onAdLoaded(this);
			}
		});
	}

	public boolean isAdLoaded() {
		return loaded;
	}

	/* Shows a loaded ad once, as the SDK does. */
	public boolean show() {
		if (!loaded) {
			return false;
		}
		loaded = false;
		handler.post(() -> {
			if (adListener != null) {
				adListener.onInterstitialDisplayed(this);
			}
		});
		handler.post(() -> {
			if (adListener != null) {
				adListener.onInterstitialDismissed(this);
			}
		});
		return true;
	}
}
