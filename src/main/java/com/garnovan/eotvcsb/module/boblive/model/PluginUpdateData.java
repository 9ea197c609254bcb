package com.garnovan.eotvcsb.module.boblive.model;

/** The plugin update answer of "noss/checkUpdate.do": download url (empty = no update) and version. */
public class PluginUpdateData {

    public String purl;
    public String pver;
}
