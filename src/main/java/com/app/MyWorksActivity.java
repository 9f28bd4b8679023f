/*
 * Shows the user's saved frames as a paged grid of six thumbnails, and offers ways to start a new
 * photo by camera, gallery pick or crop. reloadFrames posts a job to the main-thread Handler. The
 * job refills frameList from Utils.getSavedFrames when storage permission is held, and changePage
 * then moves pageIndex. loadThumbnails binds each slot's tag and image for that page. Tapping a
 * thumbnail opens the viewer at an absolute position, and its return reloads with option 2 so the
 * current page stays valid. The crop controls build a UCrop request from radio groups, check boxes
 * and text inputs. A successful crop hands the output on and finishes this activity.
 */
package com.app;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ajscape.pixatoon.ui.MainActivity;
import com.android.objects.FrameData;
import com.android.progressview.AVLoadingIndicatorView;
import com.android.utils.AdConstants;
import com.android.utils.LogUtils;
import com.android.utils.Utils;
import com.google.gson.Gson;
import com.smartmob.cartoon.selfie.camera.R;
import com.sku.photosuit.frame.FrameImageUtils;
import com.sku.photosuit.helper.PermissionHelper;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class MyWorksActivity extends LocalBaseActivity {
  /**
   * Log tag taken from the runtime class's simple name and used by every LogUtils and Log call in
   * this class.
   */
  private String logTag = getClass().getSimpleName();


  private PermissionHelper photoHelper = new PermissionHelper();
  /**
   * The Handler is created while the activity object is constructed, which happens on the main
   * thread, so it uses that thread's Looper. reloadFrames posts through it, so reloads run later
   * on that same thread, after the current callback has returned.
   */
  private Handler reloadHandler = new Handler();
  /**
   * Holds every saved frame in load order. It is cleared and refilled on each reload, and page p,
   * slot n (from 0) shows element p * pageSize + n.
   */
  private ArrayList<FrameData> frameList = new ArrayList<>();
  private ImageView nextIcon, previousIcon;
  private FrameLayout nextButtonFrame, previousButtonFrame;
  /**
   * The six slots of one page, in order. A bound slot carries its FrameData as the view tag, and
   * frameClickListener reads that tag back.
   */
  private ImageView thumbnailView1;
  private ImageView thumbnailView2;
  private ImageView thumbnailView3;
  private ImageView thumbnailView4;
  private ImageView thumbnailView5;
  private ImageView thumbnailView6;
  /**
   * One spinner per slot. Each is visible only between the start and end of that slot's image
   * load.
   */
  private AVLoadingIndicatorView thumbnailLoader1, thumbnailLoader2, thumbnailLoader3, thumbnailLoader4, thumbnailLoader5, thumbnailLoader6;
  /**
   * Made visible by updateEmptyState only when a reload leaves frameList empty.
   */
  private FrameLayout noMediaLayout;
  private TextView noMediaText;
  /**
   * Shared by all six thumbnails. A slot on a partial last page has a null tag (set by
   * resetThumbnails and never rebound), so tapping it only logs "No photo".
   */
  View.OnClickListener frameClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // permissionRequested 1 means the permission was missing and a request has just been made.
      // The tap is dropped rather than queued, and the user has to tap again after granting.
      int permissionRequested = 0;
      if (!hasStoragePermission()) {
        permissionRequested = 1;
        requestStoragePermission(AdConstants.requestCodeAdLoad);
      }
      switch (permissionRequested) {
        case 0:
          FrameData frameObject = (FrameData) v.getTag();
          if (frameObject != null) {
            // The position is absolute across all saved frames, not page-relative. The page offset
            // is pageIndex * pageSize, and the slot number within the page is added to it. For
            // example, pageIndex 1, pageSize 6 and the third thumbnail give position 6 + 2 = 8.
            int clickedPosition = (pageIndex * pageSize);
            if (v == thumbnailView1) {
              clickedPosition += 0;
            } else if (v == thumbnailView2) {
              clickedPosition += 1;
            } else if (v == thumbnailView3) {
              clickedPosition += 2;
            } else if (v == thumbnailView4) {
              clickedPosition += 3;
            } else if (v == thumbnailView5) {
              clickedPosition += 4;
            } else if (v == thumbnailView6) {
              clickedPosition += 5;
            }
            openImageViewer(frameObject, clickedPosition);
          } else {
            LogUtils.logError(MyWorksActivity.this.logTag, "No photo");
          }
          break;
        case 1:
          break;
      }
    }
  };
  /**
   * Attached only to startButton, so the identity check always passes for the view it is
   * registered on.
   */
  View.OnClickListener startClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (v == startButton) {
        showUploadDialog();
      }
    }
  };
  private Button startButton;
  /**
   * Shared by the next and previous frames. Every branch shows an interstitial and rotates the ad,
   * whether or not the page actually changes.
   */
  View.OnClickListener pageNavClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // frameCount stays 0 until loadThumbnails sees at least one frame. Until then, navigation
      // only logs.
      if(MyWorksActivity.this.frameCount!=0) {
        if (v == nextButtonFrame) {
          LogUtils.logError(MyWorksActivity.this.logTag, "page number:" + (MyWorksActivity.this.frameCount / MyWorksActivity.this.pageSize));
          // frameCount holds the total number of saved frames (set in loadThumbnails), so integer
          // division gives the index of the last page. For example, 20 frames / 6 = 3, so
          // pageIndex 3 counts as the last page and only dims the icon.
          if (MyWorksActivity.this.pageIndex == MyWorksActivity.this.frameCount / MyWorksActivity.this.pageSize) {
            dimNextButton();
            MyWorksActivity.this.showInterstitial();
            MyWorksActivity.this.rotateAd();
          } else {
            // Also covers an exact multiple. With 18 frames, 18 / 6 = 3, but page 2 already
            // reaches the end (newStart 18 == size), so no empty page is opened.
            int newStart = ((MyWorksActivity.this.pageIndex + 1) * MyWorksActivity.this.pageSize);
            if (MyWorksActivity.this.frameList.size() == newStart) {
              dimNextButton();
              MyWorksActivity.this.showInterstitial();
              MyWorksActivity.this.rotateAd();
            } else {
              // Both arrows are reset to their normal look first. changePage then runs
              // loadThumbnails, whose refreshNavigationColors dims whichever arrow now sits at an
              // edge, so the reset must come before changePage.
              MyWorksActivity.this.enableNextButton();
              MyWorksActivity.this.enablePreviousButton();
              MyWorksActivity.this.changePage(1);
              MyWorksActivity.this.showInterstitial();
              MyWorksActivity.this.rotateAd();
            }
          }
        } else if (v == previousButtonFrame) {
          if (MyWorksActivity.this.pageIndex == 0) {
            MyWorksActivity.this.dimPreviousButton();
            MyWorksActivity.this.showInterstitial();
            MyWorksActivity.this.rotateAd();
          } else {
            // Same ordering as the next branch: enable both arrows, then let changePage dim the
            // arrow at the first page, for example when moving from page 1 to page 0.
            MyWorksActivity.this.enableNextButton();
            MyWorksActivity.this.enablePreviousButton();
            MyWorksActivity.this.changePage(-1);
            MyWorksActivity.this.showInterstitial();
            MyWorksActivity.this.rotateAd();
          }
        }
      }else{
        LogUtils.logError(MyWorksActivity.this.logTag, "total page is "+MyWorksActivity.this.frameCount);
      }
    }
  };
  /**
   * Must equal the number of thumbnail slots, because loadThumbnails binds at most slots start to
   * start + 5.
   */
  private int pageSize =6;
  /**
   * Zero-based index of the page on screen. It is changed only by changePage.
   */
  private int pageIndex=0;
  /**
   * Set only when loadThumbnails sees a non-empty list. When the list becomes empty it keeps its
   * last nonzero value.
   */
  private int frameCount =0;
  boolean busy = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_gallary);
    // Both image-loader caches are emptied on each creation, so thumbnails are decoded from the
    // saved files again rather than served from earlier entries.
    imageLoader.clearMemoryCache();
    imageLoader.clearDiskCache();
    // bindViews ends with reloadFrames, which only posts work. Thumbnails therefore start loading
    // after onCreate and setupCropControls have returned.
    bindViews();
    setupCropControls();
    if(Utils.isAdsEnabled(getActivity())) {
      showBannerAd(R.id.adLayout);
    }
  }

  private void bindViews() {

    this.noMediaText = (TextView) findViewById(R.id.imgNoMedia);
    // The empty-state text and background are styled here and not in the layout. The layout stays
    // hidden until updateEmptyState decides otherwise.
    noMediaText.setTextColor(getResources().getColor(R.color.colorAccent));
    this.noMediaLayout = (FrameLayout)findViewById(R.id.ll_imgNoMedia);
    noMediaLayout.setBackgroundResource(R.drawable.bg_white);
    this.noMediaLayout.setVisibility(View.GONE);
    this.startButton = (Button) findViewById(R.id.btn_letsStart);
    this.startButton.setOnClickListener(this.startClickListener);
    this.nextIcon = (ImageView) findViewById(R.id.img_next);
    this.nextButtonFrame = (FrameLayout) findViewById(R.id.frm_next);
    this.nextButtonFrame.setOnClickListener(this.pageNavClickListener);
    this.previousIcon = (ImageView) findViewById(R.id.img_previous);
    this.previousButtonFrame = (FrameLayout) findViewById(R.id.frm_previous);
    this.previousButtonFrame.setOnClickListener(this.pageNavClickListener);
    this.thumbnailView1 = (ImageView) findViewById(R.id.image01);
    this.thumbnailView1.setOnClickListener(this.frameClickListener);
    this.thumbnailView2 = (ImageView) findViewById(R.id.image02);
    this.thumbnailView2.setOnClickListener(this.frameClickListener);
    this.thumbnailView3 = (ImageView) findViewById(R.id.image03);
    this.thumbnailView3.setOnClickListener(this.frameClickListener);
    this.thumbnailView4 = (ImageView) findViewById(R.id.image04);
    this.thumbnailView4.setOnClickListener(this.frameClickListener);
    this.thumbnailView5 = (ImageView) findViewById(R.id.image05);
    this.thumbnailView5.setOnClickListener(this.frameClickListener);
    this.thumbnailView6 = (ImageView) findViewById(R.id.image06);
    this.thumbnailView6.setOnClickListener(this.frameClickListener);
    this.thumbnailLoader1 = (AVLoadingIndicatorView) findViewById(R.id.progressBar01);
    // Each spinner gets the same stroke width and starts hidden. setThumbnailLoadingN shows it
    // only while that slot is loading.
    this.thumbnailLoader1.setIndicatorStroke(5);
    this.thumbnailLoader1.setVisibility(View.GONE);
    this.thumbnailLoader2 = (AVLoadingIndicatorView) findViewById(R.id.progressBar02);
    this.thumbnailLoader2.setIndicatorStroke(5);
    this.thumbnailLoader2.setVisibility(View.GONE);
    this.thumbnailLoader3 = (AVLoadingIndicatorView) findViewById(R.id.progressBar03);
    this.thumbnailLoader3.setIndicatorStroke(5);
    this.thumbnailLoader3.setVisibility(View.GONE);
    this.thumbnailLoader4 = (AVLoadingIndicatorView) findViewById(R.id.progressBar04);
    this.thumbnailLoader4.setIndicatorStroke(5);
    this.thumbnailLoader4.setVisibility(View.GONE);
    this.thumbnailLoader5 = (AVLoadingIndicatorView) findViewById(R.id.progressBar05);
    this.thumbnailLoader5.setIndicatorStroke(5);
    this.thumbnailLoader5.setVisibility(View.GONE);
    this.thumbnailLoader6 = (AVLoadingIndicatorView) findViewById(R.id.progressBar06);
    this.thumbnailLoader6.setIndicatorStroke(5);
    this.thumbnailLoader6.setVisibility(View.GONE);
    // Gives both arrows their starting tint. Later dim and enable calls replace this color filter.
    tintIcons();
    // -2 matches none of changePage's options, so pageIndex stays at its initial 0 and the first
    // page is loaded after a reset.
    reloadFrames(-2);
  }

  public void tintIcons() {
    try {
      // A multiply filter with a near-black color darkens each arrow icon. The try keeps a parse
      // or view failure from stopping bindViews.
      final int color = Color.parseColor("#101010");
      this.nextIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
      this.previousIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    } catch (Exception ex) {
      LogUtils.printError(ex);
    }
  }

  /**
   * option is passed straight to changePage: 1 next page, -1 previous, 0 first page, 2 keep the
   * page and pull it back inside the list, anything else keep pageIndex as is.
   */
  public void reloadFrames(final int option) {
    this.reloadHandler.post(new Runnable() {
      @Override
      public void run() {
        // Cleared before refilling so a reload never duplicates entries. Without permission the
        // list stays empty, changePage is skipped, and only the empty state is shown.
        MyWorksActivity.this.frameList.clear();
        if (MyWorksActivity.this.hasStoragePermission()) {
          MyWorksActivity.this.frameList.addAll(Utils.getSavedFrames());
          MyWorksActivity.this.changePage(option);
        }
        updateEmptyState();
      }
    });
  }

  /**
   * Shows the empty-state layout and dims both arrows when no frames are loaded, otherwise hides
   * the layout. Checking the current visibility first avoids a setVisibility call when nothing
   * changes.
   */
  private void updateEmptyState() {
    if (this.frameList == null || !this.frameList.isEmpty()) {
      if (noMediaLayout.getVisibility() == View.VISIBLE) {
        noMediaLayout.setVisibility(View.GONE);
      }
    } else {
      if (noMediaLayout.getVisibility() == View.GONE) {
        noMediaLayout.setVisibility(View.VISIBLE);
      }
      dimPreviousButton();
      dimNextButton();
    }
  }

  /**
   * Builds a full-screen dialog with a transparent background offering camera or gallery. The
   * content is built only when the dialog has a window; otherwise nothing is shown.
   */
  public void showUploadDialog() {
    final Dialog dialog = new Dialog(Utils.getDialogContext(getActivity()));
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    if (dialog.getWindow() != null) {
      dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
      dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
      View dialogView = getLayoutInflater().inflate(R.layout.dialog_upload_photo, null);
      TextView dialogTextview = (TextView) dialogView.findViewById(R.id.tvTitleText);
      dialogTextview.setTypeface(Utils.getTitleTypeface(getActivity()));
      ImageView ivCloseDialog = (ImageView) dialogView.findViewById(R.id.iv_close_dialog);
      LinearLayout llSelectFromCamera = (LinearLayout) dialogView.findViewById(R.id.ll_select_from_camera);
      LinearLayout llSelectFromGallery = (LinearLayout) dialogView.findViewById(R.id.ll_select_from_gallery);
      TextView tv_camera = (TextView) dialogView.findViewById(R.id.tvcamera);
      TextView tv_gallery= (TextView) dialogView.findViewById(R.id.tvgallery);
      tv_camera.setTypeface(Utils.getTextTypeface(getActivity()));
      tv_gallery.setTypeface(Utils.getTextTypeface(getActivity()));
      dialog.setContentView(dialogView);
      // The listeners are attached after show(). Clicks are delivered on this same thread only
      // after this method returns, so none can be missed.
      dialog.show();
      ivCloseDialog.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
        }
      });
      llSelectFromGallery.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dialog.dismiss();
          // The gallery choice goes through openSystemPicker and the crop flow, not
          // launchGalleryPicker.
          MyWorksActivity.this.openSystemPicker();
        }
      });
      llSelectFromCamera.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dialog.dismiss();
          // The camera choice does not use launchCamera. It starts MainActivity with the "Camera"
          // flag and finishes this activity.
          startActivity(new Intent(MyWorksActivity.this.getApplicationContext(), MainActivity.class).putExtra("flag", "Camera"));
            finish();
          }
        });
    }
  }
  /**
   * Set by launchCamera to the file handed to the camera as EXTRA_OUTPUT. Each launch replaces it
   * with a new file from Utils.createImageFile.
   */
  File cameraOutputFile;

  /**
   * Asks for storage permission first, under requestCodeCrop. That code equals requestCodeGallery
   * (292), so onRequestPermissionsResult answers the grant with startGalleryWithPermission.
   */
  public void startCameraWithPermission() {
    if (!hasStoragePermission()) {
      requestStoragePermission(AdConstants.requestCodeCrop);
      return;
    }
    try {
      // Reached only once permission is held. The try logs any failure instead of letting it
      // escape to the caller.
      launchCamera();
    } catch (Exception ex) {
      LogUtils.printError(ex);
    }
  }

  public void launchCamera() {
    try {
      // The progress shown here is hidden by the showProgress(false) at the start of
      // onActivityResult, whatever result comes back.
      showProgress(true);
      Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      // Keeps the camera screen out of the recent-apps list. The finishOnCompletion extra asks the
      // camera to return as soon as a photo is taken.
      cameraIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
      cameraIntent.putExtra("android.intent.extra.finishOnCompletion", true);
      cameraOutputFile = Utils.createImageFile();
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        LogUtils.logError(logTag, "SDK >= N 24");
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getApplicationContext(),
                getApplicationContext().getPackageName() + ".provider", cameraOutputFile));
      } else {
        LogUtils.logError(logTag, "SDK: " + Build.VERSION.SDK_INT);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraOutputFile));
      }
      if (Utils.isAdsEnabled(getActivity())) {
        // With ads enabled the ad-aware start is used with the same request code, so results
        // arrive the same way on both paths.
        startActivityWithAd(getActivity(), cameraIntent, 191);
      } else {
        startActivityForResult(cameraIntent, 191);
      }
    } catch (Exception ex) {
      LogUtils.printError(ex);
    }
  }

  public void startGalleryWithPermission() {
    if (!hasStoragePermission()) {
      // Without permission this only requests it. onRequestPermissionsResult calls back into this
      // method once the grant is confirmed, and the second pass launches the picker.
      requestStoragePermission(AdConstants.requestCodeGallery);
      return;
    }
    try {
      launchGalleryPicker();
    } catch (Exception ex) {
      LogUtils.printError(ex);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Only the gallery request code restarts its action. requestCodeCrop has the same value (292),
    // so the first branch takes it too and the second is never reached. Other codes, including the
    // thumbnail tap's, fall through without doing anything.
    if (requestCode == AdConstants.requestCodeGallery) {
      if (hasStoragePermission()) {
        startGalleryWithPermission();
      }
    } else if (requestCode == AdConstants.requestCodeCrop) {
      if (hasStoragePermission()) {
        startCameraWithPermission();
      }
    }
  }

  public void launchGalleryPicker() {
    try {
      // Same progress handling as launchCamera: onActivityResult hides it first thing.
      showProgress(true);
      Intent intent = new Intent();
      // ACTION_GET_CONTENT with an image MIME type lets any installed picker return one image.
      intent.setType("image/*");
      intent.setAction(Intent.ACTION_GET_CONTENT);
      intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
      if (Utils.isAdsEnabled(getActivity())) {
        startActivityWithAd(getActivity(), intent, 292);
      } else {
        startActivityForResult(intent, 292);
      }
    } catch (Exception ex) {
      LogUtils.printError(ex);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Progress is hidden before any branching, so a spinner from launchCamera or
    // launchGalleryPicker never stays up, even when the result is cancelled or unhandled.
    super.onActivityResult(requestCode, resultCode, data);
    showProgress(false);
    try {
      // 555 is the image viewer opened by openImageViewer, and it is followed by reloading the
      // current page with option 2. 1 is the chooser from openSystemPicker. This class starts
      // nothing with 9824.
      if (requestCode == 9824) {
        if (resultCode == RESULT_OK) {
          getActivity().finish();
        } else {
          showInterstitial();
          rotateAd();
        }
      } else if (requestCode == 555) {
        // Option 2 keeps the page the user was on, but pulls it back if the viewer removed frames
        // from it.
        reloadFrames(2);
      } else if (requestCode == 1) {
        if (resultCode == RESULT_OK) {
          if (data.getData() != null) {
            // The chosen image goes straight into the crop screen with the current crop settings.
            startCrop(data.getData());
          } else {
            Toast.makeText(getActivity(), R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_SHORT).show();
          }
        }
      } else if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
        handleCropResult(data);
      } else if (resultCode == UCrop.RESULT_ERROR) {
        handleCropError(data);
      }
    } catch (Exception ex) {
      LogUtils.printError(ex);
    }
  }

  /**
   * Binds up to six slots for the current page. changePage always calls resetThumbnails first, so
   * slots past the end of the list keep a transparent image and a null tag. With 8 frames on page
   * 1, start is 6, slots 1 and 2 are bound and slots 3 to 6 stay empty.
   */
  private void loadThumbnails() {
    int totalItem = frameList.size();
    if (totalItem > 0) {
      // Stored before refreshNavigationColors runs, so the last-page check uses the current total.
      frameCount = totalItem;
      LogUtils.logError(logTag, "total images :" + frameCount);
      // final so each image listener below can capture it and reload the same frame later.
      final int start = (pageIndex * pageSize);
        refreshNavigationColors();
      if (this.frameList.size() > start) {
        this.thumbnailView1.setTag(this.frameList.get(start));
        // Each slot registers a listener that toggles its own spinner. On failure it retries once
        // with a plain displayImage call that has no listener, so a second failure does not start
        // another retry.
        this.imageLoader.displayImage(FrameImageUtils.getImageUri(getActivity(), this.frameList.get(start)), this.thumbnailView1, new ImageLoadingListener() {
          @Override
          public void onLoadingStarted(String imageUri, View view) {
            MyWorksActivity.this.setThumbnailLoading1(true);
          }

          @Override
          public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            MyWorksActivity.this.setThumbnailLoading1(false);
            // The retry reads frameList again at callback time. If the list was reloaded in the
            // meantime, index start refers to the new list's entry.
            MyWorksActivity.this.imageLoader.displayImage(FrameImageUtils.getImageUri(MyWorksActivity.this.getActivity(), MyWorksActivity.this.frameList.get(start)), MyWorksActivity.this.thumbnailView1);
          }

          @Override
          public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            MyWorksActivity.this.setThumbnailLoading1(false);
          }

          @Override
          public void onLoadingCancelled(String imageUri, View view) {
            MyWorksActivity.this.setThumbnailLoading1(false);
          }
        });
      }
      if (this.frameList.size() > start + 1) {
        this.thumbnailView2.setTag(this.frameList.get(start + 1));
        // Slot 2, same pattern as slot 1 with offset start + 1 and its own spinner.
        this.imageLoader.displayImage(FrameImageUtils.getImageUri(getActivity(), this.frameList.get(start + 1)), this.thumbnailView2, new ImageLoadingListener() {
          @Override
          public void onLoadingStarted(String imageUri, View view) {
            MyWorksActivity.this.setThumbnailLoading2(true);
          }

          @Override
          public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            MyWorksActivity.this.setThumbnailLoading2(false);
            MyWorksActivity.this.imageLoader.displayImage(FrameImageUtils.getImageUri(MyWorksActivity.this.getActivity(), MyWorksActivity.this.frameList.get(start + 1)), MyWorksActivity.this.thumbnailView2);
          }

          @Override
          public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            MyWorksActivity.this.setThumbnailLoading2(false);
          }

          @Override
          public void onLoadingCancelled(String imageUri, View view) {
            MyWorksActivity.this.setThumbnailLoading2(false);
          }
        });
      }
      if (this.frameList.size() > start + 2) {
        this.thumbnailView3.setTag(this.frameList.get(start + 2));
        // Slot 3, offset start + 2.
        this.imageLoader.displayImage(FrameImageUtils.getImageUri(getActivity(), this.frameList.get(start + 2)), this.thumbnailView3, new ImageLoadingListener() {
          @Override
          public void onLoadingStarted(String imageUri, View view) {
            MyWorksActivity.this.setThumbnailLoading3(true);
          }

          @Override
          public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            MyWorksActivity.this.setThumbnailLoading3(false);
            MyWorksActivity.this.imageLoader.displayImage(FrameImageUtils.getImageUri(MyWorksActivity.this.getActivity(), MyWorksActivity.this.frameList.get(start + 2)), MyWorksActivity.this.thumbnailView3);
          }

          @Override
          public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            MyWorksActivity.this.setThumbnailLoading3(false);
          }

          @Override
          public void onLoadingCancelled(String imageUri, View view) {
            MyWorksActivity.this.setThumbnailLoading3(false);
          }
        });
      }
      if (this.frameList.size() > start + 3) {
        this.thumbnailView4.setTag(this.frameList.get(start + 3));
        // Slot 4, offset start + 3.
        this.imageLoader.displayImage(FrameImageUtils.getImageUri(getActivity(), this.frameList.get(start + 3)), this.thumbnailView4, new ImageLoadingListener() {
          @Override
          public void onLoadingStarted(String imageUri, View view) {
            MyWorksActivity.this.setThumbnailLoading4(true);
          }

          @Override
          public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            MyWorksActivity.this.setThumbnailLoading4(false);
            MyWorksActivity.this.imageLoader.displayImage(FrameImageUtils.getImageUri(MyWorksActivity.this.getActivity(), MyWorksActivity.this.frameList.get(start + 3)), MyWorksActivity.this.thumbnailView4);
          }

          @Override
          public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            MyWorksActivity.this.setThumbnailLoading4(false);
          }

          @Override
          public void onLoadingCancelled(String imageUri, View view) {
            MyWorksActivity.this.setThumbnailLoading4(false);
          }
        });
      }
      if (this.frameList.size() > start + 4) {
        this.thumbnailView5.setTag(this.frameList.get(start + 4));
        // Slot 5, offset start + 4.
        this.imageLoader.displayImage(FrameImageUtils.getImageUri(getActivity(), this.frameList.get(start + 4)), this.thumbnailView5, new ImageLoadingListener() {
          @Override
          public void onLoadingStarted(String imageUri, View view) {
            MyWorksActivity.this.setThumbnailLoading5(true);
          }

          @Override
          public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            MyWorksActivity.this.setThumbnailLoading5(false);
            MyWorksActivity.this.imageLoader.displayImage(FrameImageUtils.getImageUri(MyWorksActivity.this.getActivity(), MyWorksActivity.this.frameList.get(start + 4)), MyWorksActivity.this.thumbnailView5);
          }

          @Override
          public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            MyWorksActivity.this.setThumbnailLoading5(false);
          }

          @Override
          public void onLoadingCancelled(String imageUri, View view) {
            MyWorksActivity.this.setThumbnailLoading5(false);
          }
        });
      }
      if (this.frameList.size() > start + 5) {
        this.thumbnailView6.setTag(this.frameList.get(start + 5));
        // Slot 6, offset start + 5, the last index a page can hold with pageSize 6.
        this.imageLoader.displayImage(FrameImageUtils.getImageUri(getActivity(), this.frameList.get(start + 5)), this.thumbnailView6, new ImageLoadingListener() {
          @Override
          public void onLoadingStarted(String imageUri, View view) {
            MyWorksActivity.this.setThumbnailLoading6(true);
          }

          @Override
          public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            MyWorksActivity.this.setThumbnailLoading6(false);
            MyWorksActivity.this.imageLoader.displayImage(FrameImageUtils.getImageUri(MyWorksActivity.this.getActivity(), MyWorksActivity.this.frameList.get(start + 5)), MyWorksActivity.this.thumbnailView6);
          }

          @Override
          public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            MyWorksActivity.this.setThumbnailLoading6(false);
          }

          @Override
          public void onLoadingCancelled(String imageUri, View view) {
            MyWorksActivity.this.setThumbnailLoading6(false);
          }
        });
      }
    }
  }

  @Override
  public void onDestroy() {
    // Ads are hidden, pending loads cancelled and tags cleared, then the images dropped, all
    // before super.onDestroy.
    hideAds(true);
    resetThumbnails();
    clearThumbnailImages();
    super.onDestroy();
  }

  /**
   * Drops each slot's image three ways, by bitmap, resource 0 and drawable. Each pass has its own
   * try, so a failure in one does not skip the others.
   */
  public void clearThumbnailImages() {
    try {
      this.thumbnailView1.setImageBitmap(null);
      this.thumbnailView2.setImageBitmap(null);
      this.thumbnailView3.setImageBitmap(null);
      this.thumbnailView4.setImageBitmap(null);
      this.thumbnailView5.setImageBitmap(null);
      this.thumbnailView6.setImageBitmap(null);
    } catch (Exception ex) {
      LogUtils.printError(ex);
    }
    try {
      this.thumbnailView1.setImageResource(0);
      this.thumbnailView2.setImageResource(0);
      this.thumbnailView3.setImageResource(0);
      this.thumbnailView4.setImageResource(0);
      this.thumbnailView5.setImageResource(0);
      this.thumbnailView6.setImageResource(0);
    } catch (Exception ex2) {
      LogUtils.printError(ex2);
    }
    try {
      this.thumbnailView1.setImageDrawable(null);
      this.thumbnailView2.setImageDrawable(null);
      this.thumbnailView3.setImageDrawable(null);
      this.thumbnailView4.setImageDrawable(null);
      this.thumbnailView5.setImageDrawable(null);
      this.thumbnailView6.setImageDrawable(null);
    } catch (Exception ex3) {
      LogUtils.printError(ex3);
    }
  }

  /**
   * Each slot's pending image-loader task is cancelled, so a late result cannot land in a slot
   * that now belongs to a different page. The tag is cleared so a tap on an unfilled slot finds
   * null, and every spinner is hidden.
   */
  private void resetThumbnails() {
    try {
      if (this.thumbnailView1 != null) {
        this.thumbnailView1.invalidate();
        this.thumbnailView1.setImageBitmap(null);
        // The transparent drawable is a placeholder, so an unfilled slot shows nothing rather than
        // an old image.
        this.thumbnailView1.setImageResource(R.drawable.transperent_full);
        this.thumbnailView1.setTag(null);
        this.imageLoader.cancelDisplayTask(this.thumbnailView1);
      }
      if (this.thumbnailView2 != null) {
        this.thumbnailView2.invalidate();
        this.thumbnailView2.setImageBitmap(null);
        this.thumbnailView2.setImageResource(R.drawable.transperent_full);
        this.thumbnailView2.setTag(null);
        this.imageLoader.cancelDisplayTask(this.thumbnailView2);
      }
      if (this.thumbnailView3 != null) {
        this.thumbnailView3.invalidate();
        this.thumbnailView3.setImageBitmap(null);
        this.thumbnailView3.setImageResource(R.drawable.transperent_full);
        this.thumbnailView3.setTag(null);
        this.imageLoader.cancelDisplayTask(this.thumbnailView3);
      }
      if (this.thumbnailView4 != null) {
        this.thumbnailView4.invalidate();
        this.thumbnailView4.setImageBitmap(null);
        this.thumbnailView4.setImageResource(R.drawable.transperent_full);
        this.thumbnailView4.setTag(null);
        this.imageLoader.cancelDisplayTask(this.thumbnailView4);
      }
      if (this.thumbnailView5 != null) {
        this.thumbnailView5.invalidate();
        this.thumbnailView5.setImageBitmap(null);
        this.thumbnailView5.setImageResource(R.drawable.transperent_full);
        this.thumbnailView5.setTag(null);
        this.imageLoader.cancelDisplayTask(this.thumbnailView5);
      }
      if (this.thumbnailView6 != null) {
        this.thumbnailView6.invalidate();
        this.thumbnailView6.setImageBitmap(null);
        this.thumbnailView6.setImageResource(R.drawable.transperent_full);
        this.thumbnailView6.setTag(null);
        this.imageLoader.cancelDisplayTask(this.thumbnailView6);
      }
      if (this.thumbnailLoader1 != null) {
        setThumbnailLoading1(false);
      }
      if (this.thumbnailLoader2 != null) {
        setThumbnailLoading2(false);
      }
      if (this.thumbnailLoader3 != null) {
        setThumbnailLoading3(false);
      }
      if (this.thumbnailLoader4 != null) {
        setThumbnailLoading4(false);
      }
      if (this.thumbnailLoader5 != null) {
        setThumbnailLoading5(false);
      }
      if (this.thumbnailLoader6 != null) {
        setThumbnailLoading6(false);
      }
    } catch (Exception ex) {
      LogUtils.printError(ex);
    }
  }

  /**
   * Resets the slots, adjusts pageIndex by option, then loads the page. Options 1 and -1 do no
   * bounds check themselves; the navigation listener checks the edges before calling.
   */
  public void changePage(int option) {
    try {
      resetThumbnails();
      if (option == 1) {
        pageIndex += 1;
      } else if (option == -1) {
        pageIndex -= 1;
      } else if (option == 0) {
        // Option 0 jumps back to the first page.
        pageIndex = 0;
      } else if (option == 2) {
        // Option 2 keeps the current pageIndex and only checks that it still has items, for
        // example after frames were deleted in the viewer. If the page now starts past the end,
        // pageIndex is put just past the last page that holds frames (deletes may have emptied
        // more than one page) and a click on the previous button is simulated. That click runs
        // changePage(-1), which resets and loads again; the outer loadThumbnails call then runs
        // on top of it.
        if (this.frameList.size() > 0) {
          int start = (this.pageIndex * this.pageSize);
          LogUtils.logError(this.logTag, "frameData.size():" + this.frameList.size());
          LogUtils.logError(this.logTag, "start:" + start);
          if (this.frameList.size() > start) {
            LogUtils.logError(this.logTag, "No Need previous click");
          } else {
            LogUtils.logError(this.logTag, "Need previous click");
            // Worked example: 7 frames left and pageIndex 3 gives start 18, which is past the end.
            // pageIndex becomes (7 - 1) / 6 + 1 = 2, and the simulated previous click moves it to
            // 1, whose start of 6 shows the seventh frame.
            this.pageIndex = (this.frameList.size() - 1) / this.pageSize + 1;
            this.previousButtonFrame.performClick();
          }
        }
      }
      // Also reached for any unrecognized option, which reloads the current page unchanged.
      loadThumbnails();
    } catch (Exception ex) {
      LogUtils.printError(ex);
    }
  }

  /**
   * Only dims an arrow at an edge and never re-enables one; that is left to pageNavClickListener.
   * With 20 frames, 20 / 6 = 3, so page 3 dims next and page 0 dims previous.
   */
  private void refreshNavigationColors() {
    if (pageIndex == (frameCount / pageSize))
      dimNextButton();
    if (pageIndex == 0)
      dimPreviousButton();
  }
  /**
   * A gray multiply tint darkens the arrow to mark it as inactive.
   */
  private void dimNextButton() {
    int dimColor = Color.parseColor("#424242");
    this.nextIcon.setColorFilter(dimColor, PorterDuff.Mode.MULTIPLY);
  }
  private void enableNextButton() {
    // Multiplying by white leaves every pixel unchanged, so this restores the icon's own colors
    // over any earlier tint.
    int whiteColor = Color.parseColor("#FFFFFF");
    this.nextIcon.setColorFilter(whiteColor, PorterDuff.Mode.MULTIPLY);
  }
  /**
   * Same gray tint as dimNextButton, applied to the previous arrow.
   */
  private void dimPreviousButton() {
    int dimColor = Color.parseColor("#424242");
    this.previousIcon.setColorFilter(dimColor, PorterDuff.Mode.MULTIPLY);
  }
  private void enablePreviousButton() {
    // Same white identity tint as enableNextButton, applied to the previous arrow.
    int whiteColor = Color.parseColor("#FFFFFF");
    this.previousIcon.setColorFilter(whiteColor, PorterDuff.Mode.MULTIPLY);
  }



  /**
   * The frame is passed as Gson JSON, and the start index and total as strings. ImageViewsActivity
   * reads only "start".
   */
  private void openImageViewer(FrameData frame, int index) {
    try {
      Gson gson = new Gson();
      String json = gson.toJson(frame);
      LogUtils.logError(this.logTag, "FrameCategory::" + json);
      Intent viewerIntent = new Intent(this, ImageViewsActivity.class);
      // index is the absolute position in frameList, and frameCount the total. Both are sent as
      // strings.
      viewerIntent.putExtra("start", index + "");
      viewerIntent.putExtra("total", frameCount + "");
      viewerIntent.putExtra("FrameCategory", json);
      if (Utils.isAdsEnabled(getActivity())) {
        // Request code 555 makes onActivityResult reload with option 2 when the viewer returns.
        startActivityWithAd(getActivity(), viewerIntent, 555);
      } else {
        startActivityForResult(viewerIntent, 555);
      }
    } catch (Exception ex) {
      LogUtils.printError(ex);
    }
  }

  /**
   * GONE takes the spinner out of layout entirely rather than leaving an invisible gap. Spinners 2
   * to 6 below follow the same rule for their own slots.
   */
  public void setThumbnailLoading1(boolean isLoading) {

    if (isLoading)
      thumbnailLoader1.setVisibility(View.VISIBLE);
    else
      thumbnailLoader1.setVisibility(View.GONE);
  }

  public void setThumbnailLoading2(boolean isLoading) {

    if (isLoading)
      thumbnailLoader2.setVisibility(View.VISIBLE);
    else
      thumbnailLoader2.setVisibility(View.GONE);
  }

  public void setThumbnailLoading3(boolean isLoading) {

    if (isLoading)
      thumbnailLoader3.setVisibility(View.VISIBLE);
    else
      thumbnailLoader3.setVisibility(View.GONE);
  }

  public void setThumbnailLoading4(boolean isLoading) {

    if (isLoading)
      thumbnailLoader4.setVisibility(View.VISIBLE);
    else
      thumbnailLoader4.setVisibility(View.GONE);
  }

  public void setThumbnailLoading5(boolean isLoading) {

    if (isLoading)
      thumbnailLoader5.setVisibility(View.VISIBLE);
    else
      thumbnailLoader5.setVisibility(View.GONE);
  }

  public void setThumbnailLoading6(boolean isLoading) {

    if (isLoading)
      thumbnailLoader6.setVisibility(View.VISIBLE);
    else
      thumbnailLoader6.setVisibility(View.GONE);
  }



  @Override
  public void onBackPressed() {
    // The interstitial is requested before super.onBackPressed finishes the activity.
    showInterstitial();
    rotateAd();
    super.onBackPressed();
  }

  @Override
  protected void onResume() {
    // Nothing beyond the superclass; thumbnails reload only in bindViews and after the viewer
    // returns.
    super.onResume();
  }

  /*crop*/
  private RadioGroup aspectRatioGroup;
  /**
   * Crop settings read each time startCrop builds a request, so the values at tap time are used.
   */
  private RadioGroup compressionGroup;
  private CheckBox maxSizeCheck;
  private EditText ratioXInput;
  private EditText ratioYInput;
  private EditText maxWidthInput;
  private EditText maxHeightInput;
  private SeekBar qualitySeekBar;
  private TextView qualityText;
  private CheckBox hideControlsCheck;
  private CheckBox freestyleCropCheck;

  private void setupCropControls() {
    findViewById(R.id.button_crop).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Same entry as the dialog's gallery choice: pick an image, then crop it.
        openSystemPicker();
      }
    });
    findViewById(R.id.button_random_image).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Random random = new Random();
        // nextInt(1600) returns 0 to 1599, so width and height each fall in 800 to 2399. For
        // example, 400 and 1000 give an image URL for 1200 by 1800.
        int width = 800 + random.nextInt(1600);
        int height = 800 + random.nextInt(1600);
        startCrop(Uri.parse(String.format(Locale.getDefault(), "https://unsplash.it/%d/%d/?random", width, height)));
      }
    });

    aspectRatioGroup = (RadioGroup) findViewById(R.id.radio_group_aspect_ratio);
    compressionGroup = (RadioGroup) findViewById(R.id.radio_group_compression_settings);
    maxSizeCheck = (CheckBox) findViewById(R.id.checkbox_max_size);

    ratioXInput = (EditText) findViewById(R.id.edit_text_ratio_x);
    ratioYInput = (EditText) findViewById(R.id.edit_text_ratio_y);
    maxWidthInput = (EditText) findViewById(R.id.edit_text_max_width);
    maxHeightInput = (EditText) findViewById(R.id.edit_text_max_height);
    qualitySeekBar = (SeekBar) findViewById(R.id.seekbar_quality);
    qualityText = (TextView) findViewById(R.id.text_view_quality);
    hideControlsCheck = (CheckBox) findViewById(R.id.checkbox_hide_bottom_controls);
    freestyleCropCheck = (CheckBox) findViewById(R.id.checkbox_freestyle_crop);

    // The dynamic ratio is the default; applyCropOptions adds no aspect constraint for it.
    aspectRatioGroup.check(R.id.radio_dynamic);
    // Typing in either ratio field clears the radio selection through the watcher, so
    // applyCropOptions falls to its default branch and reads these fields.
    ratioXInput.addTextChangedListener(ratioTextWatcher);
    ratioYInput.addTextChangedListener(ratioTextWatcher);

    // The quality slider is enabled only while JPEG is chosen. The listener is set before the
    // check below, so selecting JPEG here runs it and enables the slider at startup.
    compressionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        qualitySeekBar.setEnabled(checkedId == R.id.radio_jpeg);
      }
    });
    compressionGroup.check(R.id.radio_jpeg);

    // Starting quality is 90. The label is filled once here, because setting progress before the
    // listener exists does not update it.
    qualitySeekBar.setProgress(90);
    qualityText.setText(String.format(getString(R.string.format_quality_d), qualitySeekBar.getProgress()));
    qualitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        qualityText.setText(String.format(getString(R.string.format_quality_d), progress));
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        //Required, but not used
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        //Required, but not used
      }
    });
  }

  private void openSystemPicker() {
    // READ_EXTERNAL_STORAGE was added in API 16, so older devices skip the check. Without
    // permission this only requests it under code 101.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
        && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
          getString(R.string.permission_read_storage_rationale),
          101);
    } else {
      Intent intent = new Intent();
      intent.setType("image/*");
      intent.setAction(Intent.ACTION_GET_CONTENT);
      intent.addCategory(Intent.CATEGORY_OPENABLE);
      // A chooser titled with label_select_picture is shown. Request code 1 routes the picked Uri
      // to startCrop in onActivityResult.
      startActivityForResult(Intent.createChooser(intent, getString(R.string.label_select_picture)), 1);
    }
  }

  private void startCrop(Uri uri) {
    // The output name is fixed and only the extension follows the compression choice. The same
    // file in the cache directory is overwritten by each crop.
    String destinationFileName = "Cartoon Selfie Camera";
    switch (compressionGroup.getCheckedRadioButtonId()) {
      case R.id.radio_jpeg:
        destinationFileName += ".jpg";
        break;
      case R.id.radio_png:
        destinationFileName += ".png";
        break;
    }
    // Source and destination are bound first; the options are layered on in the steps below.
    UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), destinationFileName)));

    UCrop.Options uOptions=new UCrop.Options();
    uOptions.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
    uOptions.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
    uOptions.setActiveWidgetColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
    uOptions.setToolbarTitle("Crop Photo");
    uCrop.withOptions(uOptions);

    // Each call adds its keys to the same options bundle. The toolbar, ratio/size and compression
    // settings use different keys, so all of them reach the crop screen.
    uCrop = applyCropOptions(uCrop);
    uCrop = applyCompressionOptions(uCrop);

    uCrop.start(getActivity());
  }

  /**
   * A checked ratio radio wins. When none is checked (after typing in the ratio fields)
   * getCheckedRadioButtonId returns -1 and the default branch parses the custom ratio.
   */
  private UCrop applyCropOptions(UCrop uCrop) {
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
          float ratioX = Float.valueOf(ratioXInput.getText().toString().trim());
          float ratioY = Float.valueOf(ratioYInput.getText().toString().trim());

          // Entries such as "16" and "9" give 16:9. Zero or negative values are ignored, and text
          // that is not a number is only logged, so the crop runs without a fixed ratio.
          if (ratioX > 0 && ratioY > 0) {
            uCrop = uCrop.withAspectRatio(ratioX, ratioY);
          }
        } catch (NumberFormatException e) {
          Log.i(logTag, String.format("Number please: %s", e.getMessage()));
        }
        break;
    }

    // With the box checked, "1080" and "1920" cap the result at 1080 by 1920. Empty or non-numeric
    // input is logged and no limit is set.
    if (maxSizeCheck.isChecked()) {
      try {
        int maxWidth = Integer.valueOf(maxWidthInput.getText().toString().trim());
        int maxHeight = Integer.valueOf(maxHeightInput.getText().toString().trim());

        if (maxWidth > 0 && maxHeight > 0) {
          uCrop = uCrop.withMaxResultSize(maxWidth, maxHeight);
        }
      } catch (NumberFormatException e) {
        Log.e(logTag, "Number please", e);
      }
    }

    return uCrop;
  }

  private UCrop applyCompressionOptions(UCrop uCrop) {

    // Separate Options object. Its keys are merged with the toolbar options already applied in
    // startCrop.
    UCrop.Options options = new UCrop.Options();
    switch (compressionGroup.getCheckedRadioButtonId()) {
      case R.id.radio_png:
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        break;
      case R.id.radio_jpeg:
      default:
        // JPEG is also the fallback when neither compression radio is checked.
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        break;
    }

    // The slider value is passed as the quality even for PNG, which Bitmap compression ignores
    // because PNG is lossless.
    options.setCompressionQuality(qualitySeekBar.getProgress());
    options.setHideBottomControls(hideControlsCheck.isChecked());
    options.setFreeStyleCropEnabled(freestyleCropCheck.isChecked());

    return uCrop.withOptions(options);
  }

  /**
   * On a non-null output the cropped Uri goes to Crop.start and this activity finishes. A missing
   * output leaves the user on this screen.
   */
  private void handleCropResult(Intent result) {
    final Uri resultUri = UCrop.getOutput(result);
    if (resultUri != null) {
        Crop.start(getActivity(),resultUri);
        finish();
    }
  }

  /**
   * Only logs the crop error; the user gets no message and stays here.
   */
  private void handleCropError(Intent result) {
    final Throwable cropError = UCrop.getError(result);
    if (cropError != null) {
      Log.e(logTag, "handleCropError: ", cropError);
    }
  }


  /**
   * beforeTextChanged runs on every edit of either ratio field, so any change drops the radio
   * choice in favour of the typed ratio.
   */
  private TextWatcher ratioTextWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      aspectRatioGroup.clearCheck();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
  };
/*crop end*/
}
