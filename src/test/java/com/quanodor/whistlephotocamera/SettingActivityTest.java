/*
 * Drives the settings screen under Robolectric and checks what each of its rows does: the
 * default-camera label and chooser dialog, the recorded voice command, sharing and the store
 * links. Each test builds a fresh activity with open(), clicks views by id and reads back TextView
 * text, started intents or the latest toast. saveCamera writes the "camera" preference that both
 * the settings screen and the camera screen read. The camera-choice test relies on that preference
 * carrying over from the settings screen to a camera screen built later in the same test.
 */
package com.quanodor.whistlephotocamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.speech.RecognizerIntent;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	/**
	 * Exact data string that the Like, Info and Rate rows must open; it is compared against the
	 * started intent's URI as text.
	 */
	static final String STORE = "market://details?id=com.quanodor.whistlephotocamera";

	@Before
	public void cameras() {
		// Shadow camera info is held in static state, so it is cleared before ids 0 and 1 are
		// added; a test that removes a camera still starts the next test with two.
		ShadowCamera.clearCameraInfo();
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
	}

	/**
	 * commit() writes synchronously, so an activity built right after this call already reads the
	 * new value.
	 */
	static void saveCamera(int cam) {
		RuntimeEnvironment.getApplication().getSharedPreferences("camera", Context.MODE_PRIVATE)
				.edit().putInt("cam", cam).commit();
	}

	Activity open() {
		// setup() runs create, start and resume, so the layout is inflated and the click listeners
		// are attached before a test clicks anything.
		return Robolectric.buildActivity(Setting_Activity.class).setup().get();
	}

	/**
	 * Throws if the id is missing or is not a TextView, which makes a wrong id fail loudly rather
	 * than compare against null.
	 */
	String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The saved camera shows only with two cameras; the default command shows. */
	@Test
	public void showsSavedCameraAndDefaultCommand() {
		saveCamera(1);
		Activity settings = open();
		// With two cameras a saved 1 is shown as FRONT.
		assertEquals("FRONT", text(settings, R.id.tvDefSelected));
		assertEquals(settings.getString(R.string.defaultcommand), text(settings, R.id.tvCommand));

		// The preference still holds 1, but with only camera 0 registered the new screen shows
		// BACK, so the label depends on how many cameras exist.
		ShadowCamera.clearCameraInfo();
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		assertEquals("BACK", text(open(), R.id.tvDefSelected));
	}

	/** The dialog's choice is saved, shown, and used by the camera screen. */
	@Test
	public void chosenCameraIsSavedAndOpened() {
		Activity settings = open();
		// This row opens the chooser dialog, which getLatestDialog then picks up.
		settings.findViewById(R.id.rlDefultCemera).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.tvFrontcam).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("FRONT", text(settings, R.id.tvDefSelected));
		// A camera is only opened once the surface is created, which VoiceCameraTest.open
		// triggers; a last opened id of 1 proves the FRONT choice was stored.
		VoiceCameraTest.open(new Intent());
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());

		settings.findViewById(R.id.rlDefultCemera).performClick();
		// Choosing again overwrites the earlier choice rather than keeping the first one.
		ShadowDialog.getLatestDialog().findViewById(R.id.tvBackcam).performClick();
		assertEquals("BACK", text(settings, R.id.tvDefSelected));
		VoiceCameraTest.open(new Intent());
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
	}

	/** The top spoken result becomes the command; a cancel or no recogniser keeps it. */
	@Test
	public void recordsVoiceCommand() {
		Activity settings = open();
		settings.findViewById(R.id.rlVoiceRec).performClick();
		// peek leaves the request queued, so getNext below reads the same request to check its
		// request code.
		Intent request = shadowOf(settings).peekNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());
		assertEquals(100, shadowOf(settings).getNextStartedActivityForResult().requestCode);

		// A cancel with null data must leave the default command in place.
		shadowOf(settings).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertEquals(settings.getString(R.string.defaultcommand), text(settings, R.id.tvCommand));

		// Only the first of the two results becomes the command and is stored under
		// "command"/"com".
		Intent data = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<>(Arrays.asList("snap", "map")));
		shadowOf(settings).receiveResult(request, Activity.RESULT_OK, data);
		assertEquals("snap", text(settings, R.id.tvCommand));
		assertEquals("snap", settings.getSharedPreferences("command", Context.MODE_PRIVATE).getString("com", null));

		// With activity checking on, starting an intent that nothing resolves throws, and the
		// screen must answer with the not-supported toast instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		settings.findViewById(R.id.rlVoiceRec).performClick();
		assertEquals(settings.getString(R.string.not_support_stt), ShadowToast.getTextOfLatestToast());
	}

	/** The share text names the app and its store link. */
	@Test
	public void sharesApp() {
		Activity settings = open();
		settings.findViewById(R.id.rlShare).performClick();
		// The send intent is started directly, not wrapped in a chooser.
		Intent share = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.contains(settings.getString(R.string.app_name)));
		assertTrue(text.endsWith("play.google.com/store/apps/details?id=com.quanodor.whistlephotocamera"));
	}

	/** More searches the publisher; Like, Info and Rate open the app's page. */
	@Test
	public void opensStore() {
		Activity settings = open();
		settings.findViewById(R.id.rlMore).performClick();
		// More builds a publisher search from Utils.DEV_ACC_NAME.
		assertEquals("market://search?q=pub:" + Utils.DEV_ACC_NAME,
				shadowOf(settings).getNextStartedActivity().getData().toString());
		// Each click queues one started intent, which getNext consumes, so each row is checked
		// against its own intent.
		for (int row : new int[] { R.id.rlLike, R.id.rlInfo, R.id.rlrate }) {
			settings.findViewById(row).performClick();
			assertEquals(STORE, shadowOf(settings).getNextStartedActivity().getData().toString());
		}
	}
}
