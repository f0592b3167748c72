/*
 * Routes clicks from many screens through one View.OnClickListener. The action number fixed at
 * construction picks a switch branch, and that branch casts target to the type it expects, so a
 * mismatched pair fails with ClassCastException only when the view is clicked. Many branches just
 * finish or back out of an activity, dismiss a dialog or forward the click. The longer ones
 * (Bluetooth toggle, charging popup, music island, feedback submit, stable mode, live alerts demo)
 * first check that their owner is still open and current. Some also keep pending jobs in fields of
 * the target so that a later click can cancel them.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.roundcornerprogressbar.IconRoundCornerProgressBar;
import com.zentenix.notchscreenview.activity.BluetoothActivity;
import com.zentenix.notchscreenview.activity.CallActivity;
import com.zentenix.notchscreenview.activity.DisplayActivity;
import com.zentenix.notchscreenview.activity.LiveAlertsActivity;
import com.zentenix.notchscreenview.activity.MusicActivity;
import com.zentenix.notchscreenview.activity.NotchByAppColorActivity;
import com.zentenix.notchscreenview.activity.WeatherActivity;
import com.zentenix.notchscreenview.service.MyAccesibilityService;
import com.telrevia.cook.R;
import com.telrevia.cook.feature.home.MainActivity;

import cook.navigation.CookQuickControlsActivity;
import cook.navigation.CookXiaomiLabActivity;
import cook.xiaomi.CookXiaomiOnlyRow;

import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLongArray;

public final class ClickDispatcher5 implements View.OnClickListener {
    /**
     * Chooses the branch in onClick. Values 0 to 28 have their own case, and any other value goes
     * to the default branch.
     */
    public final int action;
    /**
     * Object the chosen branch acts on; its required type depends on action. For example, action 8
     * needs a String, which becomes the toast text.
     */
    public final Object target;

    public ClickDispatcher5(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    /**
     * No branch falls through into the next. The clicked view is read only by actions 7, 8 and 9.
     */
    @Override
    public final void onClick(View view) {
        switch (action) {
            // Actions 0, 2, 21, 26 and 27 finish their activity. Actions 15, 18 and 24 and the
            // default branch call onBackPressed instead.
            case 0: {
                final int resultCode = BluetoothActivity.DEFAULT_STATE;
                ((BluetoothActivity) target).finish();
                return;
            }
            case 1: {
                BrandIconPicker lcdPickerActivity = (BrandIconPicker) target;
                // A picker already marked closed ignores the click.
                if (lcdPickerActivity.closed) {
                    return;
                }
                // The listener's first and third entries are cast to Activity and FrameLayout for
                // popPageOrFinish. With no listener, the picker is simply closed.
                AuthorityNode ladLcdEntry = lcdPickerActivity.listener;
                if (ladLcdEntry != null) {
                    try {
                        PageManager.popPageOrFinish((Activity) ladLcdEntry.first, (FrameLayout) ladLcdEntry.third);
                    } catch (Throwable t) {
                        // close() also runs when popPageOrFinish throws, before the throwable is
                        // rethrown, so the picker ends up closed on both paths.
                        lcdPickerActivity.close();
                        throw t;
                    }
                }
                lcdPickerActivity.close();
                return;
            }
            case 2: {
                final int resultCode = CallActivity.DEFAULT_STATE;
                ((CallActivity) target).finish();
                return;
            }
            case 3: {
                // The text is cleared in place through its Editable. onInputCleared runs whenever
                // an input view exists, even if getText() returned null.
                final Animator2 b = (Animator2) target;
                EditText input = b.input;
                if (input != null) {
                    Editable text = input.getText();
                    if (text != null) {
                        text.clear();
                    }
                    b.onInputCleared();
                }
                return;
            }
            case 4: {
                BluetoothSwitchBinder i = (BluetoothSwitchBinder) target;
                // The click ends before any state is read if the binder is closed, the listener or
                // binding is missing, or the root is null or detached from its window.
                if (i.closed || i.listener == null || i.binding == null) {
                    return;
                }
                View root = i.root;
                if (root == null || !root.isAttachedToWindow()) {
                    return;
                }
                AnimState bluetoothIcons = i.binding;
                final boolean iconsEnabled = bluetoothIcons.first;
                final BluetoothPermissionController controller = i.listener.controller;
                // Both the liveness check and AppHolder.ensurePermission must pass. If any
                // required permission is still missing, the click clears resumePending and
                // requests permissions instead of toggling.
                if (controller.isAlive() && AppHolder.ensurePermission(controller.activity)) {
                    if (!CookPagePermissions2.hasAllPermissions(controller.activity, BluetoothPermissionController.requiredPermissions())) {
                        controller.resumePending = false;
                        controller.requestPermissions();
                    } else {
                        // The new value is the inverse of what RenderHelper currently reports; for
                        // example, shown true gives show false. It is kept in stayEnabled and
                        // written under key_show_bluetooth.
                        final boolean show = !RenderHelper.isBluetoothShown(controller.activity);
                        controller.stayEnabled = show;
                        final Activity activity = controller.activity;
                        try {
                            // A null preferences object skips the write, and any exception from
                            // the write is swallowed, so the state below is rebuilt either way.
                            SharedPreferences pref = CompatHelper.getTimePrefs(activity);
                            if (pref != null) {
                                pref.edit().putBoolean("key_show_bluetooth", show).apply();
                            }
                        } catch (Exception ignored) {
                        }

                        // The rebuilt state is bound to the controller's statusReporter binder,
                        // which need not be the binder that was clicked.
                        final BluetoothSwitchBinder permissionResult = controller.statusReporter;
                        AnimState state = controller.buildState();
                        permissionResult.bind(state);
                    }
                }
                return;
            }

            case 5: {
                NotchBinder d = (NotchBinder) target;
                // None of these early returns (closed binder, no state, no host image, inactive
                // observer) touches the observer's fields. The main-thread assertion comes before
                // the observer is queried.
                if (d.closed) {
                    return;
                }
                BillingPrefs a = (BillingPrefs) d.state;
                if (a == null) {
                    return;
                }
                ImageView entry = (ImageView) d.host;
                if (entry == null) {
                    return;
                }
                final ChargingSettingObserver observer = (ChargingSettingObserver) d.helper;
                ChargingSettingObserver.assertMainThread();
                if (!observer.isActive()) {
                    return;
                }
                final BillingPrefs store = observer.store;
                // old is the popup setting before the click. A pending job from an earlier click
                // is detached from the observer first and then cancelled, and hadPendingTask
                // records that one existed.
                final boolean old = store.isSmallPopupEnabled();
                CallbackJob pendingTask = observer.pendingTask;
                final boolean hadPendingTask = pendingTask != null;
                observer.pendingTask = null;
                if (pendingTask != null) {
                    pendingTask.cancel();
                }
                // version rises on every click that gets this far, whichever path follows.
                observer.version++;
                SettingsHelper.recordEvent(1);

                final boolean canUseSystemStore = SettingsHelper.hasStore();
                // When old is true and a system store is available, the popup is switched off at
                // once with setEnabled(false). Every other case goes through a CallbackJob built
                // with old.
                if (old && canUseSystemStore) {
                    observer.setEnabled(false);
                } else {
                    final Activity activity = (Activity) observer.activityRef.get();
                    final CallbackJob phase = new CallbackJob(observer, old);
                    // The job is stored as pendingTask before any of the exits below, so the next
                    // click finds it and cancels it.
                    observer.pendingTask = phase;
                    // With a system store and a job that already reports ready, nothing is posted.
                    if (canUseSystemStore && phase.isReady()) {
                        return;
                    }
                    // If this click replaced a pending job, the new job is cancelled at once and
                    // refreshAction runs instead of scheduling.
                    if (hadPendingTask) {
                        phase.cancel();
                        observer.refreshAction.run();
                    } else if (!phase.hasDeadline()) {
                        // A job without a deadline is cancelled and never posted.
                        phase.cancel();
                    } else {
                        final Handler handler = observer.mainHandler;
                        // Time left until the job's deadline on the elapsedRealtime clock, clamped
                        // to at least 1 ms. For example, a deadline 300 ms ahead gives 300, and
                        // one already 50 ms past gives 1.
                        final long delay = Math.max(1L, phase.deadline
                                - SystemClock.elapsedRealtime());
                        // postDelayed returns false when the handler's queue does not accept the
                        // message. That case becomes an IllegalStateException instead of leaving
                        // an unposted job in pendingTask.
                        if (!handler.postDelayed(phase.runnable, delay)) {
                            throw new IllegalStateException("Charging setting deadline rejected");
                        }
                        // start() runs only for a job that is not already ready, after its
                        // runnable has been posted.
                        if (!phase.isReady()) {
                            phase.start();
                        }
                    }
                }
                return;
            }
            // Action 6 dismisses the dialog held by the DisablePopups target.
            case 6:
                ((DisablePopups) target).dialog.dismiss();
                return;
            case 7: {
                CookSettingsController controller = (CookSettingsController) target;
                // The same clicked view is forwarded to the pending GlassStyleClickListener only
                // when the controller reports support; otherwise the click is dropped.
                if (controller.isSupported()) {
                    ((GlassStyleClickListener) controller.pending).onClick(view);
                }
                return;
            }
            case 8:
                // The toast uses the clicked view's context, so no activity reference is needed.
                Toast.makeText(view.getContext(), (String) target, Toast.LENGTH_SHORT).show();
                return;
            case 9: {
                MusicScene musicAction = (MusicScene) target;
                // The main-thread check runs before any scene state is read.
                MusicScene.checkMainThread();
                // The click continues only on the scene's current roundedMusicBack view, while the
                // action is active and the view is attached and shown. A click on an older or
                // hidden view does nothing.
                if (view != musicAction.scene.views.roundedMusicBack
                        || !musicAction.isActive()
                        || !view.isAttachedToWindow()
                        || !view.isShown()) {
                    return;
                }
                // The resident service, the island preference and isModeAllowed(false) must all
                // hold. Otherwise the click returns without touching any task.
                if (!musicAction.scene.config.isResidentServiceInstalled()
                        || !musicAction.scene.prefs.isIslandEnabled()
                        || !musicAction.scene.config.isModeAllowed(false)) {
                    return;
                }
                // A scroller without an interaction host is treated as a setup error and throws
                // instead of being skipped.
                if (musicAction.scene.views.smallScroller.interactionHost == null) {
                    throw new IllegalStateException(
                            "Resident scroller requires an InteractionHost");
                }
                ((DelayedRunnable) ((NotifController) musicAction.scene.views.smallScroller.interactionHost).target).run();
                // Drop any tasks still pending from an earlier click.
                if (musicAction.scheduledTask != null) musicAction.scheduledTask.cancel();
                musicAction.scheduledTask = null;
                if (musicAction.shiftTask != null) musicAction.shiftTask.cancel();
                musicAction.shiftTask = null;
                // The token and pager generation taken here form the snapshot that the check, the
                // callback and the comparisons below use to spot a newer click or a page change.
                final long scheduledToken = musicAction.token;
                final long scheduledGeneration = musicAction.scene.pagerOwner.generation;
                // A one-element array lets MusicClickCallback set a cancel flag that this method
                // reads back after post().
                final boolean[] canceled = new boolean[]{false};

                final ValidityCheckTask check =
                        new ValidityCheckTask(
                                musicAction,
                                scheduledToken,
                                scheduledGeneration,
                                0);
                final MusicClickCallback callback =
                        new MusicClickCallback(musicAction, canceled, scheduledToken,
                                scheduledGeneration, view);
                musicAction.scene.checkService();
                final MusicIslandController nativeState =
                        musicAction.scene.musicSession;
                MusicIslandController.ensureMainThread();
                // The new BindingHost wraps the music session together with the validity check and
                // the callback. It is started and then given an ActionTask4 of kind 1.
                final BindingHost scheduledTask =
                        new BindingHost(nativeState,
                                null,
                                check,
                                callback,
                                true);
                scheduledTask.start();
                scheduledTask.post(
                        new ActionTask4(1, scheduledTask, nativeState));
                // If a cancel was flagged during start or post, or the action went inactive
                // meanwhile, the task is left unrecorded.
                if (canceled[0] || !musicAction.isActive()) {
                    return;
                }
                // Keep the task only if no newer click or page change happened meanwhile.
                if (scheduledToken != musicAction.token
                        || scheduledGeneration != musicAction.scene.pagerOwner.generation) {
                    return;
                }
                // shiftTask is set before the session check, so even a task cancelled just below
                // is still the one the next click cancels first.
                musicAction.shiftTask = scheduledTask;
                final MusicInputSession session = musicAction.scene.pagerOwner;
                MusicInputSession.requireMainThread();
                // The session must be open, on the captured generation and still holding this same
                // view. Otherwise the task is cancelled here.
                if (session.closed
                        || scheduledGeneration != session.generation
                        || view != session.authority.views.roundedMusicBack) {
                    scheduledTask.cancel();
                    return;
                }
                // On success the task is held both as shiftTask and as the session's
                // pendingHandle.
                session.pendingHandle = scheduledTask;
                return;
            }
            case 10: {
                final FeedbackForm feedbackForm = (FeedbackForm) target;
                final Activity activity = feedbackForm.activity;
                // A finishing or destroyed activity ignores the click, so no toast or submission
                // is tied to it.
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                // A missing steps field or a null text counts as empty steps and fails the length
                // check below.
                final String steps = feedbackForm.stepsInput != null && feedbackForm.stepsInput.getText() != null ? feedbackForm.stepsInput.getText().toString() : "";
                final int selectedIndex = feedbackForm.selectedIndex;
                // A negative selectedIndex means no module is chosen, and that message takes
                // priority over the steps message.
                if (selectedIndex < 0) {
                    Toast.makeText(activity, R.string.cook_feedback_need_module, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Steps must be at least 5 characters after trimming; for example, "  abc  " trims
                // to 3 and is rejected.
                if (selectedIndex < 0 || steps == null || steps.trim().length() < 5) {
                    Toast.makeText(activity, R.string.cook_feedback_need_steps, Toast.LENGTH_SHORT).show();
                    return;
                }
                final String moduleName = feedbackForm.moduleNames[feedbackForm.selectedIndex];
                final String description = feedbackForm.noteInput != null && feedbackForm.noteInput.getText() != null ? feedbackForm.noteInput.getText().toString() : "";
                final String normalizedDescription = description == null ? "" : description.trim();
                // The report joins three labelled sections on separate lines: the module, the
                // trimmed steps and the trimmed description. A fixed placeholder is used when the
                // description is blank.
                final String title = "【模块】" + moduleName.trim() + "\n【复现步骤】" + steps.trim() + "\n【问题描述】" + (normalizedDescription.isEmpty() ? "未填写" : normalizedDescription);
                // The 2000-character limit counts the whole composed text, labels and module name
                // included, not just what the user typed.
                if (title.length() > 2000) {
                    Toast.makeText(activity, "复现步骤和问题描述合计不能超过2000字", Toast.LENGTH_SHORT).show();
                    return;
                }
                // initialized is static, so it guards submission across every form. Only the click
                // whose compareAndSet flips it from false to true submits; clicks while it is true
                // get a busy toast.
                if (!FeedbackForm.initialized.compareAndSet(false, true)) {
                    Toast.makeText(activity, "正在提交，请稍候", Toast.LENGTH_SHORT).show();
                    return;
                }
                final Context appContext = activity.getApplicationContext();
                // The button is disabled before the work is queued. DispatchTask5 receives the
                // composed text, the application context and the activity.
                feedbackForm.submitButton.setEnabled(false);
                FeedbackForm.backgroundExecutor.execute(new DispatchTask5(feedbackForm, appContext, title, activity));
                return;
            }
            case 11:
                // Calls popPage on the activity reached through the transition's owner host.
                PageManager.popPage((Activity) ((PageTransition) target).owner.host);
                return;
            case 12: {
                FpsPicker loader = (FpsPicker) target;
                if (loader.closed) {
                    return;
                }
                // With stable mode off, the click turns it on at once. With it on, turning it off
                // goes through a confirmation dialog.
                if (!ViewEffectUtils.stableMode) {
                    Activity activity = loader.activity;
                    if (activity != null) {
                        // The flag and preference are set, and the toast shown, only when an
                        // activity exists, but refreshLabels runs either way.
                        ViewEffectUtils.init(activity);
                        ViewEffectUtils.stableMode = true;
                        StringFormatter.putPref(ViewEffectUtils.prefs, "stable_mode", true);
                    }
                    // A running accessibility service, if there is one, gets onScreenChanged with
                    // true whether or not an activity was found.
                    AccessibilityService service = AppHolder.getService();
                    if (service != null) {
                        NotchOrientation.onScreenChanged(service, true);
                    }
                    loader.refreshLabels();
                    if (activity != null) {
                        Toast.makeText(activity, "已打开稳定模式，液态玻璃和系统模糊暂时停用", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // This branch changes no state itself. What follows is left to the dialog's
                    // two actions: a DispatchRunnable2 of kind 3 on the loader and a
                    // SessionOptions of 4.
                    new CookNoticeDialog((View) loader.host).showConfirmDialog(
                            "关闭稳定模式？",
                            "液态玻璃、系统模糊等效果会恢复。\n如果之前出现过卡顿或屏幕点不动，\n建议保持打开。",
                            "保持打开",
                            "关闭",
                            new DispatchRunnable2(loader, 3),
                            new SessionOptions(4));
                }
                return;
            }
            case 13: {
                final MainActivity h = (MainActivity) target;
                final WeakReference weakReference = PaymentDialog.currentDialog;
                // Lifetime members open the support page; anyone else gets the VIP dialog with
                // code 3 and a null third argument.
                if (AvatarCache.isLifetimeMember(h)) {
                    PageManager.openPage(h, "account.support_author");
                } else {
                    PaymentDialog.showVipDialog(h, 3, null);
                }
                return;
            }
            case 14: {
                final LiveAlertsSession session = (LiveAlertsSession) target;
                Activity activity = (Activity) session.activity;
                // The session must be active and its activity ready for live alerts. Readiness is
                // checked again below, after the guard is built.
                if (!session.active || !ActivityPolicy.isLiveAlertsReady(activity)) {
                    return;
                }
                final AtomicLongArray counters = SettingsHelper.counters;
                final long commitToken = EditorCommit.COMMIT_COUNTER.get();
                CancelableDeadline job = null;
                try {
                    final ActivityGuard guard = new ActivityGuard(session, activity, commitToken, 1);
                    final MyAccesibilityService instance = MyAccesibilityService.instance;
                    // The thread check sits inside the try, and IllegalStateException is a
                    // RuntimeException. Off the main thread, it therefore ends in the log entry
                    // and toast below rather than escaping.
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        throw new IllegalStateException("Live Alerts demo requires Main");
                    }
                    // The demo runs only if the guard passes, the activity is still ready and an
                    // active service has a window owner. Otherwise job stays null and
                    // session.demoJob is left as it was.
                    if (guard.getAsBoolean() && ActivityPolicy.isLiveAlertsReady(activity)) {
                        final MyAccesibilityService service = MyAccesibilityService.activeInstance();
                        final NativeWindowOwner windowOwner = service == null ? null : service.nativeWindows;
                        if (windowOwner != null) {
                            job = windowOwner.runLiveAlertsDemo(
                                    false,
                                    new ConditionSupplier2(service, windowOwner, guard, activity, 3));
                        }
                    }
                    // The new job is stored before the previous one is cancelled, so
                    // session.demoJob never points at a job this branch has cancelled.
                    if (job != null) {
                        final CancelableDeadline previous = session.demoJob;
                        session.demoJob = job;
                        if (previous != null) {
                            previous.cancel();
                        }
                    }
                } catch (RuntimeException demoFailure) {
                    // Any runtime failure in the try is logged and reported with a short toast. If
                    // the failure happens before the swap, session.demoJob is unchanged.
                    Log.e("CookLiveAlertsSession",
                            "Live Alerts native demo invocation failed; charging=false",
                            demoFailure);
                    Toast.makeText(activity, "演示暂时无法显示", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 15: {
                final int resultCode = CookQuickControlsActivity.INITIAL_STATE;
                ((CookQuickControlsActivity) target).onBackPressed();
                return;
            }
            case 16: {
                SingleNotifPresenter presenter = (SingleNotifPresenter) target;
                // Clicks the presenter's button with id linSingleNotifClicker.
                presenter.clickButton(R.id.linSingleNotifClicker);
                return;
            }
            case 17: {
                MotionHost callback = (MotionHost) target;
                TorchController torch = callback.torch;
                if (torch.isFlashAvailable()) {
                    // sequence gets the wall-clock time on every click while flash is available.
                    // turnOn needs at least 1200 ms of elapsedRealtime since the shortcut owner
                    // was last shown; for example, a click 900 ms after showing updates sequence
                    // but does not call turnOn.
                    torch.sequence = System.currentTimeMillis();
                    final long delta = SystemClock.elapsedRealtime() - torch.host.shortcutOwner.lastShownAt;
                    if (delta >= 1200L) {
                        torch.turnOn();
                    }
                }
                return;
            }
            case 18: {
                final int resultCode = CookXiaomiLabActivity.NO_FLAG;
                ((CookXiaomiLabActivity) target).onBackPressed();
                return;
            }
            case 19: {
                final int resultCode = CookXiaomiOnlyRow.DEFAULT_RESULT;
                // The row's context is resolved to an activity, which opens the named page. If no
                // activity is found, the click does nothing.
                final Activity activity = SiriSettings.findActivity(((CookXiaomiOnlyRow) target).getContext());
                if (activity != null) {
                    PageManager.openPage(activity, "xiaomi.personalization");
                }
                return;
            }
            case 20: {
                final IslandSettingsPanel panel = (IslandSettingsPanel) target;
                // The panel acts only while dialogs are allowed and it is open.
                if (panel.dialogAllowed && !panel.closed) {
                    final NotificationModel model = panel.currentModel;
                    final boolean hidingEnabled = model.masterEnabled;
                    final IslandHider e = panel.listener;
                    // Enabling applies at once if the hider allows changes: it stores enabled=true
                    // and pushes the state. Disabling goes through a confirmation that uses a
                    // TaskRunnable2 of kind 19 and an ActionRunner on the hider.
                    if (!hidingEnabled) {
                        if (e.canModify()) {
                            NotchUtils.getHiddenPrefs(e.activity).edit().putBoolean("enabled", true).apply();
                            e.pushState();
                        }
                    } else {
                        final TaskRunnable2 bChanging = new TaskRunnable2(panel, 19);
                        // requireNonNull makes a missing hider fail before the dialog is shown
                        // rather than later, inside its action.
                        Objects.requireNonNull(e);
                        panel.showConfirm("关闭隐藏系统超级岛？", "关闭后会尝试恢复本页保存的全部隐藏项目；恢复失败的项目会继续保留，避免丢失。", "关闭并恢复", bChanging, new ActionRunner(e, 3));
                    }
                    return;
                }
                return;
            }
            case 21: {
                final int resultCode = DisplayActivity.DEFAULT_STATE;
                ((DisplayActivity) target).finish();
                return;
            }
            case 22: {
                HapticUtil haptics = (HapticUtil) target;
                haptics.onTap();
                return;
            }
            case 23: {
                IconRoundCornerProgressBar progressBar = (IconRoundCornerProgressBar) target;
                // The library's icon click: its own listener on the icon view reports onIconClick.
                progressBar.findViewById(com.akexorcist.roundcornerprogressbar.R.id.iv_progress_icon).performClick();
                return;
            }
            case 24: {
                final int resultCode = LiveAlertsActivity.DEFAULT_STATE;
                ((LiveAlertsActivity) target).onBackPressed();
                return;
            }
            case 25: {
                ExitHandler handler = (ExitHandler) target;
                handler.dismiss();
                return;
            }
            case 26: {
                final int resultCode = MusicActivity.DEFAULT_STATE;
                ((MusicActivity) target).finish();
                return;
            }
            case 27: {
                final int resultCode = NotchByAppColorActivity.DEFAULT_STATE;
                ((NotchByAppColorActivity) target).finish();
                return;
            }
            case 28: {
                // Toggles masking: a PasswordTransformationMethod is removed, and any other
                // method, none included, is replaced by the password one.
                final PasswordToggleEndIconDelegate passwordToggle = (PasswordToggleEndIconDelegate) target;
                final TextView editText = passwordToggle.editText;
                if (editText != null) {
                    // The selection end is read before the swap and restored after it, because
                    // changing the transformation can move the cursor. A value of -1, meaning no
                    // selection, is not restored.
                    int selectionEnd = editText.getSelectionEnd();
                    if (passwordToggle.editText != null
                            && (passwordToggle.editText.getTransformationMethod()
                            instanceof PasswordTransformationMethod)) {
                        passwordToggle.editText.setTransformationMethod(null);
                    } else {
                        passwordToggle.editText.setTransformationMethod(
                                PasswordTransformationMethod.getInstance());
                    }
                    if (selectionEnd >= 0) {
                        passwordToggle.editText.setSelection(selectionEnd);
                    }
                    // The icon is refreshed after the swap so that it matches the new masking
                    // state.
                    passwordToggle.refreshIconState();
                }
                return;
            }
            // Any action without a case, such as 29 or -1, lands here and treats target as a
            // WeatherActivity.
            default: {
                final int resultCode = WeatherActivity.NO_RETURN_CODE;
                ((WeatherActivity) target).onBackPressed();
            }
        }
    }
}
