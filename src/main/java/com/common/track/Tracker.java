/*
 * Front door for analytics. Each public method drops calls with a null context, initialises the
 * Agent SDK if needed, and stamps the package name and a fixed theme version into the extras. It
 * then takes one of three paths. Plain events are queued as ReportEvent. Counted events are merged
 * in MoreTimeEvent. Real-time events go straight to Agent.onEvent. Queued and counted events leave
 * only when their sendAll methods are called.
 */
package com.common.track;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.common.track.event.MoreTimeEvent;
import com.common.track.event.ReportEvent;
import com.common.util.DeviceUtils;
import com.qisi.datacollect.sdk.Agent;

public class Tracker {

    public static void setDebug(boolean debug) {
        Agent.setDebug(debug);
    }

    /**
     * Before init, the installed-package pattern is set to package names starting with
     * "com.ikeyboard.theme".
     */
    public synchronized static void init(Context context, String productid, String userid, String pkgName, String aid) {
        Agent.setInstalledPkgRegExpr("^com\\.ikeyboard\\.theme.*");
        Agent.init(context, productid, userid, pkgName, aid, false);
    }

    /**
     * The label becomes the event's item. The Bundle is fresh, so only common extras and the
     * creation time are sent.
     */
    public static void onEvent(Context context, String eventId, String label) {
        if (context == null) {
            return;
        }
        ensureInit(context);
        Bundle extra = new Bundle();
        addCommonExtra(extra, context);
        ReportEvent.addEvent(new ReportEvent(eventId, label, "item", extra));
        Log.e("tracker", eventId + "/" + label);
    }

    public static void onEvent(Context context, String eventId) {
        if (context == null) {
            return;
        }
        ensureInit(context);
        Bundle extra = new Bundle();
        addCommonExtra(extra, context);
        // Without a label the item defaults to "event".
        ReportEvent.addEvent(new ReportEvent(eventId, "event", "item", extra));
        Log.e("tracker", eventId);
    }

    /**
     * The caller's Bundle is changed in place: common extras are added here and a "time" key by
     * the ReportEvent constructor, so reusing it carries these keys into later calls.
     */
    public static void onEvent(Context context, String eventId, String label,
                               Bundle extraMap) {
        if (context == null) {
            return;
        }
        ensureInit(context);
        if (extraMap == null) {
            extraMap = new Bundle();
        }
        addCommonExtra(extraMap, context);

        ReportEvent.addEvent(new ReportEvent(eventId, label, "item", extraMap));
        Log.e("tracker", eventId + "/" + label);
    }

    /**
     * Sends immediately instead of queuing. It adds the realtime_event flag but no "time" key,
     * unlike the queued paths.
     */
    public static void onEventRealTime(Context context, String eventId, String label,
                                       String operType, Bundle extraMap) {
        if (context == null) {
            return;
        }
        ensureInit(context);
        if (extraMap == null) {
            extraMap = new Bundle();
        }
        addCommonExtra(extraMap, context);
        extraMap.putString("realtime_event", "1");

        Agent.onEvent(eventId, label, operType, extraMap);
        Log.e("tracker", eventId + "/" + label);

    }

    public static void onEventRealTime(Context context, String eventId, String label,
                                       Bundle extraMap) {
        onEventRealTime(context, eventId, label, "item", extraMap);
    }


    /**
     * Events with the same key, made from the event id and the name/position/groupid extras, are
     * merged into one entry whose "evtcnt" counts repeats until the next flush.
     */
    public static void onCountEvent(Context context, String eventId, Bundle extra) {
        if (context == null) {
            return;
        }
        ensureInit(context);
        if (extra == null) {
            extra = new Bundle();
        }
        addCommonExtra(extra, context);

        MoreTimeEvent.addEvent(new MoreTimeEvent(eventId, "event", "item", extra));
        Log.e("tracker", eventId + "/" + "event");
    }

    private static void addCommonExtra(Bundle bundle, Context context) {
        if (bundle == null || context == null) {
            return;
        }

        // Any exception from the puts is printed and swallowed, so tracking never fails because of
        // extras.
        try {
            bundle.putString("pkgName", context.getPackageName());
            bundle.putString("themeVersion", "20180126");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void ensureInit(Context context) {
        if (!Agent.isInit()) {
            // getGAID fetches asynchronously, so on the first call the advertising id passed here
            // is usually still null.
            init(context, "YOUR_PRODUCT_ID", "YOUR_USER_ID", context.getPackageName(), DeviceUtils.getGAID(context));
        }
    }


}
