package com.fenlenia.lsplat.bitvision.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;

import org.greenrobot.eventbus.EventBus;

/**
 * Bound by every screen; counts the viewing time and mobile data and posts NotifyTips.
 * A tip counts down the last {@link #TIPS_COUNTDOWN} seconds before a limit, one each second,
 * then posts 0.
 */
public class SystemEventService extends Service {

    /** Viewing time after which playback stops, in seconds. */
    public static final int TIME_LIMIT = 30 * 60;
    /** Mobile data after which playback stops, in bytes (after a countdown). */
    public static final long FLOW_LIMIT = 100L * 1024 * 1024;
    /** Seconds a tip counts down before playback stops. */
    public static final int TIPS_COUNTDOWN = 60;
    /** NotifyTips of the network coming back (value 4). */
    public static final int CMD_NETWORK = 1;

    private final IBinder binder = new LocalBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean timeCompute;
    private boolean needTipsFlow = true;
    private boolean ticking;
    /** Seconds watched since counting started. */
    private int timeCount;
    /** Mobile bytes counted since the data tips were (re)started. */
    private long flowBytes;
    private long lastBytes = -1;
    /** Seconds left of a running data countdown, -1 when none runs. */
    private int flowLeft = -1;
    private boolean networkLost;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            ticking = false;
            countTime();
            countFlow();
            schedule();
        }
    };

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo info = connectivity().getActiveNetworkInfo();
            boolean connected = info != null && info.isConnected();
            if (connected && networkLost) {
                EventBus.getDefault().post(new NotifyTips(CMD_NETWORK, 4, 0));
            }
            networkLost = !connected;
            schedule();
        }
    };

    public class LocalBinder extends Binder {
        public SystemEventService getService() {
            return SystemEventService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(networkReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(networkReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(networkReceiver);
        handler.removeCallbacks(tick);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Starts or stops counting the viewing time; stopping forgets the time counted. */
    public void setTimeCompute(boolean timeCompute) {
        this.timeCompute = timeCompute;
        if (!timeCompute) {
            timeCount = 0;
        }
        schedule();
    }

    /** Whether a mobile-data tip may be posted; either way the data count starts over. */
    public void setNeedTipsFlow(boolean needTipsFlow) {
        this.needTipsFlow = needTipsFlow;
        flowBytes = 0;
        lastBytes = -1;
        flowLeft = -1;
        schedule();
    }

    private void countTime() {
        if (!timeCompute) {
            return;
        }
        int left = TIME_LIMIT - ++timeCount;
        if (left <= TIPS_COUNTDOWN) {
            EventBus.getDefault().post(new NotifyTips(821, left, 0));
            if (left == 0) {
                setTimeCompute(false);
            }
        }
    }

    private void countFlow() {
        if (!needTipsFlow || !isMobile()) {
            lastBytes = -1;
            return;
        }
        int uid = Process.myUid();
        long bytes = TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid);
        if (lastBytes >= 0 && bytes > lastBytes) {
            flowBytes += bytes - lastBytes;
        }
        lastBytes = bytes;
        if (flowLeft < 0 && flowBytes >= FLOW_LIMIT) {
            flowLeft = TIPS_COUNTDOWN;
        }
        if (flowLeft >= 0) {
            EventBus.getDefault().post(new NotifyTips(448, flowLeft, flowBytes));
            if (flowLeft-- == 0) {
                // The count starts over.
                setNeedTipsFlow(needTipsFlow);
            }
        }
    }

    /** Ticks each second while time is counted or data is counted on a mobile network. */
    private void schedule() {
        if (!ticking && (timeCompute || (needTipsFlow && isMobile()))) {
            ticking = true;
            handler.postDelayed(tick, 1000);
        }
    }

    private boolean isMobile() {
        NetworkInfo info = connectivity().getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** A tip: cmd 821 viewing time, 448 mobile data; value what is left (4: network back). */
    public static class NotifyTips {
        private final int cmd;
        private final int value;
        private final long flow;

        public NotifyTips(int cmd, int value, long flow) {
            this.cmd = cmd;
            this.value = value;
            this.flow = flow;
        }

        public int getCmd() {
            return cmd;
        }

        public int getValue() {
            return value;
        }

        public long getFlow() {
            return flow;
        }

        @Override
        public String toString() {
            return "NotifyTips{cmd=" + cmd + ", value=" + value + ", flow=" + flow + "}";
        }
    }
}
