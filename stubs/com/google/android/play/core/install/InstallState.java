// Stand-in for the Play Core library's InstallState: one step of an update flow as the store reports
// it, an InstallStatus and, for a failure, its error code.
package com.google.android.play.core.install;

public class InstallState {
    private final int installStatus;
    private final int installErrorCode;

    public InstallState(int installStatus, int installErrorCode) {
        this.installStatus = installStatus;
        this.installErrorCode = installErrorCode;
    }

    public int installStatus() {
        return installStatus;
    }

    public int installErrorCode() {
        return installErrorCode;
    }
}
