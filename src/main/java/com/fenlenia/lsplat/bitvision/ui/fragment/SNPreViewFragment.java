/*
 * Shows a live preview for the single device passed in the fragment arguments under
 * "sn_login_play_device_key". The device is kept in equpInfo and shapes the screen. An IPC device
 * becomes one play item on a one-screen layout. Any other device is expanded into one item per
 * channel. Taps on the controls are forwarded to the scrolling play view, and a DeviceListEvent
 * that matches this fragment's requestCode replaces what is played. The IPC check on equpInfo is
 * made again in onClick and addClick, so the one-screen IPC layout cannot be changed afterwards.
 */
package com.fenlenia.lsplat.bitvision.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fenlenia.lsplat.bitvision.R;
import com.fenlenia.lsplat.bitvision.base.Action;
import com.fenlenia.lsplat.bitvision.bean.DeviceListEvent;
import com.fenlenia.lsplat.bitvision.ui.activity.SingDeviceManagerActivity;
import com.fenlenia.lsplat.bitvision.utils.ButtonUtils;
import com.fenlenia.lsplat.bitvision.utils.ToastUtils;
import com.fenlenia.lsplat.work.mode.EqupInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * sn预览方式
 */
public class SNPreViewFragment extends PreviewFragment {
    private EqupInfo equpInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setShowing(true);
        setNeedFavoritesView(false);

        Bundle bundle = getArguments();
        // With no device argument no view is created and onCreateView returns null, so nothing
        // below runs and equpInfo stays unset.
        if (bundle == null || bundle.get("sn_login_play_device_key") == null) {
            return null;
        }
        equpInfo = (EqupInfo) bundle.getSerializable("sn_login_play_device_key");
        if (equpInfo == null) {
            return null;
        }
        View view;
        // The layout depends on isLocalePlayer(). It has to be inflated first because the play
        // view used below comes from init.
        if (!equpInfo.isLocalePlayer()) {
            view = init(R.layout.sn_preview_fg_layout);
        } else {
            view = init(R.layout.locale_preview_fg_layout);
        }
        // The list is filled or handed over inside Runnables passed to View.post, so setResource
        // runs later on the UI thread, after onCreateView has returned.
        List<EqupInfo> resource = new ArrayList<>();
        // For an IPC device, screen count 1 and its label are set, then addMode(128) and add2Play
        // are called, and only after that is the single device handed over as the resource.
        if (equpInfo.isIPC()) {
            // If there is no play view, nothing is posted and the view is returned with an empty
            // resource.
            if (getScrollPagePlayView() != null) {
                getScrollPagePlayView().post(new Runnable() {
                    @Override
                    public void run() {
                        getScrollPagePlayView().setScreenNumber(1);
                        screenTextNum(1, true);
                        getScrollPagePlayView().addMode(128);
                        getScrollPagePlayView().add2Play();
                        resource.add(equpInfo);
                        getScrollPagePlayView().setResource(resource);
                    }
                });

            }
            return view;
        }
        // Channels are numbered from 1 to channelSum inclusive. For channelSum 4 there are four
        // entries with mode 1 to 4, each named by getChannelOrderName of that index. For
        // channelSum 0 an empty list is set.
        int channelSum = equpInfo.getChannelSum();
        for (int i = 1; i <= channelSum; i++) {
            EqupInfo equpInfoTmp = equpInfo.clone();
            equpInfoTmp.setMode(i);
            equpInfoTmp.setChannelName(equpInfo.getChannelOrderName(i));
            resource.add(equpInfoTmp);
        }
        getScrollPagePlayView().post(new Runnable() {
            @Override
            public void run() {
                getScrollPagePlayView().setResource(resource);
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The three quality buttons map to switchStream 0, 1 and 2. Each one dismisses the
            // popup, writes the matching text into mFlunt and shows it again as a toast.
            case R.id.hd_resolution:
                popup.dismiss();
                mFlunt.setText(getString(R.string.hd_text));
                getScrollPagePlayView().switchStream(0);
                Toast.makeText(getContext(), R.string.hd_text, Toast.LENGTH_SHORT).show();
                break;
            case R.id.bd_resolution:
                popup.dismiss();
                mFlunt.setText(getString(R.string.bd_text));
                getScrollPagePlayView().switchStream(1);
                Toast.makeText(getContext(), R.string.bd_text, Toast.LENGTH_SHORT).show();
                break;
            case R.id.flu_resolution:
                popup.dismiss();
                mFlunt.setText(getString(R.string.fluency_tv));
                getScrollPagePlayView().switchStream(2);
                Toast.makeText(getContext(), R.string.fluency_tv, Toast.LENGTH_SHORT).show();
                break;
            case R.id.no_img:
                Action.startImageActivity(getContext());
                break;

            // Screen-count buttons do nothing for an IPC device, so its single screen set in
            // onCreateView stays as it is.
            case R.id.one_screen:
                if (equpInfo != null && equpInfo.isIPC()) {
                    return;
                }
                screenTextNum(1, true);
                break;
            case R.id.four_screen:
                if (equpInfo != null && equpInfo.isIPC()) {
                    return;
                }
                screenTextNum(4, true);
                break;
            case R.id.nine_screen:
                if (equpInfo != null && equpInfo.isIPC()) {
                    return;
                }
                screenTextNum(9, true);
                break;
            case R.id.sixteen_screen:
                if (equpInfo != null && equpInfo.isIPC()) {
                    return;
                }
                screenTextNum(16, true);
                break;

            case R.id.cancel:
                accountPopup.dismiss();
                break;
            // The password change is started before the account popup is dismissed.
            case R.id.sure:
                changeDevicePwd();
                accountPopup.dismiss();
                break;
            case R.id.flunt:
                // The portrait button passes false and the land_ button passes true.
                showPop(false);
                break;
            case R.id.land_fluent:
                showPop(true);
                break;
            // Portrait and land_ buttons share one handler. The fast-double-click check is keyed
            // on R.id.video_prew for both, so taps on either one count together.
            case R.id.video_prew:
            case R.id.land_video_prew:
                if (ButtonUtils.isFastDoubleClick(R.id.video_prew)) {
                    return;
                }
                getScrollPagePlayView().record();
                break;
            case R.id.screen_prew:
            case R.id.land_screen_prew:
                if (ButtonUtils.isFastDoubleClick(R.id.screen_prew)) {
                    return;
                }
                getScrollPagePlayView().takePhoto();
                break;
            case R.id.mute_prew:
            case R.id.land_mute_prew:
                getScrollPagePlayView().volume();
                break;
            case R.id.ptz_prew:
            case R.id.land_ptz_prew:
                getScrollPagePlayView().ptzAction();
                break;
            case R.id.close_prew:
            case R.id.land_close_prew:
                getScrollPagePlayView().closePlayChoose();
                break;
            case R.id.close_all_prew:
            case R.id.land_close_all_prew:
                getScrollPagePlayView().allPlayClose();
                break;
            default:
                break;
        }

    }

    /**
     * The equpInfo parameter shadows the field and is not read. An error message is shown and the
     * host activity is finished, unless the fragment is already detached.
     */
    @Override
    public void playCheckError(EqupInfo equpInfo) {
        if (getActivity() != null) {
            ToastUtils.ToastMessage(getContext(), getString(R.string.device_account_password_error));
            getActivity().finish();
        }
    }

    /**
     * For an IPC device this only calls playAll. Otherwise it opens SingDeviceManagerActivity with
     * the devices now playing and requestCode. Nothing happens while equpInfo is null.
     */
    @Override
    public void addClick() {
        if (equpInfo != null) {
            if (equpInfo.isIPC()) {
                if (getScrollPagePlayView() != null) {
                    getScrollPagePlayView().playAll();
                }
                return;
            }
            SingDeviceManagerActivity.start(SNPreViewFragment.this, equpInfo, getScrollPagePlayView().getPlayerDevices(), requestCode);
        }
    }

    /**
     * EventBus delivers this on the main thread. Only events with tag equal to requestCode and
     * tag2 equal to 1 are used; their object list replaces the play view's resource.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getDeviceList(DeviceListEvent deviceListEvent) {
        System.out.println("deviceListEvent = [" + deviceListEvent + "]");
        if (deviceListEvent == null || deviceListEvent.getTag() != requestCode || deviceListEvent.getTag2() != 1) {
            return;
        }
        scrollPagePlayView.setResource(deviceListEvent.getObj());
    }
}
