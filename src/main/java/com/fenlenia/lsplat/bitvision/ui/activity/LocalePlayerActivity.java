/*
 * Plays a device reached over the local network: start passes an EqupInfo as a serializable extra,
 * and onCreate marks it online, titles the screen and shows either the VR or the normal preview
 * fragment. It then sends command 2064 with the device's local credentials. Each fragment gets the
 * device through the same Bundle key, and landscape hides the title bar.
 */
package com.fenlenia.lsplat.bitvision.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.fenlenia.lsplat.bitvision.R;
import com.fenlenia.lsplat.bitvision.base.BaseActivity;
import com.fenlenia.lsplat.bitvision.service.SystemEventService;
import com.fenlenia.lsplat.bitvision.ui.fragment.SNPreViewFragment;
import com.fenlenia.lsplat.bitvision.ui.fragment.SnVrFragment;
import com.fenlenia.lsplat.bitvision.ui.view.TitleView;
import com.fenlenia.lsplat.bitvision.utils.ScreenOrientationUtil;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.longse.lsapc.lsacore.BitdogInterface;

import org.json.JSONObject;

/**
 * SN 局域网登录预览SN设备
 */
public class LocalePlayerActivity extends BaseActivity {

    public static final String PREVIEW_FRAGMENT_TAG = "preview_fg_tag";
    public static final String VR_FRAGMENT_TAG = "vr_fg_tag";
    public static final String SN_LOGIN_DEVICE_KEY = "sn_login_play_device_key";


    private EqupInfo device;
    private TitleView mTitle;
    /**
     * EqupInfo must be Serializable, since onCreate reads it back with getSerializableExtra under
     * the same key.
     */
    public static void start(Context activity, EqupInfo device){
        Intent it = new Intent(activity, LocalePlayerActivity.class);
        it.putExtra(SN_LOGIN_DEVICE_KEY, device);
        activity.startActivity(it);
    }

    @Override
    public void bindServiceSuccess() {
        SystemEventService service = getSystemEventService();
        if(null != service){
            service.setTimeCompute(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snplay);
        ScreenOrientationUtil.getInstance().start(this);
        mTitle = findViewById(R.id.sn_login_title);
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        Intent intent = getIntent();
        if(null != intent && intent.hasExtra(SN_LOGIN_DEVICE_KEY)){
            device = (EqupInfo) intent.getSerializableExtra(SN_LOGIN_DEVICE_KEY);
            if(null != device){
                device.setIfOnLine("1");
            }
        }
       // The return keeps the title and fragment setup below from using a null device.
       if(null == device){
           finish();
           return;
       }


        // Title order is device name, then equipment id, then "LAN" only when the id is null; an
        // empty id is still shown as is.
        String title = "LAN";
        if(!TextUtils.isEmpty(device.getDeviceName())){
           title = device.getDeviceName();
        }else{
            title = device.getEqupId();
        }
        if(title == null) title = "LAN";
        mTitle.setTitle(title);
        // Only detail type IPC_5 uses the VR fragment; any other type, null included, uses the
        // preview fragment.
        if("IPC_5".equals(device.getDeviceDetatilType())){
            showFg(VR_FRAGMENT_TAG);
        }else{
            showFg(PREVIEW_FRAGMENT_TAG);
        }
        // JSONObject.quote turns a null id, user or password into an empty JSON string.
        BitdogInterface.getInstance().exec(2064,
                String.format("{\"device_id\":%s,\"account\":%s,\"password\":%s}",
                        JSONObject.quote(device.getEqupId()), JSONObject.quote(device.getLocalUser()), JSONObject.quote(device.getLocalPwd())), 1);


    }



    /**
     * Must run after device is set, because the fragment reads the device from this Bundle.
     */
    public void showFg(String fgTag){
        Bundle bundle = new Bundle();
        bundle.putSerializable(SN_LOGIN_DEVICE_KEY, device);
        showFragment(fgTag, bundle);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait shows the title and landscape hides it; other orientation values change
        // nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            if (mTitle != null) {
                mTitle.setVisibility(View.VISIBLE);

            }
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            if (mTitle != null) {
                mTitle.setVisibility(View.GONE);
            }



        }
    }

    @Override
    public int getFramentLayoutID(String tag) {
        return R.id.play_view;
    }

    @Override
    public boolean hasFragment() {
        return true;
    }

    @Override
    public void addFragment() {
        super.addFragment();
        addFragment(PREVIEW_FRAGMENT_TAG, SNPreViewFragment.class);
        addFragment(VR_FRAGMENT_TAG, SnVrFragment.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the orientation helper started in onCreate.
        ScreenOrientationUtil.getInstance().stop();
    }


}
