// Stand-in for Tencent location SDK's location request, under the scrambled name the app uses
// (com.tencent.a.a.g): g.a() creates one; a(long) sets the interval in ms, a(int) the request level.
package com.tencent.a.a;

public class g {
    private long interval = 10000L;
    private int requestLevel;

    private g() {
    }

    public static g a() {
        return new g();
    }

    public g a(long intervalMs) {
        this.interval = intervalMs;
        return this;
    }

    public g a(int level) {
        this.requestLevel = level;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public int getRequestLevel() {
        return requestLevel;
    }
}
