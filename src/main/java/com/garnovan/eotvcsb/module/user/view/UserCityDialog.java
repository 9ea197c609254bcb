package com.garnovan.eotvcsb.module.user.view;

import android.content.Context;

/**
 * The city picker of the date filter: the same province and city lists as CityPickerDialog, reported to its own
 * listener.
 */
public class UserCityDialog extends CityPickerDialog {

    public interface OnUserCitySelectListener {
        void onUserCitySelected(String province, String city);
    }

    private OnUserCitySelectListener listener;

    public UserCityDialog(Context context, int theme, String initialProvince) {
        super(context, theme, initialProvince);
    }

    public void setOnUserCitySelectListener(OnUserCitySelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCityPicked(String province, String city) {
        super.onCityPicked(province, city);
        if (listener != null) {
            listener.onUserCitySelected(province, city);
        }
    }
}
