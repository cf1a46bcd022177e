/*
 * Tests the favourites, history and news-detail screens under Robolectric against the stub server.
 * Data is seeded straight through the API: call() posts JSON as the stored user with its token,
 * and form() posts a signed form the way the app does. Screens are then driven by clicks, and
 * refreshes are triggered by calling each list's private pull-to-refresh listener, fetched through
 * reflection in pull(). Rows are read through the fragment's own adapter, unwrapped from the
 * header/footer adapter. Results are checked against fresh API queries, which ids() turns into
 * oldest-first id strings.
 */
package com.android.fanrui.charschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.fanrui.charschool.activity.FavActivity;
import com.android.fanrui.charschool.activity.HistoryActivity;
import com.android.fanrui.charschool.activity.LoginPWDActivity;
import com.android.fanrui.charschool.activity.MainActivity;
import com.android.fanrui.charschool.activity.NewsDetailActivity;
import com.android.fanrui.charschool.activity.VideoPlayActivity;
import com.android.fanrui.charschool.bean.Lesson;
import com.android.fanrui.charschool.bean.News;
import com.android.fanrui.charschool.http.ServicePort;
import com.android.fanrui.charschool.http.XUtilHttp;
import com.android.fanrui.charschool.util.DatasUtil;
import com.android.fanrui.charschool.util.MD5Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/** Favourites (FavActivity), history (HistoryActivity) and the news detail screen. */
@RunWith(RobolectricTestRunner.class)
public class FavHistoryNewsTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @Test
    public void favouritesListEditDeleteAndOpen() throws Exception {
        TestSupport.loggedInUser("123456");
        // Three video favourites and two news favourites are seeded before the screen loads.
        for (String id : new String[]{"101", "102", "103"}) call(ServicePort.ADD_VIDEO_COLLECTION, "VideoID", id);
        call(ServicePort.ADD_INFO_COLLECTION, "InfoID", 1);
        call(ServicePort.ADD_INFO_COLLECTION, "InfoID", 2);
        // The screen is opened through "my" page cell 4, so it gets the same intent the app sends.
        ActivityController<FavActivity> controller = Robolectric.buildActivity(FavActivity.class, fromMyPage(4)).setup();
        FavActivity fav = controller.get();
        ListView lessons = list(fav, R.id.fav_fragment1_list);
        TestSupport.waitFor(() -> rows(lessons).getCount() == 3);

        // pull down reloads page 1 (a new favourite shows first), pull up finds no second page
        call(ServicePort.ADD_VIDEO_COLLECTION, "VideoID", "104");
        pull(fav, R.id.fav_fragment1_list).onPullDownToRefresh(null);
        TestSupport.waitFor(() -> rows(lessons).getCount() == 4);
        // Page 1 comes back newest first, so the new favourite is row 0.
        assertEquals("手", text(row(lessons, 0), R.id.item_fav_lesson_name_text));
        // All four favourites fit on page 1, so asking for page 2 yields the no-more-data toast.
        pull(fav, R.id.fav_fragment1_list).onPullUpToRefresh(null);
        TestSupport.waitForToast("没有更多数据");

        TextView edit = fav.findViewById(R.id.fav_edit_bt);
        // Edit mode turns the button into "取消", shows the bottom bar and shows a check box on each
        // row.
        TestSupport.click(edit);
        assertEquals("取消", edit.getText().toString());
        assertEquals(View.VISIBLE, fav.findViewById(R.id.fav_bottom_view).getVisibility());
        assertEquals(View.VISIBLE, row(lessons, 0).findViewById(R.id.item_fav_lesson_check_view).getVisibility());
        TestSupport.click(fav.findViewById(R.id.fav_bottom_del_bt));
        TestSupport.waitForToast("请选择要删除的记录");
        row(lessons, 0).findViewById(R.id.item_fav_lesson_check_view).performClick();
        // The rows read 104, 103, 102, 101, so checking rows 0 and 2 deletes 104 and 102 and
        // leaves 103 and 101.
        row(lessons, 2).findViewById(R.id.item_fav_lesson_check_view).performClick();
        TestSupport.click(fav.findViewById(R.id.fav_bottom_del_bt));
        TestSupport.waitFor(() -> rows(lessons).getCount() == 2);
        assertEquals("[101, 103]", ids(call(ServicePort.GET_VIDEO_COLLECTIONLIST, "Page", 1, "NumPerPage", 10), "VideoID"));
        // Toasts are reset so the next check sees only the toast from this click; after the delete
        // nothing is selected.
        ShadowToast.reset();
        TestSupport.click(fav.findViewById(R.id.fav_bottom_del_bt));
        assertEquals("请选择要删除的记录", ShadowToast.getTextOfLatestToast());
        // tapping the open tab leaves edit mode on its list
        TestSupport.click(fav.findViewById(R.id.fav_tab_text1));
        assertEquals("编辑", edit.getText().toString());
        assertEquals(View.GONE, row(lessons, 0).findViewById(R.id.item_fav_lesson_check_view).getVisibility());
        TestSupport.click(edit);

        // a lesson row opens the player with the lesson's details
        lessons.performItemClick(null, 1, 0);
        Intent play = TestSupport.waitForStarted(fav);
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("cc103", ((Lesson) play.getSerializableExtra("CUR_VIDEO")).getCCVideoId());
        assertEquals("FavFragment1", play.getStringExtra("Video_From"));

        // Switching tabs leaves edit mode and hides the bottom bar.
        TestSupport.click(fav.findViewById(R.id.fav_tab_text2));
        assertEquals("编辑", edit.getText().toString());
        assertEquals(View.GONE, fav.findViewById(R.id.fav_bottom_view).getVisibility());
        ListView news = list(fav, R.id.fav_fragment2_list);
        TestSupport.waitFor(() -> rows(news).getCount() == 2);
        // News favourites list newest first (2, then 1), so position 2, the second data row, is
        // news 1.
        news.performItemClick(null, 2, 0);
        Intent detail = TestSupport.waitForStarted(fav);
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, ((News) detail.getSerializableExtra("CUR_NEWS")).getId());
        TestSupport.click(edit);
        row(news, 0).findViewById(R.id.item_fav_news_check_view).performClick();
        TestSupport.click(fav.findViewById(R.id.fav_bottom_all_bt));
        // Checking row 0, then selecting all, then unchecking row 0 leaves only row 1 (news 1)
        // selected, so [2] remains.
        row(news, 0).findViewById(R.id.item_fav_news_check_view).performClick();
        TestSupport.click(fav.findViewById(R.id.fav_bottom_del_bt));
        TestSupport.waitFor(() -> rows(news).getCount() == 1);
        assertEquals("[2]", newsFavs());

        // recreated, as on rotation: the restored tabs are taken back, tab 1 shows and none is doubled
        FavActivity again = controller.recreate().get();
        // Idling the main looper runs the pending fragment transactions before the fragments are
        // listed.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder tabs = new StringBuilder();
        for (Fragment f : again.getSupportFragmentManager().getFragments()) {
            // Each fragment in the tab container is written as its class name followed by + when
            // shown or - when hidden.
            if (f.getId() == R.id.fav_frament_view) tabs.append(f.getClass().getSimpleName()).append(f.isHidden() ? "- " : "+ ");
        }
        assertEquals("FavFragment1+ FavFragment2-", tabs.toString().trim());
    }

    @Test
    public void favouritesRefreshThatFailsEndsAndAnEmptyFirstPageEmptiesTheList() throws Exception {
        TestSupport.loggedInUser("123456");
        call(ServicePort.ADD_VIDEO_COLLECTION, "VideoID", "101");
        // Opened without an intent, unlike the first test.
        FavActivity fav = Robolectric.buildActivity(FavActivity.class).setup().get();
        ListView lessons = list(fav, R.id.fav_fragment1_list);
        TestSupport.waitFor(() -> rows(lessons).getCount() == 1);
        PullToRefreshListView ptr = fav.findViewById(R.id.fav_fragment1_list);
        TestSupport.whileServerFails(() -> {
            // as a finger's pull does: the spinner shows, then the list asks for page 1
            ptr.setRefreshing(false);
            pull(fav, R.id.fav_fragment1_list).onPullDownToRefresh(ptr);
            TestSupport.waitForToast("加载失败，请稍后重试");
            TestSupport.waitFor(() -> !ptr.isRefreshing());
        });
        // The failed reload leaves the row that was already loaded.
        assertEquals(1, rows(lessons).getCount());
        // the last favourite is removed elsewhere: page 1 comes back empty
        call(ServicePort.CANCEL_VIDEO_COLLECTION, "IDStr", "101");
        // An empty page 1 shows "没有数据" and clears the rows, not just ending the refresh.
        pull(fav, R.id.fav_fragment1_list).onPullDownToRefresh(null);
        TestSupport.waitForToast("没有数据");
        assertEquals(0, rows(lessons).getCount());
    }

    @Test
    public void historyListsDeleteByLocalIdsAndOpen() throws Exception {
        TestSupport.loggedInUser("123456");
        // UserID is turned into a string because form() sends only string values.
        String user = String.valueOf(DatasUtil.getUserInfoInt(RuntimeEnvironment.getApplication(), "UserID"));
        for (String id : new String[]{"102", "105"}) {
            // Two lesson entries (type 1) are added through the signed form endpoint, 105 last.
            form(ServicePort.ADD_INFO_VIDEO_HISTORY, "userId", user, "type", "1", "infoVideoId", id,
                    "ccVideoId", "cc" + id, "title", "课" + id, "image", "");
        }
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, fromMyPage(3)).setup().get();
        ListView lessons = list(history, R.id.history_fragment1_list);
        TestSupport.waitFor(() -> rows(lessons).getCount() == 2);
        // Newest first, so 105 is row 0.
        assertEquals("课105", text(row(lessons, 0), R.id.item_history_lesson_name_text));
        TestSupport.click(history.findViewById(R.id.history_edit_bt));
        // Row 1 is 102; deleting it leaves [105] on the server.
        row(lessons, 1).findViewById(R.id.item_history_lesson_check_view).performClick();
        TestSupport.click(history.findViewById(R.id.history_bottom_del_bt));
        TestSupport.waitFor(() -> rows(lessons).getCount() == 1);
        assertEquals("[105]", history(user, "1"));
        TestSupport.click(history.findViewById(R.id.history_tab_text1));
        assertEquals(View.GONE, history.findViewById(R.id.history_bottom_view).getVisibility());
        assertEquals(View.GONE, row(lessons, 0).findViewById(R.id.item_history_lesson_check_view).getVisibility());
        // Position 1 is the first data row, past the header.
        lessons.performItemClick(null, 1, 0);
        Intent play = TestSupport.waitForStarted(history);
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("HistoryFragment1", play.getStringExtra("Video_From"));

        // reading a news adds it to the news tab (type 2)
        drain(news(2, "幼儿识字的三个误区"));
        TestSupport.waitFor(() -> history(user, "2").equals("[2]"));
        TestSupport.click(history.findViewById(R.id.history_tab_text2));
        ListView news = list(history, R.id.history_fragment2_list);
        TestSupport.waitFor(() -> rows(news).getCount() == 1);
        assertEquals("幼儿识字的三个误区", text(row(news, 0), R.id.item_history_news_name_text));
        news.performItemClick(null, 1, 0);
        assertEquals(2, ((News) TestSupport.waitForStarted(history).getSerializableExtra("CUR_NEWS")).getId());
        TestSupport.click(history.findViewById(R.id.history_edit_bt));
        TestSupport.click(history.findViewById(R.id.history_bottom_del_bt));
        TestSupport.waitForToast("请选择要删除的记录");
        TestSupport.click(history.findViewById(R.id.history_bottom_all_bt));
        TestSupport.click(history.findViewById(R.id.history_bottom_del_bt));
        TestSupport.waitFor(() -> rows(news).getCount() == 0);
        assertEquals("[]", history(user, "2"));
        // The edit button then leaves edit mode, which hides the bottom bar.
        TestSupport.click(history.findViewById(R.id.history_edit_bt));
        assertEquals(View.GONE, history.findViewById(R.id.history_bottom_view).getVisibility());
    }

    @Test
    public void newsDetailShowsCountsCommentsAndTogglesFavourite() throws Exception {
        TestSupport.loggedInUser("123456");
        // The read count is taken before the screen opens, because opening it adds one.
        int read = call(ServicePort.GET_INFO_DETAILS, "InfoID", 3).getJSONObject("ResultData").getInt("BrowseCount");
        NewsDetailActivity a = news(3, null);
        TextView count = a.findViewById(R.id.news_detail_comment_num_text);
        // The screen is ready when it shows that count plus one and the comment count has been
        // filled in.
        TestSupport.waitFor(() -> text(a, R.id.news_detail_readnum_text).equals(String.valueOf(read + 1)) && count.length() > 0);
        assertEquals("象形字里的古人智慧", text(a, R.id.news_detail_title_text));
        assertEquals("汉字故事", text(a, R.id.news_detail_from_text));
        // The article body goes into the WebView through loadDataWithBaseURL.
        assertTrue(shadowOf((android.webkit.WebView) a.findViewById(R.id.new_detail_webview))
                .getLastLoadDataWithBaseURL().data.contains("起伏的三座山峰"));
        int comments = Integer.parseInt(count.getText().toString());

        // An empty comment is refused with a toast.
        TestSupport.click(a.findViewById(R.id.new_detail_comment_bt));
        TestSupport.waitForToast("请输入评论内容");
        ((EditText) a.findViewById(R.id.new_detail_comment_edit)).setText("讲得好");
        TestSupport.click(a.findViewById(R.id.new_detail_comment_bt));
        // A posted comment adds one to the count and one row to the comment list, and clears the
        // input.
        TestSupport.waitFor(() -> count.getText().toString().equals(String.valueOf(comments + 1)));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals(comments + 1, ((ListView) a.findViewById(R.id.new_detail_comment_listview)).getAdapter().getCount());
        assertEquals("", text(a, R.id.new_detail_comment_edit));

        TextView favBt = a.findViewById(R.id.news_detail_fav_bt);
        // Red marks a news item that is not a favourite, and white marks one that is.
        assertEquals(Color.parseColor("#e21b2d"), favBt.getCurrentTextColor());
        TestSupport.click(favBt);
        TestSupport.waitForToast("收藏成功");
        assertEquals(Color.WHITE, favBt.getCurrentTextColor());
        assertEquals("[3]", newsFavs());
        // a new screen on the same news follows IsCollection, and cancels it
        NewsDetailActivity b = news(3, null);
        TextView favBt2 = b.findViewById(R.id.news_detail_fav_bt);
        TestSupport.waitFor(() -> favBt2.getCurrentTextColor() == Color.WHITE);
        TestSupport.click(favBt2);
        TestSupport.waitForToast("取消收藏");
        assertEquals(Color.parseColor("#e21b2d"), favBt2.getCurrentTextColor());
        assertEquals("[]", newsFavs());
    }

    @Test
    public void newsCommentWithoutLoginOpensLogin() throws Exception {
        // No user is seeded here, so the comment button sends the user to login rather than
        // posting.
        NewsDetailActivity a = news(1, null);
        ((EditText) a.findViewById(R.id.new_detail_comment_edit)).setText("好");
        TestSupport.click(a.findViewById(R.id.new_detail_comment_bt));
        assertEquals(LoginPWDActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the "my" page and taps cell {@code cell}; returns the intent it starts. */
    private static Intent fromMyPage(int cell) {
        // Builds the main screen, drops its permission intent and taps the given cell: 3 opens
        // history and 4 opens favourites.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.fragment_third_grid_view);
        drain(main);
        grid.performItemClick(null, cell, cell);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Opens the news screen as FavFragment2 / HistoryFragment2 do (CUR_NEWS). */
    private static NewsDetailActivity news(int id, String title) {
        News n = new News();
        n.setId(id);
        n.setName(title);
        return Robolectric.buildActivity(NewsDetailActivity.class, new Intent().putExtra("CUR_NEWS", n)).setup().get();
    }

    private static String newsFavs() throws Exception {
        return ids(call(ServicePort.GET_INFO_COLLECTIONLIST, "Page", 1, "NumPerPage", 10), "InfoID");
    }

    /** Drops the started-activity queue (BaseActivity's permission request). */
    private static void drain(Activity a) {
        // Pops started intents until the queue is empty.
        while (shadowOf(a).getNextStartedActivity() != null) {
        }
    }

    private static ListView list(Activity a, int id) throws Exception {
        // Polls until the view exists, then returns the inner ListView that holds the rows.
        TestSupport.waitFor(() -> a.findViewById(id) != null);
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    @SuppressWarnings("unchecked")
    private static PullToRefreshBase.OnRefreshListener2<ListView> pull(Activity a, int id) throws Exception {
        // Reads the private mOnRefreshListener2 field of PullToRefreshBase, which holds the
        // listener the screen registered; it is null if the screen set none.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        return (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(a.findViewById(id));
    }

    /** The fragment's own adapter (without the pull-to-refresh header and footer). */
    private static Adapter rows(ListView lv) {
        // The cast only holds while the list has a header or footer, since ListView wraps its
        // adapter only then.
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
    }

    private static View row(ListView lv, int i) {
        // Builds a fresh view for data index i with no header offset, unlike the positions given
        // to performItemClick.
        return rows(lv).getView(i, null, lv);
    }

    private static String text(Object parent, int id) {
        View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static String ids(JSONObject reply, String key) throws Exception {
        // JSON endpoints reply with ResultData and form endpoints with resultData.
        JSONArray list = reply.has("ResultData") ? reply.getJSONArray("ResultData") : reply.getJSONArray("resultData");
        StringBuilder b = new StringBuilder();
        // The array is walked backwards, so a newest-first reply [103, 101] becomes "[101, 103]";
        // an empty array gives "[]".
        for (int i = list.length() - 1; i >= 0; i--) b.append(b.length() > 0 ? ", " : "").append(list.getJSONObject(i).get(key));
        return "[" + b + "]";
    }

    private static String history(String user, String type) throws Exception {
        return ids(form(ServicePort.GET_INFO_VIDEO_HISTORYLIST, "userId", user, "type", type, "pageNum", "1", "pageSize", "10"), "infoVideoId");
    }

    /** A JSON API call as the stored user. */
    private static JSONObject call(String url, Object... kv) throws Exception {
        JSONObject body = new JSONObject().put("UserID", DatasUtil.getUserInfoInt(RuntimeEnvironment.getApplication(), "UserID"));
        // Arguments alternate key and value, so an odd count ends with an index error.
        for (int i = 0; i < kv.length; i += 2) body.put((String) kv[i], kv[i + 1]);
        // The stored Token is passed so the server sees the same session as the app.
        return TestSupport.api(url, body, DatasUtil.getUserInfo(RuntimeEnvironment.getApplication(), "Token"));
    }

    /** A form API call signed like the app signs it. */
    private static JSONObject form(String url, String... kv) throws Exception {
        String time = String.valueOf(System.currentTimeMillis());
        // The signature is the MD5 of the millisecond time followed by XUtilHttp.APIKey, the way
        // the app signs its form requests.
        StringBuilder b = new StringBuilder("time=" + time + "&Token=" + MD5Utils.toMd5(time + XUtilHttp.APIKey));
        // Only values are URL-encoded; keys are written as given.
        for (int i = 0; i < kv.length; i += 2) b.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(b.toString().getBytes("UTF-8"));
        // The \A delimiter makes the Scanner return the whole body as one token, which is parsed
        // as JSON.
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }
}
