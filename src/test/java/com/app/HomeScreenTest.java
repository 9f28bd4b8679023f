package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.smartmob.cartoon.selfie.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	@Test
	public void launcherStartsTheHomeScreen() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		for (int id : new int[]{R.id.lyStart, R.id.lymywork, R.id.lyIdeas, R.id.img_moreapps_1,
				R.id.img_moreapps_2, R.id.img_moreapps_3}) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
		assertTrue(((TextView) activity.findViewById(R.id.txt_moreapps_1)).getText().length() > 0);
	}
}
