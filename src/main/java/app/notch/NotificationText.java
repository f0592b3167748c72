/*
 * Static helpers that pull text out of a notification by inflating its RemoteViews and walking the
 * view tree. extractTexts prefers the expanded layout and inflates it. collectTexts then gathers
 * visible TextView strings depth-first: it keeps whole clock values and drops other strings that
 * contain a time but no lap label. findMatch picks the first collected text that wholly matches a
 * pattern.
 */
package app.notch;

import android.app.Notification;
import android.content.Context;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/** Collects the visible texts of a notification's rendered views, skipping bare clock times. */
public abstract class NotificationText {
    /**
     * Found anywhere in a string, for example 9:05 or 12.30, it marks the string as containing a
     * short time.
     */
    public static final java.util.regex.Pattern shortTimePattern =
            java.util.regex.Pattern.compile("\\d{1,2}[:.]\\d{2}");
    /**
     * Must match the whole string: 7:45 and 07:45:10 qualify, 7:45 pm does not.
     */
    public static final java.util.regex.Pattern timeWithSecondsPattern =
            java.util.regex.Pattern.compile("\\d{1,2}:\\d{2}(:\\d{2})?");

    public static void collectTexts(View v, ArrayList<String> out) {
        if (v instanceof TextView) {
            // Skip texts hidden by themselves or by any ancestor
            View p = v;
            while (p != null) {
                // One invisible or gone ancestor hides the text, so the text is dropped.
                if (p.getVisibility() != View.VISIBLE) return;
                ViewParent vp = p.getParent();
                p = (vp instanceof View) ? (View) vp : null;
            }
            CharSequence cs = ((TextView) v).getText();
            String s = cs.toString();
            // A whole-string clock value such as 1:02:03 is kept even though it also contains a
            // short time.
            if (!s.isEmpty() && timeWithSecondsPattern.matcher(s).matches()) {
                out.add(s);
            } else if (!AppHolder.containsAnyIgnoreCase(s, AppHolder.lapLabels) && shortTimePattern.matcher(s).find()) {
                // filter out times that carry no lap label
            } else {
                // Strings reaching here either contain no short time or carry a lap label; empty
                // strings land here too.
                out.add(s);
            }
            return;
        }
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) collectTexts(vg.getChildAt(i), out);
        }
    }

    /**
     * Null entries are skipped; returns null when no text matches.
     */
    public static String findMatch(List<String> texts, java.util.regex.Pattern pattern) {
        for (String text : texts) {
            if (text == null) {
                continue;
            }
            if (pattern.matcher(text).matches()) {
                return text;
            }
        }
        return null;
    }

    public static ArrayList<String> extractTexts(Context context, StatusBarNotification sbn) {
        Notification notif = sbn.getNotification();
        ArrayList<String> texts = new ArrayList<>();
        try {
            // The big (expanded) view wins when present; with neither view set, the list comes
            // back empty.
            RemoteViews rv = notif.bigContentView != null ? notif.bigContentView : notif.contentView;
            if (rv != null) {
                // Inflate with a context carrying the current configuration
                Context configurationContext = context.createConfigurationContext(
                        context.getResources().getConfiguration());
                // A throwaway FrameLayout serves as the inflation parent, so the views get layout
                // params without being attached anywhere.
                View view = rv.apply(configurationContext, new FrameLayout(configurationContext));
                collectTexts(view, texts);
            }
        } catch (Exception ignored) {
        }
        // Any inflation or traversal exception is swallowed, and the method returns whatever was
        // collected before it, possibly nothing.
        return texts;
    }

    
/**
 * Strips leading and trailing characters that are Java whitespace or Unicode space characters; the
 * latter covers no-break spaces such as U+00A0, which String.trim keeps.
 */
public static String trim(String str) { int i = 0, j = str.length(); while (i < j && (Character.isWhitespace(str.charAt(i)) || Character.isSpaceChar(str.charAt(i)))) i++; while (j > i && (Character.isWhitespace(str.charAt(j - 1)) || Character.isSpaceChar(str.charAt(j - 1)))) j--; return str.substring(i, j); }


}
