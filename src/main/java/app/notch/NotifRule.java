/*
 * Evaluates one notification-matching rule, chosen by kind at construction, against a
 * CallLayoutHolder and the notification's action array. primaryButton is compared with package
 * names and secondaryButton with notification style names. motionLayout and background are
 * compared with message or call wording, and badgeIcon is read as the StatusBarNotification. Kinds
 * 0–2 and 8–9 and the default check fixed packages. Kind 3 looks for "record", and kinds 4–7
 * recognise call states using the CallLabels and CallMatcher word lists. Some rules require a null
 * action array, while others inspect only the first action's title.
 */
package app.notch;

import android.app.Notification;
import android.service.notification.StatusBarNotification;

import java.util.Locale;
import java.util.Objects;
import java.util.function.BooleanSupplier;

/**
 * Checks a notification against one app-specific rule, selected by {@code kind}.
 */
public final class NotifRule implements BooleanSupplier {
    /**
     * Values 0 to 9 have their own cases; any other value runs the default case.
     */
    public final int kind;
    public final AuthorityNode helper;
    public final CallLayoutHolder info;
    public final Notification.Action[] actions;

    public NotifRule(AuthorityNode h, CallLayoutHolder i, Notification.Action[] a, int kind) {
        this.kind = kind;
        this.helper = h;
        this.info = i;
        this.actions = a;
    }

    @Override
    public final boolean getAsBoolean() {
        switch (this.kind) {
            case 0:
                // Calling getClass on helper works as a null check, so a null helper throws
                // NullPointerException before any match.
                this.helper.getClass();
                CallLayoutHolder whatsappInfo = this.info;
                // Requires the fixed package and a null action array. An empty but non-null array
                // does not count as no actions here, unlike case 8.
                if (Objects.equals((String) whatsappInfo.primaryButton, "com.whatsapp") && this.actions == null) {
                    String whatsappStyle = (String) whatsappInfo.secondaryButton;
                    if (whatsappStyle != null) {
                        return AuthorityNode.regionMatches(whatsappStyle, "InboxStyle", true);
                    }
                    return false;
                }
                return false;
            case 1:
                this.helper.getClass();
                CallLayoutHolder telegramInfo = this.info;
                if (Objects.equals((String) telegramInfo.primaryButton, "org.telegram.messenger") && this.actions == null) {
                    String telegramStyle = (String) telegramInfo.secondaryButton;
                    if (telegramStyle == null || !AuthorityNode.regionMatches(telegramStyle, "InboxStyle", true)) {
                        return false;
                    }
                    // Beyond the style check of case 0, case 1 also needs the body text to pass
                    // regionMatches against "new messages from".
                    String telegramText = (String) telegramInfo.background;
                    if (telegramText != null) {
                        return AuthorityNode.regionMatches(telegramText, "new messages from", true);
                    }
                    return false;
                }
                return false;
            case 2:
                this.helper.getClass();
                CallLayoutHolder businessInfo = this.info;
                if (Objects.equals((String) businessInfo.primaryButton, "com.whatsapp.w4b") && this.actions == null) {
                    String businessStyle = (String) businessInfo.secondaryButton;
                    if (businessStyle != null) {
                        return AuthorityNode.regionMatches(businessStyle, "InboxStyle", true);
                    }
                    return false;
                }
                return false;
            case 3:
                this.helper.getClass();
                CallLayoutHolder recordInfo = this.info;
                String recordText = (String) recordInfo.primaryButton;
                // Reading of this condition: the result is true if primaryButton matches "record"
                // and actions is null, or if motionLayout matches, or if background matches.
                // recordText is reassigned while the condition is evaluated, and each later check
                // runs only if the earlier ones failed.
                if ((recordText == null || !AuthorityNode.regionMatches(recordText, "record", true) || this.actions != null) && (((recordText = (String) recordInfo.motionLayout) == null || !AuthorityNode.regionMatches(recordText, "record", true)) && ((recordText = (String) recordInfo.background) == null || !AuthorityNode.regionMatches(recordText, "record", true)))) {
                    return false;
                }
                return true;
            case 4:
                AuthorityNode h = this.helper;
                h.getClass();
                CallLayoutHolder incomingInfo = this.info;
                ((CallMatcher) h.second).getClass();
                // The body text must pass the incoming-word check. Then the first action's title
                // must pass the decline-word check or CallLabels.isAllowedApp.
                if (AuthorityNode.ignoreCaseLoose((String) incomingInfo.background, CallLabels.incomingWords, true)) {
                    Notification.Action[] actions = this.actions;
                    Notification.Action action = null;
                    String actionText1 = null;
                    if (actions != null) {
                        // Only the first action counts. A null array, an empty array or a null
                        // title all give null, and null is then passed to the word checks.
                        Notification.Action action2 = ((actions.length > 0) ? actions[0] : null);
                        if (action2 != null) {
                            CharSequence charSequence = action2.title;
                            if (charSequence != null) {
                                actionText1 = charSequence.toString();
                            }
                        }
                    }
                    if (AuthorityNode.ignoreCaseLoose(actionText1, CallLabels.declineWords, true)) {
                        return true;
                    }
                    // This reads the same first action again, so answerText always equals
                    // actionText1.
                    String answerText = null;
                    if (actions != null) {
                        if (actions.length > 0) {
                            action = actions[0];
                        }
                        if (action != null) {
                            CharSequence charSequence2 = action.title;
                            if (charSequence2 != null) {
                                answerText = charSequence2.toString();
                            }
                        }
                    }
                    if (CallLabels.isAllowedApp(answerText)) {
                        return true;
                    }
                    return false;
                }
                return false;
            case 5:
                AuthorityNode h2 = this.helper;
                h2.getClass();
                CallLayoutHolder missedInfo = this.info;
                // The package must be a call source, and the category and action array must both
                // be null. A missing notification also yields a null category.
                if (((CallMatcher) h2.second).isCallSource((String) missedInfo.primaryButton)) {
                    StatusBarNotification statusBarNotification = (StatusBarNotification) missedInfo.badgeIcon;
                    Notification notification = statusBarNotification != null ? statusBarNotification.getNotification() : null;
                    String missedCategory = notification != null ? notification.category : null;
                    if (missedCategory == null && this.actions == null) {
                        String missedTitle = (String) missedInfo.motionLayout;
                        // A null text becomes "", which never equals Boolean.TRUE, so null text
                        // counts as no match. The false flag is passed to regionMatches for
                        // "Missed call".
                        Object missedInTitle = missedTitle != null ? Boolean.valueOf(AuthorityNode.regionMatches(missedTitle, "Missed call", false)) : "";
                        Boolean yes = Boolean.TRUE;
                        if (!missedInTitle.equals(yes)) {
                            String missedText = (String) missedInfo.background;
                            if (!(missedText != null ? Boolean.valueOf(AuthorityNode.regionMatches(missedText, "Missed call", false)) : "").equals(yes)) {
                                return false;
                            }
                        }
                        return true;
                    }
                }
                return false;
            case 6:
                AuthorityNode h3 = this.helper;
                h3.getClass();
                CallLayoutHolder callInfo = this.info;
                StatusBarNotification statusBarNotification2 = (StatusBarNotification) callInfo.badgeIcon;
                Notification notification2 = statusBarNotification2 != null ? statusBarNotification2.getNotification() : null;
                String category = notification2 != null ? notification2.category : null;
                // The category must be "call", or looksLikeCall must accept the notification.
                // After that, a non-null action array is required.
                if (Objects.equals(category, "call") || looksLikeCall(callInfo, category, (String) callInfo.primaryButton, h3)) {
                    Notification.Action[] actions2 = this.actions;
                    if (actions2 != null) {
                        String firstActionTitle = null;
                        Notification.Action action3 = ((actions2.length > 0) ? actions2[0] : null);
                        if (action3 != null) {
                            CharSequence charSequence3 = action3.title;
                            if (charSequence3 != null) {
                                firstActionTitle = charSequence3.toString();
                            }
                        }
                        ((CallMatcher) h3.second).getClass();
                        // Any one of the six first-title checks is enough, but the package must
                        // also be a call source.
                        if ((AuthorityNode.ignoreCaseLoose(firstActionTitle, CallLabels.declineWords, true) || CallLabels.isAllowedApp(firstActionTitle) || AuthorityNode.ignoreCaseLoose(firstActionTitle, CallLabels.answerWords, true) || AuthorityNode.ignoreCaseLoose(firstActionTitle, CallLabels.videoWords, true) || AuthorityNode.ignoreCaseLoose(firstActionTitle, CallLabels.dismissWords, true) || CallLabels.matchesHangUpWords(firstActionTitle)) && ((CallMatcher) h3.second).isCallSource((String) callInfo.primaryButton)) {
                            return true;
                        }
                    }
                    return false;
                }
                return false;
            case 7:
                AuthorityNode h4 = this.helper;
                h4.getClass();
                CallLayoutHolder ongoingInfo = this.info;
                ((CallMatcher) h4.second).getClass();
                // The body text must contain an ongoing-call prompt word. Then the first action's
                // title must match "Speaker", a mute keyword or a hang-up word.
                if (CallMatcher.containsAny((String) ongoingInfo.background, CallLabels.ongoingPromptWords)) {
                    Notification.Action[] actions3 = this.actions;
                    String actionText2 = null;
                    Notification.Action action4 = ((actions3 != null && actions3.length > 0) ? actions3[0] : null);
                    if (action4 != null) {
                        CharSequence charSequence4 = action4.title;
                        if (charSequence4 != null) {
                            actionText2 = charSequence4.toString();
                        }
                    }
                    if ((actionText2 != null && AuthorityNode.regionMatches(actionText2, "Speaker", true)) || AuthorityNode.ignoreCaseLoose(actionText2, SingleNotifPresenter.muteKeywords, true) || CallLabels.matchesHangUpWords(actionText2)) {
                        return true;
                    }
                    return false;
                }
                return false;
            case 8:
                this.helper.getClass();
                CallLayoutHolder messageInfo = this.info;
                String messagePackage = (String) messageInfo.primaryButton;
                if (!Objects.equals(messagePackage, "com.whatsapp") && !Objects.equals(messagePackage, "com.whatsapp.w4b")) {
                    return false;
                }
                StatusBarNotification statusBarNotification3 = (StatusBarNotification) messageInfo.badgeIcon;
                Notification notification3 = statusBarNotification3 != null ? statusBarNotification3.getNotification() : null;
                Notification.Action[] messageActions;
                // The category must be "msg", there must be no actions (null or empty), and there
                // must be no style, so any style name rejects the notification.
                if (Objects.equals(notification3 != null ? notification3.category : null, "msg") && ((messageActions = this.actions) == null || messageActions.length == 0) && ((String) messageInfo.secondaryButton) == null) {
                    return true;
                }
                return false;
            case 9:
                this.helper.getClass();
                CallLayoutHolder yandexInfo = this.info;
                // The package must match this exact string, and the category must be "navigation"
                // with no actions.
                if (!Objects.equals((String) yandexInfo.primaryButton, "disabled.route.yandex")) {
                    return false;
                }
                StatusBarNotification statusBarNotification4 = (StatusBarNotification) yandexInfo.badgeIcon;
                Notification notification4 = statusBarNotification4 != null ? statusBarNotification4.getNotification() : null;
                Notification.Action[] navigationActions;
                if (Objects.equals(notification4 != null ? notification4.category : null, "navigation") && ((navigationActions = this.actions) == null || navigationActions.length == 0)) {
                    return true;
                }
                return false;
            default:
                AuthorityNode h5 = this.helper;
                h5.getClass();
                CallLayoutHolder lineInfo = this.info;
                // A negative check: the fixed package, a style passing "BigTextStyle" and exactly
                // two actions give true only if motionLayout does not pass the call-word check.
                // Three actions, for example, give false.
                if (Objects.equals((String) lineInfo.primaryButton, "jp.naver.line.android")) {
                    String lineStyle = (String) lineInfo.secondaryButton;
                    if (lineStyle != null && AuthorityNode.regionMatches(lineStyle, "BigTextStyle", true)) {
                        Notification.Action[] lineActions = this.actions;
                        if (lineActions != null && lineActions.length == 2) {
                            ((CallMatcher) h5.second).getClass();
                            if (!AuthorityNode.ignoreCaseLoose((String) lineInfo.motionLayout, CallMatcher.callWords, true)) {
                                return true;
                            }
                        }
                    }
                }
                return false;
        }
    }

    // For notifications not in the "call" category: call-styled dialer notifications whose text mentions a call state
    private static boolean looksLikeCall(CallLayoutHolder info, String callCategory, String callPackage, AuthorityNode appDetection) {
        // Category "call" returns true with no further checks. Otherwise the style, the package
        // and the keyword tests must all pass.
        if (!Objects.equals(callCategory, "call")) {
            // String.valueOf turns a null field into the text "null" rather than throwing, so the
            // lowercase calls below never see null.
            String motionText = String.valueOf((String) info.motionLayout);
            String background = String.valueOf((String) info.background);
            String duration = String.valueOf((CharSequence) info.textView);
            String packageText = String.valueOf(callPackage);
            if (!Objects.equals(callCategory, "call")) {
                String hangupText = (String) info.secondaryButton;
                // The style must pass regionMatches against "call" with the case flag true.
                if (hangupText == null || !AuthorityNode.regionMatches(hangupText, "call", true)) {
                    return false;
                }
                if (!((CallMatcher) appDetection.second).isCallSource(packageText)) {
                    return false;
                }
                String lowerMotion = motionText.toLowerCase(Locale.ROOT);
                String lowerBackground = background.toLowerCase(Locale.ROOT);
                String lowerDuration = duration.toLowerCase(Locale.ROOT);
                // Both sides are lowercased with Locale.ROOT so that matching does not depend on
                // the device locale. The first keyword found in any of the three texts returns
                // true.
                for (String keyword : NotifController.CALL_KEYWORDS) {
                    String lowerKeyword = keyword.toLowerCase(Locale.ROOT);
                    if (AuthorityNode.regionMatches(lowerMotion, lowerKeyword, false) || AuthorityNode.regionMatches(lowerBackground, lowerKeyword, false) || AuthorityNode.regionMatches(lowerDuration, lowerKeyword, false)) {
                        return true;
                    }
                }
                return false;
            }
        }
        return true;
    }
}
