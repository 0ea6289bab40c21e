package com.fenlenia.lsplat.bitvision.ui.activity;

import android.support.v4.app.Fragment;

import com.fenlenia.lsplat.work.mode.EqupInfo;

import java.util.List;

/**
 * Choose which channels of one device to play, those playing ticked. Confirming posts
 * DeviceListEvent(requestCode, 1, the chosen channels) and closes.
 */
public class SingDeviceManagerActivity extends DeviceManagerActivity {
    private static final String KEY_DEVICE = "device";

    public static void start(Fragment fragment, EqupInfo device, List<EqupInfo> playing, int requestCode) {
        fragment.startActivity(intent(fragment, SingDeviceManagerActivity.class, playing, requestCode)
                .putExtra(KEY_DEVICE, device));
    }

    /** The device's channels, one clone per channel. */
    @Override
    protected List<EqupInfo> loadRows() {
        return channels((EqupInfo) getIntent().getSerializableExtra(KEY_DEVICE));
    }

    @Override
    protected int getTag2() {
        return 1;
    }
}
