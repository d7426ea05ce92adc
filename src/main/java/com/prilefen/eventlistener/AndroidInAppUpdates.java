/*
 * Connects a Unity game to Google Play in-app updates and reports each step to a Unity object by
 * UnitySendMessage. Initialize stores the activity, context and object name in static fields and
 * builds the install-state listener. CheckForInAppUpdate creates the AppUpdateManager on its first
 * call and asks Play for update info. A downloaded update is completed at once. An available
 * update registers the listener and starts a flexible or immediate flow. The listener forwards
 * download and install states and, once a download finishes, shows a dialog asking to install.
 * Initialize must run before any check, or the check only logs and returns.
 */
package com.prilefen.eventlistener;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.unity3d.player.UnityPlayer;

public class AndroidInAppUpdates {
  /**
   * Request code passed with every startUpdateFlowForResult call made here.
   */
  private static final int MY_REQUEST_CODE = 4700;
  /**
   * Null until the first CheckForInAppUpdate, so the listener and the dialog check it before
   * acting.
   */
  private static AppUpdateManager appUpdateManager;
  private static final String LOG_TAG = "InAppUpdateManager";

  /**
   * Name of the Unity object that gets every message; the Unity methods called are UpdateStatus
   * and UpdateStart.
   */
  private static String gameObj;
  private static Context context;
  private static Activity activity;

  /**
   * Set once by Initialize; it is the outer object that the listener and the flow starters run on.
   */
  private static AndroidInAppUpdates instance;

  private static MyInstallStateUpdatedListener listenerInappUpdate;

  /**
   * Non-static inner class, so it can call popupSnackbarForCompleteUpdate on the instance that
   * created it.
   */
  class MyInstallStateUpdatedListener implements InstallStateUpdatedListener {
    @Override
    public void onStateUpdate(InstallState state) {
      Log.i(LOG_TAG, "onStateUpdate " + state);
      // Each status sends a fixed text to UpdateStatus. FAILED and UNKNOWN append
      // installErrorCode, so error code 5 sends "UpdateFailed 5". A status with no case sends
      // nothing.
      switch (state.installStatus()) {
        case InstallStatus.DOWNLOADING: {
          if (activity != null && appUpdateManager != null) {
            UnityPlayer.UnitySendMessage(gameObj, "UpdateStatus", "UpdateDownloading");
          }
          break;
        }
        case InstallStatus.DOWNLOADED: {
          if (activity != null && appUpdateManager != null) {
            UnityPlayer.UnitySendMessage(gameObj, "UpdateStatus", "UpdateDownloaded");
            // A finished download also asks the user, through a dialog, whether to install now.
            popupSnackbarForCompleteUpdate();
          }
          break;
        }
        case InstallStatus.INSTALLING: {
          if (activity != null && appUpdateManager != null) {
            UnityPlayer.UnitySendMessage(gameObj, "UpdateStatus", "UpdateInstalling");
          }
          break;
        }
        case InstallStatus.INSTALLED: {
          if (activity != null && appUpdateManager != null) {
            UnityPlayer.UnitySendMessage(gameObj, "UpdateStatus", "UpdateInstalled");
          }
          break;
        }
        case InstallStatus.FAILED: {
          if (activity != null && appUpdateManager != null) {
            UnityPlayer.UnitySendMessage(gameObj, "UpdateStatus", "UpdateFailed " + String.valueOf(state.installErrorCode()));
          }
          break;
        }
        case InstallStatus.CANCELED: {
          if (activity != null && appUpdateManager != null) {
            UnityPlayer.UnitySendMessage(gameObj, "UpdateStatus", "UpdateCancelled");
          }
          break;
        }
        case InstallStatus.PENDING: {
          if (activity != null && appUpdateManager != null) {
            UnityPlayer.UnitySendMessage(gameObj, "UpdateStatus", "UpdatePending");
          }
          break;
        }
        case InstallStatus.UNKNOWN: {
          if (activity != null && appUpdateManager != null) {
            UnityPlayer.UnitySendMessage(gameObj, "UpdateStatus", "Unknown: " + String.valueOf(state.installErrorCode()));
          }
          break;
        }
      }
    }
  }

  /**
   * Creates the singleton instance on the first call.
   */
  public static void Initialize(Activity _activity, Context _context, String _gameObj) {
    // Later calls change nothing, even with a different activity or object name.
    if (instance == null) {
      instance = new AndroidInAppUpdates(_activity, _context, _gameObj);
    }
  }

  /**
   * Writes static fields, so all state is shared across the class rather than held per object.
   */
  private AndroidInAppUpdates(Activity _activity, Context _context, String _gameObj) {
    activity = _activity;
    context = _context;
    gameObj = _gameObj;

    listenerInappUpdate = new MyInstallStateUpdatedListener();
  }

  public static void CheckForInAppUpdate(String _mode) {
    if (activity == null) {
      Log.i(LOG_TAG, "Activity not initialized");
      return;
    }
    if (appUpdateManager == null) {
      // Built from the activity given to Initialize.
      appUpdateManager = AppUpdateManagerFactory.create(activity);
      Log.i(LOG_TAG, "appUpdateManager created");
    }
    // The query is asynchronous and only success is handled, so a failed query sends Unity
    // nothing.
    appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
      @Override
      public void onSuccess(AppUpdateInfo appUpdateInfo) {
        // An update downloaded earlier is installed straight away, with no dialog. An exception
        // from completeUpdate is only logged.
        if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
          try {
            Log.i(LOG_TAG, "update installation pending");
            appUpdateManager.completeUpdate();
          }
          catch (Exception e) {
            Log.i(LOG_TAG, "error in completeUpdate", e);
          }
        }
        else if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
          UnityPlayer.UnitySendMessage(gameObj, "UpdateStatus", "updateAvailable: " + _mode);
          //Check if previously a listener is already registered so that flows dont overlap
          appUpdateManager.unregisterListener(listenerInappUpdate);
          appUpdateManager.registerListener(listenerInappUpdate);
          Log.d(LOG_TAG, "flexible allowed " + String.valueOf(appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)));
          Log.d(LOG_TAG, "immediate allowed " + String.valueOf(appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)));
          Log.d(LOG_TAG, "mode value: " + _mode);
          // Only "FLEXIBLE" asks for the flexible flow. Any other mode, or FLEXIBLE when Play does
          // not allow it, falls to the immediate flow if that is allowed. For example, mode
          // "FLEXIBLE" with only immediate allowed sends UpdateStart "FLEXIBLE" and then runs an
          // immediate flow.
          if (_mode.equals("FLEXIBLE") && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
            UnityPlayer.UnitySendMessage(gameObj, "UpdateStart", _mode);
            instance.startAppUpdateFlexible(appUpdateInfo);
          }
          else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            UnityPlayer.UnitySendMessage(gameObj, "UpdateStart", _mode);
            instance.startAppUpdateImmediate(appUpdateInfo);
          }
          else {
            // No separator is added, so mode "IMMEDIATE" sends "IMMEDIATEmodeUnavailable".
            UnityPlayer.UnitySendMessage(gameObj, "UpdateStatus", _mode + "modeUnavailable");
          }

          Log.d(LOG_TAG, "checkForAppUpdate(): Update available. Version Code: " + appUpdateInfo.availableVersionCode());
        }
        else if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_NOT_AVAILABLE) {
          Log.d(LOG_TAG,
                  "checkForAppUpdate(): No Update available. Code: " + appUpdateInfo.updateAvailability());
          UnityPlayer.UnitySendMessage(gameObj, "UpdateStatus", "noUpdateAvailable");
        }
        else {
          // Any other availability value is only logged, and Unity gets no message.
          Log.i(LOG_TAG, "update avalability: " + appUpdateInfo.updateAvailability());
          Log.i(LOG_TAG, "Install Status: " + appUpdateInfo.installStatus());
        }
      }
    });
  }

  /**
   * Shows a dialog asking the user to install the downloaded update.
   */
  private void popupSnackbarForCompleteUpdate() {

    // Both are needed: the dialog is built on the activity, and the Yes button calls the manager.
    if (activity == null || appUpdateManager == null) {
      Log.i(LOG_TAG, "popupSnackbarForCompleteUpdate failed");
      return;
    }

    Log.i(LOG_TAG, "popupSnackbarForCompleteUpdate");
    try {
      // runOnUiThread builds and shows the dialog on the UI thread, whichever thread called this
      // method.
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          AlertDialog.Builder builder = new AlertDialog.Builder(activity);
          // RELOAD is sent when the dialog appears, before the user has chosen.
          UnityPlayer.UnitySendMessage(gameObj, "UpdateStart", "RELOAD");
          // Not cancelable, so the user must press Yes or No to close it.
          builder.setMessage("We have downloaded the latest version of this app. Do you want to install the update now?").
                  setCancelable(false)
                  .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                      dialog.dismiss();
                      appUpdateManager.completeUpdate();
                      Log.i(LOG_TAG, "completeUpdate");
                      Toast.makeText(context, "Install in progress. Will restart the app once finished.", Toast.LENGTH_SHORT).show();
                      UnityPlayer.UnitySendMessage(gameObj, "UpdateStart", "RELOADSTARTED");
                    }
                  })
                  .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                      dialog.cancel();
                      Log.i(LOG_TAG, "Cancelled install by user.");
                      Toast.makeText(context, "Cancelled the update.", Toast.LENGTH_SHORT).show();
                      // The refusal goes to UpdateStatus, not UpdateStart as the other dialog
                      // messages do.
                      UnityPlayer.UnitySendMessage(gameObj, "UpdateStatus", "RELOADCANCELLED");
                    }
                  });
          AlertDialog alert = builder.create();
          alert.setTitle("New Update");
          alert.show();
        }
      });
    }
    catch (Exception e) {
      Log.i(LOG_TAG, "error in popupSnackbarForCompleteUpdate", e);
    }
  }

  /**
   * startAppUpdateImmediate differs only in update type. In both, a failed start unregisters the
   * listener, so a later check registers it again from a clean state.
   */
  private void startAppUpdateFlexible(AppUpdateInfo appUpdateInfo) {
    try {
      appUpdateManager.startUpdateFlowForResult(
              appUpdateInfo,
              AppUpdateType.FLEXIBLE,
              activity,
              MY_REQUEST_CODE);
    }
    catch (Exception e) {
      Log.e(LOG_TAG, "error in startAppUpdateFlexible", e);
      appUpdateManager.unregisterListener(listenerInappUpdate);
    }
  }

  private void startAppUpdateImmediate(AppUpdateInfo appUpdateInfo) {
    try {
      appUpdateManager.startUpdateFlowForResult(
              appUpdateInfo,
              AppUpdateType.IMMEDIATE,
              activity,
              MY_REQUEST_CODE);
    }
    catch (Exception e) {
      Log.e(LOG_TAG, "error in startAppUpdateImmediate", e);
      appUpdateManager.unregisterListener(listenerInappUpdate);
    }
  }
}
