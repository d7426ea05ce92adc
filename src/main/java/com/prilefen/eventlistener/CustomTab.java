/*
 * Opens URLs in a Custom Tab and reports tab navigation to a Unity object. Initialize creates the
 * singleton and binds to the Custom Tabs service of Chrome, or of com.android.browser if binding
 * Chrome throws. It binds again whenever the client is gone. The client is set asynchronously in
 * the connection callback, so Show can run before it exists. In that case Show only starts a new
 * bind and opens nothing on that call.
 */
package com.prilefen.eventlistener;

import android.app.Activity;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import com.unity3d.player.UnityPlayer;

public class CustomTab {

  private static String gameObj;

  public static CustomTab customTab;
  private Activity context;
  /**
   * Set on connect and cleared on disconnect. Initialize and Show rebind when it is null.
   */
  private CustomTabsClient mClient;
  private CustomTabsSession mSession;
  /**
   * Package that connected; it is only written here, never read.
   */
  private String finalPackageName;

  private void Init(Activity _context) {
    this.context = _context;
    try {
      CustomTabsClient.bindCustomTabsService(context, "com.android.chrome", new CustomTabsServiceConnection() {
        @Override
        public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
          Log.i("MFGCustomTab", "packageName:"+ "com.android.chrome");
          mClient = client;
          finalPackageName = "com.android.chrome";
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
          Log.e("MFGCustomTabError", "service disconnected:" + name.getPackageName());
          mClient = null;
        }
      });
    }
    catch (Exception ex) {
      Log.e("MFGCustomTabError", ex.getMessage());
      CustomTabsClient.bindCustomTabsService(context, "com.android.browser", new CustomTabsServiceConnection() {
        @Override
        public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
          Log.i("MFGCustomTab", "packageName:"+ "com.android.browser");
          mClient = client;
          finalPackageName = "com.android.browser";
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
          Log.e("MFGCustomTabError", "service disconnected:" + name.getPackageName());
          mClient = null;
        }
      });
    }
  }

  public static void Initialize(Activity context) {
    if (customTab == null) {
      customTab = new CustomTab();
      customTab.Init(context);
    }
    else if (customTab.mClient == null) {
      customTab.Init(context);
    }
  }

  public static void Show(String url, final String _gameObj) {
    if (customTab.mClient == null) {
      // Rebinds with the activity stored earlier, not a new one.
      customTab.Init(customTab.context);
    }
    else {
      customTab.mClient.warmup(0);
      customTab.mSession = customTab.mClient.newSession(new CustomTabsCallback() {
        // Count kept per session, so it starts again at zero for every Show.
        private int urls = 0;

        @Override
        public void onNavigationEvent(int navigationEvent, @Nullable Bundle extras) {
          // Counts events with code 2. Each report sends the event code and that count joined by
          // an underscore, so the second code-2 event sends "2_2".
          if (navigationEvent == 2) { urls += 1; }
          Log.i("MFGCustomTab", "navigationEvent:" + navigationEvent);
          UnityPlayer.UnitySendMessage(_gameObj, "customTabStatus", navigationEvent + "_" + urls);
        }
      });
      new CustomTabsIntent.Builder(customTab.mSession).build()
              .launchUrl(customTab.context, Uri.parse(url));
    }
  }
}
