/*
 * Binds a new mobile number to the logged-in user through two server calls: one asks for a
 * verification code, and the other submits the number and code together. A Timer posts a tick to
 * the main-thread Handler every second, and the Handler drives the resend button's countdown.
 * Server outcomes that end the screen are also routed through the Handler. State shared between
 * these parts is CURR_COUNT, countdownTimer and mobile, which the Handler saves on success. In the
 * bind reply, a State of -1 is treated as an invalid login and leads to the login screen.
 */
package com.android.fanrui.charschool.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.fanrui.charschool.R;
import com.android.fanrui.charschool.http.ServicePort;
import com.android.fanrui.charschool.http.XUtilHttp;
import com.android.fanrui.charschool.util.DatasUtil;
import com.android.fanrui.charschool.util.LogUtils;
import com.githang.statusbar.StatusBarCompat;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_bind_phone)
public class BindPhoneActivity extends BaseActivity {

    @ViewInject(R.id.bind_phone_edit)
    private EditText bind_phone_edit;
    @ViewInject(R.id.bind_phone_ver_edit)
    private EditText bind_phone_ver_edit;
    @ViewInject(R.id.bind_phone_getver_bt)
    private TextView bind_phone_getver_bt;
    private Timer countdownTimer;
    /**
     * Seconds left in the countdown. Each tick decrements before it displays, so a fresh countdown
     * first shows "59s" and re-enables the button on the 60th tick.
     */
    private int CURR_COUNT = 60;// 当前倒计时秒数
    private String mobile = "";
    /**
     * Created on the main thread together with the activity, so its messages run where the button
     * and toasts can be touched. Message codes: 3 is a countdown tick, 1 is a successful bind and
     * 101 is an invalid login.
     */
    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 3) {
                // 倒数计时
                CURR_COUNT--;

                // 当到达0时，结束计时器
                if (CURR_COUNT == 0) {
                    // The timer is cancelled and cleared, and the count is reset to 60, so the
                    // next send creates a new Timer and starts counting from the top.
                    if (countdownTimer != null) {

                        countdownTimer.cancel();
                        countdownTimer = null;
                        CURR_COUNT = 60;
                    }
                    bind_phone_getver_bt.setText("获取验证码");
                    bind_phone_getver_bt.setEnabled(true);
                } else {
                    bind_phone_getver_bt.setText(CURR_COUNT + "s");
                    bind_phone_getver_bt.setEnabled(false);
                }
            } else if (msg.what == 1) {
                //绑定成功
                getSharedPreferences("CharSchoolUser", Context.MODE_PRIVATE).edit().putString("Mobile", mobile).commit();
                // The number saved just above is the one commitClick stored in mobile before
                // sending the request. The screen closes only after it has been written.
                finish();
            } else if (msg.what == 101) {
                //登录失效
                LogUtils.showCenterToast(BindPhoneActivity.this, "账号被其他设备占用，请重新登录，非本人操作，请及时修改密码");
                // The login screen is opened and the stored user data is cleared, but this branch
                // does not call finish on this activity.
                startActivity(new Intent(BindPhoneActivity.this, LoginPWDActivity.class));
                DatasUtil.cleanUserData(BindPhoneActivity.this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_b01422));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Timer so that no more ticks are posted to the Handler after the screen is
        // gone.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }


    @Event(type = View.OnClickListener.class, value = R.id.bind_wechat_back_layout)
    private void backClick(View view) {
        this.finish();
    }

    @Event(R.id.bind_phone_getver_bt)
    private void getVerClick(View view) {
        String phoneNumber = bind_phone_edit.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            LogUtils.showCenterToast(this, "请输入手机号");
        } else {
            // The code request goes out on every valid tap, but a Timer is created only when none
            // exists. The null check keeps a second countdown from starting while one is running.
            getVerify(phoneNumber);
            if (countdownTimer == null) {
                countdownTimer = new Timer();
                // Delay 0 and period 1000 ms mean the first tick fires at once and then one fires
                // each second. The TimerTask runs off the main thread, so it only posts message 3
                // and does not touch views.
                countdownTimer.schedule(new TimerTask() {
                    public void run() {
                        // 发消息去倒数计时
                        handle.sendEmptyMessage(3);
                    }
                }, 0, 1000);
            }
        }
    }

    @Event(R.id.bind_phone_commit_bt)
    private void commitClick(View view) {
        // Kept in a field rather than a local variable, because the Handler's success branch saves
        // it after the request returns.
        mobile = bind_phone_edit.getText().toString();
        String code = bind_phone_ver_edit.getText().toString();
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(code)) {
            LogUtils.showCenterToast(this, "请输入完整信息");
        } else {
            bindPhone(mobile, code);
        }
    }


    /**
     * 绑定手机
     */
    private void bindPhone(String mobile, String code) {
        String url = ServicePort.MODIFY_USER_MOBILE;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("UserID", DatasUtil.getUserInfoInt(this, "UserID"));
            jsonObject.put("Mobile", mobile);
            jsonObject.put("Code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put throws, the exception is only printed and the partial object is still sent.
        String JsonData = jsonObject.toString();

        XUtilHttp api = new XUtilHttp();

        // The stored Token is passed along with the JSON body. The request is posted
        // asynchronously, and the reply arrives in onSuccess.
        final RequestParams params = api.getParam(url, JsonData, DatasUtil.getUserInfo(this, "Token"));
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.showLogD("USER_LOGIN_CODE onSuccess result === " + result.toString());
                String responce = result.toString();
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        int state = jsonObject.getInt("State");
                        String msg = jsonObject.getString("Msg");
                        // State 1 and State -1 are handed to the Handler, so saving, finishing and
                        // the login redirect happen in one place. Any other State shows the
                        // server's Msg. A reply without State or Msg throws a JSONException, which
                        // is only printed.
                        if (state == 1) {
                            //成功
                            handle.sendEmptyMessage(1);
                        } else if (state == -1) {
                            //登录失效
                            handle.sendEmptyMessage(101);
                        } else {
                            LogUtils.showCenterToast(BindPhoneActivity.this, msg);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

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

    /**
     * 获取验证码
     */
    private void getVerify(String mobile) {
        // Asks the server for a code for the given number; any other state shows the server's Msg.
        String url = ServicePort.GET_VERIFICATION_CODE;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Mobile", mobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String JsonData = jsonObject.toString();

        XUtilHttp api = new XUtilHttp();

        final RequestParams params = api.getParam(url, JsonData, DatasUtil.getUserInfo(this, "Token"));
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.showLogD("GET_VERIFICATION_CODE onSuccess result === " + result.toString());
                String responce = result.toString();
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        int state = jsonObject.getInt("State");
                        String msg = jsonObject.getString("Msg");
                        // On success the code only confirms with a toast, and the countdown
                        // started in getVerClick keeps running.
                        if (state == 1) {
                            //获取验证码成功
                            LogUtils.showCenterToast(BindPhoneActivity.this, "验证码已发送至手机");
                        } else {
                            LogUtils.showCenterToast(BindPhoneActivity.this, msg);
                            // the next tick ends the countdown
                            CURR_COUNT = 1;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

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
