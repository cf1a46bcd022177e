/*
 * Drives the VIP page and the purchase screen with Robolectric against StubServer. myPageCell
 * opens a cell of the "my" page grid, chargeWithProducts waits for the three products, and pay
 * taps a product and then a pay button in the popup it opens. Alipay outcomes come from the
 * PayTask test hook, which is reset after every test; the WeChat path is checked through log
 * lines. The last test makes the session outdated and expects the charge screen to log out.
 */
package com.android.fanrui.charschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.fanrui.charschool.activity.ChargeActivity;
import com.android.fanrui.charschool.activity.LoginPWDActivity;
import com.android.fanrui.charschool.activity.MainActivity;
import com.android.fanrui.charschool.activity.MyVIPActivity;
import com.android.fanrui.charschool.http.ServicePort;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** VIP state page and the purchase screen (product list, pay type, order, payment parameters). */
@RunWith(RobolectricTestRunner.class)
public class VipTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @After
    public void tearDown() {
        // Undoes setResultStatusForTest, so a status forced in one test does not carry over to the
        // next.
        PayTask.setResultStatusForTest(null);
    }

    private static Intent myPageCell(int position) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.fragment_third_grid_view);
        // setup has laid out the grid, so the child at that position exists and can be passed with
        // the click.
        grid.performItemClick(grid.getChildAt(position), position, position);
        // Returns the started intent rather than an activity; callers check its target and build
        // the screen from it.
        return shadowOf(main).getNextStartedActivity();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static ChargeActivity chargeWithProducts() throws Exception {
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        ListView list = charge.findViewById(R.id.charge_list_view);
        // The product list arrives from the server asynchronously; three products are expected.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
        return charge;
    }

    /** Taps product row i, then the pay type button in PopTmp4. */
    private static void pay(ChargeActivity charge, int row, int buttonId) throws Exception {
        ListView list = charge.findViewById(R.id.charge_list_view);
        // Builds a fresh row view for the click instead of relying on the list's laid-out
        // children.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // The product click opens a popup, so the latest popup of the application is the pay-type
        // chooser.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        TestSupport.click(pop.getContentView().findViewById(buttonId));
        // Choosing a pay type must also close the popup.
        assertFalse(pop.isShowing());
    }

    @Test
    public void myVipShowsStoredStateAndOpensCharge() throws Exception {
        TestSupport.loggedInUser("123456");
        Intent intent = myPageCell(0);
        assertEquals(MyVIPActivity.class.getName(), intent.getComponent().getClassName());
        MyVIPActivity vip = Robolectric.buildActivity(MyVIPActivity.class, intent).setup().get();
        // With no VIP fields stored, the page offers to open VIP and shows the plan text.
        assertEquals("立即开通VIP", text(vip, R.id.my_vip_open_bt));
        assertEquals("一年VIP视频会员 VIP时效：12个月", text(vip, R.id.my_vip_time_text));
        TestSupport.click(vip.findViewById(R.id.my_vip_open_bt));
        assertEquals(ChargeActivity.class.getName(), shadowOf(vip).getNextStartedActivity().getComponent().getClassName());

        RuntimeEnvironment.getApplication().getSharedPreferences("CharSchoolUser", Context.MODE_PRIVATE).edit()
                .putInt("IsVideoVip", 1).putString("VipDate", "2030-01-01").commit();
        vip = Robolectric.buildActivity(MyVIPActivity.class, intent).setup().get();
        // A stored VIP shows the renew text and the stored expiry date.
        assertEquals("续费VIP会员", text(vip, R.id.my_vip_open_bt));
        assertEquals("会员有效期：2030-01-01", text(vip, R.id.my_vip_time_text));
    }

    @Test
    public void chargeListsProductsAndAlipayReportsTheResult() throws Exception {
        TestSupport.loggedInUser("123456");
        ChargeActivity charge = chargeWithProducts();
        ListView list = charge.findViewById(R.id.charge_list_view);
        android.view.View row0 = list.getAdapter().getView(0, null, list), row1 = list.getAdapter().getView(1, null, list);
        // Row 0 is the 30-day product at ￥30.0; row 1 is the 90-day offer.
        assertEquals("￥30.0", ((TextView) row0.findViewById(R.id.item_charge_price_text)).getText().toString());
        assertEquals("VIP视频会员：30天", ((TextView) row0.findViewById(R.id.item_charge_day_text)).getText().toString());
        assertEquals("VIP限时特惠：90天", ((TextView) row1.findViewById(R.id.item_charge_day_text)).getText().toString());

        pay(charge, 0, R.id.tmp_4_alipay_bt);
        // With no status forced, the Alipay path ends with the "支付失败" toast.
        TestSupport.waitForToast("支付失败");

        // After the status is forced to "9000", paying for row 2 ends with the "支付成功" toast.
        PayTask.setResultStatusForTest("9000");
        pay(charge, 2, R.id.tmp_4_alipay_bt);
        TestSupport.waitForToast("支付成功");
    }

    @Test
    public void wechatCreatesTheOrderAndSendsThePrepayFields() throws Exception {
        TestSupport.loggedInUser("123456");
        ChargeActivity charge = chargeWithProducts();
        // Row 1 paid through WeChat.
        pay(charge, 1, R.id.tmp_4_wechat_bt);
        // the real SDK takes the PayReq and, WeChat not being installed, sends nothing
        TestSupport.waitFor(() -> ShadowLog.getLogs().stream()
                .anyMatch(l -> l.tag.startsWith("MicroMsg.SDK") && l.msg.startsWith("sendReq failed")));
        // The order was created on the server: the prepay id it returned is logged under
        // "CharSchool" as "wx" followed by 18 digits.
        assertTrue(ShadowLog.getLogsForTag("CharSchool").stream()
                .anyMatch(l -> l.msg.matches("request.prepayId = wx\\d{18}")));
    }

    @Test
    public void staleSessionLogsOutOfCharge() throws Exception {
        String mobile = TestSupport.loggedInUser("123456");
        // A second login leaves the stored token outdated.
        TestSupport.api(ServicePort.USER_LOGIN, new JSONObject().put("Mobile", mobile).put("Password", "123456"), "");
        Robolectric.buildActivity(ChargeActivity.class).setup();
        TestSupport.waitFor(() -> {   // skips the screen's permission request
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(LoginPWDActivity.class.getName());
        });
        // Same checks as MessagesTest's logout: the session toast is the latest one and the
        // "CharSchoolUser" prefs hold nothing.
        assertEquals("账号被其他设备占用，请重新登录，非本人操作，请及时修改密码", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("CharSchoolUser", Context.MODE_PRIVATE).getAll().size());
    }
}
