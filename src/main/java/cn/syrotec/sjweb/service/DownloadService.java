/*
 * Downloads an APK in the background and then launches the installer, showing progress in an
 * ongoing notification. onStartCommand reads the "url" extra and starts a DownloadTask.
 * onPreExecute builds the notification on the main thread, and doInBackground streams the file
 * into private app storage and publishes percentages. onProgressUpdate refreshes the notification,
 * and onPostExecute opens the installer when the result is "0". The notification manager and
 * builder fields are created in onPreExecute, so the other callbacks depend on it having run
 * first.
 */
package cn.syrotec.sjweb.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.support.v7.app.NotificationCompat;

import cn.syrotec.sjweb.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 下载更新后台服务
 */
public class DownloadService extends Service {

    private String url = "";

    /**
     * Notification ID shared by every notify call, so each update replaces the same notification.
     */
    private int TYPE_NORMAL = 0;

    private DownloadTask downloadTask;

    /**
     * Last percentage shown; onProgressUpdate compares against it to skip rebuilding for an
     * unchanged value.
     */
    private int progress = 0;


    /*通知*/
    private NotificationManager notificationManager;

    private NotificationCompat.Builder builder;

    private Notification notification;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is unsupported; the service is driven through onStartCommand.
        throw new UnsupportedOperationException("Not yet implemented");
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        /*下载地址 */
        if (intent != null) {
            // A missing extra leaves url null, and doInBackground then fails and returns "-1".
            url = intent.getStringExtra("url");
            /*执行下载方法*/
            initDownload();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /*初始化*/
    private void initDownload() {
        downloadTask = new DownloadTask();
        // Each start creates a new task and overwrites this reference; only the latest task is
        // cancelled in onDestroy.
        downloadTask.execute(url);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
        stopSelf();
    }

    class DownloadTask extends AsyncTask<String, Integer, String> {

        /**
         * 下载任务
         *
         * @param url 下载地址
         */
        @Override
        protected String doInBackground(String... url) {
            InputStream inputStream = null;
            FileOutputStream fos = null;
            try {
                fos = openFileOutput("sj_xiushan.apk", Context.MODE_WORLD_READABLE);
                URL downloadUrl = new URL(url[0]);

                URLConnection conn = downloadUrl.openConnection();

                conn.connect();

                inputStream = conn.getInputStream();
                /*得到文件大小*/
                long file_length = conn.getContentLength();
                int total_length = 0;

                byte[] datas = new byte[1024];
                int len = 0;
                // isCancelled is checked before each read so cancel(true) from onDestroy stops the
                // loop between chunks.
                while (!isCancelled() && (len = inputStream.read(datas)) != -1) {
                    total_length += len;
                    if (file_length > 0) {
                        // Percentage of bytes read so far; for example, 512000 of 2048000 bytes
                        // gives 0.25 * 100 = 25.
                        int value = (int) ((float) total_length / file_length * 100);
                        publishProgress(value);
                    }
                    fos.write(datas, 0, len);

                }
                // "0" marks success for onPostExecute; any exception yields "-1".
                return "0";
            } catch (Exception e) {
                e.printStackTrace();
                return "-1";
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Returning from finally replaces the try's result, so a close failure
                        // turns a finished download into "-1".
                        return "-1";
                    }
                }
            }
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            /*显示进度*/
            if (progress != values[0]) {
                builder.setContentTitle("更新中..." + values[0] + "%");
                builder.setProgress(100, values[0], false);
                notification = builder.build();
                notificationManager.notify(TYPE_NORMAL, notification);
            }
            progress = values[0];
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s.equals("0")) {
                Intent intent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Reads the file from getFilesDir, where openFileOutput wrote it.
                    File file = new File(getFilesDir(), "sj_xiushan.apk");
                    Uri apkUri = FileProvider.getUriForFile(getBaseContext(), getApplicationContext().getResources().getString(R.string.app_fileprovider), file);
                    intent = new Intent(Intent.ACTION_VIEW);
                    // ACTION_INSTALL_PACKAGE replaces the ACTION_VIEW given to the constructor.
                    intent.setAction(Intent.ACTION_INSTALL_PACKAGE);
                    /* 添加临时读取权限 */
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    startActivity(intent);
                } else {
                    /*apk保存 */
                    File fileUri = new File(getFilesDir(), "sj_xiushan.apk");
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.fromFile(fileUri), "application/vnd.android.package-archive");
                    startActivity(intent);
                }
                /*清除所以通知 */
                notificationManager.cancelAll();

            } else {
                notificationManager.cancelAll();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            notificationManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
            /*通知*/
            builder = new NotificationCompat.Builder(getBaseContext());
            builder.setContentTitle("更新中..." + 0 + "%");
            builder.setShowWhen(false);
            builder.setAutoCancel(false);
            builder.setOngoing(true);
            builder.setProgress(100, 0, false);
            builder.setSmallIcon(R.mipmap.icon_xiushan);
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_xiushan));
            notification = builder.build();
            notificationManager.notify(TYPE_NORMAL, notification);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Runs instead of onPostExecute after cancellation, so the notification is removed
            // here.
            notificationManager.cancelAll();
        }
    }
}
