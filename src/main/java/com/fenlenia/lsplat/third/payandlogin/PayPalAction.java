/*
 * Wraps the PayPal Android SDK behind one shared instance. A single configuration is built at
 * class loading, using the production environment and a client id chosen by
 * WorkContext.CONTEXT_APP. Callers start the service, then open the payment screen with
 * doPayPalPay under request code 409. They pass their onActivityResult arguments to
 * confirmPayResult, which maps the outcome onto one DoResult callback, and stop the service when
 * done.
 */
package com.fenlenia.lsplat.third.payandlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenlenia.lsplat.third.R;
import com.fenlenia.lsplat.work.WorkContext;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;

import org.json.JSONObject;

public class PayPalAction {
    public static final int REQUEST_CODE_PAYMENT = 409;
    private static PayPalAction payPalAction;
    private static final String TAG = "PayPalAction";
    //实例化配置
    private static String CONFIG_CLIENT_ID ;

    static {
        // Static initializers run in textual order, so the client id is set before the config
        // field below reads it.
        if(WorkContext.CONTEXT_APP == 2){
            CONFIG_CLIENT_ID = "YOUR_PAYPAL_CLIENT_ID_APP2";
        }else {
            CONFIG_CLIENT_ID = "YOUR_PAYPAL_CLIENT_ID";
        }
    }

    //PayPalConfiguration.ENVIRONMENT_PRODUCTION代表正式环境
    private static final String CONFIG_ENVIRONMENT = PayPalConfiguration.ENVIRONMENT_PRODUCTION;

    /**
     * One configuration object is sent to both the service and the payment screen, which lets the
     * screen work with the running service. It also allows card payments.
     */
    private static PayPalConfiguration config = new PayPalConfiguration()
            .environment(CONFIG_ENVIRONMENT)
            .clientId(CONFIG_CLIENT_ID)
            .acceptCreditCards(true);

    private PayPalAction() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterward.
     */
    public static PayPalAction getInstance() {
        if(null == payPalAction) {
            synchronized (PayPalAction.class){
                payPalAction = new PayPalAction();
            }
        }
        return payPalAction;
    }

    //启动PayPal支付模块：
    public void startPayPalService(Context context) {
        //启动PayPal支付
        Intent intent = new Intent(context, PayPalService.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        context.startService(intent);
    }

    //进行支付
    public void doPayPalPay(Context context, BigDecimal paymentAmount, String paymentCurrency, String user_id, String device_id, int channel) {
        // The payment is an immediate sale described by the cloud_service string. The context must
        // be an Activity, because it is cast later to start the screen for a result.
        PayPalPayment payment = new PayPalPayment(paymentAmount, paymentCurrency, context.getString(R.string.cloud_service),
                PayPalPayment.PAYMENT_INTENT_SALE);

        String message = context.getString(R.string.cloud_service);

        // The custom field is JSON assembled by format. user_id and message are quoted, while
        // device_id and channel are inserted as-is, so channel 3 appears as "channel":3.
        String info = String.format("{\"%s\":\"%s\",\"%s\":%s,\"%s\":%s,\"%s\":\"%s\"}",
                "user_id", user_id,
                "device_id", device_id,
                "channel", channel,
                "message", message);
        payment.custom(info);
        //创建PayPal支付活动intent
        Intent intent = new Intent(context, PaymentActivity.class);
        // 将PayPal配置对象传进这个活动 可以和上次活动以及被启动的服务进行沟通
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        //客户需要支付的 PayPalPayment 对象
        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
        //先startActivityForResult启动PayPal支付
        //开始支付活动 requestCode作为该支付请求的标识
        ((Activity)context).startActivityForResult(intent, REQUEST_CODE_PAYMENT);

    }

    //判断支付是否成功
    public void confirmPayResult(Context context, int requestCode, int resultCode, Intent data, DoResult doResult) {
        // Other request codes produce no callback.
        if(requestCode == REQUEST_CODE_PAYMENT) {
            if(resultCode == Activity.RESULT_OK) {
                //判断是否空
                PaymentConfirmation confirm =
                        data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                if(null != confirm) {
                    //获取confirmation
                    JSONObject jsonObject = confirm.toJSONObject();
                    if(null != jsonObject) {
                        // The transaction id is the "id" of the "response" object, and the success
                        // callback fires only when that object is present.
                        JSONObject jsonObjectResponse = jsonObject.optJSONObject("response");
                        if(null != jsonObjectResponse) {
                            //得到交易编号
                            String payResultNo = jsonObjectResponse.optString("id");
                            //支付成功后，获得了服务器的确认
                            doResult.confirmSuccess(payResultNo);
                        }
                    } else {
                        // A confirmation with no JSON form is reported as a network error.
                        doResult.confirmNetWorkError();
                    }
                }

            }
            else if (resultCode == Activity.RESULT_CANCELED) {
                doResult.customerCanceled();
            }
            else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
                // This is the SDK's result code for invalid payment extras.
                doResult.invalidPaymentConfiguration();
            }
        }

    }

    /**
     * Stops the service that startPayPalService started, using the same service class.
     */
    public void stopPayPalService(Context context) {
        Intent intent = new Intent(context, PayPalService.class);
        context.stopService(intent);
    }

    /**
     * These are the four outcomes confirmPayResult can report, and at most one is called per
     * result.
     */
    public interface DoResult {
        void confirmSuccess(String txn_id);
        void confirmNetWorkError();
        void customerCanceled();
        void invalidPaymentConfiguration();
    }
}
