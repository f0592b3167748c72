/*
 * Drives the single-notification panel. It attaches and removes listeners on the panel's views,
 * clears all notifications with an optional sound and follow-up tasks, sends notification intents
 * and times the expanded popup. Views are looked up through the panel host and skipped when
 * absent, so calls made before the layout exists do nothing to views. Work started here is tracked
 * in pendingTasks and in main-handler callbacks, and close cancels it once, after which isActive
 * reports false.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.telrevia.cook.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class SingleNotifController implements AutoCloseable {
    public SearchTextWatcher replyWatcher;
    public final NotchPresenter2 presenter;
    public final NotifQueue swipe;
    public final NotificationController controller;
    public final DataSourceHolder notifCache;
    public final NotificationDismissController settings;
    public final DataSourceHolder dismissal;
    public final NotificationPresenter popupTimer;
    public final NotificationPanelView viewHost;
    public final SingleNotifPresenter binder;
    /**
     * Volatile so isActive can read it from any thread. close sets it only on the main thread.
     */
    public volatile boolean closed;
    public boolean bound;
    /**
     * Task groups started by clearAll. close cancels each one.
     */
    public final ArrayList pendingTasks = new ArrayList();
    /**
     * Runnables posted to mainHandler. close removes them and clears the list.
     */
    public final ArrayList callbacks = new ArrayList();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SingleNotifController(
            NotificationPanelView viewHost,
            SingleNotifPresenter binder,
            NotchPresenter2 presenter,
            NotificationDismissController settings,
            DataSourceHolder dismissal,
            NotificationPresenter popupTimer,
            NotifQueue swipe,
            NotificationController controller) {
        this.viewHost = viewHost;
        this.binder = binder;
        this.presenter = presenter;
        // Fails at once with NullPointerException when the presenter's host has no notification
        // state, because this controller shares that cache.
        this.notifCache = Objects.requireNonNull(presenter.host.notifState, "same jb/na caches as Presenter");
        this.settings = settings;
        this.dismissal = Objects.requireNonNull(dismissal, "same ki/a5 fields as Dismissal");
        this.popupTimer = popupTimer;
        this.swipe = swipe;
        this.controller = controller;
    }

    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Main thread required");
        }
    }

    public final void checkPresenter() {
    }

    public final View findView(int i, Class cls) {
        // Null until the panel layout exists, so every view helper here must handle a missing
        // view.
        if (this.viewHost.rootLayout == null) {
            return null;
        }
        return this.viewHost.findView(i, cls);
    }

    public final void setClickListener(int i, View.OnClickListener onClickListener) {
        View view = findView(i, View.class);
        if (view != null) {
            view.setOnClickListener(onClickListener);
        }
    }

    public final void setViewVisibility(int i, int visibility) {
        View view = findView(i, View.class);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * The visibility is stored in the cache even when the view is missing. The picture is set only
     * when there is a large icon and the image view is found.
     */
    public final void bindNotifCard(NotificationItem item, int visibility) {
        View view;
        setViewVisibility(R.id.cardSingleNotifSmallPicture, visibility);
        this.notifCache.pictureVisibility = visibility;
        Bitmap bitmap = item.largeIcon;
        if (bitmap == null || (view = findView(R.id.imgSingleNotifSmallPicture, ImageView.class)) == null) {
            return;
        }
        ((ImageView) view).setImageBitmap(bitmap);
    }

    public final void clearAll() {
        checkPresenter();
        NotificationController notifController = this.controller;
        long now = System.currentTimeMillis();
        ArrayList notifications = notifController.host.host.notificationWindows;
        if (notifications != null) {
            // Iterates over a snapshot of the notification windows, so the set of items removed is
            // fixed when the loop starts.
            Iterator it = new ArrayList(notifications).iterator();
            while (it.hasNext()) {
                NotificationItem item = (NotificationItem) it.next();
                NotificationSession.removeFromSystem(item);
            }
        }
        notifController.host.panelState.clearedAt = now;
        NotchPresenter2 notchPresenter = this.presenter;
        AccessibilityService service = notchPresenter.host.currentService();
        notchPresenter.host.notchWindow.refresh(service);
        NotificationDismissController.collapseSingleNotif(this.settings, false);
        this.dismissal.pendingDismiss = false;
        this.dismissal.dismissing = false;
        List items = this.presenter.getItems();
        if (items != null) {
            items.clear();
        }
        this.swipe.reset();
        List remainingItems = this.presenter.getItems();
        // Only when no items remain does it collapse the notch, clear the expanded flag if that
        // page is recorded VISIBLE, schedule a follow-up group and consider the clear-all sound.
        if (remainingItems == null || remainingItems.isEmpty()) {
            this.controller.host.collapseNotif(true);
            if (this.controller.host.visibilityState.expandedSlot(LayoutType.NOTIFICATION).visibility == View.VISIBLE) {
                this.controller.host.panelState.notificationExpanded = false;
            }
            TaskGroup group = new TaskGroup(this);
            this.pendingTasks.add(group);
            NotificationController scheduler = this.controller;
            StepRunnable callback = new StepRunnable(this, group, 0);
            try {
                // The schedule handle joins the group only while the group is still active. A
                // scheduling exception fails the group instead of propagating.
                Cancelable handle = scheduler.host.schedule(new TaskCompletionCallback(group, 25, callback));
                if (group.isActive()) {
                    group.children.add(handle);
                }
            } catch (Exception e) {
                group.fail(e);
            }
            Context context = this.presenter.host.currentService();
            SoundPlayer soundPlayer = this.controller.host.soundPlayer;
            // The previous player is released before a new one may be created.
            soundPlayer.release();
            if (!soundPlayer.disabled) {
                boolean playSound;
                try {
                    SharedPreferences preferences = (SharedPreferences) soundPlayer.preferences;
                    // The sound plays when the preference is true or when there is no preferences
                    // object, and only with a non-null service context. A preference read error
                    // turns the sound off.
                    playSound = (preferences == null || preferences.getBoolean("key_play_clearall_sound", false)) && context != null;
                } catch (Exception e) {
                    playSound = false;
                }
                if (playSound) {
                    try {
                        MediaPlayer player = new MediaPlayer();
                        soundPlayer.player = player;
                        // Stream type 3 is AudioManager.STREAM_MUSIC. A failure to set the
                        // swoosh_2 raw resource is logged, and preparation goes on.
                        player.setAudioStreamType(3);
                        try {
                            player.setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/raw/swoosh_2"));
                        } catch (Exception e) {
                            try {
                                ((ErrorLogger) soundPlayer.errorHandler).accept(e);
                            } catch (Exception ignored) {
                            }
                        }
                        player.setOnCompletionListener(mediaPlayer -> soundPlayer.onCompletion(mediaPlayer));
                        player.setOnErrorListener(new SoundErrorListener(soundPlayer));
                        player.prepareAsync();
                        player.setOnPreparedListener(new SoundPreparedListener(soundPlayer));
                    } catch (Exception e) {
                        try {
                            ((ErrorLogger) soundPlayer.errorHandler).accept(e);
                        } catch (Exception ignored) {
                        }
                        // Any other setup failure is logged, and the partly built player is
                        // released.
                        soundPlayer.release();
                    }
                }
            }
        }
        // A cleanup group is submitted on every call, whether or not items remained.
        TaskGroup group2 = new TaskGroup(this);
        this.pendingTasks.add(group2);
        group2.submit(new NotificationCleanup(this), new CallbackDispatcher(group2, 28));
    }

    @Override
    public final void close() {
        // Main thread only. The closed flag makes any later call return at once.
        checkMainThread();
        if (this.closed) {
            return;
        }
        this.closed = true;
        RuntimeException failure = null;
        // Teardown continues past failures. The first RuntimeException from unbind or from any
        // cancel is kept, and later distinct ones are attached as suppressed. It is thrown only
        // after every callback and message has been removed.
        try {
            unbind();
        } catch (RuntimeException e) {
            failure = e;
        }
        // Walks a copy of pendingTasks, so a cancel that changes the list cannot break the
        // iteration.
        Iterator it = new ArrayList(this.pendingTasks).iterator();
        while (it.hasNext()) {
            try {
                ((TaskGroup) it.next()).cancel();
            } catch (RuntimeException e2) {
                if (failure == null) {
                    failure = e2;
                } else if (failure != e2) {
                    failure.addSuppressed(e2);
                }
            }
        }
        Iterator it2 = this.callbacks.iterator();
        while (it2.hasNext()) {
            this.mainHandler.removeCallbacks((Runnable) it2.next());
        }
        this.callbacks.clear();
        // A null token removes every callback and message on this handler, including ones never
        // added to callbacks.
        this.mainHandler.removeCallbacksAndMessages(null);
        if (failure != null) {
            throw failure;
        }
    }

    public final boolean isActive() {
        // Also false once the notification session is no longer bound.
        return !this.closed && this.controller.host.isBound();
    }

    public final void launchPendingIntent(PendingIntent pendingIntent) {
        int sdkInt = Build.VERSION.SDK_INT;
        NotificationController notifController = this.controller;
        // Below Android 14 (UPSIDE_DOWN_CAKE) the intent is sent plainly. From 14 on, it is sent
        // with basic options passed through WindowCompat.allowBackgroundStartInPlace.
        if (sdkInt < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            try {
                pendingIntent.send();
                return;
            } catch (Exception e) {
                notifController.logFailure(e);
                return;
            }
        }
        try {
            ActivityOptions options = ActivityOptions.makeBasic();
            WindowCompat.allowBackgroundStartInPlace(options);
            try {
                pendingIntent.send(options.toBundle());
            } catch (PendingIntent.CanceledException e) {
                Context context = this.presenter.host.currentService();
                if (context != null) {
                    String creatorPackage = pendingIntent.getCreatorPackage();
                    Intent launchIntent = creatorPackage == null ? null : context.getPackageManager().getLaunchIntentForPackage(creatorPackage);
                    if (launchIntent != null) {
                        context.startActivity(launchIntent);
                    }
                }
                notifController.logFailure(e);
            }
        } catch (Exception e2) {
            notifController.logFailure(e2);
        }
    }

    /**
     * Always removes the pending popup timeout first. When reschedule is true and both the timeout
     * and the handler exist, it posts the timeout again after key_expanded_popup_duration
     * milliseconds. That is 5000 by default, and also when reading the preference fails.
     */
    public final void scheduleExpandedPopupDismiss(boolean reschedule) {
        NotificationPresenter popup = this.popupTimer;
        NotificationPresenter.checkMainThread();
        ShowSuccessTask timeout = popup.popupTimeout;
        NotificationPresenter.checkMainThread();
        Handler handler = popup.popupHandler;
        if (timeout != null && handler != null) {
            handler.removeCallbacks(timeout);
        }
        NotificationPresenter.checkMainThread();
        ShowSuccessTask timeout2 = popup.popupTimeout;
        NotificationPresenter.checkMainThread();
        Handler handler2 = popup.popupHandler;
        if (!reschedule || timeout2 == null || handler2 == null) {
            return;
        }
        this.presenter.host.currentService();
        NotificationSession session = this.controller.host;
        long duration = 5000;
        try {
            duration = ((SharedPreferences) session.prefs.secondary).getLong("key_expanded_popup_duration", 5000L);
        } catch (Exception ignored) {
        }
        handler2.postDelayed(timeout2, duration);
    }

    public final void unbind() {
        // Main thread only, and does nothing unless bound. It drops the reply watcher, the four
        // action click listeners and the clicker touch listener, then marks this controller and
        // the panel state unbound.
        checkMainThread();
        if (!this.bound) {
            return;
        }
        EditText editText = (EditText) findView(R.id.etSingleNotifReply, EditText.class);
        if (editText != null && this.replyWatcher != null) {
            editText.removeTextChangedListener(this.replyWatcher);
        }
        this.replyWatcher = null;
        int[] ids = {R.id.layoutSingleNotifClearAll, R.id.layoutClearSingleNotif, R.id.colseSingleReplylayout, R.id.layoutSingleNotifBlock};
        for (int i = 0; i < 4; i++) {
            setClickListener(ids[i], null);
        }
        View clicker = findView(R.id.linSingleNotifClicker, View.class);
        if (clicker != null) {
            clicker.setOnTouchListener(null);
        }
        this.bound = false;
        this.controller.host.panelState.replyBound = false;
    }
}
