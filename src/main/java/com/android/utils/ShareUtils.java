package com.android.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;

import com.smartmob.cartoon.selfie.camera.R;

import java.io.File;

/**
 * Store pages, sharing and screen sizes.
 */
public class ShareUtils {

    /* Devices that get test ads; set these to your own device ids. */
    public static final String TEST_DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    public static final String SECOND_TEST_DEVICE_ID = "YOUR_SECOND_TEST_DEVICE_ID";
    public static final String THIRD_TEST_DEVICE_ID = "YOUR_THIRD_TEST_DEVICE_ID";

    /**
     * Opens the app's page in the store app, or in the browser when no store app is installed.
     */
    public static void openStorePage(Activity activity, String packageName) {
        openMarket(activity, "market://details?id=" + packageName,
                "https://play.google.com/store/apps/details?id=" + packageName);
    }

    /**
     * Opens the developer's list of apps in the store.
     */
    public static void openMoreApps(Activity activity) {
        // Encoding keeps spaces and symbols in the name from breaking the query; a space becomes
        // %20.
        String developer = Uri.encode(activity.getString(R.string.developer_name));
        openMarket(activity, "market://search?q=pub:" + developer,
                "https://play.google.com/store/search?q=pub:" + developer);
    }

    public static void rateApp(Activity activity) {
        openStorePage(activity, activity.getPackageName());
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        // A chooser lets the user pick the target app every time.
        activity.startActivity(Intent.createChooser(intent, "Share via"));
    }

    /**
     * Shares the image file through the app's FileProvider; name goes as the subject.
     */
    public static void shareImage(Activity activity, String path, String name) {
        try {
            // The authority must match the provider MainActivity uses. A path outside the
            // provider's roots makes getUriForFile throw, which the catch below logs, and nothing
            // is shared.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(path));
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, name);
            // Without this grant the receiving app cannot open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(intent, "Share via"));
        } catch (Exception e) {
            LogUtils.printError(e);
        }
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * Half the screen width: thumbnails sit two to a row.
     */
    public static int getThumbnailSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Integer division drops an odd pixel: 1081 gives 540.
        return metrics.widthPixels / 2;
    }

    private static void openMarket(Activity activity, String marketUrl, String webUrl) {
        try {
            // Only a missing store app is caught; the browser intent below is not guarded.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
        }
    }
}
