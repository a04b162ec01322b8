/*
 * Hosts a single site in a RefreshWebView under a pull-to-refresh layout, with a splash image
 * overlay shown while the first page loads. onCreate binds the views, then initView configures and
 * loads the WebView, starts a five-second countdown and fires asynchronous requests for the splash
 * image, the install report and the update check. The splash is hidden when the countdown
 * finishes, when the timer text is tapped, when the splash request fails, or when a page finishes
 * after at least three ticks; the init flag records that. SJWebViewClient and SJWebChromeClient
 * handle navigation with a Referer header, progress and error display, image picking and
 * fullscreen video. Fullscreen video state lives in the customView, videoView and
 * customViewCallback fields.
 */
package cn.syrotec.sjweb.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.syrotec.sjweb.R;
import cn.syrotec.sjweb.base.BaseActivity;
import cn.syrotec.sjweb.base.Conf;
import cn.syrotec.sjweb.entity.Entity;
import cn.syrotec.sjweb.entity.Version;
import cn.syrotec.sjweb.entity.Welcome;
import cn.syrotec.sjweb.net.ApiClient;
import cn.syrotec.sjweb.net.ResultListener;
import cn.syrotec.sjweb.net.ResultObserver;
import cn.syrotec.sjweb.utils.Utils;
import cn.syrotec.sjweb.view.RefreshWebView;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * The fields below are filled by MainActivity$$ViewBinder during ButterKnife.bind in onCreate,
     * so they are null before that call.
     */
    @Bind(R.id.fl_root)
    FrameLayout fl_root;

    @Bind(R.id.pb)
    ProgressBar progressBar;
    @Bind(R.id.iv_img)
    ImageView iv_img;
    @Bind(R.id.ll_logo)
    LinearLayout ll_logo;
    @Bind(R.id.fl)
    FrameLayout fl;
    @Bind(R.id.iv_share)
    ImageView iv_share;
    @Bind(R.id.srl)
    SwipeRefreshLayout swipeRefreshLayout;

    @Bind(R.id.time)
    TextView tv_time;
    @Bind(R.id.tv_error)
    TextView tv_error;


    /**
     * Time in milliseconds of the last back press that showed the exit toast. While it is still 0,
     * the difference from the current clock is far above 2000, so the first press always toasts.
     */
    private long firstTime = 0;
    private WebSettings webSettings;
    private RefreshWebView webView;
    /**
     * Becomes true once the splash has been hidden by a failed splash request or the countdown, or
     * once the first page has finished; onPageFinished only hides the splash while it is still
     * false.
     */
    private boolean init = false;
    /**
     * Count of countdown ticks, about one per second, which onPageFinished compares with 3.
     */
    private int currentTime = 0;
    private String CACHEPATH = Environment.getExternalStorageDirectory()+"/SJxiushan/";
    /**
     * URL of the last finished page, empty until the first one finishes; onBackPressed treats the
     * home URL as the bottom of the back stack.
     */
    private String currentUrl = "";
    /**
     * Fullscreen view handed over by onShowCustomView. While it is non-null, a second custom view
     * is refused.
     */
    private View customView;
    private VideoView videoView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private CountDownTimer cdt;
    private Welcome wel;
    /**
     * Pending file-chooser callbacks, held until onActivityResult delivers the picked Uri and then
     * clears them.
     */
    public ValueCallback<Uri> uploadMessage;
    public ValueCallback<Uri[]> uploadMessageForAndroid5;
    /**
     * Request codes that onActivityResult uses to tell which pending callback to complete.
     */
    public final static int FILECHOOSER_RESULTCODE = 1;
    public final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;
    /**
     * Assigned in hasInstall, and setDownPv's success handler writes through it, so hasInstall
     * must run before setDownPv.
     */
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Binding must come before initView, which uses the bound views at once.
        ButterKnife.bind(this);
        initView();
    }

    /**
     * Runs on the UI thread during onCreate. The splash, install and update requests complete
     * asynchronously, so their results may arrive before or after the first page finishes.
     */
    private void initView(){
        //获取闪屏页和网址
        getLogo();
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.status));
        swipeRefreshLayout.setOnRefreshListener(this);
        iv_img.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        tv_time.setOnClickListener(this);
        tv_error.setOnClickListener(this);
        iv_share.setVisibility(View.GONE);
        //WebView设置
        webView = new RefreshWebView(this,swipeRefreshLayout);
        // Index 0 places the WebView beneath the other children already in fl, so those draw on
        // top of it.
        fl.addView(webView,0);
        webSettings = webView.getSettings();
        //启用JavaScript
        webSettings.setJavaScriptEnabled(true);
        //允许JS自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //适应屏幕
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //自适应屏幕
        webSettings.setUseWideViewPort(true);
        //宽度适应屏幕大小
        webSettings.setLoadWithOverviewMode(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            //https与http混合模式，https中可以加载http图片
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        //设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //启用数据库存储
        webSettings.setDatabaseEnabled(true);
        //本地存储，不设置播放视频无法获取音频
        webSettings.setDomStorageEnabled(true);
        //设置H5应用缓存，不设置APP缓存和CACHE_MODE无用
        webSettings.setAppCacheEnabled(true);
        //文件访问
        webSettings.setAllowFileAccess(true);
        //允许访问Content Provider
        webSettings.setAllowContentAccess(true);
        //保存密码
        webSettings.setSavePassword(true);
        //保存表单数据
        webSettings.setSaveFormData(true);
        //定位
        webSettings.setGeolocationEnabled(true);
        //提高网页渲染速度，这个加不加都不影响播放视频
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            webSettings.setLoadsImagesAutomatically(true);
        }else{
            // Below KitKat, images start disabled and onPageFinished turns them back on once the
            // first page is done.
            webSettings.setLoadsImagesAutomatically(false);
        }
        // Exposes getSource to page scripts as java_obj. On Lollipop and later, SJWebViewClient
        // adds or removes it again on each navigation according to the target host.
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), "java_obj");
        //设置WebView自动响应的接口
        webView.setWebViewClient(new SJWebViewClient());
        webView.setWebChromeClient(new SJWebChromeClient());
        //同步Cookie
        CookieManager cookieManager = CookieManager.getInstance();
        // Reads the cookies the CookieManager holds for the home URL and hands them, with that
        // URL, to Utils.syncCookie before the first load.
        String cookies = cookieManager.getCookie(getResources().getString(R.string.api_url_xiushan));
        Utils.syncCookie(this, getResources().getString(R.string.api_url_xiushan), cookies);
        //加载url
        webView.loadUrl(getResources().getString(R.string.api_url_xiushan));
        //闪屏广告
        cdt = new CountDownTimer(5000, 1000) {

            // Runs about once per second during the 5000 ms countdown, so currentTime reaches
            // about 3 after three seconds, which lets onPageFinished close the splash.
            @Override
            public void onTick(long millisUntilFinished) {
                currentTime++;
            }

            // Hides the splash after five seconds whether or not the page has loaded, unless the
            // timer was cancelled by a tap on tv_time or by leaving through onBackPressed.
            @Override
            public void onFinish() {
                //取消全屏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setTheme(R.style.AppNormalTheme);
                Utils.setStatusBar(MainActivity.this,R.color.status);
                fl_root.setFitsSystemWindows(true);
                ll_logo.setVisibility(View.GONE);
                iv_share.setVisibility(View.VISIBLE);
                tv_time.setVisibility(View.GONE);
                init = true;
            }
        };
        cdt.start();

        // Reports the install only while the preference flag is unset. The flag is written only
        // after a successful report, so a failed report is sent again on the next launch.
        if(!hasInstall()){
            setDownPv();
        }

        //获取更新
        getUpdate();

    }

    /**
     * Fetches the version record for this client id and passes it to Utils.showUpdate. A failure
     * is dropped without any feedback.
     */
    private void getUpdate(){
        ApiClient.getInstance().getVersion(getResources().getString(R.string.client_id_xiushan),new ResultObserver<Version>(new ResultListener<Version>() {
            @Override
            public void complete(Version version) {
                Utils.showUpdate(MainActivity.this,version);
            }

            @Override
            public void onError(Throwable e) {

            }
        }));
    }


    /**
     * Loads the splash image into iv_img and keeps the Welcome so that a tap on the image can open
     * its link. On failure the splash is hidden at once and init is set, so onPageFinished does
     * not hide it a second time.
     */
    private void getLogo(){
        ApiClient.getInstance().getBootPic(getResources().getString(R.string.id_xiushan), new ResultObserver<Welcome>(new ResultListener<Welcome>() {
            @Override
            public void complete(Welcome welcome) {
                wel = welcome;
                Glide.with(MainActivity.this).load(welcome.getLogo()).into(iv_img);
            }

            @Override
            public void onError(Throwable e) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setTheme(R.style.AppNormalTheme);
                ll_logo.setVisibility(View.GONE);
                iv_share.setVisibility(View.VISIBLE);
                tv_time.setVisibility(View.GONE);
                init = true;
            }
        }));
    }

    /**
     * Sends the install report with the MAC address from Utils, the fixed value "1", the client
     * id, the device model and the OS release. Success marks the install in preferences.
     */
    private void setDownPv(){
        ApiClient.getInstance().setDownPv(Utils.getLocalMacAddress(this),"1",getResources().getString(R.string.client_id_xiushan), Build.MODEL, Build.VERSION.RELEASE, new ResultObserver<Entity>(new ResultListener<Entity>() {
            @Override
            public void complete(Entity entity) {
                sharedPreferences.edit().putBoolean(Conf.APP_INSTALL,true).commit();
            }

            @Override
            public void onError(Throwable e) {

            }
        }));
    }

    /**
     * Opens the preferences file named after the id resource and stores it in sharedPreferences as
     * a side effect. It returns false when the flag has never been written.
     */
    private boolean hasInstall(){
        sharedPreferences = getSharedPreferences(getResources().getString(R.string.id_xiushan),MODE_PRIVATE);
        return sharedPreferences.getBoolean(Conf.APP_INSTALL,false);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always reloads the home URL rather than the current page; onPageFinished
        // enables the gesture only on that URL and stops the spinner.
        webView.loadUrl(getResources().getString(R.string.api_url_xiushan));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Retries the URL the WebView currently holds and hides the error text until
            // onReceivedError shows it again.
            case R.id.tv_error:
                webView.loadUrl(webView.getUrl());
                tv_error.setVisibility(View.GONE);
                break;
            case R.id.iv_img:
                // wel stays null until getLogo succeeds, so a tap before that, or a tap on a
                // splash without a link, does nothing.
                if(wel!=null && wel.getUrl()!= null){
                    Intent intent = new Intent(this,WebActivity.class);
                    intent.putExtra("url",wel.getUrl());
                    startActivity(intent);
                }
                break;
            case R.id.time:
                // Cancelling here stops onFinish from running these same steps again later.
                cdt.cancel();
                //取消全屏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setTheme(R.style.AppNormalTheme);
                Utils.setStatusBar(MainActivity.this,R.color.status);
                fl_root.setFitsSystemWindows(true);
                ll_logo.setVisibility(View.GONE);
                iv_share.setVisibility(View.VISIBLE);
                tv_time.setVisibility(View.GONE);
                break;
            case R.id.iv_share:
                // The current URL is passed both as the first and as the last argument, with the
                // page title in between.
                Utils.share(this,webView.getUrl(),webView.getTitle(),webView.getUrl());
                break;
        }
    }

    /**
     * 全屏播放配置
     */
    public void setFullscreen(boolean enabled) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // Enabling ORs in only the FLAG_FULLSCREEN bit; disabling ANDs with its complement,
        // clearing that bit and leaving every other window flag as it was.
        if (enabled) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
            // On leaving fullscreen, system UI visibility is reset on the custom view if one is
            // still set, otherwise on fl.
            if (customView != null) {
                customView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            } else {
                fl.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
        // Changes to winParams take effect only once they are written back here.
        win.setAttributes(winParams);
    }

    /**
     * 返回键事件，当WebView可以返回时则返回WebView栈中的界面，当不可以返回时退出
     */
    @Override
    public void onBackPressed() {
        // Once the home page is showing, back no longer walks the WebView history and goes to the
        // exit check instead.
        if (webView.canGoBack() && !currentUrl.equals(getResources().getString(R.string.api_url_xiushan))) {
            webView.goBack();
        } else {
            long secondTime = System.currentTimeMillis();
            // Example: firstTime 10000 and a press at 11500 gives 1500, which is not above 2000,
            // so the activity exits. A press at 12500 gives 2500, so it toasts again and resets
            // firstTime.
            if (secondTime - firstTime > 2000) {
                Toast.makeText(MainActivity.this,getResources().getString(R.string.exit), Toast.LENGTH_SHORT).show();
                firstTime = secondTime;
            } else {
                // Cancelling the countdown keeps onFinish from touching views while the activity
                // is finishing.
                if(cdt!=null){
                    cdt.cancel();
                    cdt = null;
                }
                super.onBackPressed();
            }
        }
    }

    /**
     * Keeps the callback for onActivityResult and opens a system chooser over apps that can return
     * an openable image. The result comes back under request code 2.
     */
    private void openFileChooseForAndroid(ValueCallback<Uri[]> filePathCallback) {
        uploadMessageForAndroid5 = filePathCallback;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");


        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Each branch returns early when no callback is pending. Otherwise it clears the callback
        // after completing it, so each request is answered once.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == uploadMessage) return;
            // A cancelled pick or a missing intent yields null.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;

        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == uploadMessageForAndroid5) return;
            Uri result =
                    intent == null || resultCode != RESULT_OK ? null : intent.getData();
            // A single pick is wrapped in a one-element array, and null tells the page that
            // nothing was chosen.
            if (result != null) {
                uploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
            } else {
                uploadMessageForAndroid5.onReceiveValue(null);
            }
            uploadMessageForAndroid5 = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // webView is nulled after destroy, and onHideCustomView checks for null, so a video
        // callback arriving after this does nothing.
        if (webView != null) {
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearFormData();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Takes over navigations to attach a Referer header and resync cookies. It also drives the
     * progress bar, the pull-to-refresh state, the error text and splash dismissal from page
     * events.
     */
    private class SJWebViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Every navigation is issued again with the home URL as its Referer.
            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("Referer", getResources().getString(R.string.api_url_xiushan));
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                CookieManager cookieManager = CookieManager.getInstance();
                String cookies = cookieManager.getCookie(request.getUrl().toString());
                Utils.syncCookie(MainActivity.this,request.getUrl().toString(), cookies);
                //只有本站页面可调用java_obj
                if(Uri.parse(getResources().getString(R.string.api_url_xiushan)).getHost().equals(request.getUrl().getHost())){
                    view.addJavascriptInterface(new InJavaScriptLocalObj(), "java_obj");
                }else{
                    view.removeJavascriptInterface("java_obj");
                }
                view.loadUrl(request.getUrl().toString(),extraHeaders);
            }else{
                CookieManager cookieManager = CookieManager.getInstance();
                String cookies = cookieManager.getCookie(request.toString());
                Utils.syncCookie(MainActivity.this,request.toString(), cookies);
                view.loadUrl(request.toString(),extraHeaders);
            }

            // Returning true tells the WebView the load was handled here, since loadUrl above has
            // already started it.
            return true;
        }

        /**
         * Runs for every resource a page requests, so the removal script is injected many times
         * per page; it calls the page's own $ function.
         */
        @Override
        public void onLoadResource(WebView view, String url) {
            //移除页面中的short_bar元素
            view.loadUrl("javascript:(function(){$(\".short_bar\").remove();})()");
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Shown on each page start and hidden again by onPageFinished or by progress reaching
            // 100.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            currentUrl = url;
            // Turns image loading back on where initView disabled it; on later pages it is already
            // true, so nothing changes.
            if (!webSettings.getLoadsImagesAutomatically()) {
                webSettings.setLoadsImagesAutomatically(true);
            }
            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            // Pull-to-refresh is enabled only when the finished URL equals the home URL exactly;
            // the same URL with a query string added disables it.
            if(url.equals(getResources().getString(R.string.api_url_xiushan))){
                swipeRefreshLayout.setEnabled(true);
            }else{
                swipeRefreshLayout.setEnabled(false);
            }
            //页面加载完成且已过3秒时关闭闪屏
            if(!init && currentTime >= 3){
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setTheme(R.style.AppNormalTheme);
                ll_logo.setVisibility(View.GONE);
                iv_share.setVisibility(View.VISIBLE);
                tv_time.setVisibility(View.GONE);
            }
            // init is set after the first finished page whether or not the splash was hidden
            // above. If that page finishes before three ticks, the splash is left for the
            // countdown or the tap to hide.
            init = true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            swipeRefreshLayout.setRefreshing(false);
            // Errors on subresources only stop the refresh spinner; the error text appears only
            // when the main document fails.
            if(request.isForMainFrame()){
                tv_error.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Returns the default, so no request is replaced here.
            return super.shouldInterceptRequest(view, request);
        }
    }


    /**
     * 响应WebChromeClient控制
     */
    private class SJWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // newProgress runs from 0 to 100, and at 100 the bar hides, possibly before
            // onPageFinished.
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
        }

        // For Android 5.0+
        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {
            // Returning true claims the request, so the WebView waits for the callback that
            // onActivityResult completes.
            openFileChooseForAndroid(filePathCallback);
            return true;
        }


        /**
         * 视频播放相关的方法
         **/

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            if (view == null) {
                return;
            }
            // 如果已有视图，则直接结束新的视图
            if (customView != null && callback != null) {
                // A second custom view is refused by telling its callback it is already hidden,
                // which keeps the first one in place.
                callback.onCustomViewHidden();
                return;
            }
            try {
                view.setKeepScreenOn(true);
            } catch (SecurityException e) {
            }

            customView = view;
            customView.setBackgroundResource(R.color.black);
            // The custom view fills fl on a black background and the WebView is hidden, so only
            // the custom view shows until onHideCustomView reverses these steps.
            fl.addView(customView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            webView.setVisibility(View.GONE);
            // 横向
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // 全屏
            setFullscreen(true);
            // 如果是视频，那么添加一个事件监听
            if (view instanceof FrameLayout
                    && ((FrameLayout) view).getFocusedChild() instanceof VideoView) {
                // Listeners are attached only when the custom view is a FrameLayout whose focused
                // child is a VideoView, so that the end of playback closes the fullscreen view.
                videoView = (VideoView) ((FrameLayout) view).getFocusedChild();
                videoView.setOnErrorListener(new VideoCompletionListener());
                videoView.setOnCompletionListener(new VideoCompletionListener());
            }
            customViewCallback = callback;
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            // Returns without restoring anything if no custom view is showing or if the activity
            // has been destroyed.
            if (customView == null || customViewCallback == null || webView == null) {
                return;
            }
            webView.setVisibility(View.VISIBLE);
            try {
                customView.setKeepScreenOn(false);
            } catch (SecurityException e) {
            }
            fl.removeView(customView);
            // Orientation goes back to portrait whatever it was before the video started.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // 取消全屏
            setFullscreen(false);
            // Here the callback is notified only below KitKat, and any exception it throws is
            // ignored.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                try {
                    customViewCallback.onCustomViewHidden();
                } catch (Throwable t) {
                }
            }

            // Clearing customView lets the next onShowCustomView be accepted, and detaching the
            // VideoView listeners stops that player from calling back later.
            customView = null;
            if (videoView != null) {
                videoView.setOnErrorListener(null);
                videoView.setOnCompletionListener(null);
                videoView = null;
            }
        }

        private class VideoCompletionListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false makes MediaPlayer go on to call onCompletion, so a playback
                // error also closes the fullscreen view.
                return false;
            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                onHideCustomView();
            }
        }

    }

    public final class InJavaScriptLocalObj {

        @JavascriptInterface
        public void getSource(String html) {
            // Collects the text inside each p element, so "<p class=a>Hi</p><p>Yo</p>" becomes
            // "<br/>Hi<br/>Yo". The dot does not match line breaks, so a paragraph split across
            // lines is skipped; tags nested inside a paragraph stay in the text.
            Pattern p = Pattern.compile("<p.*?>(.*?)</p>");
            Matcher m = p.matcher(html);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                sb.append("<br/>" + m.group(1));
            }
            // The joined text goes to Utils.writeFileToSD under the name test.txt, and input with
            // no paragraphs writes an empty string.
            Utils.writeFileToSD(sb.toString(), "test.txt");
        }
    }

}
