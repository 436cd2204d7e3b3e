/*
 * Device and locale lookups used by the tracking code. Most methods read a system service or
 * setting and turn missing values or failures into an empty string, or into the literal "null" for
 * getLanguage. The advertising id is shared through the static sGAId field. getGAID fills it on a
 * background thread and also persists it, and getSavedGAID reads it back from preferences.
 */
package com.common.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.qisi.datacollect.sdk.Agent;

import java.util.Locale;

public class DeviceUtils {
	public static final String getLanguage(Context context) {
		if (context == null) {
			// A null context yields the four-character string "null", not a null reference.
			return "null";
		}
		return context.getResources().getConfiguration().locale.getLanguage();
	}


	/**
	 * getUID
	 *
	 * @return 获取唯一ID
	 */
	public static String getUID(Context context) {
		String uid = "";
		try {
			// The id is the hash of android_id followed by the Wi-Fi MAC. Any exception leaves the
			// result as an empty string.
			uid = MD5.getMD5(getAid(context) + getWifiMac(context));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uid;
	}

	private static String getWifiMac(Context context) {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// With no connection info an empty string stands in for the MAC.
		if (info == null) {
			return "";
		}
		return info.getMacAddress();
	}

	/**
	 * Returns the device's android_id, or an empty string if unavailable.
	 */
	public static String getAid(Context context) {
		String aid = "";
		if (context == null)
			return aid;

		// A null context or a null setting value both give an empty string.
		aid = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (aid == null)
			aid = "";
		return aid;
	}

	public static String getCountry(Context context) {
		String result = Locale.getDefault().getCountry();
		String simCountry = result;
		try {
			if (context != null) {
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				simCountry = tm.getSimCountryIso();
				// A non-empty SIM country ISO wins. Otherwise the default locale's country is
				// returned, which also happens on any exception.
				if (simCountry != null && !simCountry.isEmpty()) {
					result = simCountry;
				}
			}

		} catch (Exception e) {
		}
		return result;
	}

    /**
     * Holds the advertising id once fetched. It stays null until the background thread or
     * getSavedGAID fills it.
     */
    private static String sGAId;
    public static synchronized String getGAID(final Context context) {
        if (TextUtils.isEmpty(sGAId)) {
            // The advertising id is fetched off the calling thread because that lookup must not
            // run on the main thread. Each call made while the id is still empty starts another
            // thread.
            new Thread() {
                @Override
                public void run() {
                    try {
                        AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);

                        if (idInfo != null) {
                            String gaid = idInfo.getId();
                            if (gaid != null) {
                                sGAId = gaid;
                                Agent.setGAId(sGAId, context);
                                Log.e("event:aid", "" + sGAId);
                                // The id is also passed to Agent and persisted so getSavedGAID can
                                // return it without a fetch.
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_ga_id", gaid).apply();
                            }
                        }
                    } catch (Throwable exception) {
                        // ignore
                    }
                }
            }.start();
        }
        // This returns immediately with whatever is cached, so the first call usually returns
        // null.
        return sGAId;
    }

    public static synchronized String getSavedGAID(Context context) {
        if (TextUtils.isEmpty(sGAId)) {
            // Falls back to the persisted id, or an empty string if none was saved.
            sGAId = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_ga_id", "");
        }
        return sGAId;
    }
}
