// Stand-in for the Baidu location SDK (a device service that cannot run here).
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
