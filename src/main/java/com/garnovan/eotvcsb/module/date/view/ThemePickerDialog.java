/*
 * Shows the given names in a list; a tap closes the dialog and reports the tapped name with the id
 * at the same index. names and ids must be parallel, and ids at least as long as names, or a tap
 * past the end of ids throws.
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
 * Picks one date theme out of the names given (ids[i] goes with names[i]); the pick is reported and closes the dialog.
 */
public class ThemePickerDialog extends Dialog {

    public interface OnThemeSelectListener {
        void onThemeSelected(String text, int typeId);
    }

    /**
     * Null until set; without a listener, a pick only closes the dialog.
     */
    private OnThemeSelectListener listener;

    public ThemePickerDialog(Context context, int theme, final String[] names, final int[] ids) {
        super(context, theme);
        setContentView(R.layout.dialog_theme_picker);
        ListView listView = (ListView) findViewById(R.id.dialog_theme_picker_lv);
        listView.setAdapter(new ArrayAdapter<String>(context, R.layout.item_picker, R.id.item_picker_tx, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes both arrays directly, since the ArrayAdapter shows names in
                // their given order.
                dismiss();
                if (listener != null) {
                    listener.onThemeSelected(names[position], ids[position]);
                }
            }
        });
    }

    public void setOnThemeSelectListener(OnThemeSelectListener listener) {
        this.listener = listener;
    }
}
