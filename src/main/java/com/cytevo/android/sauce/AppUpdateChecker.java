/*
 * Drives Play Core in-app updates for one activity. checkAppUpdateStatus fetches AppUpdateInfo
 * asynchronously, and handleUpdateInfo picks an immediate, flexible or no update from the priority
 * and staleness days, then starts the matching flow. During a flexible download this object is
 * registered as the install-state listener, and on completion a snackbar offers a restart that
 * calls completeUpdate. The owning activity must forward onActivityResult for the two request
 * codes and call destroy when it goes away. The activity is held only weakly.
 */
package com.cytevo.android.sauce;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.lang.ref.WeakReference;

import logging.Logger2;

public class AppUpdateChecker implements InstallStateUpdatedListener {
    private final int flexibleRequestCode;
    private final int immediateRequestCode;
    /**
     * Blocks choosing a flexible update again. It is set when a flexible flow starts or the user
     * accepts, and cleared on completion, cancel or failure.
     */
    private boolean flexibleUpdateInProgress = false;
    /**
     * Set when the user cancels the flexible dialog and never reset on this object, so a flexible
     * update is not offered again for its lifetime.
     */
    private boolean userDeclinedUpdate = false;
    /**
     * Nulled by destroy; the success listener in checkAppUpdateStatus checks it before acting.
     */
    private AppUpdateManager appUpdateManager;
    /**
     * Weak so the checker does not keep a finished activity alive; each UI step returns early once
     * it is cleared.
     */
    private WeakReference<Activity> activityRef;
    
    AppUpdateChecker(Activity activity, int flexibleRequestCode, int immediateRequestCode) {
        appUpdateManager = AppUpdateManagerFactory.create(activity);
        activityRef = new WeakReference<>(activity);

        this.flexibleRequestCode = flexibleRequestCode;
        this.immediateRequestCode = immediateRequestCode;
    }

    /**
     * Returns an AppUpdateType, or -1 for no update. For example, priority 5 gives IMMEDIATE;
     * priority 2 with 8 stale days gives IMMEDIATE; priority 2 with 4 stale days gives FLEXIBLE if
     * allowed and not in progress or declined; 2 stale days gives -1.
     */
    private int determineUpdateType(AppUpdateInfo info) {
        Logger2.info("AppUpdateChecker", "doUpdateType: availibility: " + info.updateAvailability());

        int stalenessDayCount;
        // A missing staleness value counts as 0 days, so only the priority rule can then select an
        // update.
        if (info.clientVersionStalenessDays() != null)
            stalenessDayCount = info.clientVersionStalenessDays();
        else
            stalenessDayCount = 0;

        Logger2.info("AppUpdateChecker", "doUpdateType: stalenessDays: " + stalenessDayCount);

        if (info.updatePriority() >= 5 &&
                info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE))
            return AppUpdateType.IMMEDIATE;

        if (stalenessDayCount >= 7 &&
                info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE))
            return AppUpdateType.IMMEDIATE;

        // This threshold is lower than the immediate one, so 3 to 6 stale days can at most produce
        // a flexible update.
        if (stalenessDayCount >= 3 &&
                info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) &&
                !flexibleUpdateInProgress &&
                !userDeclinedUpdate)
            return AppUpdateType.FLEXIBLE;

        return -1;
    }

    private void handleUpdateInfo(AppUpdateInfo info) {
        // Only these two availability states start anything; any other state, and a -1 result,
        // match no case and do nothing here.
        switch (info.updateAvailability()) {
            // An update started earlier is still running; for a flexible one the state is only
            // marked and announced, without launching a new flow.
            case UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS:
                int updateKind = determineUpdateType(info);
                switch (updateKind) {
                    case AppUpdateType.FLEXIBLE:
                        flexibleUpdateInProgress = true;
                        showUpdateStartedSnackbar();
                        break;
                    case AppUpdateType.IMMEDIATE:
                        startImmediateAppUpdate(info);
                        break;
                }
                break;
            case UpdateAvailability.UPDATE_AVAILABLE:
                updateKind = determineUpdateType(info);
                switch (updateKind) {
                    case AppUpdateType.FLEXIBLE:
                        startFlexibleAppUpdate(info);
                        break;
                    case AppUpdateType.IMMEDIATE:
                        startImmediateAppUpdate(info);
                        break;
                }
                break;
        }

        // a flexible update that has already been downloaded is ready to install
        if (info.installStatus() == InstallStatus.DOWNLOADED)
            onFlexibleUpdateComplete();
    }

    /**
     * completeUpdate tells Play Core to install the downloaded update, which restarts the app.
     */
    private void onRestartClicked(View view) {
        appUpdateManager.completeUpdate();
    }

    /**
     * The download is finished, so install-state events are no longer needed and the in-progress
     * flag is cleared before prompting.
     */
    private void onFlexibleUpdateComplete() {
        Logger2.info("AppUpdateChecker", "onFlexibleAppUpdateComplete");

        appUpdateManager.unregisterListener(this);
        flexibleUpdateInProgress = false;

        showInstallUpdateSnackbar();
    }

    /**
     * The snackbar is indefinite, so it stays until the user taps restart or dismisses it.
     */
    private void showInstallUpdateSnackbar() {
        Logger2.info("AppUpdateChecker", "showInstallUpdateSnackbar");

        Activity activity = activityRef.get();
        if (activity == null)
            return;

        Snackbar snackbar =
                Snackbar.make(activity.findViewById(R.id.content), R.string.update_downloaded,
                        Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.restart, this::onRestartClicked);
        snackbar.show();
    }

    private void showUpdateStartedSnackbar() {
        Logger2.info("AppUpdateChecker", "showUpdateStartedSnackbar");

        Activity activity = activityRef.get();
        if (activity == null)
            return;

        Snackbar snackbar =
                Snackbar.make(activity.findViewById(R.id.content), R.string.update_started,
                        Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    /**
     * Marks the update in progress and registers the listener before launching, so download
     * progress reaches onStateUpdate.
     */
    private void startFlexibleAppUpdate(AppUpdateInfo info) {
        Logger2.info("AppUpdateChecker", "startFlexibleAppUpdate");

        flexibleUpdateInProgress = true;

        appUpdateManager.registerListener(this);

        Activity activity = activityRef.get();
        if (activity == null)
            return;

        try {
            appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.FLEXIBLE, activity, flexibleRequestCode);
        } catch (IntentSender.SendIntentException e) {
            // A launch failure is only logged here; the immediate path rethrows instead.
            Logger2.error("AppUpdateChecker", "startFlexibleAppUpdate: SendIntentException");
        }
    }

    /**
     * Immediate updates register no listener, because Play Core runs the whole flow itself.
     */
    private void startImmediateAppUpdate(AppUpdateInfo info) {
        Logger2.info("AppUpdateChecker", "startImmediateAppUpdate");

        Activity activity = activityRef.get();
        if (activity == null)
            return;

        try {
            appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, activity, immediateRequestCode);
        } catch (IntentSender.SendIntentException e) {
            // Wrapped in RuntimeException because a checked exception cannot pass out of the
            // success callback that leads here.
            throw new RuntimeException(e);
        }
    }

    /**
     * The result arrives later on a callback, so destroy may have run in between; the null check
     * skips handling in that case.
     */
    void checkAppUpdateStatus() {
        Logger2.info("AppUpdateChecker", "checkAppUpdateStatus");

        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(info -> {
            if (appUpdateManager != null)
                handleUpdateInfo(info);
        });
    }

    /**
     * Afterwards appUpdateManager is null, so every method except the pending success callback
     * would fail; the checker must not be reused.
     */
    void destroy() {
        Logger2.info("AppUpdateChecker", "destroy");

        appUpdateManager.unregisterListener(this);
        appUpdateManager = null;
        activityRef.clear();
    }

    /**
     * Only the flexible request code is handled; results for the immediate flow are just logged.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.info("AppUpdateChecker", "onActivityResult: " + requestCode + ", " + resultCode + ", " + data);

        if (requestCode == flexibleRequestCode) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // the user accepted the update
                    showUpdateStartedSnackbar();
                    flexibleUpdateInProgress = true;
                    break;
                case Activity.RESULT_CANCELED:
                    // the user chose not to update
                    userDeclinedUpdate = true;
                    flexibleUpdateInProgress = false;
                    break;
                default:
                    // the update has failed - allow re-trying
                    flexibleUpdateInProgress = false;
                    break;
            }
        }
    }

    /**
     * Only the DOWNLOADED status is acted on; progress and other states are logged and ignored.
     */
    @Override
    public void onStateUpdate(InstallState installState) {
        Logger2.info("AppUpdateChecker", "onStateUpdate: " + installState);

        if (installState.installStatus() == InstallStatus.DOWNLOADED)
            onFlexibleUpdateComplete();
    }
}
