/*
 * Supplies the rows of a lesson list. Each row shows the lesson's name, time and a cover image
 * loaded through Glide, plus a tappable check area that is visible only while the public isShowDel
 * flag is true. getView recycles row views through a ViewHolder and rebinds every field on each
 * call, so a reused row never keeps the previous lesson's state. Tapping the check area flips that
 * lesson's own check flag, reports the lesson to the CheckListener and refreshes the list. The
 * selection therefore lives in the Lesson objects of the caller's list, not in the adapter.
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

public class HistoryLessonAdapter extends BaseAdapter {

    /**
     * Only the reference is stored, so additions or removals the caller makes to this list appear
     * after notifyDataSetChanged.
     */
    private List<Lesson> lessonList;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Must be set before any check area is tapped, because the click handler calls it directly.
     */
    private CheckListener checkListener;

    /**
     * getView reads this on every bind. After changing it, the caller must call
     * notifyDataSetChanged before visible rows show or hide their check areas.
     */
    public boolean isShowDel = false;

    public HistoryLessonAdapter(Context context, List<Lesson> lessonList) {
        this.context = context;
        this.lessonList = lessonList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setCheckListener(CheckListener checkListener) {
        this.checkListener = checkListener;
    }

    @Override
    public int getCount() {
        return lessonList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the Lesson, so callers read lessons from their
        // own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A null convertView means there is no row to recycle. The layout is inflated once, and
        // its child views are cached in the tag so later binds skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_history_lesson, parent, false);
            holder.item_history_lesson_check_view = (RelativeLayout) convertView.findViewById(R.id.item_history_lesson_check_view);
            holder.item_history_lesson_checkbox = (ImageView) convertView.findViewById(R.id.item_history_lesson_checkbox);
            holder.item_history_lesson_name_text = (TextView) convertView.findViewById(R.id.item_history_lesson_name_text);
            holder.item_history_lesson_time_text = (TextView) convertView.findViewById(R.id.item_history_lesson_time_text);
            holder.item_history_lesson_img = (ImageView) convertView.findViewById(R.id.item_history_lesson_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Lesson lesson = lessonList.get(position);

        holder.item_history_lesson_name_text.setText(lesson.getName());
        holder.item_history_lesson_time_text.setText(lesson.getTime());
        Glide.with(context)
                .load(lesson.getUrl())
                .transform(new GlideRoundTransform(context, 4))
                .into(holder.item_history_lesson_img);

        // Both branches set visibility, because a recycled row may still carry the other state.
        if (isShowDel) {
            showDel(holder.item_history_lesson_check_view);
        } else {
            hideDel(holder.item_history_lesson_check_view);
        }

        // The image is set on both paths for the same reason, so a reused row shows this lesson's
        // flag and not the last one's.
        if (lesson.isCheck()) {
            holder.item_history_lesson_checkbox.setImageResource(R.drawable.img_check_sel);
        } else {
            holder.item_history_lesson_checkbox.setImageResource(R.drawable.img_check_un);
        }

        // A fresh listener is attached on every bind, so the captured lesson is always the one
        // this row currently shows.
        holder.item_history_lesson_check_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag changes before the listener runs, so the listener sees the new state.
                // For example, tapping an unchecked lesson calls setCheck(true), then checkClick,
                // and the refresh redraws its checkbox as img_check_sel.
                if (lesson.isCheck()) {
                    lesson.setCheck(false);
                    checkListener.removeClick(lesson);
                    notifyDataSetChanged();
                } else {
                    lesson.setCheck(true);
                    checkListener.checkClick(lesson);
                    notifyDataSetChanged();
                }
            }
        });

        return convertView;
    }

    /**
     * Hiding uses GONE rather than INVISIBLE, so the check area takes up no room in the row.
     */
    public void showDel(RelativeLayout iv) {
        iv.setVisibility(View.VISIBLE);
    }

    public void hideDel(RelativeLayout iv) {
        iv.setVisibility(View.GONE);
    }

    private static class ViewHolder {
        private RelativeLayout item_history_lesson_check_view;
        private ImageView item_history_lesson_checkbox;
        private TextView item_history_lesson_name_text;
        private TextView item_history_lesson_time_text;
        private ImageView item_history_lesson_img;
    }

    /**
     * Implemented by the host to track the selection: checkClick follows a lesson becoming
     * checked, and removeClick follows one becoming unchecked.
     */
    public interface CheckListener {
        void checkClick(Lesson lesson);

        void removeClick(Lesson lesson);
    }

}
