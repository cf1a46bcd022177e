/*
 * Adapts a list of ProjectionDevice objects for a list view, one row per device, each row showing
 * the device's display string. The list is held by reference, so changes made to it show up once
 * the adapter is refreshed.
 */
package com.android.fanrui.charschool.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.fanrui.charschool.R;
import com.bokecc.projection.ProjectionDevice;

import java.util.List;

/**
 * 投屏设备列表，每行显示设备名称
 */
public class DeviceAdapter extends BaseAdapter {

    private List<ProjectionDevice> devices;
    private LayoutInflater inflater;

    public DeviceAdapter(Context context, List<ProjectionDevice> devices) {
        this.devices = devices;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A given convertView is reused. The inflated root must be a TextView, because the row
            // is cast to one below.
            convertView = inflater.inflate(R.layout.item_projection_device, parent, false);
        }
        ((TextView) convertView).setText(devices.get(position).getDevice().getDisplayString());
        return convertView;
    }
}
