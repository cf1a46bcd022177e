/*
 * Shows learning-record rows, each with a cover image, name, content, time and three counters
 * taken from a LearnRecord. Rows are recycled through a ViewHolder, and every view is rebound on
 * each getView call. The cover goes through a CornerTransform built fresh per bind, with a corner
 * setting applied before Glide receives it. The image is loaded as a Bitmap with memory caching
 * turned off for these loads.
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
import com.android.fanrui.charschool.bean.LearnRecord;
import com.android.fanrui.charschool.util.Util;
import com.android.fanrui.charschool.view.CornerTransform;
import com.bumptech.glide.Glide;

import java.util.List;

public class LearnRecordAdapter extends BaseAdapter {

    /**
     * Stored by reference; the row count is read from it every time the list lays out.
     */
    private List<LearnRecord> learnRecordList;
    private Context context;
    private LayoutInflater inflater;

    public LearnRecordAdapter(Context context, List<LearnRecord> learnRecordList) {
        this.context = context;
        this.learnRecordList = learnRecordList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return learnRecordList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index rather than the LearnRecord.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Only a missing convertView triggers inflation and the seven findViewById lookups;
        // otherwise the holder comes from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_learn_record, parent, false);
            holder.item_learn_record_img = (ImageView) convertView.findViewById(R.id.item_learn_record_img);
            holder.item_learn_record_name_text = (TextView) convertView.findViewById(R.id.item_learn_record_name_text);
            holder.item_learn_record_content = (TextView) convertView.findViewById(R.id.item_learn_record_content);
            holder.item_learn_record_time = (TextView) convertView.findViewById(R.id.item_learn_record_time);
            holder.item_learn_record_num = (TextView) convertView.findViewById(R.id.item_learn_record_num);
            holder.item_learn_record_pick = (TextView) convertView.findViewById(R.id.item_learn_record_pick);
            holder.item_learn_record_unpick = (TextView) convertView.findViewById(R.id.item_learn_record_unpick);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LearnRecord learnRecord = learnRecordList.get(position);
        // A new transform is created for every bind, with its radius argument taken from
        // Util.dip2px for 3.0F. setExceptCorner is called before the instance is handed to Glide,
        // so the load uses those flags.
        CornerTransform transformation = new CornerTransform(context, Util.dip2px(context, 3.0F));
        transformation.setExceptCorner(false, false, true, true);
        // asBitmap asks Glide to decode a Bitmap. skipMemoryCache(true) keeps these loads out of
        // the in-memory cache, so each bind fetches the image again from the disk cache or the
        // network.
        Glide.with(context)
                .load(learnRecord.getUrl())
                .asBitmap()
                .skipMemoryCache(true)
                .transform(transformation)
                .into(holder.item_learn_record_img);
        holder.item_learn_record_name_text.setText(learnRecord.getName());
        holder.item_learn_record_content.setText(learnRecord.getContent());
        holder.item_learn_record_time.setText(learnRecord.getTime());
        // Appending "" turns each count into a String. If the getters return int, a bare int would
        // make setText look up a string resource with that id.
        holder.item_learn_record_num.setText(learnRecord.getRecordNum() + "");
        holder.item_learn_record_pick.setText(learnRecord.getPickNum() + "");
        holder.item_learn_record_unpick.setText(learnRecord.getUnPickNum() + "");

        return convertView;
    }

    private static class ViewHolder {
        private ImageView item_learn_record_img;
        private TextView item_learn_record_name_text;
        private TextView item_learn_record_content;
        private TextView item_learn_record_time;
        private TextView item_learn_record_num;
        private TextView item_learn_record_pick;
        private TextView item_learn_record_unpick;
    }

}
