package com.garnovan.eotvcsb.bean;

/** The device's screen size and identifiers (MyApplication.phoneInfo). */
public class PhoneInfo {

    public int width;
    public int height;
    public int screenWidth;
    public int screenHeight;
    public int maxBitmapSize;
    public String imei;
    public String imsi;
    public String serial;
}
