/*
 * Stores simple values in one private SharedPreferences file named "download_sp", reached through
 * a synchronized, lazily created singleton. Each put writes through apply(), so the change is
 * saved in the background while a following get already sees it, and returns this so puts can be
 * chained. Each get returns the supplied default when the key is absent.
 */
package com.fenlenia.lsplat.bitvision.utils.update;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {

    private static SpUtils instance;
    private SharedPreferences sp;

    private SpUtils(Context context) {
        sp = context.getSharedPreferences("download_sp", Context.MODE_PRIVATE);
    }

    /**
     * Only the first caller's context is used, and only its application context is kept.
     */
    public static synchronized SpUtils getInstance(Context context) {
        if (instance == null) {
            instance = new SpUtils(context.getApplicationContext());
        }
        return instance;
    }

    //保存整形变量到sp中
    public SpUtils putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
        return this;
    }

    //从sp中读取整形变量
    public int getInt(String key, int defaultValue) {
        return sp.getInt(key, defaultValue);
    }

    //保存长整形变量到sp中
    public SpUtils putLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
        return this;
    }

    //从sp中读取长整形变量
    public long getLong(String key, Long defaultValue) {
        return sp.getLong(key, defaultValue);
    }

    //保存浮点型变量到sp中
    public SpUtils putFloat(String key, float value) {
        sp.edit().putFloat(key, value).apply();
        return this;
    }

    //从sp中读取浮点型变量
    public Float getFloat(String key, Float defaultValue) {
        // As in getLong, a null defaultValue throws NullPointerException on unboxing.
        return sp.getFloat(key, defaultValue);
    }



    //保存boolean变量到sp中
    public SpUtils putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
        return this;
    }

    //从sp中读取boolean变量
    public Boolean getBoolean(String key, boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }

    //保存String变量到sp中
    public SpUtils putString(String key, String value) {
        sp.edit().putString(key, value).apply();
        return this;
    }

    //从sp中读取String变量
    public String getString(String key, String defaultValue) {
        return sp.getString(key, defaultValue);
    }

    //移除变量
    public void remove(String key) {
        // Removing an absent key would change nothing, so the check only skips opening an editor.
        if (isExist(key)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(key);
            editor.apply();
        }
    }

    //键是否存在
    public boolean isExist(String key) {
        return sp.contains(key);
    }

}
