/*
 * Shows the signed-in user's learning record, a list of their posted comments that carry a video,
 * and opens the chosen video on tap. onCreate builds one list, hands it to the adapter and the
 * ListView, then calls getCommentList for page 1. getCommentList refills that list from the
 * server's reply and notifies the adapter. The list object is shared between the adapter and the
 * click handler, so it must stay the same instance rather than be replaced.
 */
package com.android.fanrui.charschool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.fanrui.charschool.R;
import com.android.fanrui.charschool.adapter.LearnRecordAdapter;
import com.android.fanrui.charschool.bean.LearnRecord;
import com.android.fanrui.charschool.http.ServicePort;
import com.android.fanrui.charschool.http.XUtilHttp;
import com.android.fanrui.charschool.util.DatasUtil;
import com.android.fanrui.charschool.util.DateUtil;
import com.android.fanrui.charschool.util.LogUtils;
import com.android.fanrui.charschool.util.MD5Utils;
import com.githang.statusbar.StatusBarCompat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 学习记录
 */
@ContentView(R.layout.activity_learn_rcord)
public class LearnRcordActivity extends BaseActivity {

    @ViewInject(R.id.learn_record_list_view)
    private ListView learn_record_list_view;

    /**
     * The adapter and onItemClick both read this one list, so a list position maps straight to the
     * record shown at that row.
     */
    private List<LearnRecord> learnRecordList;
    private LearnRecordAdapter learnRecordAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_b01422));

        learnRecordList = new ArrayList<>();
        learnRecordAdapter = new LearnRecordAdapter(this, learnRecordList);
        learn_record_list_view.setAdapter(learnRecordAdapter);
        // The tapped row's position indexes learnRecordList directly. This works because the
        // adapter was built on that same list, so the index and the row stay in step.
        learn_record_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(LearnRcordActivity.this, VideoShowActivity.class)
                        .putExtra("CUR_VIDEO_IMG", learnRecordList.get(position).getVideoImgUrl())
                        .putExtra("CUR_VIDEO", learnRecordList.get(position).getVideoUrl())
                );
            }
        });

        //获取用户发布的评论列表
        getCommentList(1);
    }

    @Event(type = View.OnClickListener.class, value = R.id.learn_record_back_bt)
    private void backClick(View view){
        finish();
    }

    /**
     * 获取用户发布的评论列表
     * @param currentPage
     */
    private void getCommentList(int currentPage){
        // The list is emptied before the request goes out, and the adapter is only told after a
        // successful reply. The rows drawn until then still come from the old contents.
        if(learnRecordList != null){
            learnRecordList.clear();
        }else{
            learnRecordList = new ArrayList<>();
        }

        String url = ServicePort.GET_COMMENTLIST_BYUSERID;
        XUtilHttp api = new XUtilHttp();
        RequestParams params = new RequestParams(url);
        // The same currentTime string goes into "time" and into the MD5 input joined with
        // XUtilHttp.APIKey, so the two body fields always describe the same moment.
        String currentTime = "" + System.currentTimeMillis();
        params.addBodyParameter("time", currentTime);
        params.addBodyParameter("Token", MD5Utils.toMd5(currentTime + XUtilHttp.APIKey));
        params.addBodyParameter("pageNum", currentPage + "");
        // Only one page of up to 10 records is asked for. onCreate always passes page 1, and each
        // call replaces the list rather than appending to it.
        params.addBodyParameter("pageSize", "10");
        // These values are read through DatasUtil under the same key names that the login screens
        // write to the "CharSchoolUser" preferences after a successful login.
        params.addBodyParameter("userId", DatasUtil.getUserInfoInt(this, "UserID") + "");
        params.addBodyParameter("phone", DatasUtil.getUserInfo(this, "Mobile"));
        params.addBodyParameter("password", "");
        params.addBodyParameter("logoPath", DatasUtil.getUserInfo(this, "Image"));
        params.addBodyParameter("name", DatasUtil.getUserInfo(this, "UserName"));

        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.showLogD("LearnRcordActivity result === " + result.toString());
                String responce = result.toString();
                if(!TextUtils.isEmpty(responce)){
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        // This endpoint uses lowercase keys ("state", "msg", "resultData"). The
                        // login endpoints read capitalised ones. A missing key throws
                        // JSONException, which the catch below absorbs, leaving the list empty.
                        int state = jsonObject.getInt("state");
                        jsonObject.getString("msg");

                        if(state == 1){
                            //获取成功
                            JSONArray resultData = jsonObject.getJSONArray("resultData");
                            if(resultData != null && resultData.length() > 0){
                                for(int ii = 0; ii < resultData.length(); ii ++){
                                    JSONObject object = resultData.getJSONObject(ii);
                                    LearnRecord learnRecord = new LearnRecord();
                                    String videoUrl = object.getString("commentVideo");
                                    // Records whose "commentVideo" is an empty string are skipped
                                    // entirely. For example, a three-item array in which one
                                    // comment has no video yields two rows.
                                    if(videoUrl.length() > 0){
                                        learnRecord.setId(object.getString("id"));
                                        learnRecord.setUrl(object.getString("ccVideoImg"));
                                        learnRecord.setName(object.getString("ccVideoName"));
                                        learnRecord.setContent(object.getString("comment"));
                                        // "createTime" is read as a string and parsed with
                                        // Long.valueOf, then formatted as yyyy-MM-dd HH:mm:ss. A
                                        // non-numeric value throws NumberFormatException, which is
                                        // not a JSONException and so is not caught here.
                                        learnRecord.setTime(DateUtil.getDateToString(
                                                Long.valueOf(object.getString("createTime")), "yyyy-MM-dd HH:mm:ss"));
                                        learnRecord.setPickNum(Integer.valueOf(object.getString("voteGoodNum")));
                                        learnRecord.setUnPickNum(Integer.valueOf(object.getString("voteBadNum")));

                                        if(object.getString("commentVideo").length() == 0){
                                            learnRecord.setVideoUrl("");
                                        }else {
                                            learnRecord.setVideoUrl(ServicePort.SERVER + object.getString("commentVideo"));
                                        }

                                        // Relative server paths are turned into full URLs by
                                        // prefixing ServicePort.SERVER. An empty image path stays
                                        // empty instead of becoming the bare server prefix.
                                        if(object.getString("commentVideoImg").length() == 0){
                                            learnRecord.setVideoImgUrl("");
                                        }else {
                                            learnRecord.setVideoImgUrl(ServicePort.SERVER + object.getString("commentVideoImg"));
                                        }
                                        learnRecordList.add(learnRecord);
                                    }
                                }
                            }
                            // This runs for any state-1 reply, including an empty "resultData". In
                            // that case the screen shows an empty list, because the list was
                            // already cleared. Other states leave the adapter un-notified.
                            learnRecordAdapter.notifyDataSetChanged();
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
