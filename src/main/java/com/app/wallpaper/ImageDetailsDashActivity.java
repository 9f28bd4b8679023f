/*
 * Shows one wallpaper image full screen with pinch zoom and lets the user step through a paged
 * server list of images, then download, delete, share or set the shown image as wallpaper. The
 * list and its total count are kept in the application object. restoreState loads them at start.
 * When navigation reaches an index past the loaded list, fetchImages posts a page request whose
 * ImageListCallback appends the results, saves them back and shows the image at currentIndex.
 * loadFullImage displays imageData, and its listener enables the action buttons once the bitmap is
 * in place; share and wallpaper first download a missing file through DownloadTask, and
 * downloadCallback then completes the chosen action. In handle-image mode the saved file's path is
 * returned to the caller, and a change in network availability against a stored flag closes the
 * activity with a result.
 */
package com.app.wallpaper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.objects.Category;
import com.android.objects.ImageData;
import com.android.objects.MyQueue;
import com.android.utils.AdConstants;
import com.android.utils.LogUtils;
import com.android.utils.ShareUtils;
import com.android.utils.Utils;
import com.app.LocalBaseActivity;
import com.app.MyApplication;
import com.google.gson.Gson;
import com.smartmob.cartoon.selfie.camera.R;
import com.sku.photosuit.api.ApiHelper;
import com.sku.photosuit.download.DownloadTask;
import com.sku.photosuit.helper.PermissionHelper;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;

/**
 * ImageDetailsDashActivity - This activity will show image details.
 */
public class ImageDetailsDashActivity extends LocalBaseActivity {
    /**
     * Log tag; it resolves to the simple name of the runtime class.
     */
    private String tag = this.getClass().getSimpleName();

    private TextView noMediaText, titleText;
    private ImageView previousIcon, nextIcon, downloadIcon, wallpaperIcon,
            shareIcon;
    private FrameLayout nextButton, previousButton, downloadButton, wallpaperButton,
            shareButton;
    private uk.co.senab.photoview.PhotoViewAttacher photoViewer;
    private ImageView fullImageView;
    /**
     * Shows the connection alerts and short messages; the connectivity receiver dismisses it
     * before closing the activity.
     */
    private PermissionHelper alertHelper = new PermissionHelper();
    /**
     * The one list request in flight. fetchImages cancels the previous request before replacing
     * it, and onDestroy cancels it so no callback reaches the views of a finished activity.
     */
    private com.loopj.android.http.AsyncHttpClient imageRequest;
    private boolean imageLoaded = false;
    /**
     * Images loaded so far, indexed by their position in the server list. Fetched pages are
     * appended at the end, so position i holds server image i only while each request's offset
     * equals the list size.
     */
    private ArrayList<ImageData> imageList = new ArrayList<ImageData>();
    /**
     * The image on screen. Download, delete, share and wallpaper all act on this object, so it
     * must be set before any of those buttons is enabled.
     */
    private ImageData imageData;
    /**
     * Set from the "isHandleimage" extra. In this mode the wallpaper button is hidden and the
     * download icon is a save icon. A saved or existing file is handed back to the caller through
     * finishWithPath.
     */
    boolean handleImageMode = false;
    /**
     * A new receiver is created in each onStart and unregistered in onStop.
     */
    private BroadcastReceiver connectivityReceiver;
    /**
     * currentIndex is the zero-based position of the shown image in the whole server list.
     * totalCount is the size of that list and limits navigation to 0 through totalCount - 1.
     */
    private int currentIndex = 0, imageSize, screenHeight,
            totalCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_details);
        // Extras must be read before the views are built, because initViews picks icons and what
        // to load from handleImageMode and imageData.
        readIntentExtras();
        // restoreState runs after the extras are read. When it succeeds, the count held by the
        // application replaces the "total" extra, while the "start" extra stays as the index.
        restoreState(getActivity());
        // 720 is the size passed to getImageUrl for the full image; screenHeight is only logged.
        imageSize = 720;
        screenHeight = ShareUtils.getScreenHeight(getActivity());
        initViews();
        // The banner ad is only requested when a connection is available at creation.
        if (Utils.isNetworkAvailable(getActivity())) {
            showBannerAd(R.id.adLayout);
        }
    }

    /**
     * readIntentExtras - Read your intent extras and store on global variables
     */
    private void readIntentExtras() {
        LogUtils.logError(tag, "getIntentData:1:");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            LogUtils.logError(tag, "getIntentData:2:");
            if (extras.containsKey("start")) {
                // Both numbers arrive as strings. A value that is not a decimal integer makes
                // parseInt throw, and nothing here catches it, so the exception propagates out of
                // onCreate.
                currentIndex = Integer.parseInt(extras.getString("start"));
            }
            if (extras.containsKey("total")) {
                totalCount = Integer.parseInt(extras.getString("total"));
            }
            if (extras.containsKey("Category")) {
                // The image itself may be passed as JSON. When it is, initViews shows it directly
                // instead of looking it up by index.
                String imageJson = extras.getString("Category");
                LogUtils.logError(tag, "Category Image Deatails::" + imageJson);
                imageData = new ImageData();
                imageData = new Gson().fromJson(imageJson, ImageData.class);
            }
            if (extras.containsKey("isHandleimage")) {
                handleImageMode = extras.getBoolean("isHandleimage", false);
            }
        }
    }

    /**
     * initViews - Initialize your views on this page
     */
    private void initViews() {

        // The no-media text starts hidden. List responses show it when a page brings no images and
        // hide it on the success and fallback branches.
        noMediaText = (TextView) this.findViewById(R.id.imgNoMedia);
        noMediaText.setText(R.string.no_service_available);
        noMediaText.setVisibility(View.GONE);

        titleText = (TextView) findViewById(R.id.txt_title);
        titleText.setText(R.string.title_ideas);

        nextIcon = (ImageView) findViewById(R.id.img_next);
        nextButton = (FrameLayout) findViewById(R.id.frm_next);
        nextButton.setOnClickListener(navClickListener);

        previousIcon = (ImageView) findViewById(R.id.img_previous);
        previousButton = (FrameLayout) findViewById(R.id.frm_previous);
        previousButton.setOnClickListener(navClickListener);

        downloadIcon = (ImageView) findViewById(R.id.imgDownload);
        downloadButton = (FrameLayout) findViewById(R.id.frmDownload);
        downloadButton.setOnClickListener(actionClickListener);

        wallpaperIcon = (ImageView) findViewById(R.id.imgSetAsWallpaper);
        wallpaperButton = (FrameLayout) findViewById(R.id.frmSetAsWallpaper);
        wallpaperButton.setOnClickListener(actionClickListener);

        shareIcon = (ImageView) findViewById(R.id.imgShare);
        shareButton = (FrameLayout) findViewById(R.id.frmShare);
        shareButton.setOnClickListener(actionClickListener);

        // In handle-image mode the wallpaper button is only made invisible. Its slot stays in the
        // layout, and its click handler is still attached.
        if (handleImageMode) {
            downloadIcon.setImageResource(R.drawable.ic_save);
            wallpaperButton.setVisibility(View.INVISIBLE);
        } else {
            downloadIcon.setImageResource(R.drawable.ic_down_white);
        }
        fullImageView = (ImageView) findViewById(R.id.imgFullPhoto);
        // The attacher adds pinch zoom and pan to the plain ImageView. It is updated after each
        // new bitmap and cleaned up in onDestroy.
        photoViewer = new uk.co.senab.photoview.PhotoViewAttacher(fullImageView);
        photoViewer.setScaleType(ImageView.ScaleType.FIT_CENTER);
        tintIcons();
        // A passed-in image is shown without checking the network. Otherwise the image at
        // currentIndex is taken from the list or fetched, which needs a connection. The actions
        // stay disabled until an image has loaded.
        disableActionButtons();
        if (imageData != null) {
            loadFullImage();
        } else {
            if (Utils.isNetworkAvailable(getActivity())) {
                showCurrentImage();
            } else {
                alertHelper.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
            }
        }

    }

    /**
     * Resets all five icons to their own colours. A MULTIPLY filter with white multiplies each
     * channel by 255/255, leaving it unchanged. The dim methods use #424242 instead, which scales
     * each channel by 66/255, about 0.26.
     */
    public void tintIcons() {

        int actionColor = Color.parseColor("#FFFFFF");

        nextIcon.setColorFilter(actionColor, android.graphics.PorterDuff.Mode.MULTIPLY);
        previousIcon.setColorFilter(actionColor, android.graphics.PorterDuff.Mode.MULTIPLY);
        downloadIcon.setColorFilter(actionColor, android.graphics.PorterDuff.Mode.MULTIPLY);
        wallpaperIcon.setColorFilter(actionColor, android.graphics.PorterDuff.Mode.MULTIPLY);
        shareIcon.setColorFilter(actionColor, android.graphics.PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Returns a file path to the caller under the "sdcardPath" extra with RESULT_OK, then closes.
     * Within this code it is called only in handle-image mode, after a save or when the image is
     * already saved.
     */
    public void finishWithPath(String path) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("sdcardPath", path);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Only dims the arrows at either end. Brightening is left to showNextImage and
     * showPreviousImage, which brighten both arrows before moving. With totalCount 1 and index 0,
     * both arrows end up dim.
     */
    private void updateNavIcons() {
        if (currentIndex == (totalCount - 1)) {
            dimNextIcon();
        }
        if (currentIndex == 0) {
            dimPreviousIcon();
        }
    }

    /**
     * A dimmed arrow is only tinted darker, and its button stays clickable. The index bounds in
     * showNextImage and showPreviousImage are what stop movement.
     */
    private void dimNextIcon() {
        int actionColor = Color.parseColor("#424242");
        nextIcon.setColorFilter(actionColor, android.graphics.PorterDuff.Mode.MULTIPLY);

    }

    private void brightenNextIcon() {
        int actionColor = Color.parseColor("#FFFFFF");
        nextIcon.setColorFilter(actionColor, android.graphics.PorterDuff.Mode.MULTIPLY);

    }

    private void dimPreviousIcon() {
        int actionColor = Color.parseColor("#424242");
        previousIcon.setColorFilter(actionColor, android.graphics.PorterDuff.Mode.MULTIPLY);
    }

    private void brightenPreviousIcon() {
        int actionColor = Color.parseColor("#FFFFFF");
        previousIcon.setColorFilter(actionColor, android.graphics.PorterDuff.Mode.MULTIPLY);

    }

    /**
     * Steps forward only while a later image exists. With totalCount 10 and index 8, the index
     * becomes 9, both arrows are brightened, and showCurrentImage dims the next arrow again
     * because 9 equals totalCount - 1. At index 9 nothing moves, and the arrow is only dimmed.
     */
    private void showNextImage() {
        if (currentIndex < (totalCount - 1)) {
            currentIndex = currentIndex + 1;
            brightenNextIcon();
            brightenPreviousIcon();
            showCurrentImage();
            showInterstitial();
            rotateAd();
        } else {
            dimNextIcon();
        }
    }

    /**
     * Mirror of showNextImage. At index 0 nothing moves, and only the previous arrow is dimmed.
     */
    private void showPreviousImage() {
        if (currentIndex > 0) {
            currentIndex = currentIndex - 1;
            brightenNextIcon();
            brightenPreviousIcon();
            showCurrentImage();
            showInterstitial();
            rotateAd();
        } else {
            dimPreviousIcon();
        }
    }

    /**
     * Shows the image at currentIndex from the loaded list, or fetches the page starting at that
     * index when the list is too short. For example, with six images loaded (0 to 5) and
     * currentIndex 6, the size 6 is not greater than 6, so fetchImages asks for offset 6. The
     * callback appends the page at positions 6 onward and calls this method again, which now finds
     * image 6.
     */
    private void showCurrentImage() {
        try {
            if (currentIndex == (totalCount - 1)) {
                dimNextIcon();
            }
            if (imageList.size() > currentIndex) {
                imageData = imageList.get(currentIndex);
                loadFullImage();
                showInterstitial();
                rotateAd();
            } else {
                fetchImages(1);
            }
        } catch (Exception e) {
            LogUtils.printError(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            LogUtils.logError(tag, "onDestroyView::");
            if (photoViewer != null) {
                photoViewer.cleanup();
            }
        } catch (Exception e) {
            LogUtils.printError(e);
        }
        try {
            if (imageRequest != null) {
                imageRequest.cancelRequests(getActivity(), true);
                imageRequest = null;
            }
        } catch (Exception e) {
            LogUtils.printError(e);
        }
    }

    /**
     * Posts a request for pageSize images starting at currentIndex. When offline it only shows the
     * connection alert and leaves the index as it is, so a caller that already advanced the index
     * keeps the advanced value.
     */
    private void fetchImages(final int direction) {
        if (Utils.isNetworkAvailable(getActivity())) {
            try {
                RequestParams params = ApiHelper.getImageListParams(getActivity(), String.valueOf(currentIndex), String.valueOf(pageSize));
                // Cancelling the earlier request keeps only the latest one running, so a stale
                // page cannot be appended after a newer one.
                if (imageRequest != null) {
                    imageRequest.cancelRequests(getActivity(), true);
                }
                imageRequest = new com.loopj.android.http.AsyncHttpClient();
                // One minute, given in milliseconds.
                imageRequest.setTimeout(60000);
                imageRequest.setEnableRedirects(true);
                // The user agent comes from a stored string and is empty when none was saved.
                imageRequest.setUserAgent(Utils.getString(getActivity(), "User_Agent", ""));
                imageRequest.post(getActivity(), ApiHelper.getImageListUrl(getActivity()), params, new ImageListCallback(direction));
            } catch (Exception e) {
                LogUtils.printError(e);
            }
        } else {
            alertHelper.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
        }
    }

    /**
     * Handles one list response. The direction it was built with decides how undoStep rolls back
     * currentIndex when a page brings no images or the request fails.
     */
    private class ImageListCallback extends com.loopj.android.http.AsyncHttpResponseHandler {
        private int direction;

        public ImageListCallback(int direction) {
            this.direction = direction;
        }

        /** Rolls the index back for the direction that fetchImages was given. */
        private void undoStep() {
            if (direction == 1) {
                currentIndex--;
            } else if (direction == -1) {
                currentIndex++;
            } else if (direction == 0) {
                currentIndex = 0;
            }
        }

        /**
         * The action buttons stay disabled and progress stays visible for the whole request;
         * onFinish reverses both.
         */
        @Override
        public void onStart() {
            super.onStart();
            try {
                disableActionButtons();
                showProgress(true);
            } catch (Exception e) {
                LogUtils.printError(e);
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            try {
                // The response body is decoded as UTF-8; an empty body shows the no-images message,
                // leaves the list unchanged and rolls the index back as status 0 does.
                String response = new String(responseBody, "UTF-8");
                if (response.length() > 0) {
                    LogUtils.logError(tag, "getImages response:" + response);
                    // A body that is not valid JSON for Category throws inside this try. The
                    // exception is only logged, so currentIndex keeps its new value and no image
                    // is shown.
                    Category category = new Gson().fromJson(response,
                            Category.class);
                    // Status 0 and 3 mean no images, and 3 also stores the disable-account flag.
                    // Status 1 or 2 with a non-empty image list is the success path, and 2 also
                    // turns ads off. Anything else, including success codes with a missing or
                    // empty list, falls to the last branch.
                    if (category != null && category.statuscode == 0) {
                        if (noMediaText.getVisibility() == View.GONE) {
                            noMediaText.setVisibility(View.VISIBLE);
                        }
                        // The direction passed to fetchImages decides how the index is rolled
                        // back when the server returns no images: 1 undoes a forward step, -1
                        // undoes a backward step and 0 resets to the first image. Only 1 is
                        // ever passed by the code here.
                        undoStep();
                        alertHelper.showMessage(getActivity(), getString(R.string.No_images_found));
                    } else if (category != null && category.statuscode == 3) {
                        if (noMediaText.getVisibility() == View.GONE) {
                            noMediaText.setVisibility(View.VISIBLE);
                        }
                        undoStep();
                        Utils.putBoolean(getActivity(), AdConstants.disableAccountKey, Boolean.valueOf(true));
                        alertHelper.showMessage(getActivity(), getString(R.string.no_service_available), false, true);
                    } else if (category != null && (category.statuscode == 1 || category.statuscode == 2) && category.imageData != null && !category.imageData.isEmpty()) {
                        if (noMediaText.getVisibility() == View.VISIBLE) {
                            noMediaText.setVisibility(View.GONE);
                        }
                        // A successful page clears the disable-account flag that status 3 sets.
                        Utils.putBoolean(getActivity(), AdConstants.disableAccountKey, Boolean.valueOf(false));
                        if (category.statuscode == 2) {
                            Utils.putBoolean(getActivity(), AdConstants.disableAdKey, Boolean.valueOf(true));
                            removeAds();
                        } else {
                            Utils.putBoolean(getActivity(), AdConstants.disableAdKey, Boolean.valueOf(false));
                        }
                        // The server's total replaces totalCount, so the navigation limits follow
                        // the latest count.
                        totalCount = Integer.valueOf(category.total_count);
                        // Images are appended in response order. They land at their server
                        // positions only when the request offset equals the list size, which holds
                        // when the index has moved one step past the end.
                        for (int i = 0; i < category.imageData.size(); i++) {
                            imageList.add(category.imageData.get(i));
                        }

                    } else {
                        if (noMediaText.getVisibility() == View.VISIBLE) {
                            noMediaText.setVisibility(View.GONE);
                        }
                        // No images in this answer either: the index is rolled back as for
                        // status 0, so showCurrentImage does not ask for the same offset again.
                        undoStep();
                        alertHelper.showMessage(getActivity(), getString(R.string.No_images_found));
                    }
                    // Every non-empty response is saved to the application and read back before
                    // showing, so the activity and the application hold the same images and count.
                    // After a rollback, showCurrentImage shows the restored index again.
                    saveState(getActivity(), imageList, totalCount);
                    restoreState(getActivity());
                    showCurrentImage();
                } else {
                    undoStep();
                    alertHelper.showMessage(getActivity(), getString(R.string.No_images_found));
                }
            } catch (Exception e) {
                LogUtils.printError(e);
            }
        }

        /**
         * The library calls this after either onSuccess or onFailure. The action buttons are
         * therefore enabled here whatever the outcome of the request.
         */
        @Override
        public void onFinish() {
            super.onFinish();
            try {
                showProgress(false);
                enableActionButtons();
                showInterstitial();
                rotateAd();
            } catch (Exception e) {
                LogUtils.printError(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                              Throwable error) {

            // A failed request hides progress and rolls the index back as status 0 does, so it
            // points at the image that is still shown.
            try {
                undoStep();
                LogUtils.logError(tag, "error:" + error.getMessage());
                showProgress(false);
            } catch (Exception e) {
                LogUtils.printError(e);
            }
        }

    }

    /**
     * Stores the list and count in the application object, so they outlive this activity.
     * restoreState reads them back in onCreate and after each page.
     */
    public void saveState(Context context, ArrayList<ImageData> images, int count) {
        try {
            MyApplication application = (MyApplication) context.getApplicationContext();
            application.setImageList(images);
            application.setTotalCount(count);
        } catch (Exception e) {
            LogUtils.printError(e);
        }
    }

    /**
     * Replaces the contents of imageList with the application's list and reloads totalCount. The
     * cast comes before imageList is cleared, so an application that is not a MyApplication leaves
     * both fields unchanged, and the error is only logged.
     */
    public void restoreState(Context context) {
        try {
            MyApplication application = (MyApplication) context.getApplicationContext();
            imageList.clear();
            imageList.addAll(application.getImageList());
            totalCount = application.getTotalCount();
        } catch (Exception e) {
            LogUtils.printError(e);
        }
    }

    /**
     * loadFullImage - This method is used to load the full image into the
     * photo viewer.
     */
    private void loadFullImage() {
        // The logged URL is built with screenHeight, but the displayed one uses imageSize, so the
        // two can differ.
        LogUtils.logError(tag, "required_height:" + screenHeight);
        Log.e(tag, "Url :- " + ApiHelper.getImageUrl(getActivity(), imageData, screenHeight, false));
        // The listener keeps the action buttons disabled from the start of a load until the bitmap
        // is in place. Only onLoadingComplete enables them here, so after a cancel or failure they
        // stay off until another load or a list response enables them.
        imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(), imageData, imageSize, false),
                fullImageView, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        LogUtils.logError(tag, "++++Thumb onLoadingCancelled:- ");
                        try {
                            showProgress(false);
                            updateDownloadIcon();
                        } catch (Exception e1) {
                            LogUtils.printError(e1);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        LogUtils.logError(tag, "++++Thumb onLoadingComplete:- ");
                        try {
                            showProgress(false);
                            showProgress(false);
                            LogUtils.logError(tag, "++++Main onLoadingComplete:- ");
                            // update() makes the zoom attacher recompute its bounds for the new
                            // bitmap.
                            photoViewer.update();
                            imageLoaded = true;
                            enableActionButtons();
                            updateDownloadIcon();
                            // The arrows are adjusted only after a successful load, so a failed
                            // load leaves them as they were.
                            updateNavIcons();
                        } catch (Exception e) {
                            LogUtils.printError(e);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        LogUtils.logError(tag, "++++Main onLoadingFailed:- ");
                        try {
                            showProgress(false);
                            alertHelper.showMessage(getActivity(), getString(R.string.Fail_to_load_image));
                        } catch (Exception e) {
                            LogUtils.printError(e);
                        }
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        showProgress(true);
                        disableActionButtons();
                        LogUtils.logError(tag, "++++Main onLoadingStarted:- ");

                    }
                });
    }

    /**
     * updateDownloadIcon - Shows the delete icon when the current image is already downloaded and
     * the download icon otherwise; in handle-image mode it always shows the save icon.
     */
    private void updateDownloadIcon() {
        if (handleImageMode) {
            downloadIcon.setImageResource(R.drawable.ic_save);
        } else {
            downloadIcon.setImageResource(R.drawable.ic_down_white);
        }
        // Without storage permission, isImageDownloaded is never consulted, so the icon set just
        // above stays.
        if (hasStoragePermission()) {
            if (!Utils.isImageDownloaded(getActivity(), imageData.id)) {
                if (handleImageMode) {
                    downloadIcon.setImageResource(R.drawable.ic_save);
                } else {
                    downloadIcon.setImageResource(R.drawable.ic_down_white);
                }
            } else {
                if (handleImageMode) {
                    downloadIcon.setImageResource(R.drawable.ic_save);
                } else {
                    downloadIcon.setImageResource(R.drawable.btn_delete);
                }
            }
        }
    }

    private void enableActionButtons() {
        downloadButton.setEnabled(true);
        wallpaperButton.setEnabled(true);
        shareButton.setEnabled(true);
    }

    private void disableActionButtons() {
        downloadButton.setEnabled(false);
        wallpaperButton.setEnabled(false);
        shareButton.setEnabled(false);
    }

    /**
     * Every action needs storage permission first. Without it, a click only requests permission
     * and does nothing else, so the user has to tap again once permission is granted.
     */
    View.OnClickListener actionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            boolean requestInitiated = false;
            if (!hasStoragePermission()) {
                requestInitiated = true;
                requestStoragePermission(AdConstants.requestCodeAdLoad);
            }
            if (requestInitiated) {
                return;
            }
            if (v == downloadButton) {
                // The download button needs a connection even when it will only delete an existing
                // file or return its path.
                if (Utils.isNetworkAvailable(getActivity())) {
                    if (!Utils.isImageDownloaded(getActivity(), imageData.id)) {
                        downloadOnly();
                    } else {
                        if (handleImageMode) {
                            // In handle-image mode, an image that is already saved is returned to
                            // the caller at once instead of being deleted.
                            finishWithPath(Utils.getDownloadedImagePath(getActivity(), imageData.id));
                        } else {
                            // Outside that mode, a tap on an already downloaded image deletes its
                            // file, and the icon is then refreshed from the new state.
                            String filePath = Utils.getDownloadedImagePath(getActivity(), imageData.id);
                            if (filePath != null) {
                                File file = new File(filePath);
                                Utils.deleteImageFile(getActivity(), file);
                                updateDownloadIcon();
                            }
                        }
                    }
                } else {
                    alertHelper.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                }
            } else if (v == wallpaperButton) {
                applyWallpaper();
            } else if (v == shareButton) {

                shareImage();
            }
        }
    };

    /**
     * A missing file is downloaded first with isShare set, and downloadCallback shares it once it
     * exists; an existing file is shared at once. Neither path checks the network itself.
     */
    public void shareImage() {
        if (!Utils.isImageDownloaded(getActivity(), imageData.id)) {
            MyQueue myQueue = new MyQueue();
            myQueue.photo = imageData;
            myQueue.setAsWallpaper = false;
            myQueue.isShare = true;
            queueDownload(getActivity(), myQueue);
            showInterstitial();
            rotateAd();
        } else {
            String sdcardPath = Utils.getDownloadedImagePath(getActivity(), imageData.id);
            ShareUtils.shareImage(getActivity(), sdcardPath, imageData.file);
        }
    }

    /**
     * applyWallpaper - This method is used to apply wallpaper for loaded image
     */
    private void applyWallpaper() {
        // Same split as shareImage. Here the setAsWallpaper flag makes downloadCallback open the
        // wallpaper chooser after the download.
        if (!Utils.isImageDownloaded(getActivity(), imageData.id)) {
            MyQueue myQueue = new MyQueue();
            myQueue.photo = imageData;
            myQueue.setAsWallpaper = true;
            myQueue.isShare = false;
            queueDownload(getActivity(), myQueue);
            showInterstitial();
            rotateAd();
        } else {
            setWallpaperFile(Utils.getDownloadedImagePath(getActivity(), imageData.id));
        }
    }

    /**
     * downloadOnly - This method checks the network connection, then
     * downloads the image.
     */
    private void downloadOnly() {
        // When offline this does nothing and shows no message. The click handler has already
        // checked the network before calling it.
        if (Utils.isNetworkAvailable(getActivity())) {
            MyQueue myQueue = new MyQueue();
            myQueue.photo = imageData;
            myQueue.setAsWallpaper = false;
            myQueue.isShare = false;
            queueDownload(getActivity(), myQueue);
        }
    }

    DownloadTask downloadTask;

    /**
     * queueDownload - starts the download task if a storage path is
     * available.
     */
    private void queueDownload(Activity activity, MyQueue myQueue) {
        try {
            // The task only starts when a download directory is returned. With none, the request
            // is dropped without a message.
            String path = Utils.getDownloadDirectory(getActivity(), true);
            if (path != null && path.length() != 0) {
                downloadTask = new DownloadTask(activity, myQueue, 1, downloadCallback);
                downloadTask.execute();
            }
        } catch (Exception e) {
            LogUtils.printError(e);
        }
    }

    /**
     * Completes the action a download was started for. On success the file goes to the media
     * scanner, and an "image_downloaded" local broadcast is sent. The queue's flags then choose
     * wallpaper, share or a success message, checked in that order. A failed download, or a path
     * that cannot be found, ends here without a message.
     */
    com.sku.photosuit.download.DownloadListener downloadCallback = new com.sku.photosuit.download.DownloadListener() {
        @Override
        public void onDownloadFinished(Boolean status, MyQueue myQueue) {
            if (status) {
                String filePath = Utils.getDownloadedImagePath(getActivity(), myQueue.photo.id);
                if (filePath != null && filePath.length() != 0) {
                    LogUtils.logError("sdcardPath", filePath);
                    File file = new File(filePath);
                    Utils.scanMediaFile(getActivity(), file);
                    try {
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("image_downloaded"));
                    } catch (Exception e) {
                        LogUtils.printError(e);
                    }
                    updateDownloadIcon();
                    if (myQueue.setAsWallpaper) {
                        setWallpaperFile(filePath);
                    } else if (myQueue.isShare) {
                        ShareUtils.shareImage(getActivity(), filePath, myQueue.photo.file);
                    } else {
                        alertHelper.showMessage(getActivity(), getString(R.string.Downloaded_successfully));
                    }
                    // In handle-image mode the saved path goes back to the caller and the activity
                    // closes, after the chosen action has been started.
                    if (handleImageMode) {
                        finishWithPath(filePath);
                    }
                }
            }
        }
    };

    /**
     * setWallpaperFile - This method will show you native system wallpaper
     * chooser.
     */
    public void setWallpaperFile(final String filePath) {
        // The file is scanned first, so the media store supplies a content Uri for it. That Uri is
        // offered through an ACTION_ATTACH_DATA chooser, with a plain ACTION_VIEW as fallback if
        // the chooser cannot be started. A path that is not an existing regular file does nothing.
        try {
            File file = new File(filePath);
            if (file.isFile()) {
                MediaScannerConnection.scanFile(
                        getActivity(),
                        new String[]{file.toString()},
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {

                            @Override
                            public void onScanCompleted(final String path,
                                                        final Uri uri) {
                                try {
                                    // The scan callback can arrive off the main thread, so the
                                    // view and activity calls are posted to the UI thread.
                                    getActivity().runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            showProgress(false);
                                            LogUtils.logError(tag, "picUri : " + uri);
                                            try {
                                                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                                intent.setDataAndType(uri, "image/*");
                                                intent.putExtra("mimeType", "image/*");
                                                startActivity(Intent.createChooser(intent, "Set as:"));
                                            } catch (Exception e) {
                                                LogUtils.printError(e);
                                                try {
                                                    Intent intent = new Intent();
                                                    intent.setAction(Intent.ACTION_VIEW);

                                                    intent.setDataAndType(uri, "image/*");

                                                    startActivity(intent);
                                                } catch (Exception e1) {
                                                    LogUtils.printError(e1);
                                                }
                                            }
                                        }
                                    });

                                } catch (Exception e) {
                                    LogUtils.printError(e);
                                    showProgress(false);
                                    alertHelper.showMessage(getActivity(), getString(R.string.Fail_to_load_image));
                                }
                            }
                        });
            }
        } catch (Exception e) {
            LogUtils.printError(e);
            showProgress(false);
            alertHelper.showMessage(getActivity(), getString(R.string.Fail_to_load_image));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The receiver is registered here and removed in onStop, so it only runs while the activity is
     * visible. Because CONNECTIVITY_ACTION is a sticky broadcast, it can fire right after
     * registration, and the activity then closes if the stored "Internet_Connected" flag disagrees
     * with the current network state.
     */
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // connectivity changed since last check: close and report back to the caller
                if (Utils.getBoolean(getActivity(), "Internet_Connected", false) != Utils.isNetworkAvailable(getActivity())) {

                    // The flag is updated before closing, so later checks compare against the new
                    // state.
                    Utils.putBoolean(getActivity(), "Internet_Connected", Utils.isNetworkAvailable(getActivity()));
                    if (alertHelper.isShowing()) {
                        alertHelper.dismiss();
                    }
                    Intent resultIntent = new Intent();
                    ImageDetailsDashActivity.this.setResult(1254, resultIntent);
                    finish();
                }
            }
        };
        registerReceiver(connectivityReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
    }

    /**
     * Navigation needs a connection even when the target image is already in the list, because a
     * step may trigger a fetch and the image is loaded from its URL.
     */
    View.OnClickListener navClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!Utils.isNetworkAvailable(getActivity())) {
                alertHelper.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
            } else {
                if (v == nextButton) {
                    showNextImage();
                } else if (v == previousButton) {
                    showPreviousImage();
                }
            }
        }
    };


    /**
     * Number of images requested per fetch. As an instance field it is set during construction,
     * before onCreate runs, even though it is declared last.
     */
    private int pageSize = 6;

}
