/*
 * Plays the one device passed under "sn_login_play_device_key" in a VR-style view. The layout is
 * picked by isLocalePlayer(), and the device is handed to the play view as a one-item list once
 * the view's posted Runnable runs. A failed play check closes the activity. The add button starts
 * playback of everything loaded.
 */
package com.fenlenia.lsplat.bitvision.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlenia.lsplat.bitvision.R;
import com.fenlenia.lsplat.bitvision.utils.ToastUtils;
import com.fenlenia.lsplat.work.mode.EqupInfo;

import java.util.ArrayList;
import java.util.List;

public class SnVrFragment extends VRFragment {
    private EqupInfo equpInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setShowing(true);

        Bundle bundle = getArguments();
        // With no device argument, null is returned instead of a view.
        if (bundle == null || bundle.get("sn_login_play_device_key") == null) {
            return null;
        }
        equpInfo = (EqupInfo) bundle.getSerializable("sn_login_play_device_key");
        if (equpInfo == null) {
            return null;
        }
        View view;
        if (!equpInfo.isLocalePlayer()) {
            view = init(R.layout.sn_vr_fg_layout);
        } else {
            view = init(R.layout.locale_vr_fg_layout);
        }
        List<EqupInfo> resource = new ArrayList<>();
        // The list is filled inside the posted Runnable, so setResource runs on the UI thread
        // after this method returns. It is skipped when there is no play view.
        if (getScrollPagePlayView() != null) {
            getScrollPagePlayView().post(new Runnable() {
                @Override
                public void run() {
                    resource.add(equpInfo);
                    getScrollPagePlayView().setResource(resource);
                }
            });

        }
        return view;
    }

    /**
     * The passed device is not read. The user is told the credentials failed and the activity
     * finishes, unless the fragment is detached.
     */
    @Override
    public void playCheckError(EqupInfo equpInfo) {
        if (getActivity() != null) {
            ToastUtils.ToastMessage(getContext(), getString(R.string.device_account_password_error));
            getActivity().finish();
        }
    }

    @Override
    public void addClick() {
        if (getScrollPagePlayView() != null) {
            getScrollPagePlayView().playAll();
        }
    }
}
