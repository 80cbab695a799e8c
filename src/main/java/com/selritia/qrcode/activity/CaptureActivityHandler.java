package com.selritia.qrcode.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selritia.qrcode.camera.CameraManager;
import com.selritia.qrcode.decode.DecodeThread;

/**
 * Runs the scan loop on the main thread: starts the preview and the decode thread, hands one
 * frame at a time to it (276), asks for another after a miss (286) and passes a hit (296) to the
 * activity.
 */
public final class CaptureActivityHandler extends Handler {

	private final CaptureActivity activity;
	private final CameraManager cameraManager;
	private final DecodeThread decodeThread;

	public CaptureActivityHandler(CaptureActivity activity, CameraManager cameraManager) {
		super(Looper.getMainLooper());
		this.activity = activity;
		this.cameraManager = cameraManager;
		decodeThread = new DecodeThread(activity);
		decodeThread.start();
		cameraManager.startPreview();
		cameraManager.requestPreviewFrame(decodeThread.getHandler(), 276);
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
			case 296:
				activity.handleDecode((String) message.obj);
				break;
			case 286:
				cameraManager.requestPreviewFrame(decodeThread.getHandler(), 276);
				break;
			default:
				break;
		}
	}

	public void quitSynchronously() {
		cameraManager.stopPreview();
		Message.obtain(decodeThread.getHandler(), 306).sendToTarget();
		try {
			// Waits at most half a second for the decode thread to end.
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		removeMessages(296);
		removeMessages(286);
	}
}
