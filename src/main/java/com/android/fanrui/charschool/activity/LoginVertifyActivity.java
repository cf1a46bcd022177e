/*
 * Signs a user in with phone number and SMS code, provided the agreement toggle is on. Tapping the
 * get button posts a code request and starts a one-second Timer. The Timer sends message 3 to the
 * handler, which counts CURR_COUNT down on the button and re-enables it at zero. loginPhone posts
 * phone and code. Reply state 1 stores the profile and opens MainActivity (message 1), state 2
 * opens SetInfoActivity with the phone number (message 2), and state 0 shows the server's message.
 * The Timer is cancelled in onDestroy.
 */
package com.android.fanrui.charschool.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.fanrui.charschool.MyApplication;
import com.android.fanrui.charschool.R;
import com.android.fanrui.charschool.http.ServicePort;
import com.android.fanrui.charschool.http.XUtilHttp;
import com.android.fanrui.charschool.util.DatasUtil;
import com.android.fanrui.charschool.util.LogUtils;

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
 * 验证码登录
 */
@ContentView(R.layout.activity_login_vertify)
public class LoginVertifyActivity extends BaseActivity {

    @ViewInject(R.id.login_vertify_phone_edit)
    private EditText login_vertify_phone_edit;
    @ViewInject(R.id.login_vertify_ver_edit)
    private EditText login_vertify_ver_edit;
    @ViewInject(R.id.login_vertify_get_bt)
    private TextView login_vertify_get_bt;
    @ViewInject(R.id.login_vertify_tip_bt)
    private ImageView login_vertify_tip_bt;

    private boolean loginTip = true;

    /**
     * Non-null only while a countdown runs. getVertifyClick uses this to avoid starting a second
     * Timer, and the handler nulls it when the count reaches zero.
     */
    private Timer countdownTimer;

    /**
     * Seconds left on the resend countdown. It is decremented only by message 3 on the handler,
     * and it is reset to 60 when the countdown ends.
     */
    private int CURR_COUNT = 60;
    private String mobile = "";

    /**
     * The Timer ticks on its own background thread, so it only sends message 3. This handler,
     * created on the main thread with the activity, applies the button text and enabled state
     * there.
     */
    @SuppressLint("HandlerLeak")
    private Handler handle = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            // The first tick fires immediately (delay 0), so the count goes 60 to 59 and the
            // button reads "59s" and is disabled. After 59 more ticks it reaches 0 and the button
            // is restored.
            if (msg.what == 3) {
                CURR_COUNT--;
                if (CURR_COUNT == 0) {
                    // Cancelling and nulling here lets the next getVertifyClick create a fresh
                    // Timer. CURR_COUNT is reset inside this branch, together with the Timer.
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                        CURR_COUNT = 60;
                    }
                    login_vertify_get_bt.setText("获取验证码");
                    login_vertify_get_bt.setEnabled(true);
                } else {
                    login_vertify_get_bt.setText(CURR_COUNT + "s");
                    login_vertify_get_bt.setEnabled(false);
                }
            }else{
                switch (msg.what){
                    case 1:
                        startActivity(new Intent(LoginVertifyActivity.this, MainActivity.class));
                        finish();
                        break;
                    // Reads the activity field mobile, last set from the phone field in loginClick
                    // or getVertifyClick, not the server's value.
                    case 2:
                        startActivity(new Intent(LoginVertifyActivity.this, SetInfoActivity.class)
                                .putExtra("USER_MOBILE", mobile));
                        finish();
                        break;

                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This stops further ticks from sending messages to a destroyed activity. The field is not
        // nulled, which does not matter once the activity is gone.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                startActivity(new Intent(LoginVertifyActivity.this, MainActivity.class));
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Event(type = View.OnClickListener.class, value = R.id.login_vertify_back_bt)
    private void backClick(View view){
        startActivity(new Intent(LoginVertifyActivity.this, MainActivity.class));
        finish();
    }

    @Event(R.id.login_vertify_forget_bt)
    private void changePwdLoginClick(View view){
        startActivity(new Intent(LoginVertifyActivity.this, LoginPWDActivity.class));
        finish();
    }

    @Event(R.id.login_vertify_get_bt)
    private void getVertifyClick(View view){
        // The number is kept in the field, so a later message 2 can forward it even if only this
        // button was used.
        mobile = login_vertify_phone_edit.getText().toString();
        if(TextUtils.isEmpty(mobile)){
            LogUtils.showCenterToast(LoginVertifyActivity.this, "请输入手机号");
        }else{
            //获取验证码
            getVerify(mobile);
            // The code request is sent on every valid click, but only the first click starts a
            // Timer. After the first tick the button is disabled, which blocks repeat requests
            // until the count ends.
            if(countdownTimer == null){
                countdownTimer = new Timer();
                countdownTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handle.sendEmptyMessage(3);
                    }
                }, 0, 1000);
            }
        }
    }

    @Event(R.id.login_vertify_tip_bt)
    private void loginTipClick(View view){
        if(loginTip){
            //是
            login_vertify_tip_bt.setImageResource(R.mipmap.login_tip);
            loginTip = false;
        }else{
            //否
            login_vertify_tip_bt.setImageResource(R.mipmap.login_tip2);
            loginTip = true;
        }
    }

    @Event(R.id.login_vertify_btn)
    private void loginClick(View view){
        // Same agreement gate as the password screen. Nothing is sent while loginTip is false.
        if(!loginTip){
            LogUtils.showCenterToast(LoginVertifyActivity.this, "请先阅读用户协议和隐私政策并同意");
        }else{
            mobile = login_vertify_phone_edit.getText().toString();
            String code = login_vertify_ver_edit.getText().toString();
            if(!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(code)){
                loginPhone(mobile, code);
            }else{
                LogUtils.showCenterToast(LoginVertifyActivity.this, "请输入完整信息");
            }
        }
    }

    @Event(R.id.login_vertify_xieyi)
    private void xieyiClick(View view){
        startActivity(new Intent(LoginVertifyActivity.this, XieYiActivity.class));
    }

    @Event(R.id.login_vertify_zhengce)
    private void zhengceClick(View view){
        startActivity(new Intent(LoginVertifyActivity.this, XieYiActivity.class));
    }

    /**
     * 验证码登录
     * @param mobile
     * @param code
     */
    private void loginPhone(final String mobile, final String code){
        // The body is {"Mobile", "Code"}, sent to the code-login endpoint with the currently
        // stored token.
        String url = ServicePort.USER_LOGIN_CODE;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Mobile",mobile);
            jsonObject.put("Code",code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String JsonData = jsonObject.toString();
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(url, JsonData, DatasUtil.getUserInfo(LoginVertifyActivity.this, "Token"));

        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // the response carries the session token, so only its size is logged
                LogUtils.showLogD("USER_LOGIN_CODE onSuccess result length === " + result.toString().length());
                String responce = result.toString();
                if(!TextUtils.isEmpty(responce)){
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        // Three states are acted on: 1, 0 and 2. Any other value does nothing.
                        int state = jsonObject.getInt("State");
                        String msg = jsonObject.getString("Msg");

                        if(state == 1){
                            //获取成功
                            JSONObject resultData = jsonObject.getJSONObject("ResultData");
                            int userId = resultData.getInt("UserID");
                            String userName = resultData.getString("UserName");
                            String realName = resultData.getString("RealName");
                            // This local mobile shadows both the parameter and the field. It holds
                            // the server's number, and it is the one stored in preferences.
                            String mobile = resultData.getString("Mobile");
                            String token = resultData.getString("Token");
                            String image = resultData.getString("Image");

                            SharedPreferences sharedPreferences = getSharedPreferences("CharSchoolUser", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();

                            editor.putInt("UserID", userId);
                            editor.putString("UserName", userName);
                            editor.putString("RealName", realName);
                            editor.putString("Mobile", mobile);
                            editor.putString("Token", token);
                            editor.putString("Image", image);
                            editor.putBoolean("LoginState", true);
                            // commit is synchronous, so the profile is saved before message 1
                            // opens MainActivity.
                            editor.commit();
                            //验证码登录成功
                            handle.sendEmptyMessage(1);
                        }else if(state == 0){
                            //获取失败
                            LogUtils.showCenterToast(LoginVertifyActivity.this, msg);
                        }else if(state == 2){
                            // A state-2 reply stores nothing. It hands off to SetInfoActivity with
                            // the entered phone number.
                            handle.sendEmptyMessage(2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only transport failures reach here; server rejections arrive in onSuccess with a
                // non-1 state.
                LogUtils.showCenterToast(LoginVertifyActivity.this, "登录失败，请稍后重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void getVerify(String mobile){
        // Only the number is sent. A state-1 reply confirms the code was sent, and any other state
        // shows the message and shortens the running countdown.
        String url = ServicePort.GET_VERIFICATION_CODE;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Mobile",mobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String JsonData = jsonObject.toString();
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(url, JsonData, DatasUtil.getUserInfo(LoginVertifyActivity.this, "Token"));

        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.showLogD("GET_VERIFICATION_CODE onSuccess result === " + result.toString());
                String responce = result.toString();
                if(!TextUtils.isEmpty(responce)){
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        int state = jsonObject.getInt("State");
                        String msg = jsonObject.getString("Msg");

                        if(state == 1){
                            //获取成功
                            LogUtils.showCenterToast(LoginVertifyActivity.this, "验证码已发送至手机");
                        }else{
                            LogUtils.showCenterToast(LoginVertifyActivity.this, msg);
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
