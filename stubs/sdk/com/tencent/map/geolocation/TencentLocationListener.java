// Stand-in for Tencent location SDK's location listener
// (com.tencent.map.geolocation.TencentLocationListener): onLocationChanged(location, error, reason) gets a
// fix (error 0) or a failure; onStatusUpdate(name, status, desc) a status change.
package com.tencent.map.geolocation;

public interface TencentLocationListener {
    void onLocationChanged(TencentLocation location, int error, String reason);

    void onStatusUpdate(String name, int status, String desc);
}
