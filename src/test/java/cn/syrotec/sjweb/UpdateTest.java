/*
 * Tests of the update path against the local API server: the version dialog, the DownloadManager
 * queue and the install on its completion broadcast, and the DownloadService fallback with its
 * notification on success and on failure. Each test starts from AppTest's fresh server and data.
 */
package cn.syrotec.sjweb;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import cn.syrotec.sjweb.entity.Version;
import cn.syrotec.sjweb.service.DownloadService;
import cn.syrotec.sjweb.ui.MainActivity;
import cn.syrotec.sjweb.utils.Utils;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AppTest {

    /**
     * MIME type of an Android package, which the install intents must carry.
     */
    private static final String APK = "application/vnd.android.package-archive";

    @Test
    public void newerVersionIsOfferedAndSameVersionIsNot() throws Exception {
        MainActivity activity = startMain();
        // The version call runs in the background, so the looper runs until the dialog appears.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The title and message come from the server's version data.
        assertEquals("4.1.0.3", shadowOf(dialog).getTitle());
        assertEquals("修复已知问题，提升浏览速度", shadowOf(dialog).getMessage());

        ShadowAlertDialog.reset();
        // A version with the build's own code and no other fields must show no dialog.
        Utils.showUpdate(activity, new Gson().fromJson("{\"versionCode\":" + BuildConfig.VERSION_CODE + "}", Version.class));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void confirmedUpdateIsDownloadedThenInstalledByReceiver() throws Exception {
        startMain();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // OK starts the download, and its queue id appears in the download preferences once it is
        // enqueued.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final SharedPreferences download = app.getSharedPreferences("download", Context.MODE_PRIVATE);
        waitUntil(() -> download.contains("downLoadId"));
        long id = download.getLong("downLoadId", -1);
        DownloadManager downloadManager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The request is queued for the APK address given in the version data.
        assertEquals(Uri.parse(home + "app.apk"), shadowOf(shadowOf(downloadManager).getRequest(id)).getUri());

        // A completion broadcast for another id must start nothing.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        // The matching id starts a view intent for the APK through the FileProvider URI of
        // sj_xiushan.apk on external storage.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(APK, install.getType());
        assertEquals(Uri.parse("content://cn.syrotec.sjweb.fileprovider/external/sj_xiushan.apk"), install.getData());
    }

    @Test
    public void downloadServiceDownloadsWithProgressThenInstalls() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service is created and started directly, as Utils.download's fallback would start
        // it, with start id 1.
        Robolectric.buildService(DownloadService.class, new Intent().putExtra("url", home + "app.apk")).create().startCommand(0, 1);
        // One progress notification is posted while the download runs.
        assertEquals(1, shadowOf(notifications).size());
        final Intent[] install = new Intent[1];
        // The lambda stores the first started activity so it can be checked after the wait.
        waitUntil(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);

        // The service writes into the app's private files folder, and the bytes must equal the
        // served file.
        File apk = new File(app.getFilesDir(), "sj_xiushan.apk");
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/www/app.apk")), Files.readAllBytes(apk.toPath()));
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(FileProvider.getUriForFile(app, app.getString(R.string.app_fileprovider), apk), install[0].getData());
        assertEquals(APK, install[0].getType());
        // The install intent grants URI read access and needs a new task, because it is started
        // from a service context.
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue((install[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void failedDownloadClearsNotificationAndInstallsNothing() throws Exception {
        final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // missing.apk is not on the server, so the download fails and must remove its notification
        // without starting an install.
        Robolectric.buildService(DownloadService.class, new Intent().putExtra("url", home + "missing.apk")).create().startCommand(0, 1);
        waitUntil(() -> notifications.size() == 0);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
