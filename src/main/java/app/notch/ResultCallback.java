/*
 * Serves the DisablePopups screen as several callback types at once. readBlock, given a load id,
 * builds the list of launcher apps that have notification channels. accept with kind 0 installs
 * such a list, filters it and enables the controls, while other kinds redraw the list and update
 * the bulk or master switch. onActivityResult stores what a launched activity returned in the
 * controller's pending fields and calls processPendingActions when the UI can be updated.
 */
package app.notch;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.telrevia.cook.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * kind picks the branch in accept and onActivityResult only; readBlock and onResult behave the
 * same for every kind.
 */
public final class ResultCallback implements Acceptor, ActivityResultCallback, ExpansionCallback, BlockReader {
    public final int kind;
    public final DisablePopups owner;

    public ResultCallback(DisablePopups owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object readBlock(long loadId) throws IOException {
        DisablePopups controller = this.owner;
        PackageManager packageManager = controller.activity.getPackageManager();
        Intent launcherIntent = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER");
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(launcherIntent, 0);
        // Launcher activities are sorted by display label, so the entries come out in label order.
        Collections.sort(resolveInfoList, new ResolveInfo.DisplayNameComparator(packageManager));
        ArrayList<String> launcherPackageNames = new ArrayList<>();
        for (ResolveInfo resolveInfo : resolveInfoList) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            if (activityInfo != null) {
                launcherPackageNames.add(activityInfo.packageName);
            }
        }
        ChannelSettingsHelper settingsHelper = controller.settingsHelper;
        // Channels are prefetched for all launcher packages when the helper asks for a refresh, or
        // on Android Q and lower when the controller has access.
        if (settingsHelper.needsRefresh() || (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && controller.hasAccess())) {
            settingsHelper.prefetch(launcherPackageNames);
        }
        ArrayList<IconEntry> iconEntries = new ArrayList<>();
        for (ResolveInfo resolveInfo : resolveInfoList) {
            // stop as soon as a newer load has replaced this one
            if (!controller.isCurrentLoad(loadId)) {
                break;
            }
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            if (activityInfo != null) {
                String packageName = activityInfo.packageName;
                try {
                    // Each package's channels are loaded and its snapshot then looked up. Only
                    // apps with at least one channel id become an IconEntry with label, icon and
                    // package name.
                    settingsHelper.loadChannels(packageName, new ConditionSupplier3(controller, loadId, 1));
                    ChannelSnapshot channelCache = settingsHelper.findChannel(packageName);
                    if (channelCache != null && !channelCache.channelsId.isEmpty()) {
                        String appName = String.valueOf(resolveInfo.loadLabel(packageManager));
                        Drawable appIcon = resolveInfo.loadIcon(packageManager);
                        iconEntries.add(new IconEntry(appIcon, appName, packageName));
                    }
                } catch (RuntimeException exception) {
                    Log.w("CookDisablePopups", "Actual channel list unavailable for " + packageName, exception);
                }
            }
        }
        // finishRefresh runs on versions above Q, or on Q and lower with access, even when the
        // loop stopped early for a newer load.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q || controller.hasAccess()) {
            settingsHelper.finishRefresh();
        }
        // The list can be partial when a newer load cut the loop short.
        return iconEntries;
    }

    @Override
    public final void accept(Object argument) {
        switch (this.kind) {
            case 0:
                List<IconEntry> filteredApps = (List<IconEntry>) argument;
                DisablePopups controller = this.owner;
                // Kind 0: the new list replaces allApps before filtering, the shimmer placeholder
                // is hidden and the reset button shown. updateMasterSwitch gets false on the first
                // delivery and true afterwards, because firstRun is cleared right after.
                controller.allApps.clear();
                controller.allApps.addAll(filteredApps);
                controller.applyFilter();
                ShimmerRecyclerView shimmerRecyclerView = controller.appList;
                shimmerRecyclerView.hideShimmerAdapter();
                controller.setControlsEnabled(true);
                controller.findViewOrThrow(R.id.btnResetImportance).setVisibility(View.VISIBLE);
                controller.updateMasterSwitch(!controller.firstRun);
                controller.firstRun = false;
                return;
            case 2:
                DisablePopups controller2 = this.owner;
                DisablePopupsAdapter adapter = controller2.adapter;
                adapter.notifyDataSetChanged();
                // on only if every app has at least one channel at importance 3 or lower
                boolean allAppsQuiet = true;
                Iterator<IconEntry> appIterator = controller2.allApps.iterator();
                while (true) {
                    if (!appIterator.hasNext()) {
                        break;
                    }
                    IconEntry app = appIterator.next();
                    // Looked up by the entry's subtitle. Example: app A with importances 4 and 2
                    // has a quiet channel, while app B with only 4 does not, so the switch shows
                    // off. An app with no snapshot also turns it off.
                    ChannelSnapshot channelState = controller2.settingsHelper.findChannel(app.subtitle);
                    if (channelState == null) {
                        allAppsQuiet = false;
                        break;
                    }
                    Iterator<Integer> importanceIterator = channelState.importance.iterator();
                    boolean hasQuietChannel = false;
                    while (true) {
                        if (importanceIterator.hasNext()) {
                            Integer importance = importanceIterator.next();
                            if (importance <= 3) {
                                hasQuietChannel = true;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    if (!hasQuietChannel) {
                        allAppsQuiet = false;
                        break;
                    }
                }
                ImageView bulkToggle = (ImageView) controller2.findViewOrThrow(R.id.imgAllNotifImportanceChange);
                bulkToggle.setImageResource(allAppsQuiet ? R.drawable.switch_on_new : R.drawable.switch_off_new);
                return;
            default:
                // Every other kind, including 1, only redraws the list and passes true to
                // updateMasterSwitch.
                DisablePopups controller3 = this.owner;
                controller3.adapter.notifyDataSetChanged();
                controller3.updateMasterSwitch(true);
                return;
        }
    }

    @Override
    public final void onResult(NotchBinding binding) {
        DisablePopups osactivity = this.owner;
        // The warning dialog is marked as shown before storage permission is requested with a
        // DeferredAction2 that carries the binding.
        osactivity.prefs.edit().putBoolean("key_warning_dialog_show", true).apply();
        osactivity.requireStoragePermission(new DeferredAction2(osactivity, 20, binding));
    }

    @Override
    public final void onActivityResult(Object arg1) {
        switch (this.kind) {
            case 1:
                ActivityResult result = (ActivityResult) arg1;
                DisablePopups controller = this.owner;
                // Results that arrive after the controller is closed are dropped.
                if (!controller.closed) {
                    Intent data = result.getData();
                    // -1 is Activity.RESULT_OK. Only then, and only with returned data, is its Uri
                    // kept as pendingUri; otherwise the pending runnable is discarded. When the UI
                    // cannot be updated, the fields stay set and processPendingActions is not
                    // called here.
                    if (result.getResultCode() == -1 && data != null) {
                        controller.pendingUri = data.getData();
                    } else {
                        controller.pendingRunnable = null;
                    }
                    if (controller.canUpdateUi()) {
                        controller.processPendingActions();
                    }
                }
                return;
            default:
                ActivityResult result2 = (ActivityResult) arg1;
                DisablePopups controller2 = this.owner;
                if (!controller2.closed) {
                    // The start timer is disarmed and a refresh flagged; the toggle is requested
                    // only when the result code is 0.
                    controller2.startTimerArmed = false;
                    controller2.pendingRefresh = true;
                    // 0 is Activity.RESULT_CANCELED.
                    controller2.pendingToggle = result2.getResultCode() == 0;
                    if (controller2.canUpdateUi()) {
                        controller2.processPendingActions();
                    }
                }
                return;
        }
    }
}
