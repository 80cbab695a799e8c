// Stand-in for the Baidu location SDK (a device service that cannot run here).
package com.baidu.location;

public class LocationClientOption {
    private String coorType = "gcj02";
    private boolean isNeedAddress;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public boolean isNeedAddress() {
        return isNeedAddress;
    }
}
