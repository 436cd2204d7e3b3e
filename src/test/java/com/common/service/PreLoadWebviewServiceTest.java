/*
 * Checks the preload service. Given a URL in "extra_url", it loads that page in its WebView, lets
 * the WebView follow links itself and stops itself once the page finishes. It destroys the WebView
 * in onDestroy. With no extra or a null intent it loads nothing and keeps running.
 */
package com.common.service;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreLoadWebviewServiceTest {
    /**
     * setupService runs onCreate, so mWebView already exists when a test calls onStartCommand.
     */
    private static PreLoadWebviewService create() {
        return Robolectric.setupService(PreLoadWebviewService.class);
    }

    private static WebView webView(PreLoadWebviewService service) {
        return ReflectionHelpers.getField(service, "mWebView");
    }

    @Test
    public void loadsThePageAndStopsOnceItHasFinished() {
        PreLoadWebviewService service = create();
        String url = "https://example.com/page";
        service.onStartCommand(new Intent(RuntimeEnvironment.getApplication(), PreLoadWebviewService.class)
                .putExtra("extra_url", url), 0, 1);
        WebView webView = webView(service);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertFalse(shadowOf(service).isStoppedBySelf());
        // false means the WebView loads the next URL itself instead of the client taking it over.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/next"));

        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        // Stopping follows onPageFinished, not loadUrl, as the earlier assertFalse on
        // isStoppedBySelf shows.
        assertTrue(shadowOf(service).isStoppedBySelf());
        service.onDestroy();
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }

    @Test
    public void noExtraOrNullIntentLoadsNothingAndKeepsRunning() {
        PreLoadWebviewService service = create();
        service.onStartCommand(new Intent(RuntimeEnvironment.getApplication(), PreLoadWebviewService.class), 0, 1);
        // Start id 2 follows the first call; a null intent must neither throw nor load anything.
        service.onStartCommand(null, 0, 2);
        assertNull(shadowOf(webView(service)).getLastLoadedUrl());
        assertFalse(shadowOf(service).isStoppedBySelf());
    }
}
