/*
 * Screen that previews an image from its intent URI, copies that file into the public Downloads
 * folder and then opens MainActivity with the extra flag "Gallry". The copy's full path is saved
 * in the IMG_PATH shared preferences under IMG_NAME before any bytes are written. If write-storage
 * permission is missing, the copy and the hand-off wait for request 102. A grant runs the copy
 * step and moves on, while a denial leaves this screen open.
 */
package com.app;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import com.ajscape.pixatoon.ui.MainActivity;
import com.smartmob.cartoon.selfie.camera.R;
import com.yalantis.ucrop.view.UCropView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Calendar;

public class Crop extends BaseActivity {

    /**
     * The URI must be non-null, since onCreate reads its path directly; a URI whose scheme is not
     * "file" shows an error toast instead of being copied, and MainActivity is still opened.
     */
    public static void start(Context context, Uri croppedUri) {
        Intent intent = new Intent(context, Crop.class);
        intent.setData(croppedUri);
        context.startActivity(intent);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.crop);


        try {
            UCropView cropView = (UCropView)this.findViewById(R.id.ucrop);
            // The overlay frame, grid and dimming are all turned off so the image shows as a plain
            // preview; a failure here is only logged and the screen carries on.
            cropView.getCropImageView().setImageUri(this.getIntent().getData(), null);
            cropView.getOverlayView().setShowCropFrame(false);
            cropView.getOverlayView().setShowCropGrid(false);
            cropView.getOverlayView().setDimmedColor(0);
        } catch (Exception cropViewError) {
            Log.e("ResultActivity", "setImageUri", cropViewError);
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the image's size is read into options, and no pixel memory is allocated.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(new File( this.getIntent().getData().getPath()).getAbsolutePath(), options);

        // Without the permission the request is shown and this screen waits for its answer;
        // onRequestPermissionsResult then copies the image and goes on.
        this.checkPermissionAndCopy();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // The hand-off happens even when the copy failed, because checkPermissionAndCopy reports
        // errors only by toast.
        Intent cartoonIntent = new Intent(this,MainActivity.class);
        cartoonIntent.putExtra("flag","Gallry");
        startActivity(cartoonIntent);
        finish();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case 102:
                // A cancelled request gives an empty result array.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The permission was just granted, so this call now takes the copy branch; on
                    // denial nothing runs and the screen stays.
                    this.checkPermissionAndCopy();
                    this.startActivity(new Intent(this, MainActivity.class).putExtra("flag", "Gallry"));
                    this.finish();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    private void checkPermissionAndCopy() {
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            this.requestPermissionWithRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, this.getString(R.string.permission_write_storage_rationale), 102);
        } else {
            final Uri intentUri = this.getIntent().getData();
            // Only file URIs are copied, because the copy opens the source by its path.
            if(intentUri != null && intentUri.getScheme().equals("file")) {
                try {
                    this.copyToDownloads(this.getIntent().getData());
                } catch (Exception copyError) {
                    Toast.makeText(this.getApplicationContext(), copyError.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.e("ResultActivity", intentUri.toString(), copyError);
                }
            } else {
                Toast.makeText(this.getApplicationContext(), this.getString(R.string.toast_unexpected_error), Toast.LENGTH_SHORT).show();
            }

        }
    }

    private void copyToDownloads(Uri croppedFileUri) throws Exception {

        String downloadsDirectoryPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        long timestamp = Calendar.getInstance().getTimeInMillis();

        // Example: timestamp 1000 and last segment crop.jpg give "1000_crop.jpg", so repeated
        // copies of one file don't overwrite each other unless made in the same millisecond.
        String filename = String.format("%d_%s", timestamp, croppedFileUri.getLastPathSegment());


        SharedPreferences.Editor editor = this.getApplicationContext().

                        getSharedPreferences("IMG_PATH",MODE_PRIVATE).edit();

                editor.putString("IMG_NAME", downloadsDirectoryPath + "/" + filename);
        // commit writes synchronously before the copy starts, so the stored path is set even if
        // the copy then fails.
        editor.commit();

        File saveFile = new File(downloadsDirectoryPath, filename);
        // An open or transfer failure propagates to checkPermissionAndCopy, which shows its
        // message in a toast.
        try (FileInputStream inStream = new FileInputStream(new File(croppedFileUri.getPath()));
             FileOutputStream outStream = new FileOutputStream(saveFile)) {
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            // A single transferTo call; both streams are closed even if it throws.
            inChannel.transferTo(0L, inChannel.size(), outChannel);
        }
    }
}
