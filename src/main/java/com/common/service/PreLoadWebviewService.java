/*
 * Warms up a URL in a hidden WebView from a started, unbound service. onCreate builds the WebView
 * and its client, onStartCommand loads the URL passed in the "extra_url" extra, and the first
 * onPageFinished callback calls stopSelf, which leads to onDestroy releasing the WebView. The
 * WebView field is shared by all of these callbacks and is only valid between onCreate and
 * onDestroy.
 */
package com.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class PreLoadWebviewService extends Service {
    private WebView mWebView;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound, only started with startService.
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The application context is used because the WebView outlives no activity and is never
        // attached to a window.
        mWebView = new WebView(getApplicationContext());
        mWebView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(PreLoadWebviewService.class.getSimpleName(), "Override load_url: " + url);
                // Returning false lets the WebView follow redirects and links itself, so a
                // redirect chain keeps loading inside this hidden view.
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Log.d(PreLoadWebviewService.class.getSimpleName(), "Override real load_url: " + request.getUrl());
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(PreLoadWebviewService.class.getSimpleName(), "onPageFinished: " + url);
                // stopSelf() without a start id stops the service no matter how many start
                // commands arrived, so it also ends any load begun by a later intent.
                stopSelf();
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The null check covers a sticky restart, where the system can call this with a null
        // intent.
        if (null != intent && intent.hasExtra("extra_url")) {
            String preUrl = intent.getStringExtra("extra_url");
            Log.d(PreLoadWebviewService.class.getSimpleName(), "before load_url: " + preUrl);
            mWebView.loadUrl(preUrl);
        }
        // The superclass result is the platform default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }
}
