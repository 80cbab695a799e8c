// Stand-in for the Baidu location SDK (a device service that cannot run here): one position fix.
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final String[] address;

    /** address: country, countryCode, province, city, cityCode, street (any may be missing). */
    BDLocation(double latitude, double longitude, String[] address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    private String part(int index) {
        return index < address.length ? address[index] : null;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCountry() {
        return part(0);
    }

    public String getCountryCode() {
        return part(1);
    }

    public String getProvince() {
        return part(2);
    }

    public String getCity() {
        return part(3);
    }

    public String getCityCode() {
        return part(4);
    }

    public String getStreet() {
        return part(5);
    }

    public String getAddrStr() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < address.length; i++) {
            if (i != 1 && i != 4) {
                builder.append(address[i]);
            }
        }
        return builder.toString();
    }
}
