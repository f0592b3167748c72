/*
 * Defers one of nine UI actions and runs it later: the kind field picks the branch, target is the
 * object acted on, and value is that branch's int argument. Each branch casts target to the type
 * it expects, so the creator must pair kind and target correctly or run throws ClassCastException.
 * The branches refresh a notification adapter, forward a music panel action, hide an island scene
 * by content type, launch one of five apps or their store page, resume a permission flow, drive a
 * delayed runnable, apply a text color, set a side sheet state, or scroll a standby scroller.
 */
package app.notch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zentenix.notchscreenview.activity.PermissionActivity;
import com.zentenix.notchscreenview.customClockViews.StandByScroller;
import com.google.android.material.sidesheet.SideSheetBehavior;

import java.util.Objects;
import com.zentenix.notchscreenview.service.MyAccesibilityService;

public final class ActionTask2 implements Runnable {
    /**
     * Selects the branch in run; the two-argument constructor fixes it at 3, and any value outside
     * 0 to 7 reaches the default scroller branch.
     */
    public final int kind;
    /**
     * Meaning depends on kind: an item count, action id, content type, app index, generation,
     * retry mode, color, sheet state or page index.
     */
    public final int value;
    /**
     * Object the chosen branch acts on; its runtime type must match the cast that branch performs.
     */
    public final Object target;

    public ActionTask2(Object target, int value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    /**
     * Shorthand for kind 3, where value indexes the five-entry app tables. An index outside 0 to 4
     * is swallowed by the first two try blocks, but the toast's names lookup then throws
     * ArrayIndexOutOfBoundsException.
     */
    public ActionTask2(Context target, int value) {
        this.kind = 3;
        this.value = value;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Refreshes at most value leading items, clamped to the adapter's current count.
                // For example, value 5 with 3 items notifies the range 0 to 3. Nothing happens
                // when there is no adapter, it is released, its host is unbound, or the clamp
                // gives 0.
                PagedContinuation page = (PagedContinuation) this.target;
                MultiNotifAdapter adapter = page.owner.currentAdapter();
                if (adapter != null) {
                    int total = adapter.getItemCount();
                    int target = Math.min(this.value, total);
                    if (!adapter.released && adapter.host.host.isBound() && target > 0) {
                        int oldCount = Math.min(target, adapter.getItemCount());
                        adapter.notifyItemRangeChanged(0, oldCount);
                    }
                }
                return;
            case 1:
                // Forwards value as an action only while the panel is open, its binding exists and
                // is not dismissed, a host is set and the root view is attached to a window.
                // Otherwise the action is dropped silently.
                MusicSwitchPanel panel = (MusicSwitchPanel) this.target;
                MusicSwitchState binding = panel.binding;
                if (!panel.closed && binding != null && !binding.dismissed && panel.host != null) {
                    View root = panel.root;
                    if (root != null && root.isAttachedToWindow()) {
                        panel.host.onAction(this.value);
                    }
                }
                return;
            case 2:
                IslandAnimationController controller = (IslandAnimationController) this.target;
                // Content type to hide. Dedicated owners are tried first, and each returns early
                // only when its owner exists. Otherwise control falls through to the later checks
                // and, for types none of them match, to the generic producer path.
                int expectedContentType = this.value;
                NotchFeatureHelper notchFeatureHelper = controller.sceneController;
                // Acts as a null check: a missing sceneController throws NullPointerException
                // here.
                notchFeatureHelper.getClass();
                // If the face unlock owner is null, type 25 matches none of the later explicit
                // checks and so ends in the generic producer path.
                if (expectedContentType == 25) {
                    FaceUnlockController faceUnlock = notchFeatureHelper.controller.scene.timerOwner;
                    if (faceUnlock != null) {
                        faceUnlock.finish(false);
                        return;
                    }
                }
                // Type 12 with no torch session likewise falls through to the generic producer
                // path.
                if (expectedContentType == 12) {
                    TorchController torch = notchFeatureHelper.controller.scene.flashSession;
                    if (torch != null) {
                        torch.hide();
                        return;
                    }
                }
                // Types 10 and 11 share one recording owner; featureForType picks the slot inside
                // it.
                if (expectedContentType == 10 || expectedContentType == 11) {
                    RecordingBindings recording = notchFeatureHelper.controller.scene.childSource;
                    if (recording != null) {
                        recording.slotFor(NativeNotificationProducer.featureForType(expectedContentType)).hideViews(false);
                        return;
                    }
                }
                // Type 20 is handled here whether or not the owner is idle, so it never reaches
                // the generic path.
                if (expectedContentType == 20) {
                    notchFeatureHelper.controller.scene.actionOwner.hideIfIdle(false);
                } else {
                    // For types 7, 8 and 9 with no clock source, the chain below matches none of
                    // them, so they also end in the generic producer path.
                    if (expectedContentType == 7 || expectedContentType == 8 || expectedContentType == 9) {
                        SpecialClockManager clock = notchFeatureHelper.controller.scene.clockSource;
                        if (clock != null) {
                            clock.expandedSlot(NativeNotificationProducer.featureForType(expectedContentType)).hidePage(false);
                            return;
                        }
                    }
                    if (expectedContentType == 1) {
                        ChargingAlertController chargingOwner = notchFeatureHelper.controller.scene.sourceOwner;
                        // Unlike the branches above, type 1 does not fall back: a null charging
                        // owner throws NullPointerException with this message.
                        Objects.requireNonNull(chargingOwner, "Actual charging owner");
                        ChargingAlertController.checkMainThread();
                        chargingOwner.alertPresenter.hideWindow(true);
                    } else if (expectedContentType == 2) {
                        notchFeatureHelper.controller.scene.stopwatchOwner.hideAlert(true);
                    } else if (expectedContentType == 6) {
                        notchFeatureHelper.controller.scene.weatherCard.dismiss(true);
                    } else if (expectedContentType == 5) {
                        notchFeatureHelper.controller.scene.musicScene.hide(true);
                    } else if (expectedContentType == 15) {
                        QuickViewController service = notchFeatureHelper.controller.scene.volumeSession;
                        // Records the preemption reason before collapsing the quick view.
                        service.owner.logEvent("notification-preemption");
                        service.setExpanded(false);
                    } else if (expectedContentType == 16) {
                        // Standby content types 16 and 21 are hidden by their layout type on the
                        // controller rather than through a scene owner.
                        notchFeatureHelper.controller.hideType(LayoutType.ANALOG_STANDBY);
                    } else if (expectedContentType == 21) {
                        notchFeatureHelper.controller.hideType(LayoutType.DIGITAL_STANDBY);
                    } else if (expectedContentType == 3) {
                        notchFeatureHelper.controller.pageOwner.close();
                    } else {
                        // Generic path for every remaining content type. The producer is resolved
                        // with a label naming the type, then checked for main thread and active
                        // state before anything is hidden.
                        NativeNotificationProducer notificationExiter = notchFeatureHelper.controller.requireOwner("d1.l im action ".concat(EnumNames.islandTypeNameOrNull(expectedContentType)));
                        notificationExiter.checkMainThreadAndActive();
                        // Acts only when the type's expanded slot has a view or is VISIBLE
                        // (visibility 0); otherwise the task ends without hiding anything.
                        if (notificationExiter.host.state.expandedSlot(NativeNotificationProducer.featureForType(expectedContentType)).view != null || notificationExiter.host.state.expandedSlot(NativeNotificationProducer.featureForType(expectedContentType)).visibility == 0) {
                            // Case labels are values returned by ResourceUtils.toZeroBased, not
                            // raw content types.
                            switch (ResourceUtils.toZeroBased(expectedContentType)) {
                                case 0: {
                                    ChargingAlertController chargingOwner = notificationExiter.host.sourceOwner;
                                    NativeNotificationProducer.requireOwner(chargingOwner, NativeNotificationProducer.featureForType(expectedContentType));
                                    ChargingAlertController.checkMainThread();
                                    chargingOwner.alertPresenter.hideWindow(true);
                                    return;
                                }
                                case 3:
                                    ((NotificationSession) notificationExiter.session).collapseNotif(false);
                                    return;
                                case 4: {
                                    MusicScene statusOwner = notificationExiter.host.musicScene;
                                    NativeNotificationProducer.requireOwner(statusOwner, NativeNotificationProducer.featureForType(expectedContentType));
                                    statusOwner.hide(true);
                                    return;
                                }
                                case 13: {
                                    BluetoothSession bluetoothOwner = notificationExiter.host.sceneOwner;
                                    NativeNotificationProducer.requireOwner(bluetoothOwner, NativeNotificationProducer.featureForType(expectedContentType));
                                    bluetoothOwner.hideBluetoothPage();
                                    return;
                                }
                                case 21: {
                                    MusicController noticeOwner = notificationExiter.host.screenOwner;
                                    NativeNotificationProducer.requireOwner(noticeOwner, NativeNotificationProducer.featureForType(expectedContentType));
                                    noticeOwner.slotFor(NativeNotificationProducer.featureForType(expectedContentType)).hide(true);
                                    return;
                                }
                                // Both mapped values run the tertiary Runnable of a call view
                                // created for this content type.
                                case 25:
                                case 28: {
                                    NativeCallSession owner = notificationExiter.host.callOwner;
                                    NativeNotificationProducer.requireOwner(owner, NativeNotificationProducer.featureForType(expectedContentType));
                                    ((Runnable) owner.createCallView(expectedContentType).tertiary).run();
                                    return;
                                }
                                // Both mapped values hide the call background with the flag set to
                                // true.
                                case 26:
                                case 27:
                                    notificationExiter.hideCallBackground(NativeNotificationProducer.featureForType(expectedContentType), true);
                                    return;
                                // Same owner and slot as mapped value 21, but hides with false
                                // instead of true.
                                case 22: {
                                    MusicController noticeOwner = notificationExiter.host.screenOwner;
                                    NativeNotificationProducer.requireOwner(noticeOwner, NativeNotificationProducer.featureForType(expectedContentType));
                                    noticeOwner.slotFor(NativeNotificationProducer.featureForType(expectedContentType)).hide(false);
                                    return;
                                }
                                // Mapped values without a dedicated case use the producer's own
                                // hide for the feature.
                                default:
                                    notificationExiter.hide(NativeNotificationProducer.featureForType(expectedContentType));
                                    return;
                            }
                        }
                    }
                }
                return;
            case 3:
                int index = this.value;
                Context context = (Context) this.target;
                // Each row lists candidate package names for one app, in the same order as names
                // and stores. Candidates are tried in order, and the first with a launch intent is
                // started.
                String[][] packages = {
                        {"com.larus.nova"},                                             // 豆包
                        {"com.deepseek.chat"},                                          // DeepSeek
                        {"com.aliyun.tongyi", "com.alibaba.tongyi", "ai.qwenlm.chat.android"},  // 千问
                        {"com.moonshot.kimichat"},                                      // Kimi
                        {"com.tencent.hunyuan.app.chat", "com.tencent.hunyuan", "com.tencent.hunyuan.chat"} // 腾讯元宝
                };
                String[] names = {"豆包", "DeepSeek", "千问", "Kimi", "元宝"};
                // Failures in the lookup or launch are swallowed so the store fallback below still
                // runs.
                try {
                    for (String p : packages[index]) {
                        Intent ti = context.getPackageManager().getLaunchIntentForPackage(p);
                        if (ti != null) {
                            // Starting an activity from a Context that is not an Activity requires
                            // FLAG_ACTIVITY_NEW_TASK.
                            context.startActivity(ti.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            return;
                        }
                    }
                } catch (Exception ignored) {}
                // Reached when no candidate package could be launched. Each entry is a market URI,
                // either a details page or a store search.
                String[] stores = {
                        "market://details?id=com.larus.nova",   // 豆包
                        "market://details?id=com.deepseek.chat", // DeepSeek
                        "market://search?q=%E5%8D%83%E9%97%AE&c=apps", // 千问
                        "market://details?id=com.moonshot.kimichat",   // Kimi
                        "market://search?q=%E8%85%BE%E8%AE%AF%E5%85%83%E5%AE%9D&c=apps" // 元宝
                };
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(stores[index])).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Exception ex) {
                    Toast.makeText(context, "请先安装" + names[index], Toast.LENGTH_SHORT).show();
                }
                return;
            case 4:
                QuickPermissionGate gate = (QuickPermissionGate) this.target;
                // value is the generation captured when this task was scheduled. The task does
                // nothing if the generation has changed, the gate is not cancelable, it already
                // finished, or the island cannot show.
                if (!gate.cancelable || this.value != gate.generation || gate.finished || !gate.canShowIsland()) {
                    return;
                }
                // State is cleared and finished is set before launching, so a second run with the
                // same generation stops at the finished check.
                gate.owner = null;
                Activity activity = (PermissionActivity) gate.page;
                QuickPermissionGate.clearPendingReturn(activity, (String) gate.pending);
                gate.finished = true;
                // The activity is finished only after the editor opens; if opening throws, it
                // stays open and the user sees a toast.
                try {
                    CookUtils.openQuickEditor(activity, null);
                    activity.finish();
                } catch (RuntimeException e) {
                    Log.e("CookQuickPermission", "Actual Quick return could not start", e);
                    Toast.makeText(activity, "功能暂时无法打开，请稍后重试", Toast.LENGTH_LONG).show();
                }
                return;
            case 5:
                DelayedRunnable3 runnable = (DelayedRunnable3) this.target;
                if (runnable.isPending()) {
                    // value picks the outcome while the runnable is pending. 2 finishes it. 1
                    // re-posts the target runnable, not this task, one second later on the
                    // manager's main handler. Any other value finishes it and asks the manager for
                    // the next entry, filtered to the ACTIVE state.
                    int count = this.value;
                    if (count == 2) {
                        runnable.finish();
                        return;
                    } else if (count == 1) {
                        runnable.manager.mainHandler.postDelayed(runnable, 1000L);
                        return;
                    } else {
                        runnable.finish();
                        VoipState[] states = new VoipState[]{VoipState.ACTIVE};
                        runnable.manager.notifyNext(runnable.payload, runnable.reservation, runnable.probeToken, runnable.filter, states, runnable.resources, 0, false);
                        return;
                    }
                }
                // A runnable that is no longer pending is simply finished.
                runnable.finish();
                return;
            case 6:
                ((NotifBorderColorController) this.target).applyTextColor(this.value);
                return;
            case 7:
                SideSheetBehavior behavior = (SideSheetBehavior) this.target;
                // The sheet settles to the state once its view is laid out.
                behavior.setState(this.value);
                return;
            default:
                int i = StandByScroller.defaultPage;
                // Any kind outside 0 to 7 treats target as a StandByScroller and scrolls to page
                // value.
                StandByScroller standByScroller = (StandByScroller) this.target;
                standByScroller.scrollToPage(this.value);
                return;
        }
    }
}
