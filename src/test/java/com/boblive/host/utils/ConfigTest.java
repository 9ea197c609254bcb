/*
 * Checks that a boolean and a string written through one Config instance can be read back through
 * separate new instances, so the stored values are not tied to the instance that wrote them.
 */
package com.boblive.host.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class ConfigTest {

    @Test
    public void aValuePutThroughOneConfigIsReadThroughAnother() {
        Application app = RuntimeEnvironment.getApplication();
        new Config(app).put("video_chat_tip_is_show", true);
        new Config(app).put("login_info_json", "{\"id\":\"7\"}");

        assertTrue(new Config(app).getBoolean("video_chat_tip_is_show", false));
        assertEquals("{\"id\":\"7\"}", new Config(app).getString("login_info_json", ""));
    }
}
