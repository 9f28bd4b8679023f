/*
 * Drives SplashActivity under Robolectric and checks the home screen against its settings call.
 * Each test first chooses what the call gets: a prepared settings.json (serve), the shared server
 * data (TestSupport.startServer), or no network at all. It then builds the activity with start and
 * runs the main looper until the expected preferences, tiles, dialogs or started intents appear.
 * Preferences are read and seeded through Utils with the application context. Results are read
 * from Robolectric shadows: the next started activity, the latest dialog and the latest toast.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v7.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.utils.AdConstants;
import com.android.utils.Utils;
import com.smartmob.cartoon.selfie.camera.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	/**
	 * Each test gets a fresh folder, and serve writes settings.json into a new subfolder of it, so
	 * the server's directory holds only that answer.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Runs after every test, whether or not that test started a server.
	 */
	@After
	public void stopServer() {
		TestSupport.stopServer();
	}

	@Test
	public void launcherStartsTheHomeScreen() {
		// Starts SplashActivity with the package manager's launch intent rather than a bare one,
		// and without granting permissions or starting a server first.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		// All three menu rows and all three more-apps icons must be visible right after setup.
		for (int id : new int[]{R.id.lyStart, R.id.lymywork, R.id.lyIdeas, R.id.img_moreapps_1,
				R.id.img_moreapps_2, R.id.img_moreapps_3}) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
		// The first tile already has a title before any server answer arrives.
		assertTrue(((TextView) activity.findViewById(R.id.txt_moreapps_1)).getText().length() > 0);
	}

	/** Serves an update answer with the given status, update mode and version and n more-apps. */
	private void serve(int status, int updateApp, int versionCode, int apps) throws Exception {
		// Builds the addDatas array: app i is named "App i" with package com.example.app i, and
		// all share one icon path. For example, apps=2 gives two entries joined by one comma, and
		// apps=0 gives an empty array.
		StringBuilder list = new StringBuilder();
		for (int i = 1; i <= apps; i++) {
			list.append(i > 1 ? "," : "").append("{\"name\":\"App ").append(i)
					.append("\",\"image\":\"icon/app_1.png\",\"package_name\":\"com.example.app").append(i).append("\"}");
		}
		// Each meta value the settings test checks is set here, so every stored preference can be
		// compared with this answer; update_app and current_version_code take the caller's values.
		String json = "{\"statuscode\":" + status + ",\"disabled_ad\":1,\"meta_values\":{\"ad_ratio\":"
				+ "{\"google_ad_ratio\":40,\"facebook_ad_ratio\":60},\"rate_us_count\":9,\"flip_ads_delay\":5000,"
				+ "\"rotate_data\":1,\"show_progress\":1,\"reload_ad_view\":1,\"interstitial_position\":\"4\","
				+ "\"direct_position\":\"6\",\"rotate_position\":\"2\",\"show_ad_after_days\":\"3\",\"update_app\":"
				+ updateApp + ",\"current_version_code\":" + versionCode
				+ ",\"update_url\":\"https://example.com/update\",\"addDatas\":[" + list + "]}}";
		// A new folder per call, so calling serve twice in one test points the server at the
		// second answer only.
		File dir = folder.newFolder();
		Files.write(new File(dir, "settings.json").toPath(), json.getBytes("UTF-8"));
		// Same port as TestSupport.startServer, so the app reaches either kind of server the same
		// way.
		StandInServer.start(TestSupport.SERVER_PORT, dir);
	}

	private SplashActivity start() {
		// Grants storage and camera before building, so SplashActivity is set up with those
		// permissions held; the launcher test skips this step.
		TestSupport.grantStorageAndCamera();
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String nextUri(Activity activity) {
		// Null when nothing was started. Each call consumes one started intent, so tests read them
		// in the order the clicks happened.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : String.valueOf(intent.getData());
	}

	private boolean updated() {
		// True once SplashActivity has kept a non-empty update answer under updateappdata.
		return Utils.getString(app, "updateappdata", "").length() > 0;
	}

	@Test
	public void firstStartWritesDefaultsThenTheUpdateCallFillsTheTiles() throws Exception {
		// Runs against the shared server data, whose meta values differ from the defaults asserted
		// right after start.
		TestSupport.startServer();
		SplashActivity activity = start();
		// Before any answer arrives, start has already written defaults: google_ad_ratio 100,
		// rate_us_count 5, interstitial_position 7 and reload_ad_view false.
		assertEquals(100, Utils.getInt(app, "google_ad_ratio", -1));
		assertEquals(5, Utils.getInt(app, "rate_us_count", -1));
		assertEquals(7, Utils.getInt(app, "interstitial_position", -1));
		assertFalse(Utils.getBoolean(app, "reload_ad_view", true));
		// no answer kept yet: placeholder tiles without a package, a tap does nothing
		assertEquals(app.getString(R.string.moreapps_default), text(activity, R.id.txt_moreapps_1));
		// Kept so that a later identity check can tell when the icon loader has replaced the
		// placeholder.
		Drawable placeholder = ((ImageView) activity.findViewById(R.id.img_moreapps_1)).getDrawable();
		// A placeholder tile carries no package, so tapping it starts nothing.
		activity.findViewById(R.id.img_moreapps_1).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The third icon's tag is set once the answer has filled the tiles, and only then are the
		// answer's settings checked.
		assertTrue(TestSupport.idleUntil(() -> activity.findViewById(R.id.img_moreapps_3).getTag() != null));
		assertEquals(70, Utils.getInt(app, "google_ad_ratio", -1));
		assertEquals(30, Utils.getInt(app, "facebook_ad_ratio", -1));
		assertTrue(Utils.getBoolean(app, "reload_ad_view", false));
		// After a stored answer, LAST_META_DATE holds today's date formatted as dd-MM-yyyy.
		assertEquals(Utils.formatDate(System.currentTimeMillis(), "dd-MM-yyyy"), Utils.getString(app, "LAST_META_DATE", ""));
		assertEquals("Stand-in Sketch", text(activity, R.id.txt_moreapps_1));
		assertEquals("Stand-in Stickers", text(activity, R.id.txt_moreapps_3));
		assertEquals("com.example.standin.collage", activity.findViewById(R.id.img_moreapps_2).getTag());
		ImageView icon = (ImageView) activity.findViewById(R.id.img_moreapps_1);
		// Icons load asynchronously, after the tiles' text and tags are already set.
		assertTrue(TestSupport.idleUntil(() -> icon.getDrawable() != placeholder));

		// Tapping the second tile's title opens the store page of that tile's package.
		activity.findViewById(R.id.txt_moreapps_2).performClick();
		assertEquals("market://details?id=com.example.standin.collage", nextUri(activity));
	}

	@Test
	public void serverSettingsAreStoredAndMoreThanThreeAppsShuffled() throws Exception {
		// Status 1, no update, version 9 and five apps, which is more than the three tiles.
		serve(1, 0, 9, 5);
		SplashActivity activity = start();
		// Waits for the answer to be kept before reading any preference.
		assertTrue(TestSupport.idleUntil(this::updated));
		assertEquals(40, Utils.getInt(app, "google_ad_ratio", -1));
		assertEquals(60, Utils.getInt(app, "facebook_ad_ratio", -1));
		assertEquals(9, Utils.getInt(app, "rate_us_count", -1));
		// flip_ads_delay from the answer is stored under the key FLIP_ADS_DELAY.
		assertEquals(5000, Utils.getInt(app, "FLIP_ADS_DELAY", -1));
		assertFalse(Utils.getBoolean(app, "rotate_data", true));
		assertTrue(Utils.getBoolean(app, "show_progress", false));
		assertEquals(4, Utils.getInt(app, "interstitial_position", -1));
		assertEquals(6, Utils.getInt(app, "direct_position", -1));
		assertEquals(2, Utils.getInt(app, "rotate_position", -1));
		assertEquals(3, Utils.getInt(app, "show_ad_after_days", -1));
		// disabled_ad 1 sets the flag under AdConstants.disableAdKey, and with update_app 0 no
		// dialog opens.
		assertTrue(Utils.getBoolean(app, AdConstants.disableAdKey, false));
		assertNull(ShadowDialog.getLatestDialog());

		// the tiles follow the shuffled order of all five apps
		List<Integer> order = activity.randomIndices;
		// activity.randomIndices must be a permutation of all five indices, and its first three
		// entries pick the tiles.
		assertEquals(5, order.size());
		assertTrue(order.containsAll(Arrays.asList(0, 1, 2, 3, 4)));
		int[][] tiles = {{R.id.txt_moreapps_1, R.id.img_moreapps_1}, {R.id.txt_moreapps_2, R.id.img_moreapps_2},
				{R.id.txt_moreapps_3, R.id.img_moreapps_3}};
		for (int i = 0; i < 3; i++) {
			// Index k maps to "App k+1". For example, order [3,0,4,...] puts App 4, App 1 and App
			// 5 on tiles one to three.
			assertEquals("App " + (order.get(i) + 1), text(activity, tiles[i][0]));
			assertEquals("com.example.app" + (order.get(i) + 1), activity.findViewById(tiles[i][1]).getTag());
		}
	}

	@Test
	public void offlineOrWithoutAnAnswerTheTilesShowTheBuiltInApps() {
		// a kept good answer without meta values, and no server: the failed call falls back to the built-in apps
		Utils.putString(app, "updateappdata", "{\"statuscode\":1}");
		SplashActivity online = start();
		// The fallback fills the tags asynchronously, once the call has failed.
		assertTrue(TestSupport.idleUntil(() -> online.findViewById(R.id.img_moreapps_1).getTag() != null));
		assertEquals(app.getString(R.string.moreapps_1), text(online, R.id.txt_moreapps_1));
		assertEquals(app.getString(R.string.moreapps_package_3), online.findViewById(R.id.img_moreapps_3).getTag());

		// Offline, the second start shows the built-in tiles at once, with no wait for a call.
		TestSupport.goOffline();
		SplashActivity activity = start();
		assertEquals(app.getString(R.string.moreapps_2), text(activity, R.id.txt_moreapps_2));
		// Title views carry the package tag as well as the icons.
		assertEquals(app.getString(R.string.moreapps_package_1), activity.findViewById(R.id.txt_moreapps_1).getTag());
		// Offline, a tap starts no store page and a toast reports that no connection is available.
		activity.findViewById(R.id.img_moreapps_1).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(app.getString(R.string.connection_not_available), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuViewsOpenStoreShareAndFeedback() {
		// Two apps answer ACTION_SEND with type text/plain, and the feedback button is expected to
		// pick the com.google.android.gm entry.
		ResolveInfo mail = resolve("com.example.mail", "com.example.mail.Compose");
		ResolveInfo gmail = resolve("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, gmail);
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, mail);
		SplashActivity activity = start();

		// More apps opens a store search, and rate us opens the app's own store page.
		activity.findViewById(R.id.btn_more_apps).performClick();
		assertEquals("market://search?q=pub:SmartMob", nextUri(activity));

		activity.findViewById(R.id.btn_rate_us).performClick();
		assertEquals("market://details?id=" + app.getPackageName(), nextUri(activity));
		// Rating sets app_open_count to -1, which the rate-dialog tests show keeps that dialog
		// from opening again.
		assertEquals(-1, Utils.getInt(app, "app_open_count", 0));

		activity.findViewById(R.id.btn_share_app).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the share intent, whose text ends with the app's store link.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));

		activity.findViewById(R.id.btn_feedback).performClick();
		Intent email = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals(app.getString(R.string.support_address), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("com.google.android.gm", email.getComponent().getPackageName());
		// Back from the mail app, the spinner shown meanwhile is gone.
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());
		// Delivering a result for the mail intent closes the spinner.
		shadowOf(activity).receiveResult(email, Activity.RESULT_OK, null);
		assertFalse(spinner.isShowing());

		// Offline, share starts nothing and shows a toast instead.
		TestSupport.goOffline();
		activity.findViewById(R.id.btn_share_app).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(app.getString(R.string.connection_not_available), ShadowToast.getTextOfLatestToast());
	}

	private static ResolveInfo resolve(String packageName, String name) {
		// Sets only the package and activity name, which is enough for the shadow package manager
		// to list the entry for an intent.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = name;
		return info;
	}

	@Test
	public void rateDialogOpensAfterTheCountedStartsAndRateStopsIt() throws Exception {
		TestSupport.startServer();
		// Starts one to four each leave no dialog after 3000 ms of looper time.
		for (int i = 1; i <= 4; i++) {
			start();
			TestSupport.idleFor(3000);
			assertNull(ShadowDialog.getLatestDialog());
		}
		// The fifth start opens the dialog only after the delay, not at setup, and resets
		// app_open_count to 0.
		SplashActivity activity = start();
		assertNull(ShadowDialog.getLatestDialog());
		TestSupport.idleFor(3000);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(0, Utils.getInt(app, "app_open_count", -1));

		// Rate closes the dialog, opens the store page and stores -1.
		dialog.findViewById(R.id.ll_rate).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("market://details?id=" + app.getPackageName(), nextUri(activity));
		assertEquals(-1, Utils.getInt(app, "app_open_count", 0));

		// Clears the recorded dialog, so that a null result later means no new dialog opened.
		ShadowDialog.reset();
		// With -1 stored, later starts no longer count toward the dialog.
		start();
		TestSupport.idleFor(3000);
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(-1, Utils.getInt(app, "app_open_count", 0));
	}

	@Test
	public void rateDialogSendsFeedbackOrCloses() throws Exception {
		TestSupport.startServer();
		// Seeding 4 makes this first start the one whose delayed dialog opens, like the fifth
		// start in the test above.
		Utils.putInt(app, "app_open_count", 4);
		SplashActivity activity = start();
		TestSupport.idleFor(3000);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Suggestion closes the dialog and starts a send intent.
		dialog.findViewById(R.id.ll_suggestion).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(Intent.ACTION_SEND, shadowOf(activity).getNextStartedActivity().getAction());

		// showRateDialog opens the dialog directly. Close starts nothing and leaves app_open_count
		// at 0, so the counting starts over.
		activity.showRateDialog();
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.img_close).performClick();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(0, Utils.getInt(app, "app_open_count", -1));
	}

	@Test
	public void backTwiceWithinThreeSecondsExits() {
		TestSupport.goOffline();
		SplashActivity activity = start();
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		assertEquals(app.getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast());
		// After more than three seconds the first press has expired, so the next press only shows
		// the toast again; the press right after that one exits.
		TestSupport.idleFor(3100);
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		TestSupport.idleFor(3100);
	}

	@Test
	public void updateDialogOpensForAHigherVersion() throws Exception {
		// update_app 1 with version 1 opens no dialog.
		serve(1, 1, 1, 1);
		start();
		assertTrue(TestSupport.idleUntil(this::updated));
		assertNull(ShadowDialog.getLatestDialog());

		// update_app 2 with current_version_code 2 opens the update dialog; its positive button
		// opens update_url and finishes the activity.
		serve(1, 2, 2, 1);
		SplashActivity activity = start();
		assertTrue(TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idleFor(0) runs what the click posted without moving the clock.
		TestSupport.idleFor(0);
		assertEquals("https://example.com/update", nextUri(activity));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void status3ShowsNoServiceAtEachStartUntilAGoodAnswer() throws Exception {
		// Status 3 sets disableAccountKey and shows the no-service dialog, whose OK button
		// finishes the activity.
		serve(3, 0, 1, 0);
		SplashActivity activity = start();
		assertTrue(TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null));
		assertTrue(Utils.getBoolean(app, AdConstants.disableAccountKey, false));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.no_service_available),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idleFor(0);
		assertTrue(activity.isFinishing());

		ShadowDialog.reset();
		// The flag persists, so the next start shows the dialog at once, before any answer.
		start();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// A good answer from the shared data clears the flag, and the start after that shows no
		// dialog.
		TestSupport.startServer();
		assertTrue(TestSupport.idleUntil(() -> !Utils.getBoolean(app, AdConstants.disableAccountKey, true)));
		ShadowDialog.reset();
		start();
		assertNull(ShadowDialog.getLatestDialog());
	}
}
