package com.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** What the tests share: the stand-in server, the host's network and permissions, and waiting. */
public final class TestSupport {

	public static final int SERVER_PORT = 8089;

	/** The colour filters with which the screens dim and light their arrows. */
	public static final String DIM = "#424242", LIT = "#FFFFFF";

	private TestSupport() {
	}

	public static void startServer() throws IOException {
		// A relative path, resolved against the working directory of the test run.
		StandInServer.start(SERVER_PORT, new File("stubs/server/data"));
		// Reports from earlier tests must not show in this one.
		StandInServer.getReports().clear();
	}

	public static void stopServer() {
		StandInServer.stop();
	}

	/**
	 * Lets the main looper run, 50 ms of its clock at a time, so that delayed work and work posted
	 * from other threads (HTTP answers, image loads, downloads) arrives, until done holds; false
	 * when it still does not after ten seconds.
	 */
	public static boolean idleUntil(BooleanSupplier done) {
		// The ten seconds are wall-clock time, not looper time. Each round moves the looper 50 ms
		// and sleeps 10 ms of real time so that other threads get on; 10 s allow at most about
		// 1000 rounds, or 50 s of looper time.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// The interrupt flag is restored, and the wait gives up.
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return true;
	}

	/** Runs the main looper's clock forward by millis. */
	public static void idleFor(long millis) {
		// With 0, only the work that is already due runs.
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/** Takes the device offline: no active network. */
	public static void goOffline() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what the app reads as offline.
		shadowOf(manager).setActiveNetworkInfo(null);
	}

	public static void grantStorageAndCamera() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
	}

	/** Whether the image view id of activity is tinted with colour, DIM or LIT. */
	public static boolean tinted(Activity activity, int id, String colour) {
		// The match needs the same colour and MULTIPLY mode; a filter with any other mode counts
		// as not tinted.
		return new PorterDuffColorFilter(Color.parseColor(colour), PorterDuff.Mode.MULTIPLY)
				.equals(((ImageView) activity.findViewById(id)).getColorFilter());
	}

	/**
	 * The host's media scanner, which Robolectric records without answering: it answers at once
	 * with the file's content uri. Use with @Config(shadows = TestSupport.MediaScanner.class).
	 */
	@Implements(MediaScannerConnection.class)
	public static class MediaScanner {
		@Implementation
		protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
				MediaScannerConnection.OnScanCompletedListener callback) {
			if (callback == null) {
				return;
			}
			for (String path : paths) {
				// The authority must be the package name plus ".provider", and the path must lie
				// under a root that the provider declares; otherwise getUriForFile throws
				// IllegalArgumentException.
				Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(path));
				callback.onScanCompleted(path, uri);
			}
		}
	}
}
