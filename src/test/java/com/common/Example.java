package com.common;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.common.service.PreLoadWebviewService;
import com.common.track.Tracker;
import com.common.track.event.MoreTimeEvent;
import com.common.track.event.ReportEvent;
import com.common.util.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The library's example: mvn -q test -Dtest=Example -Durl=PAGE -Devents=a,b,b
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        String url = System.getProperty("url", "https://example.com/");
        // Names are split on commas only; a name given twice, as click in the default, is sent
        // twice.
        String[] events = System.getProperty("events", "open,click,click").split(",");
        Application app = RuntimeEnvironment.getApplication();

        // The page travels in the "extra_url" extra; PreLoadWebviewServiceTest shows that without
        // it nothing is loaded.
        ServiceController<PreLoadWebviewService> controller = Robolectric.buildService(
                PreLoadWebviewService.class, new Intent(app, PreLoadWebviewService.class).putExtra("extra_url", url));
        // create() must run before startCommand so the service has built its WebView; the
        // arguments are flags 0 and start id 1.
        controller.create().startCommand(0, 1);
        // The WebView sits in the private field mWebView, so it is read by reflection to drive its
        // client below.
        WebView webView = ReflectionHelpers.getField(controller.get(), "mWebView");
        // Robolectric's WebView renders nothing: play the host's part and finish the page.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        System.out.println("WebView loaded: " + shadowOf(webView).getLastLoadedUrl());
        // Expected to print true, because the service stops itself once onPageFinished has been
        // called.
        System.out.println("service stopped itself: " + shadowOf(controller.get()).isStoppedBySelf());

        // Per TrackerTest, neither call reaches the agent yet: plain events wait for
        // ReportEvent.sendAll and counted ones for MoreTimeEvent.sendAll.
        for (String event : events) {
            Tracker.onEvent(app, event);
            Tracker.onCountEvent(app, event, null);
        }
        // A realtime event goes to the agent at once, before either flush below.
        Tracker.onEventRealTime(app, events[0], "realtime", null);
        ReportEvent.sendAll();
        MoreTimeEvent.sendAll();

        System.out.println("language: " + DeviceUtils.getLanguage(app));
        System.out.println("country: " + DeviceUtils.getCountry(app));
        System.out.println("aid: " + DeviceUtils.getAid(app));
        System.out.println("uid: " + DeviceUtils.getUID(app));
        // The first event started the GAID fetch on its own thread.
        for (int i = 0; i < 50 && DeviceUtils.getGAID(app) == null; i++) {
            // Polls at most 50 times at 100 ms, about 5 seconds, and prints null rather than
            // failing if the fetch has not finished by then.
            Thread.sleep(100);
        }
        System.out.println("gaid: " + DeviceUtils.getGAID(app));
    }
}
