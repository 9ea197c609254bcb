// Stand-in for Tencent location SDK's location manager (com.tencent.map.geolocation.TencentLocationManager):
// getInstance(Context) gets it, requestLocationUpdates(request, listener) asks for location updates,
// removeUpdates(listener) stops them.
// The fix comes from a setting: SharedPreferences file "tencent_location" with keys "lat", "lng"
// (numbers, stored as String or float), "province", "city", "district"
// (see setLocation). With no lat/lng set the listener gets TencentLocation.ERROR_NO_FIX. With an interval of 0 one
// fix is reported per request; otherwise one per interval until removeUpdates.
package com.tencent.map.geolocation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TencentLocationManager {
    public static final String PREFS = "tencent_location";

    private static TencentLocationManager instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<TencentLocationListener> listeners = new ArrayList<>();

    private TencentLocationManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new TencentLocationManager(context);
        }
        return instance;
    }

    /** Starts updates for the listener; the first fix (or error) comes on the main thread. Returns 0. */
    public int requestLocationUpdates(final TencentLocationRequest request,
                                      final TencentLocationListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
            listeners.add(listener);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    if (!listeners.contains(listener)) {
                        return;
                    }
                }
                report(listener);
                if (request.getInterval() > 0) {
                    handler.postDelayed(this, request.getInterval());
                }
            }
        });
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private void report(TencentLocationListener listener) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Double lat = number(sp, "lat");
        Double lng = number(sp, "lng");
        if (lat == null || lng == null) {
            listener.onLocationChanged(null, TencentLocation.ERROR_NO_FIX, "no location set");
            return;
        }
        listener.onLocationChanged(new TencentLocation(lat, lng, sp.getString("province", ""), sp.getString("city", ""),
                sp.getString("district", "")), TencentLocation.ERROR_OK, "OK");
    }

    private static Double number(SharedPreferences sp, String key) {
        Object v = sp.getAll().get(key);
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        if (v instanceof String) {
            try {
                return Double.parseDouble(((String) v).trim());
            } catch (NumberFormatException ex) {
                return null;
            }
        }
        return null;
    }

    // ---- test / run hooks ----

    /** Writes the setting the next fixes come from. */
    public static void setLocation(Context context, double lat, double lng, String province, String city,
                                   String district) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("lat", String.valueOf(lat)).putString("lng", String.valueOf(lng))
                .putString("province", province).putString("city", city).putString("district", district)
                .commit();
    }

    /** Removes the setting: later requests get TencentLocation.ERROR_NO_FIX. */
    public static void clearLocation(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
    }

    /** How many listeners are registered. */
    public int getListenerCount() {
        synchronized (listeners) {
            return listeners.size();
        }
    }
}
