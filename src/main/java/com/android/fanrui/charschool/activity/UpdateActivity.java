/*
 * Compares the installed versionCode with the server's and offers the newer package. onCreate
 * reads the package info, then posts {"VersionCode": n}. A higher server code stores the Url and
 * shows PopuUpdate anchored to the version text. The update button downloads SERVER plus that Url
 * to charschool.apk under the root path and opens the installer through a FileProvider URI, while
 * the close button finishes the page. State -1 leads to password login, as on other pages.
 */
package com.android.fanrui.charschool.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.fanrui.charschool.R;
import com.android.fanrui.charschool.http.ServicePort;
import com.android.fanrui.charschool.http.XUtilHttp;
import com.android.fanrui.charschool.util.DatasUtil;
import com.android.fanrui.charschool.util.FileUtils;
import com.android.fanrui.charschool.util.LogUtils;
import com.android.fanrui.charschool.view.PopuUpdate;
import com.githang.statusbar.StatusBarCompat;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 版本更新：有新版本时弹出 PopuUpdate，下载安装包后打开安装界面
 */
@ContentView(R.layout.activity_update)
public class UpdateActivity extends BaseActivity {

    @ViewInject(R.id.update_version_text)
    private TextView update_version_text;

    /**
     * Stays 0 if the package lookup fails, and then any server VersionCode above 0 counts as
     * newer.
     */
    private int versionCode = 0;
    /**
     * A relative path from the server, set before message 0, so downloadApk only ever runs after a
     * successful check.
     */
    private String downUrl = "";
    /**
     * Created anew for each message 0; the click listener reads this field, and it is assigned
     * before showPopupWindow, so no click can reach it while it is still null.
     */
    private PopuUpdate popuUpdate;

    /**
     * Message codes: 0 means a newer version exists, 1 means up to date and 101 means the session
     * was taken by another device.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                popuUpdate = new PopuUpdate(UpdateActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.popup_update_bt:
                                // The popup is dismissed first, and the download then runs in the
                                // background with no progress shown on this page.
                                popuUpdate.dismiss();
                                downloadApk();
                                break;
                            case R.id.popup_update_close_bt:
                                popuUpdate.dismiss();
                                // Closing the popup finishes the whole update page, not only the
                                // popup.
                                finish();
                                break;
                        }
                    }
                });
                popuUpdate.showPopupWindow(update_version_text);
            } else if (msg.what == 1) {
                LogUtils.showCenterToast(UpdateActivity.this, "已是最新版本");
            } else if (msg.what == 101) {
                LogUtils.showCenterToast(UpdateActivity.this, "账号被其他设备占用，请重新登录，非本人操作，请及时修改密码");
                startActivity(new Intent(UpdateActivity.this, LoginPWDActivity.class));
                DatasUtil.cleanUserData(UpdateActivity.this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_b01422));
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Only the integer versionCode is compared with the server's; versionName is just
            // displayed.
            versionCode = info.versionCode;
            update_version_text.setText("当前版本：" + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // getNewVersion must run after versionCode is set, because it sends that value; calling it
        // earlier would always send 0.
        getNewVersion();
    }

    @Event(value = R.id.update_back_bt, type = View.OnClickListener.class)
    private void backClick(View view) {
        finish();
    }

    private void getNewVersion() {
        JSONObject jsonObject = new JSONObject();
        try {
            // For installed version 5 the body is {"VersionCode":5}.
            jsonObject.put("VersionCode", versionCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String JsonData = jsonObject.toString();
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(ServicePort.GET_NEW_VERSION, JsonData, DatasUtil.getUserInfo(this, "Token"));
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.showLogD("GET_NEW_VERSION onSuccess result === " + result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int state = jsonObject.getInt("State");
                        String msg = jsonObject.getString("Msg");
                        if (state == 1) {
                            JSONObject resultData = jsonObject.getJSONObject("ResultData");
                            // The comparison is strict: with 5 installed, server 6 shows the
                            // popup, while server 5 or lower sends message 1 and shows the
                            // up-to-date toast.
                            if (resultData.getInt("VersionCode") > versionCode) {
                                downUrl = resultData.getString("Url");
                                handler.sendEmptyMessage(0);
                            } else {
                                handler.sendEmptyMessage(1);
                            }
                        } else if (state == -1) {
                            handler.sendEmptyMessage(101);
                        } else {
                            // Any State other than 1 or -1 only shows the server's Msg.
                            LogUtils.showCenterToast(UpdateActivity.this, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // A failed or cancelled check shows nothing; the page just shows the current version.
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
     * 下载安装包，完成后打开安装界面
     */
    private void downloadApk() {
        // The server address and downUrl are joined by plain concatenation, so any path separator
        // must already be present in one of them.
        RequestParams params = new RequestParams(ServicePort.SERVER + downUrl);
        // The file name is fixed, so each download writes to the same path and replaces the
        // previous package.
        params.setSaveFilePath(FileUtils.getRootPath() + "/charschool.apk");
        x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File file) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(FileProvider.getUriForFile(UpdateActivity.this,
                        "com.android.fanrui.charschool.fileprovider", file), "application/vnd.android.package-archive");
                // Without this grant, the installer could not read the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // This toast is the only feedback when the download fails.
                LogUtils.showCenterToast(UpdateActivity.this, "下载失败");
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
