/*
 * Loads the user's messages of one type into a pull-to-refresh list, ten per page, and opens
 * MessageDesActivity for a tapped row. getMessage builds a JSON body with UserID, Page, NumPerPage
 * and Type, and sends it through XUtilHttp.getParam with the stored login Token as a header. It
 * parses the State, Msg and ResultData reply into Message beans. Page one replaces messageList,
 * later pages append, and failed rolls the page counter back after a failed pull-up. Subclasses
 * change only the protected type field, in their constructors, so it is set before onViewCreated
 * sends the first request.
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
import com.android.fanrui.charschool.activity.LoginPWDActivity;
import com.android.fanrui.charschool.activity.MessageDesActivity;
import com.android.fanrui.charschool.adapter.MessageAdapter1;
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
 * First message tab: the user's messages of Type 1, paged like MessageActivity2 (ten per request,
 * pull down reloads page one, pull up appends). MessageFragment2 and 3 reuse it with Type 2 and 3.
 */
@ContentView(R.layout.fragment_message)
public class MessageFragment1 extends BaseFragment {

    /**
     * 消息类型，子类改为 2、3
     */
    protected int type = 1;

    @ViewInject(R.id.message_fragment_listview)
    private PullToRefreshListView message_fragment_listview;

    private MessageAdapter1 messageAdapter1;
    /**
     * Rows are changed in place in this list, and each change is followed by notifyDataSetChanged
     * on messageAdapter1.
     */
    private List<com.android.fanrui.charschool.bean.Message> messageList;

    /**
     * Last page requested. It is reset to 1 by pull down, raised before each pull-up, and lowered
     * again by failed.
     */
    private int page = 1;

    /**
     * Handles only what 101: a toast, the login screen, and then clearing the stored user data.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 101) {
                LogUtils.showCenterToast(getActivity(), "账号被其他设备占用，请重新登录，非本人操作，请及时修改密码");
                startActivity(new Intent(getActivity(), LoginPWDActivity.class));
                DatasUtil.cleanUserData(getActivity());
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list and adapter are set up before getMessage runs, so the callback finds
        // messageAdapter1 ready.
        messageList = new ArrayList<>();
        messageAdapter1 = new MessageAdapter1(getActivity(), messageList);
        message_fragment_listview.setAdapter(messageAdapter1);
        message_fragment_listview.setMode(PullToRefreshBase.Mode.BOTH);
        message_fragment_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position includes the pull-to-refresh header row
                startActivity(new Intent(getActivity(), MessageDesActivity.class).putExtra("CUR_MESSAGE", messageList.get(position - 1)));
            }
        });
        message_fragment_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                // Uses 1 directly, matching the counter that was just reset.
                getMessage(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Raised before the request. If page 4 fails, failed sets page back to 3, so the
                // next pull-up asks for page 4 again.
                page += 1;
                getMessage(page);
            }
        });
        // The first load runs last, after the adapter and listeners are in place.
        getMessage(1);
    }

    private void getMessage(final int page) {
        final List<com.android.fanrui.charschool.bean.Message> listTemp = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("UserID", DatasUtil.getUserInfoInt(getActivity(), "UserID"));
            jsonObject.put("Page", page);
            jsonObject.put("NumPerPage", 10);
            jsonObject.put("Type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String JsonData = jsonObject.toString();
        XUtilHttp api = new XUtilHttp();
        // getParam marks the body as JSON and puts the login Token in a request header.
        RequestParams params = api.getParam(ServicePort.GET_MESSAGE_LIST, JsonData, DatasUtil.getUserInfo(getActivity(), "Token"));
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.showLogI("GET_MESSAGE_LIST onSuccess result === " + result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // The JSON interface uses capitalised keys: State, Msg and ResultData.
                        int state = jsonObject.getInt("State");
                        String msg = jsonObject.getString("Msg");
                        if (state == 1) {
                            JSONArray lists = jsonObject.getJSONArray("ResultData");
                            for (int i = 0; i < lists.length(); i++) {
                                JSONObject item = lists.getJSONObject(i);
                                com.android.fanrui.charschool.bean.Message mes = new com.android.fanrui.charschool.bean.Message();
                                mes.setId(item.getInt("MessageID"));
                                // MessageType is kept as the row's name and Title as its
                                // description. AddDate is kept as the server's string, not
                                // converted.
                                mes.setName(item.getString("MessageType"));
                                mes.setDes(item.getString("Title"));
                                mes.setTime(item.getString("AddDate"));
                                listTemp.add(mes);
                            }
                            // 第1页替换列表，之后的页追加
                            if (page == 1) {
                                messageList.clear();
                            }
                            if (listTemp.size() > 0) {
                                messageList.addAll(listTemp);
                            } else {
                                LogUtils.showCenterToast(getActivity(), page > 1 ? "没有更多数据" : "没有数据");
                            }
                            messageAdapter1.notifyDataSetChanged();
                        } else if (state == -1) {
                            // A state of -1 is handled in the handler, which sends the user back
                            // to login.
                            handler.sendEmptyMessage(101);
                        } else {
                            LogUtils.showCenterToast(getActivity(), msg);
                            // Any other state shows the server's Msg and rolls a pull-up back.
                            failed(page);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.showCenterToast(getActivity(), "加载失败，请稍后重试");
                // A network failure also rolls the page back so the same page can be asked for
                // again.
                failed(page);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the refresh indicator always stops.
                message_fragment_listview.onRefreshComplete();
            }
        });
    }

    /** 上拉失败时页码退回，下次上拉再取这一页 */
    private void failed(int page) {
        // Page one is never rolled back, so page stays at least 1.
        if (page > 1) {
            this.page = page - 1;
        }
    }
}
