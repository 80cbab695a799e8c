/*
 * Application entry point that stores itself in a static field and initializes AppUtils with it
 * right away. The rest of startup is handed to MyAppInitService. It also registers lifecycle
 * callbacks that log the class name of each activity as it is created and destroyed; the other
 * callbacks do nothing.
 */
package air.com.selritia.ydt;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.selritia.ydt.utils.AppUtils;
import com.selritia.ydt.utils.Logger;

public class MyApplication extends Application {
    /**
     * Set in onCreate and null before it, so init() gives AppUtils a null application if called
     * earlier.
     */
    private static MyApplication app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        AppUtils.getInstance().init(app);
        // 其余初始化放在后台服务中处理
        startService(new Intent(this, MyAppInitService.class));

        this.registerActivityLifecycleCallbacks(activityCallback);
    }

    /**
     * Re-runs AppUtils initialization with the stored application; it relies on onCreate having
     * already set app.
     */
    public static void init() {
        AppUtils.getInstance().init(app);
    }

    private ActivityLifecycleCallbacks activityCallback = new ActivityLifecycleCallbacks() {

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Logger.d(activity.getClass().getName());
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            Logger.d(activity.getClass().getName());
        }
    };
}
