/*
 * Grid adapter that shows each Present's image, name and fcoin price and highlights the one at
 * selectedPosition. The screen calls setSelectedPosition from the grid's item click and reads the
 * chosen present back through getPresent; the adapter sets no click listeners of its own. The
 * highlight index and the presents' selected flags are changed together, but only by
 * setSelectedPosition.
 */
package com.garnovan.eotvcsb.module.message.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.bean.Present;

import java.util.ArrayList;
import java.util.List;

/**
 * The presents of the chat's present popup (a grid); the selected one is highlighted. The screen selects through the
 * grid's item click (setSelectedPosition).
 */
public class PresentAdapter extends BaseAdapter {

    private final Context context;
    private final List<Present> presents;
    /**
     * Starts at 0, so the first present is highlighted at once, while the presents' own selected
     * flags stay as given until setSelectedPosition runs.
     */
    private int selectedPosition = 0;

    public PresentAdapter(Context context, Handler handler, List<Present> presents) {
        this.context = context;
        this.presents = presents == null ? new ArrayList<Present>() : presents;
    }

    public Present getPresent(int position) {
        return presents.get(position);
    }

    /**
     * Only the present at position gets its flag set and every other flag is cleared; a position
     * outside the list clears them all. No notifyDataSetChanged is called here, so the grid shows
     * the new highlight only after the caller redraws it.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        for (int i = 0; i < presents.size(); i++) {
            presents.get(i).setSelected(i == position);
        }
    }

    @Override
    public int getCount() {
        return presents.size();
    }

    @Override
    public Present getItem(int position) {
        return presents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_present, parent, false);
        }
        Present present = getItem(position);
        SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.item_present_img);
        TextView name = (TextView) view.findViewById(R.id.item_present_name_tx);
        TextView price = (TextView) view.findViewById(R.id.item_present_price_tx);
        // A null or empty src leaves the image view as it was.
        if (!TextUtils.isEmpty(present.getSrc())) {
            image.setImageURI(Uri.parse(present.getSrc()));
        }
        name.setText(present.getName());
        // The price is always labelled in fcoin, unlike GiftAdapter, which uses coins when the
        // coin price is not zero.
        price.setText(present.getPrice() + context.getString(R.string.widgets_fcoin));
        // Set on every bind, so a recycled cell drops a highlight it no longer has.
        view.setBackgroundColor(position == selectedPosition ? Color.LTGRAY : Color.TRANSPARENT);
        return view;
    }
}
