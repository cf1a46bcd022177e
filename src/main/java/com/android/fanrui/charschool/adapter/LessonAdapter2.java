/*
 * Grid adapter that puts each Lesson's name into a reused cell; it reads the caller's list
 * directly, so changes to that list need notifyDataSetChanged.
 */
package com.android.fanrui.charschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.fanrui.charschool.R;
import com.android.fanrui.charschool.bean.Lesson;

import java.util.List;

/**
 * 全部课程表格：每格显示课程名。
 */
public class LessonAdapter2 extends BaseAdapter {

    private List<Lesson> lessonList;
    private LayoutInflater inflater;

    public LessonAdapter2(Context context, List<Lesson> lessonList) {
        // The list is kept by reference, so the adapter always reflects the caller's current
        // contents.
        this.lessonList = lessonList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return lessonList.size();
    }

    @Override
    public Object getItem(int position) {
        return lessonList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The parent is passed with attachToRoot false, so the item layout's parameters apply
            // while the grid does the attaching.
            convertView = inflater.inflate(R.layout.item_lesson2, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.item_lesson2_name_text)).setText(lessonList.get(position).getName());
        return convertView;
    }
}
