package server;

import com.android.fanrui.charschool.http.ServicePort;
import com.android.fanrui.charschool.http.XUtilHttp;
import com.android.fanrui.charschool.util.MD5Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static server.StubServer.date;
import static server.StubServer.fail;
import static server.StubServer.obj;
import static server.StubServer.ok;
import static server.StubServer.reply;

/**
 * Stub server part for users (login, codes, sign-up, password, mobile, avatar), VIP products,
 * orders and their payment parameters, and each user's messages.
 */
class Accounts {

    private static final String[] MESSAGE_TYPES = {"", "系统消息", "课程消息", "活动消息"};

    private final StubServer s;
    private final List<JSONObject> products = new ArrayList<>();
    private final Map<Integer, JSONObject> orders = new HashMap<>();
    private final List<JSONObject> messages = new ArrayList<>();
    private int nextOrderId = 1, nextMessageId = 1;

    Accounts(StubServer s) {
        this.s = s;
        products.add(obj("ProductID", 1, "ProductName", "VIP月卡", "Day", 30, "IsSale", 0, "Price1", 30.0,
                "StartDate", "2019/01/01 00:00:00", "EndDate", "2029/12/31 23:59:59"));
        products.add(obj("ProductID", 2, "ProductName", "VIP季卡", "Day", 90, "IsSale", 1, "Price1", 68.0,
                "StartDate", "2019/01/01 00:00:00", "EndDate", "2029/12/31 23:59:59"));
        products.add(obj("ProductID", 3, "ProductName", "VIP年卡", "Day", 365, "IsSale", 1, "Price1", 198.0,
                "StartDate", "2019/01/01 00:00:00", "EndDate", "2029/12/31 23:59:59"));
        // 一个演示用户，方便手工试用
        addUser("小明", "13800000000", "123456", StubServer.DEFAULT_HEADER);

        s.route(ServicePort.GET_VERIFICATION_CODE, this::sendCode);
        s.route(ServicePort.USER_LOGIN, this::login);
        s.route(ServicePort.USER_LOGIN_CODE, this::loginCode);
        s.route(ServicePort.USER_REGIST, this::regist);
        s.route(ServicePort.CHANGE_PASSWORD, this::changePassword);
        s.route(ServicePort.MODIFY_USER_MOBILE, this::modifyMobile);
        s.route(ServicePort.MODIFY_USER_INFO, this::modifyInfo);
        s.route(ServicePort.SAVE_ORUPDATE_USERIMG, this::saveUserImg);
        s.route(ServicePort.GET_VIDEO_VIP_PRODUCTLIST, r -> ok(new JSONArray(products)));
        s.route(ServicePort.ADD_VIDEO_VIP_PRODUCTORDER, this::addOrder);
        s.route(ServicePort.GET_WEIXIN_APPORDER, this::weixinOrder);
        s.route(ServicePort.GET_ALIPAY_APPORDER, this::alipayOrder);
        s.route(ServicePort.GET_MESSAGE_LIST, this::messageList);
        s.route(ServicePort.GET_MESSAGE_DETAILS, this::messageDetails);
    }

    /** 新用户，并给他发 12 条消息（类型 1、2、3 轮流，越后越新） */
    private StubServer.User addUser(String name, String mobile, String pwd, String image) {
        StubServer.User u = new StubServer.User();
        u.id = s.nextUserId++;
        u.name = name;
        u.mobile = mobile;
        u.pwd = pwd;
        u.image = image;
        s.users.put(u.id, u);
        long now = System.currentTimeMillis();
        for (int i = 1; i <= 12; i++) {
            int type = (i - 1) % 3 + 1;
            messages.add(obj("MessageID", nextMessageId++, "UserID", u.id, "Type", type,
                    "Title", MESSAGE_TYPES[type] + "第" + i + "条",
                    "Content", "<p>" + u.name + "，您好：</p><p>这是您的第" + i + "条" + MESSAGE_TYPES[type] + "。</p>",
                    "AddDate", date(now - (12 - i) * 3600000L)));
        }
        return u;
    }

    private JSONObject userData(StubServer.User u) {
        return obj("UserID", u.id, "UserName", u.name, "RealName", u.realName, "Mobile", u.mobile,
                "Token", u.token, "Image", u.image);
    }

    private JSONObject sendCode(StubServer.Req r) {
        String mobile = r.s("Mobile");
        if (mobile.isEmpty()) return fail("请输入手机号");
        String code = String.valueOf(100000 + StubServer.RANDOM.nextInt(900000));
        s.codes.put(mobile, code);
        // The code is only printed to standard output, where a real server would send it by SMS,
        // so read it from the console to log in, sign up or change the mobile.
        System.out.println("[stub server] SMS code for " + mobile + ": " + code);
        return ok("");
    }

    private boolean codeOk(StubServer.Req r) {
        String code = s.codes.get(r.s("Mobile"));
        return code != null && code.equals(r.s("Code"));
    }

    private JSONObject login(StubServer.Req r) {
        StubServer.User u = s.userByMobile(r.s("Mobile"));
        if (u == null || !u.pwd.equals(r.s("Password"))) return fail("手机号或密码错误");
        u.token = StubServer.newToken();
        return ok(userData(u));
    }

    /** 1 已注册的手机号登录；2 未注册的手机号（去填写注册信息）；0 验证码错误 */
    private JSONObject loginCode(StubServer.Req r) {
        if (!codeOk(r)) return fail("验证码错误");
        StubServer.User u = s.userByMobile(r.s("Mobile"));
        if (u == null) return reply(2, "该手机号未注册", "");
        // 已登录的本人再次验证时（请求带着他当前的 Token）沿用原 Token
        if (!u.token.equals(r.token)) u.token = StubServer.newToken();
        return ok(userData(u));
    }

    private JSONObject regist(StubServer.Req r) {
        if (r.s("Mobile").isEmpty() || r.s("UserName").isEmpty() || r.s("Password").isEmpty()) {
            return fail("请填写完整信息");
        }
        if (s.userByMobile(r.s("Mobile")) != null) return fail("该手机号已注册");
        String image = r.s("Image").isEmpty() ? StubServer.DEFAULT_HEADER : r.s("Image");
        return ok(userData(addUser(r.s("UserName"), r.s("Mobile"), r.s("Password"), image)));
    }

    private JSONObject changePassword(StubServer.Req r) {
        StubServer.User u = s.users.get(r.i("UserID"));
        if (u == null) return fail("请先登录");
        if (!u.pwd.equals(r.s("OldPassword"))) return fail("原密码错误");
        if (r.s("NewPassword").isEmpty()) return fail("请输入新密码");
        u.pwd = r.s("NewPassword");
        return ok("");
    }

    private JSONObject modifyMobile(StubServer.Req r) {
        StubServer.User u = s.users.get(r.i("UserID"));
        if (u == null) return fail("请先登录");
        if (!codeOk(r)) return fail("验证码错误");
        StubServer.User other = s.userByMobile(r.s("Mobile"));
        if (other != null && other != u) return fail("该手机号已被绑定");
        u.mobile = r.s("Mobile");
        return ok("");
    }

    private JSONObject modifyInfo(StubServer.Req r) {
        StubServer.User u = s.users.get(r.i("UserID"));
        if (u == null) return fail("请先登录");
        if (!r.s("Image").isEmpty()) u.image = r.s("Image");
        return ok("");
    }

    /** 表单：文件 logoPath，userId 可为空；回复文件路径 */
    private JSONObject saveUserImg(StubServer.Req r) {
        List<StubServer.Part> parts = r.files("logoPath");
        if (parts.isEmpty()) return fail("请选择图片");
        String path = s.store(parts.get(0));
        StubServer.User u = s.users.get(r.i("userId"));
        if (u != null) u.image = path;
        return ok(path);
    }

    private JSONObject addOrder(StubServer.Req r) {
        StubServer.User u = s.users.get(r.i("UserID"));
        if (u == null) return fail("请先登录");
        JSONObject product = null;
        for (JSONObject p : products) {
            if (p.optInt("ProductID") == r.i("ProductID")) product = p;
        }
        if (product == null) return fail("该商品不存在");
        int id = nextOrderId++;
        String no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", id);
        orders.put(id, obj("OrderID", id, "OrderNo", no, "UserID", u.id, "ProductName", product.optString("ProductName"),
                "Price", product.optDouble("Price1")));
        return ok(obj("OrderID", id, "OrderNo", no));
    }

    /** 微信 App 支付参数，sign = MD5(按键排序的参数串 + key) 大写 */
    private JSONObject weixinOrder(StubServer.Req r) {
        JSONObject order = orders.get(r.i("OrderID"));
        if (order == null) return fail("订单不存在");
        String appid = "wx00stub00000000", partnerid = "1900000109";
        // prepayid is made from the order number here, while WeChat issues it through its unified
        // order API, so WeChat itself would not accept these parameters.
        String prepayid = "wx" + order.optString("OrderNo");
        String noncestr = StubServer.newToken(), timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String sign = MD5Utils.toMd5("appid=" + appid + "&noncestr=" + noncestr + "&package=Sign=WXPay&partnerid="
                + partnerid + "&prepayid=" + prepayid + "&timestamp=" + timestamp + "&key=" + XUtilHttp.APIKey).toUpperCase();
        return ok(obj("appid", appid, "partnerid", partnerid, "prepayid", prepayid, "package", "Sign=WXPay",
                "noncestr", noncestr, "timestamp", timestamp, "sign", sign));
    }

    /** 支付宝 App 支付的订单串 */
    private JSONObject alipayOrder(StubServer.Req r) throws Exception {
        JSONObject order = orders.get(r.i("OrderID"));
        if (order == null) return fail("订单不存在");
        String biz = obj("out_trade_no", order.optString("OrderNo"), "total_amount", String.format(Locale.ROOT, "%.2f", order.optDouble("Price")),
                "subject", order.optString("ProductName"), "product_code", "QUICK_MSECURITY_PAY").toString();
        String params = "app_id=2019000000000000&biz_content=" + URLEncoder.encode(biz, "UTF-8")
                + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
                + URLEncoder.encode(date(System.currentTimeMillis()), "UTF-8") + "&version=1.0";
        // The sign is the MD5 of the parameter string plus XUtilHttp.APIKey, not the RSA2
        // signature that sign_type names and Alipay checks; the stub PayTask never reads orderInfo
        // at all.
        return ok(obj("orderString", params + "&sign=" + MD5Utils.toMd5(params + XUtilHttp.APIKey)));
    }

    /** Type 0 为全部类型；新的在前 */
    private JSONObject messageList(StubServer.Req r) {
        StubServer.User u = s.users.get(r.i("UserID"));
        if (u == null) return fail("请先登录");
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject m : messages) {
            if (m.optInt("UserID") == u.id && (r.i("Type") == 0 || m.optInt("Type") == r.i("Type"))) mine.add(m);
        }
        Collections.reverse(mine);
        JSONArray list = new JSONArray();
        for (JSONObject m : StubServer.page(mine, r.i("Page"), r.i("NumPerPage"))) {
            list.put(obj("MessageID", m.optInt("MessageID"), "MessageType", MESSAGE_TYPES[m.optInt("Type")],
                    "Title", m.optString("Title"), "AddDate", m.optString("AddDate")));
        }
        return ok(list);
    }

    private JSONObject messageDetails(StubServer.Req r) {
        StubServer.User u = s.users.get(r.i("UserID"));
        for (JSONObject m : messages) {
            if (u != null && m.optInt("UserID") == u.id && m.optInt("MessageID") == r.i("MessageID")) {
                return ok(obj("MessageID", m.optInt("MessageID"), "Title", m.optString("Title"),
                        "Content", m.optString("Content"), "AddDate", m.optString("AddDate")));
            }
        }
        return fail("消息不存在");
    }
}
