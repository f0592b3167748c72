/*
 * Inflates a notification's RemoteViews locally to read its visible texts and to find stop or save
 * buttons by resource entry name, which can later be clicked. findStopButtons reads generation
 * before inflating and compares it afterwards, so a reset during inflation discards the buttons
 * found. reset bumps generation and clears all state. performStopClicks clicks a copy of the list
 * taken under the lock. A static helper inflates a notification into a container and recolours the
 * whole tree.
 */
package app.notch;

import android.app.Notification;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.telrevia.cook.R;

import java.util.ArrayList;
import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

public final class StopButtonFinder {

    /**
     * Must match the whole text, for example 5:07 or 01:05:30; 5:07 left fails.
     */
    public static final Pattern TIMER_PATTERN = Pattern.compile("\\d{1,2}:\\d{2}(:\\d{2})?");
    /**
     * Searched anywhere in a text, for example the 9:45 in "9:45 AM" or 12.30.
     */
    public static final Pattern TIME_PATTERN = Pattern.compile("\\d{1,2}[:.]\\d{2}");

    /**
     * Entry names compared, ignoring case, when useCustomIds is false.
     */
    public static final String[] STOP_IDS_RECORD = {"stop_record", "btn_record_notify_right", "ib_stop_in_notification"};
    /**
     * Entry names compared, ignoring case, when useCustomIds is true.
     */
    public static final String[] STOP_IDS = {"toggle_finish", "buttonStop", "save", "stop", "notification_stop", "btSave", "iv_notification_stop", "ib_save", "quick_panel_save", "iv_stop", "save_btn_area"};

    public final ArrayList<View> stopButtons = new ArrayList<>();
    public final boolean useCustomIds;
    /**
     * Set once buttons have been stored; reset clears it.
     */
    public volatile boolean updating;

    public boolean pendingRefresh;

    /**
     * Incremented only by reset; findStopButtons compares it before and after inflating.
     */
    public long generation;

    public StopButtonFinder(boolean useCustomIds) {
        this.useCustomIds = useCustomIds;
    }

    /**
     * Uses the big content view when present and returns if neither view exists. Any exception,
     * including a container whose params are not RelativeLayout params, is swallowed.
     */
    public static void inflateNotificationInto(Context context, Notification notification, FrameLayout container, int backgroundColor, int textColor) {
        try {
            RemoteViews remoteViews = notification.bigContentView != null ? notification.bigContentView : notification.contentView;
            if (remoteViews == null) return;

            View inflatedView = remoteViews.apply(context, container);
            if (inflatedView != null) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        context.getResources().getDimensionPixelSize(R.dimen._70sdp)
                );
                layoutParams.gravity = android.view.Gravity.CENTER;
                inflatedView.setLayoutParams(layoutParams);

                RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
                // -1 is RelativeLayout.TRUE, which centres the container in its parent.
                relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                container.setLayoutParams(relativeLayoutParams);

                // Old children are removed only after a successful apply, so a failure keeps the
                // previous content.
                container.removeAllViews();
                tintViewTree(inflatedView, backgroundColor, textColor);
                container.addView(inflatedView);
            }
        } catch (Exception err) {
        }
    }

    /**
     * Every view gets the background colour; text is recoloured and images are tinted with
     * textColor, and only ViewGroups recurse.
     */
    public static void tintViewTree(View view, int backgroundColor, int textColor) {
        view.setBackgroundColor(backgroundColor);
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(textColor);
        } else if (view instanceof ImageView) {
            ((ImageView) view).setImageTintList(ColorStateList.valueOf(textColor));
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int index = 0; index < viewGroup.getChildCount(); ++index) {
                tintViewTree(viewGroup.getChildAt(index), backgroundColor, textColor);
            }
        }
    }

    /**
     * Depth-first walk. A view without an id is named NO_ID and a failed lookup stays UNKNOWN_ID,
     * so neither matches a stop id.
     */
    public final void collectViews(View view, ArrayList<String> textContents, ArrayList<View> stopViews) {
        if (view == null) return;

        String resourceName = "UNKNOWN_ID";
        try {
            resourceName = view.getId() == -1
                    ? "NO_ID"
                    : view.getContext().getResources().getResourceEntryName(view.getId());
        } catch (Exception ignored) {
        }

        for (String stopId : (useCustomIds ? STOP_IDS : STOP_IDS_RECORD)) {
            if (resourceName.equalsIgnoreCase(stopId)) {
                stopViews.add(view);
                break;
            }
        }

        if (view instanceof TextView) {
            // Only texts whose whole parent chain is visible are collected.
            View child = view;
            while (child != null) {
                if (child.getVisibility() != View.VISIBLE) {
                    return;
                }
                ViewParent parent = child.getParent();
                child = (parent instanceof View) ? (View) parent : null;
            }

            CharSequence charSequence = ((TextView) view).getText();
            String text = charSequence == null ? "" : charSequence.toString();

            // A full timer text is kept; any other text is kept only when it holds no time. For
            // example, "Running" and an empty text are kept, while "10:30 AM" is dropped and its
            // subtree is not walked.
            if (!text.isEmpty() && TIMER_PATTERN.matcher(text).matches()) {
                textContents.add(text);
            } else {
                if (!TIME_PATTERN.matcher(text).find()) {
                    textContents.add(text);
                }
                return;
            }
        }

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int index = 0; index < viewGroup.getChildCount(); ++index) {
                collectViews(viewGroup.getChildAt(index), textContents, stopViews);
            }
        }
    }

    // Returns the collected texts; the matching stop buttons are kept only if no reset happened meanwhile.
    public final ArrayList<String> findStopButtons(Context context, Notification notification, BooleanSupplier liveCheck) {
        Objects.requireNonNull(context);
        Objects.requireNonNull(notification);

        final long startGeneration;
        synchronized (this) {
            startGeneration = generation;
        }

        ArrayList<View> stopViews = new ArrayList<>();
        ArrayList<String> textContents = new ArrayList<>();

        try {
            RemoteViews remoteViews = notification.bigContentView != null ? notification.bigContentView : notification.contentView;
            if (remoteViews != null) {
                // Without custom ids, inflation uses a configuration context built from the
                // current configuration.
                Context targetContext = useCustomIds
                        ? context
                        : context.createConfigurationContext(context.getResources().getConfiguration());
                // Inflation runs without the lock, so reset may run meanwhile; an exception leaves
                // the lists empty or partial.
                View inflatedView = remoteViews.apply(targetContext, new FrameLayout(targetContext));
                collectViews(inflatedView, textContents, stopViews);
            }
        } catch (Exception ignored) {
        }

        synchronized (this) {
            // Besides the generation test, liveCheck must pass and at least one button must have
            // been found; an empty result keeps the previous buttons.
            if (startGeneration == generation && liveCheck.getAsBoolean()) {
                synchronized (this) {
                    if (!stopViews.isEmpty()) {
                        stopButtons.clear();
                        stopButtons.addAll(stopViews);
                        updating = true;
                    }
                }
            }
            return textContents;
        }
    }

    /**
     * The bump makes any findStopButtons call already inflating discard its buttons.
     */
    public final synchronized void reset() {
        ++generation;
        stopButtons.clear();
        updating = false;
        pendingRefresh = false;
    }

    /**
     * Clicks a copy, so the lock is not held during performClick; one failing click does not stop
     * the rest.
     */
    public final void performStopClicks() {
        ArrayList<View> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(stopButtons);
        }

        for (View view : snapshot) {
            try {
                view.performClick();
            } catch (Exception ignored) {
            }
        }
    }
}
