package com.fenlenia.lsplat.work.file;

import com.longse.lsapc.lsacore.BitdogInterface;

import java.io.File;

/**
 * The app's folders.
 */
public class FileManager {

    /** The app's external cache folder (the FileProvider's external-cache-path), created. */
    public static File getCacheFileDir() {
        File dir = BitdogInterface.getInstance().getApplicationContext().getExternalCacheDir();
        dir.mkdirs();
        return dir;
    }

    /** Where the player writes captures and the captures screen lists them, created. */
    public static File getCaptureDir() {
        File dir = new File(getCacheFileDir(), "capture");
        dir.mkdirs();
        return dir;
    }
}
