/*
 * Walks the photo-to-cartoon paths: choosing from gallery or camera through the upload dialog, the
 * crop settings passed to uCrop, the Crop screen that copies the picture to Downloads, and the
 * cartoon screen that saves a work; then paging, viewing and deleting saved works. The helpers
 * write small PNGs whose widths identify them, so a test can tell which work an ImageView shows
 * from its drawable's width. Activity results and permission answers are fed back by hand through
 * Robolectric's shadows, and each screen is built from the intent the previous one started.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ajscape.pixatoon.ui.MainActivity;
import com.android.utils.Utils;
import com.smartmob.cartoon.selfie.camera.R;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.UCropView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class CartoonTest {

	/** A small PNG w pixels wide, its left half clear, its right half blue. */
	private static void png(OutputStream out, int w) {
		// Every pixel starts blue; setPixels then writes w / 2 * 40 zero ints, which is
		// transparent, over the left half. For w = 80 that is 40 columns by 40 rows.
		Bitmap bitmap = Bitmap.createBitmap(w, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		bitmap.setPixels(new int[w / 2 * 40], 0, w / 2, 0, 0, w / 2, 40);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
	}

	private static File png(File file, int w) throws Exception {
		// try-with-resources closes the stream before the file is returned, so the PNG is complete
		// on disk.
		try (OutputStream out = new FileOutputStream(file)) {
			png(out, w);
		}
		return file;
	}

	/** n saved works; the one at index k of getSavedFrames (newest first) is 10 + n - 1 - k wide. */
	private static void works(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			// Files cartoon_1000.jpg upward; file i is 10 + i wide, so with n = 8 the newest,
			// cartoon_1007, is 17 wide and comes first.
			png(new File(Utils.getWorksDirectory(), "cartoon_" + (1000 + i) + ".jpg"), 10 + i);
		}
	}

	private static Dialog openUploadDialog(Activity activity, int startId) {
		activity.findViewById(startId).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The title check tells the upload dialog apart from any other dialog the screen might
		// show.
		assertEquals("Upload Photo", ((TextView) dialog.findViewById(R.id.tvTitleText)).getText().toString());
		return dialog;
	}

	/** Answers the picker with the file and returns the intent that starts uCrop. */
	private static Intent pick(Activity activity, File picked) {
		IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		// The chooser is answered with the picked file's uri as its data, which makes the screen
		// start uCrop at once.
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
		// The crop screen must be started for result with uCrop's own request code, so the result
		// comes back to the handler that reads it.
		assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
		return crop.intent;
	}

	private static Intent cropWith(Activity activity, File picked) {
		activity.findViewById(R.id.button_crop).performClick();
		return pick(activity, picked);
	}

	private static int shownThumbs(Activity activity) {
		int n = 0;
		for (int id : new int[]{R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05, R.id.image06}) {
			// A thumbnail counts as shown when its view carries a tag, whether or not the image
			// has loaded yet.
			n += activity.findViewById(id).getTag() != null ? 1 : 0;
		}
		return n;
	}

	@Test
	public void startGalleryCropsWithRealUCropThenCropAndCartoon() throws Exception {
		SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Closing with the X dismisses the dialog without choosing anything.
		openUploadDialog(home, R.id.lyStart).findViewById(R.id.iv_close_dialog).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Read permission missing and a rationale due: the rationale dialog asks first.
		shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
		openUploadDialog(home, R.id.lyStart).findViewById(R.id.ll_select_from_gallery).performClick();
		AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
		rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idleFor(100);
		// The read request goes out with request code 101 only after the rationale's positive
		// button.
		assertEquals(101, shadowOf(home).getLastRequestedPermission().requestCode);
		TestSupport.grantStorageAndCamera();
		// The grant is passed to the screen directly, which goes on to open the gallery chooser.
		home.onRequestPermissionsResult(101, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
				new int[]{PackageManager.PERMISSION_GRANTED});

		File picked = png(new File(home.getCacheDir(), "picked.png"), 80);
		Intent cropIntent = pick(home, picked);

		// The real crop screen loads, crops and saves the picture.
		UCropActivity ucrop = Robolectric.buildActivity(UCropActivity.class, cropIntent).setup().get();
		UCropView view = (UCropView) ucrop.findViewById(com.yalantis.ucrop.R.id.ucrop);
		// uCrop decodes the image in the background, so the test idles until the crop view has a
		// drawable.
		assertTrue(TestSupport.idleUntil(() -> view.getCropImageView().getDrawable() != null));
		shadowOf(ucrop).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
		assertTrue(TestSupport.idleUntil(ucrop::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(ucrop).getResultCode());
		// The crop result goes back to the home screen, which then starts Crop with it.
		shadowOf(home).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(ucrop).getResultIntent());

		Intent toCrop = shadowOf(home).getNextStartedActivity();
		// Without the write permission Crop asks and waits for the answer; a cancelled request changes nothing.
		shadowOf(home.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Crop crop = Robolectric.buildActivity(Crop.class, toCrop).setup().get();
		assertEquals(102, shadowOf(crop).getLastRequestedPermission().requestCode);
		// Empty arrays, as from a cancelled request: Crop neither finishes nor copies anything.
		crop.onRequestPermissionsResult(102, new String[0], new int[0]);
		assertFalse(crop.isFinishing());
		TestSupport.grantStorageAndCamera();
		crop.onRequestPermissionsResult(102, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[]{PackageManager.PERMISSION_GRANTED});
		assertTrue(crop.isFinishing());
		// Public Downloads holds exactly one copy, named by a number followed by "_Cartoon Selfie
		// Camera.jpg".
		File[] copies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
		assertEquals(1, copies.length);
		assertTrue(copies[0].getName().matches("\\d+_Cartoon Selfie Camera\\.jpg"));
		// The copy's full path is kept in the IMG_PATH preferences under IMG_NAME.
		assertEquals(copies[0].getAbsolutePath(), home.getSharedPreferences("IMG_PATH", 0).getString("IMG_NAME", null));

		Intent toCartoon = shadowOf(crop).getNextStartedActivity();
		// The flag value is compared exactly as the screen sends it, spelling included.
		assertEquals("Gallry", toCartoon.getStringExtra("flag"));
		MainActivity cartoon = Robolectric.buildActivity(MainActivity.class, toCartoon).setup().get();
		assertNotNull(((ImageView) cartoon.findViewById(R.id.img_cartoon)).getDrawable());
		// Showing the cartoon also saves it: one work exists and the toast confirms it.
		assertEquals(1, Utils.getSavedFrames().size());
		assertEquals("Saved to My Works", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cropSettingsGoToUCrop() throws Exception {
		TestSupport.grantStorageAndCamera();
		SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
		File picked = png(new File(home.getCacheDir(), "picked.png"), 80);
		RadioGroup aspect = (RadioGroup) home.findViewById(R.id.radio_group_aspect_ratio);

		// Defaults: free ratio, no max size, JPEG at 90, bottom controls shown, no free-style crop.
		Intent crop = cropWith(home, picked);
		// No aspect extra means a free ratio, and no max-size extra means no size limit.
		assertFalse(crop.hasExtra(UCrop.EXTRA_ASPECT_RATIO_X));
		assertFalse(crop.hasExtra(UCrop.EXTRA_MAX_SIZE_X));
		assertEquals("JPEG", crop.getStringExtra(UCrop.Options.EXTRA_COMPRESSION_FORMAT_NAME));
		assertEquals(90, crop.getIntExtra(UCrop.Options.EXTRA_COMPRESSION_QUALITY, 0));
		assertFalse(crop.getBooleanExtra(UCrop.Options.EXTRA_HIDE_BOTTOM_CONTROLS, true));
		assertFalse(crop.getBooleanExtra(UCrop.Options.EXTRA_FREE_STYLE_CROP, true));

		aspect.check(R.id.radio_square);
		// Square sends a 1 ratio; the original choice sends 0, read here with -1 as the default so
		// a missing extra would fail.
		assertEquals(1f, cropWith(home, picked).getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), 0);
		aspect.check(R.id.radio_origin);
		assertEquals(0f, cropWith(home, picked).getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, -1), 0);

		// Typing X:Y clears the preset; only a positive number pair is used.
		((EditText) home.findViewById(R.id.edit_text_ratio_x)).setText("16");
		((EditText) home.findViewById(R.id.edit_text_ratio_y)).setText("9");
		// Typing into the ratio fields clears the preset: -1 is RadioGroup's value when nothing is
		// checked.
		assertEquals(-1, aspect.getCheckedRadioButtonId());
		crop = cropWith(home, picked);
		assertEquals(16f, crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), 0);
		assertEquals(9f, crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0), 0);
		((EditText) home.findViewById(R.id.edit_text_ratio_y)).setText("x");
		// A y that is not a number drops the ratio extras entirely instead of sending a partial
		// pair.
		assertFalse(cropWith(home, picked).hasExtra(UCrop.EXTRA_ASPECT_RATIO_X));

		((CheckBox) home.findViewById(R.id.checkbox_max_size)).setChecked(true);
		((EditText) home.findViewById(R.id.edit_text_max_width)).setText("300");
		((EditText) home.findViewById(R.id.edit_text_max_height)).setText("200");
		((RadioGroup) home.findViewById(R.id.radio_group_compression_settings)).check(R.id.radio_png);
		((SeekBar) home.findViewById(R.id.seekbar_quality)).setProgress(50);
		((CheckBox) home.findViewById(R.id.checkbox_hide_bottom_controls)).setChecked(true);
		((CheckBox) home.findViewById(R.id.checkbox_freestyle_crop)).setChecked(true);
		crop = cropWith(home, picked);
		// Width 300 goes through as the max size, with PNG at quality 50.
		assertEquals(300, crop.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0));
		assertEquals("PNG", crop.getStringExtra(UCrop.Options.EXTRA_COMPRESSION_FORMAT_NAME));
		assertEquals(50, crop.getIntExtra(UCrop.Options.EXTRA_COMPRESSION_QUALITY, 0));
		assertTrue(crop.getBooleanExtra(UCrop.Options.EXTRA_HIDE_BOTTOM_CONTROLS, false));
		assertTrue(crop.getBooleanExtra(UCrop.Options.EXTRA_FREE_STYLE_CROP, false));
		// The output file takes its extension from the chosen format, here .png.
		assertTrue(((Uri) crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI)).getPath().endsWith(".png"));
	}

	@Test
	public void cameraPhotoBecomesACartoon() throws Exception {
		TestSupport.grantStorageAndCamera();
		SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
		openUploadDialog(home, R.id.lyStart).findViewById(R.id.ll_select_from_camera).performClick();
		Intent toCamera = shadowOf(home).getNextStartedActivity();
		assertEquals("Camera", toCamera.getStringExtra("flag"));

		MainActivity cartoon = Robolectric.buildActivity(MainActivity.class, toCamera).setup().get();
		// The camera screen asks the system camera for a photo and names the uri to write it to.
		IntentForResult camera = shadowOf(cartoon).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream out = cartoon.getContentResolver().openOutputStream(output)) {
			// A 60-wide PNG is written to that uri, doing the camera's part before the result
			// arrives.
			png(out, 60);
		}
		// No data intent: the screen reads the photo back from the uri it handed out.
		shadowOf(cartoon).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertNotNull(((ImageView) cartoon.findViewById(R.id.img_cartoon)).getDrawable());
		assertEquals(1, Utils.getSavedFrames().size());

		// A cancelled camera closes the screen.
		MainActivity cancelled = Robolectric.buildActivity(MainActivity.class, toCamera).setup().get();
		// The same camera request answered with RESULT_CANCELED closes this second screen.
		shadowOf(cancelled).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		assertTrue(cancelled.isFinishing());
	}

	@Test
	public void myWorksPagesSixAtATime() throws Exception {
		TestSupport.grantStorageAndCamera();
		MyWorksActivity empty = Robolectric.buildActivity(MyWorksActivity.class).setup().get();
		TestSupport.idleFor(100);
		// With no works the empty-state view shows and both arrows are dimmed.
		assertEquals(View.VISIBLE, empty.findViewById(R.id.ll_imgNoMedia).getVisibility());
		assertTrue(TestSupport.tinted(empty, R.id.img_previous, TestSupport.DIM) && TestSupport.tinted(empty, R.id.img_next, TestSupport.DIM));

		works(8);
		MyWorksActivity activity = Robolectric.buildActivity(MyWorksActivity.class).setup().get();
		TestSupport.idleFor(100);
		// Eight works: the first page shows six of them.
		assertEquals(6, shownThumbs(activity));
		ImageView first = (ImageView) activity.findViewById(R.id.image01);
		// The first thumbnail is the newest work, 17 wide, once its image has loaded.
		assertTrue(TestSupport.idleUntil(() -> first.getDrawable().getIntrinsicWidth() == 17));
		assertTrue(TestSupport.tinted(activity, R.id.img_previous, TestSupport.DIM));
		activity.findViewById(R.id.frm_next).performClick();
		// The second page holds the remaining two, and next dims since there is no third page.
		assertEquals(2, shownThumbs(activity));
		assertTrue(TestSupport.tinted(activity, R.id.img_next, TestSupport.DIM) && TestSupport.tinted(activity, R.id.img_previous, TestSupport.LIT));
		activity.findViewById(R.id.frm_next).performClick();
		// Next on the last page changes nothing.
		assertEquals(2, shownThumbs(activity));

		activity.findViewById(R.id.frm_previous).performClick();
		assertEquals(6, shownThumbs(activity));
		assertTrue(TestSupport.tinted(activity, R.id.img_previous, TestSupport.DIM) && TestSupport.tinted(activity, R.id.img_next, TestSupport.LIT));
	}

	@Test
	public void thumbnailOpensViewerWithNextPreviousDeleteAndPageReloads() throws Exception {
		TestSupport.grantStorageAndCamera();
		works(7);
		MyWorksActivity myWorks = Robolectric.buildActivity(MyWorksActivity.class).setup().get();
		TestSupport.idleFor(100);
		myWorks.findViewById(R.id.frm_next).performClick();
		myWorks.findViewById(R.id.image01).performClick();
		IntentForResult open = shadowOf(myWorks).getNextStartedActivityForResult();
		// The first slot of page two is work index 6, passed as a string.
		assertEquals("6", open.intent.getStringExtra("start"));

		ImageViewsActivity viewer = Robolectric.buildActivity(ImageViewsActivity.class, open.intent).setup().get();
		ImageView photo = (ImageView) viewer.findViewById(R.id.imgFullPhoto);
		// With seven works index 6 is the oldest, 10 wide, so next is dimmed and previous lit.
		assertEquals(10, photo.getDrawable().getIntrinsicWidth());
		assertTrue(TestSupport.tinted(viewer, R.id.img_next, TestSupport.DIM) && TestSupport.tinted(viewer, R.id.img_previous, TestSupport.LIT));
		viewer.findViewById(R.id.frm_next).performClick();
		// Next at the last work stays on it; previous moves to index 5, 11 wide.
		assertEquals(10, photo.getDrawable().getIntrinsicWidth());
		viewer.findViewById(R.id.frm_previous).performClick();
		assertEquals(11, photo.getDrawable().getIntrinsicWidth());

		// Delete shows the next work, or the previous one when the last is gone.
		viewer.findViewById(R.id.frm_delete).performClick();
		// Deleting the 11-wide work shows the next one, the 10-wide; deleting that last one falls
		// back to the previous, 12 wide.
		assertEquals(10, photo.getDrawable().getIntrinsicWidth());
		viewer.findViewById(R.id.frm_delete).performClick();
		assertEquals(12, photo.getDrawable().getIntrinsicWidth());
		// RESULT_OK tells My Works that works changed and its page must be read again.
		assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());

		// Back on My Works the page is read again; page two is now empty, so page one shows.
		shadowOf(myWorks).receiveResult(open.intent, Activity.RESULT_OK, null);
		TestSupport.idleFor(100);
		// Five works remain; page two would start at index 6 and is empty, so page one shows all
		// five.
		assertEquals(5, shownThumbs(myWorks));
		assertTrue(TestSupport.tinted(myWorks, R.id.img_previous, TestSupport.DIM));

		// Seven of thirteen deleted from the third page: the first page, the last with works, shows.
		works(13);
		myWorks = Robolectric.buildActivity(MyWorksActivity.class).setup().get();
		TestSupport.idleFor(100);
		myWorks.findViewById(R.id.frm_next).performClick();
		myWorks.findViewById(R.id.frm_next).performClick();
		myWorks.findViewById(R.id.image01).performClick();
		open = shadowOf(myWorks).getNextStartedActivityForResult();
		viewer = Robolectric.buildActivity(ImageViewsActivity.class, open.intent).setup().get();
		for (int i = 0; i < 7; i++) {
			viewer.findViewById(R.id.frm_delete).performClick();
		}
		shadowOf(myWorks).receiveResult(open.intent, Activity.RESULT_OK, null);
		TestSupport.idleFor(100);
		assertEquals(6, shownThumbs(myWorks));
	}

	@Test
	public void myWorksStartAndCropButtons() throws Exception {
		TestSupport.grantStorageAndCamera();
		MyWorksActivity myWorks = Robolectric.buildActivity(MyWorksActivity.class).setup().get();
		openUploadDialog(myWorks, R.id.btn_letsStart).findViewById(R.id.ll_select_from_camera).performClick();
		assertEquals("Camera", shadowOf(myWorks).getNextStartedActivity().getStringExtra("flag"));
		// Choosing the camera from My Works starts the camera screen and closes My Works.
		assertTrue(myWorks.isFinishing());

		myWorks = Robolectric.buildActivity(MyWorksActivity.class).setup().get();
		File picked = png(new File(myWorks.getCacheDir(), "picked.png"), 80);
		openUploadDialog(myWorks, R.id.btn_letsStart).findViewById(R.id.ll_select_from_gallery).performClick();
		// Only the picker step is checked here; the settings below are applied on the next crop.
		pick(myWorks, picked);

		((RadioGroup) myWorks.findViewById(R.id.radio_group_aspect_ratio)).check(R.id.radio_square);
		((RadioGroup) myWorks.findViewById(R.id.radio_group_compression_settings)).check(R.id.radio_png);
		((CheckBox) myWorks.findViewById(R.id.checkbox_freestyle_crop)).setChecked(true);
		Intent crop = cropWith(myWorks, picked);
		assertEquals(1f, crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), 0);
		assertEquals("PNG", crop.getStringExtra(UCrop.Options.EXTRA_COMPRESSION_FORMAT_NAME));
		assertTrue(crop.getBooleanExtra(UCrop.Options.EXTRA_FREE_STYLE_CROP, false));

		// The crop result goes on to Crop and My Works closes.
		Uri cropped = Uri.fromFile(picked);
		shadowOf(myWorks).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
		// The cropped uri becomes the data of the Crop screen that My Works starts.
		assertEquals(cropped, shadowOf(myWorks).getNextStartedActivity().getData());
		assertTrue(myWorks.isFinishing());
	}
}
