/*
 * Converts each posted status bar notification into notch list entries. onNotificationPosted
 * filters by session state and tracking, then calls processNotification. processNotification reads
 * the notification extras, builds sender details and a list of timed messages, and drops reposts
 * and duplicates. It then decides whether the entry is silent, wraps the messages into chunks of
 * about twelve measured lines, and inserts them at the top of a copy of the host's list,
 * delivering each change through deliverList and the final NotificationEntry through submitTask.
 * Processing started here and close both run under one static lock, so close cannot cut into a
 * running notification.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Person;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentenix.notchscreenview.service.FloatingNotifService;
import com.zentenix.notchscreenview.service.MyAccesibilityService;
import com.telrevia.cook.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Turns posted status bar notifications into notch entries and hands them to the bound session.
 */
public final class NotificationProcessor implements AutoCloseable {
    /**
     * Static, so it is one lock shared by every instance: close and the processing in
     * onNotificationPosted of any processor exclude each other.
     */
    public static final Object LOCK = new Object();
    /**
     * Set once by close and never reset; read without the lock for a fast early exit and again
     * under LOCK before processing.
     */
    public volatile boolean closed;
    /**
     * Holds the Throwable from the most recent processNotification run started by
     * onNotificationPosted, or null when that run finished normally; each run clears it first.
     */
    public volatile Throwable error;

    // Access to the mutable back-reference is guarded by LOCK since the receiver may be
    // closed while a notification is being processed
    public NotchBinding session;
    /**
     * Fixed at construction; onNotificationPosted compares it by identity with the binding's
     * current intake service and ignores notifications when they differ.
     */
    public final MyAccesibilityService service;

    /**
     * Constructor.
     *
     * @param b The binding for the notch service.
     */
    public NotificationProcessor(final NotchBinding b) {
        // The binding's secondary must be a NotifIntake, or the cast throws ClassCastException. A
        // null service in it fails with a NullPointerException carrying the given message, so a
        // processor is never built without one.
        session = b;
        final NotifIntake binding = (NotifIntake) b.secondary;
        service = Objects.requireNonNull(binding.service, "actual accessibility service");
    }

    /**
     * Returns true when every action of comparer has a title that appears, ignoring case, among
     * the titles of comparing; a null title matches only a null title. Both sides empty or null
     * gives true. Actions to compare against a null comparer give false, and a non-null but empty
     * actions array gives true because nothing is left to find. Example: existing Reply against
     * comparing reply and Mark read gives true; existing Reply and Archive against reply alone
     * gives false.
     */
    public static boolean containsAllActions(@Nullable Notification comparer, Notification.Action[] comparing) {

        Notification.Action[] existing = (comparer == null) ? null :
                comparer.actions;

        if ((comparing == null || comparing.length == 0) &&
                (existing == null || existing.length == 0)) {
            return true;
        } else if (comparing == null || comparing.length == 0 ||
                existing == null) {
            return false;
        } else {
            // Labelled so a match found in the inner loop moves straight on to the next existing
            // action.
            outer:
            for (var existingAction : existing) {
                final String existingTitle = (existingAction.title == null) ? null :
                        existingAction.title.toString();

                for (final var action : comparing) {
                    final String actionTitle = (action == null ||
                            action.title == null) ?
                            null : action.title.toString();

                    if (existingTitle == null ? (actionTitle == null) :
                            (existingTitle.equalsIgnoreCase(actionTitle))) {
                        continue outer;
                    }
                }

                // Reached only when no comparing action matched this title, so one unmatched
                // existing action decides the result.
                return false;
            }

            return true;
        }
    }

    /**
     * Returns the text after the first colon without trimming, or the whole text when there is no
     * colon. For example, "Ann: hi" gives " hi" with its leading space, and "hello" stays "hello".
     */
    @Nullable
    public static String afterColon(@Nullable String message) {
        if (message == null) {
            return null;
        } else {
            final int i = message.indexOf(':');
            return i < 0 ? message : message.substring(i + 1);
        }
    }

    /**
     * Bounds-checked get: returns null for a null list or an index outside 0..size-1 instead of
     * throwing.
     */
    @Nullable
    public static NotificationItem itemAt(final int index,
                                          @Nullable final List<NotificationItem> items) {
        return (items == null || index < 0 ||
                index >= items.size()) ? null : items.get(index);
    }

    /**
     * Returns null for a null icon or one whose drawable cannot be loaded. A BitmapDrawable yields
     * its own bitmap directly; any other drawable is drawn into a new ARGB_8888 bitmap at its
     * intrinsic size. Bitmap.createBitmap throws for a width or height of zero or less, which
     * drawables without an intrinsic size report as -1, and every caller here runs it inside a try
     * block.
     */
    @Nullable
    public static Bitmap iconToBitmap(@Nullable final Icon icon,
                                      final AccessibilityService service) {
        if (icon != null) {
            final Drawable d = icon.loadDrawable(service);

            if (d != null) {
                if (d instanceof final BitmapDrawable bitmapDrawable) {
                    return bitmapDrawable.getBitmap();
                } else {
                    final var bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(),
                            d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    // The drawable's bounds are saved and restored after drawing, so it leaves
                    // this method with the bounds it came in with.
                    final Rect r = new Rect(d.getBounds());
                    d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    final var canvas = new Canvas(bitmap);
                    d.draw(canvas);
                    d.setBounds(r);
                    return bitmap;
                }
            }
        }

        return null;
    }

    /**
     * True when the text contains any missed-call word or any call word from CallMatcher; the
     * session argument plays no part in the result.
     */
    public static boolean matchesKeywords(final NotchBinding targetSession,
                                          @Nullable final String text) {
        return CallMatcher.containsAny(text, CallMatcher.missedWords) || CallMatcher.containsAny(text, CallMatcher.callWords);
    }

    /**
     * Null text gives false. Every start offset is tried with a case-insensitive regionMatches, so
     * an empty substring matches any non-null text. A substring longer than the text makes the
     * loop run zero times and gives false.
     */
    public static boolean containsIgnoreCase(@Nullable CharSequence text,
                                             final String substring) {
        if (text != null) {
            final String s = text.toString();

            for (var i = 0; i <= s.length() - substring.length(); i++) {
                if (s.regionMatches(true, i, substring, 0, substring.length())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Null or empty input gives false; otherwise returns true as soon as one Unicode digit is
     * found.
     */
    public static boolean containsDigit(@Nullable CharSequence s) {
        if (s != null) {
            for (var i = 0; i < s.length(); i++) {
                if (Character.isDigit(s.charAt(i))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Fills a NotchSettings for the package named by key: holder is the label, primary the app
     * icon drawable, secondary the notification's picture and tertiary its large icon as a bitmap.
     * Values on the first stored item of the same package are preferred over PackageManager
     * lookups. Any exception past the first step returns the object as filled so far, so the
     * caller always gets a result.
     */
    @NotNull
    public static NotchSettings
    buildSenderInfo(final AccessibilityService service,
                    final Notification n,
                    final Bundle bundle,
                    String key,
                    final ArrayList<NotificationItem> notis) {
        var senderInfo = new NotchSettings();
        // Starts as the package name so the result still names something if every later step
        // fails.
        senderInfo.holder = key;

        try {
            NotificationItem target = null;
            for (NotificationItem s : notis) {
                if (Objects.equals(s.packageName, key)) {
                    target = s;
                    break;
                }
            }

            senderInfo.primary = (target == null) ?
                    null : target.icon;

            // The package manager is used only when no stored item supplied an icon; a failed
            // lookup leaves the icon null.
            if (senderInfo.primary == null && service != null) {
                try {
                    senderInfo.primary =
                            service.getPackageManager().getApplicationIcon(key);
                } catch (Exception ig) {
                    senderInfo.primary = null;
                }
            }

            if (target != null && target.appLabel != null) {
                senderInfo.holder = target.appLabel;
            } else {
                try {
                    final PackageManager pm = (service == null) ? null :
                            service.getPackageManager();

                    // getApplicationInfo throws for an unknown package, which lands in the catch
                    // and restores the package name as the label; a missing PackageManager gives
                    // an empty label instead.
                    ApplicationInfo ai = (pm == null) ? null :
                            pm.getApplicationInfo(key, 0);

                    senderInfo.holder = (ai == null) ? "" :
                            String.valueOf(pm.getApplicationLabel(ai));
                } catch (Exception e) {
                    senderInfo.holder = key;
                }
            }

            try {
                // The cast throws ClassCastException when the picture extra holds something other
                // than a Bitmap; that is caught and treated as no picture.
                senderInfo.secondary = (Bitmap) bundle.getParcelable("android.picture");
            } catch (Exception e) {
                senderInfo.secondary = null;
            }

            senderInfo.tertiary = iconToBitmap(n.getLargeIcon(), service);
            return senderInfo;
        } catch (Exception e) {
            return senderInfo;
        }
    }

    /**
     * Rewrites newMessages in place so it holds the incoming messages the stored conversation has
     * not seen, followed by the stored history. Nothing changes when no stored item has the same
     * package, when no stored item matches the conversation, when the histories are already equal,
     * or when a keyword in the stored history blocks the merge. Example: stored [a, b] and
     * incoming [b, c] leave newMessages as [c, a, b].
     */
    public static void mergeMessages(@NotNull final NotchBinding session,
                                     @NotNull final ArrayList<NotificationItem> notifications,
                                     @NotNull final ArrayList<TimedMessage> newMessages,
                                     @Nullable final CharSequence conversationTitle,
                                     final String title,
                                     final String packageName,
                                     final String category,
                                     Notification.Action[] actions) {
        NotificationItem samePackage = null;

        for (NotificationItem s : notifications) {
            if (Objects.equals(s.packageName, packageName)) {
                samePackage = s;
                break;
            }
        }

        if (samePackage == null) {
            return;
        }

        // The conversation is matched by title when there is no conversation title, otherwise by
        // the trimmed stored group key against the trimmed conversation title; the first match in
        // list order wins.
        NotificationItem last = null;

        for (NotificationItem s : notifications) {
            if ((conversationTitle == null) ? Objects.equals(s.title, title) :
                    Objects.equals(trimOrNull(s.groupKey),
                            trimWhitespace(conversationTitle.toString()))) {
                last = s;
                break;
            }
        }

        // When that first match carries a call keyword, the search is redone from the end of the
        // list so the last match in list order is used. This backward search compares the group
        // key untrimmed, and last ends up null if nothing matches.
        if (matchesKeywords(session, (last == null) ? null : last.text) ||
                matchesKeywords(session, (last == null) ? null : last.title)) {
            for (var i = notifications.size() - 1; i >= 0; i--) {
                last = notifications.get(i);

                if ((conversationTitle == null) ?
                        Objects.equals(last.title, title) : Objects.equals(last.groupKey,
                        trimWhitespace(conversationTitle.toString()))) {
                    break;
                }

                last = null;
            }
        }

        if (last == null) {
            return;
        }

        var oldMessages = (last.actions == null) ? new ArrayList<TimedMessage>() :
                last.actions;

        final StatusBarNotification lastSbn = last.notification;
        final Notification lastNotification = (lastSbn == null) ? null : lastSbn.getNotification();
        // Used below together with the category: keywords in the stored history stop the merge
        // only when the new actions or category differ from the stored notification's.
        final boolean areActionsEqual = containsAllActions(lastNotification, actions);
        var foundKeywords = false;

        for (var i = 0; i < oldMessages.size(); i++) {
            var message = oldMessages.get(i);

            if ((!areActionsEqual || !Objects.equals(category, (lastNotification == null) ?
                    null : lastNotification.category)) && matchesKeywords(session, message.message)) {
                foundKeywords = true;
                break;
            }
        }

        // Overlap is removed by set membership, so it follows TimedMessage's equals and hashCode.
        // Incoming messages keep their order, and requireNonNull fails on a null entry in either
        // list.
        if (!oldMessages.equals(newMessages) && !foundKeywords) {
            // Remove overlap
            final var old = new HashSet<TimedMessage>();

            for (var i = 0; i < oldMessages.size(); i++) {
                old.add(Objects.requireNonNull(oldMessages.get(i), "existing message"));
            }

            final var truncated = new ArrayList<TimedMessage>(newMessages.size());

            for (var i = 0; i < newMessages.size(); i++) {
                final TimedMessage incoming = Objects.requireNonNull(newMessages.get(i),
                        "incoming message");

                if (!old.contains(incoming)) {
                    truncated.add(incoming);
                }
            }

            // Prepend the newly received messages to the old ones.
            truncated.addAll(oldMessages);
            // newMessages is the caller's list, so the merged result reaches the caller without a
            // return value.
            newMessages.clear();
            newMessages.addAll(truncated);
        }
    }

    /**
     * Returns a new list with the messages in reverse order and each text shortened. Non-blank
     * lines are counted. A text with exactly one such line and more than 30 characters is cut to
     * 2000 characters untrimmed. Other texts of up to twelve lines are trimmed, and longer texts
     * keep their first twelve newline-separated lines, blank ones included. Example: a 15-line
     * message becomes its first 12 lines.
     */
    @NotNull
    public static ArrayList<TimedMessage> truncateMessages(
            @NotNull final ArrayList<TimedMessage> msg) {
        final var messages = new ArrayList<TimedMessage>();

        for (var j = msg.size() - 1; j >= 0; j--) {
            TimedMessage message = msg.get(j);
            var lineCount = 0;

            // The split limit of -1 keeps trailing empty strings, and blank lines are skipped by
            // the count, so three lines with one empty count as two.
            for (String line : message.message.split("\r\n|\n|\r", -1)) {
                if (!trimWhitespace(line).isEmpty()) {
                    lineCount++;
                }
            }

            String text = message.message;

            if (lineCount <= 12) {
                if (lineCount == 1 && text.length() > 30) {
                    text = text.substring(0, Math.min(2000, text.length()));
                } else {
                    text = trimWhitespace(text);
                }
            } else {
                // This split breaks only on \n, so a text separated by \r alone stays one piece
                // here even though it counted as several lines above.
                final String[] lines = text.split("\n", -1);
                text = String.join("\n", Arrays.copyOf(lines, Math.min(12,
                        lines.length)));
            }

            // Timestamps are kept; only the text changes.
            messages.add(new TimedMessage(message.timestamp, text));
        }

        return messages;
    }

    /**
     * Splits the messages into chunks that each fill about twelve display lines of the notch text
     * view. Every piece is measured with a shared TextView at the current sub-text size and at the
     * width left beside the picture. Pieces are appended with a trailing newline, and a chunk is
     * closed when the next piece would push it past twelve lines. An empty input gives an empty
     * list.
     */
    @NotNull
    public static ArrayList<MessageChunk> wrapMessages(final NotchBinding targetSession,
                                                       @NotNull final ArrayList<TimedMessage> newMessages,
                                                       boolean hasIcon) {
        final var chunks = new ArrayList<MessageChunk>();

        if (!newMessages.isEmpty()) {
            final Context activityMg = targetSession.getAccessibilityService();
            Boolean cache = AppPrefs.expandSilentApps;
            int textValue = 100;

            try {
                final var sp = CompatHelper.getTimePrefs(activityMg);
                // The stored size setting defaults to 100 when preferences are missing or reading
                // them fails. It is then mapped into the cached subMin..subMax range before being
                // scaled to pixels.
                textValue = (sp == null) ? 100 :
                        sp.getInt("notification_text_sub_text_size",
                                100);
            } catch (Exception e) {
                textValue = 100;
            }

            final NotifIntake session =
                    ((NotifIntake) targetSession.secondary);
            final ChannelState limits = session.resourceCache;

            final int value = ChannelState.scaled(textValue,
                    limits.subMin,
                    limits.subMax);

            final IslandSession island = (IslandSession) targetSession.primary;
            island.requireActive();
            final int textSize = session.owner.host.scene.flashOwner.scaleRounded(value);
            // One sdp unit in pixels. It is null without a context, which switches measurement to
            // the fixed two-line guess below.
            final Float density = (activityMg == null) ? null :
                    activityMg.getResources().getDimension(R.dimen._1sdp);

            var dstBuilder = new StringBuilder();

            // Number of lines that dstBuilder would occupy on the screen
            var lineCount = 0;

            for (TimedMessage message : newMessages) {
                String mg = message.message;
                List<String> msgList;

                // A single-line text longer than 30 characters is split into 2000-character
                // pieces. For example, a 4500-character line becomes pieces of 2000, 2000 and 500
                // characters, each measured and chunked on its own.
                if (Arrays.asList(mg.split("\r\n|\n|\r", -1)).size() == 1 &&
                        mg.length() > 30) {
                    msgList = new ArrayList<>();
                    for (int i = 0; i < mg.length(); i += 2000) {
                        msgList.add(mg.substring(i,
                                Math.min(i + 2000, mg.length())));
                    }
                } else {
                    msgList = Collections.singletonList(mg);
                }

                for (String piece : msgList) {
                    island.requireActive();
                    final TextBinding binding = (TextBinding) island.worker;
                    int additionalLines;

                    // The measuring TextView and the model belong to the binding and are reused
                    // across calls, so every read and write of them happens under the binding's
                    // monitor.
                    synchronized (binding) {
                        Objects.requireNonNull(piece, "msg");
                        final NotchLayoutInfo metrics = binding.model;

                        if (metrics == null) {
                            throw new IllegalStateException("Notification measurement is closed");
                        }

                        if (activityMg != null && density != null) {
                            // Created once and kept on the binding; later calls only change its
                            // text, size and typeface.
                            if (binding.textView == null) {
                                final TextView view = new TextView(activityMg.getApplicationContext());
                                view.setLayoutParams(new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));
                                view.setIncludeFontPadding(true);
                                view.setLineSpacing(0.0F, 1.0F);
                                binding.textView = view;
                            }

                            final Float scale = metrics.getThreshold();
                            final float scaleValue = scale != null ? scale : metrics.getScale();
                            float unit = density;
                            // Widths scale with the model's threshold, or with its scale when no
                            // threshold is set, and only while the detail view is both active and
                            // expanded.
                            final DetailState state = targetSession.snapshotDetailState();

                            if (state.active && state.expanded) {
                                unit *= scaleValue;
                            }

                            binding.textView.setText(piece);
                            binding.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                            final TextView titleView = metrics.getTitleView();
                            binding.textView.setTypeface(titleView == null ? null : titleView.getTypeface());

                            // Width left for the text after the fixed insets and the picture, if any
                            int available = Math.max((int) (metrics.getIndex() - 95.0F * unit), 0);

                            if (hasIcon) {
                                final float iconWidth = unit * 46.0F;
                                if (Float.isNaN(iconWidth)) {
                                    throw new IllegalArgumentException("Cannot round NaN value.");
                                }
                                available -= Math.round(iconWidth);
                            }

                            // Measured at an exact width and unbounded height, so getLineCount
                            // gives the number of wrapped lines the piece would take.
                            binding.textView.measure(
                                    View.MeasureSpec.makeMeasureSpec(available, View.MeasureSpec.EXACTLY),
                                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                            additionalLines = binding.textView.getLineCount();
                        } else {
                            // Without a context to measure with, guess 2 lines
                            additionalLines = 2;
                        }
                    }

                    // Example: pieces of 5, 5 and 4 lines put 10 lines in the first chunk, and the
                    // third piece starts a second chunk because 14 exceeds 12. A single piece
                    // taller than twelve lines still goes into a chunk of its own.
                    if (lineCount + additionalLines > 12) {
                        if (dstBuilder.length() > 0) {
                            final String chunkText = dstBuilder.toString();
                            int end = chunkText.length();

                            // Trailing whitespace, including the newline appended after each
                            // piece, is removed from closed chunks; the final chunk below keeps
                            // it.
                            while (end > 0) {
                                final char c = chunkText.charAt(end - 1);

                                if (!Character.isWhitespace(c) && !Character.isSpaceChar(c)) {
                                    break;
                                }
                                end--;
                            }

                            chunks.add(new MessageChunk(chunkText.substring(0, end)));
                        }
                        dstBuilder = new StringBuilder();
                        lineCount = 0;
                    }

                    dstBuilder.append(piece);
                    dstBuilder.append('\n');
                    lineCount += additionalLines;
                }
            }

            if (dstBuilder.length() > 0) {
                final var chunkText = dstBuilder.toString();
                chunks.add(new MessageChunk(chunkText));
            }
        }

        return chunks;
    }

    /**
     * Turns one posted notification into list changes and returns the entry submitted for it, or
     * null when the notification is dropped. An alert-once notification matching exactly one
     * stored entry by key is updated in place when it fits one chunk. Otherwise reposts, exact
     * duplicates, repeated group messages and some mail notifications are dropped. Entries it
     * replaces are removed, and its chunks are inserted at the top of a copy of the host's list,
     * each insertion delivered to the session.
     */
    @Nullable
    public static NotificationEntry
    processNotification(final NotchBinding targetSession,
                        final StatusBarNotification sbn,
                        final NotificationListenerService.RankingMap rankingMap) {
        final String[] missedWords = CallMatcher.missedWords;
        final String[] callWords = CallMatcher.callWords;

        final Notification notification = sbn.getNotification();
        // Missing extras are read from Bundle.EMPTY, so every later get returns null or its
        // default.
        final Bundle bundle = (notification == null || notification.extras == null) ?
                Bundle.EMPTY : notification.extras;

        final String packageName = sbn.getPackageName();
        if (packageName.equals("") || packageName.length() == 0) {
            return null;
        }

        // Both the String and CharSequence forms are read because Bundle.getString returns null
        // for styled text stored as a CharSequence; the CharSequence form fills in below when the
        // String is missing.
        String title = bundle.getString("android.title");
        final CharSequence titleSequence = bundle.getCharSequence("android.title");
        String text = bundle.getString("android.text");
        final CharSequence textSequence = bundle.getCharSequence("android.text");
        final CharSequence bigText = bundle.getCharSequence("android.bigText");
        final long timeStamp = sbn.getPostTime();
        final String template = bundle.getString("android.template");
        final String category = notification.category;
        final long whenTime = notification.when;
        Notification.Action[] actions = notification.actions;
        if (actions == null) {
            actions = new Notification.Action[0];
        }

        // Packages the user added by hand are checked by the manual missed-call rule further down.
        final boolean manualApp = AppPrefs.manualApps.contains(packageName);

        final Parcelable[] messages = bundle.getParcelableArray("android.messages");
        CharSequence conversationTitle = bundle.getCharSequence("android.conversationTitle");
        final String conversationId = bundle.getString("extra_im_notification_conversation_id");

        // Local time of the when field as zero-padded year-month-day hour:minute:second. It is
        // compared with stored keys to detect reposts, and falls back to the raw milliseconds if
        // formatting fails.
        String formalTime;
        try {
            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(whenTime);
            formalTime = String.format("%04d-%02d-%02d %02d:%02d:%02d",
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    calendar.get(Calendar.SECOND));
        } catch (Exception ig) {
            formalTime = String.valueOf(whenTime);
        }

        final AccessibilityService activityMg = targetSession.getAccessibilityService();

        // Picture of the sender for messaging style notifications
        Bitmap senderIcon = null;

        // Person and its icon need API 28, so older devices never get a sender picture here. Only
        // a few listed messaging packages, or notifications using a MessagingStyle template, are
        // examined.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && ("com.whatsapp".equals(packageName) ||
                "com.whatsapp.w4b".equals(packageName) ||
                "com.google.android.apps.messaging".equals(packageName) ||
                containsIgnoreCase(template, "MessagingStyle"))) {
            try {
                // Calls and group conversations take the notification's large icon, falling back
                // to a Bitmap or Icon stored in the large icon extras.
                if ("android.app.Notification$CallStyle".equals(template) || "call".equalsIgnoreCase(category) ||
                        "missed_call".equalsIgnoreCase(category) ||
                        bundle.getBoolean("android.isGroupConversation", false)) {
                    Bitmap sInf = iconToBitmap(notification.getLargeIcon(), activityMg);

                    if (sInf == null) {
                        final Object largeIcon = bundle.getParcelable("android.largeIcon");
                        sInf = largeIcon instanceof final Bitmap bitmap ? bitmap
                                : iconToBitmap(largeIcon instanceof final Icon icon ? icon : null, activityMg);
                    }

                    if (sInf == null) {
                        final Object largeIcon = bundle.getParcelable("android.largeIcon.big");
                        sInf = largeIcon instanceof final Bitmap bitmap ? bitmap
                                : iconToBitmap(largeIcon instanceof final Icon icon ? icon : null, activityMg);
                    }

                    senderIcon = sInf;
                } else if (messages != null) {
                    Bitmap sInf = null;

                    for (final Parcelable message : messages) {
                        if (message instanceof Bundle) {
                            final Person sender =
                                    ((Bundle) message).getParcelable("sender_person");

                            if (sender != null) {
                                Bitmap icon = iconToBitmap(sender.getIcon(), activityMg);

                                if (icon != null) {
                                    sInf = icon;
                                }
                            }
                        }
                    }

                    senderIcon = sInf;
                }
            } catch (Exception ig) {
                // Any failure while loading icons leaves the entry without a sender picture.
                senderIcon = null;
            }
        }

        ArrayList<TimedMessage> tMsg = new ArrayList<>();

        if (messages != null) {
            for (final Parcelable message : messages) {
                if (message instanceof Bundle) {
                    final Bundle bn = (Bundle) message;
                    CharSequence textCS = bn.getCharSequence("text");
                    String sMsg = (textCS == null) ? "" : textCS.toString();
                    final long timeM = bn.getLong("time", 0L);

                    // Senders are prefixed only for conversations with a title, giving texts like
                    // "Ann : hello"; other chats keep the bare message text.
                    if (conversationTitle != null) {
                        final String titleText = conversationTitle.toString();
                        final int open = titleText.indexOf('(');
                        final int close = titleText.indexOf(')');

                        // Drop a trailing counter in parentheses such as "(3)"
                        if (open != -1 && close == titleText.length() - 1 && open != 0
                                && open < close && Character.isDigit(titleText.charAt(open + 1))) {
                            // Example: "Team (3)" has its bracket at index 5, so the title becomes
                            // "Team", dropping the space before it as well. A title starting with
                            // "(" is left alone.
                            conversationTitle = titleText.substring(0, open - 1);
                        }

                        CharSequence sender = bn.getCharSequence("sender");

                        if (sender == null) {
                            sender = bn.getCharSequence("android.senderName");
                        }

                        sMsg = (sender == null) ? sMsg : sender + " : " + sMsg;
                    }

                    tMsg.add(new TimedMessage(timeM, sMsg));
                }
            }
        }

        if (title == null && titleSequence != null) {
            title = titleSequence.toString();
        }

        if (text == null && textSequence != null) {
            text = textSequence.toString();
        }

        // The big-text form is used only when the normal text is missing.
        final String sContent = (text == null && bigText != null) ? bigText.toString() : text;

        final IslandSession island = (IslandSession) targetSession.primary;
        final NotifIntake intake = (NotifIntake) targetSession.secondary;
        island.requireActive();
        // A copy is edited, so the host's list stays as it is until deliverList hands over a new
        // one.
        final ArrayList<NotificationItem> targetNotches = intake.owner.host.host.notificationWindows;
        final ArrayList<NotificationItem> notifications = (targetNotches == null) ?
                new ArrayList<>() : new ArrayList<>(targetNotches);

        // Index of the only stored entry with the same key, or -1
        int detail = -1;

        // Only alert-once notifications are candidates for an in-place update; a key found twice
        // cancels it and the notification goes through the full path.
        if ((notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0) {
            final String key = sbn.getKey();

            for (int i = 0; i < notifications.size(); i++) {
                StatusBarNotification stored = notifications.get(i).notification;

                if (stored != null && key.equals(stored.getKey())) {
                    if (detail >= 0) {
                        detail = -1;
                        break;
                    }
                    detail = i;
                }
            }
        }

        // The update path applies only when the new content wraps into exactly one chunk; with
        // more chunks, processing falls through to the full path below, which inserts fresh
        // entries.
        if (detail >= 0) {
            final ArrayList<TimedMessage> newMessages = truncateMessages(tMsg);

            if (tMsg.isEmpty()) {
                newMessages.add(new TimedMessage(whenTime, (sContent == null) ? "" : sContent));
            } else {
                mergeMessages(targetSession, notifications, newMessages,
                        conversationTitle, title, packageName, category, actions);
            }

            final NotchSettings senderInfo = buildSenderInfo(targetSession.getAccessibilityService(),
                    notification, bundle, packageName, notifications);
            final ArrayList<MessageChunk> wrappedNewMessages = wrapMessages(targetSession, newMessages,
                    (Bitmap) senderInfo.secondary != null);

            if (wrappedNewMessages.size() == 1) {
                final Bitmap sInfT = ("com.whatsapp".equals(packageName) ||
                        "com.whatsapp.w4b".equals(packageName) ||
                        "com.google.android.apps.messaging".equals(packageName) ||
                        containsIgnoreCase(template, "MessagingStyle") ||
                        "im.thebot.messenger".equals(packageName)) ? senderIcon :
                        (Bitmap) senderInfo.tertiary;
                final MessageChunk firstMessage = wrappedNewMessages.get(0);
                final long now = System.currentTimeMillis();
                final NotificationItem oldNotification = notifications.get(detail);
                // The entry keeps the old item's arrivalIdentity and list position. Its time is
                // the when value if that lies within the last 1728000000 ms, which is 20 days,
                // otherwise the current time.
                final NotificationItem updatedNotification = new NotificationItem(oldNotification.arrivalIdentity, sbn,
                        (String) senderInfo.holder, title, firstMessage.text, (Drawable) senderInfo.primary,
                        (Bitmap) senderInfo.secondary, sInfT, timeStamp,
                        (whenTime >= now - 1728000000L) ? whenTime : now,
                        packageName, formalTime, !tMsg.isEmpty(), newMessages,
                        String.valueOf(conversationTitle), conversationId, null);

                notifications.set(detail, updatedNotification);
                // A copy is delivered, so later edits to the working list cannot change the list
                // the session received.
                targetSession.deliverList(new ArrayList<>(notifications));
                final NotificationEntry mn = new NotificationEntry(sbn.getKey(), true, false,
                        updatedNotification, false, true);
                targetSession.submitTask(mn);
                return mn;
            }
        }

        ArrayList<String> rec = new ArrayList<>();
        // Lines of an inbox-style notification, used only by the repost checks below.
        CharSequence[] arrCS = bundle.getCharSequenceArray("android.textLines");
        if (arrCS != null) {
            for (final CharSequence str : arrCS) {
                rec.add(str.toString());
            }
        }

        final NotificationItem first = itemAt(0, notifications);

        // The repost check looks only at the top entry and only when it comes from the same
        // package. Each alternative catches a different way the same message can return with title
        // and text swapped or combined, and all of them also require the stored key to equal the
        // formatted when time.
        if (first != null && Objects.equals(first.packageName, packageName)) {
            final String topTitle = trimOrNull(first.title);
            final String trimmedTitle = (title == null) ? "" : trimWhitespace(title);
            final String titleAfterColon = trimOrNull(afterColon(topTitle));
            final String shownText = first.text;
            final String combined = ((titleAfterColon == null) ? "" : titleAfterColon) + ": " + shownText;

            // Skip a repost of the entry already on top
            if ((Objects.equals(topTitle, sContent) && Objects.equals(shownText, trimmedTitle)
                    || Objects.equals(topTitle, trimmedTitle) && rec.contains(shownText)
                    || Objects.equals(titleAfterColon, trimmedTitle) && rec.contains(shownText)
                    || topTitle != null && topTitle.contains(trimmedTitle) && rec.contains(combined)
                    || topTitle != null && topTitle.contains(trimmedTitle) && Objects.equals(sContent, combined)
                    || Objects.equals(topTitle + "|" + shownText, sContent + "|" + title))
                    && trimWhitespace(String.valueOf(first.key)).equals(trimWhitespace(formalTime))) {
                return null;
            }
        }

        // Skip Outlook entries without actions that repeat the title of the entry on top
        if (first != null
                && "com.microsoft.office.outlook".equals(packageName)
                && notification.actions == null
                && Objects.equals(afterColon(trimOrNull(first.title)),
                (title == null) ? "" : trimWhitespace(title))) {
            return null;
        }

        if ("com.whatsapp".equals(packageName) ||
                "com.whatsapp.w4b".equals(packageName) ||
                "com.microsoft.office.outlook".equals(packageName)) {
            try {
                if (bundle.getBoolean("android.isGroupConversation", false)) {
                    String group = bundle.getString("android.conversationTitle");
                    if (group == null) {
                        String beforeColon;
                        if (title == null) {
                            beforeColon = null;
                        } else {
                            final int i = title.indexOf(':');
                            beforeColon = (i < 0) ? title : title.substring(0, i);
                        }
                        group = trimOrNull(beforeColon);
                    }

                    String beforeLastColon;
                    if (sContent == null) {
                        beforeLastColon = null;
                    } else {
                        final int i = sContent.lastIndexOf(':');
                        beforeLastColon = (i < 0) ? sContent : sContent.substring(0, i);
                    }
                    final String sBody = trimOrNull(beforeLastColon);

                    String sender;
                    if (sBody == null) {
                        sender = null;
                    } else {
                        final int i = sBody.indexOf(':');
                        sender = (i < 0) ? sBody : sBody.substring(0, i);
                    }

                    // Example: title "Team: Ann" and text "Ann: hello" without a conversation
                    // title give group "Team", sender "Ann" and the key "Team|Ann|Ann", since
                    // afterColon returns the whole string when no colon is left.
                    String messageKey = group + "|" +
                            trimOrNull(sender) + "|" +
                            trimOrNull(afterColon(sBody));

                    // Group messages already seen are not shown again
                    island.requireActive();
                    // The seen-key list lives on the island session, so it persists across
                    // notifications. Each key is added once, and any exception in this block drops
                    // the notification.
                    final SyncedStringList keys = (SyncedStringList) island.cardView;
                    if (keys.contains(messageKey)) {
                        return null;
                    }
                    keys.add(messageKey);
                }
            } catch (Exception ignored) {
                return null;
            }

            // Outlook notifications are only shown while they have actions
            if ("com.microsoft.office.outlook".equals(packageName) &&
                    notification.actions == null) {
                return null;
            }
        }

        final NotchSettings senderInfo = buildSenderInfo(targetSession.getAccessibilityService(),
                notification, bundle, packageName, notifications);

        // Exact duplicate check against every stored entry. String.valueOf turns null fields into
        // "null", so two null titles compare equal.
        for (final NotificationItem notch : notifications) {
            if (trimWhitespace(String.valueOf(notch.title)).equals(trimWhitespace(String.valueOf(title)))
                    && trimWhitespace(String.valueOf(notch.text)).equals(trimWhitespace(String.valueOf(sContent)))
                    && trimWhitespace(String.valueOf(notch.packageName)).equals(trimWhitespace(packageName))
                    && trimWhitespace(String.valueOf(notch.key)).equals(trimWhitespace(formalTime))) {
                return null;
            }
        }

        // Whether the entry is shown without expanding it
        boolean silent;
        // An exception while evaluating the rules below leaves the entry not silent.
        try {
            boolean expand;
            // The expand preference is cached in the static AppPrefs.expandSilentApps after the
            // first read; missing preferences or a failed read cache true.
            final Boolean cached = AppPrefs.expandSilentApps;

            if (cached != null) {
                expand = cached;
            } else {
                final AccessibilityService accessibilityService = targetSession.getAccessibilityService();
                try {
                    final SharedPreferences preferences = CompatHelper.getTimePrefs(accessibilityService);
                    expand = preferences == null
                            || preferences.getBoolean("key_expand_silent_apps_notification", true);
                    AppPrefs.expandSilentApps = expand;
                } catch (Exception e) {
                    AppPrefs.expandSilentApps = Boolean.TRUE;
                    expand = true;
                }
            }

            boolean lowImportance = false;
            // Importance is consulted only when silent apps are not expanded. A missing ranking
            // counts as default importance, so only notifications below default become silent.
            if (!expand) {
                final NotificationListenerService.Ranking ranking = new NotificationListenerService.Ranking();
                final int importance = (rankingMap != null && rankingMap.getRanking(sbn.getKey(), ranking)) ?
                        ranking.getImportance() : NotificationManager.IMPORTANCE_DEFAULT;
                lowImportance = importance < NotificationManager.IMPORTANCE_DEFAULT;
            }

            boolean doNotDisturb = false;
            // When notifications are not to be shown during Do Not Disturb, any filter other than
            // INTERRUPTION_FILTER_ALL, or no NotificationManager at all, makes the entry silent.
            if (!AppPrefs.isShowWhenDnd(targetSession.getAccessibilityService())) {
                final NotificationManager manager = ((FloatingNotifService) island.host)
                        .getSystemService(NotificationManager.class);
                doNotDisturb = manager == null
                        || manager.getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_ALL;
            }

            // The following flags recognise missed or incoming call notifications of particular
            // packages from keywords, category and, for several, exactly two actions; any one of
            // them makes the entry silent.
            final boolean messengerMissed = "com.facebook.orca".equals(packageName)
                    && CallMatcher.containsAny(sContent, missedWords);

            final boolean audioMissed = containsIgnoreCase(sContent, "audio")
                    && CallMatcher.containsAny(sContent, callWords)
                    && (!containsIgnoreCase(category, "msg") || actions.length == 2);

            final boolean zaloMissed = "com.zing.zalo".equals(packageName)
                    && containsIgnoreCase(titleSequence, "[Missed")
                    && containsIgnoreCase(titleSequence, "call]")
                    && actions.length == 2;

            final boolean whatsappMissed = ("com.whatsapp".equals(packageName)
                    || "com.whatsapp.w4b".equals(packageName))
                    && (CallMatcher.containsAny(String.valueOf(textSequence), missedWords)
                    || CallMatcher.containsAny(String.valueOf(titleSequence), missedWords))
                    && (CallMatcher.containsAny(String.valueOf(textSequence), callWords)
                    || CallMatcher.containsAny(String.valueOf(titleSequence), callWords))
                    && containsIgnoreCase(category, "call");

            final boolean telegramMissed = "org.telegram.messenger".equals(packageName)
                    && CallMatcher.containsAny(String.valueOf(textSequence), missedWords)
                    && CallMatcher.containsAny(String.valueOf(textSequence), callWords)
                    && containsIgnoreCase(category, "msg")
                    && actions.length == 2;

            final boolean manualMissed = manualApp
                    && containsIgnoreCase(textSequence, "Missed call")
                    && containsIgnoreCase(category, "call")
                    && actions.length == 2;

            final boolean instagramCall = ("com.instagram.android".equals(packageName)
                    || "com.instagram.lite".equals(packageName))
                    && containsIgnoreCase(template, "BigTextStyle")
                    && containsIgnoreCase(category, "call")
                    && actions.length == 2;

            silent = lowImportance || doNotDisturb || messengerMissed || audioMissed || zaloMissed
                    || whatsappMissed || telegramMissed || manualMissed || instagramCall;
        } catch (Exception e) {
            silent = false;
        }

        // Same message preparation as the update path, now for a new entry: the history is
        // reversed and shortened, then merged with the stored conversation when the notification
        // carries messages.
        final ArrayList<TimedMessage> newMessages = truncateMessages(tMsg);

        if (tMsg.isEmpty()) {
            newMessages.add(new TimedMessage(whenTime, (sContent == null) ? "" : sContent));
        } else {
            mergeMessages(targetSession, notifications, newMessages,
                    conversationTitle, title, packageName, category, actions);
        }

        final ArrayList<MessageChunk> wrappedNewMessages = wrapMessages(targetSession, newMessages,
                (Bitmap) senderInfo.secondary != null);

        // Entries the new notification replaces are removed before inserting. Call keywords in the
        // text, or else the title, remove matching call entries of the same package. A message
        // notification removes entries of the same conversation. Anything else still runs the call
        // removal with the title's digits, which removes nothing when the title has no digit.
        if (CallMatcher.containsAny(String.valueOf(textSequence), missedWords)
                || CallMatcher.containsAny(String.valueOf(textSequence), callWords)) {
            removeMatching(targetSession, notifications, containsDigit(textSequence), packageName, actions);
        } else if (CallMatcher.containsAny(String.valueOf(titleSequence), missedWords)
                || CallMatcher.containsAny(String.valueOf(titleSequence), callWords)) {
            removeMatching(targetSession, notifications, containsDigit(titleSequence), packageName, actions);
        } else if (!tMsg.isEmpty() && !notifications.isEmpty()) {
            final boolean isGroup = conversationTitle != null;
            final String conversation = (conversationTitle == null) ?
                    String.valueOf(title) : conversationTitle.toString();

            try {
                // Removal goes through the iterator so the list can shrink during the walk; a
                // failure stops the removal and keeps what was already removed.
                final Iterator<NotificationItem> iterator = notifications.iterator();
                while (iterator.hasNext()) {
                    if (ConversationMatcher.isSameConversation(isGroup, conversation, iterator.next(),
                            packageName, actions)) {
                        iterator.remove();
                    }
                }
            } catch (Exception ignored) {
            }
        } else {
            removeMatching(targetSession, notifications, containsDigit(titleSequence), packageName, actions);
        }

        // Chunks are inserted at 0, 1, 2 and so on, so they appear at the top in their own order
        // ahead of older entries.
        int insertAt = 0;
        boolean mainState = false;

        for (final MessageChunk chunk : wrappedNewMessages) {
            final Bitmap sInfT = ("com.whatsapp".equals(packageName) ||
                    "com.whatsapp.w4b".equals(packageName) ||
                    "com.google.android.apps.messaging".equals(packageName) ||
                    containsIgnoreCase(template, "MessagingStyle") ||
                    "im.thebot.messenger".equals(packageName)) ? senderIcon :
                    (Bitmap) senderInfo.tertiary;
            long now = System.currentTimeMillis();
            // Same 20-day rule as the update path: a when value older than that is replaced by the
            // current time.
            if (whenTime >= now - 1728000000L) {
                now = whenTime;
            }

            final NotificationItem item = new NotificationItem(sbn, (String) senderInfo.holder, title,
                    chunk.text, (Drawable) senderInfo.primary, (Bitmap) senderInfo.secondary, sInfT,
                    timeStamp, now, packageName, formalTime, !tMsg.isEmpty(), newMessages,
                    String.valueOf(conversationTitle), conversationId, null);
            final int next = insertAt + 1;

            // Detail mode 1 skips inserting this chunk but still advances the position. Mode 2
            // pins the session, and any other mode or an inactive detail view unpins it.
            if (targetSession.snapshotDetailState().active) {
                final int mode = targetSession.snapshotDetailState().mode;
                ResourceUtils.checkNotNull(mode, "actual detail state");

                // Chunks are not added while this detail mode is shown
                if (mode == 1) {
                    insertAt = next;
                    continue;
                }

                targetSession.setPinned(mode == 2);
            } else {
                targetSession.setPinned(false);
            }

            notifications.add(insertAt, item);

            // mainState is recomputed only while nothing is pending and the detail view is not
            // expanded; otherwise it keeps its previous value. It is true when the selected index
            // is 0, or when an ongoing selected entry shows the same conversation as the new top
            // entry.
            if (targetSession.snapshotDetailState().pending == 0 && !targetSession.snapshotDetailState().expanded) {
                final DetailState state = targetSession.snapshotDetailState();
                island.requireActive();
                final ArrayList<NotificationItem> current = intake.owner.host.host.notificationWindows;
                final int index = state.index;
                final NotificationItem selected = itemAt(index, current);
                final NotificationItem top = itemAt(0, notifications);

                if (selected != null && top != null) {
                    String shownConversation = selected.groupKey;
                    // Items store String.valueOf(conversationTitle), so a missing conversation
                    // title is held as the text "null" and the title is compared instead.
                    if ("null".equalsIgnoreCase(String.valueOf(shownConversation))) {
                        shownConversation = selected.title;
                    }
                    final String target = (conversationTitle == null) ? top.title : top.groupKey;
                    mainState = index == 0
                            || index > 0 && selected.ongoing
                            && Objects.equals(shownConversation, target);
                } else {
                    mainState = false;
                }
            }

            // Each chunk is delivered as soon as it is inserted, as a fresh copy of the working
            // list.
            targetSession.deliverList(new ArrayList<>(notifications));
            insertAt = next;
        }

        final String notificationKey = sbn.getKey();
        island.requireActive();
        // The returned entry carries the head of the host's list as it stands now, read after the
        // deliveries above.
        final NotificationItem head = itemAt(0, intake.owner.host.host.notificationWindows);
        final NotificationEntry mn = new NotificationEntry(notificationKey, silent, mainState, head, true, false);
        targetSession.submitTask(mn);
        return mn;
    }

    /**
     * Removes entries flagged dismissible. An entry is flagged when its text or subText has a call
     * keyword, its actions are all found in actions, its package is the same, and hasDigits is
     * true. The flag is computed anew on each call from its arguments and stored on the entry. Any
     * exception removes nothing.
     */
    public static void removeMatching(@NotNull final NotchBinding session,
                                      @NotNull final ArrayList<NotificationItem> notifications,
                                      final boolean hasDigits, final String packageName,
                                      final Notification.Action[] actions) {
        // Keywords are checked on lowercased copies of title and text. With hasDigits false every
        // flag is false and nothing is removed, but each entry's expanded field is still
        // overwritten.
        try {
            final var matchingList = new ArrayList<NotificationItem>();

            for (NotificationItem element : notifications) {
                final String ltext = (element.title == null) ? "" :
                        element.title.toLowerCase(Locale.ROOT);
                final String lt = (element.text == null) ? "" :
                        element.text.toLowerCase(Locale.ROOT);
                boolean flag = ((matchesKeywords(session, lt) ||
                        matchesKeywords(session, ltext)));
                final Notification currentNotif = (element.notification == null) ? null :
                        element.notification.getNotification();

                flag = ((flag && containsAllActions(currentNotif, actions)) &&
                        (packageName.equals(element.packageName))) && (hasDigits);

                element.expanded = flag;

                if (Boolean.TRUE.equals(element.expanded)) {
                    matchingList.add(element);
                }
            }

            // Removing through a set takes out every list element equal to a flagged one, as
            // decided by NotificationItem's equals and hashCode.
            notifications.removeAll(new HashSet<>(matchingList));
        } catch (Exception e) {
        }
    }

    /**
     * Unlike String.trim, this strips characters that are Unicode whitespace or space separators
     * at both ends, so a no-break space is removed too. An all-blank string gives an empty string.
     */
    @NotNull
    public static String trimWhitespace(@NotNull String str) {
        int start = 0;
        int end = str.length();

        // Remove leading whitespaces
        while (start < end && (Character.isWhitespace(str.charAt(start)) ||
                Character.isSpaceChar(str.charAt(start)))) {
            start++;
        }

        // Remove trailing whitespaces
        while (start < end && (Character.isWhitespace(str.charAt(end - 1)) ||
                Character.isSpaceChar(str.charAt(end - 1)))) {
            end--;
        }

        return str.substring(start, end);
    }

    /**
     * Null-tolerant form of trimWhitespace.
     */
    @Nullable
    public static String trimOrNull(@Nullable String str) {
        return str == null ? null : trimWhitespace(str);
    }

    /**
     * Holding LOCK makes close wait for a notification being processed, and any later run sees
     * closed set. closed is never cleared, so a closed processor stays inert.
     */
    @Override
    public final void close() {
        synchronized (LOCK) {
            closed = true;
            session = null;
        }
    }

    public final void onNotificationPosted(final StatusBarNotification sbn,
                                           final NotificationListenerService.RankingMap rankingMap) {
        Objects.requireNonNull(sbn, "actual notification");
        // Read once into a local because close may null the field at any time; the checks and the
        // processing all use this snapshot.
        NotchBinding binding = session;

        // A pre-check without the lock drops notifications when the processor is closed, unbound,
        // bound to a different service, or its island is inactive.
        if (!(!closed && binding != null &&
                service == ((NotifIntake) binding.secondary).service &&
                ((IslandSession) binding.primary).isActive())) {
            return;
        }

        final String notificationKey = sbn.getKey();

        // Only keys tracked by FloatingNotifService go on to processing.
        if (!(((IslandSession) binding.primary).isActive() &&
                FloatingNotifService.isTracked(notificationKey))) {
            return;
        }

        // The state is checked again under the lock because close may have run between the first
        // check and here.
        synchronized (LOCK) {
            if (!(!closed && service == ((NotifIntake) binding.secondary)
                    .service && ((IslandSession) binding.primary).isActive())) {
                return;
            }

            error = null;

            // Failures do not escape to the caller; the Throwable, errors included, is kept in
            // error.
            try {
                processNotification(binding, sbn, rankingMap);
            } catch (final Throwable e) {
                error = e;
            }
        }
    }
}
