/*
 * Lets a logged-in user set a new password: the commit click reads the two password fields, and
 * only when both are non-empty and equal does changePWD post the user ID, the stored old password
 * and the new one to the change-password endpoint. The response is parsed in the network callback,
 * and its outcome is passed as a message code to the handle Handler, which does the screen
 * changes. A State of 1 opens the password login screen and closes this one. A State of -1 shows a
 * fixed notice, opens login and clears the stored user data, and any other state shows the
 * server's Msg.
 */
package com.android.fanrui.charschool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.fanrui.charschool.R;
import com.android.fanrui.charschool.http.ServicePort;
import com.android.fanrui.charschool.http.XUtilHttp;
import com.android.fanrui.charschool.util.DatasUtil;
import com.android.fanrui.charschool.util.LogUtils;
import com.githang.statusbar.StatusBarCompat;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_change_pwd)
public class ChangePWDActivity extends BaseActivity {

    @ViewInject(R.id.change_pwd_new_text)
    private EditText change_pwd_new_text;

    @ViewInject(R.id.change_pwd_new_again_text)
    private EditText change_pwd_new_again_text;

    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper. Code
     * 0 means the password was changed and 101 means the session was taken by another device;
     * onSuccess sends exactly these two values.
     */
    private Handler handle = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            if (msg.what == 0) {
                // On success the login screen is opened and this activity is finished, so Back
                // does not return to the form.
                startActivity(new Intent(ChangePWDActivity.this, LoginPWDActivity.class));
                finish();
            }
            else if (msg.what == 101) {

                // Unlike code 0, this activity is not finished here; the login screen is opened
                // and the stored user data is cleared.
                LogUtils.showCenterToast(ChangePWDActivity.this,
                        "\u8d26\u53f7\u88ab\u5176\u4ed6\u8bbe\u5907\u5360\u7528\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\uff0c\u975e\u672c\u4eba\u64cd\u4f5c\uff0c\u8bf7\u53ca\u65f6\u4fee\u6539\u5bc6\u7801");
                // 退出登录
                startActivity(new Intent(ChangePWDActivity.this,
                        LoginPWDActivity.class));
                // 清空用户信息，回到登录界面
                DatasUtil.cleanUserData(ChangePWDActivity.this);
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 改变状态栏的颜色
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this,R.color.color_b01422));
    }

    @Event(value = {R.id.change_pwd_back}, type = View.OnClickListener.class)
    private void backClick(View view) {
        finish();
    }

    @Event(R.id.change_pwd_commit_bt)
    private void commitClick(View view) {
        String pwd = change_pwd_new_text.getText().toString();
        String pwdAgain = change_pwd_new_again_text.getText().toString();

        if (!TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(pwdAgain)) {
            if (pwd.equals(pwdAgain)) {
                changePWD(pwd);
            }
        }
    }

    /**
     * 提交新密码
     *
     * @param pwd
     */
    private void changePWD(final String pwd) {
        String url = ServicePort.CHANGE_PASSWORD;
        // 设置集合数据
        JSONObject jsonObject = new JSONObject();
        try {
            // The old password is not typed by the user; it is read from the locally stored "Pwd"
            // value. The user ID is read from storage as an int.
            jsonObject.put("UserID",
                    DatasUtil.getUserInfoInt(this, "UserID"));
            jsonObject.put("OldPassword",
                    DatasUtil.getUserInfo(this, "Pwd"));
            jsonObject.put("NewPassword", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String JsonData = jsonObject.toString();
        XUtilHttp api = new XUtilHttp();
        // The stored "Token" is handed to getParam together with the JSON body.
        RequestParams params = api.getParam(url, JsonData,
                DatasUtil.getUserInfo(this, "Token"));
        api.post(params, new CommonCallback<String>() {

            // Cancellation, errors and completion are all ignored, so a failed request leaves the
            // user on this screen with no feedback.
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                LogUtils.showLogD("CHANGE_PASSWORD onSuccess result === "
                        + result.toString());

                String responce = result.toString();
                // An empty response body is skipped entirely.
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);

                        // getInt and getString throw JSONException when "State" or "Msg" is
                        // missing; that is caught below and only printed, so a malformed reply
                        // changes nothing on screen.
                        int state = jsonObject.getInt("State");
                        String msg = jsonObject.getString("Msg");

                        if (state == 1) {

                            handle.sendEmptyMessage(0);

                        }
                        // 服务器返回值为-1时，表示账号已被挤掉
                        else if (state == -1) {
                            handle.sendEmptyMessage(101);
                        } else {
                            // Any state other than 1 or -1 shows the server's Msg text as a
                            // centered toast.
                            LogUtils.showCenterToast(
                                    ChangePWDActivity.this, msg);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }
}
