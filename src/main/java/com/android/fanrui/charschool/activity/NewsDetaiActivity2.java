/*
 * Fetches one article from the server and shows its title and HTML body. onCreate posts a JSON
 * body {"Type": CUR_TYPE} with the stored token. The callback reads State, stores Title and
 * Content in fields and signals the handler, which updates the views on the main thread. State -1
 * sends the user to password login and clears the stored user data, and any other state shows the
 * server's Msg as a toast. A subclass chooses the type by setting CUR_TYPE before onCreate, as
 * XieYiActivity does.
 */
package com.android.fanrui.charschool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.fanrui.charschool.R;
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

/**
 * 文章：CUR_TYPE 1 课程简介，2 家长必读，3 用户协议和隐私政策（XieYiActivity）（GET_ARTICLE）
 */
@ContentView(R.layout.activity_news_detai2)
public class NewsDetaiActivity2 extends BaseActivity {

    @ViewInject(R.id.news_detai2_webview)
    private WebView news_detai2_webview;
    @ViewInject(R.id.news_detai2_title_text)
    private TextView news_detai2_title_text;

    /**
     * Both start empty so the handler never renders null; the callback overwrites them just before
     * it sends message 0.
     */
    private String content = "";
    private String title = "";

    /**
     * Message codes: 0 renders the article and 101 means the session was taken by another device;
     * the Handler is built on the main thread, so view updates happen there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                news_detai2_title_text.setText(title);
                // The base URL is null, so content is treated as one complete UTF-8 HTML string
                // and relative links resolve against about:blank.
                news_detai2_webview.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
            } else if (msg.what == 101) {
                LogUtils.showCenterToast(NewsDetaiActivity2.this, "账号被其他设备占用，请重新登录，非本人操作，请及时修改密码");
                // The login screen is started before the user data is wiped, and this activity
                // does not finish here.
                startActivity(new Intent(NewsDetaiActivity2.this, LoginPWDActivity.class));
                DatasUtil.cleanUserData(NewsDetaiActivity2.this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_b01422));
        getArticle();
    }

    @Event(value = R.id.news_detai2_back_bt, type = View.OnClickListener.class)
    private void backClick(View view) {
        finish();
    }

    private void getArticle() {
        JSONObject jsonObject = new JSONObject();
        try {
            // CUR_TYPE defaults to 1 when the extra is absent, so an Intent without extras sends
            // {"Type":1}.
            jsonObject.put("Type", getIntent().getIntExtra("CUR_TYPE", 1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String JsonData = jsonObject.toString();
        XUtilHttp api = new XUtilHttp();
        // getParam combines the endpoint, the JSON string and the token read from the stored user
        // info.
        RequestParams params = api.getParam(ServicePort.GET_ARTICLE, JsonData, DatasUtil.getUserInfo(this, "Token"));
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.showLogD("GET_ARTICLE onSuccess result === " + result);
                // A null or empty reply is ignored, and the page stays blank.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // getInt and getString throw JSONException if State or Msg is absent; the
                        // catch below only prints it, so a malformed reply leaves the page blank.
                        int state = jsonObject.getInt("State");
                        String msg = jsonObject.getString("Msg");
                        if (state == 1) {
                            JSONObject resultData = jsonObject.getJSONObject("ResultData");
                            title = resultData.getString("Title");
                            content = resultData.getString("Content");
                            // title and content are assigned before the message is sent, so
                            // handleMessage reads the new values.
                            handler.sendEmptyMessage(0);
                        } else if (state == -1) {
                            handler.sendEmptyMessage(101);
                        } else {
                            LogUtils.showCenterToast(NewsDetaiActivity2.this, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Network errors and cancellations are ignored, and the page keeps its empty title and
            // body.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
