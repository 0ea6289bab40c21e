/*
 * Builds the row list in onCreate through loadRows, labels each row with its channel name or else
 * its device name, and ticks rows found in the playing list passed as an extra. The screen is
 * started without a result; the choice returns through EventBus instead, keyed by the caller's
 * request code and by getTag2, so a subclass changes the rows and the tag without touching the UI.
 */
package com.fenlenia.lsplat.bitvision.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenlenia.lsplat.bitvision.R;
import com.fenlenia.lsplat.bitvision.base.BaseActivity;
import com.fenlenia.lsplat.bitvision.bean.DeviceListEvent;
import com.fenlenia.lsplat.bitvision.ui.view.TitleView;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.longse.lsapc.lsacore.BitdogInterface;
import com.longse.lsapc.lsacore.mode.Result;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Choose what to play: one row per channel of the signed-in account's devices, those playing
 * ticked. Confirming posts DeviceListEvent(requestCode, {@link #getTag2()}, the chosen) and closes.
 * Subclasses give other rows through {@link #loadRows()}.
 */
public class DeviceManagerActivity extends BaseActivity {
    protected static final String KEY_PLAYING = "playing";
    protected static final String KEY_REQUEST_CODE = "request_code";

    private final List<EqupInfo> rows = new ArrayList<>();
    private ListView listView;

    /**
     * @param type the caller's kind (the preview passes 1); every kind gets the same list
     */
    public static void start(Fragment fragment, int type, List<EqupInfo> playing, int requestCode) {
        fragment.startActivity(intent(fragment, DeviceManagerActivity.class, playing, requestCode));
    }

    /**
     * The list is copied into an ArrayList so it can go into the Intent as a Serializable, which
     * requires each EqupInfo to be serializable as well.
     */
    protected static Intent intent(Fragment fragment, Class<?> cls, List<EqupInfo> playing, int requestCode) {
        return new Intent(fragment.getContext(), cls)
                .putExtra(KEY_PLAYING, new ArrayList<>(playing))
                .putExtra(KEY_REQUEST_CODE, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_manager);
        TitleView titleView = findViewById(R.id.device_manager_title);
        titleView.setTitle(getString(R.string.device_manager_title));
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rows.addAll(loadRows());
        List<String> names = new ArrayList<>();
        for (EqupInfo row : rows) {
            // IPC rows are the device itself; when a row's channel name is empty the device name
            // is shown instead.
            names.add(TextUtils.isEmpty(row.getChannelName()) ? row.getDeviceName() : row.getChannelName());
        }
        listView = findViewById(R.id.device_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // Extras reach the new activity as copies, so a row is ticked only when EqupInfo.equals
        // matches; a missing extra leaves every row unticked.
        List<?> playing = (List<?>) getIntent().getSerializableExtra(KEY_PLAYING);
        for (int i = 0; i < rows.size(); i++) {
            listView.setItemChecked(i, playing != null && playing.contains(rows.get(i)));
        }
        findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<EqupInfo> chosen = new ArrayList<>();
                // Positions never touched read as false.
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                for (int i = 0; i < rows.size(); i++) {
                    if (checked.get(i)) {
                        chosen.add(rows.get(i));
                    }
                }
                // A missing request code becomes 0.
                EventBus.getDefault().post(new DeviceListEvent(getIntent().getIntExtra(KEY_REQUEST_CODE, 0), getTag2(), chosen));
                finish();
            }
        });
    }

    /** The signed-in account's devices (2005), one row per channel. */
    @SuppressWarnings("unchecked")
    protected List<EqupInfo> loadRows() {
        List<EqupInfo> list = new ArrayList<>();
        Result result = BitdogInterface.getInstance().exec(2005, "", 2);
        if (result.getExecResult() != 0) {
            // On failure the error toast shows and the list stays empty, so confirming posts an
            // empty choice.
            handleError(result.getExecResult(), result.getCmd(), result.getObj());
            return list;
        }
        // On success the object is taken to be a list of devices; the unchecked cast is what the
        // annotation above silences.
        for (EqupInfo device : (List<EqupInfo>) result.getObj()) {
            list.addAll(channels(device));
        }
        return list;
    }

    /** An IPC is played whole; another device gives one clone per channel, numbered from 1. */
    protected static List<EqupInfo> channels(EqupInfo device) {
        List<EqupInfo> list = new ArrayList<>();
        if (device.isIPC()) {
            list.add(device);
            return list;
        }
        // Example: a device with channel sum 4 gives four clones with mode 1 to 4 and the names
        // getChannelOrderName(1) to (4); a sum of 0 or less gives none.
        for (int i = 1; i <= device.getChannelSum(); i++) {
            // Cloning keeps the device's other fields on each row while mode and name differ.
            EqupInfo channel = device.clone();
            channel.setMode(i);
            channel.setChannelName(device.getChannelOrderName(i));
            list.add(channel);
        }
        return list;
    }

    /** DeviceListEvent's tag2: 0 for this list of all devices. */
    protected int getTag2() {
        return 0;
    }
}
