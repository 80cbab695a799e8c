/*
 * A started service that asks for one location. The first onStartCommand creates the client and
 * starts it, and the first result goes to ClientInfoUploader. The service then stops itself, and
 * onDestroy detaches the listener and stops the client.
 */
package com.selritia.ydt.service.location;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.selritia.ydt.utils.ClientInfoUploader;

/**
 * 启动后定位一次，把结果交给客户端信息上报，然后停止
 */
public class BaiduLocationService extends Service {

	private BaiduLocation location;

	private BDLocationListener listener = new BDLocationListener() {
		public void onReceiveLocation(BDLocation bdLocation) {
			ClientInfoUploader.getInstance().setLocation(bdLocation);
			stopSelf();
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Later start commands while the service lives do not create a second client.
		if (location == null) {
			location = new BaiduLocation(getApplicationContext());
			location.registerListener(listener);
			location.start();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (location != null) {
			location.unregisterListener(listener);
			location.stop();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
