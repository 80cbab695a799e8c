/*
 * Drives a QR scan from start to result. QRCode.openCamera starts CaptureActivity; the test builds
 * it, fires a surface change so the camera is open, and feeds NV21 frames to the preview callback.
 * A white frame must leave the scan running. A frame with a ZXing-encoded code must finish the
 * activity and pass the decoded text to onFinished exactly once. Decoding answers through the main
 * looper, so the test waits for posted work before idling.
 */
package com.selritia.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selritia.qrcode.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QRCodeTest {

    @Test
    public void openCameraScansPreviewFramesUntilOneHoldsACode() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> results = new ArrayList<>();
        new QRCode().openCamera(caller, new ReslutCallback() {
            public void onRunning() {
            }

            public void onFinished(String result) {
                results.add(result);
            }
        });
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<CaptureActivity> controller =
                Robolectric.buildActivity(CaptureActivity.class, intent).setup();
        CaptureActivity activity = controller.get();
        SurfaceView preview = activity.findViewById(air.com.selritia.ydt.R.id.capture_preview);
        // The surface change is emitted before the camera field is read, so the camera is open by
        // then. The camera is then taken from the manager's private field.
        shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(0, 320, 470);
        Camera camera = ReflectionHelpers.getField(activity.getCameraManager(), "camera");

        // Frames of the camera's size: white, then with a QR code in its middle.
        Camera.Size size = camera.getParameters().getPreviewSize();
        deliver(camera, frame(size, null));
        assertTrue(results.isEmpty());
        assertFalse(activity.isFinishing());

        String text = "scan me " + size.width + "x" + size.height;
        // The code frame is passed in directly, and the loop polls up to 1000 times at 10 ms until
        // the activity finishes.
        shadowOf(camera).invokePreviewCallback(frame(size, text));
        for (int i = 0; i < 1000 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        // After the activity is torn down, the result list must hold the text exactly once.
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList(text), results);
    }

    /** An NV21 frame of the camera's size: white, with a QR code of text (UTF-8, as a phone's generator) in its middle unless text is null (the start shows it too). */
    public static byte[] frame(Camera.Size size, String text) throws WriterException {
        // NV21 is a full-size luminance plane followed by a half-height interleaved chroma plane,
        // so a 320×240 frame takes 115200 bytes. Filling everything with 255 makes the luminance
        // white.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        if (text == null) {
            return frame;
        }
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        // The 200×200 code is centred, so the frame must be at least 200 pixels each way. For
        // width 320, left is 60. Each set module turns the luminance byte at row times width plus
        // column to 0, which is black.
        int left = (size.width - 200) / 2, top = (size.height - 200) / 2;
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                if (code.get(x, y)) {
                    frame[(top + y) * size.width + left + x] = 0;
                }
            }
        }
        return frame;
    }

    /** Hands the frame to the camera's preview callback and runs the reply of the decode thread. */
    private static void deliver(Camera camera, byte[] frame) throws InterruptedException {
        shadowOf(camera).invokePreviewCallback(frame);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // isIdle stays true until the decode thread posts its reply. The loop polls for up to 5 s,
        // then idle runs that reply.
        for (int i = 0; i < 500 && main.isIdle(); i++) {
            Thread.sleep(10);
        }
        main.idle();
    }
}
