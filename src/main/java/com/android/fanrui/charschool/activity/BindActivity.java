/*
 * Account binding screen that shows the mobile number stored in user info under "Mobile" and links
 * to the password change and phone binding screens. Each row only starts another activity, and
 * nothing is returned to this screen.
 */
package com.android.fanrui.charschool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.android.fanrui.charschool.R;
import com.android.fanrui.charschool.util.DatasUtil;
import com.githang.statusbar.StatusBarCompat;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_bind)
public class BindActivity extends BaseActivity {

    @ViewInject(R.id.bing_cur_phone_text)
    private TextView bing_cur_phone_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_b01422));
        // The number is read only in onCreate, so a change made on a later screen appears only
        // after this activity is created again.
        bing_cur_phone_text.setText(DatasUtil.getUserInfo(this,"Mobile"));
    }


    @Event(type = View.OnClickListener.class, value = R.id.bind_back_layout)
    private void backClick(View view) {
        this.finish();
    }

    @Event(R.id.bind_phone_layout)
    private void pwdClick(View view) {
        this.startActivity(new Intent(this, ChangePWDActivity.class));
    }

    @Event(R.id.bind_wechat_layout)
    private void phoneClick(View view) {
        this.startActivity(new Intent(this, BindPhoneActivity.class));
    }
}
