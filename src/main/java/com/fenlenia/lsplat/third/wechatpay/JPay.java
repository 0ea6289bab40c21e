package com.fenlenia.lsplat.third.wechatpay;

import android.content.Context;

import com.fenlenia.lsplat.third.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat pay: toPay sends a PayReq through the WeChat OpenSDK; WeChat's answer comes back through
 * WXPayEntryActivity to onResp, which hands it once to the listener of the last toPay.
 */
public class JPay {
    /** WeChat is not installed. */
    public static final int WXPAY_ERROR_CODE_NO_WX = 1;
    /** The pay request could not be built or sent. */
    public static final int WXPAY_ERROR_CODE_NOT_SENT = 2;
    /** WeChat answered with an error. */
    public static final int WXPAY_ERROR_CODE_ERROR = 3;

    private static JPay mJPay;
    private Context mContext;
    private JPayListener mJPayListener;

    private JPay() {
    }

    public static synchronized JPay getIntance(Context context) {
        if (mJPay == null) {
            mJPay = new JPay();
        }
        mJPay.mContext = context.getApplicationContext();
        return mJPay;
    }

    /**
     * json holds WeChat's pay fields: appid, partnerid, prepayid, package, noncestr, timestamp and
     * sign.
     */
    public void toPay(String json, JPayListener listener) {
        mJPayListener = listener;
        JSONObject o;
        try {
            o = new JSONObject(json);
        } catch (JSONException e) {
            listener.onPayError(WXPAY_ERROR_CODE_NOT_SENT, mContext.getString(R.string.wechat_pay_not_sent));
            return;
        }
        String appId = o.optString("appid");
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, appId);
        api.registerApp(appId);
        if (!api.isWXAppInstalled()) {
            listener.onPayError(WXPAY_ERROR_CODE_NO_WX, mContext.getString(R.string.wechat_not_installed));
            return;
        }
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = o.optString("partnerid");
        req.prepayId = o.optString("prepayid");
        req.packageValue = o.optString("package");
        req.nonceStr = o.optString("noncestr");
        req.timeStamp = o.optString("timestamp");
        req.sign = o.optString("sign");
        if (!api.sendReq(req)) {
            listener.onPayError(WXPAY_ERROR_CODE_NOT_SENT, mContext.getString(R.string.wechat_pay_not_sent));
        }
    }

    /** WeChat's answer: 0 paid, -2 cancelled, anything else an error. */
    public void onResp(int errorCode, String errorStr) {
        JPayListener listener = mJPayListener;
        if (listener == null) {
            return;
        }
        mJPayListener = null;
        if (errorCode == 0) {
            listener.onPaySuccess();
        } else if (errorCode == -2) {
            listener.onPayCancel();
        } else {
            listener.onPayError(WXPAY_ERROR_CODE_ERROR, errorStr);
        }
    }

    public interface JPayListener {
        void onPaySuccess();

        void onPayError(int error_code, String message);

        void onPayCancel();
    }
}
