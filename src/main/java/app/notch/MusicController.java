/*
 * Serves two roles chosen by the mode argument. Mode 1 tracks main-thread subscribers in a
 * synchronized set and owns the welcome and expiry notice panels. It handles their taps by
 * vibrating, recording dismissals, opening the plans screen or the display activity, and running
 * follow-up tasks. Any other mode binds to the expanded music page and its two preference stores
 * and tracks music source tasks in activeSet. The Object-typed fields hold different types per
 * mode, so the casts on container, welcomeSlot and expirySlot hold only in the matching mode.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.core.app.TaskStackBuilder;
import androidx.annotation.NonNull;

import com.zentenix.notchscreenview.activity.DisplayActivity;
import com.telrevia.cook.R;
import com.telrevia.cook.feature.home.MainActivity;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.BooleanSupplier;

public final class MusicController implements AutoCloseable {

    @NonNull
    public static final int[] skipButtonIds = {R.id.imgSkipPrev10Sec, R.id.imgSkipNext10Sec, R.id.imgPrevMusic, R.id.imgPlayMusic, R.id.imgNextMusic, R.id.imgRedirectMusicApp};

    @NonNull
    public static final int[] textIds = {R.id.txtCurrentDuration, R.id.txtTotalDuration, R.id.txtTitleMusic, R.id.txtTextMusic, R.id.txtHideMusicbar};

    @NonNull
    public final Handler handler;

    @NonNull
    public final IslandContext host;

    @NonNull
    public final Object container;
    public final int mode;

    @NonNull
    public final Object welcomeSlot;

    @NonNull
    public final Object expirySlot;

    /**
     * Mode 0 creates it as the set of music source tasks that close cancels; onPanelAction reads
     * it as the current PromptContent for the expiry panel.
     */
    public Object activeSet;

    public boolean closed;

    public MusicController(@NonNull IslandContext islandContext, int i) {
        this.mode = i;
        switch (i) {
            case 1:
                this.handler = new Handler(Looper.getMainLooper());
                this.container = Collections.synchronizedSet(new HashSet());
                this.welcomeSlot = new NoticePanel(this, true);
                this.expirySlot = new NoticePanel(this, false);
                this.host = islandContext;
                break;
            default:
                this.handler = new Handler(Looper.getMainLooper());
                this.activeSet = new HashSet();
                // This mode must be built on the main thread and needs the expanded page to be the
                // music layout, or it throws.
                checkMainThread();
                this.host = Objects.requireNonNull(islandContext);
                View view = islandContext.views.expandedPage;
                this.container = view;
                if (view == null || view.getId() != R.id.layoutMusic) {
                    throw new IllegalStateException("Missing actual na.J5 Music root");
                }
                this.welcomeSlot = (SharedPreferences) islandContext.prefs.primary;
                this.expirySlot = (SharedPreferences) islandContext.prefs.secondary;
                break;
        }
    }

    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Music appearance requires Main");
        }
    }

    /**
     * Ignores taps after close or on an inactive panel. A confirm tap with a prompt that has a
     * message may persist its dismissal and then falls through; any other confirm tap opens the
     * plans screen and stops. After that, showDisplay launches DisplayActivity; otherwise a
     * guarded subscriber runs the panel's follow-up.
     */
    public void onPanelAction(@NonNull NoticePanel noticePanel, boolean showDisplay, boolean confirm) {
        if (this.closed || !noticePanel.isActive()) {
            return;
        }
        boolean welcome = noticePanel.welcome;
        PromptContent promptContent;
        if (welcome) {
            promptContent = null;
        } else {
            promptContent = (PromptContent) this.activeSet;
        }
        IslandContext islandContext = this.host;
        // With no prompt, or promo id 0, the tap vibrates first.
        if (promptContent == null || promptContent.trigger == 0) {
            islandContext.session.vibrateTouch();
        }
        if (confirm && promptContent != null && ((String) promptContent.message != null)) {
            if (promptContent.dismissable) {
                // Dismissable prompts record off_ plus the trigger name as true in billing
                // preferences.
                new BillingPrefs(islandContext.service, 0).prefs.edit().putBoolean("off_".concat(EnumNames.promoTriggerName(promptContent.trigger)), true).apply();
            }
        } else if (confirm) {
            // Without a prompt the plans screen opens with placement 10.
            openPlans(noticePanel, promptContent == null ? 10 : promptContent.placement);
            return;
        }
        if (showDisplay) {
            MainThreadSubscriber subscriber = createTask(new ConditionCheck(noticePanel, 16), null);
            subscriber.subscribeActual(new ChainedRequestFactory(noticePanel, subscriber, 2), new ErrorCallback3(subscriber, 10));
            AccessibilityService service = islandContext.service;
            // The back stack gets the activity's declared parents before the activity itself. An
            // intent with no component is resolved through the package manager, and if that finds
            // nothing no parent stack is added.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(service);
            Intent intent = new Intent(islandContext.service, DisplayActivity.class);

            ComponentName componentName = intent.getComponent();
            if (componentName == null) {
                componentName = intent.resolveActivity(service.getPackageManager());
            }
            if (componentName != null) {
                stackBuilder.addParentStack(componentName);
            }
            stackBuilder.addNextIntent(intent);
            stackBuilder.startActivities();
            return;
        }
        MainThreadSubscriber subscriber = createTask(new ConditionCheck(noticePanel, 16), null);
        // The welcome panel reapplies window flags before subscribing; the expiry panel runs its
        // task first and reapplies the flags after.
        if (welcome) {
            islandContext.session.reapplyWindowFlags();
            subscriber.subscribeActual(new ActionRunner3(islandContext, subscriber, 1), new DispatchConsumer(this, subscriber, noticePanel, 10));
            return;
        }
        subscriber.runSafely(new TaskRunner(this, subscriber, noticePanel, 27));
        islandContext.session.reapplyWindowFlags();
    }

    /**
     * Hides all three panel views (8 is View.GONE) and reapplies window flags, then launches
     * MainActivity with the placement name and session token. Placement 0 is sent as 15. Flag
     * 268435456 is FLAG_ACTIVITY_NEW_TASK, which is needed because the context is the
     * accessibility service, not an activity.
     */
    public void openPlans(@NonNull NoticePanel noticePanel, int i) {
        noticePanel.cancelPending();
        noticePanel.container.setVisibility(8);
        noticePanel.swipeArea.setVisibility(8);
        noticePanel.hiddenView.setVisibility(8);
        this.host.session.reapplyWindowFlags();

        Context context = this.host.service;
        WeakReference dialogRef = PaymentDialog.currentDialog;
        context.startActivity(new Intent(context, MainActivity.class).putExtra("cook_open_plans_entry", EnumNames.placementName(i == 0 ? 15 : i)).putExtra("cook_open_plans_token", PaymentDialog.sessionToken).addFlags(268435456));
    }

    /**
     * Mode 0 must run on the main thread and acts only on the first call; other modes cancel every
     * registered subscriber and close both panels.
     */
    @Override
    public final void close() {
        switch (this.mode) {
            case 0:
                checkMainThread();
                if (!this.closed) {
                    this.closed = true;
                    // The loop walks a copy of activeSet, so a task that removes itself while
                    // cancelling does not disturb iteration.
                    RuntimeException runtimeException = null;
                    // Every task gets cancelled; the first failure is thrown with the rest suppressed.
                    for (MusicSourceTask task : (HashSet<MusicSourceTask>) new HashSet((HashSet) this.activeSet)) {
                        try {
                            task.cancel();
                        } catch (RuntimeException e) {
                            if (runtimeException == null) {
                                runtimeException = e;
                            } else {
                                runtimeException.addSuppressed(e);
                            }
                        }
                    }
                    if (runtimeException != null) {
                        throw runtimeException;
                    }
                    return;
                }
                return;
            default:
                this.closed = true;
                HashSet hashSet;
                // The set is copied and emptied under its lock, and subscribers are cancelled
                // after the lock is released.
                synchronized ((Set) this.container) {
                    hashSet = new HashSet((Set) this.container);
                    ((Set) this.container).clear();
                }
                for (MainThreadSubscriber subscriber : (HashSet<MainThreadSubscriber>) hashSet) {
                    subscriber.cancel();
                }
                ((NoticePanel) this.welcomeSlot).close();
                ((NoticePanel) this.expirySlot).close();
        }
    }

    /**
     * Only WELCOME and EXPIRY have panels; any other layout type throws. The casts require mode 1.
     */
    @NonNull
    public final NoticePanel slotFor(@NonNull LayoutType layoutType) {
        if (layoutType == LayoutType.WELCOME) {
            return (NoticePanel) this.welcomeSlot;
        }
        if (layoutType == LayoutType.EXPIRY) {
            return (NoticePanel) this.expirySlot;
        }
        throw new IllegalArgumentException("Actual Welcome/Expiry slot required");
    }


    /**
     * Builds a main-thread subscriber gated by the supplier, registers it in container so close
     * can cancel it, and returns it. The container cast requires mode 1.
     */
    @NonNull
    public final MainThreadSubscriber createTask(@NonNull BooleanSupplier booleanSupplier, ResultCallback12 resultCallback12) {
        // A one-element array lets the completion callback reach the subscriber, which exists only
        // after the constructor it is passed to returns.
        MainThreadSubscriber[] mainThreadSubscribers = {null};
        MainThreadSubscriber subscriber = new MainThreadSubscriber((NativeScene) this.host, this.handler, new ConditionCheck3(this, 4, booleanSupplier), new TaskCallback3(this, mainThreadSubscribers, resultCallback12, 3));
        mainThreadSubscribers[0] = subscriber;
        ((Set) this.container).add(subscriber);
        return subscriber;
    }

}
