/*
 * Holds one call's service state, caller id, callee id and channel as a plain Serializable bean.
 * getState(), getFromId() and getToId() are second names that return the same fields as
 * getServiceState(), getCallerId() and getCalleeId().
 */
package com.garnovan.eotvcsb.bean;

import java.io.Serializable;

public class Agora implements Serializable {

    /**
     * Boxed, so it is null until set, and getState() returns that same null.
     */
    private Integer serviceState;
    private String callerId;
    private String calleeId;
    private String channel;

    public Integer getServiceState() {
        return serviceState;
    }

    public void setServiceState(Integer serviceState) {
        this.serviceState = serviceState;
    }

    public String getCallerId() {
        return callerId;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    public String getCalleeId() {
        return calleeId;
    }

    public void setCalleeId(String calleeId) {
        this.calleeId = calleeId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public Integer getState() {
        return serviceState;
    }

    public String getFromId() {
        return callerId;
    }

    public String getToId() {
        return calleeId;
    }

}
