/*
 * Wraps the system DownloadManager to enqueue an APK download and to look up a download's local
 * path, content Uri or status by its id. A lazily created singleton caches the DownloadManager on
 * the first getDM call, and every other method reaches the service through getDM. startDownload
 * builds a request from an UpdaterConfig, always targets the same file name in FileManager's cache
 * directory, enqueues it and passes the returned id to UpdaterUtils.saveDownloadId. The query
 * methods take such an id back, so Updater can check an earlier task before starting another.
 */
package com.fenlenia.lsplat.bitvision.utils.update;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.fenlenia.lsplat.work.file.FileManager;

import java.io.File;

/**
 * 下载
 */
public class FileDownloadManager {
    private static FileDownloadManager instance;
    private DownloadManager mDownloadManager;

    public static FileDownloadManager get() {
        if (instance == null) {
            instance = new FileDownloadManager();
        }
        return instance;
    }

    private FileDownloadManager() {

    }

    /**
     * The service is resolved from the application context on the first call and reused
     * afterwards, so the context argument only matters while the cache is empty.
     */
    public DownloadManager getDM(Context context) {
        if (mDownloadManager == null) {
            mDownloadManager = (DownloadManager) context.getApplicationContext()
                    .getSystemService(Context.DOWNLOAD_SERVICE);

        }
        return mDownloadManager;
    }

    //开启下载
    public long startDownload(UpdaterConfig config) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(config.getFileUrl()));
        request.setAllowedNetworkTypes(config.getAllowedNetworkTypes());             //设置允许网络类型
        request.setAllowedOverRoaming(config.isAllowedOverRoaming());                //设置是否允许漫游网络下
        if (config.isCanMediaScanner()) {
            request.allowScanningByMediaScanner();
        }
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);//设置下载时间和下载的通知出现在手机顶部状态
        request.setVisibleInDownloadsUi(config.isShowDownloadUI());                     //设置下载界面
        // The fixed name must stay equal to the path Updater.download builds for a finished
        // download, or the finished APK will not be found for install.
        File file = new File(FileManager.getCacheFileDir(), "iVMS320.apk");
        request.setDestinationUri(Uri.fromFile(file));               //设置apk下载到缓存目录下
        request.setTitle(config.getTitle());                                           //设置标题
        request.setDescription(config.getDescription());
        // The returned id is the only handle for this task; it is passed on so a later download
        // call can query its status instead of enqueueing again.
        long downloadId = getDM(config.getContext()).enqueue(request);              //进入下载队列，返回唯一id 辨别现在下载的任务
        UpdaterUtils.saveDownloadId(config.getContext(), downloadId);
        return downloadId;
    }

    //获取文件本地保存地址
    private String getDownloadPath(Context context, long downloadId) {
        String downloadPath = null;
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);//设置查询参数
        final Cursor cursor = getDM(context).query(query);                                 //通过查询检索下载内容
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    downloadPath = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));

                }
            } finally {
                // Closing in finally releases the cursor even when getColumnIndexOrThrow throws.
                cursor.close();
            }
        }
        return downloadPath;

    }

    public Uri  getDownloadUri(Context context, long id) {
        return getDM(context).getUriForDownloadedFile(id);

    }


    /**
     * Returns one of the DownloadManager.STATUS_* values, or -1 when no row matches the id, for
     * example after the task was removed; Updater reads -1 as STATUS_UN_FIND.
     */
    public int getDownloadStatus(Context context, long downloadId) {
        int downloadStatus = -1;
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = getDM(context).query(query);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    downloadStatus = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                }
            } finally {
                cursor.close();
            }
        }
        return downloadStatus;
    }

}
