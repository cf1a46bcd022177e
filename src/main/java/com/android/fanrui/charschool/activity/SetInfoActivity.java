/*
 * Collects a name, password and optional avatar for a new account, then registers it together with
 * the mobile number passed in the USER_MOBILE extra. The avatar comes from the camera or the
 * gallery. The Crop library crops it to a square, handleCrop decodes it into the bitmap field, and
 * it is previewed as a circle. On submit with no avatar, the register request goes out at once
 * with a fixed image path. With an avatar, the bitmap is uploaded first, and handler message 1
 * then registers using the returned path. A successful registration writes the returned user data
 * to the CharSchoolUser preferences, and handler message 0 opens MainActivity.
 */
package com.android.fanrui.charschool.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.fanrui.charschool.R;
import com.android.fanrui.charschool.http.ServicePort;
import com.android.fanrui.charschool.http.XUtilHttp;
import com.android.fanrui.charschool.util.DatasUtil;
import com.android.fanrui.charschool.util.FileUtils;
import com.android.fanrui.charschool.util.LogUtils;
import com.android.fanrui.charschool.util.MD5Utils;
import com.android.fanrui.charschool.view.GlideCircleTransform;
import com.android.fanrui.charschool.view.PopHeaderSetting;
import com.bumptech.glide.Glide;
import com.soundcloud.android.crop.Crop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The xUtils annotations inflate activity_set_info, fill the ViewInject fields and route clicks to
 * the Event methods, so no findViewById calls appear here.
 */
@ContentView(R.layout.activity_set_info)
public class SetInfoActivity extends BaseActivity {
    /**
     * Camera request code, checked in onActivityResult alongside Crop.REQUEST_PICK and
     * Crop.REQUEST_CROP.
     */
    private static final int PHOTO_REQUEST_CAREMA = 1;

    @ViewInject(R.id.set_info_header_bt)
    private ImageView set_info_header_bt;//头像
    @ViewInject(R.id.set_info_name_edit)
    private EditText set_info_name_edit;//姓名
    @ViewInject(R.id.set_info_pwd_edit)
    private EditText set_info_pwd_edit;//密码
    @ViewInject(R.id.set_info_pwd_again_edit)
    private EditText set_info_pwd_again_edit;//再次输入密码

    private PopHeaderSetting headerPopupWindow;
    /**
     * Set by takePhotos and read again when the camera returns, because a capture with
     * EXTRA_OUTPUT writes to this Uri and does not hand it back in the result.
     */
    Uri inputImageUri;
    /**
     * Chooses the submit path in commitClick; it is set only by handleCrop after a successful
     * crop.
     */
    private boolean isHaveHeader = false;
    /**
     * The same file under FileUtils.getRootPath() receives both the camera capture and the crop
     * output.
     */
    private static final String PHOTO_FILE_NAME = "header.jpg";
    private String mobile = "";//手机号码
    private String userName = "";//名称
    private String pwd = "";//密码
    /**
     * Filled from the upload response's resultData and sent as the Image value by handler message
     * 1.
     */
    private String headerUrl = "";//头像地址
    /**
     * Created only by updateHeader, so it is null on the no-avatar path, which is why the
     * callbacks check it.
     */
    private ProgressDialog dialog;

    /**
     * The decoded cropped avatar; it is turned into a file only when the user submits.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getStringExtra returns null when the extra is missing, and that value is passed to the
        // request unchanged.
        mobile = this.getIntent().getStringExtra("USER_MOBILE");
    }

    /**
     * 信息录入完成
     *
     * @param view
     */
    @Event(R.id.set_info_determine_bt)
    private void commitClick(View view) {
        userName = set_info_name_edit.getText().toString();
        pwd = set_info_pwd_edit.getText().toString();
        String pwdAgain = set_info_pwd_again_edit.getText().toString();
        // TextUtils.isEmpty only checks for null or zero length, so input made only of spaces
        // passes.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(pwdAgain)) {
            LogUtils.showCenterToast(SetInfoActivity.this, "信息请输入完整");
        } else {
            // Exact, case-sensitive comparison of the two password fields.
            if (pwd.equals(pwdAgain)) {
                if (!isHaveHeader) {
                    userRegist(userName, pwd, "/sys/images/hzxt.png", mobile);
                } else {
                    // Upload comes first; registration waits for the upload response and is
                    // triggered through handler message 1.
                    updateHeader(FileUtils.BitmapToFile(SetInfoActivity.this, bitmap));
                }
            } else {
                LogUtils.showCenterToast(SetInfoActivity.this, "两次密码请输入一致");
            }

        }
    }

    /**
     * 设置头像
     *
     * @param view
     */
    @Event(R.id.set_info_header_bt)
    private void headClick(View view) {
        //实例化PopHeaderSetting
        headerPopupWindow = new PopHeaderSetting(SetInfoActivity.this);
        // Each option starts its action before dismissing the popup; cancel only dismisses it.
        headerPopupWindow.setOnHeaderSetClickListener(new PopHeaderSetting.OnHeaderSetClickListener() {
            @Override
            public void takePhotoClick() {
                takePhotos();
                headerPopupWindow.dismiss();
            }

            @Override
            public void fromSDClick() {
                // Launches a gallery picker whose result arrives with Crop.REQUEST_PICK.
                Crop.pickImage(SetInfoActivity.this);
                headerPopupWindow.dismiss();
            }

            @Override
            public void cancleClick() {
                headerPopupWindow.dismiss();
            }
        });
        // The popup is anchored to the bottom of the window that holds the tapped view.
        headerPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 拍照获取
     */
    private void takePhotos() {
        // Any old header.jpg is deleted and recreated so the capture starts from an empty file. An
        // IOException is only printed, and the camera is launched anyway.
        File outputImage = new File(FileUtils.getRootPath(), PHOTO_FILE_NAME);
        try {
            if (outputImage.exists()) {
                outputImage.delete();
            }
            outputImage.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            inputImageUri = FileProvider.getUriForFile(SetInfoActivity.this, "com.android.fanrui.charschool.fileprovider", outputImage);//通过FileProvider创建一个content类型的Uri
        } else {
            inputImageUri = Uri.fromFile(outputImage);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT, the camera writes the full-size photo to inputImageUri instead of
        // returning it in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, inputImageUri);
        startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
    }

    /**
     * 开始裁剪
     *
     * @param source
     * @param cropWidth
     * @param cropHeight
     */
    private void beginCrop(Uri source, int cropWidth, int cropHeight) {
        // The crop result overwrites header.jpg in the root path.
        Uri destination = Uri.fromFile(new File(FileUtils.getRootPath(), PHOTO_FILE_NAME));
        // withAspect(4, 4) fixes a 1:1 ratio, and start launches the cropper with
        // Crop.REQUEST_CROP.
        Crop.of(source, destination).withAspect(cropWidth, cropHeight).start(this);
    }

    /**
     * 处理裁剪
     *
     * @param resultCode
     * @param result
     */
    private void handleCrop(int resultCode, Intent result) {
        // A cancelled crop leaves the previous avatar, bitmap and isHaveHeader untouched.
        if (resultCode == RESULT_OK) {
            // try-with-resources closes the stream even if decoding fails.
            try (InputStream in = getContentResolver().openInputStream(Crop.getOutput(result))) {
                isHaveHeader = true;
                bitmap = BitmapFactory.decodeStream(in);
                //转为PNG字节数组
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so Android ignores the quality value of 100 here. The bytes
                // exist only to feed Glide.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] bitmapbyte = baos.toByteArray();
                // Glide clips the preview to a circle through GlideCircleTransform, while the
                // bitmap field keeps the square image for upload.
                Glide.with(SetInfoActivity.this)
                        .load(bitmapbyte)
                        .transform(new GlideCircleTransform(SetInfoActivity.this))
                        .into(set_info_header_bt);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 执行回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picked and photographed images both go on to cropping. The crop result is handled
        // whatever its resultCode, because handleCrop checks it itself.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            beginCrop(data.getData(), 4, 4);
        } else if (requestCode == PHOTO_REQUEST_CAREMA && resultCode == RESULT_OK) {
            beginCrop(inputImageUri, 4, 4);
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, data);
        }
    }

    /**
     * Callbacks post here so that the next step (registering after the upload, or leaving after
     * registration) runs on the thread that created the Handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 means registration succeeded. The dialog exists only on the avatar path.
            // finish removes this screen so Back does not return to it.
            if (msg.what == 0) {
                if (dialog != null) {
                    dialog.cancel();
                }
                startActivity(new Intent(SetInfoActivity.this, MainActivity.class));
                finish();
            } else if (msg.what == 1) {
                // Message 1 means the upload succeeded. It registers with the headerUrl just
                // received and the name and password read at submit.
                userRegist(userName, pwd, headerUrl, mobile);
            }
        }
    };

    /**
     * 手机号注册
     *
     * @param userName
     * @param password
     * @param image
     * @param mobile
     */
    private void userRegist(String userName, String password, String image, String mobile) {
        // 请求方式
        String url = ServicePort.USER_REGIST;

        //设置请求参数
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("UserName", userName);
            jsonObject.put("Password", password);
            jsonObject.put("Image", image);
            jsonObject.put("Mobile", mobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String JsonData = jsonObject.toString();

        //请求接口  返回结果
        XUtilHttp api = new XUtilHttp();
        // The stored Token preference is passed along with the JSON body.
        RequestParams params = api.getParam(url, JsonData, DatasUtil.getUserInfo(this, "Token"));
        api.post(params, new Callback.CommonCallback<String>() {
            public void onSuccess(String result) {
                LogUtils.showLogD("USER_REGIST onSuccess");
                // An empty response falls through silently, with no toast.
                String responce = "" + result.toString();
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        // A missing State or Msg key throws JSONException, which is caught below
                        // with only a stack trace.
                        int state = jsonObject.getInt("State");
                        String msg = "" + jsonObject.getString("Msg");
                        // State 1 is success. Any other value shows the server's Msg as a toast.
                        if (state == 1) {
                            JSONObject resultData = jsonObject.getJSONObject("ResultData");
                            int userId = resultData.getInt("UserID");
                            String userName = resultData.getString("UserName");
                            String realName = resultData.getString("RealName");
                            String mobile = resultData.getString("Mobile");
                            String token = resultData.getString("Token");
                            String image = resultData.getString("Image");

                            SharedPreferences mySharedPreferences = getSharedPreferences("CharSchoolUser", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = mySharedPreferences.edit();
                            editor.putInt("UserID", userId);
                            editor.putString("UserName", userName);
                            editor.putString("RealName", realName);
                            editor.putString("Mobile", mobile);
                            editor.putString("Token", token);
                            editor.putString("Image", image);
                            // Pwd stores the activity's pwd field from submit, not a value from
                            // the response.
                            editor.putString("Pwd", pwd);
                            editor.putBoolean("LoginState", true);
                            // commit writes synchronously, so the preferences are saved before
                            // message 0 opens MainActivity.
                            editor.commit();

                            handler.sendEmptyMessage(0);
                        } else {
                            LogUtils.showCenterToast(SetInfoActivity.this, msg);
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
                // The dialog is closed in onFinished, which runs after both success and error.
                LogUtils.showCenterToast(SetInfoActivity.this, "注册失败，请稍后重试");
            }

            @Override
            /**
             * 返回加载完成 无论成功还是失败
             */
            public void onFinished() {
                // On the avatar path, this closes the dialog that updateHeader opened, whatever
                // the outcome.
                if (dialog != null) {
                    dialog.cancel();
                }
            }
        });
    }

    /**
     * 新增/更新头像
     *
     * @param image
     */
    private void updateHeader(File image) {
        // The dialog cannot be dismissed by the user and stays up through both the upload and the
        // registration. It closes on the failure branches, in userRegist's onFinished, or on
        // message 0.
        dialog = new ProgressDialog(this);
        dialog.setMessage("正在注册，请稍后...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.show();

        // 请求方式
        String url = ServicePort.SAVE_ORUPDATE_USERIMG;

        //请求接口  返回结果
        XUtilHttp api = new XUtilHttp();
        RequestParams params = new RequestParams(url);
        // The Token sent is MD5Utils.toMd5 of this time string followed by XUtilHttp.APIKey, so
        // the same currentTime value must be used in both parameters.
        String currentTime = "" + System.currentTimeMillis();
        params.addBodyParameter("time", currentTime);
        params.addBodyParameter("Token", MD5Utils.toMd5(currentTime + XUtilHttp.APIKey));
        params.addBodyParameter("userId", "");
        // The File object is added as a body parameter, so the image travels as part of this
        // request.
        params.addBodyParameter("logoPath", image);

        api.post(params, new Callback.CommonCallback<String>() {
            public void onSuccess(String result) {
                LogUtils.showLogD("SAVE_ORUPDATE_USERIMG onSuccess result === " + result.toString());
                String responce = "" + result.toString();
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        // This response uses lowercase state, msg and resultData keys, unlike the
                        // registration response.
                        int state = jsonObject.getInt("state");
                        String msg = "" + jsonObject.getString("msg");
                        if (state == 1) {
                            // resultData is taken as the uploaded image path and later sent as
                            // Image in registration.
                            headerUrl = "" + jsonObject.getString("resultData");

                            handler.sendEmptyMessage(1);
                        } else {
                            // Upload failure stops here. Registration is never attempted.
                            dialog.cancel();
                            LogUtils.showCenterToast(SetInfoActivity.this, "注册失败，请稍后重试");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dialog.cancel();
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
                // A network error closes the dialog because this request's onFinished does
                // nothing.
                dialog.cancel();
                LogUtils.showCenterToast(SetInfoActivity.this, "注册失败，请稍后重试");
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
