/*
 * Runs a full-screen QR scan screen. It finds its layout and views by name at run time, opens the
 * camera once the preview surface exists, and starts a decode handler and a sweeping scan-line
 * animation. It also maps the viewfinder onto camera pixels as a crop rectangle. A decoded string
 * arrives in handleDecode, which stores it, optionally vibrates and beeps, and finishes. onDestroy
 * then passes the stored result, null if nothing was decoded, to the static callback set by the
 * one-argument constructor, and clears it.
 */
package com.selritia.qrcode.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selritia.qrcode.ReslutCallback;
import com.selritia.qrcode.camera.CameraManager;
import com.selritia.qrcode.decode.DecodeUtils;
import com.selritia.qrcode.decode.InactivityTimer;

import java.io.IOException;

public final class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		View.OnClickListener {
	private static final String TAG = "QRCode" + " " + CaptureActivity.class.getSimpleName();
	public final String QR_CODE_RESULT = "QR_CODE_RESULT";
	/**
	 * Decoded text kept until onDestroy reports it; it stays null when the screen closes without a
	 * decode.
	 */
	private String result;
	private Context mContext;
	/** 扫描柔光灯按钮 */
	private boolean isLightOn;
	/**
	 * Set to QR-only in onCreate and exposed through getDataMode.
	 */
	private int dataMode;
	/**
	 * Viewfinder area in camera-resolution pixels, computed by initCrop after the camera opens.
	 */
	private Rect cropRect;

	/** * 聚焦扫描 */
	private CaptureActivityHandler handler;
	private InactivityTimer mInactivityTimer;

	private boolean isVibrate, isPlayBeep;

	/**
	 * Tracks whether the preview surface exists, which decides whether onResume opens the camera
	 * at once or waits for surfaceChanged.
	 */
	private boolean hasSurface;

	private MediaPlayer mediaPlayer;
	private Vibrator vibrator;

	/**
	 * Static so that the instance built by QRCode and the one Android creates share it; cleared in
	 * onDestroy after reporting.
	 */
	private static ReslutCallback mReslutCallback;
	/**
	 * Android creates the activity through this no-argument constructor.
	 */
	public CaptureActivity() {
	}
	public CaptureActivity(ReslutCallback reslutCallback) {
		mReslutCallback = reslutCallback;
	}

	private SurfaceView capturePreview;
	private FrameLayout captureCropView;
	private RelativeLayout captureContainer;
	private TranslateAnimation animation;
	private ImageView captureScanMask;
	private ImageView captureErrorMask;

	private CameraManager cameraManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		dataMode = DecodeUtils.DECODE_DATA_MODE_QRCODE;
		// The layout id is resolved by name through mContext, so mContext must be assigned first.
		setContentView(captureLayoutId());
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		initView();
		receiveIntent();

		hasSurface = false;
		mInactivityTimer = new InactivityTimer(this);

	}

	private void initView() {
		capturePreview = findViewById(capturePreviewId());
		captureErrorMask = findViewById(captureErrorId());
		captureScanMask = findViewById(captureScanMaskId());
		captureCropView = findViewById(captureViewfinderId());
		captureContainer = findViewById(captureContainerId());

		findViewById(captureCancelId()).setOnClickListener(this);
		findViewById(capturePictureId()).setOnClickListener(this);
		findViewById(captureLightId()).setOnClickListener(this);
	}

	private void receiveIntent() {
		try {
			Intent intent = getIntent();
			// Both flags default to false when the extras are absent.
			isVibrate = intent.getBooleanExtra("isVibrate", false);
			isPlayBeep = intent.getBooleanExtra("isPlayBeep", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// A new manager on every resume, because onPause closed the previous driver.
		cameraManager = new CameraManager(getApplication());

		// Cleared so that initCamera builds a fresh decode handler for this resume.
		handler = null;

		// If the surface survived from before, open the camera now; otherwise surfaceChanged opens
		// it once the surface is ready.
		if (hasSurface) {
			initCamera(capturePreview.getHolder());
		} else {
			capturePreview.getHolder().addCallback(this);
		}

		mInactivityTimer.onResume();
	}

	@Override
	public void onPause() {
		// The decode handler is stopped before the camera driver it was given is closed.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		mInactivityTimer.onPause();
		cameraManager.closeDriver();
		// While the surface lives, the callback stays registered so surfaceDestroyed can still
		// clear hasSurface.
		if (!hasSurface) {
			capturePreview.getHolder().removeCallback(this);
		}

		if (animation != null) {
			animation.cancel();
		}

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mInactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Reports at most once: the callback is nulled afterwards, so a later instance reports
		// nothing unless QRCode sets a new one.
		if (null != mReslutCallback) {
			mReslutCallback.onFinished(result);
		}
		mReslutCallback = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == captureLightId()) {
			isLightOn = !isLightOn;
			cameraManager.setTorch(isLightOn);
			v.setSelected(isLightOn);
		} else if (id != capturePictureId() && id == captureCancelId()) {

			finish();
		}
	}

	public void initCrop() {

		// Width and height come from the resolution's y and x, swapping the axes before scaling.
		int cameraWidth = cameraManager.getCameraResolution().y;
		int cameraHeight = cameraManager.getCameraResolution().x;
		int[] location = new int[2];
		captureCropView.getLocationInWindow(location);

		int cropLeft = location[0];
		int cropTop = location[1];

		int cropWidth = captureCropView.getWidth();
		int cropHeight = captureCropView.getHeight();

		int containerWidth = captureContainer.getWidth();
		int containerHeight = captureContainer.getHeight();

		// Scales window coordinates to camera pixels by proportion, with integer division
		// truncating. For example, cropLeft 180 in a 1080-wide container with camera width 720
		// gives x = 180*720/1080 = 120.
		int x = cropLeft * cameraWidth / containerWidth;
		int y = cropTop * cameraHeight / containerHeight;

		int width = cropWidth * cameraWidth / containerWidth;
		int height = cropHeight * cameraHeight / containerHeight;

		// Rect takes right and bottom edges, so width and height are added to the origin.
		setCropRect(new Rect(x, y, width + x, height + y));
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Runs on every surface change; initCamera returns early once the camera is open, so later
		// calls do nothing.
		initCamera(holder);
	}

	/**
	 * 扫描返回结果
	 * 
	 * @param result
	 */
	public void handleDecode(String result) {
		mInactivityTimer.onActivity();

		Log.d(TAG, "handleDecode result:" + result);

		this.result = result;
		vibrateAndPlayBeep(isVibrate, isPlayBeep);

		// Finishing leads to onDestroy, which hands result to the callback.
		finish();
	}

	private void onCameraPreviewSuccess() {
		initCrop();
		captureErrorMask.setVisibility(View.GONE);
		captureScanMask.setPivotX(0.0f);
		captureScanMask.setPivotY(0.0f);
		// Slides the scan line from its place down by one full parent height over 5 seconds,
		// restarting from the top forever.
		animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,
				0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 1.0f);
		animation.setDuration(5000);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.RESTART);
		captureScanMask.startAnimation(animation);
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		if (surfaceHolder == null) {
			throw new IllegalStateException("No SurfaceHolder provided");
		}
		// An already open camera means the driver and handler exist, so a repeat call must not
		// reopen or rebuild them.
		if (cameraManager.isOpen()) {
			return;
		}
		try {
			cameraManager.openDriver(surfaceHolder);
			if (handler == null) {
				handler = new CaptureActivityHandler(this, cameraManager);
			}
			onCameraPreviewSuccess();
		} catch (Exception e) {
			Log.e(TAG, "initCamera Exception:" + e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void vibrateAndPlayBeep(boolean isVibrate, boolean isPlayBeep) {
		if (isVibrate) {
			vibrate(200);
		}
		if (isPlayBeep) {
			playBeep(beepId());
		}
	}

	public void vibrate(long milliseconds) {
		// The vibrator service is fetched on first use and reused.
		if (vibrator == null) {
			vibrator = (Vibrator) mContext.getSystemService(VIBRATOR_SERVICE);
		}
		vibrator.vibrate(milliseconds);
	}

	private void playBeep(int rawId) {
		// getIdentifier returns 0 when no raw resource named beep exists, so playback is skipped.
		if (rawId == 0) {
			Log.w(TAG, "playBeep rawResourceId is null");
			return;
		}
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setVolume(0.08f, 0.08f);
		mediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						// Rewinds after each play so the same player starts from the beginning
						// next time.
						mp.seekTo(0);
					}
				});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			// Returning true marks the error as handled; the player is released except when the
			// media server died.
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// 媒体服务器挂掉时不释放
				if (what != MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
					mp.release();
				}
				return true;
			}
		});
		mediaPlayer
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					public void onPrepared(MediaPlayer player) {
						// Playback begins once preparation finishes.
						player.start();
					}
				});

		try {
			AssetFileDescriptor file = getResources().openRawResourceFd(rawId);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
			} finally {
				// The descriptor is closed whether or not setDataSource succeeds.
				file.close();
			}
			mediaPlayer.prepare();
		} catch (IOException e) {
			Log.w(TAG, e);
			// On a read or prepare failure the player is released and no sound plays.
			mediaPlayer.release();
		}
	}

	public Handler getHandler() {
		return handler;
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	public Rect getCropRect() {
		return cropRect;
	}

	public void setCropRect(Rect cropRect) {
		this.cropRect = cropRect;
	}

	public int getDataMode() {
		return dataMode;
	}

	public void setDataMode(int dataMode) {
		this.dataMode = dataMode;
	}

	// 要拼接字符串，在识别时得到id
	private int captureLayoutId() {
		return mContext.getResources().getIdentifier(
				"activity_zxing_qrcode_capture", "layout",
				mContext.getPackageName());
	}

	private int captureContainerId() {
		return mContext.getResources().getIdentifier("capture_container", "id",
				mContext.getPackageName());
	}

	private int capturePreviewId() {
		return mContext.getResources().getIdentifier("capture_preview", "id",
				mContext.getPackageName());
	}

	private int captureScanMaskId() {
		return mContext.getResources().getIdentifier("capture_scan_mask", "id",
				mContext.getPackageName());
	}

	private int captureViewfinderId() {
		return mContext.getResources().getIdentifier("capture_viewfinder",
				"id", mContext.getPackageName());
	}

	private int captureCancelId() {
		return mContext.getResources().getIdentifier("btn_capture_cancel",
				"id", mContext.getPackageName());
	}

	private int captureLightId() {
		return mContext.getResources().getIdentifier("btn_capture_light", "id",
				mContext.getPackageName());
	}

	private int capturePictureId() {
		return mContext.getResources().getIdentifier("btn_capture_picture",
				"id", mContext.getPackageName());
	}

	private int captureErrorId() {
		return mContext.getResources().getIdentifier("capture_error_mask",
				"id", mContext.getPackageName());
	}

	private int beepId() {
		return mContext.getResources().getIdentifier("beep", "raw",
				mContext.getPackageName());
	}
}
