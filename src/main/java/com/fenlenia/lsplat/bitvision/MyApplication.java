/*
 * Initialises the core singleton with the application context when the process starts, and keeps a
 * list of live activities that screens add themselves to on creation and remove on destruction.
 */
package com.fenlenia.lsplat.bitvision;

import android.app.Activity;
import android.app.Application;

import com.longse.lsapc.lsacore.BitdogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the core and keeps the live activities (BaseActivity adds and removes itself).
 */
public class MyApplication extends Application {
    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        BitdogInterface.getInstance().init(this);
    }

    public List<Activity> queryActivity() {
        // Returns the live list itself, so callers see later additions and removals.
        return activities;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
