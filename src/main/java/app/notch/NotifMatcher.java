/*
 * Tests one captured notification event against one of nineteen hard-coded rules, each naming a
 * package and then requiring some mix of category, channel, style, text or action pattern. The
 * caller fixes the rule index and the event at construction, and getAsBoolean reads the event
 * fields afresh on each call without storing anything. Rules 0, 2, 3 and 5 cast the classifier's
 * third slot to ResidentInputHandler, and rules 0, 3 and 5 also call its isCallNotification; the
 * other rules use only static helpers and the event.
 */
package app.notch;

import android.app.Notification;
import android.service.notification.StatusBarNotification;

import java.util.function.BooleanSupplier;

/**
 * One rule per caseIndex, each a chain of checks that yields true only when every check passes.
 * Cases 0, 1, 2, 3 and 5 read event.badgeIcon as a StatusBarNotification. The others read
 * event fields directly: primaryButton as a package name and contactIcon as a channel id. Any
 * index outside 0–17, negatives included, falls to the default rule.
 */
public final class NotifMatcher implements BooleanSupplier {
    /**
     * Selects the rule in getAsBoolean; it and the two references below are final, so a matcher
     * checks one rule against one event for its whole life.
     */
    public final int caseIndex;

    /**
     * Every branch calls getClass on this first, so a null classifier throws NullPointerException
     * before any event field is read.
     */
    public final AuthorityNode classifier;
    /**
     * Each rule casts the fields it reads, so a field holding another type throws
     * ClassCastException; a null passes the cast and fails the rule's comparisons.
     */
    public final CallLayoutHolder event;

    public NotifMatcher(AuthorityNode classifier, CallLayoutHolder event, int caseIndex) {
        this.caseIndex = caseIndex;
        this.classifier = classifier;
        this.event = event;
    }

    @Override
    public final boolean getAsBoolean() {
        // Every branch returns directly, so no rule falls through into the next.
        switch (caseIndex) {
            case 0: {
                AuthorityNode sourceIdentityMatcher = this.classifier;
                sourceIdentityMatcher.getClass();
                CallLayoutHolder sourceEvent = this.event;
                // The cast throws ClassCastException if badgeIcon holds another type. A
                // null passes through, which leaves category null and the result false.
                StatusBarNotification notification = (StatusBarNotification) sourceEvent.badgeIcon;
                Notification androidNotification = notification != null ? notification.getNotification() : null;
                String category = androidNotification == null ? null : androidNotification.category;
                boolean isCategoryCallMatched = java.util.Objects.equals(category, "call");
                boolean dispatchAccepted = false;
                // Everything below needs category "call", so a null notification never reaches
                // getPackageName.
                if (isCategoryCallMatched) {
                    // A third slot of another type throws ClassCastException here, before the
                    // package is even checked.
                    ResidentInputHandler callDetector = (ResidentInputHandler) sourceIdentityMatcher.third;
                    StatusBarNotification sbn = notification;
                    String snapchatPackage = "com.snapchat.android";
                    // Package equality is exact; any other package leaves dispatchAccepted false
                    // even with category "call".
                    if (java.util.Objects.equals(sbn.getPackageName(), snapchatPackage)) {
                        Notification notification2 = sbn.getNotification();
                        Notification.Action[] action = notification2 == null ? null : notification2.actions;
                        Notification notification3 = sbn.getNotification();
                        String callTypeKey = "android.callType";
                        // Bundle.getInt returns 0 for a missing key, so an absent call type reads
                        // as 0; null arises only when the notification or its extras are null.
                        Integer callType = notification3 != null && notification3.extras != null ? Integer.valueOf(notification3.extras.getInt(callTypeKey)) : null;
                        Notification notification4 = sbn.getNotification();
                        String channelId = notification4 == null ? null : notification4.getChannelId();
                        // Called with false as its second argument, whereas rule 5 passes true.
                        boolean systemCallDetected = callDetector.isCallNotification(sbn, false);
                        String incomingChannel = "incoming";
                        boolean isIncomingCall;
                        // Without the detector's verdict, an incoming call needs a channel that
                        // region-matches "incoming" ignoring case or a call type of 1, and then
                        // category "call" on a fresh read. Example: call type 1 with any channel
                        // moves on to the category test; call type 0 with a non-matching channel
                        // gives false.
                        if (!systemCallDetected) {
                            if (!(channelId != null && AuthorityNode.regionMatches(channelId, incomingChannel, true)) && !(callType != null && callType.intValue() == 1)) {
                                isIncomingCall = false;
                            } else {
                                Notification notification5 = sbn.getNotification();
                                isIncomingCall = java.util.Objects.equals(notification5 == null ? null : notification5.category, "call");
                            }
                        } else {
                            isIncomingCall = true;
                        }
                        boolean actionCallDetected = false;
                        // The action-based checks run only when the incoming checks failed and the
                        // notification carries a non-empty actions array.
                        if (!isIncomingCall && action != null && action.length > 0) {
                            Notification.Action notifAction = action[0];
                            // A call type of 2 or a single action is enough to trust the category.
                            // Example: three actions with call type 2 give true when the category
                            // is "call"; three actions with call type 0 stay false and skip the
                            // label check as well.
                            if ((callType != null && callType.intValue() == 2) || action.length == 1) {
                                Notification notification6 = sbn.getNotification();
                                String fComparand = notification6 == null ? null : notification6.category;
                                actionCallDetected = java.util.Objects.equals(fComparand, "call");
                            }
                            // A single action is checked against the known hang-up labels
                            if (!actionCallDetected && action.length == 1) {
                                // The title goes through String.valueOf, so a null action or null
                                // title becomes the text "null" before the label check.
                                actionCallDetected = CallLabels.matchesHangUpWords(String.valueOf(notifAction == null ? null : notifAction.title));
                            }
                        }
                        boolean fSourceFact = isIncomingCall || actionCallDetected;
                        // Either signal gates the final checks; when both are false the rule
                        // returns false without reading the category or channel again.
                        if (fSourceFact) {
                            Notification notification7 = sbn.getNotification();
                            String fComparand = "msg";
                            // Even a detected call is rejected when the category is "msg" or the
                            // channel region-matches "missed_call" ignoring case.
                            if (!java.util.Objects.equals(notification7 == null ? null : notification7.category, fComparand)) {
                                Notification notification8 = sbn.getNotification();
                                String fResolvedSource = notification8 == null ? null : notification8.getChannelId();
                                boolean fResolvedLayout = fResolvedSource != null && AuthorityNode.regionMatches(fResolvedSource, "missed_call", true);
                                if (!fResolvedLayout) {
                                    dispatchAccepted = true;
                                }
                            }
                        }
                    }
                }
                return dispatchAccepted;
            }
            case 1: {
                this.classifier.getClass();
                CallLayoutHolder sourceEvent = this.event;
                StatusBarNotification notification = (StatusBarNotification) sourceEvent.badgeIcon;
                Notification androidNotification = notification != null ? notification.getNotification() : null;
                String category = androidNotification == null ? null : androidNotification.category;
                boolean isCategoryCallMatched = java.util.Objects.equals(category, "call");
                // Four conditions in order: category "call", the exact package, a non-null channel
                // that region-matches "VoIP" ignoring case, and category "call" again on a fresh
                // getNotification read. The first failure sets false and skips the rest.
                if (isCategoryCallMatched) {
                    StatusBarNotification sbn = notification;
                    Notification notification2 = sbn.getNotification();
                    String fComparand = notification2 == null ? null : notification2.getChannelId();
                    String linePackage = "jp.naver.line.android";
                    isCategoryCallMatched = java.util.Objects.equals(sbn.getPackageName(), linePackage);
                    if (isCategoryCallMatched) {
                        isCategoryCallMatched = fComparand != null;
                        String voipChannel = "VoIP";
                        if (isCategoryCallMatched) {
                            isCategoryCallMatched = AuthorityNode.regionMatches(fComparand, voipChannel, true);
                            if (isCategoryCallMatched) {
                                Notification notification3 = sbn.getNotification();
                                String fResolvedSource = notification3 == null ? null : notification3.category;
                                isCategoryCallMatched = java.util.Objects.equals(fResolvedSource, "call");
                            } else {
                                isCategoryCallMatched = false;
                            }
                        } else {
                            isCategoryCallMatched = false;
                        }
                    } else {
                        isCategoryCallMatched = false;
                    }
                } else {
                    isCategoryCallMatched = false;
                }
                return isCategoryCallMatched;
            }
            // Category "call" and this exact package are required; after that,
            // AuthorityNode.getCategory(sbn) must also return "call".
            case 2: {
                AuthorityNode sourceIdentityMatcher = this.classifier;
                sourceIdentityMatcher.getClass();
                CallLayoutHolder sourceEvent = this.event;
                StatusBarNotification notification = (StatusBarNotification) sourceEvent.badgeIcon;
                Notification androidNotification = notification != null ? notification.getNotification() : null;
                String category = androidNotification == null ? null : androidNotification.category;
                boolean isCategoryCallMatched = java.util.Objects.equals(category, "call");
                if (isCategoryCallMatched) {
                    StatusBarNotification sbn = notification;
                    // The detector is cast and null-checked but never called in this rule; a null
                    // third slot still throws NullPointerException here.
                    ResidentInputHandler callDetector = (ResidentInputHandler) sourceIdentityMatcher.third;
                    callDetector.getClass();
                    String imoPackage = "com.imo.android.imoim";
                    isCategoryCallMatched = java.util.Objects.equals(sbn.getPackageName(), imoPackage);
                    if (isCategoryCallMatched) {
                        String resolvedCategory = AuthorityNode.getCategory(sbn);
                        isCategoryCallMatched = java.util.Objects.equals(resolvedCategory, "call");
                    }
                } else {
                    isCategoryCallMatched = false;
                }
                return isCategoryCallMatched;
            }
            case 3: {
                AuthorityNode sourceIdentityMatcher = this.classifier;
                sourceIdentityMatcher.getClass();
                CallLayoutHolder sourceEvent = this.event;
                StatusBarNotification notification = (StatusBarNotification) sourceEvent.badgeIcon;
                Notification androidNotification = notification != null ? notification.getNotification() : null;
                String category = androidNotification == null ? null : androidNotification.category;
                boolean isCategoryCallMatched = java.util.Objects.equals(category, "call");
                boolean isSourceMatched = false;
                if (isCategoryCallMatched) {
                    StatusBarNotification sbn = notification;
                    ResidentInputHandler callDetector = (ResidentInputHandler) sourceIdentityMatcher.third;
                    callDetector.getClass();
                    String viberPackage = "com.viber.voip";
                    boolean isPackageMatched = java.util.Objects.equals(sbn.getPackageName(), viberPackage);
                    if (isPackageMatched) {
                        // The detector's verdict alone accepts the notification; the text, title,
                        // channel and chronometer checks below are a fallback.
                        boolean isSystemCallNotification = callDetector.isCallNotification(sbn, false);
                        if (isSystemCallNotification) {
                            isSourceMatched = true;
                        } else {
                            boolean isCallMatched = false;
                            // The text comes from the "android.text" extra, and hasOutgoingWord
                            // tests it against CallLabels.ongoingPromptWords through
                            // ignoreCaseLoose.
                            String notificationText = AuthorityNode.getNotificationText(sbn, "android.text");
                            boolean hasOutgoingWord = AuthorityNode.ignoreCaseLoose(notificationText, CallLabels.ongoingPromptWords, true);
                            Notification notification2 = sbn.getNotification();
                            Notification.Action[] action = notification2 == null ? null : notification2.actions;
                            // The title and text path applies only when the notification has no
                            // actions array and its channel equals "system_1" exactly; otherwise
                            // isCallMatched stays false.
                            if (action == null) {
                                Notification notification3 = sbn.getNotification();
                                String channelId = notification3 == null ? null : notification3.getChannelId();
                                String systemChannel = "system_1";
                                if (java.util.Objects.equals(channelId, systemChannel)) {
                                    String notificationTitle = AuthorityNode.getNotificationText(sbn, "android.title");
                                    // Example: a one-character title and a text containing a
                                    // prompt word pass; an empty title fails whatever the text
                                    // holds.
                                    isCallMatched = notificationTitle != null && !notificationTitle.isEmpty()
                                            && notificationText != null && !notificationText.isEmpty() && hasOutgoingWord;
                                }
                            }
                            // A chronometer, as judged by AuthorityNode.isChronometer, also
                            // accepts, even when actions are present.
                            boolean hasNonLocalDisplay = isCallMatched || AuthorityNode.isChronometer(sbn);
                            if (hasNonLocalDisplay) {
                                isSourceMatched = true;
                            }
                        }
                    }
                }
                return isSourceMatched;
            }
            case 4: {
                this.classifier.getClass();
                CallLayoutHolder sourceEvent = this.event;
                CallLayoutHolder fPresentation = sourceEvent;
                // This rule reads the package from primaryButton rather than from the
                // StatusBarNotification, so a null badgeIcon does not matter here.
                String fLayoutId = (String) fPresentation.primaryButton;
                String fResolvedSource = "com.android.bluetooth";
                boolean isBluetoothPackage = java.util.Objects.equals(fLayoutId, fResolvedSource);
                // Either of the two Bluetooth package names qualifies; both comparisons treat a
                // null package as no match.
                if (!isBluetoothPackage) {
                    isBluetoothPackage = "com.google.android.bluetooth".equals(fLayoutId);
                }
                boolean fResolvedLayout = false;
                if (isBluetoothPackage) {
                    String channelId = (String) fPresentation.contactIcon;
                    // The channel must equal "opp_notification_channel" exactly, case included.
                    fResolvedLayout = channelId != null && channelId.equals("opp_notification_channel");
                }
                return fResolvedLayout;
            }
            case 5: {
                AuthorityNode sourceIdentityMatcher = this.classifier;
                sourceIdentityMatcher.getClass();
                CallLayoutHolder sourceEvent = this.event;
                StatusBarNotification notification = (StatusBarNotification) sourceEvent.badgeIcon;
                Notification androidNotification = notification != null ? notification.getNotification() : null;
                String category = androidNotification == null ? null : androidNotification.category;
                boolean isCategoryCallMatched = java.util.Objects.equals(category, "call");
                boolean dispatchAccepted = false;
                if (isCategoryCallMatched) {
                    ResidentInputHandler callDetector = (ResidentInputHandler) sourceIdentityMatcher.third;
                    StatusBarNotification sbn = notification;
                    String packageName = sbn.getPackageName();
                    boolean isPackageMatched;
                    // Both the full package and the lite package are accepted.
                    if (java.util.Objects.equals(packageName, "com.instagram.android")) {
                        isPackageMatched = true;
                    } else {
                        String litePackage = "com.instagram.lite";
                        isPackageMatched = java.util.Objects.equals(packageName, litePackage);
                    }
                    if (isPackageMatched) {
                        Notification notification2 = sbn.getNotification();
                        Notification.Action[] action = notification2 == null ? null : notification2.actions;
                        boolean hasHangUpAction;
                        // A hang-up action counts only with exactly one action and a non-null
                        // title; that title's text then goes to CallLabels.matchesHangUpWords.
                        if (action != null && action.length == 1 && action[0].title != null) {
                            hasHangUpAction = CallLabels.matchesHangUpWords(action[0].title.toString());
                        } else {
                            hasHangUpAction = false;
                        }
                        // Any of four signals qualifies: the detector with true as its second
                        // argument, the hang-up action, a chronometer, or a notification id of
                        // 20025. The detector runs first, and the later checks run only while the
                        // earlier ones are false.
                        if (callDetector.isCallNotification(sbn, true) || hasHangUpAction || AuthorityNode.isChronometer(sbn) || sbn.getId() == 20025) {
                            Notification notification3 = sbn.getNotification();
                            String fComparand = "msg";
                            // A qualifying notification is still rejected when its category is
                            // "msg".
                            if (!java.util.Objects.equals(notification3 == null ? null : notification3.category, fComparand)) {
                                dispatchAccepted = true;
                            }
                        }
                    }
                }
                return dispatchAccepted;
            }
            case 6: {
                AuthorityNode sourceIdentityMatcher = this.classifier;
                sourceIdentityMatcher.getClass();
                CallLayoutHolder sourceEvent = this.event;
                CallLayoutHolder fPresentation = sourceEvent;
                String orcaPackage = "com.facebook.orca";
                String fLayoutPackage = (String) fPresentation.primaryButton;
                boolean isCategoryCallMatched;
                // The package test here is a case-insensitive region match instead of equality,
                // and badgeIcon is cast only after it passes, so an event from another package
                // never touches badgeIcon.
                if (fLayoutPackage != null && AuthorityNode.regionMatches(fLayoutPackage, orcaPackage, true)) {
                    StatusBarNotification notification = (StatusBarNotification) sourceEvent.badgeIcon;
                    Notification androidNotification = notification != null ? notification.getNotification() : null;
                    String category = androidNotification == null ? null : androidNotification.category;
                    isCategoryCallMatched = java.util.Objects.equals(category, "call");
                } else {
                    isCategoryCallMatched = false;
                }
                return isCategoryCallMatched;
            }
            case 7: {
                this.classifier.getClass();
                CallLayoutHolder sourceEvent = this.event;
                CallLayoutHolder fPresentation = sourceEvent;
                String fLayoutId = (String) fPresentation.primaryButton;
                String fResolvedSource = "com.facebook.katana";
                boolean isPackageMatched = java.util.Objects.equals(fLayoutId, fResolvedSource);
                boolean fResolvedLayout = false;
                if (isPackageMatched) {
                    String fComparand = (String) fPresentation.contactIcon;
                    String uploadChannel = "media_upload_notification_channel_id";
                    // Objects.equals makes a null channel fail without throwing; both the package
                    // and the channel must match exactly, case-sensitively.
                    boolean isChannelMatched = java.util.Objects.equals(fComparand, uploadChannel);
                    if (isChannelMatched) {
                        fResolvedLayout = true;
                    }
                }
                return fResolvedLayout;
            }
            case 8: {
                AuthorityNode sourceIdentityMatcher = this.classifier;
                sourceIdentityMatcher.getClass();
                CallLayoutHolder sourceEvent = this.event;
                CallLayoutHolder fPresentation = sourceEvent;
                boolean isPresentationCategory = java.util.Objects.equals((String) fPresentation.primaryButton, "com.zing.zalo");
                if (isPresentationCategory) {
                    // The text comes from background, not from the notification extras, and must
                    // contain one of CallLabels.ongoingPromptWords according to
                    // CallMatcher.containsAny; only then is badgeIcon read for category "call".
                    String notificationText = (String) fPresentation.background;
                    isPresentationCategory = CallMatcher.containsAny(notificationText, CallLabels.ongoingPromptWords);
                    if (isPresentationCategory) {
                        StatusBarNotification notification = (StatusBarNotification) sourceEvent.badgeIcon;
                        Notification androidNotification = notification != null ? notification.getNotification() : null;
                        String category = androidNotification == null ? null : androidNotification.category;
                        isPresentationCategory = java.util.Objects.equals(category, "call");
                    }
                }
                return isPresentationCategory;
            }
            // Accepts the listed package only when titleView holds at least two middle dots
            // (U+00B7). "A · B · C" counts 2 and passes; "A · B" counts 1 and fails. A null title
            // counts 0.
            case 9: {
                this.classifier.getClass();
                CallLayoutHolder sourceEvent = this.event;
                CallLayoutHolder fPresentation = sourceEvent;
                String fLayoutId = (String) fPresentation.primaryButton;
                String fResolvedSource = "disabled.route.google";
                // Exact package test; any other value, null included, returns false without
                // reading titleView.
                boolean isPackageMatched = java.util.Objects.equals(fLayoutId, fResolvedSource);
                boolean dispatchAccepted = false;
                if (isPackageMatched) {
                    // Read as a CharSequence, so styled text also works; every character is
                    // counted, not only separators padded by spaces, so "A·B·C" also counts 2.
                    CharSequence fContent = (CharSequence) fPresentation.titleView;
                    int fCount = 0;
                    if (fContent != null) {
                        // Count middle-dot separators in the title
                        for (int fOffset = 0; fOffset < fContent.length(); fOffset++) {
                            char fValue = fContent.charAt(fOffset);
                            if (fValue == '\u00b7') {
                                fCount++;
                            }
                        }
                    }
                    if (fCount >= 2) {
                        dispatchAccepted = true;
                    }
                }
                return dispatchAccepted;
            }
            // Channel "BAT", package "com.android.systemui", and a textView that
            // region-matches the headline ignoring case.
            case 10: {
                this.classifier.getClass();
                CallLayoutHolder sourceEvent = this.event;
                CallLayoutHolder fPresentation = sourceEvent;
                String fLayoutId = (String) fPresentation.contactIcon;
                String batteryChannel = "BAT";
                boolean isSlowChargingWarning;
                // The channel is compared first, so events on other channels skip the package and
                // text reads; the channel and package comparisons are exact.
                if (java.util.Objects.equals(fLayoutId, batteryChannel)) {
                    String packageName = (String) fPresentation.primaryButton;
                    isSlowChargingWarning = java.util.Objects.equals(packageName, "com.android.systemui");
                    if (isSlowChargingWarning) {
                        CharSequence durationText = (CharSequence) fPresentation.textView;
                        String fHeadline = "Your phone may be charging slowly or not charging";
                        // A null textView fails without calling regionMatches.
                        if (durationText != null && AuthorityNode.regionMatches(durationText, fHeadline, true)) {
                            isSlowChargingWarning = true;
                        } else {
                            isSlowChargingWarning = false;
                        }
                    } else {
                        isSlowChargingWarning = false;
                    }
                } else {
                    isSlowChargingWarning = false;
                }
                return isSlowChargingWarning;
            }
            // The style in secondaryButton must region-match "MessagingStyle" ignoring case. The
            // background must contain a call word and also region-match " · " case-sensitively.
            case 11: {
                AuthorityNode sourceIdentityMatcher = this.classifier;
                sourceIdentityMatcher.getClass();
                CallLayoutHolder sourceEvent = this.event;
                CallLayoutHolder fPresentation = sourceEvent;
                // When the package differs, this false result is returned and none of the nested
                // checks run.
                boolean isPresentationCategory = java.util.Objects.equals((String) fPresentation.primaryButton, "com.imo.android.imoim");
                if (isPresentationCategory) {
                    String fLayoutMode = (String) fPresentation.secondaryButton;
                    String messagingStyle = "MessagingStyle";
                    isPresentationCategory = fLayoutMode != null && AuthorityNode.regionMatches(fLayoutMode, messagingStyle, true);
                    if (isPresentationCategory) {
                        String[] callWords = CallMatcher.callWords;
                        String fPayload = (String) fPresentation.background;
                        // callWords comes from CallMatcher, a different list from the prompt words
                        // used by rules 3 and 8.
                        isPresentationCategory = AuthorityNode.ignoreCaseLoose(fPayload, callWords, true);
                        if (isPresentationCategory) {
                            // A null background also fails here, guarded before regionMatches is
                            // called.
                            isPresentationCategory = fPayload != null && AuthorityNode.regionMatches(fPayload, " \u00b7 ", false);
                        } else {
                            isPresentationCategory = false;
                        }
                    } else {
                        isPresentationCategory = false;
                    }
                }
                return isPresentationCategory;
            }
            case 12: {
                this.classifier.getClass();
                CallLayoutHolder sourceEvent = this.event;
                CallLayoutHolder fPresentation = sourceEvent;
                String fLayoutId = (String) fPresentation.primaryButton;
                String fResolvedSource = "com.google.android.gms";
                boolean isMatched = java.util.Objects.equals(fLayoutId, fResolvedSource);
                boolean dispatchAccepted = false;
                if (isMatched) {
                    String fComparand = (String) fPresentation.contactIcon;
                    String sharingChannel = "nearby_sharing_file";
                    // String.equals on a non-null channel makes the match exact and
                    // case-sensitive; a null channel fails.
                    isMatched = fComparand != null && fComparand.equals(sharingChannel);
                    if (isMatched) {
                        dispatchAccepted = true;
                    }
                }
                return dispatchAccepted;
            }
            case 13: {
                this.classifier.getClass();
                CallLayoutHolder sourceEvent = this.event;
                CallLayoutHolder fPresentation = sourceEvent;
                boolean isPresentationCategory = java.util.Objects.equals((String) fPresentation.primaryButton, "com.google.android.gms");
                if (isPresentationCategory) {
                    String fComparand = (String) fPresentation.contactIcon;
                    String str = "BATTERY_NOTIFICATION_CHANNEL";
                    // Channel equality is exact; the style in secondaryButton then needs only a
                    // case-insensitive region match with "DecoratedCustomViewStyle".
                    isPresentationCategory = java.util.Objects.equals(fComparand, str);
                    if (isPresentationCategory) {
                        String fLayoutMode = (String) fPresentation.secondaryButton;
                        String customViewStyle = "DecoratedCustomViewStyle";
                        if (fLayoutMode != null && AuthorityNode.regionMatches(fLayoutMode, customViewStyle, true)) {
                            isPresentationCategory = true;
                        } else {
                            isPresentationCategory = false;
                        }
                    } else {
                        isPresentationCategory = false;
                    }
                } else {
                    isPresentationCategory = false;
                }
                return isPresentationCategory;
            }
            case 14: {
                this.classifier.getClass();
                CallLayoutHolder sourceEvent = this.event;
                CallLayoutHolder fPresentation = sourceEvent;
                String fLayoutId = (String) fPresentation.primaryButton;
                String fResolvedSource = "com.google.android.youtube";
                boolean isMatched = java.util.Objects.equals(fLayoutId, fResolvedSource);
                boolean fResolvedLayout = false;
                // Same package-then-channel shape as rule 12, with channel "OfflineNotifications";
                // a channel that differs only in case, such as "offlinenotifications", fails.
                if (isMatched) {
                    String fComparand = (String) fPresentation.contactIcon;
                    String offlineChannel = "OfflineNotifications";
                    isMatched = fComparand != null && fComparand.equals(offlineChannel);
                    if (isMatched) {
                        fResolvedLayout = true;
                    }
                }
                return fResolvedLayout;
            }
            case 15: {
                this.classifier.getClass();
                CallLayoutHolder sourceEvent = this.event;
                CallLayoutHolder fPresentation = sourceEvent;
                String fLayoutId = (String) fPresentation.primaryButton;
                String fResolvedSource = "com.google.android.apps.docs";
                boolean isMatched = java.util.Objects.equals(fLayoutId, fResolvedSource);
                boolean fResolvedLayout = false;
                // True only for this package paired with "CONTENT_SYNC_OTHER"; the package with
                // any other channel, or with a null one, gives false.
                if (isMatched) {
                    String fComparand = (String) fPresentation.contactIcon;
                    String syncChannel = "CONTENT_SYNC_OTHER";
                    isMatched = fComparand != null && fComparand.equals(syncChannel);
                    if (isMatched) {
                        fResolvedLayout = true;
                    }
                }
                return fResolvedLayout;
            }
            case 16: {
                this.classifier.getClass();
                CallLayoutHolder sourceEvent = this.event;
                CallLayoutHolder fPresentation = sourceEvent;
                String fLayoutId = (String) fPresentation.primaryButton;
                String fResolvedSource = "com.heytap.browser";
                boolean isMatched = java.util.Objects.equals(fLayoutId, fResolvedSource);
                boolean fResolvedLayout = false;
                // Example: the package with channel "downloading" gives true; with channel
                // "downloads" it gives false, since equals needs the whole string.
                if (isMatched) {
                    String fComparand = (String) fPresentation.contactIcon;
                    String downloadingChannel = "downloading";
                    isMatched = fComparand != null && fComparand.equals(downloadingChannel);
                    if (isMatched) {
                        fResolvedLayout = true;
                    }
                }
                return fResolvedLayout;
            }
            case 17: {
                this.classifier.getClass();
                CallLayoutHolder sourceEvent = this.event;
                CallLayoutHolder fPresentation = sourceEvent;
                String fLayoutId = (String) fPresentation.primaryButton;
                String fResolvedSource = "org.telegram.messenger";
                boolean isMatched = java.util.Objects.equals(fLayoutId, fResolvedSource);
                boolean fResolvedLayout = false;
                // Channel "Other3" must match exactly; "other3" or "Other3 " with a trailing space
                // fail.
                if (isMatched) {
                    String fComparand = (String) fPresentation.contactIcon;
                    String otherChannel = "Other3";
                    isMatched = fComparand != null && fComparand.equals(otherChannel);
                    if (isMatched) {
                        fResolvedLayout = true;
                    }
                }
                return fResolvedLayout;
            }
            default: {
                // Like rules 12 to 17, this fallback needs an exact package and an exact channel,
                // here "downloads"; channel "downloading" fails, the reverse of rule 16.
                this.classifier.getClass();
                CallLayoutHolder sourceEvent = this.event;
                CallLayoutHolder fPresentation = sourceEvent;
                String fLayoutPackage = (String) fPresentation.primaryButton;
                String fResolvedSource = "com.android.chrome";
                boolean isMatched = java.util.Objects.equals(fLayoutPackage, fResolvedSource);
                boolean fResolvedLayout = false;
                if (isMatched) {
                    String fComparand = (String) fPresentation.contactIcon;
                    isMatched = fComparand != null && fComparand.equals("downloads");
                    if (isMatched) {
                        fResolvedLayout = true;
                    }
                }
                return fResolvedLayout;
            }
        }
    }
}
