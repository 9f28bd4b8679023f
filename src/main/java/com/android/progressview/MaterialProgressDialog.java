/*
 * Shows a title-less dialog whose transparent, non-dimming window holds an animated loading
 * indicator inflated from md_progress. The constructor builds the dialog and tints the indicator
 * with the loader colour. run() then shows the dialog and starts the animation, and ClosePD()
 * dismisses it and hides the animation. Each step logs and swallows its own exceptions, so a
 * failed constructor leaves pd or wheel null.
 */
package com.android.progressview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.utils.LogUtils;
import com.smartmob.cartoon.selfie.camera.R;

@SuppressLint("InflateParams")
public class MaterialProgressDialog extends Thread {
    private String TAG = "MaterialProgressDialog";
    private Dialog pd;
    private AVLoadingIndicatorView wheel;
    private View view;
    private Activity act;

    public MaterialProgressDialog(Activity act) {
        try {
            this.act = act;
            pd = new Dialog(this.act);
            pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            pd.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // The back button can cancel the dialog but taps outside it cannot;
            // setCancelableLoader changes only the back-button part later.
            pd.setCancelable(true);
            pd.setCanceledOnTouchOutside(false);
            // A null parent means layout params on the root of md_progress are not applied.
            view = this.act.getLayoutInflater().inflate(R.layout.md_progress, null);
            pd.setContentView(view);
            wheel = (AVLoadingIndicatorView) view.findViewById(R.id.progress_wheel);
            wheel.setIndicatorColor(this.act.getResources().getColor(R.color.loader));
        } catch (Exception e) {
            LogUtils.printError(e);
        }
    }

    public void setLoaderColor(int color) {
        wheel.setIndicatorColor(color);
    }

    public void setCancelableLoader(boolean cancelable) {
        try {
            if (pd != null)
                pd.setCancelable(cancelable);
        } catch (Exception e) {
            LogUtils.printError(e);
        }
    }

    public void run() {
        super.run();
        try {
            // Does nothing if the constructor failed before the dialog was created.
            if (pd != null) {
                pd.show();
                wheel.smoothToShow();
            }
        } catch (Exception e) {
            LogUtils.printError(e);
        }
    }

    public void ClosePD() {
        try {
            // The isShowing check means a second call, or one made before run(), does nothing.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
                wheel.smoothToHide();
            }
        } catch (Exception e) {
            LogUtils.printError(e);
        }
    }
}
