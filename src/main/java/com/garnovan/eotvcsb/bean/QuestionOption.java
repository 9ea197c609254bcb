/*
 * Describes one option of a question by its option id, its option text and a reply content string.
 * MessageExtra holds a list of these, so the class is Serializable.
 */
package com.garnovan.eotvcsb.bean;

import java.io.Serializable;

public class QuestionOption implements Serializable {

    private String optionId;
    private String optionText;
    private String replyContent;

    public String getOptionId() {
        return optionId;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    public String getOptionText() {
        return optionText;
    }

    public void setOptionText(String optionText) {
        this.optionText = optionText;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

}
