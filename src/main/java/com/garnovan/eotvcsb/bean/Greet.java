/*
 * Holds a greeting's type, next step, content and extra string in mutable fields. Unlike most
 * classes here, it does not implement Serializable.
 */
package com.garnovan.eotvcsb.bean;

public class Greet {

    /**
     * type and nextStep are boxed Integers that stay null until set, so unboxing them unchecked
     * throws NullPointerException.
     */
    private Integer type;
    private Integer nextStep;
    private String content;
    private String extra;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getNextStep() {
        return nextStep;
    }

    public void setNextStep(Integer nextStep) {
        this.nextStep = nextStep;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

}
