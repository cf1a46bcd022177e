/*
 * Shows the signed-in user's news viewing history in a pull-to-refresh list, and lets the hosting
 * HistoryActivity switch delete mode, select all rows and delete the checked rows. getHistoryList
 * posts a signed form request for one page of ten. Page one replaces newsList, later pages append,
 * and failed steps the page counter back after a failed pull-up. Checkbox callbacks from
 * HistoryNewsAdapter keep chooseNewsList in step. delClcik joins the checked rows' local ids into
 * delHistory, and on success the handler removes those rows from the list. A state of -1 from
 * either request goes through the handler to the login screen and clears the stored user data.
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
import com.android.fanrui.charschool.activity.NewsDetailActivity;
import com.android.fanrui.charschool.adapter.HistoryNewsAdapter;
import com.android.fanrui.charschool.bean.News;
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
 * News history tab (type 2), the news twin of HistoryFragment1. A row opens NewsDetailActivity.
 */
@ContentView(R.layout.fragment_history_fragment2)
public class HistoryFragment2 extends BaseFragment implements HistoryActivity.ShowDelNewsLintener {

    /**
     * Last page number requested. Pull down resets it to 1, pull up raises it before the request,
     * and failed lowers it again when that request fails.
     */
    private int page = 1;
    @ViewInject(R.id.history_fragment2_list)
    private PullToRefreshListView history_fragment2_list;
    /**
     * Rows are changed in place in newsList, and every change is followed by notifyDataSetChanged
     * on this adapter.
     */
    private HistoryNewsAdapter historyNewsAdapter;
    private List<News> newsList;
    /**
     * Rows the user has checked for deletion. checkClick appends without a duplicate check,
     * showAllClick replaces the whole list, and a successful delete empties it.
     */
    private List<News> chooseNewsList;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init has to run before the fragment registers as the listener, because showDelClick and
        // showAllClick use historyNewsAdapter and the lists that init creates. The cast requires
        // the host activity to be HistoryActivity.
        init();
        ((HistoryActivity) getActivity()).setShowDelNewsLintener(this);
    }

    private void init() {
        newsList = new ArrayList<>();
        chooseNewsList = new ArrayList<>();
        // The result comes back through a callback, so the adapter created on the next lines
        // already exists when onSuccess calls notifyDataSetChanged.
        getHistoryList(1);
        historyNewsAdapter = new HistoryNewsAdapter(getActivity(), newsList);
        history_fragment2_list.setAdapter(historyNewsAdapter);
        // BOTH turns on pull-down (reload page one) and pull-up (next page).
        history_fragment2_list.setMode(PullToRefreshBase.Mode.BOTH);
        history_fragment2_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // position includes the pull-to-refresh header row
                startActivity(new Intent(getActivity(), NewsDetailActivity.class)
                        .putExtra("CUR_NEWS", newsList.get(i - 1)));
            }
        });
        // Keeps chooseNewsList in step with the row checkboxes the adapter draws.
        historyNewsAdapter.setCheckListener(new HistoryNewsAdapter.CheckListener() {
            @Override
            public void checkClick(News news) {
                chooseNewsList.add(news);
            }

            @Override
            public void removeClick(News news) {
                chooseNewsList.remove(news);
            }
        });
        history_fragment2_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to 1 makes the next pull-up ask for page 2 again.
                page = 1;
                getHistoryList(page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Raised before the request. If page 3 fails, failed sets page back to 2, so the
                // next pull-up asks for page 3 again.
                page++;
                getHistoryList(page);
            }
        });
    }

    @Override
    public void showDelClick(boolean isShow) {
        // The adapter reads isShowDel when it redraws, so the redraw on the next line is what
        // shows or hides the delete controls.
        historyNewsAdapter.isShowDel = isShow;
        historyNewsAdapter.notifyDataSetChanged();
    }

    @Override
    public void showAllClick() {
        // Only rows already loaded are marked, not pages that have not been fetched.
        for (int i = 0; i < newsList.size(); i++) {
            newsList.get(i).setCheck(true);
        }
        // Clearing first means rows that were checked one by one earlier are not added a second
        // time.
        chooseNewsList.clear();
        chooseNewsList.addAll(newsList);
        historyNewsAdapter.notifyDataSetChanged();
    }

    @Override
    public void delClcik() {
        // With nothing checked, no request is sent and only a toast appears.
        if (chooseNewsList.size() > 0) {
            StringBuffer localIds = new StringBuffer();
            for (News news : chooseNewsList) {
                localIds.append(news.getLocalId() + ",");
            }
            // Drops the trailing comma: local ids 5 and 9 build "5,9," and send "5,9". The size
            // check guarantees there is at least one comma to drop.
            delHistory(localIds.substring(0, localIds.length() - 1));
        } else {
            LogUtils.showCenterToast(getActivity(), "请选择要删除的记录");
        }
    }

    /**
     * 观看历史（资讯），表单参数同 HistoryFragment1，type 为 2
     */
    private void getHistoryList(final int page) {
        // Rows are parsed into a temporary list first, so a JSONException partway through the
        // array leaves newsList untouched.
        final List<News> listTemp = new ArrayList<>();
        XUtilHttp api = new XUtilHttp();
        RequestParams params = new RequestParams(ServicePort.GET_INFO_VIDEO_HISTORYLIST);
        // The timestamp in milliseconds is sent as time, and Token is the MD5 of that same string
        // followed by XUtilHttp.APIKey. delHistory signs its request the same way.
        String currentTime = System.currentTimeMillis() + "";
        params.addBodyParameter("time", currentTime);
        params.addBodyParameter("Token", MD5Utils.toMd5(currentTime + XUtilHttp.APIKey));
        params.addBodyParameter("pageNum", page + "");
        params.addBodyParameter("pageSize", "10");
        // Identity fields come from the stored user info, not from a login token header as in the
        // JSON interface.
        params.addBodyParameter("userId", DatasUtil.getUserInfoInt(getActivity(), "UserID") + "");
        params.addBodyParameter("phone", DatasUtil.getUserInfo(getActivity(), "Mobile"));
        params.addBodyParameter("password", "");
        params.addBodyParameter("logoPath", DatasUtil.getUserInfo(getActivity(), "Image"));
        params.addBodyParameter("name", DatasUtil.getUserInfo(getActivity(), "UserName"));
        params.addBodyParameter("type", "2");
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.showLogD("GET_INFO_VIDEO_HISTORYLIST onSuccess result === " + result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // These form endpoints reply with lowercase state, msg and resultData
                        // keys, while the JSON interface used by MessageFragment1 uses capitalised
                        // ones.
                        int state = jsonObject.getInt("state");
                        String msg = jsonObject.getString("msg");
                        if (state == 1) {
                            JSONArray lists = jsonObject.getJSONArray("resultData");
                            for (int i = 0; i < lists.length(); i++) {
                                JSONObject item = lists.getJSONObject(i);
                                News news = new News();
                                // localId is the history record id used when deleting. id is the
                                // infoVideoId of the news item itself.
                                news.setLocalId(item.getInt("id"));
                                news.setId(item.getInt("infoVideoId"));
                                news.setName(item.getString("title"));
                                news.setUrl(item.getString("image"));
                                // createDate comes back as epoch milliseconds in a string and is
                                // formatted to a date and time for display.
                                news.setTime(DateUtil.getDateToString(Long.valueOf(item.getString("createDate")), "yyyy-MM-dd HH:mm:ss"));
                                listTemp.add(news);
                            }
                            // 第1页替换列表，之后的页追加
                            if (page == 1) {
                                newsList.clear();
                            }
                            if (listTemp.size() > 0) {
                                newsList.addAll(listTemp);
                            } else {
                                // An empty page leaves the list as it is and only shows a toast,
                                // worded differently for the first page and later pages.
                                LogUtils.showCenterToast(getActivity(), page > 1 ? "没有更多数据" : "没有数据");
                            }
                            historyNewsAdapter.notifyDataSetChanged();
                        } else if (state == -1) {
                            // A state of -1 is handled in the handler, which sends the user back
                            // to login.
                            handler.sendEmptyMessage(101);
                        } else {
                            LogUtils.showCenterToast(getActivity(), msg);
                            // Any other state shows the server's msg and rolls a pull-up back.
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
                // A network failure also rolls the page back, so the same page can be asked for
                // again.
                failed(page);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancel, so the refresh indicator always
                // stops.
                history_fragment2_list.onRefreshComplete();
            }
        });
    }

    /** 上拉失败时页码退回，下次上拉再取这一页 */
    private void failed(int page) {
        // Page one is never rolled back, so the counter never drops below 1. For example, a failed
        // page 2 sets it back to 1.
        if (page > 1) {
            // The parameter shadows the field. this.page is the counter used by later pulls.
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
                            // Success removes the rows through the handler, which deletes
                            // chooseNewsList's entries from newsList.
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
                // On failure chooseNewsList is kept, so the user can try deleting again with the
                // same selection.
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
            // removeAll takes out every newsList entry equal to a checked one, and then the
            // selection is emptied so a later delete starts from nothing.
            if (msg.what == 0) {
                newsList.removeAll(chooseNewsList);
                chooseNewsList.clear();
                historyNewsAdapter.notifyDataSetChanged();
            } else if (msg.what == 101) {
                LogUtils.showCenterToast(getActivity(), "账号被其他设备占用，请重新登录，非本人操作，请及时修改密码");
                // The login screen is started first, and then the stored user data is cleared.
                startActivity(new Intent(getActivity(), LoginPWDActivity.class));
                DatasUtil.cleanUserData(getActivity());
            }
        }
    };
}
