/*
 * Robolectric tests of UpdateDialog on a plain Activity. show() wires the dialog the way its
 * screens do, including a key listener that swallows every key when the update is forced. The
 * tests then send Back and check whether the dialog is still showing. One test also checks that
 * the dialog's paired field names point at the same views.
 */
package com.garnovan.eotvcsb.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;

import com.garnovan.eotvcsb.module.base.view.UpdateDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UpdateDialogTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Wires the dialog as HomeActivity and SettingMainActivity do for the given update. */
    private UpdateDialog show(final boolean forceUpdate) {
        final UpdateDialog dialog = new UpdateDialog(activity, android.R.style.Theme_Dialog);
        dialog.contentView.setText("修复问题");
        dialog.titleText.setText("版本更新");
        dialog.cancelButton.setOnClickListener(v -> dialog.dismiss());
        // Returning true from an OnKeyListener consumes the key before Dialog's own handling, so a
        // forced update never cancels on Back; returning false lets Back cancel and dismiss the
        // dialog.
        dialog.setOnKeyListener((d, keyCode, event) -> forceUpdate);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static void pressBack(UpdateDialog dialog) {
        // Dialog starts tracking Back on the down event and acts on the up event, so both events
        // are sent.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bothCallersFieldNamesAreTheSameViews() {
        UpdateDialog dialog = show(false);
        assertSame(dialog.contentView, dialog.contentText);
        assertSame(dialog.titleView, dialog.titleText);
    }

    @Test
    public void aForcedUpdateIgnoresBack() {
        UpdateDialog dialog = show(true);
        pressBack(dialog);
        assertTrue(dialog.isShowing());
        // The cancel button's listener calls dismiss() directly, so it closes the dialog even
        // while every key is swallowed.
        dialog.cancelButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void anOptionalUpdateClosesOnBack() {
        UpdateDialog dialog = show(false);
        pressBack(dialog);
        assertFalse(dialog.isShowing());
    }
}
