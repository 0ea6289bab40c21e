/*
 * Receives WeChat's pay callback. The starting intent, or a later one delivered to the running
 * instance, goes to the OpenSDK, which calls onResp with the result. onResp forwards the code and
 * message to the JPay singleton and finishes the activity, so it shows nothing of its own.
 */
package com.fenlenia.lsplat.bitvision.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenlenia.lsplat.third.wechatpay.JPay;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat opens this screen with the answer to a pay request; it hands the answer to JPay and
 * closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, null);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Kept as the current intent so getIntent() later returns the newest callback.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        JPay.getIntance(this).onResp(resp.errCode, resp.errStr);
        finish();
    }
}
