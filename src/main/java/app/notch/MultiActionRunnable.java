/*
 * Runs one of thirteen deferred actions selected by kind, so a single Runnable type can carry many
 * unrelated jobs. Each case casts target and arg to the types it expects and reads flag as its own
 * switch, so the kind and the objects passed must agree. The actions page back through a pager,
 * finish a feedback submission and reset the notch island after swipes. Others decide on record
 * rotation from recent media activity, take a short wake lock, or start generation-guarded
 * requests whose handles are kept only while still current.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.PowerManager;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.telrevia.cook.R;

import java.util.concurrent.CancellationException;

public final class MultiActionRunnable implements Runnable {
    /**
     * kind selects the branch in run; target and arg are cast there to the types that branch
     * expects, so a mismatched pair throws ClassCastException when run.
     */
    public final int kind;
    public final Object target;
    public final Object arg;
    public final boolean flag;

    public MultiActionRunnable(Object target, boolean flag, Object arg, int kind) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
        this.arg = arg;
    }

    /**
     * Sets the same fields as the other constructor; the two signatures differ only in whether
     * flag comes before or after arg.
     */
    public MultiActionRunnable(Object target, Object arg, boolean flag, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
        this.flag = flag;
    }

    /**
     * Always builds the weather branch (kind 12, reached through default); the context argument is
     * not kept.
     */
    public MultiActionRunnable(SmallWeatherController scope, Context context, ScopedContinuation continuation, boolean flag){
        kind = 12;
        target = scope;
        arg = continuation;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // Steps the pager back one page with animation. On the first page, flag chooses
                // between running the route's pending runnable, unless the route is released, and
                // forwarding a back press to the activity in arg.
                ViewPager2 viewPager = (ViewPager2) ((FeatureRoute) target).target;
                int currentItem = viewPager.getCurrentItem();
                if (currentItem > 0) {
                    viewPager.setCurrentItem(currentItem - 1, true);
                } else if (flag) {
                    if (!((FeatureRoute) target).released) {
                        ((Runnable) ((FeatureRoute) target).pending).run();
                    }
                } else {
                    ((Activity) arg).onBackPressed();
                }
                return;
            case 1:
                // Without flag, the host's expanded visibility for the slider slot is set to 0
                // first; in both cases a StateRunnable built with 2 is posted on the layout in arg
                // with no delay.
                if (!flag) {
                    Defaults slider = (Defaults) ((IslandPresentation) target).host.slider;
                    ((NativeWindowOwner) ((IslandPresentation) target).host.host).visibilityOwner.setExpandedVisibility(slider.slot, 0);
                } else {
                    ((IslandPresentation) target).getClass();
                }
                StateRunnable stateRunnable = new StateRunnable((IslandPresentation) target, 2);
                ((IslandPresentation) target).postDelayedGuarded((RelativeLayout) arg, 0L, stateRunnable);
                return;
            case 2:
                ((FeedbackForm) target).getClass();
                // The static initialized flag is cleared on every result, even when the form has
                // moved to another activity or the activity is gone.
                FeedbackForm.initialized.set(false);
                // UI changes happen only if the form still belongs to the activity in arg and that
                // activity is alive. flag marks success, which resets the selection and both
                // inputs before the success toast; failure keeps the inputs and shows the retry
                // toast.
                if (((FeedbackForm) target).activity == arg && !((Activity) arg).isFinishing() && !((Activity) arg).isDestroyed()) {
                    ((FeedbackForm) target).submitButton.setEnabled(true);
                    if (flag) {
                        ((FeedbackForm) target).selectedIndex = -1;
                        ((FeedbackForm) target).updateModuleStyles();
                        ((FeedbackForm) target).stepsInput.setText("");
                        ((FeedbackForm) target).noteInput.setText("");
                        Toast.makeText((Activity) arg, "提交成功，感谢您的反馈", Toast.LENGTH_LONG).show();
                        return;
                    }
                    Toast.makeText((Activity) arg, "提交失败，请检查网络后重试", Toast.LENGTH_LONG).show();
                }
                return;
            case 3:
                // Without flag, rotation stops and the service task finishes; with flag, the
                // decision depends on how recent the last media event is.
                if (!flag) {
                    ((RoundNotifPresenter) target).stopRotation(false);
                    ((RoundNotifPresenter) target).finishTask((ServiceTask) arg);
                } else {
                    ((RoundNotifPresenter) target).getClass();
                    long nowTime = System.currentTimeMillis();
                    ((RoundNotifPresenter) target).sessionHost.owner.touchOwner.refresh();
                    // Within 1200 ms of the last media event, the checks below decide; older
                    // events only start rotation when the audio manager reports active music.
                    if (nowTime - MediaSessionTracker.lastEventTime < 1200L) {
                        // Music disabled in preferences ends the task without rotating.
                        if (!((SharedPreferences) ((RoundNotifPresenter) target).preferences.primary).getBoolean("isMusicEnabled", true)) {
                            ((RoundNotifPresenter) target).finishTask((ServiceTask) arg);
                            return;
                        }
                        // A playback state other than 3, together with no active music in the
                        // audio manager, also ends the task without rotating.
                        if (((RoundNotifPresenter) target).sessionHost.owner.touchOwner.getPlaybackState() != 3) {
                            MediaSessionTracker2 tracker = ((RoundNotifPresenter) target).controller;
                            tracker.checkOwnership();
                            if (!tracker.audioManager.isMusicActive()) {
                                ((RoundNotifPresenter) target).finishTask((ServiceTask) arg);
                                return;
                            }
                        }
                        ((RoundNotifPresenter) target).sessionHost.getClass();
                        // With a current label and an active scene, rotation starts and the task
                        // finishes at once.
                        if (NativeScene.currentLabel != null) {
                            ((RoundNotifPresenter) target).sessionHost.getClass();
                            if (NativeScene.active) {
                                ((RoundNotifPresenter) target).startRotation(false, new FlagSupplier(0));
                                ((RoundNotifPresenter) target).finishTask((ServiceTask) arg);
                                return;
                            }
                        }
                        ((RoundNotifPresenter) target).sessionHost.getClass();
                        // With no label but an active scene, secondary work is created and handed
                        // to the service task instead of finishing it here.
                        if (NativeScene.currentLabel == null) {
                            ((RoundNotifPresenter) target).sessionHost.getClass();
                            if (NativeScene.active) {
                                MediaSessionTracker2 tracker = ((ServiceTask) arg).scheduler.controller;
                                ErrorDispatcher dispatcher = new ErrorDispatcher((ServiceTask) arg, 7);
                                RetrieverTask work = tracker.createSecondaryWork(new FlagSupplier(1), dispatcher);
                                // Under the task's lock, the work is stored only while the task is
                                // alive and not done; a task that is no longer alive gets the new
                                // work cancelled so it does not run unowned.
                                synchronized ((ServiceTask)arg) {
                                    if (((ServiceTask)arg).alive.get() && !((ServiceTask)arg).done) {
                                        ((ServiceTask)arg).task = work;
                                    } else if (!((ServiceTask)arg).alive.get()) {
                                        work.cancel();
                                    }
                                }
                                return;
                            }
                        }
                        ((RoundNotifPresenter) target).finishTask((ServiceTask) arg);
                    } else {
                        AudioManager AudioManager = ((RoundNotifPresenter) target).sessionHost.owner.audioManager;
                        // The audio manager may be null, in which case the task finishes without
                        // rotation.
                        if (AudioManager != null && AudioManager.isMusicActive()) {
                            ((RoundNotifPresenter) target).startRotation(false, new FlagSupplier(0));
                        }
                        ((RoundNotifPresenter) target).finishTask((ServiceTask) arg);
                    }
                }
                return;
            case 4:
                ((MediaSessionTracker2) target).finishWork((RetrieverTask) arg, flag, false);
                return;
            case 5:
                // A retired owner fails the request with a CancellationException; otherwise
                // nothing happens unless the request has a callback.
                NotificationPlatform owner = ((WakeRequest) target).owner;
                if (!owner.isActive()) {
                    ((WakeRequest) target).fail(new CancellationException("Native session retired"));
                } else if (((WakeRequest) target).callback != null) {
                    // arg carries the outcome: null means success, and fail is then called with
                    // that null after the optional wake.
                    Exception error = (Exception) arg;
                    if (error == null) {
                        // The PowerManager is looked up once from the source context and cached on
                        // the owner; if it is unavailable, no wake lock is taken.
                        if (owner.powerManager == null) {
                            Context context = owner.sessionSettings.source.getContext();
                            Object systemService = context != null ? context.getSystemService("power") : null;
                            PowerManager powerManager = systemService instanceof PowerManager ? (PowerManager) systemService : null;
                            owner.powerManager = powerManager;
                        }
                        // Only a call without flag wakes the screen.
                        if (owner.powerManager != null && !flag) {
                            try {
                                PowerManager.WakeLock wl = owner.wakeLock;
                                // A lock that is still held is released before being replaced, so
                                // at most one lock from this path is held at a time.
                                if (wl != null && wl.isHeld()) {
                                    owner.wakeLock.release();
                                }
                                owner.wakeLock = owner.powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "zenteNix:UserClickWakeLock");
                                // The 5000 ms timeout releases the lock by itself, even if nothing
                                // else does.
                                owner.wakeLock.acquire(5000L);
                            } catch (Exception e) {
                                // wake failure is non-fatal
                            }
                        }
                    }
                    ((WakeRequest) target).fail(error);
                }
                return;
            case 6: {
                ((SwipeDismissHandler) target).getClass();
                // Undoes the swipe offset on the view in arg, then restores the preview to the
                // geometry's size and rewinds the panel animation. It then refreshes the island
                // and music before fixing the notch position.
                View view = (RelativeLayout) arg;
                view.setTranslationX(0);
                view.setTranslationY(0);
                NativeNotificationProducer producer = ((SwipeDismissHandler) target).owner;
                View contentView = producer.getNotificationPanel().previewLayout;
                NotificationSession host = (NotificationSession) producer.session;
                NativeScene scene = producer.host;
                AccessibilityService currentService = scene.service;
                if (contentView != null) {
                    ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
                    IslandAnimationController animController = host.getAnimationController();
                    layoutParams.width = animController.geometry.computeDensityAdjusted();
                    layoutParams.height = host.getAnimationController().getImageHeight(currentService);
                    contentView.setLayoutParams(layoutParams);
                }
                MotionLayout motionLayout = producer.getNotificationPanel().motionLayout;
                // Only a panel away from its start state is reset, by reselecting the start-to-end
                // transition and setting progress to 0.
                if (motionLayout != null && motionLayout.getCurrentState() != R.id.start) {
                    motionLayout.setTransition(R.id.start, R.id.end);
                    scene.shortcutOwner.getClass();
                    motionLayout.setProgress(0f);
                }
                host.collapseNotif(flag);
                scene.layoutOwner.refreshIsland(false);
                scene.restartMusic();
                host.getAnimationController().refreshNotchPosition();
                return;
            }
            case 7: {
                ((NotchTouchHandler) target).animatingViews.remove(arg);
                String safeKey = null;
                if (((NotchTouchHandler) target).notchController != null && ((NotchTouchHandler) target).notchController.host.isBound()) {
                    // Only the popup root is handled; any other view returns right after its
                    // removal.
                    if (((NotchTouchHandler) target).popupHost.rootLayout == arg) {
                        // The notification key is captured only for a flag swipe, before the
                        // refresh calls below, and is used at the end to dismiss that
                        // notification.
                        if (flag) {
                            NotificationItem currentNotif = ((NotchTouchHandler) target).notchController.host.notifState.currentItem;
                            if (currentNotif != null) {
                                StatusBarNotification sbn = currentNotif.notification;
                                if (sbn != null) {
                                    safeKey = sbn.getKey();
                                }
                            }
                        }
                    } else {
                        return;
                    }
                    if (flag) {
                        ((View)arg).setTranslationX(0f);
                    } else {
                        ((View)arg).setTranslationY(0f);
                    }
                    Context context = ((NotchTouchHandler) target).service;
                    ImageView imageView = (ImageView) ((NotchTouchHandler) target).popupHost.findView(R.id.imgLeftBigIconSingleProfileNotif, ImageView.class);
                    int imgOffset = 0;
                    // The stored offset falls back to the dimension resource when reading fails,
                    // for example when the key holds a non-int value and getInt throws
                    // ClassCastException.
                    try {
                        imgOffset = ((NotchTouchHandler) target).preferences.getInt("key_notif_img_height", context.getResources().getDimensionPixelSize(R.dimen._4sdp));
                    } catch (Exception e) {
                        imgOffset = context.getResources().getDimensionPixelSize(R.dimen._4sdp);
                    }
                    NotificationSession host = ((NotchTouchHandler) target).notchController.host;
                    NotchGeometryOwner geometry = host.getAnimationController().geometry;
                    host.ensureAttached();
                    int imgSize = geometry.computeDensityAdjusted();
                    try {
                        ViewGroup.LayoutParams params = imageView.getLayoutParams();
                        // The icon becomes a square of the density-adjusted size minus the offset,
                        // e.g. 120 - 12 gives 108 by 108.
                        int adjusted = imgSize - imgOffset;
                        params.height = adjusted;
                        params.width = adjusted;
                        imageView.setLayoutParams(params);
                    } catch (Exception x) {
                        ((NotchTouchHandler) target).reportError("profile-geometry", x);
                    }
                    MotionLayout motion = (MotionLayout) ((NotchTouchHandler) target).popupHost.findView(R.id.singleNotifMotionLayout, MotionLayout.class);
                    if (motion.getCurrentState() != R.id.start) {
                        motion.setTransition(R.id.start, R.id.end);
                        ((NotchTouchHandler) target).sharedState.getClass();
                        motion.setProgress(0f);
                    }
                    (((NotchTouchHandler) target).notchController).host.actionHandler.cancelPending();
                    (((NotchTouchHandler) target).notchController).host.scene.layoutOwner.refreshIsland(false);
                    (((NotchTouchHandler) target).notchController).host.scene.restartMusic();
                    (((NotchTouchHandler) target).notchController).host.getAnimationController().refreshNotchPosition();

                    // Dismissal failures are reported under their own tag and do not undo the
                    // reset above.
                    if (flag && safeKey != null) {
                        try {
                            (((NotchTouchHandler) target).notchController).host.pendingDismissals.dismissByKey(safeKey);
                        } catch (Exception x) {
                            ((NotchTouchHandler) target).reportError("remove-swiped-notification", x);
                        }
                    }
                }
                return;
            }
            case 8: {
                ((NativeScene) target).getClass();
                // Each start bumps the generation. The returned handle is stored only if the state
                // is not cancelled and no newer generation began meanwhile; a start of revision 3
                // during this call leaves revision 2's handle unstored.
                ActionTask call = new ActionTask((NativeScene) target, (ActionState) arg, flag, 4);
                if (!((ActionState) arg).cancelled) {
                    long revision = ((ActionState) arg).generation + 1L;
                    ((ActionState) arg).generation = revision;
                    ActionState handle = ((NativeScene) target).newCallOwner(new ResultDispatcher((ActionState) arg, revision, call, 10));
                    if (!((ActionState) arg).cancelled && ((ActionState) arg).generation == revision) {
                        ((ActionState) arg).pending = handle;
                    }
                }
                return;
            }
            case 9:
                // Runs only when the owner is not released, has a feature controller and an
                // installed resident service that is the active one, and the relevant call setting
                // is off. Without flag that setting is isCallEnabled (primary, default false);
                // with flag it is key_ongoing_call_notch_show (secondary, default true). When any
                // condition fails, arg gets no result.
                if (!((NativeWindowOwner) target).released && ((NativeWindowOwner) target).featureController != null && ((NativeWindowOwner) target).isResidentServiceInstalled() && ((NativeWindowOwner) target).featureController.isActiveService(((NativeWindowOwner) target).service) && (!flag ? !((SharedPreferences) ((NativeWindowOwner) target).featureController.prefs.primary).getBoolean("isCallEnabled", false) : !((SharedPreferences) ((NativeWindowOwner) target).featureController.prefs.secondary).getBoolean("key_ongoing_call_notch_show", true))) {
                    try {
                        ErrorDispatcher task = new ErrorDispatcher((CallDelayPolicy) arg, 23);
                        // flag chooses the scheduled path over the immediate one; a scheduling
                        // exception is reported to arg as FALSE with the error.
                        if (flag) {
                            ((NativeWindowOwner) target).featureController.scheduleCall(task);
                        } else {
                            ((NativeWindowOwner) target).featureController.scheduleCallNow(task);
                        }
                    } catch (Exception x) {
                        ((CallDelayPolicy) arg).onResult(Boolean.FALSE, x);
                    }
                }
                return;
            case 10:
                // With flag, the expanded page must also exist; any failed condition reports FALSE
                // with a null error, unlike the call branch.
                if (!((NativeWindowOwner) target).released && ((NativeWindowOwner) target).featureController != null && ((NativeWindowOwner) target).isResidentServiceInstalled() && ((NativeWindowOwner) target).featureController.isActiveService(((NativeWindowOwner) target).service) && (!flag || ((NativeWindowOwner) target).views.expandedPage != null)) {
                    try {
                        ErrorDispatcher task = new ErrorDispatcher((MusicSwitchCallback) arg, 24);
                        if (flag) {
                            ((NativeWindowOwner) target).featureController.schedule(task);
                        } else {
                            ((NativeWindowOwner) target).featureController.scheduleNow(task);
                        }
                    } catch (Exception x) {
                        ((MusicSwitchCallback) arg).onResult(Boolean.FALSE, x);
                    }
                } else {
                    ((MusicSwitchCallback) arg).onResult(Boolean.FALSE, null);
                }
                return;
            case 11:
                // The source starts when flag or controllerPending is set: a change for the UI
                // source (startSource runs only with controllerPending). The result is TRUE
                // either way.
                if (flag || ((MusicIslandController) target).controllerPending) {
                    ((MusicIslandController) target).onControllerChanged();
                }
                ((BindingHost) arg).complete(Boolean.TRUE, null);
                return;
            default: {
                // Reached by kind 12 and by any kind without its own case. A disabled controller
                // throws SmallWeatherRequestException out of run.
                if (!((SmallWeatherController) target).isEnabled()) {
                    throw new SmallWeatherRequestException(1, null);
                }
                ActionConsumer4 task = new ActionConsumer4((SmallWeatherController) target, (ScopedContinuation) arg, 0);
                // Same generation guard as kind 8: the fetch handle becomes the delegate only if
                // this revision is still current and not cancelled.
                if (!((ScopedContinuation) arg).cancelled) {
                    long revision = ((ScopedContinuation) arg).generation + 1L;
                    ((ScopedContinuation) arg).generation = revision;
                    Cancelable handle = ((SmallWeatherController) target).fetchWeather(flag, false, new ResultDispatcher((ScopedContinuation) arg, revision, task, 11));
                    if (!((ScopedContinuation) arg).cancelled && ((ScopedContinuation) arg).generation == revision) {
                        ((ScopedContinuation) arg).delegate = handle;
                    }
                }
                return;
            }
        }
    }
}
