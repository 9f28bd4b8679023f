package com.app;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.android.objects.FrameData;
import com.android.utils.Utils;
import com.smartmob.cartoon.selfie.camera.R;

import java.io.File;
import java.util.ArrayList;

/**
 * One saved work at a time, from the "start" index into the saved works, with previous, next and
 * delete. MyWorksActivity reloads its page when this screen returns.
 */
public class ImageViewsActivity extends AppCompatActivity {
	private ArrayList<FrameData> frameList = new ArrayList<>();
	private int position = 0;
	private ImageView fullPhotoView, nextIcon, previousIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_views);
		fullPhotoView = (ImageView) findViewById(R.id.imgFullPhoto);
		nextIcon = (ImageView) findViewById(R.id.img_next);
		previousIcon = (ImageView) findViewById(R.id.img_previous);
		findViewById(R.id.frm_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (position < frameList.size() - 1) {
					position++;
					showFrame();
				}
			}
		});
		findViewById(R.id.frm_previous).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (position > 0) {
					position--;
					showFrame();
				}
			}
		});
		findViewById(R.id.frm_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The file goes first, then its list entry. position stays put, so the next work
				// slides into it, and showFrame clamps when the last one was removed.
				Utils.deleteImageFile(ImageViewsActivity.this, new File(frameList.get(position).path));
				frameList.remove(position);
				// Set on every delete, so the caller reloads even when showFrame then closes this
				// screen.
				setResult(RESULT_OK);
				showFrame();
			}
		});
		// "start" is the work's index among all saved works, sent as a string.
		position = Integer.parseInt(getIntent().getStringExtra("start"));
		// Read after position is set; showFrame clamps a start past the end to the last work.
		frameList.addAll(Utils.getSavedFrames());
		showFrame();
	}

	/**
	 * Shows the work at position, or the last one when position has run past the end (after a
	 * delete); closes the screen when no work is left.
	 */
	private void showFrame() {
		if (frameList.isEmpty()) {
			finish();
			return;
		}
		// Only an index past the end is clamped; a negative start is not.
		position = Math.min(position, frameList.size() - 1);
		fullPhotoView.setImageBitmap(BitmapFactory.decodeFile(frameList.get(position).path));
		tintIcon(previousIcon, position == 0);
		tintIcon(nextIcon, position == frameList.size() - 1);
	}

	private void tintIcon(ImageView icon, boolean dimmed) {
		// MULTIPLY with white leaves the icon's colours as they are; dark grey dims them.
		icon.setColorFilter(Color.parseColor(dimmed ? "#424242" : "#FFFFFF"), PorterDuff.Mode.MULTIPLY);
	}
}
