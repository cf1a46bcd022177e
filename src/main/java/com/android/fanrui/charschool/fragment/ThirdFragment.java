/*
 * Builds the signed-in user's profile page: name, membership labels, a circular avatar and a grid
 * of eleven cells that each open another screen. Tapping the avatar opens a popup that starts
 * either the camera or the image picker. Both results come back through onActivityResult, are
 * cropped to a square, decoded into the bitmap field and written to a file. updateHeader uploads
 * that file, stores the returned path in headerUrl and posts message 1. The handler then calls
 * changeHeader to save the path on the profile, and its success posts 0 to reload the avatar.
 */
package com.android.fanrui.charschool.fragment;

import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.fanrui.charschool.R;
import com.android.fanrui.charschool.activity.BindActivity;
import com.android.fanrui.charschool.activity.CharActivity;
import com.android.fanrui.charschool.activity.ChargeActivity;
import com.android.fanrui.charschool.activity.ConnectActivity;
import com.android.fanrui.charschool.activity.FavActivity;
import com.android.fanrui.charschool.activity.HistoryActivity;
import com.android.fanrui.charschool.activity.LearnRcordActivity;
import com.android.fanrui.charschool.activity.LoginPWDActivity;
import com.android.fanrui.charschool.activity.MessageActivity2;
import com.android.fanrui.charschool.activity.MyVIPActivity;
import com.android.fanrui.charschool.activity.NewsDetaiActivity2;
import com.android.fanrui.charschool.activity.PersonActivity;
import com.android.fanrui.charschool.activity.UpdateActivity;
import com.android.fanrui.charschool.adapter.MyCellAdapter;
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

@ContentView(R.layout.fragment_third)
public class ThirdFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Icon at index i pairs with the label tests[i] and with case i of the grid click switch in
     * init, so all three must keep the same order and the same length of eleven.
     */
    private int[] resId = {R.mipmap.my_icon_vip, R.mipmap.my_icon_news, R.mipmap.my_icon_course,
            R.mipmap.my_icon_history, R.mipmap.my_icon_collection, R.mipmap.my_icon_password,
            R.mipmap.my_icon_synopsis, R.mipmap.my_icon_literacy, R.mipmap.my_icon_required,
            R.mipmap.my_icon_up, R.mipmap.my_icon_custom};
    /**
     * Cell labels given to MyCellAdapter alongside resId, in the order the click switch expects.
     */
    private String[] tests = {"我的VIP", "消息中心", "学习历程", "观看历史", "我的收藏", "安全设置", "课程简介", "幼儿识字表", "家长必读", "版本更新", "联系客服"};
    /**
     * A new popup is built on every avatar tap, and each of its callbacks dismisses it.
     */
    private PopHeaderSetting headerPopupWindow;
    /**
     * onActivityResult tells results apart only by request code, so this value must stay distinct
     * from Crop.REQUEST_PICK and Crop.REQUEST_CROP.
     */
    private static final int PHOTO_REQUEST_CAREMA = 1;// 拍照
    /**
     * Serves as both the camera output and the crop destination, so the crop overwrites the
     * captured photo in place.
     */
    private static final String PHOTO_FILE_NAME = "header.jpg";
    /**
     * Set by takePhotos before the camera starts and read back when the camera result arrives,
     * because the camera's result intent is never used to find the image.
     */
    Uri inputImageUri;

    @ViewInject(R.id.fragment_third_grid_view)
    private GridView fragment_third_grid_view;

    @ViewInject(R.id.fragment_third_header_bt)
    private ImageView fragment_third_header_bt;

    @ViewInject(R.id.fragment_third_vip_bt)
    private TextView fragment_third_vip_bt;

    @ViewInject(R.id.fragment_third_vip_level_text)
    private TextView fragment_third_vip_level_text;

    @ViewInject(R.id.fragment_third_name_text)
    private TextView fragment_third_name_text;

    private MyCellAdapter myCellAdapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only a logged-in user gets the avatar and grid set up; otherwise the login screen is
        // started and init is skipped for this view.
        if (DatasUtil.isLogin(getActivity())){
            init();
        } else {
            startActivity(new Intent(getActivity(), LoginPWDActivity.class));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the fragment, so name and VIP labels follow whatever user info
        // is stored at that moment.
        fragment_third_name_text.setText(DatasUtil.getUserInfo(getActivity(), "UserName"));
        // Only IsVideoVip equal to 1 shows the renewal button and VIP label; any other value,
        // including 0, shows the open-VIP and regular-member texts.
        if (DatasUtil.getUserInfoInt(getActivity(), "IsVideoVip") == 1) {
            fragment_third_vip_bt.setText("续费VIP");
            fragment_third_vip_level_text.setText("VIP会员");
        } else {
            fragment_third_vip_bt.setText("开通VIP");
            fragment_third_vip_level_text.setText("普通会员");
        }
    }

    @Event(type = View.OnClickListener.class,
            value = R.id.fragment_third_set_icon)
    private void setClick(View view) {
        startActivity(new Intent(getActivity(), PersonActivity.class));
    }

    @Event(R.id.fragment_third_vip_bt)
    private void vipClick(View view) {
        startActivity(new Intent(getActivity(), ChargeActivity.class));
    }

    @Event(R.id.fragment_third_header_bt)
    private void headerClick(View view) {
        // The popup is shown at the bottom of the window, anchored through the tapped avatar view.
        headerPopupWindow = new PopHeaderSetting(getActivity());
        headerPopupWindow.setOnHeaderSetClickListener(new PopHeaderSetting.OnHeaderSetClickListener() {
            @Override
            public void takePhotoClick() {
                takePhotos();
                headerPopupWindow.dismiss();
            }

            @Override
            public void fromSDClick() {
                // Passing the fragment routes the picker result to this fragment's
                // onActivityResult with Crop.REQUEST_PICK.
                Crop.pickImage(getActivity(), ThirdFragment.this);
                headerPopupWindow.dismiss();
            }

            @Override
            public void cancleClick() {
                headerPopupWindow.dismiss();
            }
        });
        headerPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Replaces header.jpg under FileUtils.getRootPath with an empty file and asks the camera to
     * write into it. An IOException from create is only printed, and the camera is still launched.
     */
    private void takePhotos() {
        File file = new File(FileUtils.getRootPath(), PHOTO_FILE_NAME);
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            inputImageUri = FileProvider.getUriForFile(getActivity(), "com.android.fanrui.charschool.fileprovider", file);//通过FileProvider创建一个content类型的Uri
        } else {
            inputImageUri = Uri.fromFile(file);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, inputImageUri);
        // The result arrives with PHOTO_REQUEST_CAREMA; the returned intent is not read, only
        // inputImageUri.
        startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
    }

    /**
     * Crops source into header.jpg with aspect x:y; both callers pass 4 and 4, giving a square.
     * Passing the fragment sends the result back with Crop.REQUEST_CROP.
     */
    private void beginCrop(Uri source, int x, int y) {
        Uri destination = Uri.fromFile(new File(FileUtils.getRootPath(), PHOTO_FILE_NAME));
        Crop.of(source, destination).withAspect(x, y).start(getActivity(), this);
    }

    /**
     * Decodes the image Crop.getOutput points to into the bitmap field, and try-with-resources
     * closes the stream. On a non-OK result or a read error the field keeps its previous value,
     * which is null before the first crop. decodeStream returns null for data it cannot decode.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            try (InputStream in = getActivity().getContentResolver().openInputStream(Crop.getOutput(result))) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, camera or crop returns a non-OK code and ends the flow here, so
        // nothing is uploaded.
        if (resultCode == Activity.RESULT_OK) {
            // Example flow: choosing a gallery image returns REQUEST_PICK with its Uri in data,
            // which is cropped. The crop then returns REQUEST_CROP, which decodes, saves and
            // uploads the result.
            if (requestCode == Crop.REQUEST_PICK) {//选择系统图库
                beginCrop(data.getData(), 4, 4);
            } else if (requestCode == PHOTO_REQUEST_CAREMA) {//拍照
                beginCrop(inputImageUri, 4, 4);
            } else if (requestCode == Crop.REQUEST_CROP) {//裁剪图片结果
                handleCrop(resultCode, data);
                // The bitmap is written back to a file because updateHeader sends the image as a
                // File body parameter.
                updateHeader(FileUtils.BitmapToFile(getActivity(), bitmap));
            }
        }
    }

    private void init() {
        // Avatar address is the server base plus the stored Image path, clipped to a circle;
        // set_info_header is shown if loading fails.
        Glide.with(getActivity())
                .load(ServicePort.SERVER + DatasUtil.getUserInfo(getActivity(), "Image"))
                .transform(new GlideCircleTransform(getActivity()))
                .error(R.mipmap.set_info_header)
                .into(fragment_third_header_bt);
        myCellAdapter = new MyCellAdapter(getActivity(), resId, tests);
        fragment_third_grid_view.setAdapter(myCellAdapter);
        fragment_third_grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the cell index into resId and tests. Cases 6 and 8 open the same
                // detail screen, told apart by CUR_TYPE 1 or 2. Any other position does nothing.
                switch (position) {
                    case 0:
                        startActivity(new Intent(getActivity(), MyVIPActivity.class));
                        LogUtils.showLogD("0");
                        break;
                    case 1:
                        startActivity(new Intent(getActivity(), MessageActivity2.class));
                        LogUtils.showLogD("1");
                        break;
                    case 2:
                        startActivity(new Intent(getActivity(), LearnRcordActivity.class));
                        LogUtils.showLogD("2");
                        break;
                    case 3:
                        startActivity(new Intent(getActivity(), HistoryActivity.class));
                        LogUtils.showLogD("3");
                        break;
                    case 4:
                        startActivity(new Intent(getActivity(), FavActivity.class));
                        LogUtils.showLogD("4");
                        break;
                    case 5:
                        startActivity(new Intent(getActivity(), BindActivity.class));
                        LogUtils.showLogD("5");
                        break;
                    case 6:
                        LogUtils.showLogD("6");
                        startActivity(new Intent(getActivity(), NewsDetaiActivity2.class).putExtra("CUR_TYPE", 1));
                        break;
                    case 7:
                        LogUtils.showLogD("7");
                        startActivity(new Intent(getActivity(), CharActivity.class));
                        break;
                    case 8:
                        LogUtils.showLogD("8");
                        startActivity(new Intent(getActivity(), NewsDetaiActivity2.class).putExtra("CUR_TYPE", 2));
                        break;
                    case 9:
                        LogUtils.showLogD("9");
                        startActivity(new Intent(getActivity(), UpdateActivity.class));
                        break;
                    case 10:
                        startActivity(new Intent(getActivity(), ConnectActivity.class));
                        LogUtils.showLogD("10");
                        break;
                }
            }
        });
    }

    /**
     * Path returned by a successful upload, shared by updateHeader's callback, changeHeader and
     * the handler's reload; stays empty until an upload succeeds.
     */
    private String headerUrl = "";
    /**
     * Filled by handleCrop and read immediately afterward in onActivityResult to build the upload
     * file.
     */
    private Bitmap bitmap;

    /**
     * Posts the avatar file as a multipart request with a signed timestamp. On state 1 the
     * server's resultData is kept as the new path, and the profile update is started through the
     * handler.
     */
    private void updateHeader(File img) {
        String url = ServicePort.SAVE_ORUPDATE_USERIMG;
        XUtilHttp api = new XUtilHttp();
        RequestParams params = new RequestParams(url);
        // The same time string is sent as a field and hashed into Token, so both always match
        // within one request: time T gives Token = MD5(T + APIKey).
        String time = "" + System.currentTimeMillis();
        params.addBodyParameter("time", time);
        params.addBodyParameter("Token", MD5Utils.toMd5(time + XUtilHttp.APIKey));
        params.addBodyParameter("userId", "" + DatasUtil.getUserInfoInt(getActivity(), "UserID"));
        params.addBodyParameter("logoPath", img);
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.showLogD("SAVE_ORUPDATE_USERIMG onSuccess result === " + result.toString());
                String responce = result.toString();
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        // Reads lowercase state, msg and resultData keys, unlike the State and Msg
                        // keys read in changeHeader. A missing key throws JSONException, which is
                        // only printed.
                        int state = jsonObject.getInt("state");
                        String msg = jsonObject.getString("msg");
                        if (state == 1) {
                            headerUrl = jsonObject.getString("resultData");
                            // Message 1 makes the handler call changeHeader, rather than this
                            // callback calling it directly.
                            handler.sendEmptyMessage(1);
                        } else {
                            LogUtils.showCenterToast(getActivity(), msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any network failure only shows a generic toast; headerUrl and the stored profile
                // are left unchanged.
                LogUtils.showCenterToast(getActivity(), "头像修改失败，请稍后重试");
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
     * Sends UserID and the new Image path as JSON through api.getParam, signed with the stored
     * Token. State 1 saves the path and posts 0 to reload, -1 posts 101, and any other state shows
     * the server's Msg.
     */
    private void changeHeader() {
        String url = ServicePort.MODIFY_USER_INFO;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("UserID", DatasUtil.getUserInfoInt(getActivity(), "UserID"));
            jsonObject.put("Image", headerUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String JsonData = jsonObject.toString();

        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(url, JsonData, DatasUtil.getUserInfo(getActivity(), "Token"));
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.showLogD("MODIFY_USER_INFO onSuccess result === " + result.toString());
                String responce = result.toString();
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        // Uses capitalised State and Msg keys, the reply format of this endpoint
                        // as read here.
                        int state = jsonObject.getInt("State");
                        String msg = jsonObject.getString("Msg");

                        if (state == 1) {
                            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("CharSchoolUser", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("Image", headerUrl);
                            // commit writes synchronously, so the new Image value is stored before
                            // the reload message is sent.
                            editor.commit();
                            handler.sendEmptyMessage(0);
                        } else if (state == -1) {
                            // State -1 is passed to the handler as 101, which clears the session
                            // and opens login.
                            handler.sendEmptyMessage(101);
                        } else {
                            LogUtils.showCenterToast(getActivity(), msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Same failure toast as the upload, with nothing stored or reloaded.
                LogUtils.showCenterToast(getActivity(), "头像修改失败，请稍后重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    // 0: reload avatar, 1: save new avatar path to profile, 101: session taken by another device
    private Handler handler = new Handler() {
        // Runs the follow-up step chosen by each network callback. A reload after message 0 has no
        // error placeholder, unlike the one in init.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                Glide.with(getActivity())
                        .load(ServicePort.SERVER + headerUrl)
                        .transform(new GlideCircleTransform(getActivity()))
                        .into(fragment_third_header_bt);
            }else if (msg.what == 1){
                changeHeader();
            }else if (msg.what == 101) {
                // The toast is shown first, then login is opened and the stored user data is
                // cleared.
                LogUtils.showCenterToast(getActivity(), "账号被其他设备占用，请重新登录，非本人操作，请及时修改密码");
                startActivity(new Intent(getActivity(), LoginPWDActivity.class));
                DatasUtil.cleanUserData(getActivity());
            }

        }
    };


}
