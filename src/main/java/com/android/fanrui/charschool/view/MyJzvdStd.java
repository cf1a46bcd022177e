/*
 * Subclasses the JzvdStd player to pass both constructors through and to add one static call that
 * releases every video the Jzvd player holds.
 */
package com.android.fanrui.charschool.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

/**
 * 评论视频播放器（JzvdStd）。
 */
public class MyJzvdStd extends JzvdStd {

    public MyJzvdStd(Context context) {
        super(context);
    }

    public MyJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 停止并释放正在播放的视频（7.0.5 里叫 releaseAllVideos）
     */
    public static void resetAllVideos() {
        Jzvd.releaseAllVideos();
    }
}
