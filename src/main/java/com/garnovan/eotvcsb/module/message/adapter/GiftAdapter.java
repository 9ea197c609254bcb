/*
 * Binds each Goods to a row with its image, its name and one price, and tracks one selected
 * position, which is drawn on a light grey background. setGoods replaces the list and resets the
 * selection to the first row. A tap stores the new position and redraws, so the old highlight
 * clears, and then hands the Goods to the handler. The selection lives only in this adapter, so
 * the screen learns of it only through the message.
 */
package com.garnovan.eotvcsb.module.message.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.bean.Goods;
import com.garnovan.eotvcsb.utils.ImageUrls;

import java.util.ArrayList;

/**
 * The recommended gifts of the chat's gift panel. Tapping a gift selects it and posts message 12 with the Goods to
 * the screen's handler.
 */
public class GiftAdapter extends BaseAdapter {

    private final Context context;
    private final Handler handler;
    private ArrayList<Goods> goodsList;
    /**
     * Starts at 0, so the first gift is highlighted before any tap, though no message has been
     * sent for it.
     */
    private int selectedPosition = 0;

    public GiftAdapter(Context context, Handler handler, ArrayList<Goods> goodsList) {
        this.context = context;
        this.handler = handler;
        // A null list becomes an empty one, so getCount never throws.
        this.goodsList = goodsList == null ? new ArrayList<Goods>() : goodsList;
    }

    public void setGoods(ArrayList<Goods> goodsList) {
        this.goodsList = goodsList == null ? new ArrayList<Goods>() : goodsList;
        // Reset so that an old position cannot point past the end of a shorter new list.
        selectedPosition = 0;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public Goods getItem(int position) {
        return goodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_gift, parent, false);
        }
        final Goods goods = getItem(position);
        SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.item_gift_img);
        TextView name = (TextView) view.findViewById(R.id.item_gift_name_tx);
        TextView price = (TextView) view.findViewById(R.id.item_gift_price_tx);
        // The image is set only when ImageUrls returns a url for the goods' image.
        String url = ImageUrls.getImageUrl(goods.getImage());
        if (url != null) {
            image.setImageURI(Uri.parse(url));
        }
        name.setText(goods.getName());
        // A non-zero coin price comes first; for example priceCoin 0 and priceFcoin 20 show the
        // formatted 20 followed by the fcoin label.
        if (goods.getPriceCoin() != 0) {
            price.setText(ImageUrls.formatNumber(goods.getPriceCoin()) + context.getString(R.string.widgets_coin));
        } else {
            price.setText(ImageUrls.formatNumber(goods.getPriceFcoin()) + context.getString(R.string.widgets_fcoin));
        }
        // Set on every bind, so a recycled row drops a highlight it no longer has.
        view.setBackgroundColor(position == selectedPosition ? Color.LTGRAY : Color.TRANSPARENT);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the final value captured at bind time, so each row's listener
                // selects its own row.
                selectedPosition = position;
                notifyDataSetChanged();
                handler.obtainMessage(12, goods).sendToTarget();
            }
        });
        return view;
    }
}
