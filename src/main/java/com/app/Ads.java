/*
 * Activity that, on creation, builds an interstitial ad for a fixed unit ID, starts loading it and
 * shows it from the listener as soon as it reports loaded.
 */
package com.app;

import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Ads extends BaseActivity
{

    InterstitialAd interstitialAd;

    private String className = SplashActivity.class.getSimpleName();

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                showAd();
            }
        });
    }



    private void showAd() {
        // Rechecked so that a call made before the ad has loaded does nothing.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

}
