/*
 * Checks the launcher wiring by resolving this package's MAIN/LAUNCHER activity from the manifest
 * instead of naming StartActivity directly. It builds that activity with the launch intent and
 * clicks each button in turn. Each click's started intent must target the camera screen or the
 * settings screen, with the "start" extra used only for the square mode.
 */
package com.quanodor.whistlephotocamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	/** The manifest's launcher opens both cameras and the settings. */
	@Test
	public void launcherOpensCameraSquareCameraAndSettings() throws Exception {
		// setPackage restricts resolution to this app, so another installed launcher cannot
		// answer.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		// Loading the class by name makes the test fail if the manifest's launcher becomes an
		// activity without these buttons.
		Activity start = Robolectric.buildActivity(
				Class.forName(info.activityInfo.name).asSubclass(Activity.class), main).setup().get();

		start.findViewById(R.id.btnCamera).performClick();
		Intent camera = shadowOf(start).getNextStartedActivity();
		assertEquals(VoiceCamera.class.getName(), camera.getComponent().getClassName());
		// The plain camera must carry no extra at all; reading it with default 0 would not catch a
		// stray value.
		assertFalse(camera.hasExtra("start"));

		start.findViewById(R.id.btnSquare).performClick();
		Intent square = shadowOf(start).getNextStartedActivity();
		assertEquals(VoiceCamera.class.getName(), square.getComponent().getClassName());
		// Square mode is marked by start = 1.
		assertEquals(1, square.getIntExtra("start", 0));

		start.findViewById(R.id.btnSetting).performClick();
		assertEquals(Setting_Activity.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}
}
