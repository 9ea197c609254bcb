/*
 * Holds one picture's url, thumbnail url and an Integer type that may be null, each through plain
 * getters and setters. Implementing Serializable lets it be put into an Intent or Bundle as a
 * serializable extra.
 */
package com.garnovan.eotvcsb.module.dynamic.bean;

import java.io.Serializable;

public class MultiPictureBean implements Serializable {

    private String url;
    private String thumbUrl;
    private Integer type;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

}
