/*
 * Gathers the optional data attached to a message. This covers an extra type and content, a
 * question id with its QuestionOption list and next step, theme, date and reply ids, a Goods item,
 * a sender name, an end time, greeting text and a handled flag. Every field is a plain mutable
 * value reached through a getter and setter. The class is Serializable, and the QuestionOption and
 * Goods types it references are Serializable too.
 */
package com.garnovan.eotvcsb.bean;

import java.io.Serializable;
import java.util.List;

public class MessageExtra implements Serializable {

    private String extraType;
    private String extraContent;
    /**
     * sourceType, the three ids and endTime are primitives defaulting to 0, so 0 cannot be told
     * apart from a missing value. nextStep is a boxed Integer and stays null instead.
     */
    private int sourceType;
    private String questionId;
    /**
     * Keeps the exact list given to setOptions, so edits to that list are visible through
     * getOptions.
     */
    private List<QuestionOption> options;
    private Integer nextStep;
    private long themeId;
    private long dateId;
    private long replyId;
    private Goods goods;
    private String senderName;
    private long endTime;
    private String helloContent;
    /**
     * handled starts false on a new instance and changes through setHandled, so it records state
     * kept on this object rather than a derived value.
     */
    private boolean handled;

    public String getExtraType() {
        return extraType;
    }

    public void setExtraType(String extraType) {
        this.extraType = extraType;
    }

    public String getExtraContent() {
        return extraContent;
    }

    public void setExtraContent(String extraContent) {
        this.extraContent = extraContent;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public List<QuestionOption> getOptions() {
        return options;
    }

    public void setOptions(List<QuestionOption> options) {
        this.options = options;
    }

    public Integer getNextStep() {
        return nextStep;
    }

    public void setNextStep(Integer nextStep) {
        this.nextStep = nextStep;
    }

    public long getThemeId() {
        return themeId;
    }

    public void setThemeId(long themeId) {
        this.themeId = themeId;
    }

    public long getDateId() {
        return dateId;
    }

    public void setDateId(long dateId) {
        this.dateId = dateId;
    }

    public long getReplyId() {
        return replyId;
    }

    public void setReplyId(long replyId) {
        this.replyId = replyId;
    }

    public Goods getGoods() {
        return goods;
    }

    public void setGoods(Goods goods) {
        this.goods = goods;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getHelloContent() {
        return helloContent;
    }

    public void setHelloContent(String helloContent) {
        this.helloContent = helloContent;
    }

    public boolean isHandled() {
        return handled;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }

}
