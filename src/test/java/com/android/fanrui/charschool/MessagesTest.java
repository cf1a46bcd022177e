/*
 * Exercises the message screens with Robolectric against the in-process StubServer. Each test
 * signs up a fresh user through TestSupport, builds activities and drives their lists with
 * synthetic touch drags and item clicks. The helpers work as a chain: pull starts a load-more or a
 * refresh, rows polls the main looper until the adapter holds the expected number of data rows and
 * the spinner has stopped, and open taps a row and checks that the detail intent carries that
 * row's message. loggedOut polls the application for the login screen, then checks the toast and
 * the emptied prefs.
 */
package com.android.fanrui.charschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.android.fanrui.charschool.activity.LoginPWDActivity;
import com.android.fanrui.charschool.activity.MainActivity;
import com.android.fanrui.charschool.activity.MessageActivity;
import com.android.fanrui.charschool.activity.MessageActivity2;
import com.android.fanrui.charschool.activity.MessageDesActivity;
import com.android.fanrui.charschool.bean.Message;
import com.android.fanrui.charschool.fragment.MessageFragment2;
import com.android.fanrui.charschool.http.ServicePort;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Message centre (paged pull-to-refresh list), message detail and the three-tab message screen. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * The toast expected when a screen meets an outdated session token; loggedOut compares it with
     * the latest toast.
     */
    private static final String TAKEN = "账号被其他设备占用，请重新登录，非本人操作，请及时修改密码";

    @Before
    public void setUp() {
        // Runs before every test, so even tests that only build activities find the server
        // listening.
        TestSupport.server();
    }

    private static SharedPreferences prefs() {
        // Same prefs file that TestSupport.loggedInUser writes, so tests can snapshot, restore or
        // check that a logout emptied it.
        return RuntimeEnvironment.getApplication().getSharedPreferences("CharSchoolUser", Context.MODE_PRIVATE);
    }

    /** Rows below the header row of the list, once at least {@code rows} are there. */
    private static ListView rows(PullToRefreshListView ptr, int rows) throws Exception {
        ListView list = ptr.getRefreshableView();
        // Counts only data rows: adapter count minus header and footer views. With one header, 10
        // messages and one footer, getCount() is 12 and the check passes at rows == 10. An
        // overshooting count never matches, so it times out rather than passing. Waiting for
        // !isRefreshing makes sure a pending pull has finished before the caller asserts.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount()
                - list.getFooterViewsCount() == rows && !ptr.isRefreshing());
        return list;
    }

    /** Drags the list as a finger does (dy < 0 pulls up at the end, dy > 0 pulls down at the top) and lets go. */
    private static void pull(PullToRefreshListView ptr, int dy) {
        ListView list = ptr.getRefreshableView();
        // Scrolls to the edge where the list reacts to a drag: the last data row for a pull-up,
        // the first row after the headers for a pull-down. With 1 header, 10 rows and 1 footer, a
        // pull-up selects 12 - 1 - 1 = 10.
        list.setSelection(dy < 0 ? list.getCount() - list.getFooterViewsCount() - 1 : list.getHeaderViewsCount());
        // Runs the pending layout so the selection has taken effect before any touch is sent.
        shadowOf(Looper.getMainLooper()).idle();
        float x = ptr.getWidth() / 2f, y = ptr.getHeight() / 2f;
        int slop = ViewConfiguration.get(ptr.getContext()).getScaledTouchSlop();
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The first two moves go just past the touch slop so the gesture counts as a drag; the
        // last moves a full view height, well past any pull threshold. Only the sign of dy is
        // used, so -1 and -500 pull the same.
        for (int d : new int[] {slop + 2, slop + 4, ptr.getHeight()}) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + Integer.signum(dy) * d, 0));
        }
        // Lifting at the full-height offset is what triggers the refresh or load-more; callers
        // then wait with rows or waitForToast.
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + Integer.signum(dy) * ptr.getHeight(), 0));
    }

    private static Message item(ListView list, int position) {
        // Positions are raw list positions that include the header row, the same positions open
        // passes to performItemClick.
        return (Message) list.getAdapter().getItem(position);
    }

    /** Taps a row and opens the started MessageDesActivity; returns it. */
    private static MessageDesActivity open(Activity from, ListView list, int position) throws Exception {
        // No row view is passed, only the position, which is also given as the id.
        list.performItemClick(null, position, position);
        // getNextStartedActivity consumes the intent, so a second call would not see it again.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(MessageDesActivity.class.getName(), intent.getComponent().getClassName());
        // The Message under "CUR_MESSAGE" must have the tapped row's id, not merely be some
        // message.
        assertEquals(item(list, position).getId(), ((Message) intent.getSerializableExtra("CUR_MESSAGE")).getId());
        // Built from the same intent, so the detail screen receives the extra exactly as it was
        // sent.
        return Robolectric.buildActivity(MessageDesActivity.class, intent).setup().get();
    }

    private static String html(MessageDesActivity des) {
        // Yields the HTML last handed to the WebView through loadDataWithBaseURL; callers wait for
        // that load first, since before it the shadow returns no record to read.
        return shadowOf((WebView) des.findViewById(R.id.message_des_webview)).getLastLoadDataWithBaseURL().data;
    }

    /** Waits until the login screen is started (skipping the screens' permission requests), then checks the logout. */
    private static void loggedOut() throws Exception {
        TestSupport.waitFor(() -> {
            // Polls the application rather than one activity because the redirect can come from
            // any screen. Intents for other components, such as permission screens, are consumed
            // and skipped until the login intent appears.
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(LoginPWDActivity.class.getName());
        });
        assertEquals(TAKEN, ShadowToast.getTextOfLatestToast());
        // A logout must remove every key, not just the token.
        assertTrue(prefs().getAll().isEmpty());
    }

    @Test
    public void messageCentrePagesAndOpensAMessage() throws Exception {
        TestSupport.loggedInUser("123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.fragment_third_grid_view);
        // Cell 1 of the "my" page grid opens the paged message centre.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageActivity2.class.getName(), intent.getComponent().getClassName());
        MessageActivity2 a = Robolectric.buildActivity(MessageActivity2.class, intent).setup().get();
        PullToRefreshListView ptr = a.findViewById(R.id.message2_listview);

        ListView list = rows(ptr, 10);
        // The first page has 10 rows, and row 1 is activity message 12.
        assertEquals("活动消息第12条", item(list, 1).getDes());
        pull(ptr, -1);
        // A pull-up appends a second page of 2 rows, giving 12, and row 12 is system message 1.
        rows(ptr, 12);
        assertEquals("系统消息第1条", item(list, 12).getDes());
        pull(ptr, -1);
        // A second pull-up finds nothing more: the "no more data" toast shows and the count stays
        // 12.
        TestSupport.waitForToast("没有更多数据");
        rows(ptr, 12);
        pull(ptr, 1);
        // A pull-down reloads from the first page and replaces the rows, so the count drops back
        // to 10.
        rows(ptr, 10);

        MessageDesActivity des = open(a, list, 1);
        // The detail body arrives asynchronously, so the test waits for the WebView load before
        // reading it.
        TestSupport.waitFor(() -> shadowOf((WebView) des.findViewById(R.id.message_des_webview)).getLastLoadDataWithBaseURL() != null);
        assertTrue(html(des).contains("这是您的第12条活动消息。"));
    }

    @Test
    public void tabsListTheirOwnTypeAndAreCreatedOnce() throws Exception {
        TestSupport.loggedInUser("123456");
        ActivityController<MessageActivity> controller = Robolectric.buildActivity(MessageActivity.class).setup();
        MessageActivity a = controller.get();
        // Idles so the transaction that adds the first tab has run before the fragment list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Kept so the test can later check that this instance is reused, not replaced.
        Fragment tab1 = a.getSupportFragmentManager().getFragments().get(0);
        // The order 2, 3, 1, 2 creates every tab and then returns to tabs that already exist.
        // TestSupport.click resets the xUtils click throttle, without which these quick clicks
        // would be dropped.
        for (int id : new int[] {R.id.message_click2, R.id.message_click3, R.id.message_click1, R.id.message_click2}) {
            TestSupport.click(a.findViewById(id));
        }
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> tabs = a.getSupportFragmentManager().getFragments();
        // Exactly three fragments means revisiting a tab did not add another one. The last click,
        // on tab 2, leaves only that tab visible.
        assertEquals(3, tabs.size());
        assertSame(tab1, tabs.get(0));
        assertTrue(tabs.get(1) instanceof MessageFragment2);
        assertTrue(tabs.get(0).isHidden() && tabs.get(1).isVisible() && tabs.get(2).isHidden());

        String[] types = {"系统消息", "课程消息", "活动消息"};
        // Tab k lists 4 rows, all of type types[k]: system, course and activity messages.
        for (int k = 0; k < 3; k++) {
            ListView list = rows(tabs.get(k).getView().findViewById(R.id.message_fragment_listview), 4);
            for (int i = 1; i <= 4; i++) {
                assertEquals(types[k], item(list, i).getName());
            }
        }
        // Four rows are the whole list, so pulling up in tab 2 gets "no more data".
        pull(tabs.get(1).getView().findViewById(R.id.message_fragment_listview), -1);
        TestSupport.waitForToast("没有更多数据");
        // A tap inside a tab starts the detail screen in the hosting activity's started-intent
        // queue, which is what open reads.
        open(a, rows(tabs.get(1).getView().findViewById(R.id.message_fragment_listview), 4), 1);

        // recreated, as on rotation: the restored tabs are taken back, tab 1 shows and none is doubled
        tabs = controller.recreate().get().getSupportFragmentManager().getFragments();
        // Idles so the restored fragment transactions have run before visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, tabs.size());
        // After recreation the first tab shows again rather than tab 2, which was showing before.
        assertTrue(tabs.get(0).isVisible() && tabs.get(1).isHidden() && tabs.get(2).isHidden());
    }

    @Test
    public void refreshThatFailsSaysSoAndEndsTheSpinner() throws Exception {
        TestSupport.loggedInUser("123456");
        MessageActivity2 a = Robolectric.buildActivity(MessageActivity2.class).setup().get();
        PullToRefreshListView ptr = a.findViewById(R.id.message2_listview);
        // Both list kinds load once first, so the pull below is a refresh of a filled list rather
        // than a first load.
        rows(ptr, 10);
        MessageActivity tabs = Robolectric.buildActivity(MessageActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PullToRefreshListView tab1 = tabs.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.message_fragment_listview);
        rows(tab1, 4);
        TestSupport.whileServerFails(() -> {
            for (PullToRefreshListView list : new PullToRefreshListView[] {ptr, tab1}) {
                // Clears the previous list's failure toast so the second wait cannot pass on the
                // first list's toast.
                ShadowToast.reset();
                pull(list, 1);
                // The spinner must start at once, before the failing answer arrives.
                assertTrue(list.isRefreshing());
                // The failure toast "加载失败，请稍后重试" must show, and then the spinner must stop.
                TestSupport.waitForToast("加载失败，请稍后重试");
                TestSupport.waitFor(() -> !list.isRefreshing());
            }
        });
    }

    @Test
    public void foreignMessageIsRefusedAndStaleSessionLogsOut() throws Exception {
        String mobile = TestSupport.loggedInUser("123456");
        // Snapshot taken before logout empties the prefs; only UserID and Token are restored from
        // it later.
        Map<String, ?> stored = prefs().getAll();
        Message m = new Message();
        m.setId(1);   // the demo user's
        // The new user asks for a message whose id belongs to another user.
        Intent foreign = new Intent(RuntimeEnvironment.getApplication(), MessageDesActivity.class).putExtra("CUR_MESSAGE", m);
        Robolectric.buildActivity(MessageDesActivity.class, foreign).setup();
        // The server refuses it with "消息不存在".
        TestSupport.waitForToast("消息不存在");
        // A second login with the same credentials, made straight to the API, leaves the stored
        // token outdated, as the logouts below show.
        TestSupport.api(ServicePort.USER_LOGIN, new JSONObject().put("Mobile", mobile).put("Password", "123456"), "");

        Robolectric.buildActivity(MessageActivity2.class).setup();
        // The message centre's first request meets the outdated token and logs out.
        loggedOut();

        // Puts back only the outdated session so the detail screen sends it again. commit writes
        // synchronously, before the activity is built.
        prefs().edit().putInt("UserID", (Integer) stored.get("UserID")).putString("Token", (String) stored.get("Token")).commit();
        Robolectric.buildActivity(MessageDesActivity.class, foreign).setup();
        // The detail screen must log out in the same way.
        loggedOut();
    }
}
