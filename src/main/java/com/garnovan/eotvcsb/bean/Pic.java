/*
 * Describes a picture with its own id, a dynamicId of the same Long type as Dynamic's id, full and
 * thumbnail urls, a type, and praise and comment counts. It is Serializable and has only plain
 * accessors.
 */
package com.garnovan.eotvcsb.bean;

import java.io.Serializable;

public class Pic implements Serializable {

    private Long id;
    /**
     * id, dynamicId and type are boxed and stay null until set, while praiseCount and commentCount
     * default to 0. Unboxing the boxed fields unchecked throws NullPointerException.
     */
    private Long dynamicId;
    private String url;
    private String thumbUrl;
    private Integer type;
    private int praiseCount;
    private int commentCount;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(Long dynamicId) {
        this.dynamicId = dynamicId;
    }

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

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

}
