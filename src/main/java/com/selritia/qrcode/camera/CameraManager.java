package com.selritia.qrcode.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * Opens the back camera for a portrait scan screen and hands single preview frames (NV21, in the
 * camera's landscape size) to a handler.
 */
public final class CameraManager {

	private Camera camera;
	/** Preview size in camera pixels; x is the landscape width. */
	private Point cameraResolution;
	private boolean previewing;

	/** android.hardware.Camera needs no context. */
	public CameraManager(Context context) {
	}

	public synchronized boolean isOpen() {
		return camera != null;
	}

	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			Camera theCamera = Camera.open();
			if (theCamera == null) {
				throw new IOException("No back camera");
			}
			camera = theCamera;
		}
		Camera.Parameters parameters = camera.getParameters();
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null
				&& focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		cameraResolution = new Point(size.width, size.height);
		camera.setPreviewDisplay(holder);
		// The screen is portrait; DecodeHandler rotates the frames the same way.
		camera.setDisplayOrientation(90);
	}

	public synchronized void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			previewing = false;
		}
	}

	public synchronized void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public synchronized void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * Sends the next preview frame to the handler as message {@code what}, with arg1/arg2 the
	 * frame's width/height and obj its bytes.
	 */
	public synchronized void requestPreviewFrame(final Handler handler, final int what) {
		if (camera != null && previewing) {
			final Point resolution = cameraResolution;
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					handler.obtainMessage(what, resolution.x, resolution.y, data).sendToTarget();
				}
			});
		}
	}

	public synchronized void setTorch(boolean on) {
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
		List<String> flashModes = parameters.getSupportedFlashModes();
		if (flashModes != null && flashModes.contains(mode)) {
			parameters.setFlashMode(mode);
			camera.setParameters(parameters);
		}
	}

	public synchronized Point getCameraResolution() {
		return cameraResolution;
	}

	/**
	 * A new object on each call: DecodeHandler swaps its width and height in place.
	 */
	public synchronized Camera.Size getPreviewSize() {
		return camera == null ? null : camera.new Size(cameraResolution.x, cameraResolution.y);
	}
}
