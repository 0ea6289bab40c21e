package com.fenlenia.lsplat.third;

import com.fenlenia.lsplat.work.WorkContext;
import com.fenlenia.lsplat.work.mode.event.PayResultEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment calls to the platform's web server (WorkContext.WEB_SERVER). Each posts its order as
 * JSON and turns the answer {"code":..,"msg":..} into a PayResultEvent. Blocking: the exchange runs
 * on a worker thread that the caller waits for, so the main thread may call it too.
 */
public class WebLoginOrPayWork {
    /** The server cannot be reached or gave no readable answer. */
    public static final int RESULT_NET_ERROR = 30006;

    /** Asks the server whether the WeChat order has been paid. */
    public PayResultEvent checkWechatPayOrder(int cmd, Map params, String json) {
        return post("/pay/wechat/check", cmd, params, json);
    }

    /** Hands the PayPal transaction to the server, which books the cloud service. */
    public PayResultEvent requestPaypalOrder(int cmd, Map params, String json) {
        return post("/pay/paypal/order", cmd, params, json);
    }

    /**
     * The keys of params name the fields the server takes; each is sent with its value from json
     * (the map's own value when json lacks it).
     */
    private PayResultEvent post(final String path, final int cmd, final Map params, final String json) {
        FutureTask<PayResultEvent> task = new FutureTask<>(new Callable<PayResultEvent>() {
            @Override
            public PayResultEvent call() {
                return exchange(path, cmd, params, json);
            }
        });
        new Thread(task).start();
        try {
            return task.get();
        } catch (InterruptedException | ExecutionException e) {
            PayResultEvent event = new PayResultEvent();
            event.setCmd(cmd);
            event.setResultCode(RESULT_NET_ERROR);
            event.setErrMsg(e.getMessage());
            return event;
        }
    }

    private PayResultEvent exchange(String path, int cmd, Map params, String json) {
        PayResultEvent event = new PayResultEvent();
        event.setCmd(cmd);
        try {
            JSONObject values = new JSONObject(json);
            JSONObject body = new JSONObject();
            for (Object key : params.keySet()) {
                String name = String.valueOf(key);
                body.put(name, values.has(name) ? values.get(name) : params.get(key));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(WorkContext.WEB_SERVER + path).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) {
                answer.write(buf, 0, n);
            }
            in.close();
            JSONObject result = new JSONObject(answer.toString("UTF-8"));
            event.setResultCode(result.getInt("code"));
            event.setErrMsg(result.optString("msg"));
        } catch (IOException | JSONException e) {
            event.setResultCode(RESULT_NET_ERROR);
            event.setErrMsg(e.getMessage());
        }
        return event;
    }
}
