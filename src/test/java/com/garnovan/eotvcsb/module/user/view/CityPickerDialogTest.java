package com.garnovan.eotvcsb.module.user.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.widget.ListView;

import com.garnovan.eotvcsb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CityPickerDialogTest {

    /** Picking a province, then one of its cities, hands (province, city) to both listener forms and closes. */
    @Test
    public void pickedProvinceAndCityAreReported() {
        ActivityController<android.app.Activity> controller = Robolectric.buildActivity(android.app.Activity.class).setup();
        final String[] picked = new String[4];
        CityPickerDialog dialog = new CityPickerDialog(controller.get(), R.style.Dialog, "直辖市");
        dialog.setOnCitySelectListener((province, city) -> { picked[0] = province; picked[1] = city; });
        dialog.setCityPickerListener((province, city) -> { picked[2] = province; picked[3] = city; });
        dialog.show();

        ListView provinces = (ListView) dialog.findViewById(R.id.dialog_city_picker_province_lv);
        ListView cities = (ListView) dialog.findViewById(R.id.dialog_city_picker_city_lv);
        assertEquals("北京", cities.getAdapter().getItem(0));
        provinces.performItemClick(null, 2, 2);
        assertEquals("广州", cities.getAdapter().getItem(0));
        cities.performItemClick(null, 1, 1);

        assertEquals("广东", picked[0]);
        assertEquals("深圳", picked[1]);
        assertEquals("广东", picked[2]);
        assertEquals("深圳", picked[3]);
        assertFalse(dialog.isShowing());
    }

    /** The date filter's dialog reports through its own listener. */
    @Test
    public void userCityDialogReportsToItsListener() {
        ActivityController<android.app.Activity> controller = Robolectric.buildActivity(android.app.Activity.class).setup();
        final String[] picked = new String[2];
        UserCityDialog dialog = new UserCityDialog(controller.get(), R.style.Dialog, "直辖市");
        dialog.setOnUserCitySelectListener((province, city) -> { picked[0] = province; picked[1] = city; });
        dialog.show();
        ((ListView) dialog.findViewById(R.id.dialog_city_picker_city_lv)).performItemClick(null, 1, 1);
        assertEquals("直辖市", picked[0]);
        assertEquals("上海", picked[1]);
    }
}
