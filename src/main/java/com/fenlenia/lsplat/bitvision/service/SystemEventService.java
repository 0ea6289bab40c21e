package com.fenlenia.lsplat.bitvision.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Bound by every screen; counts the viewing time and mobile data and posts NotifyTips.
 */
public class SystemEventService extends Service {

    private final IBinder binder = new LocalBinder();
    private boolean timeCompute;
    private boolean needTipsFlow;

    public class LocalBinder extends Binder {
        public SystemEventService getService() {
            return SystemEventService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Starts or stops counting the viewing time. */
    public void setTimeCompute(boolean timeCompute) {
        this.timeCompute = timeCompute;
    }

    /** Whether a mobile-data tip may be posted. */
    public void setNeedTipsFlow(boolean needTipsFlow) {
        this.needTipsFlow = needTipsFlow;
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
