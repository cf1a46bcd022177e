/*
 * Grid adapter that pairs an icon with a label by index from two parallel arrays.
 */
package com.android.fanrui.charschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.fanrui.charschool.R;

/**
 * “我的”页面的功能格：图标加文字。
 */
public class MyCellAdapter extends BaseAdapter {

    /**
     * resId[i] goes with names[i], and since getCount uses names.length, resId must be at least as
     * long; for example 6 names need 6 icon ids.
     */
    private int[] resId;
    private String[] names;
    private LayoutInflater inflater;

    public MyCellAdapter(Context context, int[] resId, String[] names) {
        this.resId = resId;
        this.names = names;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        // An item is its label string, not its icon.
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The parent is passed with attachToRoot false, so the cell layout's parameters are
            // kept.
            convertView = inflater.inflate(R.layout.item_my_cell, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.item_my_cell_img)).setImageResource(resId[position]);
        ((TextView) convertView.findViewById(R.id.item_my_cell_text)).setText(names[position]);
        return convertView;
    }
}
