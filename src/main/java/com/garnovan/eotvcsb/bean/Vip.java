/*
 * Keeps a list of phone-credit records, each a plain bean read and written through getters and
 * setters. Only the nested Record implements Serializable; the outer holder does not, so a single
 * record can travel where serialization is required but the holder cannot.
 */
package com.garnovan.eotvcsb.bean;

import java.io.Serializable;
import java.util.List;

public class Vip {

    /**
     * Null until setRecords is called; getRecords hands back that same list object.
     */
    private List<Record> records;

    public List<Record> getRecords() {
        return records;
    }

    public void setRecords(List<Record> records) {
        this.records = records;
    }

    /** One phone-credit record of a VIP member. */
    public static class Record implements Serializable {
        private String phone;
        private double amount;
        private String time;
        private int status;

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public double getAmount() {
            return amount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

}
