package com.fenlenia.lsplat.bitvision.bean;

import com.fenlenia.lsplat.work.mode.EqupInfo;

import java.util.List;

/**
 * The devices chosen in a device manager: tag is the caller's request code, tag2 the manager
 * (0 all devices, 1 one device's channels).
 */
public class DeviceListEvent {
    private final int tag;
    private final int tag2;
    private final List<EqupInfo> obj;

    public DeviceListEvent(int tag, int tag2, List<EqupInfo> obj) {
        this.tag = tag;
        this.tag2 = tag2;
        this.obj = obj;
    }

    public int getTag() {
        return tag;
    }

    public int getTag2() {
        return tag2;
    }

    public List<EqupInfo> getObj() {
        return obj;
    }

    @Override
    public String toString() {
        return "DeviceListEvent{tag=" + tag + ", tag2=" + tag2 + ", obj=" + obj + "}";
    }
}
