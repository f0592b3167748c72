/*
 * Runs one deferred action picked by kind. Kinds 0 to 9 each have their own branch, and every
 * other value falls to the default branch. The four untyped fields are cast to whatever the chosen
 * branch expects, so a caller must pair each kind with matching objects or run() fails with
 * ClassCastException. The branches cover a settings dialog, place resolution with a follow-up
 * delivered to a session, nested dismissal bookkeeping, listener hand-over on a music controller,
 * small-slot show and hide with owner registration, music island steps, a motion layout reset,
 * call page hiding and a device support check.
 */
package app.notch;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.zentenix.notchscreenview.service.FloatingNotifService;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;
import com.telrevia.cook.R;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Objects;
import java.util.function.Consumer;

public final class ActionTask3 implements Runnable {

    /**
     * Each of these holds a different object per kind; the cast in the matching case below is the
     * only record of what it must be.
     */
    public final Object target;
    public final Object payload;
    public final Object extra;
    public final boolean flag;
    public final int kind;

    /**
     * The three constructors differ only in parameter types and order; all store the same five
     * fields, so the chosen overload does not change behavior.
     */
    public ActionTask3(int kind, AutoCloseable target, Object payload, Object extra, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
        this.flag = flag;
    }

    public ActionTask3(int kind, Object target, Object payload, Object extra, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
        this.payload = payload;
        this.extra = extra;
    }

    /**
     * Note the order here: target, payload, flag, extra, then kind last.
     */
    public ActionTask3(AutoCloseable target, Serializable payload, boolean flag, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.flag = flag;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // Opens a four-option dialog for the panel; a choice is handled by
                // ChargingSettingsListener with code 5.
                ChargingPanel panel = (ChargingPanel) this.target;
                // `flag` fills the third slot of the option array. `extra` must be a ChartRange,
                // and its ordinal is passed as the selected index.
                CookUiHelper.showOptionDialog(panel.activity, "大岛曲线", "曲线从装好这一版开始记录。",
                        (String[]) this.payload, new boolean[]{true, true, this.flag, true},
                        ((ChartRange) this.extra).ordinal(), "本机系统没有提供电流，画不了功率",
                        new ChargingSettingsListener(panel, 5));
                return;
            }

            case 1: {
                // Every path delivers exactly one follow-up to the session: success and a generic
                // error both deliver a WeatherFetchTask, and a lookup failure delivers
                // DispatchRunnable6.
                OverlaySession session = (OverlaySession) this.payload;
                LocationQuery input = (LocationQuery) this.extra;
                boolean forceRefresh = this.flag;
                LocationRequester service = (LocationRequester) this.target;
                try {
                    // On success the resolved query replaces the input and mode 0 is used.
                    LocationQuery r = service.resolvePlace(session, input, forceRefresh);
                    service.deliver(session, new WeatherFetchTask(service, session, r, 0));
                } catch (PlaceLookupException failure) {
                    // Lookup failures are caught before the general Exception handler, so the
                    // failure object itself reaches the session.
                    service.deliver(session, new DispatchRunnable6(service, session, failure, 0));
                } catch (Exception ex) {
                    // Any other error is logged, and the original input is delivered with mode 1,
                    // so the session still proceeds with the query it passed in.
                    Log.w("CookWeatherPlace", "region unresolved: " + ex.getMessage());
                    service.deliver(session, new WeatherFetchTask(service, session, input, 1));
                }
                return;
            }

            case 2: {
                NotificationDismissal dismissal = (NotificationDismissal) this.target;
                // The nesting count drops before any callback runs, so finishIfDone at the end
                // sees this level already closed.
                dismissal.nestedCount--;
                boolean apply = this.flag;
                Exception failure = (Exception) this.payload;
                // canRun is asked separately before the page update and before the callback rather
                // than once. The page is set active only when the payload holds no exception.
                if (apply && dismissal.canRun()) ((IslandAnimationController) dismissal.host.ownerSession).setPageActive(dismissal.hookCallback, failure == null);
                Consumer<Exception> callback = (Consumer) this.extra;
                if (callback != null && dismissal.canRun()) callback.accept(failure);
                dismissal.finishIfDone();
                return;
            }

            case 3: {
                NotchMusicController controller = (NotchMusicController) this.target;
                ShowSuccessTask token = (ShowSuccessTask) this.payload;
                // Nothing happens when this token already owns the listener or the supplied check
                // fails, so a rerun with the same token does nothing once it has claimed the
                // listener.
                if (controller.listener != token && ((StateCheck) this.extra).getAsBoolean()) {
                    boolean visible = this.flag;
                    DataSourceHolder notification = (DataSourceHolder) controller.stateOrIdleHide;
                    NotchPresenter2 notch = (NotchPresenter2) controller.presenterOrPanelOrResizer;
                    // Both branches require the matching layout to be hidden, the notch presenter
                    // disabled and the notification source not updating. The token is stored as
                    // listener before work starts.
                    if (visible) {
                        if (controller.isHidden(LayoutType.NOTIFICATION)
                                && !notch.isEnabled() && !notification.updating) {
                            controller.listener = token;
                            controller.loadPagerImage();
                            controller.startTask();
                        }
                    } else if (controller.isHidden(LayoutType.SINGLE_NOTIFICATION)
                            && !notch.isEnabled() && !notification.updating) {
                        controller.listener = token;
                        controller.createInteraction(new DispatchRunnable2(notch, 27),
                                (StateCheck) this.extra);
                    }
                }
                return;
            }

            case 4: {
                NativeScene scene = (NativeScene) this.target;
                NotchLayoutType type = (NotchLayoutType) this.payload;
                boolean animated = this.flag;
                ActionState state = (ActionState) this.extra;
                // The small view for this type must already be registered; a null view fails here
                // with the given message before any state changes.
                FlexibleRelativeLayout view = Objects.requireNonNull(
                        (FlexibleRelativeLayout) scene.state.smallSlot(type).view,
                        "Registered actual call Small");
                // Only the two ongoing-call types refresh the call layout binder after a
                // visibility change.
                boolean isCall = type == NotchLayoutType.ONGOING_SYSTEM_CALL || type == NotchLayoutType.ONGOING_OTHER_CALL;
                if (animated) {
                    // Showing while the island is disabled completes the state at once and skips
                    // the owner registration below.
                    if (!scene.prefs.isIslandEnabled()) {
                        state.complete(null);
                        return;
                    } else {
                        // Slot state 0 with a visible view means the slot is already shown, so
                        // only the page change runs and the state completes.
                        if (scene.state.smallSlot(type).visibility == 0 && view.getVisibility() == View.VISIBLE) {
                            scene.views.smallScroller.applyPageChange(2, view, null, false);
                            state.complete(null);
                            return;
                        } else {
                            // Show path: the slot is recorded as 0, the value of View.VISIBLE,
                            // before it is animated. The view then transitions in, or it is made
                            // visible directly when the scene is restricted or the lock gate
                            // feature is active.
                            scene.applyFlexibleLayout(view);
                            scene.state.setSmallVisibility(type, 0);
                            if (isCall) {
                                Objects.requireNonNull(scene.config.layoutBinder,
                                        "Actual call appearance").refresh();
                            }
                            if (!scene.restricted && !scene.lockGate.isFeatureActive(false)) {
                                scene.transition.showTarget(scene.service, 2, view, true, null);
                            } else {
                                view.setAlpha(1.0f);
                                view.setVisibility(View.VISIBLE);
                                scene.views.smallScroller.applyPageChange(1, view, null, false);
                            }
                            // Display rotations 1 and 3 are Surface.ROTATION_90 and ROTATION_270,
                            // the landscape ones, and only these notify the orientation handler.
                            int rotation = scene.config.windowManager.getDefaultDisplay().getRotation();
                            if (rotation == 1 || rotation == 3) {
                                NotchOrientation.onScreenChanged(scene.service, false);
                            }
                            scene.restoreNotifications(false);
                        }
                    }
                } else if (scene.state.smallSlot(type).visibility != 0) {
                    // Hiding a slot whose state is not 0 means it is already hidden, so the state
                    // completes without further work.
                    state.complete(null);
                    return;
                } else {
                    // Hide path: the view goes GONE and the slot state becomes 8, the value of
                    // View.GONE. The page change carries an IslandTask2 continuation.
                    view.setVisibility(View.GONE);
                    scene.state.setSmallVisibility(type, 8);
                    scene.views.smallScroller.applyPageChange(1, view, new IslandTask2(scene, 17), true);
                    int rotation = scene.config.windowManager.getDefaultDisplay().getRotation();
                    if (rotation == 1 || rotation == 3) {
                        NotchOrientation.onScreenChanged(scene.service, false);
                    }
                    if (isCall) {
                        Objects.requireNonNull(scene.config.layoutBinder,
                                "Actual call appearance").refresh();
                    }
                }
                // Only the show and hide paths that changed something reach this point and
                // register a follow-up owner for the state.
                ActionTask action = new ActionTask(scene, state, animated, 0);
                if (!state.cancelled) {
                    // Each registration bumps the generation, so the value captured in state2
                    // identifies this registration alone.
                    state.generation++;
                    long state2 = state.generation;
                    ActionState state3 = scene.newCallOwner(new ResultDispatcher(state, state2, action, 10));
                    // Only keep the new owner if nothing finished or restarted meanwhile.
                    if (!state.cancelled && state.generation == state2) {
                        state.pending = state3;
                    }
                }
                return;
            }

            case 5: {
                MusicIslandController controller = (MusicIslandController) this.target;
                boolean visible = this.flag;
                BindingHost session = (BindingHost) this.payload;
                // The current text is read before refreshTexts, so an active presenter keeps the
                // earlier text as its fallback title.
                if (visible) {
                    String text = MusicIslandController.currentText;
                    MusicPresenter music = controller.host.musicOwner;
                    music.refreshTexts();
                    if (music.isActive()) {
                        music.fallbackTitle = text;
                    }
                }
                long now = System.currentTimeMillis();
                controller.host.touchOwner.refresh();
                // A media event within the last 600 ms makes the session post mode 0 and stop
                // here. Example: an event at 10000 ms seen at 10400 ms leaves a 400 ms gap.
                if (now
                        - MediaSessionTracker.lastEventTime < 600) {
                    session.post(new ScheduledTaskRunnable(controller, session, (SessionRunnable) this.extra, 0));
                    return;
                }
                // When the music small slot is not shown, the chained action runs unless the
                // current package equals the last foreground one and
                // hide_notch_while_in_foreground is on. A null package on either side also lets it
                // run.
                if (controller.host.state.smallSlot(NotchLayoutType.MUSIC).visibility != 0) {
                    NativeScene scene = controller.host;
                    String activePackage = scene.touchOwner.currentPackageName();
                    if (scene.lastForegroundPkg == null
                            || activePackage == null
                            || !scene.lastForegroundPkg.equals(activePackage)
                            || !scene.getPrefBoolean("hide_notch_while_in_foreground", false)) {
                        session.chain(new DeferredMusicAction(21, session, controller), true, true,
                                new DispatchConsumer(controller, session, (SessionRunnable) this.extra, 23));
                        return;
                    }
                }
                // Every path not taken above, including a music slot that is already shown, ends
                // with mode 1.
                session.post(new ScheduledTaskRunnable(controller, session, (SessionRunnable) this.extra, 1));
                return;
            }

            case 6: {
                MusicIslandController controller = (MusicIslandController) this.target;
                BindingHost presenterData = (BindingHost) this.payload;
                ContinueMode result = (ContinueMode) this.extra;
                boolean refreshUi = this.flag;
                presenterData.continueMode = result;
                if (refreshUi || controller.controllerPending) {
                    // As MultiActionRunnable kind 11: a change for the UI source.
                    controller.onControllerChanged();
                }
                // The session always completes with TRUE, whether or not the controller was
                // notified.
                presenterData.complete(Boolean.TRUE, null);
                return;
            }

            case 7: {
                MusicIslandController controller = (MusicIslandController) this.target;
                BindingHost consumer = (BindingHost) this.payload;
                String value = (String) this.extra;
                boolean disable = this.flag;
                // An invalid consumer throws before the app is saved, so nothing is written for a
                // replaced request.
                if (!consumer.isValid()) throw MusicIslandController.replacedCancellation();
                // The same string is passed as both arguments of addManualApp.
                AppPrefs.addManualApp(consumer.owner.host.service, value, value);
                // The follow-up goes through the consumer's post and carries the disable flag into
                // MultiActionRunnable kind 11.
                consumer.post(new MultiActionRunnable(controller, disable, consumer, 11));
                return;
            }

            case 8: {
                ArtworkMotionController controller = (ArtworkMotionController) this.target;
                TransitionSession snapshot = (TransitionSession) this.payload;
                // The views are loaded first because every step below touches them.
                snapshot.loadViews(true);
                NotchLayoutType2 type = (NotchLayoutType2) this.extra;
                // The back view is hidden only for the ONGOING type when flag is set.
                if (type == NotchLayoutType2.ONGOING && this.flag) {
                    snapshot.backView.setVisibility(View.GONE);
                }
                ((EnumMap) controller.current).put(type, SystemClock.elapsedRealtime());
                // The listener is removed and the content animation is cancelled, with its end
                // action cleared first. This way no stale callback fires while the layout resets
                // to the start state at full alpha.
                snapshot.motionLayout.setTransitionListener(null);
                snapshot.contentLayout.animate().withEndAction((Runnable) null).cancel();
                snapshot.contentLayout.clearAnimation();
                snapshot.contentLayout.setAlpha(1.0f);
                // The jump is skipped when the layout is already at the start state.
                if (snapshot.motionLayout.getCurrentState() != R.id.start) {
                    snapshot.motionLayout.jumpToState(R.id.start);
                }
                ((NativeScene) controller.viewRequests).state.setExpandedVisibility(type.systemEvent, 0);
                // The expanded slot is marked 0 (visible) before the transition starts.
                snapshot.startTransition();
                return;
            }

            case 9: {
                NativeCallSession session = (NativeCallSession) this.target;
                boolean isActual = this.flag;
                LayoutType layout = (LayoutType) this.payload;
                WeatherCallTask task = (WeatherCallTask) this.extra;
                // Unless flag forces it, a slot whose expanded state is not 0 counts as already
                // hidden, and the task finishes at once.
                if (!isActual && session.host.state.expandedSlot(layout).visibility != 0) {
                    task.finish(null);
                    return;
                }
                // Only INCOMING_SYSTEM_CALL maps to INCOMING; every other layout is treated as
                // ongoing.
                NotchLayoutType2 type = layout == LayoutType.INCOMING_SYSTEM_CALL
                        ? NotchLayoutType2.INCOMING
                        : NotchLayoutType2.ONGOING;
                // Any running motion for the type is cancelled before its page is hidden.
                session.callSync.cancelCallMotion(type);
                if (type == NotchLayoutType2.INCOMING) {
                    // The page holder can still be null after the ensure call, so each hide is
                    // guarded.
                    session.views.ensureIncomingPage();
                    CallNotchViews holder = session.views.incomingPage;
                    if (holder != null) {
                        holder.layout.setVisibility(View.GONE);
                        holder.background.setVisibility(View.GONE);
                    }
                } else {
                    session.views.ensureOngoingPage();
                    CallLayoutHolder holder = session.views.ongoingPage;
                    if (holder != null) {
                        ((FlexibleRelativeLayout) holder.root).setVisibility(View.GONE);
                        ((View) holder.background).setVisibility(View.GONE);
                    }
                }
                // The slot state becomes 8 (View.GONE) before the task finishes. Every path in
                // this branch finishes the task exactly once.
                session.host.state.setExpandedVisibility(layout, 8);
                task.finish(null);
                return;
            }

            default: {
                Context context = (Context) this.target;
                boolean enabled = this.flag;
                Runnable callback = (Runnable) this.payload;
                Handler handler = (Handler) this.extra;
                // The support check result is stored in the static field either way. The callback
                // is posted only when that result differs from flag: for example, flag true and
                // support false posts it. A null callback is never posted.
                boolean isIslandMode = DeviceCompat.supportsZenteNix(context);
                DeviceCompat.zenteNixEnabled = isIslandMode;
                if (isIslandMode != enabled && callback != null) {
                    handler.post(callback);
                }
                return;
            }

        }
    }
}
