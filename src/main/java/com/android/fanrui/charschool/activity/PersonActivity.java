/*
 * Settings page that shows the stored user name and mobile number and routes five buttons through
 * one click handler. Four buttons open other screens or finish, and logout clears the stored user
 * data before going to password login.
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

/**
 * 设置：孩子信息、修改密码、账号与安全、退出登录
 */
@ContentView(R.layout.activity_person)
public class PersonActivity extends BaseActivity {

    @ViewInject(R.id.person_name_text)
    private TextView person_name_text;
    @ViewInject(R.id.person_mobile_text)
    private TextView person_mobile_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_b01422));
        // Both values are read only here, so edits made on the child screens appear only after
        // this activity is created again.
        person_name_text.setText(DatasUtil.getUserInfo(this, "UserName"));
        person_mobile_text.setText(DatasUtil.getUserInfo(this, "Mobile"));
    }

    @Event(value = {R.id.person_back_bt, R.id.person_child_bt, R.id.person_pwd_bt, R.id.person_safe_bt,
            R.id.person_logout_bt}, type = View.OnClickListener.class)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.person_back_bt:
                finish();
                break;
            case R.id.person_child_bt:
                startActivity(new Intent(this, BindChildActivity.class));
                break;
            case R.id.person_pwd_bt:
                // 短信验证后修改密码
                startActivity(new Intent(this, VertifyActivity.class));
                break;
            case R.id.person_safe_bt:
                startActivity(new Intent(this, BindActivity.class));
                break;
            case R.id.person_logout_bt:
                // The stored data is cleared before LoginPWDActivity starts, so the login screen
                // never sees the old token; finishing afterwards keeps the back button from
                // returning here.
                DatasUtil.cleanUserData(this);
                startActivity(new Intent(this, LoginPWDActivity.class));
                finish();
                break;
        }
    }
}
