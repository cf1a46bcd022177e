/*
 * Shows a list of category labels in which at most one is selected. The selected label gets its
 * selected state and a visible underline. The index of the selected row lives in currentItem,
 * where -1 means nothing is selected. Tapping a label selects it, or clears the selection if it
 * was already selected, then redraws every row from the new value.
 */
package com.android.fanrui.charschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.fanrui.charschool.R;

import java.util.List;

public class LessonTypeAdapter extends BaseAdapter {

    private List<String> lessonTypeList;
    private Context context;
    private LayoutInflater inflater;
    /**
     * -1 means no row is selected; it can never match a position, since positions start at 0.
     */
    private int currentItem = -1;

    public LessonTypeAdapter(Context context, List<String> lessonTypeList) {
        this.context = context;
        this.lessonTypeList = lessonTypeList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Does not refresh the list, so the caller must call notifyDataSetChanged before the new
     * selection is shown.
     */
    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
    }

    @Override
    public int getCount() {
        return lessonTypeList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index; the label string is read from lessonTypeList directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // The text view and underline are looked up once per inflated row and cached in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_lesson_type, parent, false);
            holder.item_lesson_type_text = (TextView) convertView.findViewById(R.id.item_lesson_type_text);
            holder.item_lesson_type_line = convertView.findViewById(R.id.item_lesson_type_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String proType = lessonTypeList.get(position);

        // The position is written into the tag on every bind, so a recycled view reports the row
        // it shows now, which the click handler reads back.
        holder.item_lesson_type_text.setTag(position);
        holder.item_lesson_type_text.setText(proType);
        // setSelected lets any state_selected drawable or colour in the layout react. Both
        // branches run so a reused row drops its old highlight.
        if (currentItem == position) {
            holder.item_lesson_type_text.setSelected(true);
            holder.item_lesson_type_line.setVisibility(View.VISIBLE);
        } else {
            holder.item_lesson_type_text.setSelected(false);
            holder.item_lesson_type_line.setVisibility(View.GONE);
        }
        holder.item_lesson_type_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int tag = (Integer) view.getTag();
                // Tapping the selected row clears the selection, and any other row takes it. For
                // example, with currentItem 2, tapping row 2 sets -1, while tapping row 4 sets 4.
                if (tag == currentItem) {
                    currentItem = -1;
                } else {
                    currentItem = tag;
                }
                // Redraws all rows so the old selection loses its underline and the new one gains
                // it.
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        private TextView item_lesson_type_text;
        private View item_lesson_type_line;
    }

}
