/*
 * Checks the static Wi-Fi queries of LocalNetworkManager under Robolectric. Each test builds a
 * UnityExtendedActivity and fakes the Wi-Fi state through shadows of WifiManager and
 * ConnectivityManager. It then reads the results through static methods that take no context
 * argument. The second test first clears UnityPlayer.currentActivity and expects fixed strings
 * instead of an exception.
 */
package com.prilefen.ludo.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.prilefen.mf.unityextendedactivity.UnityExtendedActivity;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class LocalNetworkManagerTest {

    /**
     * Registers a Wi-Fi NetworkInfo on the shadow ConnectivityManager so connectivity queries see
     * Wi-Fi as connected or disconnected. The detailed and the coarse state are set to match, and
     * the network is marked available by the boolean argument.
     */
    private static void wifi(Context context, boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
    }

    @Test
    public void givesTheConnectedWifiAddressAndSsid() throws Exception {
        Activity activity = Robolectric.buildActivity(UnityExtendedActivity.class).setup().get();
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The shadow WifiInfo carries the address and SSID that getWifiIPDetails and
        // getWifiSSIDName are expected to return.
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf(info).setSSID("TableNet");
        shadowOf(wifiManager).setConnectionInfo(info);
        // Enabling Wi-Fi and registering a connected Wi-Fi network are set up separately, because
        // isWifiEnabled and isWifiConnected are asserted separately.
        wifiManager.setWifiEnabled(true);
        wifi(activity, true);

        assertTrue(LocalNetworkManager.isWifiEnabled());
        assertTrue(LocalNetworkManager.isWifiConnected());
        assertEquals("192.168.1.23", LocalNetworkManager.getWifiIPDetails());
        // The SSID is expected back wrapped in double quotes, so a caller needing the bare name
        // has to strip them.
        assertEquals("\"TableNet\"", LocalNetworkManager.getWifiSSIDName());
    }

    @Test
    public void ssidStatesWithoutConnection() {
        // With no current activity, the SSID query is expected to answer NOT FOUND and
        // isWifiConnected to give false.
        com.unity3d.player.UnityPlayer.currentActivity = null;
        assertEquals("NOT FOUND", LocalNetworkManager.getWifiSSIDName());
        assertFalse(LocalNetworkManager.isWifiConnected());

        Activity activity = Robolectric.buildActivity(UnityExtendedActivity.class).setup().get();
        // Once an activity exists but Wi-Fi is registered as disconnected, the answer becomes NOT
        // CONNECTED, so the two strings tell the cases apart.
        wifi(activity, false);
        assertEquals("NOT CONNECTED", LocalNetworkManager.getWifiSSIDName());
    }
}
