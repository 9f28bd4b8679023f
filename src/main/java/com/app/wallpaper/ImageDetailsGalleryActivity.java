/*
 * Shows downloaded wallpaper images full screen with pinch zoom, lets the user step through them
 * and delete, share or set the current one as wallpaper. When the activity runs in handle-image
 * mode it instead returns the chosen image's path to its caller. Intent extras set the start
 * position, the count, an optional image to show and the mode. reloadImages posts a task that
 * fills imageList, and loadCurrentImage copies the entry at position into imageData before
 * loadFullImage draws it. Share and wallpaper actions on a file not yet on disk queue a
 * DownloadTask, and downloadListener finishes the action once the file exists.
 */
package com.app.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.objects.ImageData;
import com.android.objects.MyQueue;
import com.android.utils.AdConstants;
import com.android.utils.LogUtils;
import com.android.utils.ShareUtils;
import com.android.utils.Utils;
import com.app.LocalBaseActivity;
import com.google.gson.Gson;
import com.sku.photosuit.download.DownloadListener;
import com.sku.photosuit.download.DownloadTask;
import com.sku.photosuit.helper.PermissionHelper;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sku.photosuit.api.ApiHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.smartmob.cartoon.selfie.camera.R;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDetailsGalleryActivity extends LocalBaseActivity {

    /**
     * Each icon sits inside the matching frame below; the frames take the clicks and are enabled
     * or disabled, while the icons are only tinted or swapped.
     */
    private ImageView nextIcon;
    private ImageView previousIcon;
    private ImageView downloadIcon;
    private ImageView setWallpaperIcon;
    private ImageView shareIcon;

    private FrameLayout nextFrame;
    private FrameLayout previousFrame;
    private FrameLayout downloadFrame;
    private FrameLayout setWallpaperFrame;
    private FrameLayout shareFrame;

    /**
     * Adds pinch zoom and panning to fullPhotoView; it must be told through update() whenever a
     * new bitmap is drawn.
     */
    private PhotoViewAttacher photoViewAttacher;
    private ImageView fullPhotoView;
    /**
     * Image currently on screen; its id, file and sdcardPath drive every action button, so it must
     * be non-null before any action runs.
     */
    private ImageData imageData;

    /**
     * Screen height in pixels, passed to ApiHelper when the image URL is built; it is set in
     * onCreate before any image can load.
     */
    private int requiredHeight;
    /**
     * True when the caller asked to pick an image: the download button then shows a save icon,
     * share and wallpaper are hidden, and a downloaded image is returned as the result.
     */
    boolean isHandleImage = false;
    protected LinearLayout layDashboard;
    String pickAction = Intent.ACTION_PICK;
    private String className = getClass().getSimpleName();
    private PermissionHelper permissionHelper = new PermissionHelper();

    private boolean imageLoaded = false;

    /**
     * Downloaded images as read by reloadImages; position indexes into it, and it stays empty
     * without storage permission.
     */
    private ArrayList<ImageData> imageList = new ArrayList<ImageData>();
    /**
     * position starts from the "start" extra and total from the "total" extra, but total is
     * replaced by the list size on every reload.
     */
    private int position = 0, total = 0;
    /**
     * Created with the activity on the main thread, so posted tasks run on the UI thread after the
     * current message, here after onCreate returns.
     */
    Handler handler = new Handler();
    DownloadTask downloadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_details_gallery);

        // Extras must be read before initViews, which branches on isHandleImage and imageData.
        readIntentExtras();

        this.layDashboard = (LinearLayout) findViewById(R.id.lay_dashboard);
        // The reload is only posted, so it runs after onCreate has finished and initViews has
        // found fullPhotoView, which loadCurrentImage needs.
        reloadImages(0);

        // Must be set before initViews, since initViews may start loading an image at once.
        requiredHeight = ShareUtils.getScreenHeight(getActivity());
        initViews();

        if (Utils.isNetworkAvailable(getActivity()))
            showBannerAd(R.id.adLayout);
    }

    private void initViews() {
        nextIcon = (ImageView) findViewById(R.id.img_next);
        ((TextView) findViewById(R.id.txt_title)).setText(R.string.title_downloaded);

        nextFrame = (FrameLayout) findViewById(R.id.frm_next);
        nextFrame.setOnClickListener(navigationListener);

        previousIcon = (ImageView) findViewById(R.id.img_previous);
        previousFrame = (FrameLayout) findViewById(R.id.frm_previous);
        previousFrame.setOnClickListener(navigationListener);

        shareIcon = (ImageView) findViewById(R.id.imgShare);
        shareFrame = (FrameLayout) findViewById(R.id.frmShare);
        shareFrame.setOnClickListener(actionListener);

        downloadIcon = (ImageView) findViewById(R.id.imgDownload);
        downloadFrame = (FrameLayout) findViewById(R.id.frmDownload);
        downloadFrame.setOnClickListener(actionListener);

        setWallpaperIcon = (ImageView) findViewById(R.id.imgSetAsWallpaper);
        setWallpaperFrame = (FrameLayout) findViewById(R.id.frmSetAsWallpaper);
        setWallpaperFrame.setOnClickListener(actionListener);
        // In handle-image mode INVISIBLE hides the share and wallpaper buttons but keeps their
        // space in the layout.
        if (isHandleImage) {
            downloadIcon.setImageResource(R.drawable.ic_save);
            setWallpaperFrame.setVisibility(View.INVISIBLE);
            shareFrame.setVisibility(View.INVISIBLE);
        } else {
            downloadIcon.setImageResource(R.drawable.btn_delete);
        }
        fullPhotoView = (ImageView) findViewById(R.id.imgFullPhoto);
        photoViewAttacher = new PhotoViewAttacher(fullPhotoView);
        photoViewAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Resets every icon to its own colours, since a white multiply filter changes nothing.
        tintIcons();

        // imageData passed as the "Category" extra is shown directly; otherwise the image at
        // position in the downloaded list is loaded, once the posted reload has filled it.
        if (imageData != null) {
            loadFullImage();
        } else if (Utils.isNetworkAvailable(getActivity()))
            loadCurrentImage();
        else
            permissionHelper.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
    }

    /**
     * The "start" and "total" extras are strings and must hold decimal integers, as
     * Integer.parseInt throws on anything else and nothing here catches it.
     */
    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("start"))
                position = Integer.parseInt(bundle.getString("start"));

            if (bundle.containsKey("total"))
                total = Integer.parseInt(bundle.getString("total"));

            if (bundle.containsKey("Category")) {
                String imageJson = bundle.getString("Category");
                LogUtils.logError(className, "Category Image Deatails::" + imageJson);
                imageData = new ImageData();
                Gson gson = new Gson();
                // Gson builds the ImageData from the JSON text, replacing the empty object made
                // just above.
                imageData = gson.fromJson(imageJson, ImageData.class);
            }
            if (bundle.containsKey("isHandleimage")) {
                isHandleImage = bundle.getBoolean("isHandleimage", false);
            }
        }
    }

    /**
     * Reloads the downloaded images; with action 1 it then moves to a neighbouring image, with
     * action 0 it shows the image at position when no image was passed in.
     */
    public void reloadImages(final int action) {
        // The list is cleared first, so without storage permission it stays empty and no image is
        // chosen.
        handler.post(new Runnable() {
            @Override
            public void run() {
                imageList.clear();
                if (hasStoragePermission()) {
                    imageList.addAll(Utils.getDownloadedImages());
                    // total follows the real list size, so the "total" extra only matters until
                    // this task runs.
                    total = imageList.size();

                    if (action == 1)
                        resolveNavigation();
                    else if (imageData == null)
                        loadCurrentImage();
                }
            }
        });
    }

    /**
     * Chooses what to show after a delete, using the reloaded total. Example: with 5 images and
     * position 4 deleted, total becomes 4, position equals total and showPrevious moves to 3; with
     * position 2 deleted it also steps back, to 1; with nothing left the screen closes.
     */
    private void resolveNavigation() {
        if (position == total) {
            if (total == 0)
                onBackPressed();
            else
                showPrevious();
        } else if (position == 0) {
            // The first image was removed: its neighbour now stands at index 0 and is shown there.
            loadCurrentImage();
            showInterstitial();
            rotateAd();
        } else
            showPrevious();
    }

    /**
     * Stepping back always leaves a next image, so both icons are lit before loading; at index 0
     * only the previous icon is dimmed and nothing reloads.
     */
    private void showPrevious() {
        if (position > 0) {
            --position;

            lightNextIcon();
            lightPreviousIcon();
            loadCurrentImage();
            showInterstitial();
            rotateAd();
        } else {
            dimPreviousIcon();
        }
    }

    private void loadCurrentImage() {
        // Connectivity is checked first and an alert shown when offline, even though the image
        // is read from a local file (a file:// URL).
        if (Utils.isNetworkAvailable(getActivity())) {
            try {
                // The size check makes this do nothing while the list is still empty, such as when
                // initViews calls it before the posted reload has run.
                if (imageList.size() > position) {
                    imageData = imageList.get(position);
                    loadFullImage();
                }
            } catch (Exception e) {
                LogUtils.printError(e);
            }
        } else
            permissionHelper.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
    }

    /**
     * The last valid index is total - 1; for example with total 3 the positions run 0 to 2, and a
     * tap at 2 only dims the next icon.
     */
    private void showNext() {
        if (position < total - 1) {
            ++position;
            lightNextIcon();
            lightPreviousIcon();
            loadCurrentImage();
            showInterstitial();
            rotateAd();
        } else {
            dimNextIcon();
        }
    }

    /**
     * Multiplying by dark grey darkens the icon to mark that no image lies that way; the light
     * methods multiply by white, which restores its colours.
     */
    private void dimNextIcon() {
        int color1 = Color.parseColor("#424242");
        nextIcon.setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
    }

    private void lightNextIcon() {
        int color1 = Color.parseColor("#FFFFFF");
        nextIcon.setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
    }

    private void dimPreviousIcon() {
        int color1 = Color.parseColor("#424242");
        previousIcon.setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
    }

    private void lightPreviousIcon() {
        int color1 = Color.parseColor("#FFFFFF");
        previousIcon.setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * The old bitmap is cleared first so the previous image does not linger while the next one
     * loads.
     */
    private void loadFullImage() {
        fullPhotoView.setImageResource(android.R.color.transparent);
        fullPhotoView.setImageBitmap(null);

        LogUtils.logError(className, "required_height:" + requiredHeight);
        // Loading is asynchronous; the listener below reports each outcome on the view's behalf.
        imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(), imageData, requiredHeight, true), fullPhotoView, new ImageLoadingListener() {
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                try {
                    showProgress(false);
                } catch (Exception e) {
                    LogUtils.printError(e);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                try {
                    showProgress(false);
                    // Makes the zoom attacher recompute its scale for the new bitmap; without it
                    // the image can keep the previous image's fit.
                    photoViewAttacher.update();
                    imageLoaded = true;
                    // Actions are enabled only here, so after a failed or cancelled load they stay
                    // disabled until a later load completes.
                    enableActions();
                    updateEdgeIcons();
                } catch (Exception e) {
                    LogUtils.printError(e);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                try {
                    showProgress(false);
                    permissionHelper.showMessage(getActivity(), getString(R.string.Fail_to_load_image));
                } catch (Exception e) {
                    LogUtils.printError(e);
                }
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // Disabling the actions while loading keeps a tap from acting on an image that is
                // not shown yet.
                showProgress(true);
                disableActions();
            }
        });
    }

    private void enableActions() {
        downloadFrame.setEnabled(true);
        setWallpaperFrame.setEnabled(true);
        shareFrame.setEnabled(true);
    }

    private void disableActions() {
        downloadFrame.setEnabled(false);
        setWallpaperFrame.setEnabled(false);
        shareFrame.setEnabled(false);
    }

    /**
     * This only dims icons; lighting is done by showNext and showPrevious. With a single image,
     * position 0 equals total - 1, so both icons are dimmed.
     */
    private void updateEdgeIcons() {
        if (position == total - 1)
            dimNextIcon();

        if (position == 0)
            dimPreviousIcon();
    }

    View.OnClickListener navigationListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Offline, navigation is refused with an alert and position stays as it was.
            if (!Utils.isNetworkAvailable(getActivity())) {
                permissionHelper.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                return;
            }
            if (view == nextFrame)
                showNext();
            else if (view == previousFrame)
                showPrevious();
        }
    };

    /**
     * Hands the file path back to the starting activity in the "sdcardPath" extra with RESULT_OK
     * and closes this screen.
     */
    public void returnSelectedImage(String sdcardPath) {
        Intent intent = new Intent();
        intent.putExtra("sdcardPath", sdcardPath);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void onSetAsWallpaperClick() {
        // A file not yet on disk is queued for download with the wallpaper flag, and
        // downloadListener then calls setAsWallpaper; a file already on disk is used at once.
        if (!Utils.isImageDownloaded(getActivity(), imageData.id)) {
            if (Utils.isNetworkAvailable(getActivity())) {
                MyQueue queue = new MyQueue();
                queue.photo = imageData;
                queue.setAsWallpaper = true;
                queue.isShare = false;

                queueDownload(getActivity(), queue);
            } else
                Toast.makeText(getActivity(), "Internet is not Connected.", Toast.LENGTH_SHORT).show();
            // The interstitial and ad rotation run whether or not the download could be queued.
            showInterstitial();
            rotateAd();
        } else {
            String sdcardPath = Utils.getDownloadedImagePath(getActivity(), imageData.id);
            setAsWallpaper(sdcardPath);
        }
    }

    /**
     * Any exception from finding the directory or starting the task is only logged, so the tap
     * then has no visible effect.
     */
    private void queueDownload(Activity activity, MyQueue queue) {
        try {
            String downloadDirectory = Utils.getDownloadDirectory(getActivity(), true);
            // The task is created and run only when a download directory path comes back non-empty;
            // otherwise nothing is queued and the listener is never called.
            if (downloadDirectory != null && downloadDirectory.length() != 0) {
                downloadTask = new DownloadTask(activity, queue, 1, downloadListener);
                downloadTask.execute();
            }
        } catch (Exception e) {
            LogUtils.printError(e);
        }
    }

    /**
     * Called after a successful download to refresh the download button's icon.
     */
    private void updateDownloadIcon() {
        if (isHandleImage) {
            downloadIcon.setImageResource(R.drawable.ic_save);
        } else {
            downloadIcon.setImageResource(R.drawable.btn_delete);
        }
        // Both branches below set the same drawable for a given mode, so the icon depends only
        // on isHandleImage.
        if (hasStoragePermission()) {
            if (!Utils.isImageDownloaded(getActivity(), imageData.id))
                if (isHandleImage) {
                    downloadIcon.setImageResource(R.drawable.ic_save);
                } else {
                    downloadIcon.setImageResource(R.drawable.btn_delete);
                }
            else if (isHandleImage) {
                downloadIcon.setImageResource(R.drawable.ic_save);
            } else {
                downloadIcon.setImageResource(R.drawable.btn_delete);
            }
        }
    }

    /**
     * On failure, or when no stored path is found for the image, nothing happens and the user sees
     * no message.
     */
    DownloadListener downloadListener = new DownloadListener() {

        @Override
        public void onDownloadFinished(Boolean isSuccess, MyQueue queue) {

            if (isSuccess) {
                String sdcardPath = Utils.getDownloadedImagePath(getActivity(), queue.photo.id);
                if (sdcardPath != null && sdcardPath.length() != 0) {
                    LogUtils.logError("sdcardPath", sdcardPath);
                    // Scanning adds the new file to the media store so galleries can list it.
                    Utils.scanMediaFile(getActivity(), new File(sdcardPath));
                    updateDownloadIcon();

                    try {
                        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
                        // Local receivers registered for "image_downloaded" can refresh their own
                        // lists of downloaded images.
                        manager.sendBroadcast(new Intent("image_downloaded"));
                    } catch (Exception e) {
                        LogUtils.printError(e);
                    }
                    // The queue flags pick one outcome: wallpaper first, then share, else a plain
                    // success message.
                    if (queue.setAsWallpaper) {
                        setAsWallpaper(sdcardPath);
                    } else if (queue.isShare) {
                        ShareUtils.shareImage(getActivity(), sdcardPath, queue.photo.file);
                    } else {
                        permissionHelper.showMessage(getActivity(), getString(R.string.Downloaded_successfully));
                    }
                    // In handle-image mode the path of the shown image is then returned, which
                    // also finishes the activity.
                    if (isHandleImage) {
                        returnSelectedImage(Utils.getDownloadedImagePath(getActivity(), imageData.id));
                    }
                }
            }
        }
    };

    /**
     * Runs only when the path names an existing file; otherwise nothing happens. A null path makes
     * new File throw, which the outer catch turns into a failure message.
     */
    public void setAsWallpaper(String filePath) {
        try {
            File imageFile = new File(filePath);
            if (imageFile.isFile())
                MediaScannerConnection.scanFile(getActivity(), new String[]{imageFile.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, final Uri uri) {
                                try {
                                    // The scan callback is not guaranteed to run on the UI thread,
                                    // so the progress change and the chooser are moved there.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showProgress(false);
                                            LogUtils.logError(className, "picUri : " + uri);
                                            try {
                                                // ACTION_ATTACH_DATA with a chooser lets the user
                                                // pick an app that sets the image as wallpaper or
                                                // contact photo.
                                                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                                intent.setDataAndType(uri, "image/*");
                                                intent.putExtra("mimeType", "image/*");
                                                startActivity(Intent.createChooser(intent, "Set as:"));
                                            } catch (Exception e) {
                                                LogUtils.printError(e);
                                                try {
                                                    // Fallback when the chooser cannot start: the image
                                                    // is just opened in a viewer.
                                                    Intent intent = new Intent();
                                                    intent.setAction(Intent.ACTION_VIEW);
                                                    intent.setDataAndType(uri, "image/*");
                                                    startActivity(intent);
                                                } catch (Exception ex) {
                                                    LogUtils.printError(ex);
                                                }
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    LogUtils.printError(e);

                                    showProgress(false);
                                    permissionHelper.showMessage(getActivity(), getString(R.string.Fail_to_load_image));
                                }
                            }
                        });
        } catch (Exception e) {
            LogUtils.printError(e);

            showProgress(false);
            permissionHelper.showMessage(getActivity(), getString(R.string.Fail_to_load_image));
        }
    }

    public void shareCurrentImage() {
        // A file not on disk is downloaded first with the share flag, and downloadListener shares
        // it when done; otherwise the stored file is shared at once.
        if (!Utils.isImageDownloaded(getActivity(), imageData.id)) {
            MyQueue queue = new MyQueue();
            queue.photo = imageData;
            queue.setAsWallpaper = false;
            queue.isShare = true;
            queueDownload(getActivity(), queue);
            showInterstitial();
        } else {
            String sdcardPath = Utils.getDownloadedImagePath(getActivity(), imageData.id);
            ShareUtils.shareImage(getActivity(), sdcardPath, imageData.file);
        }
    }

    View.OnClickListener actionListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            boolean requestInitiated = false;
            // Without storage permission the tap only starts a permission request and then stops,
            // so the user must tap again once it is granted.
            if (!hasStoragePermission()) {
                requestInitiated = true;
                requestStoragePermission(AdConstants.requestCodeAdLoad);
            }
            if (requestInitiated)
                return;

            if (view == downloadFrame) {
                // Tapping download for an image not on disk does nothing.
                if (Utils.isImageDownloaded(getActivity(), imageData.id)) {

                    if (isHandleImage) {
                        returnSelectedImage(Utils.getDownloadedImagePath(getActivity(), imageData.id));
                    } else {
                        // The file is deleted from imageData's own sdcardPath, and reload action 1
                        // then lets resolveNavigation pick the neighbouring image or close the
                        // screen.
                        Utils.deleteImageFile(getActivity(), new File(imageData.sdcardPath));
                        reloadImages(1);
                    }
                }
            } else if (view == setWallpaperFrame)
                onSetAsWallpaperClick();
            else if (view == shareFrame) {
                shareCurrentImage();
            }
        }
    };

    /**
     * Clears any dimming by giving all five icons a white multiply filter, which leaves their
     * colours unchanged.
     */
    public void tintIcons() {
        int color1 = Color.parseColor("#FFFFFF");
        nextIcon.setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
        previousIcon.setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
        shareIcon.setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
        downloadIcon.setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
        setWallpaperIcon.setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        if (Utils.isNetworkAvailable(getActivity())) {
            // With a network connection the screen closes through an ad-backed start that starts
            // nothing (null), so a due ad shows; offline it finishes with result code 1254.
            startActivityWithAd(getActivity(), null, 1254);
            finish();
        } else {
            // Offline, result code 1254 is set before finishing.
            setResult(1254, intent);
            finish();
        }
    }
}
