/*
 * Covers an Activity with a translucent full-screen dialog that shows a splash image for a given
 * time, then fades it out. show posts to the UI thread, builds the dialog, shows the image from
 * SplashScreenManager and schedules remove. remove fades the image over ANIMATION_DURATION_TIME,
 * and at the end of the fade destroyView dismisses the dialog and recycles the bitmap. mIsRunning,
 * set on the UI thread, makes show return while a splash is up and remove return when none is. The
 * listener receives onStart when the splash appears and onStop when it ends, is skipped or fails
 * to build.
 */
package com.selritia.ydt.ui.splashscreen;

import air.com.selritia.ydt.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selritia.ydt.utils.Logger;
import com.selritia.ydt.utils.Utils;

import java.lang.ref.WeakReference;

/**
 * 自定义 SplashScreen 
 * 
 * <br/>使用:
 * 
 * <pre>
 * 1.启动时调用{@link #show(int)}
 * 2.需要关闭时调用{@link #remove()}
 * </pre>
 */
public class SplashScreen {

    /**
     * Length of the fade-out in milliseconds; show subtracts it from the requested time so the
     * fade ends near that time.
     */
    private static final int ANIMATION_DURATION_TIME = 500;

    private static final int IMAGE_AWAIT_TIME = 4000;

    private Activity mActivity;

    private Dialog mDialog;

    private LinearLayout mLinearLayout;

    private ImageView mImageView;

    private ImageHandler mImageHandler;

    private SplashScreenListener mListener;

    private boolean mIsRunning = false;

    /**
     * Holds the SplashScreen weakly so that queued messages do not keep it alive; a message
     * changes the image only while the splash is running.
     */
    private static class ImageHandler extends Handler {

        private WeakReference<SplashScreen> mWeakReference;

        private ImageHandler(SplashScreen splashScreen) {
            mWeakReference = new WeakReference<SplashScreen>(splashScreen);
        }

        @Override
        public void handleMessage(Message msg) {
            // A what of 1 picks the configured-or-default image; any other value picks the default
            // one.
            SplashScreen splashScreen = mWeakReference.get();
            if (splashScreen != null && splashScreen.isRunning()) {
                Bitmap bitmap = msg.what == 1 ? SplashScreenManager
                        .getConfigOrDefaultImage() : SplashScreenManager
                        .getDefaultImage();
                splashScreen.showImageView(bitmap);
            }
        }
    }

    public SplashScreen(Context context) {
        // The context must be an Activity; anything else fails here with a ClassCastException.
        mActivity = (Activity) context;
        mImageHandler = new ImageHandler(this);
    }

    public boolean isRunning() {
        // A splash whose screen has ended no longer shows, though its timer has not yet removed it.
        return mIsRunning && !mActivity.isFinishing() && !mActivity.isDestroyed();
    }

    public void setSplashScreenListener(SplashScreenListener splashScreenListener) {
        mListener = splashScreenListener;
    }

    public void show(final int splashScreenTime) {
        if (mIsRunning) {
            return;
        }
        Utils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A non-positive time skips the splash: onStop is called at once, no dialog is
                // made and mIsRunning stays false.
                if (splashScreenTime <= 0) {
                    if (mListener != null) {
                        mListener.onStop();
                    }
                    return;
                }
                mIsRunning = true;
                if (mListener != null) {
                    mListener.onStart();
                }

                // Example: 3000 gives 2500, so with the 500 ms fade the splash is gone about 3000
                // ms after start. 400 is not above 500 and stays 400, making the total about 900.
                final int delayMillis = splashScreenTime > ANIMATION_DURATION_TIME ? Math
                        .max(0, splashScreenTime - ANIMATION_DURATION_TIME)
                        : splashScreenTime;
                try {
                    initView();
                    Bitmap configOrDefaultImage = SplashScreenManager
                            .getConfigOrDefaultImage();
                    showImageView(configOrDefaultImage);
                    // Created on the UI thread, so the delayed remove runs there too; any
                    // exception while building, such as the null window thrown below, goes to the
                    // catch, which reports onStop.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            remove();
                        }
                    }, delayMillis);
                } catch (Exception e) {
                    Logger.e(e);
                    if (mListener != null) {
                        mListener.onStop();
                    }
                }
            }
        });
    }

    public void remove() {
        if (!mIsRunning) {
            return;
        }
        Utils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The fade runs only when the dialog is on screen, and destroyView is reached
                    // only through the end of that animation.
                    if (mDialog != null && mDialog.isShowing()) {
                        // Clearing the container background leaves only the image to fade, so the
                        // Activity shows through around it.
                        mLinearLayout.setBackgroundResource(R.color.transparent);

                        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                        animation.setInterpolator(new DecelerateInterpolator());
                        animation.setDuration(ANIMATION_DURATION_TIME);
                        animation.setFillBefore(true);
                        animation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                destroyView();
                            }
                        });
                        mImageView.setAnimation(animation);
                        mImageView.startAnimation(animation);
                    }
                } catch (Exception e) {
                    Logger.e(e);
                }
                // The reset and onStop happen right after the fade starts, not when it ends, so
                // the listener may run while the image is still fading.
                mIsRunning = false;
                if (mListener != null) {
                    mListener.onStop();
                }
            }
        });
    }

    private void initView() {
        mDialog = new Dialog(mActivity,
                android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.setContentView(R.layout.splash_screen);
        mDialog.setCancelable(false);
        Window window = mDialog.getWindow();
        if (window == null) {
            // Thrown so that show's catch reports onStop instead of continuing without a window.
            throw new NullPointerException("mDialog.getWindow() == null");
        }
        mLinearLayout = window.findViewById(R.id.ll_container);
        mLinearLayout.setBackgroundColor(mActivity.getResources().getColor(
                R.color.transparent));
        mImageView = window.findViewById(R.id.iv_content);
        // FIT_XY stretches the bitmap to the view without keeping its aspect ratio.
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mDialog.show();
    }

    private void showImageView(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
    }

    private void destroyView() {
        try {
            // Dismissal is skipped while the Activity is finishing, but the fields are still
            // cleared below.
            if (mActivity != null && !mActivity.isFinishing() && mDialog != null) {
                mDialog.dismiss();
            }
            if (mImageView != null) {
                Drawable drawable = mImageView.getDrawable();
                if (drawable != null && drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    // Recycled after dismissal, so this bitmap object cannot be drawn again
                    // afterwards.
                    recycleBitmap(bitmap);
                }
                // Clearing the image keeps the view from drawing the recycled bitmap.
                mImageView.setImageBitmap(null);
            }
            mDialog = null;
            mImageView = null;
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    private void recycleBitmap(Bitmap bitmap) {
        try {
            // A null or already recycled bitmap is left alone, so a repeated call does nothing.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }
}
