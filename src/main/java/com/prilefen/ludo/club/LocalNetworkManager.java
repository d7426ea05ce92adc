package com.prilefen.ludo.club;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;

/**
 * Static helpers that read Wi-Fi state through UnityPlayer.currentActivity; each swallows failures and
 * returns a default value.
 */
public class LocalNetworkManager {

	public static boolean isWifiConnected() {
		boolean connected = false;
		try {
			ConnectivityManager connManager = (ConnectivityManager) UnityPlayer.currentActivity.getApplicationContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Reads the per-type NetworkInfo for Wi-Fi; a null result throws on the next line and
			// leaves false.
			NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			connected = mWifi.isConnected();
		} catch (Exception e) {
			Log.e("LocalNetworkManager", "Is wifi connected is failed");
		}

		return connected;
	}

	public static String getWifiIPDetails() {
		String ip = "127.0.0.1";
		try {
			WifiManager wifi_manager = (WifiManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			ip = convertBytesToAddress(wifi_manager.getConnectionInfo().getIpAddress());
		} catch (Exception e) {
			Log.e("LocalNetworkManager", "Unable to get the wifi ip address");
		}

		return ip;
	}

	public static boolean isWifiEnabled() {
		boolean enabled = false;
		try {
			WifiManager wifi_manager = (WifiManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			enabled = wifi_manager.isWifiEnabled();
		} catch (Exception e) {
			Log.e("LocalNetworkManager", "Not able to find out the wifi enabled");
		}

		return enabled;
	}

	public static String getWifiSSIDName() {
		String ssid_name = "NOT FOUND";

		try {
			WifiManager wifi_manager = (WifiManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// A Wi-Fi connection takes priority and the hotspot configuration is read only when
			// not connected. When neither applies, the result is "NOT CONNECTED".
			if (isWifiConnected()) {
				ssid_name = wifi_manager.getConnectionInfo().getSSID();
			} else if (isHotSpotOn()) {
				// getWifiApConfiguration is not public on WifiManager, so it is reached through
				// reflection; if it is missing or access is denied, the exception yields "NOT
				// FOUND".
				Method method = wifi_manager.getClass().getDeclaredMethod("getWifiApConfiguration");
				method.setAccessible(true);
				WifiConfiguration config = (WifiConfiguration) method.invoke(wifi_manager);
				ssid_name = config.SSID;
			} else {
				ssid_name = "NOT CONNECTED";
			}

		} catch (Exception e) {
			Log.e("LocalNetworkManager", "Exception in finding hotspot Name");
		}

		return ssid_name;
	}

	public static boolean isHotSpotOn() {
		boolean enabled = false;
		try {
			WifiManager wifi_manager = (WifiManager) UnityPlayer.currentActivity.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			// Also called by reflection; any failure to look up or invoke the method reports the
			// hotspot as off.
			Method method = wifi_manager.getClass().getDeclaredMethod("isWifiApEnabled");
			method.setAccessible(true);
			enabled = (Boolean) method.invoke(wifi_manager);

		} catch (Exception e) {
			Log.e("LocalNetworkManager", "Unable to check the hotspot on or not");
		}

		return enabled;
	}

	public static String convertBytesToAddress(int address) {

		String hostAddress = "";
		int addr = address;
		try {
			// WifiInfo keeps the first octet in the low byte, so on little-endian devices the
			// bytes are reversed into network order first.
			if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
				addr = Integer.reverseBytes(addr);
			}

			byte[] bytes = BigInteger.valueOf(addr).toByteArray();
			InetAddress byAddr = InetAddress.getByAddress(bytes);
			hostAddress = byAddr.getHostAddress();

		} catch (UnknownHostException unknownEx) {
			Log.e("LocalNetworkManager", "Unable to get host address as Unknown host exception.");
		} catch (Exception ex) {
			Log.e("LocalNetworkManager", "Unable to get host address.");
		}

		return hostAddress;
	}

}
