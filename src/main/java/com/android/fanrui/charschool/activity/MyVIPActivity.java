/*
 * Shows the user's avatar, name and VIP status from stored user info, with a button leading to
 * ChargeActivity. All values are read in onResume, so they are refreshed each time the screen
 * returns to the foreground, including after coming back from ChargeActivity.
 */
package com.android.fanrui.charschool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.fanrui.charschool.R;
import com.android.fanrui.charschool.http.ServicePort;
import com.android.fanrui.charschool.util.DatasUtil;
import com.android.fanrui.charschool.view.GlideCircleTransform;
import com.bumptech.glide.Glide;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_vip)
public class MyVIPActivity extends BaseActivity{

    @ViewInject(R.id.my_vip_header_img)
    private ImageView my_vip_header_img;

    @ViewInject(R.id.my_vip_name_text)
    private TextView my_vip_name_text;

    @ViewInject(R.id.my_vip_time_text)
    private TextView my_vip_time_text;

    @ViewInject(R.id.my_vip_open_bt)
    private TextView my_vip_open_bt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The stored Image value is a path appended to ServicePort.SERVER; the picture is cropped
        // to a circle, and a default header image is used if loading fails.
        Glide.with(this).load(ServicePort.SERVER+DatasUtil.getUserInfo(this,"Image"))
                .transform(new GlideCircleTransform(this))
                .error(R.mipmap.set_info_header)
                .into(my_vip_header_img);

        my_vip_name_text.setText(DatasUtil.getUserInfo(this,"UserName"));

        // Only IsVideoVip equal to 1 counts as a member: the button offers renewal and the expiry
        // date VipDate is shown; any other value shows the one-year offer and an open button.
        if(DatasUtil.getUserInfoInt(this,"IsVideoVip") == 1){
            my_vip_open_bt.setText("续费VIP会员");
            my_vip_time_text.setText("会员有效期："+DatasUtil.getUserInfo(this,"VipDate"));
        }else{
            my_vip_time_text.setText("一年VIP视频会员 VIP时效：12个月");
            my_vip_open_bt.setText("立即开通VIP");
        }
    }

    @Event(type = View.OnClickListener.class,value = {R.id.my_vip_back_bt})
    private void backClick(View view){
        finish();
    }

    @Event(value = {R.id.my_vip_open_bt})
    private void openClick(View view){
        startActivity(new Intent(MyVIPActivity.this,ChargeActivity.class));
    }
}
