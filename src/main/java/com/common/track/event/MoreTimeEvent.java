/*
 * Counting event cache for repeated events. addEvent builds a key from the event's fields and
 * three extras. The first event with a key is stored with evtcnt=1. Later ones only increment that
 * stored event's count and are dropped, so their own time and extras are lost.
 * sendAllRealTimeMoreEvents sends the list and resets both collections together, so counting
 * restarts after every flush.
 */
package com.common.track.event;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class MoreTimeEvent extends ReportEvent {

    /**
     * The list keeps first-seen order for sending and the map finds an entry by key. Both must
     * always hold the same events.
     */
    private static List<MoreTimeEvent> sRealTimeCachedMoreList = new ArrayList<>();
    private static ConcurrentHashMap<String, MoreTimeEvent> sRealTimeEventMoreMap = new ConcurrentHashMap<>();
    /**
     * These extras form part of an event's identity in getKey.
     */
    public static String[] keys = {"name", "position", "groupid"};

    public static synchronized void addEvent(MoreTimeEvent realTimeEvent) {
        String key = getKey(realTimeEvent);
        MoreTimeEvent realTime = sRealTimeEventMoreMap.get(key);
        if (null != realTime) {
            // This increments the stored event's own count. The incoming instance is never cached.
            realTime.absorb(realTime);
        } else {
            realTimeEvent.setEventCount(1);
            sRealTimeCachedMoreList.add(realTimeEvent);
            sRealTimeEventMoreMap.put(key, realTimeEvent);
        }
    }

    private static String getKey(MoreTimeEvent moreTimeEvent) {
        // Missing extras concatenate as "null". For example, layout "open", item "event", opertype
        // "item", name "a" and no position or groupid give "openeventitemanullnull".
        return moreTimeEvent.layout + moreTimeEvent.item + moreTimeEvent.opertype + moreTimeEvent.extraMap.getString(keys[0]) + moreTimeEvent.extraMap.getString(keys[1]) + moreTimeEvent.extraMap.getString(keys[2]);
    }

    public MoreTimeEvent(String layout, String item, String opertype, Bundle extraMap) {
        super(true, layout, item, opertype, extraMap);
    }

    private void absorb(MoreTimeEvent moreTimeEvent) {
        moreTimeEvent.setEventCount(moreTimeEvent.getEventCount() + 1);
    }

    protected void setEventCount(int count) {
        this.extraMap.putString("evtcnt", String.valueOf(count));
    }

    protected int getEventCount() {
        // The count is stored as a string extra. Without it the count reads as 0.
        return Integer.parseInt(extraMap.getString("evtcnt", "0"));
    }

    public static synchronized void sendAllRealTimeMoreEvents() {
        List<MoreTimeEvent> sends = sRealTimeCachedMoreList;
        // Swapping in a new list and clearing the map under the class lock means events added
        // after this start a fresh count.
        sRealTimeCachedMoreList = new ArrayList<>();
        sRealTimeEventMoreMap.clear();
        for (ReportEvent send : sends) {
            send.sendRealTime();
            Log.e("event", send.toString());
        }
    }

    public static synchronized void sendAll() {
        Log.e("event", "msendAll");

        sendAllRealTimeMoreEvents();
    }
}
