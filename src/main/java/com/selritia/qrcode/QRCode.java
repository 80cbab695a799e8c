/*
 * Launches the full-screen scan activity, first reporting the start through the callback and
 * storing that callback where the activity can deliver the result.
 */
package com.selritia.qrcode;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.WindowManager;

import com.selritia.qrcode.activity.CaptureActivity;

public class QRCode {
	
	private static final String TAG = "QRCode";

	public void openCamera(Context context, ReslutCallback callback) {
		openCamera(context, false, false, callback);
	}

	public void openCamera(Context context, boolean isVibrate,
			boolean isPlayBeep, ReslutCallback callback) {
		Log.d(TAG, "openCamera");
		callback.onRunning();
		// The constructor just stores the callback in a static field that the launched activity
		// reads on destroy.
		new CaptureActivity(callback);
		Intent intent = new Intent();
		intent.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		intent.setClass(context, CaptureActivity.class);
		intent.putExtra("isVibrate", isVibrate);
		intent.putExtra("isPlayBeep", isPlayBeep);
		context.startActivity(intent);
	}

}
