package com.android.utils;

import android.content.Context;

import com.app.MyApplication;
import com.google.android.gms.ads.AdView;

/**
 * Every helper casts the application context to MyApplication; any other Application class makes
 * the cast fail, which is logged and yields the fallback value.
 */
public class AdUtils {

    public static String TAG = "AddUtils";

    /* initAds - Loads the ads through the application */
    public static void initAds(Context context) {
        try {
            ((MyApplication) context.getApplicationContext()).loadAd(context);
        } catch (Exception e) {
            LogUtils.printError(e);
        }
    }

    /* createBannerAd - To Create Banner Ad And Return AdView Object */
    public static AdView createBannerAd(Context context) {
        try {
            return ((MyApplication) context.getApplicationContext()).createBannerAd(context);
        } catch (Exception e) {
            LogUtils.printError(e);
        }
        // Returned when the cast or the creation fails, so callers must handle a null AdView.
        return null;
    }

    /* preloadAd - Load Ad For Future Use */
    public static void preloadAd(Context context) {
        try {
            ((MyApplication) context.getApplicationContext()).preloadAd();
        } catch (Exception e) {
            LogUtils.printError(e);
        }
    }

    /* showAd - Display The Preloaded Ad */
    public static void showAd(Context context) {
        try {
            ((MyApplication) context.getApplicationContext()).showAd();
        } catch (Exception e) {
            LogUtils.printError(e);
        }
    }

    /* isAdEnabled - Just To Check If Ad Is Enabled */
    public static boolean isAdEnabled(Context context) {
        try {
            return ((MyApplication) context.getApplicationContext()).isAdEnabled();
        } catch (Exception e) {
            LogUtils.printError(e);
        }
        // Any failure reads as ads disabled.
        return false;
    }

    /* loadAdIfNeeded - Loads An Ad Unless One Is Already Preloaded */
    public static void loadAdIfNeeded(Context context) {
        try {
            MyApplication myApplication = (MyApplication) context.getApplicationContext();
            // Skips loading when an ad is already preloaded, avoiding a second request.
            if (!myApplication.isPreloaded()) {
                myApplication.loadAd(context);
            }
        } catch (Exception e) {
            LogUtils.printError(e);
        }
    }

    /* isInterstitialLoaded - To Check If Interstitial Ad Is Already Loaded Or Not */
    public static boolean isInterstitialLoaded(Context context) {
        try {
            return ((MyApplication) context.getApplicationContext()).isInterstitialLoaded();
        } catch (Exception e) {
            LogUtils.printError(e);
        }
        // Any failure reads as not loaded.
        return false;
    }

    /* Shows an interstitial ad, if possible. */
    public static void showInterstitialAd(Context context) {
        try {
            ((MyApplication) context.getApplicationContext()).showInterstitialAd(context);
        } catch (Exception e) {
            LogUtils.printError(e);
        }
    }

    /* isReady - To Check If The Application's Banner Ad Has Loaded */
    public static boolean isReady(Context context) {
        try {
            return ((MyApplication) context.getApplicationContext()).isAdReady();
        } catch (Exception e) {
            LogUtils.printError(e);
        }
        // Any failure reads as not ready.
        return false;
    }

    /* destroy - Releases The Application's Banner Ad */
    public static void destroy(Context context) {
        try {
            ((MyApplication) context.getApplicationContext()).destroyAd();
        } catch (Exception e) {
            LogUtils.printError(e);
        }
    }

    /* resume - Resumes The Application's Banner Ad */
    public static void resume(Context context) {
        try {
            ((MyApplication) context.getApplicationContext()).resumeAd();
        } catch (Exception e) {
            LogUtils.printError(e);
        }
    }

    /* pause - Pauses The Application's Banner Ad */
    public static void pause(Context context) {
        try {
            ((MyApplication) context.getApplicationContext()).pauseAd();
        } catch (Exception e) {
            LogUtils.printError(e);
        }
    }
}
