package com.fenlenia.lsplat.bitvision.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

/**
 * Turns the activity with the device, as read from the orientation sensor, until stopped.
 */
public class ScreenOrientationUtil {
    private static final ScreenOrientationUtil INSTANCE = new ScreenOrientationUtil();
    private OrientationEventListener listener;

    public static ScreenOrientationUtil getInstance() {
        return INSTANCE;
    }

    public void start(final Activity activity) {
        stop();
        if (activity == null) {
            return;
        }
        listener = new OrientationEventListener(activity) {
            private int requested = -1;

            @Override
            public void onOrientationChanged(int degrees) {
                int orientation;
                if (degrees == ORIENTATION_UNKNOWN) {
                    return;
                } else if (degrees > 340 || degrees < 20) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else if (degrees > 70 && degrees < 110) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                } else if (degrees > 250 && degrees < 290) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else {
                    return;
                }
                if (orientation != requested) {
                    requested = orientation;
                    activity.setRequestedOrientation(orientation);
                }
            }
        };
        listener.enable();
    }

    public void stop() {
        if (listener != null) {
            listener.disable();
            listener = null;
        }
    }
}
