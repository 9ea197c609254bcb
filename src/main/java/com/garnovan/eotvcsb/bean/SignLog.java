/*
 * Records one sign-in log entry as a date string, an int status and a today flag.
 */
package com.garnovan.eotvcsb.bean;

public class SignLog {

    /**
     * Kept as a plain string; nothing here parses or checks its format.
     */
    private String date;
    private int status;
    private boolean today;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isToday() {
        return today;
    }

    public void setToday(boolean today) {
        this.today = today;
    }

}
