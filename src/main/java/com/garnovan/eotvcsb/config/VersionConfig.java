package com.garnovan.eotvcsb.config;

/** The installed build's version code as text; MyApplication sets it from the package info at start. */
public class VersionConfig {

    public static String versionCode = "1";
}
