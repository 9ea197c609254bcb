// Stand-in for Tencent location SDK's location request (com.tencent.map.geolocation.TencentLocationRequest):
// create() makes one; setInterval(long) sets the interval in ms, setRequestLevel(int) the request level.
package com.tencent.map.geolocation;

public class TencentLocationRequest {
    private long interval = 10000L;
    private int requestLevel;

    private TencentLocationRequest() {
    }

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setInterval(long intervalMs) {
        this.interval = intervalMs;
        return this;
    }

    public TencentLocationRequest setRequestLevel(int level) {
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
