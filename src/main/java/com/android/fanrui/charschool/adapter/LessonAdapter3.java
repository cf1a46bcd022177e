/*
 * Binds lessons to a simpler row layout holding only a cover image, a VIP badge and a title. Views
 * are recycled through a ViewHolder, and each getView call rebinds all three from the Lesson at
 * that position. The cover is loaded through Glide with no placeholder or error image, so a failed
 * load leaves the view empty.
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
import com.android.fanrui.charschool.bean.Lesson;
import com.android.fanrui.charschool.view.GlideRoundTransform;
import com.bumptech.glide.Glide;

import java.util.List;

public class LessonAdapter3 extends BaseAdapter {

    /**
     * Kept by reference, so the caller's changes to it are picked up on the next refresh.
     */
    private List<Lesson> lessonList;
    private Context context;
    private LayoutInflater inflater;

    public LessonAdapter3(Context context, List<Lesson> lessonList) {
        this.context = context;
        this.lessonList = lessonList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return lessonList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the Lesson object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Only new rows are inflated; a reused row gets its three cached views back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_lesson3, parent, false);
            holder.item_lesson3_img = (ImageView) convertView.findViewById(R.id.item_lesson3_img);
            holder.item_lesson3_isvip_text = (TextView) convertView.findViewById(R.id.item_lesson3_isvip_text);
            holder.item_lesson3_name_text = (TextView) convertView.findViewById(R.id.item_lesson3_name_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Lesson lesson = lessonList.get(position);
        // Because no placeholder is set, a recycled row may briefly keep the previous lesson's
        // cover until Glide replaces it.
        Glide.with(context)
                .load(lesson.getUrl())
                .transform(new GlideRoundTransform(context, 3))
                .into(holder.item_lesson3_img);
        // Visibility is set on both paths so a reused row does not carry over another lesson's VIP
        // badge.
        if (lesson.isNeedVip()) {
            holder.item_lesson3_isvip_text.setVisibility(View.VISIBLE);
        } else {
            holder.item_lesson3_isvip_text.setVisibility(View.GONE);
        }
        // The title uses the same "episode【name】" form, with the name in 【】 brackets after the
        // episode value.
        holder.item_lesson3_name_text.setText(lesson.getEpisodes() + "【" + lesson.getName() + "】");
        return convertView;
    }

    private static class ViewHolder {
        private ImageView item_lesson3_img;
        private TextView item_lesson3_name_text;
        private TextView item_lesson3_isvip_text;
    }

}
