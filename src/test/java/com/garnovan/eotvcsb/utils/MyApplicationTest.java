/*
 * Checks that MyApplication keeps the signed-in user across starts. save writes the static user
 * field to storage, and loadUser reads it back through a Context. loginOut clears both the field
 * and the stored copy. The static field is shared by every test, so tearDown resets it.
 */
package com.garnovan.eotvcsb.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.garnovan.eotvcsb.bean.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class MyApplicationTest {

    @After
    public void tearDown() {
        // user is static and outlives each test. Leaving it set would carry a signed-in user into
        // later tests.
        MyApplication.user = null;
    }

    @Test
    public void savedUserIsReadBackByTheNextStart() {
        Context context = RuntimeEnvironment.getApplication();
        User user = new User();
        user.setId(4711L);
        user.setToken("tok-4711");
        user.setRcToken("rc-4711");
        user.setNickname("小雨");
        MyApplication.user = user;

        MyApplication.save();
        // Clearing the field before loadUser makes sure the values come from storage and not from
        // the object still in memory.
        MyApplication.user = null;
        User loaded = MyApplication.loadUser(context);

        // The id set with setId comes back through getUserId as a Long. The Chinese nickname
        // checks that non-ASCII text survives the round trip.
        assertEquals(Long.valueOf(4711L), loaded.getUserId());
        assertEquals("tok-4711", loaded.getToken());
        assertEquals("rc-4711", loaded.getRcToken());
        assertEquals("小雨", loaded.getNickname());
    }

    @Test
    public void logoutForgetsTheSavedUser() {
        Context context = RuntimeEnvironment.getApplication();
        User user = new User();
        user.setId(5L);
        user.setToken("t5");
        MyApplication.user = user;
        MyApplication.save();

        // loginOut must clear the stored copy too, or loadUser would still return user 5.
        MyApplication.loginOut();

        assertNull(MyApplication.user);
        assertNull(MyApplication.loadUser(context));
    }
}
