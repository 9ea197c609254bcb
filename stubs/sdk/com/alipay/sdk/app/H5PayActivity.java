// Stand-in for Alipay's H5PayActivity (com.alipay.sdk.app): the web payment screen; the app only checks
// whether it is on top. It takes no payment and closes at once with RESULT_CANCELED.
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Bundle;

public class H5PayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
