package com.garnovan.eotvcsb.module.boblive.wedgit.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garnovan.eotvcsb.module.boblive.wedgit.adapter.base.holder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A list/grid adapter over a list of items, each row inflated from one layout. A subclass binds a row
 * in convert (or onBindItem, the other name the subclasses use; convert calls it). setList/setData
 * keep the given list itself, so later changes to it show after notifyDataSetChanged.
 */
public abstract class BaseItemAdapter<T> extends BaseAdapter {
    private final Context context;
    private final int layoutResId;
    private List<T> items = new ArrayList<>();

    public BaseItemAdapter(Context context, int layoutResId) {
        this.context = context;
        this.layoutResId = layoutResId;
    }

    public void setList(List<T> list) {
        items = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    public List<T> getList() {
        return items;
    }

    public void setData(List<T> list) {
        setList(list);
    }

    public List<T> getData() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder holder = BaseViewHolder.get(context, convertView, parent, layoutResId);
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    public void convert(BaseViewHolder holder, T item, int position) {
        onBindItem(holder, item, position);
    }

    public void onBindItem(BaseViewHolder holder, T item, int position) {
    }
}
