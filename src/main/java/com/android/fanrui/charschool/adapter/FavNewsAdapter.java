/*
 * Shows favourite News items as rows with a name, time, rounded picture and a check area that is
 * visible only while isShowDel is true. A tap on the check area flips the News object's check
 * flag, reports it through checkClick or removeClick, and redraws so the checkbox image matches
 * the flag. The selection lives in the News objects, not in the rows, so it holds across scrolling
 * and recycling.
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

public class FavNewsAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Kept by reference; the check flags set below are written into the caller's own News objects.
     */
    private List<News> newsList;
    /**
     * Used in the click handler without a null check, so it has to be set through setCheckListener
     * first.
     */
    private FavNewsAdapter.CheckListener checkListener;
    /**
     * Only read in getView; after changing it, call notifyDataSetChanged so every row shows or
     * hides the check area.
     */
    public boolean isShowDel = false;
    private static class ViewHolder{
        private RelativeLayout item_fav_news_check_view;
        private ImageView item_fav_news_checkbox,item_fav_news_img;
        private TextView item_fav_news_name_text,item_fav_news_time_text;
    }

    public FavNewsAdapter(Context context, List<News> newsList) {
        this.context = context;
        this.newsList = newsList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setCheckListener(CheckListener checkListener){
        this.checkListener = checkListener;
    }

    @Override
    public int getCount() {
        return newsList.size();
    }

    @Override
    public Object getItem(int position) {
        // Gives back the position as an Integer rather than the News item.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_fav_news, parent, false);
            holder.item_fav_news_check_view = (RelativeLayout) convertView.findViewById(R.id.item_fav_news_check_view);
            holder.item_fav_news_checkbox = (ImageView) convertView.findViewById(R.id.item_fav_news_checkbox);
            holder.item_fav_news_name_text = (TextView) convertView.findViewById(R.id.item_fav_news_name_text);
            holder.item_fav_news_time_text = (TextView) convertView.findViewById(R.id.item_fav_news_time_text);
            holder.item_fav_news_img = (ImageView) convertView.findViewById(R.id.item_fav_news_img);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        final News news = newsList.get(position);
        holder.item_fav_news_name_text.setText(news.getName());
        holder.item_fav_news_time_text.setText(news.getTime());
        Glide.with(context).load(news.getUrl())
                .transform(new GlideRoundTransform(context,4))
                .into(holder.item_fav_news_img);

        // Both branches run on every bind because a recycled row still has the check area
        // visibility of its previous News item.
        if(isShowDel){
            showDel(holder.item_fav_news_check_view);
        }else {
            hideDel(holder.item_fav_news_check_view);
        }
        // The image follows the News flag on each bind, so a tick never moves to another item when
        // rows are reused.
        if(news.isCheck()){
            holder.item_fav_news_checkbox.setImageResource(R.drawable.img_check_sel);
        }else {
            holder.item_fav_news_checkbox.setImageResource(R.drawable.img_check_un);
        }
        holder.item_fav_news_check_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is changed first, then the listener is told and the list redrawn.
                // Example: an unchecked item becomes checked, checkClick gets it, and the redraw
                // shows img_check_sel.
                if(news.isCheck()){
                    news.setCheck(false);
                    checkListener.removeClick(news);
                    notifyDataSetChanged();
                }else {
                    news.setCheck(true);
                    checkListener.checkClick(news);
                    notifyDataSetChanged();
                }
            }
        });

        return convertView;
    }

    /**
     * Acts on the whole check area view, so the tap target is shown or hidden with the checkbox.
     */
    public void showDel(RelativeLayout iv) {
        iv.setVisibility(View.VISIBLE);
    }

    public void hideDel(RelativeLayout iv) {
        iv.setVisibility(View.GONE);
    }

    public interface CheckListener{
        void checkClick(News news);
        void removeClick(News news);
    }
}
