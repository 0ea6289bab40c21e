package com.fenlenia.lsplat.bitvision.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenlenia.lsplat.bitvision.ui.activity.GestureLockActivity;
import com.fenlenia.lsplat.bitvision.ui.activity.ImageActivity;
import com.fenlenia.lsplat.bitvision.ui.activity.MainActivity;

/**
 * Starts the app's screens.
 */
public class Action {

    public static void startMainActivity(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    /**
     * Opens the gesture lock; toMain makes it open the main screen once the gesture is right.
     */
    public static void startGestureLockActivity(Activity activity, int requestCode, boolean toMain) {
        Intent intent = new Intent(activity, GestureLockActivity.class);
        intent.putExtra(GestureLockActivity.KEY_TO_MAIN, toMain);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Opens the captures screen. */
    public static void startImageActivity(Context context) {
        context.startActivity(new Intent(context, ImageActivity.class));
    }
}
