/*
 * Plays course videos in a SurfaceView through one reused MediaPlayer, with a TourVideoController
 * on top that shows the state and takes taps. setController must come before playNext or playEnd,
 * and it starts the controller's CC id at once. play maps the id to a URL with VideoUrl, resets
 * the player and prepares it asynchronously; onPrepared starts playback and hands the URL to
 * PlayUrlCallback. The prepared flag guards start and position reads, and release frees the
 * player, so the next play builds a new one.
 */
package com.android.fanrui.charschool.video;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.bokecc.sdk.VideoUrl;

import java.io.IOException;

/**
 * 课程播放器：SurfaceView + MediaPlayer，上面盖着 TourVideoController。
 * CC 视频 ID 由 VideoUrl 换成播放地址；开始播放时把地址交给 PlayUrlCallback（投屏用），
 * 播完一个时回调 PlayOneOver。
 */
public class TourVideoPlayer extends FrameLayout {

    /**
     * Called each time a video reaches its end, never on errors.
     */
    public interface PlayOneOver {
        void onPlayOver();
    }

    public interface PlayUrlCallback {
        void putUrl(String url);
    }

    private TourVideoController controller;
    private MediaPlayer mediaPlayer;
    /**
     * The surface available for drawing, or null while it is destroyed; play attaches it when
     * present.
     */
    private SurfaceHolder surfaceHolder;
    //是否已准备好（可以 start/pause）
    private boolean prepared;
    private String url;
    private PlayOneOver playOneOver;
    private PlayUrlCallback playUrlCallback;

    public TourVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The surface may appear after playback began, so it is attached to an existing
                // player here.
                surfaceHolder = holder;
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(null);
                }
            }
        });
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 放上控制层并开始播放它的 CC 视频
     */
    public void setController(TourVideoController controller) {
        this.controller = controller;
        // Added after the SurfaceView, so it draws on top and receives the taps.
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        controller.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap pauses while playing and resumes when prepared. Otherwise (still loading,
                // after an error, or ended) it starts the current id again.
                if (isPlaying()) {
                    pause();
                } else if (prepared) {
                    restart();
                } else {
                    play(TourVideoPlayer.this.controller.getCCID());
                }
            }
        });
        play(controller.getCCID());
    }

    public void playNext(String ccId, String image, String title) {
        controller.setCCID(ccId);
        controller.setImage(image);
        controller.setTitle(title);
        // The controller stores the new id first, so a tap after an error replays this video.
        play(ccId);
    }

    private void play(String ccId) {
        url = VideoUrl.get(ccId);
        // Cleared before preparing, so taps during loading restart preparation instead of calling
        // start.
        prepared = false;
        controller.show(true, false);
        // Listeners are set only when the player is created; later calls reuse them after reset.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    mp.start();
                    controller.show(false, false);
                    if (playUrlCallback != null) {
                        playUrlCallback.putUrl(url);
                    }
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    controller.show(true, true);
                    if (playOneOver != null) {
                        playOneOver.onPlayOver();
                    }
                }
            });
            // 出错不算播完，不去播下一个
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    prepared = false;
                    controller.show(true, true);
                    // Returning true keeps MediaPlayer from calling onCompletion afterwards.
                    // Showing the cover and button lets a tap retry.
                    return true;
                }
            });
        } else {
            // reset returns a used player to the idle state, which setDataSource requires.
            mediaPlayer.reset();
        }
        if (surfaceHolder != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
        try {
            mediaPlayer.setDataSource(url);
            // prepareAsync returns at once, and playback begins in onPrepared. If setDataSource
            // fails, prepared stays false, so the next tap calls play again.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 全部播完：停下并显示结束状态
     */
    public void playEnd() {
        if (mediaPlayer != null) {
            // reset stops playback and drops the source, but keeps the player object for the next
            // play.
            mediaPlayer.reset();
        }
        prepared = false;
        controller.show(true, true);
    }

    public void setPlayOneOver(PlayOneOver playOneOver) {
        this.playOneOver = playOneOver;
    }

    public void setPlayUrlCallback(PlayUrlCallback playUrlCallback) {
        this.playUrlCallback = playUrlCallback;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            controller.show(false, true);
        }
    }

    /**
     * 暂停后继续播放
     */
    public void restart() {
        // The prepared check also covers a released player, because release clears the flag.
        if (prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            controller.show(false, false);
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Set to null so the next play creates a new player with fresh listeners.
            mediaPlayer = null;
        }
        prepared = false;
    }

    public int getCurrentPosition() {
        // Returns 0 until the player is prepared, so no position is read from an idle or loading
        // player.
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }
}
