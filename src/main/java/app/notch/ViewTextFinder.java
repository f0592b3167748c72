/*
 * Walks Android view trees to find notification views and stores them in a NotificationViews.
 * findTextViews stops at the first text view that matches the CallLabels tests or carries one of
 * two ids. collectTextViews visits the whole tree and works by mode. Mode 2 records text views
 * that match the labels, also adding them to a MessengerCallInfo. Every other mode matches views
 * by resource entry name. The mode is fixed at construction.
 */
package app.notch;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrevia.cook.R;

import java.util.ArrayList;

public final class ViewTextFinder {

    public final NotificationViews results;
    public final int mode;

    /**
     * Every mode gets a fresh NotificationViews. Only mode 2 attaches a holder, which
     * collectTextViews later casts and fills.
     */
    public ViewTextFinder(int mode) {
        this.mode = mode;
        switch (mode) {
            case 1 -> results = new NotificationViews();
            case 2 -> {
                // The messenger detector keeps what it finds in a MessengerCallInfo.
                results = new NotificationViews();
                results.holder = new MessengerCallInfo();
            }
            case 3 -> results = new NotificationViews();
            case 4 -> results = new NotificationViews();
            case 5 -> results = new NotificationViews();
            default -> results = new NotificationViews();
        }
    }

    /**
     * True when any of the four CallLabels tests accepts the text.
     */
    public static boolean isTextMatch(String text) {
        return CallLabels.isAllowedApp(text)
                || CallLabels.matchesHList(text)
                || CallLabels.matchesIList(text)
                || CallLabels.matchesJList(text);
    }

    /**
     * Strips leading and trailing characters that Java treats as whitespace or as Unicode space
     * characters. A no-break space, which isWhitespace rejects, is therefore removed too. Example:
     * a no-break space, then Call, then a space gives Call. Null stays null.
     */
    public static String trimText(CharSequence text) {
        if (text == null) return null;
        String value = text.toString();
        int start = 0;
        int end = value.length();
        while (start < end) {
            char current = value.charAt(start);
            if (!Character.isWhitespace(current) && !Character.isSpaceChar(current)) break;
            start++;
        }
        while (end > start) {
            char current = value.charAt(end - 1);
            if (!Character.isWhitespace(current) && !Character.isSpaceChar(current)) break;
            end--;
        }
        return value.substring(start, end);
    }

    /**
     * Same trimming as trimText. collectTextViews uses it for the title and content text.
     */
    public static String trimTextCopy(CharSequence text) {
        if (text == null) return null;
        String value = text.toString();
        int start = 0;
        int end = value.length();
        while (start < end) {
            char current = value.charAt(start);
            if (!Character.isWhitespace(current) && !Character.isSpaceChar(current)) break;
            start++;
        }
        while (end > start) {
            char current = value.charAt(end - 1);
            if (!Character.isWhitespace(current) && !Character.isSpaceChar(current)) break;
            end--;
        }
        return value.substring(start, end);
    }

    /**
     * Depth-first search. A group returns true as soon as any child does, so later siblings are
     * not visited.
     */
    public boolean findTextViews(View view) {
        if (view == null) return false;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int index = 0; index < group.getChildCount(); index++) {
                if (findTextViews(group.getChildAt(index))) return true;
            }
            return false;
        }
        if (!(view instanceof TextView)) return false;

        String candidate = trimText(((TextView) view).getText());
        // Empty and whitespace-only texts are skipped.
        if (candidate == null || candidate.isEmpty()) return false;
        boolean exactAllowed = CallLabels.isAllowedApp(candidate);
        // One view can become both contentView and bigContentView, since the two tests are
        // independent.
        if (exactAllowed
                || view.getId() == R.id.accessibility_action_clickable_span) {
            results.contentView = view;
        }
        boolean exactCall = CallLabels.matchesGList(candidate);
        if (exactCall || view.getId() == R.id.linError3WeatherDigital) {
            results.bigContentView = view;
        }
        // results persists across calls, so a match stored by an earlier call also makes this
        // return true.
        return results.contentView != null || results.bigContentView != null;
    }

    public void collectTextViews(View view) {
        switch (mode) {
            case 2 -> {
                if (view == null) break;
                // Each allowed-app text view overwrites contentView, so the last one in tree order
                // wins, while acceptViews keeps every one found.
                if (view instanceof ViewGroup) {
                    ViewGroup group = (ViewGroup) view;
                    for (int index = 0; index < group.getChildCount(); index++) {
                        collectTextViews(group.getChildAt(index));
                    }
                } else if (view instanceof TextView) {
                    String candidate = trimText(((TextView) view).getText());
                    if (candidate != null && !candidate.isEmpty()) {
                        boolean exactAllowed = CallLabels.isAllowedApp(candidate);
                        if (exactAllowed) {
                            results.contentView = view;
                            MessengerCallInfo holder = (MessengerCallInfo) results.holder;
                            // The list is changed while holding the holder's lock, so code that
                            // locks the same holder sees a consistent list.
                            synchronized (holder) {
                                holder.acceptViews.add(view);
                            }
                        }
                        boolean exactCall = CallLabels.matchesGList(candidate);
                        if (exactCall) {
                            results.bigContentView = view;
                            MessengerCallInfo holder = (MessengerCallInfo) results.holder;
                            synchronized (holder) {
                                holder.declineViews.add(view);
                            }
                        }
                    }
                }
                try {
                    view.getResources().getResourceEntryName(view.getId());
                } catch (Exception exception) {
                }
            }
            default -> {
                if (view == null) break;
                // Children are handled before their parent, and groups themselves are also matched
                // by entry name.
                if (view instanceof ViewGroup) {
                    ViewGroup group = (ViewGroup) view;
                    for (int index = 0; index < group.getChildCount(); index++) {
                        collectTextViews(group.getChildAt(index));
                    }
                }
                // Views whose entry name cannot be resolved keep no_id, which matches no case
                // below.
                String viewId = "no_id";
                try {
                    viewId = view.getResources().getResourceEntryName(view.getId());
                } catch (Exception exception) {
                }

                switch (viewId) {
                    case "imv_avatar" -> {
                        if (view instanceof ImageView) {
                            results.icon = ((ImageView) view).getDrawable();
                        }
                    }
                    case "tv_title" -> {
                        if (view instanceof TextView) {
                            results.title = trimTextCopy(((TextView) view).getText());
                        }
                    }
                    case "tv_content" -> {
                        if (view instanceof TextView) {
                            results.text = trimTextCopy(((TextView) view).getText());
                        }
                    }
                    case "tv_open" -> results.headerView = view;
                    // Only fills bigContentView while it is empty, so the first match in
                    // child-before-parent order is kept. The other cases overwrite earlier
                    // matches.
                    case "fl_btn_left" -> {
                        if (results.bigContentView == null) {
                            results.bigContentView = view;
                        }
                    }
                    case "fl_btn_right" -> results.contentView = view;
                }
            }
        }
    }
}
