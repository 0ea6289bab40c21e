/*
 * Starts a paid purchase and turns its outcome into a PayResultEvent posted on the default
 * EventBus. The launching intent supplies "cmd", a "jsondata" payload and an "oId" string. Cmd
 * 3010 starts a PayPal payment through PayPalAction, whose result comes back through
 * onActivityResult. Cmd 3011 hands the oId string to JPay, which reports through its listener.
 * Fields filled in onCreate (bean, device id, channel, order id) are state that the later
 * callbacks read. Every reported outcome posts one event and then finishes the activity. A missing
 * payload or any other cmd leaves the activity open without posting anything.
 */
package com.fenlenia.lsplat.third.payandlogin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.fenlenia.lsplat.third.WebLoginOrPayWork;
import com.fenlenia.lsplat.third.wechatpay.JPay;
import com.fenlenia.lsplat.work.WorkContext;
import com.fenlenia.lsplat.work.mode.CouldTypeBean;
import com.fenlenia.lsplat.work.mode.event.PayResultEvent;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends AppCompatActivity {

    private String mJsonData;
    private JSONObject jsonObject;
    private int mCmd;
    private PayResultEvent payResultEvent;

    private String mPrice;//支付金额
    private String moneyType;//支付货币类型
    private String mUserId;//用户id
    private String mDeviceId;//设备id
    private int channelID;//通道
    private CouldTypeBean mCouldTypeBean;
    private String mOid,mOrderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        mJsonData = intent.getStringExtra("jsondata");
        mCmd = intent.getIntExtra("cmd",-1);
        mOid = intent.getStringExtra("oId");

        if(mJsonData == null) {
            return;
        }
        switch (mCmd) {
            case 3010:
                try {
                    jsonObject = new JSONObject(mJsonData);

                    // The "could_type_bean" value is turned into a string before parsing, so it
                    // can arrive as a nested object or as a string. A null parse result finishes
                    // the activity without posting an event.
                    mCouldTypeBean = CouldTypeBean.parse(String.valueOf(jsonObject.get("could_type_bean")));
                    if(mCouldTypeBean == null){
                        finish();
                        return;
                    }
                    mPrice = mCouldTypeBean.getPrice();
                    moneyType = mCouldTypeBean.getCurrency();
                    mUserId = jsonObject.optString("user_id");
                    mDeviceId = jsonObject.optString("device_id");
                    // optInt gives 0 when "channelID" is absent.
                    channelID = jsonObject.optInt("channelID");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The service is started with the shared configuration before the payment screen
                // opens, and the result arrives in onActivityResult under
                // PayPalAction.REQUEST_CODE_PAYMENT.
                PayPalAction.getInstance().startPayPalService(this);
                // The price string from the bean becomes an exact decimal, so "9.99" stays 9.99
                // with no floating-point rounding.
                PayPalAction.getInstance().doPayPalPay(this, new BigDecimal(mPrice), moneyType, mUserId, mDeviceId, channelID);
                break;
            case 3011:
                try {
                    jsonObject = new JSONObject(mJsonData);

                    System.out.println("PayActivity.onPaySuccess===jsonObject"+jsonObject.toString());

                    mDeviceId = jsonObject.optString("device_id");
                    // This path reads the channel from the "channel" key as a string and parses
                    // it, not from "channelID" as cmd 3010 does.
                    channelID = Integer.parseInt(jsonObject.optString("channel"));


                    // The oId extra is itself JSON. Only its "order_id" is kept for the server
                    // check, while the whole string goes to JPay.
                    JSONObject orderJson = new JSONObject(mOid);
                    mOrderId = orderJson.optString("order_id");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JPay.getIntance(this).toPay(mOid, new JPay.JPayListener() {
                    @Override
                    public void onPaySuccess() {
                        WebLoginOrPayWork webLoginOrPayWork = new WebLoginOrPayWork();
                        // The map lists the field names with empty values; the real values travel
                        // in the JSON string built below.
                        Map resultMap =new HashMap();
                        resultMap.put("order_id","");
                        resultMap.put("device_id","");
                        resultMap.put("channel","");

                        JSONObject j = new JSONObject();
                        try {
                            j.put("order_id",mOrderId);
                            j.put("device_id",mDeviceId);
                            j.put("channel",channelID);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The order check runs on a new thread, and the event is posted and
                        // finish() called from that thread rather than the main one.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                payResultEvent = webLoginOrPayWork.checkWechatPayOrder(mCmd, resultMap, j.toString());
                                EventBus.getDefault().post(payResultEvent);
                                finish();
                            }
                        }).start();
                    }

                    @Override
                    public void onPayError(int error_code, String message) {
                        payResultEvent = new PayResultEvent();
                        payResultEvent.setCmd(mCmd);
                        payResultEvent.setErrMsg(message);
                        // The SDK message is carried in the event; any error is reported as a
                        // failure with code 30006.
                        payResultEvent.setResultCode(30006);// error当做失败
                        EventBus.getDefault().post(payResultEvent);
                        finish();
                    }

                    @Override
                    public void onPayCancel() {
                        payResultEvent = new PayResultEvent();
                        payResultEvent.setCmd(mCmd);
                        // 30004 is the cancel code used by both payment paths.
                        payResultEvent.setResultCode(30004);//cancel 当做取消
                        EventBus.getDefault().post(payResultEvent);
                        finish();
                    }
                });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored.
        if (requestCode == PayPalAction.REQUEST_CODE_PAYMENT) {
            PayPalAction.getInstance().confirmPayResult(this, requestCode, resultCode, data, new PayPalAction.DoResult() {
                @Override
                public void confirmSuccess(String txn_id) {
                    WebLoginOrPayWork webLoginOrPayWork = new WebLoginOrPayWork();
                    Map tcpMap = new HashMap();
                    tcpMap.put("txn_id", "");
                    tcpMap.put("pfe_id", "");
                    tcpMap.put("device_id", "");
                    tcpMap.put("channel","");
                    tcpMap.put("key","");

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("txn_id", txn_id);
                        // The pfe id comes from the bean parsed under cmd 3010, which is the path
                        // that starts PayPal.
                        jsonObject.put("pfe_id", mCouldTypeBean.getPfeId());
                        jsonObject.put("device_id", mDeviceId);
                        jsonObject.put("channel", channelID);
                        // A CONTEXT_APP of 2 selects one key; any other value selects the other.
                        jsonObject.put("key", WorkContext.CONTEXT_APP==2?"bitvision":"freeip");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Unlike the cmd 3011 path, this request runs directly inside the result
                    // callback, on the thread that delivers onActivityResult.
                    payResultEvent = webLoginOrPayWork.requestPaypalOrder(mCmd, tcpMap, jsonObject.toString());
                    EventBus.getDefault().post(payResultEvent);
                    finish();
                }

                @Override
                public void confirmNetWorkError() {
                    payResultEvent = new PayResultEvent();
                    payResultEvent.setCmd(mCmd);
                    payResultEvent.setResultCode(WebLoginOrPayWork.RESULT_NET_ERROR);
                    EventBus.getDefault().post(payResultEvent);
                    finish();
                }

                @Override
                public void customerCanceled() {
                    payResultEvent = new PayResultEvent();
                    payResultEvent.setCmd(mCmd);
                    payResultEvent.setResultCode(30004);
                    EventBus.getDefault().post(payResultEvent);
                    finish();
                }

                @Override
                public void invalidPaymentConfiguration() {
                    payResultEvent = new PayResultEvent();
                    payResultEvent.setCmd(mCmd);
                    // 30005 reports a rejected payment configuration.
                    payResultEvent.setResultCode(30005);
                    EventBus.getDefault().post(payResultEvent);
                    finish();
                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        // The PayPal service is stopped on every destroy, whichever cmd path ran.
        PayPalAction.getInstance().stopPayPalService(this);
        super.onDestroy();
    }
}
