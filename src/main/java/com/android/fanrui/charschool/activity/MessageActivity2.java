/*
 * Lists the user's messages ten per page in a pull-to-refresh list and opens a detail screen for a
 * tapped message. getMessage posts the page request, and its callback parses the reply into
 * Message beans, replacing messageList for page 1 or appending to it for later pages before
 * notifying the adapter. Pulling down resets the page field to 1; pulling up advances it, and
 * failed moves it back when a later page cannot be loaded. A reply with State -1 goes to the
 * handler, which sends the user to the login screen and clears the stored user data.
 */
package com.android.fanrui.charschool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.fanrui.charschool.R;
import com.android.fanrui.charschool.adapter.MessageAdapter1;
import com.android.fanrui.charschool.http.ServicePort;
import com.android.fanrui.charschool.http.XUtilHttp;
import com.android.fanrui.charschool.util.DatasUtil;
import com.android.fanrui.charschool.util.LogUtils;
import com.githang.statusbar.StatusBarCompat;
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
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_message2)
public class MessageActivity2 extends BaseActivity {

    @ViewInject(R.id.message2_listview)
    private PullToRefreshListView message2_listview;

    private MessageAdapter1 messageAdapter1;
    /**
     * Shared with the adapter: changes here only appear after notifyDataSetChanged.
     */
    private List<com.android.fanrui.charschool.bean.Message> messageList;

    /**
     * Highest page requested by pull-up; each request itself reads its own page argument, not this
     * field.
     */
    private int page = 1;

    /**
     * Created while the activity is constructed, so handleMessage runs on the main thread; what
     * 101 is the only case handled.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 101){
                LogUtils.showCenterToast(MessageActivity2.this, "账号被其他设备占用，请重新登录，非本人操作，请及时修改密码");
                startActivity(new Intent(MessageActivity2.this, LoginPWDActivity.class));
                DatasUtil.cleanUserData(MessageActivity2.this);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this,R.color.color_b01422));

        getMessage(1);
        messageList = new ArrayList<>();
        messageAdapter1 = new MessageAdapter1(this,messageList);
        message2_listview.setAdapter(messageAdapter1);
        message2_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts one because the pull-to-refresh list counts its refresh header as row
                // 0; the chosen Message goes to MessageDesActivity as the serializable extra
                // CUR_MESSAGE.
                startActivity(new Intent(MessageActivity2.this,MessageDesActivity.class).putExtra("CUR_MESSAGE",messageList.get(position-1)));
            }
        });

        message2_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                getMessage(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advanced before the request, so each pull-up asks for the page after the last
                // one requested; a failed request takes it back.
                page += 1;
                // Example: after pages 1 and 2 have loaded, page is 2; this pull asks for 3, and
                // if that fails, failed(3) sets page back to 2.
                getMessage(page);
            }
        });
    }

    @Event(type = View.OnClickListener.class,value = {R.id.message2_back_bt})
    private void backClick(View view){
        finish();
    }

    /**
     * The callbacks read this final page parameter, so each reply is handled as the page it asked
     * for even if the field has moved on meanwhile. The body asks for ten items at a time.
     */
    private void getMessage(final int page){
        final List<com.android.fanrui.charschool.bean.Message> listTemp = new ArrayList<>();
        String url = ServicePort.GET_MESSAGE_LIST;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("UserID",DatasUtil.getUserInfoInt(this,"UserID"));
            jsonObject.put("Page",page);
            jsonObject.put("NumPerPage",10);
            jsonObject.put("Type",0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String JsonData = jsonObject.toString();

        final XUtilHttp api = new XUtilHttp();
        // The token stored with the user info is sent along with the JSON body.
        RequestParams params = api.getParam(url,JsonData, DatasUtil.getUserInfo(this,"Token"));

        api.post(params, new Callback.CommonCallback<String>(){

            @Override
            public void onSuccess(String result) {
                LogUtils.showLogI("GET_MESSAGE_LIST onSuccess result === " + result.toString());
                String responce = result.toString();
                // An empty reply is ignored; a reply that does not parse is only printed, leaving
                // the list and page counter unchanged.
                if(!TextUtils.isEmpty(responce)){
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        int state = jsonObject.getInt("State");
                        String msg = jsonObject.getString("Msg");
                        // State 1 means success, -1 hands off to the handler's logout path, and
                        // any other value shows the server's Msg and rolls the page back.
                        if(state == 1){
                            JSONArray lists = jsonObject.getJSONArray("ResultData");
                            if(lists.length()>0){
                                for (int i = 0;i<lists.length();i++){
                                    JSONObject item = lists.getJSONObject(i);
                                    com.android.fanrui.charschool.bean.Message mes = new com.android.fanrui.charschool.bean.Message();
                                    mes.setId(item.getInt("MessageID"));
                                    mes.setName(item.getString("MessageType"));
                                    mes.setDes(item.getString("Title"));
                                    mes.setTime(item.getString("AddDate"));
                                    listTemp.add(mes);
                                }

                                // Page 1 replaces the list so a pull-down refresh starts from
                                // scratch; later pages append below what is already shown.
                                if(page == 1){
                                    messageList.clear();
                                    if(listTemp.size() == 0){
                                        LogUtils.showCenterToast(MessageActivity2.this, "没有数据");
                                    }else if(listTemp.size() > 0){
                                        messageList.addAll(listTemp);
                                        messageAdapter1.notifyDataSetChanged();
                                    }

                                }else if(page >1){
                                    if(listTemp.size() == 0){
                                        LogUtils.showCenterToast(MessageActivity2.this, "没有更多数据");
                                    }else if(listTemp.size() > 0){
                                        messageList.addAll(listTemp);
                                        messageAdapter1.notifyDataSetChanged();
                                    }
                                }

                            }else{
                                // An empty ResultData on page 1 clears what is shown; on a later
                                // page the list is kept and the user is told there is nothing
                                // more.
                                if(page >1){
                                    LogUtils.showCenterToast(MessageActivity2.this, "没有更多数据");
                                }else{
                                    messageList.clear();
                                    messageAdapter1.notifyDataSetChanged();
                                    LogUtils.showCenterToast(MessageActivity2.this, "没有数据");
                                }
                            }
                        }else if (state == -1){
                            handler.sendEmptyMessage(101);
                        } else{
                            LogUtils.showCenterToast(MessageActivity2.this, msg);
                            failed(page);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.showCenterToast(MessageActivity2.this, "加载失败，请稍后重试");
                // Network or server errors roll back the page counter the same way a non-success
                // State does.
                failed(page);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Ends the refresh indicator after every answer, whether or not it succeeded.
                message2_listview.onRefreshComplete();
            }
        });
    }

    /** A failed pull-up leaves the page counter where it was, so the next pull-up asks for the same page. */
    private void failed(int page){
        // Page 1 is never rolled back, so the field does not drop below 1.
        if(page > 1){
            this.page = page - 1;
        }
    }
}
