/*
 * Switches one settings activity between a hub view and the rest of its settings container. It can
 * also relaunch the same activity so that the new instance shows only the "more" content. install
 * finds the tagged views, records each container child's visibility, stores a per-activity State
 * and wires the back view. It then picks the starting mode from an intent extra. showMore and
 * handleBack only act on a stored State, so install must run first.
 */
package cook.settings;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class CookSettingsHubController {
    private static final String EXTRA_SHOW_MORE = "cook_show_more_settings";
    /**
     * Keyed weakly by activity so a destroyed activity's entry can be collected; WeakHashMap is
     * not synchronized, so all calls must come from one thread.
     */
    private static final WeakHashMap<Activity, State> STATES = new WeakHashMap<>();

    private CookSettingsHubController() {
    }

    public static void openMore(Activity source) {
        if (source == null) return;
        // The new instance reads this extra in its own install and starts in standalone more mode.
        Intent intent = new Intent(source, source.getClass());
        intent.putExtra(EXTRA_SHOW_MORE, true);
        source.startActivity(intent);
    }

    public static boolean handleBack(Activity activity) {
        State state = STATES.get(activity);
        // Back returns to the hub only when more mode was entered in place; a standalone instance
        // returns false so its caller finishes it.
        if (state != null && !state.standaloneMore && state.more) {
            showHubContent(state);
            return true;
        }
        return false;
    }

    public static void install(final Activity activity) {
        if (activity == null) return;
        View decor = activity.getWindow().getDecorView();
        View hub = decor.findViewWithTag("cook_settings_hub");
        View containerView = decor.findViewWithTag("cook_settings_container");
        View titleView = decor.findViewWithTag("cook_settings_title");
        View backView = decor.findViewWithTag("cook_settings_back");
        // Without a ViewGroup hub and container nothing is stored, so later showMore and
        // handleBack calls do nothing; the title and back views are optional.
        if (!(hub instanceof ViewGroup) || !(containerView instanceof ViewGroup)) return;

        final ViewGroup container = (ViewGroup) containerView;
        // The snapshot is taken by child index before showHubContent hides every child, so
        // showMoreContent can restore each child's starting visibility.
        int[] original = new int[container.getChildCount()];
        for (int i = 0; i < container.getChildCount(); i++) {
            original[i] = container.getChildAt(i).getVisibility();
        }
        Intent intent = activity.getIntent();
        boolean standaloneMore = intent != null && intent.getBooleanExtra(EXTRA_SHOW_MORE, false);
        State state = new State(
                hub,
                container,
                titleView instanceof TextView ? (TextView) titleView : null,
                original,
                standaloneMore
        );
        STATES.put(activity, state);
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!handleBack(activity)) {
                        activity.finish();
                    }
                }
            });
        }
        if (standaloneMore) {
            showMoreContent(state);
        } else {
            showHubContent(state);
        }
    }

    public static void showMore(Activity activity) {
        State state = STATES.get(activity);
        if (state != null) {
            showMoreContent(state);
        }
    }

    private static void showMoreContent(State state) {
        state.more = true;
        View hub = state.hub.get();
        ViewGroup container = state.container.get();
        if (hub == null || container == null) return;
        // The hub is hidden here and skipped in the loop, so it stays hidden even if it is one of
        // the container's children.
        hub.setVisibility(View.GONE);
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child != hub) {
                // Children past the snapshot become VISIBLE; for example, with 3 recorded states
                // and 4 children, index 3 is shown. Reordering children would pair them with the
                // wrong states.
                child.setVisibility(i < state.original.length ? state.original[i] : View.VISIBLE);
            }
        }
        TextView title = state.title.get();
        if (title != null) title.setText("更多设置");
        scrollTop(container);
    }

    private static void showHubContent(State state) {
        state.more = false;
        View hub = state.hub.get();
        ViewGroup container = state.container.get();
        if (hub == null || container == null) return;
        hub.setVisibility(View.VISIBLE);
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child != hub) {
                // Every child except the hub is hidden, so only the hub is left inside the
                // container.
                child.setVisibility(View.GONE);
            }
        }
        TextView title = state.title.get();
        if (title != null) title.setText("超级岛设置");
        scrollTop(container);
    }

    private static void scrollTop(View view) {
        View current = view;
        // Scrolls every ancestor to the top, starting with the container's parent; the container
        // itself is not scrolled.
        while (current != null && current.getParent() instanceof View) {
            current = (View) current.getParent();
            current.scrollTo(0, 0);
        }
    }

    private static final class State {
        final WeakReference<View> hub;
        final WeakReference<ViewGroup> container;
        final WeakReference<TextView> title;
        final int[] original;
        final boolean standaloneMore;
        /**
         * True while the more content is shown; it is set even when the views have already been
         * collected.
         */
        boolean more;

        State(View hub, ViewGroup container, TextView title, int[] original, boolean standaloneMore) {
            this.hub = new WeakReference<>(hub);
            this.container = new WeakReference<>(container);
            this.title = new WeakReference<>(title);
            this.original = original;
            this.standaloneMore = standaloneMore;
        }
    }
}
