/*
 * Serves three roles, chosen by the constructor and kept in mode, and reuses the untyped fields
 * differently for each. Mode 0, built from a notification panel, tracks NotificationDismissal
 * objects and per-view FadeOutTask entries, collapses or hides the single and multi notification
 * layouts, and cancels all of it in close. Mode 1 watches notification events for an ongoing call
 * notification from a listed app. It records either a matching action intent or a matching view
 * from the inflated layout, and shows the call page's primary button only while such a target
 * exists. Mode 2 only owns call components, which close shuts down and drops.
 */
package app.notch;

import android.app.Activity;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.telrevia.cook.R;

import cook.feature.calls.ui.CallUiController;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Objects;

public final class NotificationDismissController implements AutoCloseable {
    /**
     * Mode 0: shared AnimationBuilder. Mode 1: NotificationEventHandler whose owner's views hold
     * the primary button. Mode 2: CallUiController, closed last.
     */
    public Object owner;
    /**
     * Mode 0: NotifQueue. Mode 1: supplier that must report true before any notification is
     * tracked.
     */
    public Object state;
    /**
     * Panel in mode 0, Context in mode 1. openSystemSettings, showToast and readDeviceStatus cast
     * it to Activity, so they need an Activity host.
     */
    public Object host;
    public final int mode;
    /**
     * Mode 0: main-looper Handler. Mode 1: PendingIntent of the matched action, or null. Mode 2: a
     * CallStateObserver.
     */
    public Object handler;
    /**
     * Mode 0: list of live dismissals. Mode 1: matched view found in the inflated layout. Mode 2:
     * second CallStateObserver.
     */
    public Object dismissals;
    /**
     * Set by close in modes 0 and 1, which makes those closes one-shot; the mode 2 close does not
     * read it.
     */
    public boolean closed;
    /**
     * Mode 0: views mapped by identity to their FadeOutTask. Mode 1: view inflated from the
     * notification's RemoteViews. Mode 2: CallTicker.
     */
    public Object trackedViews;
    /**
     * Mode 0: shared DataSourceHolder with expand and focus flags. Mode 1: service from the
     * matched event. Mode 2: CallInputSession.
     */
    public Object dismissState;
    /**
     * Mode 0: IslandAnimationController, which must be ready for adds, hides and layout updates.
     * Mode 1: key of the tracked notification. Mode 2: CallAudioBinding.
     */
    public Object ownerSession;
    /** Status-window page: the settings controller whose pending dialog shows the device status. */
    public Object settings;

    public NotificationDismissController() {
        super();
        this.mode = 2;
    }

    /**
     * Must run on the main thread; this is checked before anything is stored.
     */
    public NotificationDismissController(Context context, CallBooleanSupplier callSupplier, NotificationEventHandler eventHandler) {
        super();
        this.mode = 1;
        NotificationDismissController.requireMainSpeaker();
        this.host = Objects.requireNonNull(context);
        this.state = callSupplier;
        this.owner = eventHandler;
    }

    public NotificationDismissController(NotificationPanelView panel, NotifQueue queue, AnimationBuilder sharedOwner, DataSourceHolder holder, IslandAnimationController session) {
        super();
        this.mode = 0;
        // The Handler posts to the main looper, so runOnMain posts and close's
        // removeCallbacksAndMessages act on one queue.
        this.handler = new Handler(Looper.getMainLooper());
        this.dismissals = new ArrayList();
        this.trackedViews = new IdentityHashMap();
        this.host = panel;
        this.state = queue;
        this.owner = Objects.requireNonNull(sharedOwner, "shared g4.s0 owner");
        this.dismissState = Objects.requireNonNull(holder, "actual shared dismissal state");
        this.ownerSession = session;
    }

    /**
     * Runs the action inline on the main thread and posts it otherwise; the post needs handler to
     * be a Handler, which holds only in mode 0.
     */
    public static void runOnMain(NotificationDismissController controller, Runnable action) {
        if(Looper.myLooper() != Looper.getMainLooper()) {
            ((Handler) controller.handler).post(action);
            return;
        }

        action.run();
    }

    /**
     * Starts the settings screen for the given action from the host Activity. If no activity
     * matches the action, a short toast with a fixed message is shown instead.
     */
    public static void openSystemSettings(NotificationDismissController controller, String action) {
        try {
            Intent intent = new Intent(action).addFlags(0x24000000);
            ((Activity)controller.host).startActivity(intent);
            return;
        }
        catch(ActivityNotFoundException e) {
            controller.showToast("\u5F53\u524D\u8BBE\u5907\u65E0\u6CD5\u6253\u5F00\u5BF9\u5E94\u7CFB\u7EDF\u8BBE\u7F6E");
            return;
        }
    }

    /**
     * Mode 0 only. singleExpanded is always cleared, but manualExpand only when clearManual is
     * true. If the panel has no root layout yet, only the flags change and no view is touched.
     */
    public static void collapseSingleNotif(NotificationDismissController controller, boolean clearManual) {
        DataSourceHolder holder = (DataSourceHolder) controller.dismissState;
        if(clearManual) {
            holder.manualExpand = false;
        }
        holder.singleExpanded = false;
        NotificationPanelView panel = (NotificationPanelView) controller.host;
        if(panel.rootLayout == null) {
            return;
        }

        rotateArrowUp((ImageView) panel.findView(R.id.imgSingleNotifArrow, ImageView.class));
        panel.findView(R.id.relSingleNotifReplyLayout, View.class).setVisibility(View.GONE);
    }

    /**
     * Case-insensitive substring test against each needle in turn. Null text gives false, and a
     * needle longer than the text can't match. For example, "End call" with needle "CALL" matches
     * at offset 4. An empty needle matches any non-null text, since offset 0 passes the loop
     * bound.
     */
    public static boolean containsAnyIgnoreCase(CharSequence text, String[] needles) {
        if(text == null) {
            return false;
        }

        String haystack = text.toString();
        for(String needle : needles) {
            for(int start = 0; start <= haystack.length() - needle.length(); ++start) {
                if(haystack.regionMatches(true, start, needle, 0, needle.length())) {
                    return true;
                }
            }
        }

        return false;
    }

    public static void requireMainThread() {
        if(Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Main thread required");
        }
    }

    public static void requireMainSpeaker() {
        if(Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Speaker input requires Main");
        }
    }

    /**
     * Swaps in the up-arrow image and turns it 180 degrees about its own centre over 300 ms,
     * keeping the end state; a null view is ignored.
     */
    public static void rotateArrowUp(ImageView view) {
        if(view == null) {
            return;
        }

        view.setImageResource(R.drawable.ic_uparrow);
        Animation animation = new RotateAnimation(0.0F, 180.0F, 1, 0.5F, 1, 0.5F);
        animation.setDuration(300L);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    public static void setVisibilitySafe(View view, int visibility) {
        if(view != null) {
            view.setVisibility(visibility);
        }
    }

    @Override  // java.lang.AutoCloseable
    public final void close() {
        switch(this.mode) {
            case 0: {
                // Mode 0 close runs only once because of closed, and it must be called on the main
                // thread.
                NotificationDismissController.requireMainThread();
                if(!this.closed) {
                    this.closed = true;
                    // Cancels from a copy so the loop isn't disturbed if a cancel changes the
                    // list; every dismissal gets its cancel even after an earlier one throws.
                    ArrayList pending = new ArrayList<>((ArrayList) this.dismissals);
                    int count = pending.size();
                    RuntimeException failure = null;
                    for(int index = 0; index < count; ++index) {
                        NotificationDismissal dismissal = (NotificationDismissal) pending.get(index);
                        try {
                            dismissal.cancel();
                        }
                        catch(RuntimeException e) {
                            // The first failure is kept and later ones are attached as suppressed,
                            // skipping the same instance because an exception cannot suppress
                            // itself. It is rethrown only after the fades, the view map and the
                            // handler queue are cleaned up.
                            if(failure == null) {
                                failure = e;
                                continue;
                            }

                            if(failure != e) {
                                failure.addSuppressed(e);
                            }
                        }
                    }

                    IdentityHashMap views = (IdentityHashMap) this.trackedViews;
                    ArrayList fades = new ArrayList<>(views.values());
                    int fadeCount = fades.size();
                    for(int index = 0; index < fadeCount; ++index) {
                        ((FadeOutTask) fades.get(index)).cancelFadeOut();
                    }

                    views.clear();
                    ((Handler) this.handler).removeCallbacksAndMessages(null);
                    if(failure != null) {
                        throw failure;
                    }
                }

                return;
            }
            case 1: {
                NotificationDismissController.requireMainSpeaker();
                // closed is set before clearPendingState, so the clear drops the tracked target
                // without touching the primary button.
                if(!this.closed) {
                    this.closed = true;
                    this.clearPendingState();
                }

                return;
            }
            default: {
                // Mode 2: each component is closed only if present, in this order, and then every
                // reference is dropped, so a second close finds nothing to close.
                CallInputSession inputSession = (CallInputSession) this.dismissState;
                if(inputSession != null) {
                    inputSession.close();
                }

                CallAudioBinding audioBinding = (CallAudioBinding) this.ownerSession;
                if(audioBinding != null) {
                    audioBinding.close();
                }

                CallStateObserver firstObserver = (CallStateObserver) this.handler;
                if(firstObserver != null) {
                    firstObserver.close();
                }

                CallStateObserver secondObserver = (CallStateObserver) this.dismissals;
                if(secondObserver != null) {
                    secondObserver.close();
                }

                CallTicker ticker = (CallTicker) this.trackedViews;
                if(ticker != null) {
                    ticker.close();
                }

                CallUiController uiController = (CallUiController) this.owner;
                if(uiController != null) {
                    uiController.close();
                }

                this.dismissState = null;
                this.ownerSession = null;
                this.handler = null;
                this.dismissals = null;
                this.trackedViews = null;
                this.owner = null;
                this.state = null;
                this.host = null;
                return;
            }
        }
    }

    /**
     * Mode 1 only. Events are ignored after close, and kinds other than 2, 3 and 5 change nothing.
     */
    public void onNotificationEvent(NotifEvent event) {
        NotificationEventHandler eventHandler = (NotificationEventHandler) this.owner;
        NotificationDismissController.requireMainSpeaker();
        if(this.closed) {
            return;
        }

        int type = event.kind;
        // Kind 5 drops tracking unconditionally; kind 3 drops it only when the event's key equals
        // the tracked key.
        if(type == 5) {
            this.clearPendingState();
            return;
        }

        StatusBarNotification sbn = event.notification;
        if(type == 3) {
            if(sbn != null && Objects.equals((String) this.ownerSession, sbn.getKey())) {
                this.clearPendingState();
            }
            return;
        }

        // A kind 2 event counts only if it is valid and has a connected snapshot; when the
        // supplier reports false, any tracked target is dropped.
        if(type == 2 && event.isValid() && event.snapshot.connected && sbn != null) {
            if(!((CallBooleanSupplier) this.state).getAsBoolean()) {
                this.clearPendingState();
                return;
            }

            Notification notification = sbn.getNotification();
            String packageName = sbn.getPackageName();
            boolean allowed = AppPrefs.manualApps.contains(packageName);
            // A notification qualifies when its package is in AppPrefs.manualApps, it has the
            // "call" category or bit 2 of its flags set, and its package name contains none of the
            // excluded strings. Example: a listed package posting category "call" whose name holds
            // no excluded string qualifies.
            if(notification != null && allowed
                    && ("call".equals(notification.category) || (notification.flags & 2) != 0)
                    && !NotificationDismissController.containsAnyIgnoreCase(packageName, CookPage2.excludedPackages)) {
                Context context = (Context) this.host;
                // Previous targets are cleared before the search, so a new notification never
                // inherits the old one's intent or view.
                this.handler = null;
                this.trackedViews = null;
                this.dismissals = null;
                this.dismissState = event.service;
                this.ownerSession = sbn.getKey();
                Notification current = sbn.getNotification();
                try {
                    Notification.Action[] actions = current.actions;
                    // With actions and no custom layouts, the first action whose title contains a
                    // keyword from either list supplies the PendingIntent; a null title throws and
                    // lands in the catch below.
                    if(actions != null && current.contentView == null && current.bigContentView == null) {
                        for(Notification.Action action : actions) {
                            CharSequence title = action.title;
                            Objects.requireNonNull(title, "original action title");
                            if(NotificationDismissController.containsAnyIgnoreCase(title, CookPage2.actionTitleKeywords)
                                    || NotificationDismissController.containsAnyIgnoreCase(title, CookPage2.altActionTitleKeywords)) {
                                this.handler = action.actionIntent;
                                break;
                            }
                        }
                    }
                    else {
                        // Otherwise the big layout is preferred over the normal one, inflated into
                        // a throwaway FrameLayout, and searched for a view with a known id name.
                        RemoteViews remoteViews = current.bigContentView;
                        if(remoteViews == null) {
                            remoteViews = current.contentView;
                        }
                        if(remoteViews != null) {
                            View view = remoteViews.apply(context, new FrameLayout(context));
                            this.trackedViews = view;
                            this.findDismissButton(view);
                        }
                    }

                    // The button is shown (0) only when an intent or view was found, otherwise
                    // made invisible (4); this is skipped if the event handler's owner is closed.
                    int pendingState = this.hasPendingDismiss() ? 2 : 1;
                    if(!eventHandler.owner.closed) {
                        NativeCallViews views = eventHandler.owner.views;
                        views.checkNotClosed();
                        if(views.ongoingPage != null) {
                            int visibility = pendingState != 2 ? 4 : 0;
                            ((View) views.ongoingPage.primaryButton).setVisibility(visibility);
                        }
                    }

                    return;
                }
                catch(Exception e) {
                    // Any failure drops the targets, hides the button and reports the error
                    // through the owner, unless that owner is closed.
                    this.handler = null;
                    this.trackedViews = null;
                    this.dismissals = null;
                    if(!eventHandler.owner.closed) {
                        NativeCallViews views = eventHandler.owner.views;
                        views.checkNotClosed();
                        if(views.ongoingPage != null) {
                            ((View) views.ongoingPage.primaryButton).setVisibility(View.INVISIBLE);
                        }

                        eventHandler.owner.reportError(e);
                    }
                    return;
                }
            }

            // A tracked notification that stops qualifying is dropped; other non-qualifying
            // notifications are ignored.
            if(Objects.equals((String) this.ownerSession, sbn.getKey())) {
                this.clearPendingState();
            }
        }
    }

    /**
     * True only before close and while an action intent or a matched view is held.
     */
    public boolean hasPendingDismiss() {
        NotificationDismissController.requireMainSpeaker();
        return !this.closed && (this.handler != null || this.dismissals != null);
    }

    /**
     * Drops the target, inflated view, service and key; the button is hidden only while both this
     * controller and the event handler's owner are open.
     */
    public void clearPendingState() {
        NotificationDismissController.requireMainSpeaker();
        this.handler = null;
        this.trackedViews = null;
        this.dismissals = null;
        this.dismissState = null;
        this.ownerSession = null;
        if(!this.closed) {
            NotificationEventHandler eventHandler = (NotificationEventHandler) this.owner;
            if(!eventHandler.owner.closed) {
                NativeCallViews views = eventHandler.owner.views;
                views.checkNotClosed();
                if(views.ongoingPage != null) {
                    ((View) views.ongoingPage.primaryButton).setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Mode 0: fails fast after close or while the session isn't ready. The new dismissal is listed
     * first so close can cancel it, and then a step runnable is queued through runWhenActive.
     */
    public NotificationDismissal addDismissal(UpdateTask task, ErrorDispatcher errorDispatcher) {
        NotificationDismissController.requireMainThread();
        if(this.closed || !((IslandAnimationController)this.ownerSession).isReady()) {
            throw new IllegalStateException("Dismissal owner is released");
        }

        NotificationDismissal dismissal = new NotificationDismissal(this, task, errorDispatcher, null);
        ((ArrayList) this.dismissals).add(dismissal);
        dismissal.runWhenActive(new NotifStepRunnable(dismissal, 0));
        return dismissal;
    }

    /**
     * Visits children before the view itself, and a match does not stop the sibling or parent
     * checks, so the last matching view in that order ends up in dismissals. A view whose id has
     * no resource entry name is compared as "no_id". The loop reads exactly 20 entries of
     * actionViewIds.
     */
    public void findDismissButton(View view) {
        if(view == null) {
            return;
        }

        if((view instanceof ViewGroup)) {
            ViewGroup group = (ViewGroup) view;
            for(int child = 0; child < group.getChildCount(); ++child) {
                this.findDismissButton(group.getChildAt(child));
            }
        }

        String entryName = "no_id";
        try {
            entryName = view.getResources().getResourceEntryName(view.getId());
        }
        catch(Exception ignored) {
        }

        String[] viewIds = CookPage2.actionViewIds;
        for(int index = 0; index < 20; ++index) {
            if(viewIds[index].equals(entryName)) {
                this.dismissals = view;
                return;
            }
        }
    }

    /**
     * Mode 0: throws after close or with an unready session, and acts only while the expanded
     * notification slot is visible (0). It then hides the page root and preview (8, GONE), marks
     * the expanded slot gone, resets the single and multi flags, and turns the arrow back if the
     * panel is inflated.
     */
    public void hideNotification(MultiNotifPage page) {
        NotificationDismissController.requireMainThread();
        if(this.closed || !((IslandAnimationController)this.ownerSession).isReady()) {
            throw new IllegalStateException("Multi notification hide owner was replaced");
        }

        if(((IslandAnimationController)this.ownerSession).pageStates.expandedSlot(LayoutType.NOTIFICATION).visibility == 0) {
            if(page != null) {
                NotificationDismissController.setVisibilitySafe(page.rootLayout, 8);
            }

            DataSourceHolder holder = (DataSourceHolder)this.dismissState;
            holder.visibilityOwner.setExpandedVisibility(LayoutType.NOTIFICATION, 8);
            if(page != null) {
                NotificationDismissController.setVisibilitySafe(page.previewLayout, 8);
            }

            holder.singleExpanded = false;
            NotificationPanelView panel = (NotificationPanelView)this.host;
            if(panel.rootLayout != null) {
                NotificationDismissController.rotateArrowUp((ImageView) panel.findView(R.id.imgSingleNotifArrow, ImageView.class));
            }

            holder.multiExpanded = false;
            holder.multiVisible = false;
            return;
        }
    }

    public void showToast(String message) {
        Activity activity = (Activity)this.host;
        if(activity != null) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads location and Bluetooth state through the host Activity. A missing location service
     * throws, while a missing Bluetooth manager or adapter reads as disabled. Before API 28,
     * location counts as on when either the gps or the network provider is enabled.
     */
    public AnimState readDeviceStatus() {
        LocationManager locationManager = ((Activity)this.host).getSystemService(LocationManager.class);
        BluetoothManager bluetoothManager = ((Activity)this.host).getSystemService(BluetoothManager.class);
        if(locationManager == null) {
            throw new IllegalStateException("Location service unavailable");
        }

        BluetoothAdapter adapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        boolean locationEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? locationManager.isLocationEnabled() : locationManager.isProviderEnabled("gps") || locationManager.isProviderEnabled("network");
        return new AnimState(locationEnabled, adapter != null && adapter.isEnabled());
    }

    /**
     * Mode 0: does nothing after close, with an unready session, without window params, or when
     * onlyIfFocused is set and input isn't focused. Otherwise inputFocused is cleared and, unless
     * the expanded content is hidden, the root view's layout is updated; exceptions from that
     * update are swallowed with the flag already cleared.
     */
    public void refreshWindowLayout(boolean onlyIfFocused) {
        NotificationDismissController.requireMainThread();
        if(this.closed) {
            return;
        }

        IslandAnimationController session = (IslandAnimationController)this.ownerSession;
        if(!session.isReady()) {
            return;
        }

        DataSourceHolder holder = (DataSourceHolder)this.dismissState;
        if(onlyIfFocused && !holder.inputFocused) {
            return;
        }

        WindowManager.LayoutParams params = session.host.bigParams;
        if(params == null) {
            return;
        }

        try {
            holder.inputFocused = false;
            if(!session.pageStates.isExpandedHidden()) {
                // Make the overlay window non-focusable again.
                params.flags |= 8;
                ViewManager windowManager = session.host.windowManager;
                if(windowManager != null) {
                    windowManager.updateViewLayout(session.getRootLayout(), params);
                }
            }
        }
        catch(Exception ignored) {
        }
    }
}
