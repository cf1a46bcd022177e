/*
 * Plays one video in a MyJzvdStd player. The video URL comes from the CUR_VIDEO extra and the
 * cover image URL from CUR_VIDEO_IMG, and playback starts as soon as the activity is created.
 */
package com.android.fanrui.charschool.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cn.jzvd.Jzvd;

import com.android.fanrui.charschool.R;
import com.android.fanrui.charschool.view.MyJzvdStd;
import com.bumptech.glide.Glide;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_video_show)
public class VideoShowActivity extends BaseActivity {
    @ViewInject(R.id.video_show_view)
    private MyJzvdStd video_show_view;

    private String videoUrl;
    private String imgUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imgUrl = this.getIntent().getStringExtra("CUR_VIDEO_IMG");
        videoUrl = this.getIntent().getStringExtra("CUR_VIDEO");

        // The player is set up with an empty title in normal screen mode.
        video_show_view.setUp(videoUrl, "", Jzvd.SCREEN_NORMAL);
        // Glide puts the cover image in the player's thumbnail while the video loads.
        Glide.with(VideoShowActivity.this).load(imgUrl).into(video_show_view.thumbImageView);
        video_show_view.startVideo();

        Log.e("Test_Q", "enter other play act: VideoShowActivity !" );
    }

    @Event(value = R.id.video_show_back, type = View.OnClickListener.class)
    private void backClick(View view) {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Resets every player when the activity loses the foreground, so playback does not
        // continue behind another screen.
        MyJzvdStd.resetAllVideos();
    }

    @Override
    public void onBackPressed() {
        // When Jzvd.backPress returns true, a player has handled Back itself, and the activity
        // stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

}
