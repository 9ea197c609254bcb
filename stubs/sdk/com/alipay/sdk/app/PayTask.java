// Stand-in for Alipay's PayTask (com.alipay.sdk.app): billing stand-in. pay() records the order and
// answers unpaid (resultStatus 6001, the user left the payment) unless a test has set the next answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PayTask {
    public static final String UNPAID = "resultStatus={6001};memo={用户中途取消};result={}";

    private static final List<String> orders = Collections.synchronizedList(new ArrayList<String>());
    private static String nextResult;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Blocks like the real call (run it off the main thread); answers unpaid. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        orders.add(orderInfo);
        synchronized (PayTask.class) {
            String result = nextResult != null ? nextResult : UNPAID;
            nextResult = null;
            return result;
        }
    }

    public Activity getActivity() {
        return activity;
    }

    // ---- test hooks ----

    /** The order strings pay() was given, oldest first. */
    public static List<String> getOrders() {
        synchronized (orders) {
            return new ArrayList<>(orders);
        }
    }

    /** Only a test's own call: the answer of the next pay() (then unpaid again). */
    public static synchronized void setNextResult(String result) {
        nextResult = result;
    }

    public static void clearOrders() {
        orders.clear();
    }
}
