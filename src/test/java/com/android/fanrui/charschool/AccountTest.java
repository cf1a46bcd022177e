/*
 * Drives the login, sign-up, "my" page, security, child-profile and settings screens under
 * Robolectric, against a stub server that the tests also query directly. Each test seeds an
 * account through TestSupport, opens screens with open(), fills fields with type() and checks
 * toasts, started intents and the user data DatasUtil stores. Server replies arrive
 * asynchronously, so the checks that follow a request poll through waitFor, waitForToast or
 * waitForStarted. SMS codes are read back from StubServer.lastCode.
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
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.android.fanrui.charschool.activity.*;
import com.android.fanrui.charschool.http.ServicePort;
import com.android.fanrui.charschool.util.DatasUtil;
import com.soundcloud.android.crop.CropImageActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import server.StubServer;

/** Account jobs: password and code login, sign-up, the "my" page, security, child profile, settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @Test
    public void passwordLogin() throws Exception {
        // The account exists with password pw1234. Clearing stored user data makes the screen
        // start logged out, so Mobile and Pwd can only come from this login.
        String mobile = TestSupport.loggedInUser("pw1234");
        DatasUtil.cleanUserData(RuntimeEnvironment.getApplication());
        LoginPWDActivity a = open(LoginPWDActivity.class, null);
        // With both fields empty, the completeness check runs before the agreement check.
        click(a.findViewById(R.id.login_pwd_btn));
        assertEquals("请输入完整信息", lastToast());
        type(a, R.id.login_pwd_phone_edit, mobile);
        type(a, R.id.login_pwd_pwd_edit, "wrong");
        // The tip button toggles the agreement: one click here makes login refuse, and the second
        // click below lets it through, so the agreement starts accepted.
        click(a.findViewById(R.id.login_pwd_tip_bt));
        click(a.findViewById(R.id.login_pwd_btn));
        assertEquals("请先阅读用户协议和隐私政策并同意", lastToast());
        click(a.findViewById(R.id.login_pwd_tip_bt));
        click(a.findViewById(R.id.login_pwd_xieyi));
        assertStarted(XieYiActivity.class, shadowOf(a).getNextStartedActivity());
        click(a.findViewById(R.id.login_pwd_zhengce));
        assertStarted(XieYiActivity.class, shadowOf(a).getNextStartedActivity());
        // The wrong password reaches the server, and the toast shows its reply.
        click(a.findViewById(R.id.login_pwd_btn));
        waitForToast("手机号或密码错误");
        type(a, R.id.login_pwd_pwd_edit, "pw1234");
        click(a.findViewById(R.id.login_pwd_btn));
        assertStarted(MainActivity.class, waitForStarted(a));
        assertEquals(mobile, user("Mobile"));
        assertEquals("pw1234", user("Pwd"));
        assertTrue(DatasUtil.isLogin(a));
    }

    @Test
    public void codeLoginSignsUpWithACroppedAvatarThenLogsIn() throws Exception {
        String mobile = TestSupport.newMobile();
        LoginVertifyActivity a = open(LoginVertifyActivity.class, null);
        click(a.findViewById(R.id.login_vertify_get_bt));
        assertEquals("请输入手机号", lastToast());
        type(a, R.id.login_vertify_phone_edit, mobile);
        TextView get = a.findViewById(R.id.login_vertify_get_bt);
        click(get);
        // The button counts down as "59s", "58s" and so on while disabled; the pattern 5\ds
        // matches only 50s to 59s, so this must hold within the first ten seconds.
        waitFor(() -> get.getText().toString().matches("5\\ds") && !get.isEnabled());
        waitForToast("验证码已发送至手机");
        type(a, R.id.login_vertify_ver_edit, StubServer.lastCode(mobile));
        click(a.findViewById(R.id.login_vertify_btn));
        // An unknown mobile that passes the code check is sent on to SetInfoActivity rather than
        // MainActivity.
        Intent next = waitForStarted(a);
        assertStarted(SetInfoActivity.class, next);

        // Opening with the started intent hands SetInfoActivity the mobile the code was sent to.
        SetInfoActivity s = open(SetInfoActivity.class, next);
        click(s.findViewById(R.id.set_info_header_bt));
        pickAndCrop(s);
        type(s, R.id.set_info_name_edit, "新用户");
        type(s, R.id.set_info_pwd_edit, "abc123");
        type(s, R.id.set_info_pwd_again_edit, "abc124");
        click(s.findViewById(R.id.set_info_determine_bt));
        assertEquals("两次密码请输入一致", lastToast());
        type(s, R.id.set_info_pwd_again_edit, "abc123");
        click(s.findViewById(R.id.set_info_determine_bt));
        assertStarted(MainActivity.class, waitForStarted(s));
        assertEquals(mobile, user("Mobile"));
        // The stored Image is a server path starting with /upload/, which the app can hold only
        // once the cropped avatar has uploaded.
        assertTrue(user("Image").startsWith("/upload/"));

        // the same mobile now logs in with a code; a wrong code shows the server's Msg
        DatasUtil.cleanUserData(s);
        LoginVertifyActivity b = open(LoginVertifyActivity.class, null);
        type(b, R.id.login_vertify_phone_edit, mobile);
        // "000000" does not match the sent code, so the stub rejects it and its message appears as
        // the toast.
        type(b, R.id.login_vertify_ver_edit, "000000");
        click(b.findViewById(R.id.login_vertify_btn));
        waitForToast("验证码错误");
        type(b, R.id.login_vertify_ver_edit, StubServer.lastCode(mobile));
        click(b.findViewById(R.id.login_vertify_btn));
        assertStarted(MainActivity.class, waitForStarted(b));
        // UserName is the name entered at sign-up, so the code login loads the profile saved by
        // registration.
        assertEquals("新用户", user("UserName"));
    }

    @Test
    public void signUpFailuresShowAMessageAndCloseTheDialog() throws Exception {
        // This mobile is already registered, which is what the later sign-up attempt runs into.
        String taken = TestSupport.loggedInUser("pw1234");
        SetInfoActivity s = open(SetInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SetInfoActivity.class).putExtra("USER_MOBILE", taken));
        type(s, R.id.set_info_name_edit, "新用户");
        type(s, R.id.set_info_pwd_edit, "abc123");
        type(s, R.id.set_info_pwd_again_edit, "abc123");
        // Without an avatar a failed server call only shows the failure toast.
        TestSupport.whileServerFails(() -> {
            click(s.findViewById(R.id.set_info_determine_bt));
            waitForToast("注册失败，请稍后重试");
        });
        // with an avatar the dialog shows: it closes when the mobile is taken and when the upload fails
        click(s.findViewById(R.id.set_info_header_bt));
        pickAndCrop(s);
        click(s.findViewById(R.id.set_info_determine_bt));
        waitForToast("该手机号已注册");
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        TestSupport.whileServerFails(() -> {
            click(s.findViewById(R.id.set_info_determine_bt));
            // The dialog is already showing right after the click, before the failed reply.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            waitForToast("注册失败，请稍后重试");
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        });
    }

    @Test
    public void myPageOpensEachCellAndChangesTheAvatar() throws Exception {
        TestSupport.loggedInUser("pw1234");
        MainActivity m = open(MainActivity.class, null);
        // A fresh account shows the stored name, the plain-member label and the open-VIP button.
        assertEquals(user("UserName"), text(m, R.id.fragment_third_name_text));
        assertEquals("普通会员", text(m, R.id.fragment_third_vip_level_text));
        assertEquals("开通VIP", text(m, R.id.fragment_third_vip_bt));
        // One target per grid cell in cell order. NewsDetaiActivity2 appears at cells 6 and 8 and
        // is told apart by CUR_TYPE, 1 and 2.
        Class<?>[] screens = {MyVIPActivity.class, MessageActivity2.class, LearnRcordActivity.class,
                HistoryActivity.class, FavActivity.class, BindActivity.class, NewsDetaiActivity2.class,
                CharActivity.class, NewsDetaiActivity2.class, UpdateActivity.class, ConnectActivity.class};
        GridView grid = m.findViewById(R.id.fragment_third_grid_view);
        assertEquals(11, grid.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            // A cell view is built straight from the adapter, because performItemClick needs a
            // view for the position.
            View cell = grid.getAdapter().getView(i, null, grid);
            // performItemClick returns true only when an item-click listener handled it.
            assertTrue(grid.performItemClick(cell, i, i));
            Intent started = shadowOf(m).getNextStartedActivity();
            assertStarted(screens[i], started);
            if (i == 6 || i == 8) assertEquals(i == 6 ? 1 : 2, started.getIntExtra("CUR_TYPE", 0));
        }
        click(m.findViewById(R.id.fragment_third_set_icon));
        assertStarted(PersonActivity.class, shadowOf(m).getNextStartedActivity());

        click(m.findViewById(R.id.fragment_third_header_bt));
        pickAndCrop(m);
        // The avatar upload ends asynchronously; the stored Image turns into an /upload/ path when
        // it is done.
        waitFor(() -> user("Image").startsWith("/upload/"));
        // The header loads its image through Glide from SERVER plus the stored path.
        assertEquals(ServicePort.SERVER + user("Image"), TestSupport.glideModel(m.findViewById(R.id.fragment_third_header_bt)));
        // A fresh API login returns the same Image, so the server kept the new avatar and not just
        // the app.
        JSONObject login = TestSupport.api(ServicePort.USER_LOGIN,
                new JSONObject().put("Mobile", user("Mobile")).put("Password", "pw1234"), "");
        assertEquals(user("Image"), login.getJSONObject("ResultData").getString("Image"));
    }

    @Test
    public void securityChangesPasswordAndMobile() throws Exception {
        String mobile = TestSupport.loggedInUser("pw1234");
        BindActivity b = open(BindActivity.class, null);
        // The bind screen shows the stored mobile.
        assertEquals(mobile, text(b, R.id.bing_cur_phone_text));
        // As the code stands, the phone row opens ChangePWDActivity and the WeChat row opens
        // BindPhoneActivity.
        click(b.findViewById(R.id.bind_phone_layout));
        assertStarted(ChangePWDActivity.class, shadowOf(b).getNextStartedActivity());
        click(b.findViewById(R.id.bind_wechat_layout));
        assertStarted(BindPhoneActivity.class, shadowOf(b).getNextStartedActivity());

        // VertifyActivity: SMS code for the stored mobile -> ChangePWDActivity
        VertifyActivity v = open(VertifyActivity.class, null);
        assertEquals(mobile, text(v, R.id.vertify_phone_text));
        // Committing with no code entered is refused locally.
        click(v.findViewById(R.id.vertify_commit_bt));
        assertEquals("请输入验证码", lastToast());
        click(v.findViewById(R.id.vertify_get_ver_bt));
        waitForToast("验证码已发送至手机");
        ViewGroup codeView = v.findViewById(R.id.vertify_code_view);
        ((TextView) codeView.getChildAt(1)).setText(StubServer.lastCode(mobile));
        click(v.findViewById(R.id.vertify_commit_bt));
        assertStarted(ChangePWDActivity.class, waitForStarted(v));

        // BindPhoneActivity: code sent to the new mobile binds it
        String newMobile = TestSupport.newMobile();
        BindPhoneActivity p = open(BindPhoneActivity.class, null);
        type(p, R.id.bind_phone_edit, newMobile);
        click(p.findViewById(R.id.bind_phone_getver_bt));
        // The stub records a code once the send request reaches it, so the test waits for that
        // code before typing it.
        waitFor(() -> StubServer.lastCode(newMobile) != null);
        type(p, R.id.bind_phone_ver_edit, StubServer.lastCode(newMobile));
        click(p.findViewById(R.id.bind_phone_commit_bt));
        // The bind screen finishes after a successful bind, and the stored Mobile is then the new
        // number.
        waitFor(p::isFinishing);
        assertEquals(newMobile, user("Mobile"));

        // ChangePWDActivity: old password from the stored Pwd, then back to login
        ChangePWDActivity c = open(ChangePWDActivity.class, null);
        type(c, R.id.change_pwd_new_text, "newpw9");
        type(c, R.id.change_pwd_new_again_text, "newpw9");
        click(c.findViewById(R.id.change_pwd_commit_bt));
        assertStarted(LoginPWDActivity.class, waitForStarted(c));
        // State 1 for the new mobile and 0 for the old one shows that both changes reached the
        // server.
        assertEquals(1, loginState(newMobile, "newpw9"));
        assertEquals(0, loginState(mobile, "newpw9"));
    }

    @Test
    public void requestOfAUserLoggedInElsewhereLogsOut() throws Exception {
        String mobile = TestSupport.loggedInUser("pw1234");
        // This login goes through the API outside the app, which leaves the app's stored session
        // as the one logged in elsewhere.
        assertEquals(1, loginState(mobile, "pw1234"));
        ChangePWDActivity c = open(ChangePWDActivity.class, null);
        type(c, R.id.change_pwd_new_text, "newpw9");
        type(c, R.id.change_pwd_new_again_text, "newpw9");
        click(c.findViewById(R.id.change_pwd_commit_bt));
        // The server rejects the app's request, and the app shows this message, clears its user
        // data and returns to login.
        waitForToast("账号被其他设备占用，请重新登录，非本人操作，请及时修改密码");
        assertStarted(LoginPWDActivity.class, shadowOf(c).getNextStartedActivity());
        assertFalse(DatasUtil.isLogin(c));
        // The stored Token is the empty string after the forced logout.
        assertEquals("", user("Token"));
        // The old password still works, so the rejected change never reached the account.
        assertEquals(1, loginState(mobile, "pw1234"));
    }

    @Test
    public void childProfileTakesEditedFieldsAndPickedValues() throws Exception {
        TestSupport.loggedInUser("pw1234");
        PersonActivity person = open(PersonActivity.class, null);
        click(person.findViewById(R.id.person_child_bt));
        // The profile screen is opened with the intent the child button started, as the system
        // would.
        BindChildActivity a = open(BindChildActivity.class, shadowOf(person).getNextStartedActivity());
        // Each pair holds a row to tap and the text view that shows its value after editing.
        int[][] rows = {{R.id.bind_child_name_layout, R.id.bind_child_name_text},
                {R.id.bind_child_guoji_layout, R.id.bind_child_guoji_text},
                {R.id.bind_child_school_layout, R.id.bind_child_school_text}};
        String[] values = {"小红", "中国", "实验小学"};
        for (int i = 0; i < rows.length; i++) {
            click(a.findViewById(rows[i][0]));
            Intent edit = shadowOf(a).getNextStartedActivity();
            assertStarted(SetEditActivity.class, edit);
            SetEditActivity e = open(SetEditActivity.class, edit);
            type(e, R.id.set_edit_edit, values[i]);
            click(e.findViewById(R.id.set_edit_save_bt));
            assertTrue(e.isFinishing());
            // Passing the edit screen's result code and intent back to the child screen stands in
            // for the system's result delivery.
            shadowOf(a).receiveResult(edit, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
            assertEquals(values[i], text(a, rows[i][1]));
        }
        click(a.findViewById(R.id.bind_child_sex_layout));
        // Item 1 of the sex dialog sets the text to 女.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("女", text(a, R.id.bind_child_sex_text));
        click(a.findViewById(R.id.bind_child_nianling_layout));
        // Item index 4 of the age dialog shows as "5".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        assertEquals("5", text(a, R.id.bind_child_nianling_text));
    }

    @Test
    public void settingsShowTheUserAndLogOut() throws Exception {
        String mobile = TestSupport.loggedInUser("pw1234");
        PersonActivity p = open(PersonActivity.class, null);
        assertEquals(user("UserName"), text(p, R.id.person_name_text));
        assertEquals(mobile, text(p, R.id.person_mobile_text));
        click(p.findViewById(R.id.person_pwd_bt));
        assertStarted(VertifyActivity.class, shadowOf(p).getNextStartedActivity());
        click(p.findViewById(R.id.person_safe_bt));
        assertStarted(BindActivity.class, shadowOf(p).getNextStartedActivity());
        // Logout clears the stored user, so Mobile reads back as the empty string.
        click(p.findViewById(R.id.person_logout_bt));
        assertStarted(LoginPWDActivity.class, shadowOf(p).getNextStartedActivity());
        assertFalse(DatasUtil.isLogin(p));
        assertEquals("", user("Mobile"));
    }

    /** Answers the photo chooser's gallery pick and the crop after it with a real PNG file. */
    private static void pickAndCrop(Activity a) throws Exception {
        // The photo chooser is the latest PopupWindow shown; its gallery entry starts an
        // ACTION_GET_CONTENT pick.
        View chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(chooser.findViewById(R.id.getpic_from_sd).performClick());
        // An actual 8x8 PNG is written to the cache so that later decoding and uploading get valid
        // image bytes.
        File png = new File(a.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.fromFile(png);
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // A picked image leads on to CropImageActivity.
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertStarted(CropImageActivity.class, crop);
        // The crop result points EXTRA_OUTPUT at the same file, so the "cropped" avatar is the
        // picked PNG.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, uri));
    }

    /** Starts a screen and drops what its create started (BaseActivity's permission request). */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T a = Robolectric.buildActivity(screen, intent).setup().get();
        // Clearing the queue means getNextStartedActivity later returns only intents the test
        // itself triggered.
        shadowOf(a).clearNextStartedActivities();
        return a;
    }

    private static int loginState(String mobile, String pwd) throws Exception {
        // Logs in through the API with an empty token and returns the reply's State, which these
        // tests read as 1 for success and 0 for failure.
        return TestSupport.api(ServicePort.USER_LOGIN, new JSONObject().put("Mobile", mobile).put("Password", pwd), "")
                .getInt("State");
    }

    private static void assertStarted(Class<?> screen, Intent intent) {
        // Compares class names of the intent's component; a null intent ends the test with an
        // exception.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String user(String key) {
        return DatasUtil.getUserInfo(RuntimeEnvironment.getApplication(), key);
    }

    private static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
