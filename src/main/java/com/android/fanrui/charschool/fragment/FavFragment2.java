/*
 * Lists the user's favourite news in pages of 10, fetched from GET_INFO_COLLECTIONLIST with a JSON
 * body and the stored Token, and removes several at once through CANCEL_INFO_COLLECTION.
 * FavActivity drives the delete mode through the ShowDelNewsLintener callbacks, which this
 * fragment registers after building its list. newsList is the data the adapter shows,
 * chooseNewsList collects the items the adapter reports as checked, and page tracks the page last
 * requested. Network replies act either directly in their callbacks or through handler messages 0
 * and 101.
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
import com.android.fanrui.charschool.activity.NewsDetailActivity;
import com.android.fanrui.charschool.adapter.FavNewsAdapter;
import com.android.fanrui.charschool.bean.News;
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
 * Favourite news tab, the news twin of FavFragment1: paged list with pull-down refresh and
 * pull-up load-more, multi-select delete driven by FavActivity. A row opens NewsDetailActivity.
 */
@ContentView(R.layout.fragment_fav_fragment2)
public class FavFragment2 extends BaseFragment implements FavActivity.ShowDelNewsLintener {

    /**
     * Pull-down resets this to 1 and pull-up increments it before sending, so it always names the
     * page in flight; failed() moves it back.
     */
    private int page = 1;
    @ViewInject(R.id.fav_fragment2_list)
    private PullToRefreshListView fav_fragment2_list;
    private FavNewsAdapter favNewsAdapter;
    /**
     * The adapter is built with this same object, so it is only changed in place, never
     * reassigned.
     */
    private List<News> newsList;
    /**
     * Filled and emptied by the adapter's check callbacks; after a confirmed delete its entries
     * are removed from newsList and it is cleared.
     */
    private List<News> chooseNewsList;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init runs before the fragment registers with FavActivity, so favNewsAdapter already
        // exists when showDelClick or showAllClick arrives.
        init();
        ((FavActivity) getActivity()).setShowDelNewsLintener(this);
    }

    private void init() {
        newsList = new ArrayList<>();
        chooseNewsList = new ArrayList<>();
        // The reply comes in a later callback, so favNewsAdapter is assigned below before
        // onSuccess uses it.
        getFavNewsList(1);
        favNewsAdapter = new FavNewsAdapter(getActivity(), newsList);
        fav_fragment2_list.setAdapter(favNewsAdapter);
        // BOTH turns on pull-down and pull-up, which reach the two OnRefreshListener2 methods set
        // below.
        fav_fragment2_list.setMode(PullToRefreshBase.Mode.BOTH);
        fav_fragment2_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // position includes the pull-to-refresh header row
                startActivity(new Intent(getActivity(), NewsDetailActivity.class)
                        .putExtra("CUR_NEWS", newsList.get(i - 1)));
            }
        });
        favNewsAdapter.setCheckListener(new FavNewsAdapter.CheckListener() {
            @Override
            public void checkClick(News news) {
                chooseNewsList.add(news);
            }

            @Override
            public void removeClick(News news) {
                // News does not override equals, so this removes by identity: only the exact
                // object the adapter reported.
                chooseNewsList.remove(news);
            }
        });
        fav_fragment2_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Page 1 makes the reply replace the list instead of appending to it.
                page = 1;
                getFavNewsList(page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                page++;
                getFavNewsList(page);
            }
        });
    }

    @Override
    public void showDelClick(boolean isShow) {
        // The adapter reads isShowDel when it draws a row, so notifying makes every row redraw in
        // the new mode.
        favNewsAdapter.isShowDel = isShow;
        favNewsAdapter.notifyDataSetChanged();
    }

    @Override
    public void showAllClick() {
        // Marks every loaded item checked and rebuilds chooseNewsList to match, which drops any
        // earlier picks; pages not yet loaded are not included.
        for (int i = 0; i < newsList.size(); i++) {
            newsList.get(i).setCheck(true);
        }
        chooseNewsList.clear();
        chooseNewsList.addAll(newsList);
        favNewsAdapter.notifyDataSetChanged();
    }

    @Override
    public void delClcik() {
        // Ids are joined with commas and the trailing comma is cut off, so items with ids 12 and
        // 40 give "12,40". The selection is not cleared here; that happens only after the server
        // confirms.
        if (chooseNewsList.size() > 0) {
            StringBuffer ids = new StringBuffer();
            for (News news : chooseNewsList) {
                ids.append(news.getId() + ",");
            }
            cancleInfoCollection(ids.substring(0, ids.length() - 1));
        } else {
            LogUtils.showCenterToast(getActivity(), "请选择要删除的记录");
        }
    }

    /**
     * 获取收藏的资讯，每页10条
     */
    private void getFavNewsList(final int page) {
        // The reply is parsed into listTemp first, so a JSONException partway through the array
        // leaves newsList untouched.
        final List<News> listTemp = new ArrayList<>();
        String url = ServicePort.GET_INFO_COLLECTIONLIST;
        JSONObject jsonObject = new JSONObject();
        try {
            // UserID and the Token below are read from the stored user data through DatasUtil.
            jsonObject.put("UserID", DatasUtil.getUserInfoInt(getActivity(), "UserID"));
            jsonObject.put("Page", page);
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
                LogUtils.showLogD("GET_INFO_COLLECTIONLIST onSuccess result === " + result);
                // An empty body is ignored without a toast; onFinished still stops the refresh
                // indicator.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // getInt and getString throw JSONException when a key is missing, and the
                        // catch below only logs it.
                        int state = jsonObject.getInt("State");
                        String msg = jsonObject.getString("Msg");
                        // State 1 is success, -1 goes to the re-login path in the handler, and any
                        // other value shows Msg and moves the page back.
                        if (state == 1) {
                            JSONArray lists = jsonObject.getJSONArray("ResultData");
                            for (int i = 0; i < lists.length(); i++) {
                                JSONObject item = lists.getJSONObject(i);
                                News news = new News();
                                news.setId(item.getInt("InfoID"));
                                news.setName(item.getString("Title"));
                                news.setUrl(item.getString("Image"));
                                news.setTime(item.getString("AddDate"));
                                listTemp.add(news);
                            }
                            // 第1页替换列表，之后的页追加
                            if (page == 1) {
                                newsList.clear();
                            }
                            // An empty first page leaves the list cleared and shows the no-data
                            // toast; an empty later page keeps the loaded rows and shows the
                            // no-more-data toast.
                            if (listTemp.size() > 0) {
                                newsList.addAll(listTemp);
                            } else {
                                LogUtils.showCenterToast(getActivity(), page > 1 ? "没有更多数据" : "没有数据");
                            }
                            favNewsAdapter.notifyDataSetChanged();
                        } else if (state == -1) {
                            handler.sendEmptyMessage(101);
                        } else {
                            LogUtils.showCenterToast(getActivity(), msg);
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
                // A transport failure moves the page back in the same way as a non-success State.
                failed(page);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // xUtils calls this after success, error or cancel, so the pull indicator is
                // released in every case.
                fav_fragment2_list.onRefreshComplete();
            }
        });
    }

    /** 上拉失败时页码退回，下次上拉再取这一页 */
    private void failed(int page) {
        // Page 1 is never moved back, so a failed first load or refresh leaves page at 1; a failed
        // page 3 sets it to 2.
        if (page > 1) {
            this.page = page - 1;
        }
    }

    /**
     * 取消收藏，infoIds 为逗号分隔的资讯id
     */
    private void cancleInfoCollection(String infoIds) {
        String url = ServicePort.CANCEL_INFO_COLLECTION;
        JSONObject jsonObject = new JSONObject();
        try {
            // IDStr carries the comma-joined News ids built in delClcik.
            jsonObject.put("IDStr", infoIds);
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
                LogUtils.showLogD("CANCEL_INFO_COLLECTION onSuccess result === " + result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int state = jsonObject.getInt("State");
                        String msg = jsonObject.getString("Msg");
                        if (state == 1) {
                            // The list is updated through handler message 0, which drops the
                            // selected items from newsList.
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
                // chooseNewsList is left as it is, so the same selection can be deleted again.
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
     * 0 removes the deleted entries, 101 sends the user back to login.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // removeAll compares with equals, which News leaves as identity, so only the exact
                // selected objects are removed.
                newsList.removeAll(chooseNewsList);
                chooseNewsList.clear();
                favNewsAdapter.notifyDataSetChanged();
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
