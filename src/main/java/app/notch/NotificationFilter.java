/*
 * Decides whether one notification, described by a CallLayoutHolder, matches a fixed rule chosen
 * by the kind integer given at construction. Kinds 0 to 28 each have their own case, and any other
 * value takes the default call-category rule. getAsBoolean reads the holder's fields as strings:
 * primaryButton is compared with package names, contactIcon with channel ids, secondaryButton with
 * a style name, and background, visibleLayout and motionLayout with text, while badgeIcon is cast
 * to the StatusBarNotification itself. Most rules use only the holder and static helpers, but kind
 * 17 reaches the open notification windows through matcher.first. Each call re-evaluates against
 * the holder's current field values.
 */
package app.notch;

import android.app.Notification;
import android.os.BaseBundle;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.Objects;
import java.util.function.BooleanSupplier;

public final class NotificationFilter implements BooleanSupplier {
    /**
     * Must be non-null, because every case calls getClass on it first, and that throws
     * NullPointerException for null before any test runs.
     */
    public final AuthorityNode matcher;
    public final CallLayoutHolder info;
    /**
     * Selects the rule in getAsBoolean and is set from the constructor's id argument.
     */
    public final int kind;

    public NotificationFilter(AuthorityNode matcher, CallLayoutHolder info, int id) {
        this.kind = id;
        this.matcher = matcher;
        this.info = info;
    }

    @Override
    public final boolean getAsBoolean() {
        switch (this.kind) {
            case 0: {
                this.matcher.getClass();
                // Both the package and the channel id must match, and Objects.equals makes a null
                // package simply fail.
                return Objects.equals((String) this.info.primaryButton, "com.xiaomi.mipicks")
                        && AuthorityNode.stringsEqual((String) this.info.contactIcon, "com.xiaomi.mipicks.downloads", false);
            }
            case 1: {
                this.matcher.getClass();
                if (!Objects.equals((String) this.info.primaryButton, "com.instagram.android")) return false;
                StatusBarNotification sbn = (StatusBarNotification) this.info.badgeIcon;
                // A missing notification, notification body or extras bundle counts as a match, so
                // only an explicit progress maximum of 0 rejects it.
                if (sbn == null) return true;
                Notification notification = sbn.getNotification();
                if (notification == null) return true;
                BaseBundle extras = notification.extras;
                if (extras == null) return true;
                // The literal 0 is boxed to Integer, so only an Integer 0 under
                // android.progressMax rejects. A missing key gives null and passes, and a Long 0
                // would also pass.
                return !Objects.equals(extras.get("android.progressMax"), (Object) 0);
            }
            case 2: {
                this.matcher.getClass();
                return Objects.equals((String) this.info.primaryButton, "com.microsoft.skydrive")
                        && AuthorityNode.stringsEqual((String) this.info.contactIcon, "com.microsoft.skydrive.syncservice_v2", false);
            }
            case 3: {
                this.matcher.getClass();
                String packageName = (String) this.info.primaryButton;
                if (packageName == null || !packageName.equals("com.android.vending")) return false;
                // Uses the same progress rule as kind 1: absent data accepts, and an Integer 0
                // progress maximum rejects.
                StatusBarNotification sbn = (StatusBarNotification) this.info.badgeIcon;
                if (sbn == null) return true;
                Notification notification = sbn.getNotification();
                if (notification == null) return true;
                BaseBundle extras = notification.extras;
                if (extras == null) return true;
                return !Objects.equals(extras.get("android.progressMax"), (Object) 0);
            }
            case 4: {
                this.matcher.getClass();
                String packageName = (String) this.info.primaryButton;
                // Either of two package names passes. The channel id must then equal the literal
                // exactly, and a null channel id rejects.
                if (!(packageName != null && packageName.equals("com.whatsapp") || packageName != null && packageName.equals("com.whatsapp.w4b"))) return false;
                String channelId = (String) this.info.contactIcon;
                if (channelId == null) return false;
                if (!channelId.equals("sending_media@1")) return false;
                return true;
            }
            case 5: {
                this.matcher.getClass();
                String packageName = (String) this.info.primaryButton;
                // The package alone decides, and channel and notification content are ignored.
                return packageName != null && packageName.equals("com.nll.asr");
            }
            case 6: {
                this.matcher.getClass();
                String packageName = (String) this.info.primaryButton;
                // Checks run in order and the first hit returns true. Each token goes to
                // AuthorityNode.regionMatches with its flag set to true, while the last package
                // test here uses stringsEqual instead.
                if (packageName != null && AuthorityNode.regionMatches(packageName, "screenrecorder", true)) return true;
                if (packageName != null && AuthorityNode.regionMatches(packageName, "com.rsupport.mvagent", true)) return true;
                if (packageName != null && AuthorityNode.regionMatches(packageName, "com.splendapps.voicerec", true)) return true;
                if (packageName != null && AuthorityNode.regionMatches(packageName, "audiorecorder", true)) return true;
                if (packageName != null && AuthorityNode.regionMatches(packageName, "soundrecorder", true)) return true;
                if (packageName != null && AuthorityNode.regionMatches(packageName, "com.vivo.smartshot", true)) return true;
                if (packageName != null && AuthorityNode.regionMatches(packageName, "glip.gg", true)) return true;
                if (packageName != null && AuthorityNode.regionMatches(packageName, "voicerecorderai", true)) return true;
                if (packageName != null && AuthorityNode.regionMatches(packageName, "com.screencam.recorder", true)) return true;
                if (packageName != null && AuthorityNode.stringsEqual(packageName, "com.oneplus.screenrecord", true)) return true;
                // If no package rule hit, a channel id passing stringsEqual with screen_record
                // accepts any package. A null notification or channel id just skips this test.
                StatusBarNotification sbn = (StatusBarNotification) this.info.badgeIcon;
                if (sbn != null) {
                    Notification notification = sbn.getNotification();
                    if (notification != null) {
                        String channelId = notification.getChannelId();
                        if (channelId != null && AuthorityNode.stringsEqual(channelId, "screen_record", true)) {
                            return true;
                        }
                    }
                }
                if (packageName != null && AuthorityNode.stringsEqual(packageName, "com.rec.screen", true)) return true;
                // The last rule needs both a package test and a channel id test. For example, a
                // null package reaches here and returns false without reading contactIcon.
                if (packageName == null) return false;
                if (!AuthorityNode.stringsEqual(packageName, "com.samsung.android.app.smartcapture", true)) return false;
                return AuthorityNode.stringsEqual((String) this.info.contactIcon, "CHANNEL_ID_RECORDING_SCREEN", false);
            }
            case 7: {
                this.matcher.getClass();
                String packageName = (String) this.info.primaryButton;
                // matched carries the first hit among four tokens so that later tests are skipped.
                // A package matching none of them still gets one last test with the watch token,
                // and a null package returns false.
                boolean matched = false;
                if (packageName != null) {
                    if (AuthorityNode.regionMatches(packageName, "alarm", true)) {
                        matched = true;
                    }
                }
                if (!matched && packageName != null && AuthorityNode.regionMatches(packageName, "timer", true)) {
                    matched = true;
                }
                if (!matched && packageName != null && AuthorityNode.regionMatches(packageName, "stopwatch", true)) {
                    matched = true;
                }
                if (!matched && packageName != null && AuthorityNode.regionMatches(packageName, "clock", true)) {
                    matched = true;
                }
                if (matched) return true;
                if (packageName == null) return false;
                if (!AuthorityNode.regionMatches(packageName, "watch", true)) return false;
                return true;
            }
            case 8: {
                this.matcher.getClass();
                String packageName = (String) this.info.primaryButton;
                boolean matched = false;
                if (packageName != null) {
                    if (AuthorityNode.regionMatches(packageName, "com.sofaking.moonworshipper", true)) {
                        matched = true;
                    }
                }
                // The first token's result flows through matched, and the remaining tokens return
                // true directly on the first hit. A null package returns false only after all of
                // them have been skipped.
                if (matched || packageName != null && AuthorityNode.regionMatches(packageName, "com.nhstudio.alarmioss", true)) return true;
                if (packageName != null && AuthorityNode.regionMatches(packageName, "com.urbandroid.sleep", true)) return true;
                if (packageName != null && AuthorityNode.regionMatches(packageName, "com.macropinch.axe", true)) return true;
                if (packageName == null) return false;
                if (!AuthorityNode.regionMatches(packageName, "com.babydola.launcherios", true)) return false;
                return true;
            }
            case 9: {
                this.matcher.getClass();
                // Package and channel equality are exact, and a null channel id rejects.
                if (!Objects.equals((String) this.info.primaryButton, "com.brave.browser")) return false;
                String channelId = (String) this.info.contactIcon;
                if (channelId == null) return false;
                if (!channelId.equals("downloads")) return false;
                return true;
            }
            case 10: {
                this.matcher.getClass();
                return Objects.equals((String) this.info.primaryButton, "com.indus.appstore")
                        && AuthorityNode.stringsEqual((String) this.info.contactIcon, "downloadService", false);
            }
            case 11: {
                this.matcher.getClass();
                // background holds the text tested against the data usage phrase, and the package
                // must also pass regionMatches with the android token, so both are required.
                String title = (String) this.info.background;
                if (title == null) return false;
                if (!AuthorityNode.regionMatches(title, "Mobile data used:", true)) return false;
                String packageName = (String) this.info.primaryButton;
                return packageName != null && AuthorityNode.regionMatches(packageName, "android", true);
            }
            case 12: {
                this.matcher.getClass();
                if (!Objects.equals((String) this.info.primaryButton, "org.mozilla.firefox")) return false;
                String channelId = (String) this.info.contactIcon;
                if (channelId == null) return false;
                if (!channelId.equals("mozac.feature.downloads.generic")) return false;
                return true;
            }
            case 13: {
                this.matcher.getClass();
                return Objects.equals((String) this.info.primaryButton, "com.sec.android.app.samsungapps")
                        && AuthorityNode.stringsEqual((String) this.info.contactIcon, "galaxy_apps_channel_id_12000_download", false);
            }
            case 14: {
                this.matcher.getClass();
                if (!Objects.equals((String) this.info.primaryButton, "com.whatsapp")) return false;
                // secondaryButton holds the style name. Kinds 14, 15 and 16 share this test, and
                // kind 16 drops the package requirement, so it accepts any sender.
                String style = (String) this.info.secondaryButton;
                if (style == null) return false;
                if (!AuthorityNode.regionMatches(style, "CallStyle", true)) return false;
                return true;
            }
            case 15: {
                this.matcher.getClass();
                if (!Objects.equals((String) this.info.primaryButton, "com.whatsapp.w4b")) return false;
                String style = (String) this.info.secondaryButton;
                if (style == null) return false;
                if (!AuthorityNode.regionMatches(style, "CallStyle", true)) return false;
                return true;
            }
            case 16: {
                this.matcher.getClass();
                String style = (String) this.info.secondaryButton;
                if (style == null) return false;
                if (!AuthorityNode.regionMatches(style, "CallStyle", true)) return false;
                return true;
            }
            case 17: {
                // Unlike the other cases, this one reads state through matcher: matcher.first
                // leads, through a chain of casts, to the host's notificationWindows list.
                AuthorityNode matcher = this.matcher;
                matcher.getClass();
                String packageName = (String) this.info.primaryButton;
                if (!AuthorityNode.stringsEqual(packageName, "com.google.android.gm", false)) return false;
                ArrayList items = ((NotchPresenter2) ((NotifController) matcher.first).target).host.host.notificationWindows;
                // A missing window list accepts, while an empty list falls through the loop and
                // returns false.
                if (items == null) return true;
                int size = items.size();
                for (int i = 0; i < size; i++) {
                    NotificationItem item = (NotificationItem) items.get(i);
                    // A window matches when its text equals background and its title equals
                    // motionLayout. Objects.equals counts two nulls as equal, so an item with null
                    // text and title matches a holder with both fields null.
                    if (Objects.equals(item.text, (String) this.info.background)
                            && Objects.equals(item.title, (String) this.info.motionLayout)) {
                        return true;
                    }
                }
                return false;
            }
            case 18: {
                this.matcher.getClass();
                if (!Objects.equals((String) this.info.primaryButton, "com.sec.android.app.sbrowser")) return false;
                String channelId = (String) this.info.contactIcon;
                if (channelId == null) return false;
                if (!channelId.equals("SBROWSER_DOWNLOADS_NOTIFICATION_CHANNEL")) return false;
                return true;
            }
            case 19: {
                this.matcher.getClass();
                return Objects.equals((String) this.info.primaryButton, "com.heytap.market")
                        && AuthorityNode.stringsEqual((String) this.info.contactIcon, "High Priority Notification Channel", false);
            }
            case 20: {
                this.matcher.getClass();
                StatusBarNotification sbn = (StatusBarNotification) this.info.badgeIcon;
                Notification notification;
                // The channel id is read from the live notification rather than from contactIcon.
                // Any package qualifies, and a broken chain gives null, which fails the
                // comparison.
                String channelId = sbn != null && (notification = sbn.getNotification()) != null ? notification.getChannelId() : null;
                return Objects.equals(channelId, "incognito");
            }
            case 21: {
                this.matcher.getClass();
                String packageName = (String) this.info.primaryButton;
                // Kinds 21, 23, 24 and 25 share this shape and differ only in the package token.
                boolean matched = false;
                if (packageName != null) {
                    if (AuthorityNode.regionMatches(packageName, "com.whatsapp", true)) {
                        matched = true;
                    }
                }
                // Returns matched, which is false at this point.
                if (!matched) return matched;
                String visible = (String) this.info.visibleLayout;
                // visibleLayout and motionLayout must both be non-empty and identical. For
                // example, "Hi" with "Hi" passes, while an empty or null motion fails even when
                // visible is set.
                if (visible == null || visible.length() == 0) return false;
                String motion = (String) this.info.motionLayout;
                if (!(motion == null || motion.length() == 0)) {
                    if (!visible.equals(motion)) return false;
                    return true;
                }
                return false;
            }
            case 22: {
                this.matcher.getClass();
                if (!Objects.equals((String) this.info.primaryButton, "com.imo.android.imoim")) return false;
                String channelId = (String) this.info.contactIcon;
                if (channelId == null) return false;
                if (!channelId.equals("im_publish")) return false;
                return true;
            }
            case 23: {
                this.matcher.getClass();
                String packageName = (String) this.info.primaryButton;
                boolean matched = false;
                if (packageName != null) {
                    if (AuthorityNode.regionMatches(packageName, "com.instagram.android", true)) {
                        matched = true;
                    }
                }
                if (!matched) return matched;
                String visible = (String) this.info.visibleLayout;
                if (visible == null || visible.length() == 0) return false;
                String motion = (String) this.info.motionLayout;
                if (!(motion == null || motion.length() == 0)) {
                    if (!visible.equals(motion)) return false;
                    return true;
                }
                return false;
            }
            case 24: {
                this.matcher.getClass();
                String packageName = (String) this.info.primaryButton;
                boolean matched = false;
                if (packageName != null) {
                    if (AuthorityNode.regionMatches(packageName, "im.thebot.messenger", true)) {
                        matched = true;
                    }
                }
                if (!matched) return matched;
                String visible = (String) this.info.visibleLayout;
                if (visible == null || visible.length() == 0) return false;
                String motion = (String) this.info.motionLayout;
                if (!(motion == null || motion.length() == 0)) {
                    if (!visible.equals(motion)) return false;
                    return true;
                }
                return false;
            }
            case 25: {
                this.matcher.getClass();
                String packageName = (String) this.info.primaryButton;
                boolean matched = false;
                if (packageName != null) {
                    if (AuthorityNode.regionMatches(packageName, "org.thoughtcrime.securesms", true)) {
                        matched = true;
                    }
                }
                if (!matched) return matched;
                String visible = (String) this.info.visibleLayout;
                if (visible == null || visible.length() == 0) return false;
                String motion = (String) this.info.motionLayout;
                if (!(motion == null || motion.length() == 0)) {
                    if (!visible.equals(motion)) return false;
                    return true;
                }
                return false;
            }
            case 26: {
                this.matcher.getClass();
                String packageName = (String) this.info.primaryButton;
                // The package must match exactly, and the channel id is then tested with
                // regionMatches and flag false, unlike the exact channel comparisons in other
                // kinds.
                boolean isStore = Objects.equals(packageName, "com.vivo.appstore");
                if (!isStore) return false;
                String channelId = (String) this.info.contactIcon;
                if (channelId == null) return false;
                if (!AuthorityNode.regionMatches(channelId, "channel_id_7_", false)) return false;
                return true;
            }
            case 27: {
                this.matcher.getClass();
                String packageName = (String) this.info.primaryButton;
                // Either of two package tokens opens the dialer path, and anything else returns
                // false.
                boolean isDialer = packageName != null && AuthorityNode.regionMatches(packageName, "android.dialer", true);
                if (!isDialer && packageName != null && AuthorityNode.regionMatches(packageName, ".incallui", true)) {
                    isDialer = true;
                }
                if (!isDialer) return false;
                String title = (String) this.info.background;
                // A title passing regionMatches with Calling accepts at once. Otherwise the title,
                // possibly null, is handed to CallMatcher.containsAny with the ongoing prompt word
                // list.
                if (title != null && AuthorityNode.regionMatches(title, "Calling", false)) return true;
                ((CallMatcher) this.matcher.second).getClass();
                if (!CallMatcher.containsAny(title, CallLabels.ongoingPromptWords)) return false;
                return true;
            }
            case 28: {
                this.matcher.getClass();
                String packageName = (String) this.info.primaryButton;
                boolean isZalo = Objects.equals(packageName, "com.zing.zalo");
                if (!isZalo) return false;
                String channelId = (String) this.info.contactIcon;
                if (channelId == null) return false;
                if (!AuthorityNode.regionMatches(channelId, "zalo_13_activity_updates_channel", false)) return false;
                return true;
            }
            // Reached for kind values outside 0 to 28, including negative ones.
            default: {
                this.matcher.getClass();
                StatusBarNotification sbn = (StatusBarNotification) this.info.badgeIcon;
                Notification notification;
                // category is non-null only when sbn and its notification exist, so past the next
                // check sbn is known to be non-null for getPackageName.
                String category = sbn != null && (notification = sbn.getNotification()) != null ? notification.category : null;
                if (!Objects.equals(category, "call")) return false;
                ((ResidentInputHandler) this.matcher.third).getClass();
                if (!Objects.equals(sbn.getPackageName(), "im.thebot.messenger")) return false;
                // The category is read a second time through AuthorityNode.getCategory and must
                // again equal call.
                if (!Objects.equals(AuthorityNode.getCategory(sbn), "call")) return false;
                return true;
            }
        }
    }
}
