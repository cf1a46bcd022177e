package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * Stand-in for the social share SDK's share board (not served by any registry). There is no share
 * service here, so open() shares nothing: it reports onStart and then onCancel, with no platform
 * picked (null).
 */
public class ShareAction {

    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    /**
     * Drops the media; the SDK would send it to the chosen platform.
     */
    public ShareAction withMedia(UMWeb web) {
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void open() {
        if (listener != null) {
            listener.onStart(null);
            listener.onCancel(null);
        }
    }
}
