// Stand-in for the Facebook Audience Network SDK (not the real SDK): a plain view marked as a
// test ad. loadAd answers "loaded" later on the main looper, to the listener set by then.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {

	private AdListener adListener;

	public AdView(Context context, String placementId, AdSize adSize) {
		super(context);
		setText("Test ad (Facebook)");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(0xFF3B5998);
		setHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * This always reports loaded and never calls onError, unlike the real SDK.
	 */
	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (adListener != null) {
				adListener.onAdLoaded(this);
			}
		});
	}

	/* A destroyed view reports nothing more. */
	public void destroy() {
		adListener = null;
	}
}
