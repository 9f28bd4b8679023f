// Stand-in for the Google Mobile Ads SDK (not the real SDK): no ad is shown.
// loadAd answers "loaded" later on the main looper; show answers "opened", then "closed";
// each answer goes to the listener set by then.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener adListener;
	private boolean loading;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		loading = true;
		handler.post(() -> {
			loading = false;
			loaded = true;
			if (adListener != null) {
				adListener.onAdLoaded();
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public boolean isLoading() {
		return loading;
	}

	/* Shows a loaded ad once, as the SDK does. */
	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		handler.post(() -> {
			if (adListener != null) {
				adListener.onAdOpened();
			}
		});
		handler.post(() -> {
			if (adListener != null) {
				adListener.onAdClosed();
			}
		});
	}
}
