/*
 * Queued analytics event. addEvent appends to a static list, and sendAllRealTimeEvents swaps that
 * list out and passes each event to Agent.onEvent with its layout, item, opertype and extras. Both
 * use the class lock, so no event is added to a list that is being flushed. MoreTimeEvent reuses
 * the fields and sendRealTime but keeps its own cache.
 */
package com.common.track.event;

import android.os.Bundle;
import android.util.Log;

import com.qisi.datacollect.sdk.Agent;

import java.util.ArrayList;
import java.util.List;

public class ReportEvent {
    /**
     * Events wait here until a flush. Nothing limits the list's size.
     */
    private static List<ReportEvent> sRealTimeCachedList = new ArrayList<>();
    protected String layout;
    protected String item;
    protected String opertype;
    protected Bundle extraMap;

    public static synchronized void addEvent(ReportEvent realTimeEvent) {
        sRealTimeCachedList.add(realTimeEvent);
    }


    public static synchronized void sendAll() {
        Log.e("event", "rsendAll");

        sendAllRealTimeEvents();
    }

    public static synchronized void sendAllRealTimeEvents() {
        List<ReportEvent> sends = sRealTimeCachedList;
        // The old list is detached before sending, so the cache is empty when the loop starts.
        sRealTimeCachedList = new ArrayList<>();
        for (ReportEvent send : sends) {
            send.sendRealTime();
            Log.e("event", send.toString());
        }
    }


    public ReportEvent(String layout, String item, String opertype, Bundle extraMap) {
        this(true, layout, item, opertype, extraMap);
    }

    /**
     * extraMap is kept by reference and must be non-null when withTime is true. The "time" value
     * is the creation time, not the send time.
     */
    public ReportEvent(boolean withTime, String layout, String item, String opertype, Bundle extraMap) {
        this.layout = layout;
        this.item = item;
        this.opertype = opertype;
        this.extraMap = extraMap;
        if (withTime) {
            this.extraMap.putString("time", String.valueOf(System.currentTimeMillis()));
        }
    }

    public void sendRealTime() {
        // Every flushed event is marked as real-time before being handed to Agent.
        this.extraMap.putString("realtime_event", "1");
        Agent.onEvent(layout, item, opertype, extraMap);
    }

    @Override
    public String toString() {
        return "layout=" + layout + "  item=" + item + "  opertype=" + opertype + "  extra=" + extraMap.toString();
    }
}
