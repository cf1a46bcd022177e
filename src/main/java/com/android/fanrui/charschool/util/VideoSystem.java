/*
 * Reuses PhotoSystemOrShoot for video by passing the video capture action, the video gallery Uri
 * and an .mp4 suffix.
 */
package com.android.fanrui.charschool.util;

import android.app.Activity;
import android.provider.MediaStore;

/**
 * 拍视频或从系统相册选视频，用法同 PhotoSystemOrShoot。
 */
public abstract class VideoSystem extends PhotoSystemOrShoot {

    public VideoSystem(Activity activity) {
        super(activity, MediaStore.ACTION_VIDEO_CAPTURE, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ".mp4");
    }
}
