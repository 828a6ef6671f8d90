/*
 * Settings screen where the user picks the default camera facing and records a voice command. Both
 * are kept in private preferences that VoiceCamera reads: the int under "cam" in "camera" and the
 * string under "com" in "command". onCreate opens the preferences, binds views and fonts, wires
 * the click rows and loads the ads, then labels the current camera. Each row click goes through
 * one switch to one of three things: a picker dialog, a speech prompt whose answer returns through
 * onActivityResult, or a store or share intent.
 */
package com.quanodor.whistlephotocamera;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;
import java.util.Locale;

public class Setting_Activity extends Activity implements View.OnClickListener{

	private RelativeLayout rlDefultCemera,rlVoiceRec;
	private InterstitialAd interstitial;
	private TextView tvDefSelected,tvCommand;
	private int id;
	Camera camera;
	
	/**
	 * pref holds the "cam" facing and cpref the "com" command; init opens both, and nothing may
	 * read them before init runs.
	 */
	SharedPreferences pref,cpref;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		// init has to run before bindView, because bindView reads the saved command from cpref.
		init();
		bindView();
		listener();
		loadAd();
		// The saved facing is shown only when there are exactly two cameras; with any other count
		// the label is BACK whatever is stored.
		if(Camera.getNumberOfCameras()==2) {
			// A missing preference reads as BACK.
			int camId=pref.getInt("cam", Camera.CameraInfo.CAMERA_FACING_BACK);
			if(camId==Camera.CameraInfo.CAMERA_FACING_BACK) {
				tvDefSelected.setText("BACK");
			}
			else if(camId==Camera.CameraInfo.CAMERA_FACING_FRONT){
				tvDefSelected.setText("FRONT");
			}
		}
		else {
			tvDefSelected.setText("BACK");
		}
	}
	
	/**
	 * Starts loading the native ad placed in the layout, and an interstitial for the unit id kept
	 * in string resources.
	 */
	private void loadAd() {
		
		// Load Native Ad
		NativeExpressAdView nAd = findViewById(R.id.adViewN);
		nAd.loadAd(new AdRequest.Builder().build());
		
		interstitial = new InterstitialAd (this);
		interstitial.setAdUnitId(getString(R.string.admob_inter));
		
	    AdRequest adRequest = new AdRequest.Builder().build();

		interstitial.loadAd(adRequest);
	}

	private void bindView() {
		rlDefultCemera=findViewById(R.id.rlDefultCemera);
		rlVoiceRec=findViewById(R.id.rlVoiceRec);
		tvCommand=findViewById(R.id.tvCommand);
		tvDefSelected=findViewById(R.id.tvDefSelected);
		// Shows the recorded command, or the defaultcommand string if none has been saved;
		// VoiceCamera falls back to the same string.
		tvCommand.setText(cpref.getString("com", getResources().getString(R.string.defaultcommand).toString()));
	
		Utils.setHeaderFont(this, R.id.tvHedarTitle);
		Utils.setFont(this, R.id.tvDefCemera);
		Utils.setFont(this, R.id.tvCommand);
		Utils.setFont(this, R.id.tvVoceCommand);
		Utils.setFont(this, R.id.tvDefSelected);
 		Utils.setFont(this, R.id.tvDefCemera);
 		Utils.setFont(this, R.id.tvShare);
 		Utils.setFont(this, R.id.tvMore);
 		Utils.setFont(this, R.id.tvLike);
 		Utils.setFont(this, R.id.tvInfo);
 		Utils.setFont(this, R.id.tvRate);
    
	}
	
	
	private void init() {
		 pref=getSharedPreferences("camera",MODE_PRIVATE);
		 cpref=getSharedPreferences("command", MODE_PRIVATE);
	}
	
	/**
	 * Every row uses this activity as its listener, and onClick dispatches by view id.
	 */
	private void listener() {
		rlDefultCemera.setOnClickListener(this);
		rlVoiceRec.setOnClickListener(this);
		findViewById(R.id.rlShare).setOnClickListener(this);
		findViewById(R.id.rlMore).setOnClickListener(this);
		findViewById(R.id.rlLike).setOnClickListener(this);
		findViewById(R.id.rlInfo).setOnClickListener(this);
		findViewById(R.id.rlrate).setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// The info and rate rows open the same store page as the like row.
		switch (v.getId()) {
		case R.id.rlDefultCemera:
			defaultCemeraDialog();
			break;
		case R.id.rlVoiceRec:
			promptSpeechInput();
			break;
		case R.id.rlShare:
			loadShare();
			break;
		case R.id.rlMore:
			loadMore();
			break;
		case R.id.rlLike:
			loadLike();
			break;
		case R.id.rlInfo:
			 loadLike();
			break;
			
		case R.id.rlrate:
			loadLike();
			break;

		default:
			break;
		}
	}
	
	/**
	 * The market scheme needs a store app to handle it; with none installed, a toast says so.
	 */
	private void loadLike()
	{
		final String appPackageName = getPackageName(); 
		Intent intentL = new Intent(android.content.Intent.ACTION_VIEW);
		// The market URI names this app's own package, so the store opens its listing.
		intentL.setData(Uri.parse("market://details?id=" + appPackageName));
		try {
			startActivity(intentL);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getApplicationContext(), getString(R.string.no_store),
					Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Opens a store search for the publisher named by Utils.DEV_ACC_NAME, with the same toast when
	 * no store app can handle it.
	 */
	private void loadMore() {
		Intent intentM = new Intent(android.content.Intent.ACTION_VIEW);
		intentM.setData(Uri.parse("market://search?q=pub:"+Utils.DEV_ACC_NAME));
		try {
			startActivity(intentM);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getApplicationContext(), getString(R.string.no_store),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	private void loadShare()
	{
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		// The text carries a web store link built from the package name, so any plain-text target
		// can open it.
		shareIntent.putExtra(Intent.EXTRA_TEXT, "Get free  " + getString(R.string.app_name)
				+ " at here : https://play.google.com/store/apps/details?id="
				+ getPackageName());
		shareIntent.setType("text/plain");
		startActivity(shareIntent);
	}
	
	
	/**
	 * Asks the system recognizer for free-form speech in the default locale. The answer comes back
	 * to onActivityResult under SPEECH_REQUEST_CODE, and a toast appears if no recognizer activity
	 * exists.
	 */
	private void promptSpeechInput() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "");
		try {
			startActivityForResult(intent, SPEECH_REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(
					getApplicationContext(),
					getString(R.string.not_support_stt)
							.toString(),
					Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Must match the code tested in onActivityResult; the two have to agree.
	 */
	private final int SPEECH_REQUEST_CODE = 100;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SPEECH_REQUEST_CODE: {
			// A cancelled or empty return leaves the saved command as it was.
			if (resultCode == RESULT_OK && null != data) {
				ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				SharedPreferences.Editor edit=cpref.edit();
				// Only the top-ranked result is kept. For example, results ["cheese", "chees"]
				// store "cheese", which VoiceCamera later compares ignoring case.
				edit.putString("com",result.get(0));
				// commit writes synchronously, so the command is stored before the label changes.
				edit.commit();
				tvCommand.setText(result.get(0));
			}
			break;
		}
		}
	}
	
	/**
	 * Opens a title-less dialog with a front option and a back option. Choosing one stores that
	 * facing under "cam", updates the label and closes the dialog.
	 */
	private void defaultCemeraDialog() {
		final Dialog dialog=new Dialog(this,R.style.dialog);
        // The no-title feature must be requested before setContentView, or the window throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
 
        dialog.setContentView(R.layout.setcemera_dailog);
        dialog.show();
        TextView tvHeder=dialog.findViewById(R.id.tvTitle);
        TextView tvFrontcam=dialog.findViewById(R.id.tvFrontcam);
        TextView tvBackcam=dialog.findViewById(R.id.tvBackcam);
         Utils.setFont(this, tvHeder);
        Utils.setFont(this, tvFrontcam);
        Utils.setFont(this, tvBackcam);
        
        tvFrontcam.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v.getId()==R.id.tvFrontcam)
				{
					tvDefSelected.setText("FRONT");
					
					SharedPreferences.Editor edit=pref.edit();
					// VoiceCamera passes this stored value straight to Camera.open as the camera
					// id.
					edit.putInt("cam",Camera.CameraInfo.CAMERA_FACING_FRONT);
					edit.commit();
					
					dialog.dismiss();
				}
				else
				{
					dialog.dismiss();
				}
			}
		});
        
        tvBackcam.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v.getId()==R.id.tvBackcam)
				{
					tvDefSelected.setText("BACK");

					SharedPreferences.Editor edit=pref.edit();
					edit.putInt("cam",Camera.CameraInfo.CAMERA_FACING_BACK);
					edit.commit();
					
					dialog.dismiss();
				}
				else
				{
					dialog.dismiss();
				}
			}
		});
	}

}
