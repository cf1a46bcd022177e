/*
 * Binds each Charge to an item_charge row showing a yuan price, a badge image and a day-count
 * label. getIsSale picks between two looks: 0 gives the VIP video-membership badge and wording,
 * and any other value gives the limited-time-offer badge and wording. The list is kept by
 * reference and rows are recycled through a ViewHolder in the view's tag.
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
import com.android.fanrui.charschool.bean.Charge;

import java.util.List;

public class ChargeAdapter extends BaseAdapter {

    private Context context;
    private List<Charge> chargeList;
    private LayoutInflater inflater;

    public ChargeAdapter(Context context, List<Charge> chargeList) {
        this.context = context;
        this.chargeList = chargeList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return chargeList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the Charge.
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
            // Inflated against the parent for layout params but not attached, since the
            // AdapterView adds the row itself.
            convertView = inflater.inflate(R.layout.item_charge, parent, false);
            holder.item_charge_issale_img = (ImageView) convertView.findViewById(R.id.item_charge_issale_img);
            holder.item_charge_price_text = (TextView) convertView.findViewById(R.id.item_charge_price_text);
            holder.item_charge_day_text = (TextView) convertView.findViewById(R.id.item_charge_day_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Charge charge = chargeList.get(position);
        // The price is joined after a yuan sign; for example, a price of 30 shows as ￥30.
        holder.item_charge_price_text.setText("￥" + charge.getPrice());
        // Each branch sets both the image and the text, so a recycled row never mixes the two
        // looks. Only 0 counts as the membership case, so values such as 1 or -1 both take the
        // offer branch.
        if (charge.getIsSale() == 0) {
            holder.item_charge_issale_img.setImageResource(R.mipmap.img_shipin);
            holder.item_charge_day_text.setText("VIP视频会员：" + charge.getDay() + "天");
        } else {
            holder.item_charge_issale_img.setImageResource(R.mipmap.img_xianshi);
            // For example, getIsSale 1 and getDay 90 give the offer badge and the text
            // VIP限时特惠：90天.
            holder.item_charge_day_text.setText("VIP限时特惠：" + charge.getDay() + "天");
        }
        return convertView;
    }

    private static class ViewHolder {
        private ImageView item_charge_issale_img;
        private TextView item_charge_price_text;
        private TextView item_charge_day_text;
    }
}
