// Stand-in for the Baidu location SDK (a device service that cannot run here). The device's
// position is the setting "baidu.location" (a system property):
// "latitude,longitude[,country,countryCode,province,city,cityCode,street]". Without it there is no
// fix and listeners hear nothing. Fixes are delivered on the main thread after start().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    public static final String SETTING = "baidu.location";

    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        started = true;
        final String setting = System.getProperty(SETTING);
        if (setting == null || setting.trim().isEmpty()) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                String[] parts = setting.split(",");
                String[] address = option.isNeedAddress()
                        ? Arrays.copyOfRange(parts, 2, parts.length) : new String[0];
                BDLocation location = new BDLocation(Double.parseDouble(parts[0].trim()),
                        Double.parseDouble(parts[1].trim()), address);
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
