/*
 * Screen that fills itself with a WebView showing the address in the launching intent's "url"
 * extra, with JavaScript on and links kept inside the view by a plain WebViewClient. Back steps
 * through the page history first and closes the screen only when none is left; onDestroy releases
 * the WebView.
 */
package cn.syrotec.sjweb.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.syrotec.sjweb.base.BaseActivity;

/**
 * 打开闪屏图片的链接
 */
public class WebActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }
}
