// Stand-in for the Play Core library's AppUpdateInfo: what the store says about an update of the app.
package com.google.android.play.core.appupdate;

import java.util.List;

/**
 * Lacks the real class's staleness days, update priority and download byte counts.
 */
public class AppUpdateInfo {
    private final int availableVersionCode;
    private final int updateAvailability;
    private final int installStatus;
    private final List<Integer> allowedTypes;

    AppUpdateInfo(int availableVersionCode, int updateAvailability, int installStatus, List<Integer> allowedTypes) {
        this.availableVersionCode = availableVersionCode;
        this.updateAvailability = updateAvailability;
        this.installStatus = installStatus;
        this.allowedTypes = allowedTypes;
    }

    public int availableVersionCode() {
        return availableVersionCode;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public int installStatus() {
        return installStatus;
    }

    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return allowedTypes.contains(appUpdateType);
    }
}
