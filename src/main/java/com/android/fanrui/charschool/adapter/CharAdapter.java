/*
 * Binds each Char in the supplied list to an item_char row that shows its name and its number
 * text. The list is kept by reference, not copied, so a caller can change it and call
 * notifyDataSetChanged to redraw. Rows are recycled through a ViewHolder kept in each view's tag,
 * so the view lookups run once per inflated row.
 */
package com.android.fanrui.charschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.fanrui.charschool.R;
import com.android.fanrui.charschool.bean.Char;

import java.util.List;

public class CharAdapter extends BaseAdapter {

    private Context context;
    private List<Char> charList;
    private LayoutInflater inflater;

    public CharAdapter(Context context, List<Char> charList) {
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
        // Returns the boxed position, not the Char; getView reads the Char from charList itself.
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
            // Passing parent with false applies the parent's layout params without attaching the
            // row; the AdapterView attaches it.
            convertView = inflater.inflate(R.layout.item_char, parent, false);
            holder.item_char_text = (TextView) convertView.findViewById(R.id.item_char_text);
            holder.item_char_num_text = (TextView) convertView.findViewById(R.id.item_char_num_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every bind sets both texts, so a recycled row never keeps the values of the previous
        // item.
        Char chars = charList.get(position);
        holder.item_char_text.setText(chars.getName());
        holder.item_char_num_text.setText(chars.getNum());
        return convertView;
    }

    private static class ViewHolder {
        private TextView item_char_text;
        private TextView item_char_num_text;
    }
}
