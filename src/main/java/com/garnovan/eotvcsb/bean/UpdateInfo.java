/*
 * Describes an available update by its version string, content text, force-update flag and url.
 * getVersionCode and getDownloadUrl are second readers of version and url.
 */
package com.garnovan.eotvcsb.bean;

public class UpdateInfo {

    private String version;
    private String content;
    private boolean forceUpdate;
    private String url;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns the same version string as getVersion; no numeric conversion happens here.
     */
    public String getVersionCode() {
        return version;
    }

    /**
     * Returns url, the same value as getUrl.
     */
    public String getDownloadUrl() {
        return url;
    }

}
