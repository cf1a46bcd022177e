/*
 * Shows the Type 3 article by writing CUR_TYPE into its own intent before the parent reads it.
 */
package com.android.fanrui.charschool.activity;

import android.os.Bundle;

/**
 * 用户协议和隐私政策：即 NewsDetaiActivity2 显示 GET_ARTICLE Type 3
 */
public class XieYiActivity extends NewsDetaiActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must come before super.onCreate, which calls getArticle.
        getIntent().putExtra("CUR_TYPE", 3);
        super.onCreate(savedInstanceState);
    }
}
