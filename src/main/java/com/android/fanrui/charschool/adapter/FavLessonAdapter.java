/*
 * Shows favourite Lesson entries as rows with a name, time, rounded picture and a check box column
 * that appears only while isShowDel is true. Tapping the check box area flips the Lesson's check
 * flag, tells the CheckListener which Lesson was added to or removed from the selection, and
 * redraws so the checkbox image follows the flag. The selection state lives in the Lesson objects
 * themselves, so it survives row recycling and redraws.
 */
package com.android.fanrui.charschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.fanrui.charschool.R;
import com.android.fanrui.charschool.bean.Lesson;
import com.android.fanrui.charschool.view.GlideRoundTransform;
import com.bumptech.glide.Glide;

import java.util.List;

public class FavLessonAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference; the check flags set here are written into these same Lesson objects.
     */
    private List<Lesson> lessonList;
    /**
     * Called from the check area's click handler without a check, so setCheckListener must be
     * called before the check area can be tapped.
     */
    private CheckListener checkListener;
    /**
     * Read only in getView, so after changing it the caller must call notifyDataSetChanged before
     * rows show or hide the check area.
     */
    public boolean isShowDel = false;
    private static class ViewHolder{
        private RelativeLayout item_fav_lesson_check_view;
        private ImageView item_fav_lesson_checkbox,item_fav_lesson_img;
        private TextView item_fav_lesson_name_text,item_fav_lesson_time_text;
    }

    public FavLessonAdapter(Context context, List<Lesson> lessonList) {
        this.context = context;
        this.lessonList = lessonList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setCheckListener(CheckListener checkListener){
        this.checkListener = checkListener;
    }

    @Override
    public int getCount() {
        return lessonList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer, not the Lesson.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The holder is stored in the row's tag on first inflation and read back when ListView
        // hands over a recycled row.
        ViewHolder holder;
        if(convertView==null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_fav_lesson, parent, false);
            holder.item_fav_lesson_check_view = (RelativeLayout) convertView.findViewById(R.id.item_fav_lesson_check_view);
            holder.item_fav_lesson_checkbox = (ImageView) convertView.findViewById(R.id.item_fav_lesson_checkbox);
            holder.item_fav_lesson_name_text = (TextView) convertView.findViewById(R.id.item_fav_lesson_name_text);
            holder.item_fav_lesson_time_text = (TextView) convertView.findViewById(R.id.item_fav_lesson_time_text);
            holder.item_fav_lesson_img = (ImageView) convertView.findViewById(R.id.item_fav_lesson_img);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Lesson lesson = lessonList.get(position);
        holder.item_fav_lesson_name_text.setText(lesson.getName());
        holder.item_fav_lesson_time_text.setText(lesson.getTime());
        Glide.with(context).load(lesson.getUrl())
                .transform(new GlideRoundTransform(context,4))
                .into(holder.item_fav_lesson_img);

        // Visibility is set on every bind in both branches, because a recycled row keeps the state
        // of the Lesson it showed before.
        if(isShowDel){
            showDel(holder.item_fav_lesson_check_view);
        }else {
            hideDel(holder.item_fav_lesson_check_view);
        }
        // The checkbox image always comes from the Lesson's flag, never from the row, so recycling
        // cannot move a tick to another lesson.
        if(lesson.isCheck()){
            holder.item_fav_lesson_checkbox.setImageResource(R.drawable.img_check_sel);
        }else {
            holder.item_fav_lesson_checkbox.setImageResource(R.drawable.img_check_un);
        }
        holder.item_fav_lesson_check_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before the listener runs, so the listener sees the Lesson's
                // new state; notifyDataSetChanged then redraws the checkbox image from that flag.
                if(lesson.isCheck()){
                    lesson.setCheck(false);
                    checkListener.removeClick(lesson);
                    notifyDataSetChanged();
                }else {
                    lesson.setCheck(true);
                    checkListener.checkClick(lesson);
                    notifyDataSetChanged();
                }
            }
        });

        return convertView;
    }

    /**
     * Takes the check area view, not the checkbox image, so the whole tap target appears or
     * disappears together.
     */
    public void showDel(RelativeLayout iv) {
        iv.setVisibility(View.VISIBLE);
    }

    public void hideDel(RelativeLayout iv) {
        iv.setVisibility(View.GONE);
    }

    public interface CheckListener{
        void checkClick(Lesson lesson);
        void removeClick(Lesson lesson);
    }
}
