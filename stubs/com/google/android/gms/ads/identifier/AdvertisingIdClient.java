/*
 * Stand-in for Google Play services' AdvertisingIdClient, which needs a Google-signed Play services
 * app on the device. Its id is one random UUID made per process, as a device's resettable id.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {
    private static final String ID = UUID.randomUUID().toString();

    /**
     * This stub never throws and ignores the context; Play services' version throws when called on
     * the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        return new Info();
    }

    public static class Info {
        public String getId() {
            return ID;
        }
    }
}
