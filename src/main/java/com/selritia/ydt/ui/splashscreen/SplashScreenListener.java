/*
 * Callbacks that SplashScreen fires when the splash begins and ends.
 */
package com.selritia.ydt.ui.splashscreen;

public interface SplashScreenListener {

    /**
     * SplashScreen启动时回调
     */
    void onStart();

    /**
     * SplashScreen停止时回调
     */
    void onStop();
}
