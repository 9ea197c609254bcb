/*
 * Lets the user pick a city from two lists: choosing a province refills the city list with that
 * province's cities, and choosing a city closes the dialog and passes the province and city to
 * both listener slots. provinceIndex is the state linking the two lists; it names the province
 * whose cities are shown.
 */
package com.garnovan.eotvcsb.module.user.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garnovan.eotvcsb.R;

import java.util.Arrays;

/**
 * A province list and the cities of the chosen province (res/values/widgets.xml widgets_provinces and
 * widgets_province_cities). Tapping a city reports (province, city) and closes the dialog.
 */
public class CityPickerDialog extends Dialog {

    public interface OnCitySelectListener {
        void onCitySelected(String province, String city);
    }

    public interface CityPickerListener {
        void onCitySelected(String province, String city);
    }

    private final String[] provinces;
    /**
     * cities[i] holds the cities of provinces[i], so the two resource arrays must list provinces
     * in the same order.
     */
    private final String[][] cities;
    private final ArrayAdapter<String> cityAdapter;
    private int provinceIndex;
    private OnCitySelectListener onCitySelectListener;
    private CityPickerListener cityPickerListener;

    public CityPickerDialog(Context context, int theme, String initialProvince) {
        super(context, theme);
        setContentView(R.layout.dialog_city_picker);
        provinces = context.getResources().getStringArray(R.array.widgets_provinces);
        TypedArray groups = context.getResources().obtainTypedArray(R.array.widgets_province_cities);
        cities = new String[provinces.length][];
        for (int i = 0; i < provinces.length; i++) {
            // Each entry of widgets_province_cities refers to a string array, and there must be
            // one per province.
            cities[i] = context.getResources().getStringArray(groups.getResourceId(i, 0));
        }
        // The typed array is released once its ids are read.
        groups.recycle();
        // An unknown or null initial province gives -1 from indexOf, which clamps to 0, the first
        // province.
        provinceIndex = Math.max(0, Arrays.asList(provinces).indexOf(initialProvince));

        final ListView provinceList = (ListView) findViewById(R.id.dialog_city_picker_province_lv);
        ListView cityList = (ListView) findViewById(R.id.dialog_city_picker_city_lv);
        provinceList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        provinceList.setAdapter(new ArrayAdapter<String>(context, R.layout.item_picker, R.id.item_picker_tx, provinces));
        provinceList.setItemChecked(provinceIndex, true);
        // Built empty and filled with addAll so the adapter owns a growable list; one built from
        // an array could not be cleared below.
        cityAdapter = new ArrayAdapter<String>(context, R.layout.item_picker, R.id.item_picker_tx);
        cityAdapter.addAll(cities[provinceIndex]);
        cityList.setAdapter(cityAdapter);

        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Kept in step with the city list, so a city tap at position p reads
                // cities[provinceIndex][p].
                provinceIndex = position;
                provinceList.setItemChecked(position, true);
                cityAdapter.clear();
                cityAdapter.addAll(cities[position]);
            }
        });
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closes before reporting, so the listeners see the dialog already dismissed.
                dismiss();
                onCityPicked(provinces[provinceIndex], cities[provinceIndex][position]);
            }
        });
    }

    public void setOnCitySelectListener(OnCitySelectListener listener) {
        this.onCitySelectListener = listener;
    }

    public void setCityPickerListener(CityPickerListener listener) {
        this.cityPickerListener = listener;
    }

    /**
     * Protected so subclasses can change what a pick does; the OnCitySelectListener is called
     * first, then the CityPickerListener, each only when set.
     */
    protected void onCityPicked(String province, String city) {
        if (onCitySelectListener != null) {
            onCitySelectListener.onCitySelected(province, city);
        }
        if (cityPickerListener != null) {
            cityPickerListener.onCitySelected(province, city);
        }
    }
}
