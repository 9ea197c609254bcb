package frame.analytics.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import frame.net.http.HttpCallback;
import frame.net.http.HttpRequest;
import frame.net.http.HttpResponse;

/**
 * Background reports to the backend. Action {@link #ACTION_OCPA_CONVERSION} with extra
 * "conversionType" (e.g. "MOBILEAPP_REGISTER") POSTs "ocpaConversion.do" with conversionType and the
 * device's imei; the service stops when every report it was given has been answered.
 */
public class MyBackService extends Service implements HttpCallback {

    public static final String ACTION_OCPA_CONVERSION = "frame.analytics.service.MyBackService.OCPAConversion";
    public static final String EXTRA_CONVERSION_TYPE = "conversionType";

    static final int API_OCPA_CONVERSION = 9101;

    private int pending;
    private int lastStartId;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        if (intent != null && ACTION_OCPA_CONVERSION.equals(intent.getAction())) {
            pending++;
            new HttpRequest("ocpaConversion.do")
                    .put("conversionType", intent.getStringExtra(EXTRA_CONVERSION_TYPE))
                    .put("imei", imei())
                    .send(this, API_OCPA_CONVERSION);
        } else if (pending == 0) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    private String imei() {
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (RuntimeException e) {
            // no READ_PHONE_STATE, or no device id on this version
            return "";
        }
    }

    private void done() {
        if (--pending <= 0) {
            pending = 0;
            stopSelf(lastStartId);
        }
    }

    @Override
    public void onDataResult(HttpResponse response, int apiId) {
        done();
    }

    @Override
    public void onRequestFailed(int apiId) {
        done();
    }
}
