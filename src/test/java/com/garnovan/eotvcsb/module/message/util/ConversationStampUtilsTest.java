/*
 * Checks ConversationStampUtils.needsStamp against a DataConfig placed straight into
 * MyApplication.dataConfig, with no backend involved. tearDown clears the static field so later
 * tests do not inherit this config.
 */
package com.garnovan.eotvcsb.module.message.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.garnovan.eotvcsb.bean.DataConfig;
import com.garnovan.eotvcsb.utils.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConversationStampUtilsTest {

    @After
    public void tearDown() {
        MyApplication.dataConfig = null;
    }

    /** Messages to users cost a stamp when stamps are on (mode 0); not to the app's own account, not when off. */
    @Test
    public void stampGate() {
        DataConfig config = new DataConfig();
        config.setGuideUserId(10000L);
        config.setStampMode(0);
        config.setStampEnabled(true);
        MyApplication.dataConfig = config;
        // An ordinary user id needs a stamp, but the guide id 10000 does not, because
        // ConversationUtils counts it as the app's own account.
        assertTrue(ConversationStampUtils.needsStamp("123"));
        assertFalse(ConversationStampUtils.needsStamp("10000"));
        assertTrue(ConversationUtils.isSystemAccount("10000"));

        // The static field holds this same object, so switching stamps off here turns the check
        // off with no reassignment.
        config.setStampEnabled(false);
        assertFalse(ConversationStampUtils.needsStamp("123"));
    }
}
