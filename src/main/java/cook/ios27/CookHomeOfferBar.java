/*
 * Builds the member offer bar inside a host view and fills its countdown from
 * CookPaymentDialogs.remainingPromotionMillis. Layouts and view ids are looked up by resource name
 * through getIdentifier, so a missing resource makes render return false and update skip that
 * view. update must be called again by its caller for the digits to advance, and it hides the
 * discount container once the promotion has run out.
 */
package cook.ios27;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

/**
 * Inflates the member offer bar and keeps its promotion countdown digits up to date.
 */
public final class CookHomeOfferBar {
    private CookHomeOfferBar() {
    }

    /**
     * Returns 0 for a null context or when no layout of that name exists.
     */
    public static int permanentUnlockLayout(Context context) {
        return context == null ? 0 : id(context, "dialog_cook_permanent_unlock", "layout");
    }

    public static boolean render(Activity activity, ViewGroup host) {
        if (activity == null || host == null) {
            return false;
        }
        int layout = id(activity, "layout_cook_member_offer_bar", "layout");
        if (layout == 0) {
            return false;
        }
        // Existing children are removed first so repeated renders do not stack several bars in the
        // host.
        host.removeAllViews();
        View bar = LayoutInflater.from(activity).inflate(layout, host, true);
        CookPaymentDialogs.configurePromotionView(bar, activity);
        update(activity);
        return true;
    }

    public static void update(Activity activity) {
        Window window = activity == null ? null : activity.getWindow();
        View root = window == null ? null : window.getDecorView();
        // The first hours digit serves as the sign that a bar is on screen; without it update does
        // nothing.
        if (root == null || findText(root, activity, "txtHoursCountdownDigit1") == null) {
            return;
        }
        CookPaymentDialogs.configurePromotionView(root, activity);
        long remaining = CookPaymentDialogs.remainingPromotionMillis(activity);
        if (remaining <= 0L) {
            View bar = root.findViewById(id(activity, "linearDiscountContainer", "id"));
            if (bar != null) {
                bar.setVisibility(View.GONE);
            }
            return;
        }
        // Example: 3,723,000 ms remaining gives 1 hour, 2 minutes, 3 seconds, shown as 01:02:03;
        // hours are capped at 99 so two digits always suffice.
        long hours = Math.min(99L, remaining / 3_600_000L);
        long minutes = (remaining % 3_600_000L) / 60_000L;
        long seconds = (remaining % 60_000L) / 1_000L;
        setDigit(root, activity, "txtHoursCountdownDigit1", hours / 10L);
        setDigit(root, activity, "txtHoursCountdownDigit2", hours % 10L);
        setDigit(root, activity, "txtMinutesCountdownDigit1", minutes / 10L);
        setDigit(root, activity, "txtMinutesCountdownDigit2", minutes % 10L);
        setDigit(root, activity, "txtSecondsCountdownDigit1", seconds / 10L);
        setDigit(root, activity, "txtSecondsCountdownDigit2", seconds % 10L);
    }

    /**
     * A missing or non-text view is skipped silently.
     */
    private static void setDigit(View root, Context context, String name, long value) {
        TextView label = findText(root, context, name);
        if (label != null) {
            label.setText(Long.toString(value));
        }
    }

    private static TextView findText(View root, Context context, String name) {
        View view = root.findViewById(id(context, name, "id"));
        return view instanceof TextView ? (TextView) view : null;
    }

    private static int id(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
