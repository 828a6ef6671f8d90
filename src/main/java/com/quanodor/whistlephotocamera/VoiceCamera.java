/*
 * Camera screen driven by speech: saying the saved command takes a picture, and saying the
 * closeapp phrase finishes the activity. A SpeechRecognizer starts in onCreate and is rebuilt
 * after every error or unmatched result. Once a shot is taken, the photoTaken flag makes the
 * listener callbacks tear the recognizer down. The surface callbacks open and release the Camera,
 * using the facing saved under "cam" as its id. The JPEG callback decodes and rotates the shot,
 * shows it and swaps the buttons. Refresh goes back to listening, while save and share write the
 * shared bitmap field on worker threads.
 */
package com.quanodor.whistlephotocamera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class VoiceCamera extends Activity implements SurfaceHolder.Callback,
		RecognitionListener, View.OnClickListener {
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;
	ImageView image;
	Bitmap bitmap;
	Camera camera;
	/**
	 * Records whether startPreview has run, so switchCamera stops a preview only when one is
	 * active.
	 */
	private boolean inPreview = false;
	Button refresh, save, share, switchcam;
	private SpeechRecognizer speech;
	int cameraID;
	SharedPreferences pref, cpref;
	String command, filename;
	RelativeLayout rlSurface;
	/**
	 * Value of the "start" extra. 1 makes both the preview area and the captured image square; any
	 * other value, including a missing extra, keeps the layout's own size.
	 */
	int startMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voicecamera_layout);
		bindview();
		listener();
		startMode = getIntent().getIntExtra("start", 0);
		// In mode 1 the surface becomes screen width on each side, e.g. 1080 by 1080 on a
		// 1080-pixel-wide screen. width is kept for scaling the captured bitmap.
		if (startMode == 1) {
			width = getResources().getDisplayMetrics().widthPixels;
			LayoutParams params = (LayoutParams) rlSurface.getLayoutParams();
			params.width = width;
			params.height = width;
			rlSurface.setLayoutParams(params);
		}
		pref = getSharedPreferences("camera", MODE_PRIVATE);
		// The stored facing is used directly as the Camera.open id; with nothing stored it is
		// CAMERA_FACING_BACK.
		cameraID = pref.getInt("cam", Camera.CameraInfo.CAMERA_FACING_BACK);
		cpref = getSharedPreferences("command", MODE_PRIVATE);
		command = cpref.getString("com", getResources()
				.getString(R.string.defaultcommand).toString());
		// Tells the user both phrases: the capture command and the close phrase.
		Toast.makeText(
				getApplicationContext(),
				getResources().getString(R.string.say).toString()
						+ " " + "\"" + command + "\" "
						+ getResources().getString(R.string.totake).toString()
						+ "\n"
						+ getResources().getString(R.string.say).toString()
						+ " \"" + getResources().getString(R.string.closeapp)
						+ "\" "
						+ getResources().getString(R.string.closeAppli)
								.toString(), Toast.LENGTH_SHORT).show();

		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// SURFACE_TYPE_PUSH_BUFFERS is deprecated and set automatically on newer platforms, but
		// older ones need it for a Camera preview.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// The recognizer reports to this activity's RecognitionListener methods, where onResults
		// chooses between capture, close and retry.
		speech = SpeechRecognizer.createSpeechRecognizer(this);

		speech.setRecognitionListener(this);
		Intent recognizerIntent = new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		recognizerIntent.putExtra(
				RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, Locale
						.getDefault());
		recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
		// Listening starts at once; each result or error starts a fresh recognizer until
		// photoTaken is set.
		speech.startListening(recognizerIntent);
		rawCallback = new PictureCallback() {

			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				Log.d("Log", "onPictureTaken - raw");
			}
		};

		shutterCallback = new ShutterCallback() {

			@Override
			public void onShutter() {
				Log.i("Log", "onShutter'd");
			}
		};

		jpegCallback = new PictureCallback() {

			@SuppressWarnings("deprecation")
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {

				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at half size per side to save memory, so a 4000 by 3000 JPEG becomes
				// 2000 by 1500.
				options.inSampleSize = 2;
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
						options);
				if (startMode == 1) {
					// Mode 1 stretches the halved image to width by width without cropping, so its
					// aspect ratio changes to fit the square preview.
					bitmap = Bitmap.createScaledBitmap(bitmap, width, width,
							false);
				}
				// Back shots are turned 90 degrees to match the 90-degree preview orientation, so
				// 2000 by 1500 becomes 1500 by 2000.
				if (cameraID == CameraInfo.CAMERA_FACING_BACK) {
					Matrix m = new Matrix();
					m.postRotate(90);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), bitmap.getHeight(), m, true);
				} else if (cameraID == CameraInfo.CAMERA_FACING_FRONT) {
					Matrix m = new Matrix();
					// The vertical flip before the 270-degree turn makes the front result a mirror
					// image compared with a plain rotation.
					m.preScale(1, -1);
					m.postRotate(270);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), bitmap.getHeight(), m, true);
				}

				switchcam.setVisibility(View.INVISIBLE);
				refresh.setVisibility(View.VISIBLE);
				save.setVisibility(View.VISIBLE);
				share.setVisibility(View.VISIBLE);

				image.setVisibility(View.VISIBLE);
				image.setImageBitmap(bitmap);
				// takePicture stops the preview, so it is restarted here behind the displayed
				// shot.
				camera.startPreview();
			}
		};
	}

	Camera.ShutterCallback shutterCallback;
	Camera.PictureCallback rawCallback;
	Camera.PictureCallback jpegCallback;

	private void bindview() {
		surfaceView = findViewById(R.id.surfaceView);
		rlSurface = findViewById(R.id.rlSurface);
		image = findViewById(R.id.image);
		switchcam = findViewById(R.id.switchcam);
		refresh = findViewById(R.id.refresh);
		save = findViewById(R.id.save);
		share = findViewById(R.id.share);
		refresh.setVisibility(View.INVISIBLE);
		save.setVisibility(View.INVISIBLE);
		share.setVisibility(View.INVISIBLE);
		Utils.setFont(this, R.id.switchcam);
		Utils.setFont(this, R.id.refresh);
		Utils.setFont(this, R.id.save);
		Utils.setFont(this, R.id.share);

	}

	private void listener() {
		switchcam.setOnClickListener(this);
		refresh.setOnClickListener(this);
		save.setOnClickListener(this);
		share.setOnClickListener(this);
	}

	/**
	 * Closes a save or share dialog without its success toast and says why, on the main thread.
	 */
	private void showFailure(final ProgressDialog dialog, final String message) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dialog.setOnDismissListener(null);
				dialog.dismiss();
				Toast.makeText(VoiceCamera.this, message, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		speech.destroy();
		super.onDestroy();
	}

	private void captureImage() {
		// Needs an open camera; jpegCallback does all the image work once the shot is ready.
		camera.takePicture(shutterCallback, rawCallback, jpegCallback);
	}

	/**
	 * Set when the capture command is heard and cleared by refresh. While it is true, the
	 * recognizer callbacks destroy the recognizer instead of letting it run.
	 */
	Boolean photoTaken = false;

	@Override
	public void onBeginningOfSpeech() {
		// A listening session can still report after a shot; stopping, cancelling and destroying
		// it ends voice input until refresh.
		if (photoTaken) {
			speech.stopListening();
			speech.cancel();
			speech.destroy();
		}
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.switchcam:
			switchCamera();
			break;
		case R.id.refresh:
			switchcam.setVisibility(View.VISIBLE);
			image.setVisibility(View.INVISIBLE);
			refresh.setVisibility(View.INVISIBLE);
			save.setVisibility(View.INVISIBLE);
			share.setVisibility(View.INVISIBLE);
			// Refresh hides the shot, brings back the switch button and starts a fresh recognizer.
			// It then clears photoTaken so the new recognizer's callbacks leave it running.
			speech = SpeechRecognizer.createSpeechRecognizer(this);

			speech.setRecognitionListener(this);
			Intent recognizerIntent = new Intent(
					RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			recognizerIntent.putExtra(
					RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, Locale
							.getDefault());
			recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
			speech.startListening(recognizerIntent);
			photoTaken = false;
			break;
		case R.id.save:
			// A non-cancelable spinner stays up until the worker dismisses it, either normally or
			// through showFailure.
			final ProgressDialog dialog = ProgressDialog.show(this, "",
					getString(R.string.save_image_), true);
			dialog.setCancelable(false);

			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {

						// Photos go into a "Voice Command Camera" folder under DCIM, created on
						// the first save.
						File folder = new File(
								Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
								"/Voice Command Camera");

						if (!folder.exists() && !folder.mkdirs()) {
							Log.d("",
									"Can't create directory to save image.");
							showFailure(dialog, "Can't create directory to save image.");
						} else {
							// The name includes the current time in milliseconds. filename is a
							// field so that the dismiss listener can show the path.
							filename = folder.getPath() + File.separator
									+ "Photo_"
									+ System.currentTimeMillis() + ".jpg";

							File file = new File(filename);

							try {
								if (!file.exists()) {
									file.createNewFile();
								}
								FileOutputStream out = new FileOutputStream(
										file);
								bitmap.compress(
										Bitmap.CompressFormat.JPEG, 100, out);
								out.flush();
								out.close();
								// Holds the spinner up one more second before the dismiss fires
								// the listener below.
								Thread.sleep(1 * 1000);
								dialog.dismiss();

							} catch (Exception ex) {
								ex.printStackTrace();
								showFailure(dialog, "Can't save image.");
							}
						}

					} catch (Exception ex) {
						showFailure(dialog, "Can't save image.");
					}
				}
			});
			thread.start();

			// Shows the saved path from filename once the worker dismisses the spinner.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					Toast.makeText(
							VoiceCamera.this,
							getString(R.string.saved).toString() + " "
									+ filename, Toast.LENGTH_SHORT).show();

				}
			});
			break;
		case R.id.share:
			final ProgressDialog dialog2 = ProgressDialog.show(this, "",
					getString(R.string.plzwait), true);
			dialog2.setCancelable(false);
			Thread thread2 = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// Every share reuses one share.png in the DCIM root, overwriting the
						// previous one.
						File file = new File(
								Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
								"share.png");
						try {
							if (!file.exists()) {
								file.createNewFile();
							}
							FileOutputStream out = new FileOutputStream(file);
							// PNG is lossless, so the quality argument of 10 does not change the
							// output.
							bitmap.compress(Bitmap.CompressFormat.PNG, 10, out);
							out.flush();
							out.close();

							Uri uri = Uri.fromFile(file);

							Intent share = new Intent(Intent.ACTION_SEND);
							share.setType("image/*");
							share.putExtra(android.content.Intent.EXTRA_STREAM,
									uri);
							// The chooser lets the user pick the target app, and the spinner
							// closes once the intent is sent.
							startActivity(Intent.createChooser(share,
									getString(R.string.share).toString()));
							dialog2.dismiss();

						} catch (Exception ex) {
							ex.printStackTrace();
							showFailure(dialog2, "Can't share image.");
						}
					} catch (Exception e) {
						showFailure(dialog2, "Can't share image.");
					}
				}
			});
			thread2.start();
			break;

		default:
			break;
		}
	}

	@Override
	public void onEndOfSpeech() {
	}

	@Override
	public void onError(int error) {
		// Errors such as no match or a timeout restart listening with a new recognizer until a
		// photo is taken; after a capture they are ignored.
		if (!photoTaken) {
			speech.destroy();
			speech = SpeechRecognizer.createSpeechRecognizer(this);
			speech.setRecognitionListener(this);
			Intent recognizerIntent = new Intent(
					RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			recognizerIntent.putExtra(
					RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, Locale
							.getDefault());
			recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
			speech.startListening(recognizerIntent);
		}
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
	}

	@Override
	public void onPartialResults(Bundle partialResults) {
	}

	@Override
	public void onReadyForSpeech(Bundle params) {
		if (photoTaken) {
			speech.stopListening();
			speech.cancel();
			speech.destroy();
		}
	}

	@Override
	public void onResults(Bundle results) {
		ArrayList<String> matches = results
				.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		// The command is read again on each result, so a value changed in settings applies without
		// recreating this screen.
		command = cpref.getString("com", getResources()
				.getString(R.string.defaultcommand).toString());
		String closeCommand = getResources()
				.getString(R.string.closeapp)
				.toString();

		// Only the top candidate is compared. With "cheese" saved, a list starting with "Cheese"
		// captures, while one starting with "please" shows the wrong-command toast and restarts
		// listening.
		if (matches.get(0).equalsIgnoreCase(command)) {
			captureImage();

			// Destroying the recognizer and setting photoTaken stops all listening until refresh.
			speech.destroy();
			photoTaken = true;
			Toast.makeText(getApplicationContext(), "Done",
					Toast.LENGTH_SHORT).show();
		} else if (matches.get(0).equalsIgnoreCase(closeCommand)) {
			VoiceCamera.this.finish();
		} else {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(
							R.string.wrongcommand).toString(),
					Toast.LENGTH_SHORT).show();
			// Any other phrase gets a fresh recognizer, which keeps the listen loop going.
			speech.destroy();
			speech = SpeechRecognizer.createSpeechRecognizer(this);
			speech.setRecognitionListener(this);
			Intent recognizerIntent = new Intent(
					RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			recognizerIntent.putExtra(
					RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, Locale
							.getDefault());
			recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
			speech.startListening(recognizerIntent);
		}
	}

	@Override
	public void onRmsChanged(float rmsdB) {
		if (photoTaken) {
			speech.stopListening();
			speech.cancel();
			speech.destroy();
		}
	}

	/**
	 * Reopens the camera on cameraID and restarts the preview at 90 degrees; it returns early when
	 * the holder has no surface yet.
	 */
	public void refreshCamera() {
		if (surfaceHolder.getSurface() == null) {
			// preview surface does not exist
			return;
		}
		// stop preview before making changes
		try {
			camera.stopPreview();
			inPreview = true;
		} catch (Exception e) {
			// ignore: tried to stop a non-existent preview
		}
		// start preview again
		try {
			camera = Camera.open(cameraID);
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
			inPreview = true;
		} catch (Exception e) {
		}
	}

	int width;

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format,
			int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// If the camera is busy or missing, camera stays null and surfaceDestroyed checks for
			// that.
			camera = Camera.open(cameraID);
			camera.setDisplayOrientation(90);
		} catch (RuntimeException e) {
			System.err.println(e);

			return;
		}
		Camera.Parameters param;

		param = camera.getParameters();
		camera.setParameters(param);

		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
			inPreview = true;

		} catch (Exception e) {
			System.err.println(e);
			return;
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// Releasing here frees the camera while the surface is gone, and surfaceCreated opens it
		// again.
		if (camera == null) {
			return;
		}
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	public void switchCamera() {

		if (inPreview) {
			camera.stopPreview();
			inPreview = false;
		}

		if (camera != null) {
			camera.release();
		}
		// With exactly two cameras the id toggles, e.g. 0 (back) becomes 1 (front). The new choice
		// is not saved to preferences, so the next launch uses the stored facing. With any other
		// count, a toast appears and the back camera is opened.
		if (Camera.getNumberOfCameras() == 2) {
			cameraID = (cameraID + 1) % 2;
		} else {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(R.string.title_Setting)
							.toString(), Toast.LENGTH_SHORT).show();
			cameraID = Camera.CameraInfo.CAMERA_FACING_BACK;
		}

		camera = Camera.open(cameraID);

		try {
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(surfaceHolder);
		} catch (IOException e) {

			e.printStackTrace();
		}
		camera.startPreview();
		inPreview = true;
	}
}
