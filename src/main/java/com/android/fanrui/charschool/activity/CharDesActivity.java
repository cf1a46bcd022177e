/*
 * Shows details for one character, named by the "CHAR_NAME" extra, in three tabbed fragments that
 * share one container. initView binds the views, reuses any fragments restored by tag and selects
 * tab 0. changeFrame hides every existing fragment and shows or adds the chosen one in a single
 * transaction, while changeMenuAttr recolors the tab labels and underlines. getWordBook posts the
 * name to the word-book endpoint and collects the Content4 entries that have a picture link into
 * charList. The handler then hands that list to onDataListener.toFragment1, which it calls without
 * a null check, so a listener has to be set through setOnDataListener before that message arrives.
 */
package com.android.fanrui.charschool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.fanrui.charschool.R;
import com.android.fanrui.charschool.bean.Char;
import com.android.fanrui.charschool.fragment.CharDesFragment1;
import com.android.fanrui.charschool.fragment.CharDesFragment2;
import com.android.fanrui.charschool.fragment.CharDesFragment3;
import com.android.fanrui.charschool.http.ServicePort;
import com.android.fanrui.charschool.http.XUtilHttp;
import com.android.fanrui.charschool.util.DatasUtil;
import com.android.fanrui.charschool.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;

public class CharDesActivity extends FragmentActivity implements View.OnClickListener{
    private TextView char_des_tab_text1;
    private TextView char_des_tab_text2;
    private TextView char_des_tab_text3;
    private ImageView char_des_back_bt;
    private View char_des_tab_line1;
    private View char_des_tab_line2;
    private View char_des_tab_line3;

    /**
     * Parallel to viewList: index i holds the label of tab i, and viewList index i holds its
     * underline.
     */
    private List<TextView> textList;

    private List<View> viewList;
    //引入Fragment相关
    private FragmentManager fragmentManager;
    private FrameLayout char_des_frament_view;
    /**
     * Each fragment field stays null until the fragment is restored or first added; changeFrame
     * uses null to decide between adding and showing.
     */
    private CharDesFragment1 charDesFragment1;
    private CharDesFragment2 charDesFragment2;
    private CharDesFragment3 charDesFragment3;
    //title内容
    private TextView char_des_title_text;

    /**
     * Overwritten in onCreate by the "CHAR_NAME" extra, which is null when the extra is absent.
     */
    private String charName = "";

    /**
     * Holds only the word-book entries that have a picture link; it is filled once, by
     * getWordBook.
     */
    private List<Char> charList;

    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            if (msg.what == 0) {
                // Passes the collected list to the registered listener; this is the only point
                // where the loaded data leaves the activity.
                onDataListener.toFragment1(charList);
            } else if (msg.what == 101) {

                LogUtils.showCenterToast(CharDesActivity.this,
                        "\u8d26\u53f7\u88ab\u5176\u4ed6\u8bbe\u5907\u5360\u7528\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\uff0c\u975e\u672c\u4eba\u64cd\u4f5c\uff0c\u8bf7\u53ca\u65f6\u4fee\u6539\u5bc6\u7801");
                // 退出登录
                startActivity(new Intent(CharDesActivity.this,
                        LoginPWDActivity.class));
                // 清空用户信息，回到登录界面
                DatasUtil.cleanUserData(CharDesActivity.this);
            }
        }

        ;
    };

    /**
     * The single receiver of loaded data; it is replaced by each setOnDataListener call.
     */
    public OnDataListener onDataListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_char_des);

        charList = new ArrayList<>();

        // Read before initView, because initView writes the name into the title.
        charName = getIntent().getStringExtra("CHAR_NAME");
        initView();

        //获取基本字数据
        getWordBook(charName);

    }

    /**
     * Lets other code, such as the hosted fragments, read the character shown.
     */
    public String getCharName(){
        return charName;
    }

    private void initView(){
        fragmentManager = getSupportFragmentManager();
        char_des_frament_view = (FrameLayout) findViewById(R.id.char_des_frament_view);

        char_des_title_text = (TextView) findViewById(R.id.char_des_title_text);

        char_des_back_bt = (ImageView) findViewById(R.id.char_des_back_bt);
        char_des_back_bt.setOnClickListener(this);

        char_des_tab_text1 = (TextView) findViewById(R.id.char_des_tab_text1);
        char_des_tab_text2 = (TextView) findViewById(R.id.char_des_tab_text2);
        char_des_tab_text3 = (TextView) findViewById(R.id.char_des_tab_text3);

        char_des_tab_line1 = findViewById(R.id.char_des_tab_line1);
        char_des_tab_line2 = findViewById(R.id.char_des_tab_line2);
        char_des_tab_line3 = findViewById(R.id.char_des_tab_line3);

        // The title wraps the name in a fixed prefix and brackets; for example, a name X produces
        // "基本字(X)".
        char_des_title_text.setText("基本字("+charName+")");

        char_des_tab_text1.setOnClickListener(this);
        char_des_tab_text2.setOnClickListener(this);
        char_des_tab_text3.setOnClickListener(this);

        textList = new ArrayList<TextView>();
        viewList = new ArrayList<View>();

        if (textList != null) {
            textList.clear();
        }

        if (viewList != null) {
            viewList.clear();
        }

        textList.add(char_des_tab_text1);
        textList.add(char_des_tab_text2);
        textList.add(char_des_tab_text3);

        viewList.add(char_des_tab_line1);
        viewList.add(char_des_tab_line2);
        viewList.add(char_des_tab_line3);
        // 重建时取回 FragmentManager 恢复的各页，不再重复添加
        charDesFragment1 = (CharDesFragment1) fragmentManager.findFragmentByTag("CharDesFragment1");
        charDesFragment2 = (CharDesFragment2) fragmentManager.findFragmentByTag("CharDesFragment2");
        charDesFragment3 = (CharDesFragment3) fragmentManager.findFragmentByTag("CharDesFragment3");
        // Opens the first tab. CharDesFragment1 is added only if it was not restored above.
        changeFrame(0);
    }

    public void onClick(View v) {
        switch (v.getId()){
            case R.id.char_des_back_bt:{
                finish();
                break;
            }
            case R.id.char_des_tab_text1:{
                changeFrame(0);
                break;
            }
            case R.id.char_des_tab_text2:{
                changeFrame(1);
                break;
            }
            case R.id.char_des_tab_text3:{
                changeFrame(2);
                break;
            }
            default:{
                break;
            }
        }
    }


    /**
     * 切换Frame
     */
    public void changeFrame(int index) {
        // All hides and the one show or add go into a single transaction, so exactly one fragment
        // is visible after the commit. Example: the first click on the third tab hides the
        // existing fragments, then adds a new CharDesFragment3 with tag "CharDesFragment3".
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFrame(transaction);
        changeMenuAttr(index);
        switch (index) {
            case 0: {
                if (charDesFragment1 == null) {
                    charDesFragment1 = new CharDesFragment1();
                    // The tag must match the one initView looks up, or a recreated activity would
                    // add a second copy instead of reusing the restored fragment.
                    transaction.add(R.id.char_des_frament_view, charDesFragment1, "CharDesFragment1");
                } else {
                    transaction.show(charDesFragment1);
                }
                break;
            }
            case 1: {
                if (charDesFragment2 == null) {
                    charDesFragment2 = new CharDesFragment2();
                    transaction.add(R.id.char_des_frament_view, charDesFragment2, "CharDesFragment2");
                } else {
                    transaction.show(charDesFragment2);
                }
                break;
            }
            case 2: {
                if (charDesFragment3 == null) {
                    charDesFragment3 = new CharDesFragment3();
                    transaction.add(R.id.char_des_frament_view, charDesFragment3, "CharDesFragment3");
                } else {
                    transaction.show(charDesFragment3);
                }
                break;
            }
        }
        // commit schedules the transaction; the fragment is attached asynchronously, not before
        // this method returns.
        transaction.commit();
    }

    /**
     * Hides only fragments that already exist; null fields have nothing to hide yet.
     */
    private void hideAllFrame(FragmentTransaction transaction) {
        if (charDesFragment1 != null) {
            transaction.hide(charDesFragment1);
        }
        if (charDesFragment2 != null) {
            transaction.hide(charDesFragment2);
        }
        if (charDesFragment3 != null) {
            transaction.hide(charDesFragment3);
        }
    }

    /**
     * Selected label and underline get color_cc0f23; the others get a color_333333 label and a
     * color_ffffff underline. Unlike CharActivity, the index is not stored.
     */
    private void changeMenuAttr(int position) {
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

    /**
     * 获取基本字
     *
     */
    private void getWordBook(String char_name) {
        // Posts the character name with the stored token; the reply is parsed in onSuccess, and
        // the handler is then notified.
        String url = ServicePort.GET_WORD_BOOK;
        // 设置集合数据
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("WordName", char_name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String JsonData = jsonObject.toString();
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(url, JsonData,
                DatasUtil.getUserInfo(this, "Token"));
        api.post(params, new CommonCallback<String>() {

            // Cancellation, errors and completion are ignored, so the fragments never receive data
            // when the request fails.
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

                String responce = result.toString();
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);

                        int state = jsonObject.getInt("State");
                        String msg = jsonObject.getString("Msg");

                        if (state == 1) {

                            // Here ResultData is an object, and only its "Content4" array is read.
                            JSONObject ResultData = jsonObject.getJSONObject("ResultData");

                            org.json.JSONArray Content4 = ResultData.getJSONArray("Content4");

                            for(int i = 0; i < Content4.length(); i++){
                                JSONObject content = Content4.getJSONObject(i);

                                Char charData = new Char();

                                // Entries with an empty PicLink are skipped, so three entries with
                                // one empty link produce two items. Title becomes the name and
                                // PicLink the image URL.
                                if(!TextUtils.isEmpty(content.getString("PicLink"))){
                                    charData.setImgUrl(content.getString("PicLink"));
                                    charData.setName(content.getString("Title"));

                                    charList.add(charData);
                                }
                            }

                            // Sent once, after the whole array is read, so the listener gets the
                            // complete list.
                            handler.sendEmptyMessage(0);

                        }
                        // 服务器返回值为-1时，表示账号已被挤掉
                        else if (state == -1) {
                            // State -1 hands over to the handler, which shows the fixed notice,
                            // opens the login screen and clears the stored user data.
                            handler.sendEmptyMessage(101);
                        } else {
                            LogUtils.showCenterToast(CharDesActivity.this, msg);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    // 初始化数据监听
    public interface OnDataListener {
        /**
         * Receives the list of picture entries collected by getWordBook.
         */
        void toFragment1(List<Char> charList);
        void toFragment2(String char_name);
        void toFragment3();
    }

    /**
     * 设置监听参数
     *
     * @param onDataListener
     */
    public void setOnDataListener(OnDataListener onDataListener) {

        // Keeps only the latest listener; an earlier one stops receiving data.
        this.onDataListener = onDataListener;
    }
}
