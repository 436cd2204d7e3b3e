/*
 * Stand-in for the data-collection SDK's Agent, which no registry serves. It writes each call it
 * receives, events included, to android.util.Log under the tag "Agent"; it keeps only whether init has run.
 */
package com.qisi.datacollect.sdk;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class Agent {
    public static final String TAG = "Agent";

    private static boolean sInit;

    public static void setDebug(boolean debug) {
        Log.i(TAG, "setDebug " + debug);
    }

    public static void setInstalledPkgRegExpr(String regExpr) {
        Log.i(TAG, "setInstalledPkgRegExpr " + regExpr);
    }

    public static void init(Context context, String productId, String userId, String pkgName, String aid,
                            boolean debug) {
        sInit = true;
        Log.i(TAG, "init " + productId + " " + userId + " " + pkgName + " " + aid + " " + debug);
    }

    public static boolean isInit() {
        return sInit;
    }

    public static void onEvent(String layout, String item, String opertype, Bundle extra) {
        Log.i(TAG, "onEvent layout=" + layout + " item=" + item + " opertype=" + opertype + " extra=" + extra);
    }

    public static void setGAId(String gaid, Context context) {
        Log.i(TAG, "setGAId " + gaid);
    }
}
