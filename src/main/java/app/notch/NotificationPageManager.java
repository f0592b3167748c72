/*
 * Manages the notification pages inside the big expanded container: it places the single and multi
 * notification roots in the order given by a fixed layout table, hides the single notification
 * along with its arrow and reply area, and tracks appearance registrations and pending page tasks.
 * The attach, hide, register and close steps check that they run on the main thread, and attach,
 * hide and register also need a live session. Close clears the session, cancels the pending tasks
 * and drops the appearance entries this manager added, after which ensureActive throws.
 */
package app.notch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telrevia.cook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.concurrent.Executor;

public final class NotificationPageManager implements AutoCloseable {
    public final NotificationPanelView host;
    public final DataSourceHolder pageState;
    public final NativeOwner viewFactory;
    public final NotificationPresenter coordinator;
    public final NotifQueue controller;
    public final NotchSettings scheduler;
    public final SharedPreferences preferences;
    public final HashMap appearances;
    public final Executor ioExecutor;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the tasks made by createTask; close and cancelPending cancel each one through a copy
     * of this set.
     */
    public final HashSet pendingTasks = new HashSet();
    /**
     * Pages this manager put into the shared appearances map, so close and unregisterAppearance
     * remove only its own entries.
     */
    public final HashSet attachedLayouts = new HashSet();
    /**
     * Null once closed; ensureActive and reportFailure treat null as retired.
     */
    public NotificationController session;

    // Page layout names paired with their root view ids, in stacking order.
    public static final String[][] layoutIdTable = new String[][]{
            {"layout_notch_big_feature_highlight", "layoutFeatureHighlights"},
            {"layout_notch_big_weather", "layoutWeather"},
            {"layout_notch_big_expanded", "layoutExpanded"},
            {"layout_notch_big_stand_by_analog_clock", "layoutAnalogStandBy"},
            {"layout_notch_big_stand_by_digital_clock", "layoutDigitalStandBy"},
            {"layout_notch_big_download", "layoutDownloadUpload"},
            {"layout_notch_big_cric_score", "layoutCricScore"},
            {"layout_notch_big_foot_ball", "layoutFootballScore"},
            {"layout_notch_big_ask_ai", "layoutAskAI"},
            {"layout_notch_big_music", "layoutMusic"},
            {"layout_notch_big_expiry", "layoutExpiry"},
            {"layout_notch_big_welcome", "layoutWelcome"},
            {"layout_notch_big_map", "layoutFindDirection"},
            {"layout_notch_big_multi_notification", "layoutNotif"},
            {"layout_notch_big_single_notification", "layoutSingleNotif"},
            {"layout_notch_big_bluetooth", "layoutBluetooth"},
            {"layout_notch_big_alarm", "layoutAlarm"},
            {"layout_notch_big_stopwatch", "layoutStopWatch"},
            {"layout_notch_big_timer", "layoutTimer"},
            {"layout_notch_big_flash", "layoutFlash_dnb"},
            {"layout_notch_big_screen_recording", "layoutScreenRecording"},
            {"layout_notch_big_voice_recording", "layoutVoiceRecord"},
            {"layout_notch_big_facelock", "layoutFaceUnlock"},
            {"layout_notch_big_incoming_system_call", "layoutBigIncomingSystemCall"},
            {"layout_notch_big_incoming_other_call", "layoutBigIncomingOtherCall"},
            {"layout_notch_big_ongoing_system_call", "layoutBigOngoingSystemCall"},
            {"layout_notch_big_ongoing_other_call", "layoutBigOngoingOtherCall"}
    };

    /**
     * Must be built on the main thread; the preferences come from the primary field of the source
     * settings, and the shared state, appearance map, settings source and executor may not be
     * null.
     */
    public NotificationPageManager(NotificationPanelView host, DataSourceHolder pageState, NativeOwner viewFactory, NotificationPresenter coordinator, NotifQueue controller, NotchSettings scheduler, NotchSettings source, HashMap appearances, Executor ioExecutor, NotificationController session) {
        requireMainThread();
        this.host = host;
        this.pageState = Objects.requireNonNull(pageState, "actual shared single visibility/picture state");
        this.viewFactory = viewFactory;
        this.coordinator = coordinator;
        this.controller = controller;
        this.scheduler = scheduler;
        this.preferences = (SharedPreferences) Objects.requireNonNull(source, "source preferences").primary;
        this.appearances = Objects.requireNonNull(appearances, "shared ki.u appearance registry");
        this.ioExecutor = Objects.requireNonNull(ioExecutor, "native IO executor");
        this.session = session;
    }

    public static int indexOfPage(Context context, int rootMainView) {
        // An id of 0 is skipped because getIdentifier returns 0 for a name it cannot resolve,
        // which would otherwise match the first unresolved entry; -1 is the unset view id.
        if (rootMainView != -1 && rootMainView != 0) {
            // Linear scan resolving each id name through the resources, so the id of layoutMusic
            // yields 9 and an id not in the table yields -1.
            for (int i = 0; i < layoutIdTable.length; ++i)
                if (context.getResources().getIdentifier(layoutIdTable[i][1], "id", context.getPackageName()) == rootMainView)
                    return i;
        }
        return -1;
    }

    public final void attachPage(RelativeLayout page) {
        ensureActive();
        int id = Objects.requireNonNull(page, "inflated notification page").getId();
        // Only the single and multi notification roots may be attached here.
        if (id != R.id.layoutSingleNotif && id != R.id.layoutNotif)
            throw new IllegalArgumentException("Expected original notification root ID");
        RelativeLayout parent = Objects.requireNonNull(session.host.views.expandedContainer, "actual BIG container");
        View current = parent.findViewById(id);
        // Already in place, so attaching twice does nothing.
        if (current == page)
            return;
        // A different view with the same id, or a page owned by another parent, is refused so the
        // container never holds a second copy.
        if (current != null || page.getParent() != null)
            throw new IllegalStateException("Notification page initialization must reuse the actual BIG page");
        int order = indexOfPage(page.getContext(), id);
        if (order < 0)
            throw new IllegalStateException("Notification page is absent from the actual na.b registry");
        // Insert before the first child that comes later in the table order.
        int index = parent.getChildCount();
        // Children whose ids are not in the table get -1 and never stop the scan. Example:
        // attaching layoutNotif (13) under children layoutMusic (9) and layoutBluetooth (15) stops
        // at i = 1, so the page lands between them.
        for (int i = 0; i < parent.getChildCount(); ++i)
            if (indexOfPage(page.getContext(), parent.getChildAt(i).getId()) > order) {
                index = i;
                break;
            }
        try {
            // If the indexed insert throws, the failure is reported and the page is appended at
            // the end instead; a second failure is only reported.
            parent.addView(page, index);
        } catch (Exception exception) {
            reportFailure("attach-index", exception);
            try {
                parent.addView(page);
            } catch (Exception appendFailure) {
                reportFailure("attach-append", appendFailure);
            }
        }
    }

    public final void hideSingleNotification() {
        ensureActive();
        RelativeLayout single = host.rootLayout;
        // Nothing is done unless the single notification root exists and is visible, so a repeated
        // call does nothing.
        boolean displayed = single != null && single.getVisibility() == View.VISIBLE;
        if (displayed) {
            if (displayed) coordinator.cancelPreDraw();
            if (single != null)
                single.setVisibility(View.GONE);
            // 8 is the View.GONE value, recorded in the shared visibility state for the single
            // notification layout.
            pageState.visibilityOwner.setExpandedVisibility(LayoutType.SINGLE_NOTIFICATION, 8);
            if (single != null)
                host.findView(R.id.visibleSingleNotifLayout, View.class).setVisibility(View.GONE);
            // The queue and the shared flags are reset together with the view so the shared state
            // matches the hidden page.
            controller.reset();
            pageState.singleExpanded = false;
            pageState.replyPending = false;
            if (host.rootLayout != null) {
                ImageView arrow = (ImageView) host.findView(R.id.imgSingleNotifArrow, ImageView.class);
                arrow.setImageResource(R.drawable.ic_uparrow);
                try {
                    // Rotates the restored up arrow half a turn about its centre over 300 ms and
                    // keeps the end position; an animation failure is only reported.
                    Animation animator = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animator.setDuration(300L);
                    animator.setFillAfter(true);
                    arrow.startAnimation(animator);
                } catch (Exception exception) {
                    reportFailure("reset-arrow", exception);
                }
                host.findView(R.id.relSingleNotifReplyLayout, View.class).setVisibility(View.GONE);
            }
            // The follow-up work goes through a task registered in pendingTasks, so close or
            // cancelPending can cancel it.
            PageLifecycle task = createTask(new ErrorReportingCallback(this, 1));
            ActionRef collapse = new ActionRef(this, 16);
            StepRunnable5 update = new StepRunnable5(this, task, 3);
            task.runIfActive(new DispatchTask7(task, collapse, update, 6));
        }
    }

    @Override
    public final void close() {
        requireMainThread();
        // Closing twice does nothing; the session is cleared first so ensureActive throws for any
        // call made during teardown.
        if (session == null)
            return;
        session = null;
        // Cancels from a copy of the set, since the set may change while tasks are cancelled.
        for (Object task : new ArrayList(pendingTasks))
            ((PageLifecycle) task).cancel();
        for (RelativeLayout layout : (HashSet<RelativeLayout>) attachedLayouts) {
            appearances.remove(layout);
            // The single notification root also has its arrow animation cleared, since a
            // fill-after rotation would otherwise stay applied.
            if (layout == host.rootLayout)
                host.findView(R.id.imgSingleNotifArrow, ImageView.class).clearAnimation();
        }
        attachedLayouts.clear();
    }

    /** Cancels every page request still pending; the manager stays open. */
    public final void cancelPending() {
        requireMainThread();
        // Iterates a copy because each cancel removes its task from the set.
        for (Object task : new ArrayList(pendingTasks))
            ((PageLifecycle) task).cancel();
    }

    public final void registerAppearance(RelativeLayout page, View owner) {
        ensureActive();
        // A null page is refused; the page is also recorded so close removes its entry from the
        // shared map.
        appearances.put(Objects.requireNonNull(page, "native appearance root"), owner);
        attachedLayouts.add(page);
    }

    public final PageLifecycle createTask(ResultCallback12 callback) {
        PageLifecycle task = new PageLifecycle(this, callback);
        // Every task is tracked until cancelled, and this step works even after close.
        pendingTasks.add(task);
        return task;
    }

    public final void unregisterAppearance(RelativeLayout page) {
        requireMainThread();
        // The shared map is touched only for pages registered through this manager.
        if (attachedLayouts.remove(page))
            appearances.remove(page);
    }

    /** Drops a notification page: its appearance entry, then the page itself from its parent. */
    public final void removeNotificationView(RelativeLayout page) {
        unregisterAppearance(page);
        if (page.getParent() instanceof ViewGroup)
            ((ViewGroup) page.getParent()).removeView(page);
    }

    public final void reportFailure(String stage, Exception exception) {
        // Reads the session once; after close, failures are dropped, and only the stage and the
        // exception's simple class name are reported.
        NotificationController current = session;
        if (current != null)
            NotificationSession.reportState(current.host, stage, exception.getClass().getSimpleName());
    }

    public static void requireMainThread() {
        // Compares the calling thread's looper with the main one; a thread without a looper fails
        // too.
        if (Looper.myLooper() != Looper.getMainLooper())
            throw new IllegalStateException("Notification page lifecycle requires Main");
    }

    public final void ensureActive() {
        requireMainThread();
        // Retired means closed, or a session whose host is no longer bound.
        if (session == null || !session.host.isBound())
            throw new IllegalStateException("Native page lifecycle is retired");
    }
}
