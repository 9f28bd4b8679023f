/*
 * Shows a paged grid of six remote images with previous and next controls, a gallery shortcut, ads
 * and a detail screen for the picked image. loadPage moves pageIndex first, then either draws the
 * page from the items already held in imageList or posts a server request. ImageListCallback
 * appends the returned items, syncs the list and count with the application object and redraws
 * through loadThumbnails, stepping pageIndex back when nothing usable arrives. pageIndex,
 * totalCount and imageList are shared by the arrow, thumbnail and request code. Each filled
 * thumbnail carries its item as the view tag, which the click handler reads.
 */
package com.app.wallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.objects.Category;
import com.android.objects.ImageData;
import com.android.progressview.AVLoadingIndicatorView;
import com.android.progressview.MaterialProgressDialog;
import com.android.utils.AdConstants;
import com.android.utils.LogUtils;
import com.android.utils.Utils;
import com.app.LocalBaseActivity;
import com.app.MyApplication;
import com.google.gson.Gson;
import com.smartmob.cartoon.selfie.camera.R;
import com.sku.photosuit.api.ApiHelper;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.sku.photosuit.helper.PermissionHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Hosts the dashboard grid; ad helpers, the imageLoader field and the permission checks used here
 * come from LocalBaseActivity.
 */
public class DashboardActivity extends LocalBaseActivity {

    TextView titleView;
    MaterialProgressDialog requestProgressDialog;
    /**
     * Passed unchanged to both the gallery and the detail screen under the extra key
     * "isHandleimage"; nothing in this class changes it.
     */
    boolean isHandleImage = false;
    /**
     * Sent as the "action" extra when the gallery screen is opened.
     */
    String actionPick = Intent.ACTION_PICK;
    private String tag = this.getClass().getSimpleName();
    private BroadcastReceiver connectionReceiver;
    /**
     * Shows the no-connection alert, and the service message for status 3; the connectivity
     * receiver dismisses it before recreating.
     */
    private PermissionHelper alertHelper = new PermissionHelper();
    private ImageView firstImage, secondImage, thumbnail3, thumbnail4, thumbnail5, thumbnail6;
    private FrameLayout nextButton, previousButton;
    private AVLoadingIndicatorView loader1, loader2, loader3, loader4, loader5, loader6;
    private ImageView nextArrow, previousArrow;
    private ImageView galleryIcon;
    private TextView noMediaText;
    /**
     * Size handed to ApiHelper.getImageUrl for every thumbnail URL, including the retry after a
     * failed load.
     */
    private int imageSize = 720;
    /**
     * Kept between calls so loadPage can cancel the previous request's client before it creates a
     * new one.
     */
    private com.loopj.android.http.AsyncHttpClient imageRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        initViews();

        // The banner is requested only if the network is up at creation; a later connectivity
        // change recreates the activity, which checks again.
        if (Utils.isNetworkAvailable(getActivity())) {
           showBannerAd(R.id.adLayout);
        }
    }

    /**
     * Binds every view before tintArrows and loadPage run, because both use the arrow, thumbnail
     * and loader views set here.
     */
    private void initViews() {
        noMediaText = (TextView) findViewById(R.id.imgNoMedia);
        noMediaText.setBackgroundResource(R.drawable.bg_white);
        noMediaText.setText(R.string.no_service_available);
        // The no-media text starts hidden and is shown only by a status 0 or status 3 answer in
        // ImageListCallback.
        noMediaText.setVisibility(View.GONE);

        titleView = (TextView) findViewById(R.id.txt_title);
        titleView.setText(R.string.title_ideas);

        galleryIcon = (ImageView) findViewById(R.id.gallery);
        galleryIcon.setOnClickListener(galleryClickListener);

        nextArrow = (ImageView) findViewById(R.id.img_next);
        nextButton = (FrameLayout) findViewById(R.id.frm_next);
        nextButton.setOnClickListener(pageClickListener);

        previousArrow = (ImageView) findViewById(R.id.img_previous);
        previousButton = (FrameLayout) findViewById(R.id.frm_previous);
        previousButton.setOnClickListener(pageClickListener);
        ////////// first image/////////////
        firstImage = (ImageView) findViewById(R.id.image01);
        firstImage.setOnClickListener(imageClickListener);

        secondImage = (ImageView) findViewById(R.id.image02);
        secondImage.setOnClickListener(imageClickListener);

        thumbnail3 = (ImageView) findViewById(R.id.image03);
        thumbnail3.setOnClickListener(imageClickListener);

        thumbnail4 = (ImageView) findViewById(R.id.image04);
        thumbnail4.setOnClickListener(imageClickListener);

        thumbnail5 = (ImageView) findViewById(R.id.image05);
        thumbnail5.setOnClickListener(imageClickListener);

        thumbnail6 = (ImageView) findViewById(R.id.image06);
        thumbnail6.setOnClickListener(imageClickListener);

        // Each loader sits over the thumbnail with the same number and stays hidden until that
        // thumbnail's image load starts.
        loader1 = (AVLoadingIndicatorView) findViewById(R.id.progressBar01);
        loader1.setIndicatorStroke(5);
        loader1.setVisibility(View.GONE);

        loader2 = (AVLoadingIndicatorView) findViewById(R.id.progressBar02);
        loader2.setIndicatorStroke(5);
        loader2.setVisibility(View.GONE);

        loader3 = (AVLoadingIndicatorView) findViewById(R.id.progressBar03);
        loader3.setIndicatorStroke(5);
        loader3.setVisibility(View.GONE);

        loader4 = (AVLoadingIndicatorView) findViewById(R.id.progressBar04);
        loader4.setIndicatorStroke(5);
        loader4.setVisibility(View.GONE);

        loader5 = (AVLoadingIndicatorView) findViewById(R.id.progressBar05);
        loader5.setIndicatorStroke(5);
        loader5.setVisibility(View.GONE);

        loader6 = (AVLoadingIndicatorView) findViewById(R.id.progressBar06);
        loader6.setIndicatorStroke(5);
        loader6.setVisibility(View.GONE);

        tintArrows();
        if (Utils.isNetworkAvailable(getActivity())) {
            // -2 matches none of loadPage's direction branches, so pageIndex stays at its start
            // value of 0 and the first page is loaded or fetched.
            this.loadPage(-2);
        } else {
            alertHelper.showAlert(getActivity(), this.getString(R.string.connection_title), this.getString(R.string.connection_not_available));
        }
    }

    /**
     * MULTIPLY with white keeps each pixel of the arrow drawables unchanged, which is the enabled
     * look; the disable methods multiply by a darker color instead.
     */
    public void tintArrows() {
        int colorValue = Color.parseColor("#FFFFFF");
        nextArrow.setColorFilter(colorValue, PorterDuff.Mode.MULTIPLY);
        previousArrow.setColorFilter(colorValue, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Without storage permission this only requests it with AdConstants.requestCodeGallery and
     * returns without opening the gallery.
     */
    public void openGallery() {
        if (!this.hasStoragePermission()) {
            this.requestStoragePermission(AdConstants.requestCodeGallery);
        } else {
            try {
                // Ads are hidden before the gallery screen starts; any exception while starting it
                // is logged and the screen is not opened.
                hideAds(true);
                Intent intent = new Intent(getActivity(), MyGalleryActivity.class);
                intent.putExtra("action", actionPick);
                intent.putExtra("isHandleimage", isHandleImage);
                startActivityForResult(intent, 9824);
            } catch (Exception e) {
                LogUtils.printError(e);
            }
        }
    }

    OnClickListener galleryClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            openGallery();
        }
    };

    //region Category Related
    private int pageSize = 6;
    /**
     * Zero-based page number; slot k on this page shows imageList item pageIndex * pageSize + k.
     */
    private int pageIndex = 0;
    /**
     * Server-reported item count; 0 means no successful list answer has been received yet, which
     * the arrow listener treats as a reason to fetch page 0 again.
     */
    private int totalCount = 0;
    /**
     * Moves one page forward or back, refuses to go past either end, and brightens both arrows
     * before every step so a dimmed arrow becomes usable again.
     */
    OnClickListener pageClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (totalCount != 0) {
                LogUtils.logError(tag, "page number:" + totalCount / pageSize);
                if (v == nextButton) {
                    // The last page index is (totalCount - 1) / pageSize with integer division,
                    // the page that holds the last item. With 14 items and pageSize 6, that is 2,
                    // so pages 0 to 2 exist; with 12 it is 1. Pressing next on the last page only
                    // dims the arrow and does not load anything.
                    if (pageIndex == (totalCount - 1) / pageSize) {
                        disableNextArrow();
                    } else {
                        enablePreviousArrow();
                        enableNextArrow();
                        loadPage(1);
                        showInterstitial();
                        rotateAd();
                    }
                } else if (v == previousButton) {
                    // On page 0 the previous arrow is only dimmed and nothing is loaded.
                    if (pageIndex == 0) {
                        disablePreviousArrow();
                    } else {
                        enableNextArrow();
                        enablePreviousArrow();
                        loadPage(-1);
                        showInterstitial();
                        rotateAd();
                    }
                }
            } else {
                // With no count yet, both arrows reset to the first page and fetch it with
                // loadPage(0).
                LogUtils.logError(tag, "total page is " + totalCount);
                loadPage(0);
            }
        }
    };

    /**
     * Only dims arrows and never brightens them; brightening is done by the arrow click listener.
     * With totalCount 0, (0 - 1) / 6 is 0 in Java integer division, so on page 0 both arrows are
     * dimmed.
     */
    private void updateArrows() {
        if (pageIndex == (totalCount - 1) / pageSize) {
            disableNextArrow();
        }
        if (pageIndex == 0) {
            disablePreviousArrow();
        }
    }

    /**
     * Dims the next arrow with the darker multiply color; tapping it still runs the listener,
     * which checks the bounds again.
     */
    private void disableNextArrow() {
        int colorValue = Color.parseColor("#424242");
        nextArrow.setColorFilter(colorValue, PorterDuff.Mode.MULTIPLY);
    }

    private void enableNextArrow() {
        int colorValue = Color.parseColor("#FFFFFF");
        nextArrow.setColorFilter(colorValue, PorterDuff.Mode.MULTIPLY);
    }

    private void disablePreviousArrow() {
        int colorValue = Color.parseColor("#424242");
        previousArrow.setColorFilter(colorValue, PorterDuff.Mode.MULTIPLY);
    }

    private void enablePreviousArrow() {
        int colorValue = Color.parseColor("#FFFFFF");
        previousArrow.setColorFilter(colorValue, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * direction 1 moves forward, -1 moves back, 0 resets to page 0, and any other value keeps
     * pageIndex. The index changes before the data is known to exist, so ImageListCallback must
     * undo it when a fetch brings nothing.
     */
    public void loadPage(int direction) {
        if (Utils.isNetworkAvailable(getActivity())) {
            try {
                // The old thumbnails and tags are cleared first, so an old image is neither shown
                // nor clickable while the new page loads.
                resetThumbnails();
                if (direction == 1) {
                    pageIndex++;
                } else if (direction == -1) {
                    pageIndex--;
                } else if (direction == 0) {
                    pageIndex = 0;
                }
                // One past the last item of the page. For pageIndex 2 this is 2 * 6 + 6 = 18, so
                // 18 held items mean the whole page is already in memory.
                int endIndex = pageIndex * pageSize + pageSize;
                if (imageList.size() >= endIndex) {
                    loadThumbnails();
                    showInterstitial();
                    rotateAd();
                } else if (totalCount != 0 && totalCount == imageList.size()) {
                    loadThumbnails();
                    showInterstitial();
                    rotateAd();
                } else {
                    // Asks for pageSize items starting at offset pageSize * pageIndex; for page 2
                    // that is offset 12, count 6. New items are appended, so this offset must
                    // equal imageList.size() for list positions to match page positions.
                    RequestParams params = ApiHelper.getImageListParams(getActivity(), String.valueOf(pageSize * pageIndex), String.valueOf(pageSize));
                    // Any earlier request still running is cancelled before the client is
                    // replaced, so only the newest request's callback is expected to add items.
                    if (imageRequest != null) {
                        imageRequest.cancelRequests(getActivity(), true);
                    }
                    imageRequest = new com.loopj.android.http.AsyncHttpClient();
                    // 60 000 ms timeout; an expired request ends in onFailure, which steps the
                    // page back.
                    imageRequest.setTimeout(60000);
                    imageRequest.setEnableRedirects(true);
                    imageRequest.setUserAgent(Utils.getString(getActivity(), "User_Agent", ""));
                    // The callback keeps the direction so that it can step pageIndex back if the
                    // answer has no images.
                    imageRequest.post(getActivity(), ApiHelper.getImageListUrl(getActivity()), params, new ImageListCallback(direction));
                }
            } catch (Exception e) {
                LogUtils.printError(e);
            }
        } else {
            alertHelper.showAlert(getActivity(), this.getString(R.string.connection_title), this.getString(R.string.connection_not_available));
        }
    }

    /**
     * Handles the answer to one page request and runs on the request's callbacks; it changes the
     * activity's pageIndex, totalCount and imageList directly.
     */
    private class ImageListCallback extends com.loopj.android.http.AsyncHttpResponseHandler {
        private int direction;

        public ImageListCallback(int direction) {
            this.direction = direction;
        }

        /** Undoes the page change that loadPage made for this direction. */
        private void undoStep() {
            if (direction == 1) {
                pageIndex--;
            } else if (direction == -1) {
                pageIndex++;
            } else if (direction == 0) {
                pageIndex = 0;
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            // The progress dialog is shown when the request starts and closed in onFinish() or in the
            // failure callback.
            showRequestProgress(true);
        }

        /**
         * Status 0 and 3 show the no-media text and step back, status 1 or 2 with a non-empty
         * imageData appends items, and any other answer steps back. Every branch ends by syncing
         * with the application and redrawing the current page.
         */
        @Override
        public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
            try {
                // The response body is decoded as UTF-8. An empty body skips all parsing, undoes
                // the page change and shows the current page again, as a failure does.
                String result = new String(responseBody, "UTF-8");
                if (result.length() > 0) {
                    LogUtils.logError(tag, "getImages response:" + result);
                    Type classType = new com.google.gson.reflect.TypeToken<Category>() {
                    }.getType();
                    Category category = new Gson().fromJson(result, classType);
                    // A null Category, for example when the body parses to null JSON, matches none
                    // of the first three tests and takes the final else branch.
                    if (category != null && category.statuscode == 0) {
                        if (noMediaText.getVisibility() == View.GONE) {
                            noMediaText.setVisibility(View.VISIBLE);
                        }
                        // Nothing to show: undo the page change
                        undoStep();
                    } else if (category != null && category.statuscode == 3) {
                        if (noMediaText.getVisibility() == View.GONE) {
                            noMediaText.setVisibility(View.VISIBLE);
                        }
                        undoStep();
                        // A later status 1 or 2 answer (the app update, or an image list with
                        // images) sets this flag back to false.
                        Utils.putBoolean(getActivity(), AdConstants.disableAccountKey, true);
                        alertHelper.showMessage(getActivity(), getString(R.string.no_service_available), false, true);
                    } else if (category != null && (category.statuscode == 1 || category.statuscode == 2) && category.imageData != null && !category.imageData.isEmpty()) {
                        if (noMediaText.getVisibility() == View.VISIBLE) {
                            noMediaText.setVisibility(View.GONE);
                        }
                        Utils.putBoolean(getActivity(), AdConstants.disableAccountKey, false);
                        // totalCount is replaced on each successful list answer, so the arrow
                        // bounds follow the server's latest count.
                        totalCount = Integer.valueOf(category.total_count);
                        // Items are appended in answer order after the items already held, so
                        // their list positions follow the request offset.
                        for (int i = 0; i < category.imageData.size(); i++) {
                            imageList.add(category.imageData.get(i));
                        }
                    } else {
                        if (noMediaText.getVisibility() == View.VISIBLE) {
                            noMediaText.setVisibility(View.GONE);
                        }
                        // No images in this answer either: undo the page change as for status 0.
                        undoStep();
                    }
                    // Writes the list and count to the application, then reads them back into
                    // imageList and totalCount, so the page drawn next is built from what the
                    // application holds.
                    saveToApplication(getActivity(), imageList, totalCount);
                    loadFromApplication(getActivity());
                    // Redraws the current pageIndex, which is the new page after a success or the
                    // previous page after a step back.
                    loadThumbnails();
                } else {
                    undoStep();
                    loadThumbnails();
                }
            } catch (Exception e) {
                LogUtils.printError(e);
            }
        }

        /**
         * Runs after the success or failure callback; it closes the progress dialog and also
         * triggers the interstitial and ad rotation for fetched pages.
         */
        @Override
        public void onFinish() {
            super.onFinish();
            showRequestProgress(false);
            showInterstitial();
            rotateAd();
        }

        /**
         * A failure redraws the page the user was on before the step, using items already held.
         */
        @Override
        public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
            try {
                // Nothing came: undo the page change and show the page that is current again.
                undoStep();
                loadThumbnails();
                // error may be null here. Any exception from reading it is caught, but then
                // showRequestProgress(false) is skipped.
                LogUtils.logError(tag, "error:" + error.getMessage());
                showRequestProgress(false);
            } catch (Exception e) {
                LogUtils.printError(e);
            }
        }
    }

    /**
     * Every item fetched so far, in server order; page p occupies positions p * 6 to p * 6 + 5.
     */
    private ArrayList<ImageData> imageList = new ArrayList<>();

    /**
     * Fills each of the six slots only if the list holds an item for it. Slots past the end keep
     * the placeholder and a null tag from resetThumbnails, so tapping them does nothing.
     */
    private void loadThumbnails() {
        if (imageList.size() > 0) {
            // final so the image-loading listeners below can use it again for their retry.
            final int startIndex = pageIndex * pageSize;
            // The arrows are updated only when at least one item is held; with an empty list,
            // nothing in this method runs.
            updateArrows();
            if (imageList.size() > startIndex) {
                firstImage.setTag(imageList.get(startIndex));
                imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(), imageList.get(startIndex), imageSize, false), firstImage, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setLoader1Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setLoader1Visible(false);
                        // A failed load hides the loader and tries the same URL once more with no
                        // listener, so a second failure is neither reported nor retried.
                        imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(), imageList.get(startIndex), imageSize, false), firstImage);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setLoader1Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setLoader1Visible(false);
                    }
                });
            }
            // Slots 2 to 6 repeat the first slot's logic with an offset of 1 to 5 and their own
            // loader.
            if (imageList.size() > startIndex + 1) {
                secondImage.setTag(imageList.get(startIndex + 1));
                imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(), imageList.get(startIndex + 1), imageSize, false), secondImage, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setLoader2Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setLoader2Visible(false);
                        imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(), imageList.get(startIndex + 1), imageSize, false), secondImage);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setLoader2Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setLoader2Visible(false);
                    }
                });
            }
            if (imageList.size() > startIndex + 2) {
                thumbnail3.setTag(imageList.get(startIndex + 2));
                imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(), imageList.get(startIndex + 2), imageSize, false), thumbnail3, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setLoader3Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setLoader3Visible(false);
                        imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(), imageList.get(startIndex + 2), imageSize, false), thumbnail3);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setLoader3Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setLoader3Visible(false);
                    }
                });
            }
            if (imageList.size() > startIndex + 3) {
                thumbnail4.setTag(imageList.get(startIndex + 3));
                imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(), imageList.get(startIndex + 3), imageSize, false), thumbnail4, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setLoader4Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setLoader4Visible(false);
                        imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(), imageList.get(startIndex + 3), imageSize, false), thumbnail4);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setLoader4Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setLoader4Visible(false);
                    }
                });
            }
            if (imageList.size() > startIndex + 4) {
                thumbnail5.setTag(imageList.get(startIndex + 4));
                imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(), imageList.get(startIndex + 4), imageSize, false), thumbnail5, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setLoader5Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setLoader5Visible(false);
                        imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(), imageList.get(startIndex + 4), imageSize, false), thumbnail5);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setLoader5Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setLoader5Visible(false);
                    }
                });
            }
            if (imageList.size() > startIndex + 5) {
                thumbnail6.setTag(imageList.get(startIndex + 5));
                imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(), imageList.get(startIndex + 5), imageSize, false), thumbnail6, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setLoader6Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setLoader6Visible(false);
                        imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(), imageList.get(startIndex + 5), imageSize, false), thumbnail6);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setLoader6Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setLoader6Visible(false);
                    }
                });
            }
        }
    }

    /**
     * Puts the placeholder image in every slot, clears its tag and stops any pending load, then
     * hides all six loaders; any exception is logged and stops the remaining steps.
     */
    private void resetThumbnails() {
        try {
            firstImage.invalidate();
            firstImage.setImageResource(R.drawable.home_bg);
            firstImage.setTag(null);
            // Any image still loading into each view is cancelled after its tag is cleared.
            imageLoader.cancelDisplayTask(firstImage);

            secondImage.invalidate();
            secondImage.setImageResource(R.drawable.home_bg);
            secondImage.setTag(null);
            imageLoader.cancelDisplayTask(secondImage);

            thumbnail3.invalidate();
            thumbnail3.setImageResource(R.drawable.home_bg);
            thumbnail3.setTag(null);
            imageLoader.cancelDisplayTask(thumbnail3);

            thumbnail4.invalidate();
            thumbnail4.setImageResource(R.drawable.home_bg);
            thumbnail4.setTag(null);
            imageLoader.cancelDisplayTask(thumbnail4);

            thumbnail5.invalidate();
            thumbnail5.setImageResource(R.drawable.home_bg);
            thumbnail5.setTag(null);
            imageLoader.cancelDisplayTask(thumbnail5);

            thumbnail6.invalidate();
            thumbnail6.setImageResource(R.drawable.home_bg);
            thumbnail6.setTag(null);
            imageLoader.cancelDisplayTask(thumbnail6);
            setLoader1Visible(false);
            setLoader2Visible(false);
            setLoader3Visible(false);
            setLoader4Visible(false);
            setLoader5Visible(false);
            setLoader6Visible(false);
        } catch (Exception e) {
            LogUtils.printError(e);
        }
    }

    /**
     * The six loader setters map true to VISIBLE and false to GONE, so a hidden loader takes no
     * layout space.
     */
    public void setLoader1Visible(boolean loadVisibility) {
        if (loadVisibility) {
            loader1.setVisibility(View.VISIBLE);
        } else {
            loader1.setVisibility(View.GONE);
        }
    }

    public void setLoader2Visible(boolean loadVisibility) {
        if (loadVisibility) {
            loader2.setVisibility(View.VISIBLE);
        } else {
            loader2.setVisibility(View.GONE);
        }
    }

    public void setLoader3Visible(boolean loadVisibility) {
        if (loadVisibility) {
            loader3.setVisibility(View.VISIBLE);
        } else {
            loader3.setVisibility(View.GONE);
        }
    }

    public void setLoader4Visible(boolean loadVisibility) {
        if (loadVisibility) {
            loader4.setVisibility(View.VISIBLE);
        } else {
            loader4.setVisibility(View.GONE);
        }
    }

    public void setLoader5Visible(boolean loadVisibility) {
        if (loadVisibility) {
            loader5.setVisibility(View.VISIBLE);
        } else {
            loader5.setVisibility(View.GONE);
        }
    }

    public void setLoader6Visible(boolean loadVisibility) {
        if (loadVisibility) {
            loader6.setVisibility(View.VISIBLE);
        } else {
            loader6.setVisibility(View.GONE);
        }
    }

    /**
     * The application context must be a MyApplication; if the cast fails, the exception is logged
     * and nothing is stored.
     */
    public void saveToApplication(Context context, ArrayList<ImageData> imagelist, int count) {
        try {
            MyApplication application = ((MyApplication) context.getApplicationContext());
            application.setImageList(imagelist);
            application.setTotalCount(count);
        } catch (Exception e) {
            LogUtils.printError(e);
        }
    }

    /**
     * imageList is cleared and refilled from the application. If the cast fails after clear has
     * run, the list stays empty until the next sync.
     */
    public void loadFromApplication(Context context) {
        try {
            MyApplication application = ((MyApplication) context.getApplicationContext());
            imageList.clear();
            imageList.addAll(application.getImageList());
            totalCount = application.getTotalCount();
        } catch (Exception e) {
            LogUtils.printError(e);
        }
    }

    private void showRequestProgress(boolean isShow) {
        try {
            if (isShow) {
                // The dialog is created once on first use and reused; its loader color is set
                // again on each show.
                if (requestProgressDialog == null) {
                    requestProgressDialog = new MaterialProgressDialog(getActivity());
                }
                int color = Color.parseColor("#101010");
                requestProgressDialog.setLoaderColor(color);
                requestProgressDialog.run();
            } else {
                // Closing before any show does nothing, because the dialog is still null.
                if (requestProgressDialog != null) requestProgressDialog.ClosePD();
            }
        } catch (Exception e) {
            try {
                LogUtils.printError(e);
            } catch (Exception ex) {
                LogUtils.printError(ex);
            }
        }
    }

    //endregion

    OnClickListener imageClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Utils.isNetworkAvailable(getActivity())) {
                // The tag is the ImageData stored by loadThumbnails, or null for a cleared or
                // empty slot; without a network, taps do nothing.
                ImageData imageData = (ImageData) v.getTag();
                if (imageData != null) {
                    int index = 0;
                    // index is the position in the full list. For example, the third slot on
                    // page 1 gives 6 + 2 = 8. It is sent with totalCount to the detail screen.
                    int startIndex = pageIndex * pageSize;
                    if (v == firstImage) {
                        index = startIndex + 0;
                    } else if (v == secondImage) {
                        index = startIndex + 1;
                    } else if (v == thumbnail3) {
                        index = startIndex + 2;
                    } else if (v == thumbnail4) {
                        index = startIndex + 3;
                    } else if (v == thumbnail5) {
                        index = startIndex + 4;
                    } else if (v == thumbnail6) {
                        index = startIndex + 5;
                    }
                    openImageDetail(imageData, index);
                } else {
                    LogUtils.logError(tag, "No photo");
                }
            }
        }
    };

    /**
     * The item is passed as JSON text and its list position as a decimal string; a serialisation
     * error is logged and no screen opens.
     */
    private void openImageDetail(ImageData imageData, int index) {
        try {
            String data = new Gson().toJson(imageData);
            LogUtils.logError(tag, "Category::" + data);
            openDetails("" + index, "" + totalCount, data);
        } catch (Exception e) {
            LogUtils.printError(e);
        }
    }

    /**
     * The detail screen gets the list position, the total count, the item JSON and the handle flag
     * as string and boolean extras. Both start paths use request code 1254, so onActivityResult
     * handles the return the same way.
     */
    public void openDetails(String selectedIndex, String total, String data) {
        LogUtils.logError(tag, "Category::" + data);
        try {
            Intent intent = new Intent(getActivity(), ImageDetailsDashActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("start", selectedIndex);
            bundle.putString("total", total);
            bundle.putString("Category", data);
            bundle.putBoolean("isHandleimage", isHandleImage);
            intent.putExtras(bundle);
            // With a network the start goes through the ad helper; without one the screen is
            // started directly.
            if (Utils.isNetworkAvailable(getActivity())) {
                startActivityWithAd(getActivity(), intent, 1254);
            } else {
                startActivityForResult(intent, 1254);
            }
        } catch (Exception e) {
            LogUtils.printError(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The activity is recreated only when the detail screen returns result 1254; a new
            // instance starts from page 0 with an empty list and fetches it again.
            if (requestCode == 1254 && resultCode == 1254) {
                getActivity().recreate();
                return;
            }
            // Request code 111 recreates the activity whatever the result code is.
            if (requestCode == 111) {
                getActivity().recreate();
            }
        } catch (Exception e) {
            LogUtils.printError(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new receiver is created and registered on each start and unregistered in onStop, so at
        // most one is registered at a time.
        final IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        this.connectionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The stored "Internet_Connected" flag is compared with the current state, so only
                // a real change updates the flag, closes any open alert and recreates the
                // activity.
                if (Utils.getBoolean(getActivity(), "Internet_Connected", false) != Utils.isNetworkAvailable(getActivity())) {
                    Utils.putBoolean(getActivity(), "Internet_Connected", Utils.isNetworkAvailable(getActivity()));
                    if (alertHelper.isShowing()) {
                        alertHelper.dismiss();
                    }
                    getActivity().recreate();
                }
            }
        };
        registerReceiver(connectionReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The null check covers a stop that comes without an earlier onStart registration.
        if (connectionReceiver != null) {
            unregisterReceiver(connectionReceiver);
        }
    }
}
