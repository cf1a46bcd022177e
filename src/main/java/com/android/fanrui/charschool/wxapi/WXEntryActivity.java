/*
 * Declares an empty activity that inherits all its behavior from WXCallbackActivity.
 */
package com.android.fanrui.charschool.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity  extends WXCallbackActivity{
    // 这个类必须包含在这里，微信回调会调用这里的代码
}
