/*
 * Checks that SharedPreferencesUtils writes to and reads from a named preferences file. A srv_ip
 * put into "netconfig" is returned both by the utility and by the platform's own SharedPreferences
 * for that file, and a missing key returns the given default.
 */
package com.boblive.host.utils.common;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.boblive.host.utils.HostCommUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedPreferencesUtilsTest {

    @Test
    public void aStoredServerIsReadBackFromTheNetconfigFile() {
        Application app = RuntimeEnvironment.getApplication();
        HostCommUtils.getInstance().init(app, "www.server.example", "1.1", "");
        SharedPreferencesUtils.putString("netconfig", "srv_ip", "127.0.0.1:39211");

        assertEquals("127.0.0.1:39211", SharedPreferencesUtils.getString("netconfig", "srv_ip", "none"));
        // Reading the file directly shows the value lands in the same "netconfig" file name that
        // HttpRequest.buildUrl reads.
        assertEquals("127.0.0.1:39211", app.getSharedPreferences("netconfig", Context.MODE_PRIVATE).getString("srv_ip", null));
        assertEquals("none", SharedPreferencesUtils.getString("netconfig", "missing", "none"));
    }
}
