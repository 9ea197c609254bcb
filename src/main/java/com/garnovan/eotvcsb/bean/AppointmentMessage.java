/*
 * Carries one appointment message as a Serializable bean: a record id, the appointment it belongs
 * to, its sponsor, and the appointment's text, time, place, type and charge fields. Each field has
 * a plain getter and setter, and the class adds no logic of its own.
 */
package com.garnovan.eotvcsb.bean;

import java.io.Serializable;

public class AppointmentMessage implements Serializable {

    private Long recordId;
    private Long appointmentId;
    /**
     * Java serialization of this bean also writes sponsor, so writing it fails with a
     * NotSerializableException unless the User object held here is serializable.
     */
    private User sponsor;
    private String description;
    private String theme;
    /**
     * date and dateTime are separate Long fields. This class never derives one from the other, so
     * each must be set on its own.
     */
    private Long date;
    private Integer timeType;
    private String location;
    private Integer replyState;
    /**
     * status and deleteFlag are primitive ints, so they read 0 when never set, while boxed fields
     * such as replyState and payType read null. Only for the boxed fields can a caller tell an
     * unset value from 0.
     */
    private int status;
    private int deleteFlag;
    /**
     * Boxed Double, so it is null until set. getCharge() returns it as is, and unboxing a null
     * into a double throws a NullPointerException.
     */
    private Double charge;
    private String address;
    /**
     * dateTypeName and dateType are stored independently; nothing here keeps the name in step with
     * the number.
     */
    private String dateTypeName;
    private Long dateTime;
    private Integer dateType;
    private Integer payType;

    public Long getRecordId() {
        return recordId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public Long getAppointmentId() {
        return appointmentId;
    }

    public void setAppointmentId(Long appointmentId) {
        this.appointmentId = appointmentId;
    }

    public User getSponsor() {
        return sponsor;
    }

    public void setSponsor(User sponsor) {
        this.sponsor = sponsor;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public Integer getTimeType() {
        return timeType;
    }

    public void setTimeType(Integer timeType) {
        this.timeType = timeType;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Integer getReplyState() {
        return replyState;
    }

    public void setReplyState(Integer replyState) {
        this.replyState = replyState;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(int deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public Double getCharge() {
        return charge;
    }

    public void setCharge(Double charge) {
        this.charge = charge;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDateTypeName() {
        return dateTypeName;
    }

    public void setDateTypeName(String dateTypeName) {
        this.dateTypeName = dateTypeName;
    }

    public Long getDateTime() {
        return dateTime;
    }

    public void setDateTime(Long dateTime) {
        this.dateTime = dateTime;
    }

    public Integer getDateType() {
        return dateType;
    }

    public void setDateType(Integer dateType) {
        this.dateType = dateType;
    }

    public Integer getPayType() {
        return payType;
    }

    public void setPayType(Integer payType) {
        this.payType = payType;
    }

}
