/*
 * Applies a download-style notification to the download island's views when run. It updates the
 * progress rings, the action buttons, the title and subtitle text, the sensitive-content toggle,
 * an optional timed expanded popup and the app icon. The progress values given at construction go
 * into the shared DownloadModel, which keeps the last positive progress and max for later updates
 * that lack them. The buttons are hidden first and shown again only for actions whose titles match
 * label sets. The matched actions are stored in the model for later taps. At the end it either
 * submits a background icon load for a newly seen package or aborts the callback.
 */
package app.notch;

import android.app.Notification;
import android.content.SharedPreferences;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.TextView;

import com.telrevia.cook.R;

import java.util.Locale;
import java.util.Objects;

/* Renders the download island from the source notification. */
public final class IslandNotificationRenderer implements Runnable {
    public final boolean indeterminate;
    public final int popupRequest;
    public final int progress;
    public final int layoutIndex;
    public final int max;
    public final DownloadIslandController island;
    public final NotificationRecord5 notificationHolder;
    public final CancellableTask2 callback;
    public final Notification notification;

    public IslandNotificationRenderer(
            DownloadIslandController island,
            NotificationRecord5 notificationHolder,
            int progress,
            int max,
            boolean indeterminate,
            int layoutIndex,
            int popupRequest,
            CancellableTask2 callback,
            Notification notification) {
        this.island = island;
        this.notificationHolder = notificationHolder;
        this.progress = progress;
        this.max = max;
        this.indeterminate = indeterminate;
        this.layoutIndex = layoutIndex;
        this.popupRequest = popupRequest;
        this.callback = callback;
        this.notification = notification;
    }

    @Override
    public final void run() {
        DownloadIslandController island = this.island;
        NotificationRecord5 holder = this.notificationHolder;
        int progress = this.progress;
        int max = this.max;
        boolean indeterminate = this.indeterminate;
        int layoutIndex = this.layoutIndex;
        int popupRequest = this.popupRequest;
        CancellableTask2 callback = this.callback;
        Notification notificationInfo = this.notification;

        NotchFocusController.runOnMain(new StateRunnable2(5, true));

        // The download views are inflated once, on the first reading.
        island.showDownloadLayout();
        DownloadNotificationViews views = island.viewBinder;
        views.smallProgressView.setVisibility(View.VISIBLE);
        views.bigProgressView.setVisibility(View.VISIBLE);
        DownloadModel downloadModel = views.downloadModel;
        // The indeterminate style shows only until the first determinate update sets
        // indeterminateShown. Later indeterminate readings are then drawn with the stored
        // progress.
        if (!downloadModel.indeterminateShown && indeterminate) {
            views.smallProgressView.setIndeterminate(true);
            views.bigProgressView.setIndeterminate(true);
        } else {
            if (!downloadModel.indeterminateShown) {
                downloadModel.indeterminateShown = true;
                views.smallProgressView.setIndeterminate(false);
                views.bigProgressView.setIndeterminate(false);
            }
            // Zero or negative values fall back to the model's last pair; for example, an update
            // of (0, 0) after (40, 100) draws 40 of 100.
            if (progress > 0 && max > 0) {
                downloadModel.progress = progress;
                downloadModel.max = max;
            } else {
                progress = downloadModel.progress;
                max = downloadModel.max;
            }
            views.smallProgressView.setMax(max);
            views.bigProgressView.setMax(max);
            views.smallProgressView.setProgress(progress);
            views.bigProgressView.setProgress(progress);
            // refreshTask runs when progress reaches max while the model is not marked completed.
            if (progress >= max && !downloadModel.completed) {
                island.refreshTask();
            }
        }
        Notification notification = ((StatusBarNotification) holder.notification).getNotification();

        // All four buttons are hidden first so buttons from an earlier notification do not stay
        // visible; only matching actions show them again.
        views.cancelDownloadButton.setVisibility(View.GONE);
        views.cancelPlayStoreButton.setVisibility(View.GONE);
        views.pauseDownloadButton.setVisibility(View.GONE);
        views.resumeDownloadButton.setVisibility(View.GONE);
        DownloadNotificationViews.applyProgressStyle(views.bigProgressView);

        Notification.Action[] actions = notification.actions;
        StatusBarNotification statusBarNotification = (StatusBarNotification) holder.notification;
        if (actions != null) {
            DownloadNotificationViews.applyProgressStyle(views.smallProgressView);

            // Each title is lowercased and tested against the pause, start and resume label sets
            // in that order, so an action uses only the first set it matches. A later action
            // overwrites the stored action of the same kind. A null title throws here and ends the
            // run.
            for (int index = 0, count = actions.length; index < count; index++) {
                Notification.Action sourceAction = actions[index];
                CharSequence sourceTitle = sourceAction.title;
                Objects.requireNonNull(sourceTitle, "source Action title");
                String actionTitle = sourceTitle.toString().toLowerCase(Locale.ROOT);
                if (AvatarCache.containsAnyOf(actionTitle, AvatarCache.PAUSE_LABELS)) {
                    views.pauseDownloadButton.setVisibility(View.VISIBLE);
                    downloadModel.pauseAction = sourceAction;
                    DownloadNotificationViews.applyProgressStyle(views.smallProgressView);
                    DownloadNotificationViews.applyProgressStyle(views.bigProgressView);
                } else if (AvatarCache.containsAnyOf(actionTitle, AvatarCache.START_LABELS)) {
                    views.resumeDownloadButton.setVisibility(View.VISIBLE);
                    views.smallProgressView.setProgressColor(-673475);
                    views.smallProgressView.setBackgroundCircleColor(-2131379907);
                    views.bigProgressView.setProgressColor(-673475);
                    views.bigProgressView.setBackgroundCircleColor(-2131379907);
                    downloadModel.resumeAction = sourceAction;
                    downloadModel.pendingAction = null;
                } else if (AvatarCache.containsAnyOf(actionTitle, AvatarCache.RESUME_LABELS)) {
                    // The four listed source packages get cancelPlayStoreButton and all others get
                    // cancelDownloadButton; either way the action is stored as cancelAction.
                    String sourcePackage = statusBarNotification.getPackageName();
                    (!"com.google.android.gms".equals(sourcePackage)
                            && !"com.google.android.apps.docs".equals(sourcePackage)
                            && !"com.android.vending".equals(sourcePackage)
                            && !"com.google.android.youtube".equals(sourcePackage)
                                    ? views.cancelDownloadButton
                                    : views.cancelPlayStoreButton).setVisibility(View.VISIBLE);
                    downloadModel.cancelAction = sourceAction;
                }
            }
        }

        TextView titleView = views.titleText;
        String titleText = (String) holder.packageName;
        // The title is set only when it is non-empty; otherwise the previous text and visibility
        // stay.
        if (titleText != null && !titleText.isEmpty()) {
            titleView.setText(titleText);
            titleView.setVisibility(View.VISIBLE);
        }
        TextView subtitleView = views.subtitleText;
        String groupText = (String) holder.groupKey;
        String channelText = (String) holder.channelId;
        if (channelText != null && !channelText.isEmpty()) {
            boolean hidden = false;

            // Compares the channel text, ignoring case, against the first 31 entries of
            // HIDDEN_CONTENT_LABELS.
            for (int index = 0; index < 31; index++) {
                if (channelText.equalsIgnoreCase(AvatarCache.HIDDEN_CONTENT_LABELS[index])) {
                    hidden = true;
                    break;
                }
            }
            downloadModel.sensitive = hidden;

            // 0 and 8 are the values of View.VISIBLE and View.GONE.
            int sensitiveVisibility;
            if (hidden) {
                sensitiveVisibility = 0;
            } else {
                sensitiveVisibility = 8;
            }

            TextView sensitiveView = views.sensitiveDownloadButton;
            sensitiveView.setVisibility(sensitiveVisibility);
            // Sensitive content hides the title and labels the button with the localized string
            // resolved through downloadController.
            if (downloadModel.sensitive) {
                titleView.setVisibility(View.GONE);
                sensitiveView.setText((CharSequence) views.downloadController.apply(R.string.show_sensitive_content));
            }

            // On this store channel, the subtitle becomes group plus channel (for example "App •
            // Updating") only when the group is non-empty; otherwise the old subtitle stays.
            if ("com.android.vending".equals(statusBarNotification.getPackageName())
                    && "maintenance-v2".equals(notification.getChannelId())) {
                if (groupText != null && !groupText.isEmpty()) {
                    subtitleView.setText(groupText + " \u2022 " + channelText);
                }
            } else {
                subtitleView.setText(channelText);
            }
        } else {
            // Without channel text the subtitle shows the group, or an empty string.
            subtitleView.setText(groupText == null ? "" : groupText);
        }

        downloadModel.contentIntent = notification.contentIntent;
        island.viewBinder.updatePercentText(layoutIndex);

        // suppressed is set before the checks below, so a request that fails them still uses up
        // the single popup.
        if (popupRequest >= 0 && !island.suppressed) {
            island.suppressed = true;
            if (island.isPortrait() && !island.host.isBusy()) {
                ResidentWindowPresenter panel = island.host.panelController;
                // A visibility other than 0 (View.VISIBLE) means the expanded download and
                // single-notification slots are not currently shown.
                if (panel.canShowPopup(false)
                        && !island.host.lockGate.isFeatureActive(false)
                        && island.host.state.expandedSlot(LayoutType.DOWNLOAD_UPLOAD).visibility != 0
                        && island.host
                                .state
                                .expandedSlot(LayoutType.SINGLE_NOTIFICATION).visibility
                                != 0) {
                    island.actionRunning = false;
                    // Popup duration comes from preferences and defaults to 5000 ms.
                    long popupDurationMs = ((SharedPreferences) island.host.prefs.secondary)
                            .getLong("key_expanded_popup_duration", 5000L);
                    CancellableTask2 popupTask = island.createTask();
                    popupTask.post(new StepRunnable4(island, popupTask, popupDurationMs, 0));
                }
            }
        }

        String pkg = ((StatusBarNotification) holder.notification).getPackageName();
        // The icon is reloaded only when the package differs from the last one; a repeat or empty
        // package aborts the callback and keeps the icon.
        if (pkg != null && !pkg.isEmpty() && !pkg.equals(island.progressState.lastPackage)) {
            island.progressState.lastPackage = pkg;
            // The nearby-sharing channel of this package gets a fixed drawable instead of a
            // background load.
            if ("com.google.android.gms".equals(pkg)
                    && "nearby_sharing_file".equals(notificationInfo.getChannelId())) {
                DownloadNotificationViews iconViews = island.viewBinder;
                iconViews.smallIconView.setImageResource(R.drawable.ic_quick_share);
                iconViews.bigIconView.setImageResource(R.drawable.ic_quick_share);
                callback.abort(null);
            } else {
                callback.submit(new BackgroundCallable(island, 0, pkg),
                        new ConsumerCallback(island, 2, callback),
                        new CallbackDispatcher(callback, 7));
            }
        } else {
            callback.abort(null);
        }
    }
}
