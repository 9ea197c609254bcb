/*
 * Holds badge counters and flags: comment, praise and notice counts, new-tip and tip-read flags, a
 * signed state, two red-point flags and a stamp number. Most flags are primitive booleans, but
 * signed is a boxed Boolean, and its readers fold null into false. newTip is read through
 * hasNewTip rather than an is-getter.
 */
package com.garnovan.eotvcsb.bean;

public class RedPointNews {

    private int commentCount;
    private int praiseCount;
    private int noticeCount;
    private boolean newTip;
    private boolean tipRead;
    /**
     * signed is null when never set; read it through isSigned or hasSigned, which turn null into
     * false.
     */
    private Boolean signed;
    private boolean signRedPoint;
    private boolean dateRedPoint;
    private int stampNum;

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public int getNoticeCount() {
        return noticeCount;
    }

    public void setNoticeCount(int noticeCount) {
        this.noticeCount = noticeCount;
    }

    /**
     * newTip has no isNewTip getter; hasNewTip reads it.
     */
    public void setNewTip(boolean newTip) {
        this.newTip = newTip;
    }

    public boolean isTipRead() {
        return tipRead;
    }

    public void setTipRead(boolean tipRead) {
        this.tipRead = tipRead;
    }

    public void setSigned(Boolean signed) {
        this.signed = signed;
    }

    public boolean isSignRedPoint() {
        return signRedPoint;
    }

    public void setSignRedPoint(boolean signRedPoint) {
        this.signRedPoint = signRedPoint;
    }

    public boolean isDateRedPoint() {
        return dateRedPoint;
    }

    public void setDateRedPoint(boolean dateRedPoint) {
        this.dateRedPoint = dateRedPoint;
    }

    public int getStampNum() {
        return stampNum;
    }

    public void setStampNum(int stampNum) {
        this.stampNum = stampNum;
    }

    public boolean hasNewTip() {
        return newTip;
    }

    public boolean isSigned() {
        // The null check runs first so a null signed short-circuits to false instead of throwing
        // when it is unboxed. For example, null gives false, TRUE gives true and FALSE gives
        // false.
        return signed != null && signed;
    }

    public boolean hasSigned() {
        // Delegates to isSigned, so both names give the same null-safe result.
        return isSigned();
    }

}
