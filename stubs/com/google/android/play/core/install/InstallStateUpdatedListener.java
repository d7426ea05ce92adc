// Stand-in for the Play Core library's InstallStateUpdatedListener: hears each step of an update flow.
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
