/*
 * Shows a three-tab grid of characters that is loaded once from the literacy-list endpoint.
 * onCreate puts the tab labels and underline views into parallel lists and highlights tab 0. It
 * then starts getLiteracyList and creates charList and the three per-tab lists, and binds the
 * adapter to charList. The response groups titled "小班", "中班" and "大班" fill charList1, charList2
 * and charList3. After that the handler copies the list of the currently selected tab into
 * charList. Tab clicks refill charList in place from the matching per-tab list, and tapping a cell
 * opens CharDesActivity with that character's name.
 */
package com.android.fanrui.charschool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.fanrui.charschool.R;
import com.android.fanrui.charschool.adapter.CharAdapter;
import com.android.fanrui.charschool.bean.Char;
import com.android.fanrui.charschool.http.ServicePort;
import com.android.fanrui.charschool.http.XUtilHttp;
import com.android.fanrui.charschool.util.DatasUtil;
import com.android.fanrui.charschool.util.LogUtils;
import com.githang.statusbar.StatusBarCompat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_char)
public class CharActivity extends BaseActivity {

    /**
     * Parallel to viewList: index i holds the label of tab i, and viewList index i holds its
     * underline. changeMenuAttr relies on both lists having the same size and order.
     */
    private List<TextView> textList;

    private List<View> viewList;

    @ViewInject(R.id.char_tab_text1)
    private TextView char_tab_text1;

    @ViewInject(R.id.char_tab_text2)
    private TextView char_tab_text2;

    @ViewInject(R.id.char_tab_text3)
    private TextView char_tab_text3;

    @ViewInject(R.id.char_tab_line1)
    private View char_tab_line1;

    @ViewInject(R.id.char_tab_line2)
    private View char_tab_line2;

    @ViewInject(R.id.char_tab_line3)
    private View char_tab_line3;

    @ViewInject(R.id.char_grid_view)
    private GridView char_grid_view;

    /**
     * The adapter keeps a reference to charList, so every refresh has to change that same list
     * object and then call notifyDataSetChanged.
     */
    private CharAdapter charAdapter;

    /**
     * The list the grid actually shows; charList1, charList2 and charList3 are the per-tab caches
     * it is copied from.
     */
    private List<Char> charList;

    private List<Char> charList1;

    private List<Char> charList2;

    private List<Char> charList3;

    /**
     * Index of the selected tab (0, 1 or 2). It is set only by changeMenuAttr and read by the
     * handler to pick which cache to show once the data arrives.
     */
    private int curTab = 0;

    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            if (msg.what == 0) {
                // Appends without clearing. Before the load, tab clicks could only copy empty
                // caches, so charList is empty here. Example: if the user tapped the second tab
                // before the reply, curTab is 1 and charList2 is shown.
                charList.addAll(curTab == 0 ? charList1 : curTab == 1 ? charList2 : charList3);

                charAdapter.notifyDataSetChanged();

            } else if (msg.what == 101) {

                LogUtils.showCenterToast(CharActivity.this,
                        "\u8d26\u53f7\u88ab\u5176\u4ed6\u8bbe\u5907\u5360\u7528\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\uff0c\u975e\u672c\u4eba\u64cd\u4f5c\uff0c\u8bf7\u53ca\u65f6\u4fee\u6539\u5bc6\u7801");
                // 退出登录
                startActivity(new Intent(CharActivity.this,
                        LoginPWDActivity.class));
                // 清空用户信息，回到登录界面
                DatasUtil.cleanUserData(CharActivity.this);
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 改变状态栏的颜色
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this,R.color.color_b01422));

        textList = new ArrayList<TextView>();
        viewList = new ArrayList<View>();

        if (textList != null) {
            textList.clear();
        }

        if (viewList != null) {
            viewList.clear();
        }

        // The order of these additions defines the tab indices: text1 and line1 are tab 0, and
        // text3 and line3 are tab 2.
        textList.add(char_tab_text1);
        textList.add(char_tab_text2);
        textList.add(char_tab_text3);

        viewList.add(char_tab_line1);
        viewList.add(char_tab_line2);
        viewList.add(char_tab_line3);

        // Highlights the first tab and sets curTab to 0, matching the cache the handler will show
        // by default.
        changeMenuAttr(0);

        // 获取识字列表
        getLiteracyList();

        // These are the lists the request's callback fills; the adapter below is bound to the
        // still empty charList.
        charList = new ArrayList<Char>();

        charList1 = new ArrayList<Char>();
        charList2 = new ArrayList<Char>();
        charList3 = new ArrayList<Char>();

        charAdapter = new CharAdapter(CharActivity.this, charList);
        char_grid_view.setAdapter(charAdapter);

        char_grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes charList, which is the adapter's own list. The name is passed
                // as the "CHAR_NAME" extra that CharDesActivity reads.
                startActivity(new Intent(CharActivity.this,CharDesActivity.class).putExtra("CHAR_NAME",charList.get(position).getName()));
            }
        });


    }

    @Event(value = {R.id.char_back_bt}, type = View.OnClickListener.class)
    private void backClick(View view) {
        finish();
    }

    /**
     * Records the index in curTab and recolors every tab. The selected label and underline get
     * color_cc0f23; the others get a color_333333 label and a color_ffffff underline. Example:
     * position 1 highlights only char_tab_text2 and char_tab_line2.
     */
    private void changeMenuAttr(int position) {
        curTab = position;
        for (int i = 0; i < textList.size(); i++) {
            if (position == i) {
                textList.get(i).setTextColor(getResources().getColor(R.color.color_cc0f23));
                viewList.get(i).setBackgroundColor(getResources().getColor(R.color.color_cc0f23));
            } else {
                textList.get(i).setTextColor(getResources().getColor(R.color.color_333333));
                viewList.get(i).setBackgroundColor(getResources().getColor(R.color.color_ffffff));
            }
        }
    }

    @Event(value = R.id.char_tab_text1)
    private void tabClick1(View view) {
        // Clearing and refilling charList, rather than replacing it, keeps the grid in sync. If
        // the data has not arrived yet, charList1 is empty and the grid goes blank until the
        // handler fills it.
        changeMenuAttr(0);

        // 保留适配器持有的同一个列表
        if(charList != null){
            charList.clear();
        }else{
            charList = new ArrayList<Char>();
        }

        charList.addAll(charList1);

        charAdapter.notifyDataSetChanged();
    }

    @Event(value = R.id.char_tab_text2)
    private void tabClick2(View view) {
        // Same refill as the first tab, but from charList2, and curTab becomes 1.
        changeMenuAttr(1);
        if(charList != null){
            charList.clear();
        }else{
            charList = new ArrayList<Char>();
        }

        charList.addAll(charList2);

        charAdapter.notifyDataSetChanged();
    }

    @Event(value = R.id.char_tab_text3)
    private void tabClick3(View view) {
        // Same refill as the first tab, but from charList3, and curTab becomes 2.
        changeMenuAttr(2);
        if(charList != null){
            charList.clear();
        }else{
            charList = new ArrayList<Char>();
        }

        charList.addAll(charList3);

        charAdapter.notifyDataSetChanged();
    }

    /**
     * 获取识字列表
     *
     */
    private void getLiteracyList() {
        // Sends a fixed "Type" value with the stored token. The reply is parsed in onSuccess, and
        // the parsed data is handed to the handler.
        String url = ServicePort.GET_LITERACY_LIST;
        // 设置集合数据
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Type", "youershizi");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String JsonData = jsonObject.toString();
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(url, JsonData,
                DatasUtil.getUserInfo(this, "Token"));
        api.post(params, new CommonCallback<String>() {

            // Cancellation, errors and completion are ignored, so a failed load leaves the grid
            // empty without a message.
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                LogUtils.showLogI("GET_LITERACY_LIST onSuccess result === "
                        + result.toString());

                String responce = result.toString();
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);

                        int state = jsonObject.getInt("State");
                        String msg = jsonObject.getString("Msg");

                        if (state == 1) {
                            // ResultData is an array of groups; each group carries a "Title" and a
                            // "Value" array of characters.
                            org.json.JSONArray ResultData = jsonObject.getJSONArray("ResultData");

                            for(int i = 0; i < ResultData.length(); i++){
                                JSONObject jsonData = ResultData.getJSONObject(i);

                                // Titles are matched exactly; a group with any other title is
                                // skipped. A repeated title appends to the same cache again.
                                if(jsonData.getString("Title").equals("小班")){
                                    org.json.JSONArray ValueData = jsonData.getJSONArray("Value");
                                    for(int j = 0; j < ValueData.length(); j++){
                                        JSONObject jsonValueData = ValueData.getJSONObject(j);

                                        Char charData = new Char();

                                        // WordName becomes the name and WordNo the number. A
                                        // missing key throws JSONException, which stops the whole
                                        // parse before the handler is notified.
                                        charData.setName(jsonValueData.getString("WordName"));
                                        charData.setNum(jsonValueData.getString("WordNo"));
                                        charList1.add(charData);
                                    }
                                }else if(jsonData.getString("Title").equals("中班")){
                                    org.json.JSONArray ValueData = jsonData.getJSONArray("Value");
                                    for(int j = 0; j < ValueData.length(); j++){
                                        JSONObject jsonValueData = ValueData.getJSONObject(j);

                                        Char charData = new Char();

                                        charData.setName(jsonValueData.getString("WordName"));
                                        charData.setNum(jsonValueData.getString("WordNo"));
                                        charList2.add(charData);
                                    }
                                }else if(jsonData.getString("Title").equals("大班")){
                                    org.json.JSONArray ValueData = jsonData.getJSONArray("Value");
                                    for(int j = 0; j < ValueData.length(); j++){
                                        JSONObject jsonValueData = ValueData.getJSONObject(j);

                                        Char charData = new Char();

                                        charData.setName(jsonValueData.getString("WordName"));
                                        charData.setNum(jsonValueData.getString("WordNo"));
                                        charList3.add(charData);
                                    }
                                }
                            }

                            // Sent only after every group has been parsed, so the handler sees
                            // complete caches.
                            handler.sendEmptyMessage(0);

                        }
                        // 服务器返回值为-1时，表示账号已被挤掉
                        else if (state == -1) {
                            // State -1 hands over to the handler, which shows the fixed notice,
                            // opens the login screen and clears the stored user data.
                            handler.sendEmptyMessage(101);
                        } else {
                            LogUtils.showCenterToast(CharActivity.this, msg);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

}
