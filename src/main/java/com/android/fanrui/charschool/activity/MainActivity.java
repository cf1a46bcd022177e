/*
 * Entry page that tints the status bar and puts a single ThirdFragment into the main_frame
 * container.
 */
package com.android.fanrui.charschool.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.android.fanrui.charschool.R;
import com.android.fanrui.charschool.fragment.ThirdFragment;
import com.githang.statusbar.StatusBarCompat;

import org.xutils.view.annotation.ContentView;

/**
 * 启动页：显示"我的"页面 ThirdFragment
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_b01422));
        // The fragment is added, not replaced, into the injected layout's main_frame; commit is
        // asynchronous, so the fragment's views appear only after onCreate returns.
        getSupportFragmentManager().beginTransaction().add(R.id.main_frame, new ThirdFragment()).commit();
    }
}
