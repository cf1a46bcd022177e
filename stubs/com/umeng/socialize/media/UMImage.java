package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for the social share SDK's image media (not served by any registry): an image URL.
 */
public class UMImage {

    private String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
