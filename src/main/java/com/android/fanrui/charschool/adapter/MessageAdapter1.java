/*
 * List adapter that fills each reused row with a Message's name, time and des texts from the
 * caller's list.
 */
package com.android.fanrui.charschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.fanrui.charschool.R;
import com.android.fanrui.charschool.bean.Message;

import java.util.List;

/**
 * 消息列表：类型、时间和标题。
 */
public class MessageAdapter1 extends BaseAdapter {

    /**
     * The list is held by reference, so items added by the caller appear after
     * notifyDataSetChanged.
     */
    private List<Message> messageList;
    private LayoutInflater inflater;

    public MessageAdapter1(Context context, List<Message> messageList) {
        this.messageList = messageList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return messageList.size();
    }

    @Override
    public Object getItem(int position) {
        return messageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The parent is passed with attachToRoot false so the row layout keeps its parameters.
            convertView = inflater.inflate(R.layout.item_message1, parent, false);
        }
        // All three texts are set on every bind, so a reused row is fully overwritten.
        Message message = messageList.get(position);
        ((TextView) convertView.findViewById(R.id.item_message1_name_text)).setText(message.getName());
        ((TextView) convertView.findViewById(R.id.item_message1_time_text)).setText(message.getTime());
        ((TextView) convertView.findViewById(R.id.item_message1_des_text)).setText(message.getDes());
        return convertView;
    }
}
