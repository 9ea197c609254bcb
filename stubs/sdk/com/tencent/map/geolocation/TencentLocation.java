// Stand-in for Tencent location SDK's location result (com.tencent.map.geolocation.TencentLocation):
// getLatitude(), getLongitude(), getProvince(), getCity(), getDistrict(); the listener's error codes
// ERROR_OK and ERROR_NO_FIX.
package com.tencent.map.geolocation;

public class TencentLocation {
    public static final int ERROR_OK = 0;
    public static final int ERROR_NO_FIX = 404;

    private final double latitude;
    private final double longitude;
    private final String province;
    private final String city;
    private final String district;

    public TencentLocation(double latitude, double longitude, String province, String city, String district) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.province = province;
        this.city = city;
        this.district = district;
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

    public String getDistrict() {
        return district;
    }
}
