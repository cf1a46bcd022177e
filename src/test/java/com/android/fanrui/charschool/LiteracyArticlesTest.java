/*
 * Robolectric tests reach the literacy list, word book, articles, contact, update and WeChat
 * screens, mostly from cells of the "my" page grid. cell(n) logs a user in, builds MainActivity,
 * clicks grid position n and returns the intent started, and open() checks that intent's target
 * class before building that activity. rows() and tabs() flatten adapter rows and fragment state
 * into strings, so each screen is checked with a single assert. TestSupport.server() runs before
 * each test.
 */
package com.android.fanrui.charschool;

import static com.android.fanrui.charschool.TestSupport.click;
import static com.android.fanrui.charschool.TestSupport.waitFor;
import static com.android.fanrui.charschool.TestSupport.waitForStarted;
import static com.android.fanrui.charschool.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.fanrui.charschool.activity.CharActivity;
import com.android.fanrui.charschool.activity.CharDesActivity;
import com.android.fanrui.charschool.activity.ConnectActivity;
import com.android.fanrui.charschool.activity.LoginPWDActivity;
import com.android.fanrui.charschool.activity.MainActivity;
import com.android.fanrui.charschool.activity.NewsDetaiActivity2;
import com.android.fanrui.charschool.activity.UpdateActivity;
import com.android.fanrui.charschool.activity.XieYiActivity;
import com.android.fanrui.charschool.util.FileUtils;
import com.android.fanrui.charschool.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;

/** Literacy list and word book, articles, contact, update and the WeChat callback screen. */
@RunWith(RobolectricTestRunner.class)
public class LiteracyArticlesTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    /** Clicks cell n of the "my" page of a logged-in user and returns the intent it starts. */
    private static Intent cell(int n) throws Exception {
        // Each call logs in and builds a fresh MainActivity, so tests can open several cells one
        // after another.
        TestSupport.loggedInUser("123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.fragment_third_grid_view);
        grid.performItemClick(null, n, n);
        return waitForStarted(main);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails early when the cell starts a different screen than expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Texts of the given view ids in each row the grid's adapter makes. */
    private static String rows(GridView grid, int... ids) {
        // Fields within a row are joined with ":" and rows with a space, then the trailing space
        // is trimmed: ids for text and number give "人:1 口:2".
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // A fresh view comes from the adapter for each position (no convertView), so rows are
            // read whether or not they are on screen.
            View row = grid.getAdapter().getView(i, null, grid);
            for (int id : ids) {
                b.append(((TextView) row.findViewById(id)).getText()).append(id == ids[ids.length - 1] ? " " : ":");
            }
        }
        return b.toString().trim();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void literacyTabsOpenTheWordBookOfACharacter() throws Exception {
        // Cell 7 opens the literacy list; each tab shows six characters in the same grid and swaps
        // its data when tapped.
        CharActivity chars = open(CharActivity.class, cell(7));
        GridView grid = chars.findViewById(R.id.char_grid_view);
        waitFor(() -> grid.getAdapter().getCount() > 0);
        assertEquals("人:1 口:2 手:3 山:4 水:5 日:6", rows(grid, R.id.item_char_text, R.id.item_char_num_text));
        click(chars.findViewById(R.id.char_tab_text2));
        assertEquals("月:7 火:8 木:9 田:10 目:11 耳:12", rows(grid, R.id.item_char_text, R.id.item_char_num_text));
        click(chars.findViewById(R.id.char_tab_text3));
        assertEquals("大:13 小:14 上:15 下:16 天:17 米:18", rows(grid, R.id.item_char_text, R.id.item_char_num_text));
        // Position 0 of the third tab is 大, the character the word book then shows.
        grid.performItemClick(null, 0, 0);

        // The controller is kept so the activity can be recreated later.
        ActivityController<CharDesActivity> controller = Robolectric.buildActivity(CharDesActivity.class, waitForStarted(chars)).setup();
        CharDesActivity des = controller.get();
        assertEquals("基本字(大)", text(des, R.id.char_des_title_text));
        GridView pics = des.findViewById(R.id.char_des_fragment1_grid);
        waitFor(() -> pics.getAdapter().getCount() > 0);
        // only the Content4 items with a PicLink
        assertEquals("大象 大小", rows(pics, R.id.item_char2_text));
        click(des.findViewById(R.id.char_des_tab_text2));
        click(des.findViewById(R.id.char_des_tab_text3));
        click(des.findViewById(R.id.char_des_tab_text2));
        // Switching tabs hides and shows fragments rather than replacing them, so all three stay
        // attached and only the last tab tapped is visible.
        assertEquals("CharDesFragment1- CharDesFragment2+ CharDesFragment3-", tabs(des));
        assertEquals("大", text(des, R.id.char_des_fragment2_text));
        assertEquals("大", text(des, R.id.char_des_fragment3_text));
        // recreated, as on rotation: the restored tabs are taken back, tab 1 shows and none is doubled
        assertEquals("CharDesFragment1+ CharDesFragment2- CharDesFragment3-", tabs(controller.recreate().get()));
    }

    /** The word book's tab fragments in order, each with + when shown and - when hidden. */
    private static String tabs(CharDesActivity des) {
        // Idling first commits pending fragment transactions before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder tabs = new StringBuilder();
        for (Fragment f : des.getSupportFragmentManager().getFragments()) {
            // Only fragments in the tab container count; other fragments of the activity are
            // skipped.
            if (f.getId() == R.id.char_des_frament_view) {
                tabs.append(f.getClass().getSimpleName()).append(f.isHidden() ? "- " : "+ ");
            }
        }
        return tabs.toString().trim();
    }

    @Test
    public void wordBookOfACharacterWithoutOneShowsTheServerMsg() throws Exception {
        CharDesActivity des = Robolectric.buildActivity(CharDesActivity.class,
                new Intent().putExtra("CHAR_NAME", "耳")).setup().get();
        // A character with no word book gets the server's message as a toast and an empty grid.
        waitForToast("暂无该字的字书");
        assertEquals(0, ((GridView) des.findViewById(R.id.char_des_fragment1_grid)).getAdapter().getCount());
    }

    private static ShadowWebView.LoadDataWithBaseURL article(Activity a) throws Exception {
        ShadowWebView web = shadowOf((WebView) a.findViewById(R.id.news_detai2_webview));
        // Waits until the page has been loaded through loadDataWithBaseURL and returns the last
        // such load.
        waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
        return web.getLastLoadDataWithBaseURL();
    }

    @Test
    public void articlesAndAgreementShowInTheWebView() throws Exception {
        // Cells 6 and 8 open the same article screen with different content and titles.
        NewsDetaiActivity2 intro = open(NewsDetaiActivity2.class, cell(6));
        assertTrue(article(intro).data.contains("每集一个字"));
        assertEquals("课程简介", text(intro, R.id.news_detai2_title_text));
        NewsDetaiActivity2 parents = open(NewsDetaiActivity2.class, cell(8));
        assertTrue(article(parents).data.contains("每次不超过20分钟"));
        assertEquals("家长必读", text(parents, R.id.news_detai2_title_text));

        // The agreement is reached from the link on the password login screen and uses the same
        // web view layout.
        LoginPWDActivity login = Robolectric.buildActivity(LoginPWDActivity.class).setup().get();
        click(login.findViewById(R.id.login_pwd_zhengce));
        XieYiActivity xieYi = open(XieYiActivity.class, waitForStarted(login));
        assertEquals("text/html", article(xieYi).mimeType);
        assertTrue(article(xieYi).data.contains("隐私政策"));
        assertEquals("用户协议和隐私政策", text(xieYi, R.id.news_detai2_title_text));
        click(xieYi.findViewById(R.id.news_detai2_back_bt));
        assertTrue(xieYi.isFinishing());
    }

    @Test
    public void contactCallsTheServiceNumber() throws Exception {
        // Cell 10 opens the contact screen; its call button starts ACTION_CALL with a tel: Uri of
        // the number shown.
        Activity connect = open(ConnectActivity.class, cell(10));
        assertEquals("400-000-0000", text(connect, R.id.connect_phone_text));
        click(connect.findViewById(R.id.connect_call_bt));
        Intent call = waitForStarted(connect);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:400-000-0000"), call.getData());
    }

    private static PopupWindow popup() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Waits until the latest popup window is showing, since the screen may show it only after
        // a server reply.
        waitFor(() -> app.getLatestPopupWindow() != null && app.getLatestPopupWindow().isShowing());
        return app.getLatestPopupWindow();
    }

    @Test
    public void updateDownloadsThePackageAndOpensTheInstaller() throws Exception {
        // Deleting the package first makes the content check below prove a fresh download.
        File apk = new File(FileUtils.getRootPath(), "charschool.apk");
        apk.delete();
        UpdateActivity update = open(UpdateActivity.class, cell(9));
        PopupWindow pop = popup();
        click(pop.getContentView().findViewById(R.id.popup_update_bt));
        assertFalse(pop.isShowing());
        // A one-slot array lets the lambda keep the intent it took; started intents that are not
        // ACTION_VIEW are skipped.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(update).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(started[0].getAction()));
        Intent install = started[0];
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a content Uri from the app's file provider authority plus a read
        // grant, not a file path.
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.android.fanrui.charschool.fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("PK stub package 1.1", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        // UpdateProvider (registered for the authority) maps the URI back to that file
        try (Cursor c = update.getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("charschool.apk", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(apk.length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void updateCloseDismissesAndAnUpToDateAppIsToldSo() throws Exception {
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        PopupWindow pop = popup();
        // The close button dismisses the popup and finishes the update screen.
        click(pop.getContentView().findViewById(R.id.popup_update_close_bt));
        assertFalse(pop.isShowing());
        assertTrue(update.isFinishing());

        // the server's newest is VersionCode 2
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.android.fanrui.charschool").versionCode = 2;
        // With the installed versionCode raised, the update check shows the up-to-date toast.
        Robolectric.buildActivity(UpdateActivity.class).setup();
        waitForToast("已是最新版本");
    }

    @Test
    public void weChatFindsItsEntryAndItFinishes() throws Exception {
        // The manifest must declare WXEntryActivity as exported so the WeChat app can start it.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
                new ComponentName("com.android.fanrui.charschool", "com.android.fanrui.charschool.wxapi.WXEntryActivity"), 0);
        assertTrue(info.exported);
        // Created with no intent, the entry screen finishes at once.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).create().get().isFinishing());
    }
}
