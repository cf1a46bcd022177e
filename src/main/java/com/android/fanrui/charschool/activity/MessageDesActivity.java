/*
 * Shows the full text of one message in a WebView. onCreate reads the Message passed as
 * CUR_MESSAGE, requests its details by id and configures the WebView; the callback stores the
 * returned HTML in content and signals the handler, which loads it. When a page finishes loading,
 * MyWebViewClient runs a script that stretches every image to the view's width.
 */
package com.android.fanrui.charschool.activity;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.fanrui.charschool.R;
import com.android.fanrui.charschool.bean.Message;
import com.android.fanrui.charschool.http.ServicePort;
import com.android.fanrui.charschool.http.XUtilHttp;
import com.android.fanrui.charschool.util.DatasUtil;
import com.android.fanrui.charschool.util.LogUtils;
import com.githang.statusbar.StatusBarCompat;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_message_des)
public class MessageDesActivity extends BaseActivity{

    @ViewInject(R.id.message_des_webview)
    private WebView message_des_webview;

    private Message message;

    /**
     * HTML from the last successful detail request; written in the callback and read by the
     * handler, which is signalled only after the write.
     */
    private String content;

    /**
     * Bound to the main thread because the field is initialized during construction. what 0 loads
     * content as HTML with no base URL; what 101 shows the account-in-use notice, opens the login
     * screen and clears stored user data.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0){
                message_des_webview.loadDataWithBaseURL(null, content, "text/html",
                        "utf-8",null);
            }
            else if (msg.what == 101){
                LogUtils.showCenterToast(MessageDesActivity.this, "账号被其他设备占用，请重新登录，非本人操作，请及时修改密码");
                startActivity(new Intent(MessageDesActivity.this, LoginPWDActivity.class));
                DatasUtil.cleanUserData(MessageDesActivity.this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this,R.color.color_b01422));

        // Requires the extra; the id it carries selects which message's details are fetched.
        message = (Message) getIntent().getSerializableExtra("CUR_MESSAGE");
        getMessageDetails(message.getId());

        WebSettings wSet = message_des_webview.getSettings();
        wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // JavaScript must stay enabled for imgReset's injected script to run.
        wSet.setJavaScriptEnabled(true);
        message_des_webview.setWebViewClient(new MyWebViewClient());
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    //重新定义图片的宽和高
    private void imgReset() {
        // Sets each img element to full width and automatic height, so images fit the column while
        // keeping their aspect ratio.
        message_des_webview.loadUrl("javascript:(function(){"
                + "var objs = document.getElementsByTagName('img'); "
                + "for(var i=0;i<objs.length;i++) "
                + " {"
                + "var img = objs[i]; "
                + "      img.style.width = '100%'; "
                + "      img.style.height = 'auto'; "
                + "  }" + "})()");
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // 页面加载完成时，调用方法
            imgReset();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {//重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
            view.loadUrl(url);
            return true;
        }
    }

    @Event(type = View.OnClickListener.class,value = {R.id.message_des_back_bt})
    private void backClick(View view){
        finish();
    }

    /**
     * Sends the user id and message id; only State 1 with a ResultData object yields content, -1
     * triggers the logout path through the handler, and other states show the server's Msg.
     */
    private void getMessageDetails(final int mesId){
        String url = ServicePort.GET_MESSAGE_DETAILS;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("UserID",DatasUtil.getUserInfoInt(this,"UserID"));
            jsonObject.put("MessageID",mesId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String JsonData = jsonObject.toString();
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(url,JsonData,DatasUtil.getUserInfo(this,"Token"));

        api.post(params, new Callback.CommonCallback<String>(){

            @Override
            public void onSuccess(String result) {
                LogUtils.showLogI("GET_MESSAGE_DETAILS onSuccess result === " + result.toString());
                String responce = result.toString();
                // An empty reply or one that fails to parse leaves the WebView as it was.
                if(!TextUtils.isEmpty(responce)){
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        int state = jsonObject.getInt("State");
                        String msg = jsonObject.getString("Msg");
                        if(state == 1){
                            JSONObject resultData = jsonObject.getJSONObject("ResultData");
                            content = resultData.getString("Content");
                            // The HTML is loaded through the handler rather than directly from
                            // this callback.
                            handler.sendEmptyMessage(0);
                        }else  if (state == -1){
                            handler.sendEmptyMessage(101);
                        } else{
                            LogUtils.showCenterToast(MessageDesActivity.this, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request only shows a toast; the WebView stays empty.
                LogUtils.showCenterToast(MessageDesActivity.this, "加载失败，请稍后重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }
}
