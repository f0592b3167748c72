/*
 * Routes many unrelated callbacks through one Consumer, choosing the behaviour by an integer code
 * fixed at construction. Each call to accept casts the stored target and the delivered value to
 * the types that code expects, runs one branch and returns. Codes 0 to 28 have their own branches,
 * and any other code falls to the default, which runs the target as a SessionRunnable. A target or
 * value of the wrong class for its code throws ClassCastException. Codes 4, 9 and 20 share one
 * pattern: apply a background drawable, then start a notification appearance task and keep it as
 * the owner's cancelable unless the start already finished or the owner was cancelled.
 */
package app.notch;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.View;

import com.zentenix.notchscreenview.service.FloatingNotifService;
import com.telrevia.cook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Pattern;

public final class CallbackDispatcher implements Consumer {
    /**
     * Selects the branch in accept and never changes, so a given instance always performs the same
     * behaviour.
     */
    public final int type;
    /**
     * Receiver of the callback: its runtime class must match what the branch for type casts it to.
     */
    public final Object target;
    public CallbackDispatcher(Object target, int type) {
        this.type = type;
        this.target=target;
    }

    @Override
    public final void accept(Object value) {
        switch (type) {
            case 0: {
                Boolean enabled = (Boolean) value;

                BluetoothMotionController controller =
                        (BluetoothMotionController) target;
                        // The height is derived from the delivered flag and passed straight to
                        // showLayout.
                        controller.showLayout(
                        controller.computeHeight(enabled)
                );
                return;
            }

            case 1: {
                CancelableDeadline deadline =
                        (CancelableDeadline) value;

                ChargingWindowOwner owner =
                        (ChargingWindowOwner) target;
                        // Identity check: only the deadline still stored as owner.guard cancels
                        // the pending work, so a stale deadline that fires after it was replaced
                        // does nothing.
                        if (owner.guard == deadline) {
                            owner.cancelPending();
                        }
                return;
            }

            case 2: {
                BatterySnapshot batteryState =
                        (BatterySnapshot) value;

                ChargingPanel2 panel =
                        (ChargingPanel2) target;

                        panel.updateContent(batteryState);
                return;
            }

            case 3: {
                Boolean visible = (Boolean) value;

                GuardedTask task = (GuardedTask) target;
                // A new pre-draw listener is stored on the task before it is registered, so the
                // task holds the same instance the view tree observer runs.
                task.preDrawListener=new PreDrawHandler(task, 0);

                ChargingNotchController m = task.owner;

                m.root.getViewTreeObserver()
                        .addOnPreDrawListener(
                                task.preDrawListener
                        );

                // invalidate schedules a redraw, so the pre-draw listener gets a pass to run even
                // when nothing else in the view changed.
                m.root.invalidate();
                return;
            }

            case 4: {
                ClockAppearanceRequest request =
                        (ClockAppearanceRequest) target;

                Drawable d =
                        (Drawable) value;

                        // The background is set before the validity check, so even a request that
                        // is no longer valid still applies its drawable.
                        request.controller.primaryView.setBackground(d);

                        if (!request.isValid()) {
                            return;
                        }

                        // One-element array passed to the callback as a mutable flag; after
                        // startTaskFor returns, a true value means the task is not kept as
                        // request.source.
                        boolean[] immediate = new boolean[]{false};

                NotificationSession session =
                        request.controller.owner.session;

                        TaskCompletionCallback callback =
                                new TaskCompletionCallback(request,2, immediate);

                        // startTaskFor must be reached on the main thread with a bound session; an
                        // unbound session throws instead of starting a task.
                        NotificationSession.requireMainThread();
                        if (!session.isBound()) {
                            throw new IllegalStateException("Clock q7 notification owner replaced");
                        }

                        NotificationAppearanceTask appearanceTask =
                                session.windowHelper.startTaskFor(null, false,
                                        callback);

                        // The task is stored only when the start did not set the flag and the
                        // request has not finished in the meantime.
                        if (!immediate[0] && !request.finished) {
                            request.source = appearanceTask;
                        }
                return;
            }

            case 5: {
                NotifEvent event =
                        (NotifEvent) value;

                SpecialClockManager mgr =
                        (SpecialClockManager) target;

                        // Must run on the main thread; the remaining checks read manager and host
                        // state without locking.
                        SpecialClockManager.checkMainThread();

                        // Continues only for a kind 3 event that is valid, while the manager is
                        // active and its stopping flag is set.
                        if (!mgr.isActive()
                                || !mgr.stopping
                                || event.kind !=3
                                || !event.isValid()) return;

                        StatusBarNotification n =
                                event.notification;

                        if (n == null) return;

                        NativeScene host = (NativeScene) mgr.host;

                        // Nothing happens unless the clock feature is enabled and the expanded
                        // container exists.
                        if (!host.config.isClockEnabled() ||
                                host.views.expandedContainer == null) return;

                        StatusNotification statusNotification;
                        String pkg;
                        // Building the StatusNotification and resetting the timer state share this
                        // try; any exception is logged and the method returns before either launch
                        // call.
                        try {

                            statusNotification =
                                    new StatusNotification(n,true);

                            pkg = statusNotification.packageName;

                            // reads the filter's static pattern before matching
                            Pattern pattern = NotificationFilter2.DIGITS;

                            // The package name is matched by case-insensitive substring, and the
                            // notification must also pass NotificationFilter2.shouldDisplay before
                            // the timer state is reset.
                            if ((StatusNotification.containsIgnoreCase(pkg,"alarm")
                                    || StatusNotification.containsIgnoreCase(pkg,"clock")
                                    || StatusNotification.containsIgnoreCase(pkg,"com.babydola.launcherios")
                                    || StatusNotification.containsIgnoreCase(pkg,"com.urbandroid.sleep"))
                                    && NotificationFilter2.shouldDisplay(statusNotification)) {

                                AlarmController ctrl =
                                        mgr.timerSlot;

                                // A fresh timer subscriber is created and a TaskRunnable with code
                                // 3 is posted through it.
                                MainThreadSubscriber sub =
                                        ctrl.createTimer();

                                sub.post(new TaskRunnable(
                                        ctrl,sub,3));

                                ClockAlarmWatcher w =
                                        ctrl.clockWatcher;

                                ClockAlarmWatcher.checkMainThread();

                                List pending = w.pendingNodes;

                                // The field is cleared before the old list is recycled, so the
                                // watcher no longer refers to nodes being recycled.
                                w.pendingNodes = null;

                                w.recycleNodes(pending);

                                ScanResult s =
                                        ctrl.scanResult;

                                // Resets the scan result to empty: no source, no result, not
                                // found, empty label and inactive.
                                s.source = null;
                                s.result = null;
                                s.found = false;
                                s.label = "";
                                s.active = false;
                            }

                        } catch (Exception e) {
                            host.logActionFailure(e);
                            return;
                        }

                        // Two launch calls can both run: a package containing "clock" triggers
                        // launchTask with false and then with true, while one containing only
                        // "timer" triggers just the true call.
                        if (StatusNotification.containsIgnoreCase(pkg,"stopwatch")
                                || StatusNotification.containsIgnoreCase(pkg,"clock")
                                || StatusNotification.containsIgnoreCase(pkg,"alarm")) {
                            mgr.launchTask(event,statusNotification,false);
                        }

                        if (StatusNotification.containsIgnoreCase(pkg,"timer")
                                || StatusNotification.containsIgnoreCase(pkg,"stopwatch")
                                || StatusNotification.containsIgnoreCase(pkg,"clock")
                                || StatusNotification.containsIgnoreCase(pkg,"alarm")) {
                            mgr.launchTask(event,statusNotification,true);
                        }
                return;
            }

            case 6: {
                NotifEvent event =
                        (NotifEvent) value;

                DownloadIslandController controller =
                        (DownloadIslandController) target;

                        // Proceeds only for a valid kind 3 event while the controller is active.
                        if (!controller.isActive()) return;

                        if (!event.isValid() || event.kind !=3) return;

                        StatusBarNotification notif = event.notification;

                        NativeScene host =
                                controller.host;

                        try {

                            // Feature switch, expanded container and suppression are checked
                            // inside the try, so failures there are logged too.
                            if (!host.config.isDownloadEnabled()
                                    || host.views.expandedContainer == null
                                    || controller.suppressed) return;

                            if (!AvatarCache.isBackgroundTransfer(notif)) return;

                            // A negative download progress refreshes the task and schedules no
                            // dismissal.
                            if (CookLauncherUtils.getMarketDownloadProgress(notif) < 0) {
                                controller.refreshTask();
                                return;
                            }

                            NotificationActionTask previousDismiss =
                                    controller.dismissCallback;

                            Handler h =
                                    controller.mainHandler;

                            // Any earlier dismiss task is removed first, so each controller has at
                            // most one dismissal pending.
                            if (previousDismiss != null) {
                                h.removeCallbacks(previousDismiss);
                                controller.dismissCallback = null;
                            }

                            NotificationActionTask dismissTask =
                                    new NotificationActionTask(controller,
                                            9);

                            // Stored before posting, so the next event can find and remove this
                            // task.
                            controller.dismissCallback=dismissTask;

                            // Posted with controller as the token, so removeCallbacksAndMessages(controller)
                            // on this handler also drops it. Example: an event at uptime 10,000 ms
                            // runs the task at 13,000 ms.
                            h.postAtTime(dismissTask,controller,
                                    SystemClock.uptimeMillis() + 3000L);

                        } catch (Exception e) {
                            host.logActionFailure(e);
                        }
                return;
            }

            case 7: {
                CancellableTask2 task =
                        (CancellableTask2) target;

                        Exception ex =
                                (Exception) value;

                        // Hands the delivered exception to the task's abort.
                        task.abort(ex);
                return;
            }

            case 8: {
                RuntimeException e =
                        (RuntimeException) value;

                ((IslandPresentation) target)
                        .handleRuntimeFailure(e);
                return;
            }

            case 9: {
                FaceAppearanceRequest p =
                        (FaceAppearanceRequest) target;

                Drawable background =
                        (Drawable) value;

                        p.owner.primaryView.setBackground(background);

                        if (p.isStillValid()) {

                            boolean[] immediate = new boolean[]{false};

                            NotificationSession s =
                                    p.owner.owner.session;

                            TaskCompletionCallback callback =
                                    new TaskCompletionCallback(p,7,immediate);

                            NotificationSession.requireMainThread();
                            if (!s.isBound()) {
                                throw new IllegalStateException("Face q7 owner replaced");
                            }

                            NotificationAppearanceTask t =
                                    s.windowHelper.startTaskFor(null,false,callback);

                            if (!immediate[0] && !p.cancelled) {
                                p.cancelable=t;
                            }
                        }
                return;
            }

            case 10: {
                ArrayList list =
                        (ArrayList) target;

                        // Appends the delivered value; a value that is not a Cancelable throws
                        // ClassCastException before the list changes.
                        list.add((Cancelable) value);
                return;
            }

            case 11: {
                Exception error =
                        (Exception) value;

                HotspotController hotspot =
                        (HotspotController) target;

                        // The failure is logged before the hotspot is closed.
                        hotspot.host.logActionFailure(error);
                        hotspot.close();
                return;
            }

            case 12: {
                StateEvent event =
                        (StateEvent) value;

                IslandMasterSwitch sw =
                        (IslandMasterSwitch) target;

                        Boolean cur =
                                sw.lastEnabled;

                        // A null lastEnabled means the first event always applies. Example: with
                        // lastEnabled true, a false flag stores false and refreshes the UI; a
                        // second false event then changes nothing.
                        if (cur == null || event.flag != cur) {
                            sw.lastEnabled = event.flag;
                            // The UI is refreshed only when both the activity and the switch view
                            // are present, but the stored state is updated either way.
                            if (sw.activity != null && sw.switchView != null) {
                                sw.refreshUi();
                            }
                        }
                return;
            }

            case 13: {
                NotifEvent event =
                        (NotifEvent) value;

                NavigationIsland island =
                        (NavigationIsland) target;

                        // Must run on the main thread before the island state is read.
                        NavigationIsland.requireMainThread();

                        if (!island.canShow() || !event.isValid()) return;

                        try {

                            // A kind 1 event with a snapshot replays every notification in it
                            // through onNotificationPosted and stops there.
                            if (event.kind ==1 && event.snapshot !=null) {

                                for (StatusBarNotification notification : event.snapshot.notifications) {
                                    island.onNotificationPosted(notification);
                                }

                                return;
                            }

                            StatusBarNotification notification = event.notification;

                            // Kind 2 posts one notification; kind 3 clears navigation only when
                            // the removed key equals the island's key; kind 5 clears it whenever
                            // the island holds a key.
                            if (event.kind ==2) {
                                island.onNotificationPosted(notification);

                            } else if (event.kind ==3 && notification !=null &&
                                    notification.getKey().equals(island.notificationKey)) {
                                island.clearNavigation();

                            } else if (event.kind ==5 && island.notificationKey !=null) {
                                island.clearNavigation();
                            }

                        } catch (RuntimeException ex) {
                            // Runtime failures while handling the event are logged, not rethrown.
                            island.host.logActionFailure(ex);
                        }
                return;
            }

            case 14: {
                Drawable background =
                        (Drawable) value;

                NotificationAppearanceTask tt =
                        (NotificationAppearanceTask) target;

                        View v =
                                tt.notifManager.findView(
                                        R.id.notifSingleSizeLayout,
                                        View.class
                                );

                        // The tint list is cleared so the drawable shows its own colours; when the
                        // view is missing, no background is set.
                        if (v !=null) {
                            v.setBackground(background);
                            v.setBackgroundTintList(null);
                        }

                        // The task completes whether or not the view was found.
                        tt.complete(null);
                return;
            }

            case 15: {
                NotifIntake intake =
                        (NotifIntake) target;

                NotifEvent event =
                        (NotifEvent) value;

                        // Main thread only; a closed intake ignores every event.
                        NotifIntake.checkMainThread();

                        if (intake.closed) return;

                        IslandSession old = null;
                FloatingNotifService newSvc = null;

                // Under the lock, the service in the event is accepted only when the event is
                // valid, its snapshot is connected and the owner recognises the intake's service.
                // A lease bound to any other service, including when none is accepted, is
                // detached, and a new lease is made only when there is none.
                synchronized (intake.lock) {

                    if (event.isValid() &&
                            event.snapshot.connected &&
                            intake.owner.isOwnService(intake.service)) {
                        newSvc =
                                event.service;
                    }

                    if (intake.lease !=null &&
                            (FloatingNotifService) intake.lease.host != newSvc) {

                        old =
                                intake.lease;

                        intake.lease=null;
                    }

                    if (newSvc != null &&
                            intake.lease == null) {

                        intake.lease=new IslandSession(intake,newSvc);
                    }
                }

                // The replaced lease is closed after the lock is released.
                if (old != null) {
                    old.close();
                }

                IslandSession session =
                        intake.lease;

                // Later steps run only when the current lease belongs to the service in the event.
                if (session == null || (FloatingNotifService) session.host != event.service) {
                    return;
                }

                NotchSessionState g =
                        NotchSessionState.INSTANCE;

                // When the global state holds a session and the active token is some other lease,
                // the token moves to this lease, sessionId is incremented and all tracked entries
                // are dropped.
                if (g.session != null &&
                        g.activeToken != session) {

                    g.activeToken=session;
                    g.sessionId++;
                    g.entries.clear();
                }

                // Kind 1 dismisses everything shown for this lease.
                if (event.kind ==1) {
                    session.dismissAll();
                    return;
                }

                // Kind 3 forgets the entry in the global state if this lease owns it, removes the
                // cached event under the lock and dismisses anything shown for that key.
                if (event.kind ==3 &&
                        event.notification != null) {

                    String key =
                            event.notification.getKey();

                    StatusBarNotification notification =
                            event.notification;

                    if (g.activeToken == session &&
                            g.findEntry(notification,key) !=null) {

                        g.markConsumed(notification,key);
                        g.entries.remove(key);
                    }

                    String cacheKey =
                            event.notification.getKey();

                    synchronized (intake.lock) {
                        ((HashMap) session.cache).remove(cacheKey);
                    }

                    session.dismissByKey(cacheKey);
                    return;
                }

                // Only kind 2 events with a notification continue.
                if (event.kind !=2 ||
                        event.notification == null) {
                    return;
                }

                g.checkScreenOff(
                        intake.service
                );

                String key =
                        event.notification.getKey();

                StatusBarNotification notification =
                        event.notification;

                if (g.session!=null &&
                        g.activeToken==session &&
                        key !=null &&
                        notification !=null) {

                    HashMap map =
                            g.entries;

                    // Entries matched by RunningFilter(1) are removed before the new record is
                    // added.
                    map.values().removeIf(
                            new RunningFilter(1)
                    );

                    // The record gets the generation only while the screen is off, otherwise 0.
                    // The sequence is pre-incremented: if it stands at 41, the record gets 42 and
                    // the field becomes 42.
                    map.put(key,
                            new NotificationRecord4(
                                    notification,
                                    g.screenOff ?
                                            g.generation : 0L,
                                    ++g.sequence
                            )
                    );
                }

                SourceDispatchTask task =
                        new SourceDispatchTask(intake,session,event);

                // The cache and the item set are changed only while holding intake.lock; the
                // dismissal in between runs outside it.
                synchronized (intake.lock) {
                    ((HashMap) session.cache).put(
                            task.entryKey,
                            event
                    );
                }

                session.dismissByKey(task.entryKey);

                synchronized (intake.lock) {
                    ((HashSet) session.items).add(task);
                }

                // If the executor rejects the task with a runtime exception, the task is cancelled
                // and the failure logged instead of propagating.
                try {
                    intake.ioExecutor.execute(
                            new DispatchRunnable2(task,25)
                    );
                } catch (RuntimeException ex) {
                    task.cancel();
                    NotifIntake.logFailure(
                            "source-dispatch",ex
                    );
                }
                return;
            }

            case 16: {
                TimedValue tv = (TimedValue) value;
                ScheduledTask st = (ScheduledTask) target;

                // An inactive task cancels itself whatever value arrives.
                if (!st.isActive()) {
                    st.cancel();
                    return;
                }

                // A null value or one whose timestamp differs from startStamp belongs to an
                // earlier run and is ignored.
                if (tv == null || tv.timestamp != st.startStamp) {
                    return;
                }
                // While paused, the task starts only when the value is the source's header view
                // and both source and task are active.
                if (st.paused) {
                    if (tv.value == st.source.getHeaderView()) {
                        if (st.source.isActive() && st.isActive()) {
                            st.start();
                        }
                    }
                    return;
                }

                // Until finished, values do nothing.
                if (!st.finished) return;

                NotchPanel panel = st.source;
                View content = panel.getContentView();

                // If the panel's content view no longer matches the payload the task was created
                // for, the task cancels.
                if (content != st.payloadRef) {
                    st.cancel();
                    return;
                }

                if (tv.value == st.payloadRef) {
                    if (panel.isActive() && panel.isAnimating() && st.isActive()) {
                        st.expired = true;

                        // The pending cancelable is detached before being cancelled, so nothing
                        // can reach it through the field afterwards.
                        Cancelable pending = st.pending;
                        st.pending = null;

                        if (pending != null) {
                            pending.cancel();
                        }

                        // The panel is reset only when the value is the payload and the panel is
                        // active and animating while the task is active.
                        panel.reset();
                    }
                }
                return;
            }

            case 17: {
                RuntimeException re = (RuntimeException) value;
                ((PinnedSurface) target).fallBackToNative(re);
                return;
            }

            case 18: {
                RuntimeException fallback = (RuntimeException) value;
                SurfaceDrawer drawer = (SurfaceDrawer) target;

                PrivacyIndicator owner = drawer.owner;

                // The fallback always runs, but the window is shown again only when the owner is
                // open and showRequest is nonzero.
                owner.fallBackToWindow(fallback);

                if (owner.closed) return;
                if (owner.showRequest == 0) return;

                // Reuses the colour, size and position stored on the drawer, then posts the hide.
                owner.showWindow(
                        drawer.color,
                        drawer.size,
                        drawer.positionX,
                        drawer.positionY
                );
                owner.postHide();
                return;
            }

            case 19: {
                Intent intent = (Intent) value;
                QuickContentController c = (QuickContentController) target;
                Context ctx = c.appContext;

                // The intent and app context go into a RunnableTask with code 16, wrapped in an
                // ActionDispatcher with code 13 and sent with action 1.
                c.sendAction(
                        1,
                        new ActionDispatcher(
                                c,
                                13,
                                new RunnableTask(ctx,16,intent)
                        )
                );
                return;
            }

            case 20: {
                PanelHolder panelHolder = (PanelHolder) target;
                Drawable bg = (Drawable) value;

                View panelView = panelHolder.panel.view;

                panelView.setBackground(bg);
                // The tint list is cleared so the new drawable shows its own colours.
                panelView.setBackgroundTintList(null);

                // From here the steps match code 4, but they are gated on isActive and use
                // callback code 18.
                if (panelHolder.isActive()) {
                    boolean[] immediate = new boolean[]{false};

                    NativeScene nativeOwner =
                            panelHolder.panel.host;

                    NotificationSession session = nativeOwner.session;

                    TaskCompletionCallback callback =
                            new TaskCompletionCallback(panelHolder, 18, immediate);

                    NotificationSession.requireMainThread();
                    if (!session.isBound()) {
                        throw new IllegalStateException("Recording q7 owner replaced");
                    }

                    NotificationAppearanceTask task =
                            session.windowHelper.startTaskFor(
                                    null,
                                    false,
                                    callback
                            );

                    if (!immediate[0] && !panelHolder.cancelled) {
                        panelHolder.cancelable = task;
                    }
                }
                return;
            }

            case 21: {
                // Unboxing a null value throws NullPointerException.
                boolean test = (Boolean) value;
                NativeWindowOwner own =
                        (NativeWindowOwner) target;
                own.flagA = test;
                return;
            }

            case 22: {
                Boolean ignored = (Boolean) value;
                DispatchTask7 task =
                        (DispatchTask7) target;
                // The delivered Boolean is ignored; the task always runs.
                task.run();
                return;
            }

            case 23: {
                Boolean ignored = (Boolean) value;
                TaskRunnable3 task =
                        (TaskRunnable3) target;
                // The delivered Boolean is ignored; the task always runs.
                task.run();
                return;
            }

            case 24: {
                EventRecord eventRecord =
                        (EventRecord) value;

                int recordKind = eventRecord.kind;
                String kindName;
                // Record kinds 1, 2 and 3 map to SYNC, CAPTURE and EXPIRED; any other kind, or a
                // name that parses to 0, reaches throw null, which raises NullPointerException.
                if (recordKind != 1) {
                    if (recordKind != 2) {
                        if (recordKind != 3) {
                            throw null;
                        }
                        kindName = "EXPIRED";
                    } else {
                        kindName = "CAPTURE";
                    }
                } else {
                    kindName = "SYNC";
                }

                int captureKind = EnumNames.parseCaptureKind(kindName);
                if (captureKind == 0) {
                    throw null;
                }

                NotificationEventHandler h =
                        (NotificationEventHandler) target;

                NativeCallSession session =
                        h.owner;

                NativeCallSession.ensureMainThread();

                if (!session.isActive()) {
                    return;
                }

                long last = session.lastSyncGeneration;
                long ts = eventRecord.timestamp;

                // Older timestamps are dropped and equal ones accepted. Example: with 500 stored,
                // 499 is ignored and 500 is kept.
                if (ts < last) {
                    return;
                }

                // The generation advances for every kind, but only capture kind 2 goes on to the
                // call checks.
                session.lastSyncGeneration = ts;

                if (captureKind != 2) {
                    return;
                }

                // An ended or hidden call starts no weather task.
                if (session.callState == CallState.CALL_ENDED) {
                    return;
                }

                if (!session.isCallVisible()) {
                    return;
                }

                WeatherCallTask weatherTask =
                        new WeatherCallTask(session);

                // The task runs a CallStateRunner with code 4 for the same session under its
                // guard.
                weatherTask.runGuarded(
                        new CallStateRunner(
                                session,
                                weatherTask,
                                4
                        )
                );
                return;
            }

            case 25: {
                Boolean cancelled = (Boolean) value;

                NotchResizer nr =
                        (NotchResizer) target;

                // A cancelled animation or a closed resizer does nothing. Otherwise the state is updated
                // and the view made invisible.
                if (cancelled || nr.closed) return;

                nr.state.setLayoutMode(1);
                nr.setViewVisibility(View.INVISIBLE);
                return;
            }

            case 26: {
                String ignored = (String) value;
                TextLoader loader =
                        (TextLoader) target;
                // The delivered string is ignored; only the loading flag is cleared.
                loader.loading=false;
                return;
            }

            case 27: {
                CancelableDeadline firedDeadline = (CancelableDeadline) value;
                FlipHost flipHost =
                        (FlipHost) target;
                // Only the deadline still pending on the host triggers the timeout, so a replaced
                // deadline is ignored.
                if (flipHost.pendingDeadline == firedDeadline) {
                    flipHost.listener.onTimeout(true);
                }
                return;
            }

            case 28: {
                TaskGroup group =
                        (TaskGroup) target;
                group.detach();
                return;
            }

            default: {
                // Default branch for every code above 28; the Void value is ignored.
                Void ignored = (Void) value;
                SessionRunnable sessionRunnable =
                        (SessionRunnable) target;
                sessionRunnable.run();
            }
        }
    }
}
