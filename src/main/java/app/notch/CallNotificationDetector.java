/*
 * Turns call notifications from several messaging apps into accept and decline intents, display
 * fields and a set of call states, and tracks the last accepted call event for one app. The
 * constructor fixes the app through type and picks the helper object whose result holder
 * provider() returns. states() fills that holder from a StatusBarNotification and returns the
 * detected VoipState values, while matches() and accepts() filter which notifications reach it.
 * onCallEvent(), rememberKey() and reset() write notificationKey, callState and stateSequence, and
 * decide() compares a new event against them; these four methods throw unless run on the main
 * looper. decide() returns something other than 1 only while stateSequence still equals
 * EditorCommit.COMMIT_COUNTER, which onCallEvent() copies in.
 */
package app.notch;

import android.app.Notification;
import android.app.Notification.Action;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLongArray;

/**
 * Call notification detector for Botim, LINE, Messenger, Snapchat and Viber;
 * {@link #type} selects the app.
 */
public final class CallNotificationDetector implements CallHandler, CallListener {

    /**
     * Key of the notification behind the last accepted call event. It is null at construction and
     * after reset(), and while it is null onCallEvent() accepts even a CALL_ENDED event.
     */
    public String notificationKey;
    /**
     * Chooses the branch taken in every switch below. Values 0 to 3 have their own case in most
     * switches and every other value takes the last, default case; in the constructor only 1 to 4
     * have cases.
     */
    public final int       type;
    /**
     * Holds a CallNotificationParser for type 0 or a ViewTextFinder for types 1 to 4, and
     * provider() and states() cast it back according to type. Its result holder lives as long as
     * this object, so values written by one states() call remain until overwritten.
     */
    public final Object    detector;
    /**
     * Last call state accepted by onCallEvent(), which decide() compares incoming events with. It
     * starts as UNKNOWN and reset() returns it to UNKNOWN.
     */
    public VoipState callState;
    /**
     * Snapshot of EditorCommit.COMMIT_COUNTER taken in onCallEvent(). It is -1 at construction and
     * after reset(). decide() returns 1 whenever it differs from the counter's current value.
     */
    public long stateSequence;

    /**
     * Types 1 to 4 each get a ViewTextFinder built with the same number, while 0 and any other
     * value fall to the default and get a CallNotificationParser(0). Every branch starts callState
     * at UNKNOWN and stateSequence at -1, so no event is remembered yet.
     */
    public CallNotificationDetector(int type) {
        this.type = type;
        switch (type) {
            case 1: this.detector = new ViewTextFinder(1);
                this.callState = VoipState.UNKNOWN;
                this.stateSequence = -1L;
                break;
            case 2: this.detector = new ViewTextFinder(2);
                this.callState = VoipState.UNKNOWN;
                this.stateSequence = -1L;
                break;
            case 3: this.detector = new ViewTextFinder(3);
                this.callState = VoipState.UNKNOWN;
                this.stateSequence = -1L;
                break;
            case 4: this.detector = new ViewTextFinder(4);
                this.callState = VoipState.UNKNOWN;
                this.stateSequence = -1L;
                break;
            default: this.detector = new CallNotificationParser(0);
                this.callState = VoipState.UNKNOWN;
                this.stateSequence = -1L;
                break;
        }
    }

    /**
     * The key is first read as an untyped value and compared by its string form, so an extra
     * stored as the String "true" counts. Bundle.getBoolean then covers a real boolean and returns
     * false when the key is missing or holds another type. A null bundle yields false.
     */
    public static boolean isChronometerShown(Bundle bundle) {
        if (bundle == null) return false;
        Object value = bundle.get("android.showChronometer");
        if (value != null && "true".equals(value.toString())) return true;
        return bundle.getBoolean("android.showChronometer");
    }

    // Snapchat helpers
    public static boolean isIncomingCallNotification(StatusBarNotification sbn) {
        // Used by the type 3 branches of states() and matches(). The category must be "call"
        // before any of the three tests below runs, and any one of those tests passing is enough.
        Notification n = sbn.getNotification();
        Action[] actions = n.actions;
        if (!"call".equals(n.category)) return false;
        // Two-button notification whose second title is an accept word
        if (actions != null && actions.length == 2 && actions[1].title != null && CallLabels.isAllowedApp(actions[1].title.toString())) return true;
        // Fallback: channel name contains "incoming"
        String channelId = n.getChannelId();
        if (channelId != null && CallLabels.containsIgnoreCase(channelId, "incoming")) return true;
        // Also accept if call type == 1 (incoming)
        Bundle extras = n.extras;
        // Bundle.getInt returns 0 for a missing key, so a notification without the callType extra
        // never passes this test.
        if (extras != null && extras.getInt("android.callType") == 1) return true;
        return false;
    }

    /**
     * Requires exactly two actions, a non-null second title that passes CallLabels.isAllowedApp,
     * and category "call". The default type uses it for INCOMING in states() and as one of the
     * tests in matches().
     */
    public static boolean hasAcceptAction(StatusBarNotification sbn) {
        Notification n = sbn.getNotification();
        Action[] actions = n.actions;
        if (actions == null || actions.length != 2) return false;
        CharSequence actionTitle = actions[1].title;
        return actionTitle != null && CallLabels.isAllowedApp(actionTitle.toString()) && "call".equals(n.category);
    }

    /**
     * Requires at least one action. Because && binds tighter than ||, the result is true in two
     * cases: category "call" with either callType 2 or exactly one action, or exactly one action
     * whose title passes matchesHangUpWords in any category. For example, a one-action "msg"
     * notification with a hang-up title returns true, while a two-action callType 2 notification
     * still needs category "call".
     */
    public static boolean isOngoingCall(StatusBarNotification sbn) {
        Notification n = sbn.getNotification();
        Action[] actions = n.actions;
        if (actions == null || actions.length == 0) return false;
        Action action = actions[0];
        // A null action or title reaches String.valueOf as an Object null, so the text null is
        // what gets matched.
        boolean hangUpTitle = CallLabels.matchesHangUpWords(String.valueOf(action == null ? null : action.title));
        Bundle extras = n.extras;
        return (extras != null && extras.getInt("android.callType") == 2 || actions.length == 1) && "call".equals(n.category)
            || actions.length == 1 && hangUpTitle;
    }

    /**
     * Any non-null actions array, even an empty one, rejects the notification at once. After that
     * it needs channel "system_1", a non-empty title and text, and text containing one of
     * CallLabels.ongoingPromptWords. The default type uses it for ONGOING in states() and in
     * matches().
     */
    public static boolean isSystemCallPrompt(StatusBarNotification sbn) {
        Notification n = sbn.getNotification();
        if (n.actions != null) return false;
        if (!"system_1".equals(n.getChannelId())) return false;
        String title = CallLabels.getBundleText(n.extras, "android.title");
        if (title.isEmpty()) return false;
        String text = CallLabels.getBundleText(n.extras, "android.text");
        if (text.isEmpty()) return false;
        text = CallLabels.getBundleText(n.extras, "android.text");
        return text != null && CallLabels.containsAnyIgnoreCase(text, CallLabels.ongoingPromptWords);
    }

    /**
     * Throws IllegalStateException on any thread other than the main looper's. Every branch of
     * onCallEvent(), reset(), rememberKey() and decide() calls its type's check first, so those
     * methods write the tracking fields only on the main thread.
     */
    public static void ensureBotimCallbackOnMain() {
        if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("Actual BOTIM callback state requires Main");
    }

    /**
     * Same main-looper check, used by the type 1 branches; only the exception message differs.
     */
    public static void ensureLineCallbackOnMain() {
        if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("Actual LINE callback state requires Main");
    }

    /**
     * Same main-looper check, used by the type 2 branches.
     */
    public static void ensureMessengerCallbackOnMain() {
        if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("Actual Messenger callback state requires Main");
    }

    /**
     * Same main-looper check, used by the type 3 branches.
     */
    public static void ensureSnapchatCallbackOnMain() {
        if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("Actual Snapchat callback state requires Main");
    }

    /**
     * Same main-looper check, used by the default branches.
     */
    public static void ensureViberCallbackOnMain() {
        if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("Actual Viber callback state requires Main");
    }

    /**
     * Returns the NotificationViews holder that states() fills: the parser's info for type 0 and
     * the finder's results otherwise. The same object comes back on each call, so callers see
     * later updates made by states().
     */
    @Override
    public final NotificationViews provider() {
        switch (type) {
            case 0:  return ((CallNotificationParser) detector).info;
            case 1:  return ((ViewTextFinder) detector).results;
            case 2:  return ((ViewTextFinder) detector).results;
            case 3:  return ((ViewTextFinder) detector).results;
            default: return ((ViewTextFinder) detector).results;
        }
    }

    /**
     * Updates the holder from sbn and returns every VoipState the branch detects, in the order the
     * branch tests them. The array is empty when nothing matches and can hold several states at
     * once. Each branch copies intents, icons and texts first and then runs its state tests on the
     * notification afresh; this method does no thread check.
     */
    @Override
    public final VoipState[] states(Context context, StatusBarNotification sbn) {
        switch (type) {

        // -------------------------------------------------------------------------
        // type 0 — Botim
        // -------------------------------------------------------------------------
        case 0: {
            CallNotificationParser botimDetector = (CallNotificationParser) detector;
            NotificationViews botimState = botimDetector.info;
            Notification notification = sbn.getNotification();
            Action[] rawActions = notification.actions;
            // Actions and extras are read when the notification has an actions array, or when it
            // has neither custom layout. A notification with no actions array but with a layout
            // goes to the else branch instead.
            if (rawActions != null || notification.contentView == null && notification.bigContentView == null) {
                // With exactly two actions, each lowercased title is tried against the accept
                // checks first and then the decline checks. A title passing neither leaves both
                // intents untouched, and if both actions hit the same role the later one wins.
                // Intents from an earlier notification stay in the holder unless overwritten here.
                if (rawActions != null && rawActions.length == 2) {
                    for (Action actionObj : rawActions) {
                        if (actionObj.title == null) continue;
                        String lower = actionObj.title.toString().toLowerCase(Locale.ROOT);
                        if (CallLabels.isAllowedApp(lower) || CallLabels.matchesHList(lower) || CallLabels.matchesIList(lower) || CallLabels.matchesJList(lower) || CallLabels.matchesVendorList(lower)) {
                            botimState.acceptIntent = actionObj.actionIntent;
                        } else if (CallLabels.matchesGList(lower) || CallLabels.matchesMList(lower) || CallLabels.matchesEndWords(lower) || CallLabels.matchesHangUpWords(lower) || CallLabels.isBlockedPackage(lower)) {
                            botimState.declineIntent = actionObj.actionIntent;
                        }
                    }
                }
                // A lone action is taken as the decline intent, and a null action clears it.
                if (rawActions != null && rawActions.length == 1) {
                    Action action = rawActions[0];
                    botimState.declineIntent = action == null ? null : action.actionIntent;
                }
                // largeIcon is replaced on every call, but fallbackIcon is set only while it is
                // still null, so the first app icon seen stays in place.
                Drawable badgeDrawable = CallLabels.getAppIcon(context, sbn.getPackageName());
                botimState.largeIcon = CallLabels.loadNotificationBitmap(context, sbn);
                if (botimState.fallbackIcon == null) {
                    botimState.fallbackIcon = badgeDrawable;
                }
                botimState.title = CallLabels.getBundleText(notification.extras, "android.title");
                botimState.contentIntent = notification.contentIntent;
                botimState.text = CallLabels.getBundleText(notification.extras, "android.text");
            } else {
                // Action-less notification: parse its custom layout instead
                RemoteViews contentView = notification.bigContentView != null ? notification.bigContentView : notification.contentView;
                // bigContentView is preferred, and since the first branch was not taken at least
                // one layout is non-null. On this path the inflated tree goes to collectViews, and
                // no title, text, icon or intent is read from the extras.
                botimDetector.collectViews(contentView.apply(context, new FrameLayout(context)));
            }
            // States are tested in the order ACTIVE, INCOMING, ONGOING, and each is added at most
            // once.
            ArrayList<VoipState> botimStates = new ArrayList<>(3);
            Bundle notificationExtras = sbn.getNotification().extras;
            if (notificationExtras != null) {
                Object showValue = notificationExtras.get("android.showChronometer");
                // This repeats the isChronometerShown() test inline.
                boolean noChronometer = (showValue == null || !"true".equals(showValue.toString())) && !notificationExtras.getBoolean("android.showChronometer");
                // ACTIVE also needs the showWhen extra stored as a Boolean true; a missing key or
                // any other value leaves ACTIVE out.
                if (!noChronometer && sbn.getNotification().extras != null && Boolean.TRUE.equals(sbn.getNotification().extras.get("android.showWhen"))) {
                    botimStates.add(VoipState.ACTIVE);
                }
            }
            Action[] botimActions = sbn.getNotification().actions;
            // INCOMING is first tested on the actions: exactly two, with either the first title
            // passing isAllowedApp or the second passing matchesHangUpWords. Only when that fails
            // is the text scanned for CallLabels.incomingWords.
            if (botimActions != null && botimActions.length == 2 && (botimActions[0].title != null && CallLabels.isAllowedApp(botimActions[0].title.toString()) || botimActions[1].title != null && CallLabels.matchesHangUpWords(botimActions[1].title.toString()))) {
                botimStates.add(VoipState.INCOMING);
            } else {
                String callText = CallLabels.getBundleText(sbn.getNotification().extras, "android.text");
                if (callText != null && CallLabels.containsAnyIgnoreCase(callText, CallLabels.incomingWords)) {
                    botimStates.add(VoipState.INCOMING);
                }
            }
            Notification botimNotification = sbn.getNotification();
            Bundle callExtras = botimNotification.extras;
            // The ONGOING tests stop at the first hit: callType 2, then exactly one action, then
            // text containing CallLabels.callTypeWords. So a two-action incoming call whose text
            // holds such a word is reported as both INCOMING and ONGOING.
            if (callExtras != null && callExtras.getInt("android.callType") == 2) {
                botimStates.add(VoipState.ONGOING);
            } else {
                Action[] ongoingActions = botimNotification.actions;
                if (ongoingActions != null && ongoingActions.length == 1) {
                    botimStates.add(VoipState.ONGOING);
                } else {
                    String ongoingText = CallLabels.getBundleText(botimNotification.extras, "android.text");
                    if (ongoingText != null && CallLabels.containsAnyIgnoreCase(ongoingText, CallLabels.callTypeWords)) {
                        botimStates.add(VoipState.ONGOING);
                    }
                }
            }

            return botimStates.toArray(new VoipState[0]);
        }

        // -------------------------------------------------------------------------
        // type 1 — LINE
        // -------------------------------------------------------------------------
        case 1: {
            NotificationViews lineState = ((ViewTextFinder) detector).results;
            Notification notification = sbn.getNotification();
            Action[] rawActions = notification.actions;
            // Same copy from actions and extras as type 0, but with no layout fallback. An
            // action-less notification with a custom layout leaves the holder unchanged.
            if (rawActions != null || notification.contentView == null && notification.bigContentView == null) {
                if (rawActions != null && rawActions.length == 2) {
                    for (Action actionObj : rawActions) {
                        if (actionObj.title == null) continue;
                        String lower = actionObj.title.toString().toLowerCase(Locale.ROOT);
                        if (CallLabels.isAllowedApp(lower) || CallLabels.matchesHList(lower) || CallLabels.matchesIList(lower) || CallLabels.matchesJList(lower) || CallLabels.matchesVendorList(lower)) {
                            lineState.acceptIntent = actionObj.actionIntent;
                        } else if (CallLabels.matchesGList(lower) || CallLabels.matchesMList(lower) || CallLabels.matchesEndWords(lower) || CallLabels.matchesHangUpWords(lower) || CallLabels.isBlockedPackage(lower)) {
                            lineState.declineIntent = actionObj.actionIntent;
                        }
                    }
                }
                if (rawActions != null && rawActions.length == 1) {
                    Action action = rawActions[0];
                    lineState.declineIntent = action == null ? null : action.actionIntent;
                }
                Drawable badgeDrawable = CallLabels.getAppIcon(context, sbn.getPackageName());
                lineState.largeIcon = CallLabels.loadNotificationBitmap(context, sbn);
                if (lineState.fallbackIcon == null) {
                    lineState.fallbackIcon = badgeDrawable;
                }
                lineState.title = CallLabels.getBundleText(notification.extras, "android.title");
                lineState.contentIntent = notification.contentIntent;
                lineState.text = CallLabels.getBundleText(notification.extras, "android.text");
            }
            // States come only from the channel id. INCOMING needs "incoming" in it plus a
            // non-null actions array, and ONGOING needs "ongoing". A channel id with both words
            // yields both states, and this branch never reports ACTIVE.
            ArrayList<VoipState> lineStates = new ArrayList<>(3);
            Notification lineNotification = sbn.getNotification();
            String lineChannelId = lineNotification.getChannelId();
            if (lineChannelId != null && CallLabels.containsIgnoreCase(lineChannelId, "incoming") && lineNotification.actions != null) {
                lineStates.add(VoipState.INCOMING);
            }
            if (lineChannelId != null && CallLabels.containsIgnoreCase(lineChannelId, "ongoing")) {
                lineStates.add(VoipState.ONGOING);
            }
            return lineStates.toArray(new VoipState[0]);
        }

        // -------------------------------------------------------------------------
        // type 2 — Messenger
        // -------------------------------------------------------------------------
        case 2: {
            ViewTextFinder messengerDetector = (ViewTextFinder) detector;
            // The holder is cast to MessengerCallInfo, then cleared and pointed at sbn under its
            // own lock before anything else runs. This way the intent lists filled below start
            // empty for each notification.
            MessengerCallInfo messengerInfo = (MessengerCallInfo) messengerDetector.results.holder;
            synchronized (messengerInfo) {
                messengerInfo.clear();
                messengerInfo.notification = sbn;
            }
            Notification notification = sbn.getNotification();
            Action[] rawActions = notification.actions;
            // Without actions, the text views of the inflated bigContentView, or else contentView,
            // are collected. When both layouts are null, collectTextViews receives null.
            if (rawActions == null) {
                RemoteViews contentView = notification.bigContentView;
                if (contentView == null) {
                    contentView = notification.contentView;
                }
                messengerDetector.collectTextViews(contentView == null ? null : contentView.apply(context, new FrameLayout(context)));
            } else {
                if (rawActions.length == 2) {
                    for (Action actionObj : rawActions) {
                        if (actionObj.title == null) continue;
                        String lower = actionObj.title.toString().toLowerCase(Locale.ROOT);
                        // Accept titles are tested with ViewTextFinder.isTextMatch rather than the
                        // CallLabels accept checks. Each matched intent is stored as acceptIntent
                        // and also appended to the holder's acceptIntents list under its lock.
                        if (ViewTextFinder.isTextMatch(lower)) {
                            messengerDetector.results.acceptIntent = actionObj.actionIntent;
                            MessengerCallInfo messengerInner = (MessengerCallInfo) messengerDetector.results.holder;
                            synchronized (messengerInner) {
                                messengerInner.acceptIntents.add(actionObj.actionIntent);
                            }
                        } else if (CallLabels.matchesGList(lower) || CallLabels.matchesMList(lower) || CallLabels.matchesEndWords(lower) || CallLabels.matchesHangUpWords(lower) || CallLabels.isBlockedPackage(lower)) {
                            // Decline matches use the same CallLabels checks as the other types
                            // and are likewise recorded both as declineIntent and in
                            // declineIntents.
                            messengerDetector.results.declineIntent = actionObj.actionIntent;
                            MessengerCallInfo messengerInner = (MessengerCallInfo) messengerDetector.results.holder;
                            synchronized (messengerInner) {
                                messengerInner.declineIntents.add(actionObj.actionIntent);
                            }
                        }
                    }
                }
                // A single action sets declineIntent only; unlike the two-action case, it is not
                // added to declineIntents.
                if (rawActions.length == 1) {
                    Action action = rawActions[0];
                    messengerDetector.results.declineIntent = action == null ? null : action.actionIntent;
                }
            }
            // Unlike the other types, title, text and content intent are copied on every path,
            // including the layout path. largeIcon is always the app icon rather than a
            // notification bitmap.
            messengerDetector.results.title = CallLabels.getBundleText(notification.extras, "android.title");
            messengerDetector.results.contentIntent = notification.contentIntent;
            messengerDetector.results.text = CallLabels.getBundleText(notification.extras, "android.text");
            Drawable badgeDrawable = CallLabels.getAppIcon(context, sbn.getPackageName());
            messengerDetector.results.largeIcon = badgeDrawable;
            if (messengerDetector.results.fallbackIcon == null) {
                messengerDetector.results.fallbackIcon = badgeDrawable;
            }
            ArrayList<VoipState> messengerStates = new ArrayList<>(3);
            Bundle messengerExtras = sbn.getNotification().extras;
            if (messengerExtras != null) {
                Object showValue = messengerExtras.get("android.showChronometer");
                // ACTIVE needs only a shown chronometer; the showWhen extra is not consulted here.
                if (showValue != null && "true".equals(showValue.toString()) || messengerExtras.getBoolean("android.showChronometer")) {
                    messengerStates.add(VoipState.ACTIVE);
                }
            }
            Notification incomingNotification = sbn.getNotification();
            Action[] incomingActions = incomingNotification.actions;
            boolean incomingDetected = false;
            // INCOMING is first sought in the titles of exactly two actions in category "call". A
            // null action or title is matched as an empty string.
            if (incomingActions != null && incomingActions.length == 2 && "call".equals(incomingNotification.category)) {
                Action first = incomingActions[0];
                String firstTitle = first != null && first.title != null ? first.title.toString() : "";
                Action second = incomingActions[1];
                String secondTitle = second != null && second.title != null ? second.title.toString() : "";
                incomingDetected = ViewTextFinder.isTextMatch(firstTitle) || ViewTextFinder.isTextMatch(secondTitle);
            }
            if (!incomingDetected) {
                // Fall back to the texts of the notification's layout
                RemoteViews incomingView = incomingNotification.bigContentView;
                if (incomingView == null) {
                    incomingView = incomingNotification.contentView;
                }
                // When the titles do not decide it, the layout is inflated again and searched with
                // findTextViews. This also happens for notifications that have actions, and a null
                // layout is passed through as null.
                incomingDetected = messengerDetector.findTextViews(incomingView != null ? incomingView.apply(context, new FrameLayout(context)) : null);
            }
            if (incomingDetected) {
                messengerStates.add(VoipState.INCOMING);
            }
            Notification messengerOngoingNotification = sbn.getNotification();
            Action[] ongoingActions = messengerOngoingNotification.actions;
            // ONGOING requires exactly one action, category "call" and text containing one of
            // CallLabels.callingWords.
            if (ongoingActions != null && ongoingActions.length == 1 && "call".equals(messengerOngoingNotification.category)) {
                String text = CallLabels.getBundleText(messengerOngoingNotification.extras, "android.text");
                if (text != null && CallLabels.containsAnyIgnoreCase(text, CallLabels.callingWords)) {
                    messengerStates.add(VoipState.ONGOING);
                }
            }
            return messengerStates.toArray(new VoipState[0]);
        }

        // -------------------------------------------------------------------------
        // type 3 — Snapchat
        // -------------------------------------------------------------------------
        case 3: {
            NotificationViews notificationInfo = ((ViewTextFinder) detector).results;
            Notification notification = sbn.getNotification();
            Action[] rawActions = notification.actions;
            if (rawActions != null || notification.contentView == null && notification.bigContentView == null) {
                if (rawActions != null && rawActions.length == 2) {
                    for (Action actionObj : rawActions) {
                        if (actionObj.title == null) continue;
                        String lower = actionObj.title.toString().toLowerCase(Locale.ROOT);
                        // The accept checks here leave out matchesVendorList, so a title passing
                        // only that check goes on to be tested against the decline checks.
                        if (CallLabels.isAllowedApp(lower) || CallLabels.matchesHList(lower) || CallLabels.matchesIList(lower) || CallLabels.matchesJList(lower)) {
                            notificationInfo.acceptIntent = actionObj.actionIntent;
                        } else if (CallLabels.matchesGList(lower) || CallLabels.matchesMList(lower) || CallLabels.matchesEndWords(lower) || CallLabels.matchesHangUpWords(lower) || CallLabels.isBlockedPackage(lower)) {
                            notificationInfo.declineIntent = actionObj.actionIntent;
                        }
                    }
                }
                if (rawActions != null && rawActions.length == 1) {
                    Action action = rawActions[0];
                    notificationInfo.declineIntent = action == null ? null : action.actionIntent;
                }
                Drawable badgeDrawable = CallLabels.getAppIcon(context, sbn.getPackageName());
                // With more than one action, the large icon comes from CallLabels.getLargeIcon;
                // otherwise the app icon is reused.
                Drawable largeDrawable = rawActions != null && rawActions.length > 1 ? CallLabels.getLargeIcon(context, sbn) : badgeDrawable;
                notificationInfo.largeIcon = largeDrawable;
                if (notificationInfo.fallbackIcon == null) {
                    notificationInfo.fallbackIcon = badgeDrawable;
                }
                // Above API level S_V2 the title comes from the extras. On older levels it is the
                // ticker text, or the fixed "Snapchat User" when the ticker is null.
                notificationInfo.title = Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2
                        ? CallLabels.getBundleText(notification.extras, "android.title")
                        : notification.tickerText == null
                        ? "Snapchat User"
                        : notification.tickerText.toString();
                notificationInfo.contentIntent = notification.contentIntent;
                notificationInfo.text = CallLabels.getBundleText(notification.extras, "android.text");
            } else {
                // Action-less notifications with a layout go to
                // CallLabels.inspectNotificationViews. Its result is not stored, so the holder
                // keeps its previous contents.
                CallLabels.inspectNotificationViews(context, notification);
            }
            // These are the same static helpers that matches() uses for this type, so any
            // notification passing matches() here yields at least one state.
            ArrayList<VoipState> snapchatStates = new ArrayList<>(3);
            if (isIncomingCallNotification(sbn)) {
                snapchatStates.add(VoipState.INCOMING);
            }
            if (isOngoingCall(sbn)) {
                snapchatStates.add(VoipState.ONGOING);
            }
            return snapchatStates.toArray(new VoipState[0]);
        }

        // -------------------------------------------------------------------------
        // type 4 — Viber
        // -------------------------------------------------------------------------
        default: {
            NotificationViews viberState = ((ViewTextFinder) detector).results;
            Notification notification = sbn.getNotification();
            Action[] rawActions = notification.actions;
            // Same copy as the other types, except that a single action is not turned into a
            // decline intent.
            if (rawActions != null || notification.contentView == null && notification.bigContentView == null) {
                if (rawActions != null && rawActions.length == 2) {
                    for (Action actionObj : rawActions) {
                        if (actionObj.title == null) continue;
                        String lower = actionObj.title.toString().toLowerCase(Locale.ROOT);
                        if (CallLabels.isAllowedApp(lower) || CallLabels.matchesHList(lower) || CallLabels.matchesIList(lower) || CallLabels.matchesJList(lower) || CallLabels.matchesVendorList(lower)) {
                            viberState.acceptIntent = actionObj.actionIntent;
                        } else if (CallLabels.matchesGList(lower) || CallLabels.matchesMList(lower) || CallLabels.matchesEndWords(lower) || CallLabels.matchesHangUpWords(lower) || CallLabels.isBlockedPackage(lower)) {
                            viberState.declineIntent = actionObj.actionIntent;
                        }
                    }
                }
                Drawable badgeDrawable = CallLabels.getAppIcon(context, sbn.getPackageName());
                viberState.largeIcon = CallLabels.loadNotificationBitmap(context, sbn);
                if (viberState.fallbackIcon == null) {
                    viberState.fallbackIcon = badgeDrawable;
                }
                viberState.title = CallLabels.getBundleText(notification.extras, "android.title");
                viberState.contentIntent = notification.contentIntent;
                viberState.text = CallLabels.getBundleText(notification.extras, "android.text");
            }
            // These are exactly the three tests that matches() combines for this type, so a
            // notification passing matches() always yields at least one of INCOMING, ACTIVE or
            // ONGOING.
            ArrayList<VoipState> viberStates = new ArrayList<>(3);
            if (hasAcceptAction(sbn)) {
                viberStates.add(VoipState.INCOMING);
            }
            if (isChronometerShown(sbn.getNotification().extras)) {
                viberStates.add(VoipState.ACTIVE);
            }
            if (isSystemCallPrompt(sbn)) {
                viberStates.add(VoipState.ONGOING);
            }
            return viberStates.toArray(new VoipState[0]);
        }
        } // end switch
    }

    /**
     * Records an event as the current call unless it is a CALL_ENDED for a different notification
     * than the remembered one. For example, with key "k1" stored, an ended event for "k2" returns
     * with nothing changed. An ended event for "k1", or an event in any other state for "k2",
     * replaces callState, notificationKey and stateSequence. All branches behave alike apart from
     * the thread-check message.
     */
    @Override
    public final void onCallEvent(CallEvent event) {
        boolean sameNotification;
        switch (type) {

        // -------------------------------------------------------------------------
        // type 0 — Botim
        // -------------------------------------------------------------------------
        case 0: {
            ensureBotimCallbackOnMain();
            // When no key is remembered yet, an ended event is accepted as well.
            if (event.state == VoipState.CALL_ENDED && this.notificationKey != null) {
                sameNotification = this.notificationKey.equals(event.notification.getKey());
            } else {
                sameNotification = true;
            }
            if (!sameNotification) return;
            this.callState = event.state;
            // The key is taken from every accepted event, so a new non-ended notification moves
            // tracking to its own key.
            this.notificationKey = event.notification.getKey();
            AtomicLongArray counters = SettingsHelper.counters;
            // Copies the counter's current value, so decide() can later tell whether the counter
            // has moved since this event.
            this.stateSequence = EditorCommit.COMMIT_COUNTER.get();
            break;
        }

        // -------------------------------------------------------------------------
        // type 1 — LINE
        // -------------------------------------------------------------------------
        case 1: {
            ensureLineCallbackOnMain();
            if (event.state == VoipState.CALL_ENDED && this.notificationKey != null) {
                sameNotification = this.notificationKey.equals(event.notification.getKey());
            } else {
                sameNotification = true;
            }
            if (!sameNotification) return;
            this.callState = event.state;
            this.notificationKey = event.notification.getKey();
            AtomicLongArray counters = SettingsHelper.counters;
            this.stateSequence = EditorCommit.COMMIT_COUNTER.get();
            break;
        }

        // -------------------------------------------------------------------------
        // type 2 — Messenger
        // -------------------------------------------------------------------------
        case 2: {
            ensureMessengerCallbackOnMain();
            if (event.state == VoipState.CALL_ENDED && this.notificationKey != null) {
                sameNotification = this.notificationKey.equals(event.notification.getKey());
            } else {
                sameNotification = true;
            }
            if (!sameNotification) return;
            this.callState = event.state;
            this.notificationKey = event.notification.getKey();
            AtomicLongArray counters = SettingsHelper.counters;
            this.stateSequence = EditorCommit.COMMIT_COUNTER.get();
            break;
        }

        // -------------------------------------------------------------------------
        // type 3 — Snapchat
        // -------------------------------------------------------------------------
        case 3: {
            ensureSnapchatCallbackOnMain();
            if (event.state == VoipState.CALL_ENDED && this.notificationKey != null) {
                sameNotification = this.notificationKey.equals(event.notification.getKey());
            } else {
                sameNotification = true;
            }
            if (!sameNotification) return;
            this.callState = event.state;
            this.notificationKey = event.notification.getKey();
            AtomicLongArray counters = SettingsHelper.counters;
            this.stateSequence = EditorCommit.COMMIT_COUNTER.get();
            break;
        }

        // -------------------------------------------------------------------------
        // type 4 — Viber
        // -------------------------------------------------------------------------
        default: {
            ensureViberCallbackOnMain();
            if (event.state == VoipState.CALL_ENDED && this.notificationKey != null) {
                sameNotification = this.notificationKey.equals(event.notification.getKey());
            } else {
                sameNotification = true;
            }
            if (!sameNotification) return;
            this.callState = event.state;
            this.notificationKey = event.notification.getKey();
            AtomicLongArray counters = SettingsHelper.counters;
            this.stateSequence = EditorCommit.COMMIT_COUNTER.get();
            break;
        }
        } // end switch
    }

    /**
     * Decides per type whether a notification belongs to that app's call flow, always starting
     * from an exact package-name comparison.
     */
    @Override
    public final boolean matches(StatusBarNotification sbn) {
        switch (type) {
            case 0:
                return "im.thebot.messenger".equals(sbn.getPackageName())
                    && "call".equals(sbn.getNotification().category);
            // Type 1 needs the package, category "call" and a channel id containing "VoIP" as
            // tested by CallLabels.containsIgnoreCase. A null channel id fails.
            case 1: {
                Notification notification = sbn.getNotification();
                String channelId = notification.getChannelId();
                return "jp.naver.line.android".equals(sbn.getPackageName())
                    && channelId != null && CallLabels.containsIgnoreCase(channelId, "VoIP")
                    && "call".equals(notification.category);
            }
            case 2:
                return "com.facebook.orca".equals(sbn.getPackageName())
                    && "call".equals(sbn.getNotification().category);
            case 3: {
                // The category test runs only after the incoming and ongoing tests, so a "msg"
                // notification that passes them is still rejected.
                boolean isSnapchatCall = "com.snapchat.android".equals(sbn.getPackageName())
                    && (isIncomingCallNotification(sbn) || isOngoingCall(sbn));
                if (isSnapchatCall) {
                    if ("msg".equals(sbn.getNotification().category)) return false;
                }
                return isSnapchatCall;
            }
            // Any one of the three tests suffices, and there is no category check here. accepts()
            // separately rejects category "msg" for this type.
            default:
                return "com.viber.voip".equals(sbn.getPackageName())
                    && (hasAcceptAction(sbn)
                        || isSystemCallPrompt(sbn)
                        || isChronometerShown(sbn.getNotification().extras));
        }
    }

    /**
     * Returns the tracking fields to their constructor values. With stateSequence at -1, decide()
     * returns 1 until the next onCallEvent(), unless the counter itself reads -1.
     */
    @Override
    public final void reset() {
        switch (type) {
            case 0:
                ensureBotimCallbackOnMain();
                this.callState = VoipState.UNKNOWN;
                this.notificationKey = null;
                this.stateSequence = -1;
                break;
            case 1:
                ensureLineCallbackOnMain();
                this.callState = VoipState.UNKNOWN;
                this.notificationKey = null;
                this.stateSequence = -1;
                break;
            case 2:
                ensureMessengerCallbackOnMain();
                this.callState = VoipState.UNKNOWN;
                this.notificationKey = null;
                this.stateSequence = -1;
                break;
            case 3:
                ensureSnapchatCallbackOnMain();
                this.callState = VoipState.UNKNOWN;
                this.notificationKey = null;
                this.stateSequence = -1;
                break;
            default:
                ensureViberCallbackOnMain();
                this.callState = VoipState.UNKNOWN;
                this.notificationKey = null;
                this.stateSequence = -1;
                break;
        }
    }

    /**
     * Stores only the event's notification key and leaves callState and stateSequence as they are.
     * A later CALL_ENDED for that key then passes onCallEvent()'s key check, while ended events
     * for other keys are ignored.
     */
    @Override
    public final void rememberKey(CallEvent event) {
        switch (type) {
            case 0:
                ensureBotimCallbackOnMain();
                this.notificationKey = event.notification.getKey();
                break;
            case 1:
                ensureLineCallbackOnMain();
                this.notificationKey = event.notification.getKey();
                break;
            case 2:
                ensureMessengerCallbackOnMain();
                this.notificationKey = event.notification.getKey();
                break;
            case 3:
                ensureSnapchatCallbackOnMain();
                this.notificationKey = event.notification.getKey();
                break;
            default:
                ensureViberCallbackOnMain();
                this.notificationKey = event.notification.getKey();
                break;
        }
    }

    /**
     * Compares an event with the remembered state and returns 1, 2 or 3. The result is 1 whenever
     * stateSequence no longer equals EditorCommit.COMMIT_COUNTER or when no rule matches; 2 is a
     * repeated INCOMING; 3 covers each type's continuation rules.
     */
    @Override
    public final int decide(CallEvent event) {
        final VoipState INCOMING = VoipState.INCOMING;
        final VoipState ACTIVE = VoipState.ACTIVE;
        final VoipState ONGOING = VoipState.ONGOING;

        switch (type) {

        // -------------------------------------------------------------------------
        // type 0 — Botim
        // -------------------------------------------------------------------------
        case 0: {
            // Here ACTIVE after ACTIVE gives 3, and so does ONGOING after ONGOING, INCOMING or
            // ACTIVE. For example, a remembered INCOMING with an unchanged counter and an ONGOING
            // event gives 3, while an INCOMING event after ONGOING gives 1.
            ensureBotimCallbackOnMain();
            long sequence = this.stateSequence;
            AtomicLongArray counters = SettingsHelper.counters;
            if (sequence != EditorCommit.COMMIT_COUNTER.get()) return 1;
            VoipState eventState = event.state;
            if (eventState == INCOMING && this.callState == INCOMING) return 2;
            if (eventState == ACTIVE && this.callState == ACTIVE) return 3;
            if (eventState == ONGOING && (this.callState == ONGOING || this.callState == INCOMING || this.callState == ACTIVE)) return 3;
            return 1;
        }

        // -------------------------------------------------------------------------
        // type 1 — LINE
        // -------------------------------------------------------------------------
        case 1: {
            // Only exact repeats count: INCOMING then INCOMING gives 2, and ONGOING then ONGOING
            // gives 3. So INCOMING followed by ONGOING gives 1, and an ACTIVE event always gives
            // 1.
            ensureLineCallbackOnMain();
            long sequence = this.stateSequence;
            AtomicLongArray counters = SettingsHelper.counters;
            if (sequence != EditorCommit.COMMIT_COUNTER.get()) return 1;
            VoipState eventState = event.state;
            if (eventState == INCOMING && this.callState == INCOMING) return 2;
            if (eventState == ONGOING && this.callState == ONGOING) return 3;
            return 1;
        }

        // -------------------------------------------------------------------------
        // type 2 — Messenger
        // -------------------------------------------------------------------------
        case 2: {
            // Same rules as type 0.
            ensureMessengerCallbackOnMain();
            long sequence = this.stateSequence;
            AtomicLongArray counters = SettingsHelper.counters;
            if (sequence != EditorCommit.COMMIT_COUNTER.get()) return 1;
            VoipState eventState = event.state;
            if (eventState == INCOMING && this.callState == INCOMING) return 2;
            if (eventState == ACTIVE && this.callState == ACTIVE) return 3;
            if (eventState == ONGOING && (this.callState == ONGOING || this.callState == INCOMING || this.callState == ACTIVE)) return 3;
            return 1;
        }

        // -------------------------------------------------------------------------
        // type 3 — Snapchat
        // -------------------------------------------------------------------------
        case 3: {
            // Same rules as type 1.
            ensureSnapchatCallbackOnMain();
            long sequence = this.stateSequence;
            AtomicLongArray counters = SettingsHelper.counters;
            if (sequence != EditorCommit.COMMIT_COUNTER.get()) return 1;
            VoipState eventState = event.state;
            if (eventState == INCOMING && this.callState == INCOMING) return 2;
            if (eventState == ONGOING && this.callState == ONGOING) return 3;
            return 1;
        }

        // -------------------------------------------------------------------------
        // type 4 — Viber
        // -------------------------------------------------------------------------
        default: {
            // Like type 0, except that ONGOING after INCOMING gives 1 rather than 3.
            ensureViberCallbackOnMain();
            long sequence = this.stateSequence;
            AtomicLongArray counters = SettingsHelper.counters;
            if (sequence != EditorCommit.COMMIT_COUNTER.get()) return 1;
            VoipState eventState = event.state;
            if (eventState == INCOMING && this.callState == INCOMING) return 2;
            if (eventState == ACTIVE && this.callState == ACTIVE) return 3;
            if (eventState == ONGOING && (this.callState == ONGOING || this.callState == ACTIVE)) return 3;
            return 1;
        }

        } // end switch
    }

    /**
     * Returns a fixed number per type: 3, 6, 2 and 8 for types 0 to 3, and 5 for every other
     * value.
     */
    @Override
    public final int type() {
        switch (type) {
            case 0: return 3;
            case 1: return 6;
            case 2: return 2;
            case 3: return 8;
            default:return 5;
        }
    }

    /**
     * An extra gate per type. Types 0 to 2 accept every notification.
     */
    @Override
    public final boolean accepts(StatusBarNotification sbn) {
        switch (type) {

        // -------------------------------------------------------------------------
        // type 0 — Botim
        // -------------------------------------------------------------------------
        case 0: return true;

        // -------------------------------------------------------------------------
        // type 1 — LINE
        // -------------------------------------------------------------------------
        case 1: return true;

        // -------------------------------------------------------------------------
        // type 2 — Messenger
        // -------------------------------------------------------------------------
        case 2: return true;

        // -------------------------------------------------------------------------
        // type 3 — Snapchat
        // -------------------------------------------------------------------------
        case 3: {
            // Type 3 rejects channel ids containing "missed_call" as tested by
            // CallLabels.containsIgnoreCase, and accepts a null channel id.
            String channel = sbn.getNotification().getChannelId();
            return channel == null || !CallLabels.containsIgnoreCase(channel, "missed_call");
        }

        // -------------------------------------------------------------------------
        // type 4 — Viber
        // -------------------------------------------------------------------------
        default: {
            // The default type rejects only category "msg"; a null category is accepted.
            String category = sbn.getNotification().category;
            return !"msg".equals(category);
        }
        } // end switch
    }

}
