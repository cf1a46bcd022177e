/*
 * Shows the membership recharge products and runs a payment for the one the user picks, through
 * WeChat Pay or Alipay. onCreate requests the product list, which fills chargeList behind the list
 * view. Tapping a row opens a pay-type popup that records the choice in type and calls openVIP to
 * create a server order. The returned order ID is kept in orderId, and message 0 on the handler
 * then asks the server for WeChat or Alipay payment data, which the handler turns into a WeChat
 * PayReq or an Alipay call on a background thread. Every request posts JSON with the stored token,
 * and a State of -1 from any of them leads to message 101, which sends the user back to login.
 */
package com.android.fanrui.charschool.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.android.fanrui.charschool.R;
import com.android.fanrui.charschool.adapter.ChargeAdapter;
import com.android.fanrui.charschool.bean.Charge;
import com.android.fanrui.charschool.bean.PayResult;
import com.android.fanrui.charschool.http.ServicePort;
import com.android.fanrui.charschool.http.XUtilHttp;
import com.android.fanrui.charschool.util.DatasUtil;
import com.android.fanrui.charschool.util.LogUtils;
import com.android.fanrui.charschool.view.PopTmp4;
import com.githang.statusbar.StatusBarCompat;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 会员充值界面
 */
@ContentView(R.layout.activity_charge)
public class ChargeActivity extends BaseActivity {

    @ViewInject(R.id.charge_list_view)
    private ListView charge_list_view;

    /**
     * Backing list shared with chargeAdapter: getVIPList appends to it and onItemClick reads it by
     * row position, so row i is chargeList.get(i).
     */
    private List<Charge> chargeList;
    private ChargeAdapter chargeAdapter;

    /**
     * WeChat API handle created in onCreate; handler message 1 sends the built PayReq through it.
     */
    private IWXAPI api;
    private PopTmp4 popTmp4;

    /**
     * Order ID from the last successful openVIP response; the handler reads this field, not the
     * message, when message 0 arrives.
     */
    private int orderId;
    /**
     * Pay method chosen in the popup, 1 for WeChat and 2 for Alipay; while it is still 0, message
     * 0 does nothing.
     */
    private int type;
    private String orderNO;

    /**
     * Created with no looper argument in the activity, so it runs on the thread that built the
     * activity; network callbacks and the Alipay thread post here to move the flow on: 0 picks the
     * order-data request by type, 1 builds the WeChat request, 3 starts Alipay, 4 shows the result
     * and 101 handles a lost session.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 0) {
                if (type == 1) {
                    getWeChatOrder(orderId);
                } else if (type == 2) {
                    getAliPayOrder(orderId);
                }
            } else if (msg.what == 1) {
                try {
                    // Every key below must be present in the server's ResultData; a missing one
                    // throws before sendReq, so no payment request is sent and the exception is
                    // only printed.
                    JSONObject data = (JSONObject) msg.obj;
                    PayReq request = new PayReq();
                    request.appId = data.getString("appid");
                    request.partnerId = data.getString("partnerid");
                    request.prepayId = data.getString("prepayid");
                    request.packageValue = data.getString("package");
                    request.nonceStr = data.getString("noncestr");
                    request.timeStamp = data.getString("timestamp");
                    request.sign = data.getString("sign");

                    LogUtils.showLogD("request.appId = " + data.getString("appid"));
                    LogUtils.showLogD("request.partnerId = " + data.getString("partnerid"));
                    LogUtils.showLogD("request.prepayId = " + data.getString("prepayid"));
                    LogUtils.showLogD("request.packageValue = " + data.getString("package"));
                    LogUtils.showLogD("request.nonceStr = " + data.getString("noncestr"));
                    LogUtils.showLogD("request.timeStamp = " + data.getString("timestamp"));
                    LogUtils.showLogD("request.sign = " + data.getString("sign"));

                    // Hands the request to the WeChat app; no payment result is read back in this
                    // class.
                    api.sendReq(request);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 3) {

                final JSONObject data = (JSONObject) msg.obj;

                // payV2 runs the whole Alipay flow and returns only when it ends, so it is called
                // off the UI thread and its result map comes back to the handler as message 4.
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(ChargeActivity.this);

                        try {
                            Map<String, String> result = alipay.payV2(data.getString("orderString"), true);
                            Message msg = new Message();
                            msg.what = 4;
                            msg.obj = result;
                            handler.sendMessage(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };

                Thread payThread = new Thread(payRunnable);
                payThread.start();
            } else if (msg.what == 4) {

                // PayResult wraps the map from payV2; only resultStatus is checked, with "9000"
                // shown as success and any other status shown as failure.
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultStatus = payResult.getResultStatus();

                if (resultStatus.equals("9000")) {
                    LogUtils.showCenterToast(ChargeActivity.this, "支付成功");
                } else {
                    LogUtils.showCenterToast(ChargeActivity.this, "支付失败");
                }
            } else if (msg.what == 101) {
                // State -1 from any request ends up here: the user is told the account is in use
                // on another device, the login screen opens and stored user data is cleared.
                LogUtils.showCenterToast(ChargeActivity.this, "账号被其他设备占用，请重新登录，非本人操作，请及时修改密码");
                startActivity(new Intent(ChargeActivity.this, LoginPWDActivity.class));
                DatasUtil.cleanUserData(ChargeActivity.this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_b01422));

        chargeList = new ArrayList<Charge>();

        // The same ID is used to create the handle and register it, so later sendReq calls on api
        // can reach the WeChat app.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");

        // Only starts the request; its callback fills chargeList and calls notifyDataSetChanged on
        // chargeAdapter, which is assigned just below within this same onCreate call.
        getVIPList();

        chargeAdapter = new ChargeAdapter(this, chargeList);
        charge_list_view.setAdapter(chargeAdapter);
        charge_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // A new popup is built on each tap; i is final so the listener can still read the
                // tapped product when a pay type is chosen later.
                popTmp4 = new PopTmp4(ChargeActivity.this);
                popTmp4.setOnPayTypeClickListener(new PopTmp4.OnPayTypeClickListener() {
                    @Override
                    public void payTypeClick(int which) {
                        // which == 1 means WeChat and any other value is taken as Alipay. type is
                        // set before openVIP because the handler reads it only when the order
                        // response arrives.
                        if (which == 1) {
                            type = 1;

                            openVIP(chargeList.get(i).getId());

                            popTmp4.dismiss();
                        } else {
                            type = 2;

                            openVIP(chargeList.get(i).getId());

                            popTmp4.dismiss();
                        }
                    }
                });
                //显示窗口
                popTmp4.showAtLocation(view, Gravity.BOTTOM, 0, 0); //设置layout在PopupWindow中显示的位置
            }
        });
    }

    @Event(value = {R.id.charge_back}, type = View.OnClickListener.class)
    private void backClick(View view) {
        finish();
    }

    /**
     * Creates a server order for the product and, on State 1, stores OrderID and OrderNo then
     * posts message 0 so the handler fetches payment data for the current type. Errors, cancels
     * and an empty response are ignored, so the user is shown nothing in those cases.
     */
    private void openVIP(int productId) {
        String url = ServicePort.ADD_VIDEO_VIP_PRODUCTORDER;

        JSONObject jsonObject = new JSONObject();
        try {
            // UserID here and Token below are read from the user data stored through DatasUtil.
            jsonObject.put("UserID", DatasUtil.getUserInfoInt(this, "UserID"));
            jsonObject.put("ProductID", productId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String JsonData = jsonObject.toString();

        XUtilHttp api = new XUtilHttp();
        RequestParams params = api
                .getParam(url, JsonData,
                        DatasUtil.getUserInfo(ChargeActivity.this, "Token"));
        api.post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String resut) {
                LogUtils.showLogD("ADD_VIDEO_VIP_PRODUCTORDER onSuccess result === " + resut.toString());

                String responce = resut.toString();
                if (!TextUtils.isEmpty(responce)) {
                    JSONObject jsonObject = null;

                    try {
                        jsonObject = new JSONObject(responce);

                        // getInt and getString throw if State or Msg is missing; the catch only
                        // prints the exception and no message is posted.
                        int state = jsonObject.getInt("State");
                        String msg = jsonObject.getString("Msg");

                        if (state == 1) {
                            JSONObject resultData = jsonObject.getJSONObject("ResultData");

                            // Both fields are set before message 0 is sent, since the handler
                            // reads orderId from the activity rather than from the message.
                            orderId = resultData.getInt("OrderID");
                            orderNO = resultData.getString("OrderNo");

                            handler.sendEmptyMessage(0);
                        } else if (state == -1) {
                            handler.sendEmptyMessage(101);
                        } else {
                            LogUtils.showCenterToast(ChargeActivity.this, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Asks the server for the WeChat app-pay parameters of the order; on State 1 the ResultData
     * object goes to the handler as message 1, where its keys fill a PayReq.
     */
    private void getWeChatOrder(int orderId) {
        String url = ServicePort.GET_WEIXIN_APPORDER;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("OrderID", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String JsonData = jsonObject.toString();

        XUtilHttp api = new XUtilHttp();
        RequestParams params = api
                .getParam(url, JsonData,
                        DatasUtil.getUserInfo(ChargeActivity.this, "Token"));
        api.post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String resut) {
                LogUtils.showLogD("GET_WEIXIN_APPORDER onSuccess result === " + resut.toString());

                String responce = resut.toString();
                if (!TextUtils.isEmpty(responce)) {
                    JSONObject jsonObject = null;

                    try {
                        jsonObject = new JSONObject(responce);

                        int state = jsonObject.getInt("State");
                        String msg = jsonObject.getString("Msg");

                        if (state == 1) {
                            JSONObject resultData = jsonObject.getJSONObject("ResultData");

                            if (!TextUtils.isEmpty(resultData.toString())) {
                                Message message = new Message();
                                message.obj = resultData;
                                message.what = 1;
                                handler.sendMessage(message);
                            }
                        } else if (state == -1) {
                            handler.sendEmptyMessage(101);
                        } else {
                            LogUtils.showCenterToast(ChargeActivity.this, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Same request and response handling as getWeChatOrder but for Alipay; ResultData must hold
     * orderString, which message 3 passes to payV2.
     */
    private void getAliPayOrder(int orderId) {
        String url = ServicePort.GET_ALIPAY_APPORDER;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("OrderID", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String JsonData = jsonObject.toString();

        XUtilHttp api = new XUtilHttp();
        RequestParams params = api
                .getParam(url, JsonData,
                        DatasUtil.getUserInfo(ChargeActivity.this, "Token"));
        api.post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String resut) {
                LogUtils.showLogD("GET_ALIPAY_APPORDER onSuccess result === " + resut.toString());

                String responce = resut.toString();
                if (!TextUtils.isEmpty(responce)) {
                    JSONObject jsonObject = null;

                    try {
                        jsonObject = new JSONObject(responce);

                        int state = jsonObject.getInt("State");
                        String msg = jsonObject.getString("Msg");

                        if (state == 1) {
                            JSONObject resultData = jsonObject.getJSONObject("ResultData");

                            if (!TextUtils.isEmpty(resultData.toString())) {
                                Message message = new Message();
                                message.obj = resultData;
                                message.what = 3;
                                handler.sendMessage(message);
                            }
                        } else if (state == -1) {
                            handler.sendEmptyMessage(101);
                        } else {
                            LogUtils.showCenterToast(ChargeActivity.this, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Fetches the products for the current user with TypeID "2" and appends each one to
     * chargeList. The list is not cleared first, so each call adds its rows after any already
     * present.
     */
    private void getVIPList() {
        String url = ServicePort.GET_VIDEO_VIP_PRODUCTLIST;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("UserID", DatasUtil.getUserInfoInt(this, "UserID"));
            jsonObject.put("TypeID", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String JsonData = jsonObject.toString();

        XUtilHttp api = new XUtilHttp();
        RequestParams params = api
                .getParam(url, JsonData,
                        DatasUtil.getUserInfo(ChargeActivity.this, "Token"));
        api.post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String resut) {
                LogUtils.showLogD("GET_VIDEO_VIP_PRODUCTLIST onSuccess result === " + resut.toString());

                String responce = resut.toString();
                if (!TextUtils.isEmpty(responce)) {
                    JSONObject jsonObject = null;

                    try {
                        jsonObject = new JSONObject(responce);

                        int state = jsonObject.getInt("State");
                        String msg = jsonObject.getString("Msg");

                        // Any State other than 1 or -1 shows the server's Msg as a toast and
                        // leaves the list unchanged.
                        if (state == 1) {
                            JSONArray resultData = jsonObject.getJSONArray("ResultData");

                            // Each product needs every key read below; one missing key throws, and
                            // the rows already added before that item stay in the list and are shown.
                            for (int i = 0; i < resultData.length(); i++) {
                                JSONObject object = resultData.getJSONObject(i);

                                Charge charge = new Charge();
                                charge.setId(object.getInt("ProductID"));
                                charge.setDay(object.getInt("Day"));
                                charge.setIsSale(object.getInt("IsSale"));
                                charge.setPrice(object.getDouble("Price1"));
                                charge.setStartTime(object.getString("StartDate"));
                                charge.setEndTime(object.getString("EndDate"));
                                charge.setName(object.getString("ProductName"));

                                chargeList.add(charge);
                            }

                            // The adapter is refreshed once, after all rows are added.
                            chargeAdapter.notifyDataSetChanged();
                        } else if (state == -1) {
                            handler.sendEmptyMessage(101);
                        } else {
                            LogUtils.showCenterToast(ChargeActivity.this, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        chargeAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Turns a "yyyy/MM/dd hh:mm:ss" string into year-month-day with no zero padding, so a month of
     * 05 and a day of 07 come out as 5 and 7; a null or empty input returns an empty string before
     * any parsing.
     */
    private String getDate(String oldDate) {
        String newDate = "";

        if (TextUtils.isEmpty(oldDate)) {
            return newDate;
        }

        // Only the date parts of the parsed value are used below, so the time pattern matters for
        // parsing only.
        DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
        Date date = null;
        try {
            date = formatter.parse(oldDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar c = new GregorianCalendar();
        c.setTime(date);

        int year = c.get(Calendar.YEAR);

        // Calendar.MONTH counts from 0, so 1 is added; January reads 0 and is returned as 1.
        int month = c.get(Calendar.MONTH) + 1;

        int day = c.get(Calendar.DAY_OF_MONTH);

        return year + "-" + month + "-" + day;
    }
}
