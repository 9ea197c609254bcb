// Stand-in for Umeng analytics' MobclickAgent (com.umeng.analytics): records page resumes/pauses and
// events in memory instead of reporting them.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    /** One recorded call: kind is "event", "resume" or "pause". */
    public static class Record {
        public final String kind;
        public final String source;
        public final String eventId;
        public final Map<String, String> attributes;
        public final int value;

        Record(String kind, Context context, String eventId, Map<String, String> attributes, int value) {
            this.kind = kind;
            this.source = context == null ? null : context.getClass().getName();
            this.eventId = eventId;
            this.attributes = attributes;
            this.value = value;
        }

        @Override
        public String toString() {
            return kind + ":" + (eventId != null ? eventId : source);
        }
    }

    private static final List<Record> records = Collections.synchronizedList(new ArrayList<Record>());

    public static void onEvent(Context context, String eventId) {
        records.add(new Record("event", context, eventId, null, 0));
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> attributes, int value) {
        records.add(new Record("event", context, eventId, attributes, value));
    }

    public static void onResume(Context context) {
        records.add(new Record("resume", context, null, null, 0));
    }

    public static void onPause(Context context) {
        records.add(new Record("pause", context, null, null, 0));
    }

    // ---- test hooks ----

    public static List<Record> getRecords() {
        synchronized (records) {
            return new ArrayList<>(records);
        }
    }

    /** The ids of the recorded events, oldest first. */
    public static List<String> getEventIds() {
        List<String> ids = new ArrayList<>();
        for (Record r : getRecords()) {
            if ("event".equals(r.kind)) {
                ids.add(r.eventId);
            }
        }
        return ids;
    }

    public static void clearRecords() {
        records.clear();
    }
}
