package com.fenlenia.lsplat.bitvision.utils.update;

import android.app.DownloadManager;
import android.content.Context;

/**
 * What {@link Updater#download(UpdaterConfig)} downloads: the APK's URL and the title and
 * description of its notification. The rest keeps the defaults of an APK download shown in the
 * notification: Wi-Fi or mobile data, roaming allowed, no media scan, listed in the downloads UI.
 */
public class UpdaterConfig {
    private Context context;
    private String fileUrl;
    private String title;
    private String description;

    private UpdaterConfig() {
    }

    public Context getContext() {
        return context;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getAllowedNetworkTypes() {
        return DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE;
    }

    public boolean isAllowedOverRoaming() {
        return true;
    }

    public boolean isCanMediaScanner() {
        return false;
    }

    public boolean isShowDownloadUI() {
        return true;
    }

    public static class Builder {
        private final UpdaterConfig config = new UpdaterConfig();

        public Builder(Context context) {
            config.context = context.getApplicationContext();
        }

        public Builder setFileUrl(String fileUrl) {
            config.fileUrl = fileUrl;
            return this;
        }

        public Builder setTitle(String title) {
            config.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            config.description = description;
            return this;
        }

        public UpdaterConfig build() {
            return config;
        }
    }
}
