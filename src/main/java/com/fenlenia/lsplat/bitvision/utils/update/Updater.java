/*
 * Decides what to do when an update is requested. It first checks that the system download
 * component is usable, then reads the previously stored download id and acts on that task's
 * status. Pending, running and paused tasks are only logged, so no duplicate is enqueued. A
 * successful task whose cached APK passes UpdaterUtils.compare goes to the installer; otherwise
 * the task is removed. Failed, missing or absent tasks lead to a fresh download through
 * FileDownloadManager, whose fixed cache file name this class reads back.
 */
package com.fenlenia.lsplat.bitvision.utils.update;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.fenlenia.lsplat.bitvision.R;
import com.fenlenia.lsplat.work.file.FileManager;
import com.longse.lsapc.lsacore.BitdogInterface;
import com.longse.lsapc.lsacore.sapi.log.KLog;

import java.io.File;

public class Updater {
    private static Updater instance;
    /**
     * Matches the -1 that FileDownloadManager.getDownloadStatus returns when no row exists for the
     * id.
     */
    private static final int STATUS_UN_FIND = -1;

    private Updater() {
    }

    public static synchronized Updater get() {
        if (instance == null) {
            instance = new Updater();
        }
        return instance;
    }

    /**
     * Only logs the flag; nothing is stored or changed, and this is returned for chaining.
     */
    public Updater showLog(boolean showLog) {
        KLog.getInstance().e("showLog----%s", showLog+"").print();
        return this;
    }

    public void download(final UpdaterConfig config) {
        // When the component is unusable the user is told and sent to its settings, and no
        // download starts.
        if (!UpdaterUtils.checkDownloadState(config.getContext())) {
            Toast.makeText(config.getContext(),
                    R.string.system_download_component_disable, Toast.LENGTH_SHORT).show();
            UpdaterUtils.showDownloadSetting(config.getContext());
            return;
        }
        final long downloadId = UpdaterUtils.getLocalDownloadId(config.getContext());
        KLog.getInstance().e("local download id is----%s",downloadId+"").print();
        // -1L means no id was stored, so a new download starts at once.
        if (downloadId != -1L) {
            FileDownloadManager fdm = FileDownloadManager.get();
            int status = fdm.getDownloadStatus(config.getContext(), downloadId);         //获取下载状态
            // There is no default branch: a status not listed here does nothing.
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    KLog.getInstance().e("downloadId= ==%s,status = STATUS_PAUSED",downloadId+"").print();
                    break;
                case DownloadManager.STATUS_PENDING:
                    KLog.getInstance().e("downloadId= ==%s,status = STATUS_PENDING", downloadId+"").print();
                    break;
                case DownloadManager.STATUS_RUNNING:
                    KLog.getInstance().e("downloadId= ==%s,status = STATUS_RUNNING",downloadId+"").print();
                    break;
                case DownloadManager.STATUS_SUCCESSFUL://下载完成安装apk
                    KLog.getInstance().e("status = STATUS_SUCCESSFUL").print();
                    final File file = new File(FileManager.getCacheFileDir(), "iVMS320.apk");
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(BitdogInterface.getInstance().getApplicationContext(), "com.fenlenia.lsplat.bitvision.fileProvider", file);
                    } else {
                        uri = Uri.fromFile(file);
                    }
                    KLog.getInstance().e("uri=------%s",uri+"").print();
                    if (uri != null) {
                        KLog.getInstance().e("uri=------1" + "  %s", UpdaterUtils.compare(config.getContext(), file.getPath())+"").print();
                        // On a match the installer starts and the method returns before any new
                        // download; compare is also called once above just for the log.
                        if (UpdaterUtils.compare(config.getContext(), file.getPath())) {
                            KLog.getInstance().e("-------start install UI").print();
                            UpdaterUtils.startInstall(config.getContext(), uri);
                            return;
                        } else {
                            //清除当前任务
                            DownloadManager downloadManager = fdm.getDM(config.getContext());
                            // The stale finished task is removed so the download below replaces
                            // it.
                            downloadManager.remove(downloadId);
                        }
                    }
                    // Reached when the Uri is null or compare rejects the file.
                    startDownload(config);
                    break;
                case DownloadManager.STATUS_FAILED://下载失败重新下载
                    KLog.getInstance().e("-------download failed").print();
                    startDownload(config);
                    break;
                case STATUS_UN_FIND://无下载任务重新下载
                    KLog.getInstance().e("downloadId= ==%s,status = STATUS_UN_FIND",downloadId+"").print();
                    startDownload(config);
                    break;
            }
        } else {
            startDownload(config);
        }
    }

    /**
     * Enqueues through FileDownloadManager, which also passes the new id to
     * UpdaterUtils.saveDownloadId for the next download call.
     */
    private void startDownload(UpdaterConfig config) {
        long downloadId =FileDownloadManager.get().startDownload(config);
        KLog.getInstance().e("apk download start, downloadId is===%s", downloadId+"").print();
    }
}
