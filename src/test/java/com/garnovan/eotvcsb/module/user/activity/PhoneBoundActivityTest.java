/*
 * Covers the two phone-binding screens. PhoneBoundActivity needs an SMS code issued by the
 * backend. PhoneBoundCheckActivity hides the code row and leads on to AlterPortraitActivity. Both
 * tests end with the number stored under bound_phone_number in PrefUtils and on the backend user
 * record.
 */
package com.garnovan.eotvcsb.module.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import com.garnovan.eotvcsb.AppTest;
import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.bean.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import frame.prefs.PrefUtils;

public class PhoneBoundActivityTest extends AppTest {

    /**
     * The same number is used for typing, for looking up the issued code and for the final checks.
     */
    private static final String PHONE = "13800138000";

    /**
     * Sets an EditText's text by view id, standing in for typing into the form.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Empty phone is refused; get code counts down; the code and a password bind the phone. */
    @Test
    public void bindPhoneWithTheSentCode() throws Exception {
        User me = register(1);
        // The controller is kept so the screen can be taken through pause, stop and destroy at the
        // end.
        ActivityController<PhoneBoundActivity> controller = Robolectric.buildActivity(PhoneBoundActivity.class).setup();
        PhoneBoundActivity activity = controller.get();
        activity.findViewById(R.id.phone_bound_complete_btn).performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.phone_bound_phone_edt, PHONE);
        Button getCode = (Button) activity.findViewById(R.id.phone_bound_verification_btn);
        getCode.performClick();
        // Both conditions are needed: the label shows the countdown starting at 60 s, and the
        // backend has issued a code for this number. The button stays disabled while counting.
        waitUntil(() -> "剩余60s".equals(getCode.getText().toString()) && backend.codeFor(PHONE) != null);
        assertFalse(getCode.isEnabled());

        // The code is read back from the backend, so the form submits exactly what the server
        // issued.
        type(activity, R.id.phone_bound_verification_edt, backend.codeFor(PHONE));
        type(activity, R.id.phone_bound_password_edt, "secret1");
        activity.findViewById(R.id.phone_bound_complete_btn).performClick();
        waitUntil(activity::isFinishing);
        assertEquals("绑定手机号成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(PHONE, PrefUtils.getString("bound_phone_number"));
        assertEquals(PHONE, backend.users.get(me.getId()).phone);
        controller.pause().stop().destroy();
    }

    /** An account without a phone completes it (no code row), then the portrait screen opens and this one closes. */
    @Test
    public void completeThePhoneThenPortraitScreen() throws Exception {
        // This user is registered with 0 rather than 1, and the check screen then needs no code.
        User me = register(0);
        PhoneBoundCheckActivity activity = Robolectric.buildActivity(PhoneBoundCheckActivity.class).setup().get();
        // The verification row is hidden, so only the phone and password are filled in.
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.phone_bound_verification_ll).getVisibility());
        type(activity, R.id.phone_bound_phone_edt, PHONE);
        type(activity, R.id.phone_bound_password_edt, "secret1");
        activity.findViewById(R.id.phone_bound_complete_btn).performClick();
        // The next screen starts only after the server reply, so this waits for it before reading
        // it.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(AlterPortraitActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(PHONE, PrefUtils.getString("bound_phone_number"));
        assertEquals(PHONE, backend.users.get(me.getId()).phone);
    }
}
