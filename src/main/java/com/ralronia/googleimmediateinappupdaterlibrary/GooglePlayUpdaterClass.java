/*
 * Checks for an app update through the Play Core AppUpdateManager and starts an immediate or
 * flexible update flow on a given activity. getImmediateUpdate and getFlexibleUpdate each fetch
 * update info asynchronously and, if an allowed update exists, register an install listener and
 * launch the flow. The listener and OnResume both turn a DOWNLOADED state into a snackbar whose
 * RESTART action calls completeUpdate on the stored manager. One eagerly built instance holds the
 * manager, the current update type and flags callers can poll. OnResume is meant for the
 * activity's resume, so an interrupted flow is started again.
 */
package com.ralronia.googleimmediateinappupdaterlibrary;

import android.app.Activity;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;

import java.util.concurrent.atomic.AtomicBoolean;

public class GooglePlayUpdaterClass {
    private static final String LOGTAG = "PLEEBIE JEEBIES UPDATER";
    /**
     * Request code passed to every startUpdateFlowForResult call, so the flow's result reaches the
     * host activity's onActivityResult under this code.
     */
    private static final int UPDATE_CODE = 666;
    private AppUpdateManager appUpdateManager;
    private static final GooglePlayUpdaterClass instance = new GooglePlayUpdaterClass();
    /**
     * Both allow flags are final, so getImmediateUpdate always sets immediateUpdate to true and
     * only getFlexibleUpdate sets it false. OnResume reads immediateUpdate to pick the type when
     * it resumes a flow.
     */
    private final boolean allowImmediate = true;
    private final boolean allowFlexible = false;
    private boolean immediateUpdate = allowImmediate;

    private boolean showLogCatMessages = true;
    /**
     * Covers only getImmediateUpdate: set true when it starts and cleared by its completion
     * listener. getFlexibleUpdate never changes it.
     */
    public boolean checkingForUpdate = false;
    private static boolean updateFailed = false;
    private static boolean updateAvailable = false;
    /**
     * Written from the task's success callback and read through getUpdateFoundStatus. It becomes
     * true only when an immediate update is available and allowed, and each getImmediateUpdate
     * call resets it first.
     */
    public AtomicBoolean _updateFound = new AtomicBoolean();

    private GooglePlayUpdaterClass(){
        _updateFound.set(false);
        Log.i(LOGTAG, "Created Pleebie Jeebies GooglePlay Updater Plugin");
    }

    private static GooglePlayUpdaterClass getInstance(){
        return instance;
    }

    public boolean getUpdateFoundStatus(){
        return _updateFound.get();
    }

    public void enableLogCatMessages(boolean show){
        showLogCatMessages = show;
    }

    /**
     * Starts a flexible flow only when an update is available and FLEXIBLE is allowed; otherwise
     * it just logs the install status.
     */
    private void handleFlexibleUpdateInfo(InstallStateUpdatedListener listener, Activity currentActivity, AppUpdateInfo appUpdateInfo){
        getStalenessDays(appUpdateInfo);
        getPriority(appUpdateInfo);
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
            if(showLogCatMessages){
                LogNativeAndroidLogcatMessage("flexible update available");
            }
            try {
                // The listener is registered before the flow starts so the later DOWNLOADED state
                // is seen. If starting the flow throws, the exception is only printed and the
                // listener stays registered.
                appUpdateManager.registerListener(listener);
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, currentActivity, UPDATE_CODE);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            if (showLogCatMessages) {
                LogNativeAndroidLogcatMessage("No Allowed Update Available "+appUpdateInfo.installStatus());
            }
        }
    }

    public void getImmediateUpdate(Activity activity){
        checkingForUpdate = true;
        // Reset before the asynchronous fetch, so a poll made while the check runs reads false
        // until onSuccess decides.
        _updateFound.set(false);
        if(allowImmediate){
            immediateUpdate = true;
        }else{
            immediateUpdate = false;
        }

        // A new manager is built on every check, here and in getFlexibleUpdate, and replaces the
        // field, so OnResume and the RESTART action use the manager from the latest check. Until
        // the first check the field stays null and OnResume does nothing.
        appUpdateManager = AppUpdateManagerFactory.create(activity.getApplicationContext());
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        final InstallStateUpdatedListener listener = getInstallStateUpdatedListener(activity);

        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                getStalenessDays(appUpdateInfo);
                getPriority(appUpdateInfo);

                // handle immediate update or flexible update
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    _updateFound.set(true);
                    if (showLogCatMessages) {
                        LogNativeAndroidLogcatMessage("Update Available");
                    }

                    try {
                        appUpdateManager.registerListener(listener);
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, activity, UPDATE_CODE);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                } else {
                    // allowFlexible is a final false, so this branch only logs. The flexible path
                    // is reached through getFlexibleUpdate.
                    if(allowFlexible){
                        handleFlexibleUpdateInfo(listener,activity,appUpdateInfo);
                    }else{
                        if (showLogCatMessages) {
                            LogNativeAndroidLogcatMessage("No Update Available "+appUpdateInfo.installStatus());
                        }
                    }
                }

            }
        });
        // A completion listener fires on success and on failure, so checkingForUpdate is cleared
        // even when getAppUpdateInfo fails. In that case no success callback runs and _updateFound
        // stays false.
        appUpdateInfoTask.addOnCompleteListener(task -> checkingForUpdate = false);
    }

    public void getFlexibleUpdate(Activity activity){
        immediateUpdate = false;
        appUpdateManager = AppUpdateManagerFactory.create(activity.getApplicationContext());
        final InstallStateUpdatedListener listener = getInstallStateUpdatedListener(activity);
        // No completion or failure listener is attached here, so a failed fetch is silent on this
        // path.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> handleFlexibleUpdateInfo(listener, activity, appUpdateInfo));
    }

    /**
     * Returns -1 when availability is anything other than UPDATE_AVAILABLE, for example
     * UPDATE_NOT_AVAILABLE gives -1. Otherwise it passes on the manager's value unchanged.
     */
    public Integer getStalenessDays(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            return appUpdateInfo.clientVersionStalenessDays();
        } else
            return -1;
    }

    /**
     * Same rule as getStalenessDays: -1 unless an update is available, else the priority reported
     * by the update info.
     */
    public int getPriority(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            return appUpdateInfo.updatePriority();
        } else
            return -1;
    }

    /**
     * Reacts only to DOWNLOADED and ignores every other install status. The same listener type is
     * registered for immediate flows too.
     */
    private InstallStateUpdatedListener getInstallStateUpdatedListener(final Activity activity) {
        return new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(InstallState installState) {
                if (installState.installStatus() == InstallStatus.DOWNLOADED) {
                    InstallFlexibleUpdate(activity);
                }
            }
        };
    }

    /**
     * Installs nothing by itself: it shows the snackbar and logs. The install runs only when the
     * user taps RESTART, which calls completeUpdate.
     */
    private void InstallFlexibleUpdate(Activity activity){
        popupSnackbarForCompleteUpdate(activity);
        if (showLogCatMessages) {
            LogNativeAndroidLogcatMessage("UPDATE INSTALLED");
        }
    }

    /**
     * Without a prior check the manager is null and nothing happens. Otherwise it fetches fresh
     * update info on each resume.
     */
    public void OnResume(final Activity activity) {
        if (appUpdateManager != null) {
            appUpdateManager
                    .getAppUpdateInfo()
                    .addOnSuccessListener(
                            new OnSuccessListener<AppUpdateInfo>() {
                                @Override
                                public void onSuccess(AppUpdateInfo appUpdateInfo) {
                                    // DOWNLOADED is tested first, so a flexible update that
                                    // finished downloading but was not installed brings the
                                    // snackbar back on every resume.
                                    if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                                        InstallFlexibleUpdate(activity);
                                    } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                                        if (activity != null) {
                                            try {
                                                // resume the interrupted update with the current update type
                                                appUpdateManager.startUpdateFlowForResult(
                                                        appUpdateInfo,
                                                        immediateUpdate ? AppUpdateType.IMMEDIATE : AppUpdateType.FLEXIBLE,
                                                        activity,
                                                        UPDATE_CODE);
                                            } catch (IntentSender.SendIntentException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            });
        }
    }

    private void popupSnackbarForCompleteUpdate(Activity activity) {

        // The snackbar is attached to the activity's content view. LENGTH_INDEFINITE keeps it on
        // screen until the user acts or it is dismissed.
        Snackbar snackbar =
                Snackbar.make(
                        activity.findViewById(android.R.id.content),
                        "An update has just been downloaded.",
                        Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(
                "RESTART",
                view -> appUpdateManager.completeUpdate());
        snackbar.show();
    }

    /**
     * Logs at debug level under LOGTAG without checking showLogCatMessages. The callers in this
     * class do that check before calling.
     */
    public void LogNativeAndroidLogcatMessage(String message){
        Log.d(LOGTAG, message);
    }

}// END PLAY UPDATER CLASS
