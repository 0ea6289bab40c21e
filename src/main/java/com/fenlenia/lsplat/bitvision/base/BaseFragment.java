package com.fenlenia.lsplat.bitvision.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.fenlenia.lsplat.bitvision.service.SystemEventService;
import com.fenlenia.lsplat.bitvision.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the fragments a BaseActivity shows by tag: whether it is the one showing, the paused
 * state, and the activity's dialog, errors and service.
 */
public class BaseFragment extends Fragment {

    private boolean showing;
    private boolean runPause;
    private String permissionTip;

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    public boolean isShowing() {
        return showing;
    }

    /** Called when the activity shows this fragment. */
    public void onShow() {
    }

    /** Called when the activity hides this fragment for another one. */
    public void onHide() {
    }

    public void closeAll() {
    }

    /** Runs when the locale changes. */
    public void languageChanged() {
    }

    /** True between onPause and the next onResume. */
    public boolean isRunPause() {
        return runPause;
    }

    @Override
    public void onResume() {
        super.onResume();
        runPause = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        runPause = true;
    }

    public SystemEventService getSystemEventService() {
        BaseActivity activity = (BaseActivity) getActivity();
        return activity == null ? null : activity.getSystemEventService();
    }

    public void showProgressDialog() {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).showProgressDialog();
        }
    }

    public void dismissProgressDialog() {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).dismissProgressDialog();
        }
    }

    public void handleError(int code, int cmd, Object obj) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).handleError(code, cmd, obj);
        }
    }

    /** Runs doAction(code) when every permission is held, else asks for the missing ones. */
    public void checkThePermisson(Context context, String[] permissions, int code, String tip) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            doAction(code);
        } else {
            permissionTip = tip;
            requestPermissions(missing.toArray(new String[0]), code);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.ToastMessage(getContext(), permissionTip);
                return;
            }
        }
        doAction(requestCode);
    }

    /** Runs the action a granted checkThePermisson asked for. */
    public void doAction(int code) {
    }
}
