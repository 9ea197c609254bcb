/*
 * Describes one photo by its id, url, blur url and int privacy value in mutable fields.
 * PersonalHome2 keeps a list of these.
 */
package com.garnovan.eotvcsb.bean;

import java.io.Serializable;

public class PhotoInfo implements Serializable {

    private Long id;
    private String url;
    private String blurUrl;
    /**
     * An int, so an unset privacy reads as 0 rather than null.
     */
    private int privacy;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBlurUrl() {
        return blurUrl;
    }

    public void setBlurUrl(String blurUrl) {
        this.blurUrl = blurUrl;
    }

    public int getPrivacy() {
        return privacy;
    }

    public void setPrivacy(int privacy) {
        this.privacy = privacy;
    }

}
