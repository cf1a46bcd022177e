/*
 * Full-screen image viewer: Glide loads the address from the CUR_PIC extra into the single
 * ImageView, and tapping that image closes the page.
 */
package com.android.fanrui.charschool.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.fanrui.charschool.R;
import com.bumptech.glide.Glide;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 评论图片全屏显示（CUR_PIC 为图片地址），点击关闭
 */
@ContentView(R.layout.activity_pic_show)
public class PicShowActivity extends BaseActivity {

    @ViewInject(R.id.pic_show_img)
    private ImageView pic_show_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Glide.with(this) ties the request to this activity's lifecycle, so the load stops when
        // the activity is destroyed.
        Glide.with(this).load(getIntent().getStringExtra("CUR_PIC")).into(pic_show_img);
    }

    @Event(value = R.id.pic_show_img, type = View.OnClickListener.class)
    private void closeClick(View view) {
        finish();
    }
}
