/*
 * Robolectric tests that drive the Ideas screen (DashboardActivity) and its details screen
 * (ImageDetailsDashActivity) against a local HTTP server on TestSupport.SERVER_PORT, then check
 * slots, tints, dialogs, files and started intents. Each test starts the TestSupport server in
 * setUp and stops it in tearDown. Some tests replace it mid-run with a scripted HttpServer through
 * answer(), or with a server on a copied image folder through serveCopy(). Images are told apart
 * by colour: shows() compares one pixel of the displayed bitmap with one pixel of the served file.
 */
package com.app.wallpaper;

import static com.app.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.objects.ImageData;
import com.android.utils.AdConstants;
import com.android.utils.Utils;
import com.app.MyApplication;
import com.app.SplashActivity;
import com.app.TestSupport;
import com.smartmob.cartoon.selfie.camera.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

/**
 * Every test runs with the TestSupport.MediaScanner shadow installed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.MediaScanner.class)
public class IdeasTest {

	/**
	 * The six thumbnail views of one page, in order: page one fills them with 01 to 06, and page
	 * two with 07 and 08, leaving the rest untagged.
	 */
	private static final int[] SLOTS = {R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05, R.id.image06};

	/**
	 * Runs before each test, so every screen can load from the server and use storage and the
	 * camera.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.grantStorageAndCamera();
	}

	/** The server that answers in place of the stand-in, if a test started one. */
	private HttpServer answering;

	/**
	 * Also called mid-test by answer() and by a test itself; clearing the field makes a second
	 * call harmless.
	 */
	@After
	public void tearDown() {
		TestSupport.stopServer();
		if (answering != null) {
			answering.stop(0);
			answering = null;
		}
	}

	/** Opens Ideas from the home screen's tile and waits for its first page. */
	private DashboardActivity openIdeas() {
		// Robolectric records the start rather than launching it, so the recorded intent is used
		// to build the Ideas screen by hand.
		SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
		home.findViewById(R.id.lyIdeas).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(DashboardActivity.class.getName(), intent.getComponent().getClassName());
		DashboardActivity ideas = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
		// Waiting on the sixth slot's bitmap means the whole first page has been fetched and the
		// last image drawn.
		assertTrue(idleUntil(() -> shows(ideas.findViewById(R.id.image06), "06_blue.png")));
		return ideas;
	}

	private static String file(View slot) {
		// Empty slots carry no tag and give null; filled ones carry the ImageData they show.
		return slot.getTag() == null ? null : ((ImageData) slot.getTag()).file;
	}

	/** True when the view shows the server's image (each is one colour). */
	private static boolean shows(View view, String name) {
		// A missing drawable or a placeholder that is not a bitmap counts as not showing the
		// image.
		Drawable drawable = ((ImageView) view).getDrawable();
		if (!(drawable instanceof BitmapDrawable)) {
			return false;
		}
		android.graphics.Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		android.graphics.Bitmap expected = android.graphics.BitmapFactory.decodeFile("stubs/server/data/images/" + name);
		// Every image is a single colour, so any pixel identifies it whatever the scaling; the
		// file must be at least 33 pixels on each side for (32, 32) to exist.
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) == expected.getPixel(32, 32);
	}

	@Test
	public void ideasPagesThroughTheServersImages() throws Exception {
		DashboardActivity ideas = openIdeas();
		for (int i = 0; i < 6; i++) {
			// The first two characters of each name give the order, e.g. slot 0 holds
			// "01_red.png".
			assertEquals("0" + (i + 1), file(ideas.findViewById(SLOTS[i])).substring(0, 2));
		}
		assertTrue(TestSupport.tinted(ideas, R.id.img_previous, TestSupport.DIM));
		ideas.findViewById(R.id.frm_next).performClick();
		// With eight images, page two has 07 and 08 in slots one and two, and slot three stays
		// empty.
		assertTrue(idleUntil(() -> shows(ideas.findViewById(R.id.image02), "08_pink.png")));
		assertEquals("07_purple.png", file(ideas.findViewById(R.id.image01)));
		assertNull(ideas.findViewById(R.id.image03).getTag());
		assertTrue(TestSupport.tinted(ideas, R.id.img_next, TestSupport.DIM));
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// The application keeps every image fetched so far, plus the total the server reported.
		assertEquals(8, app.getImageList().size());
		assertEquals(8, app.getTotalCount());
		// Previous is served from the cached list at once, without a request.
		ideas.findViewById(R.id.frm_previous).performClick();
		assertEquals("01_red.png", file(ideas.findViewById(R.id.image01)));
		assertEquals("06_blue.png", file(ideas.findViewById(R.id.image06)));

		// Twelve, an exact multiple of six: page two is the last, and next there opens no empty page.
		File data = serveCopy();
		// Adds 10.png to 13.png to the eight copies, making twelve; page two then holds 07, 08,
		// 10, 11, 12 and 13, so its sixth slot shows "13.png".
		for (int i = 10; i <= 13; i++) {
			Files.copy(new File(data, "images/01_red.png").toPath(), new File(data, "images/" + i + ".png").toPath());
		}
		// Built without an intent, unlike openIdeas(), so that it reads from the copied folder.
		DashboardActivity twelve = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		assertTrue(idleUntil(() -> twelve.findViewById(R.id.image06).getTag() != null));
		twelve.findViewById(R.id.frm_next).performClick();
		assertTrue(idleUntil(() -> "13.png".equals(file(twelve.findViewById(R.id.image06)))));
		assertTrue(TestSupport.tinted(twelve, R.id.img_next, TestSupport.DIM));
		twelve.findViewById(R.id.frm_next).performClick();
		// Page two stays in place: its first slot still shows 07.
		assertEquals("07_purple.png", file(twelve.findViewById(R.id.image01)));
	}

	/** Opens the details of the thumbnail in slot (0 to 5) and waits for its image. */
	private ImageDetailsDashActivity openDetails(DashboardActivity ideas, int slot, boolean handleImage) {
		ideas.findViewById(SLOTS[slot]).performClick();
		Intent intent = shadowOf(ideas).getNextStartedActivity();
		assertEquals(ImageDetailsDashActivity.class.getName(), intent.getComponent().getClassName());
		// Set on the recorded intent before the screen is built, so the details screen starts in
		// the chosen mode.
		intent.putExtra("isHandleimage", handleImage);
		ImageDetailsDashActivity details = Robolectric.buildActivity(ImageDetailsDashActivity.class, intent).setup().get();
		// The name comes from the thumbnail's tag, which the details screen should show in full.
		String name = file(ideas.findViewById(SLOTS[slot]));
		assertTrue(idleUntil(() -> shows(details.findViewById(R.id.imgFullPhoto), name)));
		return details;
	}

	private static int iconOf(View view) {
		// Works only for drawables created from a resource id, such as the download and delete
		// icons.
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Answers /images with code and the bodies in turn, the last one from then on, in place of the
	 * stand-in (or the last answer); counts each answer sent.
	 */
	private void answer(int code, AtomicInteger answered, String... bodies) throws Exception {
		// Stops the TestSupport server and any earlier answering server before a new one binds the
		// same port.
		tearDown();
		AtomicInteger turn = new AtomicInteger();
		answering = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), TestSupport.SERVER_PORT), 0);
		answering.createContext("/images", exchange -> {
			// Later turns reuse the last body: with two bodies, turns 0, 1, 2 and 3 pick bodies 0,
			// 1, 1 and 1.
			byte[] bytes = bodies[Math.min(turn.getAndIncrement(), bodies.length - 1)].getBytes();
			// An empty body gives length 0, which HttpServer treats as chunked mode; closing the
			// exchange then ends it with no bytes.
			exchange.sendResponseHeaders(code, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
			// Counted only after close, so the count means the answer has been sent in full.
			answered.incrementAndGet();
		});
		answering.start();
	}

	/** Waits for the n-th answer to be sent and for the screen to handle it, its spinner gone. */
	private static void handled(AtomicInteger answered, int n) {
		assertTrue(idleUntil(() -> answered.get() == n));
		// Runs the main-looper tasks already due, so that the screen reacts to the answer before
		// the spinner check.
		TestSupport.idleFor(0);
		assertTrue(idleUntil(() -> {
			for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
				// A dialog holding progress_wheel is the loading spinner; the wait lasts until no
				// such dialog still shows.
				if (dialog.isShowing() && dialog.findViewById(R.id.progress_wheel) != null) {
					return false;
				}
			}
			return true;
		}));
	}

	/** Whether a dialog with this message shows. */
	private static boolean showing(String message) {
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView text = dialog.findViewById(android.R.id.message);
			// Dialogs that were dismissed or have no standard message view are skipped.
			if (dialog.isShowing() && text != null && message.equals(text.getText().toString())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void detailsMoveThroughTheListFetchingTheRest() throws Exception {
		// Slot 5 holds the sixth image, so the details screen receives start "5", its zero-based
		// place in the eight.
		ImageDetailsDashActivity details = openDetails(openIdeas(), 5, false);
		assertEquals("5", details.getIntent().getStringExtra("start"));
		assertEquals("8", details.getIntent().getStringExtra("total"));
		View full = details.findViewById(R.id.imgFullPhoto);
		// An answer without images says so and is not asked for again; an empty or failed one keeps the place too.
		AtomicInteger answered = new AtomicInteger();
		// The first body reports status 1 with no images; the second is a fallback that the checks
		// below expect never to be requested.
		answer(200, answered, "{\"statuscode\":1,\"total_count\":\"8\",\"imageData\":[]}", "{\"statuscode\":0}");
		details.findViewById(R.id.frm_next).performClick();
		assertTrue(idleUntil(() -> showing(details.getString(R.string.No_images_found))));
		// Leaves time for a repeated request to reach the server before the count of one is
		// checked.
		Thread.sleep(500);
		assertEquals(1, answered.get());
		answer(200, answered, "");
		details.findViewById(R.id.frm_next).performClick();
		handled(answered, 2);
		answer(500, answered, "error");
		details.findViewById(R.id.frm_next).performClick();
		handled(answered, 3);
		// Both servers are stopped, then the TestSupport server is started again, so the next tap
		// loads the real image 07.
		tearDown();
		TestSupport.startServer();
		details.findViewById(R.id.frm_next).performClick();
		assertTrue(idleUntil(() -> shows(full, "07_purple.png")));
		assertEquals(8, ((MyApplication) RuntimeEnvironment.getApplication()).getImageList().size());
		details.findViewById(R.id.frm_next).performClick();
		assertTrue(idleUntil(() -> shows(full, "08_pink.png")));
		// On 08, the last of eight, next is dimmed; moving back to 07 lifts the dim.
		assertTrue(TestSupport.tinted(details, R.id.img_next, TestSupport.DIM));
		details.findViewById(R.id.frm_previous).performClick();
		assertTrue(idleUntil(() -> shows(full, "07_purple.png")));
		assertFalse(TestSupport.tinted(details, R.id.img_next, TestSupport.DIM));
	}

	@Test
	public void downloadTogglesTheFile() {
		ImageDetailsDashActivity details = openDetails(openIdeas(), 0, false);
		// The file the download button should create and, on a second tap, delete.
		File file = new File(Utils.getDownloadDirectory(details, false), "01_red.png");
		details.findViewById(R.id.frmDownload).performClick();
		assertTrue(idleUntil(file::isFile));
		assertTrue(idleUntil(() -> iconOf(details.findViewById(R.id.imgDownload)) == R.drawable.btn_delete));
		// Same length as the served file, so the whole image was saved.
		assertEquals(new File("stubs/server/data/images/01_red.png").length(), file.length());
		assertEquals(details.getString(R.string.Downloaded_successfully), dialogText());
		details.findViewById(R.id.frmDownload).performClick();
		// Checked without waiting, so the delete happens on the click itself.
		assertFalse(file.exists());
		assertEquals(R.drawable.ic_down_white, iconOf(details.findViewById(R.id.imgDownload)));
	}

	private static Intent chosen(ImageDetailsDashActivity details) {
		// peek leaves the start recorded, and the following get consumes it.
		assertTrue(idleUntil(() -> shadowOf(details).peekNextStartedActivity() != null));
		Intent chooser = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real action intent, which is returned for checking.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void wallpaperAndShareDownloadFirst() {
		DashboardActivity ideas = openIdeas();
		ImageDetailsDashActivity details = openDetails(ideas, 1, false);
		details.findViewById(R.id.frmSetAsWallpaper).performClick();
		Intent attach = chosen(details);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		assertEquals("content", attach.getData().getScheme());
		assertTrue(attach.getData().getPath().endsWith("/02_orange.png"));
		// A second details screen from the same Ideas screen, for slot 2 (03_yellow).
		details = openDetails(ideas, 2, false);
		details.findViewById(R.id.frmShare).performClick();
		Intent send = chosen(details);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/03_yellow.png"));
		// Sharing also leaves the image among the downloads.
		assertTrue(Utils.isImageDownloaded(details, "03_yellow.png"));
	}

	@Test
	public void handleImageModeReturnsTheSavedPath() {
		ImageDetailsDashActivity details = openDetails(openIdeas(), 3, true);
		details.findViewById(R.id.frmDownload).performClick();
		// In handle-image mode, a download finishes the screen and returns the saved file's
		// absolute path as "sdcardPath".
		assertTrue(idleUntil(details::isFinishing));
		assertEquals(new File(Utils.getDownloadDirectory(details, false), "04_green.png").getAbsolutePath(),
				shadowOf(details).getResultIntent().getStringExtra("sdcardPath"));
	}

	@Test
	public void galleryIconOpensTheDownloads() {
		DashboardActivity ideas = openIdeas();
		ideas.findViewById(R.id.gallery).performClick();
		assertEquals(MyGalleryActivity.class.getName(), shadowOf(ideas).getNextStartedActivity().getComponent().getClassName());
	}

	private static String dialogText() {
		// Reads only the most recent dialog and expects it to have a standard message view.
		TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		return message.getText().toString();
	}

	/** Serves a copy of the stand-in's images, which the test may change, and returns its folder. */
	private static File serveCopy() throws Exception {
		// A folder under the app's cache directory that tests may change; StandInServer.start then
		// serves it on the same port.
		File data = new File(RuntimeEnvironment.getApplication().getCacheDir(), "server");
		new File(data, "images").mkdirs();
		for (File image : new File("stubs/server/data/images").listFiles()) {
			Files.copy(image.toPath(), new File(data, "images/" + image.getName()).toPath());
		}
		StandInServer.start(TestSupport.SERVER_PORT, data);
		return data;
	}

	@Test
	public void emptyAnswersShowTheNoMediaText() throws Exception {
		File data = serveCopy();
		DashboardActivity ideas = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		// The first page is loaded while all eight images still exist.
		assertTrue(idleUntil(() -> ideas.findViewById(R.id.image06).getTag() != null));
		// The server now holds six: page two answers status 0 and the first page comes back.
		new File(data, "images/07_purple.png").delete();
		new File(data, "images/08_pink.png").delete();
		ideas.findViewById(R.id.frm_next).performClick();
		View noMedia = ideas.findViewById(R.id.imgNoMedia);
		// The screen reacts to the empty page by showing imgNoMedia and returning to page one,
		// with previous dimmed.
		assertTrue(idleUntil(() -> noMedia.getVisibility() == View.VISIBLE));
		assertTrue(idleUntil(() -> "01_red.png".equals(file(ideas.findViewById(R.id.image01)))));
		assertTrue(TestSupport.tinted(ideas, R.id.img_previous, TestSupport.DIM));
		// A failed request, an empty answer and one without images: the page change is undone and
		// the first page shows again.
		AtomicInteger answered = new AtomicInteger();
		// A 500 answer: once it is handled, page one still shows.
		answer(500, answered, "error");
		ideas.findViewById(R.id.frm_next).performClick();
		handled(answered, 1);
		assertTrue(idleUntil(() -> "01_red.png".equals(file(ideas.findViewById(R.id.image01)))));
		// Turns 0 and 1 give the loop its two cases, an empty body and then status 1 with no
		// images; each leaves page one in place.
		answer(200, answered, "", "{\"statuscode\":1,\"total_count\":\"8\",\"imageData\":[]}");
		for (int i = 2; i < 4; i++) {
			ideas.findViewById(R.id.frm_next).performClick();
			handled(answered, i);
			assertTrue(idleUntil(() -> "01_red.png".equals(file(ideas.findViewById(R.id.image01)))));
		}
		// Status 3: no service; the account is marked disabled and OK closes the screen.
		answer(200, answered, "{\"statuscode\":3}");
		ideas.findViewById(R.id.frm_next).performClick();
		// The disabled flag is stored under AdConstants.disableAccountKey and read back with false
		// as the default.
		assertTrue(idleUntil(() -> Utils.getBoolean(ideas, AdConstants.disableAccountKey, false)));
		assertEquals(ideas.getString(R.string.no_service_available), dialogText());
		// The status 3 answer does not change the page shown.
		assertEquals("01_red.png", file(ideas.findViewById(R.id.image01)));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(idleUntil(ideas::isFinishing));
	}

	@Test
	public void offlineScreensShowTheConnectionAlert() {
		// With no connection, building the Ideas screen shows the connection alert at once.
		TestSupport.goOffline();
		String alert = RuntimeEnvironment.getApplication().getString(R.string.connection_not_available);
		Robolectric.buildActivity(DashboardActivity.class).setup();
		assertEquals(alert, dialogText());
		ShadowDialog.getLatestDialog().dismiss();
		// Built directly, not from a thumbnail, so no image is ever loaded.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageDetailsDashActivity.class)
				.putExtra("start", "0").putExtra("total", "8");
		ImageDetailsDashActivity details = Robolectric.buildActivity(ImageDetailsDashActivity.class, intent).setup().get();
		// No image to act on: the actions are disabled.
		assertFalse(details.findViewById(R.id.frmShare).isEnabled());
		details.findViewById(R.id.frm_next).performClick();
		// Next and download both answer with the same alert instead of making a request.
		assertEquals(alert, dialogText());
		ShadowDialog.getLatestDialog().dismiss();
		details.findViewById(R.id.frmDownload).performClick();
		assertEquals(alert, dialogText());
	}
}
