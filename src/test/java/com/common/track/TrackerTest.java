package com.common.track;

import android.app.Application;
import android.os.Bundle;

import com.common.track.event.MoreTimeEvent;
import com.common.track.event.ReportEvent;
import com.qisi.datacollect.sdk.Agent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {
    private Application app;

    @Before
    public void drainQueues() {
        app = RuntimeEnvironment.getApplication();
        // Flushing before clearing the log drops anything left queued earlier, so each test counts
        // from zero.
        ReportEvent.sendAll();
        MoreTimeEvent.sendAll();
        ShadowLog.clear();
    }

    /** What the agent stand-in logged, messages starting with the prefix. */
    private static List<String> agent(String prefix) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Agent")) {
            if (item.msg.startsWith(prefix)) {
                messages.add(item.msg);
            }
        }
        return messages;
    }

    private static void assertCommonExtras(String event) {
        assertTrue(event, event.contains("pkgName=" + RuntimeEnvironment.getApplication().getPackageName()));
        assertTrue(event, event.contains("themeVersion=20180126"));
        assertTrue(event, event.contains("realtime_event=1"));
    }

    private static Bundle named(String name) {
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        return bundle;
    }

    @Test
    public void queuedEventsReachTheAgentOnceWhenSent() {
        ReflectionHelpers.setStaticField(Agent.class, "sInit", false);
        Bundle own = new Bundle();
        Tracker.onEvent(app, "e1");
        assertTrue(Agent.isInit());
        Tracker.onEvent(app, "e2", "label2");
        // Passing the test's own bundle shows that Tracker writes pkgName into the caller's bundle
        // rather than a copy.
        Tracker.onEvent(app, "e3", "label3", own);
        // A null context sends nothing, which is why exactly 3 events arrive below.
        Tracker.onEvent(null, "none");
        assertEquals(app.getPackageName(), own.getString("pkgName"));
        // Queued events must not reach the agent before sendAll.
        assertTrue(agent("onEvent").isEmpty());

        ReportEvent.sendAll();
        List<String> events = agent("onEvent");
        assertEquals(3, events.size());
        // With no label the item is "event"; the layout is the event name and opertype defaults to
        // "item".
        assertTrue(events.get(0).startsWith("onEvent layout=e1 item=event opertype=item"));
        assertTrue(events.get(1).startsWith("onEvent layout=e2 item=label2 opertype=item"));
        assertTrue(events.get(2).startsWith("onEvent layout=e3 item=label3 opertype=item"));
        for (String event : events) {
            assertCommonExtras(event);
            assertTrue(event, event.contains("time="));
        }
        // A second sendAll adds nothing, because the first emptied the queue.
        ReportEvent.sendAll();
        assertEquals(3, agent("onEvent").size());
    }

    @Test
    public void realtimeEventsReachTheAgentAtOnce() {
        // The five-argument form sets opertype ("click"), while the four-argument form defaults to
        // "item"; neither needs sendAll.
        Tracker.onEventRealTime(app, "rt", "label", "click", null);
        Tracker.onEventRealTime(app, "rt2", "label2", new Bundle());
        Tracker.onEventRealTime(null, "none", "label", null);
        List<String> events = agent("onEvent");
        assertEquals(2, events.size());
        assertTrue(events.get(0).startsWith("onEvent layout=rt item=label opertype=click"));
        assertTrue(events.get(1).startsWith("onEvent layout=rt2 item=label2 opertype=item"));
        assertCommonExtras(events.get(0));
        assertCommonExtras(events.get(1));
    }

    @Test
    public void repeatedCountEventsGoOutAsOneCounted() {
        // Counted events are merged by name and bundle contents: the two with name "a" become one
        // event with evtcnt=2, and "b" goes out with evtcnt=1, in first-seen order.
        Tracker.onCountEvent(app, "count", named("a"));
        Tracker.onCountEvent(app, "count", named("a"));
        Tracker.onCountEvent(app, "count", named("b"));
        Tracker.onCountEvent(null, "count", named("a"));
        assertTrue(agent("onEvent").isEmpty());

        MoreTimeEvent.sendAll();
        List<String> events = agent("onEvent");
        assertEquals(2, events.size());
        assertTrue(events.get(0), events.get(0).contains("name=a") && events.get(0).contains("evtcnt=2"));
        assertTrue(events.get(1), events.get(1).contains("name=b") && events.get(1).contains("evtcnt=1"));
        assertCommonExtras(events.get(0));
        // Counts are not sent again once sendAll has emptied the queue.
        MoreTimeEvent.sendAll();
        assertEquals(2, agent("onEvent").size());
    }

    @Test
    public void setUpSwitchesToDebugRestrictsToThemesAndInitialises() {
        Tracker.setDebug(true);
        // The agent receives setDebug true but init with debug false, plus a pattern matching
        // package names beginning with com.ikeyboard.theme.
        Tracker.init(app, "product", "user", "pkg", "aid");
        assertEquals(List.of("setDebug true"), agent("setDebug"));
        assertEquals(List.of("setInstalledPkgRegExpr ^com\\.ikeyboard\\.theme.*"), agent("setInstalledPkgRegExpr"));
        assertEquals(List.of("init product user pkg aid false"), agent("init"));
    }
}
