/*
 * An overlay view for the course player that holds a title, a cover image and a play button, plus
 * the CC video id that TourVideoPlayer reads when it starts playback. The setters update the
 * visible title and cover, Glide loads the cover from a URL, and show lets the player toggle the
 * cover and button for each playback state.
 */
package com.android.fanrui.charschool.video;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.fanrui.charschool.R;
import com.bumptech.glide.Glide;

/**
 * 课程播放器的控制层：标题、封面和播放按钮，并记住要播放的 CC 视频 ID。
 * 点击由 TourVideoPlayer 处理。
 */
public class TourVideoController extends FrameLayout {

    private ImageView cover;
    private TextView title;
    private ImageView playBt;
    private String ccId;

    public TourVideoController(Context context) {
        super(context);
        // Inflates the layout into this FrameLayout itself, so the views can be found on it right
        // away.
        inflate(context, R.layout.view_tour_video_controller, this);
        cover = (ImageView) findViewById(R.id.tour_video_controller_cover);
        title = (TextView) findViewById(R.id.tour_video_controller_title);
        playBt = (ImageView) findViewById(R.id.tour_video_controller_play_bt);
    }

    public void setCCID(String ccId) {
        this.ccId = ccId;
    }

    /**
     * Package-private: only the player in this package reads the id.
     */
    String getCCID() {
        return ccId;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setImage(String url) {
        // Glide loads the image asynchronously and ties the request to this view's context.
        Glide.with(getContext()).load(url).into(cover);
    }

    /**
     * 封面和播放按钮是否显示：播放中都不显示，暂停只显示按钮，结束两者都显示
     */
    void show(boolean showCover, boolean showPlayBt) {
        cover.setVisibility(showCover ? View.VISIBLE : View.GONE);
        playBt.setVisibility(showPlayBt ? View.VISIBLE : View.GONE);
    }
}
