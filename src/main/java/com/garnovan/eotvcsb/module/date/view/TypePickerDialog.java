/*
 * Reads the type names and ids from two resource arrays and lists the names. A tap closes the
 * dialog and reports the name with the id at the same index, boxed as an Integer. The two arrays
 * must keep the same length and order.
 */
package com.garnovan.eotvcsb.module.date.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garnovan.eotvcsb.R;

/**
 * Picks the type of a date to publish (res/values/widgets.xml widgets_date_type_names / _ids); the pick is reported
 * with its name and id and closes the dialog.
 */
public class TypePickerDialog extends Dialog {

    public interface OnTypeSelectListener {
        void onSelectType(String typeName, Integer typeId);
    }

    private OnTypeSelectListener listener;

    public TypePickerDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_type_picker);
        // Both arrays are read once, when the dialog is built; the click handler keeps using these
        // copies.
        final String[] names = context.getResources().getStringArray(R.array.widgets_date_type_names);
        final int[] ids = context.getResources().getIntArray(R.array.widgets_date_type_ids);
        ListView listView = (ListView) findViewById(R.id.dialog_type_picker_lv);
        listView.setAdapter(new ArrayAdapter<String>(context, R.layout.item_picker, R.id.item_picker_tx, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismiss comes first, so the listener runs with the dialog already closing.
                dismiss();
                if (listener != null) {
                    listener.onSelectType(names[position], Integer.valueOf(ids[position]));
                }
            }
        });
    }

    public void setOnTypeSelectListener(OnTypeSelectListener listener) {
        this.listener = listener;
    }

    /**
     * A second name for setOnTypeSelectListener; both replace the single listener, so the last
     * call wins.
     */
    public void setOnTypeSelectedListener(OnTypeSelectListener listener) {
        setOnTypeSelectListener(listener);
    }
}
