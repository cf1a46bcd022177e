/*
 * Shows one news item passed in through the intent. It fetches the item's HTML body, title,
 * source, read count and collection flag, renders the body in a WebView, and lists the first page
 * of comments. Each server call posts a body through XUtilHttp. On a State of 1, the callback
 * writes results into the activity's fields and sends a numbered message, and the Handler copies
 * those fields into the views. The fields and message codes are therefore the contract between
 * callbacks and UI. A State of -1 on write actions clears the user's data and opens the login
 * screen.
 */
package com.android.fanrui.charschool.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.android.fanrui.charschool.R;
import com.android.fanrui.charschool.adapter.InfoCommentAdapter;
import com.android.fanrui.charschool.bean.InfoComment;
import com.android.fanrui.charschool.bean.News;
import com.android.fanrui.charschool.http.ServicePort;
import com.android.fanrui.charschool.http.XUtilHttp;
import com.android.fanrui.charschool.util.DatasUtil;
import com.android.fanrui.charschool.util.LogUtils;
import com.android.fanrui.charschool.util.MD5Utils;
import com.android.fanrui.charschool.view.MyListView;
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
 * 新闻详情页
 */
@ContentView(R.layout.activity_news_detail)
public class NewsDetailActivity extends BaseActivity {

    @ViewInject(R.id.new_detail_webview)
    private WebView new_detail_webview;
    @ViewInject(R.id.news_detail_title_text)
    private TextView news_detail_title_text;
    @ViewInject(R.id.news_detail_from_text)
    private TextView news_detail_from_text;
    @ViewInject(R.id.news_detail_readnum_text)
    private TextView news_detail_readnum_text;
    @ViewInject(R.id.news_detail_comment_num_text)
    private TextView news_detail_comment_num_text;
    @ViewInject(R.id.new_detail_comment_listview)
    private MyListView new_detail_comment_listview;
    /**
     * Its text colour and background show whether curNews is collected; only the Handler changes
     * them.
     */
    @ViewInject(R.id.news_detail_fav_bt)
    private TextView news_detail_fav_bt;//收藏
    @ViewInject(R.id.new_detail_comment_edit)
    private EditText new_detail_comment_edit;

    /**
     * Written by the getInfoDetails callback just before it sends message 0, and read only in the
     * Handler's case 0; it holds the article's HTML, not a comment.
     */
    private String content = "";//内容
    private String title = "";
    private String from = "";
    /**
     * Has two writers: BrowseCount from the details reply and BrowseNum from the setInfoBrowseNum
     * reply. Whichever write precedes the latest message 0 or 1 is what the view shows.
     */
    private int readNum = 0;
    /**
     * Total comment count from the list reply's TotleNum, which can exceed the at most 20 rows
     * actually loaded.
     */
    private int commentNum = 0;

    /**
     * The same list instance is handed to the adapter, so it must be changed in place with clear
     * and add, never reassigned, or the adapter keeps showing the old rows.
     */
    private List<InfoComment> infoCommentList;
    private InfoCommentAdapter infoCommentAdapter;

    /**
     * Set once from the intent in onCreate. Its IsCollection flag decides both the button style
     * and whether a tap adds or cancels the collection.
     */
    private News curNews;//当前新闻

    /**
     * Dispatches by msg.what: 0 renders the details, 1 the read count, 2 the comment count, 10 and
     * 11 restyle after a collection change, 12 handles a posted comment, and 101 handles a lost
     * session. Any other code is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Renders everything the details reply stored. The HTML goes through
            // loadDataWithBaseURL as text/html in UTF-8, with no base or history URL.
            if (msg.what == 0) {
                new_detail_webview.loadDataWithBaseURL(null, content.toString(), "text/html", "utf-8", null);
                news_detail_title_text.setText(title);
                news_detail_from_text.setText(from);
                news_detail_readnum_text.setText(readNum + "");
                // IsCollection 0 (not collected) gives red text on shape_bg300. Any other value,
                // such as 1, gives white text on shape_bg30. Cases 10 and 11 reuse the same pairs.
                if (curNews.getIsCollection() == 0) {
                    news_detail_fav_bt.setTextColor(Color.parseColor("#e21b2d"));
                    news_detail_fav_bt.setBackgroundResource(R.drawable.shape_bg300);
                } else {
                    news_detail_fav_bt.setTextColor(Color.parseColor("#ffffff"));
                    news_detail_fav_bt.setBackgroundResource(R.drawable.shape_bg30);
                }
                // 详情显示后再加浏览量，免得晚到的详情把加过的阅读数盖回旧值
                setInfoBrowseNum(curNews.getId());//添加浏览量
            } else if (msg.what == 1) {
                // Only the number changes here; the rest of the page stays as case 0 left it.
                news_detail_readnum_text.setText(readNum + "");
            } else if (msg.what == 2) {
                // Runs before the adapter refresh in the list callback, so the count can update
                // before the rows do.
                news_detail_comment_num_text.setText(commentNum + "");
            } else if (msg.what == 10) {//添加收藏成功
                // The flag is flipped only after the server confirms, so the next tap in favClick
                // cancels rather than adds again.
                curNews.setIsCollection(1);
                news_detail_fav_bt.setTextColor(Color.parseColor("#ffffff"));
                news_detail_fav_bt.setBackgroundResource(R.drawable.shape_bg30);
            } else if (msg.what == 11) {//取消收藏成功
                curNews.setIsCollection(0);
                news_detail_fav_bt.setTextColor(Color.parseColor("#e21b2d"));
                news_detail_fav_bt.setBackgroundResource(R.drawable.shape_bg300);
            } else if (msg.what == 12) {//评论成功
                // Reloads page 1, which replaces the whole list, so the new comment shows without
                // being appended by hand. The input is then hidden, emptied and unfocused.
                getCommentList(curNews.getId(), 1);
                hideKeyboard();
                new_detail_comment_edit.setText("");
                new_detail_comment_edit.clearFocus();
            } else if (msg.what == 101) {
                // The toast, the login screen and the clearing of stored user data all happen
                // here. This activity is not finished, so it stays on the back stack behind the
                // login screen.
                LogUtils.showCenterToast(NewsDetailActivity.this, "账号被其他设备占用，请重新登录，非本人操作，请及时修改密码");
                startActivity(new Intent(NewsDetailActivity.this, LoginPWDActivity.class));
                DatasUtil.cleanUserData(NewsDetailActivity.this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_b01422));
        // Precondition: the caller must put a News under CUR_NEWS. Without it curNews is null and
        // the next line throws.
        curNews = (News) getIntent().getSerializableExtra("CUR_NEWS");
        // Started before the list and adapter exist. This is allowed because the details callback
        // touches only the text fields and curNews, never the comment list.
        getInfoDetails(curNews.getId());

        // Must run before getCommentList, whose callback calls notifyDataSetChanged on
        // infoCommentAdapter.
        infoCommentList = new ArrayList<>();
        infoCommentAdapter = new InfoCommentAdapter(NewsDetailActivity.this, infoCommentList);
        new_detail_comment_listview.setAdapter(infoCommentAdapter);

        WebSettings settings = new_detail_webview.getSettings();
        // SINGLE_COLUMN lays the article text out to the screen width, and JavaScript is enabled
        // so imgReset's script can run after each load.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setJavaScriptEnabled(true);
        // Installs the client whose onPageFinished resizes images and which keeps link clicks
        // inside this WebView.
        new_detail_webview.setWebViewClient(new MyWebViewClient());
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Records the visit at once, independent of whether the details request succeeds.
        addVideoHistory();
        // Always asks for page 1; no other page is ever requested from this screen.
        getCommentList(curNews.getId(), 1);
    }

    /**
     * 返回按钮点击
     *
     * @param view
     */
    @Event(value = R.id.activity_back_rel_click, type = View.OnClickListener.class)
    private void backClick(View view) {
        finish();
    }

    @Event(R.id.news_detail_share_img)
    private void shareClick(View view) {
    }

    /**
     * 收藏点击
     *
     * @param view
     */
    @Event(R.id.news_detail_fav_bt)
    private void favClick(View view) {
        // Chooses the request by the locally cached flag. The flag is only updated by the details
        // reply or by messages 10 and 11.
        if (curNews.getIsCollection() == 0) {
            addInfoCollection(curNews.getId());
        } else {
            cancleInfoCollection(curNews.getId());
        }
    }

    @Event(R.id.new_detail_comment_bt)
    private void commentClick(View view) {
        // Guests are sent to the login screen without their typed text being checked or sent.
        if (DatasUtil.isLogin(NewsDetailActivity.this)){
            // This local shadows the content field, so posting a comment never disturbs the
            // article HTML kept for rendering.
            String content = new_detail_comment_edit.getText().toString();
            if (!TextUtils.isEmpty(content)){
                addComment(curNews.getId(), content);
            }else {
                LogUtils.showCenterToast(NewsDetailActivity.this,"请输入评论内容");
            }
    }else {
            startActivity(new Intent(NewsDetailActivity.this, LoginPWDActivity.class));
        }

    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs after every page load, including the initial loadDataWithBaseURL and any link
            // followed inside the view.
            imgReset();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Loading the URL here and returning true keeps navigation in this WebView instead of
            // handing it to another app.
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Injects a script that sets every img to 100% width and automatic height, so wide pictures
     * fit the column layout without horizontal scrolling.
     */
    private void imgReset() {
        new_detail_webview.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName('img'); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{" +
                "var img = objs[i];       " +
                "img.style.width = '100%';       " +
                "img.style.height = 'auto';   " +
                "}" +
                "})()");
    }


    /**
     * 获取资讯详情
     *
     * @param infoId
     */
    private void getInfoDetails(int infoId) {
        // Sends InfoID and UserID as JSON, wrapped by getParam together with the stored Token.
        String url = ServicePort.GET_INFO_DETAILS;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("InfoID", infoId);
            // Sending the user id lets the reply's IsCollection reflect this user, which then
            // overrides the flag that came with the intent.
            jsonObject.put("UserID", DatasUtil.getUserInfoInt(NewsDetailActivity.this, "UserID"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String JsonData = jsonObject.toString();
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(url, JsonData, DatasUtil.getUserInfo(NewsDetailActivity.this, "Token"));
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                // An empty reply is dropped silently. A reply missing any expected key throws
                // JSONException, which is only printed, so no message is sent and the page stays
                // blank.
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        final int state = jsonObject.getInt("State");
                        final String msg = jsonObject.getString("Msg");
                        if (state == 1) {//请求成功
                            JSONObject resultData = jsonObject.getJSONObject("ResultData");
                            content = resultData.getString("Content");
                            title = resultData.getString("Title");
                            from = resultData.getString("Source");
                            readNum = resultData.getInt("BrowseCount");
                            // The flag is stored on curNews before message 0 is sent, so case 0
                            // styles the button from the server's value.
                            curNews.setIsCollection(resultData.getInt("IsCollection"));
                            // Sending message 0 is the only route to setInfoBrowseNum, so a failed
                            // details request also leaves the read count unbumped.
                            handler.sendEmptyMessage(0);
                        } else {
                            LogUtils.showCenterToast(NewsDetailActivity.this, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // This is the only request here whose transport failure is reported to the user;
                // the other requests ignore onError.
                LogUtils.showCenterToast(NewsDetailActivity.this, "加载失败，请稍后重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * 添加资讯评论
     *
     * @param infoId
     */
    private void addComment(int infoId, String content) {
        // Posts the comment text with the item id and user id. A success leads to message 12,
        // which reloads the list.
        String url = ServicePort.ADD_INFO_COMMENT;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ID", infoId);
            jsonObject.put("ParentID", 0);
            jsonObject.put("UserID", DatasUtil.getUserInfoInt(NewsDetailActivity.this, "UserID"));
            jsonObject.put("Type", 0);
            jsonObject.put("Content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String JsonData = jsonObject.toString();
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(url, JsonData, DatasUtil.getUserInfo(NewsDetailActivity.this, "Token"));
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.showLogD("ADD_INFO_COMMENT onSuccess result === " + result.toString());
                String responce = result.toString();
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        final int state = jsonObject.getInt("State");
                        final String msg = jsonObject.getString("Msg");
                        if (state == 1) {//请求成功
                            // The toast is shown after the message is queued; the list refresh
                            // itself waits for the reload's own reply.
                            handler.sendEmptyMessage(12);
                            LogUtils.showCenterToast(NewsDetailActivity.this, "评论成功");
                        } else if (state == -1) {
                            // State -1 means the session was taken by another device; message 101
                            // handles sign-out and login.
                            handler.sendEmptyMessage(101);
                        } else {
                            LogUtils.showCenterToast(NewsDetailActivity.this, msg);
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

    /**
     * 获取资讯评论
     */
    private void getCommentList(int infoId, int page) {
        // Guarantees a list to clear and fill even if called before onCreate creates it. A list
        // created here would still not be the adapter's list.
        if (infoCommentList == null) {
            infoCommentList = new ArrayList<>();
        }

        String url = ServicePort.GET_INFO_COMMENT_LIST;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ID", infoId);
            // Twenty per page: with TotleNum 35, the count shows 35 while at most the first 20
            // comments are listed.
            jsonObject.put("Page", page);
            jsonObject.put("NumPerPage", 20);
            jsonObject.put("Type", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String JsonData = jsonObject.toString();
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(url, JsonData, DatasUtil.getUserInfo(NewsDetailActivity.this, "Token"));
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.showLogD("GET_INFO_COMMENT_LIST onSuccess result === " + result.toString());

                String responce = result.toString();
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        final int state = jsonObject.getInt("State");
                        String msg = jsonObject.getString("Msg");
                        if (state == 1) {
                            // The count is taken and shown even when ResultData turns out empty,
                            // so an item with no comments shows 0.
                            commentNum = jsonObject.getInt("TotleNum");
                            handler.sendEmptyMessage(2);
                            JSONArray resultData = jsonObject.getJSONArray("ResultData");
                            // 回复替换整个列表：先后两次请求的回复不会把评论加两遍
                            infoCommentList.clear();
                            if (resultData.length() > 0) {
                                for (int j = 0; j < resultData.length(); j++) {
                                    JSONObject item = resultData.getJSONObject(j);
                                    InfoComment infoComment = new InfoComment();
                                    infoComment.setDes(item.getString("Content"));
                                    infoComment.setName(item.getString("UserName"));
                                    infoComment.setTime(item.getString("AddDate"));
                                    infoComment.setUrl(item.getString("Image"));
                                    infoCommentList.add(infoComment);
                                }
                            }
                            // Called once after all rows are added, which covers the cleared case
                            // too: an empty reply empties the visible list.
                            infoCommentAdapter.notifyDataSetChanged();
                        } else if (msg.equals("令牌错误")) {
                            // 令牌错误时不提示
                        } else {
                            LogUtils.showCenterToast(NewsDetailActivity.this, msg);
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

    /**
     * 设置资讯浏览量
     *
     * @param infoId
     */
    private void setInfoBrowseNum(int infoId) {
        // Sends only InfoID plus the Token. The reply carries the new total as BrowseNum, which
        // replaces readNum and is shown through message 1.
        String url = ServicePort.SET_INFO_BROWSENUM;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("InfoID", infoId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String JsonData = jsonObject.toString();
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(url, JsonData, DatasUtil.getUserInfo(NewsDetailActivity.this, "Token"));
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.showLogD("SET_INFO_BROWSENUM onSuccess result === " + result.toString());

                String responce = result.toString();
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        final int state = jsonObject.getInt("State");
                        final String msg = jsonObject.getString("Msg");
                        if (state == 1) {//请求成功
                            JSONObject resultData = jsonObject.getJSONObject("ResultData");
                            // Uses the server's number rather than adding one locally, so the view
                            // matches the stored count.
                            readNum = resultData.getInt("BrowseNum");
                            handler.sendEmptyMessage(1);

                        } else if (msg.equals("令牌错误")) {
                            // 令牌错误时不提示
                        } else {
                            LogUtils.showCenterToast(NewsDetailActivity.this, msg);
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

    /**
     * 添加资讯播放历史
     */
    private void addVideoHistory() {
        // Sends form fields instead of the JSON body built by getParam. Its Token is computed per
        // call rather than taken from stored user data.
        String url = ServicePort.ADD_INFO_VIDEO_HISTORY;
        XUtilHttp api = new XUtilHttp();
        RequestParams params = new RequestParams(url);
        String currentTime = System.currentTimeMillis() + "";
        params.addBodyParameter("time", currentTime);
        // The token is the MD5 of the current millisecond timestamp joined with XUtilHttp.APIKey,
        // and the same timestamp goes in the time field.
        params.addBodyParameter("Token", MD5Utils.toMd5(currentTime + XUtilHttp.APIKey));
        params.addBodyParameter("infoVideoId", curNews.getId() + "");
        params.addBodyParameter("userId",
                DatasUtil.getUserInfoInt(NewsDetailActivity.this, "UserID") + "");
        params.addBodyParameter("phone",
                DatasUtil.getUserInfo(NewsDetailActivity.this, "Mobile"));
        params.addBodyParameter("password", "");
        params.addBodyParameter("logoPath",
                DatasUtil.getUserInfo(NewsDetailActivity.this, "Image"));
        params.addBodyParameter("name",
                DatasUtil.getUserInfo(NewsDetailActivity.this, "UserName"));
        // The title and image come from the News passed in the intent, not from the details reply,
        // so this request does not wait for getInfoDetails.
        params.addBodyParameter("title", curNews.getName());
        params.addBodyParameter("image", curNews.getUrl());
        params.addBodyParameter("type", "2");
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.showLogD("ADD_INFO_VIDEO_HISTORY onSuccess result === " + result.toString());
                String responce = result.toString();
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        // The lowercase state and msg keys are read and their values discarded.
                        // Nothing on screen depends on this reply.
                        jsonObject.getInt("state");
                        jsonObject.getString("msg");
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

    /**
     * 添加资讯收藏
     *
     * @param infoId
     */
    private void addInfoCollection(int infoId) {
        // On success the toast is shown first, then message 10 marks curNews as collected and
        // restyles the button.
        String url = ServicePort.ADD_INFO_COLLECTION;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("InfoID", infoId);
            jsonObject.put("UserID", DatasUtil.getUserInfoInt(NewsDetailActivity.this, "UserID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String JsonData = jsonObject.toString();
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(url, JsonData, DatasUtil.getUserInfo(NewsDetailActivity.this, "Token"));
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.showLogD("ADD_INFO_COLLECTION onSuccess result === " + result.toString());

                String responce = result.toString();
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        final int state = jsonObject.getInt("State");
                        final String msg = jsonObject.getString("Msg");
                        if (state == 1) {//请求成功

                            LogUtils.showCenterToast(NewsDetailActivity.this, "收藏成功");
                            // The button changes only here, after confirmation. A failed request
                            // leaves the old style and flag.
                            handler.sendEmptyMessage(10);
                        } else if (state == -1) {
                            handler.sendEmptyMessage(101);
                        } else {
                            LogUtils.showCenterToast(NewsDetailActivity.this, msg);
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

    /**
     * 取消资讯收藏
     *
     * @param infoId
     */
    private void cancleInfoCollection(int infoId) {
        // Mirrors addInfoCollection but sends the item id under IDStr. Success leads to message
        // 11, which clears the flag.
        String url = ServicePort.CANCEL_INFO_COLLECTION;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("IDStr", infoId);
            jsonObject.put("UserID", DatasUtil.getUserInfoInt(NewsDetailActivity.this, "UserID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String JsonData = jsonObject.toString();
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(url, JsonData, DatasUtil.getUserInfo(NewsDetailActivity.this, "Token"));
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.showLogD("CANCEL_INFO_COLLECTION onSuccess result === " + result.toString());

                String responce = result.toString();
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        final int state = jsonObject.getInt("State");
                        final String msg = jsonObject.getString("Msg");
                        if (state == 1) {//请求成功

                            LogUtils.showCenterToast(NewsDetailActivity.this, "取消收藏");
                            // Clearing the flag in case 11 makes the next tap call
                            // addInfoCollection again.
                            handler.sendEmptyMessage(11);
                        } else if (state == -1) {
                            handler.sendEmptyMessage(101);
                        } else {
                            LogUtils.showCenterToast(NewsDetailActivity.this, msg);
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

    /**
     * Hides the soft keyboard tied to the comment input's window. It is called from message 12
     * after a successful post.
     */
    public void hideKeyboard(){
        //隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(new_detail_comment_edit.getWindowToken(), 0);
    }
}
