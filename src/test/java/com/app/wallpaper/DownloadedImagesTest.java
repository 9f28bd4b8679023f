/*
 * Checks the saved-images gallery and its details screen. Each test copies served images into the
 * app's download directory and builds MyGalleryActivity. It then follows the intent a tapped slot
 * starts into ImageDetailsGalleryActivity. Images are told apart by their centre pixel: colour
 * reads it from the served file and shown reads it from the bitmap an ImageView displays, so step
 * and idleUntil can wait until a given file is on screen. IMAGES holds the served names sorted,
 * and both screens are expected to list in that order. TestSupport.tinted tells whether an arrow
 * is dimmed.
 */
package com.app.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.objects.ImageData;
import com.android.utils.Utils;
import com.app.TestSupport;
import com.smartmob.cartoon.selfie.camera.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

/** The downloaded images: MyGalleryActivity and ImageDetailsGalleryActivity, as the Ideas screens leave them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.MediaScanner.class)
public class DownloadedImagesTest {

	/**
	 * The images the server serves; tests copy from here and compare colours against these files.
	 */
	private static final File SERVED = new File("stubs/server/data/images");
	private static final String[] IMAGES = SERVED.list();

	static {
		// Sorted once per class load, so index i names the same file in every test.
		Arrays.sort(IMAGES);
	}

	/**
	 * The download directory Utils reports: download writes into it, and assertions check which
	 * files remain there.
	 */
	private File downloads;

	@Before
	public void setUp() throws Exception {
		// FileProvider keeps the roots it read in a static cache, which would hold an earlier test's storage.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		// The field is private, so setAccessible is needed before reading it.
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		TestSupport.grantStorageAndCamera();
		// Read after permissions are granted, since the gallery reads this same directory.
		downloads = new File(Utils.getDownloadDirectory(RuntimeEnvironment.getApplication(), true));
	}

	@After
	public void tearDown() {
		// Only one test starts the server; stopping here after every test keeps it from outliving
		// that test.
		TestSupport.stopServer();
	}

	/** Saves the first count server images into the download directory, as DownloadTask does. */
	private void download(int count) throws Exception {
		// Copies IMAGES[0] to IMAGES[count-1]. Files.copy fails if the target exists, so each
		// index can be copied only once per test.
		for (int i = 0; i < count; i++) {
			Files.copy(new File(SERVED, IMAGES[i]).toPath(), new File(downloads, IMAGES[i]).toPath());
		}
	}

	private static ActivityController<MyGalleryActivity> gallery() {
		ActivityController<MyGalleryActivity> controller = Robolectric.buildActivity(MyGalleryActivity.class).setup();
		// 100 ms of looper time lets the gallery finish listing the files after setup.
		TestSupport.idleFor(100);
		return controller;
	}

	private static String tag(Activity activity, int id) {
		Object tag = activity.findViewById(id).getTag();
		// Null for an empty slot; otherwise only the file field of the slot's ImageData is
		// compared.
		return tag == null ? null : ((ImageData) tag).file;
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Opens the details screen by a tap on the gallery's slot, as a user does; waits for the image. */
	private static ImageDetailsGalleryActivity open(MyGalleryActivity gallery, int slot) {
		click(gallery, slot);
		// A one-element array lets the lambda keep the intent it takes, because
		// getNextStartedActivity removes it.
		Intent[] started = new Intent[1];
		assertTrue(TestSupport.idleUntil(() -> (started[0] = shadowOf(gallery).getNextStartedActivity()) != null));
		assertEquals(ImageDetailsGalleryActivity.class.getName(), started[0].getComponent().getClassName());
		// Builds the details screen from the intent the gallery started, so it receives the
		// gallery's own extras.
		ImageDetailsGalleryActivity details = Robolectric.buildActivity(ImageDetailsGalleryActivity.class, started[0]).setup().get();
		assertTrue(TestSupport.idleUntil(() -> shown(details) != 0));
		return details;
	}

	/** The colour of the picture on the details screen, 0 while none is shown. */
	private static int shown(Activity details) {
		return shown(details, R.id.imgFullPhoto);
	}

	private static int shown(Activity activity, int id) {
		Drawable drawable = ((ImageView) activity.findViewById(id)).getDrawable();
		// Returns 0 for no drawable, a non-bitmap drawable, or a bitmap drawable without a bitmap;
		// callers treat 0 as nothing shown.
		if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
			return 0;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		// Uses the same centre point that colour reads, so the two values are comparable.
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	private static int colour(String image) {
		// Decodes the served file, not the downloaded copy, so it still works after the copy is
		// deleted.
		Bitmap bitmap = BitmapFactory.decodeFile(new File(SERVED, image).getAbsolutePath());
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	private static void step(ImageDetailsGalleryActivity details, int id, String expected) {
		// Taps the control, then waits until the displayed centre pixel matches the expected file.
		click(details, id);
		assertTrue(TestSupport.idleUntil(() -> shown(details) == colour(expected)));
	}

	@Test
	public void galleryShowsSixAPageWithNextPreviousAndTheNoDownloadText() throws Exception {
		MyGalleryActivity empty = gallery().get();
		// With no downloads, the gallery shows the no_download text.
		TextView noMedia = (TextView) empty.findViewById(R.id.imgNoMedia);
		assertEquals(View.VISIBLE, noMedia.getVisibility());
		assertEquals(empty.getString(R.string.no_download), noMedia.getText().toString());

		download(8);
		MyGalleryActivity gallery = gallery().get();
		assertEquals(View.GONE, gallery.findViewById(R.id.imgNoMedia).getVisibility());
		// Eight images fill a first page of six, in IMAGES order.
		int[] slots = {R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05, R.id.image06};
		for (int i = 0; i < 6; i++) {
			assertEquals(IMAGES[i], tag(gallery, slots[i]));
		}
		// Thumbnails load asynchronously, so the test waits for the last slot's picture.
		assertTrue(TestSupport.idleUntil(() -> shown(gallery, R.id.image06) == colour(IMAGES[5])));
		// On the first page, previous is dimmed and next is not.
		assertTrue(TestSupport.tinted(gallery, R.id.img_previous, TestSupport.DIM));
		assertFalse(TestSupport.tinted(gallery, R.id.img_next, TestSupport.DIM));

		// Page two puts images 7 and 8 in slots one and two; slot three has no tag, and next is
		// dimmed.
		click(gallery, R.id.frm_next);
		assertEquals(IMAGES[6], tag(gallery, R.id.image01));
		assertEquals(IMAGES[7], tag(gallery, R.id.image02));
		assertNull(tag(gallery, R.id.image03));
		assertTrue(TestSupport.tinted(gallery, R.id.img_next, TestSupport.DIM));
		assertFalse(TestSupport.tinted(gallery, R.id.img_previous, TestSupport.DIM));

		// Previous returns to the first page.
		click(gallery, R.id.frm_previous);
		assertEquals(IMAGES[0], tag(gallery, R.id.image01));
		assertEquals(IMAGES[5], tag(gallery, R.id.image06));
	}

	@Test
	public void pagingStopsAtBothEnds() throws Exception {
		// Six images: one full page, the next one would be empty.
		download(6);
		MyGalleryActivity gallery = gallery().get();
		// With nothing beyond page one, next stays there and dims; previous on page one also stays
		// put and dims.
		click(gallery, R.id.frm_next);
		assertEquals(IMAGES[0], tag(gallery, R.id.image01));
		assertTrue(TestSupport.tinted(gallery, R.id.img_next, TestSupport.DIM));
		click(gallery, R.id.frm_previous);
		assertEquals(IMAGES[0], tag(gallery, R.id.image01));
		assertTrue(TestSupport.tinted(gallery, R.id.img_previous, TestSupport.DIM));
	}

	@Test
	public void thumbnailOpensDetailsThatMovesThroughTheListDimmedAtTheEnds() throws Exception {
		download(8);
		MyGalleryActivity gallery = gallery().get();
		// Opening the second slot shows IMAGES[1], with previous still lit.
		ImageDetailsGalleryActivity details = open(gallery, R.id.image02);
		assertEquals(colour(IMAGES[1]), shown(details));
		assertFalse(TestSupport.tinted(details, R.id.img_previous, TestSupport.DIM));

		step(details, R.id.frm_previous, IMAGES[0]);
		assertTrue(TestSupport.tinted(details, R.id.img_previous, TestSupport.DIM));
		// At index 0, another previous tap keeps the same picture.
		click(details, R.id.frm_previous);
		assertEquals(colour(IMAGES[0]), shown(details));

		// Seven next steps walk indices 1 to 7; at the last one next is dimmed, and a further tap
		// changes nothing.
		for (int i = 1; i < 8; i++) {
			step(details, R.id.frm_next, IMAGES[i]);
		}
		assertTrue(TestSupport.tinted(details, R.id.img_next, TestSupport.DIM));
		click(details, R.id.frm_next);
		assertEquals(colour(IMAGES[7]), shown(details));

		// Opened without the image itself, the screen shows the one at its start.
		Intent third = new Intent(gallery, ImageDetailsGalleryActivity.class).putExtra("start", "2").putExtra("total", "8");
		// start and total are passed as strings, and start "2" shows IMAGES[2].
		ImageDetailsGalleryActivity opened = Robolectric.buildActivity(ImageDetailsGalleryActivity.class, third).setup().get();
		assertTrue(TestSupport.idleUntil(() -> shown(opened) == colour(IMAGES[2])));
	}

	@Test
	public void deleteMovesToANeighbourClosesAfterTheLastAndTheGalleryReadsAgain() throws Exception {
		download(5);
		ActivityController<MyGalleryActivity> controller = gallery();
		ImageDetailsGalleryActivity details = open(controller.get(), R.id.image01);
		// frmDownload deletes the shown file. With IMAGES[0] gone, the screen shows IMAGES[1], now
		// first, so previous is dimmed.
		click(details, R.id.frmDownload);
		assertFalse(new File(downloads, IMAGES[0]).exists());
		assertTrue(TestSupport.idleUntil(() -> shown(details) == colour(IMAGES[1])));
		assertTrue(TestSupport.tinted(details, R.id.img_previous, TestSupport.DIM));
		for (int i = 2; i < 5; i++) {
			step(details, R.id.frm_next, IMAGES[i]);
		}
		// Deleting the last file, IMAGES[4], moves back to IMAGES[3].
		click(details, R.id.frmDownload);
		assertFalse(new File(downloads, IMAGES[4]).exists());
		assertTrue(TestSupport.idleUntil(() -> shown(details) == colour(IMAGES[3])));
		step(details, R.id.frm_previous, IMAGES[2]);
		// Left with [1,2,3] and standing on 2, the screen is expected to prefer the previous
		// neighbour and shows 1. Deleting 1, now first, shows 3. Deleting 3, the only one left,
		// finishes the screen and leaves the directory empty.
		click(details, R.id.frmDownload);
		assertTrue(TestSupport.idleUntil(() -> shown(details) == colour(IMAGES[1])));
		click(details, R.id.frmDownload);
		assertTrue(TestSupport.idleUntil(() -> shown(details) == colour(IMAGES[3])));
		click(details, R.id.frmDownload);
		assertTrue(TestSupport.idleUntil(details::isFinishing));
		assertEquals(0, downloads.list().length);

		// A result for the details intent makes the gallery read the directory again and show the
		// no-download text.
		shadowOf(controller.get()).receiveResult(new Intent(controller.get(), ImageDetailsGalleryActivity.class), Activity.RESULT_CANCELED, null);
		TestSupport.idleFor(100);
		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.imgNoMedia).getVisibility());
	}

	private static Intent chosen(Activity activity, String action) {
		// Waits for a started chooser, checks the action of the intent it wraps, and returns that
		// intent.
		Intent[] started = new Intent[1];
		assertTrue(TestSupport.idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null));
		assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
		Intent intent = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(action, intent.getAction());
		return intent;
	}

	private void checkWallpaperAndShare(ImageDetailsGalleryActivity details, String image) {
		// Both actions are expected to pass this provider uri, built with the packageName +
		// ".provider" authority, for the file.
		Uri uri = FileProvider.getUriForFile(details, details.getPackageName() + ".provider", new File(downloads, image));
		click(details, R.id.frmSetAsWallpaper);
		assertEquals(uri, chosen(details, Intent.ACTION_ATTACH_DATA).getData());
		click(details, R.id.frmShare);
		assertEquals(uri, chosen(details, Intent.ACTION_SEND).getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void setAsWallpaperAndShareTheFileAndHandleModeReturnsItsPath() throws Exception {
		download(2);
		checkWallpaperAndShare(open(gallery().get(), R.id.image02), IMAGES[1]);

		// With isHandleimage true, the details screen hides set-as-wallpaper. frmDownload then
		// finishes with RESULT_OK and puts the file's absolute path in sdcardPath.
		Intent handle = new Intent(RuntimeEnvironment.getApplication(), MyGalleryActivity.class).putExtra("isHandleimage", true);
		MyGalleryActivity gallery = Robolectric.buildActivity(MyGalleryActivity.class, handle).setup().get();
		TestSupport.idleFor(100);
		ImageDetailsGalleryActivity details = open(gallery, R.id.image01);
		assertEquals(View.INVISIBLE, details.findViewById(R.id.frmSetAsWallpaper).getVisibility());
		click(details, R.id.frmDownload);
		assertTrue(details.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
		assertEquals(new File(downloads, IMAGES[0]).getAbsolutePath(), shadowOf(details).getResultIntent().getStringExtra("sdcardPath"));
	}

	@Test
	public void setAsWallpaperAndShareOfAnImageNotOnDiskDownloadItFirst() throws Exception {
		// The server runs because the screen has to fetch the image again once its file is gone.
		TestSupport.startServer();
		download(1);
		ImageDetailsGalleryActivity details = open(gallery().get(), R.id.image01);
		File file = new File(downloads, IMAGES[0]);
		// The file goes while the screen shows it (the Ideas screens' download toggle deletes it).
		Uri uri = FileProvider.getUriForFile(details, details.getPackageName() + ".provider", file);
		// Deleted before set-as-wallpaper, so that action must bring the file back before passing
		// its uri.
		assertTrue(file.delete());
		click(details, R.id.frmSetAsWallpaper);
		assertEquals(uri, chosen(details, Intent.ACTION_ATTACH_DATA).getData());
		// The file is back after set-as-wallpaper, so it can be deleted again before share;
		// afterwards its length matches the served file.
		assertTrue(file.delete());
		click(details, R.id.frmShare);
		assertEquals(uri, chosen(details, Intent.ACTION_SEND).getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(new File(SERVED, IMAGES[0]).length(), file.length());
	}
}
