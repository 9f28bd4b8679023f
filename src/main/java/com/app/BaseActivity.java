/*
 * Base FragmentActivity that creates an ImageLoader on creation and helps request runtime
 * permissions. requestPermissionWithRationale asks at once, unless Android says a rationale should
 * be shown; in that case an OK/Cancel dialog comes first, and only OK makes the request. The most
 * recent dialog is kept so that onStop can dismiss it if it is still showing.
 */
package com.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.ajscape.pixatoon.ui.UiFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.smartmob.cartoon.selfie.camera.R;

public class BaseActivity extends FragmentActivity {

        public ImageLoader imageLoader;
        private AlertDialog rationaleDialog;


        /**
         * Any subclass that skips this super call leaves imageLoader null.
         */
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                imageLoader = UiFactory.create(this.getHostActivity());
        }
        protected void onStop() {
                super.onStop();
                // Dismissing here keeps the dialog from staying on screen once the activity is no
                // longer visible.
                if(this.rationaleDialog != null && this.rationaleDialog.isShowing()) {
                        this.rationaleDialog.dismiss();
                }

        }

        protected void requestPermissionWithRationale(final String permission, String rationaleMessage, final int requestCode) {
                if(ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        // Cancel has a null listener, so it only closes the dialog and no request
                        // is made; a granted or denied request comes back through
                        // onRequestPermissionsResult with requestCode.
                        this.showAlertDialog(this.getString(R.string.permission_title_rationale), rationaleMessage, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                        ActivityCompat.requestPermissions(BaseActivity.this, new String[]{permission}, requestCode);
                                }
                        }, this.getString(R.string.label_ok), null, this.getString(R.string.label_cancel));
                } else {
                        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
                }

        }

        protected void showAlertDialog(String title, String message, DialogInterface.OnClickListener onPositiveButtonClickListener, String positiveText, DialogInterface.OnClickListener onNegativeButtonClickListener, String negativeText) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton(positiveText, onPositiveButtonClickListener);
                builder.setNegativeButton(negativeText, onNegativeButtonClickListener);
                // Each call replaces the stored dialog with the one just shown.
                this.rationaleDialog = builder.show();
        }

        /**
         * Used in onCreate to build the ImageLoader; an override changes which Activity UiFactory
         * receives.
         */
        public Activity getHostActivity() {
                return this;
        }
}
