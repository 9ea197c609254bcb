/*
 * Bundles what one personal home view holds about a user: the User, a profile Video, follow and
 * block states, four certification values, a photo list, one Dynamic, an AppointmentMessage and a
 * DateTheme stored as wantGoTheme. Callers fill and read it only through plain accessors, and
 * nothing here derives one field from another. The outer class does not implement Serializable,
 * while its nested Video and the User, PhotoInfo, Dynamic and DateTheme types do.
 */
package com.garnovan.eotvcsb.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PersonalHome2 {

    private User user;
    private Video video;
    /**
     * followState and blackState are boxed Integers and read null when not set. Comparing them
     * with an int unboxes them and throws NullPointerException on null.
     */
    private Integer followState;
    private Integer blackState;
    /**
     * The four certification fields are ints defaulting to 0, so an unset value reads the same as
     * a real 0.
     */
    private int videoCertified;
    private int voiceCertified;
    private int identityCertified;
    private int phoneCertified;
    /**
     * Declared as ArrayList, so setPhotos accepts no other List type, and getPhotos returns the
     * stored list itself.
     */
    private ArrayList<PhotoInfo> photos;
    private Dynamic dynamic;
    private AppointmentMessage appointment;
    private DateTheme wantGoTheme;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public Integer getFollowState() {
        return followState;
    }

    public void setFollowState(Integer followState) {
        this.followState = followState;
    }

    public Integer getBlackState() {
        return blackState;
    }

    public void setBlackState(Integer blackState) {
        this.blackState = blackState;
    }

    public int getVideoCertified() {
        return videoCertified;
    }

    public void setVideoCertified(int videoCertified) {
        this.videoCertified = videoCertified;
    }

    public int getVoiceCertified() {
        return voiceCertified;
    }

    public void setVoiceCertified(int voiceCertified) {
        this.voiceCertified = voiceCertified;
    }

    public int getIdentityCertified() {
        return identityCertified;
    }

    public void setIdentityCertified(int identityCertified) {
        this.identityCertified = identityCertified;
    }

    public int getPhoneCertified() {
        return phoneCertified;
    }

    public void setPhoneCertified(int phoneCertified) {
        this.phoneCertified = phoneCertified;
    }

    public ArrayList<PhotoInfo> getPhotos() {
        return photos;
    }

    public void setPhotos(ArrayList<PhotoInfo> photos) {
        this.photos = photos;
    }

    public Dynamic getDynamic() {
        return dynamic;
    }

    public void setDynamic(Dynamic dynamic) {
        this.dynamic = dynamic;
    }

    public AppointmentMessage getAppointment() {
        return appointment;
    }

    public void setAppointment(AppointmentMessage appointment) {
        this.appointment = appointment;
    }

    public DateTheme getWantGoTheme() {
        return wantGoTheme;
    }

    public void setWantGoTheme(DateTheme wantGoTheme) {
        this.wantGoTheme = wantGoTheme;
    }

    /** The user's profile video. */
    public static class Video implements Serializable {
        /**
         * Video is static, so it can be created without a PersonalHome2 instance; url and cover
         * stay null until their setters run.
         */
        private String url;
        private String cover;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }
    }

}
