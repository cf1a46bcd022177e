/*
 * Grid adapter over local image file paths, capped at imgSum. Callers add paths with setImagePath
 * and switch delete mode with setClearImgShow, then call notifyDataSetChanged. Image cells load
 * the file through Glide, and in delete mode they show a clear button and shake. When fewer than
 * imgSum paths are held, one trailing add cell shows the add drawable.
 */
package com.android.fanrui.charschool.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.fanrui.charschool.R;
import com.android.fanrui.charschool.util.CustomRotateAnim;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选好的图片表格：每个路径一格，未满 imgSum 张时末尾多一个添加格。
 */
public class AddImgListAdapter2 extends BaseAdapter {

    /**
     * Public, so callers may read or change the list directly; setImagePath does not check imgSum,
     * so the list can grow past it.
     */
    public List<String> imageItemData;
    public int imgSum;
    private Context context;
    private boolean showImgClear;

    public AddImgListAdapter2(Context context, int imgSum) {
        imageItemData = new ArrayList<String>();
        this.context = context;
        this.imgSum = imgSum;
    }

    public void setImagePath(String photo) {
        imageItemData.add(photo);
    }

    @Override
    public int getCount() {
        // With imgSum 9, three paths give 4 cells with the last one being the add cell, while nine
        // paths give 9 cells and no add cell.
        return imageItemData.size() < imgSum ? imageItemData.size() + 1 : imageItemData.size();
    }

    @Override
    public Object getItem(int position) {
        // Only positions below imageItemData.size() hold an item, so callers must check the
        // position before asking for the add cell.
        return imageItemData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.add_list_view_item, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.iv_photo_item);
            holder.imageClear = (ImageView) convertView.findViewById(R.id.iv_photo_item_clear);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A position below the list size is an image cell, and a position equal to the size is the
        // add cell.
        if (position < imageItemData.size()) {
            if (showImgClear) {
                holder.imageClear.setVisibility(View.VISIBLE);
                // 删除模式下图片抖动
                CustomRotateAnim animation = CustomRotateAnim.getCustomRotateAnim();
                // A 300 ms run repeated 2 more times plays three times, about 900 ms of shaking.
                animation.setDuration(300);
                animation.setRepeatCount(2);
                animation.setInterpolator(new LinearInterpolator());
                holder.image.startAnimation(animation);
            } else {
                // A recycled view may still carry the shake from delete mode, so it is cleared.
                holder.image.clearAnimation();
                holder.imageClear.setVisibility(View.GONE);
            }
            Glide.with(context).load(new File(imageItemData.get(position))).centerCrop().into(holder.image);
        } else {
            // 添加格
            holder.imageClear.setVisibility(View.GONE);
            holder.image.clearAnimation();
            // Clearing cancels any pending Glide load aimed at this recycled view, so a late image
            // cannot cover the add drawable.
            Glide.clear(holder.image);
            holder.image.setImageResource(R.drawable.add_list_img2);
        }

        // The listener keeps the position from bind time; after removal, notifyDataSetChanged
        // rebinds every cell so later cells get their new positions. In the add cell this button
        // is GONE, so it cannot be clicked.
        holder.imageClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageItemData.remove(position);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * This only sets the flag; callers must call notifyDataSetChanged for cells to redraw in the
     * new mode.
     */
    public void setClearImgShow(boolean clearImgShow) {
        this.showImgClear = clearImgShow;
    }

    public boolean getClearImgShow() {
        return showImgClear;
    }

    private static class ViewHolder {
        ImageView image, imageClear;
    }
}
