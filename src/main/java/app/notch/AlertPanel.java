package app.notch;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.telrevia.cook.R;

import cook.duo.CookDuoView;

/**
 * The dual-island (live alerts) settings panel of the duo page: holds the shown DisplayConfig,
 * saves each change through the LiveAlertsController and keeps the page's CookDuoView preview in
 * step with it.
 */
public final class AlertPanel implements AutoCloseable {
    /** The page's control tags, indexed by ControlClickListener kind (the last is the default kind). */
    public static final String[] CONTROL_TAGS = {"duo_swap_modules", "duo_width_minus", "duo_width_plus",
            "duo_speed_minus", "duo_play", "duo_speed_plus", "duo_preview_disconnect", "duo_preview_connect",
            "duo_enabled", "duo_alerts", "duo_lockscreen", "duo_clock"};
    /** The width (kind 0) and speed (kind 1) seek bars, indexed by SeekBarListener2 kind. */
    public static final String[] SEEK_TAGS = {"duo_width_seek", "duo_speed_seek"};
    /** The style picker's controls, indexed by style. */
    public static final String[] STYLE_TAGS = {"duo_style_0", "duo_style_1"};

    public final View root;
    public final LiveAlertsController alerts;
    public final CookDuoView preview;
    public DisplayConfig config;
    public ValueAnimator animator;
    public GravityMatcher notchInfo;
    public GravityMatcher appliedNotchInfo;
    public GeometryHelper geometry;
    /** False once released: the panel takes no more changes. */
    public boolean enabled;
    /** True while a change is being saved, so a nested change is refused. */
    public boolean busy;
    public boolean closed;
    public boolean pendingShow;
    public boolean motionChecked;
    public boolean hasMotionData;

    public AlertPanel(View root, DisplayConfig config, LiveAlertsController alerts) {
        this.root = root;
        this.config = config;
        this.alerts = alerts;
        this.preview = findPreview(root);
        this.enabled = true;
        for (int kind = 0; kind < CONTROL_TAGS.length; kind++) {
            View control = root.findViewWithTag(CONTROL_TAGS[kind]);
            if (control != null) control.setOnClickListener(new ControlClickListener(this, kind));
        }
        for (int kind = 0; kind < SEEK_TAGS.length; kind++) {
            View seek = root.findViewWithTag(SEEK_TAGS[kind]);
            if (seek instanceof SeekBar) ((SeekBar) seek).setOnSeekBarChangeListener(new SeekBarListener2(this, kind));
        }
        for (int style = 0; style < STYLE_TAGS.length; style++) {
            View control = root.findViewWithTag(STYLE_TAGS[style]);
            if (control != null) control.setOnClickListener(new ClickDispatcher2(this, style, 4));
        }
        refreshState();
    }

    public static CookDuoView findPreview(View view) {
        if (view instanceof CookDuoView) return (CookDuoView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CookDuoView found = findPreview(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    public final boolean isEditable() {
        return enabled && !busy && !closed;
    }

    public final boolean isReady() {
        return !closed && preview != null;
    }

    /** Shows config (read back from the stored settings) without saving it. */
    public final void applyConfig(DisplayConfig config) {
        if (closed) return;
        this.config = config;
        refreshState();
    }

    /** Posts one preview update; further calls before it runs are merged into it. */
    public final void refreshState() {
        if (closed || pendingShow) return;
        pendingShow = true;
        root.post(new DeferredAction(this, 28));
    }

    /** Brings the preview to the current style, display geometry and notch info. */
    public final void update() {
        preview.setStyle(config.mode);
        // A moved notch makes the cached template stale; setting the geometry again rebuilds it.
        if (geometry != null && notchInfo != appliedNotchInfo) {
            preview.setBigTemplate(geometry);
        }
        appliedNotchInfo = notchInfo;
        preview.invalidate();
        showSwitch("duo_swap_modules", config.isCompact);
        showSwitch("duo_enabled", config.isMuted);
        showSwitch("duo_alerts", config.isLocked);
        showSwitch("duo_lockscreen", config.isVisible);
        showSwitch("duo_clock", config.isSpecial);
        for (int style = 0; style < STYLE_TAGS.length; style++) {
            View choice = root.findViewWithTag(STYLE_TAGS[style]);
            // The chosen style is marked selected, the other dimmed (as the Siri page dims options).
            if (choice != null) {
                choice.setSelected(style == config.mode);
                choice.setAlpha(style == config.mode ? 1.0f : 0.55f);
            }
        }
        showProgress(SEEK_TAGS[0], config.maxPercent);
        showProgress(SEEK_TAGS[1], config.maxCount);
    }

    /** Set from code, so SeekBarListener2 does not save it again. */
    private void showProgress(String tag, int progress) {
        View view = root.findViewWithTag(tag);
        if (view instanceof SeekBar) ((SeekBar) view).setProgress(progress);
    }

    /** A toggle shows its state as the app's switch image. */
    private void showSwitch(String tag, boolean on) {
        View view = root.findViewWithTag(tag);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(on ? R.drawable.switch_on_new : R.drawable.switch_off_new);
        }
    }

    public final void setNotchInfo(GravityMatcher info) {
        notchInfo = info;
        refreshState();
    }

    public final void setDensity(GeometryHelper geometry) {
        this.geometry = geometry;
        if (preview != null) preview.setBigTemplate(geometry);
        appliedNotchInfo = notchInfo;
    }

    /** Shows the changed config and saves it under flag (see LiveAlertsController.saveSetting). */
    public final void save(DisplayConfig changed, int flag) {
        config = changed;
        refreshState();
        busy = true;
        try {
            alerts.saveSetting(changed, flag);
        } finally {
            busy = false;
        }
    }

    /** flag 7 saves the special (clock) flag, 8 the compact (swapped modules) flag. */
    public final void applyFlags(int flag, boolean special, boolean compact) {
        DisplayConfig c = config;
        if (!isEditable() || (c.isSpecial == special && c.isCompact == compact)) return;
        save(new DisplayConfig(c.mode, c.isMuted, c.isLocked, c.maxPercent, c.maxCount, c.divisor, c.isVisible,
                special, compact), flag);
    }

    public final void setMaxPercent(int percent) {
        DisplayConfig c = config;
        DisplayConfig changed = new DisplayConfig(c.mode, c.isMuted, c.isLocked, percent, c.maxCount, c.divisor,
                c.isVisible, c.isSpecial, c.isCompact);
        if (!isEditable() || changed.maxPercent == c.maxPercent) return;
        save(changed, 4);
    }

    public final void setMaxCount(int count) {
        DisplayConfig c = config;
        DisplayConfig changed = new DisplayConfig(c.mode, c.isMuted, c.isLocked, c.maxPercent, count, c.divisor,
                c.isVisible, c.isSpecial, c.isCompact);
        if (!isEditable() || changed.maxCount == c.maxCount) return;
        save(changed, 5);
    }

    /** The divisor picks the preview's end state; it is not stored. */
    public final void selectMode(int divisor) {
        DisplayConfig c = config;
        if (!isEditable() || c.divisor == divisor) return;
        config = new DisplayConfig(c.mode, c.isMuted, c.isLocked, c.maxPercent, c.maxCount, divisor, c.isVisible,
                c.isSpecial, c.isCompact);
        refreshState();
    }

    /** Ends a running preview animation; its end listener clears animator. */
    public final void stopAnimation() {
        ValueAnimator running = animator;
        if (running != null) running.cancel();
        animator = null;
    }

    public final void start() {
        if (closed || preview == null) return;
        preview.setPreviewActive(true);
        refreshState();
    }

    public final void stop() {
        stopAnimation();
        if (preview != null) preview.setPreviewActive(false);
    }

    public final void release() {
        enabled = false;
        stop();
    }

    @Override
    public final void close() {
        if (closed) return;
        closed = true;
        enabled = false;
        stopAnimation();
    }
}
