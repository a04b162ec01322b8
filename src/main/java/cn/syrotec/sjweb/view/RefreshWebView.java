/*
 * WebView that tells the given SwipeRefreshLayout it can still scroll up whenever its vertical
 * offset is above zero, so pulling down starts a refresh only at the page top.
 */
package cn.syrotec.sjweb.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;

/**
 * 只有页面滚动到顶部时才能下拉刷新的WebView
 */
public class RefreshWebView extends WebView {

    public RefreshWebView(Context context, SwipeRefreshLayout swipeRefreshLayout) {
        super(context);
        swipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
                return getScrollY() > 0;
            }
        });
    }
}
