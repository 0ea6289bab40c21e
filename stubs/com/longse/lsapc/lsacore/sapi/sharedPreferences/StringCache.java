// Stand-in for the maker's core library (com.longse.lsapc.lsacore), which no registry serves.
package com.longse.lsapc.lsacore.sapi.sharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.longse.lsapc.lsacore.BitdogInterface;

/**
 * The app's string settings, kept in SharedPreferences (needs {@link BitdogInterface#init}).
 */
public class StringCache {
    private static final StringCache INSTANCE = new StringCache();

    public static StringCache getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return BitdogInterface.getInstance().getApplicationContext()
                .getSharedPreferences("string_cache", Context.MODE_PRIVATE);
    }

    public String queryCache(String key, String def) {
        return prefs().getString(key, def);
    }

    public void addCache(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
