/*
 * Recognises WhatsApp and WhatsApp Business call notifications and turns each into zero or more
 * VoipState values. It also tracks the last call's notification key, caller title and state, plus
 * a caller carried over for a later ongoing notification. states fills the shared
 * NotificationViews that provider returns. onCallEvent records each event, and decide and
 * resolveState compare a new event with that record.
 */
package app.notch;

import android.app.Notification;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

/**
 * All tracking state must be touched on the main thread. Stored state counts as current only while
 * EditorCommit.COMMIT_COUNTER still equals lastStamp.
 */
public final class WhatsAppCallHandler implements CallHandler, CallListener {
    /**
     * Notification key of the last recorded event; onCallEvent ignores CALL_ENDED events from any
     * other key.
     */
    public String lastKey;
    public String callerId;
    public final CallNotificationParser cache = new CallNotificationParser(4);
    public VoipState callState = VoipState.UNKNOWN;
    /**
     * Caller saved when an INCOMING event arrives during an ACTIVE call. decide consumes it once,
     * on a matching ONGOING event.
     */
    public String missedCaller = "";
    /**
     * -1 marks that nothing has been recorded, and reset restores it.
     */
    public long lastStamp = -1L;

    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Actual WhatsApp callback state requires Main");
        }
    }

    @Override
    public final NotificationViews provider() {
        return this.cache.info;
    }

    /**
     * Without actions, only inspectNotificationViews runs and the cached views keep their old
     * values. With actions, the views are updated in place: intents from labelled actions, app
     * name, title, text and content intent, and the icon only if none is set yet.
     */
    @Override
    public final VoipState[] states(Context context, StatusBarNotification statusBarNotification) {
        NotificationViews views = this.cache.info;
        Notification notification = statusBarNotification.getNotification();
        Notification.Action[] actionArr = notification.actions;
        String secondLabel = null;
        if (actionArr == null) {
            CallLabels.inspectNotificationViews(context, notification);
        } else {
            if (actionArr.length == 2) {
                for (Notification.Action action : actionArr) {
                    if (action.title == null) continue;
                    String label = action.title.toString().toLowerCase(Locale.ROOT);
                    if (!CallLabels.isAllowedApp(label) && !CallLabels.matchesHList(label) && !CallLabels.matchesIList(label) && !CallLabels.matchesJList(label)) {
                        if (CallLabels.matchesGList(label) || CallLabels.matchesEndWords(label) || CallLabels.matchesMList(label) || CallLabels.matchesHangUpWords(label) || CallLabels.isBlockedPackage(label)) {
                            views.secondaryIntent = action.actionIntent;
                        }
                    } else {
                        views.primaryIntent = action.actionIntent;
                    }
                }
            }
            if (actionArr.length == 1) {
                Notification.Action action = actionArr[0];
                // A single action, even a null one, sets secondaryIntent only.
                views.secondaryIntent = action == null ? null : action.actionIntent;
            }
            Drawable drawable = CallLabels.getAppIcon(context, statusBarNotification.getPackageName());
            views.appName = CallLabels.resolveAppName(context, statusBarNotification);
            if (views.appIcon == null) {
                views.appIcon = drawable;
            }
            views.title = CallLabels.getBundleText(notification.extras, "android.title");
            views.contentIntent = notification.contentIntent;
            views.text = CallLabels.getBundleText(notification.extras, "android.text");
        }
        Notification notification2 = statusBarNotification.getNotification();
        ArrayList states = new ArrayList(3);
        Notification.Action[] actionArr1 = notification2.actions;
        String bundleText = CallLabels.getBundleText(notification2.extras, "android.text");
        boolean actionsMatch = false;
        if (actionArr1 != null && actionArr1.length == 2) {
            Notification.Action action = actionArr1[0];
            String firstLabel = (action == null || action.title == null) ? null : action.title.toString();
            Notification.Action action2 = actionArr1[1];
            if (action2 != null && action2.title != null) {
                secondLabel = action2.title.toString();
            }
            if (CallLabels.matchesGList(firstLabel) || CallLabels.isAllowedApp(firstLabel) || CallLabels.matchesHList(firstLabel) || CallLabels.matchesIList(firstLabel) || CallLabels.matchesMList(firstLabel) || (CallLabels.isBlockedPackage(firstLabel) && CallLabels.matchesJList(secondLabel) && bundleText != null && CallLabels.containsAnyIgnoreCase(bundleText, CallLabels.groupWords) && bundleText != null && CallLabels.containsAnyIgnoreCase(bundleText, CallLabels.callFromWords))) {
                actionsMatch = true;
            }
        }
        // Text must contain a call word, plus either an incoming word with a video or voice word,
        // or an alternative or extra incoming word. Null text never matches.
        boolean textMatches = (bundleText != null && CallLabels.containsAnyIgnoreCase(bundleText, CallLabels.incomingWords) && (bundleText != null && CallLabels.containsAnyIgnoreCase(bundleText, CallLabels.videoWords) || bundleText != null && CallLabels.containsAnyIgnoreCase(bundleText, CallLabels.voiceWords))
                || bundleText != null && CallLabels.containsAnyIgnoreCase(bundleText, CallLabels.incomingAltWords) || bundleText != null && CallLabels.containsAnyIgnoreCase(bundleText, CallLabels.incomingExtraWords)) && bundleText != null && CallLabels.containsAnyIgnoreCase(bundleText, CallLabels.callWords);
        if (actionsMatch && textMatches) {
            states.add(VoipState.INCOMING);
        }
        BaseBundle bundle = notification2.extras;
        if (bundle != null) {
            Object chronometer = bundle.get("android.showChronometer");
            // The chronometer extra counts if it is stored as Boolean true or as any value whose
            // text is true.
            if ((chronometer != null && "true".equals(chronometer.toString())) || bundle.getBoolean("android.showChronometer")) {
                states.add(VoipState.ACTIVE);
            }
        }
        Bundle bundle2 = notification2.extras;
        // ONGOING needs bigText and exactly one action.
        if (bundle2 != null && bundle2.getCharSequence("android.bigText") != null) {
            Notification.Action[] actionArr2 = notification2.actions;
            if (actionArr2 != null && actionArr2.length == 1) {
                states.add(VoipState.ONGOING);
            }
        }
        // States come out in INCOMING, ACTIVE, ONGOING order, and an empty array means none
        // matched.
        return (VoipState[]) states.toArray(new VoipState[0]);
    }

    @Override
    public final void onCallEvent(CallEvent callEvent) {
        checkMainThread();
        // A CALL_ENDED event from a different notification than the last one is ignored, leaving
        // the record for the tracked call intact.
        if (callEvent.state == VoipState.CALL_ENDED && this.lastKey != null && !this.lastKey.equals(callEvent.notification.getKey())) {
            return;
        }
        VoipState resolveState = resolveState(callEvent);
        // A new INCOMING event during a current ACTIVE call saves the previous caller, or an empty
        // string if it had none.
        if (callEvent.state == VoipState.INCOMING && this.lastStamp == EditorCommit.COMMIT_COUNTER.get() && this.callState == VoipState.ACTIVE) {
            this.missedCaller = this.callerId == null ? "" : this.callerId;
        }
        // callerId is cleared when the event resolves to CALL_ENDED, including an ACTIVE event
        // that resolveState turned into CALL_ENDED.
        this.callerId = resolveState == VoipState.CALL_ENDED ? null : callEvent.info.title;
        this.callState = resolveState;
        this.lastKey = callEvent.notification.getKey();
        this.lastStamp = EditorCommit.COMMIT_COUNTER.get();
    }

    @Override
    public final boolean matches(StatusBarNotification statusBarNotification) {
        String packageName = statusBarNotification.getPackageName();
        // Both package names count, and only notifications whose category is call.
        return ("com.whatsapp".equals(packageName) || "com.whatsapp.w4b".equals(packageName)) && "call".equals(statusBarNotification.getNotification().category);
    }

    @Override
    public final void reset() {
        // Unlike rememberKey, this clears every tracked field.
        checkMainThread();
        this.callState = VoipState.UNKNOWN;
        this.lastKey = null;
        this.callerId = null;
        this.missedCaller = "";
        this.lastStamp = -1L;
    }

    @Override
    public final void rememberKey(CallEvent callEvent) {
        checkMainThread();
        this.lastKey = callEvent.notification.getKey();
    }

    @Override
    public final int decide(CallEvent callEvent) {
        checkMainThread();
        AtomicLong counter = EditorCommit.COMMIT_COUNTER;
        // A record with a stale stamp reads as UNKNOWN. Example: with a current record INCOMING
        // for Ann, an INCOMING event from Ann returns 3 and an ACTIVE event from Bob returns 1.
        // With a stale stamp, an ACTIVE event returns 3.
        VoipState resolveState = this.lastStamp == counter.get() ? this.callState : VoipState.UNKNOWN;
        String str = callEvent.info.title;
        if (callEvent.state == VoipState.INCOMING && (resolveState == VoipState.INCOMING || resolveState == VoipState.ACTIVE || resolveState == VoipState.ONGOING) && Objects.equals(this.callerId, str)) {
            return 3;
        }
        if (callEvent.state == VoipState.ACTIVE) {
            if (resolveState == VoipState.ACTIVE) {
                return 3;
            }
            if (this.lastStamp == counter.get() && this.callerId != null && !Objects.equals(str, this.callerId)) {
                return 1;
            }
            if (resolveState != VoipState.INCOMING && resolveState != VoipState.ONGOING) {
                return 3;
            }
        }
        if (callEvent.state == VoipState.ONGOING) {
            if (resolveState == VoipState.INCOMING || resolveState == VoipState.ACTIVE || resolveState == VoipState.ONGOING) {
                return 3;
            }
            // An ONGOING event with no live call returns 3 only for the saved missed caller, and
            // clears that caller so a second such event returns 1.
            if (this.lastStamp == counter.get() && !this.missedCaller.isEmpty() && this.missedCaller.equals(str)) {
                this.missedCaller = "";
                return 3;
            }
        }
        // Every case not matched above returns 1.
        return 1;
    }

    @Override
    public final int type() {
        return 10;
    }

    @Override
    public final VoipState resolveState(CallEvent callEvent) {
        checkMainThread();
        VoipState callState2 = callEvent.state;
        // Example: with a current record INCOMING for Ann, an ACTIVE event titled Bob resolves to
        // CALL_ENDED, while one titled Ann stays ACTIVE.
        if (this.lastStamp == EditorCommit.COMMIT_COUNTER.get() && callState2 == VoipState.ACTIVE && this.callState != VoipState.ACTIVE && this.callerId != null && !Objects.equals(callEvent.info.title, this.callerId)) {
            return VoipState.CALL_ENDED;
        }
        return callState2;
    }

    @Override
    public final boolean accepts(StatusBarNotification statusBarNotification) {
        Notification notification = statusBarNotification.getNotification();
        Notification.Action[] actionArr = notification.actions;
        // The individual_chat_defaults_1 channel is always rejected. Otherwise, a two-action
        // notification whose first label contains a callback word is rejected, as is an
        // action-less one whose title contains a missed-call word; everything else is accepted.
        if (!"individual_chat_defaults_1".equals(notification.getChannelId())) {
            if (actionArr != null && actionArr.length == 2) {
                Notification.Action action = actionArr[0];
                String charSequence = (action == null || action.title == null) ? null : action.title.toString();
                if (charSequence != null && CallLabels.containsAnyIgnoreCase(charSequence, CallLabels.callbackWords)) {
                    return false;
                }
            }
            if (actionArr == null) {
                String bundleText = CallLabels.getBundleText(notification.extras, "android.title");
                if (bundleText != null && CallLabels.containsAnyIgnoreCase(bundleText, CallLabels.missedCallWords)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
