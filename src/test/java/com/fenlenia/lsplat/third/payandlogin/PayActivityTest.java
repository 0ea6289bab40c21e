/*
 * Tests PayActivity for two commands, 3010 for PayPal and 3011 for WeChat Pay, plus
 * WebLoginOrPayWork's order check. Each payment starts PayActivity with "cmd", "jsondata" and
 * "oId" extras, and every outcome comes back as a PayResultEvent on EventBus that the test
 * collects in a queue and checks for its command, result code and message. Server replies come
 * from an HttpServer on a free loopback port, whose address is put into the static
 * WorkContext.WEB_SERVER before the call that needs it.
 */
package com.fenlenia.lsplat.third.payandlogin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenlenia.lsplat.bitvision.wxapi.WXPayEntryActivity;
import com.fenlenia.lsplat.third.R;
import com.fenlenia.lsplat.third.WebLoginOrPayWork;
import com.fenlenia.lsplat.work.WorkContext;
import com.fenlenia.lsplat.work.mode.event.PayResultEvent;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.paypal.android.sdk.payments.ProofOfPayment;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {
    /**
     * poll() without a timeout expects the event to be there already; poll with a timeout waits
     * for one that may be posted later.
     */
    private final LinkedBlockingQueue<PayResultEvent> events = new LinkedBlockingQueue<>();

    @Subscribe
    public void onEvent(PayResultEvent e) {
        // EventBus's default thread mode calls this on the posting thread, so a synchronous post
        // is queued before the post returns.
        events.add(e);
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering keeps the bus from holding this instance and delivering to it in later
        // tests.
        EventBus.getDefault().unregister(this);
    }

    private PayActivity start(int cmd, String json, String oId) {
        Intent i = new Intent().putExtra("cmd", cmd).putExtra("jsondata", json).putExtra("oId", oId);
        // Only create() runs, so onCreate alone must start the payment or finish the screen.
        return Robolectric.buildActivity(PayActivity.class, i).create().get();
    }

    private PayActivity startPayPal(String bean) {
        // The bean is spliced in as raw JSON, so a malformed or non-object bean reaches
        // PayActivity as it stands.
        return start(3010, "{\"could_type_bean\":" + bean + ",\"user_id\":\"u1\",\"device_id\":\"IPC001\",\"channelID\":2}", null);
    }

    @Test
    public void payPalStartsPaymentAndMapsItsResult() throws Exception {
        // An unreadable bean closes the screen with nothing started or posted.
        PayActivity u = startPayPal("\"price?\"");
        assertTrue(u.isFinishing());
        assertNull(shadowOf(u).getNextStartedActivity());
        assertTrue(events.isEmpty());

        String bean = "{\"price\":\"9.99\",\"currency\":\"USD\",\"pfe_id\":\"7\"}";
        // Each pair maps a PaymentActivity result to the result code expected in the event:
        // canceled gives 30004 and invalid extras give 30005.
        int[][] results = {{Activity.RESULT_CANCELED, 30004}, {PaymentActivity.RESULT_EXTRAS_INVALID, 30005}};
        for (int[] r : results) {
            PayActivity a = startPayPal(bean);
            ShadowActivity sa = shadowOf(a);
            // The PayPal service is started first, then the payment screen for a result under
            // request code 409, carrying the bean's amount and currency.
            assertEquals(PayPalService.class.getName(), sa.getNextStartedService().getComponent().getClassName());
            ShadowActivity.IntentForResult started = sa.getNextStartedActivityForResult();
            assertEquals(409, started.requestCode);
            assertEquals(PaymentActivity.class.getName(), started.intent.getComponent().getClassName());
            PayPalPayment p = started.intent.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
            JSONObject pj = p.toJSONObject();
            assertEquals("9.99", pj.getString("amount"));
            assertEquals("USD", pj.getString("currency_code"));

            sa.receiveResult(started.intent, r[0], null);
            PayResultEvent e = events.poll();
            assertEquals(3010, e.getCmd());
            assertEquals(r[1], e.getResultCode());
            assertTrue(a.isFinishing());
        }

        // PayPal's confirmation (the test stands for PayPal) hands its id to the server, whose
        // answer is posted.
        String[] posted = new String[1];
        // Port 0 picks a free port and backlog 0 takes the system default; the handler records the
        // request body and answers with a fixed JSON reply of known length.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/pay/paypal/order", x -> {
            posted[0] = new String(x.getRequestBody().readAllBytes(), "UTF-8");
            byte[] answer = "{\"code\":0,\"msg\":\"booked\"}".getBytes("UTF-8");
            x.sendResponseHeaders(200, answer.length);
            x.getResponseBody().write(answer);
            x.close();
        });
        server.start();
        WorkContext.WEB_SERVER = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
        try {
            PayActivity a = startPayPal(bean);
            ShadowActivity sa = shadowOf(a);
            ShadowActivity.IntentForResult started = sa.getNextStartedActivityForResult();
            // These constructors are not public, so they are reached by reflection; the proof's id
            // "PAY-1" is what the order below must carry as txn_id.
            Constructor<ProofOfPayment> proof = ProofOfPayment.class.getDeclaredConstructor(
                    String.class, String.class, String.class, String.class, String.class);
            proof.setAccessible(true);
            Constructor<PaymentConfirmation> confirm = PaymentConfirmation.class.getDeclaredConstructor(
                    String.class, PayPalPayment.class, ProofOfPayment.class);
            confirm.setAccessible(true);
            PayPalPayment payment = started.intent.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
            Intent result = new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION,
                    confirm.newInstance("mock", payment, proof.newInstance("approved", "PAY-1", "t", "sale", "TX-1")));
            // A confirmed result makes the activity post the order and, as the immediate poll
            // expects, the server's reply has been posted as an event by the time this call
            // returns.
            sa.receiveResult(started.intent, Activity.RESULT_OK, result);
            PayResultEvent e = events.poll();
            assertEquals(3010, e.getCmd());
            assertEquals(0, e.getResultCode());
            assertEquals("booked", e.getErrMsg());
            // The order sent combines the PayPal id, the bean's pfe_id and the device_id from the
            // command's JSON.
            JSONObject order = new JSONObject(posted[0]);
            assertEquals("PAY-1", order.getString("txn_id"));
            assertEquals("7", order.getString("pfe_id"));
            assertEquals("IPC001", order.getString("device_id"));
            assertTrue(a.isFinishing());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void weChatPayWithoutWeChatFailsAndSuccessChecksOrder() throws Exception {
        // With no WeChat app present, the screen finishes at once and posts 30006 with the
        // not-installed message.
        PayActivity a = start(3011, "{\"device_id\":\"IPC001\",\"channel\":\"2\"}",
                "{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pp\",\"package\":\"Sign=WXPay\","
                        + "\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\",\"order_id\":\"o42\"}");
        PayResultEvent e = events.poll();
        assertEquals(3011, e.getCmd());
        assertEquals(30006, e.getResultCode());
        assertEquals(a.getString(R.string.wechat_not_installed), e.getErrMsg());
        assertTrue(a.isFinishing());

        // WeChat's answer "paid" (the test stands for WeChat) makes the app check the order.
        String[] posted = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/pay/wechat/check", x -> {
            posted[0] = new String(x.getRequestBody().readAllBytes(), "UTF-8");
            byte[] answer = "{\"code\":0,\"msg\":\"order paid\"}".getBytes("UTF-8");
            x.sendResponseHeaders(200, answer.length);
            x.getResponseBody().write(answer);
            x.close();
        });
        server.start();
        InetSocketAddress at = server.getAddress();
        WorkContext.WEB_SERVER = "http://" + at.getHostString() + ":" + at.getPort();
        try {
            Bundle b = new Bundle();
            PayResp resp = new PayResp();
            resp.errCode = 0;
            resp.toBundle(b);
            // The intent is shaped as an incoming WeChat response: a PayResp with errCode 0
            // written into the bundle, then the message extras, the last filled from the same
            // content, version and package values given before it.
            Intent wx = new Intent().putExtras(b).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                    .putExtra("_mmessage_content", "c").putExtra("_mmessage_sdkVersion", 1)
                    .putExtra("_mmessage_appPackage", "com.tencent.mm")
                    .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a("c", 1, "com.tencent.mm"));
            WXPayEntryActivity w = Robolectric.buildActivity(WXPayEntryActivity.class, wx).create().get();
            assertTrue(w.isFinishing());
            // The activity finishes at once, but the order check may post its event later, so the
            // test waits up to ten seconds for it.
            e = events.poll(10, TimeUnit.SECONDS);
            assertEquals(3011, e.getCmd());
            assertEquals(0, e.getResultCode());
            assertEquals("order paid", e.getErrMsg());
            JSONObject order = new JSONObject(posted[0]);
            // order_id comes from the oId JSON and device_id from the command's JSON, while
            // channel is sent as the number 2 though it was given as the string "2".
            assertEquals("o42", order.getString("order_id"));
            assertEquals("IPC001", order.getString("device_id"));
            assertEquals(2, order.getInt("channel"));
        } finally {
            server.stop(0);
        }

        // The server gone, the order check fails with 30006.
        HashMap<String, String> keys = new HashMap<>();
        keys.put("order_id", "");
        // The server is stopped but WEB_SERVER still points at it, so the request cannot connect
        // and the check returns 30006.
        e = new WebLoginOrPayWork().checkWechatPayOrder(3011, keys, "{\"order_id\":\"o42\"}");
        assertEquals(30006, e.getResultCode());
    }
}
