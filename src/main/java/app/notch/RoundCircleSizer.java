/*
 * Keeps the round notch circle and its inner controls sized to the current notch height. The
 * constructor captures six child views, applySize scales them, and applySize also sets both round
 * views to a height×height square. The class also registers a preference listener on prefs and
 * keeps a delayed task for the main handler. All work must run on the main thread; close
 * unregisters the listener, cancels the pending task and drops references.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrevia.cook.R;

public final class RoundCircleSizer implements AutoCloseable {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final DelayedRunnable refreshTask = new DelayedRunnable(this, 26);
    public final PreferenceChangeListener prefsListener = new PreferenceChangeListener(this, 25);
    /**
     * Six entries in a fixed order. Each holds a view, the base sizes it is scaled from, and the
     * last scale applied.
     */
    public final SizedView[] sizedViews;

    public AccessibilityService service;
    public NotchInfo notchInfo;
    public NotchSettings prefsHolder;
    public SharedPreferences prefs;
    public View roundView;
    public View roundContainer;
    public LifecycleTask onResize;
    /**
     * Marked volatile so reads from other threads see close; methods that change state still
     * require the main thread.
     */
    public volatile boolean released;

    public RoundCircleSizer(AccessibilityService service, NotchViews views,
            NotchSettings settings, NotchInfo info, LifecycleTask onResize) {
        ensureMainThread();
        this.service = service;
        this.notchInfo = info;
        this.prefsHolder = settings;
        this.prefs = (SharedPreferences) settings.primary;
        this.roundView = views.roundedNotifBack;
        this.roundContainer = views.roundedMusicBack;
        View small = views.roundedSmallLayout;
        View musicIcon = small.findViewById(R.id.imgMusic3RoundSmall);
        View countTextView = small.findViewById(R.id.txtNumberNotif2Round);
        View dpLayout = small.findViewById(R.id.imgDpLayout);
        View dpIcon = small.findViewById(R.id.imgDpNotif2Round);
        // The layout must supply every control. The count text must be a TextView whose parent is
        // a View, because that parent is sized too.
        if (!(roundContainer instanceof ViewGroup)
                || ((ViewGroup) roundContainer).getChildCount() == 0
                || musicIcon == null
                || !(countTextView instanceof TextView)
                || (!(countTextView.getParent() instanceof View))
                || dpLayout == null
                || dpIcon == null) {
            throw new IllegalStateException("Missing original ROUND circle controls");
        }
        // Container child, music icon, count pill, count text, DP layout, DP icon.
        this.sizedViews = new SizedView[]{
                new SizedView(((ViewGroup) roundContainer).getChildAt(0)),
                new SizedView(musicIcon),
                new SizedView((View) countTextView.getParent()),
                new SizedView(countTextView),
                new SizedView(dpLayout),
                new SizedView(dpIcon)
        };
        // applySize runs before onResize is assigned, so the first sizing never calls it. The
        // listener is registered only after the first pass succeeds.
        applySize();
        this.onResize = onResize;
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
    }

    public static void ensureMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("ROUND circle size requires the main thread");
        }
    }

    /**
     * Non-positive bases such as 0 padding pass through unchanged. Positive ones are rounded but
     * never drop below 1: base 3 at scale 0.1 gives 1, and base 40 at scale 0.5 gives 20.
     */
    public static int scaleSize(int base, float scale) {
        return base <= 0 ? base : Math.max(1, Math.round(base * scale));
    }

    public final void applySize() {
        ensureMainThread();
        if (released) {
            return;
        }
        int height = CompatHelper.computeNotchHeight(
                prefsHolder, notchInfo, service.getResources().getDisplayMetrics().density);
        if (height <= 0) {
            return;
        }
        // A height of 111 is scale 1, or about 161 on a folded wide device. For example, height
        // 222 gives scale 2, or about 1.38 when folded and wide.
        float scale = height / (111f * (notchInfo.isFolded && notchInfo.isWide ? 1.45f : 1f));
        boolean layoutChanged = false;
        View backgroundView = roundView;
        ViewGroup.LayoutParams roundLayoutParams = backgroundView.getLayoutParams();
        // Layout params are rewritten only when they differ. That avoids a new layout request on
        // every call, and it decides whether onResize fires.
        if (roundLayoutParams != null && (roundLayoutParams.width != height || roundLayoutParams.height != height)) {
            roundLayoutParams.width = height;
            roundLayoutParams.height = height;
            backgroundView.setLayoutParams(roundLayoutParams);
            layoutChanged = true;
        }
        View containerView = roundContainer;
        ViewGroup.LayoutParams containerLayoutParams = containerView.getLayoutParams();
        if (containerLayoutParams != null && (containerLayoutParams.width != height || containerLayoutParams.height != height)) {
            containerLayoutParams.width = height;
            containerLayoutParams.height = height;
            containerView.setLayoutParams(containerLayoutParams);
            layoutChanged = true;
        }
        for (SizedView sizedView : sizedViews) {
            // Views already at this scale are skipped. Because the bases are stored apart from the
            // view, rescaling never compounds.
            if (scale != sizedView.scale) {
                sizedView.scale = scale;
                View view = sizedView.view;
                view.setMinimumWidth(scaleSize(sizedView.minWidth, scale));
                view.setMinimumHeight(scaleSize(sizedView.minHeight, scale));
                view.setPaddingRelative(
                        scaleSize(sizedView.paddingStart, scale),
                        scaleSize(sizedView.paddingTop, scale),
                        scaleSize(sizedView.paddingEnd, scale),
                        scaleSize(sizedView.paddingBottom, scale));
                if (view instanceof TextView) {
                    ((TextView) view).setTextSize(0, sizedView.textSize * scale);
                }
            }
        }
        // Rescaling children alone does not fire onResize; a size change on one of the two round
        // views does.
        if (layoutChanged && onResize != null) {
            onResize.run();
        }
    }

    @Override
    public final void close() {
        ensureMainThread();
        if (released) {
            return;
        }
        // Set first so any later applySize or close returns early.
        released = true;
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        // Removes a queued refreshTask so it cannot run after the fields below are nulled.
        mainHandler.removeCallbacks(refreshTask);
        roundView = null;
        roundContainer = null;
        onResize = null;
        prefs = null;
        prefsHolder = null;
        notchInfo = null;
        service = null;
    }
}
