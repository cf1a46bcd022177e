/*
 * Turns a list of InfoComment entries into read-only rows, each with an avatar, an author name,
 * the comment text and a time. Row views are recycled through a ViewHolder stored in the view's
 * tag. No listeners are attached, so getView only binds data and the rows react to nothing but the
 * list they are given.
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
import com.android.fanrui.charschool.bean.InfoComment;
import com.android.fanrui.charschool.view.GlideCircleTransform;
import com.bumptech.glide.Glide;

import java.util.List;

public class InfoCommentAdapter extends BaseAdapter {

    /**
     * The list is held by reference; its size decides the row count on every layout pass.
     */
    private List<InfoComment> infoCommentList;
    private Context context;
    private LayoutInflater inflater;

    public InfoCommentAdapter(Context context, List<InfoComment> infoCommentList) {
        this.context = context;
        this.infoCommentList = infoCommentList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return infoCommentList.size();
    }

    @Override
    public Object getItem(int position) {
        // Hands back the position, not the comment; callers index their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // New rows are inflated and their four views cached once; reused rows take the cached
        // holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_info_comment, parent, false);
            holder.item_comment_header_img = (ImageView) convertView.findViewById(R.id.item_info_comment_header_img);
            holder.item_comment_name_text = (TextView) convertView.findViewById(R.id.item_info_comment_name_text);
            holder.item_comment_content_text = (TextView) convertView.findViewById(R.id.item_info_comment_content_text);
            holder.item_comment_time_text = (TextView) convertView.findViewById(R.id.item_info_comment_time_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        InfoComment infoComment = infoCommentList.get(position);
        // If the load fails, Glide shows the set_info_header mipmap instead, so a row with a bad
        // url still has an avatar. The loaded image is passed through GlideCircleTransform before
        // it is shown.
        Glide.with(context)
                .load(infoComment.getUrl())
                .error(R.mipmap.set_info_header)
                .transform(new GlideCircleTransform(context))
                .into(holder.item_comment_header_img);
        holder.item_comment_name_text.setText(infoComment.getName());
        // The content view is filled from getDes, while the name and time views take the fields of
        // the same names.
        holder.item_comment_content_text.setText(infoComment.getDes());
        holder.item_comment_time_text.setText(infoComment.getTime());

        return convertView;
    }

    private static class ViewHolder {
        private ImageView item_comment_header_img;
        private TextView item_comment_name_text;
        private TextView item_comment_content_text;
        private TextView item_comment_time_text;
    }

}
