/*
 * Lets the user whose Mobile is stored in preferences request an SMS code and submit it. An
 * accepted code opens ChangePWDActivity. The code view reports the typed code into the code field,
 * and the submit button checks that field. Requesting a code starts a one-second Timer whose ticks
 * reach the handler as message 3. The handler counts CURR_COUNT down on the button and re-enables
 * it at zero, and a failed request cuts the countdown short. onDestroy cancels the timer so no
 * ticks outlive the activity.
 */
package com.android.fanrui.charschool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.fanrui.charschool.R;
import com.android.fanrui.charschool.http.ServicePort;
import com.android.fanrui.charschool.http.XUtilHttp;
import com.android.fanrui.charschool.util.DatasUtil;
import com.android.fanrui.charschool.util.LogUtils;
import com.android.fanrui.charschool.view.VerificationCodeView;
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

/**
 * 快捷登录  验证码
 */
@ContentView(R.layout.activity_vertify)
public class VertifyActivity extends BaseActivity {
    @ViewInject(R.id.vertify_get_ver_bt)
    private TextView vertify_get_ver_bt;
    @ViewInject(R.id.vertify_phone_text)
    private TextView vertify_phone_text;
    @ViewInject(R.id.vertify_code_view)
    private VerificationCodeView vertify_code_view;

    /**
     * Seconds left in the countdown; it is reset to 60 whenever a countdown ends.
     */
    private int CURR_COUNT = 60;
    /**
     * Non-null only while a countdown runs. verClick uses this to avoid starting a second timer.
     */
    private Timer countdownTimer;
    /**
     * Stays empty until the code view reports a completed code, which is what commitClick checks.
     */
    private String code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_b01422));
        // The number shown comes from the stored Mobile preference, the same value sent with both
        // requests.
        vertify_phone_text.setText(""+DatasUtil.getUserInfo(this,"Mobile"));

        vertify_code_view.setOnCodeFinishListener(new VerificationCodeView.OnCodeFinishListener() {
            @Override
            public void onComplete(String content) {
                code = content;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this cancel, the Timer thread would keep posting ticks to a destroyed activity's
        // views.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    /**
     * 返回
     *
     * @param view
     */
    @Event(value = R.id.vertify_back, type = View.OnClickListener.class)
    private void backClick(View view) {
        finish();
    }

    /**
     * 提交
     *
     * @param view
     */
    @Event(R.id.vertify_commit_bt)
    private void commitClick(View view) {
        if(TextUtils.isEmpty(code)){
            LogUtils.showCenterToast(VertifyActivity.this,"请输入验证码");
        }else{
            // The mobile sent is the stored preference, not the text shown on screen.
            loginPhone(DatasUtil.getUserInfo(this,"Mobile"),code);
        }
    }

    /**
     * 获取验证码
     *
     * @param view
     */
    @Event(R.id.vertify_get_ver_bt)
    private void verClick(View view) {
        // A code request is sent on every click. The timer is created only when none is running,
        // so repeated clicks never stack timers.
        getVerify(DatasUtil.getUserInfo(this,"Mobile"));

        if (countdownTimer == null) {
            countdownTimer = new Timer();
            // Delay 0 with period 1000 ms: the first tick shows 59s at once. At 58 seconds it
            // shows 1s. At 59 seconds the count reaches 0 and the button resets.
            countdownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's own thread, so it posts a message instead of
                    // touching views.
                    handle.sendEmptyMessage(3);
                }
            }, 0, 1000);
        }
    }

    /**
     * Created on the main thread during construction, so its handleMessage may update views.
     */
    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 3) {
                CURR_COUNT--;
                // Reaching zero stops and discards the timer and restores the count, so the next
                // click starts a fresh 60.
                if (CURR_COUNT == 0) {
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                        CURR_COUNT = 60;
                    }
                    vertify_get_ver_bt.setText("获取验证码");
                    vertify_get_ver_bt.setEnabled(true);
                } else {
                    vertify_get_ver_bt.setText("" + CURR_COUNT + "s");
                    // The button stays disabled while counting, which blocks new code requests.
                    vertify_get_ver_bt.setEnabled(false);
                }
            } else if (msg.what == 1) {
                // Message 1 means the code was accepted. This screen is finished so Back skips it.
                startActivity(new Intent(VertifyActivity.this, ChangePWDActivity.class));
                finish();
            }
        }
    };

    /**
     * 快捷登录
     *
     * @param mobile
     * @param code
     */
    private void loginPhone(String mobile, String code) {
        // 请求方式
        String url = ServicePort.USER_LOGIN_CODE;

        //设置请求参数
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Mobile", mobile);
            jsonObject.put("Code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String JsonData = jsonObject.toString();

        //请求接口  返回结果
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(url, JsonData, DatasUtil.getUserInfo(this, "Token"));
        api.post(params, new Callback.CommonCallback<String>() {
            public void onSuccess(String result) {
                LogUtils.showLogD("USER_LOGIN_CODE onSuccess result === " + result.toString());
                String responce = "" + result.toString();
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        int state = jsonObject.getInt("State");
                        String msg = "" + jsonObject.getString("Msg");
                        // State 1 advances, and state 0 shows the server's Msg. Any other state is
                        // ignored without feedback.
                        if (state == 1) {
                            handle.sendEmptyMessage(1);
                        } else if (state == 0) {
                            LogUtils.showCenterToast(VertifyActivity.this, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onCancelled(CancelledException ex) {
            }

            @Override
            /**
             * 网络请求失败后返回
             */
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only a toast appears. The code field is kept, so the user can submit again.
                LogUtils.showCenterToast(VertifyActivity.this, "验证失败，请稍后重试");
            }

            @Override
            /**
             * 返回加载完成 无论成功还是失败
             */
            public void onFinished() {
            }
        });
    }

    /**
     * 获取验证码
     *
     * @param mobile
     */
    private void getVerify(String mobile) {
        // 请求方式
        String url = ServicePort.GET_VERIFICATION_CODE;

        //设置请求参数
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Mobile", mobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String JsonData = jsonObject.toString();

        //请求接口  返回结果
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(url, JsonData, DatasUtil.getUserInfo(this, "Token"));
        api.post(params, new Callback.CommonCallback<String>() {
            public void onSuccess(String result) {
                LogUtils.showLogD("GET_VERIFICATION_CODE onSuccess result === " + result.toString());
                String responce = "" + result.toString();
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        int state = jsonObject.getInt("State");
                        String msg = "" + jsonObject.getString("Msg");
                        // Success only confirms sending. The countdown keeps running its full
                        // length.
                        if (state == 1) {
                            LogUtils.showCenterToast(VertifyActivity.this,"验证码已发送至手机");
                        } else {
                            LogUtils.showCenterToast(VertifyActivity.this, msg);
                            // the next tick ends the countdown
                            CURR_COUNT = 1;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onCancelled(CancelledException ex) {
            }

            @Override
            /**
             * 网络请求失败后返回
             */
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            /**
             * 返回加载完成 无论成功还是失败
             */
            public void onFinished() {
            }
        });
    }
}
