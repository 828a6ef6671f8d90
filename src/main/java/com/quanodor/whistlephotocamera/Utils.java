/*
 * Font helpers that load a Roboto typeface from the app's assets and apply it to a TextView, given
 * either directly or by id within an activity. Headers get the black weight and everything else
 * the medium weight. Each call creates a new Typeface from the asset.
 */
package com.quanodor.whistlephotocamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

@SuppressLint("DefaultLocale")
public class Utils {
	public Utils() {
	}

	public static final String DEV_ACC_NAME = "Example Apps";
 
	
	public static void setFont(Activity mContext, TextView tv) {
		Typeface typeFace = Typeface.createFromAsset( mContext.getAssets(),"fonts/ROBOTO-MEDIUM.TTF");
		tv.setTypeface(typeFace);
	}

	public static void setFont(Context mContext, TextView tv) {
		Typeface typeFace = Typeface.createFromAsset( mContext.getAssets(),"fonts/ROBOTO-MEDIUM.TTF");
		tv.setTypeface(typeFace);
	}

	/**
	 * The id must belong to a view in the activity's current content; otherwise findViewById
	 * returns null and setTypeface throws.
	 */
	public static void setFont(Activity mContext, int textViewId) {
		TextView tv = mContext.findViewById(textViewId);
		 Typeface typeFace = Typeface.createFromAsset( mContext.getAssets(),"fonts/ROBOTO-MEDIUM.TTF");
		tv.setTypeface(typeFace);
	}
	 

	public static void setHeaderFont(Activity mContext, int textViewId) {
		TextView tv = mContext.findViewById(textViewId);
		Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(),"fonts/ROBOTO-BLACK.TTF");
		tv.setTypeface(typeFace);
	}
	
}
