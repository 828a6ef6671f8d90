/*
 * Exercises the camera screen with shadow cameras, speech recogniser, surface and storage. open()
 * builds the activity and then plays the surface callbacks, because the tests expect a camera to
 * be opened and previewing only after surfaceCreated. say() delivers one recognition result to the
 * most recent recogniser, and several tests check that a new recogniser replaces the used one.
 * Save and share finish asynchronously behind a progress dialog, which waitForDialog waits out
 * before the tests read files and toasts. Tests read the activity's fields (camera, bitmap,
 * buttons, cameraID) directly.
 */
package com.quanodor.whistlephotocamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.SurfaceHolder;
import android.view.View;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VoiceCameraTest {

	@Before
	public void cameras() {
		// Registered camera info is static and is reset so every test starts with ids 0 and 1.
		ShadowCamera.clearCameraInfo();
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
	}

	/** Starts the screen and plays the host's part: the preview surface is created. */
	static VoiceCamera open(Intent intent) {
		VoiceCamera camera = Robolectric.buildActivity(VoiceCamera.class, intent).setup().get();
		// The holder records the callbacks the activity registered; each one is given
		// surfaceCreated in turn.
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(camera.surfaceView))
				.getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		return camera;
	}

	static SpeechRecognizer say(String words) {
		// The latest recogniser is the one currently listening; a used one is replaced after each
		// result.
		SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words)));
		// Calls the listener's onResults at once, so assertions can follow directly.
		shadowOf(recognizer).triggerOnResults(results);
		return recognizer;
	}

	/** The saved camera opens into the preview, the hint shows and listening starts. */
	@Test
	public void opensCameraAndListens() {
		// With no saved value the back camera is used; saving 1 must open the front one.
		SettingActivityTest.saveCamera(1);
		VoiceCamera camera = open(new Intent());
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(camera.camera).isPreviewing());
		String hint = ShadowToast.getTextOfLatestToast();
		assertTrue(hint, hint.contains("\"cheese\"") && hint.contains("\"close\""));
		// A recorded recogniser intent shows that listening has started.
		assertNotNull(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent());
	}

	/** The device's back camera, held by another app. */
	@Implements(Camera.class)
	public static class BusyBackCamera extends ShadowCamera {
		@Implementation
		protected static Camera open(int cameraId) {
			if (cameraId == 0) {
				throw new RuntimeException("Fail to connect to camera service");
			}
			return ShadowCamera.open(cameraId);
		}
	}

	/** A busy camera leaves the preview empty; leaving, returning and switching go on. */
	@Test
	@Config(shadows = BusyBackCamera.class)
	public void busyCameraLeavesPreviewEmpty() {
		VoiceCamera camera = open(new Intent());
		// The failure is caught and the screen stays up with no camera.
		assertNull(camera.camera);
		// Destroying and recreating the surface with no camera must not throw.
		camera.surfaceDestroyed(camera.surfaceHolder);
		camera.surfaceCreated(camera.surfaceHolder);
		// Switching reaches camera 1, which opens and previews even though camera 0 failed.
		camera.switchcam.performClick();
		assertEquals(1, camera.cameraID);
		assertTrue(shadowOf(camera.camera).isPreviewing());
	}

	/** The command, in any case, takes a photo, turned for its camera, with its buttons. */
	@Test
	public void commandTakesPhoto() {
		VoiceCamera camera = open(new Intent());
		// Upper-case input still matches, so the command is compared ignoring case.
		say("CHEESE");
		Matrix back = new Matrix();
		// The back-camera photo is built with a plain 90-degree rotation.
		back.postRotate(90);
		assertEquals(back, shadowOf(camera.bitmap).getCreatedFromMatrix());
		assertEquals(View.VISIBLE, camera.image.getVisibility());
		assertEquals(View.INVISIBLE, camera.switchcam.getVisibility());
		for (View button : new View[] { camera.refresh, camera.save, camera.share }) {
			assertEquals(View.VISIBLE, button.getVisibility());
		}

		// Saved before the second open so the square screen uses the front camera.
		SettingActivityTest.saveCamera(1);
		VoiceCamera front = open(new Intent().putExtra("start", 1));
		say("cheese");
		Matrix turned = new Matrix();
		// The front photo is mirrored (scale 1, -1) and then rotated by 270; Matrix equality
		// compares every value, so the order of the two steps matters.
		turned.preScale(1, -1);
		turned.postRotate(270);
		assertEquals(turned, shadowOf(front.bitmap).getCreatedFromMatrix());
		// In square mode the photo is cut to screen width by screen width.
		int width = front.getResources().getDisplayMetrics().widthPixels;
		assertEquals(width, front.bitmap.getWidth());
		assertEquals(width, front.bitmap.getHeight());
	}

	/** Retake hides the photo and its buttons and listens again. */
	@Test
	public void retakeListensAgain() {
		VoiceCamera camera = open(new Intent());
		SpeechRecognizer used = say("cheese");
		camera.refresh.performClick();
		assertEquals(View.INVISIBLE, camera.image.getVisibility());
		assertEquals(View.VISIBLE, camera.switchcam.getVisibility());
		for (View button : new View[] { camera.refresh, camera.save, camera.share }) {
			assertEquals(View.INVISIBLE, button.getVisibility());
		}
		// Retake creates a new recogniser rather than reusing the one that heard "cheese".
		assertNotSame(used, ShadowSpeechRecognizer.getLatestSpeechRecognizer());
	}

	/** Waits for the save or share thread to dismiss its progress dialog. */
	static void waitForDialog() throws InterruptedException {
		// Tries at most 100 times at 50 ms, about five seconds, then returns quietly and leaves
		// the caller's assertions to fail. Idling the main looper runs the dismiss and the toast
		// posted from the worker.
		for (int i = 0; i < 100 && ShadowProgressDialog.getLatestDialog().isShowing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Save writes the photo under DCIM and names the file. */
	@Test
	public void savesPhoto() throws Exception {
		VoiceCamera camera = open(new Intent());
		say("cheese");
		camera.save.performClick();
		// The dialog is already showing straight after the click.
		assertTrue(ShadowProgressDialog.getLatestDialog().isShowing());
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
				"Voice Command Camera");
		waitForDialog();
		File[] saved = folder.listFiles();
		assertEquals(1, saved.length);
		// Exactly one non-empty file named Photo_ followed by digits and .jpg.
		assertTrue(saved[0].getName().matches("Photo_\\d+\\.jpg") && saved[0].length() > 0);
		// The toast joins the saved string and the file path with a single space.
		assertEquals(camera.getString(R.string.saved) + " " + saved[0].getPath(), ShadowToast.getTextOfLatestToast());
	}

	static void assertFailed(String toast) throws InterruptedException {
		waitForDialog();
		// The dialog must be dismissed on failure too, not only on success.
		assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** A photo that can't be written closes the progress dialog and says so. */
	@Test
	public void failedSaveOrShareSaysSo() throws Exception {
		VoiceCamera camera = open(new Intent());
		say("cheese");
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		// A directory named share.png leaves no room to write the share file.
		assertTrue(new File(dcim, "share.png").mkdirs());
		camera.share.performClick();
		assertFailed("Can't share image.");
		// A plain file where the save folder would go makes saving fail; each action gets its own
		// dialog and toast.
		assertTrue(new File(dcim, "Voice Command Camera").createNewFile());
		camera.save.performClick();
		assertFailed("Can't save image.");
	}

	/** Share sends DCIM/share.png as a stream that opens as the photo. */
	@Test
	public void sharesPhoto() throws Exception {
		VoiceCamera camera = open(new Intent());
		say("cheese");
		// The share file is written straight into DCIM, so the folder is created first.
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
		camera.share.performClick();
		waitForDialog();
		// The started intent is a chooser that carries the ACTION_SEND intent in EXTRA_INTENT.
		Intent send = shadowOf(camera).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "share.png"),
				new File(stream.getPath()));
		// Decoding through the content resolver proves the stream is a readable image of the
		// photo's width.
		Bitmap shared = BitmapFactory.decodeStream(camera.getContentResolver().openInputStream(stream));
		assertEquals(camera.bitmap.getWidth(), shared.getWidth());
	}

	/** The close phrase finishes; other words and errors listen again. */
	@Test
	public void closesOrListensAgain() {
		// Built without open(), so no surface callback runs and only recognition is tested.
		ActivityController<VoiceCamera> screen = Robolectric.buildActivity(VoiceCamera.class).setup();
		VoiceCamera camera = screen.get();
		SpeechRecognizer first = say("hello");
		// An unknown word shows the wrong-command toast.
		assertEquals(camera.getString(R.string.wrongcommand), ShadowToast.getTextOfLatestToast());
		SpeechRecognizer second = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		assertNotSame(first, second);
		// The used recogniser is destroyed once its replacement exists.
		assertTrue(shadowOf(first).isDestroyed());
		// An error is handled like a wrong word: a new recogniser replaces and destroys the old
		// one.
		shadowOf(second).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
		assertNotSame(second, ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		assertTrue(shadowOf(second).isDestroyed());
		SpeechRecognizer last = say("Close");
		assertTrue(camera.isFinishing());
		// Running the lifecycle to destroy must release the last recogniser as well.
		screen.pause().stop().destroy();
		assertTrue(shadowOf(last).isDestroyed());
	}

	/** Two cameras alternate; one camera falls back to the back camera. */
	@Test
	public void switchesCamera() {
		VoiceCamera camera = open(new Intent());
		// With two cameras each click toggles the id, 0 to 1 and back to 0.
		camera.switchcam.performClick();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		camera.switchcam.performClick();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());

		ShadowCamera.clearCameraInfo();
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		// With only camera 0 registered the switch stays at 0 and shows the title_Setting toast
		// instead.
		camera.switchcam.performClick();
		assertEquals(0, camera.cameraID);
		assertEquals(camera.getString(R.string.title_Setting), ShadowToast.getTextOfLatestToast());
	}
}
