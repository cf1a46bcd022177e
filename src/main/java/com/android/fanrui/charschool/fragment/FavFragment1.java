/*
 * Shows the user's favourite videos in a pull-to-refresh list, fetched from the server ten per
 * page, and carries out the host activity's delete-mode, check-all and delete commands on it.
 * Tapping a row requests that video's details and, once they arrive, opens the player. The three
 * requests answer through callbacks. Results that change the list or the screen go to the handler
 * as message codes: 0 removes the deleted lessons, 1 opens the player, and 101 (server State -1)
 * clears the user data and opens the login screen. lessonList is the adapter's backing list, and
 * chooseLessonList holds the checked lessons that the delete request and message 0 act on.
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
import com.android.fanrui.charschool.activity.FavActivity;
import com.android.fanrui.charschool.activity.LoginPWDActivity;
import com.android.fanrui.charschool.activity.VideoPlayActivity;
import com.android.fanrui.charschool.adapter.FavLessonAdapter;
import com.android.fanrui.charschool.bean.Lesson;
import com.android.fanrui.charschool.http.ServicePort;
import com.android.fanrui.charschool.http.XUtilHttp;
import com.android.fanrui.charschool.util.DatasUtil;
import com.android.fanrui.charschool.util.LogUtils;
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
 * FavActivity drives delete mode through the three ShowDelLessonLintener methods once
 * onViewCreated registers this fragment with it.
 */
@ContentView(R.layout.fragment_fav_fragment1)
public class FavFragment1 extends BaseFragment implements FavActivity.ShowDelLessonLintener {

    /**
     * The 1-based number of the last page asked for. Pull-down resets it to 1, pull-up raises it,
     * and failed() steps it back.
     */
    private int page = 1;
    private Lesson curLesson;
    /**
     * Holds the raw ListView position, which is one more than the lesson's index in lessonList.
     * Tapping the first lesson stores 1 here, and that value is sent to the player as Video_Index.
     */
    private int curLessonIndex;
    @ViewInject(R.id.fav_fragment1_list)
    private PullToRefreshListView fav_fragment1_list;
    /**
     * Built over lessonList itself, so every change to that list must be followed by
     * notifyDataSetChanged for the rows to match.
     */
    private FavLessonAdapter favLessonAdapter;
    private List<Lesson> lessonList;
    /**
     * The lessons checked for deletion. The adapter's check callbacks fill it, showAllClick
     * replaces it, and message 0 empties it after a delete succeeds.
     */
    private List<Lesson> chooseLessonList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init runs before the fragment registers with FavActivity, so the adapter exists before
        // the activity can call showDelClick, showAllClick or delClcik.
        init();
        ((FavActivity) getActivity()).setShowDelLessonLintener(this);
    }

    private void init() {
        lessonList = new ArrayList<>();
        chooseLessonList = new ArrayList<>();
        getFavVideoList(1);
        favLessonAdapter = new FavLessonAdapter(getActivity(), lessonList);
        fav_fragment1_list.setAdapter(favLessonAdapter);
        // BOTH turns on pull-down, which reloads page 1, and pull-up, which loads the next page.
        fav_fragment1_list.setMode(PullToRefreshBase.Mode.BOTH);
        fav_fragment1_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // position includes the pull-to-refresh header row
                curLesson = lessonList.get(i - 1);
                curLessonIndex = i;
                LogUtils.showLogD("VideoList_Click：" + curLessonIndex);
                getVideoDetails(curLesson.getId(), DatasUtil.getUserInfoInt(getActivity(), "UserID"));
            }
        });
        favLessonAdapter.setCheckListener(new FavLessonAdapter.CheckListener() {
            @Override
            public void checkClick(Lesson lesson) {
                // A lesson checked here is removed again by object match when it is unchecked.
                chooseLessonList.add(lesson);
            }

            @Override
            public void removeClick(Lesson lesson) {
                chooseLessonList.remove(lesson);
            }
        });
        fav_fragment1_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                getFavVideoList(page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The field is advanced before the request, so the next pull-up asks for the
                // following page; a failed request takes it back.
                page++;
                getFavVideoList(page);
            }
        });
    }

    @Override
    public void showDelClick(boolean isShow) {
        // Only the adapter's flag changes here. Redrawing the list then shows or hides the delete
        // check boxes.
        favLessonAdapter.isShowDel = isShow;
        favLessonAdapter.notifyDataSetChanged();
    }

    @Override
    public void showAllClick() {
        for (int i = 0; i < lessonList.size(); i++) {
            lessonList.get(i).setCheck(true);
        }
        // The list is cleared before copying so that lessons checked earlier by hand are not held
        // twice.
        chooseLessonList.clear();
        chooseLessonList.addAll(lessonList);
        favLessonAdapter.notifyDataSetChanged();
    }

    @Override
    public void delClcik() {
        if (chooseLessonList.size() > 0) {
            // Ids are joined with a trailing comma that substring then drops. Lessons 12 and 34
            // give "12,34," and are sent as "12,34".
            StringBuffer ids=new StringBuffer();
            for (Lesson lesson : chooseLessonList){
                ids.append(lesson.getId()+",");
            }
            cancleVideoCollection(ids.substring(0,ids.length()-1));
        } else {
            LogUtils.showCenterToast(getActivity(), "请选择要删除的记录");
        }
    }

    /**
     * The callbacks read this page argument, not the field. If a pull-up moves the field from 2 to
     * 3, this call's reply is handled as page 3 even if the field changes before it arrives.
     */
    private void getFavVideoList(int page) {
        final List<Lesson> listTemp = new ArrayList<>();
        String url = ServicePort.GET_VIDEO_COLLECTIONLIST;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("UserID", DatasUtil.getUserInfoInt(getActivity(), "UserID"));
            jsonObject.put("Page", page);
            // NumPerPage is fixed at 10, so page n asks for items 10(n−1)+1 through 10n.
            jsonObject.put("NumPerPage", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String JsonData = jsonObject.toString();
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(url, JsonData, DatasUtil.getUserInfo(getActivity(), "Token"));
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.showLogD("GET_VIDEO_COLLECTIONLIST onSuccess result === " + result.toString());
                String responce = result.toString();
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        int state = jsonObject.getInt("State");
                        String msg = jsonObject.getString("Msg");
                        if (state == 1) {
                            JSONArray lists = jsonObject.getJSONArray("ResultData");
                            // An empty ResultData empties the list and shows "no data" on page 1,
                            // and shows "no more data" on later pages.
                            if (lists.length() > 0) {
                                for (int i = 0; i < lists.length(); i++) {
                                    JSONObject item = lists.getJSONObject(i);
                                    Lesson lesson = new Lesson();
                                    lesson.setId(item.getString("VideoID"));
                                    lesson.setName(item.getString("Title"));
                                    lesson.setUrl(item.getString("Image"));
                                    lesson.setTime(item.getString("AddDate"));
                                    listTemp.add(lesson);
                                }
                                // Page 1 replaces the whole list, while later pages append to what
                                // is already shown.
                                if (page == 1) {
                                    lessonList.clear();
                                    if (listTemp.size() == 0) {
                                        LogUtils.showCenterToast(getActivity(), "没有数据");
                                    } else if (listTemp.size() > 0) {
                                        lessonList.addAll(listTemp);
                                        favLessonAdapter.notifyDataSetChanged();
                                    }
                                } else if (page > 1) {
                                    if (listTemp.size() == 0) {
                                        LogUtils.showCenterToast(getActivity(), "没有更多数据");
                                    } else if (listTemp.size() > 0) {
                                        lessonList.addAll(listTemp);
                                        favLessonAdapter.notifyDataSetChanged();
                                    }
                                }
                            } else {
                                if (page > 1) {
                                    LogUtils.showCenterToast(getActivity(), "没有更多数据");
                                } else {
                                    lessonList.clear();
                                    favLessonAdapter.notifyDataSetChanged();
                                    LogUtils.showCenterToast(getActivity(), "没有数据");
                                }
                            }
                        } else if (state == -1) {
                            // State -1 is handed to the handler, which sends the user to log in
                            // again. The page counter is not stepped back here.
                            handler.sendEmptyMessage(101);
                        } else {
                            LogUtils.showCenterToast(getActivity(), msg);
                            // Any other State counts as a failure, so a pull-up's page is given
                            // back as it is in onError.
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
                failed(page);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Ends the refresh indicator after every answer, whether or not it succeeded.
                fav_fragment1_list.onRefreshComplete();
            }
        });
    }

    /** A failed pull-up leaves the page counter where it was, so the next pull-up asks for the same page. */
    private void failed(int page) {
        // Only pages above 1 are stepped back. If a request for page 3 fails, the field returns to
        // 2, and the next pull-up asks for 3 again. A failed page 1 leaves the field at 1.
        if (page > 1) {
            this.page = page - 1;
        }
    }

    /**
     * videoID is the comma-joined id string from delClcik, sent as IDStr so that one request
     * removes every checked lesson.
     */
    private void cancleVideoCollection(String videoID) {
        String url = ServicePort.CANCEL_VIDEO_COLLECTION;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("IDStr", videoID);
            jsonObject.put("UserID", DatasUtil.getUserInfoInt(getActivity(), "UserID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String JsonData = jsonObject.toString();
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(url, JsonData, DatasUtil.getUserInfo(getActivity(), "Token"));
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.showLogD("CANCEL_VIDEO_COLLECTION onSuccess result === " + result.toString());
                String responce = result.toString();
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        int state = jsonObject.getInt("State");
                        String msg = jsonObject.getString("Msg");
                        if (state == 1) {
                            // A successful delete is finished by the handler, which drops the
                            // checked lessons from the list.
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
     * Fetches full details for curLesson. On success, message 1 opens the player; the reply for a
     * row tapped before the last one is dropped.
     */
    private void getVideoDetails(final String videoID, int userId) {
        String url = ServicePort.GET_VIDEO_DETAILS;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("VideoID", videoID);
            jsonObject.put("UserID", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String JsonData = jsonObject.toString();
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(url, JsonData, DatasUtil.getUserInfo(getActivity(), "Token"));
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.showLogD("GET_VIDEO_DETAILS onSuccess result === " + result.toString());
                // videoID is the id this request was made for. curLesson has been replaced if
                // another row was tapped since, so the ids differ and the reply is ignored.
                if (!videoID.equals(curLesson.getId())) {
                    return;
                }
                String responce = result.toString();
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        int state = jsonObject.getInt("State");
                        String msg = jsonObject.getString("Msg");
                        if (state == 1) {
                            JSONObject resultData = jsonObject.getJSONObject("ResultData");
                            // The details are written onto the same Lesson object that is in
                            // lessonList, so the row's shown title and image take the new values
                            // too.
                            curLesson.setCCVideoId(resultData.getString("CCVideoID"));
                            curLesson.setName(resultData.getString("Title"));
                            curLesson.setEpisodes(resultData.getString("Episodes"));
                            curLesson.setUrl(resultData.getString("Image"));
                            curLesson.setPlayNum(resultData.getInt("BrowseNum"));
                            curLesson.setFavNum(resultData.getInt("Likes"));
                            curLesson.setIsCollection(resultData.getInt("IsCollection"));
                            // Any IsVip value other than 0 marks the video as needing VIP.
                            if (resultData.getInt("IsVip") == 0) {
                                curLesson.setNeedVip(false);
                            } else {
                                curLesson.setNeedVip(true);
                            }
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
     * The handler carries the three message codes: 0 after a delete succeeds, 1 after curLesson's
     * details are loaded, and 101 when the server answers State -1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // removeAll matches by Lesson.equals, taking out every lesson that equals one in
                // the checked list, and the checked list is then emptied so a later delete starts
                // fresh.
                lessonList.removeAll(chooseLessonList);
                chooseLessonList.clear();
                favLessonAdapter.notifyDataSetChanged();
            } else if (msg.what == 1) {
                // curLesson goes to the player with its fetched details, together with this
                // fragment's name and the raw list position.
                startActivity(new Intent(getActivity(), VideoPlayActivity.class)
                        .putExtra("CUR_VIDEO", curLesson)
                        .putExtra("Video_From", "FavFragment1")
                        .putExtra("Video_Index", curLessonIndex));
            } else if (msg.what == 101) {
                // session taken over by another device
                LogUtils.showCenterToast(getActivity(), "账号被其他设备占用，请重新登录，非本人操作，请及时修改密码");
                // The login screen is started first, and the stored user data is cleared after it.
                startActivity(new Intent(getActivity(), LoginPWDActivity.class));
                DatasUtil.cleanUserData(getActivity());
            }
        }
    };
}
