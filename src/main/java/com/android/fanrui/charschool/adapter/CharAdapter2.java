/*
 * Binds each Char to an item_char2 row that shows an image loaded from its URL and its name. The
 * list is kept by reference, so a caller changes it and then calls notifyDataSetChanged. Rows are
 * reused through a ViewHolder in the view tag, and Glide fills the image asynchronously after
 * getView returns.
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
import com.android.fanrui.charschool.bean.Char;
import com.bumptech.glide.Glide;

import java.util.List;

public class CharAdapter2 extends BaseAdapter {

    private Context context;
    private List<Char> charList;
    private LayoutInflater inflater;

    public CharAdapter2(Context context, List<Char> charList) {
        this.context = context;
        this.charList = charList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return charList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the Char itself.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // The parent is given only for layout params; false leaves attaching to the
            // AdapterView.
            convertView = inflater.inflate(R.layout.item_char2, parent, false);
            holder.item_char2_img = (ImageView) convertView.findViewById(R.id.item_char2_img);
            holder.item_char2_text = (TextView) convertView.findViewById(R.id.item_char2_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Char chars = charList.get(position);
        // Glide ties the load to the context's lifecycle and replaces any earlier request on this
        // ImageView. A recycled row therefore shows the new item's image, not a late result for
        // the old one.
        Glide.with(context).load(chars.getImgUrl()).into(holder.item_char2_img);
        holder.item_char2_text.setText(chars.getName());
        return convertView;
    }

    private static class ViewHolder {
        private ImageView item_char2_img;
        private TextView item_char2_text;
    }
}
