/*
 * Robolectric tests of the main screen and WebActivity, run through AppTest against the local API
 * server at the home address. They cover the splash (fullscreen, boot picture, 5 s countdown,
 * skipping it and the error case), the install report that is sent once, the home WebView's
 * refresh, link, error and back handling, the file chooser, full-screen video, sharing, and
 * writing page text to storage. Most tests start MainActivity with startMain and then call the
 * WebView's clients by hand, because Robolectric's WebView loads no real pages.
 */
package cn.syrotec.sjweb;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.syrotec.sjweb.ui.MainActivity;
import cn.syrotec.sjweb.ui.WebActivity;
import cn.syrotec.sjweb.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import stubs.ApiServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    /**
     * The main WebView is read as the first child of the fl container, where MainActivity is
     * expected to put it.
     */
    private static WebView webView(Activity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(R.id.fl)).getChildAt(0);
    }

    /** A request for the page at url, or for a picture in a page when url names one. */
    private static WebResourceRequest request(final String url) {
        // Request with fixed answers for every getter; a url ending in .png counts as a
        // sub-resource, and anything else counts as a main-frame page.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return !url.endsWith(".png"); }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * Main screen state: splash logo and countdown hidden, share button shown, fullscreen flag
     * cleared.
     */
    private static void assertMainScreen(Activity activity) {
        assertEquals(View.GONE, activity.findViewById(R.id.ll_logo).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.time).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_share).getVisibility());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void appStartSavesSharePicture() {
        // Only the application is created here, so the picture must be written during app startup.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "SJxiushan/xiushan.jpg").length() > 0);
    }

    @Test
    public void splashShowsBootPictureUntilCountdownEnds() throws Exception {
        final MainActivity activity = startMain();
        // Fullscreen is set at once, before the boot picture arrives.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The picture arrives through background work, so the looper runs until the ImageView has
        // a drawable.
        waitUntil(() -> ((ImageView) activity.findViewById(R.id.iv_img)).getDrawable() != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_logo).getVisibility());
        // Advancing the looper clock by 5 seconds runs the whole countdown, after which the splash
        // must be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertMainScreen(activity);
    }

    @Test
    public void splashHidesAtOnceWhenServerAnswersError() throws Exception {
        // Without the boot.xiushan entry the server answers the boot-picture call with an error,
        // and the splash must hide without waiting for the countdown.
        data.remove("boot.xiushan");
        final MainActivity activity = startMain();
        waitUntil(() -> activity.findViewById(R.id.ll_logo).getVisibility() == View.GONE);
        assertMainScreen(activity);
    }

    @Test
    public void tappingBootPictureOpensItsLink() throws Exception {
        final MainActivity activity = startMain();
        waitUntil(() -> ((ImageView) activity.findViewById(R.id.iv_img)).getDrawable() != null);
        activity.findViewById(R.id.iv_img).performClick();
        // The click should start WebActivity with the picture's link, which the server data sets
        // to news.html under home.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(home + "news.html", intent.getStringExtra("url"));
    }

    @Test
    public void webActivityShowsItsAddressAndBackClosesIt() {
        Intent intent = new Intent(app, WebActivity.class).putExtra("url", home + "news.html");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // The WebView is the only child of the content frame, because WebActivity sets it directly
        // as its content view.
        ShadowWebView shadow = shadowOf((WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(home + "news.html", shadow.getLastLoadedUrl());
        // With no page history, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstStartReportsInstallOnlyOnce() throws Exception {
        startMain();
        // The INSTALL flag in the xiushan preferences is expected to be set once the report has
        // reached the server.
        waitUntil(() -> app.getSharedPreferences("xiushan", 0).getBoolean("INSTALL", false));
        // The server records each report for client id 1001 as the MAC address, type 1, model and
        // release, joined by spaces.
        String device = Utils.getLocalMacAddress(app) + " 1 " + Build.MODEL + " " + Build.VERSION.RELEASE;
        assertEquals(Collections.singleton(device), ApiServer.devices.get("1001"));

        ApiServer.devices.clear();
        ShadowAlertDialog.reset();
        // A second start must not report again; the update dialog shows that this start's API
        // calls have run, and the sleep and idle let any late POST arrive before the check.
        startMain();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ApiServer.devices.isEmpty());
    }

    @Test
    public void homePageLoadsAndRefreshesOnlyFromItsTop() {
        MainActivity activity = startMain();
        WebView webView = webView(activity);
        SwipeRefreshLayout srl = activity.findViewById(R.id.srl);
        assertEquals(home, shadowOf(webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Refresh is disabled on other pages and enabled again when the home page finishes
        // loading.
        client.onPageFinished(webView, home + "news.html");
        assertFalse(srl.isEnabled());
        client.onPageFinished(webView, home);
        assertTrue(srl.isEnabled());

        // The RefreshWebView callback reports that the view can scroll up at offset 100 and not at
        // offset 0.
        webView.scrollTo(0, 100);
        assertTrue(srl.canChildScrollUp());
        webView.scrollTo(0, 0);
        assertFalse(srl.canChildScrollUp());

        webView.loadUrl(home + "news.html");
        // Refresh reloads the home address, not the current page.
        activity.onRefresh();
        assertEquals(home, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void linkLoadsWithRefererHeaderAndOnlySitePagesGetJavaObj() {
        WebView webView = webView(startMain());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The app loads links itself (the override returns true), and an outside host must not get
        // the java_obj JavaScript interface.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("http://example.com/news.html")));
        assertEquals("http://example.com/news.html", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(webView).getJavascriptInterface("java_obj"));

        assertTrue(client.shouldOverrideUrlLoading(webView, request(home + "news.html")));
        assertEquals(home + "news.html", shadowOf(webView).getLastLoadedUrl());
        // A site link is loaded with the home address as Referer and with java_obj added.
        assertEquals(home, shadowOf(webView).getLastAdditionalHttpHeaders().get("Referer"));
        assertNotNull(shadowOf(webView).getJavascriptInterface("java_obj"));
    }

    @Test
    public void loadErrorShowsRetryThatReloadsPage() {
        MainActivity activity = startMain();
        WebView webView = webView(activity);
        View error = activity.findViewById(R.id.tv_error);
        // A failed picture is not a main frame, so the error view must stay hidden.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request(home + "boot.png"), null);
        assertEquals(View.GONE, error.getVisibility());
        // Loading news.html first makes it the page that the retry reloads.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request(home + "news.html"));
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request(home + "news.html"), new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "refused"; }
        });
        assertEquals(View.VISIBLE, error.getVisibility());
        error.performClick();
        assertEquals(View.GONE, error.getVisibility());
        // Retry reloads the last page with plain loadUrl, so no extra headers were passed.
        assertEquals(home + "news.html", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(webView).getLastAdditionalHttpHeaders());
    }

    @Test
    public void tappingTimeSkipsSplash() {
        MainActivity activity = startMain();
        // Tapping the countdown hides the splash at once, without advancing the clock.
        activity.findViewById(R.id.time).performClick();
        assertMainScreen(activity);
    }

    @Test
    public void shareOpensShareSheetWithPageAndPicture() {
        MainActivity activity = startMain();
        activity.findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the current page address, here home, and the stream is the saved
        // picture's FileProvider URI under the external root.
        assertEquals(home, send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("content://cn.syrotec.sjweb.fileprovider/external/SJxiushan/xiushan.jpg"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void backGoesBackInPageThenExitsOnSecondPressAtHome() {
        MainActivity activity = startMain();
        WebView webView = webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.shouldOverrideUrlLoading(webView, request(home + "news.html"));
        // Two history entries are pushed so that the WebView can go back from news.html.
        shadowOf(webView).pushEntryToHistory(home);
        shadowOf(webView).pushEntryToHistory(home + "news.html");
        client.onPageFinished(webView, home + "news.html");
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        client.onPageFinished(webView, home);
        // At home, the first back press only shows the exit toast; a second press finishes the
        // activity.
        activity.onBackPressed();
        assertEquals(app.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fileChooserHandsPickedImageOrNullToPage() {
        MainActivity activity = startMain();
        WebView webView = webView(activity);
        // A one-element array lets the lambda store what the page callback receives.
        final Uri[][] received = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> received[0] = value;
        Uri picked = Uri.parse("content://media/external/images/1");

        // Returning true means the app takes the callback and opens an image chooser for a result.
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, null));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, received[0]);

        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, null);
        // Cancelling must still answer the callback, with null.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(received[0]);
    }

    @Test
    public void videoPlaysFullScreenInLandscapeThenPageReturns() {
        MainActivity activity = startMain();
        WebView webView = webView(activity);
        View video = new FrameLayout(activity);
        // Showing a custom view switches to landscape fullscreen, hides the page and adds the
        // video view to the layout.
        shadowOf(webView).getWebChromeClient().onShowCustomView(video, () -> { });
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.GONE, webView.getVisibility());
        assertNotNull(video.getParent());

        // Hiding it restores portrait, shows the page and removes the video view.
        shadowOf(webView).getWebChromeClient().onHideCustomView();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertNull(video.getParent());
    }

    @Test
    public void pageTextIsWrittenToSdCard() throws Exception {
        Object javaObj = shadowOf(webView(startMain())).getJavascriptInterface("java_obj");
        // getSource is called by reflection, the way page JavaScript would call it.
        Method getSource = javaObj.getClass().getMethod("getSource", String.class);
        getSource.invoke(javaObj, "<h1>t</h1><p class=\"a\">一</p><div><p>二</p></div>");
        File text = new File(Environment.getExternalStorageDirectory(), "SJxiushan/test.txt");
        // Each paragraph's text is kept with a <br/> before it and the heading is dropped, so two
        // paragraphs give "<br/>一<br/>二" in test.txt.
        assertEquals("<br/>一<br/>二", new String(Files.readAllBytes(text.toPath()), "UTF-8"));
    }
}
