/*
 * Exercises banner and interstitial ads on the downloaded-images screen, and the progress dialog.
 * Each test writes its settings through Utils.putInt, putBoolean or putString before it builds the
 * activity, since the screen reads them as it sets up. Time moves only through TestSupport.idleFor
 * and idleUntil, so the waits mark when a banner appears or goes: nothing after 1.4 to 1.5
 * seconds, a banner within 3 seconds. Ad callbacks are fired by hand through fields of
 * LocalBaseActivity, the private bannerAdListener through reflection.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;

import com.android.progressview.AVLoadingIndicatorView;
import com.android.utils.AdUtils;
import com.android.utils.Utils;
import com.app.wallpaper.ImageDetailsGalleryActivity;
import com.app.wallpaper.MyGalleryActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.smartmob.cartoon.selfie.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Ads through their stand-ins (on the downloaded-images screen, which shows a banner) and the progress views. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	/**
	 * The application context; settings written through it are seen by every activity built later
	 * in the same test.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	private static MyGalleryActivity gallery() {
		return Robolectric.buildActivity(MyGalleryActivity.class).setup().get();
	}

	/** The banner shown in adLayout, or null when it shows none. */
	private static View banner(LocalBaseActivity activity) {
		LinearLayout layout = (LinearLayout) activity.findViewById(R.id.adLayout);
		// A banner counts as shown only when the layout is visible and holds exactly one child
		// view.
		return layout.getVisibility() == View.VISIBLE && layout.getChildCount() == 1 ? layout.getChildAt(0) : null;
	}

	@Test
	public void bannerComesFromTheApplicationOnceItIsReady() {
		MyGalleryActivity activity = gallery();
		// At 1.5 seconds the check has not yet found the ads ready, so the layout stays hidden.
		TestSupport.idleFor(1500);
		// Not ready yet: the layout is hidden, the banner asked for and the check retried.
		assertNull(banner(activity));
		// The application has begun loading its banner by now, which the later check picks up.
		assertTrue(((MyApplication) app).isPreloaded());
		TestSupport.idleFor(1500);
		assertTrue(banner(activity) instanceof AdView);
		assertTrue(AdUtils.isReady(activity));
	}

	@Test
	public void reloadAdViewPicksTheNetworkByRatioAndFallsBackOnce() throws Exception {
		// reload_ad_view on, with the Google ratio 0 and Facebook 100, makes the network pick
		// always come out Facebook, as randomAdFollowsTheRatios shows for the same pair.
		Utils.putBoolean(app, "reload_ad_view", true);
		Utils.putInt(app, "google_ad_ratio", 0);
		Utils.putInt(app, "facebook_ad_ratio", 100);
		MyGalleryActivity activity = gallery();
		// Nothing at 1.4 seconds; the Facebook banner is in place by 1.5.
		TestSupport.idleFor(1400);
		assertNull(banner(activity));
		TestSupport.idleFor(100);
		View facebook = banner(activity);
		assertTrue(facebook instanceof com.facebook.ads.AdView);

		// The Facebook banner fails: Google once.
		((LocalBaseActivity) activity).facebookBannerListener.onError((com.facebook.ads.Ad) facebook, null);
		View google = banner(activity);
		assertTrue(google instanceof AdView);
		// The Google fallback fails too: no way back to Facebook.
		Field listener = LocalBaseActivity.class.getDeclaredField("bannerAdListener");
		listener.setAccessible(true);
		((AdListener) listener.get(activity)).onAdFailedToLoad(3);
		TestSupport.idleFor(100);
		// assertSame: the very same Google view stays, so the second failure added no new banner.
		assertSame(google, banner(activity));
	}

	@Test
	public void randomAdFollowsTheRatios() {
		// Each row is Google ratio, Facebook ratio and the expected result: Google at 100 gives 1,
		// Facebook at 100 gives 2, and both at 0 gives 1.
		int[][] ratios = {{100, 0, 1}, {0, 100, 2}, {0, 0, 1}};
		for (int[] ratio : ratios) {
			Utils.putInt(app, "google_ad_ratio", ratio[0]);
			Utils.putInt(app, "facebook_ad_ratio", ratio[1]);
			// Twenty draws per row, so a pick that only sometimes followed the ratio would fail.
			for (int i = 0; i < 20; i++) {
				assertEquals(ratio[2], Utils.getRandomAd(app));
			}
		}
		Utils.putInt(app, "google_ad_ratio", 50);
		Utils.putInt(app, "facebook_ad_ratio", 50);
		int google = 0;
		for (int i = 0; i < 200; i++) {
			google += Utils.getRandomAd(app) == 1 ? 1 : 0;
		}
		// With 50 and 50 both results must turn up in 200 draws: the Google count lies strictly
		// between 0 and 200.
		assertTrue(google > 0 && google < 200);
	}

	@Test
	public void rotateHidesTheBannerThreeSecondsAndHideAndRemoveClearIt() {
		// rotate_position 2: only the second call to rotateAd hides the banner, as the first call
		// below leaves it shown.
		Utils.putInt(app, "rotate_position", 2);
		MyGalleryActivity activity = gallery();
		// Six seconds is well past the time the banner needs to appear.
		TestSupport.idleFor(6000);
		assertNotNull(banner(activity));
		activity.rotateAd();
		TestSupport.idleFor(10);
		assertNotNull(banner(activity));
		activity.rotateAd();
		// Hidden 2.9 seconds after the second call and back by 3.1, so the hide lasts about three
		// seconds.
		TestSupport.idleFor(2900);
		assertNull(banner(activity));
		TestSupport.idleFor(200);
		assertNotNull(banner(activity));
		// rotate_data on: the banner is not hidden.
		Utils.putBoolean(app, "rotate_data", true);
		activity.rotateAd();
		activity.rotateAd();
		TestSupport.idleFor(10);
		assertNotNull(banner(activity));

		LinearLayout layout = (LinearLayout) activity.findViewById(R.id.adLayout);
		// hideAds(true) empties and hides the layout; showBannerAd fills it again, and removeAds
		// also clears the ready flag.
		activity.hideAds(true);
		assertEquals(View.GONE, layout.getVisibility());
		assertEquals(0, layout.getChildCount());
		activity.showBannerAd(R.id.adLayout);
		assertTrue(TestSupport.idleUntil(() -> banner(activity) != null));
		activity.removeAds();
		assertEquals(View.GONE, layout.getVisibility());
		assertEquals(0, layout.getChildCount());
		assertFalse(AdUtils.isReady(activity));
	}

	@Test
	public void noBannerWhenAdsAreOffOrOffline() {
		// disable_ad on keeps the layout hidden and empty however long the screen waits.
		Utils.putBoolean(app, "disable_ad", true);
		MyGalleryActivity activity = gallery();
		TestSupport.idleFor(4000);
		LinearLayout layout = (LinearLayout) activity.findViewById(R.id.adLayout);
		assertEquals(View.GONE, layout.getVisibility());
		assertEquals(0, layout.getChildCount());

		// Ads start show_ad_after_days days after the first launch.
		Utils.putBoolean(app, "disable_ad", false);
		Utils.putInt(app, "show_ad_after_days", 3);
		// One day in milliseconds; 24 * 3600 * 1000 = 86,400,000, with the L keeping the sum in
		// long.
		long day = 24 * 3600 * 1000L;
		// First launch two days back with show_ad_after_days 3: 2 < 3, so ads stay off; three days
		// back reaches the limit and turns them on.
		Utils.putString(app, "last_user_ad_update_date", Utils.formatDate(System.currentTimeMillis() - 2 * day, "dd-MM-yyyy"));
		assertFalse(Utils.isAdsEnabled(app));
		Utils.putString(app, "last_user_ad_update_date", Utils.formatDate(System.currentTimeMillis() - 3 * day, "dd-MM-yyyy"));
		assertTrue(Utils.isAdsEnabled(app));

		// Offline, a banner request adds nothing even after four seconds.
		TestSupport.goOffline();
		activity.showBannerAd(R.id.adLayout);
		TestSupport.idleFor(4000);
		assertEquals(0, layout.getChildCount());
	}

	@Test
	public void showInterstitialCountsToItsPositionBehindTheWaitDialog() {
		// interstitial_position 2: the first call loads no ad, the second shows one; show_progress
		// puts a ProgressDialog in front while it loads.
		Utils.putInt(app, "interstitial_position", 2);
		Utils.putBoolean(app, "show_progress", true);
		MyGalleryActivity activity = gallery();
		activity.showInterstitial();
		assertNull(activity.googleInterstitialAd);
		activity.showInterstitial();
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait instanceof ProgressDialog && wait.isShowing());
		TestSupport.idleFor(10);
		// Loaded, then shown; the wait dialog is closed.
		assertFalse(wait.isShowing());
		assertFalse(activity.googleInterstitialAd.isLoaded() || activity.googleInterstitialAd.isLoading());
		// Common_Counter holds the number of showInterstitial calls so far, here 2.
		assertEquals(2, Utils.getInt(app, "Common_Counter", 0));

		// With the ratios turned to Facebook the same first-skip, second-show pattern runs through
		// facebookInterstitialAd.
		Utils.putInt(app, "google_ad_ratio", 0);
		Utils.putInt(app, "facebook_ad_ratio", 100);
		activity.showInterstitial();
		assertNull(((LocalBaseActivity) activity).facebookInterstitialAd);
		activity.showInterstitial();
		wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		TestSupport.idleFor(10);
		assertFalse(wait.isShowing());
		assertFalse(((LocalBaseActivity) activity).facebookInterstitialAd.isAdLoaded());
	}

	@Test
	public void everyDirectPositionThStartWaitsForTheAdToClose() throws Exception {
		TestSupport.grantStorageAndCamera();
		// A sample image copied into the download directory makes the gallery show it in the first
		// thumbnail, image01.
		File image = new File(Utils.getDownloadDirectory(app, true), "01_red.png");
		Files.copy(new File("stubs/server/data/images/01_red.png").toPath(), image.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// direct_position 2: every second start of the details screen waits behind an
		// interstitial.
		Utils.putInt(app, "direct_position", 2);
		MyGalleryActivity activity = gallery();
		// Preloaded and idled, so the ad is loaded when the due click comes.
		activity.preloadInterstitial();
		TestSupport.idleFor(10);
		ShadowActivity shadow = shadowOf(activity);
		View thumbnail = activity.findViewById(R.id.image01);
		String details = ImageDetailsGalleryActivity.class.getName();

		thumbnail.performClick();
		assertEquals(details, shadow.getNextStartedActivity().getComponent().getClassName());
		thumbnail.performClick();
		// The due click starts nothing while the ad is on screen.
		assertNull(shadow.getNextStartedActivity());
		TestSupport.idleFor(10);
		// Started once the ad closed; a new ad is asked for at that moment.
		assertEquals(details, shadow.getNextStartedActivity().getComponent().getClassName());

		// When the due start's ad is still loading, that start and the one after it go ahead.
		thumbnail.performClick();
		// The third click is not due and starts the details screen at once; this drains that
		// start.
		shadow.getNextStartedActivity();
		// Asked for without idling, so the ad is still loading when the fourth, due click comes.
		activity.preloadInterstitial();
		thumbnail.performClick();
		assertEquals(details, shadow.getNextStartedActivity().getComponent().getClassName());
		thumbnail.performClick();
		assertEquals(details, shadow.getNextStartedActivity().getComponent().getClassName());

		// Back on the details, when its ad is due, shows the ad and starts nothing after it.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ImageDetailsGalleryActivity opened = Robolectric.buildActivity(ImageDetailsGalleryActivity.class).setup().get();
		opened.preloadInterstitial();
		TestSupport.idleFor(10);
		// direct_count 1 makes back a due start, as its drop to 0 below shows.
		Utils.putInt(app, "direct_count", 1);
		opened.onBackPressed();
		TestSupport.idleFor(10);
		assertEquals(0, Utils.getInt(app, "direct_count", -1));
		assertTrue(opened.isFinishing());
	}

	@Test
	public void adsActivityShowsItsInterstitialOnceLoaded() {
		// Only create is run; the interstitial is already loading at that point.
		Ads activity = Robolectric.buildActivity(Ads.class).create().get();
		assertTrue(activity.interstitialAd.isLoading());
		TestSupport.idleFor(10);
		// After 10 ms it has loaded and been shown, so it is neither loaded nor loading any more.
		assertFalse(activity.interstitialAd.isLoaded() || activity.interstitialAd.isLoading());
	}

	@Test
	public void progressSpinsInTheThemeColourUntilClosed() {
		// Opaque pure green, which the pixel scan below looks for as 0xFF00FF00 in ARGB.
		Utils.putString(app, "APP_COLOR_THEME", "#00FF00");
		MyGalleryActivity activity = gallery();
		activity.showProgress(true);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		AVLoadingIndicatorView wheel = (AVLoadingIndicatorView) dialog.findViewById(R.id.progress_wheel);
		assertEquals(View.VISIBLE, wheel.getVisibility());
		Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		// The wheel is laid out at 60 by 60 and drawn into a bitmap by hand, so its colour can be
		// read pixel by pixel.
		wheel.layout(0, 0, 60, 60);
		wheel.draw(new Canvas(bitmap));
		boolean themed = false;
		// The scan stops at the first themed pixel; one is enough.
		for (int x = 0; x < 60 && !themed; x++) {
			for (int y = 0; y < 60 && !themed; y++) {
				themed = bitmap.getPixel(x, y) == 0xFF00FF00;
			}
		}
		assertTrue(themed);
		activity.showProgress(false);
		assertFalse(dialog.isShowing());
	}
}
