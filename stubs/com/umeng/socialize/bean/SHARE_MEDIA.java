package com.umeng.socialize.bean;

/**
 * Stand-in for the social share SDK's platform list (not served by any registry): the platforms
 * the app offers.
 */
public enum SHARE_MEDIA {
    SINA, WEIXIN, WEIXIN_CIRCLE, QQ, QZONE
}
