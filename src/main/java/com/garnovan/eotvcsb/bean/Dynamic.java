/*
 * Carries one dynamic entry: its ids, media type, video cover, content and replacement content,
 * time text, a picture list, a type and three counters. All of these are plain mutable fields
 * behind getters and setters, and instances are Serializable; PersonalHome2 holds one as dynamic.
 */
package com.garnovan.eotvcsb.bean;

import com.garnovan.eotvcsb.module.dynamic.bean.MultiPictureBean;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Dynamic implements Serializable {

    private Long dynamicId;
    private Long photoId;
    /**
     * mediaType and type are boxed Integers, so they read null when absent, and unboxing them
     * without a check throws NullPointerException.
     */
    private Integer mediaType;
    private String videoCover;
    private String content;
    private String replaceContent;
    private String timeText;
    /**
     * Holds the list reference passed to setPictures as is, so later changes to that list show
     * through getPictures.
     */
    private List<MultiPictureBean> pictures;
    private Integer type;
    /**
     * The counts are primitives that default to 0, so 0 also stands for a missing value. picCount
     * is stored on its own and is not computed from the size of pictures.
     */
    private int picCount;
    private int praiseCount;
    private int commentCount;

    public Long getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(Long dynamicId) {
        this.dynamicId = dynamicId;
    }

    public Long getPhotoId() {
        return photoId;
    }

    public void setPhotoId(Long photoId) {
        this.photoId = photoId;
    }

    public Integer getMediaType() {
        return mediaType;
    }

    public void setMediaType(Integer mediaType) {
        this.mediaType = mediaType;
    }

    public String getVideoCover() {
        return videoCover;
    }

    public void setVideoCover(String videoCover) {
        this.videoCover = videoCover;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReplaceContent() {
        return replaceContent;
    }

    public void setReplaceContent(String replaceContent) {
        this.replaceContent = replaceContent;
    }

    public String getTimeText() {
        return timeText;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    public List<MultiPictureBean> getPictures() {
        return pictures;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public int getPicCount() {
        return picCount;
    }

    public void setPicCount(int picCount) {
        this.picCount = picCount;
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

    /**
     * The setter takes an ArrayList while the getter returns a List, so a caller holding another
     * List type must copy it into an ArrayList first. Passing null leaves pictures null.
     */
    public void setPictures(ArrayList<MultiPictureBean> pictures) {
        this.pictures = pictures;
    }

}
