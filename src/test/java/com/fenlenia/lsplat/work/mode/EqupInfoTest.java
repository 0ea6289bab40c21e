/*
 * Checks that clones of a four-channel EqupInfo each carry their own mode and channel name while
 * keeping the source's equipment id.
 */
package com.fenlenia.lsplat.work.mode;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EqupInfoTest {

    /** Per-channel clones as SNPreViewFragment builds them keep their own mode and name. */
    @Test
    public void cloneSplitsChannels() {
        EqupInfo nvr = new EqupInfo();
        nvr.setEqupId("NVR001");
        nvr.setDeviceName("Front NVR");
        nvr.setChannelSum(4);
        EqupInfo[] channels = new EqupInfo[4];
        for (int i = 1; i <= 4; i++) {
            channels[i - 1] = nvr.clone();
            channels[i - 1].setMode(i);
            channels[i - 1].setChannelName(nvr.getChannelOrderName(i));
        }
        for (int i = 1; i <= 4; i++) {
            assertEquals(i, channels[i - 1].getMode());
            assertEquals("Front NVR CH" + i, channels[i - 1].getChannelName());
            assertEquals("NVR001", channels[i - 1].getEqupId());
        }
        // The source keeps mode 0 and a null channel name, so setting mode or name on a clone does
        // not change the object it was cloned from.
        assertEquals(0, nvr.getMode());
        assertEquals(null, nvr.getChannelName());
    }
}
