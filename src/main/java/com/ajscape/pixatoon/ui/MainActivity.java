package com.ajscape.pixatoon.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.utils.LogUtils;
import com.android.utils.Utils;
import com.smartmob.cartoon.selfie.camera.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The cartoon camera. Extra "flag" "Camera" asks the camera app for a photo; "Gallry" takes the
 * picture whose path Crop saved under IMG_PATH / IMG_NAME. The picture is turned into a cartoon,
 * shown and saved in the works folder that My Works lists.
 */
public class MainActivity extends AppCompatActivity {
	/**
	 * Only a result with this code and RESULT_OK is shown; any other result closes the screen.
	 */
	private static final int REQUEST_CAMERA = 191;
	// Pictures are decoded at no more than this many pixels a side.
	private static final int MAX_SIDE = 1024;
	// A pixel whose Sobel gradient on the grey image exceeds this is drawn as an outline.
	private static final int EDGE_THRESHOLD = 128;

	private ImageView cartoonView;
	/**
	 * Set in takePhoto and read back in onActivityResult: the camera writes the photo into this
	 * file, so the result Intent is not used for the image.
	 */
	private File photoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cartoon);
		cartoonView = (ImageView) findViewById(R.id.img_cartoon);
		if ("Camera".equals(getIntent().getStringExtra("flag"))) {
			takePhoto();
		} else {
			showCartoon(getSharedPreferences("IMG_PATH", MODE_PRIVATE).getString("IMG_NAME", null));
		}
	}

	private void takePhoto() {
		try {
			photoFile = Utils.createImageFile();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera app can only write through a content URI; the authority must match the
			// one ShareUtils.shareImage uses for the same provider.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".provider", photoFile));
			startActivityForResult(intent, REQUEST_CAMERA);
		} catch (Exception ex) {
			LogUtils.printError(ex);
			// Without a target file there is nothing to show, so the screen closes.
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
			showCartoon(photoFile.getAbsolutePath());
		} else {
			// A cancelled or failed capture also closes the screen.
			finish();
		}
	}

	private void showCartoon(String path) {
		// A null path (nothing saved under IMG_NAME) and a file that cannot be decoded both end in
		// the error toast.
		Bitmap photo = path == null ? null : decodePicture(path);
		if (photo == null) {
			Toast.makeText(this, R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		Bitmap cartoon = cartoonize(photo);
		cartoonView.setImageBitmap(cartoon);
		try {
			// Named by save time so that Utils.getSavedFrames lists the newest work first.
			File work = new File(Utils.getWorksDirectory(), "cartoon_" + System.currentTimeMillis() + ".jpg");
			FileOutputStream out = new FileOutputStream(work);
			cartoon.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			Toast.makeText(this, R.string.cartoon_saved, Toast.LENGTH_SHORT).show();
		} catch (Exception ex) {
			LogUtils.printError(ex);
			Toast.makeText(this, R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
		}
	}

	private static Bitmap decodePicture(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Doubles until both sides fit, e.g. 4000x3000 tries 2 (2000x1500), then 4 (1000x750). If
		// the bounds decode fails, outWidth is -1, the loop ends at 1 and the second decode
		// returns null.
		options.inSampleSize = 1;
		while (options.outWidth / options.inSampleSize > MAX_SIDE || options.outHeight / options.inSampleSize > MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Colours are posterised to four levels a channel, and pixels on strong edges (Sobel on the
	 * grey image) turn black.
	 */
	private static Bitmap cartoonize(Bitmap photo) {
		int width = photo.getWidth();
		int height = photo.getHeight();
		int[] pixels = new int[width * height];
		photo.getPixels(pixels, 0, width, 0, 0, width, height);
		int[] grey = new int[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			// Luma weights scaled by 1000, so the result stays in 0..255; white gives 255.
			grey[i] = (Color.red(pixels[i]) * 299 + Color.green(pixels[i]) * 587 + Color.blue(pixels[i]) * 114) / 1000;
		}
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int i = y * width + x;
				// Border pixels lack a full 3x3 neighbourhood, so they are never outlined, only
				// posterised.
				if (x > 0 && y > 0 && x < width - 1 && y < height - 1) {
					// Gradients read grey, not pixels, so pixels already overwritten in this pass
					// do not change later gradients.
					int gx = grey[i - width + 1] + 2 * grey[i + 1] + grey[i + width + 1] - grey[i - width - 1] - 2 * grey[i - 1] - grey[i + width - 1];
					int gy = grey[i + width - 1] + 2 * grey[i + width] + grey[i + width + 1] - grey[i - width - 1] - 2 * grey[i - width] - grey[i - width + 1];
					// Squared magnitude avoids a square root. gx and gy each stay within ±1020, so
					// the sum stays under 2,100,000, well inside int.
					if (gx * gx + gy * gy > EDGE_THRESHOLD * EDGE_THRESHOLD) {
						pixels[i] = Color.BLACK;
						continue;
					}
				}
				// Color.rgb makes the pixel opaque, so the photo's alpha is dropped.
				pixels[i] = Color.rgb(posterize(Color.red(pixels[i])), posterize(Color.green(pixels[i])), posterize(Color.blue(pixels[i])));
			}
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	private static int posterize(int channel) {
		// 0..63 gives 32, 64..127 gives 96, 128..191 gives 160, and 192..255 gives 224.
		return channel / 64 * 64 + 32;
	}
}
