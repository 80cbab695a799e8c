/*
 * Holds one lazily created instance that keeps the Application passed to init and a counter that
 * callers raise and lower to track whether the app is in the foreground. Each counter change, and
 * each listener registration, calls the single registered listener's onChange, so the listener can
 * read the new state through isForeground. init must run before getAppContext, since the
 * Application stays null until then.
 */
package com.selritia.ydt.utils;

import android.Manifest;
import android.app.Application;
import android.content.Context;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 应用工具类
 */
public class AppUtils {

    /**
     * 单例模式延迟初始化静态内部类实现
     */
    private static final class SingletonHolder {
        /**
         * 延迟初始化单例对象
         */
        private static final AppUtils instance = new AppUtils();
    }

    /**
     * 私有的Application对象
     */
    private Application mApplication;

    /**
     * 状态计数
     */
    private int          mStatusCount         = 0;

    /**
     * 应用监听
     */
    private AppStatusListener mAppStatusListener;

    /**
     * 应用状态监听接口
     */
    public interface AppStatusListener {

        /**
         * 当前应用状态
         */
        void onChange();
    }

    /**
     * 私有的构造方法
     */
    private AppUtils() {}

    /**
     * 获得应用工具类实例
     * 
     * @return AppUtils实例
     */
    public static AppUtils getInstance() {
        // The holder class is loaded only on the first call, so the instance is created lazily and
        // exactly once by the class-loading guarantee.
        return SingletonHolder.instance;
    }

    /**
     * 初始化
     * 
     * @param application 应用程序上下文
     */
    public void init(Application application) {
        // Only the first call stores the Application; later calls are ignored, including their
        // build-info logging.
        if (mApplication == null) {
            mApplication = application;
            if (EasyPermissions.hasPermissions(application, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Logger.remarkBuildInfo();
            }
        }
    }

    /**
     * 得到App对象
     * 
     * @return App对象
     */
    public Application getApplication() {
        return mApplication;
    }

    /**
     * 得到App的Context
     * 
     * @return App的Context
     */
    public Context getAppContext() {
        return getApplication().getApplicationContext();
    }

    /**
     * 判断应用是否前台运行
     * 
     * @return true为前台运行, false为后台运行
     */
    public boolean isForeground() {
        Logger.i("statusCount:" + mStatusCount);
        // A count of one or more reads as foreground; zero or below reads as background.
        return mStatusCount >= 1;
    }

    /**
     * 增加状态计数
     */
    public void inStatusCount() {
        mStatusCount++;
        if (mAppStatusListener != null) {
            mAppStatusListener.onChange();
        }
    }

    /**
     * 减少状态计数
     */
    public void deStatusCount() {
        mStatusCount--;
        if (mAppStatusListener != null) {
            mAppStatusListener.onChange();
        }
    }

    /**
     * app监听事件
     * 
     * @param appStatusListener AppStatusListener对象
     */
    public void runningStatus(AppStatusListener appStatusListener) {
        this.mAppStatusListener = appStatusListener;
        // The new listener is notified at once, so it sees the current state without waiting for a
        // count change; appStatusListener must not be null because it is called immediately.
        this.mAppStatusListener.onChange();
    }

}
