package com.selritia.qrcode.decode;

import android.os.Handler;
import android.os.Looper;

import com.selritia.qrcode.activity.CaptureActivity;

import java.util.concurrent.CountDownLatch;

/**
 * The thread whose looper runs DecodeHandler; message 306 to that handler ends it.
 */
public final class DecodeThread extends Thread {

    private final CaptureActivity activity;
    private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
    private Handler handler;

    public DecodeThread(CaptureActivity activity) {
        this.activity = activity;
    }

    /** Waits until the thread has made its handler. */
    public Handler getHandler() {
        try {
            handlerInitLatch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new DecodeHandler(activity);
        handlerInitLatch.countDown();
        Looper.loop();
    }
}
