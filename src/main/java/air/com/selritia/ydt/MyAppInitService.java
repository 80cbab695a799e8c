/*
 * Started service that runs the deferred setup (crash handler, analytics and push) when started
 * with an intent, then stops itself at once; onBind returns null, so it cannot be bound.
 */
package air.com.selritia.ydt;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.selritia.ydt.thirdparty.jiguang.PushHandler;
import com.selritia.ydt.thirdparty.umeng.UmengAnalytics;
import com.selritia.ydt.utils.CrashHandler;

public class MyAppInitService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        // The system passes a null intent when it restarts the service after its process was
        // killed, and setup is skipped then.
        if (intent != null)
            init();
        this.stopSelf();
        return super.onStartCommand(intent, flag, startId);
    }

    private void init() {
        // 程序崩溃处理
        CrashHandler.init();
        // 友盟统计初始化
        UmengAnalytics.init(this.getApplicationContext());
        PushHandler.setDebugMode(false);
        PushHandler.init();
    }
}
