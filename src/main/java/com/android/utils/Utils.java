package com.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.objects.FrameData;
import com.android.objects.ImageData;
import com.smartmob.cartoon.selfie.camera.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Preferences live in the default SharedPreferences. The app's folders are under Pictures on the
 * external storage: saved works in CartoonSelfieCamera/MyWorks, downloaded images in
 * CartoonSelfieCamera/Downloads, camera captures in CartoonSelfieCamera/Camera.
 */
public class Utils {

    /**
     * All three folders hang under this name. Changing it leaves existing works and downloads out
     * of the lists.
     */
    private static final String FOLDER_NAME = "CartoonSelfieCamera";

    /* Preferences */

    public static String getString(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply writes in the background, but a following get in the same process already sees the
        // new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    /* Device */

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null; that counts as no network.
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.printError(e);
        }
        // 0 when the package info cannot be read.
        return 0;
    }

    /**
     * Counts the installed apps that are not part of the system image.
     */
    public static int getUserAppCount(Context context) {
        int count = 0;
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            // FLAG_SYSTEM is also set on updated system apps, so those are not counted.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                count++;
            }
        }
        return count;
    }

    /* Sizes in bytes: free counts blocks reserved for the system, available does not. */

    public static long getInternalFreeMemory() {
        return new StatFs(Environment.getDataDirectory().getPath()).getFreeBytes();
    }

    public static long getInternalAvailableMemory() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    public static long getExternalFreeMemory() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getFreeBytes();
    }

    public static long getExternalAvailableMemory() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
    }

    /* Screens */

    public static void showMessage(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A home menu tap leaves the crop settings, so the keyboard opened by their text fields is
     * closed.
     */
    public static void handleMenuClick(Activity activity) {
        View focused = activity.getCurrentFocus();
        if (focused != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hiding needs the focused view's window token; with no focus there is no keyboard to
            // close.
            manager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    public static Context getDialogContext(Activity activity) {
        return activity;
    }

    public static Typeface getTitleTypeface(Context context) {
        return Typeface.DEFAULT_BOLD;
    }

    public static Typeface getTextTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    /* Dates */

    public static String formatDate(long millis, String pattern) {
        // A fixed locale keeps digits and month names the same on every device, so stored dates
        // parse back.
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(millis));
    }

    /**
     * Returns the date unchanged when it does not match fromPattern.
     */
    public static String convertDateFormat(String date, String fromPattern, String toPattern) {
        try {
            Date parsed = new SimpleDateFormat(fromPattern, Locale.ENGLISH).parse(date);
            return new SimpleDateFormat(toPattern, Locale.ENGLISH).format(parsed);
        } catch (Exception e) {
            LogUtils.printError(e);
        }
        return date;
    }

    /**
     * Days from startDate to endDate, both yyyy-MM-dd; 0 when either cannot be read.
     */
    public static int getDayDifference(String startDate, String endDate) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            // UTC has no daylight saving shifts, so whole days stay whole.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            long difference = format.parse(endDate).getTime() - format.parse(startDate).getTime();
            // toDays truncates toward zero. An endDate before startDate gives a negative count.
            return (int) TimeUnit.MILLISECONDS.toDays(difference);
        } catch (Exception e) {
            LogUtils.printError(e);
        }
        return 0;
    }

    public static <T> List<T> shuffleList(List<T> list) {
        // Shuffles in place; the returned list is the one passed in.
        Collections.shuffle(list);
        return list;
    }

    /* Ads */

    public static boolean isAdViewDisabled(Context context) {
        return getBoolean(context, AdConstants.disableAdKey, false);
    }

    /**
     * Ads show unless the server disabled them, and only once show_ad_after_days days have passed
     * since last_user_ad_update_date, the first launch.
     */
    public static boolean isAdsEnabled(Context context) {
        if (isAdViewDisabled(context)) {
            return false;
        }
        // Stored as dd-MM-yyyy and converted to yyyy-MM-dd, the only pattern getDayDifference
        // reads.
        String firstDate = getString(context, "last_user_ad_update_date", "");
        int days = 0;
        // An unset date counts as today.
        if (firstDate.length() != 0) {
            String today = formatDate(new Date().getTime(), "dd-MM-yyyy");
            days = getDayDifference(convertDateFormat(firstDate, "dd-MM-yyyy", "yyyy-MM-dd"),
                    convertDateFormat(today, "dd-MM-yyyy", "yyyy-MM-dd"));
        }
        // With the default of 0, ads show from the first day. A stored date that fails to parse
        // gives 0 days, so ads then wait whenever show_ad_after_days is above 0.
        return days >= getInt(context, "show_ad_after_days", 0);
    }

    /**
     * No purchase code exists and nothing records a purchase, so the user is never premium.
     */
    public static boolean isPremium(Context context) {
        return false;
    }

    /**
     * No purchase code exists and nothing records a purchase, so ads are never removed.
     */
    public static boolean isAdRemoved(Context context) {
        return false;
    }

    /**
     * 1 for Google, 2 for Facebook, drawn in the proportion google_ad_ratio : facebook_ad_ratio.
     * Google when both ratios are 0.
     */
    public static int getRandomAd(Context context) {
        // The defaults 100 : 0 mean Google only until ratios are stored; negative ratios count as
        // 0.
        int google = Math.max(0, getInt(context, "google_ad_ratio", 100));
        int facebook = Math.max(0, getInt(context, "facebook_ad_ratio", 0));
        if (google + facebook == 0) {
            return 1;
        }
        // nextInt(n) is uniform over 0..n-1. With 70 : 30, the values 0..69 pick Google and 70..99
        // pick Facebook.
        return new Random().nextInt(google + facebook) < google ? 1 : 2;
    }

    /**
     * Counts ad-eligible actions in Common_Counter; SplashActivity sets it back to 0 at each home
     * menu tap.
     */
    public static void updateAdCounter(Context context) {
        increase(context, "Common_Counter");
    }

    public static void increaseInterstitialCount(Context context) {
        increase(context, "interstitial_count");
    }

    public static boolean canShowInterstitial(Context context) {
        // Without a stored position, every 7th count is due.
        return isDue(context, "interstitial_count", getInt(context, "interstitial_position", 7));
    }

    public static void increaseRotateCount(Context context) {
        increase(context, "rotate_count");
    }

    public static boolean canShowRotateAd(Context context) {
        return isDue(context, "rotate_count", getInt(context, "rotate_position", 3));
    }

    public static void increaseStartActivityCount(Context context) {
        increase(context, "direct_count");
    }

    public static boolean canShowStartActivityAd(Context context) {
        return isDue(context, "direct_count", getInt(context, "direct_position", 5));
    }

    public static void resetStartActivityCount(Context context) {
        // A count of 0 is itself due (0 % position is 0), so the next canShowStartActivityAd after
        // a reset is true.
        putInt(context, "direct_count", 0);
    }

    private static void increase(Context context, String key) {
        // An unset key starts from 0, so the first increase stores 1.
        putInt(context, key, getInt(context, key, 0) + 1);
    }

    /**
     * True on every position-th count; never when the position is 0 or less.
     */
    private static boolean isDue(Context context, String countKey, int position) {
        // Counts 0, 3, 6 and so on are due when position is 3.
        return position > 0 && getInt(context, countKey, 0) % position == 0;
    }

    /* Storage */

    private static File getAppDirectory(String name) {
        // Built on the storage root, the root the FileProvider's external-path shares files from.
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/" + FOLDER_NAME + "/" + name);
    }

    /**
     * Makes the works and download folders. A failure is only reported when showError is set.
     */
    public static void prepareStorage(Activity activity, boolean showError) {
        File works = getAppDirectory("MyWorks");
        File downloads = getAppDirectory("Downloads");
        // The download folder is not attempted once the works folder fails.
        boolean ready = (works.isDirectory() || works.mkdirs()) && (downloads.isDirectory() || downloads.mkdirs());
        if (!ready && showError) {
            showMessage(activity, activity.getString(R.string.toast_unexpected_error));
        }
    }

    /**
     * The folder of saved works, made when missing.
     */
    public static File getWorksDirectory() {
        File directory = getAppDirectory("MyWorks");
        if (!directory.isDirectory()) {
            // The mkdirs result is not checked; a failure surfaces when a file is written into the
            // folder.
            directory.mkdirs();
        }
        return directory;
    }

    /**
     * The saved works by file name, last first; works are named by their save time, so the newest
     * comes first.
     */
    public static ArrayList<FrameData> getSavedFrames() {
        ArrayList<FrameData> frames = new ArrayList<>();
        List<File> files = listFiles(getWorksDirectory());
        // listFiles sorts by name ascending, and reversing puts the last name first. Names built
        // from currentTimeMillis sort by time while the millisecond counts have the same number of
        // digits.
        Collections.reverse(files);
        for (File file : files) {
            FrameData frame = new FrameData();
            frame.path = file.getAbsolutePath();
            frames.add(frame);
        }
        return frames;
    }

    /**
     * A new empty file for a camera capture.
     */
    public static File createImageFile() throws IOException {
        File directory = getAppDirectory("Camera");
        // isDirectory is checked first because mkdirs returns false for a folder that already
        // exists.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create " + directory);
        }
        // Names have one-second resolution. Two captures in the same second share a name, and
        // createNewFile then leaves the existing file in place.
        File file = new File(directory, "IMG_" + formatDate(new Date().getTime(), "yyyyMMdd_HHmmss") + ".jpg");
        file.createNewFile();
        return file;
    }

    /**
     * The download folder's path; with create set it is made when missing, and "" is returned
     * when that fails.
     */
    public static String getDownloadDirectory(Context context, boolean create) {
        File directory = getAppDirectory("Downloads");
        if (create && !directory.isDirectory() && !directory.mkdirs()) {
            return "";
        }
        return directory.getAbsolutePath();
    }

    /**
     * A downloaded image is the file named by its id in the download folder.
     */
    public static boolean isImageDownloaded(Context context, String id) {
        // With create false the folder may be missing; isFile is then simply false.
        return new File(getDownloadDirectory(context, false), id).isFile();
    }

    /**
     * The downloaded file's path, or null when it is not on disk.
     */
    public static String getDownloadedImagePath(Context context, String id) {
        File file = new File(getDownloadDirectory(context, false), id);
        return file.isFile() ? file.getAbsolutePath() : null;
    }

    /**
     * The downloaded images by file name; each file name is the image's id and file.
     */
    public static ArrayList<ImageData> getDownloadedImages() {
        ArrayList<ImageData> images = new ArrayList<>();
        for (File file : listFiles(getAppDirectory("Downloads"))) {
            ImageData image = new ImageData();
            image.id = file.getName();
            image.file = file.getName();
            image.sdcardPath = file.getAbsolutePath();
            images.add(image);
        }
        return images;
    }

    /**
     * Deletes the file and lets the media scanner drop it.
     */
    public static void deleteImageFile(Context context, File file) {
        // The scanner is told only when the file was really deleted.
        if (file.delete()) {
            scanMediaFile(context, file);
        }
    }

    public static void scanMediaFile(Context context, File file) {
        // A null MIME type list lets the scanner infer the type; the null callback means no
        // completion notice.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    /**
     * The folder's visible files sorted by name; empty when the folder is missing.
     */
    private static List<File> listFiles(File directory) {
        List<File> result = new ArrayList<>();
        // listFiles returns null when the folder is missing or cannot be read.
        File[] files = directory.listFiles();
        if (files != null) {
            // File ordering compares path strings, case-sensitively on Android.
            Arrays.sort(files);
            for (File file : files) {
                // Subfolders and dot files such as .nomedia are left out.
                if (file.isFile() && !file.getName().startsWith(".")) {
                    result.add(file);
                }
            }
        }
        return result;
    }
}
