/*
 * Checks what Updater.download does with the stored download id and the state of that
 * DownloadManager task: enqueue a request into the cache folder, leave a running one alone, open
 * the installer for a finished newer APK, or delete a finished APK that is not newer and download
 * again. A disabled system download component instead yields a toast and its settings screen.
 * Tests call download() several times in a row, changing the recorded request's status or writing
 * an APK in between, so each call sees what the previous one left. setUp() resets the singletons
 * and FileProvider's static cache by reflection so no state crosses tests.
 */
package com.fenlenia.lsplat.bitvision.utils.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import com.fenlenia.lsplat.bitvision.R;
import com.fenlenia.lsplat.work.file.FileManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {
    private static final String URL = "http://localhost/update.apk";
    private Application app;
    private ShadowDownloadManager dm;

    @Before
    public void setUp() throws Exception {
        // The singletons keep the previous test's preferences and DownloadManager, FileProvider
        // the previous test's cache folder.
        for (Class<?> c : new Class<?>[]{SpUtils.class, FileDownloadManager.class}) {
            // Sets each class's static instance field to null, so the next access builds it again
            // against this test's Application.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // FileProvider keeps its path roots in this static map; clearing it makes the next lookup
        // read them again for this test's folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        // The shadow records every enqueued request and lets the test set each request's status.
        dm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private long download() {
        Updater.get().download(new UpdaterConfig.Builder(app).setFileUrl(URL)
                .setTitle("BitVision").setDescription("update").build());
        // The id read back is the one download stored: a new request's id, or the old id when the
        // running task was left alone.
        return UpdaterUtils.getLocalDownloadId(app);
    }

    /** Where FileDownloadManager downloads the APK to. */
    private static File apkFile() {
        return new File(FileManager.getCacheFileDir(), "iVMS320.apk");
    }

    private void setStatus(long id, int status) {
        shadowOf(dm.getRequest(id)).setStatus(status);
    }

    /** Writes a real APK of this app's package (aapt, as the build uses). */
    private static void apk(File out, int versionCode) throws Exception {
        // The manifest carries only the package name and versionCode; aapt must be on the path and
        // the framework resources at the given location, and a nonzero exit fails the test.
        File manifest = new File(Files.createTempDirectory("apk").toFile(), "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"com.fenlenia.lsplat.bitvision\" android:versionCode=\"" + versionCode
                + "\"/>").getBytes());
        assertEquals(0, new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", out.getPath())
                .inheritIO().start().waitFor());
    }

    @Test
    public void noStoredIdEnqueuesTheApkIntoTheCacheFolder() {
        long id = download();
        assertEquals(1, dm.getRequestCount());
        assertEquals(Uri.parse(URL), shadowOf(dm.getRequest(id)).getUri());
        assertEquals(Uri.fromFile(apkFile()), shadowOf(dm.getRequest(id)).getDestination());
    }

    @Test
    public void storedTaskIsLeftWhileRunningAndEnqueuedAgainWhenFailedOrUnknown() {
        long id = download();
        setStatus(id, DownloadManager.STATUS_RUNNING);
        // A running task is left alone: the same id comes back and no second request is made.
        assertEquals(id, download());
        assertEquals(1, dm.getRequestCount());

        setStatus(id, DownloadManager.STATUS_FAILED);
        // A failed task is enqueued again under a new id, making the second request.
        long again = download();
        assertNotEquals(id, again);
        assertEquals(2, dm.getRequestCount());

        // The stored id now has no request behind it, so its status cannot be read and a third
        // request is enqueued.
        UpdaterUtils.saveDownloadId(app, 999);
        long unknown = download();
        assertNotEquals(999, unknown);
        assertEquals(3, dm.getRequestCount());
    }

    /** Sets the stored task finished with an APK of the given versionCode (the app has 1). */
    private long finished(int versionCode) throws Exception {
        // The order matters: the request must exist before its status can be set, and the APK must
        // sit at the request's destination before the next download() looks at it.
        long id = download();
        setStatus(id, DownloadManager.STATUS_SUCCESSFUL);
        apk(apkFile(), versionCode);
        return id;
    }

    @Test
    public void finishedNewerApkOpensTheInstaller() throws Exception {
        finished(2);
        download();
        // A versionCode of 2 beats the app's 1, so the installer opens on a content Uri from the
        // app's file provider, with the APK MIME type and read permission, and nothing new is
        // enqueued.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(FileProvider.getUriForFile(app, "com.fenlenia.lsplat.bitvision.fileProvider", apkFile()),
                install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION,
                install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertEquals(1, dm.getRequestCount());
    }

    @Test
    public void finishedApkNotNewerIsRemovedAndDownloadedAgain() throws Exception {
        long id = finished(1);
        // A versionCode of 1 is not newer, so no installer opens, the old request is removed and a
        // new one is enqueued, leaving exactly one.
        long again = download();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(dm.getRequest(id));
        assertNotEquals(id, again);
        assertEquals(1, dm.getRequestCount());
    }

    @Test
    public void disabledDownloadComponentShowsToastAndItsSettings() {
        String downloads = "com.android.providers.downloads";
        PackageInfo info = new PackageInfo();
        info.packageName = downloads;
        // The package manager must know the download provider package before its enabled setting
        // can be changed.
        shadowOf(app.getPackageManager()).installPackage(info);
        app.getPackageManager().setApplicationEnabledSetting(downloads,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        // With the component disabled by the user, download shows a toast and opens that package's
        // app details settings instead of enqueuing anything.
        download();
        assertEquals(app.getString(R.string.system_download_component_disable),
                ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + downloads), settings.getData());
        assertEquals(0, dm.getRequestCount());

        app.getPackageManager().setApplicationEnabledSetting(downloads,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        // Once the component is enabled again, the same call enqueues normally.
        download();
        assertEquals(1, dm.getRequestCount());
    }
}
