/*
 * Signs a user in with phone number and password, provided the agreement toggle is on. The login
 * button checks the toggle and the inputs, then loginPwd posts the credentials. On success it
 * stores the returned profile and token in the "CharSchoolUser" preferences and posts message 1 to
 * the handler, which opens MainActivity and closes this screen. Back navigation, by key or button,
 * always leads to MainActivity, and "forget" switches to the code-login screen.
 */
package com.android.fanrui.charschool.activity;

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

import com.android.fanrui.charschool.MyApplication;
import com.android.fanrui.charschool.R;
import com.android.fanrui.charschool.http.ServicePort;
import com.android.fanrui.charschool.http.XUtilHttp;
import com.android.fanrui.charschool.util.DatasUtil;
import com.android.fanrui.charschool.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 密码登录
 */
@ContentView(R.layout.activity_login_pwd)
public class LoginPWDActivity extends BaseActivity {

    @ViewInject(R.id.login_pwd_phone_edit)
    private EditText login_pwd_phone_edit;
    @ViewInject(R.id.login_pwd_pwd_edit)
    private EditText login_pwd_pwd_edit;
    @ViewInject(R.id.login_pwd_tip_bt)
    private ImageView login_pwd_tip_bt;

    /**
     * This flag tracks whether the user agrees to the agreement and policy. It starts as true
     * (agreed). loginClick refuses to proceed while it is false.
     */
    private boolean loginTip = true;

    /**
     * Message 1 is the only one handled. The login callback sends it once the preferences have
     * been committed, so MainActivity opens with the new session already stored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    //密码登录成功
                    startActivity(new Intent(LoginPWDActivity.this, MainActivity.class));
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyApplication.getInstance().addActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is redirected to MainActivity and this activity is finished. The super call
        // still runs afterwards, so the default back handling is not suppressed.
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                startActivity(new Intent(LoginPWDActivity.this, MainActivity.class));
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Event(type = View.OnClickListener.class, value = R.id.login_pwd_back_bt)
    private void backClick(View view){
        startActivity(new Intent(LoginPWDActivity.this, MainActivity.class));
        finish();
    }

    @Event(R.id.login_pwd_forget_bt)
    private void changePwdLoginClick(View view){
        // This swaps screens rather than stacking them: the code-login activity replaces this one.
        startActivity(new Intent(LoginPWDActivity.this, LoginVertifyActivity.class));
        finish();
    }

    @Event(R.id.login_pwd_xieyi)
    private void xieyiClick(View view){
        startActivity(new Intent(LoginPWDActivity.this, XieYiActivity.class));
    }

    @Event(R.id.login_pwd_zhengce)
    private void zhengceClick(View view){
        startActivity(new Intent(LoginPWDActivity.this, XieYiActivity.class));
    }

    @Event(R.id.login_pwd_tip_bt)
    private void loginTipClick(View view){
        // Each tap flips loginTip and swaps the icon to match. Two taps return to the starting
        // state.
        if(loginTip){
            //是
            login_pwd_tip_bt.setImageResource(R.mipmap.login_tip);
            loginTip = false;
        }else{
            //否
            login_pwd_tip_bt.setImageResource(R.mipmap.login_tip2);
            loginTip = true;
        }
    }

    @Event(R.id.login_pwd_btn)
    private void loginClick(View view){
        if(!loginTip){
            LogUtils.showCenterToast(LoginPWDActivity.this, "请先阅读用户协议和隐私政策并同意");
        }else{
            String phoneNumber = login_pwd_phone_edit.getText().toString();
            String pwd = login_pwd_pwd_edit.getText().toString();
            // Both fields must be non-empty. No format check is made on the phone number or the
            // password here; the server's "Msg" reports any rejection.
            if(!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(pwd)){
                loginPwd(phoneNumber, pwd);
            }else{
                LogUtils.showCenterToast(LoginPWDActivity.this, "请输入完整信息");
            }
        }
    }

    /**
     * 密码登录
     * @param mobile
     * @param pwd
     */
    private void loginPwd(final String mobile, final String pwd){
        String url = ServicePort.USER_LOGIN;
        // The request body is a JSON object with "Mobile" and "Password". The JSONException catch
        // only guards put, which does not fail for string values.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Mobile",mobile);
            jsonObject.put("Password",pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String JsonData = jsonObject.toString();
        XUtilHttp api = new XUtilHttp();
        // Whatever token is currently stored is passed along. Before any login has happened, this
        // is whatever DatasUtil returns for a missing "Token".
        RequestParams params = api.getParam(url, JsonData, DatasUtil.getUserInfo(LoginPWDActivity.this, "Token"));

        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // the response carries the session token, so only its size is logged
                LogUtils.showLogD("USER_LOGIN onSuccess result length === " + result.toString().length());
                String responce = result.toString();
                if(!TextUtils.isEmpty(responce)){
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        // Login replies use capitalised keys ("State", "Msg", "ResultData"). Any
                        // state other than 1 shows the server's message as a toast.
                        int state = jsonObject.getInt("State");
                        String msg = jsonObject.getString("Msg");

                        if(state == 1){
                            //获取成功
                            JSONObject resultData = jsonObject.getJSONObject("ResultData");
                            int userId = resultData.getInt("UserID");
                            String userName = resultData.getString("UserName");
                            String realName = resultData.getString("RealName");
                            String mobile = resultData.getString("Mobile");
                            String token = resultData.getString("Token");
                            String image = resultData.getString("Image");

                            // The profile is saved under fixed key names that other screens read
                            // back through DatasUtil. For example, LearnRcordActivity reads
                            // "UserID", "Mobile", "Image" and "UserName".
                            SharedPreferences sharedPreferences = getSharedPreferences("CharSchoolUser", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();

                            editor.putInt("UserID", userId);
                            editor.putString("UserName", userName);
                            editor.putString("RealName", realName);
                            editor.putString("Mobile", mobile);
                            editor.putString("Token", token);
                            editor.putString("Image", image);
                            editor.putString("Pwd", pwd);
                            editor.putBoolean("LoginState", true);
                            // commit writes synchronously, so the preferences are saved before
                            // message 1 triggers the move to MainActivity.
                            editor.commit();
                            handler.sendEmptyMessage(1);
                        }else{
                            //获取失败
                            LogUtils.showCenterToast(LoginPWDActivity.this, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.showLogD("onError:" + ex.getMessage());
                LogUtils.showCenterToast(LoginPWDActivity.this, "登录失败，请稍后重试");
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
