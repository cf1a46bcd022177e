/*
 * Binds a list of News items to rows showing name, time, a Glide-loaded cover and a selection box.
 * The selection box appears only while isShowDel is true. Row views are reused via a ViewHolder
 * kept in each view's tag, and all fields are reassigned on every getView call. A tap on the check
 * area toggles the News item's check flag, notifies the CheckListener with that item and redraws
 * the list. The checked state is stored on the News objects themselves, which the caller also
 * holds.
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
import com.android.fanrui.charschool.bean.News;
import com.android.fanrui.charschool.view.GlideRoundTransform;
import com.bumptech.glide.Glide;

import java.util.List;

public class HistoryNewsAdapter extends BaseAdapter {

    /**
     * Kept by reference, so the caller's later edits to the list take effect once the adapter is
     * told to refresh.
     */
    private List<News> newsList;
    private Context context;
    private LayoutInflater inflater;
    /**
     * The tap handler invokes this without checking for null, so it has to be supplied before the
     * user can tap a row.
     */
    private CheckListener checkListener;

    /**
     * Consulted per bind; flipping it has no visible effect until notifyDataSetChanged rebuilds
     * the rows.
     */
    public boolean isShowDel = false;

    public HistoryNewsAdapter(Context context, List<News> newsList) {
        this.context = context;
        this.newsList = newsList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setCheckListener(CheckListener checkListener) {
        this.checkListener = checkListener;
    }

    @Override
    public int getCount() {
        return newsList.size();
    }

    @Override
    public Object getItem(int position) {
        // Gives back the index, not the News object; the list itself is the source of items.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Inflation and the view lookups happen only for brand-new rows. Recycled rows recover the
        // same holder from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_history_news, parent, false);
            holder.item_history_news_check_view = (RelativeLayout) convertView.findViewById(R.id.item_history_news_check_view);
            holder.item_history_news_checkbox = (ImageView) convertView.findViewById(R.id.item_history_news_checkbox);
            holder.item_history_news_name_text = (TextView) convertView.findViewById(R.id.item_history_news_name_text);
            holder.item_history_news_time_text = (TextView) convertView.findViewById(R.id.item_history_news_time_text);
            holder.item_history_news_img = (ImageView) convertView.findViewById(R.id.item_history_news_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final News news = newsList.get(position);

        holder.item_history_news_name_text.setText(news.getName());
        holder.item_history_news_time_text.setText(news.getTime());
        Glide.with(context)
                .load(news.getUrl())
                .transform(new GlideRoundTransform(context, 4))
                .into(holder.item_history_news_img);

        // Visibility is assigned on both paths because the recycled view may have been left in
        // either state.
        if (isShowDel) {
            showDel(holder.item_history_news_check_view);
        } else {
            hideDel(holder.item_history_news_check_view);
        }

        // Reassigned every time so the checkbox always matches this News item's flag, even on a
        // reused row.
        if (news.isCheck()) {
            holder.item_history_news_checkbox.setImageResource(R.drawable.img_check_sel);
        } else {
            holder.item_history_news_checkbox.setImageResource(R.drawable.img_check_un);
        }

        // Re-registered on each bind so the handler refers to the News item now shown, not to one
        // this view displayed earlier.
        holder.item_history_news_check_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flag first, listener second, refresh last. For example, a checked item becomes
                // unchecked, removeClick receives it, and the redraw shows img_check_un.
                if (news.isCheck()) {
                    news.setCheck(false);
                    checkListener.removeClick(news);
                    notifyDataSetChanged();
                } else {
                    news.setCheck(true);
                    checkListener.checkClick(news);
                    notifyDataSetChanged();
                }
            }
        });

        return convertView;
    }

    public void showDel(RelativeLayout iv) {
        iv.setVisibility(View.VISIBLE);
    }

    /**
     * GONE collapses the check area so the rest of the row fills its space.
     */
    public void hideDel(RelativeLayout iv) {
        iv.setVisibility(View.GONE);
    }

    private static class ViewHolder {
        private RelativeLayout item_history_news_check_view;
        private ImageView item_history_news_checkbox;
        private TextView item_history_news_name_text;
        private TextView item_history_news_time_text;
        private ImageView item_history_news_img;
    }

    /**
     * Lets the host keep its own record of selected items: checkClick is called after an item is
     * checked, and removeClick after one is unchecked.
     */
    public interface CheckListener {
        void checkClick(News news);

        void removeClick(News news);
    }

}
