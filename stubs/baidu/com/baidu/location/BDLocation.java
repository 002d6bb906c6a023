// Stand-in for the Baidu location SDK's BDLocation: a fix with the province/city Android's Geocoder gave for it (null when none); no area code source exists, so getAdCode() is null.
package com.baidu.location;

public class BDLocation {
    private final double latitude, longitude;
    private final String province, city;

    public BDLocation(double latitude, double longitude, String province, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.province = province;
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getAdCode() {
        return null;
    }
}
