// Stand-in for the Play Core library's AppUpdateManager. The store cannot be had here, so it answers
// what system properties set by the caller of the run say:
//   play.update.versionCode: the version code the store offers; an update is available when it is
//     above the installed one (unset: none);
//   play.update.types: the flows the store allows for that update (default "FLEXIBLE,IMMEDIATE");
//   play.update.states: the install states a started flow moves through, e.g. "PENDING,FAILED:-6"
//     (a number after ':' is the error code). Unset, a flexible flow downloads (PENDING, DOWNLOADING,
//     DOWNLOADED) and waits for completeUpdate; an immediate one downloads and installs.
// Each state reaches the registered listeners on the main thread; the last one is the install status.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class AppUpdateManager {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<InstallStateUpdatedListener> listeners = new ArrayList<>();
    private int installStatus = InstallStatus.UNKNOWN;

    AppUpdateManager(Context context) {
        this.context = context;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        int available = Integer.getInteger("play.update.versionCode", 0);
        int availability = UpdateAvailability.UPDATE_NOT_AVAILABLE;
        List<Integer> types = new ArrayList<>();
        if (available > installedVersionCode()) {
            availability = UpdateAvailability.UPDATE_AVAILABLE;
            for (String type : System.getProperty("play.update.types", "FLEXIBLE,IMMEDIATE").split(",")) {
                types.add(constant(AppUpdateType.class, type));
            }
        }
        return new Task<>(new AppUpdateInfo(available, availability, installStatus, types));
    }

    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(InstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    public boolean startUpdateFlowForResult(AppUpdateInfo info, int appUpdateType, Activity activity, int requestCode) {
        if (!info.isUpdateTypeAllowed(appUpdateType)) {
            return false;
        }
        String flow = System.getProperty("play.update.states", appUpdateType == AppUpdateType.IMMEDIATE
                ? "PENDING,DOWNLOADING,INSTALLING,INSTALLED" : "PENDING,DOWNLOADING,DOWNLOADED");
        for (String state : flow.split(",")) {
            String[] parts = state.split(":");
            report(constant(InstallStatus.class, parts[0]), parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
        }
        return true;
    }

    public void completeUpdate() {
        if (installStatus == InstallStatus.DOWNLOADED) {
            report(InstallStatus.INSTALLING, 0);
            report(InstallStatus.INSTALLED, 0);
        }
    }

    private void report(int status, int errorCode) {
        handler.post(() -> {
            installStatus = status;
            for (InstallStateUpdatedListener listener : new ArrayList<>(listeners)) {
                listener.onStateUpdate(new InstallState(status, errorCode));
            }
        });
    }

    private int installedVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int constant(Class<?> type, String name) {
        try {
            return type.getField(name.trim()).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("unknown " + type.getSimpleName() + ": " + name, e);
        }
    }
}
