/*
 * Runs one of many small deferred callbacks chosen by an integer kind, so a single Runnable class
 * can be posted or chained for notification, panel, permission, weather and stopwatch work. Each
 * instance carries an owner, a payload and an extra whose types depend on the kind, and run()
 * casts them and performs that kind's step. Most kinds first check the owner's cancelled, closed
 * or active state, clear a pending handle the owner kept, and send exceptions to the owner's fail
 * or error path. Several kinds start the next asynchronous step and store its handle under a
 * generation number, so a newer request supersedes an older one.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;
import com.telrevia.cook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

public final class DispatchTask7 implements Runnable {
    /**
     * Selects the branch in run(); 0 through 28 have their own cases, and every other value,
     * including negatives, takes the default stopwatch branch.
     */
    public final int kind;
    /**
     * The object the step acts on; its runtime class must match what the chosen kind casts it to,
     * or run() throws ClassCastException.
     */
    public final Object owner;
    public final Object payload;
    public final Object extra;

    public DispatchTask7(Object owner, Object payload, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
        this.extra = extra;
    }
    /**
     * Unlike the main constructor, the error goes into extra and the runnable into payload, which
     * is the layout kind 2 reads.
     */
    public DispatchTask7(Cancelable cancelable, Exception error, Runnable runnable, int i) {
        kind = i;
        owner = cancelable;
        extra = error;
        payload = runnable;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                        // Kind 0 delivers an async layout result: payload is the value, extra a
                        // failure or null.
                        NotificationAppearanceTask remote159 = (NotificationAppearanceTask) owner;
                        ResultValue result = (ResultValue) payload;
                        Exception fail = (Exception) extra;
                        // A cancelled task drops the delivery entirely, so neither applyLayout nor
                        // fail runs.
                        if (!remote159.cancelled) {
                            // The finished future is forgotten before the result is handled, so
                            // the task no longer holds a handle to completed work.
                            remote159.future = null;
                            if (fail != null) {
                                remote159.fail(fail);
                            } else {
                                // An exception from applyLayout is reported through the same fail
                                // path as a delivered failure.
                                try {
                                    remote159.applyLayout(result);
                                } catch (Exception danger) {
                                    remote159.fail(danger);
                                }
                            }
                        }
                    }
            break;
            case 1: {
                        // Kind 1 is the same guarded delivery as kind 0, but hands extra to an
                        // arbitrary consumer held in payload.
                        NotificationAppearanceTask remote160 = (NotificationAppearanceTask) owner;
                        Consumer action160 = (Consumer) payload;
                        Object value160 = extra;
                        if (!remote160.cancelled) {
                            remote160.future = null;
                            try {
                                action160.accept(value160);
                            } catch (Exception fail) {
                                remote160.fail(fail);
                            }
                        }
                    }
            break;
            case 2: {
                        // Kind 2: extra is an optional error and payload the runnable to run when
                        // there is none.
                        NotificationDismissal remote161 = (NotificationDismissal) owner;
                        // When canRun is false the step is dropped without finishing the
                        // dismissal.
                        if (remote161.canRun()) {
                            Exception target161 = (Exception) extra;
                            if (target161 != null) {
                                // The page path finishes with the error. The single path
                                // advances the queue first, as runWhenActive does.
                                if (remote161.source != null) {
                                    remote161.finish(target161);
                                } else {
                                    try {
                                        remote161.notifyFinished();
                                    } catch (Exception thumm) {
                                        // A failure while advancing is attached to the original
                                        // error as suppressed, so it does not replace that error.
                                        target161.addSuppressed(thumm);
                                    }
                                    remote161.finish(null);
                                }
                            } else {
                                // Without an error the runnable is handed to runWhenActive rather
                                // than run directly.
                                remote161.runWhenActive((Runnable) payload);
                            }
                        }
                    }
            break;
            case 3: {
                        Consumer action162 = (Consumer) payload;
                        // Kind 3 handles a completed NotifyingFutureTask; payload consumes its
                        // value and extra consumes any failure.
                        NotifyingFutureTask room162 = (NotifyingFutureTask) owner;
                        NotificationDismissal remote162 = room162.owner;
                        // The task leaves the owner's running set first, even when the owner can
                        // no longer run, so a finished task is never left tracked.
                        remote162.runningTasks.remove(room162);
                        if (remote162.canRun() && !room162.isCancelled()) {
                            try {
                                // Exceptions from get(), such as a failed computation, and
                                // exceptions thrown by the consumer itself both go to the error
                                // consumer in extra.
                                action162.accept(room162.get());
                            } catch (Exception ex162) {
                                (((Consumer) extra)).accept(ex162);
                            }
                            // Checked after each delivered task so the dismissal can finish once
                            // its work is done; skipped when the owner cannot run or the task was
                            // cancelled.
                            remote162.finishIfDone();
                        }
                    }
            break;
            case 4: {
                        // Kind 4 closes an admission step: payload is a FailureReport or null,
                        // extra a direct failure or null.
                        SourceDispatchTask out = (SourceDispatchTask) owner;
                        FailureReport tp = (FailureReport) payload;
                        Exception fail = (Exception) extra;
                        Object lock163 = out.source.lock;
                        // State changes happen under the source's lock; the logging below runs
                        // after the lock is released.
                        synchronized (lock163) {
                            if (out.cancelled) {
                                // An already-cancelled step returns silently unless it had
                                // finished and its report carries a cause.
                                if (!out.finished || tp == null) {
                                    return;
                                }
                                Throwable error = tp.cause;
                                // A null cause, or a bare CancellationException with nothing
                                // suppressed, is not logged; a CancellationException carrying
                                // suppressed exceptions still falls through to logging.
                                if (error == null || error instanceof CancellationException && error.getSuppressed().length == 0) {
                                    return;
                                }
                            } else {
                                // Marks the step deferred when the report names any category
                                // outside ACTIONS, REMOTE_VIEWS, GMAIL and MISSING_TEXT; for
                                // example {ACTIONS, GMAIL} leaves it false, while adding any other
                                // type makes it true.
                                boolean still2 = false;
                                if (tp != null) {
                                    for (NotificationType type163 : (java.util.Set<NotificationType>) tp.categories) {
                                        if (type163 != NotificationType.ACTIONS && type163 != NotificationType.REMOTE_VIEWS && type163 != NotificationType.GMAIL && type163 != NotificationType.MISSING_TEXT) {
                                            still2 = true;
                                        }
                                    }
                                }
                                out.deferred = still2;
                                // The flag is reused: it becomes true only if the registry is
                                // active and the step is either not deferred or is the current
                                // one.
                                still2 = false;
                                if (out.registry.isActive()) {
                                    if (!out.deferred || out.isCurrent()) {
                                        still2 = true;
                                    }
                                }
                                // From here the step counts as cancelled, so a later delivery
                                // takes the early-return branch above.
                                out.cancelled = true;
                                out.pending = null;
                                ((HashSet) out.registry.items).remove(out);
                                if (still2 && tp != null) {
                                    out.source.getClass();
                                }
                            }
                        }
                        // A direct failure is logged in preference to the report's cause, so at
                        // most one is logged per delivery.
                        if (fail != null) {
                            NotifIntake.logFailure("admission", fail);
                        } else if (tp != null) {
                            Throwable boss = tp.cause;
                            if (boss != null) {
                                NotifIntake.logFailure("admission", boss);
                            }
                        }
                    }
            break;
            case 5: {
                        // Kind 5 delivers a native result: payload is the value, extra the failure
                        // or null.
                        CancellableNativeTask remote166 = (CancellableNativeTask) owner;
                        Object value166 = payload;
                        Exception fail = (Exception) extra;
                        if (!remote166.cancelled) {
                            // If the owner has been unbound the task is cancelled instead of
                            // delivering.
                            if (!remote166.owner.isBound()) {
                                remote166.cancel();
                            } else if (!remote166.cancelled) {
                                // Setting cancelled before the callback marks the task done, so a
                                // repeated delivery is ignored; the owner's task set and both
                                // handles are cleared before the callback sees the result.
                                remote166.cancelled = true;
                                remote166.owner.tasks.remove(remote166);
                                remote166.future = null;
                                remote166.pending = null;
                                remote166.callback.onResult(value166, fail);
                            }
                        }
                    }
            break;
            case 6: {
                        // Kind 6 starts a new lifecycle step: payload creates the work from the
                        // handler and extra runs when it is done.
                        PageLifecycle remote173 = (PageLifecycle) owner;
                        // Each start bumps retireCount and the handler is tagged with that
                        // generation; a count of 3 gives generation 4.
                        int gen173 = remote173.retireCount + 1;
                        remote173.retireCount = gen173;
                        Runnable onDone173 = (Runnable) extra;
                        VoidResultHandler task173 = new VoidResultHandler(remote173, gen173, onDone173, 0);
                        Cancelable cancelable = ((TaskFactory3) payload).create(task173);
                        // The returned handle is kept only if the callback is still set and no
                        // newer start changed retireCount while create ran; with generation 4, a
                        // count of 5 here means the handle is stale and is not stored.
                        if (remote173.callback != null && remote173.retireCount == gen173) {
                            remote173.inner = cancelable;
                        }
                    }
            break;
            case 7: {
                        // Kind 7: payload is the view whose animation ended, extra the follow-up
                        // work.
                        NativeNotificationProducer remote177 = (NativeNotificationProducer) owner;
                        ((LinkedHashSet)remote177.animatingViews).remove((View) payload);
                        // The view has already left animatingViews even if the producer is
                        // inactive; the follow-up runs only while it is active.
                        if (remote177.isActive()) {
                            ((Runnable) extra).run();
                        }
                    }
            break;
            case 8: {
                        // Kind 8 finishes a swipe dismissal: payload is the swiped view and extra
                        // the RecyclerView searched for the current item.
                        SwipeDismissHandler remote178 = (SwipeDismissHandler) owner;
                        NativeNotificationProducer remote178c = remote178.owner;
                        LinkedHashSet hs178 = ((LinkedHashSet)remote178c.animatingViews);
                        View target178 = (View) payload;
                        hs178.remove(target178);
                        if (remote178c.isActive()) {
                            ViewPager2 toggle178 = remote178c.getNotificationPanel().pager;
                            // The pager's current page is clamped to at least 0, so a missing
                            // pager (read as -1) looks up position 0.
                            int cur178 = Math.max(0, toggle178 == null ? -1 : toggle178.getCurrentItem());
                            RecyclerView.ViewHolder rv178 = ((RecyclerView) extra).findViewHolderForAdapterPosition(cur178);
                            // Only a MultiItemHolder is searched for the clear control; any other
                            // holder, or no holder at that position, skips the click.
                            MultiItemHolder clear178 = rv178 instanceof MultiItemHolder ? (MultiItemHolder) rv178 : null;
                            if (clear178 != null) {
                                // performClick runs the clear control's click handling as if it
                                // had been tapped.
                                clear178.findChildById("layoutClearMultiNotif").performClick();
                            }
                            ((NotificationSession) remote178c.session).collapseNotif(false);
                            // The view action runs 20 ms after the collapse, wrapped in
                            // TaskRunnable4 kind 19 and recorded in pendingRunnables alongside the
                            // delayed post.
                            DeferredViewAction task178 = new DeferredViewAction(remote178, target178, 0);
                            TaskRunnable4 delayed178 = new TaskRunnable4(remote178c, 19, task178);
                            ((ArrayList) remote178c.pendingRunnables).add(delayed178);
                            remote178c.handler.postDelayed(delayed178, 20L);
                        }
                    }
            break;
            case 9: {
                        // Kind 9: payload decides whether to prompt, extra lists the permissions
                        // required.
                        MainThreadNotificationRemover remote179 = (MainThreadNotificationRemover) owner;
                        Activity host179 = (Activity) remote179.primary;
                        // The prompt is skipped when the activity is gone, finishing or destroyed,
                        // when the supplier returns false, or when every permission is already
                        // granted.
                        if (host179 != null && !host179.isFinishing() && !((Activity) remote179.primary).isDestroyed()
                                && ((BooleanSupplier) payload).getAsBoolean()
                                && !CookPagePermissions2.hasAllPermissions((Activity) remote179.primary, (String[]) extra)) {
                            Activity boss179 = (Activity) remote179.primary;
                            // A "package:" URI with the app's package name opens this app's entry
                            // in the system app-details settings.
                            Uri packageUri179 = Uri.parse("package:" + ((Activity) remote179.primary).getPackageName());
                            boss179.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", packageUri179));
                        }
                    }
            break;
            case 10: {
                        // Kind 10 delivers a catalog load: payload is the list, extra a failure or
                        // null.
                        CatalogLoader remote180 = (CatalogLoader) owner;
                        List range180 = (List) payload;
                        RuntimeException failure180 = (RuntimeException) extra;
                        if (!remote180.closed) {
                            ResultCallback9 listener180 = remote180.callback;
                            // The callback is cleared before it is called, so a result reaches it
                            // at most once; a closed loader keeps its callback and drops the
                            // result.
                            remote180.callback = null;
                            if (listener180 != null) {
                                listener180.onResult(range180, failure180);
                            }
                        }
                    }
            break;
            case 11: {
                        // Kind 11 adds a picked contact: payload is the pick request and extra the
                        // chosen contact or null.
                        QuickContactPicker remote181 = (QuickContactPicker) owner;
                        remote181.getClass();
                        ArtworkRequest ex181 = (ArtworkRequest) payload;
                        // Every exit below calls cancelPick, including the successful add, so the
                        // pick request is released on each path.
                        if (!ex181.isValid() || remote181.pickInProgress || !remote181.quickPanel.isViewVisible()) {
                            remote181.cancelPick(ex181);
                        } else if (!CookPagePermissions2.hasAllPermissions(remote181.hostActivity, QuickContactPicker.PHONE_PERMISSIONS)) {
                            remote181.cancelPick(ex181);
                            remote181.showToast("无法读取选中的联系人");
                        } else {
                            ContactInfo item181 = (ContactInfo) extra;
                            if (item181 == null) {
                                remote181.cancelPick(ex181);
                            } else {
                                QuickSettingsStore store181 = remote181.contactsLoader;
                                ArrayList<ContactInfo> cur181 = store181.getFavoriteContacts();
                                int i181 = 0;
                                for (int len181 = cur181.size(); i181 < len181; ++i181) {
                                    ContactInfo it181 = cur181.get(i181);
                                    // A contact counts as a duplicate if either its phone number
                                    // or its contact id matches an existing favorite.
                                    if (it181.phoneNumber.equals(item181.phoneNumber) || it181.contactId.equals(item181.contactId)) {
                                        remote181.cancelPick(ex181);
                                        remote181.showToast("Contact already added");
                                        return;
                                    }
                                }
                                // At most 5 favorites are kept: with 4 stored the pick is added to
                                // make 5, with 5 it is refused.
                                if (cur181.size() >= 5) {
                                    remote181.cancelPick(ex181);
                                    remote181.showToast("You reached max contact limit");
                                } else {
                                    cur181.add(item181);
                                    // The whole list is saved as JSON under
                                    // "favorite_contact_model"; apply writes asynchronously, so
                                    // the in-memory list is what the refresh below uses.
                                    store181.quickSettingsPrefs.edit().putString("favorite_contact_model", store181.gson.toJson(cur181)).apply();
                                    remote181.cancelPick(ex181);
                                    // The panel is refreshed from the updated list with an empty
                                    // map, then the contacts are loaded again.
                                    remote181.applyContacts(cur181, new HashMap<>());
                                    remote181.loadContacts();
                                }
                            }
                        }
                    }
            break;
            case 12: {
                        Consumer listener182 = (Consumer) payload;
                        Object value182 = extra;
                        // Kind 12: payload consumes extra if the panel holder is still active.
                        PanelHolder holder182 = (PanelHolder) owner;
                        // The pending handle is cleared even when the holder is inactive and the
                        // value is dropped.
                        holder182.pending = null;
                        if (holder182.isActive()) {
                            try {
                                listener182.accept(value182);
                            } catch (Throwable failure182) {
                                // Throwable is caught rather than only Exception, so errors thrown
                                // by the consumer also reach fail.
                                holder182.fail(failure182);
                            }
                        }
                    }
            break;
            case 13: {
                        // Kind 13 shows a recording panel: payload is the layout type, extra the
                        // recording task.
                        NativeScene remote183 = (NativeScene) owner;
                        NotchLayoutType type183 = (NotchLayoutType) payload;
                        RecordingTask rec183 = (RecordingTask) extra;
                        // The mode check is told whether this is the screen-recording layout.
                        boolean allowed183 = remote183.config.isModeAllowed(type183 == NotchLayoutType.SCREEN_RECORDING);
                        IslandAnimationController sr183 = remote183.session.getAnimationController();
                        Boolean mode183 = sr183.islandEnabled;
                        // A null islandEnabled means the setting is not yet known, so it is read
                        // asynchronously and the panel is shown from the continuation; a known
                        // value shows the panel right away.
                        if (mode183 == null) {
                            rec183.submit(new AccessibilityServiceSupplier(remote183, sr183, 0), new NotificationConsumer3(remote183, rec183, type183, allowed183, 2));
                        } else {
                            remote183.showPanel(rec183, type183, allowed183, mode183);
                        }
                    }
            break;
            case 14: {
                        // Kind 14 mirrors kind 13 for the timer panel, always checking the mode as
                        // non-recording.
                        NativeScene win184 = (NativeScene) owner;
                        MainThreadSubscriber res184 = (MainThreadSubscriber) payload;
                        NotchLayoutType type184 = (NotchLayoutType) extra;
                        boolean allowed184 = win184.config.isModeAllowed(false);
                        IslandAnimationController controller184 = win184.session.getAnimationController();
                        Boolean mode184 = controller184.islandEnabled;
                        if (mode184 == null) {
                            res184.submitToExecutor(new AccessibilityServiceSupplier(win184, controller184, 1), new NotificationConsumer3(win184, res184, type184, allowed184));
                        } else {
                            win184.showTimerPanel(res184, type184, allowed184, mode184);
                        }
                    }
            break;
            case 15: {
                        NativeScene win185 = (NativeScene) owner;
                        win185.getClass();
                        // Kind 15: payload is the action state, extra a Boolean array handed to
                        // the continuation.
                        Boolean[] depth185 = (Boolean[]) extra;
                        ActionState size185 = (ActionState) payload;
                        DispatchConsumer next185 = new DispatchConsumer(win185, depth185, size185, 15);
                        // Chains the next async step under a new generation: the handler carries
                        // that generation, and the returned handle is stored only if the state was
                        // not cancelled and no newer step replaced it during submission.
                        if (!size185.cancelled) {
                            ++size185.generation;
                            long gen185 = size185.generation;
                            ResultDispatcher weather185 = new ResultDispatcher(size185, gen185, next185, 10);
                            ListenerCanceler lc2 = win185.submitAsync(new SettingsCondition(win185, 12), weather185);
                            if (!size185.cancelled && size185.generation == gen185) {
                                size185.pending = lc2;
                            }
                        }
                    }
            break;
            case 16: {
                        // Kind 16 hides a small page and then runs the weather lifecycle.
                        NativeScene win186 = (NativeScene) owner;
                        NotchLayoutType type186 = (NotchLayoutType) payload;
                        ActionState osd186 = (ActionState) extra;
                        // Any visibility other than 0 (VISIBLE) means the small slot is already
                        // hidden, so the state completes at once without chaining.
                        if (win186.state.smallSlot(type186).visibility != 0) {
                            osd186.complete(null);
                        } else {
                            win186.hideSmallPage(type186);
                            CallbackDispatcher5 next186 = new CallbackDispatcher5(win186, osd186, 14);
                            if (!osd186.cancelled) {
                                ++osd186.generation;
                                long gen186 = osd186.generation;
                                // Same generation guard as kind 15: a stale or cancelled state
                                // does not keep the continuation handle.
                                ResultDispatcher weather186 = new ResultDispatcher(osd186, gen186, next186, 10);
                                ScopedContinuation cont186 = win186.newWeatherLifecycle(weather186);
                                if (!osd186.cancelled && osd186.generation == gen186) {
                                    osd186.pending = cont186;
                                }
                            }
                        }
                    }
            break;
            case 17: {
                        // Kind 17: payload false hides the round count and avatar, true leaves
                        // them as they are.
                        NativeScene job187 = (NativeScene) owner;
                        job187.getClass();
                        if (!((Boolean)payload)) {
                            // Completion happens whether or not the views are hidden.
                            job187.setComponentVisibility(NotchIconSlot.ROUND_COUNT, View.GONE);
                            job187.setComponentVisibility(NotchIconSlot.ROUND_AVATAR_PARENT, View.GONE);
                        }
                        ((ActionState) extra).complete(null);
                    }
            break;
            case 18: {
                        // Kind 18 may open a fallback target; payload re-checks validity and extra
                        // is the layout being watched.
                        NativeScene win188 = (NativeScene) owner;
                        if (win188.isActiveService(win188.service) && ((ValidityCheck) payload).getAsBoolean()) {
                            FlexibleRelativeLayout layout188 = (FlexibleRelativeLayout) extra;
                            // All conditions must hold: the layout is neither visible nor
                            // transient, tryShowPage returns false for HOTSPOT_BROADCAST, the
                            // overlay is not suppressed, notchState is positive and the lock gate
                            // refuses expansion; tryShowPage is only called once the earlier
                            // checks pass.
                            if (layout188.getVisibility() != View.VISIBLE && !win188.views.smallScroller.transientViews.contains(layout188) && !win188.tryShowPage(ProviderKind.HOTSPOT_BROADCAST)
                                    && !win188.isOverlaySuppressed() && win188.config.notchState > 0 && !win188.lockGate.canExpandNotch()) {
                                win188.transition.showTarget(win188.service, 6, null, false, null);
                            }
                        }
                    }
            break;
            case 19: {
                        // Kind 19 ends a size animation: payload is an optional range controller,
                        // extra the view to restore.
                        NotchResizer remote189 = (NotchResizer) owner;
                        RangeController layout189 = (RangeController) payload;
                        if (layout189 != null) {
                            remote189.getClass();
                            layout189.finish("size-animation-cancel");
                        }
                        // The controller is finished even when the resizer is closed; only
                        // restoring view states depends on it being open.
                        if (!remote189.closed) {
                            remote189.restoreViewStates((View) extra);
                        }
                    }
            break;
            case 20: {
                        // Kind 20 handles a screen-recording notification: payload is the posted
                        // notification, extra the recording task.
                        ScreenRecordController man190 = (ScreenRecordController) owner;
                        man190.getClass();

                        StatusBarNotification notification190 = (StatusBarNotification) payload;
                        StatusNotification easy190 = new StatusNotification(notification190);

                        TaggedHolder notifier190 = man190.notifier;
                        // A missing notifier fails here, before any work is submitted.
                        Objects.requireNonNull(notifier190);

                        FeatureFlagReader next190 = new FeatureFlagReader(notifier190, 0);
                        RecordingTask rec190 = (RecordingTask) extra;
                        ResultConsumer10 con190 = new ResultConsumer10(man190, rec190, easy190, notification190);
                        // Submits the flag reader as the job and the consumer, which carries the
                        // controller and both forms of the notification, as its continuation.
                        rec190.submit(next190, con190);
                    }
            break;
            case 21: {
                        // Kind 21 uses the guarded pattern of kind 0 with a plain runnable in
                        // payload; an inactive group ignores both the error and the runnable.
                        TaskGroup remote191 = (TaskGroup) owner;
                        if (remote191.isActive()) {
                            Exception fail = (Exception) extra;
                            if (fail != null) {
                                remote191.fail(fail);
                            } else
                                try {
                                    ((Runnable) payload).run();
                                } catch (Exception ex) {
                                    remote191.fail(ex);
                                }
                        }
                    }
            break;
            case 22: {
                        // Kind 22: payload is a one-element array holding the runnable registered
                        // in pending; extra is the work to run.
                        SingleNotifPresenter remote192 = (SingleNotifPresenter) owner;
                        ((ArrayList) remote192.pending).remove(((Runnable[])payload)[0]);
                        // The registered entry was removed before this check so it never lingers;
                        // the work runs only while the presenter is open.
                        if (!remote192.closed) {
                            ((Runnable) extra).run();
                        }
                    }
            break;
            case 23: {
                        // Kind 23 starts a gated page step: payload selects appearance work (its
                        // kind 0) or text-style work, and extra runs when it is done.
                        QuickPermissionGate remote193 = (QuickPermissionGate) owner;
                        // Generation bump as in kind 6; the token below is stored only if this
                        // generation is still current.
                        int req193 = remote193.generation + 1;
                        remote193.generation = req193;
                        Runnable onDone193 = (Runnable) extra;
                        VoidResultHandler receiver193 = new VoidResultHandler(remote193, req193, onDone193, 1);
                        SingleNotifStep value193 = (SingleNotifStep) payload;
                        Object token193 = null;
                        switch (value193.kind) {
                            case 0: {
                                        NotificationSession win193 = ((NotificationController) value193.gate.host).host;
                                        NotificationPageManager pages193 = win193.actionHandler;
                                        pages193.ensureActive();
                                        NotificationPanelView current193 = pages193.host;
                                        // The step must target the manager's host page and that
                                        // page's root layout must have a registered appearance,
                                        // otherwise it throws out of run().
                                        if (((NotificationPanelView) value193.gate.page) != current193 || !pages193.appearances.containsKey(current193.rootLayout)) {
                                            throw new IllegalStateException("Appearance requires the registered actual single page");
                                        }
                                        PageLifecycle lifecycle193 = pages193.createTask(receiver193);
                                        token193 = lifecycle193;
                                        // With no current island page there is nothing to load, so
                                        // the lifecycle completes at once with no error.
                                        if (pages193.viewFactory.island.currentPage() == null) {
                                            lifecycle193.completeWithError(null);
                                        } else {
                                            lifecycle193.startIo();
                                        }
                                    }
                            break;
                            default: {
                                        NotificationSession win196 = ((NotificationController) value193.gate.host).host;
                                        NotificationPanelView panel196 = win196.viewRegistry;
                                        // The text-style path accepts only the session's
                                        // registered panel and throws for any other.
                                        if (((NotificationPanelView) value193.gate.page) != panel196) {
                                            throw new IllegalArgumentException("Text style requires actual single page");
                                        }
                                        token193 = win196.textStyler.schedule(receiver193);
                                    }
                            break;
                        }
                        // A finished gate, or a newer step that bumped the generation, discards
                        // the token.
                        if (!remote193.finished && remote193.generation == req193) {
                            remote193.pending = token193;
                        }
                    }
            break;
            case 24: {
                        // Kind 24 simulates a click: extra names a view in the screen, payload is
                        // the listener, and the lookup result is passed as is.
                        SiriAiSettingsPanel remote198 = (SiriAiSettingsPanel) owner;
                        final View view198 = remote198.screen.findViewByName((String)extra);
                        ((View.OnClickListener) payload).onClick(view198);
                    }
            break;
            case 25: {
                        // Kind 25 loads the source with a kind-2 supplier and forwards its result
                        // to the target in extra.
                        NotifySourceLoader remote212 = (NotifySourceLoader) owner;
                        remote212.getClass();
                        NotifySource source212 = (NotifySource) payload;
                        SourceSupplier supplier212 = new SourceSupplier(2, source212, remote212);
                        SourceTarget target212 = (SourceTarget) extra;
                        source212.load(supplier212, new SourceResultConsumer(remote212, target212, source212, 0));
                    }
            break;
            case 26: {
                        // Kind 26: the token in payload leaves the owner's pending set before the
                        // validity check; extra runs only if the host is still valid.
                        BindingHost remote199 = (BindingHost) owner;
                        remote199.owner.pendingTokens.remove(payload);
                        if (remote199.isValid()) {
                            ((TaskRunnable5) extra).run();
                        }
                    }
            break;
            case 27: {
                // Kind 27 refreshes weather only if nothing relevant changed since it was
                // scheduled.
                SmallWeatherController remote200 = (SmallWeatherController) owner;
                NativeScene scene200 = (NativeScene) remote200.host;
                // The model is compared by identity, so a callback for an earlier model object is
                // ignored even if it is equal.
                if (remote200.isActive() && remote200.currentModel == (CurrentWeather) payload) {
                    SizedLruCache size200 = remote200.captureState();
                    // extra is the state snapshot taken when this was scheduled; any difference
                    // from the current state drops the refresh.
                    if (((SizedLruCache)extra).sameAs(size200)) {
                        try {
                            AccessibilityService service200 = scene200.service;
                            if (remote200.needsRefresh()) {
                                remote200.refresh();
                            }
                        } catch (UnboundStateException2 ill200) {
                            // Unbound-state failures go to the controller's own handler; any other
                            // runtime failure is reported to the scene.
                            remote200.handleUnbound(ill200);
                        } catch (RuntimeException fail200) {
                            scene200.reportError(fail200);
                        }
                    }
                }
            }
            break;
            case 28: {
                        // Kind 28 handles a stopwatch notification the way kind 20 does, with the
                        // multi-action adapter as the job.
                        StopwatchController remote201 = (StopwatchController) owner;
                        remote201.getClass();
                        StatusBarNotification notification201 = (StatusBarNotification) payload;
                        StatusNotification easy201 = new StatusNotification(notification201, false);
                        MultiActionAdapter next201 = new MultiActionAdapter(remote201, 5);
                        MainThreadSubscriber res201 = (MainThreadSubscriber) extra;
                        NotificationConsumer bc201 = new NotificationConsumer(remote201, res201, easy201, notification201);
                        res201.submitToExecutor(next201, bc201);
                    }
            break;
            default: {
                        // The default kind maps a stopwatch notification's actions to buttons and
                        // slots; payload is the wrapped notification and extra the subscriber to
                        // report to.
                        StopwatchController remote202 = (StopwatchController) owner;
                        remote202.getClass();
                        Notification notification202 = ((StatusNotification) payload).notification;
                        PendingIntent intent202 = notification202.contentIntent;
                        NotificationHolder world202 = remote202.actions;
                        world202.contentIntent = intent202;
                        Notification.Action[] actions202 = notification202.actions;
                        ClockPageController local202 = remote202.control;
                        // A notification without actions hides all four stopwatch buttons.
                        if (actions202 == null) {
                            int[] buttons202 = {R.id.btn_pause_stopwatch, R.id.btn_lap_stopwatch, R.id.btn_reset_stopwatch, R.id.btn_resume_stopwatch};
                            for (int button202 : buttons202) {
                                local202.setVisibilityById(button202, false);
                            }
                        } else {
                            for (Notification.Action action202 : actions202) {
                                String text202 = action202.title.toString();
                                // Lowercasing with Locale.ROOT gives the same text on every device
                                // locale before it is matched against the label lists.
                                Locale sides202 = Locale.ROOT;
                                text202 = text202.toLowerCase(sides202);
                                boolean pause202 = AppHolder.containsAnyIgnoreCase(text202, AppHolder.pauseLabels);
                                boolean lap202 = AppHolder.containsAnyIgnoreCase(text202, AppHolder.lapLabels);
                                boolean start202 = AppHolder.containsAnyIgnoreCase(text202, AppHolder.resumeLabels);
                                boolean reset202 = AppHolder.containsAnyIgnoreCase(text202, AppHolder.resetLabels);
                                // A pause or lap match shows pause and lap and hides resume and
                                // reset; a reset or resume match does the reverse; a title
                                // matching no list changes nothing, and with several actions the
                                // last matching one decides.
                                if (pause202 || lap202) {
                                    local202.setVisibilityById(R.id.btn_pause_stopwatch, true);
                                    local202.setVisibilityById(R.id.btn_lap_stopwatch, true);
                                    local202.setVisibilityById(R.id.btn_resume_stopwatch, false);
                                    local202.setVisibilityById(R.id.btn_reset_stopwatch, false);
                                } else if (reset202 || start202) {
                                    local202.setVisibilityById(R.id.btn_resume_stopwatch, true);
                                    local202.setVisibilityById(R.id.btn_reset_stopwatch, true);
                                    local202.setVisibilityById(R.id.btn_pause_stopwatch, false);
                                    local202.setVisibilityById(R.id.btn_lap_stopwatch, false);
                                }
                                // Pause takes priority over lap for actionOne/actionTwo, and start
                                // over reset for actionThree/actionFour, so one action can fill
                                // one slot from each pair; a later action overwrites an earlier
                                // one in the same slot.
                                if (pause202) {
                                    world202.actionOne = action202;
                                } else if (lap202) {
                                    world202.actionTwo = action202;
                                }
                                if (start202) {
                                    world202.actionThree = action202;
                                } else if (reset202) {
                                    world202.actionFour = action202;
                                }
                            }
                        }
                        MainThreadSubscriber subscriber203 = (MainThreadSubscriber)extra;
                        // Reports to the subscriber with a null error once the buttons and slots
                        // are set.
                        subscriber203.onError(null);
                    }
            break;
            
        }
    }
}
