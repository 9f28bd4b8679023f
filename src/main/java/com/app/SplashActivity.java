/*
 * Runs the app's launch screen: it shows three entry tiles, three promoted-app tiles and a set of
 * image-crop controls, and sets up first-run preferences, the crash handler and the image cache.
 * About 2 s after creation, updateRunnable posts a request through fetchAppData, and
 * UpdateCallback stores the returned settings in preferences, caches the raw JSON and calls
 * loadMoreApps to refresh the promoted tiles. A 3 s rateUsRunnable shows the rate dialog once the
 * stored launch counter reaches the stored threshold, and any tile click cancels it. Images picked
 * from the gallery, or built as random remote URIs, go through cropImage, configureCrop and
 * applyCropOptions into a UCrop screen, whose result comes back in onActivityResult. The Handler,
 * progress spinner, permission helper and image loader used throughout all come from
 * LocalBaseActivity.
 */
package com.app;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ajscape.pixatoon.ui.MainActivity;
import com.android.objects.AddData;
import com.android.objects.ResponceData;
import com.android.utils.AdConstants;
import com.android.utils.AdUtils;
import com.android.utils.CrashHandler;
import com.android.utils.DelayedFlag;
import com.android.utils.LogUtils;
import com.android.utils.ShareUtils;
import com.android.utils.Utils;
import com.app.wallpaper.DashboardActivity;
import com.google.gson.Gson;
import com.smartmob.cartoon.selfie.camera.R;
import com.sku.photosuit.api.ApiHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import cz.msebera.android.httpclient.Header;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class SplashActivity extends LocalBaseActivity {

	private Context activityContext = SplashActivity.this;

	/**
	 * The six promoted-app views each carry, as their tag, the package name that
	 * moreAppsClickListener opens; loadMoreApps writes the tags.
	 */
	private TextView qualityText,moreApps1Text,moreApps2Text,moreApps3Text;
	private EditText ratioXInput;
	private EditText ratioYInput;
	private EditText maxWidthInput;
	private EditText maxHeightInput;
	private CheckBox maxSizeCheckBox;
	private CheckBox hideBottomControlsCheckBox, freestyleCropCheckBox;
	private RadioGroup aspectRatioGroup;
	private RadioGroup compressionGroup;
	private SeekBar qualitySeekBar;
	private AlertDialog rateDialog;
	private ImageView moreApps1Image,moreApps2Image,moreApps3Image;

	/**
	 * The three entry tiles, wired in onCreate to the photo-source dialog, openMyWorks and
	 * openDashboard.
	 */
	LinearLayout startLayout,myWorksLayout,ideasLayout;

	/**
	 * One listener for all six promoted-app views; each branch opens the store page for the
	 * package held in the clicked view's tag.
	 */
	View.OnClickListener moreAppsClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Cancelling the pending rate prompt first keeps it from opening over the store page
			// once the user has tapped a tile.
			try {
				handler.removeCallbacks(rateUsRunnable);
			} catch (Exception e1) {
				LogUtils.printError(e1);
			}
			// The placeholder tiles drawn by loadMoreApps(true) get no tag of their own, so a tap
			// on one finds null here and does nothing.
			String packageName = (String) view.getTag();
			if (packageName == null || packageName.length() == 0) {
				return;
			}

			// While offline the user sees both a toast and Utils.showMessage, and no store page is
			// opened.
			if (!Utils.isNetworkAvailable(getActivity())) {
				Toast.makeText(getApplicationContext(), getString(R.string.connection_not_available), Toast.LENGTH_SHORT)
						.show();
				Utils.showMessage(getActivity(), getString(R.string.connection_not_available));
				return;
			}

			// Any view other than the six registered ones matches no branch and is ignored.
			if (view == moreApps1Image || view == moreApps1Text) {
				try {
					ShareUtils.openStorePage(getActivity(), packageName);
				} catch (Exception e) {
					LogUtils.printError(e);
				}
			} else if (view == moreApps2Image || view == moreApps2Text) {
				try {
					ShareUtils.openStorePage(getActivity(), packageName);
				} catch (Exception e) {
					LogUtils.printError(e);
				}
			} else if (view == moreApps3Image || view == moreApps3Text) {
				try {
					ShareUtils.openStorePage(getActivity(), packageName);
				} catch (Exception e) {
					LogUtils.printError(e);
				}
			}
		}
	};

	/**
	 * Posted 3 s after onCreate; onClickRateUs and the rate buttons in showRateDialog can stop it
	 * for good by storing -1.
	 */
	Runnable rateUsRunnable = new Runnable() {
		@Override
		public void run() {
			// -1 means the user has already gone to rate the app
			if (Utils.getInt(getActivity(), "app_open_count", 0) == -1) {
				return;
			}

			if (!Utils.isNetworkAvailable(getActivity())) {
				return;
			}
			// Example: with the default threshold of 5 written on first run, the fifth launch
			// raises app_open_count to 5 in onCreate before this runs, so 5 >= 5 shows the dialog,
			// and showRateDialog then resets the count to 0.
			if (Utils.getInt(getActivity(), "app_open_count", 0) >= Utils.getInt(getActivity(), "rate_us_count", 0)) {
				showRateDialog();
			}

		}
	};

	public ArrayList<AddData> addDataList = new ArrayList<>();
	/**
	 * Shuffled positions into the cached app list; the first three entries pick which apps fill
	 * the three tiles. The field outlives a single loadMoreApps call so that the order can be
	 * reused.
	 */
	List<Integer> randomIndices=new ArrayList<>();
	/**
	 * Runs 2 s after onCreate and again after a result for request 111; it requests new settings
	 * from the server and has the base class preload an interstitial, and does nothing while
	 * offline.
	 */
	Runnable updateRunnable = new Runnable() {
		@Override
		public void run() {
			if (Utils.isNetworkAvailable(getActivity())) {
				fetchAppData();
				preloadInterstitial();
			}
		}
	};

	/**
	 * Stores 1 when the launch intent carries the notify_open extra and 0 when it has other extras
	 * but not that one; with no extras at all the stored value is left as it was.
	 */
	private void recordNotificationOpen(){
		if (getIntent()!=null && getIntent().getExtras()!=null) {
			if (getIntent().hasExtra("notify_open")) {
				Utils.putInt(getActivity(), "notification_open", 1);
			} else {
				Utils.putInt(getActivity(), "notification_open", 0);
			}
		}
	}
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Asked for before the layout is set, so the system prompt can appear while the screen is
		// still being built.
		requestCameraAndStoragePermissions();

		setContentView(R.layout.activity_splash);

		try {
			// For each signing certificate of this package, logs the base64 form of its SHA digest
			// under the tag KeyHash:.
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Must come after setContentView, because setupCropControls finds its views in that
		// layout.
		setupCropControls();

		// Creates the Download folder on external storage if it is absent; mkdirs returns false on
		// failure, and then only the first log line appears.
		File file = new File(Environment.getExternalStorageDirectory() + "/Download");
		String path =  Environment.getExternalStorageDirectory() + "/Download";
		boolean isCreated;
		if (!file.exists()) {
			LogUtils.logError("SampleActivity", "directory " + path + " doesn´t exists!");
			isCreated = file.mkdirs(); // returns boolean value after creating folder
			if (isCreated) {
				LogUtils.logError("SampleActivity", "directory succesfully created!" + path);
			}
		}

		// An empty LAST_META_DATE means no update response has ever been received, so defaults are
		// written here. LAST_META_DATE itself is written only by UpdateCallback.onSuccess.
		if (Utils.getString(getActivity(), "LAST_META_DATE", "").equals("")) {
			// These first-run values match the defaults that UpdateCallback falls back to, so ad
			// and layout code read sensible numbers until the first server reply arrives.
			Utils.putString(getActivity(), "APP_COLOR_THEME", "#101010");
			Utils.putBoolean(getActivity(), AdConstants.disableAccountKey, false);
			Utils.putBoolean(getActivity(), AdConstants.disableAdKey, false);
			Utils.putInt(getActivity(), "notification_open", 0);
			Utils.putInt(getActivity(), "show_ad_after_days" , 0);
			Utils.putBoolean(getActivity(), "rotate_data", true);
			Utils.putBoolean(getActivity(), "reload_ad_view", false);
			Utils.putInt(getActivity(), "google_ad_ratio", 100);
			Utils.putInt(getActivity(), "facebook_ad_ratio", 0);
			Utils.putBoolean(getActivity(), "show_progress", false);
			Utils.putInt(getActivity(), "FLIP_ADS_DELAY", 8000);

			// Each threshold is written only while it still reads 0, so a value set earlier
			// survives a run of this block.
			if (Utils.getInt(getActivity(), "rate_us_count", 0) == 0) {

				Utils.putInt(getActivity(), "rate_us_count", 5);
			}
			if (Utils.getInt(getActivity(), "interstitial_position", 0) == 0) {
				Utils.putInt(getActivity(), "interstitial_position", 7);
			}
			if (Utils.getInt(getActivity(), "direct_position", 0) == 0) {
				Utils.putInt(getActivity(), "direct_position", 5);
			}
			if (Utils.getInt(getActivity(), "rotate_position", 0) == 0) {
				Utils.putInt(getActivity(), "rotate_position", 3);
			}

			// In every case updateRunnable is rescheduled 2 s ahead; removing it first leaves at
			// most one pending copy.
			handler.removeCallbacks(updateRunnable);
			handler.postDelayed(updateRunnable, 2000);
		} else {
			if (Utils.getString(getActivity(), "LAST_META_DATE", "")
					.equals(Utils.formatDate(new Date().getTime(), "dd-MM-yyyy"))) {
				handler.removeCallbacks(updateRunnable);
				handler.postDelayed(updateRunnable, 2000);
			} else {
				handler.removeCallbacks(updateRunnable);
				handler.postDelayed(updateRunnable, 2000);
			}
		}
		// Runs after the first-run block has written notification_open as 0, so a first launch
		// from a notification still ends with 1.
		recordNotificationOpen();
		try {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			// Example: a 1080 by 1920 screen at 480 dpi is stored as " (1080 X 1920 Dpi-480)".
			String screenInformation = " (" + displayMetrics.widthPixels + " X "
					+ displayMetrics.heightPixels + " Dpi-" + displayMetrics.densityDpi
					+ ")";
			Utils.putString(getActivity(), "screen_information", screenInformation);

			// Written once, on the first launch; later launches leave the stored day alone.
			if (Utils.getString(getActivity(), "last_user_ad_update_date", "").length() == 0) {
				Utils.putString(getApplicationContext(), "last_user_ad_update_date", Utils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
			}
		} catch (Exception e1) {
			LogUtils.printError(e1);
		}

		// From here on an uncaught exception on any thread goes to CrashHandler.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getActivity()));

		initImageLoader();
		
		// The entry tiles reset Common_Counter and call Utils.handleMenuClick before opening their
		// screen; a failure there is logged and the screen still opens.
		startLayout = (LinearLayout) findViewById(R.id.lyStart);
		myWorksLayout = (LinearLayout) findViewById(R.id.lymywork);
		ideasLayout = (LinearLayout) findViewById(R.id.lyIdeas);


		startLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					handler.removeCallbacks(rateUsRunnable);
					Utils.putInt(getActivity(), "Common_Counter", 0);
					Utils.handleMenuClick(getActivity());
				} catch (Exception e) {
					LogUtils.printError(e);
				}

				// Builds a full-screen, title-less dialog offering camera or gallery; if the
				// dialog has no window, nothing is shown.
				final Dialog dialog = new Dialog(Utils.getDialogContext(getActivity()));
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				if (dialog.getWindow() != null) {
					dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
					dialog.getWindow().setLayout(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					View inflatedView = getLayoutInflater().inflate(R.layout.dialog_upload_photo, null);
					TextView tvTitle = (TextView) inflatedView.findViewById(R.id.tvTitleText);
					tvTitle.setTypeface(Utils.getTitleTypeface(getActivity()));
					ImageView img_close = (ImageView) inflatedView.findViewById(R.id.iv_close_dialog);
					LinearLayout llCamera = (LinearLayout) inflatedView.findViewById(R.id.ll_select_from_camera);
					LinearLayout llGallery = (LinearLayout) inflatedView.findViewById(R.id.ll_select_from_gallery);
					TextView tvcamera = (TextView) inflatedView.findViewById(R.id.tvcamera);
					tvcamera.setTypeface(Utils.getTextTypeface(getActivity()));
					TextView tvgallery = (TextView) inflatedView.findViewById(R.id.tvgallery);
					tvgallery.setTypeface(Utils.getTextTypeface(getActivity()));

					dialog.setContentView(inflatedView);
					dialog.show();

					img_close.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});

					llGallery.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
							// Gallery leads to pickImage and on into the crop flow, while camera
							// starts MainActivity with the flag extra set to Camera.
							pickImage();
						}
					});

					llCamera.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
							Intent intent = new Intent(getApplicationContext(), MainActivity.class);
							intent.putExtra("flag","Camera");
							startActivity(intent);
						}
					});
				}
			}
		});
		myWorksLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					handler.removeCallbacks(rateUsRunnable);
					Utils.putInt(getActivity(), "Common_Counter", 0);
					Utils.handleMenuClick(getActivity());
				} catch (Exception e) {
					LogUtils.printError(e);
				}

				openMyWorks();
			}
		});
		ideasLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					handler.removeCallbacks(rateUsRunnable);
					Utils.putInt(getActivity(), "Common_Counter", 0);
					Utils.handleMenuClick(getActivity());
				} catch (Exception e) {
					LogUtils.printError(e);
				}
				openDashboard();
			}
		});


		// The promoted-app views are found before loadMoreApps(true) below, which writes into
		// them.
		moreApps1Image = (ImageView) findViewById(R.id.img_moreapps_1);
		moreApps2Image = (ImageView) findViewById(R.id.img_moreapps_2);
		moreApps3Image = (ImageView) findViewById(R.id.img_moreapps_3);
		
		moreApps1Text = (TextView) findViewById(R.id.txt_moreapps_1);
		moreApps1Text.setTypeface(Utils.getTextTypeface(getActivity()));

		moreApps2Text = (TextView) findViewById(R.id.txt_moreapps_2);
		moreApps2Text.setTypeface(Utils.getTextTypeface(getActivity()));

		moreApps3Text = (TextView) findViewById(R.id.txt_moreapps_3);
		moreApps3Text.setTypeface(Utils.getTextTypeface(getActivity()));

		moreApps1Image.setOnClickListener(moreAppsClickListener);
		moreApps2Image.setOnClickListener(moreAppsClickListener);
		moreApps3Image.setOnClickListener(moreAppsClickListener);
		moreApps1Text.setOnClickListener(moreAppsClickListener);
		moreApps2Text.setOnClickListener(moreAppsClickListener);
		moreApps3Text.setOnClickListener(moreAppsClickListener);

		// true here means that, with no cached server reply, the tiles show a generic placeholder
		// instead of the bundled apps.
		loadMoreApps(true);

		// Storage is prepared only when both read and write are granted, or on API levels below
		// 23.
		if(hasStoragePermission()) {
			Utils.prepareStorage(getActivity(), false);
		}
		clearImageCacheIfStale();

		// -1 marks a user who has gone to rate the app; counting stops for good once it is stored.
		if (Utils.getInt(getActivity(), "app_open_count", 0) != -1) {
			Utils.putInt(getActivity(), "app_open_count", (Utils.getInt(getActivity(), "app_open_count", 0)) + 1);
		}

		// Removing before posting leaves a single pending prompt even if onCreate runs again on
		// the same Handler.
		handler.removeCallbacks(rateUsRunnable);
		handler.postDelayed(rateUsRunnable, 3000);


		// The flag is set by a status-3 reply in UpdateCallback and cleared by a status-1 or
		// status-2 reply, so the message keeps showing on launch until a good reply arrives.
		if (Utils.getBoolean(getActivity(), AdConstants.disableAccountKey, false)) {
			permissionHelper.showMessage(getActivity(), getString(
					R.string.no_service_available), false, true);
		}

	}
	/**
	 * Applies only on API 23 and above. The request goes out when camera or write storage is
	 * missing; read storage is not checked but is asked for along with them, under request code 2,
	 * which onRequestPermissionsResult passes to the superclass.
	 */
	public void requestCameraAndStoragePermissions() {
		if (Build.VERSION.SDK_INT > 22) {
			String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE
			};
			if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(this, permissions[1]) != PackageManager.PERMISSION_GRANTED
					) {
				ActivityCompat.requestPermissions(this, permissions, 2);
			}
		}
	}
	/**
	 * Only fetches the ImageLoader singleton into the base-class field; displayImage in
	 * loadMoreApps uses it.
	 */
	private void initImageLoader() {
		try {
			imageLoader = ImageLoader.getInstance();
		} catch (Exception e) {
			LogUtils.printError(e);
		}
	}

	/**
	 * AdConstants.requestCodeSave is used both for the permission request, which
	 * onRequestPermissionsResult hands to the superclass, and for the MyWorksActivity launch.
	 */
	public void openMyWorks() {
		if (!hasStoragePermission()) {
			requestStoragePermission(AdConstants.requestCodeSave);
		} else {
			try {
				Intent intent = new Intent(getActivity(), MyWorksActivity.class);
				startActivityForResult(intent, AdConstants.requestCodeSave);
			} catch (Exception e) {
				LogUtils.printError(e);
			}
		}
	}

    /**
     * Clears the image loader's memory and disk caches when more than 7 days have passed since the
     * stored day, then stores today. The default stored day lies years back, so the first launch
     * always clears. Example: a stored day 8 days ago gives 8 and clears; 7 days ago gives 7 and
     * keeps the caches.
     */
    public void clearImageCacheIfStale() {
        String last_update = Utils.getString(getApplicationContext(), "last_user_update", "01-01-2016");
        String current_update = Utils.formatDate(new Date().getTime(), "dd-MM-yyyy");
        int day_different = Utils.getDayDifference(Utils.convertDateFormat(last_update, "dd-MM-yyyy", "yyyy-MM-dd"),
                Utils.convertDateFormat(current_update, "dd-MM-yyyy", "yyyy-MM-dd"));
        LogUtils.logError("SampleActivity", "last_update:" + last_update);
        LogUtils.logError("SampleActivity", "current_update:" + current_update);
        LogUtils.logError("SampleActivity", "day_different:" + day_different);
        if (day_different > 7) {
            try {
                ImageLoader imageLoader = ImageLoader.getInstance();
                if (imageLoader != null) {
                    imageLoader.clearMemoryCache();
                    imageLoader.clearDiskCache();
                    Utils.putString(getApplicationContext(), "last_user_update", Utils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
                }
            } catch (Exception e) {
				LogUtils.printError(e);
            }
        }
    }

	/**
	 * Both runnables are removed before super.onDestroy, so neither fires against a destroyed
	 * activity.
	 */
	@Override
	public void onDestroy() {
		try {
			AdUtils.initAds(getActivity());
			handler.removeCallbacks(rateUsRunnable);
			handler.removeCallbacks(updateRunnable);
		} catch (Exception e) {
			LogUtils.printError(e);
		}

		super.onDestroy();
	}

	/**
	 * The View argument is not used; offline, a message is shown in place of the more-apps page.
	 */
	public void onClickMoreApps(View view) {
		try {
			if (!Utils.isNetworkAvailable(getActivity())) {
				Utils.showMessage(getActivity(),
						getString(R.string.connection_not_available));
				return;
			}
			ShareUtils.openMoreApps(getActivity());

		} catch (Exception e) {
			LogUtils.printError(e);
		}
	}

	/**
	 * Storing -1 before opening the store stops rateUsRunnable from prompting again and stops
	 * onCreate from counting launches.
	 */
	public void onClickRateUs(View view) {
		try {
			if (!Utils.isNetworkAvailable(getActivity())) {
				Utils.showMessage(getActivity(),
						getString(R.string.connection_not_available));
				return;
			}
			Utils.putInt(getActivity(), "app_open_count", -1);
			ShareUtils.rateApp(getActivity());
		} catch (Exception e) {
			LogUtils.printError(e);
		}
	}

	public void onClickShareApp(View view) {
		try {
			if (!Utils.isNetworkAvailable(getActivity())) {
				Utils.showMessage(getActivity(),
						getString(R.string.connection_not_available));
				return;
			}
			ShareUtils.shareApp(getActivity());
		} catch (Exception e) {
			LogUtils.printError(e);
		}
	}

	/**
	 * Builds a plain-text send intent with the support address and a subject naming the app. The
	 * spinner shown here is hidden in onActivityResult when request 108 returns.
	 */
	public void onClickFeedback(View view) {
		try {
			if (!Utils.isNetworkAvailable(getActivity())) {
				Utils.showMessage(getActivity(),
						getString(R.string.connection_not_available));
				return;
			}
			showProgress(true);
			final String feedbackEmail = getString(R.string.support_address);
			final String feedbackSubject = "Feedback for "
					+ getString(R.string.app_name)
					+ " downloaded from Google Play Store";

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_EMAIL,
					new String[]{feedbackEmail});
			intent.putExtra(Intent.EXTRA_SUBJECT, feedbackSubject);

			// prefer the Gmail client when one is installed
			final PackageManager pm = getPackageManager();
			List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
			ResolveInfo gmail = null;
			// The loop does not break, so if several mail activities match, the last match in the
			// query order is used.
			for (ResolveInfo info : resInfo) {
				if (info.activityInfo.packageName.endsWith(".gm")
						|| (info.activityInfo.name.toLowerCase()
						.contains("gmail"))) {
					gmail = info;
				}
			}

			// With no match the intent keeps no explicit target, and the system resolves
			// ACTION_SEND as usual.
			if(gmail != null) {
				intent.setClassName(gmail.activityInfo.packageName,
						gmail.activityInfo.name);
			}
			startActivityForResult(intent, 108);
		} catch (Exception e) {
			LogUtils.printError(e);
		}
	}

	/**
	 * Resets app_open_count to 0 before building the dialog, so closing it without choosing rearms
	 * the prompt for another rate_us_count launches.
	 */
	public void showRateDialog() {
		try {
			dismissRateDialog();
			Utils.putInt(getActivity(), "app_open_count", 0);

			final Dialog dialog = new Dialog(Utils.getDialogContext(getActivity()));
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			if (dialog.getWindow() != null) {
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				dialog.getWindow().setLayout(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				View inflatedView = getLayoutInflater().inflate(R.layout.dialog_rate_us, null);
				ImageView img_close = (ImageView) inflatedView.findViewById(R.id.img_close);
				LinearLayout ll_last2star = (LinearLayout) inflatedView.findViewById(R.id.ll_last2star);
				Button rateButton = (Button) inflatedView.findViewById(R.id.ll_rate);
				Button suggestionButton = (Button) inflatedView.findViewById(R.id.ll_suggestion);
				LinearLayout ll_first3star = (LinearLayout) inflatedView.findViewById(R.id.ll_first3star);

				dialog.setContentView(inflatedView);
				dialog.show();

				// Both the low-star area and the suggestion button lead to the feedback mail,
				// while the high-star area and the rate button store -1 and open the store.
				ll_first3star.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(dialog != null) {
							dialog.dismiss();
						}
						onClickFeedback(view);
					}
				});

				suggestionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(dialog != null) {
							dialog.dismiss();
						}
						onClickFeedback(view);
					}
				});

				img_close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(dialog != null) {
							dialog.dismiss();
						}
					}
				});

				ll_last2star.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							if(dialog != null) {
								dialog.dismiss();
							}
							Utils.putInt(getActivity(), "app_open_count", -1);
							ShareUtils.rateApp(getActivity());
						} catch (Exception e) {
							LogUtils.printError(e);
						}
					}
				});

				rateButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							if(dialog != null) {
								dialog.dismiss();
							}
							Utils.putInt(getActivity(), "app_open_count", -1);
							ShareUtils.rateApp(getActivity());
						} catch (Exception e) {
							LogUtils.printError(e);
						}
					}
				});
			}
			// Runs whether or not a window was available above.
			dialog.show();
			int color = Color.parseColor(Utils.getString(getActivity(), "APP_COLOR_THEME", "#101010"));

		} catch (Exception e) {
			LogUtils.printError(e);
		}
	}

	/**
	 * POSTs the request parameters to the update URL with a 60 s timeout and redirects followed.
	 * The user agent comes from preferences and is empty when none was stored. Results arrive in
	 * UpdateCallback.
	 */
	public void fetchAppData() {
		if (Utils.isNetworkAvailable(getActivity())) {
			try {
				RequestParams params = ApiHelper.getRequestParams(getActivity());
				AsyncHttpClient client = new AsyncHttpClient();
				client.setTimeout(60 * 1000);
				client.setEnableRedirects(true);
				client.setUserAgent(Utils.getString(getActivity(), "User_Agent", ""));
				client.post(getActivity(), ApiHelper.getUpdateUrl(getActivity()), params, new UpdateCallback());
			} catch (Exception e) {
				LogUtils.printError(e);
			}
		}
	}

	/**
	 * Fills the three promoted tiles. Offline, or with a cached reply whose status is not 1 or 2,
	 * whose app list is empty, or which does not parse, the three bundled apps are shown. With no
	 * cached reply, the generic placeholders are shown when placeholdersWhenEmpty is true and the
	 * bundled apps when it is false.
	 */
	public void loadMoreApps(boolean placeholdersWhenEmpty) {
		if (Utils.isNetworkAvailable(getActivity())) {
			if (Utils.getString(getActivity(), "updateappdata", "").length() != 0) {
				String response = Utils.getString(getActivity(), "updateappdata", "");
				Type type = new TypeToken<ResponceData>() {
				}.getType();
				Gson gson = new Gson();
				// A reply that Gson cannot parse throws here, and the exception leaves this method
				// without any tile being set.
				ResponceData responseData = gson.fromJson(response, type);
				if (responseData != null) {
					if (responseData.statuscode == 1
							|| responseData.statuscode == 2) {

						if (responseData.meta_values != null && responseData.meta_values.addDatas!=null && !responseData.meta_values.addDatas.isEmpty()) {
							LogUtils.logError("SampleActivity", "adData::::" + responseData.meta_values.addDatas.size());
							// With more than three entries, the shuffled order is built only while
							// randomIndices does not match the list's size, so later refreshes of the
							// same list in the same activity keep showing the same three apps.
							if(responseData.meta_values.addDatas.size()>3){
								if(randomIndices.size()!=responseData.meta_values.addDatas.size()) {
									randomIndices.clear();
									for (int i = 0; i < responseData.meta_values.addDatas.size(); i++) {
										randomIndices.add(i);
									}
									System.out.println("Actual ArrayList:" + randomIndices);
									randomIndices = Utils.shuffleList(randomIndices);
									System.out.println("Random ArrayList:" + randomIndices);
								}
							}else{
								randomIndices.clear();
								for (int i = 0; i < responseData.meta_values.addDatas.size(); i++) {
									randomIndices.add(i);
								}
							}
							if(responseData.meta_values.addDatas.size()>=1){
								moreApps1Text.setText(responseData.meta_values.addDatas.get(randomIndices.get(0)).name);
								imageLoader.displayImage(responseData.meta_values.addDatas.get(randomIndices.get(0)).image, moreApps1Image);
								moreApps1Image.setTag(responseData.meta_values.addDatas.get(randomIndices.get(0)).package_name);
								moreApps1Text.setTag(responseData.meta_values.addDatas.get(randomIndices.get(0)).package_name);
							}else {
								moreApps1Image.setImageResource(R.drawable.app_image_1);
								moreApps1Image.setTag(getString(R.string.moreapps_package_1));
								moreApps1Text.setText(R.string.moreapps_1);
								moreApps1Text.setTag(getString(R.string.moreapps_package_1));
							}
							if(responseData.meta_values.addDatas.size()>=2){
								moreApps2Text.setText(responseData.meta_values.addDatas.get(randomIndices.get(1)).name);
								imageLoader.displayImage(responseData.meta_values.addDatas.get(randomIndices.get(1)).image, moreApps2Image);
								moreApps2Image.setTag(responseData.meta_values.addDatas.get(randomIndices.get(1)).package_name);
								moreApps2Text.setTag(responseData.meta_values.addDatas.get(randomIndices.get(1)).package_name);
							}else {
								moreApps2Image.setImageResource(R.drawable.app_image_2);
								moreApps2Image.setTag(getString(R.string.moreapps_package_2));
								moreApps2Text.setText(R.string.moreapps_2);
								moreApps2Text.setTag(getString(R.string.moreapps_package_2));
							}
							if(responseData.meta_values.addDatas.size()>=3){
								moreApps3Text.setText(responseData.meta_values.addDatas.get(randomIndices.get(2)).name);
								imageLoader.displayImage(responseData.meta_values.addDatas.get(randomIndices.get(2)).image, moreApps3Image);
								moreApps3Image.setTag(responseData.meta_values.addDatas.get(randomIndices.get(2)).package_name);
								moreApps3Text.setTag(responseData.meta_values.addDatas.get(randomIndices.get(2)).package_name);
							}else {
								moreApps3Image.setImageResource(R.drawable.app_image_3);
								moreApps3Image.setTag(getString(R.string.moreapps_package_3));
								moreApps3Text.setText(R.string.moreapps_3);
								moreApps3Text.setTag(getString(R.string.moreapps_package_3));
							}
						}else {
							moreApps1Image.setImageResource(R.drawable.app_image_1);
							moreApps1Image.setTag(getString(R.string.moreapps_package_1));
							moreApps1Text.setText(R.string.moreapps_1);
							moreApps1Text.setTag(getString(R.string.moreapps_package_1));

							moreApps2Image.setImageResource(R.drawable.app_image_2);
							moreApps2Image.setTag(getString(R.string.moreapps_package_2));
							moreApps2Text.setText(R.string.moreapps_2);
							moreApps2Text.setTag(getString(R.string.moreapps_package_2));

							moreApps3Image.setImageResource(R.drawable.app_image_3);
							moreApps3Image.setTag(getString(R.string.moreapps_package_3));
							moreApps3Text.setText(R.string.moreapps_3);
							moreApps3Text.setTag(getString(R.string.moreapps_package_3));
						}

					} else {

						moreApps1Image.setImageResource(R.drawable.app_image_1);
						moreApps1Image.setTag(getString(R.string.moreapps_package_1));
						moreApps1Text.setText(R.string.moreapps_1);
						moreApps1Text.setTag(getString(R.string.moreapps_package_1));

						moreApps2Image.setImageResource(R.drawable.app_image_2);
						moreApps2Image.setTag(getString(R.string.moreapps_package_2));
						moreApps2Text.setText(R.string.moreapps_2);
						moreApps2Text.setTag(getString(R.string.moreapps_package_2));

						moreApps3Image.setImageResource(R.drawable.app_image_3);
						moreApps3Image.setTag(getString(R.string.moreapps_package_3));
						moreApps3Text.setText(R.string.moreapps_3);
						moreApps3Text.setTag(getString(R.string.moreapps_package_3));
					}
				} else {

					moreApps1Image.setImageResource(R.drawable.app_image_1);
					moreApps1Image.setTag(getString(R.string.moreapps_package_1));
					moreApps1Text.setText(R.string.moreapps_1);
					moreApps1Text.setTag(getString(R.string.moreapps_package_1));

					moreApps2Image.setImageResource(R.drawable.app_image_2);
					moreApps2Image.setTag(getString(R.string.moreapps_package_2));
					moreApps2Text.setText(R.string.moreapps_2);
					moreApps2Text.setTag(getString(R.string.moreapps_package_2));

					moreApps3Image.setImageResource(R.drawable.app_image_3);
					moreApps3Image.setTag(getString(R.string.moreapps_package_3));
					moreApps3Text.setText(R.string.moreapps_3);
					moreApps3Text.setTag(getString(R.string.moreapps_package_3));
				}
			} else if (placeholdersWhenEmpty) {
				moreApps1Image.setImageResource(R.drawable.app_image_default);
				moreApps1Text.setText(R.string.moreapps_default);

				moreApps2Image.setImageResource(R.drawable.app_image_default);
				moreApps2Text.setText(R.string.moreapps_default);

				moreApps3Image.setImageResource(R.drawable.app_image_default);
				moreApps3Text.setText(R.string.moreapps_default);
			} else {
				moreApps1Image.setImageResource(R.drawable.app_image_1);
				moreApps1Image.setTag(getString(R.string.moreapps_package_1));
				moreApps1Text.setText(R.string.moreapps_1);
				moreApps1Text.setTag(getString(R.string.moreapps_package_1));

				moreApps2Image.setImageResource(R.drawable.app_image_2);
				moreApps2Image.setTag(getString(R.string.moreapps_package_2));
				moreApps2Text.setText(R.string.moreapps_2);
				moreApps2Text.setTag(getString(R.string.moreapps_package_2));

				moreApps3Image.setImageResource(R.drawable.app_image_3);
				moreApps3Image.setTag(getString(R.string.moreapps_package_3));
				moreApps3Text.setText(R.string.moreapps_3);
				moreApps3Text.setTag(getString(R.string.moreapps_package_3));
			}

		} else {

			moreApps1Image.setImageResource(R.drawable.app_image_1);
			moreApps1Image.setTag(getString(R.string.moreapps_package_1));
			moreApps1Text.setText(R.string.moreapps_1);
			moreApps1Text.setTag(getString(R.string.moreapps_package_1));

			moreApps2Image.setImageResource(R.drawable.app_image_2);
			moreApps2Image.setTag(getString(R.string.moreapps_package_2));
			moreApps2Text.setText(R.string.moreapps_2);
			moreApps2Text.setTag(getString(R.string.moreapps_package_2));

			moreApps3Image.setImageResource(R.drawable.app_image_3);
			moreApps3Image.setTag(getString(R.string.moreapps_package_3));
			moreApps3Text.setText(R.string.moreapps_3);
			moreApps3Text.setTag(getString(R.string.moreapps_package_3));
		}

	}

	/**
	 * Chooses how update and disabled-account replies reach the user: false shows dialogs through
	 * permissionHelper, true sends a delayed local broadcast carrying the raw reply. It starts
	 * false.
	 */
	boolean broadcastUpdates = false;

	/**
	 * Handles the reply to fetchAppData; each outcome writes settings to preferences and most end
	 * by refreshing the promoted tiles.
	 */
	private class UpdateCallback extends AsyncHttpResponseHandler {

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {

			try {

				// The day is stored before the body is checked, so an empty or unparseable reply
				// still counts as received and stops the first-run defaults in onCreate.
				Utils.putString(getApplicationContext(), "LAST_META_DATE",
								Utils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
				String response = new String(responseBody, "UTF-8");
				if (response.length() > 0) {
					LogUtils.logError("SampleActivity", "UpdateAppData response:" + response);
					Utils.putInt(getActivity(), "notification_generate_count", 0);
					Type type = new TypeToken<ResponceData>() {
					}.getType();
					Gson gson = new Gson();
					final ResponceData responseData = gson.fromJson(response, type);
					// Only status codes 1 and 2 are treated as a good response. Only then is the
					// raw JSON cached for loadMoreApps, and only then is a disabled-account
					// flag cleared.
					if (responseData != null
							&& (responseData.statuscode == 1 || responseData.statuscode == 2)) {

						// The raw JSON stored here is what loadMoreApps parses on this and later
						// launches.
						Utils.putString(getActivity(), "updateappdata", response);

						Utils.putBoolean(getActivity(), AdConstants.disableAccountKey, false);

						if (responseData.disabled_ad == 1) {
							Utils.putBoolean(getActivity(), AdConstants.disableAdKey, true);
						} else {
							Utils.putBoolean(getActivity(), AdConstants.disableAdKey, false);
						}
						LogUtils.logError("SampleActivity", "IsAdViewDisabled Call:"
								+ Utils.isAdViewDisabled(getActivity()));

						if (responseData.meta_values != null) {
							// ad_ratio is read without a null check; a reply without it throws,
							// and the outer catch then skips every later step, the tile refresh
							// included.
							Utils.putInt(getActivity(), "google_ad_ratio", responseData.meta_values.ad_ratio.google_ad_ratio);
							Utils.putInt(getActivity(),  "facebook_ad_ratio", responseData.meta_values.ad_ratio.facebook_ad_ratio);

							Utils.putInt(getActivity(), "rate_us_count", responseData.meta_values.rate_us_count);

							Utils.putInt(getActivity(),  "FLIP_ADS_DELAY", responseData.meta_values.flip_ads_delay);

							// The stored flag is the inverse of the server field: 1 stores false
							// and any other value stores true.
							if (responseData.meta_values.rotate_data == 1) {
								Utils.putBoolean(getActivity(), "rotate_data", false);
							} else {
								Utils.putBoolean(getActivity(), "rotate_data", true);
							}

							if (responseData.meta_values.show_progress == 1) {
								Utils.putBoolean(getActivity(), "show_progress", true);
							} else {
								Utils.putBoolean(getActivity(), "show_progress", false);
							}

							// When reload_ad_view is off, an interstitial is also shown right
							// away.
							if (responseData.meta_values.reload_ad_view == 1) {
								Utils.putBoolean(getActivity(), "reload_ad_view", true);
							} else {
								Utils.putBoolean(getActivity(), "reload_ad_view", false);
								AdUtils.showInterstitialAd(getActivity());
							}

							// Each position arrives as a string; empty or missing falls back to
							// the first-run defaults of 7, 5, 3 and 0, while a non-numeric string
							// throws and is caught by the outer catch, skipping the steps after
							// it.
							if (responseData.meta_values.interstitial_position != null
									&& responseData.meta_values.interstitial_position.length() > 0) {
								Utils.putInt(getActivity(), "interstitial_position",
										Integer.parseInt(responseData.meta_values.interstitial_position));
							}else{
								Utils.putInt(getActivity(), "interstitial_position",7);
							}

							if (responseData.meta_values.direct_position != null
									&& responseData.meta_values.direct_position.length() > 0) {
								Utils.putInt(getActivity(), "direct_position",
										Integer.parseInt(responseData.meta_values.direct_position));
							}else{
								Utils.putInt(getActivity(), "direct_position",5);
							}

							if (responseData.meta_values.rotate_position != null
									&& responseData.meta_values.rotate_position.length() > 0) {
								Utils.putInt(getActivity(), "rotate_position",
										Integer.parseInt(responseData.meta_values.rotate_position));
							}else{
								Utils.putInt(getActivity(), "rotate_position",3);
							}

							if (responseData.meta_values.show_ad_after_days != null
									&& responseData.meta_values.show_ad_after_days.length() > 0) {
								Utils.putInt(getActivity(), "show_ad_after_days",
										Integer.parseInt(responseData.meta_values.show_ad_after_days));
							}else{
								Utils.putInt(getActivity(), "show_ad_after_days", 0);
							}

							// Acts only for update_app 1 or 2 and only when the server's version
							// code is above the installed one.
							if (responseData.meta_values.update_app == 1
									|| responseData.meta_values.update_app == 2) {

								if (responseData.meta_values.current_version_code > Utils.getVersionCode(
												getActivity())) {
									if (broadcastUpdates) {
										try {
											// After 4 s, a local broadcast with action packageName
											// + ".UPDATE_ACTION" carries the raw reply under the
											// key packageName + ".SPLASH_DATA".
											new Handler().postDelayed(
													new Runnable() {
														public void run() {
															try {
																LogUtils.logError("SampleActivity",
																		"UpdateAppData Call:"
																				+ response);
																Bundle updateBundle = new Bundle();
																updateBundle.putString(
																				getActivity().getPackageName()
																						+ ".SPLASH_DATA",
																				response);
																Intent updateIntent = new Intent();
																updateIntent.setAction(
																				getActivity().getPackageName()
																						+ ".UPDATE_ACTION");
																updateIntent
																		.putExtras(updateBundle);
																LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
																				updateIntent);
															} catch (
																	Exception e) {
																e.printStackTrace();
															}
														}
													}, 4000);
										} catch (Exception e) {
											e.printStackTrace();
										}

									} else {
										permissionHelper.showUpdateDialog(getActivity(), responseData.meta_values.update_app, responseData.meta_values.update_url);

									}

								}

							}

							// Refreshes the tiles from the reply just cached; reached only when
							// meta_values is present.
							loadMoreApps(false);

						}
					} else if (responseData != null && responseData.statuscode == 3) {

						Utils.putBoolean(getActivity(), AdConstants.disableAccountKey,
										true);

						handler.removeCallbacks(rateUsRunnable);
						handler.removeCallbacks(updateRunnable);
						if (broadcastUpdates) {

							try {
								new Handler().postDelayed(new Runnable() {
									public void run() {
										try {
											LogUtils.logError("SampleActivity",
															"UpdateAppData Call:"
																	+ response);
											Bundle updateBundle = new Bundle();
											updateBundle.putString(
															getActivity().getPackageName()
																	+ ".SPLASH_DATA",
															response);
											Intent updateIntent = new Intent();
											updateIntent.setAction(
															getActivity().getPackageName()
																	+ ".UPDATE_ACTION");
											updateIntent
													.putExtras(updateBundle);
											LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
															updateIntent);
										} catch (Exception e) {
											e.printStackTrace();
										}

									}
								}, 4000);
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {

							permissionHelper.showMessage(getActivity(), getString(R.string.no_service_available), false, true);

						}

					}

				}

			} catch (Exception e) {
				LogUtils.printError(e);
			}

		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		/**
		 * On network failure or an error status the tiles are redrawn from any earlier cached
		 * reply, or from the bundled apps.
		 */
		@Override
		public void onFailure(final int statusCode,
				final Header[] headers,
				final byte[] responseBody, final Throwable error) {

			LogUtils.logError("SampleActivity", "error:" + error.getMessage());

			loadMoreApps(false);

		}
	}

	/**
	 * Dismisses a showing dialog, cancels it and drops the reference; null is a no-op.
	 */
	private void dismissRateDialog() {
		try {
			if (rateDialog != null) {
				if (rateDialog.isShowing()) {
					rateDialog.dismiss();
				}
				rateDialog.cancel();
				rateDialog = null;
			}
		} catch (Exception e) {
			LogUtils.printError(e);
		}

	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			Intent data) {
		// The spinner shown before the feedback mail is opened is hidden for every result.
		showProgress(false);
		try {
			// Request 9824 finishes this activity on RESULT_OK and otherwise has the base class
			// show an interstitial.
			if (requestCode == 9824) {
				if (resultCode == RESULT_OK) {
					getActivity().finish();
				} else {
					showInterstitial();
				}
			} else if (requestCode == 111) {
				handler.removeCallbacks(updateRunnable);
				handler.postDelayed(updateRunnable, 2000);
			} else if (resultCode == RESULT_OK) {
				// 1: gallery pick
				if (requestCode == 1) {
					if(data.getData()!=null){
						cropImage(data.getData());
					}else {
						Toast.makeText(this, R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_SHORT).show();
					}

				} else if (requestCode == UCrop.REQUEST_CROP) {
					handleCropResult(data);
				}
			}
		} catch (Exception e) {
			LogUtils.printError(e);
		}
		// Checked outside the try and for any request code, so a crop error is logged even when a
		// branch above threw.
		if (resultCode == UCrop.RESULT_ERROR) {
			handleCropError(data);
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request 101, the read permission asked for by pickImage, is handled here.
		// pickImage is called again only if the first permission was granted.
		if (requestCode != 101) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		} else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			pickImage();
		}
	}

	/**
	 * Wires the crop screen's controls and sets their defaults: dynamic aspect ratio, JPEG output
	 * and quality 90.
	 */
	private void setupCropControls() {
		findViewById(R.id.button_crop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pickImage();
			}
		});
		findViewById(R.id.button_random_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Random random = new Random();
				// Each side is 800 plus a random value from 0 to 1599, so 800 to 2399 pixels.
				Uri uri = Uri.parse(String.format(Locale.getDefault(), "https://unsplash.it/%d/%d/?random",
						800 + random.nextInt(1600), 800 + random.nextInt(1600))
				);
				cropImage(uri);
			}
		});

		aspectRatioGroup = (RadioGroup) findViewById(R.id.radio_group_aspect_ratio);
		compressionGroup = (RadioGroup) findViewById(R.id.radio_group_compression_settings);
		maxSizeCheckBox = (CheckBox) findViewById(R.id.checkbox_max_size);
		ratioXInput = (EditText) findViewById(R.id.edit_text_ratio_x);
		ratioYInput = (EditText) findViewById(R.id.edit_text_ratio_y);
		maxWidthInput = (EditText) findViewById(R.id.edit_text_max_width);
		maxHeightInput = (EditText) findViewById(R.id.edit_text_max_height);
		qualitySeekBar = (SeekBar) findViewById(R.id.seekbar_quality);
		qualityText = (TextView) findViewById(R.id.text_view_quality);
		hideBottomControlsCheckBox = (CheckBox) findViewById(R.id.checkbox_hide_bottom_controls);
		freestyleCropCheckBox = (CheckBox) findViewById(R.id.checkbox_freestyle_crop);

		aspectRatioGroup.check(R.id.radio_dynamic);
		// Typing in either ratio field clears the aspect-ratio choice, which sends configureCrop
		// to its default branch, where the typed ratio is used.
		ratioXInput.addTextChangedListener(ratioTextWatcher);
		ratioYInput.addTextChangedListener(ratioTextWatcher);

		// The listener is set before compressionGroup.check below, so that call runs it once and
		// leaves the quality bar enabled for JPEG.
		compressionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				qualitySeekBar.setEnabled(checkedId == R.id.radio_jpeg);
			}
		});

		compressionGroup.check(R.id.radio_jpeg);
		qualitySeekBar.setProgress(90);
		qualityText.setText(String.format(getString(R.string.format_quality_d),
				qualitySeekBar.getProgress()));
		qualitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				qualityText.setText(String.format(SplashActivity.this.getString(R.string.format_quality_d), progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) { }

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) { }
		});
	}

	/**
	 * Request 101 is handled in onRequestPermissionsResult, which calls this again once read
	 * access is granted; request 1 returns the chosen image to onActivityResult.
	 */
	private void pickImage() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
				&& ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			requestPermission(
					Manifest.permission.READ_EXTERNAL_STORAGE,
					getString(R.string.permission_read_storage_rationale),
					101);
		} else {
			Intent openGalleryIntent = new Intent();
			openGalleryIntent.setType("image/*");
			openGalleryIntent.setAction(Intent.ACTION_GET_CONTENT);
			openGalleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
			startActivityForResult(
					Intent.createChooser(
							openGalleryIntent,
							getString(R.string.label_select_picture)
					),
					1);
		}
	}

	/**
	 * The output name gets .jpg or .png from the compression choice, or no extension if neither is
	 * checked. It sits in the cache directory under a fixed name, so each crop overwrites the last
	 * one.
	 */
	private void cropImage(Uri sourceUri) {

		String filename="Cartoon Selfie Camera";

		int checkedId = compressionGroup.getCheckedRadioButtonId();
		if (checkedId == R.id.radio_jpeg) {
			filename += ".jpg";
		} else if (checkedId == R.id.radio_png) {
			filename += ".png";
		}

		UCrop uCrop = UCrop.of(sourceUri, Uri.fromFile(new File(getCacheDir(), filename)));
		UCrop.Options options = new UCrop.Options();
		options.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
		options.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
		options.setActiveWidgetColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
		options.setToolbarTitle("Crop Photo");
		uCrop.withOptions(options);
		// Aspect ratio and size limits are applied first, then compression options, and
		// start(this) opens the crop screen under UCrop.REQUEST_CROP.
		applyCropOptions(configureCrop(uCrop)).start(SplashActivity.this);
	}

	@Override
	public void onBackPressed() {
		showProgress(false);
		// The first press blocks the flag for 3000 ms and shows the exit hint; a second press
		// while it is still blocked finishes the activity.
		if(DelayedFlag.isBlocked()){
			finish();
		} else{
			DelayedFlag.blockFor(3000);
			Toast.makeText(getActivity(), getString(R.string.exit_msg), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The branches are radio_origin for the source image's ratio, radio_square for 1:1 and
	 * radio_dynamic for no fixed ratio. The default branch, reached when no radio is checked,
	 * reads the typed ratio. Example: 16 and 9 give 16:9, while an empty or zero field leaves the
	 * ratio unset.
	 */
	private UCrop configureCrop(UCrop uCrop) {
		switch (aspectRatioGroup.getCheckedRadioButtonId()) {
		case R.id.radio_origin:
			uCrop = uCrop.useSourceImageAspectRatio();
			break;
		case R.id.radio_square:
			uCrop = uCrop.withAspectRatio(1, 1);
			break;
		case R.id.radio_dynamic:
			break;
		default:
			try {
				float x = Float.valueOf(ratioXInput.getText().toString().trim());
				float y = Float.valueOf(ratioYInput.getText().toString().trim());
				if (x > 0 && y > 0) {
					uCrop = uCrop.withAspectRatio(x, y);
				}
			} catch (NumberFormatException e) {
				Log.i("SampleActivity", String.format("Number please: %s", e.getMessage()));
			}
		}

		// Both limits must parse and be above 0; for example, 1000 by 0 is ignored and no maximum
		// size is set.
		if (maxSizeCheckBox.isChecked()) {
			try {
				int maxWidth = Integer.valueOf(maxWidthInput.getText().toString().trim());
				int maxHeight = Integer.valueOf(maxHeightInput.getText().toString().trim());
				if (maxWidth > 0 && maxHeight > 0) {
					uCrop = uCrop.withMaxResultSize(maxWidth, maxHeight);
				}
			} catch (NumberFormatException e) {
				Log.e("SampleActivity", "Number please", e);
			}
		}

		return uCrop;
	}

	/**
	 * Every choice other than PNG, including no choice at all, compresses as JPEG. The seek-bar
	 * quality is passed in either case, even though the bar is disabled for PNG.
	 */
	private UCrop applyCropOptions(UCrop uCrop) {
		UCrop.Options options = new UCrop.Options();
		if (compressionGroup.getCheckedRadioButtonId() != R.id.radio_png) {
			options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
		} else {
			options.setCompressionFormat(Bitmap.CompressFormat.PNG);
		}
		options.setCompressionQuality(qualitySeekBar.getProgress());
		options.setHideBottomControls(hideBottomControlsCheckBox.isChecked());
		options.setFreeStyleCropEnabled(freestyleCropCheckBox.isChecked());

		return uCrop.withOptions(options);
	}

	/**
	 * A null output URI is ignored; otherwise the cropped file's URI is passed on to Crop.start.
	 */
	private void handleCropResult(Intent result) {
        Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            Crop.start(this,resultUri);
        }
	}

	private void handleCropError(Intent result) {
		final Throwable cropError = UCrop.getError(result);
		if (cropError != null) {
			Log.e("SampleActivity", "handleCropError: ", cropError);
		}
	}

	/**
	 * Clearing the check before each edit is what tells configureCrop to read the typed ratio.
	 */
	private final TextWatcher ratioTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			aspectRatioGroup.clearCheck();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { }

		@Override
		public void afterTextChanged(Editable s) {	}
	};
	/**
	 * Mirrors openMyWorks, using AdConstants.requestCodeShare both for the permission request and
	 * for the DashboardActivity launch.
	 */
	public void openDashboard() {
		if (!hasStoragePermission()) {
			requestStoragePermission(AdConstants.requestCodeShare);
		} else {
			try {
				Intent intent = new Intent(getActivity(), DashboardActivity.class);
				startActivityForResult(intent, AdConstants.requestCodeShare);
			} catch (Exception e) {
				LogUtils.printError(e);
			}
		}
	}
	/**
	 * Below API 23 the permissions are granted at install, so this returns true; otherwise both
	 * read and write must be granted.
	 */
	@Override
	public boolean hasStoragePermission() {
		if (Build.VERSION.SDK_INT < 23) {
			return true;
		}
		return ContextCompat.checkSelfPermission(getActivity(),
				Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(getActivity(),
						Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * When the system wants a rationale for write, only write is requested; otherwise a rationale
	 * for read gets only read. With neither, both are requested once, on the first call, and the
	 * flag is then stored as false, so later calls in that state request nothing.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void requestStoragePermission(int requestCode) {
		boolean firstTimePermission = Utils.getBoolean(getActivity(), "firstTimePermission", true);
		if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			ActivityCompat.requestPermissions(
					getActivity(),
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					requestCode);
		} else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
			ActivityCompat.requestPermissions(
					getActivity(),
					new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
					requestCode);
		} else if (firstTimePermission) {
			Utils.putBoolean(getActivity(), "firstTimePermission", false);
			ActivityCompat.requestPermissions(
					getActivity(),
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
					requestCode);
		}
	}

}
