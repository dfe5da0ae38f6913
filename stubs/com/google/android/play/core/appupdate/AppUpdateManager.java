// Stand-in for Google Play Core's AppUpdateManager. The store's release comes from the system
// properties play.versionCode, play.priority and play.stalenessDays; none set means nothing on offer.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class AppUpdateManager {
    private final List<InstallStateUpdatedListener> listeners = new ArrayList<>();
    private long installedVersionCode;
    private int installStatus = InstallStatus.UNKNOWN;
    private boolean immediateInProgress = false;

    AppUpdateManager(Context context) {
        try {
            installedVersionCode = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            installedVersionCode = 0;
        }
    }

    private long offeredVersionCode() {
        return Long.getLong("play.versionCode", 0);
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        int availability = immediateInProgress ? UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
                : offeredVersionCode() > installedVersionCode ? UpdateAvailability.UPDATE_AVAILABLE
                : UpdateAvailability.UPDATE_NOT_AVAILABLE;
        return new Task<>(new AppUpdateInfo(availability, installStatus,
                Integer.getInteger("play.stalenessDays"), Integer.getInteger("play.priority", 0)));
    }

    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    /** Opens the store's update screen; an immediate flow stays in progress, a flexible one downloads. */
    public void startUpdateFlowForResult(AppUpdateInfo info, int updateType, Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        activity.startActivityForResult(new Intent("play.UPDATE").putExtra("updateType", updateType), requestCode);
        if (updateType == AppUpdateType.IMMEDIATE) {
            immediateInProgress = true;
            return;
        }
        // Goes straight to DOWNLOADED and tells listeners within this call, unlike Play Core,
        // which reports the download's progress later.
        installStatus = InstallStatus.DOWNLOADED;
        for (InstallStateUpdatedListener listener : listeners) {
            listener.onStateUpdate(new InstallState(installStatus));
        }
    }

    /** Installs the offered release. */
    public void completeUpdate() {
        // Only records the release as installed; Play Core's completeUpdate also restarts the app
        // and returns a Task.
        installedVersionCode = offeredVersionCode();
        installStatus = InstallStatus.INSTALLED;
        immediateInProgress = false;
    }
}
