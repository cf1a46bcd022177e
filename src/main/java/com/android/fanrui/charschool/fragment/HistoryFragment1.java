/*
 * Lists the user's lesson viewing history in pages of 10 and deletes several entries at once, with
 * HistoryActivity driving the delete mode through ShowDelLessonLintener. Paging and deletion send
 * a form body signed with the current time and an MD5 of that time plus XUtilHttp.APIKey. Opening
 * a row uses the JSON-body GET_VIDEO_DETAILS call with the stored Token, and that reply uses
 * capitalised keys (State, Msg) where the history replies use lowercase ones. Tapping a row stores
 * it as curLesson, fills that same object with full details, then opens VideoPlayActivity from
 * handler message 1.
 */
package com.android.fanrui.charschool.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.fanrui.charschool.R;
import com.android.fanrui.charschool.activity.HistoryActivity;
import com.android.fanrui.charschool.activity.LoginPWDActivity;
import com.android.fanrui.charschool.activity.VideoPlayActivity;
import com.android.fanrui.charschool.adapter.HistoryLessonAdapter;
import com.android.fanrui.charschool.bean.Lesson;
import com.android.fanrui.charschool.http.ServicePort;
import com.android.fanrui.charschool.http.XUtilHttp;
import com.android.fanrui.charschool.util.DatasUtil;
import com.android.fanrui.charschool.util.DateUtil;
import com.android.fanrui.charschool.util.LogUtils;
import com.android.fanrui.charschool.util.MD5Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Lesson history tab (type 1). Paged list with pull-down refresh and pull-up load-more, and a
 * multi-select delete driven by HistoryActivity. A row opens VideoPlayActivity after
 * GET_VIDEO_DETAILS, as FavFragment1 does.
 */
@ContentView(R.layout.fragment_history_fragment1)
public class HistoryFragment1 extends BaseFragment implements HistoryActivity.ShowDelLessonLintener {

    /**
     * Pull-down resets this to 1 and pull-up increments it before sending, so it names the page in
     * flight; failed() moves it back.
     */
    private int page = 1;
    /**
     * The tapped lesson is the same object held in lessonList, so getVideoDetails updates the list
     * row itself.
     */
    private Lesson curLesson;
    /**
     * Holds the raw list position, which counts the header row, so the first lesson is stored as
     * 1, not 0.
     */
    private int curLessonIndex;
    @ViewInject(R.id.history_fragment1_list)
    private PullToRefreshListView history_fragment1_list;
    private HistoryLessonAdapter historyLessonAdapter;
    /**
     * The adapter is built with this same object, so it is only changed in place.
     */
    private List<Lesson> lessonList;
    /**
     * Filled and emptied by the adapter's check callbacks; after a confirmed delete its entries
     * leave lessonList and it is cleared.
     */
    private List<Lesson> chooseLessonList;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init runs before the fragment registers with HistoryActivity, so historyLessonAdapter
        // exists when the delete-mode callbacks arrive.
        init();
        ((HistoryActivity) getActivity()).setShowDelLessonLintener(this);
    }

    private void init() {
        lessonList = new ArrayList<>();
        chooseLessonList = new ArrayList<>();
        // The reply comes in a later callback, so historyLessonAdapter is assigned below before
        // onSuccess uses it.
        getHistoryList(1);
        historyLessonAdapter = new HistoryLessonAdapter(getActivity(), lessonList);
        history_fragment1_list.setAdapter(historyLessonAdapter);
        history_fragment1_list.setMode(PullToRefreshBase.Mode.BOTH);
        history_fragment1_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // position includes the pull-to-refresh header row
                curLesson = lessonList.get(i - 1);
                curLessonIndex = i;
                // Each tap starts a new request and moves curLesson; onSuccess compares the
                // requested videoID with curLesson so that replies for earlier taps are dropped.
                getVideoDetails(curLesson.getId(), DatasUtil.getUserInfoInt(getActivity(), "UserID"));
            }
        });
        historyLessonAdapter.setCheckListener(new HistoryLessonAdapter.CheckListener() {
            @Override
            public void checkClick(Lesson lesson) {
                chooseLessonList.add(lesson);
            }

            @Override
            public void removeClick(Lesson lesson) {
                // Lesson does not override equals, so this removes the exact object the adapter
                // reported.
                chooseLessonList.remove(lesson);
            }
        });
        history_fragment1_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Page 1 makes the reply replace the list instead of appending to it.
                page = 1;
                getHistoryList(page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incremented before sending; a failed load moves it back in failed().
                page++;
                getHistoryList(page);
            }
        });
    }

    @Override
    public void showDelClick(boolean isShow) {
        // The adapter reads isShowDel when it draws a row, so notifying redraws every row in the
        // new mode.
        historyLessonAdapter.isShowDel = isShow;
        historyLessonAdapter.notifyDataSetChanged();
    }

    @Override
    public void showAllClick() {
        // Marks every loaded lesson checked and rebuilds chooseLessonList to match, which drops
        // any earlier picks; pages not yet loaded are not included.
        for (int i = 0; i < lessonList.size(); i++) {
            lessonList.get(i).setCheck(true);
        }
        chooseLessonList.clear();
        chooseLessonList.addAll(lessonList);
        historyLessonAdapter.notifyDataSetChanged();
    }

    @Override
    public void delClcik() {
        // Deletion sends localId, the history record id, not the lesson id: records 5 and 9 give
        // "5,9". The selection stays until the server confirms.
        if (chooseLessonList.size() > 0) {
            StringBuffer localIds = new StringBuffer();
            for (Lesson lesson : chooseLessonList) {
                localIds.append(lesson.getLocalId() + ",");
            }
            delHistory(localIds.substring(0, localIds.length() - 1));
        } else {
            LogUtils.showCenterToast(getActivity(), "请选择要删除的记录");
        }
    }

    /**
     * 观看历史（课程），与 VideoPlayActivity.getVideoHistory 相同的表单参数，每页10条
     */
    private void getHistoryList(final int page) {
        // The reply is parsed into listTemp first, so a JSONException partway through the array
        // leaves lessonList untouched.
        final List<Lesson> listTemp = new ArrayList<>();
        XUtilHttp api = new XUtilHttp();
        RequestParams params = new RequestParams(ServicePort.GET_INFO_VIDEO_HISTORYLIST);
        // The same millisecond timestamp is sent as time and hashed with APIKey into Token, so
        // both must come from this one value.
        String currentTime = System.currentTimeMillis() + "";
        params.addBodyParameter("time", currentTime);
        params.addBodyParameter("Token", MD5Utils.toMd5(currentTime + XUtilHttp.APIKey));
        params.addBodyParameter("pageNum", page + "");
        params.addBodyParameter("pageSize", "10");
        params.addBodyParameter("userId", DatasUtil.getUserInfoInt(getActivity(), "UserID") + "");
        params.addBodyParameter("phone", DatasUtil.getUserInfo(getActivity(), "Mobile"));
        params.addBodyParameter("password", "");
        params.addBodyParameter("logoPath", DatasUtil.getUserInfo(getActivity(), "Image"));
        params.addBodyParameter("name", DatasUtil.getUserInfo(getActivity(), "UserName"));
        params.addBodyParameter("type", "1");
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.showLogD("GET_INFO_VIDEO_HISTORYLIST onSuccess result === " + result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // This endpoint answers with lowercase keys (state, msg, resultData),
                        // unlike the JSON-body endpoints.
                        int state = jsonObject.getInt("state");
                        String msg = jsonObject.getString("msg");
                        if (state == 1) {
                            JSONArray lists = jsonObject.getJSONArray("resultData");
                            for (int i = 0; i < lists.length(); i++) {
                                JSONObject item = lists.getJSONObject(i);
                                Lesson lesson = new Lesson();
                                // The record's id becomes localId, which deletion uses, and
                                // infoVideoId becomes the lesson id that getVideoDetails sends.
                                lesson.setLocalId(item.getInt("id"));
                                lesson.setId(item.getString("infoVideoId"));
                                lesson.setName(item.getString("title"));
                                lesson.setCCVideoId(item.getString("ccVideoId"));
                                lesson.setUrl(item.getString("image"));
                                // createDate is read as a string of epoch milliseconds and
                                // formatted as yyyy-MM-dd HH:mm:ss for display.
                                lesson.setTime(DateUtil.getDateToString(Long.valueOf(item.getString("createDate")), "yyyy-MM-dd HH:mm:ss"));
                                listTemp.add(lesson);
                            }
                            // 第1页替换列表，之后的页追加
                            if (page == 1) {
                                lessonList.clear();
                            }
                            if (listTemp.size() > 0) {
                                lessonList.addAll(listTemp);
                            } else {
                                // An empty first page leaves the list cleared with the no-data
                                // toast; an empty later page keeps the loaded rows.
                                LogUtils.showCenterToast(getActivity(), page > 1 ? "没有更多数据" : "没有数据");
                            }
                            historyLessonAdapter.notifyDataSetChanged();
                        } else if (state == -1) {
                            handler.sendEmptyMessage(101);
                        } else {
                            LogUtils.showCenterToast(getActivity(), msg);
                            // Non-success states other than -1 move the page back so the next
                            // pull-up asks for the same page again.
                            failed(page);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.showLogI("onError result === " + ex.getMessage());
                LogUtils.showCenterToast(getActivity(), "加载失败，请稍后重试");
                // A transport failure moves the page back in the same way as a non-success state.
                failed(page);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // xUtils calls this after success, error or cancel, so the pull indicator is
                // released in every case.
                history_fragment1_list.onRefreshComplete();
            }
        });
    }

    /** 上拉失败时页码退回，下次上拉再取这一页 */
    private void failed(int page) {
        // Page 1 is never moved back; a failed page 3 sets page to 2.
        if (page > 1) {
            this.page = page - 1;
        }
    }

    /**
     * 删除观看历史，ids 为逗号分隔的历史记录id
     */
    private void delHistory(String ids) {
        XUtilHttp api = new XUtilHttp();
        RequestParams params = new RequestParams(ServicePort.DEL_INFO_VIDEO_HISTORY);
        String currentTime = System.currentTimeMillis() + "";
        params.addBodyParameter("time", currentTime);
        params.addBodyParameter("Token", MD5Utils.toMd5(currentTime + XUtilHttp.APIKey));
        // ids is the comma-joined localId string built in delClcik.
        params.addBodyParameter("ids", ids);
        params.addBodyParameter("userId", DatasUtil.getUserInfoInt(getActivity(), "UserID") + "");
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.showLogD("DEL_INFO_VIDEO_HISTORY onSuccess result === " + result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int state = jsonObject.getInt("state");
                        String msg = jsonObject.getString("msg");
                        if (state == 1) {
                            // The list is updated through handler message 0, which drops the
                            // selected lessons from lessonList.
                            handler.sendEmptyMessage(0);
                        } else if (state == -1) {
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
                // chooseLessonList is left as it is, so the same selection can be deleted again.
                LogUtils.showCenterToast(getActivity(), "删除失败，请稍后重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Fetches full details for curLesson. On success, message 1 opens the player.
     */
    private void getVideoDetails(final String videoID, int userId) {
        // The reply overwrites only the detail fields, so the localId and time from the history
        // row stay on curLesson.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("VideoID", videoID);
            jsonObject.put("UserID", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String JsonData = jsonObject.toString();
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(ServicePort.GET_VIDEO_DETAILS, JsonData, DatasUtil.getUserInfo(getActivity(), "Token"));
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.showLogD("GET_VIDEO_DETAILS onSuccess result === " + result);
                // the reply for a row tapped before the last one is dropped
                if (!videoID.equals(curLesson.getId())) {
                    return;
                }
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int state = jsonObject.getInt("State");
                        String msg = jsonObject.getString("Msg");
                        if (state == 1) {
                            JSONObject resultData = jsonObject.getJSONObject("ResultData");
                            // These writes land on the object held in lessonList, so the row shows
                            // the new title and image the next time it is drawn.
                            curLesson.setCCVideoId(resultData.getString("CCVideoID"));
                            curLesson.setName(resultData.getString("Title"));
                            curLesson.setEpisodes(resultData.getString("Episodes"));
                            curLesson.setUrl(resultData.getString("Image"));
                            curLesson.setPlayNum(resultData.getInt("BrowseNum"));
                            curLesson.setFavNum(resultData.getInt("Likes"));
                            curLesson.setIsCollection(resultData.getInt("IsCollection"));
                            // Any nonzero IsVip counts as needing VIP.
                            curLesson.setNeedVip(resultData.getInt("IsVip") != 0);
                            // The player is opened through the handler, which reads curLesson as
                            // it is when the message is handled.
                            handler.sendEmptyMessage(1);
                        } else if (state == -1) {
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
                LogUtils.showCenterToast(getActivity(), "加载失败，请稍后重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 0 removes the deleted entries, 1 opens the player for curLesson, 101 sends the user back to
     * login.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // removeAll compares with equals, which Lesson leaves as identity, so only the
                // exact selected objects are removed.
                lessonList.removeAll(chooseLessonList);
                chooseLessonList.clear();
                historyLessonAdapter.notifyDataSetChanged();
            } else if (msg.what == 1) {
                // The lesson travels as a Serializable extra, together with a source tag and the
                // header-inclusive position stored on tap.
                startActivity(new Intent(getActivity(), VideoPlayActivity.class)
                        .putExtra("CUR_VIDEO", curLesson)
                        .putExtra("Video_From", "HistoryFragment1")
                        .putExtra("Video_Index", curLessonIndex));
            } else if (msg.what == 101) {
                LogUtils.showCenterToast(getActivity(), "账号被其他设备占用，请重新登录，非本人操作，请及时修改密码");
                // startActivity does not finish this screen, and the stored user data is wiped
                // after the login screen is started.
                startActivity(new Intent(getActivity(), LoginPWDActivity.class));
                DatasUtil.cleanUserData(getActivity());
            }
        }
    };
}
