/*
 * List adapter that shows each Reply as one line of name and content from the caller's list.
 */
package com.android.fanrui.charschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.fanrui.charschool.R;
import com.android.fanrui.charschool.bean.Reply;

import java.util.List;

/**
 * 评论下的回复：“名字：内容”。
 */
public class ReplyAdapter extends BaseAdapter {

    /**
     * The list is held by reference and never copied, so changes to it need notifyDataSetChanged.
     */
    private List<Reply> replyList;
    private LayoutInflater inflater;

    public ReplyAdapter(Context context, List<Reply> replyList) {
        this.replyList = replyList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return replyList.size();
    }

    @Override
    public Object getItem(int position) {
        return replyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The parent is passed with attachToRoot false, so the item layout's parameters are
            // kept.
            convertView = inflater.inflate(R.layout.item_reply, parent, false);
        }
        Reply reply = replyList.get(position);
        ((TextView) convertView.findViewById(R.id.item_reply_text)).setText(reply.getName() + "：" + reply.getContent());
        return convertView;
    }
}
