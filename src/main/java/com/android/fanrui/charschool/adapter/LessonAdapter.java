/*
 * Produces lesson rows with a cover image, a VIP badge, a combined episode-and-name title, and
 * play and favourite counts. Row views are recycled through a ViewHolder, and each getView call
 * rebinds every view from the Lesson at that position. Glide shows one placeholder image while the
 * cover loads, when the url is null and when the load fails.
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

public class LessonAdapter extends BaseAdapter {

    /**
     * Held by reference; getCount reads its size on each pass.
     */
    private List<Lesson> lessonList;
    private Context context;
    private LayoutInflater inflater;

    public LessonAdapter(Context context, List<Lesson> lessonList) {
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
        // Yields the position, not the Lesson, to any caller of getItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A fresh row is inflated and its five views cached in the tag; recycled rows reuse that
        // holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_lesson, parent, false);
            holder.item_lesson_img = (ImageView) convertView.findViewById(R.id.item_lesson_img);
            holder.item_lesson_isvip_text = (TextView) convertView.findViewById(R.id.item_lesson_isvip_text);
            holder.item_lesson_name_text = (TextView) convertView.findViewById(R.id.item_lesson_name_text);
            holder.item_lesson_playnum_text = (TextView) convertView.findViewById(R.id.item_lesson_playnum_text);
            holder.item_lesson_favnum_text = (TextView) convertView.findViewById(R.id.item_lesson_favnum_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Lesson lesson = lessonList.get(position);
        // img_video_icon2 covers three cases: it shows while loading, when getUrl is null
        // (fallback) and when the load fails (error). The result is rounded with
        // GlideRoundTransform.
        Glide.with(context)
                .load(lesson.getUrl())
                .placeholder(R.mipmap.img_video_icon2)
                .fallback(R.mipmap.img_video_icon2)
                .error(R.mipmap.img_video_icon2)
                .transform(new GlideRoundTransform(context, 3))
                .into(holder.item_lesson_img);
        // Both branches set visibility so a recycled row never keeps a badge from a VIP lesson.
        if (lesson.isNeedVip()) {
            holder.item_lesson_isvip_text.setVisibility(View.VISIBLE);
        } else {
            holder.item_lesson_isvip_text.setVisibility(View.GONE);
        }
        // The episode value and the name are joined with the name in 【】 brackets. For example,
        // episode "3" and name "Strokes" give "3【Strokes】".
        holder.item_lesson_name_text.setText(lesson.getEpisodes() + "【" + lesson.getName() + "】");
        // The "" concatenation produces a String. If these counts are ints, passing them directly
        // would be read as a resource id.
        holder.item_lesson_playnum_text.setText(lesson.getPlayNum() + "");
        holder.item_lesson_favnum_text.setText(lesson.getFavNum() + "");

        return convertView;
    }

    private static class ViewHolder {
        private ImageView item_lesson_img;
        private TextView item_lesson_isvip_text;
        private TextView item_lesson_name_text;
        private TextView item_lesson_playnum_text;
        private TextView item_lesson_favnum_text;
    }

}
