/*
 * Lets the user write a comment on a lesson, attach pictures or a video, and post it to the
 * server. onCreate reads the Lesson from the launching intent. It then builds two grids, one for
 * pictures and one for video. Each grid gets an adapter, a picker that launches through this
 * activity's startActivityForResult, and a helper that adds a returned path to the grid. curType
 * is shared by the mode buttons, onActivityResult and addComment: 0 means pictures and 1 means
 * video, and it decides both where a picked file lands and which files are uploaded. A post
 * answered with state 1 closes the screen through the handler.
 */
package com.android.fanrui.charschool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.fanrui.charschool.R;
import com.android.fanrui.charschool.adapter.AddImgListAdapter2;
import com.android.fanrui.charschool.adapter.AddVideoListAdapter;
import com.android.fanrui.charschool.bean.Lesson;
import com.android.fanrui.charschool.http.ServicePort;
import com.android.fanrui.charschool.http.XUtilHttp;
import com.android.fanrui.charschool.util.CommandPhotoUtil2;
import com.android.fanrui.charschool.util.CommandVideoUtil;
import com.android.fanrui.charschool.util.DatasUtil;
import com.android.fanrui.charschool.util.LogUtils;
import com.android.fanrui.charschool.util.MD5Utils;
import com.android.fanrui.charschool.util.PhotoSystemOrShoot;
import com.android.fanrui.charschool.util.VideoSystem;
import com.android.fanrui.charschool.view.MyGridView;
import com.githang.statusbar.StatusBarCompat;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_comment)
public class CommentActivity extends BaseActivity {

    /**
     * Mode flag: 0 is picture mode and 1 is video mode. It is set by init, picClick and
     * videoClick, and read when a picker result arrives and when the comment is built.
     */
    private int curType = 0;

    // 图片添加================
    @ViewInject(R.id.comment_pic_grid_view)
    private MyGridView comment_pic_grid_view;
    /**
     * Holds the picked picture paths in imageItemData; addComment reads that list directly to
     * attach the files.
     */
    private AddImgListAdapter2 addImgListAdapter;
    /**
     * Takes a path returned by the picture picker and shows it in the picture grid.
     */
    private CommandPhotoUtil2 commandPhoto;
    /**
     * Its getPhotoResultPath turns an activity result into a file path in onActivityResult.
     */
    private PhotoSystemOrShoot selectPhoto;
    //===================

    @ViewInject(R.id.comment_video_grid_view)
    private MyGridView comment_video_grid_view;
    /**
     * Its videoItemData list supplies the uploaded video; addComment reads only index 0.
     */
    private AddVideoListAdapter addVideoListAdapter;
    private CommandVideoUtil commandVideoUtil;
    private VideoSystem videoSystem;

    /**
     * The two mode icons are always toggled together so that exactly one shows as selected.
     */
    @ViewInject(R.id.comment_pic_img)
    private ImageView comment_pic_img;
    @ViewInject(R.id.comment_video_img)
    private ImageView comment_video_img;
    @ViewInject(R.id.comment_content_edit)
    private EditText comment_content_edit;
    @ViewInject(R.id.comment_commit_bt)
    private TextView comment_commit_bt;

    /**
     * The lesson being commented on. Its id, CC video id, episodes, name and url are sent with
     * every comment.
     */
    private Lesson curLesson;

    /**
     * Message 0 finishes the activity; onSuccess sends it after the server reports state 1. The
     * no-argument Handler binds to the Looper of the thread that creates the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                CommentActivity.this.finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置状态栏颜色
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_b01422));

        // The launching intent must carry a Lesson under "CUR_LESSON", because the next line calls
        // toString on it.
        curLesson = (Lesson) getIntent().getSerializableExtra("CUR_LESSON");
        LogUtils.showLogD("curLesson === " + curLesson.toString());
        // init runs before the grids are built, so the screen always starts in picture mode with
        // the commit button enabled.
        init();
        addPicForm();
        addVideoForm();
    }

    /**
     * Resets to picture mode and re-enables commit; grid visibility is left as the layout defines
     * it.
     */
    private void init() {
        curType = 0;
        comment_commit_bt.setEnabled(true);
        comment_pic_img.setSelected(true);
        comment_video_img.setSelected(false);
    }

    @Event(value = R.id.comment_back_bt, type = View.OnClickListener.class)
    private void backClick(View view) {
        finish();
    }

    @Event(R.id.comment_commit_bt)
    private void commitClick(View view) {
        // The button is disabled before sending so repeated taps cannot post the same comment
        // twice. Within this class it is re-enabled by init, by the empty-content check in
        // addComment and when posting fails.
        comment_commit_bt.setEnabled(false);
        // Both modes call the same method; addComment reads curType itself to choose between
        // picture and video attachments.
        if (curType == 0) {
            addComment(curLesson);
        } else if (curType == 1) {
            addComment(curLesson);
        }
    }


    /**
     * Switches to picture mode. Videos already picked stay in their adapter but are not uploaded
     * while this mode is active.
     */
    @Event(R.id.comment_pic_bt)
    private void picClick(View view) {
        curType = 0;
        comment_pic_grid_view.setVisibility(View.VISIBLE);
        comment_video_grid_view.setVisibility(View.GONE);
        comment_pic_img.setSelected(true);
        comment_video_img.setSelected(false);
    }

    /**
     * Switches to video mode. Pictures already picked stay in their adapter but are not uploaded
     * while this mode is active.
     */
    @Event(R.id.comment_video_bt)
    private void videoClick(View view) {
        curType = 1;
        comment_pic_grid_view.setVisibility(View.GONE);
        comment_video_grid_view.setVisibility(View.VISIBLE);
        comment_pic_img.setSelected(false);
        comment_video_img.setSelected(true);
    }

    /**
     * 添加先发图片
     */
    private void addPicForm() {
        addImgListAdapter = new AddImgListAdapter2(this, 3);
        comment_pic_grid_view.setAdapter(addImgListAdapter);

        // The anonymous subclass routes the picker's launch through this activity, so the result
        // comes back to onActivityResult below.
        selectPhoto = new PhotoSystemOrShoot(this) {
            @Override
            public void onStartActivityForResult(Intent intent, int RESULT_TYPE) {
                CommentActivity.this.startActivityForResult(intent, RESULT_TYPE);
            }

        };
        // Ties the picture grid, its adapter and the picker together so a returned path can be
        // displayed.
        commandPhoto = new CommandPhotoUtil2(CommentActivity.this, comment_pic_grid_view, addImgListAdapter, selectPhoto);
    }

    /**
     * 添加先发视频
     */
    private void addVideoForm() {
        addVideoListAdapter = new AddVideoListAdapter(this, 1);
        comment_video_grid_view.setAdapter(addVideoListAdapter);
        // Same routing as for pictures, so video picks also return to onActivityResult.
        videoSystem = new VideoSystem(this) {

            @Override
            public void onStartActivityForResult(Intent intent, int RESULT_TYPE) {
                CommentActivity.this.startActivityForResult(intent, RESULT_TYPE);
            }
        };
        commandVideoUtil = new CommandVideoUtil(CommentActivity.this, comment_video_grid_view, addVideoListAdapter, videoSystem);
    }

    /**
     * The result is routed by the current curType, not by requestCode: in picture mode it is
     * parsed as a photo, otherwise as a video. A null or empty path adds nothing to either grid.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (curType == 0) {
            if (selectPhoto != null) {
                String photoPath = selectPhoto.getPhotoResultPath(requestCode, resultCode, data);
                if (!TextUtils.isEmpty(photoPath)) {
                    commandPhoto.showGridPhoto(photoPath);
                }
            }
            // This check runs after every result in picture mode, including results that added
            // nothing.
            if (addImgListAdapter.getCount() == 0) {
                //如果图片张数为0，则清除添加图片展示为false
                addImgListAdapter.setClearImgShow(false);
            }
        } else {
            if (videoSystem != null) {
                String photoPath = videoSystem.getPhotoResultPath(requestCode, resultCode, data);
                if (!TextUtils.isEmpty(photoPath)) {
                    commandVideoUtil.showGridPhoto(photoPath);
                }
            }
            if (addVideoListAdapter.getCount() == 0) {
                //如果视频张数为0，则清除添加视频展示为false
                addVideoListAdapter.setClearImgShow(false);
            }
        }
    }

    /**
     * 发表评论
     *
     * @param lesson
     */
    private void addComment(Lesson lesson) {
        // An empty text blocks posting even when files are attached. The button is re-enabled here
        // because commitClick has already disabled it.
        String content = comment_content_edit.getText().toString();
        if (TextUtils.isEmpty(content)) {
            LogUtils.showCenterToast(this, "评论内容不能为空");
            comment_commit_bt.setEnabled(true);
            return;
        }

        String url = ServicePort.ADD_COMMENT;
        XUtilHttp api = new XUtilHttp();
        RequestParams params = new RequestParams(url);

        // 封装值
        String currentTime = System.currentTimeMillis() + "";
        params.addBodyParameter("time", currentTime);
        params.addBodyParameter("Token", MD5Utils.toMd5(currentTime + XUtilHttp.APIKey));

        // The "" + prefixes turn values into text, so a null field is sent as the word "null".
        params.addBodyParameter("videoId", lesson.getId());
        params.addBodyParameter("ccVideoId", "" + lesson.getCCVideoId());
        // Joins episode and title; episodes "3" and name "Intro" give "3【Intro】".
        params.addBodyParameter("ccVideoName", lesson.getEpisodes() + "【" + lesson.getName() + "】");
        params.addBodyParameter("ccVideoImg", "" + lesson.getUrl());

        params.addBodyParameter("comment", content);

        // The user fields come from stored login data through DatasUtil, with the integer user id
        // converted to text.
        params.addBodyParameter("userId", "" + DatasUtil.getUserInfoInt(this, "UserID"));
        params.addBodyParameter("phone", DatasUtil.getUserInfo(this, "Mobile"));
        params.addBodyParameter("password", "");
        params.addBodyParameter("logoPath", DatasUtil.getUserInfo(this, "Image"));
        params.addBodyParameter("name", DatasUtil.getUserInfo(this, "UserName"));

        // Every picked picture is added under the same "commentImg" name, so three pictures give
        // three fields with that name. An empty list sends the text alone.
        if (curType == 0) {
            for (int i = 0; i < addImgListAdapter.imageItemData.size(); i++) {
                params.addBodyParameter("commentImg", new File(addImgListAdapter.imageItemData.get(i)));
            }
        } else if (curType == 1 && addVideoListAdapter.videoItemData.size() > 0) {
            // Only the first video path is sent; with no video picked the text goes alone.
            params.addBodyParameter("commentVideo", new File(addVideoListAdapter.videoItemData.get(0)));
        }
        api.post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtils.showLogD("ADD_COMMENT onSuccess result === " + result.toString());
                        String responce = result.toString();
                        if (!TextUtils.isEmpty(responce)) {
                            try {
                                JSONObject jsonObject = new JSONObject(responce);
                                // A missing "state" or "msg" key also throws JSONException and
                                // ends in the catch branch below.
                                int state = jsonObject.getInt("state");
                                String msg = jsonObject.getString("msg");
                                // Only state 1 closes the screen. Any other state, or a body that
                                // is not JSON, leaves the activity open with the button enabled again.
                                if (state == 1) {
                                    handler.sendEmptyMessage(0);
                                } else {
                                    LogUtils.showCenterToast(CommentActivity.this, msg);
                                    comment_commit_bt.setEnabled(true);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtils.showCenterToast(CommentActivity.this, "评论失败，请稍后重试");
                                comment_commit_bt.setEnabled(true);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Network or server errors land here: the user sees a toast and may tap
                        // commit again.
                        LogUtils.showCenterToast(CommentActivity.this, "评论失败，请稍后重试");
                        comment_commit_bt.setEnabled(true);
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                }
        );
    }
}
