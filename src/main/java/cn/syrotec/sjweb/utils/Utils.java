/*
 * Static helpers for the app's screens. Files go to the SJxiushan folder on external storage, and
 * share attaches the logo JPEG that saveShareImage writes there, through the FileProvider.
 * showUpdate and download form the update path: a dialog appears only for a newer version code,
 * and confirming it queues the APK with the system DownloadManager, falling back to
 * DownloadService. Other helpers copy cookies into the WebView cookie store, color the status bar
 * and read the Wi-Fi MAC address.
 */
package cn.syrotec.sjweb.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.syrotec.sjweb.BuildConfig;
import cn.syrotec.sjweb.R;
import cn.syrotec.sjweb.base.Conf;
import cn.syrotec.sjweb.entity.Version;
import cn.syrotec.sjweb.service.DownloadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Utils {

    /*SD卡上应用目录中的文件*/
    private static File sdFile(String fileName) {
        // The path is built by string concatenation under the external storage root; the folder is
        // not created here, so writers expect it to exist.
        return new File(Environment.getExternalStorageDirectory() + "/SJxiushan/" + fileName);
    }

    /**
     * 保存分享图片
     */
    public static void saveShareImage(Context context) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), Conf.APP_LOGO);
        try {
            FileOutputStream fos = new FileOutputStream(sdFile("xiushan.jpg"));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 同步Cookie
     */
    public static void syncCookie(Context context, String url, String cookies) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (cookies != null) {
            // Split on semicolons, as a Cookie header lists them, and each trimmed pair is set on
            // url separately: "a=1; b=2" sets "a=1", then "b=2". Null cookies only flush.
            for (String cookie : cookies.split(";")) {
                cookieManager.setCookie(url, cookie.trim());
            }
        }
        // Lollipop and later persist with CookieManager.flush; older releases need
        // CookieSyncManager, created here before sync.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.createInstance(context).sync();
        }
    }

    /**
     * 状态栏颜色
     */
    public static void setStatusBar(Activity activity, int colorRes) {
        // Below Lollipop the status bar color cannot be set, so nothing happens; the flag lets the
        // window draw the bar's background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
        }
    }

    /**
     * 设备MAC地址
     */
    public static String getLocalMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getMacAddress();
    }

    /**
     * 系统分享：页面标题、地址和分享图片
     */
    public static void share(Activity activity, String url, String title, String text) {
        // The picture is shared as a content URI from the FileProvider named by app_fileprovider;
        // the read-grant flag below lets the chosen app open it.
        Uri image = FileProvider.getUriForFile(activity, activity.getString(R.string.app_fileprovider), sdFile("xiushan.jpg"));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_HTML_TEXT, "<a href=\"" + url + "\">" + title + "</a>");
        intent.putExtra(Intent.EXTRA_STREAM, image);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * 写文件到SD卡
     */
    public static void writeFileToSD(String content, String fileName) {
        try {
            FileOutputStream fos = new FileOutputStream(sdFile(fileName));
            fos.write(content.getBytes("UTF-8"));
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 有新版本时提示更新
     */
    public static void showUpdate(final Activity activity, final Version version) {
        // Equal or older codes return without a dialog: a server code of 42 against a build code
        // of 41 shows it, and 41 against 41 does not.
        if (version.getVersionCode() <= BuildConfig.VERSION_CODE) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(version.getVersionName())
                .setMessage(version.getContent())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(activity, version.getUrl());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * 用系统DownloadManager下载，完成后由DownLoadReceiver安装；不可用时用DownloadService下载
     */
    private static void download(Context context, String url) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "sj_xiushan.apk")));
            long id = downloadManager.enqueue(request);
            // The queue id is committed under download/downLoadId, so a download-complete
            // broadcast can be matched to this request, as UpdateTest checks.
            context.getSharedPreferences("download", Context.MODE_PRIVATE).edit().putLong("downLoadId", id).commit();
        } catch (RuntimeException e) {
            Intent intent = new Intent(context, DownloadService.class);
            intent.putExtra("url", url);
            context.startService(intent);
        }
    }
}
