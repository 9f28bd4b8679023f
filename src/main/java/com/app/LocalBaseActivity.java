/*
 * Base activity that the app's screens extend for a progress indicator, permission prompts,
 * storage-permission checks and all ad handling. Banners start at showBannerAd, which posts
 * retryBannerTask after 1.5 s. That task calls scheduleBannerAd, which either loads a Google or
 * Facebook banner into adContainer through loadBannerAd or polls AdUtils until it is ready and
 * then starts rotateAdTask. The banner paths share adContainer, adLoaded and retryPending, so a
 * failed first request on one network falls back once to the other. Interstitials are gated by the
 * show_progress and direct_position values and by counters kept in Utils.
 */
package com.app;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.ajscape.pixatoon.ui.UiFactory;
import com.android.progressview.MaterialProgressDialog;
import com.android.utils.AdUtils;
import com.android.utils.LogUtils;
import com.android.utils.ShareUtils;
import com.android.utils.Utils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sku.photosuit.helper.PermissionHelper;
import com.smartmob.cartoon.selfie.camera.R;

public class LocalBaseActivity extends AppCompatActivity {
    /**
     * Used as the log tag and for error reports; it is public and not final, so a subclass can
     * replace it.
     */
    public String TAG = "LocalBaseActivity";

    /**
     * Null until onCreate runs, then holds the loader built by UiFactory.create for this activity.
     */
    public ImageLoader imageLoader;

    public PermissionHelper permissionHelper = new PermissionHelper();
    /**
     * Handler() binds to the looper of the thread that builds the activity. Every delayed banner
     * task is posted and removed through this one instance, which is what lets removeCallbacks in
     * hideAds, removeAds and onDestroy cancel them.
     */
    public Handler handler = new Handler();

    /**
     * Created on the first showProgress(true) call and reused on later calls; showProgress(false)
     * closes it but keeps the object.
     */
    MaterialProgressDialog progressDialog;

    private AdView bannerAdView;
    /**
     * Static, so it is shared by every instance of this class and its subclasses. An interstitial
     * preloaded on one screen can therefore be shown by startActivityWithAd on another. The
     * failure listener set in preloadGoogleInterstitialAd sets it back to null.
     */
    private static InterstitialAd preloadedInterstitialAd;

    protected LinearLayout adContainer;
    /**
     * Holds the last dialog built by showDialog, so onStop can dismiss it.
     */
    private AlertDialog dialog;
    /**
     * Only built when show_progress is true. It is set to null whenever it is dismissed, so each
     * later show builds a new one with the current rotate_data setting.
     */
    private ProgressDialog loadingDialog;

    /**
     * Per-activity interstitial used only by showGoogleInterstitial; it is separate from the
     * static preloaded one used by startActivityWithAd.
     */
    protected InterstitialAd googleInterstitialAd;

    com.facebook.ads.InterstitialAd facebookInterstitialAd;
    private com.facebook.ads.AdView facebookBannerAdView;

    /**
     * True while the current banner request is a first attempt that may fall back to the other
     * network. Each failure listener clears it before starting the fallback with false, so a
     * failed fallback never starts a third request.
     */
    private boolean retryPending = false;

    /**
     * Listener for the Google banner. On failure it destroys that view and, when retryPending is
     * set, asks Facebook for a banner once.
     */
    private AdListener bannerAdListener = new AdListener() {

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            try {
                adLoaded = false;

                if (bannerAdView != null) {
                    bannerAdView.destroy();
                    bannerAdView = null;
                }

                LogUtils.logError(TAG, "isRetry:|| " + retryPending);
                if (retryPending) {
                    retryPending = false;
                    // Passing false stores retryPending as false again, so if the Facebook
                    // fallback also fails, its listener does not switch back to Google.
                    loadFacebookBannerAd(false);
                }

            } catch (Exception e) {
                LogUtils.printError(e);
            }

        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            try {
                adLoaded = true;
            } catch (Exception e) {
                LogUtils.printError(e);
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();

        }

    };

    /**
     * Mirror of bannerAdListener for the Facebook banner. A failed first Facebook request falls
     * back once to a Google banner with no further retry.
     */
    com.facebook.ads.AdListener facebookBannerListener = new com.facebook.ads.AdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
            try {
                adLoaded = false;

                if (facebookBannerAdView != null) {
                    facebookBannerAdView.destroy();
                    facebookBannerAdView = null;
                }

                if (retryPending) {
                    retryPending = false;
                    loadGoogleBannerAd(false);
                }
            } catch (Exception e) {
                LogUtils.printError(e);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            try {
                adLoaded = true;
            } catch (Exception e) {
                LogUtils.printError(e);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the activity is initialised before it is handed to
        // UiFactory.
        imageLoader = UiFactory.create(getActivity());
    }


    /**
     * With show true, builds or reuses the MaterialProgressDialog, tints it and runs it. With
     * false, closes it only if it was ever built. Errors are reported through LogUtils and never
     * reach the caller.
     */
    public void showProgress(boolean show) {

        try {

            if (show) {
                try {
                    if (progressDialog == null) {
                        progressDialog = new MaterialProgressDialog(getActivity());
                    }
                    // The colour comes from the APP_COLOR_THEME value, defaulting to "#101010".
                    // Color.parseColor throws IllegalArgumentException on a malformed string; the
                    // catch below reports it, and the dialog is not run.
                    int loaderColor = Color.parseColor(Utils.getString(getActivity(), "APP_COLOR_THEME", "#101010"));
                    progressDialog.setLoaderColor(loaderColor);
                    progressDialog.run();

                } catch (Exception e) {
                    LogUtils.reportErrorToServer(getActivity(), TAG, e);
                }
            } else {
                try {
                    if (progressDialog != null) {
                        progressDialog.ClosePD();
                    }
                } catch (Exception e) {
                    LogUtils.reportErrorToServer(getActivity(), TAG, e);
                }
            }


        } catch (Exception e) {
            LogUtils.reportErrorToServer(getActivity(), TAG, e);
        }
    }


    /**
     * When the system says a rationale should be shown, the permission is only requested after the
     * user presses OK in the rationale dialog; Cancel has no listener and just closes the dialog.
     * Otherwise the request goes out at once. Either way, the result arrives in
     * onRequestPermissionsResult with requestCode.
     */
    protected void requestPermission(final String permission, String rationale, final int requestCode) {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            showDialog(getString(R.string.permission_title_rationale), rationale, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Uses LocalBaseActivity.this because plain this inside the listener would be
                    // the listener itself, not an Activity.
                    ActivityCompat.requestPermissions(LocalBaseActivity.this, new String[]{permission}, requestCode);
                }
            }, getString(R.string.label_ok), null, getString(R.string.label_cancel));

        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }

    }


    /**
     * A null listener leaves that button only closing the dialog. builder.show() both creates and
     * shows the dialog, and the result is kept in the dialog field for onStop.
     */
    protected void showDialog(String title, String message, DialogInterface.OnClickListener onPositiveButtonClickListener, String positiveText, DialogInterface.OnClickListener onNegativeButtonClickListener, String negativeText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, onPositiveButtonClickListener);
        builder.setNegativeButton(negativeText, onNegativeButtonClickListener);
        dialog = builder.show();
    }


    /**
     * Runs 1.5 s after showBannerAd and checks the network again, since the connection may have
     * dropped during the delay.
     */
    protected Runnable retryBannerTask = new Runnable() {

        @Override
        public void run() {
            if (Utils.isNetworkAvailable(getActivity())) {
                scheduleBannerAd();
            }

        }
    };


    /**
     * Has no network check of its own; scheduleBannerAd checks the network and stops the polling
     * loop when it is gone.
     */
    protected Runnable reloadBannerTask = new Runnable() {
        @Override
        public void run() {
            scheduleBannerAd();
        }
    };

    /**
     * Set to true by the banner load callbacks, and also by scheduleBannerAd once AdUtils is
     * ready. rotateAd does nothing while it is false.
     */
    protected boolean adLoaded = false;
    /**
     * Tracks whether rotateAdTask last hid the container. rotateAd sets it to false before posting
     * the task, so the task starts with a hide step.
     */
    protected boolean adHidden = true;
    protected boolean rotateRequested = false;


    /**
     * With rotateRequested true, the task only makes the container visible and stops. Otherwise it
     * toggles. Example: rotateAd sets adHidden false and posts the task. The first run hides the
     * container and posts itself again for 3000 ms. The second run sees adHidden true, shows the
     * container and posts nothing more, so each cycle hides the banner for 3 s once.
     */
    protected Runnable rotateAdTask = new Runnable() {
        @Override
        public void run() {


            if (rotateRequested) {
                adHidden = false;
                if (adContainer != null && adContainer.getVisibility() == View.GONE) {
                    adContainer.setVisibility(View.VISIBLE);
                }
            } else {

                if (!adHidden) {
                    adHidden = true;
                    if (adContainer != null && adContainer.getVisibility() == View.VISIBLE) {
                        adContainer.setVisibility(View.GONE);
                    }
                    handler.postDelayed(rotateAdTask, 3000);

                } else {
                    adHidden = false;
                    if (adContainer != null && adContainer.getVisibility() == View.GONE) {
                        adContainer.setVisibility(View.VISIBLE);
                    }
                }
            }

        }
    };


    /**
     * Does nothing without a network or a container. With reload_ad_view true, a new banner is
     * requested only when there is no Google view or nothing has loaded. A Facebook banner that
     * loaded leaves adLoaded true and is kept. With reload_ad_view false, the container's content
     * is replaced by the view from AdUtils.createBannerAd.
     */
    protected void loadBannerAd() {
        LogUtils.logError(TAG, "loadBannerAd ||");
        if (Utils.isNetworkAvailable(getActivity())) {
            if (adContainer != null) {
                try {

                    boolean reloadAdView = Utils.getBoolean(getActivity(), "reload_ad_view", false);
                    if (reloadAdView) {
                        if (bannerAdView == null || !adLoaded) {

                            LogUtils.logError(TAG, "loadBannerAd  IN ||");
                            // Network choice: 1 loads Google, 2 loads Facebook, and any other
                            // value falls back to Google. Both are first attempts, so either can
                            // fall back to the other.
                            int adNetwork = Utils.getRandomAd(getApplicationContext());
                            LogUtils.logError(TAG, "*** getRandomAd **" + adNetwork);

                            if (adNetwork == 1) {
                                loadGoogleBannerAd(true);
                            } else if (adNetwork == 2) {
                                loadFacebookBannerAd(true);
                            } else {
                                loadGoogleBannerAd(true);
                            }
                        }
                    } else {
                        LogUtils.logError(TAG, "AddUtils.getAdView Call");
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.VISIBLE);
                        adContainer.addView(AdUtils.createBannerAd(getActivity()));
                    }
                } catch (Exception e) {
                    LogUtils.printError(e);
                }
            }

        }
    }

    /**
     * Each call builds a new AdView. adLoaded and retryPending are reset first, so the listener
     * sees this request's state. When no container is known yet, it is looked up as R.id.adLayout.
     */
    private void loadGoogleBannerAd(boolean allowFallback) {
        LogUtils.logError(TAG, "loadGoogleBannerAdd Call||");
        adLoaded = false;

        retryPending = allowFallback;

        if (adContainer == null) {
            adContainer = ((LinearLayout) findViewById(R.id.adLayout));
            try {
                boolean badHardwareAccelRom = Build.VERSION.SDK_INT == 21;
                boolean nexus = Build.MODEL.toLowerCase().contains("nexus");
                if (badHardwareAccelRom || nexus) {
                    // Use software rendering on API 21 and Nexus devices
                    adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                LogUtils.printError(e);
            }
        }

        // The new view replaces the field's previous one. removeAllViews below takes the old view
        // out of the container.
        bannerAdView = new AdView(getActivity());
        bannerAdView.setAdUnitId("YOUR_ADMOB_BANNER_AD_UNIT_ID");
        // The first load uses the fixed BANNER size. The fallback load uses SMART_BANNER, which
        // sizes itself to the screen width.
        if (allowFallback) {
            bannerAdView.setAdSize(AdSize.BANNER);
        } else {
            bannerAdView.setAdSize(AdSize.SMART_BANNER);
        }

        bannerAdView.setAdListener(bannerAdListener);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(ShareUtils.TEST_DEVICE_ID)
                .addTestDevice(ShareUtils.SECOND_TEST_DEVICE_ID)
                .addTestDevice(ShareUtils.THIRD_TEST_DEVICE_ID).build();
        // The view is added after loadAd has been called. If the layout has no R.id.adLayout,
        // adContainer stays null and the banner loads without being shown.
        bannerAdView.loadAd(adRequest);

        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(bannerAdView);
            if (adContainer.getVisibility() == View.GONE) {
                adContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Follows the same steps as loadGoogleBannerAd. Only Resources.NotFoundException, which the
     * R.bool.is_tablet lookup can throw, is caught here; other exceptions go to the caller, and
     * loadBannerAd and the Google failure listener both catch them.
     */
    public void loadFacebookBannerAd(boolean allowFallback) {
        try {
            LogUtils.logError(TAG, "loadFacebookBannerAdd Call ||");

            adLoaded = false;

            retryPending = allowFallback;

            if (adContainer == null) {
                adContainer = ((LinearLayout) findViewById(R.id.adLayout));
                try {
                    boolean badHardwareAccelRom = Build.VERSION.SDK_INT == 21;
                    boolean nexus = Build.MODEL.toLowerCase().contains("nexus");
                    if (badHardwareAccelRom || nexus) {
                        // Use software rendering on API 21 and Nexus devices
                        adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                } catch (Exception e) {
                    LogUtils.printError(e);
                }
            }

            boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
            LogUtils.logError(TAG, "isRetry:|| " + allowFallback);
            // The first call asks for the fixed 320x50 size on phones and the fallback call for
            // the 50-high size; tablets get 90 high either way.
            if (allowFallback) {
                facebookBannerAdView = new com.facebook.ads.AdView(getActivity(), "YOUR_FACEBOOK_BANNER_PLACEMENT_ID", isTablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_90 : com.facebook.ads.AdSize.BANNER_320_50);
            } else {
                facebookBannerAdView = new com.facebook.ads.AdView(getActivity(), "YOUR_FACEBOOK_BANNER_PLACEMENT_ID", isTablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_90 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            }

            facebookBannerAdView.setAdListener(facebookBannerListener);
            facebookBannerAdView.loadAd();

            if (adContainer != null) {
                adContainer.removeAllViews();
                adContainer.addView(facebookBannerAdView);
                if (adContainer.getVisibility() == View.GONE) {
                    adContainer.setVisibility(View.VISIBLE);
                }
            }
        } catch (Resources.NotFoundException e) {
            LogUtils.printError(e);
        }
    }

    /**
     * Reads rotate_data into rotateRequested and looks the container up by resId only if none is
     * set yet. When ads are enabled and the user is neither premium nor ad-free and is online, the
     * retry task is scheduled; in every other case removeAds clears the banner area.
     */
    public void showBannerAd(int resId) {

        boolean rotateData = Utils.getBoolean(getActivity(), "rotate_data", false);
        setRotateRequested(rotateData);


        if (adContainer == null) {
            adContainer = ((LinearLayout) findViewById(resId));
            try {
                boolean badHardwareAccelRom = Build.VERSION.SDK_INT >= 21;
                boolean nexus = Build.MODEL.toLowerCase().contains("nexus");
                if (badHardwareAccelRom || nexus) {
                    // Use software rendering from API 21 on and on Nexus devices
                    adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                LogUtils.printError(e);
            }
        }


        try {
            if (Utils.isAdsEnabled(getActivity())) {

                if (!Utils.isPremium(getActivity()) && !Utils.isAdRemoved(getActivity()) && Utils.isNetworkAvailable(getActivity())) {
                    // Removing before posting keeps calls from stacking. For example, two calls 1
                    // s apart give one run, 1.5 s after the second call.
                    handler.removeCallbacks(retryBannerTask);
                    handler.postDelayed(retryBannerTask, 1500);
                } else {
                    removeAds();
                }

            } else {
                removeAds();
            }
        } catch (Exception e) {
            LogUtils.printError(e);
        }


    }


    /**
     * Removes any pending reload first, so only one polling loop runs at a time. With
     * reload_ad_view false, it waits for AdUtils: when ready, loadBannerAd inserts the AdUtils
     * banner and rotation starts after 3 s. When not ready, the container is hidden, a load is
     * requested and this method runs again every 1.5 s until AdUtils is ready, the network is lost
     * or the tasks are removed.
     */
    protected void scheduleBannerAd() {
        if (Utils.isNetworkAvailable(getActivity())) {

            handler.removeCallbacks(reloadBannerTask);
            boolean reloadAdView = Utils.getBoolean(getActivity(), "reload_ad_view", false);
            if (reloadAdView) {
                loadBannerAd();
            } else {
                if (AdUtils.isReady(getActivity())) {
                    loadBannerAd();

                    // Set here without a load callback, so rotateAd also works for the banner that
                    // AdUtils supplies.
                    adLoaded = true;
                    handler.removeCallbacks(rotateAdTask);
                    handler.postDelayed(rotateAdTask, 3000);

                } else {
                    adLoaded = false;
                    // hide ad container
                    if (adContainer != null && adContainer.getVisibility() == View.VISIBLE) {
                        adContainer.setVisibility(View.GONE);
                    }
                    AdUtils.loadAdIfNeeded(getActivity());
                    handler.postDelayed(reloadBannerTask, 1500);
                }
            }
        }
    }


    /**
     * Only stores the flag; it takes effect on the next run of rotateAdTask.
     */
    protected void setRotateRequested(boolean rotateRequested) {
        this.rotateRequested = rotateRequested;
    }

    /**
     * Needs a container and a loaded banner. Each such call increments the rotate counter, and the
     * rotation is started only when Utils.canShowRotateAd allows it. The task is posted to run at
     * once, after any pending copy is removed, and rotate_data is read again just before.
     */
    public void rotateAd() {
        try {
            LogUtils.logError(TAG, "rotateAd Call");
            if (adContainer != null && adLoaded) {
                LogUtils.logError(TAG, "rotateAd Call with add loaded");
                Utils.increaseRotateCount(getActivity());
                if (Utils.canShowRotateAd(getActivity())) {
                    boolean rotateData = Utils.getBoolean(getActivity(), "rotate_data", false);
                    setRotateRequested(rotateData);
                    LogUtils.logError(TAG, "canShowRotateAd Now");
                    adHidden = false;
                    handler.removeCallbacks(rotateAdTask);
                    handler.post(rotateAdTask);

                }

            }
        } catch (Exception e) {
            LogUtils.printError(e);
        }

    }


    /**
     * Cancels every banner task. With reload_ad_view false, it empties the container and, if it is
     * visible, makes it GONE (no layout space) when hideAdView is true, or INVISIBLE (space kept)
     * otherwise. With reload_ad_view true, the container and its banner are left as they are.
     */
    public void hideAds(boolean hideAdView) {

        try {
            handler.removeCallbacks(retryBannerTask);
            handler.removeCallbacks(reloadBannerTask);
            handler.removeCallbacks(rotateAdTask);
        } catch (Exception e) {
            LogUtils.printError(e);
        }


        try {
            boolean reloadAdView = Utils.getBoolean(getActivity(), "reload_ad_view", false);
            if (!reloadAdView) {
                if (adContainer != null) {
                    adContainer.removeAllViews();
                    if (hideAdView) {
                        if (adContainer.getVisibility() == View.VISIBLE) {
                            adContainer.setVisibility(View.GONE);
                        }
                    } else {
                        if (adContainer.getVisibility() == View.VISIBLE) {
                            adContainer.setVisibility(View.INVISIBLE);
                        }
                    }
                }

            }
        } catch (Exception e) {
            LogUtils.printError(e);
        }

    }

    /**
     * Cancels the banner tasks, empties and hides the container, then destroys the AdUtils ads and
     * the Google banner. The inner try means a failure while destroying still lets adLoaded and
     * the Google view be reset if it happens after them.
     */
    public void removeAds() {

        try {
            handler.removeCallbacks(retryBannerTask);
            handler.removeCallbacks(reloadBannerTask);
            handler.removeCallbacks(rotateAdTask);


            if (adContainer != null) {
                adContainer.removeAllViews();
                if (adContainer.getVisibility() == View.VISIBLE) {
                    adContainer.setVisibility(View.GONE);
                }
            }


            try {
                // destroy current ads
                if (AdUtils.isAdEnabled(getActivity())) {
                    if (AdUtils.isReady(getActivity())) {
                        AdUtils.destroy(getActivity());
                    }
                }
                // Reset so that rotateAd and loadBannerAd treat the banner as absent.
                adLoaded = false;
                if (bannerAdView != null) {
                    bannerAdView.destroy();
                    bannerAdView = null;
                }
            } catch (Exception e) {
                LogUtils.printError(e);
            }
        } catch (Exception e) {
            LogUtils.printError(e);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // The dialog is dismissed before super.onStop, so it does not stay attached to a window
        // the activity no longer shows.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        // super.onResume runs first, then the AdUtils ads and the Google banner resume. The
        // Facebook banner has no resume call here.
        super.onResume();

        try {
            if (AdUtils.isAdEnabled(getActivity())) {
                if (AdUtils.isReady(getActivity())) {
                    AdUtils.resume(getActivity());
                }
            }
            if (bannerAdView != null) {
                bannerAdView.resume();
            }
        } catch (Exception e) {
            LogUtils.printError(e);
        }

    }

    @Override
    protected void onPause() {

        // Ads are paused before super.onPause, the reverse of the order in onResume.
        try {
            if (AdUtils.isAdEnabled(getActivity())) {
                if (AdUtils.isReady(getActivity())) {
                    AdUtils.pause(getActivity());
                }
            }
            if (bannerAdView != null) {
                bannerAdView.pause();
            }
        } catch (Exception e) {
            LogUtils.printError(e);
        }


        super.onPause();
    }

    @Override
    protected void onDestroy() {

        try {
            // The tasks are removed first, so none of them runs against this activity's views
            // after it is destroyed.
            handler.removeCallbacks(retryBannerTask);
            handler.removeCallbacks(reloadBannerTask);
            handler.removeCallbacks(rotateAdTask);
            if (bannerAdView != null) {
                bannerAdView.destroy();
                bannerAdView = null;
            }

            // Apart from its failure listener, only this releases the Facebook banner. removeAds
            // releases just the Google banner and AdUtils.
            if (facebookBannerAdView != null) {
                facebookBannerAdView.destroy();
                facebookBannerAdView = null;
            }
        } catch (Exception e) {
            LogUtils.printError(e);
        }


        super.onDestroy();
    }

    /**
     * With show_progress true, every call goes to showInterstitial. Otherwise direct_position 0
     * means interstitials are shown here directly; any other value, with a default of 5, leaves
     * them to startActivityWithAd and preloadInterstitial.
     */
    public void maybeShowInterstitial() {
        boolean showProgress = Utils.getBoolean(getActivity(), "show_progress", false);
        if (showProgress) {
            showInterstitial();
        } else {
            if (Utils.isAdsEnabled(getActivity())) {
                if (!Utils.isPremium(getActivity()) && !Utils.isAdRemoved(getActivity()) && Utils.isNetworkAvailable(getActivity())) {
                    // With no stored value the default of 5 applies, so this path shows nothing
                    // unless direct_position was set to 0.
                    int directPosition = Utils.getInt(getActivity(), "direct_position", 5);
                    if (directPosition == 0) {
                        // showInterstitial checks the same conditions again and adds its own
                        // counter check before anything appears.
                        showInterstitial();
                    }
                }
            }
        }

    }

    /**
     * The target activity is always started through the given activity when intent is not null.
     * Only its timing changes: when an ad is shown, the start waits until the ad is closed. Any
     * exception is logged and the start is skipped.
     */
    public void startActivityWithAd(final Activity activity, final Intent intent, final int requestCode) {
        try {

            boolean showProgress = Utils.getBoolean(getActivity(), "show_progress", false);
            if (showProgress) {
                if (intent != null) {
                    activity.startActivityForResult(intent, requestCode);
                }
            } else {
                if (Utils.isAdsEnabled(getActivity())) {
                    if (!Utils.isPremium(getActivity()) && !Utils.isAdRemoved(getActivity()) && Utils.isNetworkAvailable(getActivity())) {
                        int directPosition = Utils.getInt(getActivity(), "direct_position", 5);
                        if (directPosition != 0) {
                            // The counter grows on every gated call, including calls where
                            // canShowStartActivityAd then says no.
                            Utils.increaseStartActivityCount(getActivity());
                            if (Utils.canShowStartActivityAd(getActivity())) {
                                boolean interstitialReady = (preloadedInterstitialAd != null && preloadedInterstitialAd.isLoaded());
                                if (interstitialReady) {
                                    LogUtils.logError(TAG, "interstitialAd Already Loaded");
                                    // The counter is reset before the ad is shown, so the next ad
                                    // needs the full number of calls again.
                                    Utils.resetStartActivityCount(getActivity());
                                    preloadedInterstitialAd.show();
                                    // This listener replaces the one set in
                                    // preloadGoogleInterstitialAd. Closing the ad both queues the
                                    // next ad and starts the target.
                                    preloadedInterstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            super.onAdClosed();
                                            preloadGoogleInterstitialAd();
                                            if (intent != null) {
                                                activity.startActivityForResult(intent, requestCode);
                                            }
                                        }
                                    });

                                } else {
                                    // No ad is ready: the target starts at once, and a new ad is
                                    // preloaded unless one is still loading.
                                    if (preloadedInterstitialAd == null || !preloadedInterstitialAd.isLoading()) {
                                        preloadGoogleInterstitialAd();
                                    }
                                    if (intent != null) {
                                        activity.startActivityForResult(intent, requestCode);
                                    }
                                }
                            } else {
                                // True when an ad object exists but is neither loaded nor loading.
                                // A null field also leads to a preload below, so only an ad that
                                // is loaded or still loading is left for a later call.
                                boolean adRequestEnded = (preloadedInterstitialAd != null && !preloadedInterstitialAd.isLoaded() && !preloadedInterstitialAd.isLoading());
                                if (adRequestEnded) {
                                    preloadGoogleInterstitialAd();
                                } else {
                                    if (preloadedInterstitialAd == null) {
                                        preloadGoogleInterstitialAd();
                                    }
                                }
                                if (intent != null) {
                                    activity.startActivityForResult(intent, requestCode);
                                }
                            }
                        } else {
                            if (intent != null) {
                                activity.startActivityForResult(intent, requestCode);
                            }
                        }
                    } else {
                        if (intent != null) {
                            activity.startActivityForResult(intent, requestCode);
                        }
                    }
                } else {
                    if (intent != null) {
                        activity.startActivityForResult(intent, requestCode);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.printError(e);
        }
    }


    /**
     * Uses the same gate as the ad path of startActivityWithAd. Each call starts a new request
     * that replaces whatever the static field held, even a loaded ad.
     */
    public void preloadInterstitial() {
        boolean showProgress = Utils.getBoolean(getActivity(), "show_progress", false);
        if (!showProgress) {
            if (Utils.isAdsEnabled(getActivity())) {
                if (!Utils.isPremium(getActivity()) && !Utils.isAdRemoved(getActivity()) && Utils.isNetworkAvailable(getActivity())) {
                    int directPosition = Utils.getInt(getActivity(), "direct_position", 5);
                    if (directPosition != 0) {
                        preloadGoogleInterstitialAd();
                    }
                }
            }
        }
    }

    /**
     * Creates a new static interstitial with a listener and starts loading it. On failure the
     * field becomes null, and startActivityWithAd then treats that as "no ad" and preloads again
     * on its next call.
     */
    private void preloadGoogleInterstitialAd() {
        LogUtils.logError(TAG, "preloadGoogleInterstitialAd  Call");
        preloadedInterstitialAd = new InterstitialAd(getActivity());
        preloadedInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
        preloadedInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                try {
                    LogUtils.logError(TAG, "preloadGoogleInterstitialAd New onAdLoaded");

                } catch (Exception e) {
                    LogUtils.printError(e);
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                try {
                    // Clears the static field, not the captured ad, so a later preload started
                    // meanwhile would also be dropped from the field.
                    preloadedInterstitialAd = null;
                } catch (Exception e) {
                    LogUtils.printError(e);
                }

            }


        });
        LogUtils.logError(TAG, "preloadGoogleInterstitialAd  New Request");
        AdRequest interstitialRequest = new AdRequest.Builder()
                .addTestDevice(ShareUtils.TEST_DEVICE_ID)
                .addTestDevice(ShareUtils.SECOND_TEST_DEVICE_ID)
                .addTestDevice(ShareUtils.THIRD_TEST_DEVICE_ID).build();
        preloadedInterstitialAd.loadAd(interstitialRequest);
    }

    public void showInterstitial() {

        try {
            if (Utils.isAdsEnabled(getActivity())) {
                if (!Utils.isPremium(getActivity()) && !Utils.isAdRemoved(getActivity()) && Utils.isNetworkAvailable(getActivity())) {
                    // Both counters grow on each gated call before canShowInterstitial is asked,
                    // so calls that show nothing still count.
                    Utils.updateAdCounter(getActivity());
                    Utils.increaseInterstitialCount(getActivity());
                    if (Utils.canShowInterstitial(getActivity())) {
                        showRandomInterstitial();
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.printError(e);
        }
    }

    /**
     * Uses the same mapping as loadBannerAd: 1 is Google, 2 is Facebook, and anything else is
     * Google.
     */
    protected void showRandomInterstitial() {

        try {
            int adNetwork = Utils.getRandomAd(getApplicationContext());
            LogUtils.logError(TAG, "*** getRandomAd **" + adNetwork);
            if (adNetwork == 1) {
                showGoogleInterstitial();
            } else if (adNetwork == 2) {
                showFacebookInterstitial();
            } else {
                showGoogleInterstitial();
            }
        } catch (Exception e) {
            LogUtils.printError(e);
        }
    }

    /**
     * Showing does nothing unless show_progress is true. The dialog is cancelable unless
     * rotate_data is true; that choice is fixed when it is built. Hiding only acts on a dialog
     * that is showing, then drops it so the next show builds a new one.
     */
    private void setLoadingVisible(boolean visible) {
        if (visible) {
            try {
                boolean showProgress = Utils.getBoolean(getActivity(), "show_progress", false);
                if (showProgress) {

                    if (loadingDialog == null) {
                        // Utils.getDialogContext supplies the context the dialog is built with,
                        // rather than the activity directly.
                        loadingDialog = new ProgressDialog(Utils.getDialogContext(getActivity()));
                        loadingDialog.setMessage(getString(R.string.please_wait));
                        loadingDialog.setTitle("");
                        loadingDialog.setIndeterminate(true);

                        boolean rotateData = Utils.getBoolean(getActivity(), "rotate_data", false);
                        if (rotateData) {
                            loadingDialog.setCancelable(false);
                        } else {
                            loadingDialog.setCancelable(true);
                        }

                    }
                    loadingDialog.show();
                }

            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        } else {

            try {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * An already-loaded Facebook interstitial is shown at once. Otherwise a loading dialog
     * appears, a new ad is requested, and the listener shows the ad as soon as it loads. The
     * loading dialog is closed on display, on load and on error.
     */
    public void showFacebookInterstitial() {
        try {


            if (facebookInterstitialAd != null && facebookInterstitialAd.isAdLoaded()) {
                LogUtils.logError(TAG, "interstitialAd Loaded");
                facebookInterstitialAd.show();
            } else {

                setLoadingVisible(true);
                facebookInterstitialAd = new com.facebook.ads.InterstitialAd(this, "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID");
                facebookInterstitialAd.loadAd();
                facebookInterstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        // Interstitial ad displayed callback

                        try {
                            setLoadingVisible(false);
                        } catch (Exception e) {
                            LogUtils.printError(e);
                        }

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Interstitial dismissed callback
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Ad error callback
                        try {
                            setLoadingVisible(false);
                        } catch (Exception e) {
                            LogUtils.printError(e);
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Interstitial ad is loaded and ready to be displayed
                        // Show the ad
                        try {
                            setLoadingVisible(false);
                            // Checked again because the ad is shown straight from the callback,
                            // without a separate ready step.
                            if (facebookInterstitialAd.isAdLoaded()) {
                                facebookInterstitialAd.show();
                            }
                        } catch (Exception e) {
                            LogUtils.printError(e);
                        }

                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Ad clicked callback
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Ad impression logged callback
                    }
                });

            }


        } catch (Exception e) {
            LogUtils.printError(e);
        }
    }


    /**
     * Follows the same flow as showFacebookInterstitial but uses googleInterstitialAd, which
     * belongs to this activity and is never the static preloaded ad.
     */
    protected void showGoogleInterstitial() {


        if (googleInterstitialAd != null && googleInterstitialAd.isLoaded()) {
            LogUtils.logError(TAG, "interstitialAd Loaded");
            googleInterstitialAd.show();
        } else {
            LogUtils.logError(TAG, "interstitialAd Load");
            setLoadingVisible(true);
            googleInterstitialAd = new InterstitialAd(this);
            googleInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
            AdRequest interstitialRequest = new AdRequest.Builder()
                    .addTestDevice(ShareUtils.TEST_DEVICE_ID)
                    .addTestDevice(ShareUtils.SECOND_TEST_DEVICE_ID)
                    .addTestDevice(ShareUtils.THIRD_TEST_DEVICE_ID).build();
            googleInterstitialAd.loadAd(interstitialRequest);

            googleInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    try {
                        setLoadingVisible(false);

                        if (googleInterstitialAd.isLoaded()) {
                            googleInterstitialAd.show();
                        }

                    } catch (Exception e) {
                        LogUtils.printError(e);
                    }

                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    try {
                        // Closing the loading dialog here as well covers an ad that opens without
                        // onAdLoaded having closed it first.
                        setLoadingVisible(false);
                    } catch (Exception e) {
                        LogUtils.printError(e);
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    try {
                        setLoadingVisible(false);
                    } catch (Exception e) {
                        LogUtils.printError(e);
                    }
                }
            });

        }
    }

    /**
     * Checks run in this order: a WRITE rationale requests WRITE only, a READ rationale requests
     * READ only, and the first call ever requests both and records that. Any other case goes to
     * permissionHelper.onPermissionDenied. shouldShowRequestPermissionRationale is false both
     * after "don't ask again" and when the permission is already granted, so either case reaches
     * the last branch after the first request.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void requestStoragePermission(int requestCode) {

        boolean firstTimePermission = Utils.getBoolean(getActivity(), "firstTimePermission", true);
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
        } else if (firstTimePermission) {

            // The flag is cleared before the request, so even if the user dismisses the system
            // prompt, later calls no longer take this branch.
            Utils.putBoolean(getActivity(), "firstTimePermission", false);
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
        } else {
            permissionHelper.onPermissionDenied(getActivity());
        }
    }


    /**
     * Below API 23, permissions are granted at install time, so the result is true. From 23 on,
     * both storage permissions must be granted.
     */
    public boolean hasStoragePermission() {
        return Build.VERSION.SDK_INT < 23 || (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns this activity. The inner listeners and tasks call it to get the Activity context
     * instead of their own this.
     */
    public LocalBaseActivity getActivity() {
        return LocalBaseActivity.this;
    }
}
