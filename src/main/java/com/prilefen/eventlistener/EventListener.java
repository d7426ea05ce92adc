/*
 * Watches connectivity change broadcasts on the current Unity activity and tells a Unity object
 * when a network becomes available. initialize registers the receiver once. On each broadcast it
 * registers a default-network callback, which sends "1" to EventListenerCallback and then
 * unregisters itself. This path never sends "0".
 */
package com.prilefen.eventlistener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class EventListener extends BroadcastReceiver {

  private final String JobTag = "MFEventListener";
  private static EventListener instance;
  private static String gameObj;

  public static String GetGameObj() {
    return gameObj;
  }

  private EventListener(String _gameObj) {
    gameObj = _gameObj;
  }

  public static void initialize(String _gameObj) throws Exception {
    Log.d("MFEventListener", "Inside initialize");
    // The receiver is registered only on the first call. Later calls keep the first object name.
    if(instance == null) {
      instance = new EventListener(_gameObj);
      UnityPlayer.currentActivity.registerReceiver(instance, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Broadcasts without extras are ignored.
    if (intent == null || intent.getExtras() == null)
      return;

    // Local copy that the callback captures.
    final String _gameObj = gameObj;
    ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // A new callback is registered on every broadcast; it unregisters itself once it has
    // reported, so each broadcast notifies Unity at most once.
    cManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
      @Override
      public void onAvailable(Network network) {
        String isNetworkAvailable = "1";
        UnityPlayer.UnitySendMessage(_gameObj, "EventListenerCallback", isNetworkAvailable);
        Log.d("MFEventListener", "Present Network State");
        cManager.unregisterNetworkCallback(this);
      }
    });
  }
}
