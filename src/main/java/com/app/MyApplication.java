package com.app;

import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import com.android.objects.ImageData;
import com.android.utils.ShareUtils;
import com.android.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

/**
 * Holds one banner and one interstitial shared by every screen, and the Ideas image list with its
 * total so the image screens can hand it to each other.
 */
public class MyApplication extends Application {

    private AdView bannerAdView;
    /**
     * Belongs to the current bannerAdView; destroyAd clears both together.
     */
    private boolean bannerLoaded = false;
    private InterstitialAd interstitialAd;

    private ArrayList<ImageData> imageList = new ArrayList<>();
    private int totalCount = 0;

    /**
     * Requests a new shared banner, releasing the old one. The banner is built on the application
     * context, so it can move between screens.
     */
    public void loadAd(Context context) {
        if (!isAdEnabled()) {
            return;
        }
        destroyAd();
        final AdView adView = new AdView(this);
        adView.setAdUnitId("YOUR_ADMOB_BANNER_AD_UNIT_ID");
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The identity check ignores callbacks from a banner that has since been replaced
                // or destroyed, so an old load cannot mark the new banner loaded.
                if (bannerAdView == adView) {
                    bannerLoaded = true;
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Dropped, so isPreloaded turns false and the next loadAdIfNeeded asks again.
                if (bannerAdView == adView) {
                    destroyAd();
                }
            }
        });
        // Assigned before the request, so the listener's identity checks match this banner.
        bannerAdView = adView;
        adView.loadAd(buildAdRequest());
    }

    /**
     * Returns the shared banner, taken out of the screen that showed it before; a banner is
     * requested first when there is none. Null while ads are off.
     */
    public AdView createBannerAd(Context context) {
        if (bannerAdView == null) {
            loadAd(context);
        }
        // A view can have only one parent. Adding the banner to another screen without detaching
        // it first throws IllegalStateException.
        if (bannerAdView != null && bannerAdView.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerAdView.getParent()).removeView(bannerAdView);
        }
        return bannerAdView;
    }

    /**
     * True once a banner was requested, loaded or still loading.
     */
    public boolean isPreloaded() {
        return bannerAdView != null;
    }

    public boolean isAdReady() {
        return bannerAdView != null && bannerLoaded;
    }

    public void destroyAd() {
        if (bannerAdView != null) {
            if (bannerAdView.getParent() instanceof ViewGroup) {
                ((ViewGroup) bannerAdView.getParent()).removeView(bannerAdView);
            }
            // Detached before destroy so no screen keeps a destroyed banner in its layout.
            bannerAdView.destroy();
            bannerAdView = null;
        }
        bannerLoaded = false;
    }

    public void pauseAd() {
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
    }

    public void resumeAd() {
        if (bannerAdView != null) {
            bannerAdView.resume();
        }
    }

    /**
     * Ads are on when the server has not disabled them, their start day has come, and nothing was
     * bought.
     */
    public boolean isAdEnabled() {
        // isPremium and isAdRemoved always return false, so in practice Utils.isAdsEnabled alone
        // decides.
        return Utils.isAdsEnabled(this) && !Utils.isPremium(this) && !Utils.isAdRemoved(this);
    }

    /**
     * Requests an interstitial for a later showAd.
     */
    public void preloadAd() {
        if (!isAdEnabled()) {
            return;
        }
        // Each call replaces the interstitial, dropping one that was already loaded or still
        // loading.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.loadAd(buildAdRequest());
    }

    public void showAd() {
        if (isInterstitialLoaded()) {
            interstitialAd.show();
        }
    }

    public boolean isInterstitialLoaded() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    /**
     * Shows the preloaded interstitial, or requests one and shows it as soon as it loads.
     */
    public void showInterstitialAd(Context context) {
        if (!isAdEnabled()) {
            return;
        }
        if (isInterstitialLoaded()) {
            showAd();
            return;
        }
        // isAdEnabled passed just above, so preloadAd has set interstitialAd before the listener
        // is attached.
        preloadAd();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                showAd();
            }
        });
    }

    public ArrayList<ImageData> getImageList() {
        // Returns the held list itself, not a copy.
        return imageList;
    }

    /**
     * Keeps a copy: the screens clear their own list before adding this one back.
     */
    public void setImageList(ArrayList<ImageData> imageList) {
        this.imageList = new ArrayList<>(imageList);
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    private AdRequest buildAdRequest() {
        // Requests from the listed test devices get test ads.
        return new AdRequest.Builder()
                .addTestDevice(ShareUtils.TEST_DEVICE_ID)
                .addTestDevice(ShareUtils.SECOND_TEST_DEVICE_ID)
                .addTestDevice(ShareUtils.THIRD_TEST_DEVICE_ID).build();
    }
}
