/*
 * Shows a fixed customer-service number and, on the call button, dials that same number directly;
 * the back button simply finishes.
 */
package com.android.fanrui.charschool.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.android.fanrui.charschool.R;
import com.githang.statusbar.StatusBarCompat;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 联系客服：显示客服电话，点击拨打
 */
@ContentView(R.layout.activity_connect)
public class ConnectActivity extends BaseActivity {

    //客服电话
    private static final String SERVICE_PHONE = "400-000-0000";

    @ViewInject(R.id.connect_phone_text)
    private TextView connect_phone_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_b01422));
        connect_phone_text.setText(SERVICE_PHONE);
    }

    @Event(value = R.id.connect_back_bt, type = View.OnClickListener.class)
    private void backClick(View view) {
        finish();
    }

    @Event(R.id.connect_call_bt)
    private void callClick(View view) {
        // ACTION_CALL places the call without a dial screen, and the URI is built from the same
        // constant shown on screen, so the shown and dialled numbers always match.
        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + SERVICE_PHONE)));
    }
}
