/*
 * Runs one of several steps on a DownloadIslandController, chosen by the action code fixed at
 * construction, so one Runnable class serves many buttons and scheduled steps. Some codes post a
 * ChargeTask or TaskRunner on a fresh task from createTask. Codes 4 and 5 chain to codes 7 and 8
 * through a TaskRunner. Other codes fire pending intents held in the controller's DownloadModel,
 * reset the bound views, or ask the active task to present the download.
 */
package app.notch;

import android.app.Notification;
import android.content.Intent;
import android.accessibilityservice.AccessibilityService;
import android.view.View;

public final class NotificationActionTask implements Runnable {
    /**
     * Picks the branch in run: codes 0 to 12 have their own case, and any other value falls to the
     * default.
     */
    public final int action;
    public final DownloadIslandController owner;

    public NotificationActionTask(DownloadIslandController controller, int action) {
        this.action = action;
        this.owner = controller;
    }

    @Override
    public void run() {
        switch (this.action) {
            case 0: {
                DownloadIslandController controller = this.owner;
                CancellableTask2 currentTask = controller.createTask();
                // Uses ChargeTask mode 1, while the other actions in this class that post a
                // ChargeTask use mode 2.
                currentTask.post(new ChargeTask(controller, currentTask, 1));
                return;
            }
            case 1: {
                DownloadIslandController controller = this.owner;
                IslandContext host = controller.host;
                NotificationSession session = host.session;
                // Every use of the host session in this class is preceded by this static check.
                NotificationSession.requireMainThread();
                AccessibilityService service = session.currentService();
                CookUiHelper.openNotificationRoute(service);
                CancellableTask2 currentTask = controller.createTask();
                currentTask.post(new ChargeTask(controller, currentTask, 2));
                return;
            }
            case 2: {
                DownloadIslandController controller = this.owner;
                DownloadModel model = controller.progressState;
                Notification.Action resumeAction = model.resumeAction;
                // A missing resume action passes null to sendIntent instead of throwing.
                controller.sendIntent(resumeAction == null ? null : resumeAction.actionIntent);
                return;
            }
            case 3: {
                DownloadIslandController controller = this.owner;
                DownloadModel model = controller.progressState;
                String packageName = model.packageName;
                // With no package name, or an empty one, the launch is skipped, but the task, the
                // model flag and the button update below still run.
                if (packageName != null && !packageName.isEmpty()) {
                    IslandContext host = controller.host;
                    Intent launchIntent = host.service.getPackageManager().getLaunchIntentForPackage(packageName);
                    // getLaunchIntentForPackage returns null for a package without a launchable
                    // activity, and nothing is started then.
                    if (launchIntent != null) {
                        launchIntent.addFlags(872415232);
                        host.service.startActivity(launchIntent);
                    }
                }
                CancellableTask2 currentTask = controller.createTask();
                currentTask.post(new ChargeTask(controller, currentTask, 2));
                // Hides the open-app button after the launch attempt, whether or not an activity
                // was started.
                model.isVisible = false;
                controller.viewBinder.openAppButton.setVisibility(View.GONE);
                return;
            }
            case 4: {
                DownloadIslandController controller = this.owner;
                IslandContext host = controller.host;
                NotificationSession session = host.session;
                NotificationSession.requireMainThread();
                session.reapplyWindowFlags();
                // After window flags are reapplied, a completed download opens the notification
                // route. An unfinished one falls through to action 7, which sends the model's
                // content intent.
                if (controller.progressState.completed) {
                    NotificationSession session2 = host.session;
                    NotificationSession.requireMainThread();
                    AccessibilityService service2 = session2.currentService();
                    CookUiHelper.openNotificationRoute(service2);
                    CancellableTask2 currentTask = controller.createTask();
                    currentTask.post(new ChargeTask(controller, currentTask, 2));
                } else {
                    NotificationActionTask nextStep = new NotificationActionTask(controller, 7);
                    CancellableTask2 currentTask = controller.createTask();
                    // Action 7 is handed to a TaskRunner with code 15 instead of being run
                    // directly.
                    currentTask.post(new TaskRunner(controller, currentTask, nextStep, 15));
                }
                return;
            }
            case 5: {
                DownloadIslandController controller = this.owner;
                // Follows the same pattern as action 4's unfinished branch, but chains to action
                // 8, which fires the cancel action's intent.
                NotificationActionTask nextStep = new NotificationActionTask(controller, 8);
                CancellableTask2 currentTask = controller.createTask();
                currentTask.post(new TaskRunner(controller, currentTask, nextStep, 15));
                return;
            }
            case 6: {
                DownloadIslandController controller = this.owner;
                DownloadModel model = controller.progressState;
                Notification.Action pauseAction = model.pauseAction;
                controller.sendIntent(pauseAction == null ? null : pauseAction.actionIntent);
                return;
            }
            case 7: {
                DownloadIslandController controller = this.owner;
                DownloadModel model = controller.progressState;
                controller.sendIntent(model.contentIntent);
                return;
            }
            case 8: {
                DownloadIslandController controller = this.owner;
                DownloadModel model = controller.progressState;
                Notification.Action cancelAction = model.cancelAction;
                // As with resume and pause, a missing cancel action sends null.
                controller.sendIntent(cancelAction == null ? null : cancelAction.actionIntent);
                return;
            }
            case 9: {
                DownloadIslandController controller = this.owner;
                controller.dismissCallback = null;
                controller.refreshTask();
                return;
            }
            case 10: {
                DownloadIslandController controller = this.owner;
                DownloadNotificationViews views = controller.viewBinder;
                // With no view binder there are no views to reset, so only the static
                // RenderHelper.cachedTag is cleared.
                if (views != null) {
                    views.resetViews();
                    return;
                } else {
                    RenderHelper.cachedTag = null;
                    return;
                }
            }
            case 11: {
                DownloadIslandController controller = this.owner;
                // Schedules action 12, which presents the download at its end state without
                // animation. Action codes with no case of their own present it animated.
                NotificationActionTask callback = new NotificationActionTask(controller, 12);
                controller.activeTask.schedule(callback);
                return;
            }
            case 12: {
                // Reached when action 11's scheduled callback runs; it passes true where the
                // default passes false.
                this.owner.activeTask.presentDownload(true);
                return;
            }
            default:
                this.owner.activeTask.presentDownload(false);
                return;
        }
    }
}
