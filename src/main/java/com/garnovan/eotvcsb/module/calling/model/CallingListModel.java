/*
 * Declares a paged loader of CallingData lists, driven by a page number and the last id seen, plus
 * release and meetLogin calls.
 */
package com.garnovan.eotvcsb.module.calling.model;

import com.garnovan.eotvcsb.module.calling.data.CallingData;

import java.util.ArrayList;

public interface CallingListModel {

    void release();

    void loadCallingPage(int pageNum, String lastId);

    void meetLogin();

    ArrayList<CallingData> getCallingList();

    final class Defaults {
        public static void attach(CallingListModel m) { }
    }

}
