// Stand-in for Tencent location SDK's location result, under the scrambled name the app uses
// (com.tencent.a.a.c): b() latitude, c() longitude, f() province, g() city, h() district.
package com.tencent.a.a;

public class c {
    private final double latitude;
    private final double longitude;
    private final String province;
    private final String city;
    private final String district;

    public c(double latitude, double longitude, String province, String city, String district) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.province = province;
        this.city = city;
        this.district = district;
    }

    public double b() {
        return latitude;
    }

    public double c() {
        return longitude;
    }

    public String f() {
        return province;
    }

    public String g() {
        return city;
    }

    public String h() {
        return district;
    }
}
