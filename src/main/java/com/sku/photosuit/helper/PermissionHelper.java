package com.sku.photosuit.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.android.utils.LogUtils;
import com.smartmob.cartoon.selfie.camera.R;

/**
 * The app's message dialogs. Each helper holds the dialog it showed last; showing a new one
 * closes the old one first.
 */
public class PermissionHelper {

    /**
     * The last dialog shown. show() dismisses it before replacing it, so at most one dialog from
     * this helper is open.
     */
    private AlertDialog dialog;

    public void showAlert(Activity activity, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        // With a null listener, OK only closes the dialog.
        builder.setPositiveButton(R.string.label_ok, null);
        show(activity, builder);
    }

    public void showMessage(Activity activity, String message) {
        // Back closes it, and OK leaves the screen open.
        showMessage(activity, message, true, false);
    }

    /**
     * cancelable lets back close the dialog; finishOnOk closes the screen when OK is pressed.
     */
    public void showMessage(final Activity activity, String message, boolean cancelable, final boolean finishOnOk) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        // With cancelable false, only OK can close the dialog.
        builder.setCancelable(cancelable);
        builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (finishOnOk) {
                    activity.finish();
                }
            }
        });
        show(activity, builder);
    }

    /**
     * mode 1 offers the update and lets the user go on; mode 2 requires it: the dialog cannot be
     * closed, and the screen closes once the update page is opened.
     */
    public void showUpdateDialog(final Activity activity, final int mode, final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.update_title);
        builder.setMessage(R.string.update_message);
        builder.setPositiveButton(R.string.label_update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                try {
                    // Starting the page can fail when no app handles the url. The failure is only
                    // logged, and in mode 2 the screen still closes.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    LogUtils.printError(e);
                }
                if (mode == 2) {
                    activity.finish();
                }
            }
        });
        // Any mode other than 2 behaves like mode 1.
        if (mode == 2) {
            builder.setCancelable(false);
        } else {
            builder.setNegativeButton(R.string.label_cancel, null);
        }
        show(activity, builder);
    }

    /**
     * After a permanent denial the system no longer asks, so the user is sent to the app's
     * settings page.
     */
    public void onPermissionDenied(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.permission_title_rationale);
        builder.setMessage(R.string.permission_denied_message);
        builder.setPositiveButton(R.string.label_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Opens this app's own details page in the system settings, where the permission
                // can be turned on.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.label_cancel, null);
        show(activity, builder);
    }

    public boolean isShowing() {
        // False before any dialog has been shown.
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * A finishing screen can no longer show a window, so nothing is shown then.
     */
    private void show(Activity activity, AlertDialog.Builder builder) {
        if (activity.isFinishing()) {
            return;
        }
        // The old dialog is closed only when a new one is about to be shown. A finishing screen
        // keeps whatever was already open.
        dismiss();
        // builder.show() creates and shows the dialog in one step. The result is kept for
        // isShowing and dismiss.
        dialog = builder.show();
    }
}
