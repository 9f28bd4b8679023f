/*
 * Shows the images returned by Utils.getDownloadedImages in pages of six thumbnails, with next and
 * previous buttons and a message when the list is empty. onCreate reads the caller's extras, binds
 * the views and queues loadImages on a Handler. The queued task refills imageList, then changePage
 * sets the page and showPage binds each slot to item currentPage * 6 + k through the image loader.
 * currentPage, totalImages and imageList are shared by the paging code and both click listeners,
 * and each thumbnail's tag holds the ImageData it shows. Tapping a filled thumbnail opens
 * ImageDetailsGalleryActivity, and its result recreates this activity so the list is read again.
 */
package com.app.wallpaper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.objects.ImageData;
import com.android.progressview.AVLoadingIndicatorView;
import com.android.utils.LogUtils;
import com.android.utils.ShareUtils;
import com.android.utils.Utils;
import com.app.LocalBaseActivity;
import com.google.gson.Gson;
import com.sku.photosuit.helper.PermissionHelper;
import com.sku.photosuit.api.ApiHelper;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.smartmob.cartoon.selfie.camera.R;

import java.util.ArrayList;

public class MyGalleryActivity extends LocalBaseActivity {

    /**
     * Tag for every LogUtils call in this class, taken from the runtime class name.
     */
    private String logTag = getClass().getSimpleName();
    //Helper
    private PermissionHelper alertHelper = new PermissionHelper();

    //Thumbnail size
    private int thumbnailSize = 720;

    //Handler
    private Handler loadHandler = new Handler();

    // view
    protected LinearLayout dashboardLayout;

    //view
    private ImageView nextIcon;
    /**
     * The two icons are only tinted to show whether paging is possible; the clicks go to the
     * FrameLayouts that wrap them.
     */
    private ImageView previousIcon;
    /**
     * Compared by identity in navClickListener to tell next from previous, so the same listener
     * object serves both buttons.
     */
    private FrameLayout nextButton;
    private FrameLayout previousButton;

    /**
     * Six fixed slots make one page; slot k shows imageList item currentPage * itemsPerPage + (k -
     * 1), and its tag carries that ImageData or null when the slot is empty.
     */
    private ImageView thumbnail1;
    private ImageView thumbnail2;
    private ImageView thumbnail3;
    private ImageView thumbnail4;
    private ImageView thumbnail5;
    private ImageView thumbnail6;

    /**
     * Each progress bar belongs to the thumbnail with the same number and is shown only while that
     * slot's load is running.
     */
    private AVLoadingIndicatorView progressBar1;
    private AVLoadingIndicatorView progressBar2;
    private AVLoadingIndicatorView progressBar3;
    private AVLoadingIndicatorView progressBar4;
    private AVLoadingIndicatorView progressBar5;
    private AVLoadingIndicatorView progressBar6;

    /**
     * Shown only while imageList is empty after a load; see updateEmptyState.
     */
    private TextView noMediaText;

    //data array
    private ArrayList<ImageData> imageList = new ArrayList<>();
    //flag handle image
    boolean handleImage = false;

    //requested action
    String intentAction = Intent.ACTION_PICK;

    /**
     * Order matters here: extras are read first, and dashboardLayout must be looked up before
     * initViews, because initViews calls applyColors, which sets its background.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_my_gallery);

        //Read options passed by the caller
        readIntentExtras();

        dashboardLayout = (LinearLayout) findViewById(R.id.lay_dashboard);

        // Replaces the 720 default with the size from ShareUtils; this value is passed to
        // ApiHelper.getImageUrl for every thumbnail request.
        thumbnailSize = ShareUtils.getThumbnailSize(getActivity());
        initViews();

        // The banner is requested only when a network is available.
        if (Utils.isNetworkAvailable(getActivity())) {
            showBannerAd(R.id.adLayout);
        }
    }

    /**
     * Binds all views, starts with every progress bar hidden, and ends by queuing the first load.
     */
    private void initViews() {
        noMediaText = (TextView) findViewById(R.id.imgNoMedia);
        noMediaText.setBackgroundResource(R.drawable.bg_white);
        noMediaText.setText(R.string.no_download);
        noMediaText.setTextColor(getResources().getColor(R.color.colorAccent));
        // Hidden until updateEmptyState finds the loaded list empty.
        noMediaText.setVisibility(View.GONE);


        TextView titleText = (TextView) findViewById(R.id.txt_title);
        titleText.setText(R.string.title_downloaded);

        nextIcon = (ImageView) findViewById(R.id.img_next);
        nextButton = (FrameLayout) findViewById(R.id.frm_next);
        // Next and previous share navClickListener, which checks which view was clicked.
        nextButton.setOnClickListener(navClickListener);

        previousIcon = (ImageView) findViewById(R.id.img_previous);
        previousButton = (FrameLayout) findViewById(R.id.frm_previous);
        previousButton.setOnClickListener(navClickListener);

        thumbnail1 = (ImageView) findViewById(R.id.image01);
        // All six thumbnails share thumbClickListener, which works out the list index from which
        // view was tapped.
        thumbnail1.setOnClickListener(thumbClickListener);

        thumbnail2 = (ImageView) findViewById(R.id.image02);
        thumbnail2.setOnClickListener(thumbClickListener);

        thumbnail3 = (ImageView) findViewById(R.id.image03);
        thumbnail3.setOnClickListener(thumbClickListener);

        thumbnail4 = (ImageView) findViewById(R.id.image04);
        thumbnail4.setOnClickListener(thumbClickListener);

        thumbnail5 = (ImageView) findViewById(R.id.image05);
        thumbnail5.setOnClickListener(thumbClickListener);

        thumbnail6 = (ImageView) findViewById(R.id.image06);
        thumbnail6.setOnClickListener(thumbClickListener);

        progressBar1 = (AVLoadingIndicatorView) findViewById(R.id.progressBar01);
        progressBar1.setIndicatorStroke(5);
        progressBar1.setVisibility(View.GONE);

        progressBar2 = (AVLoadingIndicatorView) findViewById(R.id.progressBar02);
        progressBar2.setIndicatorStroke(5);
        progressBar2.setVisibility(View.GONE);

        progressBar3 = (AVLoadingIndicatorView) findViewById(R.id.progressBar03);
        progressBar3.setIndicatorStroke(5);
        progressBar3.setVisibility(View.GONE);

        progressBar4 = (AVLoadingIndicatorView) findViewById(R.id.progressBar04);
        progressBar4.setIndicatorStroke(5);
        progressBar4.setVisibility(View.GONE);

        progressBar5 = (AVLoadingIndicatorView) findViewById(R.id.progressBar05);
        progressBar5.setIndicatorStroke(5);
        progressBar5.setVisibility(View.GONE);

        progressBar6 = (AVLoadingIndicatorView) findViewById(R.id.progressBar06);
        progressBar6.setIndicatorStroke(5);
        progressBar6.setVisibility(View.GONE);

        applyColors();
        // -2 matches none of the branches in changePage, so currentPage stays at its starting 0
        // and the page is simply shown.
        loadImages(-2);
    }

    /**
     * Takes optional extras from the launching intent; a missing intent or extras bundle leaves
     * both defaults in place.
     */
    private void readIntentExtras() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            Intent intent = getIntent();

            // handleImage is forwarded unchanged to the details screen in openDetailsScreen.
            if (intent.hasExtra("isHandleimage")) {
                handleImage = intent.getBooleanExtra("isHandleimage", false);
            }

            if (intent.hasExtra("action")) {
                intentAction = intent.getStringExtra("action");
            }
        }
    }

    /**
     * Makes onResume apply the colors only on the first resume, so later resumes keep the tint
     * that paging set on the nav icons.
     */
    private boolean colorApplied = false;

    /**
     * The MULTIPLY filter with white leaves the icon's own colors unchanged; it is the "enabled"
     * look, and disable*Button swaps in a dark grey to dim it.
     */
    public void applyColors() {
        int color = Color.parseColor("#FFFFFF");
        dashboardLayout.setBackgroundColor(color);
        nextIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        previousIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // applyColors already ran from initViews; the flag limits this second call to one time per
        // activity instance.
        if (!colorApplied) {
            colorApplied = true;
            applyColors();
        }
    }

    //Load image data
    public void loadImages(final int pageDirection) {

        // Posting defers the load to a later turn of the looper; a no-argument Handler uses the
        // looper of the thread that built the activity, so the runnable may touch views.
        loadHandler.post(new Runnable() {
            @Override
            public void run() {
                // The list is cleared before the permission check, so without storage permission
                // it stays empty, no page is shown and updateEmptyState is not called.
                imageList.clear();

                if (hasStoragePermission()) {
                    imageList.addAll(Utils.getDownloadedImages());
                    // changePage must run before updateEmptyState; both read the freshly filled
                    // imageList.
                    changePage(pageDirection);
                    updateEmptyState();
                }
            }

        });
    }

    /**
     * Switches the no-media message by list size, changing visibility only when the current state
     * differs.
     */
    private void updateEmptyState() {
        LogUtils.logError(logTag, "imageData:" + imageList.size());
        if (imageList != null && imageList.isEmpty()) {
            if (noMediaText.getVisibility() == View.GONE) {
                noMediaText.setVisibility(View.VISIBLE);
            }
        }else{
            if (noMediaText.getVisibility() == View.VISIBLE) {
                noMediaText.setVisibility(View.GONE);
            }
        }
    }

    //Paging


    private int itemsPerPage = 6;
    /**
     * Zero-based page index; changed only by changePage and set back to 0 when the activity is
     * recreated.
     */
    private int currentPage = 0;
    /**
     * Copied from imageList.size() in showPage only when the list is non-empty, so after an empty
     * load it keeps its previous value.
     */
    private int totalImages = 0;

    /**
     * change the current page and show it
     *
     * @param pageDirection
     *            1 next, -1 previous, 0 first page, 2 go back if the current page is empty
     */
    public void changePage(int pageDirection) {
        // Any exception while paging is logged and swallowed, leaving the slots in their reset
        // state.
        try {
            // Slots are cleared before the page changes, so leftovers from the last page never
            // show on the new one.
            resetThumbnails();

            if (pageDirection == 1) {
                currentPage++;
            } else if (pageDirection == -1) {
                currentPage--;
            } else if (pageDirection == 0) {
                currentPage = 0;
            } else if (pageDirection == 2) {
                // For 12 images on page 2, start is 12, which is not below 12, so the previous
                // button is clicked; that click runs navClickListener, which may itself call
                // changePage(-1) before this call goes on to showPage.
                if (imageList.size() > 0) {
                    int start = currentPage * itemsPerPage;
                    LogUtils.logError(logTag, "imageData.size():"+imageList.size());
                    LogUtils.logError(logTag, "start:"+start);
                    if (imageList.size() > start) {
                        LogUtils.logError(logTag, "No Need previous click");
                    }else{
                        LogUtils.logError(logTag, "Need previous click");
                        //goto previous page
                        previousButton.performClick();
                    }
                }
            }
            // Runs for every direction, including -2 and 2, so the current page is always redrawn.
            showPage();
        } catch (Exception e) {
            LogUtils.printError(e);
        }
    }

    /**
     * show the thumbnails of the current page and set Next and previous indicator
     */
    private void showPage() {

        // With an empty list nothing is bound, and the slots keep the placeholders that
        // resetThumbnails set.
        int size = imageList.size();
        if (size > 0) {
            totalImages = size;
            LogUtils.logError(logTag, "total images :" + totalImages);
            // First list index on this page: page 2 gives start 12, so slots 1 to 6 map to items
            // 12 to 17.
            final int start = currentPage * itemsPerPage;

            // Only dims buttons; they are turned back on in navClickListener.
            updateNavigationState();

            // Each slot is filled only if its index exists: with 14 images on page 2, slots 1 and
            // 2 show items 12 and 13, and slots 3 to 6 stay as placeholders.
            if (imageList.size() > start) {
                // The tag is set before loading so a tap works even while the image is still
                // loading.
                thumbnail1.setTag(imageList.get(start));
                imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(),imageList.get(start), thumbnailSize, true), thumbnail1, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        setProgress1Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        setProgress1Visible(false);
                        // On failure the same URL is requested once more without a listener, so
                        // this retry cannot trigger further retries or move the progress bar.
                        imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(),imageList.get(start), thumbnailSize, true), thumbnail1);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        setProgress1Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setProgress1Visible(false);
                    }
                });

            }

            // Slots 2 to 6 repeat the slot 1 pattern with offsets 1 to 5 and their own progress
            // bar.
            if (imageList.size() > start + 1) {
                thumbnail2.setTag(imageList.get(start + 1));
                imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(),imageList.get(start+1), thumbnailSize, true), thumbnail2, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        setProgress2Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        setProgress2Visible(false);
                        imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(),imageList.get(start+1), thumbnailSize, true), thumbnail2);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        setProgress2Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setProgress2Visible(false);
                    }
                });
            }

            if (imageList.size() > start + 2) {
                thumbnail3.setTag(imageList.get(start + 2));
                imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(),imageList.get(start+2), thumbnailSize, true), thumbnail3, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        setProgress3Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        setProgress3Visible(false);
                        imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(),imageList.get(start+2), thumbnailSize, true), thumbnail3);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        setProgress3Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setProgress3Visible(false);
                    }
                });
            }

            if (imageList.size() > start + 3) {
                thumbnail4.setTag(imageList.get(start + 3));
                imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(),imageList.get(start+3), thumbnailSize, true), thumbnail4, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        setProgress4Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        setProgress4Visible(false);
                        imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(),imageList.get(start+3), thumbnailSize, true), thumbnail4);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        setProgress4Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setProgress4Visible(false);
                    }
                });
            }

            if (imageList.size() > start + 4) {
                thumbnail5.setTag(imageList.get(start + 4));
                imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(),imageList.get(start+4), thumbnailSize, true), thumbnail5, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        setProgress5Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        setProgress5Visible(false);
                        imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(),imageList.get(start+4), thumbnailSize, true), thumbnail5);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        setProgress5Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setProgress5Visible(false);
                    }
                });
            }

            if (imageList.size() > start + 5) {
                thumbnail6.setTag(imageList.get(start + 5));
                imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(),imageList.get(start+5), thumbnailSize, true), thumbnail6, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        setProgress6Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        setProgress6Visible(false);
                        imageLoader.displayImage(ApiHelper.getImageUrl(getActivity(),imageList.get(start+5), thumbnailSize, true), thumbnail6);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        setProgress6Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setProgress6Visible(false);
                    }
                });
            }

        }

    }

    /** Remove image from ImageViews*/
    private void resetThumbnails() {
        // Sets each slot to the placeholder drawable, clears its tag so thumbClickListener ignores
        // it, and cancels its pending loader task so a slow load from the old page does not land
        // after the page change.
        try {
            thumbnail1.invalidate();
            thumbnail1.setImageResource(R.drawable.home_bg);
            thumbnail1.setTag(null);
            imageLoader.cancelDisplayTask(thumbnail1);

            thumbnail2.invalidate();
            thumbnail2.setImageResource(R.drawable.home_bg);
            thumbnail2.setTag(null);
            imageLoader.cancelDisplayTask(thumbnail2);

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

            // clear progress
            setProgress1Visible(false);
            // All six progress bars are hidden, since their loads were just cancelled.
            setProgress2Visible(false);
            setProgress3Visible(false);
            setProgress4Visible(false);
            setProgress5Visible(false);
            setProgress6Visible(false);
        } catch (Exception e) {
            LogUtils.printError(e);
        }
    }

    /**
     * VISIBLE or GONE for slot 1's indicator; GONE also frees its layout space. The five methods
     * below do the same for slots 2 to 6.
     */
    public void setProgress1Visible(boolean visible) {
        if (visible) {
            progressBar1.setVisibility(View.VISIBLE);
        } else {
            progressBar1.setVisibility(View.GONE);
        }
    }

    public void setProgress2Visible(boolean visible) {
        if (visible) {
            progressBar2.setVisibility(View.VISIBLE);
        } else {
            progressBar2.setVisibility(View.GONE);
        }
    }

    public void setProgress3Visible(boolean visible) {
        if (visible) {
            progressBar3.setVisibility(View.VISIBLE);
        } else {
            progressBar3.setVisibility(View.GONE);
        }
    }

    public void setProgress4Visible(boolean visible) {
        if (visible) {
            progressBar4.setVisibility(View.VISIBLE);
        } else {
            progressBar4.setVisibility(View.GONE);
        }
    }

    public void setProgress5Visible(boolean visible) {
        if (visible) {
            progressBar5.setVisibility(View.VISIBLE);
        } else {
            progressBar5.setVisibility(View.GONE);
        }
    }

    public void setProgress6Visible(boolean visible) {
        if (visible) {
            progressBar6.setVisibility(View.VISIBLE);
        } else {
            progressBar6.setVisibility(View.GONE);
        }
    }

    /** Navigation Button Click Event*/
    View.OnClickListener navClickListener = new View.OnClickListener() {
        // Needs a network and at least one loaded image; otherwise it shows an alert or only logs,
        // and the page does not change.
        @Override
        public void onClick(View view) {

            if (!Utils.isNetworkAvailable(getActivity())) {
                alertHelper.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                return;
            }

            if (totalImages != 0) {
                if (view == nextButton) {
                    LogUtils.logError(logTag, "page number:" + totalImages / itemsPerPage);
                    // totalImages / itemsPerPage is the index of the last page, for example 14 / 6
                    // = 2, so pages 0 to 2 exist.
                    if (currentPage == (totalImages / itemsPerPage)) {
                        disableNextButton();
                    } else {
                        // Integer division overcounts by one when the count divides evenly: with
                        // 12 images on page 1, 12 / 6 = 2 is not the current page, but start = 12
                        // equals the size, so next is dimmed instead of opening an empty page.
                        int start = (currentPage + 1) * itemsPerPage;
                        if (imageList.size() == start) {
                            disableNextButton();
                        } else {
                            enableNextButton();
                            enablePreviousButton();
                            changePage(1);
                            // Every successful page turn also requests an interstitial and rotates
                            // the banner.
                            showInterstitial();
                            rotateAd();
                        }
                    }
                } else if (view == previousButton) {
                    // On page 0 there is nothing earlier, so the button is only dimmed.
                    if (currentPage == 0) {
                        disablePreviousButton();
                    } else {
                        enableNextButton();
                        enablePreviousButton();
                        changePage(-1);
                        showInterstitial();
                        rotateAd();
                    }
                }
            } else
                LogUtils.logError(logTag, "total page is " + totalImages);
        }
    };

    /**
     * set navigation icon according to current page
     */
    private void updateNavigationState() {
        // disable next button when current page is last page
        if (currentPage == (totalImages / itemsPerPage)) {
            // Same last-page rule as navClickListener: with 14 images, page 2 dims next; with 12
            // images, page 1 is not caught here, and the click handler dims it instead.
            disableNextButton();
        }
        // disable previous button when current page is first page
        if (currentPage == 0) {
            disablePreviousButton();
        }
    }

    /**
     * Dark grey MULTIPLY tint dims the icon; enableNextButton restores white, which leaves its
     * colors unchanged.
     */
    private void disableNextButton() {
        int color = Color.parseColor("#424242");
        nextIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    private void enableNextButton() {
        int color = Color.parseColor("#FFFFFF");
        nextIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    private void disablePreviousButton() {
        int color = Color.parseColor("#424242");
        previousIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    private void enablePreviousButton() {
        int color = Color.parseColor("#FFFFFF");
        previousIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    //For details
    View.OnClickListener thumbClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // A null tag means an empty slot or a reset that has not been refilled, so the tap is
            // only logged.
            ImageData photoData = (ImageData) view.getTag();
            if (photoData != null) {
                //Index of the tapped image in the whole list
                int start = currentPage * itemsPerPage;
                if (view == thumbnail1) {

                } else if (view == thumbnail2) {
                    start++;
                } else if (view == thumbnail3) {
                    start += 2;
                } else if (view == thumbnail4) {
                    start += 3;
                } else if (view == thumbnail5) {
                    start += 4;
                } else if (view == thumbnail6) {
                    start += 5;
                }
                // Index in the whole list: on page 2 (start 12), thumbnail3 adds 2 to give item
                // 14.
                openDetails(photoData, start);
            } else {
                LogUtils.logError(logTag, "No photo");
            }
        }
    };

    /**
     * Serializes the tapped item with Gson and hands it on as text; any serialization or launch
     * error is logged and swallowed.
     */
    private void openDetails(ImageData imageData, int start) {
        try {
            Gson gson = new Gson();
            String json = gson.toJson(imageData);
            LogUtils.logError(logTag, "Category::" + json);
            // Position and total are passed as strings, and total is totalImages from the last
            // non-empty showPage.
            openDetailsScreen("" + start, "" + totalImages, json);
        } catch (Exception e) {
            LogUtils.printError(e);
        }
    }

    /**
     * Builds the details intent from the bundle keys "start", "total", "Category" and
     * "isHandleimage"; the details screen must read the same keys.
     */
    public void openDetailsScreen(String position, String total, String imageJson) {
        try {
            Intent intent = new Intent(getActivity(), ImageDetailsGalleryActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("start", position);
            bundle.putString("total", total);
            bundle.putString("Category", imageJson);
            // Passes on the flag read in readIntentExtras, defaulting to false.
            bundle.putBoolean("isHandleimage", handleImage);
            intent.putExtras(bundle);

            //Launch intent
            if (Utils.isNetworkAvailable(getActivity())) {
                // Both branches use request code 1254, which onActivityResult checks.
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
        // Recreation runs for any result code; the new instance reloads the list and starts again
        // at page 0, since currentPage is a field that is set up again.
        if (requestCode == 1254) {
            try {
                getActivity().recreate();
            } catch (Exception e) {
                LogUtils.printError(e);
            }
        }
    }

}
