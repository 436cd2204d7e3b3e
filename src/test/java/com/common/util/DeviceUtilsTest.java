/*
 * Checks DeviceUtils' identifiers under Robolectric: the android id, a UID built from it and the
 * Wi-Fi MAC, and the language. It checks that the country comes from the SIM before the locale. It
 * also checks the advertising id, which is fetched in the background, handed to the agent and
 * saved under "pref_ga_id" in the default shared preferences.
 */
package com.common.util;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void deviceIds() {
        // A known android id and MAC give the UID a fixed expected value.
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("02:00:00:00:00:00");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);

        assertEquals("android-id-1", DeviceUtils.getAid(app));
        // md5sum of "android-id-102:00:00:00:00:00"
        assertEquals("f8fd8e80630ab35fbdca837d1506da21", DeviceUtils.getUID(app));
        assertEquals(Locale.getDefault().getLanguage(), DeviceUtils.getLanguage(app));
        // A null context gives an empty string for both ids but the text "null" for the language.
        assertEquals("", DeviceUtils.getUID(null));
        assertEquals("", DeviceUtils.getAid(null));
        assertEquals("null", DeviceUtils.getLanguage(null));
    }

    @Test
    public void countryIsTheSimsElseTheLocales() {
        assertEquals(Locale.getDefault().getCountry(), DeviceUtils.getCountry(app));
        // With no context, or with no SIM country, the locale's country is used.
        assertEquals(Locale.getDefault().getCountry(), DeviceUtils.getCountry(null));
        // Once the SIM reports "fr", it takes precedence over the locale.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("fr");
        assertEquals("fr", DeviceUtils.getCountry(app));
    }

    @Test
    public void advertisingIdIsFetchedOnceThenCachedAndSaved() throws Exception {
        // Clearing the cached sGAId makes the first getGAID call start a fetch and return null at
        // once.
        ReflectionHelpers.setStaticField(DeviceUtils.class, "sGAId", null);
        assertNull(DeviceUtils.getGAID(app));
        String id = AdvertisingIdClient.getAdvertisingIdInfo(app).getId();
        // Polls at most 100 times at 50 ms, about 5 seconds, until the fetch has saved its result.
        for (int i = 0; i < 100 && PreferenceManager.getDefaultSharedPreferences(app).getString("pref_ga_id", null) == null; i++) {
            Thread.sleep(50);
        }
        assertEquals(id, DeviceUtils.getGAID(app));
        // The fetched id is also passed to the agent through setGAId.
        assertTrue(ShadowLog.getLogsForTag("Agent").stream().anyMatch(item -> item.msg.equals("setGAId " + id)));

        // After a restart the cache is empty and the saved id comes back.
        ReflectionHelpers.setStaticField(DeviceUtils.class, "sGAId", null);
        // getSavedGAID reads the id back from shared preferences.
        assertEquals(id, DeviceUtils.getSavedGAID(app));
    }
}
