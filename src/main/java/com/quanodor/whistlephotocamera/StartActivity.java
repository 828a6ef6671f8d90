package com.quanodor.whistlephotocamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Launcher screen: opens the voice camera, the square voice camera and the settings.
 */
public class StartActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_layout);
		// All three buttons share one font and this one click listener; onClick tells them apart
		// by view id.
		int[] ids = { R.id.btnCamera, R.id.btnSquare, R.id.btnSetting };
		for (int id : ids) {
			Utils.setFont(this, id);
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCamera:
			// No "start" extra is put here, so this opens VoiceCamera in its plain, non-square
			// mode.
			startActivity(new Intent(this, VoiceCamera.class));
			break;
		case R.id.btnSquare:
			// VoiceCamera reads start mode 1 as the square preview.
			startActivity(new Intent(this, VoiceCamera.class).putExtra("start", 1));
			break;
		case R.id.btnSetting:
			startActivity(new Intent(this, Setting_Activity.class));
			break;
		default:
			break;
		}
	}
}
