/*
 * Reacts to a download broadcast and, if its download ID matches the one stored under "downLoadId"
 * in the "download" preferences, opens the system installer on the APK in external storage.
 * Android N and later get a FileProvider content URI with a read grant, and older versions get a
 * plain file URI.
 */
package cn.syrotec.sjweb.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import cn.syrotec.sjweb.R;

import java.io.File;

/**
 * 自动安装广播监听
 */
public class DownLoadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        installFile(intent, context);
    }

    /**
     * 安装apk文件
     */
    private void installFile(Intent intent, Context context) {
        // When the broadcast has no ID and none was stored, both sides default to -1 and still
        // compare equal, so the installer is opened.
        long downloadReference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        SharedPreferences sharedPreferences = context.getSharedPreferences("download", Context.MODE_PRIVATE);
        long downLoadID = sharedPreferences.getLong("downLoadId", -1);
        if (downLoadID == downloadReference) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File file = new File(Environment.getExternalStorageDirectory() + "/sj_xiushan.apk");
                Uri apkUri = FileProvider.getUriForFile(context, context.getResources().getString(R.string.app_fileprovider), file);
                Intent install = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK is needed because a receiver context is not an activity.
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Lets the installer read the content URI, which it cannot open without this
                // grant.
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                context.startActivity(install);
            } else {
                File apkFile = new File(Environment.getExternalStorageDirectory(),
                        "sj_xiushan.apk");
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                context.startActivity(install);
            }
        }
    }
}
