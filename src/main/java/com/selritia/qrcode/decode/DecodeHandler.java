/*
 * Runs on a decoding thread's looper and turns camera preview frames into decoded text for the
 * capture screen. Message 276 carries a frame whose bytes are rotated 90 degrees and decoded with
 * DecodeUtils inside the activity's crop rectangle. The outcome goes back to the activity's
 * handler as 296 carrying the text, or as 286 when nothing was found. Message 306 clears the
 * running flag and quits the looper, after which every message is ignored.
 */
package com.selritia.qrcode.decode;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.selritia.qrcode.activity.CaptureActivity;

public final class DecodeHandler extends Handler {

    private final CaptureActivity activity;
    private boolean running = true;
    /**
     * 识别插件包装类
     */
    private DecodeUtils mDecodeUtils = null;
    /**
     * 二维码解码类型
     */
    private int mDecodeMode = 10002;

    DecodeHandler(CaptureActivity activity) {
        this.activity = activity;
        //创建解码工具类
        mDecodeUtils = new DecodeUtils(10003);
    }

    @Override
    public void handleMessage(Message message) {
        // Once 306 has been handled, frames still queued behind it are dropped here instead of
        // being decoded.
        if (!running) {
            return;
        }
        switch (message.what) {
            case 276:
                // arg1 and arg2 arrive as width and height, but decode overwrites width and takes
                // the real size from the camera's preview size.
                decode((byte[]) message.obj, message.arg1, message.arg2);
                break;
            case 306:
                running = false;
                // Quitting the looper of the thread running this handler ends its message loop, so
                // no further frames are processed.
                Looper.myLooper().quit();
                break;
            default:
                break;
        }
    }

    /**
     * Decode the data within the viewfinder rectangle.
     *
     * @param data   The YUV preview frame.
     * @param width  The width of the preview frame.
     * @param height The height of the preview frame.
     */
    private void decode(byte[] data, int width, int height) {
        long start = System.currentTimeMillis();

        Camera.Size camerResolution = activity.getCameraManager()
                .getPreviewSize();
        // 将预览帧旋转 90 度
        byte[] rotatedData = new byte[data.length];
        // Only width*height bytes are read and written, so any bytes of data past that stay zero
        // in rotatedData; for a 4x3 frame, source pixel (x=0,y=0) lands at index 0*3+3-0-1=2.
        for (int y = 0; y < camerResolution.height; y++) {
            for (int x = 0; x < camerResolution.width; x++) {
                rotatedData[(x * camerResolution.height)
                        + camerResolution.height - y - 1] = data[x
                        + (y * camerResolution.width)];
            }
        }
        // The width parameter is reused as the swap temporary, because the rotated image is as
        // wide as the original was tall.
        width = camerResolution.width;
        camerResolution.width = camerResolution.height;
        camerResolution.height = width;
        data = rotatedData;


        String analyzeResult = null;

        // The crop rectangle is built lazily on the first frame that finds it missing.
        if(activity.getCropRect() == null){
            activity.initCrop();
        }

        Rect rect = activity.getCropRect();

        mDecodeUtils.setDataMode(activity.getDataMode());

        String rawResult = mDecodeUtils.decodeWithZxing(data,camerResolution.width,camerResolution.height,rect);
        if (!TextUtils.isEmpty(rawResult)) {
            mDecodeMode = 10002;
            analyzeResult = rawResult;
        }

        Handler handler = activity.getHandler();
        if (!TextUtils.isEmpty(analyzeResult)) {
            // Don't log the barcode contents for security.
            long end = System.currentTimeMillis();
            // With no activity handler the result is dropped, and the next frame is not requested
            // from here.
            if (handler != null) {
                Message message = Message.obtain(handler,
                        296, analyzeResult);
                // An empty Bundle is attached; the text itself travels in obj.
                Bundle bundle = new Bundle();
                message.setData(bundle);
                message.sendToTarget();
            }
        } else {
            if (handler != null) {
                Message message = Message.obtain(handler, 286);
                message.sendToTarget();
            }
        }
    }


}
