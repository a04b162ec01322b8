/*
 * Keeps the application context in a static field for app-wide access and, on start, makes sure a
 * folder and a shared image exist in external storage.
 */
package cn.syrotec.sjweb.base;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import cn.syrotec.sjweb.utils.Utils;

import java.io.File;

public class BaseApplication extends Application {

    /**
     * Null until onCreate runs, so callers that run before that receive null.
     */
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        initConfig();
    }

    private void initConfig() {
        /*判断路径是否存在*/
        File file = new File(Environment.getExternalStorageDirectory() + "/SJxiushan");
        if (!file.exists()) {
            file.mkdirs();
        }
        /*判断图片是否存在*/
        File fileLogo = new File(Environment.getExternalStorageDirectory() + "/SJxiushan/xiushan.jpg");
        // The image is written only when it is missing, so it is not rewritten on every launch.
        if (!fileLogo.exists()) {
            /*不存在保存图片 */
            Utils.saveShareImage(getApplicationContext());
        }
    }
}
