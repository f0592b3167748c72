/*
 * Builds settings-style cards, section labels and row dividers in code, and records each themed
 * view with its light and dark colors in a registry keyed weakly by activity. createCard makes the
 * container, addRows moves views already in the layout, found by resource name, into it with
 * dividers between them, and createLabel makes a small section title. The current dark-mode check
 * picks the initial color, and the registry keeps both colors alongside it.
 */
package app.notch;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.WeakHashMap;

public abstract class ViewHelper {

    public static final Object lock = new Object();
    /**
     * WeakHashMap holds its keys weakly, so an activity's list disappears once the activity is
     * otherwise unreachable.
     */
    public static final WeakHashMap<Activity, ArrayList<ViewOrigin>> colorRegistry = new WeakHashMap<>();

    public static int dp(Activity activity, int dp) {
        float density = activity.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel, so 5dp at density 2.75 gives 14.
        return Math.round(dp * density);
    }

    public static View findViewByName(Activity activity, String name) {
        Resources resources = activity.getResources();
        String packageName = activity.getPackageName();
        int id = resources.getIdentifier(name, "id", packageName);
        // Returns null when no id of that name exists in the app package, and also when the id is
        // not in the current layout.
        return id == 0 ? null : activity.findViewById(id);
    }

    public static LinearLayout createCard(Activity activity) {
        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        int padPx = dp(activity, 5);
        card.setPadding(padPx, padPx, padPx, padPx);

        GradientDrawable bg = new GradientDrawable();
        int cardBg = ThemeManager.isDarkMode(activity) ? Color.rgb(45, 44, 48) : Color.WHITE;
        bg.setColor(cardBg);
        bg.setCornerRadius(dp(activity, 30));
        card.setBackground(bg);

        int lightBg = Color.WHITE;
        int darkBg = Color.rgb(45, 44, 48);
        // The card registers with mode 0, labels with mode 1 and dividers with mode 2.
        registerThemedView(activity, card, lightBg, darkBg, 0);

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the card spans the width and wraps its
        // content.
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(-1, -2);
        cardParams.leftMargin = dp(activity, 10);
        cardParams.rightMargin = dp(activity, 10);
        cardParams.topMargin = dp(activity, 5);
        card.setLayoutParams(cardParams);
        return card;
    }

    public static void registerThemedView(Activity activity, View view, int lightColor, int darkColor, int mode) {
        // The activity's list is created on first use, and a view registered twice gets two
        // entries.
        ArrayList views = colorRegistry.get(activity);
        if (views == null) {
            views = new ArrayList();
            colorRegistry.put(activity, views);
        }

        views.add(new ViewOrigin(lightColor, darkColor, mode, view));
    }

    public static TextView createLabel(Activity activity, String text) {
        TextView label = new TextView(activity);
        label.setText(text);
        label.setTextSize(12.0f);
        int darkColor = Color.argb(150, 255, 255, 255);
        int lightColor = Color.argb(125, 25, 31, 40);
        label.setTextColor(ThemeManager.isDarkMode(activity) ? darkColor : lightColor);
        registerThemedView(activity, label, lightColor, darkColor, 1);
        label.setPadding(dp(activity, 16), dp(activity, 12), 0, 0);
        label.setTypeface(Typeface.create("sans-serif", 0));
        return label;
    }

    public static void addRows(Activity activity, LinearLayout container, String[] ids) {
        for (int i = 0; i < ids.length; i++) {
            View row = findViewByName(activity, ids[i]);
            if (row != null) {
                // A row that already has a parent is detached first, since addView throws for a
                // view that has a parent.
                ViewGroup parent = (row.getParent() instanceof ViewGroup) ? (ViewGroup) row.getParent() : null;

                if (parent != null) parent.removeView(row);
                row.setVisibility(View.VISIBLE);
                container.addView(row);

                // A divider follows every found row except the one for the final id.
                if (i < ids.length - 1) {
                    View divider = new View(activity);

                    int darkDivider = Color.argb(55, 255, 255, 255);
                    int lightDivider = Color.argb(35, 0, 0, 0);
                    divider.setBackgroundColor(ThemeManager.isDarkMode(activity) ? darkDivider : lightDivider);
                    registerThemedView(activity, divider, lightDivider, darkDivider, 2);

                    // The height is at least 1px even at low density, inset 66dp from the left and
                    // 26dp from the right.
                    LinearLayout.LayoutParams dParams = new LinearLayout.LayoutParams(-1, Math.max(1, dp(activity, 1)));
                    dParams.leftMargin = dp(activity, 66);
                    dParams.rightMargin = dp(activity, 26);
                    container.addView(divider, dParams);
                }
            }
        }
    }
}
